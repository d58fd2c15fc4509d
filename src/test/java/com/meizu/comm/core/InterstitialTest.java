package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.quavoto.module.products.MZModule;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.ProductConfig;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

// InterstitialAdManager is a singleton: the first test makes the first interstitial load.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InterstitialTest {

    /** One AdServer for the class, so reports sent late by one test still reach AdServer.LOG. */
    private static HttpServer http;
    private static List<String> log;
    private Module m;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        if (http == null) {
            Class<?> server = Class.forName("AdServer");
            http = (HttpServer) server.getMethod("start", int.class, String.class).invoke(null, 0, "stubs/server/config");
            log = (List<String>) server.getField("LOG").get(null);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (pi.applicationInfo.metaData == null) pi.applicationInfo.metaData = new Bundle();
        pi.applicationInfo.metaData.putString("ADS_SERVER_URL", "http://127.0.0.1:" + http.getAddress().getPort());
        AppConfig.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        m = MZModule.getInstance();
        ProductConfig cfg = new ProductConfig();
        cfg.mAppId = "t";
        m.setConfig(cfg);
        m.doApplicationOnCreate(app);
    }

    /** Robolectric drops queued main-thread work between tests: let the adapters' pending loads finish. */
    @After
    public void settle() throws Exception {
        for (int i = 0; i < 20; i++) step();
    }

    @AfterClass
    public static void stopServer() {
        http.stop(0);
    }

    @Test
    public void a_sigmobOnlyBlockLoadsAndShowsThroughMZModule() throws Exception {
        ControlItem item = load("I3");
        assertTrue(m.isLoadReady(item));
        assertTrue(m.playScreenAd(0, item));
        await(() -> logged("play success: type=ScreenAd unit=I3"));
        await(() -> reports("\"05\"", "sig-i3").size() > 0 && reports("\"07\"", "sig-i3").size() > 0);
    }

    @Test
    public void b_showFailureReachesPlayFailureAndANewPreload() throws Exception {
        ControlItem item = load("I3");
        // The SDK drops its cached ad (as on expiry) while the adapter still reads it as ready.
        Field loaded = WindFullScreenVideoAd.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        ((Set<?>) loaded.get(WindFullScreenVideoAd.sharedInstance())).clear();
        assertTrue(m.playScreenAd(0, item));
        await(() -> logged("play fail: type=ScreenAd unit=I3 msg=The AD nor in place[6001]"));
        // Only a new load call makes the SDK ready again.
        await(() -> WindFullScreenVideoAd.sharedInstance().isReady("sigPosI3"));
        assertFalse(logged("play success: type=ScreenAd unit=I3"));
    }

    @Test
    public void c_priorPlatformWithLowestPriorityIsPickedBeforeGenericOnes() throws Exception {
        // I5: Oneway generic, Mintegral prior priority 2, Toutiao prior priority 1.
        ControlItem item = load("I5");
        await(() -> reports("\"04\"", "ow-i5").size() > 0 && reports("\"04\"", "mtg-i5").size() > 0
                && reports("\"04\"", "tt-i5").size() > 0);
        assertTrue(m.playScreenAd(0, item));
        await(() -> logged("play success: type=ScreenAd unit=I5"));
        await(() -> reports("\"14\"", "\"I5\"").size() > 0);
        assertEquals(reports("\"14\"", "\"I5\""), reports("\"14\"", "tt-i5"));
    }

    @Test
    public void d_noFillFromEveryPlatformGivesOnNoAd() throws Exception {
        // I4: GDT and Mintegral_CY, both with an empty unit id.
        m.loadScreenAd(Collections.singletonList(item("I4")));
        await(() -> logged("load fail: type=ScreenAd unit=I4 msg=No ad fill."));
    }

    private static ControlItem item(String unit) {
        ControlItem item = new ControlItem();
        item.mType = SType.ScreenAd;
        item.mUnitParam = unit;
        return item;
    }

    private ControlItem load(String unit) throws Exception {
        ControlItem item = item(unit);
        m.loadScreenAd(Collections.singletonList(item));
        await(() -> logged("load success: type=ScreenAd unit=" + unit));
        return item;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) step();
        assertTrue(done.call());
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }

    private static boolean logged(String msg) {
        for (ShadowLog.LogItem li : ShadowLog.getLogsForTag("TOMATOLOG")) {
            if (li.msg.equals(msg)) return true;
        }
        return false;
    }

    /** The REPORT lines of an event ("\"05\"") that contain the given part. */
    private static List<String> reports(String event, String part) {
        List<String> found = new ArrayList<>();
        synchronized (log) {
            for (String line : log) {
                if (line.startsWith("REPORT") && line.contains("\"event\":" + event) && line.contains(part)) found.add(line);
            }
        }
        return found;
    }
}
