/*
 * Builds the list of selectable detect tasks from a fixed table of internal name and readable name
 * pairs. Each entry gets the id that RoutineResultJsonFormatter.getTaskId assigns to its name. The
 * list goes to the callback synchronously with success set to true. Nothing is cached, so every
 * call creates new DetectInfo objects.
 */
package com.tencent.huatuo.configuration.detect;

import com.tencent.huatuo.configuration.ConfigurationManager;
import com.tencent.huatuo.core.task.TaskConfig;
import com.tencent.huatuo.protocol.impl.RoutineResultJsonFormatter;

/**
 * 获取可选的探测任务列表
 */
public final class DetectGetter {
    /**
     * Each row is {task name, readable name}, and the row order becomes the order of the returned
     * list; adding a task means adding one row here.
     */
    private static final String[][] TASKS = {
            {TaskConfig.TASK_NAME_NET_INFO, TaskConfig.TASK_READABLE_NAME_NET_INFO},
            {TaskConfig.TASK_NAME_PING, TaskConfig.TASK_READABLE_NAME_PING},
            {TaskConfig.TASK_NAME_NS_LOOKUP, TaskConfig.TASK_READABLE_NAME_NS_LOOKUP},
            {TaskConfig.TASK_NAME_TRACE_ROUTE, TaskConfig.TASK_READABLE_NAME_TRACE_ROUTE},
            {TaskConfig.TASK_NAME_TELNET, TaskConfig.TASK_READABLE_NAME_TELNET},
            {TaskConfig.TASK_NAME_MTU, TaskConfig.TASK_READABLE_NAME_MTU},
            {TaskConfig.TASK_NAME_HTTP, TaskConfig.TASK_READABLE_NAME_HTTP},
            {TaskConfig.TASK_NAME_HOST, TaskConfig.TASK_READABLE_NAME_HOST},
            {TaskConfig.TASK_NAME_DEVICE_INFO, TaskConfig.TASK_READABLE_NAME_DEVICE_INFO},
            {TaskConfig.TASK_NAME_LOCATION, TaskConfig.TASK_READABLE_NAME_LOCATION},
            {TaskConfig.TASK_NAME_WEB_INFO, TaskConfig.TASK_READABLE_NAME_WEB_INFO},
    };

    /**
     * Answers on the calling thread with a fresh list of every task, in task id order.
     */
    public void getDetectInfos(ConfigurationManager.ConfigurationCallBack callBack) {
        DetectList detectList = new DetectList();
        for (String[] task : TASKS) {
            detectList.add(new DetectInfo(RoutineResultJsonFormatter.getTaskId(task[0]), task[0], task[1]));
        }
        callBack.onGetConfiguration(true, detectList);
    }
}
