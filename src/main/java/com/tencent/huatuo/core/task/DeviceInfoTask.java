/*
 * Takes a one-time device snapshot and reports it at 100 percent in a single progress data object.
 * The snapshot covers build identity, CPU count and maximum frequency, RAM, the data partition,
 * and external storage when it is mounted. The task checks for a stop only once, at the start,
 * where it returns without reporting. onStopped does nothing, so a stop that arrives later does
 * not prevent the report.
 */
package com.tencent.huatuo.core.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.tool.util.FileExt;
import com.tencent.huatuo.tool.util.StringExt;

/**
 * 设备信息
 */
public final class DeviceInfoTask extends TaskBase {

    private static final String CPU_MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    DeviceInfoTask(TaskInfo info) {
        super(info, TaskConfig.TASK_NAME_DEVICE_INFO);
    }

    @Override
    protected void run() {
        if (isStopped()) {
            return;
        }

        DeviceInfoTaskProgressData data = new DeviceInfoTaskProgressData();
        data.mBrand = Build.BRAND;
        data.mModel = Build.MODEL;
        data.mSDK = Build.VERSION.SDK_INT;
        data.mSystemVersion = Build.VERSION.RELEASE;
        data.mCpuAbi = Build.CPU_ABI;
        data.mCpuNum = Runtime.getRuntime().availableProcessors();

        // kHz, 0 when the file cannot be read
        String freq = FileExt.readAllText(CPU_MAX_FREQ_PATH);
        // Trimmed so the trailing newline of the sysfs file does not break parsing; a null read is
        // passed through as null, and a result of Integer.MIN_VALUE is stored as 0.
        int maxFreq = StringExt.tryParseInteger(freq == null ? null : freq.trim());
        data.mCpuMaxFreq = maxFreq == Integer.MIN_VALUE ? 0 : maxFreq;

        //内存
        ActivityManager activityManager = (ActivityManager) CoreConfig.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        data.mRamTotalSize = memoryInfo.totalMem;
        // Used RAM is total minus available; for example, 4,000,000,000 total and 1,500,000,000
        // available give 2,500,000,000 bytes.
        data.mRamUsedSize = memoryInfo.totalMem - memoryInfo.availMem;

        //存储
        StatFs romStat = new StatFs(Environment.getDataDirectory().getPath());
        data.mRomTotalSize = romStat.getTotalBytes();
        // Used space is total minus the bytes available to apps, so blocks reserved by the file
        // system count as used.
        data.mRomUsedSize = romStat.getTotalBytes() - romStat.getAvailableBytes();

        //SD卡
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            StatFs sdStat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            data.mSDTotalSize = sdStat.getTotalBytes();
            data.mSDUsedSize = sdStat.getTotalBytes() - sdStat.getAvailableBytes();
        }

        // A single report at 100 carries the whole snapshot, with no intermediate progress steps.
        reportRunningProgress(100, data);
    }

    @Override
    protected void onStopped() {
    }

    /**
     * Public fields filled once by run and read from the progress report.
     */
    public static final class DeviceInfoTaskProgressData extends TaskProgress.TaskProgressData {

        public String mBrand;
        public String mModel;
        public int mSDK;
        public String mSystemVersion;
        public String mCpuAbi;
        public int mCpuNum;
        /**
         * CPU最大频率(kHz)
         */
        public int mCpuMaxFreq;
        /**
         * 内存(bytes)
         */
        public long mRamUsedSize;
        public long mRamTotalSize;
        /**
         * 存储(bytes)
         */
        public long mRomUsedSize;
        public long mRomTotalSize;
        /**
         * SD卡(bytes)，未挂载时为0
         */
        public long mSDUsedSize;
        public long mSDTotalSize;
    }
}
