/*
 * Fetches an IP address from the report server with a GET that has no body. The request parameter
 * is never used, and the reply's ip field becomes the result.
 */
package com.tencent.huatuo.protocol.impl;

import com.tencent.huatuo.core.routine.Routine;
import com.tencent.huatuo.protocol.OutIpProtocol;
import com.tencent.huatuo.tool.json.JSONException;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;

import java.io.UnsupportedEncodingException;

public class JsonOutIpProtocol extends OutIpProtocol {
    @Override
    protected String getCmdType() {
        return "GET";
    }

    @Override
    protected String getCmd() {
        return "https://app.example/Report/GetUserIp";
    }

    @Override
    protected byte[] packRequest(Routine.RoutineResult request) {
        return new byte[0];
    }

    @Override
    protected OutIpProtocolResult unpackResponse(byte[] data) {
        OutIpProtocolResult result;

        try {
            String response = new String(data, CHARSET_NAME);

            JSONObject jsonObject = new JSONObject(response);
            result = new OutIpProtocolResult();
            // If the reply cannot be decoded or its ip field cannot be read, the result keeps its
            // placeholder text; null data is not caught and propagates.
            result.mIp = jsonObject.getString("ip");

        } catch (UnsupportedEncodingException e) {
            result = new OutIpProtocolResult();
            CLog.e("protocol", e);
        } catch (JSONException e) {
            result = new OutIpProtocolResult();
            CLog.e("protocol", e);
        }

        return result;
    }

}
