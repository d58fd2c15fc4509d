/*
 * Exercises MZModule under Robolectric against the stubbed SDKs, using TestServer to start the
 * module and build control items. The tests run in name order from a_ to d_ and share one process,
 * so the start test comes first. Outcomes are checked through the module's TOMATOLOG log entries
 * and the reports seen by the local test server.
 */
package com.quavoto.module.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.meizu.comm.core.AdSession;
import com.meizu.comm.core.LifecycleManager;
import com.meizu.comm.core.TestServer;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.Module;
import com.sun.net.httpserver.HttpServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

// AdSDK registers the lifecycle callbacks once per process, so the start test runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MZModuleTest {

    @Test
    public void a_startReachesAdSessionAndRegistersLifecycleOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The module is started twice with the same id. AdSession must then hold that id and the
        // Application itself, not an Activity.
        TestServer.module("a");
        TestServer.module("a");
        assertEquals("a", AdSession.appId);
        assertSame(app, AdSession.appContext);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        final int[] starts = {0};
        // The listener is bound for ON_START only. A count of 1 after start shows one delivery,
        // and a duplicate registration would make it 2.
        LifecycleManager.getInstance().bindListener(controller.get(), EnumSet.of(LifecycleManager.LifecycleEvent.ON_START),
                new LifecycleManager.LifecycleListener() {
                    @Override
                    public void onLifecycleEvent(LifecycleManager.LifecycleEvent event) {
                        starts[0]++;
                    }
                });
        controller.start();
        assertEquals(1, starts[0]);
        // Once destroyed, the Activity is no longer held by its binding.
        WeakReference<Activity> destroyed = new WeakReference<>(controller.get());
        controller.stop().destroy();
        controller = null;
        // A single System.gc() does not guarantee collection. The loop retries up to 20 times with
        // 50 ms pauses, about 1 s.
        for (int i = 0; i < 20 && destroyed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(destroyed.get());
    }

    @Test
    public void b_playingAUnitNeverLoadedFailsWithCacheError() {
        // Unit x was never loaded, so play must return false, and the newest log entry must be the
        // cache error.
        assertFalse(MZModule.getInstance().playVideoAd(0, TestServer.item(SType.Video, "x")));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TOMATOLOG");
        assertEquals("play fail: type=Video unit=x msg=cache error", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void c_loadSendsReportsCarryingTheBlockId() throws Exception {
        // The server is stopped in finally, so a failed wait still releases it for later tests.
        HttpServer http = TestServer.start("stubs/server/config");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AppConfig.setContext(activity);
            // The splash loads on creation and reports its placement request ("15") with the block id.
            TestServer.module("t").playOpenScreenAd(activity, TestServer.item(SType.OpenScreen, "S1"));
            // Waits until a report contains "S1" with its quotes, that is, the block id as a JSON
            // string.
            TestServer.idleUntil(() -> !TestServer.reports("\"S1\"").isEmpty());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void d_playingAVideoStillLoadingFailsOnceAndIsNotShown() {
        Module module = MZModule.getInstance();
        ControlItem item = TestServer.item(SType.Video, "R1");
        module.loadVideoAd(Collections.singletonList(item));
        // No looper step runs between load and play, so callbacks the load posted to the main
        // looper have not yet run.
        int before = ShadowLog.getLogsForTag("TOMATOLOG").size();
        assertFalse(module.playVideoAd(0, item));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TOMATOLOG");
        // Exactly one new entry shows the failure was logged once.
        assertEquals(before + 1, logs.size());
        assertEquals("play fail: type=Video unit=R1 msg=mRewardVideoAd is not ready", logs.get(before).msg);
    }
}
