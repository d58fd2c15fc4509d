/*
 * Adapts the GDT reward video SDK. preload checks its arguments, reuses a cached ad that is
 * loaded, unshown and unexpired, and otherwise creates or reuses one RewardVideoAD and loads it.
 * showAd checks that the adapter is ready, then on the main thread re-checks that the ad was not
 * shown and has not expired before playing it. Every outgoing notification goes through
 * GdtCallbackWrapper, which logs it, sets status 4 on no-ad and play failure, and drops it when
 * there is no callback. The showRequested flag lets the SDK's single error callback tell a load
 * failure from a play failure.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class GdtRewardAdapter  extends BaseRewardAdapter {
    private static final String TAG = "LYLAds-" + GdtRewardAdapter.class.getSimpleName();
    private RewardVideoAD rewardAd;
    private GdtListener listener;
    private int status = 0;
    /**
     * Starts with no delegate, so a showAd before any preload only logs; each preload replaces it
     * with a wrapper around the new callback.
     */
    private GdtCallbackWrapper callbackWrapper = new GdtCallbackWrapper(null);
    /**
     * Starts empty rather than null so reports have a value before showAd, and showAd also turns a
     * null id into an empty one.
     */
    private String adId = "";
    /**
     * Cleared by each preload and set by showAd; onError reads it to choose between onNoAd and
     * onPlayFailed.
     */
    private boolean showRequested = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public String getSourceName() {
        return "GDT";
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String slotId, ActionCallback callback) {
        DebugLog.info(TAG, "preload GDT : [appKey=" + appKey + ",blockId=" + blockId + "]");
        callbackWrapper = new GdtCallbackWrapper(callback);
        // Cleared before the checks so that an SDK error during this load is reported as a load
        // failure.
        showRequested = false;
        if (activity == null) {
            status = 4;
            String msg = ParameterErrors.emptyParameterMessage("activity");
            callbackWrapper.onNoAd(adId, 4001, msg);
        } else if (TextUtils.isEmpty(appKey)) {
            status = 4;
            String msg = ParameterErrors.emptyParameterMessage("appKey");
            callbackWrapper.onNoAd(adId, 4001, msg);
        } else if (TextUtils.isEmpty(blockId)) {
            status = 4;
            String msg = ParameterErrors.emptyParameterMessage("blockId");
            callbackWrapper.onNoAd(adId, 4001, msg);
        } else if (rewardAd != null && status == 2 && !rewardAd.hasShown() && !isExpired()) {
            reportEvent("03");
            reportEvent("04");
            callbackWrapper.onAdLoaded(adId);
        } else {
            status = 1;
            reportEvent("03");
            try {
                // The RewardVideoAD is bound to the first preload's activity, app key and block
                // id, and later loads reuse it even if those arguments change.
                if (rewardAd == null) {
                    listener = new GdtListener();
                    rewardAd = new RewardVideoAD(activity, appKey, blockId, listener);
                }
                rewardAd.loadAD();
            } catch (Throwable e) {
                // A local exception reports code 100101, which differs from the 100102 that
                // onError sends for SDK errors.
                status = 4;
                callbackWrapper.onNoAd(adId, 100101, "Unknown error: " + e);
            }
        }
    }

    /**
     * With no ad it returns false. Otherwise it compares against the SDK expiry timestamp with a
     * margin; for an expiry of 50000 ms, any now of 49000 or later counts as expired.
     */
    private boolean isExpired() {
        boolean expired;
        if (rewardAd == null) {
            expired = false;
            DebugLog.warn(TAG, "rewardVideo null");
        } else {
            long now = SystemClock.elapsedRealtime();
            // treated as expired one second before the SDK's expiry time
            expired = now >= rewardAd.getExpireTimestamp() - 1000L;
        }
        return expired;
    }

    @Override
    public void showAd(Activity activity, String platformId, String adId) {
        showRequested = true;
        // The failure calls just below pass the raw parameter, which may be null, while later SDK
        // callbacks use this normalized field.
        this.adId = adId == null ? "" : adId;
        // Only onVideoCached sets status 2, so a show is refused until the video is cached.
        if (status != 2 || rewardAd == null) {
            DebugLog.warn(TAG, "call show() but not ready");
            // Before any preload the wrapper has no listener, so the failure is only logged.
            callbackWrapper.onPlayFailed(adId);
            callbackWrapper.onStateChanged(2);
        } else {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                doShow();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doShow();
                    }
                });
            }
        }
    }

    /**
     * Re-checked on the main thread because time may pass while the post is queued. An ad that was
     * already shown or has expired fails with onPlayFailed and state 2 instead of reaching the
     * SDK.
     */
    private void doShow() {
        if (rewardAd.hasShown()) {
            DebugLog.warn(TAG, "once loadAd but show again.");
            callbackWrapper.onPlayFailed(adId);
            callbackWrapper.onStateChanged(2);
        } else if (isExpired()) {
            DebugLog.warn(TAG, "Expired ad");
            callbackWrapper.onPlayFailed(adId);
            callbackWrapper.onStateChanged(2);
        } else {
            try {
                rewardAd.showAD();
                reportEvent("14");
            } catch (Throwable e) {
                DebugLog.warn(TAG, "Unknown error: " + e);
                callbackWrapper.onPlayFailed(adId);
                callbackWrapper.onStateChanged(2);
            }
        }
    }

    /**
     * Dereferences getConfig(), so setAdData must have run. Events 03 and 04 are sent with an
     * empty ad id.
     */
    private void reportEvent(String event) {
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(event)
                .setAppSecret(getConfig().getAppSecret())
                .setPositionId(getConfig().getPositionId())
                .setSdkVersion("4.110.980");
        if (event.equals("03") || event.equals("04")) {
            builder.setAdId("");
        } else {
            builder.setAdId(adId);
        }
        EventReporter.getInstance().report(builder);
    }

    @Override
    public boolean isAvailable() {
        return GdtSdkChecker.isAvailable(AdSession.appContext);
    }

    class GdtListener implements RewardVideoADListener {
        private boolean rewarded = false;

        private GdtListener() {}

        @Override
        public void onADLoad() {

        }

        /**
         * Readiness is set here, after the video is cached, not in onADLoad.
         */
        @Override
        public void onVideoCached() {
            DebugLog.verbose(TAG, "onVideoCached");
            status = 2;
            reportEvent("04");
            callbackWrapper.onAdLoaded(adId);
        }

        @Override
        public void onADShow() {
            DebugLog.verbose(TAG, "onAdShow");
        }

        /**
         * Exposure, not onADShow, marks the play as started: it sets status 3 and sends state 1.
         */
        @Override
        public void onADExpose() {
            reportEvent("05");
            status = 3;

            callbackWrapper.onVideoStarted(adId, getSourceName());
            callbackWrapper.onStateChanged(1);
        }

        /**
         * Only records the reward; the result is delivered when the ad closes.
         */
        @Override
        public void onReward() {
            reportEvent("08");
            rewarded = true;
        }

        @Override
        public void onADClick() {
            reportEvent("06");
            callbackWrapper.onVideoClicked(adId);
        }

        @Override
        public void onVideoComplete() {

        }

        /**
         * Clears rewarded after delivering it, because the listener is reused and the next play
         * must start unrewarded.
         */
        @Override
        public void onADClose() {
            reportEvent("07");
            callbackWrapper.onVideoFinished(adId, rewarded);
            rewarded = false;
        }

        /**
         * One SDK callback serves both load and play errors, split by showRequested; only the show
         * branch also sends state 2.
         */
        @Override
        public void onError(AdError adError) {
            if (showRequested) {
                DebugLog.warn(TAG, "SHOW ERROR->" + adError.getErrorCode() + " " + adError.getErrorMsg());
                callbackWrapper.onPlayFailed(adId);
                callbackWrapper.onStateChanged(2);
            } else {
                DebugLog.warn(TAG, "ERROR->" + adError.getErrorCode() + " " + adError.getErrorMsg());
                callbackWrapper.onNoAd(adId, 100102, adError.getErrorMsg());
            }
        }
    }

    /**
     * Status changes are made inside the wrapper, so every no-ad or play-failure path, whether
     * from preload, showAd, doShow or the listener, leaves status at 4.
     */
    class GdtCallbackWrapper implements ActionCallback {
        private ActionCallback delegate;

        private GdtCallbackWrapper(ActionCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onNoAd(String adId, int errCode, String errMsg) {
            DebugLog.warn(TAG, "onNoAd->" + errCode + " " + errMsg);
            status = 4;
            if (delegate != null) {
                delegate.onNoAd(adId, errCode, errMsg);
            }
        }

        @Override
        public void onAdLoaded(String adId) {
            DebugLog.info(TAG, "onAdLoaded");
            if (delegate != null) {
                delegate.onAdLoaded(adId);
            }
        }

        @Override
        public void onVideoStarted(String adId, String sourceName) {
            DebugLog.info(TAG, "onVideoStarted->" + sourceName);
            if (delegate != null) {
                delegate.onVideoStarted(adId, sourceName);
            }
        }

        @Override
        public void onVideoClicked(String adId) {
            DebugLog.info(TAG, "onVideoClicked->" + adId);
            if (delegate != null) {
                delegate.onVideoClicked(adId);
            }
        }

        @Override
        public void onVideoFinished(String adId, boolean rewarded) {
            DebugLog.info(TAG, "onVideoFinished,reward:" + rewarded);
            if (delegate != null) {
                delegate.onVideoFinished(adId, rewarded);
            }
        }

        @Override
        public void onPlayFailed(String adId) {
            DebugLog.warn(TAG, "onPlayFailed->" + adId);
            status = 4;
            if (delegate != null) {
                delegate.onPlayFailed(adId);
            }
        }

        @Override
        public void onStateChanged(int state) {
            if (delegate != null) {
                delegate.onStateChanged(state);
            }
        }
    }
}
