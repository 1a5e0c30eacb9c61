/*
 * Keeps a fixed pool of RoutineThreads and one record for each routine handed to them, with both
 * lists guarded by a single static lock. startHostThreads has to run first; until then
 * startRoutine returns false. startRoutine picks the thread with the fewest pending routines,
 * attaches a listener that drops the routine's record on stop or finish, and queues the routine on
 * that thread. stopHostThreads stops every recorded routine, queues a quit on each thread and
 * clears both lists, so the pool can be started again later. Record counts cover routines that are
 * queued as well as those running.
 */
package com.tencent.huatuo.core.routine;

import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.util.StringExt;

import java.util.ArrayList;
import java.util.List;

public final class RoutineManager {
    /**
     * getMinSizeThread indexes up to this count. It matches the list size, because sThreadList is
     * either empty or holds exactly this many threads.
     */
    private static final int THREAD_COUNT = 3;
    private static List<RoutineThread> sThreadList = new ArrayList<>();
    private static List<RoutineRecord> sRoutineRecords = new ArrayList<>();
    /**
     * Guards both lists. The listener callbacks also take it, on the RoutineThread that runs the
     * routine.
     */
    private static final Object lock = new Object();

    private RoutineManager() {
    }

    /**
     * Always returns true. Routines are stopped before the quit messages are queued.
     */
    public static boolean stopHostThreads() {
        synchronized (lock) {
            if (sRoutineRecords != null && sRoutineRecords.size() != 0) {
                for (RoutineRecord routineRecord : sRoutineRecords) {
                    routineRecord.mRoutine.stop();
                }
            }

            for (RoutineThread thread : sThreadList) {
                // MSG_QUIT goes behind any waiting MSG_RUN_ROUTINE messages, so those routines
                // still reach run. The STOPPING state set just above makes them return at once.
                thread.stopListenWithHandler();
            }

            sRoutineRecords.clear();
            sThreadList.clear();
        }

        return true;
    }

    public static boolean startHostThreads() {
        synchronized (lock) {
            CLog.d("routine", "starting host RoutineThread count: " + THREAD_COUNT);

            // Returns false if the pool already exists; after stopHostThreads clears the list, it
            // can be rebuilt.
            if (sThreadList.size() != 0)
                return false;

            for (int i = 0; i < THREAD_COUNT; i++) {
                RoutineThread routineThread = RoutineThread.create();
                routineThread.startListenWithHandler();
                sThreadList.add(routineThread);
            }
            return true;
        }
    }

    public static boolean startRoutine(Routine routine) {
        return startRoutine(routine, false);
    }

    public static boolean startRoutine(Routine routine, boolean isMoveToFront) {
        synchronized (lock) {
            if (routine == null)
                return false;

            // Null only while the pool is empty, that is, before startHostThreads or after
            // stopHostThreads.
            RoutineThread thread = getMinSizeThread();
            if (thread == null)
                return false;

            routine.addListener(new RoutineProgressListener() {
                @Override
                public void onStart(Routine routine) {

                }

                @Override
                public void onProgress(Routine routine, TaskProgress progress) {

                }

                @Override
                public void onStop(Routine routine) {
                    synchronized (lock) {
                        RoutineRecord routineRecord = getRoutineRecord(routine);
                        // If stopHostThreads has already cleared the records, the lookup returns
                        // null. The list never holds null, so remove(null) removes nothing.
                        sRoutineRecords.remove(routineRecord);
                    }
                }

                @Override
                public void onFinish(Routine routine) {
                    synchronized (lock) {
                        RoutineRecord routineRecord = getRoutineRecord(routine);
                        sRoutineRecords.remove(routineRecord);
                    }
                }
            });

            // The record is added and the message queued while the lock is held. Because the
            // callbacks need the same lock, the record always exists by the time either callback
            // looks it up.
            RoutineRecord routineRecord = RoutineRecord.create(routine, thread);
            sRoutineRecords.add(routineRecord);

            // isMoveToFront puts this routine ahead of the routines already waiting, but only on
            // the chosen thread.
            thread.addRoutine(routine, isMoveToFront);
            return true;
        }
    }

    /**
     * Does not check that the routine was started here; it returns true for any non-null routine.
     */
    public static boolean stopRoutine(Routine routine) {
        synchronized (lock) {
            if (routine == null)
                return false;

            routine.stop();
            return true;
        }
    }

    /**
     * Returns true even when no record matches the id.
     */
    public static boolean stopRoutine(String routineId) {
        synchronized (lock) {
            if (StringExt.isNullOrEmpty(routineId))
                return false;

            RoutineRecord routineRecord = getRoutineRecord(routineId);
            if (routineRecord != null && routineRecord.mRoutine != null) {
                routineRecord.mRoutine.stop();
            }
            return true;
        }
    }

    /**
     * Records are removed only by the onStop/onFinish callbacks or by stopHostThreads, so queued
     * routines count as well.
     */
    public static boolean isAnyRoutineRunning() {
        synchronized (lock) {
            return sRoutineRecords.size() != 0;
        }
    }

    public static int getRunningRoutineCount() {
        synchronized (lock) {
            return sRoutineRecords.size();
        }
    }

    private static RoutineRecord getRoutineRecord(Routine routine) {
        for (RoutineRecord record : sRoutineRecords) {
            // Compares by identity, not by id.
            if (record.mRoutine == routine)
                return record;
        }
        return null;
    }

    private static RoutineRecord getRoutineRecord(String id) {
        if (StringExt.isNullOrEmpty(id))
            return null;

        for (RoutineRecord record : sRoutineRecords) {
            if (record.mRoutine == null)
                continue;

            if (id.equals(record.mRoutine.getId()))
                return record;
        }
        return null;
    }

    static private RoutineThread getMinSizeThread() {
        if (sThreadList.size() == 0)
            return null;

        RoutineThread minSizeThread = sThreadList.get(0);
        // Example: pending counts [2,0,1] pick index 1. Ties keep the lower index, because only a
        // strictly smaller count replaces the current choice.
        for (int i = 1; i < THREAD_COUNT; i++) {
            RoutineThread tempThread = sThreadList.get(i);
            if (tempThread.getRoutineLength() < minSizeThread.getRoutineLength()) {
                minSizeThread = tempThread;
            }
        }
        return minSizeThread;
    }

    private static class RoutineRecord {
        private Routine mRoutine;
        private RoutineThread mThread;

        static RoutineRecord create(Routine routine, RoutineThread thread) {
            if (routine == null || thread == null)
                return null;

            RoutineRecord routineRecord = new RoutineRecord();
            routineRecord.mRoutine = routine;
            routineRecord.mThread = thread;
            return routineRecord;
        }
    }
}
