/*
 * Adapts the openadsdk rewarded-video API to the BaseRewardAdapter contract. preload checks
 * blockId, appKey and activity, caches the application context and an app id read from AdSettings.
 * Then, on the UI thread, it gets a TTAdManager from ToutiaoManager and asks for one reward video
 * through loadAd. ToutiaoLoadListener keeps the returned TTRewardVideoAd and attaches the
 * interaction and download listeners; the cached callback, not the load callback, moves status to
 * 2. During playback, ToutiaoInteractionListener tracks rewardVerified and reports the result on
 * close. ToutiaoDownloadListener shows at most one toast per loaded ad when an advertised app
 * starts downloading.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class ToutiaoVideo extends BaseRewardAdapter {

    private int status = 0;

    /**
     * Looked up again on every preload; null means ToutiaoManager found no usable platform.
     */
    private TTAdManager adManager;
    private TTAdNative adNative;
    /**
     * Replaced by each onRewardVideoAdLoad and not cleared in this class, so showAd plays
     * whichever ad was delivered last.
     */
    private TTRewardVideoAd rewardVideoAd;
    private ActionCallback listener;
    /**
     * Application context captured in preload; the download toast uses it.
     */
    private Context context;
    /**
     * Read from AdSettings on the first valid preload and kept for later ones.
     */
    private String appId;
    private String adTag = "";
    /**
     * Set by onRewardVerify, and reset to false by a skip and after every close, so each close
     * reports only its own playback.
     */
    private boolean rewardVerified = false;


    @Override
    public String getSourceName() {
        return "Toutiao";
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, final String appId, ActionCallback listener) {
        DebugLog.info("LYLAds-ToutiaoVideo", "TouTiao preload : [appKey=" + appKey + ",blockId=" + blockId + ",level=" + versionCode + "]");
        this.listener = listener;
        // The checks run in order: blockId, appKey, activity. The first empty one sets status 4
        // and reports 4001 naming that parameter, and nothing is loaded.
        if (TextUtils.isEmpty(blockId)) {
            status = 4;
            String message = ParameterErrors.emptyParameterMessage("blockId");
            DebugLog.warn("LYLAds-ToutiaoVideo", message);
            reportError(this.listener, adTag, 4001, message);
        } else if (TextUtils.isEmpty(appKey)) {
            status = 4;
            String message = ParameterErrors.emptyParameterMessage("appKey");
            DebugLog.warn("LYLAds-ToutiaoVideo", message);
            reportError(this.listener, adTag, 4001, message);
        } else if (activity == null) {
            status = 4;
            String message = ParameterErrors.emptyParameterMessage("activity");
            DebugLog.warn("LYLAds-ToutiaoVideo", message);
            reportError(this.listener, adTag, 4001, message);
        } else {
            this.listener = listener;
            context = activity.getApplicationContext();
            // The id is read only while the field is empty; for example, a second preload keeps
            // the value read by the first.
            if (TextUtils.isEmpty(this.appId)) {
                this.appId = AdSettings.readAppId(context);
            }
            status = 1;
            reportEvent("03");
            // The manager lookup and the load run on the UI thread. A null manager reports 100101,
            // and a throwable from loadAd reports 100102; both set status 4.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adManager = ToutiaoManager.getAdManagerForApp(appKey, ToutiaoVideo.this.appId, activity.getApplicationContext());
                    if (adManager != null) {
                        try {
                            loadAd(activity, blockId);
                        } catch (Throwable e) {
                            DebugLog.error("LYLAds-ToutiaoVideo", "Unknown error for loadAd ad: " + e);
                            status = 4;
                            if (ToutiaoVideo.this.listener != null) {
                                ToutiaoVideo.this.listener.onNoAd(adTag, 100102, "Unknown error for loadAd ad: " + e);
                            }
                        }
                    } else {
                        DebugLog.warn("LYLAds-ToutiaoVideo", "TouTiao: Ad platform is not available.");
                        status = 4;
                        if (ToutiaoVideo.this.listener != null) {
                            ToutiaoVideo.this.listener.onNoAd(adTag, 100101, "Ad platform is not available.");
                        }
                    }
                }
            });
        }
    }

    /**
     * 上报事件
     */
    private void reportEvent(String event){
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(event)
                .setAppId(getConfig().getAppId())
                .setPlacementId(getConfig().getPlacementId())
                .setSdkVersion("2.5.2.6");

        if (event.equals("03") || event.equals("04")) {
            builder.setAdTag("");
        } else {
            builder.setAdTag(adTag);
        }

        EventReporter.getInstance().report(builder);
    }
    private void loadAd(Activity activity, String blockId) {
        // Asks for a single ad for blockId, with deep links enabled, an accepted image size of
        // 1080x1920 and a fixed user id.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(blockId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setAdCount(1)
                .setUserID("user123");
        // A new TTAdNative is created for each load, replacing the previous one.
        adNative = adManager.createAdNative(activity);
        adNative.loadRewardVideoAd(builder.build(), new ToutiaoLoadListener());
    }

    @Override
    public void showAd(final Activity activity, String platformId, String adTag) {
        DebugLog.info("LYLAds-ToutiaoVideo", "ToutiaoVideo show-->" + adTag);
        // The tag is stored before posting, so the posted task and the later interaction callbacks
        // carry it.
        this.adTag = adTag;
        post(new Runnable() {
            @Override
            public void run() {
                // The task checks only for a delivered ad object, not for status 2; a missing ad
                // sets status 4 and reports a play failure with state 2.
                if (rewardVideoAd != null) {
                    rewardVideoAd.showRewardVideoAd(activity);
                    reportEvent("14");
                } else {
                    DebugLog.error("LYLAds-ToutiaoVideo", "Return ready status, but TTRewardVideoAd is null.");
                    status = 4;
                    if (listener != null) {
                        listener.onPlayFailed(ToutiaoVideo.this.adTag);
                        listener.onStateChanged(2);
                    }
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return ToutiaoManager.isAvailable();
    }

    /**
     * 视频视频加载回调接口
     */
    class ToutiaoLoadListener implements TTAdNative.RewardVideoAdListener {

        @Override
        public void onError(int code, String message) {
            // Code 40018 also logs a package-name mismatch under a separate tag. Every error sets
            // status 4 and reports 100102 with the SDK code and message.
            if (code == 40018) {
                Log.e("mz_mob_tag", "The package names do not match." + message);
            }
            DebugLog.warn("LYLAds-ToutiaoVideo", "onError:" + code + message);
            status = 4;
            if (listener != null) {
                listener.onNoAd(adTag, 100102, "code:" + code + "   message:" + message);
            }
        }

        @Override
        public void onRewardVideoCached() {
            DebugLog.debug("LYLAds-ToutiaoVideo", "onRewardVideoCached");
            reportEvent("04");
            status = 2;
            if (listener != null) {
                listener.onAdLoaded(adTag);
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            DebugLog.debug("LYLAds-ToutiaoVideo", "onRewardVideoAdLoad，not download finished.");
            // A non-null ad replaces the previous one and resets downloadTipShown so a new toast
            // can appear. It also enables the download bar and attaches fresh interaction and
            // download listeners.
            if (ttRewardVideoAd != null) {
                downloadTipShown = false;
                rewardVideoAd = ttRewardVideoAd;
                rewardVideoAd.setShowDownLoadBar(true);
                rewardVideoAd.setRewardAdInteractionListener(new ToutiaoInteractionListener());
                rewardVideoAd.setDownloadListener(new ToutiaoDownloadListener());
            }
        }
    }

    /**
     * 视频广告交互回调
     */
    class ToutiaoInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

        @Override
        public void onAdShow() {
            DebugLog.info("LYLAds-ToutiaoVideo", "onAdShow");
            // Status 3 with state 1 marks playback as started.
            status = 3;
            reportEvent("05");
            if (listener != null) {
                listener.onVideoStarted(adTag, "Toutiao");
                listener.onStateChanged(1);
            }
        }

        @Override
        public void onAdClose() {
            DebugLog.info("LYLAds-ToutiaoVideo", "onAdClose");
            // Event 08 is sent before 07 only when the reward was verified. For example,
            // onRewardVerify(true, ...) then close gives 08, 07 and onVideoFinished(tag, true). A
            // skip with no later verify gives only 07 and false.
            if(rewardVerified){
                reportEvent("08");
            }
            reportEvent("07");
            if(listener != null) {
                listener.onVideoFinished(adTag, rewardVerified);
            }
            // Reset so the next ad starts unverified.
            rewardVerified = false;
        }

        @Override
        public void onVideoComplete() {
            // Only logs; the finished flag comes from onRewardVerify, not from this callback.
            DebugLog.info("LYLAds-ToutiaoVideo", "onVideoComplete");
        }

        @Override
        public void onVideoError() {
            // A playback error sets status 4 and reports a play failure with state 2; no
            // onVideoFinished follows from this path.
            status = 4;
            if (listener != null) {
                listener.onPlayFailed(adTag);
                listener.onStateChanged(2);
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            rewardVerified = rewardVerify;
            DebugLog.info("LYLAds-ToutiaoVideo", "onRewardVerify:" + rewardVerify + "   " + rewardAmount + "  " + rewardName);
        }

        @Override
        public void onSkippedVideo() {
            rewardVerified = false;
        }

        @Override
        public void onAdVideoBarClick() {
            // A tap on the download bar counts as the video click.
            reportEvent("06");
            if (listener != null) {
                listener.onVideoClicked(adTag);
            }
        }
    }

    /**
     * 应用下载回调
     */
    class ToutiaoDownloadListener implements TTAppDownloadListener {

        @Override
        public void onIdle() {
            DebugLog.verbose("LYLAds-ToutiaoVideo", "onIdle");
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            DebugLog.verbose("LYLAds-ToutiaoVideo", "onDownloadActive: " + totalBytes + ", " + currBytes + ", " + fileName + ", " + appName);
            // Only the first progress update with bytes received shows the toast. For example,
            // updates at 0 and then 2048 bytes show it at 2048 and not after, until a newly loaded
            // ad resets the flag.
            if (!downloadTipShown && currBytes > 0) {
                downloadTipShown = true;
                Toast.makeText(context, "开始下载" + appName, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            DebugLog.verbose("LYLAds-ToutiaoVideo", "onDownloadPaused: " + totalBytes + ", " + currBytes + ", " + fileName + ", " + appName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            DebugLog.verbose("LYLAds-ToutiaoVideo", "onDownloadFailed：" + totalBytes + ", " + currBytes + ", " + fileName + ", " + appName);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            DebugLog.verbose("LYLAds-ToutiaoVideo", "onDownloadFinished: " + totalBytes + ", " + fileName + ", " + appName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            DebugLog.verbose("LYLAds-ToutiaoVideo", "onInstalled: " + fileName + ", " + appName);
        }
    }

    /**
     * Written by the load callback and by the download callback; volatile so each one sees the
     * other's latest write.
     */
    private volatile boolean downloadTipShown = false;
}
