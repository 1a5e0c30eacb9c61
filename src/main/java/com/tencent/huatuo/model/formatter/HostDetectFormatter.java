/*
 * Uses the host value from a host task as the whole text and always reports success.
 */
package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.core.task.HostTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;

public final class HostDetectFormatter extends DetectFormatter {
    HostDetectFormatter(){}

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {
        HostTask.HostTaskProgressData hostTaskProgressData = (HostTask.HostTaskProgressData) taskProgressData;
        // A null host leaves the builder empty, so getDetectString returns an empty string while
        // the result still reads as success.
        if(hostTaskProgressData.mHost != null) {
            mStringBuilder.append(hostTaskProgressData.mHost);
        }
    }

    @Override
    public int getDetectResult() {
        return DETECT_RESULT_SUCCESS;
    }
}
