/*
 * Turns a finished Routine.RoutineResult into a versioned JSON report. getRoutineResult writes the
 * routine header fields, then for each task result asks getTaskError for a numeric error and
 * getTaskResult for a per-task body, and tags each entry with the id from getTaskId.
 * getRoutineResultText turns that object into text. Both per-task methods branch on the task name
 * and cast the task's progress data to that task's own progress data type, so the name and the
 * concrete type must agree. Failures are logged and become null or an error code rather than being
 * thrown.
 */
package com.tencent.huatuo.protocol.impl;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.tencent.huatuo.core.routine.Routine;
import com.tencent.huatuo.core.task.DeviceInfoTask;
import com.tencent.huatuo.core.task.HostTask;
import com.tencent.huatuo.core.task.HttpTask;
import com.tencent.huatuo.core.task.LocationTask;
import com.tencent.huatuo.core.task.MtuTask;
import com.tencent.huatuo.core.task.NetInfoTask;
import com.tencent.huatuo.core.task.NsLookupTask;
import com.tencent.huatuo.core.task.PingTask;
import com.tencent.huatuo.core.task.TelnetTask;
import com.tencent.huatuo.core.task.TraceRouteTask;
import com.tencent.huatuo.core.task.WebInfoTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.net.TraceRoute;
import com.tencent.huatuo.tool.json.JSONArray;
import com.tencent.huatuo.tool.json.JSONException;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.util.StringExt;

import java.util.List;

/**
 * Holds no mutable state; each method reads only its argument and the two constants.
 */
public class RoutineResultJsonFormatter {
    /**
     * Private so the class is used only through its static methods.
     */
    private RoutineResultJsonFormatter() {
    }

    /**
     * One digit after the point for every double written into a report, e.g. 12.36 becomes "12.4";
     * these values are stored as strings, not JSON numbers.
     */
    private static final String DOUBLE_FORMAT = "%.1f";
    /**
     * Emitted as the top-level "ver" field of every report built by getRoutineResult.
     */
    private static final int VERSION = 2;

    /**
     * Maps a task name to the numeric task_id used in the report; ids 1 to 11 match getTaskName
     * one to one, and any other name gives -1. Java's switch on a String calls hashCode, so a null
     * name throws NullPointerException, which getRoutineResult catches and turns into a null
     * report.
     */
    public static int getTaskId(String taskName) {
        switch (taskName) {
            case "Net":
                return 1;
            case "Ping":
                return 2;
            case "NsLookup":
                return 3;
            case "TraceRoute":
                return 4;
            case "Telnet":
                return 5;
            case "Mtu":
                return 6;
            case "Http":
                return 7;
            case "Host":
                return 8;
            case "DeviceInfo":
                return 9;
            case "Location":
                return 10;
            case "Web":
                return 11;
            default:
                return -1;
        }
    }

    /**
     * Inverse of getTaskId: getTaskName(getTaskId(n)) returns n for each of the eleven known
     * names, and ids outside 1..11, including -1, give null.
     */
    public static String getTaskName(int taskId) {
        switch (taskId) {
            case 1:
                return "Net";
            case 2:
                return "Ping";
            case 3:
                return "NsLookup";
            case 4:
                return "TraceRoute";
            case 5:
                return "Telnet";
            case 6:
                return "Mtu";
            case 7:
                return "Http";
            case 8:
                return "Host";
            case 9:
                return "DeviceInfo";
            case 10:
                return "Location";
            case 11:
                return "Web";
            default:
                return null;
        }
    }

    /**
     * Returns the report as text, or null when routineResult is null, when building the object
     * failed, or when serialisation throws JSONException, which is logged rather than rethrown.
     */
    public static String getRoutineResultText(Routine.RoutineResult routineResult) {
        JSONObject jsonObject = getRoutineResult(routineResult);
        String jsonTxt = null;
        if (jsonObject != null) {
            try {
                jsonTxt = jsonObject.toString(4);
            } catch (JSONException e) {
                CLog.e("RoutineResultJsonFormatter", e);
            }
        }
        return jsonTxt;
    }

