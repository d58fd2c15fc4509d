package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.meizu.ads.rewardvideo.RewardVideoAd;
import com.meizu.ads.rewardvideo.RewardVideoAdListener;
import com.quavoto.module.products.MZModule;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.ProductConfig;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.Module;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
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

    private List<String> serverLog;
    private final List<String> events = new ArrayList<>();
    private int hostSeen;

    @Test
    @SuppressWarnings("unchecked")
    public void videoThroughMZModuleAndItsRules() throws Exception {
        // AdServer lives in the default package (stubs/server), so it is reached by reflection.
        Class<?> adServer = Class.forName("AdServer");
        HttpServer http = (HttpServer) adServer.getMethod("start", int.class, String.class).invoke(null, 0, "stubs/server/config");
        serverLog = (List<String>) adServer.getField("LOG").get(null);
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            if (pi.applicationInfo.metaData == null) pi.applicationInfo.metaData = new Bundle();
            pi.applicationInfo.metaData.putString("ADS_SERVER_URL", "http://127.0.0.1:" + http.getAddress().getPort());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AppConfig.setContext(activity);
            Module m = MZModule.getInstance();
            ProductConfig cfg = new ProductConfig();
            cfg.mAppId = "t";
            m.setConfig(cfg);
            m.doApplicationOnCreate(app);

            // The job: load, ready, play to the end; GDT reports fill, exposure and reward.
            ControlItem r1 = new ControlItem();
            r1.mType = SType.Video;
            r1.mUnitParam = "R1";
            m.loadVideoAd(Collections.singletonList(r1));
            assertEquals("load success: type=Video unit=R1", hostResult());
            assertTrue(m.isLoadReady(r1));
            m.playVideoAd(0, r1);
            assertEquals("play success: type=Video unit=R1", hostResult());
            for (String event : new String[] {"03", "04", "14", "05", "08", "07"}) {
                awaitReport("\"event\":\"" + event + "\",\"appSecret\":\"gdtSecret\",\"positionId\":\"gdtPosR1\"");
            }

            // A close without reward is a play failure.
            RewardVideoAdStrategy.getInstance().onAdError2(new AdError2("R1", 23, "GDT:gdtApp:gdtPosR1"));
            assertEquals("play fail: type=Video unit=R1 msg=未完整播放", hostResult());

            // R9: GDT priority and Toutiao generic, both once a day. The ready priority one plays
            // first, then it is at its limit and skipped; then both are (5003 each): no fill.
            RewardVideoAd r9 = new RewardVideoAd(activity, "R9", new Recorder());
            String gdtShown = "\"event\":\"14\",\"appSecret\":\"gdtSecret\",\"positionId\":\"gdtPosR9\"";
            String ttShown = "\"event\":\"14\",\"appId\":\"ttApp\",\"placementId\":\"ttCodeR9\"";
            awaitReport("\"event\":\"04\",\"appId\":\"ttApp\",\"placementId\":\"ttCodeR9\"");
            r9.loadAd();
            await("loaded");
            r9.showAd();
            await("closed true");
            awaitReport(gdtShown);
            assertEquals(0, count(ttShown));
            r9.loadAd();
            await("loaded");
            r9.showAd();
            await("closed true");
            awaitReport(ttShown);
            assertEquals(1, count(gdtShown));
            r9.loadAd();
            await("noAd 200201");
            String outOfLimits = "[Impression is out of limits., Impression is out of limits.]";
            boolean logged = false;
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
    private String hostResult() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TOMATOLOG");
            while (hostSeen < logs.size()) {
                String msg = logs.get(hostSeen++).msg;
                if (msg.matches("(load|play) .*")) return msg;
            }
            step();
        }
        return "none";
    }

    /** Waits for the listener event, then forgets the events so far. */
    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 300 && !events.contains(event); i++) step();
        assertTrue(event + " in " + events, events.contains(event));
        events.clear();
    }

    private void awaitReport(String report) throws InterruptedException {
        for (int i = 0; i < 300 && count(report) == 0; i++) step();
        assertTrue(report + " in " + serverLog, count(report) > 0);
    }

    private int count(String report) {
        int n = 0;
        synchronized (serverLog) {
            for (String line : serverLog) n += line.startsWith("REPORT") && line.contains(report) ? 1 : 0;
        }
        return n;
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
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
