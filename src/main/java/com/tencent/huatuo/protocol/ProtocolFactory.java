/*
 * Maps the integer ids declared here to constructors of the JSON protocol classes and builds a new
 * protocol on each create call. The map is filled once in the static block according to the format
 * chosen in ProtocolConfig. Callers then set the request parameter and listener on the returned
 * object and pass it to an executor. An id with no registered constructor yields null and an error
 * log.
 */
package com.tencent.huatuo.protocol;

import com.tencent.huatuo.protocol.impl.JsonBodyProtocol;
import com.tencent.huatuo.protocol.impl.JsonDNSQueryProtocol;
import com.tencent.huatuo.protocol.impl.JsonIpInfoProtocol;
import com.tencent.huatuo.protocol.impl.JsonOutIpProtocol;
import com.tencent.huatuo.protocol.impl.JsonServerProtocol;
import com.tencent.huatuo.protocol.impl.JsonShareProtocol;
import com.tencent.huatuo.protocol.impl.JsonVerProtocol;
import com.tencent.huatuo.tool.log.CLog;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public final class ProtocolFactory {

    /**
     * 分享协议
     */
    public static final int PROTOCOL_SHARE = 1;
    /**
     * 获取当前最新版本
     */
    public static final int PROTOCOL_VER = 2;
    /**
     * 获取服务器
     */
    public static final int PROTOCOL_SERVER = 3;
    /**
     * 获取出口ip
     */
    public static final int PROTOCOL_OUT_IP = 4;
    /**
     * 获取ip运营商
     */
    public static final int PROTOCOL_IP_INFO = 5;
    /**
     * 获取dns
     */
    public static final int PROTOCOL_DNS_QUERY = 6;
    
    /**
     * 获取html
     */
    public static final int PROTOCOL_BODY = 7;


    /**
     * A fresh instance per call keeps request parameters and listeners from being shared between
     * two requests.
     */
    private interface ProtocolCreator {
        ProtocolBase create();
    }

    /**
     * Keyed by the PROTOCOL_ ids above; written only in the static initializer and read
     * afterwards.
     */
    private static final Map<Integer, ProtocolCreator> sCreators = new HashMap<Integer, ProtocolCreator>();

    static {
        // Only the JSON format registers constructors; with any other PROTOCOL_TYPE value the map
        // stays empty and every create call returns null.
        switch (ProtocolConfig.PROTOCOL_TYPE) {
            case ProtocolConfig.PROTOCOL_TYPE_JSON:
                sCreators.put(PROTOCOL_SHARE, new ProtocolCreator() {
                    @Override
                    public ProtocolBase create() {
                        return new JsonShareProtocol();
                    }
                });

                sCreators.put(PROTOCOL_VER, new ProtocolCreator() {
                    @Override
                    public ProtocolBase create() {
                        return new JsonVerProtocol();
                    }
                });

                sCreators.put(PROTOCOL_SERVER, new ProtocolCreator() {
                    @Override
                    public ProtocolBase create() {
                        return new JsonServerProtocol();
                    }
                });

                sCreators.put(PROTOCOL_OUT_IP, new ProtocolCreator() {
                    @Override
                    public ProtocolBase create() {
                        return new JsonOutIpProtocol();
                    }
                });

                sCreators.put(PROTOCOL_IP_INFO, new ProtocolCreator() {
                    @Override
                    public ProtocolBase create() {
                        return new JsonIpInfoProtocol();
                    }
                });

                sCreators.put(PROTOCOL_DNS_QUERY, new ProtocolCreator() {
                    @Override
                    public ProtocolBase create() {
                        return new JsonDNSQueryProtocol();
                    }
                });
                
                sCreators.put(PROTOCOL_BODY, new ProtocolCreator() {
                    @Override
                    public ProtocolBase create() {
                        return new JsonBodyProtocol();
                    }
                });
                break;
        }
    }

    private ProtocolFactory() {
    }

    /**
     * Looks up the constructor for protocolType and builds a new protocol with it. For example,
     * create(PROTOCOL_OUT_IP), that is 4, returns a new JsonOutIpProtocol. Meanwhile create(8)
     * finds no entry, logs the id and format and returns null, so callers must check the result.
     */
    public static ProtocolBase create(int protocolType) {
        Assert.assertNotNull(sCreators);
        ProtocolCreator creator = sCreators.get(protocolType);
        ProtocolBase protocol;

        if (creator == null) {
            CLog.e("protocol", String.format("protocol %d, type %d, is not implemented.", protocolType, ProtocolConfig.PROTOCOL_TYPE));
            protocol = null;
        } else {
            protocol = creator.create();
        }

        return protocol;
    }
}
