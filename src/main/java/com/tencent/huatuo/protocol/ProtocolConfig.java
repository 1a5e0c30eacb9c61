/*
 * Fixes at compile time which wire format ProtocolFactory registers; JSON is the only one.
 */
package com.tencent.huatuo.protocol;

public final class ProtocolConfig {
    private ProtocolConfig() {
    }

    /**
     * 协议格式为json
     */
    public static final int PROTOCOL_TYPE_JSON = 1;

    /**
     * 使用的协议格式
     */
    public static final int PROTOCOL_TYPE = PROTOCOL_TYPE_JSON;
}
