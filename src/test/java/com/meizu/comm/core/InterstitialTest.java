package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.Module;
import com.sigmob.windad.fullscreenvideo.WindFullScreenVideoAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

// InterstitialAdManager is a singleton: the first test gets no config, so the second makes the first interstitial load.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InterstitialTest {

    /** One AdServer for the class, so reports sent late by one test still reach AdServer.LOG. */
    private static HttpServer http;
    /**
     * A new module instance for each test, keyed by "t".
     */
    private Module module;

    @Before
    public void setUp() throws Exception {
        // The first test starts the shared server; later ones point the SDK back at it, because a0
        // repoints it.
        if (http == null) {
            http = TestServer.start("stubs/server/config");
        } else {
            TestServer.point(http);
        }
        // A fresh Activity for each test becomes AppConfig's context.
        AppConfig.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        module = TestServer.module("t");
    }

    /** Robolectric drops queued main-thread work between tests: let the adapters' pending loads finish. */
    @After
    public void settle() throws Exception {
        // Twenty steps give the adapters' queued callbacks time to run before Robolectric resets.
        for (int i = 0; i < 20; i++) TestServer.step();
    }

    @AfterClass
    public static void stopServer() {
        http.stop(0);
    }

    @Test
    public void a0_lateConfigReplyOfATimedOutLoadDoesNotAnswerTheNextLoad() throws Exception {
        // Each config reply is an error held back until the test lets it go: the first one until its load has
        // timed out (10 s) and a second load is waiting for its own reply.
        final CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
        final AtomicInteger requests = new AtomicInteger();
        // Loopback only, and port 0 takes any free port.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A pool, because a handler blocked on the first latch must not stall the second request.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            boolean config = exchange.getRequestURI().getPath().equals("/config");
            try {
                // Only the first config request waits on first; any later one waits on second.
                if (config) (requests.incrementAndGet() == 1 ? first : second).await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Config requests get an error body and all other paths get "{}", so reports still
            // succeed.
            byte[] reply = (config ? "{\"code\":500,\"message\":\"error\"}" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        slow.start();
        TestServer.point(slow);
        try {
            ControlItem item = TestServer.item(SType.ScreenAd, "I1");
            String fail = "play fail: type=ScreenAd unit=I1 msg=No AD config obtained.[200103]";
            module.loadScreenAd(Collections.singletonList(item));
            // The first load fails only after its config wait times out, so this wait must outlast
            // 10 s.
            TestServer.idleUntil(() -> count(fail) == 1);
            module.loadScreenAd(Collections.singletonList(item));
            // The second request must reach the server before the first reply is let go.
            TestServer.idleUntil(() -> requests.get() == 2);
            first.countDown();
            for (int i = 0; i < 20; i++) TestServer.step();
            // The late first reply produces no second failure.
            assertEquals(1, count(fail));
            second.countDown();
            // Only the reply to the second request ends the second load.
            TestServer.idleUntil(() -> count(fail) == 2);
        } finally {
            // Both latches are released so that the handler threads can finish before the server
            // stops.
            first.countDown();
            second.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void a_sigmobOnlyBlockLoadsAndShowsThroughMZModule() throws Exception {
        ControlItem item = load("I3");
        assertTrue(module.isLoadReady(item));
        assertTrue(module.playScreenAd(0, item));
        TestServer.stepUntil(() -> TestServer.logged("play success: type=ScreenAd unit=I3"));
        // Both report events must carry the Sigmob token "sig-i3".
        TestServer.stepUntil(() -> reports("\"05\"", "sig-i3").size() > 0 && reports("\"07\"", "sig-i3").size() > 0);
    }

    @Test
    public void b_showFailureReachesPlayFailureAndANewPreload() throws Exception {
        ControlItem item = load("I3");
        // The SDK drops its cached ad (as on expiry) while the adapter still reads it as ready.
        Field loaded = WindFullScreenVideoAd.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        ((Set<?>) loaded.get(WindFullScreenVideoAd.sharedInstance())).clear();
        assertTrue(module.playScreenAd(0, item));
        TestServer.stepUntil(() -> TestServer.logged("play fail: type=ScreenAd unit=I3 msg=The AD nor in place[6001]"));
        // Only a new load call makes the SDK ready again.
        TestServer.stepUntil(() -> WindFullScreenVideoAd.sharedInstance().isReady("sigPosI3"));
        assertFalse(TestServer.logged("play success: type=ScreenAd unit=I3"));
    }

    @Test
    public void c_priorPlatformWithLowestPriorityIsPickedBeforeGenericOnes() throws Exception {
        // I5: Oneway generic, Mintegral prior priority 2, Toutiao prior priority 1.
        ControlItem item = load("I5");
        // The test waits until all three are ready, so the pick is not decided by which one loaded
        // first.
        TestServer.stepUntil(() -> reports("\"04\"", "ow-i5").size() > 0 && reports("\"04\"", "mtg-i5").size() > 0
                && reports("\"04\"", "tt-i5").size() > 0);
        assertTrue(module.playScreenAd(0, item));
        TestServer.stepUntil(() -> TestServer.logged("play success: type=ScreenAd unit=I5"));
        TestServer.stepUntil(() -> reports("\"14\"", "\"I5\"").size() > 0);
        // Every "14" report for I5 is Toutiao's. Unlike the banner test, the lower priority number
        // wins here.
        assertEquals(reports("\"14\"", "\"I5\""), reports("\"14\"", "tt-i5"));
    }

    @Test
    public void d_noFillFromEveryPlatformGivesOnNoAd() throws Exception {
        // I4: GDT and Mintegral_CY, both with an empty unit id.
        module.loadScreenAd(Collections.singletonList(TestServer.item(SType.ScreenAd, "I4")));
        // Empty unit ids make both platforms fail, so the load fails with no fill.
        TestServer.stepUntil(() -> TestServer.logged("load fail: type=ScreenAd unit=I4 msg=No ad fill."));
    }

    private ControlItem load(String unit) throws Exception {
        ControlItem item = TestServer.item(SType.ScreenAd, unit);
        module.loadScreenAd(Collections.singletonList(item));
        TestServer.stepUntil(() -> TestServer.logged("load success: type=ScreenAd unit=" + unit));
        return item;
    }

    /** How often the host logged the line msg. */
    private static long count(String msg) {
        // An exact match on the host's TOMATOLOG tag; a line that only contains msg does not
        // count.
        return ShadowLog.getLogsForTag("TOMATOLOG").stream().filter(item -> item.msg.equals(msg)).count();
    }

    /** The REPORT lines of an event ("\"05\"") that contain the given part. */
    private static List<String> reports(String event, String part) throws Exception {
        return TestServer.reports("\"event\":" + event, part);
    }
}
