/*
 * Reads the latest version description from a static JSON file by a GET with no body; the reply's
 * build_ver, name_ver, url, force and des fields fill the result.
 */
package com.tencent.huatuo.protocol.impl;

import com.tencent.huatuo.protocol.VerProtocol;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;

public class JsonVerProtocol extends VerProtocol {
    /**
     * Hides the inherited constant with the same value, so decoding is unchanged.
     */
    private static final String CHARSET_NAME = "utf8";

    @Override
    protected String getCmdType() {
        return "GET";
    }

    @Override
    protected String getCmd() {
        return "https://static.app.example/apks/ver.json";
    }

    @Override
    protected byte[] packRequest(Object request) {
        return null;
    }

    @Override
    protected VerProtocolResult unpackResponse(byte[] data) {
        VerProtocolResult result;

        // Any exception while decoding, including one caused by null data, gives a null result, so
        // callers must check for null before reading fields.
        try {
            String response = new String(data, CHARSET_NAME);
            JSONObject jsonObject = new JSONObject(response);

            result = new VerProtocolResult();
            result.mBuildVer = jsonObject.getInt("build_ver");
            result.mNameVer = jsonObject.getString("name_ver");
            result.mUrl = jsonObject.getString("url");
            result.mForce = jsonObject.getBoolean("force");
            result.mDes = jsonObject.getString("des");
        } catch (Exception e) {
            CLog.e("protocol", e);
            result = null;
        }

        return result;
    }
}
