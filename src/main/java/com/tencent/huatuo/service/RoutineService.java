/*
 * Bound Android service that hosts routine execution. onCreate initializes logging and core
 * config, starts signal tracking and the RoutineManager host threads, then creates the binder that
 * onBind hands to clients. onDestroy clears the detecting cache, stops the host threads and
 * flushes and closes the log. Through the binder, callers create a Routine from task names, start
 * it through RoutineManager and get back its id for later stop calls.
 */
package com.tencent.huatuo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.core.routine.Routine;
import com.tencent.huatuo.core.routine.RoutineManager;
import com.tencent.huatuo.core.routine.RoutineProgressListener;
import com.tencent.huatuo.core.task.TaskInfo;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.data.DetectingCacheData;
import com.tencent.huatuo.storage.RoutineStorage;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.log.LogConfig;
import com.tencent.huatuo.tool.util.StringExt;

public final class RoutineService extends Service {

    private RoutineServiceBinder mBinder;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogConfig.initialize(this);
        // CoreConfig must be initialized before PhoneStateService.start(), which reads the
        // application context from it.
        CoreConfig.initialize(this);
        PhoneStateService.getInstance();
        PhoneStateService.start();
        RoutineManager.startHostThreads();
        mBinder = new RoutineServiceBinder();
        CLog.i("service", "RoutineService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DetectingCacheData.getInstance().clear();
        RoutineManager.stopHostThreads();
        CLog.i("service", "RoutineService onDestroy");
        // The last log line is written before the log is flushed and closed, so it reaches output.
        LogConfig.flush();
        LogConfig.close();
    }

    public class RoutineServiceBinder extends Binder {

        public String randomRoutineId() {
            return Routine.randomId();
        }

        /**
         * Queued start with no caller id: passes a null id and immediately=false.
         */
        public String startRoutine(String[] tasks, TaskInfo taskInfo,
                                   long time, RoutineProgressListener listener) {
            return startRoutineInternal(tasks, taskInfo, null, false,
                    time, listener);
        }

        public String startRoutine(String[] tasks, TaskInfo taskInfo,
                                   String id, long time, RoutineProgressListener listener) {
            return startRoutineInternal(tasks, taskInfo, id, false,
                    time, listener);
        }

        /**
         * Same as the id overload but passes immediately=true to RoutineManager.startRoutine.
         */
        public String startRoutineImmediately(String[] tasks, TaskInfo taskInfo,
                                              String id, long time, RoutineProgressListener listener) {
            return startRoutineInternal(tasks, taskInfo, id, true, time,
                    listener);
        }

        private String startRoutineInternal(String[] tasks, TaskInfo taskInfo,
                                            String id, boolean immediately, long time,
                                            RoutineProgressListener listener) {
            Routine routine;
            // A null or empty id selects the overload of Routine.create that takes no id.
            if (StringExt.isNullOrEmpty(id)) {
                routine = Routine.create(tasks, taskInfo, time);
            } else {
                routine = Routine.create(tasks, taskInfo, id, time);
            }
            // Routine.create can return null; that null goes back to the caller as the routine id
            // and nothing is started.
            if (routine == null) {
                return null;
            }
            // The storage listener is added only together with a caller listener, so a routine
            // started with a null listener never has its result written to RoutineStorage. The
            // caller's listener is registered first.
            if (listener != null) {
                routine.addListener(listener);
                routine.addListener(new RoutineProgressListener() {

                    @Override
                    public void onStart(Routine routine) {
                    }

                    @Override
                    public void onProgress(Routine routine, TaskProgress progress) {
                    }

                    @Override
                    public void onStop(Routine routine) {
                    }

                    @Override
                    public void onFinish(Routine routine) {
                        // Saves the finished result to the database; RoutineStorage serializes
                        // this with its other synchronized calls.
                        RoutineStorage.getInstance().add(routine.getResult());
                    }

                });
            }

            // The id is read before the routine starts and is returned so the caller can later
            // pass it to stopRoutine.
            String routineId = routine.getId();
            RoutineManager.startRoutine(routine, immediately);
            return routineId;
        }

        public boolean stopRoutine(String id) {
            return RoutineManager.stopRoutine(id);
        }

        public boolean isAnyRoutineRunning() {
            return RoutineManager.isAnyRoutineRunning();
        }

        public int getRunningRoutineCount() {
            return RoutineManager.getRunningRoutineCount();
        }

    }
}
