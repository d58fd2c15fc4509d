/*
 * Toutiao express-banner platform. loadAd checks credentials and resolves a placement code once.
 * Then, inside a runnable posted to the request's container, it sizes the ad slot from that
 * container in dp and asks the SDK for one banner. The first ad in the result gets a slide
 * interval from the timeout, plus interaction listeners, and is then rendered. A successful render
 * stores the view and sets status 11, which showAd requires before placing the view in the host. A
 * dislike selection maps to status 16, and SDK errors map to status 12.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 头条banner广告
 */
public class ToutiaoBannerAd extends AdPlatform {
    private static final String TAG = ToutiaoBannerAd.class.getSimpleName();

    private TTAdManager adManager;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    /**
     * Rendered view from onRenderSuccess; showAd puts it in the host.
     */
    private View adView;
    /**
     * In dp, filled by measureBanner right before each slot is built.
     */
    private int bannerWidth;
    private int bannerHeight;
    /**
     * Set just before render, so the render callbacks can log the elapsed milliseconds.
     */
    private long loadStartTime;

    /**
     * Fetched once from AdSettings and reused while it is not blank.
     */
    private String placementCode;

    @Override
    public String getSdkVersion() {
        return "2.5.2.6";
    }

    @Override
    public String getPlatformName() {
        return "Toutiao";
    }

    @Override
    public void loadAd(@NonNull final Activity activity) {

        final String appKey = getAppKey();
        final String thirdBlockId = getThirdBlockId();
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(thirdBlockId)) {
            String msg = "NullParams : [appKey=" + appKey + "thirdBlockId=" + thirdBlockId + "]";
            DebugLog.warn(msg);
            updateStatus(12, msg);
            return;
        }

        DebugLog.debug(TAG, String.format("[Toutiao] Load banner ad tpAppKey=%s, tpBlockId=%s", appKey, thirdBlockId));
        updateStatus(10);
        if(StringUtils.isBlank(placementCode)) {
            placementCode = AdSettings.getPlacementCode(activity);
        }

