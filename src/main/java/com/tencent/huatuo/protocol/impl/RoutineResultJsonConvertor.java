/*
 * Turns the JSON text of a routine-detection result back into progress events on a
 * UrlDetectRoutineModel, as if the detection tasks had just run. fillUrlDetectRoutineModel walks
 * the "routine" array and, for each element, registers a task model built by getTaskModel. It then
 * rebuilds that task's progress-data object from the element's "result" object, reading optional
 * strings through getStringStar. It calls onStart, then onProgress events, then onFinish on the
 * target model. Each element is handled fully before the next, so callbacks arrive in array order.
 */
package com.tencent.huatuo.protocol.impl;

import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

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
import com.tencent.huatuo.core.task.ip.IpInfo;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.model.DetectTaskModel;
import com.tencent.huatuo.model.UrlDetectRoutineModel;
import com.tencent.huatuo.net.TraceRoute;
import com.tencent.huatuo.tool.json.JSONArray;
import com.tencent.huatuo.tool.json.JSONException;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.util.StringExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 例行检测结果json解析器
 */

public final class RoutineResultJsonConvertor {
  /**
   * Private constructor so the class is used only through its static methods.
   */
  private RoutineResultJsonConvertor() {}

  /**
   * Maps a numeric task id to a new DetectTaskModel holding two names, which differ for some ids
   * (5 gives "Port Scan" and "Telnet"). The same ids select the parsing branch in
   * fillUrlDetectRoutineModel, so the two switches must be kept in step.
   */
  private static DetectTaskModel getTaskModel(int taskType) {
    DetectTaskModel model = null;
    switch (taskType) {
      case 1:
        model = new DetectTaskModel("Net", "Net");
        break;
      case 2:
        model = new DetectTaskModel("Ping", "Ping");
        break;
      case 3:
        model = new DetectTaskModel("NSLookup", "NsLookup");
        break;
      case 4:
        model = new DetectTaskModel("TraceRoute", "TraceRoute");
        break;
      case 5:
        model = new DetectTaskModel("Port Scan", "Telnet");
        break;
      case 6:
        model = new DetectTaskModel("Mtu Scan", "Mtu");
        break;
      case 7:
        model = new DetectTaskModel("Http", "Http");
        break;
      case 8:
        model = new DetectTaskModel("Host", "Host");
        break;
      case 9:
        model = new DetectTaskModel("Device", "DeviceInfo");
        break;
      case 10:
        model = new DetectTaskModel("Location", "Location");
        break;
      case 11:
        model = new DetectTaskModel("Web", "Web");
        break;
    }
    // Any id outside 1 to 11 falls through every case and returns null; the caller then registers
    // no task model for that element.
    return model;
  }

  /**
   * Reads a string value, treating "*" and "null" as absent.
   */
  private static String getStringStar(JSONObject jsonObject, String key) throws JSONException {
    String value = null;
    // A missing key also yields null instead of an exception, so every field read through this
    // helper is optional in the input.
    if (jsonObject.has(key)){
      value = jsonObject.getString(key);
      if ("*".equals(value)){
        value = null;
      }else if ("null".equals(value)){
        value = null;
      }
    }
    return value;
  }

