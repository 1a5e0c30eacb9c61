/*
 * Downloads the task URL once through Http and turns its time and size into a speed in kilobits
 * per second. It also asks the server-check protocol which web server it sees for the same URL.
 * Both results go into one HttpSpeedInfo, wrapped in a single-element list and reported at 100
 * percent. A stop before the download or right after it ends the task without a report. onStopped
 * does nothing, so a download that has started runs to its end.
 */
package com.tencent.huatuo.core.task;

import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.net.Http;
import com.tencent.huatuo.protocol.ProtocolExecutor;
import com.tencent.huatuo.protocol.ProtocolFactory;
import com.tencent.huatuo.protocol.ServerProtocol;
import com.tencent.huatuo.tool.util.StringExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载目标网址并测速
 */
public final class HttpTask extends TaskBase {

    HttpTask(TaskInfo info) {
        super(info, TaskConfig.TASK_NAME_HTTP);
    }

    @Override
    protected void run() {
        if (mTaskInfo == null || StringExt.isNullOrEmpty(mTaskInfo.getUrl()) || isStopped()) {
            return;
        }

        String url = mTaskInfo.getUrl();
        if (!url.contains("://")) {
            url = "http://" + url;
        }

        Http http = new Http(url, CoreConfig.getApplicationContext());
        http.start();

        if (isStopped()) {
            return;
        }

        HttpSpeedTaskProgressData.HttpSpeedInfo speedInfo = new HttpSpeedTaskProgressData.HttpSpeedInfo();
        speedInfo.mUrl = url;
        speedInfo.mError = http.getError();
        speedInfo.mCode = http.getCode();
        speedInfo.mTotalTime = http.getAllTime();
        speedInfo.mDownloadSize = http.getDataLength();
        // bytes * 8 / ms is kilobits per second
        speedInfo.mSpeed = speedInfo.mTotalTime > 0 ? speedInfo.mDownloadSize * 8 / speedInfo.mTotalTime : 0;
        speedInfo.mServer = http.getServer();
        speedInfo.mIsJumped = http.isJumped();
        // Copied into a new list so the report does not share the Http object's list.
        speedInfo.mResponseHeaders = new ArrayList<>(http.getHeaders());

        //校验服务器
        ServerProtocol protocol = (ServerProtocol) ProtocolFactory.create(ProtocolFactory.PROTOCOL_SERVER);
        protocol.setRequestParam(url);
        ServerProtocol.ServerProtocolResult result = (ServerProtocol.ServerProtocolResult) ProtocolExecutor.getInstance()
                .startWithResult(protocol);
        // A null protocol result leaves mHuatuoServer null, and the speed data is still reported.
        speedInfo.mHuatuoServer = result == null ? null : result.mServer;

        HttpSpeedTaskProgressData data = new HttpSpeedTaskProgressData();
        data.mSpeedInfos = new ArrayList<>();
        data.mSpeedInfos.add(speedInfo);

        reportRunningProgress(100, data);
    }

    @Override
    protected void onStopped() {
    }

    public static final class HttpSpeedTaskProgressData extends TaskProgress.TaskProgressData {

        public List<HttpSpeedInfo> mSpeedInfos;

        public static class HttpSpeedInfo {
            public int mError;
            public String mUrl;
            public int mCode;
            /**
             * 用时(ms)
             */
            public double mTotalTime;
            /**
             * 下载大小(bytes)
             */
            public long mDownloadSize;
            /**
             * 速度(kbps)
             */
            public double mSpeed;
            public String mServer;
            /**
             * 校验服务器看到的Web服务器
             */
            public String mHuatuoServer;
            public boolean mIsJumped;
            public List<String> mResponseHeaders = new ArrayList<>();
        }
    }
}
