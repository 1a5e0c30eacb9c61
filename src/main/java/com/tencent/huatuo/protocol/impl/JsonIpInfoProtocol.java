/*
 * Asks the report server for the country, province and ISP of an IP. The request string goes into
 * the ip field of a JSON POST body, and the JSON reply fills an IpInfoProtocolResult.
 */
package com.tencent.huatuo.protocol.impl;

import com.tencent.huatuo.protocol.IpInfoProtocol;
import com.tencent.huatuo.tool.json.JSONException;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;

import java.io.UnsupportedEncodingException;

public class JsonIpInfoProtocol extends IpInfoProtocol {

    private static final int VERSION = 1;

    @Override
    protected String getCmdType() {
        return "POST";
    }

    @Override
    protected String getCmd() {
        return "https://app.example/Report/GetIsp";
    }

    @Override
    protected byte[] packRequest(String request) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ver", VERSION);
            jsonObject.put("ip", request);
            // A JSON or encoding failure falls through to an empty body.
            return jsonObject.toString(4).getBytes(CHARSET_NAME);
        } catch (JSONException e) {
            CLog.e("protocol", e);
        } catch (UnsupportedEncodingException e) {
            CLog.e("protocol", e);
        }

        return new byte[0];
    }

    @Override
    protected IpInfoProtocolResult unpackResponse(byte[] data) {
        IpInfoProtocolResult protocolResult;

        try {
            String response = new String(data, CHARSET_NAME);

            // Fields are read in order; a JSONException from any of them discards the values
            // already read.
            JSONObject jsonObject = new JSONObject(response);
            protocolResult = new IpInfoProtocolResult();
            protocolResult.mRet = jsonObject.getInt("ret");
            protocolResult.mCountry = jsonObject.getString("country");
            protocolResult.mProvince = jsonObject.getString("province");
            protocolResult.mIsp = jsonObject.getString("isp");

        } catch (UnsupportedEncodingException e) {
            CLog.e("protocol", e);
            // Encoding and JSON errors yield a fresh result with its defaults, so the caller sees
            // mRet -1 and empty texts; other exceptions, such as null data, are not caught here.
            protocolResult = new IpInfoProtocolResult();

        } catch (JSONException e) {
            CLog.e("protocol", e);
            protocolResult = new IpInfoProtocolResult();
        }
        return protocolResult;
    }
}
