/*
 * Stand-in for the analytics SDK's settings: records nothing. The encryption switch is only
 * written to the debug log, and only after MobclickAgent.setDebugMode(true).
 */
package com.umeng.analytics;

public final class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static void enableEncrypt(boolean enable) {
        MobclickAgent.log("enableEncrypt " + enable);
    }
}
