/*
 * Builds a network summary from network-info task data: availability, access type, WiFi state and
 * signal, local and exit IP and DNS, carrier, network class and type, roaming, and mobile signal.
 * Signal levels become text through the phone-state service singleton. The status is always
 * success.
 */
package com.tencent.huatuo.model.formatter;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.tencent.huatuo.core.task.NetInfoTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.service.PhoneStateService;

public final class NetInfoDetectFormatter extends DetectFormatter {
    NetInfoDetectFormatter(){}

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {
        NetInfoTask.NetInfoTaskProgressData netInfoTaskProgressData = (NetInfoTask.NetInfoTaskProgressData) taskProgressData;
        mStringBuilder.append("网络状态: " + (netInfoTaskProgressData.mIsAvailable ? "可用" : "不可用"));
        // Only the WiFi and mobile connectivity constants get names; any other type value, such as
        // ethernet, prints the "other" label.
        if(netInfoTaskProgressData.mAccessNetType == ConnectivityManager.TYPE_WIFI) {
            mStringBuilder.append("\n网络类型: WiFi");
        } else if(netInfoTaskProgressData.mAccessNetType == ConnectivityManager.TYPE_MOBILE) {
            mStringBuilder.append("\n网络类型: 移动网络");
        } else {
            mStringBuilder.append("\n网络类型: 其他");
        }

        // Only the enabled state counts as on; the enabling, disabling and unknown states all
        // print as off.
        mStringBuilder.append("\nWiFi状态: " + ((netInfoTaskProgressData.mWifiState == WifiManager.WIFI_STATE_ENABLED) ? "已开启" : "已关闭"));
        mStringBuilder.append(String.format("\nWiFi信号: %ddBm %s", netInfoTaskProgressData.mWifiSignalStrengthDBm, PhoneStateService.getInstance().getSignalStrengthLevelText(netInfoTaskProgressData.mWifiSignalStrengthLevel)));

        // Null addresses print as "*", so every line keeps a value.
        mStringBuilder.append("\nIP: " + (netInfoTaskProgressData.mClientIp == null ? "*" : netInfoTaskProgressData.mClientIp));
        // The exit IP info object must be non-null here, because toString is called on it
        // directly; the same holds for the exit DNS info two lines below.
        mStringBuilder.append("\n出口IP: " + (netInfoTaskProgressData.mClientOutIp == null ? "*" : netInfoTaskProgressData.mClientOutIp) + "  " + netInfoTaskProgressData.mClientOutIpInfo.toString());
        mStringBuilder.append("\nDNS: " + (netInfoTaskProgressData.mClientDnsIp == null ? "*" : netInfoTaskProgressData.mClientDnsIp));
        mStringBuilder.append("\n出口DNS: " + (netInfoTaskProgressData.mClientOutDnsIp == null ? "*" : netInfoTaskProgressData.mClientOutDnsIp) + "  " + netInfoTaskProgressData.mClientOutDnsIpInfo.toString());

        mStringBuilder.append("\n运营商: " + (netInfoTaskProgressData.mMobileNetTypeName == null ? "*" : netInfoTaskProgressData.mMobileNetTypeName));
        // Class and type each fall back to "*" on their own; for example, class "4G" with a null
        // type prints "4G *".
        mStringBuilder.append(String.format("\n网络制式: %s %s", netInfoTaskProgressData.mMobileNetClass == null ? "*" : netInfoTaskProgressData.mMobileNetClass, netInfoTaskProgressData.mMobileNetType == null ? "*" : netInfoTaskProgressData.mMobileNetType));
        mStringBuilder.append("\n漫游状态: " + (netInfoTaskProgressData.mIsRoaming ? "是" : "否"));
        // The dBm and ASU values go through %d, so they must be integer types or String.format
        // throws.
        mStringBuilder.append(String.format("\n手机信号: %ddBm %dasu %s", netInfoTaskProgressData.mSignalStrengthDBm, netInfoTaskProgressData.mSignalStrengthAsu, PhoneStateService.getInstance().getSignalStrengthLevelText(netInfoTaskProgressData.mSignalStrengthLevel)));
    }

    @Override
    public int getDetectResult() {
        return DETECT_RESULT_SUCCESS;
    }
}
