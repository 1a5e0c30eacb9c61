/*
 * Posts a share report. The request string is sent unchanged as the UTF-8 body, so the caller
 * builds the whole payload, and the JSON reply's ret, msg and url fields fill the result.
 */
package com.tencent.huatuo.protocol.impl;

import com.tencent.huatuo.protocol.ShareProtocol;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;

public final class JsonShareProtocol extends ShareProtocol {

    /**
     * 分享成功
     */
    public static final int RET_SUCCESS = 0;
    /**
     * 分享失败
     */
    public static final int RET_FAILED  = 1;
    /**
     * 其他错误
     */
    public static final int RET_OTHER   = -1;

    @Override
    protected String getCmdType() {
        return "POST";
    }

    @Override
    protected String getCmd() {
        return "https://app.example/Report/SendToHuatuo";
    }

    @Override
    protected byte[] packRequest(String request) {
        // A null request or an encoding error is logged and leaves the body null.
        byte[] bytes = null;

        try {
            bytes = request.getBytes(CHARSET_NAME);
        } catch (Exception e) {
            CLog.e("protocol", e);
        }

        return bytes;
    }

    @Override
    protected ShareProtocolResult unpackResponse(byte[] data) {
        ShareProtocolResult result;

        try {
            String response = new String(data, CHARSET_NAME);

            JSONObject jsonObject = new JSONObject(response);
            result = new ShareProtocolResult();
            // Any exception while decoding, including one caused by null data, makes the whole
            // result null rather than partly filled.
            result.mRet = jsonObject.getInt("ret");
            result.mMsg = jsonObject.getString("msg");
            result.mUrl = jsonObject.getString("url");
        } catch (Exception e) {
            CLog.e("protocol", e);
            result = null;
        }

        return result;
    }
}
