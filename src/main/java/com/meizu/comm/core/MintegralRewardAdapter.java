/*
 * Adapts the Mintegral reward video SDK. preload checks the block id, app key, secret and
 * activity, then on the UI thread initializes the SDK; on success it creates the handler once and
 * loads it. The handler's single listener updates the shared status, reports events and forwards
 * results to the callback stored by preload. showAd plays only when status is 2 and the handler
 * reports that it is ready.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.text.TextUtils;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

public class MintegralRewardAdapter extends BaseRewardAdapter {
    private static final String TAG = "LYLAds-" + MintegralRewardAdapter.class.getSimpleName();
    private MTGRewardVideoHandler rewardHandler;
    private int status = 0;
    private ActionCallback callback;
    private String adId = "";

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, final String appSecret, ActionCallback callback) {
        DebugLog.info(TAG, "preload Mintegral : [appKey=" + appKey + ",blockId=" + blockId + "]");
        this.callback = callback;
        if (TextUtils.isEmpty(blockId)) {
            status = 4;
            String msg = ParameterErrors.emptyParameterMessage("blockId");
            DebugLog.warn(TAG, msg);
            reportError(this.callback, adId, 4001, msg);
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            status = 4;
            String msg = ParameterErrors.emptyParameterMessage("appKey");
            DebugLog.warn(TAG, msg);
            reportError(this.callback, adId, 4001, msg);
            return;
        }
        if (TextUtils.isEmpty(appSecret)) {
            status = 4;
            String msg = ParameterErrors.emptyParameterMessage("appSecret");
            DebugLog.warn(TAG, msg);
            reportError(this.callback, adId, 4001, msg);
            return;
        }
        // A null activity is rejected without setting status 4, so status keeps its earlier value.
        if (activity == null) {
            String msg = ParameterErrors.emptyParameterMessage("activity");
            DebugLog.warn(TAG, msg);
            reportError(this.callback, adId, 4001, msg);
            return;
        }
        reportEvent("03");
        status = 1;
        // runOnUiThread runs the task immediately when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the SDK is initialized on the UI thread before the ad is loaded
                MintegralSdkManager.getInstance().init(activity.getApplicationContext(), appSecret,
                        MintegralRewardAdapter.this.appKey,
                        new InitCallback() {
                            @Override
                            public void onSuccess() {
                                // The handler is built once, for the first activity and block id,
                                // and reused by later loads.
                                if (rewardHandler == null) {
                                    setupHandler(activity, blockId);
                                }
                                rewardHandler.load();
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                // An init failure reports code 100104, and no load is attempted.
                                status = 4;
                                reportError(MintegralRewardAdapter.this.callback, adId, 100104, message);
                            }
                        });
            }
        });
    }

    /**
     * Registers one listener for the life of the handler. Every callback reads the current
     * callback and adId fields, so later preloads and shows redirect where results go.
     */
    private void setupHandler(final Activity activity, final String blockId) {
        rewardHandler = new MTGRewardVideoHandler(activity, blockId);
        rewardHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onLoadSuccess(String unitId) {
            }

            @Override
            public void onVideoLoadSuccess(String unitId) { //视频广告加载成功
                DebugLog.debug(TAG, "onVideoLoadSuccess");
                // Status 2 is the readiness that showAd requires, together with isReady.
                status = 2;
                reportEvent("04");
                if (callback != null) {
                    callback.onAdLoaded(adId);
                }
            }

            @Override
            public void onVideoLoadFail(String errMsg) { //视频广告加载失败
                DebugLog.debug(TAG, "onVideoLoadFail:" + errMsg);
                status = 4;
                if (callback != null) {
                    callback.onNoAd(adId, 100102, errMsg);
                }
            }

            @Override
            public void onAdShow() {
                DebugLog.debug(TAG, "onAdShow");
                // Status 3 remains after close, since onAdClose does not change it.
                status = 3;
                reportEvent("05");
                if (callback != null) {
                    callback.onVideoStarted(adId, getSourceName());
                    callback.onStateChanged(1);
                }
            }

            @Override
            public void onShowFail(String errMsg) { //视频广告播放失败
                DebugLog.debug(TAG, "onShowFail: " + errMsg);
                status = 4;
                if (callback != null) {
                    callback.onPlayFailed(adId);
                    callback.onStateChanged(2);
                }
            }

            @Override
            public void onVideoAdClicked(String unitId) { //视频广告点击
                DebugLog.debug(TAG, "onVideoAdClicked: " + unitId);
                reportEvent("06");
                if (callback != null) {
                    callback.onVideoClicked(adId);
                }
            }

            @Override
            public void onVideoComplete(String unitId) { //视频播放完成
                DebugLog.debug(TAG, "onVideoComplete: " + unitId);
            }

            @Override
            public void onEndcardShow(String unitId) {
                DebugLog.debug(TAG, "onEndcardShow: " + unitId);
            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                DebugLog.debug(TAG, "onAdClose: " + isCompleteView);
                reportEvent("07");
                if (isCompleteView) {
                    reportEvent("08");
                }
                if (callback != null) {
                    callback.onVideoFinished(adId, isCompleteView);
                }
            }
        });
    }

    @Override
    public void showAd(Activity activity, String platformId, String adId) {
        DebugLog.info(TAG, "Mintegral showAd: " + adId);
        this.adId = adId;
        // Besides status 2, the SDK's own isReady must agree; any failed condition sets status 4
        // and sends onPlayFailed and then state 2.
        if (status != 2 || rewardHandler==null || !rewardHandler.isReady()) {
            DebugLog.warn(TAG, "No ready but call show()");
            status = 4;
            if (callback != null) {
                callback.onPlayFailed(adId);
                callback.onStateChanged(2);
            }
            return;
        }
        rewardHandler.show("1");
        reportEvent("14");
    }

    @Override
    public int getStatus() {
        return status;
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
                .setSdkVersion("10.1.8");
        if (event.equals("03") || event.equals("04")) {
            builder.setAdId("");
        } else {
            builder.setAdId(adId);
        }
        EventReporter.getInstance().report(builder);
    }

    @Override
    public String getSourceName() {
        return "Mintegral";
    }

    @Override
    public boolean isAvailable() {
        return MintegralSdkManager.isAvailable();
    }
}
