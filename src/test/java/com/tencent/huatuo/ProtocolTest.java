package com.tencent.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.huatuo.core.routine.Routine;
import com.tencent.huatuo.core.task.ip.DNSTool;
import com.tencent.huatuo.core.task.ip.IpInfo;
import com.tencent.huatuo.core.task.ip.IpInfoTool;
import com.tencent.huatuo.protocol.BodyProtocol;
import com.tencent.huatuo.protocol.DNSQueryProtocol;
import com.tencent.huatuo.protocol.OutIpProtocol;
import com.tencent.huatuo.protocol.ProtocolBase;
import com.tencent.huatuo.protocol.ProtocolExecutor;
import com.tencent.huatuo.protocol.ProtocolFactory;
import com.tencent.huatuo.protocol.ServerProtocol;
import com.tencent.huatuo.protocol.ShareProtocol;
import com.tencent.huatuo.protocol.VerProtocol;
import com.tencent.huatuo.service.ProtocolService;
import com.tencent.huatuo.storage.RoutineStorage;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's server exchanges, each as the app starts it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private static final Object NOTHING = new Object();

    /** Runs a blocking call off the main thread and idles the main looper, where Volley delivers, until it returns. */
    private static <T> T offMain(Callable<T> call) {
        AtomicReference<Object> result = new AtomicReference<>(NOTHING);
        Thread worker = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                result.set(e);
            }
        });
        worker.start();
        Host.idleUntil("the server's answer", () -> result.get() != NOTHING, 20000);
        assertTrue(String.valueOf(result.get()), !(result.get() instanceof Exception));
        @SuppressWarnings("unchecked") T t = (T) result.get();
        return t;
    }

    private static Object exchange(int id, Object param) {
        ProtocolBase protocol = ProtocolFactory.create(id);
        protocol.setRequestParam(param);
        return offMain(() -> ProtocolExecutor.getInstance().startWithResult(protocol));
    }

    private static <T> ProtocolBase.ProtocolListener<T> into(AtomicReference<Object> answer) {
        return new ProtocolBase.ProtocolListener<T>() {
            @Override
            public void onDeliverResponse(T response) {
                answer.set(response);
            }

            @Override
            public void onDeliverError(int errorCode) {
                answer.set(errorCode);
            }
        };
    }

    @Test
    public void latestVersion() {
        AtomicReference<Object> answer = new AtomicReference<>();
        ProtocolService.getInstance().getLatestVer(into(answer));
        Host.idleUntil("the version", () -> answer.get() != null, 20000);
        VerProtocol.VerProtocolResult ver = (VerProtocol.VerProtocolResult) answer.get();
        assertEquals(30, ver.mBuildVer);
        assertEquals("2.0.0.30", ver.mNameVer);
    }

    @Test
    public void sharedResultIsServedBackAtTheReturnedLink() throws Exception {
        Routine.RoutineResult result = new Routine.RoutineResult();
        result.mRoutineId = "share-" + System.nanoTime();
        result.mAppId = "app";
        result.mUrl = "www.site.test";
        result.mTime = System.currentTimeMillis();
        RoutineStorage.getInstance().add(result);

        AtomicReference<Object> answer = new AtomicReference<>();
        ProtocolService.getInstance().getShareUrl(result.mRoutineId, into(answer));
        Host.idleUntil("the share link", () -> answer.get() != null, 20000);
        ShareProtocol.ShareProtocolResult share = (ShareProtocol.ShareProtocolResult) answer.get();
        assertEquals(0, share.mRet);
        try (InputStream in = new URL(share.mUrl).openStream()) {
            assertEquals(RoutineStorage.getInstance().get(result.mRoutineId),
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void ipInfoOfAPrivateAndAPublicAddress() {
        IpInfo local = offMain(() -> IpInfoTool.getIpInfo("127.0.0.1"));
        assertEquals("私网ip地址", local.mCountry);
        IpInfo dns = offMain(() -> IpInfoTool.getIpInfo("114.114.114.114"));
        assertEquals("中国", dns.mCountry);
        assertEquals("江苏", dns.mProvince);
        assertEquals("电信", dns.mIsp);
    }

    @Test
    public void outIp() {
        assertEquals("127.0.0.1", ((OutIpProtocol.OutIpProtocolResult) exchange(ProtocolFactory.PROTOCOL_OUT_IP, null)).mIp);
    }

    @Test
    public void serverCheckGivesTheServerHeaderOrKeepsUnknown() {
        ServerProtocol.ServerProtocolResult found = (ServerProtocol.ServerProtocolResult)
                exchange(ProtocolFactory.PROTOCOL_SERVER, "http://app.example/Report/GetUserIp");
        assertEquals("stand-in", found.mServer);
        // A site the server cannot fetch leaves the placeholder.
        ServerProtocol.ServerProtocolResult unknown = (ServerProtocol.ServerProtocolResult)
                exchange(ProtocolFactory.PROTOCOL_SERVER, "http://nowhere.invalid/");
        assertEquals("未知", unknown.mServer);
    }

    @Test
    public void outDnsIpAndTheNullAnswer() {
        assertEquals("127.0.0.1", offMain(DNSTool::getOutDnsIp));
        DNSQueryProtocol.DNSQueryProtocolResult refused = (DNSQueryProtocol.DNSQueryProtocolResult)
                exchange(ProtocolFactory.PROTOCOL_DNS_QUERY, "-not-a-name-");
        assertNull(refused.mOutDnsIp);
    }

    @Test
    public void bodyOfAPage() {
        BodyProtocol.BodyProtocolResult body = (BodyProtocol.BodyProtocolResult)
                exchange(ProtocolFactory.PROTOCOL_BODY, "http://app.example/Report/GetUserIp");
        assertEquals("{\"ip\":\"127.0.0.1\"}", body.html);
    }

    @Test
    public void anHttpErrorGivesNoResult() {
        // The server answers 502 when it cannot fetch the page asked for.
        assertNull(exchange(ProtocolFactory.PROTOCOL_BODY, "http://nowhere.invalid/"));
    }
}
