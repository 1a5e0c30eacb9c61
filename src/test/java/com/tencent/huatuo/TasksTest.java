/*
 * Runs each diagnosis task against the Robolectric environment, where the tested hosts resolve to
 * loopback addresses. Most tests go through runStored, which runs the routine and expects one task
 * model per requested task. It then rebuilds an empty model with the same routine id, url and
 * time, fills it from RoutineStorage, and requires the same "name | result | text" rows. text()
 * masks measured times and speeds so the expectations can be exact strings. The last two tests
 * cover restarting a finished Routine and the stored all-success flag.
 */
package com.tencent.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.tencent.huatuo.core.routine.Routine;
import com.tencent.huatuo.core.routine.RoutineManager;
import com.tencent.huatuo.core.task.TaskInfo;
import com.tencent.huatuo.model.DetectTaskModel;
import com.tencent.huatuo.model.UrlDetectRoutineModel;
import com.tencent.huatuo.service.RoutineService;
import com.tencent.huatuo.storage.RoutineStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each diagnosis task run through RoutineService as the app starts it; every run also checks that
 * the stored result reads back as the same rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private static final String URL = "www.site.test";
    private static final String PRIVATE = "私网ip地址";

    private RoutineService.RoutineServiceBinder mBinder;

    @Before
    public void setUp() {
        // Each test gets a new binding.
        mBinder = Host.bindRoutineService();
    }

    private UrlDetectRoutineModel runStored(String url, String host, String... tasks) {
        UrlDetectRoutineModel model = Host.runRoutine(mBinder, url, host, tasks);
        assertEquals(tasks.length, model.getTaskModels().size());
        // This model carries no task results of its own; fillRoutineResult must supply every row
        // from storage.
        UrlDetectRoutineModel stored = new UrlDetectRoutineModel(model.getRoutineId(), url, model.getTime(), 0, true);
        RoutineStorage.getInstance().fillRoutineResult(stored);
        // List equality compares the rows in order, so storage must keep the task order and the
        // exact result text.
        assertEquals(rows(model), rows(stored));
        return model;
    }

    private DetectTaskModel run(String url, String host, String task) {
        return runStored(url, host, task).getTaskModels().get(0);
    }

    private static List<String> rows(UrlDetectRoutineModel model) {
        List<String> rows = new ArrayList<>();
        for (DetectTaskModel task : model.getTaskModels()) {
            rows.add(task.getTaskReadableName() + " | " + task.getDetectResult() + " | " + task.getDetectResultText());
        }
        return rows;
    }

    /** The row text with measured times and speeds as "#". */
    private static String text(DetectTaskModel task) {
        // Only numbers with one decimal place directly before "ms" or "kbps" are masked. For
        // example, "最小RTT: 12.3ms" becomes "最小RTT: #ms", while "80" and "1450bytes" stay as they
        // are.
        return task.getDetectResultText().replaceAll("\\d+\\.\\d(ms|kbps)", "#$1");
    }

    /**
     * A browser, the only handler of http links and so their default, and an app that opens
     * https links alone.
     */
    private static void installBrowsers() {
        PackageManager pm = Host.app().getPackageManager();
        for (String pkg : new String[]{"org.example.web", "org.example.app"}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("https");
            // Only org.example.web also declares http, which makes it the sole, and so default,
            // handler of http links.
            if (pkg.endsWith("web")) {
                filter.addDataScheme("http");
            }
            ComponentName activity = new ComponentName(pkg, pkg + ".Main");
            // The activity is registered first so the filter has a component to attach to.
            shadowOf(pm).addActivityIfNotPresent(activity);
            shadowOf(pm).addIntentFilterForActivity(activity, filter);
        }
    }

    @Test
    public void net() {
        DetectTaskModel net = run(URL, URL, "Net");
        assertEquals(0, net.getDetectResult());
        // contains rather than equals, because the text has more lines around this block.
        assertTrue(net.getDetectResultText(), net.getDetectResultText().contains(
                "\n出口IP: 127.0.0.1  " + PRIVATE + "\nDNS: 127.0.0.2\n出口DNS: 127.0.0.1  " + PRIVATE + "\n"));
    }

    @Test
    public void ping() {
        DetectTaskModel ping = run(URL, URL, "Ping");
        assertEquals(0, ping.getDetectResult());
        assertTrue(text(ping), text(ping).startsWith(
                "Ping: www.site.test\nIP: 127.0.0.1\nTTL: 64\n发送包: 10\n接收包: 10\n丢包率: 0.0%\n最小RTT: #ms"));
    }

    @Test
    public void nsLookup() {
        DetectTaskModel nsLookup = run(URL, URL, "NsLookup");
        assertEquals(0, nsLookup.getDetectResult());
        StringBuilder expected = new StringBuilder("DNS服务器: \n127.0.0.2  " + PRIVATE);
        for (String way : new String[]{"默认解析", "指定DNS 127.0.0.2", "使用HTTPDNS 指定用户出口IP", "使用HTTPDNS 指定用户出口DNS"}) {
            expected.append("\n\n策略: ").append(way).append("\n域名: www.site.test\n结果: 成功\n用时: #ms\nIP: \n127.0.0.1 ")
                    .append(PRIVATE);
        }
        assertEquals(expected.toString(), text(nsLookup));
    }

    @Test
    public void traceRoute() {
        // The target is loopback, so the trace ends at the first hop with a single line.
        DetectTaskModel trace = run("127.0.0.1", "127.0.0.1", "TraceRoute");
        assertEquals(0, trace.getDetectResult());
        assertEquals("TTL:1,    IP:127.0.0.1,    #ms\n" + PRIVATE, text(trace));
    }

    @Test
    public void telnet() {
        DetectTaskModel telnet = run("127.0.0.1", "127.0.0.1", "Telnet");
        assertEquals(0, telnet.getDetectResult());
        // Ports 80 and 443 are the ones reported, both open on loopback.
        assertEquals("域名: 127.0.0.1\n端口: \n80    open    #ms\n443    open    #ms", text(telnet));
    }

    @Test
    public void mtu() {
        DetectTaskModel mtu = run("10.203.1.2", "10.203.1.2", "Mtu");
        assertEquals(0, mtu.getDetectResult());
        // Compared unmasked: the value has no decimal part.
        assertEquals("1450bytes", mtu.getDetectResultText());
    }

    @Test
    public void httpAddsTheSchemeAndFetches() {
        DetectTaskModel http = run("www.site.test/Report/GetUserIp", URL, "Http");
        assertEquals(0, http.getDetectResult());
        String text = text(http);
        assertTrue(text, text.startsWith("网址: http://www.site.test/Report/GetUserIp\n用时: #ms\n速度: #kbps"
                + "\nHTTP状态: 200\n下载大小: 0.0KB\n"));
        assertTrue(text, text.contains("\n跳转: 否\n返回Header: \n\nHTTP/1.1 200 OK\n"));
        assertTrue(text, text.contains("\nContent-length: 18"));
        assertTrue(text, text.contains("\n服务器: stand-in\n校验服务器: stand-in\n"));
    }

    @Test
    public void host() {
        DetectTaskModel host = run(URL, URL, "Host");
        assertEquals(0, host.getDetectResult());
        assertEquals("127.0.0.1 www.site.test", host.getDetectResultText());
    }

    @Test
    public void deviceInfo() {
        DetectTaskModel device = run(URL, URL, "DeviceInfo");
        assertEquals(0, device.getDetectResult());
        // Expects the test environment to report SDK level 35.
        assertTrue(device.getDetectResultText(), device.getDetectResultText().startsWith("品牌: " + Build.BRAND
                + "\n型号: " + Build.MODEL + "\nSDK版本: 35\n系统版本: " + Build.VERSION.RELEASE + "\n"));
    }

    @Test
    public void location() {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off so the report says it is closed and takes the network fix instead.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(113.5);
        fix.setLatitude(22.5);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        DetectTaskModel location = run(URL, URL, "Location");
        assertEquals(0, location.getDetectResult());
        assertEquals("GPS状态: 已关闭\n经度: 113.5\n纬度: 22.5", location.getDetectResultText());
    }

    @Test
    public void web() {
        // With nothing to open http links there is no default browser.
        assertTrue(run(URL, URL, "Web").getDetectResultText().startsWith("默认浏览器: *\n"));

        installBrowsers();
        DetectTaskModel web = run(URL, URL, "Web");
        assertEquals(0, web.getDetectResult());
        String text = web.getDetectResultText();
        assertTrue(text, text.startsWith("默认浏览器: org.example.web\nWebView默认UserAgent: "));
        assertTrue(text, text.contains("\n已安装浏览器:\n   "));
        // Both installed apps appear, the https-only one included.
        assertTrue(text, text.contains("   org.example.app") && text.contains("   org.example.web"));
    }

    @Test
    public void aFinishedRoutineKeepsItsResultWhenStoppedAndRunsAgainFromAnEmptyResult() {
        Routine routine = Routine.create(new String[]{"DeviceInfo"}, TaskInfo.create(URL, URL, new int[]{80}, null, null, null),
                System.currentTimeMillis());
        // The same Routine object runs twice; a result of size 1 after the second run shows that a
        // restart starts from an empty result instead of adding to the first.
        for (int run = 0; run < 2; run++) {
            RoutineManager.startRoutine(routine);
            Host.idleUntil("routine", () -> routine.getState() == Routine.STATE_FINISH, 60000);
            // Stopping an already finished routine must not change its state or drop its result.
            RoutineManager.stopRoutine(routine);
            assertEquals(Routine.STATE_FINISH, routine.getState());
            assertEquals(1, routine.getResult().mTaskResults.size());
        }
    }

    @Test
    public void theStoredSuccessFlagFollowsTheTasks() {
        installBrowsers();
        runStored(URL, URL, "Location", "Web", "Host");
        // Telnet to a host that does not resolve makes this routine not all-successful.
        runStored(URL, "unknown.site.test", "Telnet");
        List<UrlDetectRoutineModel> stored = RoutineStorage.getInstance().queryNext(null, 2);
        // The assertions expect the most recent routine first: the Telnet run at index 0, the
        // three passing tasks at index 1.
        assertFalse(stored.get(0).isAllSuccess());
        assertTrue(stored.get(1).isAllSuccess());
    }
}
