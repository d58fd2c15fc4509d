/*
 * Adapter for an interstitial built on the imported UnifiedInterstitialAD class. preload validates
 * its arguments, creates the ad object once with a GdtAdListener and starts a load. The listener
 * sets the state field to 2 when the ad is received, 4 when there is no ad, and 3 when it opens;
 * it reports events and forwards them to the AdCallback. show runs showInterstitial on the main
 * thread, which sets video options for video ads, shows the ad and turns any failure into state 4
 * with code 1002.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

public class GdtInterstitialAdapter extends AbstractAdapter {

    private static final String TAG = "LYLAds-" + GdtInterstitialAdapter.class.getSimpleName();

    private UnifiedInterstitialAD interstitialAd;
    private int state = 0;
    private AdCallback callback;

    private GdtAdListener listener;
    /**
     * These start as "" rather than null, so they hold strings before the first successful
     * preload.
     */
    private String appKey = "";
    private String placementId = "";
    private String ourBlockId = "";

    @Override
    public void preload(Activity activity, String appId, String thirdBlockId, String adId, String ourBlockId, AdCallback callback) {
        // The second argument is used as the app key, although the base declaration names that
        // position adId.
        DebugLog.info(TAG, "preload GDT_New(2.0) : [appKey=" + appId + ",blockId=" + thirdBlockId + ",ourBlockId=" + ourBlockId + "]");
        this.callback = callback;
        this.ourBlockId = ourBlockId;
        boolean hasError = false;
        // Checked in the order ourBlockId, app key, thirdBlockId, activity. The || stops at the
        // first failure, which alone is reported, and state is left unchanged on this path.
        if(checkParam(this.callback,ourBlockId,2,ourBlockId)
            || checkParam(this.callback,ourBlockId,1,appId)
            || checkParam(this.callback,ourBlockId,3,thirdBlockId)
            || checkActivity(this.callback,ourBlockId,activity)){
            hasError = true;
        }
        if(hasError){
            return;
        }
        this.appKey = appId;
        this.placementId = thirdBlockId;
        reportEvent("03");
        state = 1;
        // The ad object is created only on the first successful preload. Later calls reload that
        // same object, so new appKey or placementId values are stored but never passed to it.
        if (interstitialAd == null) {
            listener = new GdtAdListener();
            interstitialAd = new UnifiedInterstitialAD(activity, this.appKey, this.placementId, listener);
        }
        interstitialAd.loadAD();
    }

    @Override
    public void show(final Activity activity, String adId, String ourBlockId) {
        DebugLog.info(TAG, "GDT show: " + adId + " " + ourBlockId);
        // A blank ourBlockId argument is reported under the previously stored block id, and the
        // call ends without showing.
        if (checkParam(callback,this.ourBlockId,2,ourBlockId)) {
            return;
        }
        this.ourBlockId = ourBlockId;
        // Already on the main looper, the ad is shown synchronously. Otherwise the work is posted
        // to the UI thread and show returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showInterstitial(activity);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInterstitial(activity);
                }
            });
        }
    }

    private void showInterstitial(Activity activity) {
        try {
            if (interstitialAd != null) {
                // This branch sets a VideoOption, a play policy and a media listener whose
                // callbacks all do nothing, all before show() is called.
                if (interstitialAd.getAdPatternType() == 2) { // 设置 插屏视频 的视频播放策略
                    DebugLog.debug(TAG,"当前插屏广告的类型为视频插屏...");
                    VideoOption option = new VideoOption.Builder()
                        .setAutoPlayPolicy(1)//自动播放策略
                        .setAutoPlayMuted(true)               //自动播放静音
                        .setEnableDetailPage(true)            //是否打开详情页
                        .setEnableUserControl(false)          //播放控制
                        .build();
                    interstitialAd.setVideoOption(option);
                    interstitialAd.setVideoPlayPolicy(1);
                    interstitialAd.setMediaListener(new UnifiedInterstitialMediaListener() {
                        @Override public void onVideoInit() {
                        }

                        @Override public void onVideoLoading() {
                        }

                        @Override public void onVideoReady(long duration) {
                        }

                        @Override public void onVideoStart() {
                        }

                        @Override public void onVideoPause() {
                        }

                        @Override public void onVideoComplete() {
                        }

                        @Override public void onVideoError(AdError adError) {
                        }

                        @Override public void onVideoPageOpen() {
                        }

                        @Override public void onVideoPageClose() {
                        }
                    });
                }
                // "14" is reported only after show() returns without throwing. State is not
                // changed here; onADOpened sets it later.
                interstitialAd.show();
                reportEvent("14");
            } else {
                state = 4;
                if(callback != null){
                    callback.onAdFailed(ourBlockId,1002,"GDT interstitial object is null.");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            state = 4;
            if(callback != null){
                callback.onAdFailed(ourBlockId,1002,"Unknown error: " + e.getMessage());
            }
        }
    }

    private void reportEvent(String eventCode){
        EventReporter.ReportBuilder reportBuilder = new EventReporter.ReportBuilder()
            .setEvent(eventCode)
            .setThirdBlockId(getAdInfo().getThirdBlockId())
            .setAppId(getAdInfo().getAdAppId())
            .setSdkVersion("4.110.980");
        // "03" and "04" report an empty ourBlockId and all other codes report the stored one;
        // getAdInfo() must already be set.
        if(eventCode.equals("03") || eventCode.equals("04")){
            reportBuilder.setOurBlockId("");
        }else{
            reportBuilder.setOurBlockId(ourBlockId);
        }
        EventReporter.getInstance().report(reportBuilder);
    }

    @Override
    public int getState(String ourBlockId) {
        // The argument is ignored; one state field serves every block id.
        return this.state;
    }

    @Override
    public boolean isAvailable() {
        return GdtSdkChecker.isAvailable(AdSession.appContext);
    }

    class GdtAdListener implements UnifiedInterstitialADListener {

        @Override
        public void onADReceive() {
            // State is set before the report and the callback, so a getState call made from inside
            // onAdLoaded already sees 2.
            state = 2;
            reportEvent("04");
            if (callback != null) {
                callback.onAdLoaded(ourBlockId);
            }
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onNoAD(AdError error) {
            DebugLog.error(TAG, "GDT errorcode： " + error.getErrorCode() + "   " + error.getErrorMsg());
            state = 4;
            if(callback != null){
                // Example: error code 7 with message "x" becomes "code:7   message:x" under code
                // 100102.
                callback.onAdFailed(ourBlockId,100102,"code:" + error.getErrorCode() + "   message:" + error.getErrorMsg());
            }
        }

        @Override
        public void onADOpened() {
            // Opening sets state 3 and names the platform "GDT". The matching report "05" is sent
            // from onADExposure instead.
            state = 3;
            if(callback != null){
                callback.onAdShown(ourBlockId,"GDT");
            }
        }

        @Override
        public void onADExposure() {
            reportEvent("05");
        }

        @Override
        public void onADClicked() {
            reportEvent("06");
            if(callback != null){
                callback.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onADLeftApplication() {
        }

        @Override
        public void onADClosed() {
            // Closing reports and notifies but leaves state at its last value.
            reportEvent("07");
            if(callback != null){
                callback.onAdClosed(ourBlockId);
            }
        }
    }
}
