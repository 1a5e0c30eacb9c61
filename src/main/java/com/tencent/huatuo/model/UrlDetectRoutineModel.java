/*
 * Models one entry in the detection list, driven by a Routine through RoutineProgressListener.
 * onStart, onStop and onFinish set the state to RUNNING, STOP and COMPLETED. Every state change
 * calls the state listener first and then the matching routine-level callback. onProgress hands
 * each task event to the DetectTaskModel with the same task name and then reports a task-level
 * callback. onFinish also copies the routine's scene groups into SceneGroupModel objects and works
 * out whether every task succeeded, while the second constructor rebuilds an already finished
 * entry with no tasks.
 */
package com.tencent.huatuo.model;

import com.tencent.huatuo.configuration.scene.SceneDecisionTreeConfiguration;
import com.tencent.huatuo.core.routine.Routine;
import com.tencent.huatuo.core.routine.RoutineProgressListener;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.model.formatter.DetectFormatter;
import com.tencent.huatuo.tool.util.TimeExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 探测列表中单条项目的模型
 */
public class UrlDetectRoutineModel implements RoutineProgressListener {
    /**
     * 初始
     */
    public static final int DETECT_STATE_INIT = 1;
    /**
     * 探测中
     */
    public static final int DETECT_STATE_RUNNING = 2;
    /**
     * 停止
     */
    public static final int DETECT_STATE_STOP = 3;
    /**
     * 完成
     */
    public static final int DETECT_STATE_COMPLETED = 4;

    /**
     * mStateLocker guards mState, and mListenerLocker guards both listener fields; they are
     * separate locks.
     */
    private final Object mStateLocker = new Object();
    private final Object mListenerLocker = new Object();

    /**
     * Hears every state change passed to setDetectState and is called before
     * OnDetectRoutineModelListener.
     */
    public interface OnDetectStateChangedListener {
        void detectStateChanged(UrlDetectRoutineModel model, int state);
    }

    /**
     * Task-level methods follow each TaskProgress event for a task in the list; onStarted,
     * onStopped and onCompleted follow the RUNNING, STOP and COMPLETED states.
     */
    public interface OnDetectRoutineModelListener {
        void onStartedTask(UrlDetectRoutineModel model, DetectTaskModel taskModel);

        void onRunningTask(UrlDetectRoutineModel model, DetectTaskModel taskModel, float progress);

        void onStoppedTask(UrlDetectRoutineModel model, DetectTaskModel taskModel);

        void onCompletedTask(UrlDetectRoutineModel model, DetectTaskModel taskModel);

        void onStarted(UrlDetectRoutineModel model);

        void onStopped(UrlDetectRoutineModel model);

        void onCompleted(UrlDetectRoutineModel model);
    }

    private OnDetectStateChangedListener mDetectStateChangedListener;
    private OnDetectRoutineModelListener mDetectRoutineModelListener;

    /**
     * Formatted once from mTime in the constructor and never refreshed.
     */
    private String mTimeText;
    private String mDateText;

    private String mRoutineId;
    private long mTime;
    private String mUrl;
    private int mState = DETECT_STATE_INIT;//标志对象的状态
    private List<DetectTaskModel> mTaskModels = new ArrayList<>();

    private List<SceneGroupModel> mSceneGroupModels = new ArrayList<>();

    private boolean mIsAllSuccess;

    /**
     * Stays -1 unless the second constructor supplies an ID.
     */
    private int mDbId = -1;

    /**
     * models is kept by reference, not copied; if it is null, getTaskNames returns null.
     */
    public UrlDetectRoutineModel(String routineId, String url, List<DetectTaskModel> models, long time) {
        mRoutineId = routineId;
        mUrl = url;
        mTaskModels = models;

        mTime = time;

        mTimeText = TimeExt.formatRecentlyTime(mTime);
        mDateText = TimeExt.formatRecentlyDate(mTime);
    }

    /**
     *
     * @param routineId 探测流程id
     * @param url       探测的url
     * @param time      开始探测的时间
     * @param dbId      在数据中的ID
     * @param isAllSuccess  所有任务是否都执行成功
     */
    public UrlDetectRoutineModel(String routineId, String url, long time, int dbId, boolean isAllSuccess) {
        // Makes a stored entry: the task list is empty, the state is COMPLETED without any
        // listener call, and mIsAllSuccess is taken as given because there are no tasks to check.
        this(routineId, url, new ArrayList<DetectTaskModel>(), time);
        mDbId = dbId;
        mState = DETECT_STATE_COMPLETED;
        mIsAllSuccess = isAllSuccess;
    }

    public int getDbId() {
        return mDbId;
    }

    /**
     * 设置探测状态监听器信息
     *
     * @param listener 新的监听器,如果设置为空值等同于分离操作
     */
    public void setOnDetectStateChangedListener(OnDetectStateChangedListener listener) {
        synchronized (mListenerLocker) {
            mDetectStateChangedListener = listener;
        }
    }

    public void setOnDetectRoutineModelListener(OnDetectRoutineModelListener listener) {
        synchronized (mListenerLocker) {
            mDetectRoutineModelListener = listener;
        }
    }

    public String getRoutineId() {
        return mRoutineId;
    }

    public String getTimeText() {
        return mTimeText;
    }

    public String getDateText() {
        return mDateText;
    }

