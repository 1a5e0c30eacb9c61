/*
 * Runs a TraceRoute to the host and turns each hop record it reports into its own progress event
 * with that hop's IpInfo. Progress rises by 7 per record, and TaskBase clamps it, so from the 15th
 * record on (7 × 15 = 105) every report shows 100. Stopping cancels the running trace through
 * onStopped.
 */
package com.tencent.huatuo.core.task;

import com.tencent.huatuo.core.task.ip.IpInfo;
import com.tencent.huatuo.core.task.ip.IpInfoTool;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.net.NetModelData;
import com.tencent.huatuo.net.NetModelListener;
import com.tencent.huatuo.net.TraceRoute;

public final class TraceRouteTask extends TaskBase {
    /**
     * This is the same object as TaskBase.lock, since both are this; it guards mTraceRoute between
     * run() and an onStopped call from another thread.
     */
    private final Object lock = this;
    private TraceRoute mTraceRoute;

    private int mProgress = 0;

    TraceRouteTask(TaskInfo info) {
        super(info, TaskConfig.TASK_NAME_TRACE_ROUTE);
    }

    @Override
    protected void run() {
        // Only a null host is rejected here; an empty string is passed on to TraceRoute.
        if (mTaskInfo == null || mTaskInfo.getHost() == null) {
            return;
        }

        synchronized (lock) {
            mTraceRoute = new TraceRoute(mTaskInfo.getHost());
            mTraceRoute.setListener(new NetModelListener() {
                @Override
                public void reportData(NetModelData data) {
                    final TraceRoute.TraceRouteData tracerouteData = (TraceRoute.TraceRouteData) data;
                    final TraceRoute.TraceRouteRecord tracerouteRecord = tracerouteData.getRecord();
                    // Reports with no record are skipped. mProgress is increased before the call,
                    // so the first report carries 7.
                    if (tracerouteRecord != null) {
                        final IpInfo ipInfo = IpInfoTool.getIpInfo(tracerouteRecord.getIp());
                        reportRunningProgress(mProgress += 7, new TraceRouteTaskProgressData(tracerouteRecord, ipInfo));
                    }
                }
            });
        }

        // start() is called outside the lock, so onStopped can take the lock and cancel while the
        // trace runs.
        mTraceRoute.start();
    }

    @Override
    protected void onStopped() {
        // The reference is copied under the lock and cancelled outside it; it is null when stop
        // comes before run() creates the trace. This override sends no STOP event.
        final TraceRoute traceroute;
        synchronized (lock) {
            traceroute = mTraceRoute;
        }

        if (traceroute != null) {
            traceroute.cancel();
        }
    }

    public static final class TraceRouteTaskProgressData extends TaskProgress.TaskProgressData {

        private final TraceRoute.TraceRouteRecord mRecord;
        private final IpInfo mIpInfo;

        public TraceRouteTaskProgressData(TraceRoute.TraceRouteRecord record, IpInfo ipInfo) {
            mRecord = record;
            mIpInfo = ipInfo;
        }

        public TraceRoute.TraceRouteRecord getRecord() {
            return mRecord;
        }

        public IpInfo getIpInfo() {
            return mIpInfo;
        }
    }
}
