/*
 * Adapts the Sigmob WindSplashAD to the SplashAdBase contract. preload checks its inputs and
 * initialises the SDK on the main thread, reporting onShowRequested right after. show builds the
 * ad request from the inherited blockId and creates the WindSplashAD, which then drives
 * SplashListener. setAdData must run before show, because reportEvent reads getAdInfo() and the
 * request uses the blockId field it sets.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdError;

import java.lang.ref.WeakReference;

/**
 * Sigmob splash provider. preload only initialises the SDK; the ad itself is requested in show.
 */
public class SigmobSplashAd extends SplashAdBase {
    /**
     * 1 while SDK init is posted, 2 once init returned, 3 after close, 4 after any failure. show
     * itself does not read it.
     */
    private int state = 0;
    private ReportSink listener;

    private Handler handler = new Handler(Looper.getMainLooper());
    private WindSplashAD splashAd;
    private String ourBlockId;
    /**
     * Held weakly so this provider does not keep a destroyed activity alive between preload and
     * show.
     */
    private WeakReference<Activity> activityRef;

    public SigmobSplashAd() {
    }

    @Override
    public boolean isAvailable() {
        return SigmobManager.isAvailable();
    }

    private void reportEvent(String eventCode) {
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(eventCode)
                .setBlockId(getAdInfo().getBlockId())
                .setAppId(getAdInfo().getAppId())
                .setSdkVersion("2.15.0");
        // ourBlockId is attached only when non-empty. preload turns null into "", so a blank value
        // sends the event without it.
        if (!TextUtils.isEmpty(ourBlockId)) {
            builder.setOurBlockId(ourBlockId);
        }
        EventReporter.getInstance().report(builder);
    }

    /**
     * Unlike GDT's helper, this always reports the field ourBlockId, which preload set before any
     * check.
     */
    private void reportError(int code, String message) {
        state = 4;
        if (listener != null) {
            listener.onFailure(ourBlockId, code, message);
        }
    }

    @Override
    public void onClosed() {
        reportEvent("07");
    }

    @Override
    public void setAdView(final View adView) {
        // The supplied view is hidden with GONE on the main thread and nothing in this class shows
        // it again.
        super.setAdView(adView);
        if (adView != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String appSecret, final String blockId, String ourBlockId, ReportSink listener) {
        DebugLog.info("MeiZuAds_SigMobSplash", "SigMob: loadAd ad [appKey=" + appKey + ", AppSecret=***, thirdBlockId=" + blockId + "]");
        this.listener = listener;
        // The activity is held weakly; if it has been collected by the time show runs, the SDK is
        // given null.
        activityRef = new WeakReference<>(activity);
        // Set before validation, so the 10002 errors below already carry the caller's block id.
        this.ourBlockId = ourBlockId == null ? "" : ourBlockId;
        // The checks run in the order activity, appKey, blockId, appSecret, and only the first
        // failure is reported. The messages come from ParameterErrors using the parameter name.
        if (activity == null) {
            String message = ParameterErrors.emptyParameterMessage("activity");
            DebugLog.warn("MeiZuAds_SigMobSplash", message);
            reportError(10002, message);
        } else if (TextUtils.isEmpty(appKey)) {
            String message = ParameterErrors.emptyParameterMessage("appKey");
            DebugLog.warn("MeiZuAds_SigMobSplash", message);
            reportError(10002, message);
        } else if (TextUtils.isEmpty(blockId)) {
            String message = ParameterErrors.emptyParameterMessage("blockId");
            DebugLog.warn("MeiZuAds_SigMobSplash", message);
            reportError(10002, message);
        } else if(TextUtils.isEmpty(appSecret)){
            String message = ParameterErrors.emptyParameterMessage("appSecret");
            DebugLog.warn("MeiZuAds_SigMobSplash", message);
            reportError(10002, message);
        } else {
            state = 1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread. onShowRequested here only means the SDK was initialised,
                    // not that an ad was fetched.
                    SigmobManager.getInstance().init(activity.getApplication(), appSecret, appKey);
                    state = 2;
                    if (SigmobSplashAd.this.listener != null) {
                        SigmobSplashAd.this.listener.onShowRequested(SigmobSplashAd.this.ourBlockId);
                    }
                }
            });
        }
    }

    /**
     * The thirdBlockId argument only appears in the log, and ourBlockId is ignored in favour of
     * the field. The request is built from the blockId field set by setAdData.
     */
    @Override
    public void show(final ViewGroup container, String thirdBlockId, String ourBlockId) {
        DebugLog.info("MeiZuAds_SigMobSplash", "SigMob: show ad [ " + thirdBlockId + " ]");
        final WindSplashAdRequest request = new WindSplashAdRequest(blockId, "User123", null);
        // Auto-hide stays enabled, and a fetch delay of 5 is handed to the SDK request.
        request.setDisableAutoHideAd(false);
        request.setFetchDelay(5);

        // Event 03 is sent at show time here, not at preload as in the GDT provider.
        reportEvent("03");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Building the WindSplashAD with the container starts the request. A throw
                    // here, for example from a null container, becomes onDismissed with reason 2
                    // instead of onFailure.
                    splashAd = new WindSplashAD(activityRef.get(), container, request, new SplashListener());
                    reportEvent("14");
                } catch (Throwable e) {
                    e.printStackTrace();
                    state = 4;
                    if (listener != null) {
                        listener.onDismissed(SigmobSplashAd.this.ourBlockId, 2);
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

    /**
     * Only drops the reference, so a later show builds a new WindSplashAD.
     */
    @Override
    public void destroy() {
        if (splashAd != null) {
            splashAd = null;
        }
    }

    class SplashListener implements WindSplashADListener {
        /**
         * Called once the SDK has put the ad on screen. Both onReady and onPresent are sent then,
         * with events 04 and 05.
         */
        @Override
        public void onSplashAdSuccessPresentScreen() {
            reportEvent("04");
            if (listener != null) {
                listener.onReady(ourBlockId);
            }
            reportEvent("05");
            if (listener != null) {
                listener.onPresent(ourBlockId);
            }
        }

        @Override
        public void onSplashAdFailToPresent(WindAdError windAdError, String placementId) {
            // The failure text combines the SDK code with the error's toString, and the code sent
            // to the sink is always 10001.
            state = 4;
            if (listener != null) {
                listener.onFailure(ourBlockId, 10001, String.format("[%d : %s]", windAdError.getErrorCode(), windAdError.toString()));
            }
        }

        @Override
        public void onSplashAdClicked() {
            reportEvent("06");
            if (listener != null) {
                listener.onClick(ourBlockId);
            }
        }

        /**
         * State 3 marks a normal close. The sink gets reason 0, matching the other providers.
         */
        @Override
        public void onSplashClosed() {
            state = 3;
            reportEvent("07");
            if (listener != null) {
                listener.onDismissed(ourBlockId, 0);
            }
        }
    }
}
