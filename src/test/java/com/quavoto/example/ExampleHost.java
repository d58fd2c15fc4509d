/*
 * Runs the ad module under Robolectric the way a host app would start it, then runs one job for
 * each unit and prints the results. When a server is given, it is written into the application's
 * metadata first; the module is then configured and started. Each job reports back through
 * Robolectric's log under the TOMATOLOG tag, and await reads entries past a shared cursor until
 * one names the unit. step drives the main looper in 50 ms slices and builds any DelegateActivity
 * the code started, closing it 20 steps later. A unit that gives no result before the timeout
 * fails the test with an AssertionError.
 */
package com.quavoto.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.ads.AdSlot;
import com.meizu.ads.activity.DelegateActivity;
import com.meizu.ads.nativead.NativeAdContainer;
import com.meizu.ads.nativead.UnifiedNativeAd;
import com.meizu.ads.nativead.UnifiedNativeAdData;
import com.quavoto.module.products.MZModule;
import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.DisplayInfo;
import com.quavoto.plugins.item.ProductConfig;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.Module;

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
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Example host: starts the module the way a host app does and runs one job for each unit, e.g.
 * mvn test -Dtest=ExampleHost -Dexample.server=http://127.0.0.1:8099 -Dexample.job=Video -Dexample.units=R1
 * Properties: example.server (no default), example.job, example.units, example.appId, example.timeout (s).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExampleHost {

    /**
     * The timeout is example.timeout in seconds, turned into ms. Long.getLong falls back to 30
     * when the property is absent or not a number, which gives 30000 ms.
     */
    private final long timeoutMs = Long.getLong("example.timeout", 30) * 1000;
    private Activity activity;
    /**
     * Index of the next TOMATOLOG entry to examine. It is shared by every await, so each entry is
     * checked once and never again, even when it did not match.
     */
    private int seen;
    /**
     * The DelegateActivity that openScreen built, or null when none is open. screenSteps counts
     * the steps taken since it was built.
     */
    private ActivityController<DelegateActivity> screen;
    private int screenSteps;

    @Test
    public void run() throws Exception {
        // This has no default. With no server, the package metadata is left as it is.
        String server = System.getProperty("example.server");
        String job = System.getProperty("example.job", "Video");
        String units = System.getProperty("example.units", "");
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The launcher Activity. It serves as the module's context, and openScreen polls its
        // started intents.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission is granted before the module starts, so any check of it made during start
        // already sees the grant.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        if (server != null) {
            // getInternalMutablePackageInfo edits the installed package in place, so the app's own
            // PackageManager lookups see ADS_SERVER_URL.
            PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            // metaData is null when the manifest declares none. Creating a Bundle here keeps
            // putString from throwing.
            if (packageInfo.applicationInfo.metaData == null) packageInfo.applicationInfo.metaData = new Bundle();
            packageInfo.applicationInfo.metaData.putString("ADS_SERVER_URL", server);
        }
        AppConfig.setContext(activity);
        Module module = MZModule.getInstance();
        ProductConfig cfg = new ProductConfig();
        cfg.mAppId = System.getProperty("example.appId", "example");
        module.setConfig(cfg);
        module.doApplicationOnCreate(app);
        System.out.println("example: job=" + job + " units=" + units + " server=" + server);
        // Units are split on commas, trimmed, and blanks are skipped: "R1, ,R2" runs R1 and then
        // R2. The default "" yields one blank entry, so no job runs.
        for (String unit : units.split(",")) {
            if (unit.trim().isEmpty()) continue;
            if ("Native".equals(job)) runNative(unit.trim());
            else runUnit(module, job, unit.trim());
        }
        // These extra steps, each 50 ms of looper time plus a 50 ms sleep, let late callbacks run.
        // They also let a screen opened by the last unit reach its 20-step close.
        for (int i = 0; i < 20; i++) step();
    }

    private void runUnit(Module module, String job, String unit) throws InterruptedException {
        ControlItem item = new ControlItem();
        item.mProduct = SProduct.meizu;
        // job must match an SType constant exactly. "Video" works, but "video" makes valueOf throw
        // IllegalArgumentException.
        item.mType = SType.valueOf(job);
        item.mUnitParam = unit;
        List<ControlItem> list = Collections.singletonList(item);
        switch (item.mType) {
            case Video: module.loadVideoAd(list); break;
            case ScreenAd: module.loadScreenAd(list); break;
            case Banner: module.loadBannerAd(list); break;
            // OpenScreen has no separate load. The play call yields one result, and the unit ends
            // whatever that result is.
            case OpenScreen: module.playOpenScreenAd(activity, item); await(unit); return;
        }
        // Any first result other than load success, such as "load fail: ...", skips the play. A
        // type with no case above loads nothing, so this await times out.
        if (!await(unit).startsWith("load success")) return;
        // The loaded instance is played: ads are kept per item instance.
        switch (item.mType) {
            case Video: module.playVideoAd(0, item); break;
            case ScreenAd: module.playScreenAd(0, item); break;
            case Banner: module.playBannerAd(0, new DisplayInfo(), item); break;
        }
        await(unit);
    }

    /** Native: the façade loads, the first ad is bound to a container on the Activity, its title is clicked. */
    private void runNative(final String unit) throws InterruptedException {
        // The title view is created before the load, so that the view bound as the click view is
        // the one clicked later.
        final TextView title = new TextView(activity);
        final UnifiedNativeAd.NativeAdInteractionListener interactionListener = new UnifiedNativeAd.NativeAdInteractionListener() {
            @Override public void onAdShow() { LogHelper.printI("play success: type=Native unit=" + unit); }
            @Override public void onAdClick() { LogHelper.printI("click: type=Native unit=" + unit); }
            @Override public void onAdError(int code, String msg) { LogHelper.printE("play fail: type=Native unit=" + unit + " msg=" + msg + "[" + code + "]"); }
        };
        // The block id is the unit and the count is 1, so ads.get(0) is the only ad requested.
        // Both listeners log in the "load/play ... unit=" form that await matches.
        new UnifiedNativeAd(activity, new AdSlot.Builder().setBlockId(unit).setAdCount(1).build(), new UnifiedNativeAd.NativeAdLoadListener() {
            @Override public void onAdLoaded(List<UnifiedNativeAdData> ads) {
                LogHelper.printI("load success: type=Native unit=" + unit + " count=" + ads.size() + " title=" + ads.get(0).getTitle());
                NativeAdContainer container = new NativeAdContainer(activity);
                title.setText(ads.get(0).getTitle());
                container.addView(title);
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
                // A mutable list: the GDT data adds its own container to the click views.
                ads.get(0).bindAdToView(container, new ArrayList<View>(Collections.singletonList(title)), new ArrayList<View>(), interactionListener);
            }
            @Override public void onNoAd(int code, String msg) { LogHelper.printE("load fail: type=Native unit=" + unit + " msg=" + msg + "[" + code + "]"); }
        }).loadAd();
        // The awaits run in order: first the load result, then the show result. The ||
        // short-circuits, so after a load failure the second await is never made.
        if (!await(unit).startsWith("load success") || !await(unit).startsWith("play success")) return;
        title.performClick();
        // These steps give the click callback time to run and log.
        for (int i = 0; i < 10; i++) step();
    }

    private String await(String unit) throws InterruptedException {
        // The pattern matches a whole message that starts with "load " or "play " and contains
        // "unit=" followed by the unit, then either the end or a space. For unit R1, "load
        // success: type=Video unit=R1" matches, "... unit=R10" does not, and "click: ..." never
        // matches.
        Pattern result = Pattern.compile("(load|play) .*unit=" + Pattern.quote(unit) + "( .*)?", Pattern.DOTALL);
        long deadline = System.currentTimeMillis() + timeoutMs;
        // The deadline is measured in wall-clock time. Each pass steps once before scanning, so
        // new callbacks get a chance to log.
        while (System.currentTimeMillis() < deadline) {
            step();
            // The whole list is returned each time, and seen skips entries already examined. A
            // non-matching entry, such as another unit's result, is consumed here for good.
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TOMATOLOG");
            while (seen < logs.size()) {
                String msg = logs.get(seen++).msg;
                if (result.matcher(msg).matches()) return msg;
            }
        }
        throw new AssertionError("no result for unit " + unit);
    }

    private void step() throws InterruptedException {
        // idleFor advances the paused main looper by 50 ms, running posted and due delayed tasks;
        // a 3000 ms delay needs 60 steps. The sleep gives background threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        openScreen();
        Thread.sleep(50);
    }

    /** Robolectric only records startActivity: a started DelegateActivity is built here and closed 20 steps later. */
    private void openScreen() {
        // getNextStartedActivity removes the intent it returns, so each started activity is built
        // once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && DelegateActivity.class.getName().equals(next.getComponent().getClassName())) {
            // The controller is built with the started intent, so its extras, including
            // targetActivity, reach the screen.
            screen = Robolectric.buildActivity(DelegateActivity.class, next).setup();
            screenSteps = 0;
            System.out.println("example: screen opened " + next.getStringExtra("targetActivity"));
        } else if (screen != null && ++screenSteps == 20) {
            DelegateActivity screenActivity = screen.get();
            // A screen that is already finishing gets no inspection, BACK or click; it goes
            // straight to teardown.
            if (!screenActivity.isFinishing()) {
                // Views missing from the screen print null for text and false for icon and image.
                TextView title = screenActivity.findViewById(6226179), desc = screenActivity.findViewById(6226180);
                ImageView icon = screenActivity.findViewById(6226177), image = screenActivity.findViewById(6226178);
                System.out.println("example: card title=" + (title == null ? null : title.getText())
                        + " description=" + (desc == null ? null : desc.getText())
                        + " icon=" + (icon != null && icon.getDrawable() != null)
                        + " image=" + (image != null && image.getDrawable() != null));
                screenActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                screenActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                System.out.println("example: BACK pressed, finishing=" + screenActivity.isFinishing());
                System.out.println("example: close button clicked");
                // Takes the first child of the content view and clicks its last child, which the
                // log line above calls the close button.
                ViewGroup root = (ViewGroup) ((ViewGroup) screenActivity.findViewById(android.R.id.content)).getChildAt(0);
                root.getChildAt(root.getChildCount() - 1).performClick();
            }
            // The controller is driven through pause, stop and destroy before being dropped, so
            // the next step starts counting afresh.
            screen.pause().stop().destroy();
            screen = null;
        }
    }
}
