/*
 * Holds a lazily created singleton that starts the Sigmob SDK with an app id and key, plus a
 * static check that the SDK's classes are present.
 */
package com.meizu.comm.core;

import android.app.Application;

import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;

public class SigmobManager {
    private static volatile boolean available = false;

    public static SigmobManager getInstance() {
        return Holder.INSTANCE;
    }

    private SigmobManager() {

    }

    /**
     * Each call starts the SDK again. Any throwable is printed and swallowed, so callers get no
     * indication of failure.
     */
    public void init(Application app, String appId, String appKey) {
        try {
            WindAds.sharedAds().startWithOptions(app, new WindAdOptions(appId, appKey));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * INSTANCE is created when getInstance first touches Holder, through class initialization,
     * which the JVM runs once.
     */
    static final class Holder {
        private static final SigmobManager INSTANCE = new SigmobManager();
    }

    /**
     * Only a positive result is cached, so missing classes are looked up again on every call.
     */
    public static boolean isAvailable() {
        if (!available) {
            synchronized (SigmobManager.class) {
                if (!available) {
                    available = ClassChecker.isClassAvailable("com.sigmob.windad.rewardedVideo.WindRewardedVideoAd")
                            && ClassChecker.isClassAvailable("com.sigmob.windad.Splash.WindSplashAdRequest");
                }
            }
        }
        return available;
    }
}
