package com.meizu.comm.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.quavoto.module.products.MZModule;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.ProductConfig;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.Module;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The stand-in AdServer (stubs/server, default package, so reached by reflection), the host's module and the waits. */
public final class TestServer {

    private TestServer() {}

    /** Starts AdServer on a free port for the config dir and points the app at it. */
    public static HttpServer start(String dir) throws Exception {
        // Port 0 lets the OS pick a free port. A class in the default package cannot be imported
        // from this package, hence the reflection.
        HttpServer server = (HttpServer) Class.forName("AdServer").getMethod("start", int.class, String.class).invoke(null, 0, dir);
        point(server);
        return server;
    }

    /** Grants ACCESS_NETWORK_STATE and sets the app's ADS_SERVER_URL to the server. */
    public static void point(HttpServer server) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // The loopback address with the port the OS chose for this server.
        metaData().putString("ADS_SERVER_URL", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The application meta-data the SDK reads ADS_SERVER_URL from. */
    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The meta-data bundle may be null, so one is created before the caller writes to it.
        if (packageInfo.applicationInfo.metaData == null) packageInfo.applicationInfo.metaData = new Bundle();
        return packageInfo.applicationInfo.metaData;
    }

    /** AdServer.LOG, every line the server printed. */
    @SuppressWarnings("unchecked")
    public static List<String> log() throws Exception {
        return (List<String>) Class.forName("AdServer").getField("LOG").get(null);
    }

    /** The REPORT lines that contain every part. */
    public static List<String> reports(String... parts) throws Exception {
        List<String> found = new ArrayList<>();
        List<String> log = log();
        // The list is iterated under its own lock, because server threads may append lines during
        // the loop.
        synchronized (log) {
            for (String line : log) {
                // Only REPORT lines are considered; with no parts, every REPORT line matches.
                boolean all = line.startsWith("REPORT");
                for (String part : parts) all &= line.contains(part);
                if (all) found.add(line);
            }
        }
        return found;
    }

    /** Starts MZModule for the app id the way the host does. */
    public static Module module(String appId) {
        Module module = MZModule.getInstance();
        ProductConfig cfg = new ProductConfig();
        cfg.mAppId = appId;
        module.setConfig(cfg);
        module.doApplicationOnCreate(RuntimeEnvironment.getApplication());
        return module;
    }

    /** The host's item for one unit of an ad type. */
    public static ControlItem item(SType type, String unit) {
        ControlItem item = new ControlItem();
        item.mType = type;
        item.mUnitParam = unit;
        return item;
    }

    /** True when the host's log (tag TOMATOLOG) holds the line msg. */
    public static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TOMATOLOG")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    /** Idles the main looper, sleeping between rounds, until done holds; fails after about 15 s. The clock stays put. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        until(false, done);
    }

    /** As idleUntil, but every round is a step(), so timers run too. */
    public static void stepUntil(Callable<Boolean> done) throws Exception {
        until(true, done);
    }

    /** Moves the simulated clock on by 50 ms, running what falls due, then sleeps a little. */
    public static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The real sleep lets other threads catch up with the clock that was just moved.
        Thread.sleep(20);
    }

    private static void until(boolean moveClock, Callable<Boolean> done) throws Exception {
        // At most 300 rounds. Idling means about 15 s of 50 ms sleeps; stepping means 6 s of real
        // sleep and 15 s of simulated clock.
        for (int i = 0; i < 300 && !done.call(); i++) {
            if (moveClock) {
                step();
            } else {
                shadowOf(Looper.getMainLooper()).idle();
                // idle runs only what is due now, without moving the clock. The sleep gives
                // background threads time to post their results.
                Thread.sleep(50);
            }
        }
        // A last idle and check, so a condition met during the final round still passes.
        shadowOf(Looper.getMainLooper()).idle();
        // The failure message carries the whole server log.
        assertTrue("timed out; server log " + log(), done.call());
    }
}
