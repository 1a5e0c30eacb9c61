/*
 * Protocol type mapping a string request to ret, country, province and ISP; mRet starts at -1.
 */
package com.tencent.huatuo.protocol;

public abstract class IpInfoProtocol extends ProtocolBase<String, IpInfoProtocol.IpInfoProtocolResult> {
    public static class IpInfoProtocolResult {
        public int mRet = -1;
        public String mCountry = "";
        public String mProvince = "";
        public String mIsp = "";
    }
}
