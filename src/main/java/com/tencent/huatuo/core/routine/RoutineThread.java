/*
 * Runs queued routines one at a time on its own Android looper thread, each posted as a
 * MSG_RUN_ROUTINE message; a MSG_QUIT message ends the looper. mRoutineNumber counts messages
 * posted but not yet handled, and RoutineManager uses it to balance work across threads.
 */
package com.tencent.huatuo.core.routine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.huatuo.tool.log.CLog;

public final class RoutineThread extends HandlerThread implements Handler.Callback {
    public static final int MSG_QUIT = 1;
    public static final int MSG_RUN_ROUTINE = 2;

    private Handler mHandler;
    /**
     * Not synchronized. RoutineManager calls create while holding its lock.
     */
    private static int sThreadNumber = 0;
    private volatile int mRoutineNumber = 0;

    static RoutineThread create() {
        String routineThreadName = "RoutineThread" + (sThreadNumber++);
        return new RoutineThread(routineThreadName);
    }

    private RoutineThread(String name) {
        super(name);
    }

    void addRoutine(Routine routine, boolean isMoveToFront) {
        // Before startListenWithHandler, or after quitting, mHandler is null, so the routine is
        // dropped and not counted.
        if (mHandler != null) {
            if (isMoveToFront) {
                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_RUN_ROUTINE, routine));
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RUN_ROUTINE, routine));
            }
            synchronized (this) {
                mRoutineNumber++;
            }
        }
    }

    int getRoutineLength() {
        synchronized (this) {
            return mRoutineNumber;
        }
    }

    /**
     * getLooper waits until the started thread has prepared its looper, so mHandler is ready when
     * this returns. A thread that has already been started is refused.
     */
    synchronized boolean startListenWithHandler() {
        if (getState() == State.NEW) {
            start();

            mHandler = new Handler(getLooper(), this);
            CLog.i("routine", getName() + " start.");
            return true;
        }
        return false;
    }

    void stopListenWithHandler() {
        CLog.i("routine", getName() + "ready to quit.");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_QUIT);
        }
    }

    /**
     * Runs on the looper thread. Clearing mHandler makes later addRoutine calls drop routines.
     */
    private void doQuit() {
        if (mHandler != null) {
            mHandler = null;
            quit();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null)
            return false;

        switch (msg.what) {
            case MSG_QUIT:
                doQuit();
                break;
            case MSG_RUN_ROUTINE:
                // An Exception thrown by a routine is logged, so the looper keeps handling later
                // messages. The finally block lowers the count even when run fails.
                try {
                    Routine routine = (Routine) msg.obj;
                    routine.run();
                } catch (Exception e) {
                    CLog.e("routine", e);
                } finally {
                    synchronized (this) {
                        mRoutineNumber--;
                    }
                }
                break;
        }
        return true;
    }
}
