/*
 * Adapts the SDK's interstitial express ad to AbstractAdapter. preload validates its parameters,
 * sizes the ad from the screen width, and on the UI thread creates the ad client and calls loadAd.
 * The first ad returned gets its listeners and is rendered. Only a successful render sets status 2
 * and reports the ad as loaded, and show requires that state. Failures at any stage set status 4
 * and call onAdFailed, while the show callback sets 3. Callbacks and events use ourBlockId, which
 * show replaces once its check passes.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class ToutiaoInterstitialAd extends AbstractAdapter {

    private TTAdNative ttAdNative;

    /**
     * Set just before render. Both render callbacks subtract it to log how long rendering took.
     */
    private long loadStartTime;

    private int status = 0;

    private TTAdManager ttAdManager;

    private Context appContext;

    private String blockId = "";

    private String appKey = "";

    /**
     * Requested express view size in pixels, computed in preload and passed to the AdSlot in
     * loadAd.
     */
    private int adWidth;

    private int adHeight;

    private TTNativeExpressAd expressAd;

    private String ourBlockId = "";

    private AdCallback callback;

    /**
     * toutiao init
     */
    @Override
    public void preload(Activity activity, String appKey, String blockId, String thirdBlockId, String platformBlockId, AdCallback callback) {
        DebugLog.info("SampleAds-Toutiao2Interstitial", "preload Toutiao2.0 : [appKey=" + appKey + ",blockId=" + blockId + ",ourBlockId=" + platformBlockId + "]");
        this.callback = callback;
        this.ourBlockId = platformBlockId;
        // The checks short-circuit: evaluation stops at the first one that returns true. On any
        // failure no state is stored and status stays 0.
        boolean illegalParams = checkParam(this.callback, this.ourBlockId, 2, this.ourBlockId)
                || checkParam(this.callback, this.ourBlockId, 1, appKey)
                || checkParam(this.callback, this.ourBlockId, 3, blockId)
                || checkActivity(this.callback, this.ourBlockId, activity);
        if (illegalParams) {
            return;
        }
        this.callback = callback;
        this.appContext = activity.getApplicationContext();
        this.blockId = blockId;
        this.appKey = appKey;
        float expectedRatio;
        expectedRatio = 0.72f;
        // 72% of the screen width, with height at a 2:3 ratio. For example, a 1080 px wide screen
        // gives 777 and (int)(777 * 1.5) = 1165.
        adWidth = (int) (CommonUtils.getScreenWidth(activity) * expectedRatio);
        adHeight = (int) (adWidth * 1.5f);
        // If the screen width reads as 0, both sizes are non-positive and the 320x480 fallback is
        // used.
        if ((adWidth <= 0) || (adHeight <= 0)) {
            adWidth = 320;          // default
            adHeight = 480;         // default
        }
        this.report("03");

        // status is set to 1 before the asynchronous UI-thread work, so getState reports 1 while
        // loading.
        status = 1;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                String channel = AdSettings.getChannel(appContext);
                ttAdManager = ToutiaoManager.getAdManagerForApp(appKey, channel, appContext);
                if (ttAdManager != null) {
                    ttAdNative = ttAdManager.createAdNative(activity);
                    loadAd();
                } else {
                    DebugLog.error("SampleAds-Toutiao2Interstitial", "Toutiao2.0: Ad platform is not available.");
                    status = 4;
                    if (ToutiaoInterstitialAd.this.callback != null) {
                        ToutiaoInterstitialAd.this.callback.onAdFailed(ourBlockId, 100101, "Ad platform is not available.");
                    }
                }
            }
        });
    }

    private void loadAd() {
        //个性化模板广告请求
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(blockId).setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(adWidth, adHeight)
                .setImageAcceptedSize(640, 320)
                .setUserID("user123")

                .build();
        //监听广告请求结果
        ttAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (code == 40018) {
                    Log.e("mz_mob_tag", "Toutiao2.0: The package names do not match." + msg);
                }
                DebugLog.debug("SampleAds-Toutiao2Interstitial", "onError:" + code + "   " + msg);
                status = 4;
                if (callback != null) {
                    callback.onAdFailed(ourBlockId, 100102, "code:" + code + "   message:" + msg);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is treated like a load error: status 4 and code 100102.
                boolean noAds = (ads == null) || (ads.size() == 0);
                if (!noAds) {
                    DebugLog.debug("SampleAds-Toutiao2Interstitial", "onInteractionAdLoad");
                    expressAd = ads.get(0);
                    // Listeners are bound before render so that the render success or failure
                    // callbacks can reach them.
                    bindAdListeners(expressAd);
                    loadStartTime = System.currentTimeMillis();
                    expressAd.render();
                } else {
                    status = 4;
                    if (callback != null) {
                        callback.onAdFailed(ourBlockId, 100102,
                                "Ad loadAd method is invoked, but ad data list is empty.");
                    }
                }
            }
        });
    }

    private void bindAdListeners(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                DebugLog.debug("SampleAds-Toutiao2Interstitial", "onAdDismiss");
                report("07");
                if (callback != null) {
                    callback.onAdClosed(ourBlockId);
                }
            }

            @Override
            public void onAdClicked(View view, int type) {
                DebugLog.debug("SampleAds-Toutiao2Interstitial", "onAdClicked");
                report("06");
                if (callback != null) {
                    callback.onAdClicked(ourBlockId);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                DebugLog.debug("SampleAds-Toutiao2Interstitial", "onAdShow");
                status = 3;
                report("05");
                if (callback != null) {
                    callback.onAdShown(ourBlockId, "Toutiao");
                }
            }

            // A render failure sets status 4 and reports 1002. The loaded ad then never becomes
            // showable.
            @Override
            public void onRenderFail(View view, String msg, int code) {
                long cost = System.currentTimeMillis() - loadStartTime;
                DebugLog.warn("SampleAds-Toutiao2Interstitial", "render fail:" + cost);
                status = 4;
                if (callback != null) {
                    callback.onAdFailed(ourBlockId, 1002, "Ad render failed.");
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                long cost = System.currentTimeMillis() - loadStartTime;
                DebugLog.debug("SampleAds-Toutiao2Interstitial", "render suc:" + cost + ", width=" + width + ", height=" + height);
                // Only a successful render marks the ad ready, sends "04" and calls onAdLoaded. A
                // successful load alone is not enough.
                status = 2;
                report("04");
                if (callback != null) {
                    callback.onAdLoaded(ourBlockId);
                }
            }
        });
        //下载监听设置
        if (ad.getInteractionType() == 4) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                }
            });
        }
    }


    @Override
    public void show(final Activity activity, final String thirdBlockId, final String ourBlockId) {
        DebugLog.info("SampleAds-Toutiao2Interstitial", "Toutiao2.0 show: " + ourBlockId);
        // If the check returns true, show stops here and keeps the previous ourBlockId. Otherwise
        // the new id takes effect.
        if (checkParam(callback, this.ourBlockId, 2, ourBlockId)) {
            return;
        }
        this.ourBlockId = ourBlockId;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Readiness is checked when the runnable executes on the UI thread, not when show
                // is called.
                if (expressAd != null && status == 2) {
                    try {
                        // Any exception from the SDK show call is caught and turned into status 4
                        // with a 1002 failure.
                        expressAd.showInteractionExpressAd(activity);
                        report("14");
                    } catch (Exception e) {
                        DebugLog.error("SampleAds-Toutiao2Interstitial", "Unknown error : " + e.toString());
                        status = 4;
                        if (callback != null) {
                            callback.onAdFailed(ourBlockId, 1002,
                                    "Unknown error : " + e.toString());
                        }
                    }
                } else {
                    DebugLog.error("SampleAds-Toutiao2Interstitial", "Unknown error : TTInteractionAd is null or status code != STATUS_CODE_READY");
                    // A show call before the ad is ready also sets status 4, and getState reports
                    // 4 until preload runs again.
                    status = 4;
                    if (callback != null) {
                        callback.onAdFailed(ourBlockId, 1002, "Unknown error!");
                    }
                }
            }
        });

    }

    @Override
    public int getState(String ourBlockId) {
        // Returns status unchanged. The block id argument is not used.
        return status;
    }

    /**
     * Events "03" and "04" are sent with an empty block id. All other events carry the current
     * ourBlockId.
     */
    private void report(String code) {
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(code).setPlatformId(getAdInfo().getPlatformId())
                .setAdType(getAdInfo().getAdType()).setSdkVersion("2.5.2.6");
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
}
