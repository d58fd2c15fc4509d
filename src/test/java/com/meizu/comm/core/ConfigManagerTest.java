package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConfigManagerTest {

    private HttpServer server;
    private Bundle metaData;
    /** AdServer.LOG; AdServer lives in the default package (stubs/server), so it is reached by reflection. */
    private static List<String> log;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        Class<?> adServer = Class.forName("AdServer");
        server = (HttpServer) adServer.getMethod("start", int.class, String.class).invoke(null, 0, "stubs/server/config");
        log = (List<String>) adServer.getField("LOG").get(null);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (pi.applicationInfo.metaData == null) {
            pi.applicationInfo.metaData = new Bundle();
        }
        metaData = pi.applicationInfo.metaData;
        metaData.putString("ADS_SERVER_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        AdSession.init(app, "app1");
        log.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Loads a config; returns the AdConfig or "code message". */
    private static Object load(int adType, String placementId) throws InterruptedException {
        final BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        ConfigManager.getInstance().loadConfig(adType, placementId, false, new ConfigCallback<AdConfig>() {
            @Override
            public void onSuccess(AdConfig config) {
                result.add(config);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                result.add(errorCode + " " + errorMessage);
            }
        });
        Object answer = result.poll(10, TimeUnit.SECONDS);
        Thread.sleep(100);
        assertTrue("one answer only", result.isEmpty());
        return answer;
    }

    private static void awaitLog(String line) throws InterruptedException {
        for (int i = 0; i < 100 && !log.contains(line); i++) {
            Thread.sleep(50);
        }
        assertTrue(line + " in " + log, log.contains(line));
    }

    private static int configRequests() {
        int count = 0;
        for (String line : new ArrayList<>(log)) {
            count += line.startsWith("CONFIG ") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void configRoundTripThenMemoryCache() throws Exception {
        ConfigManager.getInstance().removeConfig(3);
        AdConfig config = (AdConfig) load(3, null);
        assertTrue(config.isValid());
        PlatformConfig platform = config.getBlockConfig("R1").getPlatforms().get(0);
        assertEquals("GDT", platform.getName());
        assertEquals("GDT:gdtApp:gdtPosR1", platform.getId());
        awaitLog("CONFIG {\"appId\":\"app1\",\"adType\":3,\"placementId\":\"\"} ct=application/json; charset=utf-8");
        awaitLog("REPORT {\"adType\":3,\"stage\":\"01\"}");
        awaitLog("REPORT {\"adType\":3,\"stage\":\"02\"}");

        assertEquals("AdConfig{adType=3, blocks=[R1, R2, R3, R4, R5, R6, R7, R8, R9]}", load(3, null).toString());
        assertEquals(1, configRequests());
    }

    @Test
    public void appClosedGives5005AndIsRemembered() throws Exception {
        ConfigManager.getInstance().removeConfig(6);
        assertEquals("5005 App state is closed.", load(6, ""));
        awaitLog("REPORT {\"adType\":6,\"stage\":\"01\"}");
        assertEquals("5005 App state is closed.", load(6, ""));
        assertEquals(1, configRequests());
    }

    @Test
    public void missingServerUrlGivesError() throws Exception {
        metaData.remove("ADS_SERVER_URL");
        ConfigManager.getInstance().removeConfig(2);
        assertEquals("5002 ADS_SERVER_URL is not set.", load(2, ""));
        assertTrue(log.isEmpty());
    }
}
