/*
 * Gathers a snapshot of the network. Local facts come first: connection type and availability,
 * Wi-Fi state and signal, local IP, first DNS server, and mobile operator, subtype, class, roaming
 * and cell signal. Then come the public outbound IP and the outbound DNS IP, each looked up for IP
 * info. Stop checks at the start and before each remote lookup end the task without a report.
 * Values that are not read keep their defaults, and the single report goes out at 100 percent.
 */
package com.tencent.huatuo.core.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.core.task.ip.DNSTool;
import com.tencent.huatuo.core.task.ip.IpInfo;
import com.tencent.huatuo.core.task.ip.IpInfoTool;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.protocol.OutIpProtocol;
import com.tencent.huatuo.protocol.ProtocolExecutor;
import com.tencent.huatuo.protocol.ProtocolFactory;
import com.tencent.huatuo.service.PhoneStateService;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.util.DeviceInfo;
import com.tencent.huatuo.tool.util.NetworkExt;
import com.tencent.huatuo.tool.util.StringExt;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * 网络环境信息
 */
public final class NetInfoTask extends TaskBase {

    NetInfoTask(TaskInfo info) {
        super(info, TaskConfig.TASK_NAME_NET_INFO);
    }

    @Override
    protected void run() {
        if (isStopped()) {
            return;
        }

        final Context context = CoreConfig.getApplicationContext();
        NetInfoTaskProgressData data = new NetInfoTaskProgressData();

        //接入网络
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        data.mIsAvailable = NetworkExt.isAvailable(context);
        data.mAccessNetType = activeInfo == null ? -1 : activeInfo.getType();

        //WiFi
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        data.mWifiState = wifiManager.getWifiState();
        // Connection info is read only when Wi-Fi is the active network, so an idle Wi-Fi radio
        // supplies no RSSI or IP.
        WifiInfo wifiInfo = data.mAccessNetType == ConnectivityManager.TYPE_WIFI ? wifiManager.getConnectionInfo() : null;
        if (wifiInfo != null) {
            data.mWifiSignalStrengthDBm = wifiInfo.getRssi();
            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            // With 5 levels the result is 0 to 4, and 0 is stored as none-or-unknown; for example,
            // -100 dBm maps there and -55 dBm gives 4.
            data.mWifiSignalStrengthLevel = level == 0 ? PhoneStateService.SIGNAL_STRENGTH_NONE_OR_UNKNOWN : level;
        }

        //本机IP
        if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
            // The address int holds the first byte lowest
            int ip = wifiInfo.getIpAddress();
            // Each & 0xff also clears the sign extension from >>, so 0x0100A8C0 gives 192.168.0.1.
            data.mClientIp = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
        } else {
            // Used when Wi-Fi is not active or its address is 0; the result is null when no
            // interface qualifies.
            data.mClientIp = getLocalIpv4Address();
        }

        //DNS
        List<String> dnsServers = DeviceInfo.getDNSServers();
        if (dnsServers != null && dnsServers.size() != 0) {
            // Only the first server is kept; a null or empty list leaves mClientDnsIp null.
            data.mClientDnsIp = dnsServers.get(0);
        }

        //移动网络
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getNetworkOperatorName();
        data.mMobileNetTypeName = StringExt.isNullOrEmpty(operatorName) ? null : operatorName;
        // Describes the mobile interface even while Wi-Fi is active, so these fields can be filled
        // on Wi-Fi too; the result is null on devices without mobile networking.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null) {
            data.mMobileNetType = StringExt.isNullOrEmpty(mobileInfo.getSubtypeName()) ? null : mobileInfo.getSubtypeName();
            data.mMobileNetClass = getNetworkClass(mobileInfo.getSubtype());
            data.mIsRoaming = mobileInfo.isRoaming();
        }

        PhoneStateService phoneStateService = PhoneStateService.getInstance();
        data.mSignalStrengthDBm = phoneStateService.getdBm();
        data.mSignalStrengthAsu = phoneStateService.getAsu();
        data.mSignalStrengthLevel = phoneStateService.getLevel();

        // A stop here discards everything gathered so far, before the first remote lookup.
        if (isStopped()) {
            return;
        }

        //出口IP
        OutIpProtocol protocol = (OutIpProtocol) ProtocolFactory.create(ProtocolFactory.PROTOCOL_OUT_IP);
        OutIpProtocol.OutIpProtocolResult outIpResult = (OutIpProtocol.OutIpProtocolResult) ProtocolExecutor.getInstance()
                .startWithResult(protocol);
        data.mClientOutIp = outIpResult == null ? null : outIpResult.mIp;
        // getIpInfo is called even when the lookup failed and the IP is null; its result replaces
        // the default IpInfo.
        data.mClientOutIpInfo = IpInfoTool.getIpInfo(data.mClientOutIp);

        if (isStopped()) {
            return;
        }

        //出口DNS
        data.mClientOutDnsIp = DNSTool.getOutDnsIp();
        data.mClientOutDnsIpInfo = IpInfoTool.getIpInfo(data.mClientOutDnsIp);

        reportRunningProgress(100, data);
    }

    @Override
    protected void onStopped() {
    }

    /**
     * First IPv4 address of an interface that is up and not loopback
     */
    private static String getLocalIpv4Address() {
        try {
            // Returns on the first IPv4 address in interface order, so IPv6 addresses and down or
            // loopback interfaces never count; a SocketException is logged and gives null.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            CLog.e("task", e);
        }
        return null;
    }

    /**
     * 网络制式：2G/3G/4G/5G，未知时为null
     */
    private static String getNetworkClass(int networkType) {
        // For example, NETWORK_TYPE_LTE and IWLAN give "4G", and NETWORK_TYPE_UNKNOWN or any
        // unlisted subtype gives null.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return null;
        }
    }

    /**
     * The field defaults stand for unknown: access type -1, Wi-Fi level none-or-unknown, empty
     * IpInfo objects and null strings; each stays as it is when its read is skipped.
     */
    public static final class NetInfoTaskProgressData extends TaskProgress.TaskProgressData {

        public boolean mIsAvailable;
        /**
         * ConnectivityManager.TYPE_WIFI / TYPE_MOBILE / 其他，无网络时为-1
         */
        public int mAccessNetType = -1;
        /**
         * WifiManager.getWifiState()
         */
        public int mWifiState;
        public int mWifiSignalStrengthDBm;
        /**
         * 信号等级，见PhoneStateService.SIGNAL_STRENGTH_*
         */
        public int mWifiSignalStrengthLevel = PhoneStateService.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

        public String mClientIp;
        public String mClientOutIp;
        public IpInfo mClientOutIpInfo = new IpInfo();
        public String mClientDnsIp;
        public String mClientOutDnsIp;
        public IpInfo mClientOutDnsIpInfo = new IpInfo();

        /**
         * 运营商
         */
        public String mMobileNetTypeName;
        public String mMobileNetType;
        public String mMobileNetClass;
        public boolean mIsRoaming;
        public int mSignalStrengthDBm;
        public int mSignalStrengthAsu;
        public int mSignalStrengthLevel;
    }
}
