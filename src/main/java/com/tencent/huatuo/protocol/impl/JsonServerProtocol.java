/*
 * Asks the report server which server answers for a URL. The request string is sent as the url
 * field of a JSON POST body with action get_server, at the same address used for page content, and
 * the reply's server field becomes mServer.
 */
package com.tencent.huatuo.protocol.impl;

import com.tencent.huatuo.protocol.ServerProtocol;
import com.tencent.huatuo.tool.json.JSONArray;
import com.tencent.huatuo.tool.json.JSONException;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;

import java.io.UnsupportedEncodingException;

public class JsonServerProtocol extends ServerProtocol {
    private static final int VERSION = 1;

    @Override
    protected String getCmdType() {
        return "POST";
    }

    @Override
    protected String getCmd() {
        return "https://app.example/Report/GetUrlResponseServer";
    }

    @Override
    protected byte[] packRequest(String request) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ver", VERSION);
            jsonObject.put("url", request);
            jsonObject.put("action", "get_server");
            return jsonObject.toString(4).getBytes(CHARSET_NAME);
        } catch (JSONException e) {
            CLog.e("protocol", e);
        } catch (UnsupportedEncodingException e) {
            CLog.e("protocol", e);
        }

        return new byte[0];
    }

    @Override
    protected ServerProtocolResult unpackResponse(byte[] data) {
        ServerProtocolResult result;
        try {
            String response = new String(data, CHARSET_NAME);

            JSONObject jsonObject = new JSONObject(response);
            result = new ServerProtocolResult();
            // The field may hold an array or a single value. For ["a","b"] the first entry a is
            // kept, and for "x" the text x is kept. A value whose text is null gives a null
            // mServer, unlike a failure, which leaves the placeholder text.
            Object object = jsonObject.get("server");
            if (object instanceof JSONArray) {
                result.mServer = ((JSONArray) object).getString(0);
            } else if (object != null) {
                result.mServer = object.toString();
                if (result.mServer.equals("null")) {
                    result.mServer = null;
                }
            }

        } catch (UnsupportedEncodingException e) {
            CLog.e("protocol", e);
            // Encoding and JSON errors, including one from reading the array, return a fresh
            // result holding the placeholder text.
            result = new ServerProtocolResult();

        } catch (JSONException e) {
            CLog.e("protocol", e);
            result = new ServerProtocolResult();
        }
        return result;
    }
}
