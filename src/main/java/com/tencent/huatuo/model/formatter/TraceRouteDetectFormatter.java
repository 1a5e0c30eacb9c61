/*
 * Appends one hop record per format call from traceroute task data: TTL, IP and each probe time,
 * then IP info on the next line. Both the status and the text depend only on whether anything was
 * appended; an empty builder means failure.
 */
package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.core.task.TraceRouteTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.net.TraceRoute;

import java.util.List;

public final class TraceRouteDetectFormatter extends DetectFormatter {
    TraceRouteDetectFormatter(){}

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {
        TraceRouteTask.TraceRouteTaskProgressData traceRouteTaskProgressData = (TraceRouteTask.TraceRouteTaskProgressData) taskProgressData;

        TraceRoute.TraceRouteRecord record = traceRouteTaskProgressData.getRecord();
        if(record != null) {
            // Hops other than TTL 1 get a leading blank line, so when records arrive starting at
            // TTL 1, the text does not begin with blank lines.
            if(record.getTTL() != 1) {
                mStringBuilder.append("\n\n");
            }

            mStringBuilder.append(String.format("TTL:%d,    IP:%s,    ", record.getTTL(), record.getIp()));
            List<Double> times = record.getTimes();
            // A null or empty time list prints a single "*".
            if(times == null || times.size() == 0) {
                mStringBuilder.append("*");
            } else {
                for (int i = 0; i < times.size(); i++) {
                    if(Double.isNaN(times.get(i)))  {
                        mStringBuilder.append("*");
                    } else {
                        mStringBuilder.append(String.format("%.1fms", times.get(i)));
                    }
                    if (i != times.size() - 1) {
                        mStringBuilder.append("/");
                    }
                }
            }
            mStringBuilder.append("\n" + traceRouteTaskProgressData.getIpInfo());
        }
    }

    @Override
    public int getDetectResult() {
        // mError is never set in this class, so an empty builder is the only failure signal; it
        // happens when every record passed in was null.
        if(mStringBuilder.length() == 0) {
            return DETECT_RESULT_FAILED;
        }

        return DETECT_RESULT_SUCCESS;
    }

    @Override
    public String getDetectString() {
        // The empty-builder check mirrors getDetectResult, so the text and the status agree.
        if(mStringBuilder.length() == 0) {
            return DETECT_FAILED_TEXT;
        } else {
            return super.getDetectString();
        }
    }
}
