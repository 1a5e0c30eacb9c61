/*
 * Test helpers that play the device's part under Robolectric. bindRoutineService must run before
 * an activity binds, because it registers the created service's binder with the shadow
 * application. The idle helpers pump the main looper, and idleUntil also sleeps in real time so
 * work on other threads can post results. runRoutine uses these to start a routine through the
 * binder and wait until it leaves the running count.
 */
package com.tencent.huatuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.huatuo.configuration.ConfigurationInfo;
import com.tencent.huatuo.configuration.ConfigurationManager;
import com.tencent.huatuo.configuration.detect.DetectInfo;
import com.tencent.huatuo.configuration.detect.DetectList;
import com.tencent.huatuo.core.task.TaskInfo;
import com.tencent.huatuo.model.DetectTaskModel;
import com.tencent.huatuo.model.UrlDetectRoutineModel;
import com.tencent.huatuo.service.RoutineService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's part under Robolectric: RoutineService is created and handed to bindService, and
 * the main looper is run while the app waits on it.
 */
final class Host {
    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The service is created for real and its onBind result is registered for the RoutineService
     * component, so every later bindService for it gets this same binder.
     */
    static RoutineService.RoutineServiceBinder bindRoutineService() {
        Intent intent = new Intent(app(), RoutineService.class);
        IBinder binder = Robolectric.buildService(RoutineService.class, intent).create().get().onBind(intent);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), RoutineService.class), binder);
        return (RoutineService.RoutineServiceBinder) binder;
    }

    static void idle() {
        // Runs the tasks queued on the main looper that are due at its current time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks and then runs the main looper, so a debounced click listener takes the next click too.
     */
    static void click(android.view.View view) {
        view.performClick();
        idle();
    }

    static void idleFor(long ms) {
        // Moves the looper clock forward by ms, running tasks that fall due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Polls condition, pumping the looper and then sleeping 20 ms of real time between checks. The
     * timeout is wall-clock; with 10000 the AssertionError comes about 10 seconds after the call
     * and names what. A last idle runs callbacks posted just as the condition became true.
     */
    static void idleUntil(String what, BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    static String snackbarText(Activity activity) {
        // Idles first, so a snackbar posted to the looper is shown before its text view is looked
        // up; null means none is shown.
        idle();
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Runs the named tasks on host through RoutineService, as RecentlyActivity starts a routine,
     * and waits until the finished result is stored.
     */
    static UrlDetectRoutineModel runRoutine(RoutineService.RoutineServiceBinder binder, String url, String host,
                                            String... taskNames) {
        // Filled inside the callback and read right after getDetectInfos returns, so the callback
        // must have run by then.
        final List<DetectTaskModel> models = new ArrayList<>();
        ConfigurationManager.getDetectGetter().getDetectInfos(new ConfigurationManager.ConfigurationCallBack() {
            @Override
            public void onGetConfiguration(boolean isSuccess, ConfigurationInfo info) {
                // Order follows taskNames; a name with no matching DetectInfo adds nothing.
                for (String name : taskNames) {
                    for (DetectInfo detectInfo : (DetectList) info) {
                        if (detectInfo.getTaskName().equals(name)) {
                            models.add(new DetectTaskModel(detectInfo.getTaskReadableName(), name));
                        }
                    }
                }
            }
        });
        final UrlDetectRoutineModel model = new UrlDetectRoutineModel(binder.randomRoutineId(), url, models,
                System.currentTimeMillis());
        // The routine's record goes only after its result is stored.
        final int running = binder.getRunningRoutineCount();
        binder.startRoutine(model.getTaskNames(), TaskInfo.create(url, host, new int[]{80, 443}, null, null, null),
                model.getRoutineId(), model.getTime(), model);
        // Waits until the running count falls back to what it was before the start, for up to 120
        // seconds.
        idleUntil("routine " + String.join(",", taskNames), () -> binder.getRunningRoutineCount() <= running, 120000);
        return model;
    }
}
