/*
 * Tests banners end to end under Robolectric. serve starts TestServer on a config directory,
 * initialises AdSession, drops any cached adType 5 config and builds a fresh Activity, while
 * serveBlocks writes a one-file 5.json from the blocks built by block and entry. Each BannerAd
 * listener appends block id plus event to events, and the tests idle the main looper until the
 * awaited event or log line appears. tearDown stops the server that every test starts through
 * serve or serveBlocks.
 */
package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BannerTest {

    private HttpServer server;
    private Activity activity;
    /**
     * Holds entries such as P show or C noAd 2002; being copy-on-write, it can be streamed by
     * count and contains while callbacks append, without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Starts AdServer on the config dir and the SDK against it. */
    private void serve(String dir) throws Exception {
        server = TestServer.start(dir);
        AdSession.init(RuntimeEnvironment.getApplication(), "t");
        // Drops the cached adType 5 config; ConfigManagerTest shows a repeat load is answered from
        // memory, so without this a test would reuse the blocks of an earlier one.
        ConfigManager.getInstance().removeConfig(5);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Serves an adType 5 reply holding the given blocks. */
    private void serveBlocks(String... blocks) throws Exception {
        File dir = Files.createTempDirectory("banner").toFile();
        // For serveBlocks(block("C", ...)) the file holds code 100, message ok and a config.adList
        // with the one C block; several blocks are joined with commas into the same array.
        Files.write(new File(dir, "5.json").toPath(), ("{\"code\":100,\"message\":\"ok\",\"config\":{\"adList\":["
                + String.join(",", blocks) + "]}}").getBytes(StandardCharsets.UTF_8));
        serve(dir.getPath());
    }

    private static String block(String id, String prior, String normal) {
        // prior and normal are comma-joined entry strings; an empty string gives an empty platform
        // array.
        return "{\"blockId\":\"" + id + "\",\"priorPlatforms\":[" + prior + "],\"normalPlatforms\":[" + normal + "]}";
    }

    private static String entry(String name, String token, int priority, double price, int dailyCap) {
        // name fills name, adCode and sourceKey, and token fills token, thirdBlockId and
        // platformId, so two blocks given the same entry string share one platform; dailyCap
        // becomes showLimit.
        return "{\"name\":\"" + name + "\",\"adCode\":\"" + name + "\",\"sourceKey\":\"" + name + "\",\"appId\":\"app\""
                + ",\"appKey\":\"app\",\"token\":\"" + token + "\",\"thirdBlockId\":\"" + token + "\",\"platformId\":\""
                + token + "\",\"priority\":" + priority + ",\"price\":" + price + ",\"showLimit\":" + dailyCap + "}";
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
            @Override public void onAdClosed() { events.add(block + " closed"); }
            @Override public void onAdError(int code, String msg) { events.add(block + " error " + code + " " + msg); }
        });
    }

    private void await(final String event) throws Exception {
        TestServer.idleUntil(() -> events.contains(event));
    }

    private long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    /** BannerUtil keeps one container per process; a test that builds its own drops it. */
    private static void dropBannerContainer() throws Exception {
        Field container = BannerUtil.class.getDeclaredField("mContainer");
        container.setAccessible(true);
        // mContainer is static, so Field.set takes null as the instance and sets the field itself
        // to null.
        container.set(null, null);
    }

    @Test
    public void bannerJobThroughMZModule() throws Exception {
        serve("stubs/server/config");
        // Module.getActivity returns an Activity only when AppConfig holds one, so the banner
        // needs this context to find a window.
        AppConfig.setContext(activity);
        // serve() started the session; doApplicationOnCreate is left to MZModuleTest, which needs
        // to be the first to register the lifecycle callbacks.
        Module module = MZModule.getInstance();
        ControlItem item = TestServer.item(SType.Banner, "B1");
        module.loadBannerAd(Collections.singletonList(item));
        // This is the exact line Module.onUnitLoadResult logs for a successful load of unit B1.
        TestServer.idleUntil(() -> TestServer.logged("load success: type=Banner unit=B1"));
        assertTrue(module.isLoadReady(item));

        module.playBannerAd(0, new DisplayInfo(), item);
        TestServer.idleUntil(() -> TestServer.logged("play success: type=Banner unit=B1"));
        FrameLayout container = BannerUtil.getContainer();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof UnifiedBannerView);
        assertTrue(container.getChildAt(0).isShown());
        // The container has to hang under this activity's decor view, the view Module.getRootView
        // returns for it.
        assertSame(activity.getWindow().getDecorView(), container.getRootView());
    }

    @Test
    public void priorPlatformsByPriorityBeforeNormalOnes() throws Exception {
        // Block P: two prior entries with priorities 5 and 9 and one normal entry priced 2.0, all
        // with showLimit 0.
        serveBlocks(block("P", entry("GDT", "gP", 5, 0, 0) + "," + entry("Baidu", "bP", 9, 0, 0),
                entry("Toutiao", "tP", 0, 2.0, 0)));
        final FrameLayout host = new FrameLayout(activity);
        // The host is made the content view so the shown banner views are attached and visible.
        activity.setContentView(host);
        BannerAd ad = banner("P", host);
        ad.loadAd();
        // Each adapter reports "04" when it turns ready.
        TestServer.idleUntil(() -> TestServer.reports("\"04\"", "\"bindingId\":\"P\"").size() == 3);

        // Baidu (priority 9), then GDT (5), then the normal Toutiao; a shown platform leaves state 11.
        for (final String view : new String[]{"CloseableBannerView", "UnifiedBannerView", "TTNativeExpressAd"}) {
            // Counting shows before each showAd makes the wait require a new show, not an earlier
            // one.
            final long shows = events.stream().filter("P show"::equals).count();
            ad.showAd();
            TestServer.idleUntil(() -> events.stream().filter("P show"::equals).count() > shows);
            // Each show puts its view first in the host; its class name tells which entry showed,
            // in the order priority 9, priority 5, then the normal entry.
            final String shown = host.getChildAt(0).getClass().getName();
            assertTrue(shown, shown.contains(view));
        }
    }

    @Test
    public void platformAtItsDailyCapIsNotShowableWithinTheDay() throws Exception {
        // Block C: a single prior entry with showLimit 1 and no normal entries.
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
        // After one show the only platform is at its cap, so the reload ends in no-fill with code
        // 2002.
        await("C noAd 2002");
        assertFalse(ad.isReady());
    }

    @Test
    public void baiduReloadLeavesNoParkedViewAndItsBannerShowsOnceAtFullWidthAndCloses() throws Exception {
        serveBlocks(block("D", entry("Baidu", "bD", 1, 0, 0), ""));
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout host = new FrameLayout(activity);
        BannerAd ad = banner("D", host);
        ad.loadAd();
        // Two loads back to back; the second must not leave a view of the first behind in the
        // activity's content.
        ad.loadAd();
        await("D loaded");
        ShadowLooper.idleMainLooper();
        // host was never added, so any child of the content view here would be a parked banner
        // view.
        assertEquals(0, content.getChildCount());

        // The host is not laid out yet; once it is on screen the SDK reports its own show too.
        ad.showAd();
        await("D show");
        // The inner banner view already has a positive width although host has not been laid out.
        assertTrue(((ViewGroup) host.getChildAt(0)).getChildAt(0).getLayoutParams().width > 0);
        activity.setContentView(host);
        TestServer.idleUntil(host::isShown);
        ShadowLooper.idleMainLooper();
        // Attaching host lets the SDK report its own show, yet the listener has still seen only
        // one.
        assertEquals(1, count("D show"));

        // The close control is found by its tag, and its click has to end in onAdClosed.
        host.findViewWithTag("TAG#AD_CLOSED-BANNER").performClick();
        await("D closed");
    }

    @Test
    public void bannerUtilKeepsTheRequestedEdgeAndRedisplaysAWrappedView() throws Exception {
        serve("stubs/server/config");
        AppConfig.setContext(activity);
        // Cleared here and again in finally, so this test's container neither comes from nor leaks
        // into another test.
        dropBannerContainer();
        try {
            ControlItem item = TestServer.item(SType.Banner, "B1");
            BannerUtil.displayBanner(item, new View(activity), false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) BannerUtil.getContainer().getLayoutParams();
            // With false as the last argument the container is aligned to the parent's top.
            assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));

            View wrapped = new View(activity);
            BannerUtil.displayBanner1(item, wrapped);
            BannerUtil.displayBanner1(item, wrapped);
            // Displaying the same view twice leaves it inside one wrapper whose parent is the
            // container.
            assertSame(BannerUtil.getContainer(), wrapped.getParent().getParent());
        } finally {
            dropBannerContainer();
        }
    }

    @Test
    public void displayFailureReachesOnAdErrorAndUnbindsThePlatform() throws Exception {
        // Blocks F and G share one Baidu platform; a ListView refuses the banner's views.
        String baidu = entry("Baidu", "bF", 1, 0, 0);
        // Both blocks get the identical entry, so they share one platform with token bF.
        serveBlocks(block("F", baidu, ""), block("G", baidu, ""));
        // A ListView is an AdapterView, whose addView throws, so a show into it fails.
        BannerAd f = banner("F", new ListView(activity));
        BannerAd g = banner("G", new FrameLayout(activity));
        f.loadAd();
        await("F loaded");
        g.loadAd();
        // While F holds the shared platform, G gets no fill.
        await("G noAd 2002");

        f.showAd();
        await("F error 1002 Ad show failed.because Internal error!");
        // After F's failed show the platform is released, so G can now load it.
        g.loadAd();
        await("G loaded");
    }
}
