package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.core.task.progress.TaskProgress;

/**
 * Used for empty or unrecognised task names. It appends nothing, so the detect string is empty and
 * the result is success.
 */
public final class EmptyDetectFormatter extends DetectFormatter {
    EmptyDetectFormatter(){}

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {

    }

    @Override
    public int getDetectResult() {
        return DETECT_RESULT_SUCCESS;
    }
}
