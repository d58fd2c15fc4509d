/*
 * Keeps a single shared manager that sets up the Baidu ad SDK once, and checks whether the SDK is
 * present in the app. init turns on HTTPS support and registers the app id. isAvailable needs five
 * Baidu classes on the classpath and, given a context, the bdxadsdk.jar asset.
 */
package com.meizu.comm.core;

import android.content.Context;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;

public class BaiduSdkManager {
    private static BaiduSdkManager instance;
    private volatile boolean sdkInited;

    private BaiduSdkManager() {

    }

    /**
     * Creates the single instance lazily, on the first call.
     */
    public static BaiduSdkManager getInstance() {
        if (instance == null) {
            synchronized (BaiduSdkManager.class) {
                if (instance == null) {
                    instance = new BaiduSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * After the first call sets sdkInited, later calls do nothing, even when they pass a different
     * context or appId.
     */
    public void init(final Context context, final String appId) {
        if (!sdkInited) {
            AdSettings.setSupportHttps(true);
            AdView.setAppSid(context, appId);
            sdkInited = true;
        }
    }

    private static volatile boolean available = false;

    /**
     * Check whether Baidu sdk is available.
     *
     * @return true if Baidu sdk is available.
     */
    public static boolean isAvailable(Context context) {
        // Only a true result is cached. A false result is worked out again on each call, so the
        // SDK can become available later.
        if (!available) {
            synchronized (BaiduSdkManager.class) {
                if (!available) {
                    available = ClassChecker.isClassAvailable("com.baidu.mobads.rewardvideo.RewardVideoAd")
                            && ClassChecker.isClassAvailable("com.baidu.mobads.AdView")
                            && ClassChecker.isClassAvailable("com.baidu.mobad.feeds.BaiduNative")
                            && ClassChecker.isClassAvailable("com.baidu.mobads.InterstitialAd")
                            && ClassChecker.isClassAvailable("com.baidu.mobads.SplashAd");
                    // With a null context the asset check is skipped, so the class checks alone
                    // decide the result.
                    if (context != null) {
                        if (available) {
                            available = available && CommonUtils.assetExists(context, "bdxadsdk.jar");
                        }
                    }
                }
            }
        }

        return available;
    }
}
