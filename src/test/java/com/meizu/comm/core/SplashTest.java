/*
 * Exercises splash ads two ways: through the host's module against the stub config server, and
 * directly through SplashDispatcher with block configs built inline as JSON. Together these cover
 * ordering by priority, show limits, fallback to general platforms, choice by weight, a skip view
 * that must close only once, a close held back while paused, and the countdown thread. Simulated
 * time only moves when the main looper is idled, either here or through TestServer's step and wait
 * helpers. AdTracker show counts are not reset between tests, so each test uses its own platform
 * ids and compares counts taken before and after.
 */
package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meizu.ads.splash.SplashAd;
import com.meizu.ads.splash.SplashAdListener;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.Module;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SplashTest {

    /**
     * Rebuilt before every test; root is the activity's decor view, where the splash overlay and
     * the dispatcher's shows are added.
     */
    private Application app;
    private ActivityController<Activity> controller;
    private Activity activity;
    private ViewGroup root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        root = (ViewGroup) activity.getWindow().getDecorView();
        AdSession.init(app, "splash");
        ConfigManager.getInstance().removeConfig(1);
    }

    /**
     * Moves the main looper's simulated clock on by millis and runs what falls due; unlike
     * TestServer.step it does not sleep, so work on other threads gets no real time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the trimmed TOMATOLOG lines logged from index from onward; callers take the log size
     * just before an action so only that action's lines are compared. Example: from is 5 and the
     * log holds 8 items, so 3 lines are returned.
     */
    private static List<String> hostLines(int from) {
        List<String> lines = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TOMATOLOG");
        for (ShadowLog.LogItem item : logs.subList(from, logs.size())) {
            lines.add(item.msg.trim());
        }
        return lines;
    }

    @Test
    public void openScreenThroughMZModule() throws Exception {
        HttpServer http = TestServer.start("stubs/server/config");
        try {
            AppConfig.setContext(activity);
            Module module = TestServer.module("splash");
            // Only S1 is expected to add a show for gdt-s, which the final assertion checks as
            // shows + 1.
            int shows = AdTracker.getInstance().getShowCount("gdt-s", true);
            // GDT ticks; Toutiao's 5000 ms backup timer must not close it twice; S9 is no block.
            String[][] runs = {
                    {"S1", "#onAdLoaded", "onAdShow", "onTick : 3000", "onTick : 2000", "onTick : 1000",
                            "play success: type=OpenScreen unit=S1"},
                    {"S3", "#onAdLoaded", "onAdShow", "play success: type=OpenScreen unit=S3"},
                    {"S9", "play fail: type=OpenScreen unit=S9 msg=Placement id error.[200108]"}};
            // The first element of each run is the unit; the rest are the host lines expected, in
            // order.
            for (String[] run : runs) {
                int from = ShadowLog.getLogsForTag("TOMATOLOG").size();
                int children = root.getChildCount();
                module.playOpenScreenAd(activity, TestServer.item(SType.OpenScreen, run[0]));
                // The config reply comes in real time: the clock stays put until the first line.
                TestServer.idleUntil(() -> !hostLines(from).isEmpty());
                // The overlay must be the single new child, at index children.
                assertEquals(children + 1, root.getChildCount());
                ViewGroup overlay = (ViewGroup) root.getChildAt(children);
                assertTrue(overlay instanceof RelativeLayout);
                // 8000 ms runs past GDT's ticks and Toutiao's 5000 ms backup timer, so any second
                // close would already be logged before the exact comparison.
                idle(8000);
                // Exact list equality makes a repeated or missing line fail the run; the overlay
                // must also be emptied afterwards.
                assertEquals(Arrays.asList(run).subList(1, run.length), hostLines(from));
                assertEquals(0, overlay.getChildCount());
            }
            assertEquals(shows + 1, AdTracker.getInstance().getShowCount("gdt-s", true));
        } finally {
            http.stop(0);
        }
    }

    /**
     * The name serves as both name and codeId, and posId goes into platformBlockId; an empty posId
     * is how tests make a platform fail at once.
     */
    private static String prior(String name, String platformId, int priority, String posId, int showLimit) {
        return "{\"name\":\"" + name + "\",\"codeId\":\"" + name + "\",\"platformId\":\"" + platformId
                + "\",\"appId\":\"app\",\"appKey\":\"key\",\"appSecret\":\"secret\",\"blockId\":\"T1\",\"platformBlockId\":\""
                + posId + "\",\"showLimit\":" + showLimit + ",\"prior\":true,\"priority\":" + priority + "}";
    }

    /**
     * Reuses prior's JSON, then swaps the prior flag for a weight. Example: general("GDT",
     * "g-gdt", 1, 1) gives a showLimit of 1, prior false, weight 1 and priority 0.
     */
    private static String general(String name, String platformId, int weight, int showLimit) {
        return prior(name, platformId, 0, "pos", showLimit).replace("\"prior\":true", "\"prior\":false,\"weight\":" + weight);
    }

    /**
     * Shows block T1 with these general and prior platforms and skip view; returns the platform
     * shown, its outcomes in calls.
     */
    private SplashAdBase dispatch(final List<String> calls, View splashView, String general, String... priors) throws Exception {
        String json = "{\"code\":100,\"config\":{\"adList\":[{\"blockId\":\"T1\",\"priorPlatforms\":["
                + String.join(",", priors) + "],\"generalPlatforms\":[" + general + "]}]}}";
        SplashDispatcher dispatcher = new SplashDispatcher(new AdConfig(1, new NetworkResponse(new JSONObject(json)).getConfig()));
        // Records only ready, present, dismissed with its finish state, and failure with its code;
        // the other callbacks are ignored.
        dispatcher.show(activity, root, splashView, "T1", new ReportSink() {
            public void onShowRequested(String blockId) {}
            public void onReady(String blockId) { calls.add("ready"); }
            public void onPresent(String blockId) { calls.add("present"); }
            public void onTick(long millisUntilFinished) {}
            public void onClick(String blockId) {}
            public void onDismissed(String blockId, int finishState) { calls.add("dismissed " + finishState); }
            public void onFailure(String blockId, int error, String errMsg) { calls.add("failure " + error); }
        });
        // Steps with short sleeps, so a countdown on its own thread keeps up with the clock.
        for (int i = 0; i < 120; i++) {
            TestServer.step();
        }
        return dispatcher.getPlatform();
    }

    @Test
    public void priorListByAscendingPriorityAndAFailureSwitchesToTheNext() throws Exception {
        List<String> calls = new ArrayList<>();
        // Baidu comes first and fails at once (no platformBlockId); Sigmob is next, GDT last.
        SplashAdBase shown = dispatch(calls, null, "", prior("GDT", "o-gdt", 3, "pos", 0),
                prior("Baidu", "o-bd", 1, "", 0), prior("Sigmob", "o-sm", 2, "pos", 0));
        // GDT is listed first but has priority 3, so reaching Sigmob shows the list is ordered by
        // ascending priority, with Baidu's failure moving on to the next.
        assertTrue(String.valueOf(shown), shown instanceof SigmobSplashAd);
        assertEquals(Arrays.asList("ready", "present", "dismissed 0"), calls);
    }

    @Test
    public void platformAtItsShowLimitIsSkipped() throws Exception {
        // A count of 2 against a limit of 2 puts GDT at its limit before the dispatch.
        AdTracker.getInstance().setShowCount("l-gdt", true, 2);
        int sigmobShows = AdTracker.getInstance().getShowCount("l-sm", true);
        List<String> calls = new ArrayList<>();
        SplashAdBase shown = dispatch(calls, null, "", prior("GDT", "l-gdt", 1, "pos", 2), prior("Sigmob", "l-sm", 2, "pos", 0));
        assertTrue(String.valueOf(shown), shown instanceof SigmobSplashAd);
        // GDT's unchanged count shows it was skipped rather than shown.
        assertEquals(2, AdTracker.getInstance().getShowCount("l-gdt", true));
        assertEquals(sigmobShows + 1, AdTracker.getInstance().getShowCount("l-sm", true));
    }

    @Test
    public void lonePriorThatFailsFallsBackToGeneral() throws Exception {
        List<String> calls = new ArrayList<>();
        // The lone prior fails at once, so the general Sigmob must be the one shown.
        SplashAdBase shown = dispatch(calls, null, general("Sigmob", "f-sm", 1, 0), prior("Baidu", "f-bd", 1, "", 0));
        assertTrue(String.valueOf(shown), shown instanceof SigmobSplashAd);
        assertEquals(Arrays.asList("ready", "present", "dismissed 0"), calls);
    }

    @Test
    public void generalSelectionFailsOnceOverTheLimitAndTakesTheFirstOnZeroWeights() throws Exception {
        // Both generals already have one show against a limit of one, so selection has no
        // candidate and reports 200109.
        AdTracker.getInstance().setShowCount("g-gdt", false, 1);
        AdTracker.getInstance().setShowCount("g-sm", false, 1);
        List<String> calls = new ArrayList<>();
        dispatch(calls, null, general("GDT", "g-gdt", 1, 1) + "," + general("Sigmob", "g-sm", 1, 1));
        assertEquals(Arrays.asList("failure 200109"), calls);
        calls.clear();
        // All weights zero: no draw can be made, so the first candidate is shown.
        SplashAdBase shown = dispatch(calls, null, general("Sigmob", "z-sm", 0, 0) + "," + general("GDT", "z-gdt", 0, 0));
        assertTrue(String.valueOf(shown), shown instanceof SigmobSplashAd);
        assertEquals(Arrays.asList("ready", "present", "dismissed 0"), calls);
    }

    @Test
    public void toutiaoWithSkipViewClosesOnce() throws Exception {
        // A list that tolerates adds from another thread; the exact list shows the skip view did
        // not add a second dismissal.
        List<String> calls = new CopyOnWriteArrayList<>();
        dispatch(calls, new View(activity), "", prior("Toutiao", "t-tt", 1, "pos", 0));
        assertEquals(Arrays.asList("ready", "present", "dismissed 0"), calls);
    }

    @Test
    public void closeWhilePausedGivesItsStateOnceOnResume() throws Exception {
        HttpServer http = TestServer.start("stubs/server/config");
        try {
            // LifecycleManager must receive the activity's pause and resume for the close to be
            // held and then delivered.
            app.registerActivityLifecycleCallbacks(LifecycleManager.getInstance());
            final List<String> calls = new ArrayList<>();
            new SplashAd(activity, root, "S1", new SplashAdListener() {
                public void onAdLoaded() {}
                public void onAdShow() { calls.add("show"); }
                public void onTick(long millisUntilFinished) {}
                public void onAdClicked() {}
                public void onAdClosed(int flag) { calls.add("closed " + flag); }
                public void onAdError(int code, String msg) { calls.add("error " + code); }
            });
            // Waits in real time for the first callback, the show, before pausing.
            TestServer.idleUntil(() -> !calls.isEmpty());
            controller.pause();
            // GDT runs out (state 0) while paused; the close waits for the resume, and comes once.
            idle(8000);
            controller.resume();
            // A second pause and resume checks that the held close is not delivered again.
            controller.pause().resume();
            assertEquals(Arrays.asList("show", "closed 0"), calls);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void countDownTicksThenFinishes() throws Exception {
        final List<Long> ticks = new CopyOnWriteArrayList<>();
        final List<String> finishes = new CopyOnWriteArrayList<>();
        CountDownHandlerThread.TickListener listener = new CountDownHandlerThread.TickListener() {
            public void onTick(long millisUntilFinished) { ticks.add(millisUntilFinished); }
            public void onFinish() { finishes.add("finish"); }
        };
        // 4800 ms in 500 ms steps gives about ten ticks; the assertion below allows 8 to 10.
        CountDownHandlerThread countdown = new CountDownHandlerThread(4800L, 500L, listener);
        countdown.start();
        // Its delays run on the simulated clock, which idling the main looper moves on.
        for (int i = 0; i < 100 && countdown.isAlive(); i++) {
            idle(100);
            Thread.sleep(10);
        }
        countdown.join(1000);
        assertFalse(countdown.isAlive());
        assertEquals(1, finishes.size());
        assertTrue(String.valueOf(ticks), ticks.size() >= 8 && ticks.size() <= 10 && ticks.get(0) <= 4800L);
        // Each tick must report less remaining time than the one before.
        for (int i = 1; i < ticks.size(); i++) {
            assertTrue(String.valueOf(ticks), ticks.get(i) < ticks.get(i - 1));
        }
        // Quit after its first tick, it calls nothing more.
        int before = ticks.size();
        CountDownHandlerThread stopped = new CountDownHandlerThread(4800L, 500L, listener);
        stopped.start();
        // Waits up to about 1 s of real time for the new countdown's first tick.
        for (int i = 0; i < 100 && ticks.size() == before; i++) {
            Thread.sleep(10);
        }
        stopped.quit();
        // 6000 ms of simulated time would cover the whole 4800 ms countdown, so any further tick
        // or finish would show up here.
        for (int i = 0; i < 60; i++) {
            idle(100);
        }
        assertEquals(before + 1, ticks.size());
        assertEquals(1, finishes.size());
    }
}
