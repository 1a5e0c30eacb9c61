/*
 * Measures the path MTU to the task host with Mtu and reports the MTU and error code at 100
 * percent. The Mtu instance is published under a lock, so onStopped can cancel a probe that is
 * still running. A stop before the probe starts, or after it ends, finishes the task without a
 * report.
 */
package com.tencent.huatuo.core.task;

import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.net.Mtu;
import com.tencent.huatuo.tool.util.StringExt;

public final class MtuTask extends TaskBase {
    /**
     * The lock is the task object itself, so any other code that synchronizes on this task shares
     * it.
     */
    private final Object lock = this;
    private Mtu mMtu;

    MtuTask(TaskInfo info) {
        super(info, TaskConfig.TASK_NAME_MTU);
    }

    @Override
    protected void run() {
        if (mTaskInfo == null || StringExt.isNullOrEmpty(mTaskInfo.getHost()) || isStopped()) {
            return;
        }

        final Mtu mtu = new Mtu(mTaskInfo.getHost());
        synchronized (lock) {
            mMtu = mtu;
        }

        mtu.start();

        if (isStopped()) {
            return;
        }

        MtuTaskProgressData data = new MtuTaskProgressData();
        data.mMtu = mtu.getMtu();
        data.mError = mtu.getError();
        // No MTU found without an error from ping
        if (data.mError == 0 && data.mMtu <= 0) {
            // With this, a zero error and an MTU of 0 or less are reported as error -1 and never
            // as success.
            data.mError = -1;
        }

        reportRunningProgress(100, data);
    }

    @Override
    protected void onStopped() {
        final Mtu mtu;
        synchronized (lock) {
            mtu = mMtu;
        }

        if (mtu != null) {
            mtu.cancel();
        }
    }

    public static final class MtuTaskProgressData extends TaskProgress.TaskProgressData {

        public int mError;
        public int mMtu;
    }
}
