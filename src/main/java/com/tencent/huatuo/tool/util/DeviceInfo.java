/*
 * Gathers device identifiers, DNS servers and the default user agent from Android services and
 * system properties. getDeviceID joins the results of getImei and getMacAddress and caches the id
 * in sDeviceId for the life of the process. Each of those two helpers falls back to a slice of
 * ANDROID_ID and then to a fixed string of ones. getDNSServers runs getprop and parses its output.
 * getDefaultUserAgent caches the WebSettings or http.agent value in sUserAgent.
 */
package com.tencent.huatuo.tool.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.tencent.huatuo.tool.log.CLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief get device information from system<br>
 * get device id<br>
 * get imei<br>
 * get mac_addr<br>
 * get dns servers<br>
 * get default user_agent<br>
 */
public final class DeviceInfo {

    private static final String DEVICE_INFO_PREFERENCE = "deviceinfo";
    private static final String PREF_KEY_IMEI = "imei";
    private static final String PREF_KEY_MAC_ADDR = "mac_addr";

    /**
     * Set on the first getDeviceID call that has a context; a null or empty value makes the next
     * call rebuild it.
     */
    private static String sDeviceId = null;
    private static String sUserAgent = null;
    private static final Object locker = new Object();

    private DeviceInfo() {
    }

    /**
     * @brief get the unique id of the device.
     * @param ctx - context of the device.
     * @return - device id.
     */
    public static String getDeviceID(Context ctx) {
        if (StringExt.isNullOrEmpty(sDeviceId)) {
            if (ctx == null) {
                return null;
            }

            // Example: a 15-digit IMEI and the MAC aa:bb:cc:dd:ee:ff give a 27-character id, the
            // IMEI followed by aabbccddeeff.
            sDeviceId = getImei(ctx) + getMacAddress(ctx);
        }

        return sDeviceId;
    }

    private static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();

        // Without a telephony id, the first 15 characters of ANDROID_ID are used, unless
        // ANDROID_ID equals one fixed excluded value. A null or shorter ANDROID_ID throws in
        // substring; the error is logged and the empty string is kept.
        if (StringExt.isNullOrEmpty(imei)) {
            imei = "";
            String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!"9774d56d682e549c".equals(ANDROID_ID)) {
                try {
                    imei = ANDROID_ID.substring(0, 15);
                } catch (Exception e) {
                    CLog.e("util", "get imei failed.");
                }
            }

            // An empty result becomes fifteen ones, the same length as the ANDROID_ID slice.
            if (imei == null || imei == "") {
                imei = "111111111111111";
            }
        }

        return imei;
    }

    private static String getMacAddress(Context context) {
        // This initial value is what is returned if getLocalMacAddress throws, since the outer
        // catch only logs.
        String macaddress = "111111111111";
        try {
            macaddress = getLocalMacAddress(context);
            if (!StringExt.isNullOrEmpty(macaddress)) {
                // Stripping colons turns aa:bb:cc:dd:ee:ff into the 12-character aabbccddeeff, the
                // same length as the ANDROID_ID fallback below.
                macaddress = macaddress.replaceAll(":", "");
            } else {
                // With no Wi-Fi MAC, falls back to the first 12 characters of ANDROID_ID under the
                // same exclusion as getImei, and then to twelve ones.
                macaddress = "";
                String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (!"9774d56d682e549c".equals(ANDROID_ID)) {
                    try {
                        macaddress = ANDROID_ID.substring(0, 12);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (macaddress == null || macaddress == "") {
                    macaddress = "111111111111";
                }
            }
        } catch (Exception e) {
            CLog.e("util", e.toString());
        }
        return macaddress;
    }

    /**
     * @brief get the mac address of the device
     * @param ctx: the context
     * @return mac address
     */
    public static String getLocalMacAddress(Context ctx) {
        if (ctx == null) {
            return null;
        }

        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * @brief get the DNS servers from the device, list them in a collection
     * @return list of the dns.
     */
    public static List<String> getDNSServers() {
        ArrayList<String> retVal = new ArrayList<String>();
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/getprop");
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            LineNumberReader lineReader;
            lineReader = new LineNumberReader(reader);
            String propStr;
            int count = 0;

            while (count < 2 && (propStr = lineReader.readLine()) != null) {
                if (propStr.startsWith("[net.dns1]") || propStr.startsWith("[net.dns2]")) {
                    int index = propStr.indexOf(':');
                    if (index > 0) {
                        // Both brackets are searched from the colon onward, so the brackets around
                        // the property name are skipped.
                        int begin = propStr.indexOf('[', index);
                        int end = propStr.indexOf(']', index);
                        if (end > begin) {
                            String ip = propStr.substring(begin + 1, end);
                            if (!StringExt.isNullOrEmpty(ip)) {
                                retVal.add(ip);
                            }

                            ++count;
                        }
                    }
                }
            }

            lineReader.close();
            reader.close();

            // An interrupt is swallowed and the wait retried, so the method returns only after
            // getprop exits.
            while (true) {
                try {
                    // Waits only after reading, so getprop never blocks on a full pipe; closing
                    // the pipe above ends it when the DNS lines came before the rest.
                    process.waitFor();
                    break;
                } catch (InterruptedException e) {
                    continue;
                }
            }
        } catch (IOException e) {
            CLog.e("io", e);
            // An I/O failure yields null rather than an empty list.
            retVal = null;
        }

        return retVal;
    }

    /**
     * @brief get the global UserAgent string
     * @param context - android context
     * @return the UserAgent string
     */
    public static String getDefaultUserAgent(final Context context) {
        String user_agent = null;

        // Returns the cached value when there is one; a null cache, left when both sources gave
        // nothing, makes the next call look again.
        if (sUserAgent != null) {
            user_agent = sUserAgent;
        } else {
            try {
                // Reflection calls the static WebSettings.getDefaultUserAgent(Context), so the
                // receiver passed to invoke is ignored. A missing method or a failed call is
                // logged and falls through.
                Method method = WebSettings.class.getDeclaredMethod("getDefaultUserAgent", Context.class);
                if (method != null) {
                    user_agent = (String) method.invoke(WebSettings.class, context);
                }
            } catch (Exception e) {
                CLog.e("util", e);
            }

            if (user_agent == null) {
                // The JVM http.agent property is the fallback when reflection gave nothing.
                user_agent = System.getProperty("http.agent");
            }

            synchronized (locker) {
                sUserAgent = user_agent;
            }
        }

        return user_agent;
    }
}
