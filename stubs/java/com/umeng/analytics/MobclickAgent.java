/*
 * Stand-in for the analytics SDK: records nothing. Calls are only written to the debug log, and
 * only after setDebugMode(true).
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {

    private static final String TAG = "Analytics";

    private static volatile boolean sDebug = false;

    private MobclickAgent() {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void onResume(Context context) {
        log("onResume " + name(context));
    }

    public static void onPause(Context context) {
        log("onPause " + name(context));
    }

    /**
     * Nothing is counted or sent; the real SDK records the event for its analytics reports.
     */
    public static void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        log("onEvent " + eventId + " " + attributes);
    }

    static boolean isDebug() {
        return sDebug;
    }

    static void log(String message) {
        if (sDebug) {
            Log.d(TAG, message);
        }
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
