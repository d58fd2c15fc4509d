/*
 * Adapts the Oneway interstitial SDK to AbstractAdapter. preload validates its arguments and asks
 * OnewayInitializer to start the SDK with the appKey. On success it registers an OnewayListener
 * through the static OWInterstitialAd.init, and that listener moves the shared state field and
 * forwards events to the stored AdCallback. No handler object is kept, and nothing is posted to
 * the UI thread, since every Oneway call here goes through static OWInterstitialAd methods. show
 * asks OWInterstitialAd.isReady rather than reading state. blockId is only checked for presence,
 * and appId is not used.
 */
package com.meizu.comm.core;

import android.app.Activity;

import mobi.oneway.export.Ad.OWInterstitialAd;
import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class OnewayInterstitial extends AbstractAdapter {
    private static final String LOG_TAG = "LYLAds-" + OnewayInterstitial.class.getSimpleName();
    private int state = 0;
    private String ourBlockId;
    private AdCallback callback;

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, final String appId, String ourBlockId, final AdCallback callback) {
        DebugLog.info(LOG_TAG, "preload Oneway : [appKey=" + appKey + ",blockId=" + blockId + ",ourBlockId=" + ourBlockId + "]");
        this.callback = callback;
        this.ourBlockId = ourBlockId;
        // Checks stop at the first failure, which has already been reported to the callback
        boolean hasError = checkParam(callback, ourBlockId, 2, ourBlockId);
        hasError = hasError || checkParam(callback, ourBlockId, 1, appKey);
        hasError = hasError || checkParam(callback, ourBlockId, 3, blockId);
        hasError = hasError || checkActivity(callback, ourBlockId, activity);
        if (!hasError) {
            state = 1;
            reportEvent("03");
            // The initializer is called on the caller's thread. This adapter does not switch to
            // the UI thread itself.
            OnewayInitializer.getInstance().init(activity, appKey, new InitCallback() {
                @Override
                public void onSuccess() {
                    // A new OnewayListener is registered each time init succeeds. Readiness then
                    // arrives through onAdReady.
                    OWInterstitialAd.init(activity, new OnewayListener());
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    state = 4;
                    if (OnewayInterstitial.this.callback != null) {
                        // An init failure is reported with code 4002 and a prefixed message.
                        OnewayInterstitial.this.callback.onAdFailed(OnewayInterstitial.this.ourBlockId, 4002, "Init OneWay SDK failed: " + errorMessage);
                    }
                }
            });
        }
    }


    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        checkParam(callback, this.ourBlockId, 2, ourBlockId);
        this.ourBlockId = ourBlockId;

        // Readiness comes from the SDK, not from state, so a ready ad is shown even if an earlier
        // onSdkError left state at 4.
        if (OWInterstitialAd.isReady()) {
            OWInterstitialAd.show(activity);
            // Event 14 is reported after show is requested, before any onAdShow arrives.
            reportEvent("14");
        } else {
            state = 4;
            if (callback != null) {
                callback.onAdFailed(ourBlockId, 1002, "error in call show()");
            }
        }
    }

    @Override
    public int getState(String ourBlockId) {
        return state;
    }

    /**
     * 上报事件
     */
    private void reportEvent(String eventType) {
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                                        .setEvent(eventType)
                                        .setPlatformId(getAdInfo().getPlatformId())
                                        .setAppId(getAdInfo().getAppId())
                                        .setSdkVersion("2.3.4");

        // Events 03 and 04 carry an empty block id. Other events carry ourBlockId, which show may
        // have replaced.
        if (eventType.equals("03") || eventType.equals("04")) {
            builder.setBlockId("");
        } else {
            builder.setBlockId(ourBlockId);
        }

        EventReporter.getInstance().report(builder);
    }

    @Override
    public boolean isAvailable() {
        // Delegates to OnewayInitializer's static availability check, independent of this
        // instance.
        return OnewayInitializer.isSdkAvailable();
    }

    class OnewayListener implements OWInterstitialAdListener {
        private OnewayListener() {}

        @Override
        public void onAdReady() {
            DebugLog.info(LOG_TAG, "onAdReady()");
            // The only place state becomes 2. Oneway reports readiness without a separate
            // load-success event.
            state = 2;
            reportEvent("04");
            if (callback != null) {
                callback.onAdLoaded(ourBlockId);
            }
        }

        @Override
        public void onAdShow(String tag) {
            DebugLog.info(LOG_TAG, "onAdShow()");
            state = 3;
            reportEvent("05");
            if (callback != null) {
                callback.onAdShown(ourBlockId, "Oneway");
            }
        }

        @Override
        public void onAdClick(String tag) {
            DebugLog.info(LOG_TAG, "onAdClick()");
            reportEvent("06");
            if (callback != null) {
                callback.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onAdClose(String tag, OnewayAdCloseType onewayAdCloseType) {
            DebugLog.info(LOG_TAG, "onAdClose()");
            // Event 07 is reported only for SKIPPED or COMPLETED close types, while onAdClosed
            // fires for every close type.
            if (onewayAdCloseType == OnewayAdCloseType.SKIPPED || onewayAdCloseType == OnewayAdCloseType.COMPLETED) {
                reportEvent("07");
            }
            if (callback != null) {
                callback.onAdClosed(ourBlockId);
            }
        }

        @Override
        public void onAdFinish(String tag, OnewayAdCloseType onewayAdCloseType, String sessionId) {
            // Only logged; state and callbacks are left to onAdClose.
            DebugLog.debug(LOG_TAG, "onAdFinish() tag: " + tag + " closeType: " + onewayAdCloseType + " s1: " + sessionId);
        }

        @Override
        public void onSdkError(OnewaySdkError onewaySdkError, String message) {
            DebugLog.warn(LOG_TAG, "onSdkError() [SdkError=" + onewaySdkError + ", msg=" + message + "]");
            // state becomes 4 for every SDK error before the error type picks the failure code.
            state = 4;
            // SHOW_ERROR maps to 1002, the same code show uses when the ad is not ready. Any other
            // error value maps to 100102.
            if (OnewaySdkError.SHOW_ERROR.equals(onewaySdkError)) {
                if (callback != null) {
                    callback.onAdFailed(ourBlockId, 1002, message);
                }
            } else {
                if (callback != null) {
                    callback.onAdFailed(ourBlockId, 100102, message);
                }
            }
        }
    }
}
