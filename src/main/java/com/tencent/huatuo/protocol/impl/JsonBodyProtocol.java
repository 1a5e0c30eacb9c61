/*
 * Asks the report server for a page's content. The request string is sent as the url field of a
 * JSON POST body with action get_body, and the reply bytes are returned as text without parsing.
 */
package com.tencent.huatuo.protocol.impl;

import com.tencent.huatuo.protocol.BodyProtocol;
import com.tencent.huatuo.tool.json.JSONException;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;

import java.io.UnsupportedEncodingException;

public class JsonBodyProtocol extends BodyProtocol {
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
            jsonObject.put("action", "get_body");
            // On a JSON or encoding failure the method falls through and sends an empty body.
            return jsonObject.toString(4).getBytes(CHARSET_NAME);
        } catch (JSONException e) {
            CLog.e("protocol", e);
        } catch (UnsupportedEncodingException e) {
            CLog.e("protocol", e);
        }

        return new byte[0];
    }

    @Override
    protected BodyProtocolResult unpackResponse(byte[] data) {
        BodyProtocolResult result = new BodyProtocolResult();

        if (data != null) {
            // Decoded with the platform default charset, not CHARSET_NAME; null data leaves html
            // null.
            result.html = new String(data);
        }
        return result;
    }
}
