package com.tencent.huatuo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.huatuo.core.routine.Routine;
import com.tencent.huatuo.data.DetectingCacheData;
import com.tencent.huatuo.model.UrlDetectRoutineModel;
import com.tencent.huatuo.service.RoutineService;
import com.tencent.huatuo.storage.RoutineStorage;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentlyActivityTest {
    /**
     * The binder is kept so setUp and the tests can poll isAnyRoutineRunning.
     */
    private RoutineService.RoutineServiceBinder mBinder;

    @Before
    public void setUp() throws Exception {
        // The wait comes before the database is deleted, so a routine still finishing from an
        // earlier test cannot write into the fresh database.
        mBinder = Host.bindRoutineService();
        Host.idleUntil("earlier routines", () -> !mBinder.isAnyRoutineRunning(), 60000);
        DetectingCacheData.getInstance().clear();
        // RoutineStorage is a process-wide singleton that keeps the context of the first test,
        // so its database outlives each test's data directory; start every test from none.
        Field adapter = RoutineStorage.class.getDeclaredField("mDbAdapter");
        adapter.setAccessible(true);
        // Reflection reaches the adapter's own context, so deleteDatabase removes the file the
        // singleton actually opens and not one under this test's context.
        Object db = adapter.get(RoutineStorage.getInstance());
        Field context = db.getClass().getDeclaredField("mContext");
        context.setAccessible(true);
        ((Context) context.get(db)).deleteDatabase("routines.db");
    }

    private static RecentlyActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // the work it posted, so the list is filled before anything is asserted.
        RecentlyActivity activity = Robolectric.buildActivity(RecentlyActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    private static UrlDetectRoutineModel model(RecentlyActivity activity, int position) {
        // The list's adapter item at a position is the row's model, with position 0 at the top.
        return (UrlDetectRoutineModel) activity.mRecentlyList.getItemAtPosition(position);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String url(RecentlyActivity activity, int position) {
        return model(activity, position).getUrl();
    }

    @Test
    public void runningOneRoutinePerAddressThenOpeningItsReport() {
        Intent run = new Intent(Host.app(), RecentlyActivity.class);
        run.putExtra(RecentlyActivity.TYPE_ACTION, RecentlyActivity.ACTION_RUN);
        // The list shows the newest first, so the last URL given, nosuch.test, ends up at position
        // 0.
        run.putExtra(RecentlyActivity.PARAMS_URLS, new String[]{"www.site.test", "nosuch.test"});
        run.putExtra(RecentlyActivity.PARAMS_TASKS_NAMES, new String[]{"Ping", "Telnet"});
        // Task names and readable names pair up by index: Ping with Ping, Telnet with Port Scan.
        run.putExtra(RecentlyActivity.PARAMS_TASKS_READABLE_NAMES, new String[]{"Ping", "Port Scan"});
        RecentlyActivity activity = start(run);
        ListView list = activity.mRecentlyList;
        assertEquals(2, list.getCount());
        assertEquals("nosuch.test", url(activity, 0));
        assertEquals("www.site.test", url(activity, 1));
        View reachable = list.getChildAt(1);

        // While this row still shows progress, a click must give the can-not-see-report snackbar
        // and start no activity.
        Host.idleUntil("progress row", () -> shown(reachable, R.id.list_recently_item_container_progress), 20000);
        Host.click(reachable.findViewById(R.id.list_recently_item_click_zone));
        assertEquals(activity.getString(R.string.notify_detecting_can_not_see_report), Host.snackbarText(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Both routines must finish before the final states of the rows are checked.
        Host.idleUntil("both routines", () -> !mBinder.isAnyRoutineRunning(), 60000);
        UrlDetectRoutineModel passed = model(activity, 1);
        assertEquals(UrlDetectRoutineModel.DETECT_STATE_COMPLETED, passed.getDetectState());
        assertTrue(shown(reachable, R.id.list_recently_item_passed));
        assertEquals(View.GONE, reachable.findViewById(R.id.list_recently_item_error).getVisibility());
        assertEquals(View.GONE, reachable.findViewById(R.id.list_recently_item_container_progress).getVisibility());
        // The row's time text must equal the model's own formatted time.
        assertEquals(passed.getTimeText(),
                ((TextView) reachable.findViewById(R.id.list_recently_item_time)).getText().toString());
        View unknown = list.getChildAt(0);
        assertTrue(shown(unknown, R.id.list_recently_item_error));
        assertEquals(View.GONE, unknown.findViewById(R.id.list_recently_item_passed).getVisibility());
        String stored = RoutineStorage.getInstance().get(passed.getRoutineId());
        // The check expects a space after the colon, so it depends on how the routine JSON is
        // formatted when stored.
        assertTrue(stored, stored.contains("\"url\": \"www.site.test\""));
        // The failed routine is stored as well, not just the one that passed.
        assertNotNull(RoutineStorage.getInstance().get(model(activity, 0).getRoutineId()));

        // Once the routine has completed, the click hands the very same model to ReportActivity
        // through its static sModel and then starts that activity.
        Host.click(reachable.findViewById(R.id.list_recently_item_click_zone));
        assertSame(passed, ReportActivity.sModel);
        assertEquals(ReportActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recentListShowsStoredHistoryNewestFirstInPagesOfTen() {
        // Twelve routines a minute apart, so h11.test has the latest time and h0.test the
        // earliest.
        for (int i = 0; i < 12; i++) {
            Routine.RoutineResult result = new Routine.RoutineResult();
            result.mRoutineId = Routine.randomId();
            result.mUrl = "h" + i + ".test";
            result.mTime = 1700000000000L + i * 60000L;
            RoutineStorage.getInstance().add(result);
        }
        RecentlyActivity activity = start(new Intent(Host.app(), RecentlyActivity.class)
                .putExtra(RecentlyActivity.TYPE_ACTION, RecentlyActivity.ACTION_VIEW));
        ListView list = activity.mRecentlyList;
        // The first page holds the ten newest, h11 down to h2, each shown as completed.
        assertEquals(10, list.getCount());
        for (int i = 0; i < 10; i++) {
            assertEquals("h" + (11 - i) + ".test", url(activity, i));
        }
        assertEquals(UrlDetectRoutineModel.DETECT_STATE_COMPLETED, model(activity, 0).getDetectState());

        // Selecting the last row of the page triggers the next page, which brings the remaining
        // two, h1 and h0.
        list.setSelection(9);
        Host.idleUntil("the next page", () -> list.getCount() == 12, 10000);
        assertEquals("h1.test", url(activity, 10));
        assertEquals("h0.test", url(activity, 11));
    }

    @Test
    public void aRoutineLeftRunningIsListedOnceAfterItFinished() throws Exception {
        Intent run = new Intent(Host.app(), RecentlyActivity.class);
        run.putExtra(RecentlyActivity.TYPE_ACTION, RecentlyActivity.ACTION_RUN);
        run.putExtra(RecentlyActivity.PARAMS_URLS, new String[]{"www.site.test"});
        // The task-name array may be longer than the readable-name one.
        run.putExtra(RecentlyActivity.PARAMS_TASKS_NAMES, new String[]{"Ping", "Host"});
        run.putExtra(RecentlyActivity.PARAMS_TASKS_READABLE_NAMES, new String[]{"Ping"});
        // The activity is taken through its whole lifecycle while its routine is still running in
        // the service.
        Robolectric.buildActivity(RecentlyActivity.class, run).setup().pause().stop().destroy();
        // The cached routine no longer reaches the destroyed screen's rows.
        Field rows = UrlDetectRoutineModel.class.getDeclaredField("mDetectRoutineModelListener");
        rows.setAccessible(true);
        // After destroy, the cached model's listener is null, so later progress cannot touch the
        // views of the dead activity.
        assertNull(rows.get(DetectingCacheData.getInstance().getAll().get(0)));
        Host.idleUntil("the routine", () -> !mBinder.isAnyRoutineRunning(), 60000);

        RecentlyActivity activity = start(new Intent(Host.app(), RecentlyActivity.class)
                .putExtra(RecentlyActivity.TYPE_ACTION, RecentlyActivity.ACTION_VIEW));
        // Once it has finished, the routine shows up exactly once when history is viewed, even
        // though it was also in the detecting cache.
        assertEquals(1, activity.mRecentlyList.getCount());
        assertEquals(UrlDetectRoutineModel.DETECT_STATE_COMPLETED, model(activity, 0).getDetectState());
    }

    @Test
    public void emptyHistoryShowsTheNoneTips() {
        RecentlyActivity activity = start(new Intent(Host.app(), RecentlyActivity.class)
                .putExtra(RecentlyActivity.TYPE_ACTION, RecentlyActivity.ACTION_VIEW));
        assertEquals(View.VISIBLE, activity.mNoneTips.getVisibility());
        assertEquals(View.GONE, activity.mRecentlyList.getVisibility());
    }

    @Test
    public void anotherAppsCallRunsAtOnceAndReachesAnOpenList() {
        // The URI names the host and task ids. The assertions show ids 8 and 9 becoming task names
        // Host and DeviceInfo, and task 9's readable name being Device.
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("diagnose://run?urls=www.site.test&taskids=8,9"));
        org.robolectric.android.controller.ActivityController<RecentlyActivity> controller =
                Robolectric.buildActivity(RecentlyActivity.class, call).setup();
        Host.idle();
        RecentlyActivity activity = controller.get();
        assertEquals(1, activity.mRecentlyList.getCount());
        UrlDetectRoutineModel first = model(activity, 0);
        assertArrayEquals(new String[]{"Host", "DeviceInfo"}, first.getTaskNames());
        assertEquals("Device", first.getTaskModels().get(1).getTaskReadableName());

        Host.idleUntil("the first call", () -> !mBinder.isAnyRoutineRunning(), 60000);
        // A second call delivered to the live activity through newIntent starts another run and
        // adds its row at the top of the open list.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("diagnose://run?urls=app.example&taskids=8")));
        Host.idleUntil("both calls", () -> !mBinder.isAnyRoutineRunning(), 60000);
        assertEquals(2, activity.mRecentlyList.getCount());
        assertEquals("app.example", url(activity, 0));
        assertArrayEquals(new String[]{"Host"}, model(activity, 0).getTaskNames());
        assertEquals(UrlDetectRoutineModel.DETECT_STATE_COMPLETED, first.getDetectState());
        // The stored JSON of the first call records task_id 9.
        assertTrue(RoutineStorage.getInstance().get(first.getRoutineId()).contains("\"task_id\": 9"));
        assertNotNull(RoutineStorage.getInstance().get(model(activity, 0).getRoutineId()));
    }
}
