/*
 * Formats ping results as one block per target. The status comes from how many pings failed: all
 * failed gives failure, some failed gives a warning, and none failed keeps success.
 */
package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.core.task.PingTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;

public final class PingDetectFormatter extends DetectFormatter {
    PingDetectFormatter(){}

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {
        PingTask.PingTaskProgressData pingTaskProgressData = (PingTask.PingTaskProgressData) taskProgressData;
        if(pingTaskProgressData.mPingInfos != null) {
            int error = 0;

            for(int i = 0; i < pingTaskProgressData.mPingInfos.size(); i++) {
                PingTask.PingTaskProgressData.PingInfo pingInfo = pingTaskProgressData.mPingInfos.get(i);
                if(pingInfo.mError != 0) {
                    error++;
                }

                // The separator is added before every entry after the first, even a failed one
                // that prints nothing, so failures leave empty lines between blocks.
                if(i != 0) {
                    mStringBuilder.append("\n");
                }

                // Failed pings add only to the error count, not to the text.
                if(pingInfo.mError == 0) {
                    mStringBuilder.append(String.format("Ping: %s", pingInfo.mHost));
                    mStringBuilder.append("\nIP: " + pingInfo.mIp);
                    mStringBuilder.append("\nTTL: " + pingInfo.mReceiveTtl);
                    mStringBuilder.append("\n发送包: " + pingInfo.mSendCount);
                    mStringBuilder.append("\n接收包: " + pingInfo.mReceiveCount);
                    // The loss rate is a fraction; for example, 0.25 prints 25.0%.
                    mStringBuilder.append(String.format("\n丢包率: %.1f%%", pingInfo.mLossRate * 100.0));
                    mStringBuilder.append(String.format("\n最小RTT: %.1fms", pingInfo.mRttMin));
                    mStringBuilder.append(String.format("\n平均RTT: %.1fms", pingInfo.mRttAvg));
                    mStringBuilder.append(String.format("\n最大RTT: %.1fms", pingInfo.mRttMax));
                    mStringBuilder.append(String.format("\n算术平均偏差RTT: %.1fms", pingInfo.mRttMDev));
                }
            }

            // An empty list also counts as failure, since zero errors equals zero entries.
            if(error == pingTaskProgressData.mPingInfos.size()) {
                mError = DETECT_RESULT_FAILED;
            } else if(error != 0) {
                mError = DETECT_RESULT_WARNING;
            }
        } else {
            // Null ping data means failure.
            mError = DETECT_RESULT_FAILED;
        }
    }

    @Override
    public int getDetectResult() {
        return mError;
    }
}
