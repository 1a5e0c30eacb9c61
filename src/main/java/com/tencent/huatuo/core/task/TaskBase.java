/*
 * Base class for tasks. start() runs onStarted, run and onFinished in that order on the calling
 * thread and wraps them in a stopwatch log. stop() sets a flag under the lock and then calls
 * onStopped, which subclasses may override. Subclasses poll isStopped() and send results through
 * reportRunningProgress. Each progress event goes to the single listener, when one is set, as a
 * TaskProgress built from the task name, type, progress and data.
 */
package com.tencent.huatuo.core.task;

import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.core.task.progress.TaskProgressListener;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.log.Stopwatch;

public abstract class TaskBase {

    private final String mName;
    private TaskProgressListener mProgressListener;
    /**
     * mStopped is read and written only inside synchronized(lock), so a stop() from another thread
     * is seen by isStopped() in run().
     */
    private boolean mStopped = false;

    /**
     * The lock is the task itself, so any synchronized(this) in a subclass uses the same monitor.
     */
    protected final Object lock = this;
    protected final TaskInfo mTaskInfo;

    TaskBase(TaskInfo taskInfo, final String name) {
        mTaskInfo = taskInfo;
        mName = name;
    }

    public final String getName() {
        return mName;
    }

    public final void setProgressListener(TaskProgressListener listener) {
        mProgressListener = listener;
    }

    protected final void reportRunningProgress(int progress, TaskProgress.TaskProgressData data) {
        onProgress(TaskProgress.PROGRESS_TYPE_RUN, progress, data);
    }

    private void onProgress(int progressType) {
        CLog.d("task", "progress: " + progressType);
        onProgress(progressType, 0, null);
    }

    private void onProgress(int progressType, int progress, TaskProgress.TaskProgressData data) {
        // The listener is read once into a local, and progress is clamped to 0..100 (105 becomes
        // 100). With no listener the event is dropped.
        final TaskProgressListener listener = mProgressListener;
        if (listener != null) {
            if (progress < 0) {
                progress = 0;
            }

            if (progress > 100) {
                progress = 100;
            }

            listener.onProgress(TaskProgress.get(getName(), progressType, progress, data));
        }
    }

    public boolean isStopped() {
        synchronized (lock) {
            return mStopped;
        }
    }

    protected abstract void run();

    public void start() {
        final String taskName = getClass().getSimpleName();
        final Stopwatch.StopwatchRecord record = Stopwatch.start("task", String.format("task: %s started.", taskName));

        synchronized (lock) {
            // The reset lets a task that was stopped earlier run again.
            mStopped = false;
        }

        onStarted();
        run();
        onFinished();

        Stopwatch.complete(record, String.format("task %s completed.", taskName));
    }

    public void stop() {
        synchronized (lock) {
            mStopped = true;
        }

        // onStopped runs on the stopping thread, outside the lock; an override that does not call
        // super sends no STOP event.
        onStopped();
    }

    protected void onStarted() {
        onProgress(TaskProgress.PROGRESS_TYPE_START);
    }

    protected void onFinished() {
        onProgress(TaskProgress.PROGRESS_TYPE_FINISH);
    }

    protected void onStopped() {
        onProgress(TaskProgress.PROGRESS_TYPE_STOP);
    }
}