    /**
     * Builds the top-level report, or null when routineResult is null. Any exception on the way,
     * such as a null mTaskResults list or a null task name reaching getTaskId, is logged and
     * discards the whole report instead of returning part of it.
     */
    public static JSONObject getRoutineResult(Routine.RoutineResult routineResult) {
        if (routineResult == null) {
            return null;
        }

        JSONObject res;

        try {
            res = new JSONObject();
            res.put("ver", VERSION);
            // Header fields are copied as stored in the RoutineResult, before any task is
            // examined.
            res.put("app_id", routineResult.mAppId);
            res.put("routine_id", routineResult.mRoutineId);
            res.put("device_id", routineResult.mDeviceId);
            res.put("url", routineResult.mUrl);
            res.put("time", routineResult.mTime);

            // Routine-level error: stays 0 only if every task reports 0 and becomes -1 once any
            // task doesn't, e.g. task errors 0, -254, 0 give -1. An empty task list leaves it 0
            // with an empty routine array.
            int routineErrorCode = 0;

            JSONArray tasks = new JSONArray();
            // Task entries keep the order of mTaskResults.
            for (Routine.TaskResult taskResult : routineResult.mTaskResults) {
                JSONObject task = new JSONObject();
                // Unrecognised names still get an entry, with task_id -1.
                task.put("task_id", getTaskId(taskResult.mTaskName));

                int taskErrorCode = getTaskError(taskResult);
                if (taskErrorCode != 0) {
                    routineErrorCode = -1;
                }
                task.put("error", taskErrorCode);
                // May be null when getTaskResult rejects the input or fails; the error field is
                // computed separately, so a task can carry error 0 next to a null result.
                task.put("result", getTaskResult(taskResult));
                tasks.put(task);
            }

            // Written after the loop because its value depends on every task.
            res.put("error", routineErrorCode);
            res.put("routine", tasks);

        } catch (Exception e) {
            CLog.e("protocol", e);
            res = null;
        }

        return res;
    }

