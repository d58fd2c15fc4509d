/*
 * Wraps the Toutiao (pangle) TTSplashAd. preload checks its inputs, reports event 03, then on the
 * UI thread gets a TTAdManager and loads a splash with LoadListener. A successful load stores the
 * ad and sets state 2, which show needs before it attaches the ad's view to the container. Once
 * the ad is shown, InteractionListener runs a local countdown when an adView exists, plus a 5000
 * ms backup timer. Skip, time-over and the backup timer all stop the countdown and send
 * onDismissed, and destroy clears timers and references.
 */
package com.meizu.comm.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Toutiao splash provider. States: 1 loading, 2 loaded and ready for show, 3 closed, 4 failed.
 */
public class ToutiaoSplashAd extends SplashAdBase {
    private static final String TAG = "LYLAds-" + ToutiaoSplashAd.class.getSimpleName();
    private int state = 0;
    /**
     * Shared by the load and interaction callbacks and the countdown. Each use is guarded by a
     * null check.
     */
    private ReportSink listener;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only by a successful onSplashAdLoad. show reads it only when state is 2.
     */
    private TTSplashAd splashAd;
    private String ourBlockId;
    private TTAdManager adManager;
    private TTAdNative adNative;
    /**
     * Created in show. Before that, clicks on adView and countdown finishes are ignored because it
     * is null.
     */
    private InteractionListener interactionListener;
    private CountDownHandlerThread countdown;
    /**
     * The latest backup timer posted by onAdShow. destroy and the skip and time-over paths remove
     * it from the handler.
     */
    private Runnable timeoutTask;

    @Override
    public boolean isAvailable() {
        return ToutiaoManager.isAvailable();
    }

    @Override
    public void onClosed() {
        reportEvent("07");
    }

    @Override
    public void setAdView(final View adView) {
        super.setAdView(adView);
        if (adView != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clicks on the supplied view are routed to onAdSkip, so that view acts as a
                    // skip control once show has set up the interaction listener.
                    adView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (interactionListener != null) {
                                interactionListener.onAdSkip();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void preload(final Activity activity, final String appKey, String appSecret, final String blockId, final String ourBlockId, ReportSink listener) {
        // The field ourBlockId is assigned only after every check passes, so failures report with
        // the argument instead.
        DebugLog.info(TAG, "ToutiaoSplash preload: [appKey=" + appKey + ",blockId=" + blockId + "]");

        this.listener = listener;
        // The checks run in the order appKey, blockId, activity, ourBlockId. The first failure
        // sends one 10002 error and returns.
        if (TextUtils.isEmpty(appKey)) {
            reportError(this.listener, ourBlockId, 10002, "appKey is empty");
            return;
        }

        if (TextUtils.isEmpty(blockId)) {
            reportError(this.listener, ourBlockId, 10002, "blockId is empty");
            return;
        }

        if (activity == null) {
            reportError(this.listener, ourBlockId, 10002, "activity is null");
            return;
        }

        if (TextUtils.isEmpty(ourBlockId)) {
            DebugLog.error(TAG, "The param ourBlockId is empty.");
            reportError(this.listener, ourBlockId, 10002, "The param ourBlockId is error.");
            return;
        } else {
            this.ourBlockId = ourBlockId;
        }
        this.state = 1;
        reportEvent("03");
        // Getting the manager and loading the ad run on the UI thread. A null manager ends in
        // error 10004 instead of a load.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String pkg = AdSettings.getAppId(activity.getApplicationContext());
                adManager = ToutiaoManager.getAdManagerForApp(appKey, pkg, activity.getApplicationContext());
                if (adManager != null) {
                    // The native loader is built from the activity itself, and blockId goes to
                    // loadAd as the slot's code id.
                    adNative = adManager.createAdNative(activity);
                    loadAd(blockId, ourBlockId);
                } else {
                    DebugLog.error(TAG, "Toutiao: Ad platform is not available.");
                    state = 4;
                    if (ToutiaoSplashAd.this.listener != null) {
                        ToutiaoSplashAd.this.listener.onFailure(ToutiaoSplashAd.this.ourBlockId, 10004, "Ad platform is not available.");
                    }
                }
            }
        });
    }

