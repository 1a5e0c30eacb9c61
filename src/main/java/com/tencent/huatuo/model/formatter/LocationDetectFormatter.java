/*
 * Reports whether GPS is on and, when location data is present, its longitude and latitude. The
 * status is always success.
 */
package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.core.task.LocationTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;

public final class LocationDetectFormatter extends DetectFormatter {
    LocationDetectFormatter(){}

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {
        LocationTask.LocationTaskProgressData locationTaskProgressData = (LocationTask.LocationTaskProgressData) taskProgressData;
        mStringBuilder.append("GPS状态: " + (locationTaskProgressData.mIsGpsEnabled ? "已开启" : "已关闭"));
        // With a null location, only the GPS state line appears, so the text holds a single line.
        if(locationTaskProgressData.mLocation != null) {
            mStringBuilder.append("\n经度: "  + locationTaskProgressData.mLocation.getLongitude());
            mStringBuilder.append("\n纬度: " + locationTaskProgressData.mLocation.getLatitude());
        }
    }

    @Override
    public int getDetectResult() {
        return DETECT_RESULT_SUCCESS;
    }
}
