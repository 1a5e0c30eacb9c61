/*
 * Collects the device's web environment in one run: the built-in WebView's default user agent, the
 * packages whose activities can open a browsable https link, and the package Android picks for a
 * plain http link. run fills a fresh WebInfoTaskProgressData with all three values. It then
 * reports that data once at progress 100, so listeners get every value together in a single report
 * and nothing before it.
 */
package com.tencent.huatuo.core.task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.tool.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认Web环境验证任务
 */
public final class WebInfoTask extends TaskBase {
    /**
     * Filled by run and sent in one report; mInstalledBrowsers stays null when the activity query
     * returns null.
     */
    public static final class WebInfoTaskProgressData extends TaskProgress.TaskProgressData {
        public String mDefaultWebViewUserAgent;//内置WebView的默认UserAgent
        public List<String> mInstalledBrowsers;//已安装的浏览器列表
        public String mDefaultBrowser;//默认打开网页的应用程序

    }

    WebInfoTask(final TaskInfo info) {
        super(info, TaskConfig.TASK_NAME_WEB_INFO);
    }

    /**
     * 获取所有浏览器
     */
    private void getBrowsers(final WebInfoTaskProgressData progressData) {
        // With nowhere to store results, both package lookups are skipped.
        if (progressData == null)
            return;

        // BROWSABLE plus DEFAULT limit the query to activities that accept implicit, browsable web
        // links.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.setData(Uri.parse("https://www.qq.com"));

        PackageManager packageManager = CoreConfig.getApplicationContext().getPackageManager();
        // 获取所有可以处理的ResolveInfo对象
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        // One entry is added per matching activity, so a package with several matching activities
        // appears more than once.
        if (resolveInfoList != null) {
            progressData.mInstalledBrowsers = new ArrayList<>();
            for (ResolveInfo appInfo : resolveInfoList)
                progressData.mInstalledBrowsers.add(appInfo.activityInfo.packageName);
        }

        // Unlike the query above, this intent has no categories and uses an http rather than https
        // scheme. When several apps match and none is set as default, resolveActivity returns the
        // system chooser's activity, so that package is what gets stored.
        Intent openHttpIntent = new Intent(Intent.ACTION_VIEW);
        openHttpIntent.setData(Uri.parse("http://www.qq.com"));

        // 获取默认处理的ResolveInfo对象
        ResolveInfo defaultResolveInfo = packageManager.resolveActivity(openHttpIntent, 0);
        // Null when nothing opens http links, e.g. no browser is installed.
        progressData.mDefaultBrowser = defaultResolveInfo == null ? null : defaultResolveInfo.activityInfo.packageName;
    }


    @Override
    protected void run() {
        WebInfoTaskProgressData progressData = new WebInfoTaskProgressData();
        progressData.mDefaultWebViewUserAgent = DeviceInfo.getDefaultUserAgent(CoreConfig.getApplicationContext());
        getBrowsers(progressData);
        // The whole result goes out in this single report at 100; nothing is reported earlier.
        this.reportRunningProgress(100, progressData);
    }

    @Override
    protected void onStopped() {

    }
}
