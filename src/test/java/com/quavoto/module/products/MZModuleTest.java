package com.quavoto.module.products;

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

import com.meizu.comm.core.AdSession;
import com.meizu.comm.core.LifecycleManager;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.ProductConfig;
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

import java.util.EnumSet;
import java.util.List;

// AdSDK registers the lifecycle callbacks once per process, so the start test runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MZModuleTest {

    private static ControlItem item(SType type, String unit) {
        ControlItem item = new ControlItem();
        item.mType = type;
        item.mUnitParam = unit;
        return item;
    }

    private static Module start(Application app, String appId) {
        Module m = MZModule.getInstance();
        ProductConfig cfg = new ProductConfig();
        cfg.mAppId = appId;
        m.setConfig(cfg);
        m.doApplicationOnCreate(app);
        return m;
    }

    @Test
    public void a_startReachesAdSessionAndRegistersLifecycleOnce() {
        Application app = RuntimeEnvironment.getApplication();
        start(app, "a");
        start(app, "a");
        assertEquals("a", AdSession.appId);
        assertSame(app, AdSession.appContext);
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
        final int[] starts = {0};
        LifecycleManager.getInstance().bindListener(c.get(), EnumSet.of(LifecycleManager.LifecycleEvent.ON_START),
                new LifecycleManager.LifecycleListener() {
                    @Override
                    public void onLifecycleEvent(LifecycleManager.LifecycleEvent event) {
                        starts[0]++;
                    }
                });
        c.start();
        assertEquals(1, starts[0]);
    }

    @Test
    public void b_playingAUnitNeverLoadedFailsWithCacheError() {
        assertFalse(MZModule.getInstance().playVideoAd(0, item(SType.Video, "x")));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TOMATOLOG");
        assertEquals("play fail: type=Video unit=x msg=cache error", logs.get(logs.size() - 1).msg);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void c_loadSendsReportsCarryingTheBlockId() throws Exception {
        // AdServer lives in the default package (stubs/server), so it is reached by reflection.
        Class<?> server = Class.forName("AdServer");
        HttpServer http = (HttpServer) server.getMethod("start", int.class, String.class).invoke(null, 0, "stubs/server/config");
        List<String> log = (List<String>) server.getField("LOG").get(null);
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            if (pi.applicationInfo.metaData == null) pi.applicationInfo.metaData = new Bundle();
            pi.applicationInfo.metaData.putString("ADS_SERVER_URL", "http://127.0.0.1:" + http.getAddress().getPort());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AppConfig.setContext(activity);
            // The splash loads on creation and reports its placement request ("15") with the block id.
            start(app, "t").playOpenScreenAd(activity, item(SType.OpenScreen, "S1"));
            for (int i = 0; i < 200 && !hasReport(log, "\"S1\""); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(String.valueOf(log), hasReport(log, "\"S1\""));
        } finally {
            http.stop(0);
        }
    }

    private static boolean hasReport(List<String> log, String part) {
        synchronized (log) {
            for (String line : log) {
                if (line.startsWith("REPORT") && line.contains(part)) return true;
            }
        }
        return false;
    }
}
