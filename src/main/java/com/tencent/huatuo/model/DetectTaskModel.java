/*
 * Tracks one detection task for display by turning its TaskProgress events into a result code,
 * text and suggestion. START creates a formatter for the task name, and RUN passes each payload to
 * it. STOP or FINISH copy the formatter's result and strings into this model before telling the
 * listener. The listener reference and the detecting flag share one lock, and callbacks run
 * outside it on the thread that delivered the event.
 */
package com.tencent.huatuo.model;

import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.core.task.progress.TaskProgressListener;
import com.tencent.huatuo.model.formatter.DetectFormatter;
import com.tencent.huatuo.model.formatter.DetectFormatterFactory;

/**
 * 单项探测任务模型数据
 */
public class DetectTaskModel implements TaskProgressListener {
    /**
     * onStarted, onStopped and onCompleted follow START, STOP and FINISH events; RUN events cause
     * no callback here.
     */
    public interface OnDetectTaskModelListener {
        void onStarted(DetectTaskModel model);

        void onStopped(DetectTaskModel model);

        void onCompleted(DetectTaskModel model, int result, String resultText, String suggestion);
    }

    /**
     * Guards mOnDetectTaskModelListener and mIsDetecting; the result fields are not under this
     * lock.
     */
    private final Object mListenerLocker = new Object();

    String mTaskReadableName;
    String mTaskName;

    /**
     * DETECT_RESULT_NONE until a STOP or FINISH copies the formatter's result.
     */
    private int mDetectResult = DetectFormatter.DETECT_RESULT_NONE;
    private String mDetectResultText;
    private String mDetectSuggestion;

    private DetectFormatter mDetectFormatter;

    private OnDetectTaskModelListener mOnDetectTaskModelListener;

    private boolean mIsDetecting = false;

    public DetectTaskModel(String taskReadableName, String taskName) {
        mTaskReadableName = taskReadableName;
        mTaskName = taskName;
    }

    public void setOnDetectTaskModelListener(OnDetectTaskModelListener listener) {
        synchronized (mListenerLocker) {
            mOnDetectTaskModelListener = listener;
        }
    }

    public String getTaskReadableName() {
        return mTaskReadableName;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public int getDetectResult() {
        return mDetectResult;
    }

    /**
     * Setters let a result be filled without any progress events; a later STOP or FINISH
     * overwrites it.
     */
    public void setDetectResult(int result) {
        this.mDetectResult = result;
    }

    public String getDetectResultText() {
        return mDetectResultText;
    }

    public void setDetectResultText(String text) {
        this.mDetectResultText = text;
    }

    public String getDetectSuggestion() {
        return mDetectSuggestion;
    }

    public void setDetectSuggestion(String suggestion) {
        this.mDetectSuggestion = suggestion;
    }

    public boolean isDetecting() {
        synchronized (mListenerLocker) {
            return mIsDetecting;
        }
    }

    @Override
    public void onProgress(TaskProgress progress) {
        // START must arrive first, because RUN, STOP and FINISH all use mDetectFormatter, which
        // only START assigns, and they throw NullPointerException without it. PROGRESS_TYPE_UNKNOW
        // and any other code are ignored.
        switch (progress.getProgressType()) {
            case TaskProgress.PROGRESS_TYPE_START:
                mDetectFormatter = DetectFormatterFactory.create(progress.getTaskName());
                onStarted();
                break;
            case TaskProgress.PROGRESS_TYPE_RUN:
                mDetectFormatter.format(progress.getProgressData());
                break;
            case TaskProgress.PROGRESS_TYPE_STOP:
                // Fields are set before onStopped so the listener can read them through the
                // getters.
                mDetectResult = mDetectFormatter.getDetectResult();
                mDetectResultText = mDetectFormatter.getDetectString();
                mDetectSuggestion = mDetectFormatter.getDetectSuggestion();
                onStopped();
                break;
            case TaskProgress.PROGRESS_TYPE_FINISH:
                mDetectResult = mDetectFormatter.getDetectResult();
                mDetectResultText = mDetectFormatter.getDetectString();
                mDetectSuggestion = mDetectFormatter.getDetectSuggestion();
                onCompleted();
                break;
        }
    }

    /**
     * The listener is read and the flag set in one locked step, then the callback runs after the
     * lock is released, so other threads setting a listener are not held up during it.
     */
    private void onStarted() {
        OnDetectTaskModelListener listener;
        synchronized (mListenerLocker) {
            listener = mOnDetectTaskModelListener;
            mIsDetecting = true;
        }

        if (listener != null) {
            listener.onStarted(this);
        }
    }

    private void onStopped() {
        OnDetectTaskModelListener listener;
        synchronized (mListenerLocker) {
            listener = mOnDetectTaskModelListener;
            mIsDetecting = false;
        }

        if (listener != null) {
            listener.onStopped(this);
        }
    }

    private void onCompleted() {
        OnDetectTaskModelListener listener;
        synchronized (mListenerLocker) {
            listener = mOnDetectTaskModelListener;
            mIsDetecting = false;
        }

        if (listener != null) {
            // Passes the same values the getters return, copied in onProgress just before this
            // call.
            listener.onCompleted(this, mDetectResult, mDetectResultText, mDetectSuggestion);
        }
    }
}