        // getRequest must have been set through setRequest, or this line throws
        // NullPointerException.
        final ViewGroup container = getRequest().getContainer();
        // The slot is measured inside the runnable, when the container's queued work runs on the
        // UI thread, not with its size at call time.
        container.post(new Runnable() {
            @Override
            public void run() {
                measureBanner(container);
                DebugLog.debug(TAG, "BannerWidth: " + bannerWidth + ", BannerHeight: " + bannerHeight);

                // A null manager ends this load with status 12 before any SDK request, and event
                // "03" is not sent.
                adManager = ToutiaoManager.getAdManagerForApp(getAppKey(), placementCode, activity.getApplicationContext());
                if (adManager == null) {
                    updateStatus(12, "Ad platform is not available.");
                    return;
                }

                adNative = adManager.createAdNative(activity);
                // The express size comes from measureBanner in dp. One ad is requested, and
                // onNativeExpressAdLoad takes only the first.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(getThirdBlockId())
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(bannerWidth, bannerHeight)
                        .setImageAcceptedSize(640, 320)
                        .setUserID("user123")
                        .build();

                adNative.loadBannerExpressAd(adSlot, new ToutiaoBannerListener());
                reportEvent("03");
            }
        });

    }

    /**
     * A width of 0 or less becomes 320 and a height of 0 or less becomes 50. A positive width
     * larger than CommonUtils.getScreenWidth is cut down to it.
     */
    private void measureBanner(ViewGroup container) {
        // Use adContainer size as adSlot size
        bannerWidth = DensityUtil.pxToDp(container.getContext(), container.getWidth());
        bannerHeight = DensityUtil.pxToDp(container.getContext(), container.getHeight());
        if (bannerWidth <= 0) {
            bannerWidth = 320;
        } else {
            int screenWidth = CommonUtils.getScreenWidth(container.getContext());
            if (bannerWidth > screenWidth) {
                bannerWidth = screenWidth;
            }
        }
        if (bannerHeight <= 0) {
            bannerHeight = 50;
        }
    }

    /**
     * Clamps the platform timeout into 5000..120000: 0 gives 5000, 30000 stays, 200000 gives
     * 120000.
     */
    private int getSlideIntervalTime() {
        int intervalMillis = getTimeout();
        if (intervalMillis < 5000) {
            intervalMillis = 5000;
        } else if (intervalMillis > 120000) {
            // 5-120秒内
            intervalMillis = 120000;
        }
        return intervalMillis;
    }

    @Override
    public void showAd(@NonNull final ViewGroup container, @NonNull final Activity activity) {
        // Both the status set by onRenderSuccess and a loaded ad are needed; otherwise it sends
        // status 14 and nothing runs.
        if (getStatus() != 11 || expressAd == null) {
            DebugLog.warn(TAG, "AD is no ready, but call show");
            updateStatus(14, "AD is no ready, but call show");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null view at this point still gives status 14, reported from the UI thread.
                if (adView == null) {
                    DebugLog.warn(TAG, "AD is ready, but view is null");
                    updateStatus(14, "AD is ready, but view is null");
                } else {
                    // 设置closeBtn
                    expressAd.setDislikeCallback(getRequest().getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value) {
                            DebugLog.debug(TAG, "close : " + value);
                            // Choosing a dislike option reports "07", empties the host and sets
                            // status 16; onCancel does nothing.
                            reportEvent("07");
                            container.removeAllViews();
                            updateStatus(16);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    // "14" is reported on every show, and the host is emptied so the ad view is
                    // its only child.
                    reportEvent("14");
                    container.removeAllViews();
                    container.setVisibility(View.VISIBLE);
                    // 设置自定义的广告view
                    container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        });
    }

    /**
     * Registered before render is called, so render success or failure reaches these callbacks.
     */
    private void setupAdListeners(TTNativeExpressAd nativeAd) {
        nativeAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                DebugLog.debug(TAG, "onAdClicked, type is " + type);
                // 广告点击回报
                reportEvent("06");
                reportClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                DebugLog.debug(TAG, "onAdShow, type is " + type);
                // Reported on every onAdShow call, with no first-display gate.
                reportEvent("05");
                updateStatus(13);
            }


            @Override
            public void onRenderFail(View view, String msg, int errCode) {
                DebugLog.warn(TAG, "render fail:" + (System.currentTimeMillis() - loadStartTime));
                // A render failure uses status 12, as a load error does, with its own message.
                updateStatus(12, "Ad loadAd success, but ad render failed.");
            }

            @Override
            public void onRenderSuccess(View view, float dpWidth, float dpHeight) {
                DebugLog.debug(TAG, "render suc:" + (System.currentTimeMillis() - loadStartTime)
                        + ", width=" + dpWidth + ", height=" + dpHeight);
                // Status 11 is set here after render, not when the ad list arrives, and it is what
                // showAd checks.
                adView = view;
                reportEvent("04");
                updateStatus(11);
            }
        });

        // 添加下载回调
        if (nativeAd.getInteractionType() == 4) { // 应用下载
            nativeAd.setDownloadListener(new TTAppDownloadListener() {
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
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }
            });
        }
    }

    @Override
    public boolean isAvailable() {
        return ToutiaoManager.isAvailable();
    }

    class ToutiaoBannerListener implements TTAdNative.NativeExpressAdListener {

        private ToutiaoBannerListener() {
        }

        @Override
        public void onError(int code, String message) {
            // Code 40018 also writes a package-name mismatch line to the system log under its own
            // tag.
            if (code == 40018) {
                Log.e("mz_mob_tag", "Toutiao: The package names do not match." + message);
            }
            DebugLog.warn(TAG, "onError, errorCode " + code + ", msg " + message);
            updateStatus(12, message);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> adList) {
            // A null or empty list is reported as status 12 with a message.
            if (adList == null || adList.size() == 0) {
                updateStatus(12, "Ad loadAd method is invoked, but ad data list is empty.");
                return;
            }

            // Only the first ad is used, and it replaces any earlier one in expressAd.
            expressAd = adList.get(0);
            expressAd.setSlideIntervalTime(getSlideIntervalTime());

            setupAdListeners(expressAd);
            loadStartTime = System.currentTimeMillis();
            expressAd.render();
        }
    }
}
