package com.tencent.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.huatuo.protocol.BodyProtocol;
import com.tencent.huatuo.protocol.DNSQueryProtocol;
import com.tencent.huatuo.protocol.ProtocolBase;
import com.tencent.huatuo.protocol.ProtocolExecutor;
import com.tencent.huatuo.protocol.ProtocolFactory;
import com.tencent.huatuo.protocol.ServerProtocol;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The branches of the app's server exchanges that the task and screen tests do not reach, against the replacement server. */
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

    @Test
    public void serverCheckKeepsUnknownWhenTheSiteCannotBeFetched() {
        // A site the server cannot fetch leaves the placeholder.
        ServerProtocol.ServerProtocolResult unknown = (ServerProtocol.ServerProtocolResult)
                exchange(ProtocolFactory.PROTOCOL_SERVER, "http://nowhere.invalid/");
        assertEquals("未知", unknown.mServer);
    }

    @Test
    public void outDnsQueryTurnsTheNullAnswerIntoNoAddress() {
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
