/*
 * Looks up location and ISP for a dotted address through the IP info protocol, trying up to three
 * times with a fresh protocol object each time. Every path returns a non-null IpInfo. On bad input
 * or three null results its fields stay empty strings.
 */
package com.tencent.huatuo.core.task.ip;

import com.tencent.huatuo.protocol.IpInfoProtocol;
import com.tencent.huatuo.protocol.ProtocolExecutor;
import com.tencent.huatuo.protocol.ProtocolFactory;
import com.tencent.huatuo.tool.util.StringExt;

public class IpInfoTool {
    private IpInfoTool(){

    }

    /**
     * ip详细信息
     */
    public static IpInfo getIpInfo(String ip){
        // Input without a dot, such as an empty string or an address with no dots, skips the
        // network entirely.
        if(StringExt.isNullOrEmpty(ip) || !ip.contains(".")){
            return new IpInfo();
        }else {
            IpInfo ipInfo;

            IpInfoProtocol.IpInfoProtocolResult ipInfoProtocolResult = null;
            int cnt = 3;
            while (cnt-- > 0) {
                IpInfoProtocol protocol = (IpInfoProtocol) ProtocolFactory.create(ProtocolFactory.PROTOCOL_IP_INFO);
                protocol.setRequestParam(ip);

                ipInfoProtocolResult = (IpInfoProtocol.IpInfoProtocolResult) ProtocolExecutor.getInstance()
                        .startWithResult(protocol);
                if (ipInfoProtocolResult != null)
                    break;
            }

            // Result fields are copied as they are; if any is null, IpInfo.toString shows it as
            // empty.
            if (ipInfoProtocolResult != null) {
                ipInfo = new IpInfo();
                ipInfo.mCountry = ipInfoProtocolResult.mCountry;
                ipInfo.mProvince = ipInfoProtocolResult.mProvince;
                ipInfo.mIsp = ipInfoProtocolResult.mIsp;
            } else {
                ipInfo = new IpInfo();
            }

            return ipInfo;
        }
    }
}
