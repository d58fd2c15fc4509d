/*
 * Wraps the GDT SplashAD behind the shared SplashAdBase API. preload checks its inputs, then
 * builds and preloads the SDK ad on the main thread. show later calls fetchAndShowIn on the same
 * object. SDK callbacks from adListener become ReportSink calls and EventReporter events, all
 * tagged with ourBlockId. setAdData, setAdContainer and usually setAdView must run before preload:
 * reportEvent reads getAdInfo(), and preload stops with error 10002 when no container is set. The
 * state field goes 1 (preload accepted), 2 (preLoad called) and 4 (failed).
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 *
 * GDT Splash AD wrapper
 *
 */
public class GdtSplashAd extends SplashAdBase {
    /**
     * Built in preload's main-thread task and read by show. It stays null if preload failed or the
     * task has not run yet.
     */
    private SplashAD splashAd;
    /**
     * 0 before preload, 1 once preload is accepted, 2 after preLoad(), 4 after any reported error.
     */
    private int state = 0;
    private String gdtAppKey = "";
    private String gdtBlockId = "";
    /**
     * Receives every ready, present, click, tick, dismiss and failure callback. All uses are
     * null-checked, so a null sink only silences them.
     */
    private ReportSink listener;
    private String ourBlockId = "";
    /**
     * Bound to the main looper, so SDK object creation, show and view changes all run on the UI
     * thread, whatever thread calls preload or show.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;

    @Override
    public boolean isAvailable() {
        // Uses the shared application context, so the asset check also runs when that context is
        // set.
        return GdtSdkChecker.isAvailable(AdSession.appContext);
    }

    @Override
    public void onClosed() {
        reportEvent("07");
    }

    @Override
    public void setAdView(final View adView) {
        super.setAdView(adView);
        // The change is posted to the main thread because setAdView may be called from elsewhere.
        // A GONE view becomes INVISIBLE, so it keeps its place in layout while staying hidden
        // until onADPresent makes it VISIBLE.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    if (adView.getVisibility() == View.GONE) {
                        adView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void preload(Activity activity, String appKey, String appSecret, String blockId, String ourBlockId, ReportSink listener) {
        this.listener = listener;
        // Normalised before validation so that reportEvent and the listener calls never see null.
        this.ourBlockId = ourBlockId == null ? "" : ourBlockId;
        DebugLog.info("LYLAds-GDTSplash", "GDTSplash preload: [appKey=" + appKey + ",thirdBlockId=" + blockId + "]");
        // The four inputs are checked before the container. Each failure sends error 10002 and
        // leaves state at 4.
        if (!checkParams(activity, appKey, blockId, ourBlockId)) {
            return;
        }
        if (this.adContainer == null) {
            reportError(ourBlockId, 10002, "Ad container is null. [The current activity may be destroyed.]");
            return;
        }
        this.activity = activity;
        this.gdtAppKey = appKey;
        this.gdtBlockId = blockId;
        this.ourBlockId = ourBlockId == null ? "" : ourBlockId;
        this.state = 1;
        // Event 03 is reported on the calling thread, before the SDK object exists.
        reportEvent("03");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    // When an adView was supplied it is passed to the SDK as the extra view
                    // argument. Otherwise the shorter constructor is used. Both pass 4500 and the
                    // shared adListener.
                    splashAd = new SplashAD(GdtSplashAd.this.activity, adView, gdtAppKey, gdtBlockId, adListener, 4500);
                } else {
                    splashAd = new SplashAD(GdtSplashAd.this.activity, gdtAppKey, gdtBlockId, adListener, 4500);
                }
                splashAd.preLoad();
                // onShowRequested is sent as soon as preLoad() is called, not when an ad arrives; a later
                // onNoAD can still report an error.
                state = 2;
                if (GdtSplashAd.this.listener != null) {
                    GdtSplashAd.this.listener.onShowRequested(GdtSplashAd.this.ourBlockId);
                }
            }
        });
    }

    /**
     * Check the preload method params.
     *
     * @param activity    The input activity object
     * @param appKey      The GDT appKey
     * @param thirdBlockId  The GDT thirdBlockId
     * @param ourBlockId  Our ourBlockId
     * @return true if the params is valid.
     */
    private boolean checkParams(Activity activity, String appKey, String thirdBlockId, String ourBlockId) {
        // Checks run in a fixed order and only the first failure is reported. For example, a null
        // activity together with an empty appKey yields only "Activity is null".
        boolean isOk = false;
        if (activity == null) {
            reportError(ourBlockId, 10002, "Activity is null");
        } else if (TextUtils.isEmpty(appKey)) {
            reportError(ourBlockId, 10002, "appKey is null");
        } else if (TextUtils.isEmpty(thirdBlockId)) {
            reportError(ourBlockId, 10002, "thirdBlockId is null");
        } else if (TextUtils.isEmpty(ourBlockId)) {
            DebugLog.warn("LYLAds-GDTSplash", "The param ourBlockId is empty.");
            reportError(ourBlockId, 10002, "The param ourBlockId is error.");
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Every failure path goes through here or sets state 4 itself, so state 4 always comes with at
     * most one onFailure per call.
     */
    private void reportError(String ourBlockId, int errorCode, String message) {
        state = 4;
        if (listener != null) {
            listener.onFailure(ourBlockId, errorCode, message);
        }
    }

    private void reportEvent(final String eventCode) {
        // Block id and app id come from the PlatformConfig given to setAdData, while ourBlockId
        // comes from the field. This is why setAdData must come first.
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(eventCode)
                .setBlockId(getAdInfo().getBlockId())
                .setAppId(getAdInfo().getAppId())
                .setSdkVersion("4.110.980").setOurBlockId(ourBlockId);
        EventReporter.getInstance().report(builder);
    }

    /**
     * The blockId argument is not used. The ourBlockId argument is used only for the error paths,
     * while SDK callbacks keep using the field set in preload.
     */
    @Override
    public void show(final ViewGroup container, String blockId, final String ourBlockId) {
        // A failure while showing reaches the listener as an error; it gets onDismissed(…, 2) when
        // no SplashAD was built.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (splashAd != null) {
                    try {
                        splashAd.fetchAndShowIn(container);
                        // Event 14 is reported only if fetchAndShowIn returned without throwing.
                        reportEvent("14");
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // Any throwable from the SDK becomes an onFailure with code -1 instead of
                        // a dismissal.
                        reportError(ourBlockId, -1, "Unknown error: " + e.getMessage());
                    }
                } else {
                    Log.e("LYLAds-GDTSplash", "Unknown error: The splash AD object is null.");
                    if (listener != null) {
                        listener.onDismissed(ourBlockId, 2);
                    }
                }
            }
        });
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    /**
     * Created with the instance, so it exists before preload passes it to either SplashAD
     * constructor.
     */
    private SplashADListener adListener = new SplashADListener() {
        @Override
        public void onADPresent() {
            DebugLog.debug("LYLAds-GDTSplash", "onADPresent");
            // onReady and onPresent are sent back to back here, with events 04 and 05 between
            // them. This provider therefore has no separate ready-before-show phase.
            reportEvent("04");
            if (listener != null) {
                listener.onReady(ourBlockId);
            }

            reportEvent("05");
            // Undoes the INVISIBLE set in setAdView, so the supplied view appears only once the ad
            // is on screen.
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }

            if (listener != null) {
                listener.onPresent(ourBlockId);
            }
        }

        @Override
        public void onADDismissed() {
            DebugLog.debug("LYLAds-GDTSplash", "onADDismissed");
            // A normal dismissal uses reason 0, unlike the 2 that show sends when no SDK object
            // exists.
            reportEvent("07");
            if (listener != null) {
                listener.onDismissed(ourBlockId, 0);
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            DebugLog.debug("LYLAds-GDTSplash", "onNoAD: " + adError.getErrorCode() + "   " + adError.getErrorMsg());
            // The SDK's own code and message are folded into the text, and the listener always
            // sees 10001. For example, SDK code 5004 with message "no fill" becomes 10001, "[5004
            // : no fill]".
            reportError(ourBlockId, 10001, String.format("[%d : %s]", adError.getErrorCode(), adError.getErrorMsg()));
        }

        @Override
        public void onADClicked() {
            DebugLog.debug("LYLAds-GDTSplash", "onADClicked");
            reportEvent("06");
            if (listener != null) {
                listener.onClick(ourBlockId);
            }
        }

        // Each SDK countdown tick is passed straight to the sink, with no event report.
        @Override
        public void onADTick(long millisUntilFinished) {
            DebugLog.verbose("LYLAds-GDTSplash", "onADTick: " + millisUntilFinished);
            if (listener != null) {
                listener.onTick(millisUntilFinished);
            }
        }

        @Override
        public void onADExposure() {
            DebugLog.debug("LYLAds-GDTSplash", "GDT splash ad on exposure.");
        }
    };
}
