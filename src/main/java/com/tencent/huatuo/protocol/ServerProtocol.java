/*
 * Protocol type mapping a string request to one server text, preset to placeholder text.
 */
package com.tencent.huatuo.protocol;

public abstract class ServerProtocol extends ProtocolBase<String, ServerProtocol.ServerProtocolResult> {
    public static class ServerProtocolResult {
        public String mServer = "未知";
    }
}
