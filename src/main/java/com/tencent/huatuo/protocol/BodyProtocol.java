/*
 * Protocol type taking a string request and yielding html text.
 */
package com.tencent.huatuo.protocol;

public abstract class BodyProtocol extends ProtocolBase<String, BodyProtocol.BodyProtocolResult> {
    public static class BodyProtocolResult {
        public String html = null;
    }
}
