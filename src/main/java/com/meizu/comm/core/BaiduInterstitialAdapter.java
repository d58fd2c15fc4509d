/*
 * Adapter that loads and shows an interstitial through the imported InterstitialAd SDK class.
 * preload validates its input, reports an event, and then creates and loads the ad on the UI
 * thread. BaiduAdListener moves the state field from 1, set when loading starts, to 2 when the ad
 * is ready, 3 when it is dismissed, or 4 on failure, and forwards each step to the AdCallback.
 * show displays the ad only if the SDK reports it ready.
 */
package com.meizu.comm.core;

import android.app.Activity;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;

public class BaiduInterstitialAdapter extends AbstractAdapter {

    private static String TAG = "LYLAds-" + BaiduInterstitialAdapter.class.getSimpleName();
    private static String platformName = "Baidu";
    private InterstitialAd interstitialAd;
    private String ourBlockId;
    private AdCallback callback;
    private int state = 0;


    @Override
    public void preload(final Activity activity, final String appKey, final String thirdBlockId,
        final String appId, String ourBlockId, AdCallback callback) {
        DebugLog.info(TAG, "preload Baidu : [appkey = " + appKey + "thirdBlockId = " + thirdBlockId + "]");
        this.callback = callback;
        this.ourBlockId = ourBlockId;
        // The checks short-circuit, so only the first failing one reaches the callback. The
        // thirdBlockId check and the InterstitialAd constructor read the field set by setAdData,
        // not the thirdBlockId argument.
        if (!checkParam(this.callback, this.ourBlockId, 1, appKey)
            && !checkParam(this.callback, this.ourBlockId, 3, this.thirdBlockId)
            && !checkActivity(this.callback, this.ourBlockId, activity)) {
            state = 1;
            reportEvent("03");
            // SDK init and ad creation run on the UI thread. preload returns before loading
            // finishes, and the result arrives through BaiduAdListener.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaiduSdkManager.getInstance().init(activity, appKey);
                    interstitialAd = new InterstitialAd(activity, BaiduInterstitialAdapter.this.thirdBlockId);
                    interstitialAd.setListener(new BaiduAdListener());
                    interstitialAd.loadAd();
                }
            });
        } else {
            // The failing check has already notified the callback through the base class helper,
            // which leaves state alone, so state is set here.
            state = 4;
        }
    }

    @Override
    public void show(final Activity activity, String container, String ourBlockId) {
        DebugLog.info(TAG, "Baidu show : " + ourBlockId);
        this.ourBlockId = ourBlockId;
        if(activity == null){
            notifyFailure(callback,this.ourBlockId,1002, "Activity is null");
        }else{
            // This is reported before the UI-thread readiness check, so it is sent even when
            // showing then fails.
            reportEvent("14");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An ad that is missing or not ready yet sets state to 4 and reports code 1002
                    // instead of showing.
                    if(interstitialAd != null && interstitialAd.isAdReady()){
                        interstitialAd.showAd(activity);
                    }else{
                        DebugLog.warn(TAG,"No ready but call show()");
                        notifyFailure(callback,BaiduInterstitialAdapter.this.ourBlockId,
                            1002, "No ready but call show()");
                    }
                }
            });
        }
    }

    @Override
    public int getState(String ourBlockId) {
        // The argument is ignored; the single state field answers for every block id.
        return this.state;
    }

    /**
     * Unlike the private base class helper, this one also sets state to 4, even when no callback
     * is set.
     */
    private void notifyFailure(AdCallback callback, String ourBlockId, int errorCode, String message) {
        state = 4;
        if(callback != null){
            callback.onAdFailed(ourBlockId, errorCode, message);
        }
    }

    private void reportEvent(String eventCode){
        EventReporter.ReportBuilder reportBuilder = new EventReporter.ReportBuilder()
            .setEvent(eventCode)
            .setThirdBlockId(getAdInfo().getThirdBlockId())
            .setAppId(getAdInfo().getAdAppId())
            .setSdkVersion("5.8.1");
        // "03" and "04", sent from preload and onAdReady, carry an empty ourBlockId; all other
        // codes carry the current one. getAdInfo() must already be set, or this throws
        // NullPointerException.
        if(eventCode.equals("03") || eventCode.equals("04")){
            reportBuilder.setOurBlockId("");
        }else{
            reportBuilder.setOurBlockId(ourBlockId);
        }
        EventReporter.getInstance().report(reportBuilder);
    }

    @Override
    public boolean isAvailable() {
        return BaiduSdkManager.isAvailable(AdSession.appContext);
    }

    /**
     * Reads the outer fields at callback time, so a later preload or show that replaces ourBlockId
     * or callback changes where these events go.
     */
    class BaiduAdListener implements InterstitialAdListener {

        private BaiduAdListener() {
        }

        @Override
        public void onAdReady() {
            DebugLog.info(TAG, "onAdReady");
            reportEvent("04");
            state = 2;
            if (callback != null) {
                callback.onAdLoaded(ourBlockId);
            }
        }

        @Override
        public void onAdPresent() {
            //广告展示成功
            DebugLog.info(TAG, "onAdPresent");
            reportEvent("05");
            if (callback != null) {
                callback.onAdShown(ourBlockId, platformName);
            }
        }

        @Override
        public void onAdClick(InterstitialAd ad) {
            //广告被点击
            DebugLog.info(TAG, "onAdClick");
            reportEvent("06");
            if (callback != null) {
                callback.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onAdDismissed() {
            //广告关闭
            DebugLog.info(TAG, "onAdClosed");
            reportEvent("07");
            state = 3;
            if (callback != null) {
                callback.onAdClosed(ourBlockId);
            }
        }

        @Override
        public void onAdFailed(String reason) {
            DebugLog.warn(TAG, "onAdFailed : " + reason);
            // Goes through notifyFailure, so state becomes 4 and code 100102 carries the SDK's
            // reason text.
            notifyFailure(callback, ourBlockId, 100102, reason);
        }
    }

}
