/*
 * Keeps two consent flags, one for service and one for sharing, as booleans in a private
 * SharedPreferences file. Each getter returns false until its setter has run once. Setters use
 * apply, so the disk write happens asynchronously, but later reads in this process already see the
 * new value.
 */
package com.tencent.huatuo.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户选择，保存在SharedPreferences中
 */
public final class UserConfig {
    private static final String PREFERENCE_NAME = "user_config";
    private static final String KEY_AGREE_SERVICE = "agree_service";
    private static final String KEY_AGREE_SHARE = "agree_share";

    private UserConfig() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAgreeService(Context context) {
        return getPreferences(context).getBoolean(KEY_AGREE_SERVICE, false);
    }

    public static void setAgreeService(Context context, boolean agree) {
        getPreferences(context).edit().putBoolean(KEY_AGREE_SERVICE, agree).apply();
    }

    public static boolean isAgreeShare(Context context) {
        return getPreferences(context).getBoolean(KEY_AGREE_SHARE, false);
    }

    public static void setAgreeShare(Context context, boolean agree) {
        getPreferences(context).edit().putBoolean(KEY_AGREE_SHARE, agree).apply();
    }
}
