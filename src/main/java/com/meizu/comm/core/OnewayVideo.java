/*
 * Adapts the Oneway rewarded-video SDK to the BaseRewardAdapter contract. preload checks its
 * inputs and initializes the SDK once through OnewayInitializer, which registers the single shared
 * rewardedListener. That listener's callbacks move the status field and pass results to the
 * ActionCallback saved by the latest preload. Status is 0 before any preload, 1 while loading, 2
 * when ready, 3 once shown and 4 after a failure. showAd plays only when status is 2 and the SDK
 * also reports an ad ready; otherwise it reports a play failure.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.text.TextUtils;

import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class OnewayVideo extends BaseRewardAdapter {

    private static final String logTag = "LYLAds-" + OnewayVideo.class.getSimpleName();
    private int status = 0;
    /**
     * Set only by showAd, so it stays empty until the first show; preload's error reports pass
     * this empty value.
     */
    private String adTag = "";
    /**
     * volatile so that a write made in the init success callback is seen by later preload calls on
     * any thread.
     */
    private volatile boolean initialized = false;

    private ActionCallback listener;
    /**
     * One listener instance serves every load and show, so each callback reads the current
     * listener and adTag fields rather than values captured at creation.
     */
    private OWRewardedAdListener rewardedListener = new OWRewardedAdListener() {

        @Override
        public void onAdReady() {
            DebugLog.debug(logTag, "onAdReady");
            reportEvent("04");
            status = 2;
            if (listener != null) {
                listener.onAdLoaded(adTag);
            }
        }

        @Override
        public void onAdShow(String tag) {
            DebugLog.debug(logTag, "onAdShow tag : " + tag);
            status = 3;
            reportEvent("05");
            if (listener != null) {
                listener.onVideoStarted(adTag, "Oneway");
                // State 1 goes with a started video; the failure paths in this class use state 2.
                listener.onStateChanged(1);
            }
        }

        @Override
        public void onAdClick(String tag) {
            DebugLog.debug(logTag, "onAdClick");
            reportEvent("06");
            if (listener != null) {
                listener.onVideoClicked(adTag);
            }
        }

        @Override
        public void onAdClose(String tag, OnewayAdCloseType onewayAdCloseType) {
            DebugLog.debug(logTag, "OnAdClose: " + tag + ", result: " + onewayAdCloseType);
            reportEvent("07");
            // The close type picks the outcome. SKIPPED reports an unfinished video. COMPLETED
            // adds event 08 and reports a finished video. ERROR reports a play failure with state
            // 2. Any other type only sends event 07.
            if (onewayAdCloseType == OnewayAdCloseType.SKIPPED) {
                if (listener != null) {
                    listener.onVideoFinished(adTag, false);
                }
            } else if (onewayAdCloseType == OnewayAdCloseType.COMPLETED) {
                reportEvent("08");
                if (listener != null) {
                    listener.onVideoFinished(adTag, true);
                }
            } else if (onewayAdCloseType == OnewayAdCloseType.ERROR) {
                if (listener != null) {
                    listener.onPlayFailed(adTag);
                    listener.onStateChanged(2);
                }
            }
        }

        @Override
        public void onAdFinish(String tag, OnewayAdCloseType type, String sessionId) {
            // Only logs; the playback outcome is handled in onAdClose.
            DebugLog.debug(logTag, "onAdFinish: " + tag + ", type: " + type + "s1: " + sessionId);
        }

        @Override
        public void onSdkError(OnewaySdkError code, String message) {
            DebugLog.error(logTag, "Error : " + code + " " + message);
            status = 4;
            if (listener != null) {
                // The error enum's ordinal is passed as the numeric code, with an empty tag.
                listener.onNoAd("", code.ordinal(), message);
            }
        }
    };

    @Override
    public String getSourceName() {
        return "Oneway";
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void preload(final Activity activity, final String appKey, String blockId, String appId, ActionCallback listener) {
        DebugLog.info(logTag, "preload oneway : [appKey=" + appKey + "]");
        // The callback is stored before validation, so reportError and every later SDK callback
        // reach the caller of the most recent preload.
        this.listener = listener;
        if (TextUtils.isEmpty(appKey)) {
            status = 4;
            String message = ParameterErrors.emptyParameterMessage("appKey");
            DebugLog.warn(logTag, message);
            reportError(this.listener, adTag, 4001, message);
        } else if (activity == null) {
            status = 4;
            String message = ParameterErrors.emptyParameterMessage("activity");
            DebugLog.warn(logTag, message);
            reportError(this.listener, adTag, 4001, message);
        } else {
            // The status moves to loading even when the SDK is already initialized; in that case
            // no new init or load request is made here, and an ad the SDK has already cached is
            // reported ready at once.
            reportEvent("03");
            status = 1;
            if (!initialized) {
                // On success the flag is set and OWRewardedAd.init registers rewardedListener,
                // after which the SDK drives onAdReady. On failure status becomes 4 and error 2001
                // is reported with the SDK's message.
                OnewayInitializer.getInstance().init(activity, appKey, new InitCallback() {
                    @Override
                    public void onSuccess() {
                        initialized = true;
                        OWRewardedAd.init(activity, rewardedListener);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        status = 4;
                        reportError(OnewayVideo.this.listener, adTag, 2001, "Init OneWay SDK failed: " + errorMsg);
                    }
                });
            } else if (OWRewardedAd.isReady()) {
                rewardedListener.onAdReady();
            }
        }
    }

    /**
     * 上报事件
     */
    private void reportEvent(String event){
        // Builds one analytics report from the config's app and placement ids and a fixed SDK
        // version string. Events 03 and 04 carry an empty tag; every other event carries the tag
        // last given to showAd.
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(event)
                .setAppId(getConfig().getAppId())
                .setPlacementId(getConfig().getPlacementId())
                .setSdkVersion("2.3.4");

        if (event.equals("03") || event.equals("04")) {
            builder.setAdTag("");
        } else {
            builder.setAdTag(adTag);
        }

        EventReporter.getInstance().report(builder);
    }
    @Override
    public void showAd(Activity activity, String platformId, String adTag) {
        // The tag is stored before the readiness check, so both the play path and the failure
        // callbacks carry the caller's tag.
        this.adTag = adTag;
        // The adapter's status and the SDK's isReady must both agree. For example, after onAdShow
        // the status is 3, so a second showAd takes the failure branch until another onAdReady
        // sets it back to 2.
        if (status == 2 && OWRewardedAd.isReady()) {
            DebugLog.info(logTag, "OnewayVideo show");
            OWRewardedAd.show(activity, "reward_ad");
            reportEvent("14");
        } else { // something wrong
            DebugLog.warn(logTag, "oneway isn't ready but call show()");
            if (listener != null) {
                listener.onPlayFailed(this.adTag);
                listener.onStateChanged(2);
            }
        }
    }

    @Override
    public boolean isAvailable() {
        // Availability is decided entirely by OnewayInitializer.
        return OnewayInitializer.isSdkAvailable();
    }
}
