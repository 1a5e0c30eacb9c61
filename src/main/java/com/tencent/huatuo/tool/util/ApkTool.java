package com.tencent.huatuo.tool.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.huatuo.tool.log.CLog;

public final class ApkTool {
    private ApkTool() {
    }

    /**
     * Returns null when the package is not installed.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the installed version code, or -1 if it can't be read.
     */
    public static int getCurrentApkVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        if (info == null) {
            CLog.e("util", "can not read own package info.");
            return -1;
        }
        return info.versionCode;
    }

    /**
     * @return the installed version name, or "" if it can't be read.
     */
    public static String getCurrentApkVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }
}