    /**
     * Derives a task's error code from its first progress data entry. Ping, NsLookup and Telnet
     * turn their isAllFailed flag into -254 or 0, Mtu passes its own mError through, and Net,
     * TraceRoute, Host, DeviceInfo, Location and Web report 0 whenever any progress data exists.
     */
    public static int getTaskError(Routine.TaskResult taskResult) {
        // -255: no usable result, -254: every attempt failed, 0: success
        int ret = -255;
        if (taskResult == null) {
            return ret;
        }

        if (StringExt.isNullOrEmpty(taskResult.mTaskName)) {
            return ret;
        }
        // This check covers TraceRoute too, so a TraceRoute with no progress data gets -255 here
        // while getTaskResult still builds it an empty trace.
        if (taskResult.mTaskProgressDatas == null || taskResult.mTaskProgressDatas.size() == 0) {
            return ret;
        }

        // A failed cast or a null field inside a progress entry lands in the catch below, which
        // keeps whatever ret held at that point, -255 when the failure comes before the case
        // assigns ret.
        try {
            //noinspection ConstantConditions
            switch (taskResult.mTaskName) {
                case "Net":
                    ret = 0;
                    break;
                case "Ping":
                    // Only the first progress entry is consulted; later entries don't affect the
                    // code.
                    PingTask.PingTaskProgressData pingProgressData =
                            (PingTask.PingTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    ret = pingProgressData.isAllFailed() ? -254 : 0;
                    break;
                case "NsLookup":
                    NsLookupTask.NsLookupTaskProgressData nsLookupProgressData =
                            (NsLookupTask.NsLookupTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    ret = nsLookupProgressData.isAllFailed() ? -254 : 0;
                    break;
                case "TraceRoute":
                    ret = 0;
                    break;
                case "Telnet":
                    TelnetTask.TelnetTaskProgressData telnetProgressData =
                            (TelnetTask.TelnetTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    ret = telnetProgressData.isAllFailed() ? -254 : 0;
                    break;
                case "Mtu":
                    MtuTask.MtuTaskProgressData mtuProgressData =
                            (MtuTask.MtuTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    // Passed through unchanged, so a non-zero Mtu error reaches the task's error
                    // field and also sets the routine error to -1.
                    ret = mtuProgressData.mError;
                    break;
                case "Http":
                    HttpTask.HttpSpeedTaskProgressData httpSpeedTaskProgressData =
                            (HttpTask.HttpSpeedTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    // ret is set from each speed info in list order, so the last entry's mError is
                    // the one returned; an empty mSpeedInfos leaves -255.
                    for (int i = 0; i < httpSpeedTaskProgressData.mSpeedInfos.size(); ++i) {
                        HttpTask.HttpSpeedTaskProgressData.HttpSpeedInfo httpSpeedInfo =
                                httpSpeedTaskProgressData.mSpeedInfos.get(i);
                        ret = httpSpeedInfo.mError;
                    }
                    break;
                case "Host":
                    ret = 0;
                    break;
                case "DeviceInfo":
                    ret = 0;
                    break;
                // Location and Web always pass, as their formatters do. Unknown names keep -255.
                case "Location":
                    ret = 0;
                    break;
                case "Web":
                    ret = 0;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // The exception is only logged; the caller still receives a code and the report goes
            // on to the next task.
            CLog.e("protocol", e);
        }
        return ret;
    }

    /**
     * Builds the per-task result body, or null when the input is null, has no name, has no
     * progress data (TraceRoute excepted), or building fails. Every case except TraceRoute reads
     * only the first progress data entry, and most numbers and flags are written as strings.
     */
    public static JSONObject getTaskResult(Routine.TaskResult taskResult) {
        if (taskResult == null) {
            return null;
        }

        if (StringExt.isNullOrEmpty(taskResult.mTaskName)) {
            return null;
        }
        // TraceRoute is exempt because its case iterates over all entries itself and turns a null
        // or empty list into an empty trace array.
        if (!taskResult.mTaskName.equals("TraceRoute")) {
            if (taskResult.mTaskProgressDatas == null) {
                return null;
            }
            if (taskResult.mTaskProgressDatas.size() == 0) {
                return null;
            }
        }

        JSONObject res = new JSONObject();

        try {
            //noinspection ConstantConditions
            switch (taskResult.mTaskName) {
                case "Net":
                    NetInfoTask.NetInfoTaskProgressData netInfoProgressData =
                            (NetInfoTask.NetInfoTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    // Booleans and ints go in as their string forms, e.g. true becomes "true" and
                    // -67 becomes "-67".
                    res.put("is_available", Boolean.toString(netInfoProgressData.mIsAvailable));
                    // Only TYPE_WIFI and TYPE_MOBILE get names; every other connectivity type is
                    // reported as "other".
                    if (netInfoProgressData.mAccessNetType == ConnectivityManager.TYPE_WIFI) {
                        res.put("access_net_type", "wifi");
                    } else if (netInfoProgressData.mAccessNetType == ConnectivityManager.TYPE_MOBILE) {
                        res.put("access_net_type", "mobile");
                    } else {
                        res.put("access_net_type", "other");
                    }
                    // Only WIFI_STATE_ENABLED counts as "on"; enabling, disabling and unknown
                    // states all read "off".
                    res.put("wifi_state",
                            netInfoProgressData.mWifiState == WifiManager.WIFI_STATE_ENABLED ? "on" : "off");
                    res.put("wifi_signal_strength_dBm", Integer.toString(netInfoProgressData.mWifiSignalStrengthDBm));
                    res.put("wifi_signal_strength_level", Integer.toString(netInfoProgressData.mWifiSignalStrengthLevel));
                    // A missing address is written as "*" rather than left out, so these string
                    // keys appear in every Net result.
                    res.put("ip", netInfoProgressData.mClientIp == null ? "*" : netInfoProgressData.mClientIp);
                    res.put("out_ip", netInfoProgressData.mClientOutIp == null ? "*" : netInfoProgressData.mClientOutIp);
                    // The ip-info entries get no "*" placeholder: a missing info object is passed
                    // to put as null.
                    res.put("out_ip_info", netInfoProgressData.mClientOutIpInfo == null ? null : netInfoProgressData.mClientOutIpInfo.toJson());
                    res.put("dns", netInfoProgressData.mClientDnsIp == null ? "*" : netInfoProgressData.mClientDnsIp);
                    res.put("out_dns", netInfoProgressData.mClientOutDnsIp == null ? "*" : netInfoProgressData.mClientOutDnsIp);
                    res.put("out_dns_info", netInfoProgressData.mClientOutDnsIpInfo == null ? null : netInfoProgressData.mClientOutDnsIpInfo.toJson());
                    res.put("mobile_net_type_name", netInfoProgressData.mMobileNetTypeName == null ? "*" : netInfoProgressData.mMobileNetTypeName);
                    res.put("mobile_net_type", netInfoProgressData.mMobileNetType == null ? "*" : netInfoProgressData.mMobileNetType);
                    res.put("mobile_net_class", netInfoProgressData.mMobileNetClass == null ? "*" : netInfoProgressData.mMobileNetClass);
                    res.put("is_roaming", Boolean.toString(netInfoProgressData.mIsRoaming));
                    res.put("signal_strength_dBm", Integer.toString(netInfoProgressData.mSignalStrengthDBm));
                    res.put("signal_strength_aux", Integer.toString(netInfoProgressData.mSignalStrengthAsu));
                    res.put("signal_strength_level", Integer.toString(netInfoProgressData.mSignalStrengthLevel));
                    break;
                case "Ping":
                    PingTask.PingTaskProgressData pingProgressData =
                            (PingTask.PingTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    // With no ping list the result is an empty object rather than null.
                    if (pingProgressData.mPingInfos != null) {
                        // only the first ping result is reported
                        for (int i = 0; i < pingProgressData.mPingInfos.size(); ++i) {
                            PingTask.PingTaskProgressData.PingInfo pingInfo = pingProgressData.mPingInfos.get(i);
                            res.put("host", pingInfo.mHost);
                            res.put("ip", pingInfo.mIp);
                            res.put("ttl", Integer.toString(pingInfo.mReceiveTtl));
                            res.put("send_count", Integer.toString(pingInfo.mSendCount));
                            res.put("receive_count", Integer.toString(pingInfo.mReceiveCount));
                            // Loss rate and round-trip times keep one decimal, e.g. an mRttAvg of
                            // 23.47 becomes "23.5".
                            res.put("loss_rate", String.format(DOUBLE_FORMAT, pingInfo.mLossRate));
                            res.put("rtt_min", String.format(DOUBLE_FORMAT, pingInfo.mRttMin));
                            res.put("rtt_avg", String.format(DOUBLE_FORMAT, pingInfo.mRttAvg));
                            res.put("rtt_max", String.format(DOUBLE_FORMAT, pingInfo.mRttMax));
                            res.put("rtt_mdev", String.format(DOUBLE_FORMAT, pingInfo.mRttMDev));
                            break;
                        }
                    }
                    break;
                case "NsLookup":
                    NsLookupTask.NsLookupTaskProgressData nsLookupProgressData =
                            (NsLookupTask.NsLookupTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    res.put("domain", nsLookupProgressData.mHost);
                    JSONArray dnsListArray = new JSONArray();
                    // Both lists are read with the same index, so entry i of mDefaultDnsInfos
                    // describes server i of mDefaultDns; when either list is null dns_list is
                    // written empty.
                    if (nsLookupProgressData.mDefaultDns != null && nsLookupProgressData.mDefaultDnsInfos != null) {
                        for (int i = 0; i < nsLookupProgressData.mDefaultDns.size(); ++i) {
                            JSONObject dns = new JSONObject();
                            dns.put("dns", nsLookupProgressData.mDefaultDns.get(i));
                            dns.put("dns_info", nsLookupProgressData.mDefaultDnsInfos.get(i).toJson());
                            dnsListArray.put(dns);
                        }
                    }
                    res.put("dns_list", dnsListArray);
                    // A missing resolve list discards everything built so far: res becomes null
                    // and the task result is null, even though domain and dns_list were already
                    // filled.
                    if (nsLookupProgressData.mDnsResolveInfos != null) {
                        JSONArray dnsResolveInfos = new JSONArray();
                        for (int i = 0; i < nsLookupProgressData.mDnsResolveInfos.size(); ++i) {
                            NsLookupTask.NsLookupTaskProgressData.DnsResolveInfo dnsResolveInfo =
                                    nsLookupProgressData.mDnsResolveInfos.get(i);
                            JSONObject dr = new JSONObject();
                            // method and error are the raw integer codes as strings; nothing here
                            // interprets them.
                            dr.put("method", Integer.toString(dnsResolveInfo.mMethod));
                            dr.put("dns", dnsResolveInfo.mDns);
                            dr.put("error", Integer.toString(dnsResolveInfo.mError));
                            dr.put("time", String.format(DOUBLE_FORMAT, dnsResolveInfo.mTime));

                            // resolved_ips is written for every resolve entry, as an empty array
                            // when no list was returned.
                            JSONArray resolvedIps = new JSONArray();
                            if (dnsResolveInfo.mResolvedIps != null) {
                                for (int j = 0; j < dnsResolveInfo.mResolvedIps.size(); ++j) {
                                    JSONObject ri = new JSONObject();
                                    ri.put("ip", dnsResolveInfo.mResolvedIps.get(j).mIp);
                                    ri.put("ip_info", dnsResolveInfo.mResolvedIps.get(j).mIpInfo.toJson());
                                    resolvedIps.put(ri);
                                }
                            }

                            dr.put("resolved_ips", resolvedIps);

                            dnsResolveInfos.put(dr);
                        }
                        res.put("dns_resolve_infos", dnsResolveInfos);
                    } else {
                        res = null;
                    }
                    break;
                case "TraceRoute":
                    // One array element per hop, in the order the progress entries were recorded;
                    // entries whose getRecord returns null are skipped.
                    JSONArray tracertArray = new JSONArray();
                    if (taskResult.mTaskProgressDatas != null) {
                        for (TaskProgress.TaskProgressData data : taskResult.mTaskProgressDatas) {
                            TraceRouteTask.TraceRouteTaskProgressData traceRouteProgressData =
                                    (TraceRouteTask.TraceRouteTaskProgressData) data;
                            TraceRoute.TraceRouteRecord traceRouteRecord = traceRouteProgressData.getRecord();

                            if (traceRouteRecord != null) {
                                JSONObject item = new JSONObject();
                                // Unlike most fields, ttl goes in as returned by getTTL rather
                                // than converted to a string.
                                item.put("ttl", traceRouteRecord.getTTL());
                                item.put("ip", traceRouteRecord.getIp());
                                item.put("ip_info", traceRouteProgressData.getIpInfo() == null ? null :
                                        traceRouteProgressData.getIpInfo().toJson());

                                List<Double> times = traceRouteRecord.getTimes();
                                // A hop with no times gets "*"; a hop whose first time is NaN gets
                                // no time key at all, and later times are never looked at.
                                if (times == null || times.size() == 0) {
                                    item.put("time", "*");
                                } else if (!Double.isNaN(times.get(0))) {
                                    // only the first measured time is reported
                                    item.put("time", String.format(DOUBLE_FORMAT, times.get(0)));
                                }
                                tracertArray.put(item);
                            }
                        }
                    }
                    res.put("trace", tracertArray);
                    break;
                case "Telnet":
                    TelnetTask.TelnetTaskProgressData telnetProgressData =
                            (TelnetTask.TelnetTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    // Without a telnet list neither host nor scan_result is written, leaving an
                    // empty object.
                    if (telnetProgressData.mTelnetInfos != null) {
                        res.put("host", telnetProgressData.mHost);
                        JSONArray telnetArray = new JSONArray();
                        for (int i = 0; i < telnetProgressData.mTelnetInfos.size(); ++i) {
                            TelnetTask.TelnetTaskProgressData.TelnetInfo telnetInfo =
                                    telnetProgressData.mTelnetInfos.get(i);
                            JSONObject scanResult = new JSONObject();
                            scanResult.put("error", Integer.toString(telnetInfo.mError));
                            scanResult.put("port", Integer.toString(telnetInfo.mPort));
                            // A port is "open" only when its probe had no error and found it open;
                            // mError 0 with mIsOpen false, or any non-zero mError even with
                            // mIsOpen true, gives "close".
                            scanResult.put("state", telnetInfo.mError == 0 ? telnetInfo.mIsOpen ? "open" : "close" : "close");
                            scanResult.put("time", String.format(DOUBLE_FORMAT, telnetInfo.mTime));
                            telnetArray.put(scanResult);
                        }
                        res.put("scan_result", telnetArray);
                    }
                    break;
                case "Mtu":
                    MtuTask.MtuTaskProgressData mtuProgressData =
                            (MtuTask.MtuTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    // Only the MTU value is reported here; the task's error goes through
                    // getTaskError instead.
                    res.put("mtu", Integer.toString(mtuProgressData.mMtu));
                    break;
                case "Http":
                    HttpTask.HttpSpeedTaskProgressData httpSpeedTaskProgressData =
                            (HttpTask.HttpSpeedTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    // Each speed info writes the same keys into res, so with several entries the
                    // last one's values remain; an empty list yields an empty object.
                    for (int i = 0; i < httpSpeedTaskProgressData.mSpeedInfos.size(); ++i) {
                        HttpTask.HttpSpeedTaskProgressData.HttpSpeedInfo httpSpeedInfo =
                                httpSpeedTaskProgressData.mSpeedInfos.get(i);
                        res.put("url", httpSpeedInfo.mUrl);
                        res.put("mCode", Integer.toString(httpSpeedInfo.mCode));
                        res.put("total_time", String.format(DOUBLE_FORMAT, httpSpeedInfo.mTotalTime));
                        res.put("download_size", Long.toString(httpSpeedInfo.mDownloadSize));
                        res.put("speed", String.format(DOUBLE_FORMAT, httpSpeedInfo.mSpeed));
                        // Missing server values become the literal text "null", not a JSON null or
                        // "*".
                        res.put("server", httpSpeedInfo.mServer == null ? "null" : httpSpeedInfo.mServer);
                        res.put("huatuo_server", httpSpeedInfo.mHuatuoServer == null ? "null" : httpSpeedInfo.mHuatuoServer);
                        res.put("is_jumped", Boolean.toString(httpSpeedInfo.mIsJumped));
                        JSONArray responseHeaders = new JSONArray();
                        // mResponseHeaders is iterated directly, so it must be non-null; otherwise
                        // the catch below turns the whole task result into null.
                        for (String header : httpSpeedInfo.mResponseHeaders) {
                            responseHeaders.put(header);
                        }
                        res.put("response_headers", responseHeaders);
                    }
                    break;
                case "Host":
                    HostTask.HostTaskProgressData hostProgressData =
                            (HostTask.HostTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    // A missing host is reported as an empty string so the key is always present.
                    if (hostProgressData.mHost != null) {
                        res.put("host", hostProgressData.mHost);
                    } else {
                        res.put("host", "");
                    }
                    break;
                case "DeviceInfo":
                    DeviceInfoTask.DeviceInfoTaskProgressData deviceInfoProgressData =
                            (DeviceInfoTask.DeviceInfoTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    res.put("brand", deviceInfoProgressData.mBrand);
                    res.put("model", deviceInfoProgressData.mModel);
                    res.put("sdk", Integer.toString(deviceInfoProgressData.mSDK));
                    res.put("system_version", deviceInfoProgressData.mSystemVersion);
                    res.put("cpu_abi", deviceInfoProgressData.mCpuAbi);
                    res.put("cpu_num", Integer.toString(deviceInfoProgressData.mCpuNum));
                    res.put("cpu_freq", Integer.toString(deviceInfoProgressData.mCpuMaxFreq));
                    // Sizes pass through Long.toString as stored; no unit conversion happens here.
                    res.put("ram_used_size", Long.toString(deviceInfoProgressData.mRamUsedSize));
                    res.put("ram_total_size", Long.toString(deviceInfoProgressData.mRamTotalSize));
                    res.put("rom_used_size", Long.toString(deviceInfoProgressData.mRomUsedSize));
                    res.put("rom_total_size", Long.toString(deviceInfoProgressData.mRomTotalSize));
                    res.put("sd_used_size", Long.toString(deviceInfoProgressData.mSDUsedSize));
                    res.put("sd_total_size", Long.toString(deviceInfoProgressData.mSDTotalSize));
                    break;
                case "Location":
                    LocationTask.LocationTaskProgressData locationTaskProgressData =
                            (LocationTask.LocationTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    // The GPS flag is written whether or not a location was obtained.
                    res.put("gps_status", Boolean.toString(locationTaskProgressData.mIsGpsEnabled));
                    // Without a location both coordinates fall back to "0"; with one they keep a
                    // single decimal, e.g. 113.94 becomes "113.9".
                    if (locationTaskProgressData.mLocation != null) {
                        res.put("longitude", String.format(DOUBLE_FORMAT, locationTaskProgressData.mLocation.getLongitude()));
                        res.put("latitude", String.format(DOUBLE_FORMAT, locationTaskProgressData.mLocation.getLatitude()));
                    } else {
                        res.put("longitude", "0");
                        res.put("latitude", "0");
                    }
                    break;
                case "Web":
                    WebInfoTask.WebInfoTaskProgressData webInfoTaskProgressData =
                            (WebInfoTask.WebInfoTaskProgressData) taskResult.mTaskProgressDatas.get(0);
                    // A null browser name or user agent becomes "*", the same placeholder the Net
                    // result uses.
                    res.put("default_browser", webInfoTaskProgressData.mDefaultBrowser == null ? "*" : webInfoTaskProgressData.mDefaultBrowser);
                    res.put("default_web_view_user_agent", webInfoTaskProgressData.mDefaultWebViewUserAgent == null ? "*" : webInfoTaskProgressData.mDefaultWebViewUserAgent);
                    JSONArray installedBrowsers = new JSONArray();
                    if (webInfoTaskProgressData.mInstalledBrowsers != null) {
                        for (int i = 0; i < webInfoTaskProgressData.mInstalledBrowsers.size(); ++i) {
                            String browser = webInfoTaskProgressData.mInstalledBrowsers.get(i);
                            // Null entries are dropped, so installed_browsers may be shorter than
                            // mInstalledBrowsers.
                            if (browser != null) {
                                installedBrowsers.put(browser);
                            }
                        }
                    }
                    res.put("installed_browsers", installedBrowsers);
                    break;
                // A name outside the known set that still has progress data gets an empty object,
                // not null.
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as a progress entry of the wrong type for its name, discards the
            // partial object and returns null, so callers never receive a half-filled result.
            CLog.e("protocol", e);
            res =  null;
        }

        return res;
    }
}
