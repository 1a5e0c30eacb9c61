/*
 * Checks the low-level probes and the shell runner that the diagnosis tasks depend on. Each probe
 * is built, run with start(), and then read through its getters. Telnet is tried against an open
 * port, a port freed a moment before, and a name that does not resolve. DnsResolve is tried
 * against an explicit server and the system resolver. Http is tried against a local HttpServer
 * that serves an absolute redirect, a redirect to itself and a relative redirect. LinuxShell is
 * tried with heavy standard-error output and an abort-then-reset cycle.
 */
package com.tencent.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tencent.huatuo.net.DnsResolve;
import com.tencent.huatuo.net.Http;
import com.tencent.huatuo.net.Telnet;
import com.tencent.huatuo.tool.shell.CommandResult;
import com.tencent.huatuo.tool.shell.LinuxShell;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The measurements the diagnosis tasks rest on, against this machine's stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {

    /**
     * The probe is started before it is returned, and callers assert on it straight away, so
     * start() is expected to have finished the whole probe by the time it returns.
     */
    private static Telnet telnet(String host, int port) {
        Telnet telnet = new Telnet(host, port);
        telnet.start();
        return telnet;
    }

    private static DnsResolve resolve(String host, InetAddress dns) {
        // A null dns picks the one-argument constructor, and the DNS test passes null to cover the
        // system resolver.
        DnsResolve resolve = dns == null ? new DnsResolve(host) : new DnsResolve(host, dns);
        resolve.start();
        return resolve;
    }

    @Test
    public void telnetTellsOpenRefusedAndUnresolvable() throws Exception {
        // Something must be listening on loopback port 80 for this connect to succeed; a
        // successful connect reports error 0.
        Telnet open = telnet("127.0.0.1", 80);
        assertTrue(open.isConnected());
        assertEquals(0, open.getError());

        int closedPort;
        // Binding port 0 makes the OS choose a free port. Closing the socket when the try block
        // ends leaves a port with no listener, so the connect below is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Telnet refused = telnet("127.0.0.1", closedPort);
        assertFalse(refused.isConnected());
        // A refused connect is not connected but still reports error 0, while a name that cannot
        // be resolved reports 3. Only the error code tells the two failures apart.
        assertEquals(0, refused.getError());

        Telnet unknown = telnet("unknown.site.test", 80);
        assertFalse(unknown.isConnected());
        assertEquals(3, unknown.getError());
    }

    @Test
    public void shellDrainsStandardErrorAndRunsAgainAfterAbortAndReset() throws Exception {
        // The script writes 200000 bytes to standard error before printing "done". If exec read
        // only standard output, the child could block on a full error pipe and never reach the
        // echo.
        File script = File.createTempFile("stderr", ".sh");
        script.deleteOnExit();
        Files.write(script.toPath(), "head -c 200000 /dev/zero >&2\necho done\n".getBytes("UTF-8"));
        LinuxShell shell = LinuxShell.create();
        assertEquals("done\n", shell.exec("sh " + script).getText());

        // abort() is followed by reset(), and the next exec must succeed with exit code 0, so the
        // pair has to leave the shell usable again.
        shell.abort();
        shell.reset();
        CommandResult again = shell.exec("echo again");
        assertEquals("again\n", again.getText());
        assertEquals(0, again.getExitCode());
    }

    @Test
    public void dnsResolveAsksTheGivenServerOrTheSystem() throws Exception {
        List<String> loopback = Collections.singletonList("127.0.0.1");
        InetAddress server = InetAddress.getByName("127.0.0.2");
        for (InetAddress dns : new InetAddress[]{server, null}) {
            DnsResolve known = resolve("www.site.test", dns);
            assertEquals(0, known.getError());
            assertEquals(loopback, known.getAddresses());

            DnsResolve unknown = resolve("unknown.site.test", dns);
            assertEquals(3, unknown.getError());
            // A failed lookup gives an empty list, not null.
            assertTrue(unknown.getAddresses().isEmpty());
        }
    }

    @Test
    public void httpFollowsARedirectHopByHopAndTellsAnUnknownHost() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 lets the server use its default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/go", exchange -> {
            exchange.getResponseHeaders().set("Location", "http://www.site.test/Report/GetUserIp");
            // A response length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/loop", exchange -> {
            // The Location header is built from the real local port, so every hop lands back on
            // /loop and following the redirect never ends on its own.
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/loop");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/relative", exchange -> {
            // A bare path with a 301 must be resolved against this server, which is why the
            // relative probe's body is "ok".
            exchange.getResponseHeaders().set("Location", "/Report/GetUserIp");
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        server.createContext("/Report/GetUserIp", exchange -> {
            // The declared length of 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        Http http = new Http(site + "/go", Host.app());
        Http loop = new Http(site + "/loop", Host.app());
        Http relative = new Http(site + "/relative", Host.app());
        // All three probes run inside try so the server stops even if one of them throws. Every
        // assertion afterwards reads results that start() has already stored.
        try {
            http.start();
            loop.start();
            relative.start();
        } finally {
            server.stop(0);
        }
        assertEquals(0, http.getError());
        assertTrue(http.isJumped());
        assertEquals(200, http.getCode());
        assertEquals("{\"ip\":\"127.0.0.1\"}", http.getDataText());
        List<String> hops = http.getHeaders();
        // Each hop records one header entry holding its status line and headers: first the 302
        // from /go, then the 200 from the target.
        assertEquals(2, hops.size());
        assertTrue(hops.get(0), hops.get(0).contains("HTTP/1.1 302 "));
        assertTrue(hops.get(0), hops.get(0).contains("Location: http://www.site.test/Report/GetUserIp"));
        assertTrue(hops.get(1), hops.get(1).contains("HTTP/1.1 200 OK"));

        // A redirect loop ends in an error instead of following for ever.
        assertEquals(13, loop.getError());
        // A relative Location is resolved against the hop that gave it.
        assertEquals(0, relative.getError());
        assertEquals("ok", relative.getDataText());

        // An unresolvable host fails before any response arrives, so it reports error 3 and
        // records no hop headers.
        Http unknown = new Http("http://unknown.site.test/", Host.app());
        unknown.start();
        assertEquals(3, unknown.getError());
        assertTrue(unknown.getHeaders().isEmpty());
    }
}
