/*
 * Holds a country, province and ISP for an address, with a JSON round trip and a display string.
 * Fields start as empty strings, so a default instance works with toString and toJson.
 */
package com.tencent.huatuo.core.task.ip;

import com.tencent.huatuo.tool.json.JSONException;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;

/**
 * IP 相关信息
 */
public final class IpInfo {
    public String mCountry = "";//国家

    public String mProvince = "";//省份

    public String mIsp = "";//isp商

    /**
     * Treats null and the literal "unknown" as empty so neither reaches the display text.
     */
    private String mask(String s) {
        if (s == null)
            s = "";
        else if (s.equals("unknown"))
            s = "";
        return s;
    }

    @Override
    public String toString() {
        // Example: "中国", "广东", "电信" gives "中国广东 电信"; all empty gives " ", shown as "未知"; only
        // country "私网ip地址" loses the trailing space.
        String tmp = mask(mCountry);
        tmp += mask(mProvince);

        tmp += " ";

        tmp += mask(mIsp);
        if (tmp.equals(" ")) {
            tmp = "未知";
        } else if (tmp.equals("私网ip地址 ")) {
            tmp = "私网ip地址";
        }
        return tmp;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Values are written unmasked, so "unknown" survives here, unlike in toString; a
            // failed put makes the method return null.
            jsonObject.put("country", this.mCountry);
            jsonObject.put("province", this.mProvince);
            jsonObject.put("isp", this.mIsp);
        } catch (JSONException exc) {
            CLog.e("protocol", exc);
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Any JSONException from reading a key goes to the caller, so no partly filled object is
     * returned.
     */
    public static IpInfo parseFromJson(JSONObject jsonObject) throws JSONException {
        IpInfo ipInfo = new IpInfo();
        ipInfo.mCountry = jsonObject.getString("country");
        ipInfo.mProvince = jsonObject.getString("province");
        ipInfo.mIsp = jsonObject.getString("isp");
        return ipInfo;
    }
}
