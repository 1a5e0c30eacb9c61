/*
 * Sends the request parameter as the d query value of a GET with no body, and keeps the plain-text
 * reply as mOutDnsIp.
 */
package com.tencent.huatuo.protocol.impl;

import com.tencent.huatuo.protocol.DNSQueryProtocol;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.util.StringExt;

public class JsonDNSQueryProtocol extends DNSQueryProtocol {
    @Override
    protected String getCmdType() {
        return "GET";
    }

    @Override
    protected String getCmd() {
        // The parameter is inserted as is, without URL encoding; a null parameter becomes the text
        // null.
        return String.format("http://ping.app.example/getldns.php?d=%s", getRequestParam());
    }

    @Override
    protected byte[] packRequest(String request) {
        return new byte[0];
    }

    @Override
    protected DNSQueryProtocolResult unpackResponse(byte[] data) {
        DNSQueryProtocolResult result;

        try {
            String response = new String(data, CHARSET_NAME);
            result = new DNSQueryProtocolResult();

            // An empty reply or the literal text NULL leaves mOutDnsIp null; any exception,
            // including null data, gives a null result instead.
            if (!StringExt.isNullOrEmpty(response) && !"NULL".equals(response)) {
                result.mOutDnsIp = response;
            }
        } catch (Exception e) {
            CLog.e("protocol", e);
            result = null;
        }

        return result;
    }


}
