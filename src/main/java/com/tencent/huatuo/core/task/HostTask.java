/*
 * Scans the system hosts file for lines that map the task's host name. Names are compared
 * case-insensitively, and comment text is ignored. The matching lines are reported at 100 percent.
 * A missing host or an early stop means no report; a null file read or no match still reports,
 * with an empty string.
 */
package com.tencent.huatuo.core.task;

import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.tool.util.FileExt;
import com.tencent.huatuo.tool.util.StringExt;

/**
 * 检查系统hosts文件中是否有目标域名的记录
 */
public final class HostTask extends TaskBase {

    private static final String HOSTS_FILE_PATH = "/system/etc/hosts";

    HostTask(TaskInfo info) {
        super(info, TaskConfig.TASK_NAME_HOST);
    }

    @Override
    protected void run() {
        if (mTaskInfo == null || StringExt.isNullOrEmpty(mTaskInfo.getHost()) || isStopped()) {
            return;
        }

        final String host = mTaskInfo.getHost();
        StringBuilder entries = new StringBuilder();

        String text = FileExt.readAllText(HOSTS_FILE_PATH);
        if (text != null) {
            // Splits on "\n" only; a trailing "\r" from CRLF lines is removed by trim.
            for (String line : text.split("\n")) {
                // An entry is "ip name [alias...]", and "#" starts a comment.
                String entry = line.trim();
                int comment = entry.indexOf('#');
                String[] fields = (comment >= 0 ? entry.substring(0, comment) : entry).trim().split("\\s+");
                for (int i = 1; i < fields.length; i++) {
                    if (host.equalsIgnoreCase(fields[i])) {
                        if (entries.length() != 0) {
                            entries.append("\n");
                        }
                        // The whole trimmed line, comment included, is kept; the break stops a
                        // second append when the host appears twice on one line.
                        entries.append(entry);
                        break;
                    }
                }
            }
        }

        HostTaskProgressData data = new HostTaskProgressData();
        data.mHost = entries.toString();

        reportRunningProgress(100, data);
    }

    @Override
    protected void onStopped() {
    }

    public static final class HostTaskProgressData extends TaskProgress.TaskProgressData {

        /**
         * The hosts file lines naming the host, joined with "\n"; empty when there are none
         */
        public String mHost;
    }
}
