/*
 * Adapts the Baidu reward video SDK to the shared provider interface. preload checks its
 * arguments, marks the adapter as loading, and then creates or reuses one RewardVideoAd on the
 * main thread. showAd plays that ad on the main thread. The inner listener receives the SDK
 * callbacks, moves the integer status, reports events and forwards results to the ActionCallback
 * that preload saved. showAd expects preload to have created the ad; if it has not, the show
 * attempt fails through the exception path.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mobads.rewardvideo.RewardVideoAd;

public class BaiduRewardAdapter extends BaseRewardAdapter implements ResumableAd {
    private static final String TAG = "LYLAds-" + BaiduRewardAdapter.class.getSimpleName();
    private RewardVideoAd rewardVideoAd;
    private BaiduListener listener;
    /**
     * Lifecycle code returned by getStatus: 0 before any preload, 1 while loading, 2 once the
     * video is downloaded, 3 after close and 4 after any error.
     */
    private int status = 0;
    /**
     * Saved by preload and read by every later callback; it stays null until the first preload,
     * and every use is null-checked either here or inside reportError.
     */
    private ActionCallback callback;
    /**
     * Assigned only by showAd, so errors raised during preload are reported with whatever id was
     * last shown, or null before the first show.
     */
    private String adId;
    /**
     * Used to move load and show onto the main thread when they are called from another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public String getSourceName() {
        return "Baidu";
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void preload(final Activity activity, final String appId, String blockId, String slotId, ActionCallback callback) {
        DebugLog.info(TAG, "preload Baidu [appKey=" + appId + ",blockId=" + blockId + "]");
        this.callback = callback;
        if (activity == null) {
            status = 4;
            String msg = ParameterErrors.emptyParameterMessage("activity");
            reportError(this.callback, adId, 4001, msg);
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            status = 4;
            String msg = ParameterErrors.emptyParameterMessage("appKey");
            reportError(this.callback, adId, 4001, msg);
            return;
        }
        if (TextUtils.isEmpty(blockId)) {
            status = 4;
            String msg = ParameterErrors.emptyParameterMessage("blockId");
            reportError(this.callback, adId, 4001, msg);
            return;
        }
        status = 1;
        reportEvent("03");
        // On the main thread the load runs at once; from any other thread it is posted, using the
        // captured final activity and appId.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            loadAd(activity, appId);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadAd(activity, appId);
                }
            });
        }

    }

    /**
     * The SDK manager is initialized outside the try, so only failures in creating or loading the
     * ad are caught. Those failures end in status 4 and onNoAd with code 100102. The ad object is
     * built once, and later preloads call load on that same instance.
     */
    private void loadAd(Activity activity, String appId) {
        BaiduSdkManager.getInstance().init(activity, appId);
        try {
            if (rewardVideoAd == null) {
                listener = new BaiduListener();
                rewardVideoAd = new RewardVideoAd(activity, appSecret, listener, true);
            }
            rewardVideoAd.load();
        } catch (Throwable e) {
            e.printStackTrace();
            status = 4;
            reportError(callback, adId, 100102, "Unknown error: " + e);
        }
    }

    @Override
    public void showAd(Activity activity, String platformId, String adId) {
        DebugLog.info(TAG, "show : " + adId);
        this.adId = adId;
        if (activity == null) {
            DebugLog.warn(TAG, "activity is null");
            status = 4;
            reportFailure(callback, this.adId, 1002, "activity is null");
            if (callback != null) {
                callback.onStateChanged(2);
            }
        } else {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                showRewardAd();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRewardAd();

                    }
                });
            }
        }
    }

    /**
     * Any exception during show, including a null ad when preload never ran, sets status 4 and
     * sends onPlayFailed and then state 2.
     */
    private void showRewardAd() {
        try {
            rewardVideoAd.show();
            reportEvent("14");
        } catch (Exception e) {
            DebugLog.warn(TAG, "Show error: " + e);
            status = 4;
            reportFailure(callback, adId, 1002, "e.getCause().getMessage()");
            if (callback != null) {
                callback.onStateChanged(2);
            }
        }
    }


    /**
     * Reads getConfig(), so setAdData must have run first. Events 03 and 04 are sent during
     * loading, before showAd sets an id, and they carry an empty ad id.
     */
    private void reportEvent(String event) {
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(event)
                .setAppSecret(getConfig().getAppSecret())
                .setPositionId(getConfig().getPositionId())
                .setSdkVersion("5.8.1");
        if (event.equals("03") || event.equals("04")) {
            builder.setAdId("");
        } else {
            builder.setAdId(adId);
        }
        EventReporter.getInstance().report(builder);
    }

    /**
     * Resume and pause are forwarded only once an ad object exists; before the first load they do
     * nothing.
     */
    @Override
    public void resume() {
        if (rewardVideoAd != null) rewardVideoAd.resume();
    }

    @Override
    public void pause() {
        if (rewardVideoAd != null) rewardVideoAd.pause();
    }

    @Override
    public boolean isAvailable() {
        return BaiduSdkManager.isAvailable(AdSession.appContext);
    }

    /**
     * An inner, non-static class, so it writes the adapter's status and reads its callback and
     * adId directly.
     */
    class BaiduListener implements RewardVideoAd.RewardVideoAdListener {
        /**
         * Recomputed on every close, so a value from an earlier play never carries over.
         */
        private boolean rewarded = false;

        private BaiduListener() {}

        @Override
        public void onVideoDownloadSuccess() {
            DebugLog.info(TAG, "onVideoDownloadSuccess");
            // Status 2, set only here, is the ready state that the loaded callback announces.
            status = 2;
            reportEvent("04");
            if (callback != null) callback.onAdLoaded(adId);
        }

        @Override
        public void playCompletion() {
        }

        @Override
        public void onVideoDownloadFailed() {
            DebugLog.warn(TAG, "onVideoDownloadFailed");
            status = 4;
            reportError(callback, adId, 100103, "onVideoDownloadFailed");
        }

        @Override
        public void onAdShow() {
            DebugLog.info(TAG, "onAdShow()");
            reportEvent("05");
            if (callback != null) callback.onVideoStarted(adId, getSourceName());
        }

        @Override
        public void onAdClick() {
            DebugLog.info(TAG, "onAdClick");
            reportEvent("06");
            if (callback != null) callback.onVideoClicked(adId);
        }

        @Override
        public void onAdClose(float playScale) {
            DebugLog.info(TAG, "onAdClose");
            status = 3;
            // rewarded only when the video was played to the end
            rewarded = playScale == 1;
            if (rewarded) {
                reportEvent("08");
            }
            reportEvent("07");
            if (callback != null) {
                callback.onVideoFinished(adId, rewarded);
                // onVideoFinished is sent before state 1, so listeners receive the reward result
                // before the state change.
                callback.onStateChanged(1);
            }
        }

        @Override
        public void onAdFailed(String reason) {
            DebugLog.warn(TAG, "onAdFailed : " + reason);
            status = 4;
            reportError(callback, adId, 100102, reason);
        }
    }
}
