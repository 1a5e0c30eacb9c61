/*
 * Turns one web-info task's progress data into readable text appended to the inherited
 * mStringBuilder: default browser, default WebView user agent, then installed browsers on indented
 * lines; the detect result is always success.
 */
package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.core.task.WebInfoTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;

public final class WebInfoDetectFormatter extends DetectFormatter {

    WebInfoDetectFormatter() {
    }

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {
        // The cast throws ClassCastException if progress data from another task type is passed in.
        WebInfoTask.WebInfoTaskProgressData data = (WebInfoTask.WebInfoTaskProgressData) taskProgressData;
        // A null value prints as an asterisk.
        mStringBuilder.append("默认浏览器: " + (data.mDefaultBrowser == null ? "*" : data.mDefaultBrowser));
        mStringBuilder.append("\nWebView默认UserAgent: " + (data.mDefaultWebViewUserAgent == null ? "*" : data.mDefaultWebViewUserAgent));
        // Without a list, the installed-browsers header is left out entirely.
        if (data.mInstalledBrowsers != null) {
            mStringBuilder.append("\n已安装浏览器:\n   ");
            for (int i = 0; i < data.mInstalledBrowsers.size(); i++) {
                String browser = data.mInstalledBrowsers.get(i);
                if (browser != null) {
                    mStringBuilder.append(browser);
                    if (i != data.mInstalledBrowsers.size() - 1) {
                        mStringBuilder.append("\n   ");
                    }
                }
            }
        }
    }

    @Override
    public int getDetectResult() {
        return DETECT_RESULT_SUCCESS;
    }
}
