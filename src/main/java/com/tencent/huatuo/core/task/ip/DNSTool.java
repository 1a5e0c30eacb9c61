/*
 * Finds the resolver's outgoing address in four steps. It makes a one-off host name and asks the
 * system resolver for it up to three times. It then waits one second and sends the same name
 * through the DNS query protocol, returning the mOutDnsIp field of the reply. Any exception along
 * the way is logged and yields null, as does a null reply.
 */
package com.tencent.huatuo.core.task.ip;

import com.tencent.huatuo.protocol.DNSQueryProtocol;
import com.tencent.huatuo.protocol.ProtocolExecutor;
import com.tencent.huatuo.protocol.ProtocolFactory;
import com.tencent.huatuo.tool.log.CLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

/**
 * DNS通用工具
 */
public class DNSTool {
    private DNSTool() {

    }

    /**
     * 出口IP
     */
    public static String getOutDnsIp() {
        try {
            // Builds three digits, each 1 to 9 because 0 becomes 1; drawing 0, 5, 7 gives 157,
            // which is joined with the current millis so the name is unlikely to repeat.
            Random random = new Random(System.currentTimeMillis());
            int rand = 0;
            int random_length = 3;
            while (random_length-- > 0) {
                int rand_digit = random.nextInt(10);
                if (rand_digit == 0) rand_digit = 1;
                rand = rand * 10 + rand_digit;
            }
            String probeHost = String.format("%d.%d.probe.example", System.currentTimeMillis(), rand);

            // 解析成功即停止重试
            int try_cnt = 3;
            // A failed lookup is only printed; after three failures the method still goes on to
            // the protocol query.
            while (try_cnt-- > 0) {
                try {
                    InetAddress.getAllByName(probeHost);
                    break;
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                }
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The request carries the same probeHost that was just looked up, tying both steps to
            // one name.
            DNSQueryProtocol protocol = (DNSQueryProtocol) ProtocolFactory.create(ProtocolFactory.PROTOCOL_DNS_QUERY);
            protocol.setRequestParam(probeHost);

            DNSQueryProtocol.DNSQueryProtocolResult protocolResult = (DNSQueryProtocol.DNSQueryProtocolResult) ProtocolExecutor.getInstance()
                    .startWithResult(protocol);

            return null == protocolResult ? null : protocolResult.mOutDnsIp;
        } catch (Exception e) {
            CLog.e("protocol", e);
        }
        return null;
    }
}
