/*
 * Holds one process-wide Context, which initialize sets and getApplicationContext returns; it
 * stays null until initialize has been called.
 */
package com.tencent.huatuo.core;

import android.content.Context;

public final class CoreConfig {
    public final static int THREAD_COUNT = 3;

    private static Context sContext;

    private CoreConfig() {

    }

    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
