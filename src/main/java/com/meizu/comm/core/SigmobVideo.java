/*
 * Adapts the Sigmob WindRewardedVideoAd SDK to the BaseRewardAdapter contract. preload checks that
 * blockId, appKey, appSecret and activity are present, then posts loadAd to the main thread.
 * loadAd initializes the SDK through SigmobManager, attaches a new SigmobRewardListener to the
 * shared video ad instance, and loads the cached WindRewardAdRequest. showAd also runs on the main
 * thread and plays only if the SDK reports the loaded blockId ready. The listener callbacks set
 * status (1 loading, 2 loaded, 3 after a close, 4 failed), send analytics events and forward
 * results to the ActionCallback from the latest preload.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

public class SigmobVideo extends BaseRewardAdapter {
    /**
     * blockId of the most recent valid preload. It decides whether adRequest can be reused, and it
     * is the placement that showAd passes to isReady.
     */
    private String loadedBlockId;
    private int status = 0;
    private ActionCallback listener;
    /**
     * Bound to the main looper; both loading and showing are posted through it, so the SDK calls
     * run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built lazily in loadAd, cleared by preload when the blockId changes, and passed again to
     * show.
     */
    private WindRewardAdRequest adRequest;
    /**
     * Assigned only in showAd, so it is null before the first show; load callbacks pass an empty
     * tag instead.
     */
    private String adTag;

    @Override
    public String getSourceName() {
        return "Sigmob";
    }

    @Override
    public int getStatus() {
        return status;
    }

    /**
     * A new instance is registered on every loadAd. Its callbacks read the outer status, listener
     * and adTag fields, so they always see the latest values.
     */
    class SigmobRewardListener implements WindRewardedVideoAdListener {
        @Override
        public void onVideoAdLoadSuccess(String placementId) {
            DebugLog.info("LYLAds_SigMobVideo", "SigMob: video ad loadAd success.");
            status = 2;
            reportEvent("04");
            if (listener != null) {
                listener.onAdLoaded("");
            }
        }

        @Override
        public void onVideoAdPreLoadSuccess(String placementId) {
            DebugLog.debug("LYLAds_SigMobVideo", "SigMob: video ad preload success: " + placementId);
        }

        @Override
        public void onVideoAdPreLoadFail(String placementId) {
            DebugLog.warn("LYLAds_SigMobVideo", "SigMob: video ad preload failed: " + placementId);
            // A failed preload is treated like a load error: status 4, then onNoAd with code
            // 100102 and the placement id in the message.
            status = 4;
            if (listener != null) {
                listener.onNoAd("", 100102, "TP-Error: " + placementId);
            }
        }

        @Override
        public void onVideoAdPlayStart(String placementId) {
            DebugLog.info("LYLAds_SigMobVideo", "SigMob: video ad play start.");
            reportEvent("05");
            if (listener != null) {
                listener.onVideoStarted(adTag, getSourceName());
            }
        }

        @Override
        public void onVideoAdPlayEnd(String placementId) {
            // Only logs; completion is read from WindRewardInfo in onVideoAdClosed.
            DebugLog.debug("LYLAds_SigMobVideo", "SigMob: video ad play end: " + placementId);
        }

        @Override
        public void onVideoAdClicked(String placementId) {
            DebugLog.debug("LYLAds_SigMobVideo", "SigMob: video ad clicked.");
            reportEvent("06");
            if (listener != null) {
                listener.onVideoClicked(adTag);
            }
        }

        @Override
        public void onVideoAdClosed(WindRewardInfo info, String placementId) {
            DebugLog.info("LYLAds_SigMobVideo", "SigMob: video ad closed: " + info);
            status = 3;
            // Completion comes from the reward info. Event 07 is sent on every close, event 08
            // only when the video completed, and the same flag becomes onVideoFinished's second
            // argument.
            boolean isCompleted = info.isComplete();
            reportEvent("07");
            if (isCompleted) {
                reportEvent("08");
            }
            if (listener != null) {
                listener.onVideoFinished(adTag, isCompleted);
                listener.onStateChanged(1);
            }
        }

        @Override
        public void onVideoAdLoadError(WindAdError windError, String placementId) {
            DebugLog.warn("LYLAds_SigMobVideo", "SigMob: video ad loadAd error: " + windError.toString());
            status = 4;
            if (listener != null) {
                listener.onNoAd("", 100102, windError.toString());
            }
        }

        @Override
        public void onVideoAdPlayError(WindAdError windError, String placementId) {
            DebugLog.warn("LYLAds_SigMobVideo", "SigMob: video ad play error: " + windError.toString());
            // A play error sets status 4 and reports a play failure with state 2, rather than a
            // finished video.
            status = 4;
            if (listener != null) {
                listener.onPlayFailed(adTag);
                listener.onStateChanged(2);
            }
        }
    }

    /**
     * 上报事件
     */
    private void reportEvent(String event){
        // Same report as the other adapters but with this SDK's version string. Events 03 and 04
        // carry an empty tag; the others carry adTag, which is null until showAd runs.
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(event)
                .setAppId(getConfig().getAppId())
                .setPlacementId(getConfig().getPlacementId())
                .setSdkVersion("2.15.0");

        if (event.equals("03") || event.equals("04")) {
            builder.setAdTag("");
        } else {
            builder.setAdTag(adTag);
        }

        EventReporter.getInstance().report(builder);
    }
    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, final String appSecret, ActionCallback listener) {
        DebugLog.info("LYLAds_SigMobVideo", "SigMob preload : [appKey=" + appKey + ", blockId=" + blockId + ", appSecret(AppId)=" + appSecret + "]");
        this.listener = listener;
        // The checks run in order: blockId, appKey, appSecret, activity. The first empty one sets
        // status 4 and reports 4001 naming that parameter, and nothing is loaded.
        if (TextUtils.isEmpty(blockId)) {
            status = 4;
            String message = ParameterErrors.emptyParameterMessage("blockId");
            DebugLog.warn("LYLAds_SigMobVideo", message);
            reportError(this.listener, adTag, 4001, message);
        } else if (TextUtils.isEmpty(appKey)) {
            status = 4;
            String message = ParameterErrors.emptyParameterMessage("appKey");
            DebugLog.warn("LYLAds_SigMobVideo", message);
            reportError(this.listener, adTag, 4001, message);
        } else if (TextUtils.isEmpty(appSecret)) {
            status = 4;
            String message = ParameterErrors.emptyParameterMessage("appSecret");
            DebugLog.warn("LYLAds_SigMobVideo", message);
            reportError(this.listener, adTag, 4001, message);
        } else if (activity == null) {
            status = 4;
            String message = ParameterErrors.emptyParameterMessage("activity");
            DebugLog.warn("LYLAds_SigMobVideo", message);
            reportError(this.listener, adTag, 4001, message);
        } else {
            // A different blockId discards the cached request, so loadAd builds one for the new
            // placement. For example, preloading A then B drops A's request, while preloading A
            // twice reuses it.
            if (!blockId.equals(loadedBlockId)) {
                adRequest = null;
            }
            loadedBlockId = blockId;
            status = 1;
            reportEvent("03");
            try {
                // A throwable raised while posting sets status 4 and reports 4002 with its
                // message. Anything thrown later inside loadAd runs on the main thread, outside
                // this try block.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadAd(activity, appSecret, appKey, blockId);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                status = 4;
                if (SigmobVideo.this.listener != null) {
                    SigmobVideo.this.listener.onNoAd("", 4002, "Unknown error: " + e.getMessage());
                }
            }
        }
    }

    @MainThread
    private void loadAd(Activity activity, final String appSecret, String appKey, final String blockId) {
        // The SDK is initialized with the application context, appSecret and appKey on every load,
        // before the listener is attached and the request is sent.
        SigmobManager.getInstance().init(activity.getApplication(), appSecret, appKey);
        final WindRewardedVideoAd windRewardedVideoAd = WindRewardedVideoAd.sharedInstance();
        windRewardedVideoAd.setWindRewardedVideoAdListener(new SigmobRewardListener());
        // The request is built once per blockId and then reused; preload drops it when the
        // blockId changes, so the loaded placement is the one the readiness check uses.
        if (adRequest == null) {
            // The request carries the blockId, a fixed user id and no extra options.
            adRequest = new WindRewardAdRequest(blockId, "User123", null);
        }
        windRewardedVideoAd.loadAd(adRequest);
    }

    @Override
    public void showAd(final Activity activity, String platformId, String adTag) {
        // The tag is stored before posting, so the posted task and the later playback callbacks
        // carry it.
        this.adTag = adTag;
        try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    WindRewardedVideoAd windRewardedVideoAd = WindRewardedVideoAd.sharedInstance();
                    // Readiness is checked for loadedBlockId, and show passes the request built
                    // for that same placement.
                    if (windRewardedVideoAd.isReady(loadedBlockId)) {
                        windRewardedVideoAd.show(activity, adRequest);
                        reportEvent("14");
                    } else {
                        // If the ad is not ready at show time, the status becomes failed and the
                        // caller is told through onPlayFailed and state 2.
                        status = 4;
                        if (listener != null) {
                            listener.onPlayFailed(SigmobVideo.this.adTag);
                            listener.onStateChanged(2);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // Only a failure to post lands here; it is reported the same way as a not-ready ad.
            e.printStackTrace();
            status = 4;
            if (listener != null) {
                listener.onPlayFailed(this.adTag);
                listener.onStateChanged(2);
            }
        }
    }

    @Override
    public boolean isAvailable() {
        // Availability is decided entirely by SigmobManager.
        return SigmobManager.isAvailable();
    }
}
