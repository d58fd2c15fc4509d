package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meizu.ads.rewardvideo.RewardVideoAd;
import com.meizu.ads.rewardvideo.RewardVideoAdListener;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.Module;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The strategy keeps its config and adapters for the whole process, so the job and its rules run
 * as one sequence on the sample config (stubs/server/config/3.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RewardVideoTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Index of the next TOMATOLOG line hostResult examines. It is kept across calls, so each
     * result line is returned once.
     */
    private int hostSeen;
    private String hostLine;

    @Test
    public void videoThroughMZModuleAndItsRules() throws Exception {
        HttpServer http = TestServer.start("stubs/server/config");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AppConfig.setContext(activity);
            Module module = TestServer.module("t");

            // The job: load, ready, play to the end; GDT reports fill, exposure and reward.
            ControlItem r1 = TestServer.item(SType.Video, "R1");
            module.loadVideoAd(Collections.singletonList(r1));
            assertEquals("load success: type=Video unit=R1", hostResult());
            assertTrue(module.isLoadReady(r1));
            module.playVideoAd(0, r1);
            assertEquals("play success: type=Video unit=R1", hostResult());
            // Each wait only checks that the report exists, so the order of these events is not
            // itself asserted.
            for (String event : new String[] {"03", "04", "14", "05", "08", "07"}) {
                awaitReport("\"event\":\"" + event + "\",\"appSecret\":\"gdtSecret\",\"positionId\":\"gdtPosR1\"");
            }

            // A close without reward is a play failure.
            RewardVideoAdStrategy.getInstance().onPlatformEvent(new PlatformEvent("R1", 23, "GDT:gdtApp:gdtPosR1"));
            assertEquals("play fail: type=Video unit=R1 msg=未完整播放", hostResult());

            // R9: GDT priority and Toutiao generic, both once a day. The ready priority one plays
            // first, then it is at its limit and skipped; then both are (5003 each): no fill.
            RewardVideoAd r9 = new RewardVideoAd(activity, "R9", new Recorder());
            String gdtShown = "\"event\":\"14\",\"appSecret\":\"gdtSecret\",\"positionId\":\"gdtPosR9\"";
            String ttShown = "\"event\":\"14\",\"appId\":\"ttApp\",\"placementId\":\"ttCodeR9\"";
            // The 04 report for ttCodeR9 must already be in the server log before the first
            // loadAd.
            awaitReport("\"event\":\"04\",\"appId\":\"ttApp\",\"placementId\":\"ttCodeR9\"");
            r9.loadAd();
            await("loaded");
            r9.showAd();
            await("closed true");
            awaitReport(gdtShown);
            // No Toutiao exposure yet: the first show went to the GDT priority entry.
            assertEquals(0, count(ttShown));
            r9.loadAd();
            await("loaded");
            r9.showAd();
            await("closed true");
            awaitReport(ttShown);
            // Still one GDT exposure: the second show passed over GDT at its daily limit.
            assertEquals(1, count(gdtShown));
            r9.loadAd();
            // Both entries are at their limit, so the listener gets no fill, code 200201.
            await("noAd 200201");
            String outOfLimits = "[Impression is out of limits., Impression is out of limits.]";
            boolean logged = false;
            // The messages with an empty tag are searched; the expected one lists a reason for
            // each of the two platforms.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("")) logged |= outOfLimits.equals(item.msg);
            assertTrue(logged);

            // R8, a GDT entry with an empty position id: every platform failed, no fill.
            new RewardVideoAd(activity, "R8", new Recorder()).loadAd();
            await("noAd 200201");
        } finally {
            http.stop(0);
        }
    }

    /** The host's next load/play result line. */
    private String hostResult() throws Exception {
        hostLine = null;
        // stepUntil moves the clock on, so SDK timers and delayed posts run while waiting.
        TestServer.stepUntil(() -> {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TOMATOLOG");
            while (hostLine == null && hostSeen < logs.size()) {
                String msg = logs.get(hostSeen++).msg;
                // Lines other than load/play results are consumed and skipped.
                if (msg.matches("(load|play) .*")) hostLine = msg;
            }
            return hostLine != null;
        });
        return hostLine;
    }

    /** Waits for the listener event, then forgets the events so far. */
    private void await(String event) throws Exception {
        TestServer.stepUntil(() -> events.contains(event));
        // Clearing the events makes a later await for the same event wait for a new occurrence.
        events.clear();
    }

    private void awaitReport(String report) throws Exception {
        TestServer.stepUntil(() -> count(report) > 0);
    }

    private static int count(String report) throws Exception {
        return TestServer.reports(report).size();
    }

    private class Recorder implements RewardVideoAdListener {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onNoAd(int code, String msg) {
            events.add("noAd " + code);
        }

        @Override
        public void onAdShow() {
            events.add("shown");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdClosed(boolean rewarded) {
            events.add("closed " + rewarded);
        }

        @Override
        public void onAdError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }
    }
}
