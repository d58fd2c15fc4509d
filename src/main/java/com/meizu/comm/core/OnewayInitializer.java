/*
 * Initializes the Oneway SDK until one attempt succeeds and reports the outcome on the main
 * thread. getInstance builds the singleton lazily, using double-checked locking on a volatile
 * field. init is synchronized: it marks itself initialized before calling the SDK and clears the
 * flag if a call throws, so a later call can try again. isSdkAvailable caches a positive result of
 * checking for three SDK classes.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import mobi.oneway.export.Ad.OnewaySdk;

public final class OnewayInitializer {
    private static volatile OnewayInitializer instance;
    private volatile boolean initialized = false;
    private Handler mainHandler;

    private OnewayInitializer() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static OnewayInitializer getInstance() {
        if (instance == null) {
            synchronized (OnewayInitializer.class) {
                if (instance == null) {
                    instance = new OnewayInitializer();
                }
            }
        }
        return instance;
    }

    public synchronized void init(final Activity activity, final String appId, final InitCallback callback) {
        if (!initialized) {
            // Set before the SDK calls so later calls take the success branch; the catch block
            // resets it when setup throws.
            initialized = true;
            // 初始化
            try {
                OnewaySdk.init(activity);
                OnewaySdk.setDebugMode(false);
                OnewaySdk.configure(activity, appId);
                // Callbacks are posted rather than called directly, so they run on the main thread
                // after init returns, even when init itself runs there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            } catch (final Throwable e) {
                initialized = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(-1, e.getLocalizedMessage());
                        }
                    }
                });
            }
        } else {
            // Once initialized, a call does not touch the SDK; its activity and appId are ignored
            // and success is reported.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * Only true is cached; while false, the classes are looked up again on every call.
     */
    private static volatile boolean sdkAvailable = false;

    public static boolean isSdkAvailable() {
        if (!sdkAvailable) {
            synchronized (OnewayInitializer.class) {
                if (!sdkAvailable) {
                    sdkAvailable = ClassChecker.isClassAvailable("mobi.oneway.export.Ad.OnewaySdk")
                            && ClassChecker.isClassAvailable("mobi.oneway.export.Ad.OWRewardedAd")
                            && ClassChecker.isClassAvailable("mobi.oneway.export.Ad.OWInterstitialAd");
                }
            }
        }
        return sdkAvailable;
    }
}
