/*
 * Callbacks that Routine sends when a run starts, for each task progress report, and when the run
 * ends by finishing or stopping.
 */
package com.tencent.huatuo.core.routine;

import com.tencent.huatuo.core.task.progress.TaskProgress;

public interface RoutineProgressListener {
    void onStart(Routine routine);

    void onProgress(Routine routine, TaskProgress progress);

    void onFinish(Routine routine);

    void onStop(Routine routine);
}
