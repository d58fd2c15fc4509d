/*
 * Runs one splash-ad load for the host activity through a lazily created singleton. loadSplash
 * records the listener and views, then requestConfig starts a 3-second timeout and asks
 * ConfigManager for the config. The config callbacks act only while configTimedOut is unset, and
 * the timeout reports only while configLoaded is unset. A valid config builds a SplashDispatcher
 * on the main thread; the dispatcher picks a platform and reports back through ListenerAdapter,
 * which forwards events to the listener stored for that placement id. onPause, markStopped and
 * onResume track visibility, so a dismiss that arrives while paused is held and delivered on the
 * next resume.
 */
package com.meizu.comm.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.ads.splash.SplashAdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SplashAdStrategy {

    /**
     * destroy sets this to null, so the next getInstance builds a fresh object with all flags back
     * at their initial values.
     */
    @SuppressLint("StaticFieldLeak")
    private static SplashAdStrategy instance;

    private Activity activity;

    /**
     * Main-looper handler on which the config timeout runs.
     */
    private Handler handler;

    private ViewGroup container;

    private View splashView;

    private String placementId;

    private SplashDispatcher dispatcher;

    private AdConfig config;

    private TimeoutTask timeoutTask;

    private AtomicBoolean loadStarted = new AtomicBoolean();

    /**
     * Layout the dispatcher added on top of the host root; destroy empties it and drops the
     * reference.
     */
    private ViewGroup splashContainer;

    private ListenerAdapter adListener;

    /**
     * Finish state of a dismiss that arrived while the activity was not resumed, or -1 when none
     * is pending; onResume delivers it and resets it to -1.
     */
    private int dismissState = -1;

    /**
     * False between onPause and onResume; onDismissed uses it to decide whether to deliver a close
     * now or hold it.
     */
    private boolean resumed = true;

    /**
     * Set by markStopped and cleared when onResume reports a close or destroy runs.
     */
    private boolean stopped = false;

    /**
     * Set by the first config callback that arrives before the timeout, so TimeoutTask then
     * reports nothing.
     */
    private AtomicBoolean configLoaded = new AtomicBoolean(false);

    /**
     * Set by TimeoutTask when no config arrived in time; later config callbacks are then ignored.
     */
    private AtomicBoolean configTimedOut = new AtomicBoolean(false);

    private long startNanos = 0L;

    /**
     * Listeners keyed by placement id. Config errors and timeouts go to every entry, while
     * ListenerAdapter events go only to the entry for its own placement.
     */
    private Map<String, SplashAdListener> listeners = new HashMap<>();

    private SplashAdStrategy() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the instance on first use, checking again under the class lock.
     */
    public static SplashAdStrategy getInstance() {
        if (instance == null) {
            synchronized (SplashAdStrategy.class) {
                if (instance == null) {
                    instance = new SplashAdStrategy();
                }
            }
        }

        return instance;
    }

    /**
     * Keeps the newest listener per placement id, replacing any earlier one for the same id. The
     * activity and views stay referenced until destroy, and the activity is registered with
     * LifecycleManager before the config request starts.
     */
    public synchronized void loadSplash(Activity activity, ViewGroup root, View splashView, String placementId, SplashAdListener listener) {
        DebugLog.info("LYLAds-SplashAdStrategy", "Version: " + SdkInfo.getVersion() + ", productName: SplashAd");
        DebugLog.info("LYLAds-SplashAdStrategy", "----------SplashAd INIT----------");
        DebugLog.debug("LYLAds-SplashAdStrategy", "Platform list : " + SplashPlatformRegistry.getInstance().getAvailablePlatforms());
        listeners.put(placementId, listener);
        startNanos = System.nanoTime();
        this.activity = activity;
        this.container = root;
        this.splashView = splashView;
        this.placementId = placementId;
        this.adListener = new ListenerAdapter(placementId);
        LifecycleManager.getInstance().registerSplashActivity(activity);
        requestConfig();
        if (!loadStarted.get()) {
            loadStarted.set(true);
        }
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /**
     * Cancels any earlier timeout first, so only one is pending; TimeoutTask then runs on the main
     * looper after 3000 ms.
     */
    private void startTimeout() {
        cancelTimeout();
        timeoutTask = new TimeoutTask();
        handler.postDelayed(timeoutTask, 3000);
    }

    private void requestConfig() {
        startTimeout();
        // Type 1 is also the config type that destroy later removes from ConfigManager.
        ConfigManager.getInstance().loadConfig(1, placementId, true, new ConfigCallback<AdConfig>() {
            @Override
            public void onSuccess(AdConfig adConfig) {
                DebugLog.verbose("LYLAds-SplashAdStrategy", "Load splash AD config completed, time--> " + elapsedSeconds() + "s");
                DebugLog.verbose("LYLAds-SplashAdStrategy", "Load splash AD config overtime loadAd config:  " + configTimedOut);
                // Does nothing once the timeout has fired, because listeners have already received
                // 200105 by then.
                if (!configTimedOut.get()) {
                    configLoaded.set(true);
                    cancelTimeout();
                    Log.d("mz_mob_tag", "Load splash ads config success.");
                    // A valid config clears any held dismiss and builds the dispatcher on the main
                    // thread, since the dispatcher adds views to the container.
                    if (adConfig.isValid()) {
                        config = adConfig;
                        dismissState = -1;
                        MainThreadExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatcher = new SplashDispatcher(config);
                                dispatcher.show(activity, container, splashView, placementId, adListener);
                                // Captured so that destroy can remove whatever the platform added.
                                splashContainer = dispatcher.getContainer();
                            }
                        });
                        return;
                    }
                    // A config that arrives but fails isValid is reported to every registered
                    // listener with 200104.
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            for (String key : listeners.keySet()) {
                                SplashAdListener listener = listeners.get(key);
                                if (listener != null) {
                                    listener.onAdError(200104, "Splash AD config returned, but not valid.");
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String msg) {
                DebugLog.verbose("LYLAds-SplashAdStrategy", "Load splash AD config time--> " + elapsedSeconds() + "s");
                // As in onSuccess, a failure after the timeout is ignored; otherwise every
                // listener receives 200103.
                if (!configTimedOut.get()) {
                    configLoaded.set(true);
                    cancelTimeout();
                    Log.e("mz_mob_tag", "Load splash ad config failure.");
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            for (String key : listeners.keySet()) {
                                SplashAdListener listener = listeners.get(key);
                                if (listener != null) {
                                    listener.onAdError(200103, "Load splash ad configs failure.");
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public void onResume() {
        boolean callAdClosed = false;
        // Resuming after a stop without a resume, or with a dismiss held back while paused, tells
        // listeners once that the ad is closed and then releases the platform.
        if ((stopped && !resumed) || dismissState >= 0) {
            DebugLog.info("LYLAds-SplashAdStrategy", "Splash activity onResume twice or more. call onAdClosed");
            for (String key : listeners.keySet()) {
                SplashAdListener listener = listeners.get(key);
                if (listener != null) {
                    // Gives the held-back dismiss state, or -1 when none was held.
                    listener.onAdClosed(dismissState);
                }
            }
            callAdClosed = true;
            dismissState = -1;
            stopped = false;
        }
        // Set after the check above, so the check still sees the state from before this resume.
        resumed = true;
        if (dispatcher != null) {
            SplashAdBase platform = dispatcher.getPlatform();
            if (platform != null) {
                platform.resume();
                // The platform is told of the close only when listeners were told above, and only
                // after it has been resumed.
                if (callAdClosed) {
                    platform.onClosed();
                }
            }
        }
    }

    /**
     * Marks the activity as not resumed, so a dismiss arriving before onResume is held in
     * dismissState.
     */
    public void onPause() {
        resumed = false;
        if (dispatcher != null) {
            SplashAdBase platform = dispatcher.getPlatform();
            if (platform != null) {
                platform.pause();
            }
        }
    }

    /**
     * If stopped is set and resumed is still false, the next onResume reports a close with
     * dismissState, which is -1 when no dismiss was held.
     */
    public void markStopped() {
        stopped = true;
    }

    /**
     * Cancels the config timeout before clearing listeners, so it cannot fire afterwards. Then it
     * resets the lifecycle flags, drops the view references, empties the dispatcher layout,
     * destroys the platform, removes the type 1 config and clears the singleton.
     */
    public void destroy() {
        cancelTimeout();
        resumed = true;
        stopped = false;
        activity = null;
        container = null;
        splashView = null;
        if (splashContainer != null) {
            splashContainer.removeAllViews();
            splashContainer = null;
        }
        if (dispatcher != null) {
            SplashAdBase platform = dispatcher.getPlatform();
            if (null != platform) {
                platform.destroy();
            }
            dispatcher = null;
        }
        ConfigManager.getInstance().removeConfig(1);
        listeners.clear();
        instance = null;
    }

    public void release() {
        destroy();
    }

    /**
     * Nanoseconds since loadSplash divided by 1e9, used only in logs; for example, 1,500,000,000
     * ns gives 1.5 s.
     */
    private float elapsedSeconds() {
        return (System.nanoTime() - startNanos) / 1E9f;
    }

    @MainThread
    class TimeoutTask implements Runnable {

        private TimeoutTask() {
        }

        @Override
        public void run() {
            DebugLog.debug("LYLAds-SplashAdStrategy", "The config request countdown is finish, the config is OK? " + configLoaded.get());
            if (!configLoaded.get()) {
                configTimedOut.set(true);
                Log.e("mz_mob_tag", "Load splash ads config timeout.");
                for (String key : listeners.keySet()) {
                    SplashAdListener listener = listeners.get(key);
                    if (listener != null) {
                        listener.onAdError(200105, "Load splash ads config timeout.");
                    }
                }
            }
        }
    }

    /**
     * Receives dispatcher events and forwards each one, posted to the main thread, to the listener
     * stored under the placement id given at construction. The blockId arguments are used only in
     * logs.
     */
    class ListenerAdapter implements ReportSink {

        private String blockId;

        ListenerAdapter(String blockId) {
            this.blockId = blockId;
        }

        @Override
        public void onShowRequested(String blockId) {
        }

        @Override
        public void onReady(final String blockId) {
            DebugLog.info("LYLAds-SplashAdStrategy", "onAdsReady " + blockId);
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    SplashAdListener splashAdListener = listeners.get(ListenerAdapter.this.blockId);
                    if (splashAdListener != null) {
                        splashAdListener.onAdLoaded();
                    }
                }
            });
        }

        @Override
        public void onPresent(final String blockId) {
            DebugLog.info("LYLAds-SplashAdStrategy", "onAdsPresent " + blockId);
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    SplashAdListener splashAdListener = listeners.get(ListenerAdapter.this.blockId);
                    if (splashAdListener != null) {
                        splashAdListener.onAdShow();
                    }
                }
            });
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    SplashAdListener splashAdListener = listeners.get(ListenerAdapter.this.blockId);
                    if (splashAdListener != null) {
                        splashAdListener.onTick(millisUntilFinished);
                    }
                }
            });
        }

        @Override
        public void onClick(final String blockId) {
            DebugLog.info("LYLAds-SplashAdStrategy", "onAdsClick " + blockId);
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    SplashAdListener splashAdListener = listeners.get(ListenerAdapter.this.blockId);
                    if (splashAdListener != null) {
                        splashAdListener.onAdClicked();
                    }
                }
            });
        }

        @Override
        public void onDismissed(final String blockId, final int finishState) {
            DebugLog.info("LYLAds-SplashAdStrategy", "The splash ad lasts " + elapsedSeconds() + "s.");
            DebugLog.debug("LYLAds-SplashAdStrategy", "The splash view will be dismissed. " + resumed);
            DebugLog.debug("LYLAds-SplashAdStrategy", "onAdsDismissed FinishState:" + finishState);
            // Stored first. If the activity is resumed, the state is cleared and delivered now;
            // otherwise onResume delivers it. For example, when paused and finishState 1 arrives,
            // dismissState stays 1 and the next onResume calls onAdClosed(1).
            dismissState = finishState;
            if (resumed) {
                dismissState = -1;
                DebugLog.info("LYLAds-SplashAdStrategy", "User's callback #onAdsDismissed is invoked.");
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        SplashAdListener splashAdListener = listeners.get(ListenerAdapter.this.blockId);
                        if (splashAdListener != null) {
                            splashAdListener.onAdClosed(finishState);
                        }
                    }
                });
            }
        }

        @Override
        public void onFailure(final String blockId, final int error, final String errMsg) {
            DebugLog.info("LYLAds-SplashAdStrategy", "The splash ad lasts " + elapsedSeconds() + " s.");
            DebugLog.warn("LYLAds-SplashAdStrategy", "onAdsFailure [ourBlockId=" + blockId + ",error=" + error + "] msg:" + errMsg);
            // A failure drops any held dismiss state, so onResume will not report a close for it.
            dismissState = -1;
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    SplashAdListener splashAdListener = listeners.get(ListenerAdapter.this.blockId);
                    if (splashAdListener != null) {
                        splashAdListener.onAdError(error, errMsg);
                    }
                }
            });
        }
    }
}
