/*
 * Adapts the Mintegral interstitial SDK to the shared AbstractAdapter contract. preload validates
 * its arguments, initializes the SDK on the UI thread, and then asks a lazily built
 * MTGInterstitialHandler to preload. The listener attached in initHandler turns SDK events into
 * state changes, reported events and AdCallback calls. The state field is what getState returns:
 * preload sets it to 1, a load success sets 2, a show success sets 3, and any init, load or show
 * failure sets 4. preload must run before show, because show relies on the handler, callback and
 * ourBlockId that preload stores.
 */
package com.meizu.comm.core;

import android.app.Activity;

import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;

import java.util.HashMap;

public class MintegralInterstitial extends AbstractAdapter {
    private static final String LOG_TAG = "LYLAds-" + MintegralInterstitial.class.getSimpleName();
    /**
     * getState returns this value whatever id it is asked about. It stays 0 until preload passes
     * its checks.
     */
    private int state = 0;
    /**
     * Built once, on the first successful SDK init, and reused by later preloads. show reports a
     * failure while it is still null.
     */
    private MTGInterstitialHandler handler = null;
    /**
     * Taken from preload's blockId and read by initHandler. A later preload with a different
     * blockId still uses the handler built with the first unitId.
     */
    private String unitId = "";// blockId
    /**
     * Passed back in every callback and in reported events other than 03 and 04. show overwrites
     * it with its own argument.
     */
    private String ourBlockId = "";
    private AdCallback callback;

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, final String appId, final String ourBlockId, final AdCallback callback) {
        DebugLog.info(LOG_TAG, "preload Mintegral : [appKey=" + appKey + ",blockId=" + blockId + ",ourBlockId=" + ourBlockId + "]");
        // Stored before validation because the asynchronous init and listener callbacks read these
        // fields, not the parameters, and must see this call's values.
        this.callback = callback;
        this.ourBlockId = ourBlockId;
        this.unitId = blockId;

        // Checks stop at the first failure, which has already been reported to the callback
        boolean hasError = checkParam(callback, ourBlockId, 2, ourBlockId);
        // checkParam returns true on failure, and the ||
        // chain skips the remaining checks after the first failure.
        hasError = hasError || checkParam(callback, ourBlockId, 4, appId);
        hasError = hasError || checkParam(callback, ourBlockId, 1, appKey);
        hasError = hasError || checkParam(callback, ourBlockId, 3, blockId);
        hasError = hasError || checkActivity(callback, ourBlockId, activity);
        if (!hasError) {
            reportEvent("03");
            // Set before posting to the UI thread, so getState already reports 1 while init is
            // still pending.
            state = 1;
            // preload returns before init or loading finishes; every outcome arrives later through
            // the callbacks below.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MintegralSdkManager.getInstance().init(activity, appId, appKey, new InitCallback() {
                        @Override
                        public void onSuccess() {
                            // The handler is only created after init succeeds, so show can find it
                            // null if init failed or has not finished yet.
                            if (handler == null) {
                                initHandler(activity);
                            }
                            handler.preload();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            // An init failure uses code 100104. A load failure from the listener
                            // uses 100102.
                            state = 4;
                            if (MintegralInterstitial.this.callback != null) {
                                MintegralInterstitial.this.callback.onAdFailed(MintegralInterstitial.this.ourBlockId, 100104, errorMessage);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the handler from a property map holding only unitId under the key unit_id. It then
     * attaches the listener that drives state and callbacks.
     */
    private void initHandler(Activity activity) {
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put("unit_id", unitId);
        handler = new MTGInterstitialHandler(activity, propertiesMap);
        handler.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onInterstitialLoadSuccess() {
                DebugLog.info(LOG_TAG, "#onInterstitialLoadSuccess");
                //广告缓冲成功回调
                state = 2;
                reportEvent("04");
                if (callback != null) {
                    callback.onAdLoaded(ourBlockId);
                }
            }

            @Override
            public void onInterstitialLoadFail(String message) {
                DebugLog.info(LOG_TAG, "#onInterstitialLoadFail: " + message);
                state = 4;
                //广告缓冲失败回调
                if (callback != null) {
                    callback.onAdFailed(ourBlockId, 100102, message);
                }
            }

            @Override
            public void onInterstitialShowSuccess() {
                DebugLog.info(LOG_TAG, "#onInterstitialShowSuccess");
                state = 3;
                reportEvent("05");
                if (callback != null) {
                    //广告展示成功
                    callback.onAdShown(ourBlockId, "Mintegral");
                }
            }

            @Override
            public void onInterstitialShowFail(String message) {
                DebugLog.info(LOG_TAG, "#onInterstitialShowFail: " + message);
                state = 4;
                if (callback != null) {
                    //广告展示失败
                    callback.onAdFailed(ourBlockId, 1002, message);
                }
            }

            // Closing does not change state, so getState keeps returning 3 after the ad is
            // dismissed.
            @Override
            public void onInterstitialClosed() {
                DebugLog.info(LOG_TAG, "#onInterstitialClosed");
                reportEvent("07");
                if (callback != null) {
                    callback.onAdClosed(ourBlockId);
                }
            }

            @Override
            public void onInterstitialAdClick() {
                //广告点击事件
                DebugLog.info(LOG_TAG, "#onInterstitialAdClick");
                reportEvent("06");
                if (callback != null) {
                    callback.onAdClicked(ourBlockId);
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        DebugLog.info(LOG_TAG, "Mintegral showAd: " + ourBlockId);
        // The result of the check is not used, so show continues even after a failure has been
        // reported to the callback.
        checkParam(callback, this.ourBlockId, 2, ourBlockId);
        this.ourBlockId = ourBlockId;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the handler's existence is tested, not state, so show can run before a load
                // has succeeded.
                if (handler != null) {
                    handler.show();
                    // Event 14 is reported once the show request is handed to the SDK, before any
                    // show success or failure arrives.
                    reportEvent("14");
                } else {
                    state = 4;
                    if (callback != null) {
                        callback.onAdFailed(MintegralInterstitial.this.ourBlockId, 1002,"Not ready but call show()");
                    }
                }
            }
        });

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
                                        .setSdkVersion("10.1.8");

        // Events 03 and 04, sent at preload start and on load success, carry an empty block id.
        // Every other event carries the current ourBlockId, which show may have replaced.
        if (eventType.equals("03") || eventType.equals("04")) {
            builder.setBlockId("");
        } else {
            builder.setBlockId(ourBlockId);
        }

        EventReporter.getInstance().report(builder);
    }


    @Override
    public boolean isAvailable() {
        // Delegates to the static check in MintegralSdkManager, independent of this instance's
        // state.
        return MintegralSdkManager.isAvailable();
    }
}
