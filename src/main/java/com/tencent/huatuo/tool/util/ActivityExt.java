/*
 * Reports whether a given activity class is the base activity of the app's current task.
 * isBaseActivity chooses the lookup by SDK level. From Lollipop on, it reads the first of the
 * app's own tasks through getAppTasks. Before that, it reads the single top running task from
 * getRunningTasks(1). Either way, the class name found is compared with the given full name.
 */
package com.tencent.huatuo.tool.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

public final class ActivityExt {
    public static boolean isBaseActivity(Context context, String activityClassFullName) {
        // A null name never matches, so the activity service is not queried.
        if (activityClassFullName == null) {
            return false;
        }
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String baseActivityFullName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            baseActivityFullName = getBaseActivityClassName(mActivityManager);
        } else {
            baseActivityFullName = getBaseActivityClassNameCompat(mActivityManager);
        }

        return activityClassFullName.equals(baseActivityFullName);
    }

    private static String getBaseActivityClassNameCompat(ActivityManager mActivityManager) {

        List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(1);
        final ComponentName componentName = taskList.get(0).baseActivity;
        return componentName.getClassName();
    }

    private static String getBaseActivityClassName(ActivityManager mActivityManager) {
        List<ActivityManager.AppTask> appTasks = mActivityManager.getAppTasks();
        // Stays null when the app has no tasks, so isBaseActivity then returns false.
        String className = null;

        // Only the first app task is inspected.
        for (ActivityManager.AppTask appTask : appTasks) {
            ActivityManager.RecentTaskInfo info = appTask.getTaskInfo();

            className = info.baseIntent.getComponent().getClassName();
            break;
        }

        return className;
    }
}
