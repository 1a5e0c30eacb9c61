package com.tencent.huatuo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.huatuo.config.UserConfig;
import com.tencent.huatuo.service.RoutineService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private RoutineService.RoutineServiceBinder mBinder;

    @Before
    public void setUp() {
        // Registered before each test so the activity's bindService gets this binder.
        mBinder = Host.bindRoutineService();
    }

    /**
     * The agreement flag is stored before the activity is created, so the first-start dialog
     * depends on it; one idle runs the work posted during setup.
     */
    private MainActivity start(boolean agreed, Intent intent) {
        UserConfig.setAgreeService(Host.app(), agreed);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * The cast assumes the last dialog shown is a MaterialDialog.
     */
    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Writes the version answer with the given build, name 2.0.0.<build> and force false.
     */
    private static void writeServerVersion(int build) throws Exception {
        String json = "{\"build_ver\":" + build + ",\"name_ver\":\"2.0.0." + build
                + "\",\"url\":\"https://static.app.example/apks/app.apk\",\"force\":false,\"des\":\"\"}";
        Files.write(new File("stubs/run/ver.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void firstStartAsksForTheAgreementAndAgreeStoresIt() {
        MainActivity activity = start(false, null);
        MaterialDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.about_service_agreement), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(UserConfig.isAgreeService(activity));
        assertFalse(activity.isFinishing());
        // After agreeing, the title shows the app name followed by the installed version name.
        assertEquals(activity.getString(R.string.app_name) + " v2.0.0.30", activity.mAppName.getText().toString());
    }

    @Test
    public void cancellingTheAgreementClosesTheScreen() {
        MainActivity activity = start(false, null);
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(UserConfig.isAgreeService(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerBuildOnTheServerShowsTheUpgradeDialogAndTheSameBuildNone() throws Exception {
        writeServerVersion(31);
        // finally writes build 30 back even when the assertion fails, so the other tests don't see
        // a newer build.
        try {
            MainActivity activity = start(true, null);
            Host.idleUntil("upgrade dialog", () -> ShadowDialog.getLatestDialog() != null, 20000);
            assertEquals(activity.getString(R.string.dialog_upgrade_title), latestDialog().getTitleView().getText().toString());
        } finally {
            writeServerVersion(30);
        }
        // Clears the recorded dialogs; the second start is already agreed, so after about 3
        // seconds of pumping no dialog of any kind may have appeared.
        ShadowDialog.reset();
        start(true, null);
        long until = System.currentTimeMillis() + 3000;
        Host.idleUntil("the version answer", () -> System.currentTimeMillis() > until, 5000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyInputShowsItsSnackbar() {
        MainActivity activity = start(true, null);
        // Clicking with an empty input shows a snackbar and starts nothing.
        Host.click(activity.mFab);
        assertEquals(activity.getString(R.string.notify_urls_none), Host.snackbarText(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectionLabelAndNoTaskPicked() {
        MainActivity activity = start(true, null);
        Host.click(activity.findViewById(R.id.main_selection_container));
        Intent selection = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectionActivity.class.getName(), selection.getComponent().getClassName());

        SelectionActivity selectionActivity = Robolectric.buildActivity(SelectionActivity.class, selection).setup().get();
        ListView list = selectionActivity.findViewById(R.id.selectionList);
        // Each row click toggles its task; clicking every row once leaves no task picked, while
        // the label still reads custom.
        for (int i = 0; i < list.getCount(); i++) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        // Delivers the result as if SelectionActivity had returned, so the label is recomputed
        // from the current picks.
        shadowOf(activity).receiveResult(selection, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.main_selection_custom_result), activity.mSelection.getText().toString());

        activity.mEdit.setText("www.site.test");
        Host.click(activity.mFab);
        assertEquals(activity.getString(R.string.notify_detect_infos_selection_none), Host.snackbarText(activity));

        // One task picked still gives the custom label; only when every row is picked again does
        // it read default.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(activity).receiveResult(selection, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.main_selection_custom_result), activity.mSelection.getText().toString());
        for (int i = 1; i < list.getCount(); i++) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        shadowOf(activity).receiveResult(selection, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.main_selection_default_result), activity.mSelection.getText().toString());
    }

    @Test
    public void diagnoseOpensRecentlyWithOneRoutinePerAddress() {
        MainActivity activity = start(true, null);
        activity.mEdit.setText("www.site.test\nhttp://app.example.com");
        Host.click(activity.mFab);
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecentlyActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(RecentlyActivity.ACTION_RUN, run.getIntExtra(RecentlyActivity.TYPE_ACTION, 0));
        assertArrayEquals(new String[]{"www.site.test", "app.example.com"}, run.getStringArrayExtra(RecentlyActivity.PARAMS_URLS));
        // The default selection passes 11 task names.
        assertEquals(11, run.getStringArrayExtra(RecentlyActivity.PARAMS_TASKS_NAMES).length);
    }

    @Test
    public void anotherAppsCallPrefillsTheInputAndTheTasks() {
        // taskids 2,5 select Ping and Telnet, and urls fills the input field.
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("diagnose://main?urls=www.site.test&taskids=2,5"));
        MainActivity activity = start(true, call);
        assertEquals("www.site.test", activity.mEdit.getText().toString());
        Host.click(activity.mFab);
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"Ping", "Telnet"}, run.getStringArrayExtra(RecentlyActivity.PARAMS_TASKS_NAMES));
    }

    @Test
    public void backClosesTheDrawerFirstThenAsksWhileRoutinesRun() {
        MainActivity activity = start(true, null);
        activity.mDrawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Nothing draws here, so the drawer's closing slide is stepped by hand.
        for (int i = 0; i < 100 && activity.mDrawer.isDrawerOpen(GravityCompat.START); i++) {
            Host.idleFor(20);
            activity.mDrawer.computeScroll();
        }
        assertFalse(activity.mDrawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // A routine is started through the binder, so the next back press finds one routine
        // running and asks before closing.
        mBinder.startRoutine(new String[]{"Ping"},
                com.tencent.huatuo.core.task.TaskInfo.create("www.site.test", "www.site.test", null, null, null, null),
                0, null);
        activity.onBackPressed();
        MaterialDialog dialog = latestDialog();
        assertEquals(String.format(activity.getString(R.string.dialog_exit_content), 1), dialog.getContentView().getText().toString());
        assertFalse(activity.isFinishing());
        // Confirming the exit dialog finishes the activity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
