/*
 * Lists each probed port of a host with its open or closed state and connect time. The status is
 * failure only when every port errored or no port data exists.
 */
package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.core.task.TelnetTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;

public final class TelnetDetectFormatter extends DetectFormatter {
    TelnetDetectFormatter(){}

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {
        TelnetTask.TelnetTaskProgressData telnetTaskProgressData = (TelnetTask.TelnetTaskProgressData) taskProgressData;
        int error = 0;

        mStringBuilder.append("域名: " + telnetTaskProgressData.mHost);
        mStringBuilder.append("\n端口: ");

        if(telnetTaskProgressData.mTelnetInfos != null) {
            for(int i = 0; i < telnetTaskProgressData.mTelnetInfos.size(); i++) {
                TelnetTask.TelnetTaskProgressData.TelnetInfo telnetInfo = telnetTaskProgressData.mTelnetInfos.get(i);

                // An errored probe prints "close" with "*" for the time, so it looks like a closed
                // port; only error-free probes show their real open state and time.
                mStringBuilder.append(String.format("\n%d    %s    %s", telnetInfo.mPort, telnetInfo.mError == 0 ? (telnetInfo.mIsOpen ? "open" : "close") : "close", telnetInfo.mError == 0 ? String.format("%.1fms", telnetInfo.mTime) : "*"));

                if(telnetInfo.mError != 0) {
                    error++;
                }
            }

            // Partial errors keep success rather than a warning, and an empty list counts as
            // failure.
            if(error == telnetTaskProgressData.mTelnetInfos.size()) {
                mError = DETECT_RESULT_FAILED;
            }
        } else {
            mError = DETECT_RESULT_FAILED;
        }
    }

    @Override
    public int getDetectResult() {
        return mError;
    }
}
