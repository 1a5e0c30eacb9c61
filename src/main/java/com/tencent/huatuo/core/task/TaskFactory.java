/*
 * Builds a new task for a name key from TaskConfig. The registry is filled once in the static
 * block when the class loads, and create() only reads it afterwards. An unknown name logs an error
 * and returns null; a null or empty name returns null with no log.
 */
package com.tencent.huatuo.core.task;

import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.util.StringExt;

import java.util.HashMap;
import java.util.Map;

public final class TaskFactory {

    private TaskFactory() {}

    /**
     * Filled only in the static block below, with one creator for each of the eleven TASK_NAME_
     * constants in TaskConfig.
     */
    private static final Map<String, TaskCreator> sCreateMap = new HashMap<>();

    /**
     * Each creator calls a package-private task constructor, so tasks outside this package are
     * built only through create().
     */
    private interface TaskCreator {
        TaskBase create(TaskInfo taskInfo);
    }

    static {
        // A new task type needs an entry here keyed by its TaskConfig name; a repeated key would
        // replace the earlier creator, as HashMap.put does.
        sCreateMap.put(TaskConfig.TASK_NAME_DEVICE_INFO, new TaskCreator() {
            @Override
            public TaskBase create(TaskInfo taskInfo) {
                return new DeviceInfoTask(taskInfo);
            }
        });

        sCreateMap.put(TaskConfig.TASK_NAME_LOCATION, new TaskCreator() {
            @Override
            public TaskBase create(TaskInfo taskInfo) {
                return new LocationTask(taskInfo);
            }
        });

        sCreateMap.put(TaskConfig.TASK_NAME_NET_INFO, new TaskCreator() {
            @Override
            public TaskBase create(TaskInfo taskInfo) {
                return new NetInfoTask(taskInfo);
            }
        });

        sCreateMap.put(TaskConfig.TASK_NAME_HOST, new TaskCreator() {
            @Override
            public TaskBase create(TaskInfo taskInfo) {
                return new HostTask(taskInfo);
            }
        });

        sCreateMap.put(TaskConfig.TASK_NAME_WEB_INFO, new TaskCreator() {
            @Override
            public TaskBase create(TaskInfo taskInfo) {
                return new WebInfoTask(taskInfo);
            }
        });

        sCreateMap.put(TaskConfig.TASK_NAME_NS_LOOKUP, new TaskCreator() {
            @Override
            public TaskBase create(TaskInfo taskInfo) {
                return new NsLookupTask(taskInfo);
            }
        });

        sCreateMap.put(TaskConfig.TASK_NAME_TELNET, new TaskCreator() {
            @Override
            public TaskBase create(TaskInfo taskInfo) {
                return new TelnetTask(taskInfo);
            }
        });

        sCreateMap.put(TaskConfig.TASK_NAME_PING, new TaskCreator() {
            @Override
            public TaskBase create(TaskInfo taskInfo) {
                return new PingTask(taskInfo);
            }
        });

        sCreateMap.put(TaskConfig.TASK_NAME_TRACE_ROUTE, new TaskCreator() {
            @Override
            public TaskBase create(TaskInfo taskInfo) {
                return new TraceRouteTask(taskInfo);
            }
        });

        sCreateMap.put(TaskConfig.TASK_NAME_MTU, new TaskCreator() {
            @Override
            public TaskBase create(TaskInfo taskInfo) {
                return new MtuTask(taskInfo);
            }
        });

        sCreateMap.put(TaskConfig.TASK_NAME_HTTP, new TaskCreator() {
            @Override
            public TaskBase create(TaskInfo taskInfo) {
                return new HttpTask(taskInfo);
            }
        });
    }

    /**
     * Each call returns a new instance. taskInfo is passed through unchecked; the tasks whose code
     * appears here return early from run() when it is null.
     */
    public static TaskBase create(String taskName, TaskInfo taskInfo) {
        TaskBase task = null;
        if (!StringExt.isNullOrEmpty(taskName)) {
            final TaskCreator creator = sCreateMap.get(taskName);
            if (creator == null) {
                CLog.e("task", "can not resolve task name: " + taskName);
            } else {
                task = creator.create(taskInfo);
            }
        }

        return task;
    }
}
