/*
 * Adapts the SDK's full-screen video ad to the AbstractAdapter contract. preload validates its
 * parameters, then on the UI thread gets a TTAdManager and requests an ad; show plays the ad once
 * its video is cached. State is held in status: preload sets 1, the cached-video callback sets 2,
 * the show callback sets 3, and failures set 4. show proceeds only at 2 with a loaded ad object.
 * Progress goes out through report and outcomes through the stored AdCallback, both keyed by
 * ourBlockId, which show can replace.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class ToutiaoFullScreenVideoAd extends AbstractAdapter {

    private static final String TAG = "SampleAds-" + ToutiaoFullScreenVideoAd.class.getSimpleName();

    private TTAdManager ttAdManager;

    private TTAdNative ttAdNative;

    private TTFullScreenVideoAd videoAd;

    /**
     * Stays 0 until preload passes validation.
     */
    private int status;
    private AdCallback callback;
    /**
     * Block id used in callbacks and reported events. preload sets it, and each show call
     * overwrites it.
     */
    private String ourBlockId = "";

    /**
     * toutiao init
     */
    @Override
    public void preload(final Activity activity,
                        final String appKey,
                        final String blockId,
                        final String thirdBlockId,
                        final String platformBlockId,
                        final AdCallback callback) {
        DebugLog.info(TAG, "preload Toutiao-CY : [appKey=" + appKey + ",blockId=" + blockId + ",ourBlockId=" + platformBlockId + "]");
        this.callback = callback;
        this.ourBlockId = platformBlockId;

        // The checks short-circuit: evaluation stops at the first one that returns true. On any
        // failure preload returns while status is still 0.
        boolean illegalParams = checkParam(this.callback, this.ourBlockId, 2, this.ourBlockId)
                || checkParam(this.callback, this.ourBlockId, 1, appKey)
                || checkParam(this.callback, this.ourBlockId, 3, blockId)
                || checkActivity(this.callback, this.ourBlockId, activity);
        if (illegalParams) {
            return;
        }

        // Event "03" is sent before loading starts. report sends it with an empty block id.
        this.report("03");

        status = 1;
        // Manager creation and the ad request run on the UI thread. status is already 1 here, so
        // getState reports 1 in the meantime.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                String channel = AdSettings.getChannel(activity.getApplicationContext());
                ttAdManager = ToutiaoManager.getAdManagerForApp(appKey, channel, activity.getApplicationContext());
                if (ttAdManager != null) {
                    ttAdNative = ttAdManager.createAdNative(activity);
                    requestAd(activity, blockId);
                } else {
                    DebugLog.error(TAG, "Toutiao: Ad platform is not available.");
                    status = 4;
                    if (ToutiaoFullScreenVideoAd.this.callback != null) {
                        ToutiaoFullScreenVideoAd.this.callback.onAdFailed(ourBlockId, 100101, "Ad platform is not available.");
                    }
                }
            }
        });
    }

    private void requestAd(Activity activity, String blockId) {
        boolean isLandscape = CommonUtils.isLandscape(activity.getApplicationContext());
        // The SDK orientation is 2 for landscape and 1 for portrait, based on the application
        // context's configuration.
        int orientation = isLandscape ? 2 : 1;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(blockId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build();
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                DebugLog.warn(TAG, "onError : code=" + code + ", msg=" + message);

                // Code 40018 gets an extra log line about a package-name mismatch. Every error
                // then sets status 4 and reports 100102 to the callback.
                if (code == 40018) {
                    Log.e("mz_mob_tag", "Toutiao: The package names do not match." + message);
                }

                status = 4;
                if (callback != null) {
                    callback.onAdFailed(ourBlockId, 100102, "Load Failed");
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                DebugLog.info(TAG, "onFullScreenVideoAdLoad");
                // Stores the ad but does not mark it ready. Readiness waits for
                // onFullScreenVideoCached, so a show call before caching fails with 1002.
                videoAd = ad;
            }

            @Override
            public void onFullScreenVideoCached() {
                DebugLog.debug(TAG, "onFullScreenVideoCached");
                // This is the only place status becomes 2, which is the state show requires.
                status = 2;
                report("04");
                if (callback != null) {
                    callback.onAdLoaded(ourBlockId);
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, final String thirdBlockId, final String ourBlockId) {
        checkParam(callback, this.ourBlockId, 2, ourBlockId);
        // The new id replaces the preload one for all later reports and callbacks, including those
        // from listeners already bound.
        this.ourBlockId = ourBlockId;
        if (videoAd != null && status == 2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A fresh listener is attached on each show, capturing the ids current at that
                    // moment.
                    videoAd.setFullScreenVideoAdInteractionListener(new VideoInteractionListener(ToutiaoFullScreenVideoAd.this.ourBlockId, thirdBlockId));
                    videoAd.showFullScreenVideoAd(activity);
                    // Event "14" is sent right after the show request, before the SDK reports
                    // onAdShow.
                    report("14");
                }
            });
        } else {
            DebugLog.warn(TAG, "Toutiao is not ready but call show()");
            if (callback != null) {
                callback.onAdFailed(this.ourBlockId, 1002, "Toutiao is not ready but call show()");
            }
        }
    }

    /**
     * toutiao get state
     */
    @Override
    public int getState(String ourBlockId) {
        // If status says ready but no ad object is held, getState falls back to 1 and stays there
        // until another callback changes it.
        if (status == 2 && videoAd == null) {
            status = 1;
        }
        return status;
    }

    private void report(String code) {
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(code).setPlatformId(getAdInfo().getPlatformId())
                .setAdType(getAdInfo().getAdType())
                .setSdkVersion("2.5.2.6");
        // Events "03" and "04" go out with an empty block id. All other events carry the current
        // ourBlockId.
        if (code.equals("03") || code.equals("04")) {
            builder.setBlockId("");
        } else {
            builder.setBlockId(ourBlockId);
        }
        EventReporter.getInstance().report(builder);
    }

    @Override
    public boolean isAvailable() {
        return ToutiaoManager.isAvailable();
    }



    /**
     * An inner class, so it updates the outer status and uses the outer report and callback.
     */
    class VideoInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

        private String ourBlock;
        private String thirdBlock;

        public VideoInteractionListener(String ourBlock, String thirdBlock) {
            this.ourBlock = ourBlock;
            this.thirdBlock = thirdBlock;
        }

        @Override
        public void onAdVideoBarClick() {
            DebugLog.info(TAG, "onAdVideoBarClick() thirdBlock=" + thirdBlock + ", ourBlock=" + ourBlock);
            report("06");
            if (callback != null) {
                // This reports the outer ourBlockId, not ourBlock. The two match unless show is
                // called again with another id.
                callback.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onAdClose() {
            DebugLog.info(TAG, "onAdClose() thirdBlock=" + thirdBlock + ", ourBlock=" + ourBlock);
            report("07");
            if (callback != null) {
                callback.onAdClosed(ourBlockId);
            }
        }

        //视频播放完成回调
        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onSkippedVideo() {
            DebugLog.info(TAG, "onSkippedVideo thirdBlock=" + thirdBlock + ", ourBlock=" + ourBlock);
        }

        @Override
        public void onAdShow() {
            DebugLog.info(TAG, "onAdShow() thirdBlock=" + thirdBlock + ", ourBlock=" + ourBlock);
            // Once shown, status is 3, so a second show call takes the not-ready path and gets
            // 1002 until a new load reaches 2.
            status = 3;
            report("05");
            if (callback != null) {
                callback.onAdShown(ourBlockId, "Toutiao_CY");
            }
        }

    }
}