    private void reportEvent(final String eventCode) {
        // Needs setAdData to have run, because getAdInfo() is null before then.
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(eventCode)
                .setAppId(getAdInfo().getAppId())
                .setSdkVersion("2.5.2.6")
                .setBlockId(getAdInfo().getBlockId())
                .setOurBlockId(ourBlockId);
        EventReporter.getInstance().report(builder);
    }

    /**
     * Checks the field but calls the passed listener. Every caller passes the same field, so both
     * refer to one object.
     */
    private void reportError(ReportSink listener, String ourBlockId, int errorCode, String message) {
        state = 4;
        if (this.listener != null) {
            listener.onFailure(ourBlockId, errorCode, message);
        }
    }

    private void loadAd(String codeId, String ourBlockId) {
        try {
            // Requests a 1080x1920 image with deep links allowed.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
            // 4000 is passed as the load timeout. Its expiry arrives as LoadListener.onTimeout.
            adNative.loadSplashAd(adSlot, new LoadListener(), 4000);
        } catch (Throwable e) {
            // A throw from slot building or the request becomes error -1, with state 4.
            reportError(this.listener, ourBlockId, -1, "Unknown error: " + e.getMessage());
        }
    }

    /**
     * Runs on the calling thread, unlike preload's work. The blockId argument is unused, and
     * ourBlockId is only logged, while callbacks use the field.
     */
    @Override
    public void show(ViewGroup container, String blockId, String ourBlockId) {
        DebugLog.info(TAG, "[Status=" + state + "] TouTiaoSplash show: " + ourBlockId);
        // show works only after onSplashAdLoad has set state 2; otherwise it reports onDismissed(…,
        // 2).
        if (state == 2) {
            try {
                interactionListener = new InteractionListener();
                splashAd.setSplashInteractionListener(interactionListener);

                // Interaction type 4: the ad downloads an app
                if (splashAd.getInteractionType() == 4) {
                    splashAd.setDownloadListener(new DownloadListener());
                }

                if (adView != null) {
                    // With a supplied view, the SDK's own countdown is disabled and
                    // startCountdown's timer feeds onTick instead.
                    splashAd.setNotAllowSdkCountdown();
                }

                // Adding the ad view to the container is what shows the ad. A null container
                // throws and lands in the catch with reason 2.
                container.addView(splashAd.getSplashView());
                reportEvent("14");
            } catch (Throwable e) {
                DebugLog.warn(TAG, "Unknown error: " + e.getMessage());
                state = 4;
                if (listener != null) {
                    listener.onDismissed(this.ourBlockId, 2);
                }
            }
        } else {
            DebugLog.warn(TAG, "#show() method be called, but mStatusCode != STATUS_CODE_READY");
            state = 4;
            if (listener != null) {
                listener.onDismissed(this.ourBlockId, 2);
            }
        }
    }

