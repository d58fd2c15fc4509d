/*
 * Loads and shows an interstitial through the Uniplay SDK, reporting each stage and passing it on
 * to the host callback. preload checks the parameters, then on the UI thread creates the
 * InterstitialAd once and requests a load only if at least 7 seconds have passed since the last
 * request. UniplayAdListener turns SDK callbacks into status changes, report events and host
 * calls. show displays the ad on the UI thread if the SDK says it is ready.
 */
package com.meizu.comm.core;

import android.app.Activity;

import com.uniplay.adsdk.InterstitialAd;
import com.uniplay.adsdk.InterstitialAdListener;

public class UniplayInterstitialAdapter extends AbstractAdapter {
    private static final String TAG = "LYLAds-" + UniplayInterstitialAdapter.class.getSimpleName();
    /**
     * Time of the last load request in ms; it is 0 before the first one, so the first request
     * always passes the 7-second check.
     */
    private  long lastRequestTime;
    // 视图状态
    private int status = 0;
    private String ourBlockId = "";
    private AdCallback callback;
    private InterstitialAd interstitialAd;

    @Override public void preload(final Activity activity, String appId, String blockId, String position, String ourBlockId, AdCallback callback) {
        DebugLog.info(TAG, "preload Uniplay : [appKey=" + appId + ",blockId=" + blockId + ",ourBlockId=" + ourBlockId + "]");
        this.callback = callback;
        this.ourBlockId = ourBlockId;
        // The || operator stops at the first check that returns true, and loading is skipped; the
        // ad is built with the inherited thirdBlockId, not the blockId argument.
        boolean paramsErr = checkParam(this.callback, this.ourBlockId, 2, this.ourBlockId) || checkParam(this.callback, this.ourBlockId, 1, appId) || checkActivity(this.callback, this.ourBlockId, activity);
        if (!paramsErr) {
            this.callback = callback;
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Created on the first preload and reused after that; the SDK listener is
                    // attached only at creation.
                    if (interstitialAd == null) {
                        interstitialAd = new InterstitialAd(activity, thirdBlockId);
                        interstitialAd.setInterstitialAdListener(new UniplayAdListener());
                    }
                    // For example, with a request at t=0 and another preload at t=5000 ms, the
                    // second only logs a warning: no callback is sent and the status does not
                    // change.
                    if (System.currentTimeMillis() - lastRequestTime >= 7*1000){
                        reportEvent("03");
                        status = 1;
                        lastRequestTime = System.currentTimeMillis();
                        interstitialAd.loadInterstitialAd();
                    }else{
                        DebugLog.warn(TAG, "UniPlay must request interval 7 seconds!!!");
                    }

                }
            });
        }
    }

    class UniplayAdListener implements InterstitialAdListener {
        @Override public void onInterstitialAdReady() {
            // 插屏广告数据请求成功
            DebugLog.debug(TAG, "onInterstitialAdReady");
            // Status 2 is set before "04" and onAdLoaded, so getState already returns 2 inside the
            // host's onAdLoaded.
            status = 2;
            reportEvent("04");
            if (callback != null) {
                callback.onAdLoaded(ourBlockId);
            }

        }

        @Override public void onInterstitialAdShow() {
            // 插屏广告展示成功
            DebugLog.debug(TAG, "onInterstitialAdShow");
            status = 3;
            reportEvent("05");
            if (callback != null) {
                callback.onAdShown(ourBlockId, "Uniplay");
            }
        }

        @Override public void onInterstitialAdClick() {
            // 插屏广告被点击
            DebugLog.debug(TAG, "onInterstitialAdClick");
            reportEvent("06");

            if (callback != null) {
                callback.onAdClicked(ourBlockId);
            }
        }

        @Override public void onInterstitialAdFailed(String message) {
            // 插屏广告数据请求失败
            DebugLog.debug(TAG, "onInterstitialAdFailed: " + message);
            status = 4;
            if (callback != null) {
                // SDK failures reach the host with the fixed code 100102 and the SDK's message; no
                // event is reported for them.
                callback.onAdFailed(ourBlockId, 100102, message);
            }
        }

        @Override public void onInterstitialAdClose() {
            // 插屏广告被关闭
            DebugLog.debug(TAG, "onInterstitialAdClose");
            // A close leaves the status as it was.
            reportEvent("07");
            if (callback != null) {
                // A close is forwarded to the host as onAdClosed.
                callback.onAdClosed(ourBlockId);
            }
        }

    }

    private void reportEvent(String eventId) {
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder().setEvent(eventId).setBlockId(getAdInfo().getBlockId()).setThirdBlockId(getAdInfo().getThirdBlockId()).setSdkVersion("6.1.4");
        // Reports "03" and "04" carry an empty ourBlockId; every other event carries the current
        // one.
        if (eventId.equals("03") || eventId.equals("04")) {
            builder.setOurBlockId("");
        } else {
            builder.setOurBlockId(ourBlockId);
        }
        EventReporter.getInstance().report(builder);
    }

    @Override public void show(final Activity activity, String blockId, String ourBlockId) {
        // checkParam returns false for a usable id; that id then replaces the stored one before
        // showing.
        if (!checkParam(callback, this.ourBlockId, 2, ourBlockId)) {
            this.ourBlockId = ourBlockId;
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Readiness is checked on the UI thread when show runs; if the ad is not
                    // ready, the status becomes 4 and the host gets code 1002.
                    if (interstitialAd != null && interstitialAd.isInterstitialAdReady()) {
                        status = 2;
                        interstitialAd.showInterstitialAd(activity);
                        // "14" is reported after showInterstitialAd returns.
                        reportEvent("14");
                    } else {
                        status = 4;
                        if (callback != null) {
                            callback.onAdFailed(UniplayInterstitialAdapter.this.ourBlockId, 1002, "uniplay is not ready but call show()");
                        }
                    }
                }
            });
        }
    }

    @Override public int getState(String ourBlockId) {
        // The argument is ignored; one status serves every block id.
        return status;
    }

    @Override public boolean isAvailable() {
        return UniplayChecker.isAvailable(AdSession.appContext);
    }
}
