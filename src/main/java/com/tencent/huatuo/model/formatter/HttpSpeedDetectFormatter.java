/*
 * Lists each HTTP speed measurement with its URL, time, speed, status code, download size,
 * servers, redirect flag and optional response headers. Any entry with a non-zero error marks the
 * whole result failed, and the base class then shows only the failure label instead of this text.
 */
package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.core.task.HttpTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;

public final class HttpSpeedDetectFormatter extends DetectFormatter {
    HttpSpeedDetectFormatter(){}

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {
        HttpTask.HttpSpeedTaskProgressData httpSpeedTaskProgressData = (HttpTask.HttpSpeedTaskProgressData) taskProgressData;
        for(int i = 0; i < httpSpeedTaskProgressData.mSpeedInfos.size(); i++) {
            HttpTask.HttpSpeedTaskProgressData.HttpSpeedInfo httpSpeedInfo = httpSpeedTaskProgressData.mSpeedInfos.get(i);
            // One failing entry is enough, and the flag is never reset, so later successful
            // entries do not clear it.
            if(httpSpeedInfo.mError != 0) {
                mError = DETECT_RESULT_FAILED;
            }
            // The newline goes only between entries, so the text does not start with a blank line.
            if (i != 0) {
                mStringBuilder.append("\n");
            }

            mStringBuilder.append("网址: " + httpSpeedInfo.mUrl);
            mStringBuilder.append(String.format("\n用时: %.1fms", httpSpeedInfo.mTotalTime));
            mStringBuilder.append(String.format("\n速度: %.1fkbps", httpSpeedInfo.mSpeed));
            mStringBuilder.append(String.format("\nHTTP状态: %d", httpSpeedInfo.mCode));
            // Converts bytes to KB; for example, 51200 bytes prints 50.0KB.
            mStringBuilder.append(String.format("\n下载大小: %.1fKB", httpSpeedInfo.mDownloadSize / 1024.0));
            mStringBuilder.append(String.format("\n服务器: %s", httpSpeedInfo.mServer == null ? "*" : httpSpeedInfo.mServer));
            mStringBuilder.append(String.format("\n校验服务器: %s", httpSpeedInfo.mHuatuoServer == null ? "*" : httpSpeedInfo.mHuatuoServer));
            mStringBuilder.append(String.format("\n跳转: %s", httpSpeedInfo.mIsJumped ? "是" : "否"));

            if(httpSpeedInfo.mResponseHeaders != null) {
                mStringBuilder.append("\n返回Header: \n\n");
                for (String header : httpSpeedInfo.mResponseHeaders) {
                    mStringBuilder.append(header + "\n\n");
                }
                // Each header adds two newlines. Stripping all trailing newlines stops the next
                // entry's separator from leaving extra blank lines. With an empty header list,
                // this also removes the newlines after the header label.
                while (mStringBuilder.charAt(mStringBuilder.length() - 1) == '\n') {
                    mStringBuilder.deleteCharAt(mStringBuilder.length() - 1);
                }
            }
        }
    }

    @Override
    public int getDetectResult() {
        return mError;
    }
}
