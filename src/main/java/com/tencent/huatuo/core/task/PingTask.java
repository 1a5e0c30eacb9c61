/*
 * Pings the task's host and, when one is set, a comparison host, one after another. It reports one
 * PingInfo per host in a single progress report at 100 percent. Statistics are copied only when
 * the ping's error is 0; otherwise the PingInfo keeps its failure defaults. A stop between hosts
 * returns without any report.
 */
package com.tencent.huatuo.core.task;

import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.net.Ping;
import com.tencent.huatuo.tool.util.StringExt;

import java.util.ArrayList;
import java.util.List;

public final class PingTask extends TaskBase {

    PingTask(TaskInfo info) {
        super(info, TaskConfig.TASK_NAME_PING);
    }

    @Override
    protected void run() {
        if (mTaskInfo == null || StringExt.isNullOrEmpty(mTaskInfo.getHost())) {
            return;
        }

        //执行ping
        PingTaskProgressData data = new PingTaskProgressData();
        data.mPingInfos = new ArrayList<>();

        List<String> hosts = new ArrayList<>();
        hosts.add(mTaskInfo.getHost());

        if (!StringExt.isNullOrEmpty(mTaskInfo.getComparedHost())) {
            hosts.add(mTaskInfo.getComparedHost());
        }

        // isStopped() is checked before each host, the first one included, so a task stopped
        // before run() pings nothing.
        for (String host : hosts) {
            if (isStopped()) {
                return;
            }

            Ping ping = new Ping(10, host);
            // The getters below are read only after start() returns.
            ping.start();

            PingTaskProgressData.PingInfo pingInfo = new PingTaskProgressData.PingInfo();
            pingInfo.mHost = host;
            pingInfo.mError = ping.getError();
            // On a nonzero error only mHost and mError are filled, and every other field keeps its
            // default.
            if (pingInfo.mError == 0) {
                pingInfo.mIp = ping.getIp();
                pingInfo.mReceiveCount = ping.getReceive();
                pingInfo.mSendCount = ping.getTransmit();
                pingInfo.mReceiveTtl = ping.getTtl();
                pingInfo.mLossRate = ping.getLossRate();
                pingInfo.mRttMin = ping.getRttMin();
                pingInfo.mRttAvg = ping.getRttAvg();
                pingInfo.mRttMax = ping.getRttMax();
                pingInfo.mRttMDev = ping.getRttMDev();
            }

            data.mPingInfos.add(pingInfo);
        }

        reportRunningProgress(100, data);
    }

    @Override
    protected void onStopped() {
    }


    public static final class PingTaskProgressData extends TaskProgress.TaskProgressData {

        public List<PingInfo> mPingInfos;

        public static final class PingInfo {
            public String mHost;
            public int mError;
            public String mIp;
            /**
             * The defaults describe a failed run: the send count matches the 10 passed to Ping,
             * none are received, the loss rate is 1, and each round-trip figure is -1.
             */
            public int mSendCount = 10;
            public int mReceiveCount = 0;
            public int mReceiveTtl;
            public double mLossRate = 1d;
            public double mRttMin = -1d;
            public double mRttAvg = -1d;
            public double mRttMax = -1d;
            public double mRttMDev = -1d;
        }

        /**
         * Returns true when every entry has a nonzero error, or when the list is null or empty.
         * One host at 0 among two makes it false.
         */
        public boolean isAllFailed() {
            boolean failed = true;
            if (mPingInfos != null) {
                int err = 0;
                for (int i = 0; i < mPingInfos.size(); i ++) {
                    PingInfo info = mPingInfos.get(i);
                    if (info.mError != 0) {
                        ++err;
                    }
                }

                failed = (err == mPingInfos.size());
            }

            return failed;
        }
    }
}
