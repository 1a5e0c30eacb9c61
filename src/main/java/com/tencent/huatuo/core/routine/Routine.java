/*
 * Runs an ordered list of tasks on the calling thread, gathers their progress reports into a
 * RoutineResult, then matches that result against a scene decision tree. The static create methods
 * build tasks from names through TaskFactory, register the routine as each task's progress
 * listener and fill in the result's header fields. run moves the state from INIT to RUN, then to
 * FINISH, or to STOPPED when a task reports it was stopped. stop can be called from another
 * thread: it sets STOPPING and asks each task to stop. Listeners are notified from a copy of the
 * listener list, taken under that list's own lock.
 */
package com.tencent.huatuo.core.routine;

import com.tencent.huatuo.configuration.ConfigurationManager;
import com.tencent.huatuo.configuration.scene.SceneDecisionTreeConfiguration;
import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.core.task.TaskBase;
import com.tencent.huatuo.core.task.TaskFactory;
import com.tencent.huatuo.core.task.TaskInfo;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.core.task.progress.TaskProgressListener;
import com.tencent.huatuo.protocol.impl.RoutineResultJsonFormatter;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.util.DeviceInfo;
import com.tencent.huatuo.tool.util.StringExt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Routine implements TaskProgressListener {
    public static final int STATE_INIT = 1;
    public static final int STATE_RUN = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_STOPPING = 4;
    public static final int STATE_FINISH = 5;

    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    public static Routine create(String[] tasks, TaskInfo taskInfo, long time) {
        return create(tasks, taskInfo, randomId(), time);
    }

    /**
     * Returns null when tasks, taskInfo or id is null or empty. Names for which TaskFactory
     * returns null are skipped, so the routine can hold fewer tasks than names given; if no name
     * yields a task, the private overload also returns null.
     */
    public static Routine create(String[] tasks, TaskInfo taskInfo, String id, long time) {
        if (tasks == null || tasks.length == 0
                || taskInfo == null
                || StringExt.isNullOrEmpty(id))
            return null;

        List<TaskBase> taskList = new ArrayList<>();
        for (String name : tasks) {
            TaskBase task = TaskFactory.create(name, taskInfo);
            if (task != null) {
                taskList.add(task);
            }
        }

        return create(taskList, taskInfo, id, time);
    }

    /**
     * taskInfo is not null-checked here; the public overload checks it. The device id comes from
     * the Context stored by CoreConfig.initialize, so that call has to happen before routines are
     * created.
     */
    private static Routine create(List<TaskBase> tasks, TaskInfo taskInfo, String id, long time) {
        if (tasks == null || tasks.size() == 0
                || StringExt.isNullOrEmpty(id))
            return null;

        Routine routine = new Routine();
        routine.mId = id;
        routine.mTasks = tasks;
        routine.mTime = time;
        // Every task reports back to this routine, and its onProgress is what fills
        // mRoutineResult.
        for (TaskBase task : tasks) {
            task.setProgressListener(routine);
        }

        routine.mRoutineResult.mAppId = taskInfo.getAppId();
        routine.mRoutineResult.mDeviceId = DeviceInfo.getDeviceID(CoreConfig.getApplicationContext());
        routine.mRoutineResult.mRoutineId = id;
        routine.mRoutineResult.mUrl = taskInfo.getUrl();
        routine.mRoutineResult.mTime = time;
        return routine;
    }

    private String mId;
    private List<TaskBase> mTasks;
    /**
     * Guarded by this. Legal paths are INIT to RUN to FINISH or STOPPED; stop() can also set
     * STOPPING from INIT or RUN.
     */
    private int mState = STATE_INIT;
    private long mTime;
    /**
     * Guarded by its own monitor, not by this, so adding or removing listeners never waits on a
     * running state change.
     */
    private List<RoutineProgressListener> mListeners = new ArrayList<>();
    private RoutineResult mRoutineResult = new RoutineResult();
    /**
     * Replaced only when decisionScenes gets a non-null match; otherwise it keeps its earlier
     * value, which starts as an empty list.
     */
    private List<SceneDecisionTreeConfiguration.SceneGroup> mSceneGroups = new ArrayList<>();

    private Routine() {
    }

    public String getId() {
        return mId;
    }

    synchronized public int getState() {
        return mState;
    }

    public long getTime() {
        return mTime;
    }

    /**
     * Returns the live result only after a completed run, and null in every other state, including
     * STOPPED. A later run clears the same object's task list.
     */
    public RoutineResult getResult() {
        synchronized (this) {
            return mState == STATE_FINISH ? mRoutineResult : null;
        }
    }

    /**
     * Not synchronized; decisionScenes writes this field on the thread that calls run.
     */
    public List<SceneDecisionTreeConfiguration.SceneGroup> getSceneGroups() {
        return mSceneGroups;
    }

    /**
     * Package-private; RoutineThread calls it on its looper thread. It blocks until every task has
     * returned from start or the run is cut short.
     */
    void run() {
        if (mTasks == null || mTasks.size() == 0)
            return;

        // Make sure thread-safe that only run once at same time
        synchronized (this) {
            // Only INIT and FINISH pass, so a finished routine can run again. A routine stopped
            // before it ever ran stays in STOPPING and is refused here.
            if (mState == STATE_RUN
                    || mState == STATE_STOPPED
                    || mState == STATE_STOPPING) {
                CLog.d("routine", "Routine" + mId + ", can not start a Routine with state " + mState);
                return;
            }

            mState = STATE_RUN;
            // A run after FINISH starts from an empty result.
            mRoutineResult.mTaskResults.clear();
        }

        final List<TaskBase> taskList;
        synchronized (this) {
            taskList = mTasks;
        }

        onStart();
        {
            // Run in regular sequence
            for (TaskBase task : taskList) {
                // Tasks start one at a time, and the next starts only after this start call
                // returns.
                task.start();

                // A stop requested during a task shows up here. The remaining tasks are skipped,
                // the state becomes STOPPED rather than FINISH, and neither decisionScenes nor
                // onFinish runs. A stop() that arrives after the last check still ends with
                // FINISH, because that value is written below.
                if (task.isStopped()) {
                    synchronized (this) {
                        mState = STATE_STOPPED;
                    }
                    onStop();
                    return;
                }
            }
            // Runs before FINISH is set, so listeners see the scene groups when they handle
            // onFinish.
            decisionScenes();
        }
        synchronized (this) {
            mState = STATE_FINISH;
        }
        onFinish();
    }

    /**
     * Stop a Routine, unless it is already stopped, stopping or finished
     * <p>
     * It will mark state as STATE_STOPPING
     */
    void stop() {
        final List<TaskBase> taskList;

        synchronized (this) {
            if (mState == STATE_STOPPED
                    || mState == STATE_STOPPING
                    || mState == STATE_FINISH) {
                CLog.d("routine", "Routine" + mId + " can not stop a Routine with state " + mState);
                return;
            }

            // Setting STOPPING under the lock makes a second concurrent stop() return early. It
            // also makes run refuse to start a routine that has not run yet.
            taskList = new ArrayList<>(mTasks);
            mState = STATE_STOPPING;
        }

        if (taskList != null && taskList.size() != 0) {
            for (TaskBase task : mTasks) {
                // Tasks are asked to stop outside the lock. run then sees this through isStopped
                // once the current task's start returns.
                task.stop();
            }
        }
    }

    public void addListener(RoutineProgressListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(TaskProgressListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Matches this routine's own result against the scene decision tree.
     */
    private void decisionScenes() {
        SceneDecisionTreeConfiguration.SceneDecisionTree tree =
                ConfigurationManager.getSceneDecisionTreeConfiguration().get();
        // Formats the collected result to JSON. If there is no tree, no JSON or no match,
        // mSceneGroups is left as it was.
        JSONObject routineResult = RoutineResultJsonFormatter.getRoutineResult(mRoutineResult);
        if (tree != null && routineResult != null) {
            List<SceneDecisionTreeConfiguration.SceneGroup> sceneGroups = tree.match(routineResult);
            if (sceneGroups != null) {
                mSceneGroups = sceneGroups;
            }
        }
    }

    private void onStart() {
        CLog.i("routine", "Routine" + mId + " run started.");
        List<RoutineProgressListener> listeners;
        synchronized (mListeners) {
            // Callbacks are made on a copy, so a listener can add or remove listeners while being
            // called without a concurrent-modification error, and without holding mListeners'
            // lock.
            listeners = new ArrayList<>(mListeners);
        }

        for (RoutineProgressListener listener : listeners) {
            listener.onStart(this);
        }
    }

    private void onFinish() {
        CLog.i("routine", "Routine " + mId + " run finished.");
        List<RoutineProgressListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }

        for (RoutineProgressListener listener : listeners) {
            listener.onFinish(this);
        }
    }

    private void onStop() {
        CLog.i("routine", "Routine " + mId + " run stopped.");
        List<RoutineProgressListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }

        for (RoutineProgressListener listener : listeners) {
            listener.onStop(this);
        }
    }

    @Override
    public void onProgress(TaskProgress progress) {
        List<RoutineProgressListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }

        for (RoutineProgressListener listener : listeners) {
            listener.onProgress(this, progress);
        }

        // For result
        switch (progress.getProgressType()) {
            // START adds a new entry, and RUN adds data to the last entry. For example, START a,
            // RUN x, RUN y, START b, RUN z gives [a:{x,y}, b:{z}]. A RUN before any START would
            // call get(-1). Other progress types change nothing.
            case TaskProgress.PROGRESS_TYPE_START: {
                TaskResult taskResult = new TaskResult();
                taskResult.mTaskName = progress.getTaskName();
                mRoutineResult.mTaskResults.add(taskResult);
                break;
            }
            case TaskProgress.PROGRESS_TYPE_RUN: {
                List<TaskResult> taskResults = mRoutineResult.mTaskResults;
                taskResults.get(taskResults.size() - 1).mTaskProgressDatas.add(progress.getProgressData());
                break;
            }
        }
    }

    /**
     * One entry for each PROGRESS_TYPE_START report, holding that task's later PROGRESS_TYPE_RUN
     * data.
     */
    public static class TaskResult {
        public String mTaskName;
        public final List<TaskProgress.TaskProgressData> mTaskProgressDatas = new ArrayList<>();
    }

    /**
     * The header fields are set once in create; mTaskResults is cleared at the start of each run.
     */
    public static class RoutineResult {
        public String mAppId;
        public String mDeviceId;
        public String mRoutineId;
        public String mUrl;
        public long mTime;
        public final List<TaskResult> mTaskResults = new ArrayList<>();
    }
}
