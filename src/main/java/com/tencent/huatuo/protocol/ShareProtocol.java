/*
 * Protocol type mapping a string request to a ret code, message and url.
 */
package com.tencent.huatuo.protocol;

public abstract class ShareProtocol extends ProtocolBase<String, ShareProtocol.ShareProtocolResult> {
    public static class ShareProtocolResult {
        public int mRet;
        public String mMsg;
        public String mUrl;
    }
}
