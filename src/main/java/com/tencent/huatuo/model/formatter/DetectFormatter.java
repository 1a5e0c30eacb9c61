/*
 * Base for turning one task's progress data into display text and a status code. Subclasses append
 * to the shared builder in format and report a status through getDetectResult. getDetectString
 * returns the built text unless mError marks failure.
 */
package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.core.task.progress.TaskProgress;

public abstract class DetectFormatter {
    public static final int DETECT_RESULT_NONE = -1;
    public static final int DETECT_RESULT_SUCCESS = 0;
    public static final int DETECT_RESULT_WARNING = 1;
    public static final int DETECT_RESULT_FAILED = 2;
    protected static final String DETECT_FAILED_TEXT = "执行结果: 失败";

    protected StringBuilder mStringBuilder;
    /**
     * Starts at DETECT_RESULT_SUCCESS, so a subclass that never sets it reports success.
     */
    protected int mError;

    protected DetectFormatter() {
        mError = DETECT_RESULT_SUCCESS;
        mStringBuilder = new StringBuilder();
    }

    public String getDetectSuggestion() {
        return "";
    }

    public abstract void format(TaskProgress.TaskProgressData taskProgressData);
    public abstract int getDetectResult();

    /**
     * A failed status replaces whatever text was built with the fixed failure label.
     */
    public String getDetectString() {
        if(mError == DETECT_RESULT_FAILED) {
            return DETECT_FAILED_TEXT;
        } else {
            return mStringBuilder.toString();
        }
    }
}
