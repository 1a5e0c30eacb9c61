/*
 * Protocol type taking a string request; mOutDnsIp stays null unless set.
 */
package com.tencent.huatuo.protocol;

public abstract class DNSQueryProtocol extends ProtocolBase<String, DNSQueryProtocol.DNSQueryProtocolResult> {


    public static class DNSQueryProtocolResult {
        public String mOutDnsIp;
    }
}
