/*
 * Describes one task's progress as an immutable value built only through the static get factory,
 * since the constructor is private and there are no setters. It bundles the task name used to
 * route the event, a PROGRESS_TYPE_ code for the phase, an integer value and an optional
 * TaskProgressData subclass holding the task's results. Consumers switch on the type. get checks
 * neither that the type is one of the five codes nor the value's range.
 */
package com.tencent.huatuo.core.task.progress;

/**
 * 单一项探测任务进度
 */
public final class TaskProgress {
    /**
     * Abstract with a protected constructor, so payloads are always task-specific subclasses such
     * as WebInfoTaskProgressData.
     */
    public abstract static class TaskProgressData {
        protected TaskProgressData() {

        }
    }

    /**
     * 未知状态
     */
    public static final int PROGRESS_TYPE_UNKNOW = 0x01;
    /**
     * 任务开始
     */
    public static final int PROGRESS_TYPE_START = 0x02;
    /**
     * 任务执行中
     */
    public static final int PROGRESS_TYPE_RUN = 0x03;
    /**
     * 任务停止
     * 手动停止等
     */
    public static final int PROGRESS_TYPE_STOP = 0x04;
    /**
     * 任务结束
     * 此时需要根据情况判断其结果数据
     */
    public static final int PROGRESS_TYPE_FINISH = 0x05;


    /**
     * Listeners compare this with their own task names to find the model the event belongs to.
     */
    private String mTaskName;
    /**
     * 进度类型，参见PROGRESS_TYPE_{?}
     */
    private int mProgressType;
    /**
     * 进度值
     */
    private int mProgressValue;
    /**
     * 进度附带的数据
     */
    private TaskProgressData mProgressData;

    private TaskProgress() {

    }

    public String getTaskName() {
        return mTaskName;
    }

    /**
     * 获取进度类型，参见PROGRESS_TYPE_{?}
     */
    public int getProgressType() {
        return mProgressType;
    }

    public int getProgressValue() {
        return this.mProgressValue;
    }

    /**
     * 获取进度所附带的项探测任务数据
     */
    public TaskProgressData getProgressData() {
        return this.mProgressData;
    }

    /**
     * 构造进度对象
     *
     * @param taskName     进度所属任务名称
     * @param progressType 进度类型，参见PROGRESS_TYPE_{?}
     * @param progress     进度值
     * @param taskData     进度所附带的数据
     * @return 任务进度对象
     */
    public static TaskProgress get(String taskName, int progressType, int progress, TaskProgressData taskData) {
        TaskProgress progressInfo = new TaskProgress();
        progressInfo.mTaskName = taskName;
        progressInfo.mProgressType = progressType;
        progressInfo.mProgressValue = progress;
        progressInfo.mProgressData = taskData;

        return progressInfo;
    }
}