    public long getTime() {
        return mTime;
    }

    public String getUrl() {
        return mUrl;
    }

    //在探测完成后构建
    public List<SceneGroupModel> getSceneGroupModels() {
        // Returns the live list, which stays empty until onFinish fills it.
        return mSceneGroupModels;
    }

    public List<DetectTaskModel> getTaskModels() {
        return this.mTaskModels;
    }

    /**
     * Names follow task-list order; for a stored entry the result is an empty array.
     */
    public String[] getTaskNames() {
        String[] taskNames = null;
        if (mTaskModels != null) {
            taskNames = new String[mTaskModels.size()];
            for (int index = 0; index < taskNames.length; index++) {
                taskNames[index] = mTaskModels.get(index).getTaskName();
            }
        }

        return taskNames;
    }

    /**
     * 获取探测状态
     *
     * @return 探测状态
     */
    public int getDetectState() {
        synchronized (mStateLocker) {
            return mState;
        }
    }

    /**
     * 设置探测状态
     *
     * @param state 探测状态
     */
    public void setDetectState(int state) {
        // Only the write is locked; listeners are notified afterwards on the calling thread.
        synchronized (mStateLocker) {
            if (state == mState) {
            }

            mState = state;
        }

        this.onStateChanged(state);
    }

    private void updateAllSuccess() {
        // An empty task list counts as all successful. Any result other than DETECT_RESULT_SUCCESS
        // makes it false, including DETECT_RESULT_NONE for a task that never stopped or finished.
        mIsAllSuccess = true;
        for (DetectTaskModel taskModel : mTaskModels) {
            if (taskModel.getDetectResult() != DetectFormatter.DETECT_RESULT_SUCCESS) {
                mIsAllSuccess = false;
                break;
            }
        }
    }

    public boolean isAllSuccess() {
        return mIsAllSuccess;
    }

    @Override
    public void onStart(Routine routine) {
        setDetectState(DETECT_STATE_RUNNING);
    }

    @Override
    public void onProgress(Routine routine, TaskProgress progress) {
        // Only the first model with a matching name gets the event; events for names not in the
        // list are dropped.
        for (DetectTaskModel model : mTaskModels) {
            if (!model.getTaskName().equals(progress.getTaskName())) {
                continue;
            }

            // The task model updates first, so listeners see its new result and detecting flag.
            model.onProgress(progress);

            OnDetectRoutineModelListener listener;
            synchronized (mListenerLocker) {
                listener = mDetectRoutineModelListener;
            }

            if (listener != null) {
                switch (progress.getProgressType()) {
                    case TaskProgress.PROGRESS_TYPE_START:
                        listener.onStartedTask(this, model);
                        break;
                    case TaskProgress.PROGRESS_TYPE_RUN:
                        // Task progress from 0 to 100 becomes a fraction, e.g. 45 gives 0.45f and
                        // 100 gives 1.0f.
                        listener.onRunningTask(this, model, progress.getProgressValue() / 100.0f);
                        break;
                    case TaskProgress.PROGRESS_TYPE_STOP:
                        listener.onStoppedTask(this, model);
                        break;
                    case TaskProgress.PROGRESS_TYPE_FINISH:
                        listener.onCompletedTask(this, model);
                        break;
                }
            }

            break;
        }
    }

    @Override
    public void onStop(Routine routine) {
        setDetectState(DETECT_STATE_STOP);
    }

    @Override
    public void onFinish(Routine routine) {
        // Groups are appended to mSceneGroupModels, which nothing here clears.
        if (routine != null) {
            List<SceneDecisionTreeConfiguration.SceneGroup> sceneGroups = routine.getSceneGroups();
            if (sceneGroups != null) {
                for (SceneDecisionTreeConfiguration.SceneGroup group : sceneGroups) {
                    SceneGroupModel groupModel = new SceneGroupModel();
                    groupModel.mName = group.getName();

                    List<SceneDecisionTreeConfiguration.Scene> scenes = group.getScenes();
                    for (SceneDecisionTreeConfiguration.Scene scene : scenes) {
                        SceneModel sceneModel = new SceneModel();
                        sceneModel.mName = scene.getName();
                        sceneModel.mDes = scene.getDes();

                        groupModel.mSceneModels.add(sceneModel);
                    }

                    mSceneGroupModels.add(groupModel);
                }
            }
        }

        // All-success is computed before the state change so the COMPLETED callbacks can read
        // isAllSuccess.
        this.updateAllSuccess();
        setDetectState(DETECT_STATE_COMPLETED);
    }

    private void onStateChanged(int state) {

        OnDetectStateChangedListener stateChangedListener;
        OnDetectRoutineModelListener listener;
        synchronized (mListenerLocker) {
            stateChangedListener = mDetectStateChangedListener;
            listener = mDetectRoutineModelListener;
        }

        if (stateChangedListener != null) {
            stateChangedListener.detectStateChanged(this, state);
        }

        if (listener != null) {
            // DETECT_STATE_INIT has no routine-level callback; only the state listener hears it.
            switch (state) {
                case DETECT_STATE_RUNNING:
                    listener.onStarted(this);
                    break;
                case DETECT_STATE_STOP:
                    listener.onStopped(this);
                    break;
                case DETECT_STATE_COMPLETED:
                    listener.onCompleted(this);
                    break;
            }
        }
    }
}
