/*
 * Starts the app under Robolectric as a fresh install and prints its screen to standard output. It
 * registers the service binder, builds the launcher activity from the package's launch intent, and
 * runs the main looper for a while so the version check can answer. It then walks the window's
 * view tree, followed by each MaterialDialog still showing.
 */
package com.tencent.huatuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, not a test: starts the app as its manifest declares it (UIApplication,
 * the launcher activity, the bound RoutineService) on a fresh install and prints what the main screen
 * and its dialogs show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Must come before the activity is built, so its bindService call receives this binder.
        Host.bindRoutineService();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        // The class is read from the launch intent's component, so whatever activity the manifest
        // marks as launcher is started.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Let the version check answer.
        long until = System.currentTimeMillis() + 3000;
        // The condition depends only on the wall clock, so the looper is pumped for about 3
        // seconds; 10 seconds is only the timeout.
        Host.idleUntil("the version check", () -> System.currentTimeMillis() > until, 10000);

        System.out.println("== " + Host.app().getClass().getSimpleName() + " / " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof MaterialDialog) {
                System.out.println("== dialog");
                print(((MaterialDialog) dialog).getView());
            }
        }
    }

    /**
     * Depth-first walk that skips an invisible view together with its whole subtree. It prints
     * non-empty text indented two spaces, and for an empty EditText prints its hint in brackets.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() != 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
