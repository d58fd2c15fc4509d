package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.meizu.ads.AdSlot;
import com.meizu.ads.banner.BannerAd;
import com.meizu.ads.banner.BannerAdListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.quavoto.module.products.MZModule;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.DisplayInfo;
import com.quavoto.plugins.module.BannerUtil;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.Module;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BannerTest {

    private HttpServer server;
    private Activity activity;
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Starts AdServer (default package, reached by reflection) on the config dir and points the SDK at it. */
    private void serve(String dir) throws Exception {
        server = (HttpServer) Class.forName("AdServer").getMethod("start", int.class, String.class).invoke(null, 0, dir);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (pi.applicationInfo.metaData == null) pi.applicationInfo.metaData = new Bundle();
        pi.applicationInfo.metaData.putString("ADS_SERVER_URL", "http://127.0.0.1:" + server.getAddress().getPort());
        AdSession.init(app, "t");
        ConfigManager.getInstance().removeConfig(5);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Serves an adType 5 reply holding the given blocks. */
    private void serveBlocks(String... blocks) throws Exception {
        File dir = Files.createTempDirectory("banner").toFile();
        Files.write(new File(dir, "5.json").toPath(), ("{\"code\":100,\"message\":\"ok\",\"config\":{\"adList\":["
                + String.join(",", blocks) + "]}}").getBytes(StandardCharsets.UTF_8));
        serve(dir.getPath());
    }

    private static String block(String id, String prior, String normal) {
        return "{\"blockId\":\"" + id + "\",\"priorPlatforms\":[" + prior + "],\"normalPlatforms\":[" + normal + "]}";
    }

    private static String entry(String name, String token, int priority, double price, int dailyCap) {
        return "{\"name\":\"" + name + "\",\"adCode\":\"" + name + "\",\"sourceKey\":\"" + name + "\",\"appId\":\"app\""
                + ",\"appKey\":\"app\",\"token\":\"" + token + "\",\"thirdBlockId\":\"" + token + "\",\"platformId\":\""
                + token + "\",\"priority\":" + priority + ",\"price\":" + price + ",\"sortOrder\":" + dailyCap + "}";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private BannerAd banner(final String block, ViewGroup container) {
        AdSlot slot = new AdSlot.Builder().setBlockId(block).setInterval(30).build();
        return new BannerAd(activity, container, slot, new BannerAdListener() {
            @Override public void onAdLoaded() { events.add(block + " loaded"); }
            @Override public void onNoAd(int code, String msg) { events.add(block + " noAd " + code); }
            @Override public void onAdShow() { events.add(block + " show"); }
            @Override public void onAdClicked() { }
            @Override public void onAdClosed() { }
            @Override public void onAdError(int code, String msg) { events.add(block + " error " + code + " " + msg); }
        });
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    private void await(final String event) throws Exception {
        await(() -> events.contains(event));
    }

    @Test
    public void bannerJobThroughMZModule() throws Exception {
        serve("stubs/server/config");
        AppConfig.setContext(activity);
        // serve() started the session; doApplicationOnCreate is left to MZModuleTest, which needs
        // to be the first to register the lifecycle callbacks.
        Module m = MZModule.getInstance();
        ControlItem item = new ControlItem();
        item.mType = SType.Banner;
        item.mUnitParam = "B1";
        m.loadBannerAd(Collections.singletonList(item));
        await(() -> logged("load success: type=Banner unit=B1"));
        assertTrue(m.isLoadReady(item));

        m.playBannerAd(0, new DisplayInfo(), item);
        await(() -> logged("play success: type=Banner unit=B1"));
        FrameLayout container = BannerUtil.getContainer();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof UnifiedBannerView);
        assertTrue(container.getChildAt(0).isShown());
        assertSame(activity.getWindow().getDecorView(), container.getRootView());
    }

    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TOMATOLOG")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void priorPlatformsByPriorityBeforeNormalOnes() throws Exception {
        serveBlocks(block("P", entry("GDT", "gP", 5, 0, 0) + "," + entry("Baidu", "bP", 9, 0, 0),
                entry("Toutiao", "tP", 0, 2.0, 0)));
        final FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        BannerAd ad = banner("P", host);
        ad.loadAd();
        // Each adapter reports "04" when it turns ready.
        final List<String> log = serverLog();
        await(() -> log.stream().filter(l -> l.contains("\"04\"") && l.contains("\"bindingId\":\"P\"")).count() == 3);

        // Baidu (priority 9), then GDT (5), then the normal Toutiao; a shown platform leaves state 11.
        for (final String view : new String[]{"CloseableBannerView", "UnifiedBannerView", "View"}) {
            final long shows = events.stream().filter("P show"::equals).count();
            ad.showAd();
            await(() -> events.stream().filter("P show"::equals).count() > shows);
            assertEquals(view, host.getChildAt(0).getClass().getSimpleName());
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> serverLog() throws Exception {
        return (List<String>) Class.forName("AdServer").getField("LOG").get(null);
    }

    @Test
    public void platformAtItsDailyCapIsNotShowableWithinTheDay() throws Exception {
        serveBlocks(block("C", entry("GDT", "gC", 1, 0, 1), ""));
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        BannerAd ad = banner("C", host);
        ad.loadAd();
        await("C loaded");
        ad.showAd();
        await("C show");

        // The reload recreates the platforms; today's count survives it.
        ad.loadAd();
        await("C noAd 2002");
        assertFalse(ad.isReady());
    }

    @Test
    public void displayFailureReachesOnAdErrorAndUnbindsThePlatform() throws Exception {
        // Blocks F and G share one Baidu platform; a ListView refuses the banner's views.
        String baidu = entry("Baidu", "bF", 1, 0, 0);
        serveBlocks(block("F", baidu, ""), block("G", baidu, ""));
        BannerAd f = banner("F", new ListView(activity));
        BannerAd g = banner("G", new FrameLayout(activity));
        f.loadAd();
        await("F loaded");
        g.loadAd();
        await("G noAd 2002");

        f.showAd();
        await("F error 1002 Ad show failed.because Internal error!");
        g.loadAd();
        await("G loaded");
    }
}
