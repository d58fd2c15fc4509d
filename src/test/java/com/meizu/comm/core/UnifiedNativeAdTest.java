package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.ads.AdSDK;
import com.meizu.ads.AdSlot;
import com.meizu.ads.nativead.NativeAdContainer;
import com.meizu.ads.nativead.UnifiedNativeAd;
import com.meizu.ads.nativead.UnifiedNativeAdData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Native ads through the façade against the stand-in AdServer (stubs/server/config/4.json, blocks N1, N3, N5, N6, N7). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UnifiedNativeAdTest {

    private HttpServer server;
    private Activity activity;
    /** What the interaction listener heard. */
    private final List<String> events = new ArrayList<>();
    private final UnifiedNativeAd.NativeAdInteractionListener listener = new UnifiedNativeAd.NativeAdInteractionListener() {
        @Override public void onAdShow() { events.add("show"); }
        @Override public void onAdClick() { events.add("click"); }
        @Override public void onAdError(int code, String message) { events.add(code + " " + message); }
    };

    @Before
    public void setUp() throws Exception {
        server = TestServer.start("stubs/server/config");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdSDK.init(RuntimeEnvironment.getApplication(), "t");
    }

    @After
    public void tearDown() {
        // Delay 0 closes the server at once without waiting for open exchanges, so the next test
        // can start its own.
        server.stop(0);
    }

    /** One load through the façade; returns its one answer: the ad list, or "code message". */
    private Object answer(String block) throws Exception {
        // Collects every callback, so a load that answers twice fails the size check below instead
        // of going unnoticed.
        final List<Object> answers = new ArrayList<>();
        new UnifiedNativeAd(activity, new AdSlot.Builder().setBlockId(block).build(), new UnifiedNativeAd.NativeAdLoadListener() {
            @Override public void onAdLoaded(List<UnifiedNativeAdData> ads) { answers.add(ads); }
            @Override public void onNoAd(int code, String message) { answers.add(code + " " + message); }
        }).loadAd();
        TestServer.idleUntil(() -> !answers.isEmpty());
        // The message lists all answers when there is not exactly one.
        assertEquals(String.valueOf(answers), 1, answers.size());
        return answers.get(0);
    }

    /** One load through the façade; returns the first ad, failing on onNoAd. */
    @SuppressWarnings("unchecked")
    private UnifiedNativeAdData load(String block) throws Exception {
        Object answer = answer(block);
        assertTrue(String.valueOf(answer), answer instanceof List);
        // Only the first ad is used; an empty list would throw here.
        return ((List<UnifiedNativeAdData>) answer).get(0);
    }

    /** Binds the ad to a container holding one TextView, on the Activity when shown; returns the TextView. */
    private View bind(UnifiedNativeAdData ad, boolean shown) {
        NativeAdContainer container = new NativeAdContainer(activity);
        TextView child = new TextView(activity);
        container.addView(child);
        // Adding the container to the content view attaches it to the window; left out, the
        // container is never shown and binding reports 4001.
        if (shown) ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        // Copies into ArrayList so the ad data can add views to the lists; an immutable list would
        // throw on add.
        ad.bindAdToView(container, new ArrayList<View>(Collections.singletonList(child)), new ArrayList<View>(), listener);
        return child;
    }

    /**
     * True once at least one report holds this event code and the third-party block id.
     */
    private static boolean reported(String event, String thirdBlockId) throws Exception {
        return !TestServer.reports("\"event\":\"" + event + "\"", thirdBlockId).isEmpty();
    }

    @Test
    public void adsAreListedBoundExposedAndClicked() throws Exception {
        UnifiedNativeAdData ad = load("N1");
        assertEquals("Ad 1 of gdtPosN1", ad.getTitle());
        View child = bind(ad, true);
        TestServer.idleUntil(() -> events.contains("show"));
        child.performClick();
        // The reports are waited for too, since they can arrive after the click callback.
        TestServer.idleUntil(() -> events.contains("click") && reported("05", "gdtPosN1") && reported("06", "gdtPosN1"));
        // Exact order: one show, then one click, and no error event in between.
        assertEquals(String.valueOf(TestServer.log()), "[show, click]", events.toString());
        assertTrue(String.valueOf(TestServer.log()), reported("05", "gdtPosN1") && reported("06", "gdtPosN1"));
    }

    @Test
    public void priorityPlatformIsServedBeforeBackupsAndItsImpressionLimitHolds() throws Exception {
        // N5: Baidu has priority and a limit of one impression; GDT and Toutiao are backups. The
        // first load asks all three and answers with the first fill; the other two stay cached.
        UnifiedNativeAdData first = load("N5");
        UnifiedNativeAdData second = load("N5");
        UnifiedNativeAdData third = load("N5");
        // Whichever platform filled first answered the first load, so Baidu is either that ad or
        // the next one served from the cache.
        UnifiedNativeAdData baidu = first instanceof BaiduNativeAdData ? first : second;
        assertTrue(baidu instanceof BaiduNativeAdData);
        assertFalse(third instanceof BaiduNativeAdData);
        // Showing Baidu uses up its single impression.
        bind(baidu, true);
        assertEquals("[show]", events.toString());
        // Over its limit, Baidu is neither asked again nor served from the cache.
        assertFalse(load("N5") instanceof BaiduNativeAdData);
        assertFalse(load("N5") instanceof BaiduNativeAdData);
    }

    @Test
    public void loadWithEveryPlatformOverItsLimitGives1001() throws Exception {
        // N6: one Baidu platform with a limit of one impression.
        bind(load("N6"), true);
        assertEquals("[show]", events.toString());
        // A no-ad answer comes back as "code message", hence the string compare.
        assertEquals("1001 No AD ready.", answer("N6"));
    }

    @Test
    public void backupPlatformCreatedForAnEarlierBlockServesItsBlockToo() throws Exception {
        // N7's only platform is a backup with the id of N2's Baidu platform.
        assertEquals("Ad bdPosN2", load("N7").getTitle());
    }

    @Test
    public void bindingToAContainerNotShownGives4001() throws Exception {
        bind(load("N3"), false);
        assertEquals("[4001 Native ads view container is null or invisible.]", events.toString());
    }
}
