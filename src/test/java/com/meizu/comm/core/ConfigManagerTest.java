/*
 * Checks ConfigManager.loadConfig against a local server. setUp points the ADS_SERVER_URL
 * meta-data at it, starts the session and clears the request log, which records each config
 * request as CONFIG plus body and content type and each report as REPORT plus body. load blocks
 * until the callback answers, then checks that no second answer follows, and the tests compare
 * answers and count CONFIG lines to see what was fetched versus remembered.
 */
package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    /**
     * Static so the static helpers can read it; setUp replaces it with TestServer.log() for each
     * test.
     */
    private static List<String> log;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start("stubs/server/config");
        log = TestServer.log();
        // The SDK drops the trailing "/".
        TestServer.metaData().putString("ADS_SERVER_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        AdSession.init(RuntimeEnvironment.getApplication(), "app1");
        // Cleared after init so the counts below see only the requests a test makes.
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
        // Waits up to 10 seconds; with no answer by then poll returns null and load returns that.
        Object answer = result.poll(10, TimeUnit.SECONDS);
        // The 100 ms pause gives a second callback time to arrive before the emptiness check.
        Thread.sleep(100);
        assertTrue("one answer only", result.isEmpty());
        return answer;
    }

    private static void awaitLog(String line) throws Exception {
        TestServer.idleUntil(() -> log.contains(line));
    }

    private static int configRequests() {
        int count = 0;
        // Iterates a copy so lines appended meanwhile do not disturb the loop.
        for (String line : new ArrayList<>(log)) {
            count += line.startsWith("CONFIG ") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void configRoundTripThenMemoryCache() throws Exception {
        // Removing adType 3 first forces a server round trip even if an earlier test cached it.
        ConfigManager.getInstance().removeConfig(3);
        AdConfig config = (AdConfig) load(3, null);
        assertTrue(config.isValid());
        PlatformConfig platform = config.getBlockConfig("R1").getPlatforms().get(0);
        assertEquals("GDT", platform.getName());
        assertEquals("GDT:gdtApp:gdtPosR1", platform.getId());
        // A null placementId goes out as an empty string in the JSON body.
        awaitLog("CONFIG {\"appId\":\"app1\",\"adType\":3,\"placementId\":\"\"} ct=application/json; charset=utf-8");
        awaitLog("REPORT {\"adType\":3,\"stage\":\"01\"}");
        awaitLog("REPORT {\"adType\":3,\"stage\":\"02\"}");

        assertEquals("AdConfig{adType=3, blocks=[R1, R2, R3, R4, R5, R6, R7, R8, R9]}", load(3, null).toString());
        // The second load was served from memory, so only one CONFIG line exists.
        assertEquals(1, configRequests());
    }

    @Test
    public void appClosedGives5005AndIsRemembered() throws Exception {
        ConfigManager.getInstance().removeConfig(6);
        assertEquals("5005 App state is closed.", load(6, ""));
        awaitLog("REPORT {\"adType\":6,\"stage\":\"01\"}");
        // The closed-app answer is kept too: the repeat load gets the same error with no new
        // request.
        assertEquals("5005 App state is closed.", load(6, ""));
        assertEquals(1, configRequests());
    }

    @Test
    public void missingServerUrlGivesError() throws Exception {
        TestServer.metaData().remove("ADS_SERVER_URL");
        ConfigManager.getInstance().removeConfig(2);
        assertEquals("5002 ADS_SERVER_URL is not set.", load(2, ""));
        // Without the URL the error comes before any request or report is sent.
        assertTrue(log.isEmpty());
    }
}
