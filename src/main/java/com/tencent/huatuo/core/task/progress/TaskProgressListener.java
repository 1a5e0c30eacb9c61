package com.tencent.huatuo.core.task.progress;

/**
 * 任务进度监听类
 */
public interface TaskProgressListener {
    /**
     * 开始/停止/运行中回调
     *
     * @param progressInfo 进度信息
     */
    void onProgress(TaskProgress progressInfo);
}
