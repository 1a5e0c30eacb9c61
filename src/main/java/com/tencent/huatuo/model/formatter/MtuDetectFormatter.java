/*
 * Shows the measured MTU in bytes, or marks failure when the task reports an error.
 */
package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.core.task.MtuTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;

public final class MtuDetectFormatter extends DetectFormatter {
    MtuDetectFormatter(){}

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {
        MtuTask.MtuTaskProgressData mtuTaskProgressData = (MtuTask.MtuTaskProgressData) taskProgressData;

        // A non-zero error leaves the builder empty, and getDetectString then returns the failure
        // label. Each call overwrites mError, so the most recent data decides the status.
        if(mtuTaskProgressData.mError != 0) {
            mError = DETECT_RESULT_FAILED;
        } else {
            mError = DETECT_RESULT_SUCCESS;
            mStringBuilder.append(mtuTaskProgressData.mMtu + "bytes");
        }
    }

    @Override
    public int getDetectResult() {
        return mError;
    }
}
