/*
 * Renders device-info task data as labelled lines: brand, model, SDK, system version and CPU
 * details, then used size, total size and percentage for RAM, internal storage and SD card. The
 * status is always success, whatever the data holds.
 */
package com.tencent.huatuo.model.formatter;

import android.text.format.Formatter;

import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.core.task.DeviceInfoTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;

public final class DeviceInfoDetectFormatter extends DetectFormatter {
    DeviceInfoDetectFormatter(){}

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {
        // The cast assumes the caller passes device-info task data; any other progress data type
        // throws ClassCastException.
        DeviceInfoTask.DeviceInfoTaskProgressData deviceInfoTaskProgressData = (DeviceInfoTask.DeviceInfoTaskProgressData) taskProgressData;

        mStringBuilder.append("品牌: " + deviceInfoTaskProgressData.mBrand);
        mStringBuilder.append("\n型号: " + deviceInfoTaskProgressData.mModel);
        mStringBuilder.append("\nSDK版本: " + deviceInfoTaskProgressData.mSDK);
        mStringBuilder.append("\n系统版本: " + deviceInfoTaskProgressData.mSystemVersion);
        mStringBuilder.append("\nCPU ABI: " + deviceInfoTaskProgressData.mCpuAbi);
        mStringBuilder.append("\nCPU 核数: " + deviceInfoTaskProgressData.mCpuNum);
        // The frequency value is printed as it is, with a kHz suffix; no unit conversion happens
        // here.
        mStringBuilder.append(String.format("\nCPU 频率: %skHz", deviceInfoTaskProgressData.mCpuMaxFreq));
        // Sizes go through Android's Formatter.formatFileSize to get human-readable units, and the
        // percentage is used*100.0/total; for example, 1.5 GB used of 4 GB gives 37.50%.
        // Multiplying by 100.0 forces floating-point division, so a zero total prints NaN or
        // Infinity instead of throwing.
        mStringBuilder.append(String.format("\n\n内存: %s/%s %.2f%%",
                Formatter.formatFileSize(CoreConfig.getApplicationContext(), deviceInfoTaskProgressData.mRamUsedSize),
                Formatter.formatFileSize(CoreConfig.getApplicationContext(), deviceInfoTaskProgressData.mRamTotalSize),
                deviceInfoTaskProgressData.mRamUsedSize * 100.0 / deviceInfoTaskProgressData.mRamTotalSize));
        mStringBuilder.append(String.format("\n存储: %s/%s %.2f%%",
                Formatter.formatFileSize(CoreConfig.getApplicationContext(), deviceInfoTaskProgressData.mRomUsedSize),
                Formatter.formatFileSize(CoreConfig.getApplicationContext(), deviceInfoTaskProgressData.mRomTotalSize),
                deviceInfoTaskProgressData.mRomUsedSize * 100.0 / deviceInfoTaskProgressData.mRomTotalSize));
        // The SD card line uses the same formula, so a device that reports zero SD size gets the
        // same NaN text.
        mStringBuilder.append(String.format("\nSD卡: %s/%s %.2f%%",
                Formatter.formatFileSize(CoreConfig.getApplicationContext(), deviceInfoTaskProgressData.mSDUsedSize),
                Formatter.formatFileSize(CoreConfig.getApplicationContext(), deviceInfoTaskProgressData.mSDTotalSize),
                deviceInfoTaskProgressData.mSDUsedSize * 100.0 / deviceInfoTaskProgressData.mSDTotalSize));
    }

    @Override
    public int getDetectResult() {
        return DETECT_RESULT_SUCCESS;
    }
}