    /**
     * Runs only when a view was supplied. Over 5100 ms it forwards a tick about every 500 ms,
     * roughly ten ticks, and on finish calls onAdTimeOver.
     */
    private void startCountdown() {
        if (adView != null) {
            countdown = new CountDownHandlerThread(5100L, 500L, new CountDownHandlerThread.TickListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    if (interactionListener != null) {
                        interactionListener.onAdTimeOver();
                    }
                }
            });
            countdown.start();
        }
    }

    /**
     * Does not null the field, so repeated calls call quit again on the same thread object.
     */
    private void stopCountdown() {
        if (countdown != null) {
            countdown.quit();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Stops both timers before dropping references, so no tick or backup dismissal fires after
     * destroy.
     */
    @Override
    public void destroy() {
        stopCountdown();
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (adNative != null) {
            adNative = null;
        }
        if (splashAd != null) {
            splashAd = null;
        }
    }

    class LoadListener implements TTAdNative.SplashAdListener {
        @SuppressLint("DefaultLocale")
        @MainThread
        @Override
        public void onError(int code, String message) {
            // 40018 gets an extra log line saying the package names do not match. Like every other
            // error it is reported as 10001.
            if (code == 40018) {
                Log.e("mz_mob_tag", "The package names do not match: " + message);
            }
            DebugLog.debug(TAG, "#onError Failed to loadAd splash ad: errorCode=" + code + ", errorMessage=" + message);
            // state is set here and again inside reportError. Either way it ends at 4.
            state = 4;
            reportError(listener, ourBlockId, 10001, String.format("[%d : %s]", code, message));
        }

        @MainThread
        @Override
        public void onTimeout() {
            DebugLog.warn(TAG, "#onTimeout Failed to loadAd splash ad: timeout.");
            state = 4;
            reportError(listener, ourBlockId, 10001, "[- : Request timeout.]");
        }

        @MainThread
        @Override
        public void onSplashAdLoad(TTSplashAd ad) {
            // A null ad is treated as a load failure, so state 2 is never set without splashAd.
            if (ad == null) {
                state = 4;
                DebugLog.warn(TAG, "error : onSplashAdLoad() : ttSplashAd is null");
                reportError(listener, ourBlockId, 10001, "ttSplashAd is null");
            } else {
                DebugLog.debug(TAG, "Splash ad loadAd success.");
                reportEvent("04");

                // state 2 is set before the sink calls, so a show triggered from onShowRequested
                // or onReady already passes the state check.
                state = 2;
                splashAd = ad;
                if (listener != null) {
                    listener.onShowRequested(ourBlockId);
                    // This provider sends onReady as soon as the load succeeds, before show
                    // runs.
                    listener.onReady(ourBlockId);
                }
            }
        }
    }

    class InteractionListener implements TTSplashAd.AdInteractionListener {
        @Override
        public void onAdClicked(View view, int type) {
            DebugLog.debug(TAG, "onAdClicked");
            reportEvent("06");
            if (listener != null) {
                listener.onClick(ourBlockId);
            }
        }

        @Override
        public void onAdShow(View view, int type) {
            DebugLog.debug(TAG, "onAdShow");
            // Starts the local countdown and the backup timer together when the ad appears, and
            // then reports event 05 and onPresent.
            startCountdown();
            // Backup timer. If neither skip nor time-over cancels it within 5000 ms, onDismissed(…,
            // 0) is sent. It can fire before the 5100 ms countdown ends, so it stops the countdown
            // and no later time-over finishes a second time.
            handler.postDelayed(timeoutTask = new Runnable() {
                @MainThread
                @Override
                public void run() {
                    DebugLog.warn(TAG, "onAdTimeOver by handler");
                    stopCountdown();
                    if (listener != null) {
                        listener.onDismissed(ourBlockId, 0);
                    }
                }
            }, 5000L);

            reportEvent("05");
            if (listener != null) {
                listener.onPresent(ourBlockId);
            }
        }

        /**
         * A skip uses reason 1 and reports no event itself, while time-over reports 07 and uses
         * reason 0.
         */
        @Override
        public void onAdSkip() {
            DebugLog.debug(TAG, "onAdSkip");
            stopCountdown();

            // Cancelling the backup timer prevents a second onDismissed after this one.
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
            state = 3;
            if (listener != null) {
                listener.onDismissed(ourBlockId, 1);
            }
        }

        /**
         * Reached from the SDK or from the countdown's onFinish. Both stop the countdown and the
         * backup timer before the single dismissal.
         */
        @Override
        public void onAdTimeOver() {
            DebugLog.debug(TAG, "onAdTimeOver");
            stopCountdown();

            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
            state = 3;
            reportEvent("07");
            if (listener != null) {
                listener.onDismissed(ourBlockId, 0);
            }
        }
    }

    class DownloadListener implements TTAppDownloadListener {
        /**
         * Makes sure the "Downloading..." log appears only once, on the first progress callback.
         * Every other download callback just logs.
         */
        boolean downloadStarted = false;

        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!downloadStarted) {
                DebugLog.debug(TAG, "TTSplash: Downloading...");
                downloadStarted = true;
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            DebugLog.debug(TAG, "TTSplash: Download paused...");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            DebugLog.debug(TAG, "TTSplash: Download failed...");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            DebugLog.debug(TAG, "TTSplash: Download finished...");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            DebugLog.debug(TAG, "TTSplash: Download complete, installed...");
        }
    }
}