  /**
   * Fills the given model from a JSON document whose "routine" array holds objects with "task_id",
   * "error" and "result". Null or empty content returns at once without calling the model at all.
   */
  public static void fillUrlDetectRoutineModel(UrlDetectRoutineModel model, String content) {
    if (StringExt.isNullOrEmpty(content)) {
      return;
    }

    try {
      model.getTaskModels();
      JSONObject rootObj = new JSONObject(content);
      // The loop below works only on this array; if reading it throws, no task is registered and
      // the model receives no callbacks.
      JSONArray routineArr = rootObj.getJSONArray("routine");
      int routineLen = routineArr.length();
      // A JSONException thrown while reading any element ends the whole loop at that element,
      // while tasks replayed before it stay in the model.
      for (int i = 0; i < routineLen; i++) {
        JSONObject taskObj = routineArr.getJSONObject(i);
        int type = taskObj.getInt("task_id");
        int errCode = taskObj.getInt("error");
        // The "result" object is read before the id is checked, so even an element with an unknown
        // id must carry one.
        JSONObject resultObj = taskObj.getJSONObject("result");

        // For an unknown id nothing is added here, yet onStart and onFinish below still fire for
        // that element.
        DetectTaskModel taskModel = getTaskModel(type);
        if (taskModel != null) {
          model.getTaskModels().add(taskModel);
        }
        // onStart is called once per element, not once per document, so each element gets its own
        // start/finish pair.
        model.onStart(null);

        TaskProgress.TaskProgressData progressData = null;
        switch (type) {
          case 1: {
            NetInfoTask.NetInfoTaskProgressData respData = new NetInfoTask.NetInfoTaskProgressData();
            respData.mIsAvailable = resultObj.getBoolean("is_available");
            String access_net_type = resultObj.getString("access_net_type");
            // Strings other than these three leave mAccessNetType at the value the progress-data
            // class starts with.
            switch (access_net_type) {
              case "other":
                respData.mAccessNetType = 8;
                break;
              case "wifi":
                respData.mAccessNetType = ConnectivityManager.TYPE_WIFI;
                break;
              case "mobile":
                respData.mAccessNetType = ConnectivityManager.TYPE_MOBILE;
                break;
            }

            String wifi_state = resultObj.getString("wifi_state");
            // Any wifi_state other than "off" or "on" leaves mWifiState unchanged.
            switch (wifi_state) {
              case "off":
                respData.mWifiState = WifiManager.WIFI_STATE_DISABLED;
                break;
              case "on":
                respData.mWifiState = WifiManager.WIFI_STATE_ENABLED;
                break;
              default:
                break;
            }
            respData.mWifiSignalStrengthDBm = resultObj.getInt("wifi_signal_strength_dBm");
            respData.mWifiSignalStrengthLevel = resultObj.getInt("wifi_signal_strength_level");

            // Address fields go through getStringStar, so a "*" or "null" placeholder arrives as a
            // Java null rather than as text.
            respData.mClientIp = getStringStar(resultObj, "ip");

            respData.mClientOutIp = getStringStar(resultObj, "out_ip");

            // Unlike the address strings, the info objects are required; their contents are parsed
            // by IpInfo.parseFromJson.
            JSONObject out_ip_info_obj = resultObj.getJSONObject("out_ip_info");
            respData.mClientOutIpInfo = IpInfo.parseFromJson(out_ip_info_obj);

            respData.mClientDnsIp = getStringStar(resultObj, "dns");

            respData.mClientOutDnsIp = getStringStar(resultObj, "out_dns");

            JSONObject out_dns_info_obj = resultObj.getJSONObject("out_dns_info");
            respData.mClientOutDnsIpInfo = IpInfo.parseFromJson(out_dns_info_obj);

            respData.mMobileNetTypeName = getStringStar(resultObj, "mobile_net_type_name");

            respData.mMobileNetType = getStringStar(resultObj, "mobile_net_type");

            respData.mMobileNetClass = getStringStar(resultObj, "mobile_net_class");

            respData.mIsRoaming = resultObj.getBoolean("is_roaming");
            respData.mSignalStrengthDBm = resultObj.getInt("signal_strength_dBm");
            respData.mSignalStrengthAsu = resultObj.getInt("signal_strength_aux");
            respData.mSignalStrengthLevel = resultObj.getInt("signal_strength_level");

            progressData = respData;
            break;
          }
          case 2: {
            PingTask.PingTaskProgressData respData = new PingTask.PingTaskProgressData();
            // A routine result describes one ping target, so the list always gets exactly one
            // PingInfo, whose error is the element-level "error" value.
            respData.mPingInfos = new ArrayList<>();
            PingTask.PingTaskProgressData.PingInfo pingInfo = new PingTask.PingTaskProgressData.PingInfo();
            pingInfo.mError = errCode;
            pingInfo.mHost = getStringStar(resultObj, "host");
            pingInfo.mIp = getStringStar(resultObj, "ip");
            pingInfo.mReceiveTtl = resultObj.getInt("ttl");
            pingInfo.mSendCount = resultObj.getInt("send_count");
            pingInfo.mReceiveCount = resultObj.getInt("receive_count");
            pingInfo.mLossRate = resultObj.getDouble("loss_rate");
            pingInfo.mRttMin = resultObj.getDouble("rtt_min");
            pingInfo.mRttAvg = resultObj.getDouble("rtt_avg");
            pingInfo.mRttMax = resultObj.getDouble("rtt_max");
            pingInfo.mRttMDev = resultObj.getDouble("rtt_mdev");
            respData.mPingInfos.add(pingInfo);
            progressData = respData;
            break;
          }
          case 3: {
            NsLookupTask.NsLookupTaskProgressData respData = new NsLookupTask.NsLookupTaskProgressData();
            respData.mHost = getStringStar(resultObj, "domain");
            // "dns_list" is required, while "dns_resolve_infos" below is optional and leaves an
            // empty list when absent.
            JSONArray dns_list_arr = resultObj.getJSONArray("dns_list");
            respData.mDefaultDns = new ArrayList<>();
            respData.mDefaultDnsInfos = new ArrayList<>();
            respData.mDnsResolveInfos = new ArrayList<>();

            // Each entry appends to mDefaultDns and mDefaultDnsInfos at the same index, so the two
            // lists stay aligned. A "*" server adds a null, which keeps that pairing intact.
            for (int k=0;k<dns_list_arr.length();k++){
              JSONObject dns_obj = dns_list_arr.getJSONObject(k);
              String dns = getStringStar(dns_obj,"dns");
              respData.mDefaultDns.add(dns);
              JSONObject dns_info_obj = dns_obj.getJSONObject("dns_info");
              IpInfo ipInfo = IpInfo.parseFromJson(dns_info_obj);
              respData.mDefaultDnsInfos.add(ipInfo);
            }

            if (resultObj.has("dns_resolve_infos")){
              JSONArray dns_resolve_infos_arr = resultObj.getJSONArray("dns_resolve_infos");
              for (int k=0;k<dns_resolve_infos_arr.length();k++){
                JSONObject dns_resolve_info_obj = dns_resolve_infos_arr.getJSONObject(k);
                NsLookupTask.NsLookupTaskProgressData.DnsResolveInfo dnsResolveInfo
                        = new NsLookupTask.NsLookupTaskProgressData.DnsResolveInfo();
                dnsResolveInfo.mMethod = dns_resolve_info_obj.getInt("method");
                dnsResolveInfo.mDns = getStringStar(dns_resolve_info_obj,"dns");
                dnsResolveInfo.mError = dns_resolve_info_obj.getInt("error");
                dnsResolveInfo.mTime = dns_resolve_info_obj.getDouble("time");
                dnsResolveInfo.mResolvedIps = new ArrayList<>();
                // Without "resolved_ips" the resolve entry is still added, carrying an empty IP
                // list.
                if (dns_resolve_info_obj.has("resolved_ips")){
                  JSONArray dns_resolved_ips_arr = dns_resolve_info_obj.getJSONArray("resolved_ips");
                  for (int m=0;m<dns_resolved_ips_arr.length();m++){
                    JSONObject dns_resolved_ip_obj = dns_resolved_ips_arr.getJSONObject(m);
                    NsLookupTask.NsLookupTaskProgressData.ResolvedIp resolvedIp = new NsLookupTask.NsLookupTaskProgressData.ResolvedIp();
                    resolvedIp.mIp = getStringStar(dns_resolved_ip_obj,"ip");
                    JSONObject resolved_ip_info_obj = dns_resolved_ip_obj.getJSONObject("ip_info");
                    resolvedIp.mIpInfo = IpInfo.parseFromJson(resolved_ip_info_obj);
                    dnsResolveInfo.mResolvedIps.add(resolvedIp);
                  }
                }
                respData.mDnsResolveInfos.add(dnsResolveInfo);
              }
            }
            progressData = respData;

            break;
          }
          case 4: {
            // Traceroute sends its own event sequence and leaves progressData null, so the shared
            // block after the switch is skipped. There is one PROGRESS_TYPE_RUN event per hop, in
            // array order, between a PROGRESS_TYPE_START and a PROGRESS_TYPE_FINISH event.
            model.onProgress(null, TaskProgress.get(taskModel.getTaskName(), TaskProgress.PROGRESS_TYPE_START, 0, null));
            // Each hop becomes one TraceRouteRecord paired with its IpInfo, sent as its own RUN
            // event in array order.
            JSONArray traceArr = resultObj.getJSONArray("trace");
            for (int k = 0; k < traceArr.length(); k++) {
              JSONObject traceItemObj = traceArr.getJSONObject(k);
              int ttl = traceItemObj.getInt("ttl");
              // The hop address is read with plain getString, so a "*" placeholder here is kept as
              // the literal string.
              String ip = traceItemObj.getString("ip");
              JSONObject ipInfoObj = traceItemObj.getJSONObject("ip_info");
              IpInfo ipInfo = IpInfo.parseFromJson(ipInfoObj);
              // Time is optional: "*" or a missing key gives an empty time list, while a value
              // such as "12.5" gives the one-element list [12.5].
              String timeStr = getStringStar(traceItemObj,"time");
              List<Double> timeList = new ArrayList<>();
              if (timeStr != null){
                timeList.add(Double.parseDouble(timeStr));
              }
              TraceRoute.TraceRouteRecord item = new TraceRoute.TraceRouteRecord(ttl, ip, timeList);
              TraceRouteTask.TraceRouteTaskProgressData traceProgressData = new TraceRouteTask.TraceRouteTaskProgressData(item, ipInfo);
              // taskModel is non-null here because id 4 always gets a model from getTaskModel.
              model.onProgress(null, TaskProgress.get(taskModel.getTaskName(), TaskProgress.PROGRESS_TYPE_RUN, 0, traceProgressData));
            }
            model.onProgress(null, TaskProgress.get(taskModel.getTaskName(), TaskProgress.PROGRESS_TYPE_FINISH, 0, null));
            break;
          }
          case 5: {
            TelnetTask.TelnetTaskProgressData respData = new TelnetTask.TelnetTaskProgressData();
            // Without "scan_result" the progress data is still emitted, but with neither host nor
            // port list set.
            if (resultObj.has("scan_result")){
              respData.mHost =  getStringStar(resultObj, "host");

              respData.mTelnetInfos = new ArrayList<>();
              JSONArray scanResultArr = resultObj.getJSONArray("scan_result");
              for (int k=0;k<scanResultArr.length();k++){
                JSONObject scanObj = scanResultArr.getJSONObject(k);
                TelnetTask.TelnetTaskProgressData.TelnetInfo telnetInfo = new TelnetTask.TelnetTaskProgressData.TelnetInfo();
                telnetInfo.mError = scanObj.getInt("error");
                telnetInfo.mPort = scanObj.getInt("port");
                String state = scanObj.getString("state");
                // Any state other than exactly "open", including other capitalisations, marks the
                // port closed.
                if ("open".equals(state)) {
                  telnetInfo.mIsOpen = true;
                }else {
                  telnetInfo.mIsOpen = false;
                }

                telnetInfo.mTime = scanObj.getDouble("time");

                respData.mTelnetInfos.add(telnetInfo);
              }
            }
            progressData = respData;
            break;
          }
          case 6: {
            MtuTask.MtuTaskProgressData respData = new MtuTask.MtuTaskProgressData();
            // The MTU result's error comes from the element-level "error", not from inside
            // "result".
            respData.mError = errCode;
            respData.mMtu = resultObj.getInt("mtu");
            progressData = respData;
            break;
          }
          case 7: {
            HttpTask.HttpSpeedTaskProgressData respData = new HttpTask.HttpSpeedTaskProgressData();
            respData.mSpeedInfos = new ArrayList<>();
            HttpTask.HttpSpeedTaskProgressData.HttpSpeedInfo info = new HttpTask.HttpSpeedTaskProgressData.HttpSpeedInfo();
            info.mUrl = resultObj.getString("url");
            // The status code is read from a key literally named "mCode", unlike the snake_case
            // keys around it.
            info.mCode = resultObj.getInt("mCode");
            info.mError = errCode;
            info.mTotalTime = resultObj.getDouble("total_time");
            info.mDownloadSize = resultObj.getLong("download_size");
            info.mSpeed = resultObj.getDouble("speed");
            info.mServer = getStringStar(resultObj, "server");
            info.mHuatuoServer = getStringStar(resultObj,"huatuo_server");
            info.mIsJumped = resultObj.getBoolean("is_jumped");

            // Response headers are copied as plain strings in array order; the array is required.
            info.mResponseHeaders = new ArrayList<>();
            JSONArray rspHeadersArr = resultObj.getJSONArray("response_headers");
            for (int k=0;k<rspHeadersArr.length();k++){
              info.mResponseHeaders.add(rspHeadersArr.getString(k));
            }

            respData.mSpeedInfos.add(info);
            progressData = respData;
            break;
          }
          case 8: {
            HostTask.HostTaskProgressData respData = new HostTask.HostTaskProgressData();
            respData.mHost = resultObj.getString("host");
            progressData = respData;
            break;
          }
          case 9: {
            DeviceInfoTask.DeviceInfoTaskProgressData respData = new DeviceInfoTask.DeviceInfoTaskProgressData();
            respData.mBrand = resultObj.getString("brand");
            respData.mModel = resultObj.getString("model");
            respData.mSDK = resultObj.getInt("sdk");
            respData.mSystemVersion = resultObj.getString("system_version");
            respData.mCpuAbi = resultObj.getString("cpu_abi");
            respData.mCpuNum = resultObj.getInt("cpu_num");
            // The "cpu_freq" value is stored as the maximum CPU frequency.
            respData.mCpuMaxFreq = resultObj.getInt("cpu_freq");
            respData.mRamUsedSize = resultObj.getLong("ram_used_size");
            respData.mRamTotalSize = resultObj.getLong("ram_total_size");
            respData.mRomUsedSize = resultObj.getLong("rom_used_size");
            respData.mRomTotalSize = resultObj.getLong("rom_total_size");
            respData.mSDUsedSize = resultObj.getLong("sd_used_size");
            respData.mSDTotalSize = resultObj.getLong("sd_total_size");
            progressData = respData;
            break;
          }
          case 10: {
            LocationTask.LocationTaskProgressData respData = new LocationTask.LocationTaskProgressData();
            respData.mIsGpsEnabled = resultObj.getBoolean("gps_status");
            // "0" for both coordinates is written when there was no fix.
            String longitude = resultObj.getString("longitude");
            String latitude = resultObj.getString("latitude");
            // The Location is built unless both strings are exactly "0". For example, longitude
            // "0" with latitude "22.5" still yields a Location at longitude 0.
            if (!"0".equals(longitude) || !"0".equals(latitude)) {
              respData.mLocation = new Location("");
              respData.mLocation.setLongitude(Double.parseDouble(longitude));
              respData.mLocation.setLatitude(Double.parseDouble(latitude));
            }
            progressData = respData;
            break;
          }
          case 11: {
            WebInfoTask.WebInfoTaskProgressData respData = new WebInfoTask.WebInfoTaskProgressData();
            respData.mDefaultBrowser = getStringStar(resultObj, "default_browser");
            respData.mDefaultWebViewUserAgent = getStringStar(resultObj, "default_web_view_user_agent");
            respData.mInstalledBrowsers = new ArrayList<>();
            // "installed_browsers" is required, and names are copied in array order.
            JSONArray browsersArr = resultObj.getJSONArray("installed_browsers");
            for (int k = 0; k < browsersArr.length(); k++) {
              respData.mInstalledBrowsers.add(browsersArr.getString(k));
            }
            progressData = respData;
            break;
          }
        }
        // Id 4 and unknown ids leave progressData null and skip this block. Every other id sends
        // three events carrying the same data object: START, RUN with 100, and FINISH.
        if (progressData != null) {
          model.onProgress(null, TaskProgress.get(taskModel.getTaskName(), TaskProgress.PROGRESS_TYPE_START, 0, progressData));
          model.onProgress(null, TaskProgress.get(taskModel.getTaskName(), TaskProgress.PROGRESS_TYPE_RUN, 100, progressData));
          model.onProgress(null, TaskProgress.get(taskModel.getTaskName(), TaskProgress.PROGRESS_TYPE_FINISH, 0, progressData));
        }
        // onFinish runs for every element that parsed without an exception, including those with
        // unknown ids, and always after its progress events.
        model.onFinish(null);
      }

    } catch (JSONException e) {
      // The failure is only logged with the "protocol" tag, and the method returns normally, so
      // the caller cannot tell a partial fill from a complete one.
      CLog.e("protocol", e);
    }

  }
}
