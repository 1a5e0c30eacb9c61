/*
 * Checks how ReportActivity shows a stored routine and how its share flow works. setUp runs one
 * real routine against nosuch.test with a passing DeviceInfo task and a failing Telnet task, waits
 * for it to end, and reads it back from RoutineStorage. open() hands that model over through the
 * static sModel before building the activity. Sharing first asks for consent, then fetches a link
 * from the server, and then shows a custom dialog. That dialog's buttons copy the link, or start a
 * target app's intent only when its package is installed. The h2000dp qualifier gives a tall
 * screen, so every report row gets laid out.
 */
package com.tencent.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.huatuo.config.UserConfig;
import com.tencent.huatuo.core.task.TaskInfo;
import com.tencent.huatuo.model.DetectTaskModel;
import com.tencent.huatuo.model.UrlDetectRoutineModel;
import com.tencent.huatuo.service.RoutineService;
import com.tencent.huatuo.storage.RoutineStorage;
import com.tencent.huatuo.tool.util.TimeExt;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReportActivityTest {
    /**
     * Every link the server returns starts with this prefix; the id after it changes with each
     * share.
     */
    private static final String LINK = "https://app.example/Report/Show?id=";

    private RoutineService.RoutineServiceBinder mBinder;
    /**
     * This is the model as read back from storage, not the one passed to startRoutine, so the
     * report shows what the recent list would open.
     */
    private UrlDetectRoutineModel mStored;

    /**
     * Runs DeviceInfo (passes) and Telnet (fails: the name resolves nowhere), and reads the routine
     * back from storage as the recent list does. Storage is read only once the routine has left
     * the service: RoutineStorage is not safe against a concurrent write.
     */
    @Before
    public void setUp() {
        mBinder = Host.bindRoutineService();
        Host.idleUntil("earlier routines", () -> !mBinder.isAnyRoutineRunning(), 60000);
        // Each task model pairs a readable name with a task name: Device with DeviceInfo, and Port
        // Scan with Telnet.
        UrlDetectRoutineModel run = new UrlDetectRoutineModel(mBinder.randomRoutineId(), "nosuch.test",
                Arrays.asList(new DetectTaskModel("Device", "DeviceInfo"), new DetectTaskModel("Port Scan", "Telnet")),
                System.currentTimeMillis());
        // The task info targets nosuch.test on ports 80 and 443. Routine id and time come from the
        // model, so the stored record can be matched back to this run.
        mBinder.startRoutine(run.getTaskNames(), TaskInfo.create("nosuch.test", "nosuch.test", new int[]{80, 443},
                null, null, null), run.getRoutineId(), run.getTime(), run);
        Host.idleUntil("the routine", () -> !mBinder.isAnyRoutineRunning(), 60000);
        // queryNext(null, 1) gives one stored routine, and the id check confirms it is this run
        // and not a leftover.
        mStored = RoutineStorage.getInstance().queryNext(null, 1).get(0);
        assertEquals(run.getRoutineId(), mStored.getRoutineId());
    }

    private ReportActivity open() {
        // sModel must be set before the activity is built; the activity takes it and clears it, as
        // the first test asserts.
        ReportActivity.sModel = mStored;
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        Host.idle();
        return activity;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Chooses share and waits for the share dialog built on the server's answer. */
    private static View share(ReportActivity activity) {
        // The earlier dialog is remembered so the wait can tell a new dialog from it. A non-null
        // custom view marks the share dialog rather than the consent dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Host.idleUntil("share dialog", () -> ShadowDialog.getLatestDialog() != before
                && latestDialog().getCustomView() != null, 20000);
        assertEquals(activity.getString(R.string.dialog_share_title), latestDialog().getTitleView().getText().toString());
        return latestDialog().getCustomView();
    }

    @Test
    public void reportShowsTheStoredRoutineAndOpensTaskHelp() throws Exception {
        ReportActivity activity = open();
        assertNull(ReportActivity.sModel);
        ListView list = activity.findViewById(R.id.reportList);
        // The list holds one header row plus one row per task: 1 + 2 = 3.
        assertEquals(3, list.getCount());
        View header = list.getChildAt(0);
        assertEquals("nosuch.test", text(header, R.id.list_report_item_url));
        assertEquals(TimeExt.formatNormalTime(mStored.getTime()), text(header, R.id.list_report_item_time));
        // The header shows the error icon because one of the two tasks failed.
        assertTrue(shown(header, R.id.list_report_item_error));
        assertFalse(shown(header, R.id.list_report_item_passed));

        View device = list.getChildAt(1);
        assertEquals("Device", text(device, R.id.list_report_item_url));
        // The device row's content includes the device model from Build.MODEL.
        assertTrue(text(device, R.id.list_report_item_content).contains(android.os.Build.MODEL));
        assertTrue(shown(device, R.id.list_report_item_passed));
        assertFalse(shown(device, R.id.list_report_item_error));
        View telnet = list.getChildAt(2);
        assertEquals("Port Scan", text(telnet, R.id.list_report_item_url));
        assertFalse(text(telnet, R.id.list_report_item_content).isEmpty());
        assertTrue(shown(telnet, R.id.list_report_item_error));
        assertFalse(shown(telnet, R.id.list_report_item_passed));

        // The help button on the Telnet row opens WebActivity on the telnet asset page, with a
        // title beginning with the readable name. The lines below check that the page exists.
        Host.click(telnet.findViewById(R.id.list_report_item_help));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("file:///android_asset/telnet.html", help.getStringExtra("url"));
        assertTrue(help.getStringExtra("title").startsWith("Port Scan"));
        try (InputStream page = activity.getAssets().open("telnet.html")) {
            assertTrue(page.read() >= 0);
        }
    }

    @Test
    public void aReportWithoutAModelClosesAtOnceAndARecreatedOneStays() {
        ReportActivity.sModel = null;
        // With no model, the activity finishes at once during setup.
        assertTrue(Robolectric.buildActivity(ReportActivity.class).setup().get().isFinishing());

        ReportActivity.sModel = mStored;
        // sModel is consumed by the first creation, yet the recreated activity still shows all
        // three rows, so the model must survive recreation.
        ReportActivity rotated = Robolectric.buildActivity(ReportActivity.class).setup().recreate().get();
        assertFalse(rotated.isFinishing());
        assertEquals(3, ((ListView) rotated.findViewById(R.id.reportList)).getCount());
    }

    @Test
    public void shareAsksConsentOnceThenCopiesTheServersLinkToTheStoredResult() throws Exception {
        ReportActivity activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        // Without earlier consent, share shows the consent dialog first.
        assertEquals(activity.getString(R.string.dialog_title), latestDialog().getTitleView().getText().toString());
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // Declining stores no consent, so the next share asks again.
        assertFalse(UserConfig.isAgreeShare(activity));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        assertEquals(activity.getString(R.string.dialog_share), latestDialog().getContentView().getText().toString());
        Dialog consent = ShadowDialog.getLatestDialog();
        // Accepting stores consent and goes on to the server request that produces the share
        // dialog.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(UserConfig.isAgreeShare(activity));
        Host.idleUntil("share dialog", () -> ShadowDialog.getLatestDialog() != consent
                && latestDialog().getCustomView() != null, 20000);

        Host.click(latestDialog().getCustomView().findViewById(R.id.action_share_link));
        assertEquals(activity.getString(R.string.notify_copy_success), Host.snackbarText(activity));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith(LINK));
        // Opening the copied link returns exactly the JSON stored for this routine.
        try (InputStream in = new URL(link).openStream()) {
            assertEquals(RoutineStorage.getInstance().get(mStored.getRoutineId()),
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // Agreed once: the next share goes straight to the server and its dialog.
        View second = share(activity);
        Host.click(second.findViewById(R.id.action_share_link));
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(LINK));
        // A second share asks the server again and gets a different link.
        assertFalse(link.equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
    }

    @Test
    public void eachShareTargetNeedsItsAppAndThenGetsTheLink() {
        // Consent is granted up front so share goes straight to the share dialog.
        UserConfig.setAgreeShare(Host.app(), true);
        ReportActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        // With no target app installed, the click shows a not-installed snackbar and starts
        // nothing.
        Host.click(share(activity).findViewById(R.id.action_share_qq));
        assertEquals(activity.getString(R.string.notify_qq_not_install), Host.snackbarText(activity));
        assertNull(shadow.getNextStartedActivityForResult());
        for (int target : new int[]{R.id.action_share_wechat, R.id.action_share_wechat_timeline}) {
            Host.idleFor(4000); // the earlier Snackbar times out, so the next one is this click's
            assertNull(Host.snackbarText(activity));
            Host.click(share(activity).findViewById(target));
            assertEquals(activity.getString(R.string.notify_wx_not_install), Host.snackbarText(activity));
            assertNull(shadow.getNextStartedActivity());
        }

        for (String pkg : new String[]{"com.tencent.mobileqq", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Installing both packages in the shadow package manager makes the targets available
            // for the rest of the test.
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        Host.click(share(activity).findViewById(R.id.action_share_qq));
        ShadowActivity.IntentForResult qq = shadow.getNextStartedActivityForResult();
        assertEquals(10103, qq.requestCode);
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        // The started intent carries the share link as targetUrl and the routine's URL as summary.
        assertTrue(qq.intent.getStringExtra("targetUrl").startsWith(LINK));
        assertEquals("nosuch.test", qq.intent.getStringExtra("summary"));

        // The counter makes the first target expect scene 0 and the timeline target expect scene
        // 1.
        int scene = 0;
        for (int target : new int[]{R.id.action_share_wechat, R.id.action_share_wechat_timeline}) {
            Host.click(share(activity).findViewById(target));
            Intent wx = shadow.getNextStartedActivity();
            assertNotNull(wx);
            assertEquals(Intent.ACTION_SEND, wx.getAction());
            assertEquals("com.tencent.mm", wx.getPackage());
            assertTrue(wx.getStringExtra("webpageUrl").startsWith(LINK));
            assertEquals(scene++, wx.getIntExtra("scene", -1));
        }
    }
}
