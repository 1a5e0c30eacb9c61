/*
 * Reports whether the GPS provider is enabled, together with the last known location, at 100
 * percent. It prefers the GPS fix and falls back to the network provider. Only cached fixes are
 * read and no updates are requested, so the task ends at once. A missing location permission is
 * logged, and the report still goes out with a null location.
 */
package com.tencent.huatuo.core.task;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.tool.log.CLog;

/**
 * GPS状态及最近一次定位
 */
public final class LocationTask extends TaskBase {

    LocationTask(TaskInfo info) {
        super(info, TaskConfig.TASK_NAME_LOCATION);
    }

    @Override
    protected void run() {
        if (isStopped()) {
            return;
        }

        LocationManager locationManager = (LocationManager) CoreConfig.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);

        LocationTaskProgressData data = new LocationTaskProgressData();
        data.mIsGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                // The network fix is used only when GPS has none; if both are null, mLocation
                // stays null.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            data.mLocation = location;
        } catch (SecurityException e) {
            // No location permission: no location
            CLog.e("task", e);
        }

        reportRunningProgress(100, data);
    }

    @Override
    protected void onStopped() {
    }

    public static final class LocationTaskProgressData extends TaskProgress.TaskProgressData {

        public boolean mIsGpsEnabled;
        /**
         * 最近一次定位，没有时为null
         */
        public Location mLocation;
    }
}
