/*
 * Tests how JSONFactoryV2.makeCall treats replies and URLs, mostly against a canned JDK HTTP
 * server on a free local port. A call counts as successful only with status code 0 and a body. A
 * status 7 reply marks the app version unsupported and keeps later calls from the network. Wrapped
 * calls get the token, client and user parameters added. The photoapp.server property replaces the
 * scheme, host and port of every URL. serve() starts the canned server and points the property at
 * it, call() builds and runs a ServerCall, and tearDown() stops the server and points the property
 * back at Host's server.
 */
package com.galtatec.PhotoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationController;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.StaticData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** Network rules, through JSONFactoryV2: success, status 7, wrap, and the photoapp.server setting. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
    /**
     * Set only by serve(); stays null in tests that never call it, which is why tearDown checks
     * it.
     */
    private HttpServer canned;
    /**
     * URIs the canned server received, in arrival order. The handler runs on the server's thread,
     * so it adds under this list's lock. JUnit makes a new instance per test, so each test starts
     * with it empty.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.prepareDevice();
        // Stamps the last app-info check with the current time so a gated call does not make its
        // own app-info request first, which would add to the request counts asserted below.
        java.lang.reflect.Field f = JSONFactoryV2.class.getDeclaredField("lastAppInfoCheck");
        f.setAccessible(true);
        ((AtomicLong) f.get(null)).set(TimeUtil.now());
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the port at once, so the next test's server can bind.
        if (canned != null) canned.stop(0);
        // Also undoes serverSettingRewritesTheUrl's clearProperty, so later tests reach Host's
        // server again.
        System.setProperty("photoapp.server", Host.server().baseUrl());
    }

    @Test
    public void successNeedsStatusZeroAndABody() throws Exception {
        String[] me = Host.account("Rule Owner", "rule.owner@example.com", "secret1");
        Host.signIn(me, null);
        // Against Host's server: status 0 with a body, so the call succeeds.
        assertTrue(NotificationController.get(null).isCallSuccessful());
        ServerCall noAlbum = UserController.joinEvent("NO-SUCH-CODE", null);
        // An unknown access code gets a body with status 4, and that alone makes the call
        // unsuccessful.
        assertEquals(4, noAlbum.getStatusCode());
        assertFalse(noAlbum.isCallSuccessful());
        serve("");
        ServerCall empty = call(false);
        // The request did reach the server; it fails only because the 200 reply has no body.
        assertEquals(1, requests.size());
        assertFalse(empty.isCallSuccessful());
    }

    @Test
    public void statusSevenStopsLaterCalls() throws Exception {
        serve("{\"status\":[{\"code\":7,\"sev\":\"error\",\"text\":\"App version is not supported\"}]}");
        try {
            assertEquals(7, call(false).getStatusCode());
            assertFalse(StaticData.appData().versionSupported());
            // The second call must not reach the server: the count stays 1 and the call gets no
            // response.
            ServerCall later = call(false);
            assertEquals(1, requests.size());
            assertEquals(null, later.getResponse());
        } finally {
            // StaticData is shared by every later test, so the supported flag is restored even
            // when an assertion fails.
            StaticData.appData().setCurrentVersionSupported(true);
        }
    }

    @Test
    public void wrapAddsTokenAndClient() throws Exception {
        String[] me = Host.account("Wrap Owner", "wrap.owner@example.com", "secret1");
        Host.signIn(me, null);
        serve("{\"status\":[{\"code\":0}]}");
        assertTrue(call(true).isCallSuccessful());
        // Expected order: the call's own q=1, then oauth_token (me[1]), client_id, an optional
        // app_version_code and user_id (me[0]). The actual URI is the failure message.
        assertTrue(requests.get(0), requests.get(0).matches("/api/rules\\?q=1&oauth_token=" + me[1] + "&client_id=photo_android(&app_version_code=[^&]+)?&user_id=" + me[0]));
        call(false);
        // Without wrap, only the call's own parameter goes out. The path stays /api/rules although
        // the host was replaced.
        assertEquals("/api/rules?q=1", requests.get(1));
    }

    @Test
    public void serverSettingRewritesTheUrl() throws Exception {
        System.setProperty("photoapp.server", "http://127.0.0.1:8123");
        // Only scheme, host and port change; the path and the query last_id=5 stay as they were.
        assertEquals("http://127.0.0.1:8123/api/notification/?last_id=5", JSONFactoryV2.uri("https://api.pictures.example/api/notification/?last_id=5").toString());
        System.clearProperty("photoapp.server");
        // With the property cleared, the URL is used unchanged.
        assertEquals("https://api.pictures.example/api/notification/?last_id=5", JSONFactoryV2.uri("https://api.pictures.example/api/notification/?last_id=5").toString());
    }

    /** A JDK server standing where the local server would never give this reply; the app is pointed at it. */
    private void serve(String body) throws Exception {
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", ex -> {
            synchronized (requests) { requests.add(ex.getRequestURI().toString()); }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the JDK server there is no body (0 would mean chunked), so an
            // empty string gives a reply with no body at all.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        canned.start();
        // Every later makeCall in the test goes to this server instead of the host in its url.
        System.setProperty("photoapp.server", "http://127.0.0.1:" + canned.getAddress().getPort());
    }

    private static ServerCall call(boolean wrapped) throws Exception {
        // The double-brace subclass sets ServerCall's fields directly in an instance initializer.
        ServerCall call = new ServerCall() {{
            url = "https://api.pictures.example/api/rules";
            wrap = wrapped;
            parameters.add(new StringParameter("q", "1"));
        }};
        // The callers read requests and the call's result right after this, so they rely on
        // makeCall finishing the exchange before it returns.
        JSONFactoryV2.makeCall(call);
        return call;
    }
}
