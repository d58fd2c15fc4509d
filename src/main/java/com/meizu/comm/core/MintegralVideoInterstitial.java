/*
 * Adapts the Mintegral interstitial-video SDK to AbstractAdapter. preload validates its arguments
 * and, on the UI thread, initializes the SDK with the application context. It then loads through a
 * lazily built MTGInterstitialVideoHandler. The inner MintegralVideoListener updates the shared
 * state field and forwards load, show, click and close events to the stored AdCallback. show plays
 * only when the handler exists and state is 2, so it depends on a prior preload whose load has
 * succeeded. getState returns the same field whatever id it is asked about.
 */
package com.meizu.comm.core;

import android.app.Activity;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

public class MintegralVideoInterstitial extends AbstractAdapter {
    private static final String LOG_TAG = "LYLAds-" + MintegralVideoInterstitial.class.getSimpleName();
    /**
     * Set to 1 once preload passes its checks, 2 after a video load success, 3 after display and 4
     * after any failure. show accepts only 2.
     */
    private int state = 0;
    /**
     * Built on the first successful init using preload's blockId and reused afterwards. A later
     * preload calls load() on the same instance even if blockId differs.
     */
    private MTGInterstitialVideoHandler videoHandler;
    private String ourBlockId = "";
    private AdCallback callback;

    @Override
    public void preload(final Activity activity,final String appKey,final String blockId,final String appId, String ourBlockId, AdCallback callback) {
        DebugLog.info(LOG_TAG, "preload mobvista-CY : [appKey=" + appKey + ",blockId=" + blockId + ",ourBlockId=" + ourBlockId + "]");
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
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Init receives the application context, while the handler below is built with
                    // the activity itself.
                    MintegralSdkManager.getInstance().init(activity.getApplicationContext(), appId, appKey, new InitCallback() {
                        @Override
                        public void onSuccess() {
                            if (videoHandler == null) {
                                videoHandler = new MTGInterstitialVideoHandler(activity, blockId);
                                // The listener is attached before load() is called, so the load
                                // result reaches MintegralVideoListener.
                                videoHandler.setRewardVideoListener(new MintegralVideoListener());
                            }
                            videoHandler.load();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            // An init failure is reported with code 100104. A video load failure
                            // from the listener uses 100102.
                            state = 4;
                            if (MintegralVideoInterstitial.this.callback != null) {
                                MintegralVideoInterstitial.this.callback.onAdFailed(MintegralVideoInterstitial.this.ourBlockId, 100104, errorMessage);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        // The check's result is ignored, so show goes on to the readiness test even after a
        // failure has been reported.
        checkParam(callback, this.ourBlockId, 2, ourBlockId);
        this.ourBlockId = ourBlockId;
        // The handler exists only after a successful init, and state is 2 only between
        // onVideoLoadSuccess and the next show or failure. For example, a second show after
        // onAdShow finds state 3 and fails with 1002.
        if (videoHandler != null && state == 2) {
            reportEvent("14");
            videoHandler.show();
        } else {
            // state is also set to 4 here, so getState reflects the rejected call until a later
            // load success.
            state = 4;
            if (callback != null) {
                callback.onAdFailed(ourBlockId, 1002, "no ready but call show()");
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
                                        .setAppId(getAdInfo().getAppId())
                                        .setPlatformId(getAdInfo().getPlatformId())
                                        .setSdkVersion("10.1.8");
        // Events 03 and 04 are sent with an empty block id. All others use ourBlockId as last set
        // by preload or show.
        if (eventType.equals("03") || eventType.equals("04")) {
            builder.setBlockId("");
        } else {
            builder.setBlockId(ourBlockId);
        }
        EventReporter.getInstance().report(builder);
    }

    @Override
    public boolean isAvailable() {
        return MintegralSdkManager.isAvailable();
    }

    /**
     * An inner, non-static class, so its callbacks write the outer adapter's state and read its
     * current callback and ourBlockId. The private constructor limits creation to the enclosing
     * class.
     */
    class MintegralVideoListener implements InterstitialVideoListener {

        private MintegralVideoListener() {}

        /**
         * Ignored. Readiness is signalled only by onVideoLoadSuccess, once the video material is
         * cached.
         */
        @Override
        public void onLoadSuccess(String unitId) {
        }

        @Override
        public void onVideoLoadSuccess(String unitId) {
            //视频素材缓存成功回调
            DebugLog.warn(LOG_TAG, "onVideoLoadSuccess [unitId=" + unitId + "]");
            state = 2;
            reportEvent("04");
            if (callback != null) {
                callback.onAdLoaded(ourBlockId);
            }
        }

        @Override
        public void onVideoLoadFail(String errorMsg) {
            //视频素材缓存失败回调
            state = 4;
            DebugLog.warn(LOG_TAG, "onVideoLoadFail [msg=" + errorMsg + "]");
            if (callback != null) {
                callback.onAdFailed(ourBlockId, 100102, errorMsg);
            }
        }

        @Override
        public void onAdShow() {
            //广告展示回调
            DebugLog.info(LOG_TAG, "onAdShow()");
            state = 3;
            reportEvent("05");
            if (callback != null) {
                callback.onAdShown(ourBlockId, "Mintegral_CY");
            }
        }

        /**
         * Closing leaves state unchanged. isCompleteView is only logged.
         */
        @Override
        public void onAdClose(boolean isCompleteView) {
            //广告消失回调
            DebugLog.warn(LOG_TAG, "onVideoLoadSuccess [isCompleteView=" + isCompleteView + "]");
            reportEvent("07");
            if (callback != null) {
                callback.onAdClosed(ourBlockId);
            }
        }

        @Override
        public void onShowFail(String errorMsg) {
            //广告展示失败回调
            state = 4;
            if (callback != null) {
                // This uses 1002, the same code show reports when it is called before a successful
                // load.
                callback.onAdFailed(ourBlockId, 1002, "onVideoLoadSuccess [msg=" + errorMsg + "]");
            }
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            //广告点击回调
            reportEvent("06");
            if (callback != null) {
                callback.onAdClicked(ourBlockId);
            }
        }

        /**
         * Playback completion and the end card below are only logged. They change no state and
         * report no event.
         */
        @Override
        public void onVideoComplete(String unitId) {
            //视频素材播放完成回调
            DebugLog.debug(LOG_TAG, "onVideoComplete: " + unitId);
        }

        @Override
        public void onEndcardShow(String unitId) {
            DebugLog.debug(LOG_TAG, "onEndcardShow: " + unitId);
        }
    }
}
