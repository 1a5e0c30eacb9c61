/*
 * Immutable record of one selectable task: numeric id, internal task name and readable name. The
 * package-private constructor lets only this package create it.
 */
package com.tencent.huatuo.configuration.detect;

/**
 * 一项可选的探测任务
 */
public final class DetectInfo {
    private final int mId;
    private final String mTaskName;
    private final String mTaskReadableName;

    DetectInfo(int id, String taskName, String taskReadableName) {
        mId = id;
        mTaskName = taskName;
        mTaskReadableName = taskReadableName;
    }

    /**
     * The task id of RoutineResultJsonFormatter.getTaskId, 1 to 11.
     */
    public int getId() {
        return mId;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public String getTaskReadableName() {
        return mTaskReadableName;
    }
}
