package com.tencent.huatuo.tool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkExt {
    private NetworkExt() {
    }

    /**
     * @brief Check the net work availablility
     * @param context - Android global context.
     * @return true if the active network is available.
     */
    public static boolean isAvailable(Context context) {
        // context must be non-null; the application context is used for the system service.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        // No active network counts as unavailable.
        return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
    }
}
