/*
 * Adapts an SDK splash ad to SplashAdBase and reports its lifecycle to a ReportSink. preload
 * checks the app key and placement id, then sets state 2 and sends onShowRequested. show creates
 * one BaiduSplashListener and posts SplashAd construction to the main looper. Once the SDK calls
 * onAdPresent, the listener reports ready and present and starts a 4800 ms countdown whose ticks
 * go to the sink. Three things can close the ad: the SDK, a click on the view given to setAdView,
 * or the end of the countdown. All three go through the same onAdDismissed, and parameter or SDK
 * failures go through notifyError.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

/**
 * Splash ad. preload only starts SDK init, show builds the ad on the main thread, and a countdown
 * closes it.
 */
public class BaiduSplashAd extends SplashAdBase {
    private static final String LOG_TAG = "LYLAds-" + BaiduSplashAd.class.getSimpleName();
    private String ourBlockId;

    /**
     * Written as 2 after a valid preload, 3 on dismissal and 4 by notifyError.
     */
    private int state = 0;
    private SplashAd splashAd;
    /**
     * Receives every report; each call through it is null-checked, so a null sink silences reports
     * without failing.
     */
    private ReportSink callback;
    /**
     * Created in show and shared by the SDK, the skip view click and the countdown's onFinish, so
     * every dismissal path runs the same code.
     */
    private BaiduSplashListener splashListener;
    /**
     * Main-looper handler used to post init and ad construction; preload and show recreate it
     * because destroy sets it to null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CountDownHandlerThread countdownTimer;

    @Override
    public boolean isAvailable() {
        return BaiduSdkManager.isAvailable(AdSession.appContext);
    }

    @Override
    public void onClosed() {
        reportEvent("07");
    }

    /**
     * The click listener is set on the main thread. Clicks before show do nothing, because
     * splashListener is still null then.
     */
    @Override
    public void setAdView(View view) {
        super.setAdView(view);
        if (null != view) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DebugLog.debug(LOG_TAG, "Splash skip view is on clicked.");
                            if (null != splashListener) {
                                splashListener.onAdDismissed();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void preload(Activity context, String appKey, String appSecret, String adPlaceId,
                        String ourBlockId, ReportSink callback) {
        DebugLog.info(LOG_TAG, "BaiduSplash preload: [appKey=" + appKey + ",blockId=" + adPlaceId + "]");
        this.callback = callback;
        this.ourBlockId = ourBlockId;
        // && short-circuits, so appKey is checked first. With both values empty, only one 10002
        // error is sent, for appKey.
        if (!checkParamEmpty(appKey, "appKey") && !checkParamEmpty(adPlaceId, "blockId")) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // 在主线程中初始化
            if (Looper.myLooper() == Looper.getMainLooper()) {
                BaiduSdkManager.getInstance().init(context, appKey);
            } else {
                // Copies the Activity into a final local for the Runnable. The posted init then
                // runs on a later main-loop turn, after this method has already sent
                // onShowRequested.
                final Activity activity = context;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaiduSdkManager.getInstance().init(activity, appKey);
                    }
                });
            }
            // onShowRequested is sent right after init starts or is posted. No ad is fetched until show.
            state = 2;
            if (null != this.callback) {
                this.callback.onShowRequested(this.ourBlockId);
            }
        }
    }

    /**
     * Returns true when value is empty, after logging it and sending error 10002.
     */
    private boolean checkParamEmpty(String value, String paramName) {
        boolean isEmpty = false;
        if (TextUtils.isEmpty(value)) {
            isEmpty = true;
            String errorMsg = ParameterErrors.emptyParameterMessage(paramName);
            DebugLog.warn(LOG_TAG, errorMsg);
            notifyError(callback, ourBlockId, 10002, errorMsg);
        }
        return isEmpty;
    }

    /**
     * App and block ids come from getAdInfo, and the placement key is the current ourBlockId
     * field, so that field must be set before reporting. The SDK version sent is fixed here.
     */
    private void reportEvent(String eventId) {
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(eventId)
                .setAppId(getAdInfo().getAppId())
                .setBlockId(getAdInfo().getBlockId())
                .setSdkVersion("5.8.1")
                .setPlacementKey(ourBlockId);
        EventReporter.getInstance().report(builder);
    }

    /**
     * Sets state 4 before calling the sink, so the state changes even when the sink is null. The
     * parameters shadow the fields; every caller passes the fields themselves.
     */
    private void notifyError(ReportSink callback, String ourBlockId, int code, String errorMsg) {
        state = 4;
        if (null != callback) {
            callback.onFailure(ourBlockId, code, errorMsg);
        }
    }

    @Override
    public void show(final ViewGroup container, final String adPlaceId, String ourBlockId) {
        DebugLog.info(LOG_TAG, "show:" + ourBlockId);
        this.ourBlockId = ourBlockId;
        // Needed after destroy, which leaves handler null.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Assigned on the calling thread before the post, so a skip-view click can reach
        // onAdDismissed even before the SDK presents the ad.
        splashListener = new BaiduSplashListener();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper. container.getContext() is read when this Runnable runs,
                // not when show was called.
                SplashAd.setMaxVideoCacheCapacityMb(30);
                reportEvent("14");
                reportEvent("03");
                splashAd = new SplashAd(container.getContext(), container, splashListener, adPlaceId, true);
            }
        });
    }

    /**
     * Starts only when an adView has been set; without one, only the SDK or a skip click can
     * dismiss. Ticks arrive every 500 ms over 4800 ms and are passed to the sink.
     */
    private void startCountdown() {
        if (null != adView) {
            // 倒计时结束时按关闭处理
            countdownTimer = new CountDownHandlerThread(4800L, 500L, new CountDownHandlerThread.TickListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (null != callback) {
                        callback.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    if (splashListener != null) {
                        splashListener.onAdDismissed();
                    }
                }
            });
            countdownTimer.start();
        }
    }

    /**
     * Quits the timer if one was created. The field is not cleared, so later calls quit the same
     * instance again.
     */
    private void stopCountdown() {
        if (null != countdownTimer) {
            countdownTimer.quit();
        }
    }

    @Override
    public void pause() {
        handler.removeCallbacks(null);
    }

    @Override
    public void resume() {
    }

    /**
     * Quits the countdown and releases the SDK ad. handler is left null until the next preload or
     * show.
     */
    @Override
    public void destroy() {
        if (null != handler) {
            // Removes every pending post, including an init or SplashAd construction that has not
            // run yet.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        stopCountdown();
        if (null != splashAd) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    class BaiduSplashListener implements SplashAdListener {

        private BaiduSplashListener() {
        }

        @Override
        public void onAdPresent() {
            // Order is: report 04, onReady, start the countdown, report 05, onPresent. Ready and
            // present therefore reach the sink back to back.
            DebugLog.info(LOG_TAG, "onAdPresent");
            reportEvent("04");
            if (null != callback) {
                callback.onReady(ourBlockId);
            }
            startCountdown();
            reportEvent("05");
            if (null != callback) {
                callback.onPresent(ourBlockId);
            }
        }

        @Override
        public void onAdDismissed() {
            // Reached from the SDK, the skip view and the countdown end. It stops the countdown
            // before sending onDismissed with 0.
            DebugLog.info(LOG_TAG, "onAdClosed : ");
            reportEvent("07");
            state = 3;
            stopCountdown();
            if (null != callback) {
                callback.onDismissed(ourBlockId, 0);
            }
        }

        @Override
        public void onAdFailed(String error) {
            // Stops any running countdown, then passes the SDK's message to the sink as error
            // 10001 and sets state 4.
            DebugLog.warn(LOG_TAG, "onAdFailed : " + error);
            stopCountdown();
            notifyError(callback, ourBlockId, 10001, error);
        }

        @Override
        public void onAdClick() {
            DebugLog.info(LOG_TAG, "onAdClick");
            // Reports event 06 and forwards the click to the sink.
            reportEvent("06");
            if (null != callback) {
                callback.onClick(ourBlockId);
            }
        }
    }
}
