/*
 * Drives the native interstitial screen end to end under Robolectric. A block is loaded and played
 * through the module, the intent the activity then starts is checked to target DelegateActivity
 * with the native_insert screen, and that DelegateActivity is built from the intent so its views,
 * back key and close control can be tested. Outcomes are read from TOMATOLOG log lines through
 * await, which walks forward from the last consumed line, and from the server's report lines.
 */
package com.meizu.comm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.ads.activity.DelegateActivity;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.Module;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Toutiao_YS blocks I2 and I10 of stubs/server/config/2.json, shown in the native interstitial screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NativeInterstitialScreenTest {

    private HttpServer server;
    private Activity activity;
    /**
     * Index of the first TOMATOLOG line not yet consumed by await; it starts at 0 in each test
     * instance.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start("stubs/server/config");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.setContext(activity);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Idles the main looper until a new TOMATOLOG line starting with prefix is logged; returns it. */
    private String await(String prefix) throws Exception {
        TestServer.idleUntil(() -> {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TOMATOLOG");
            // On a match the loop returns before seen++ runs, so seen stays on the matching line.
            for (; seen < logs.size(); seen++) {
                if (logs.get(seen).msg.startsWith(prefix)) return true;
            }
            return false;
        });
        // Reads that line and steps past it: with logs [x, load success ...] and prefix load, seen
        // stops at 1, the success line is returned and seen becomes 2.
        return ShadowLog.getLogsForTag("TOMATOLOG").get(seen++).msg;
    }

    /** Builds the screen from the intent the activity started: DelegateActivity with the native_insert target. */
    private DelegateActivity startedScreen() {
        // Idling runs the queued start of the screen so its intent has been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DelegateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ui://activity/adx/native_insert", next.getStringExtra("targetActivity"));
        // setup() takes the screen through create, start and resume, so its views exist.
        return Robolectric.buildActivity(DelegateActivity.class, next).setup().get();
    }

    @Test
    public void toutiaoYsShowOpensTheScreenBackKeepsItCloseEndsThePlay() throws Exception {
        Module module = TestServer.module("t");
        ControlItem item = TestServer.item(SType.ScreenAd, "I2");
        module.loadScreenAd(Collections.singletonList(item));
        assertEquals("load success: type=ScreenAd unit=I2", await("load "));
        assertTrue(module.playScreenAd(0, item));

        DelegateActivity screen = startedScreen();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Three children, the third of which is the close image clicked below.
        assertEquals(3, root.getChildCount());
        ViewGroup card = (ViewGroup) ((ViewGroup) root.findViewById(0x005F0001)).getChildAt(0);
        assertEquals("Toutiao ad 1", ((TextView) card.findViewById(6226179)).getText().toString());
        assertEquals("Native ad 1 of code ttCodeI2", ((TextView) card.findViewById(6226180)).getText().toString());
        assertNotNull(((ImageView) card.findViewById(6226178)).getDrawable());
        ImageView close = (ImageView) root.getChildAt(2);
        assertNotNull(close.getDrawable());

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back, both down and up, is swallowed: the screen keeps running.
        assertFalse(screen.isFinishing());

        // Cleared so the report count below holds only what follows the close.
        TestServer.log().clear();
        close.performClick();
        assertTrue(screen.isFinishing());
        // await finds the first play line after the load success, and it has to be a success.
        assertEquals("play success: type=ScreenAd unit=I2", await("play "));
        // The close starts a new load of the block ("03", "04" reported again).
        TestServer.idleUntil(() -> reports("\"04\"") >= 1);
        // Exactly one ready report, so the close starts a single new load.
        assertEquals(1, reports("\"04\""));
    }

    @Test
    public void toutiaoYsLoadErrorLetsTheNextLoadAskAgain() throws Exception {
        // I10: a blank code id, which the SDK answers with a load error.
        Module module = TestServer.module("t");
        ControlItem item = TestServer.item(SType.ScreenAd, "I10");
        module.loadScreenAd(Collections.singletonList(item));
        assertTrue(await("load ").startsWith("load fail: type=ScreenAd unit=I10"));
        // A second load after the error gets its own load fail line.
        module.loadScreenAd(Collections.singletonList(item));
        assertTrue(await("load ").startsWith("load fail: type=ScreenAd unit=I10"));
    }

    @Test
    public void screenWithoutAdDataFinishesAtOnceWithAShowFailure() {
        final List<String> failures = new ArrayList<String>();
        // Initialised directly with null for its second and third arguments, so the screen it
        // starts has no ad data to show.
        InterstitialManager.getInstance().init(activity, null, null, new AdCallback() {
            public void onAdLoaded(String blockId) {}
            public void onAdShown(String blockId, String platformName) {}
            public void onAdClicked(String blockId) {}
            public void onAdClosed(String blockId) {}
            public void onAdFailed(String blockId, int code, String message) {
                failures.add(code + " " + message);
            }
        });
        assertTrue(startedScreen().isFinishing());
        // The failure reaches onAdFailed as code 1002 with this message.
        assertEquals("1002 Can not start Activity, ads data ", failures.get(0));
    }

    private static int reports(String part) throws Exception {
        // Counts report lines that contain both part and the code ttCodeI2.
        return TestServer.reports(part, "ttCodeI2").size();
    }
}
