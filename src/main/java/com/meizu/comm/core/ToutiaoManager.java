/*
 * Initializes the Toutiao ad SDK once and hands out its TTAdManager, and reports whether the SDK
 * classes and a GIF view class are on the classpath. Both getters initialize the SDK on their
 * first call with the given app id and then return TTAdSdk.getAdManager(). The availability flag
 * is computed once, when the class loads.
 */
package com.meizu.comm.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class ToutiaoManager {
    /**
     * Guarded by the class lock, since both getters are static synchronized; the inner
     * synchronized blocks take that same lock again.
     */
    private static boolean initialized;
    private static volatile boolean available = (ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.TTRewardVideoAd")
            && ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.TTSplashAd")
            && ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.TTFeedAd")
            && ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.TTNativeAd")
            && ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.TTNativeExpressAd")
            && ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.TTInteractionAd")
            && ClassChecker.isClassAvailable("pl.droidsonroids.gif.GifTextureView"));

    public static synchronized TTAdManager getAdManager(String appId, Context context) {
        if (!initialized) {
            synchronized (ToutiaoManager.class) {
                if (!initialized) {
                    initSdk(context, appId);
                    initialized = true;
                }
            }
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Shares the initialized flag with getAdManager, so whichever getter runs first fixes the app
     * id and later ids are ignored.
     */
    public static synchronized TTAdManager getAdManagerForApp(String appId, String appKey, Context context) {
        if (!initialized) {
            synchronized (ToutiaoManager.class) {
                if (!initialized) {
                    initSdk(context, appId);
                    initialized = true;
                }
            }
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Uses the application context and the app name from AdSettings. Notifications are allowed,
     * pages are not shown over the lock screen, and multi-process support is off.
     */
    private static void initSdk(Context context, String appId) {
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(appId)
                .appName(AdSettings.getAppName(context))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(false)
                .supportMultiProcess(false);
        TTAdSdk.init(context.getApplicationContext(), builder.build());
    }

    public static boolean isAvailable() {
        return available;
    }
}
