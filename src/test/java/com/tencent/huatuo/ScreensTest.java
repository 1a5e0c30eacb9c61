/*
 * Robolectric tests that walk the help, report-help, feedback, about and web screens. Each test
 * starts an activity, clicks a view through Host, and reads the intent that the click started from
 * the activity's shadow. It then often builds the next activity from that same intent, to check
 * what the user would see there. The shadow queue of started intents is shared per activity and
 * read oldest first, so each click is followed by exactly one read. The last test gathers every
 * page URL the screens open and checks that each one, plus the decision-tree JSON, ships as a
 * non-empty asset.
 */
package com.tencent.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * URLs under this prefix load from the app's assets folder; the asset test strips it to get
     * the asset path.
     */
    private static final String ASSETS = "file:///android_asset/";

    private static <T extends Activity> T start(Class<T> type) {
        // setup() drives the activity through create, start and resume, so its views exist and its
        // click listeners are set before the test touches them.
        T activity = Robolectric.buildActivity(type).setup().get();
        Host.idle();
        return activity;
    }

    private static Intent clickAndGetStarted(Activity activity, int viewId) {
        Host.click(activity.findViewById(viewId));
        // getNextStartedActivity removes and returns the oldest intent recorded for this activity,
        // or null if there is none. A click that starts nothing gives null here.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The url extras of every row of the report help list, in list order. */
    private static List<String> reportHelpUrls() {
        // A fresh activity per call, so the shadow queue holds only intents from these row clicks.
        HelpReportActivity activity = start(HelpReportActivity.class);
        LinearLayout list = activity.mReportHelpList;
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are clicked in list order, and each click must start one WebActivity, or the
            // next read pairs a row with the wrong intent.
            Host.click(list.getChildAt(i).findViewById(R.id.report_help_item_root));
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), className(web));
            urls.add(web.getStringExtra("url"));
        }
        return urls;
    }

    @Test
    public void featureIntroOpensItsPageAndWebActivityShowsTitleAndUrl() {
        HelpActivity help = start(HelpActivity.class);
        Intent web = clickAndGetStarted(help, R.id.help_function_intro);
        assertEquals(WebActivity.class.getName(), className(web));
        assertEquals(ASSETS + "introduce.html", web.getStringExtra("url"));

        // Built from the clicked intent, so the page receives the url and title extras the help
        // screen set.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        assertEquals(help.getString(R.string.help_function_intro), toolbar.getTitle().toString());
        assertEquals(ASSETS + "introduce.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void reportHelpListsEveryTaskAndARowOpensItsPage() {
        HelpActivity help = start(HelpActivity.class);
        Intent list = clickAndGetStarted(help, R.id.help_report_intro);
        assertEquals(HelpReportActivity.class.getName(), className(list));

        HelpReportActivity activity = Robolectric.buildActivity(HelpReportActivity.class, list).setup().get();
        // Eleven report rows; index 1 is expected to be the Ping page.
        assertEquals(11, activity.mReportHelpList.getChildCount());
        Host.click(activity.mReportHelpList.getChildAt(1).findViewById(R.id.report_help_item_root));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ASSETS + "ping.html", web.getStringExtra("url"));
        assertEquals("Ping 说明", web.getStringExtra("title"));
    }

    @Test
    public void feedbackWithTextIsStoredAndEmptyFeedbackIsRefused() throws Exception {
        Intent open = clickAndGetStarted(start(HelpActivity.class), R.id.help_feedback);
        assertEquals(FeedbackActivity.class.getName(), className(open));

        // Two separate activities come from the same intent, so the refused empty send leaves no
        // state behind for the real one.
        FeedbackActivity empty = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_send));
        assertEquals(empty.getString(R.string.notify_feedback_none), Host.snackbarText(empty));
        // A refused send keeps the screen open.
        assertFalse(empty.isFinishing());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        feedback.mEditText.setText("the trace stops at hop 3");
        feedback.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_send));
        assertTrue(feedback.isFinishing());
        assertEquals(feedback.getString(R.string.notify_feedback_success), ShadowToast.getTextOfLatestToast());
        // Mode 0 is MODE_PRIVATE. The replies value is a JSON array string, and one send gives one
        // element.
        String stored = Host.app().getSharedPreferences("feedback", 0).getString("replies", null);
        JSONArray replies = new JSONArray(stored);
        assertEquals(1, replies.length());
        assertEquals("the trace stops at hop 3", replies.getString(0));
    }

    @Test
    public void joiningTheQqGroupNeedsQqAndThenHandsTheGroupCardToIt() {
        HelpActivity help = start(HelpActivity.class);
        Host.click(help.findViewById(R.id.text_qun_container));
        assertEquals(help.getString(R.string.notify_qq_not_install), Host.snackbarText(help));
        // Without the messenger installed, no WebView is created and only the snackbar is shown.
        assertNull(help.mWebView);

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a package under that name is enough for the installed check to pass.
        shadowOf(Host.app().getPackageManager()).installPackage(qq);
        Host.click(help.findViewById(R.id.text_qun_container));
        assertEquals("http://service.example/Report/JoinQQGroup", shadowOf(help.mWebView).getLastLoadedUrl());
        // Offline, the page only finishes, and the waiting dialog is closed.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // The page client's callback is called by hand because Robolectric's WebView loads
        // nothing, so no callback would arrive otherwise.
        shadowOf(help.mWebView).getWebViewClient().onPageFinished(help.mWebView, "http://service.example/Report/JoinQQGroup");
        assertTrue(shadowOf(waiting).hasBeenDismissed());

        // The server answers with a redirect to a QQ card link, which the page's client hands to QQ.
        String card = "mqqapi://card/show_pslcard?uin=12345678&card_type=group";
        // A card link given to the page client must start an intent aimed at the messenger
        // package, with the link as its data.
        shadowOf(help.mWebView).getWebViewClient().shouldOverrideUrlLoading(help.mWebView, card);
        Intent toQq = shadowOf(help).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        assertEquals(card, toQq.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheServiceAgreement() {
        AboutActivity about = start(AboutActivity.class);
        assertEquals("2.0.0.30", about.mTextVersion.getText().toString());
        Intent web = clickAndGetStarted(about, R.id.textCp0);
        assertEquals(WebActivity.class.getName(), className(web));
        assertEquals(ASSETS + "service-agreement.html", web.getStringExtra("url"));
        assertEquals(about.getString(R.string.about_service_agreement), web.getStringExtra("title"));
    }

    @Test
    public void everyPageTheScreensOpenIsInTheAssets() throws Exception {
        List<String> urls = reportHelpUrls();
        urls.add(clickAndGetStarted(start(HelpActivity.class), R.id.help_function_intro).getStringExtra("url"));
        urls.add(clickAndGetStarted(start(AboutActivity.class), R.id.textCp0).getStringExtra("url"));
        // 11 report pages + the intro + the agreement = 13. Counting distinct URLs also proves
        // that no two entries open the same page.
        assertEquals(13, urls.stream().distinct().count());
        List<String> files = new ArrayList<>();
        for (String url : urls) {
            // The URL is the assert message, so a failure names the offending link.
            assertTrue(url, url.startsWith(ASSETS) && url.endsWith(".html"));
            files.add(url.substring(ASSETS.length()));
        }
        // Opened by no screen here, but checked to ship as an asset too.
        files.add("scene-decision-tree.json");
        for (String file : files) {
            try (InputStream in = Host.app().getAssets().open(file)) {
                // read() returns -1 at end of stream, so a result of 0 or more means the file has
                // at least one byte.
                assertTrue(file + " is empty", in.read() >= 0);
            }
        }
    }
}
