/*
 * Tries a connection to each listed port of the host in order and records the time, error and open
 * state for each port. The results go out in one progress report at 100 percent, and a stop
 * between ports returns without any report.
 */
package com.tencent.huatuo.core.task;

import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.net.Telnet;
import com.tencent.huatuo.tool.util.StringExt;

import java.util.ArrayList;
import java.util.List;

public final class TelnetTask extends TaskBase {

    TelnetTask(TaskInfo info) {
        super(info, TaskConfig.TASK_NAME_TELNET);
    }

    @Override
    protected void run() {
        // A host and at least one port are required; otherwise run() returns and nothing is
        // reported.
        if (mTaskInfo == null ||
                StringExt.isNullOrEmpty(mTaskInfo.getHost()) ||
                mTaskInfo.getPorts() == null ||
                mTaskInfo.getPorts().length == 0) {
            return;
        }

        TelnetTaskProgressData data = new TelnetTaskProgressData();
        data.mHost = mTaskInfo.getHost();
        data.mTelnetInfos = new ArrayList<>();
        final int[] ports = mTaskInfo.getPorts();
        for (int port : ports) {

            if (isStopped()) {
                return;
            }

            final Telnet telnet = new Telnet(data.mHost, port);
            telnet.start();

            TelnetTaskProgressData.TelnetInfo telnetInfo = new TelnetTaskProgressData.TelnetInfo();
            telnetInfo.mPort = port;
            // These values are read from telnet only after start() returns.
            telnetInfo.mTime = telnet.getDelay();
            telnetInfo.mError = telnet.getError();
            telnetInfo.mIsOpen = telnet.isConnected();

            data.mTelnetInfos.add(telnetInfo);
        }

        reportRunningProgress(100, data);
    }

    @Override
    protected void onStopped() {
    }

    public static final class TelnetTaskProgressData extends TaskProgress.TaskProgressData {

        public String mHost;
        public List<TelnetInfo> mTelnetInfos;

        public static class TelnetInfo {

            public double mTime;
            public int mPort;
            public boolean mIsOpen;
            public int mError;
        }

        /**
         * Failure is judged by the error code alone, not by mIsOpen. Errors 0 and -1 on two ports
         * give false, and a null or empty list gives true.
         */
        public boolean isAllFailed() {
            boolean failed = true;
            if (mTelnetInfos != null) {
                int err = 0;
                for (int i = 0; i < mTelnetInfos.size(); i ++) {
                    TelnetInfo info = mTelnetInfos.get(i);
                    if (info.mError != 0) {
                        ++err;
                    }
                }

                failed = (err == mTelnetInfos.size());
            }

            return failed;
        }
    }
}
