/*
 * Loads one native ad through the Toutiao SDK and shows it as an interstitial through a template
 * fragment. preload checks the parameters, gets the SDK manager and calls loadToutiaoAd. On
 * success the first ad is copied into a NativeAdBean, and bindNativeAd builds the AdData, the
 * render fragment and the interaction listener before the host gets onAdLoaded. show passes the
 * fragment to InterstitialManager with an internal callback for close and failure. Once the
 * fragment has rendered, its views are registered with the SDK ad, whose interaction listener
 * reports display and clicks.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.meizu.comm.core.bean.NativeAdBean;
import com.meizu.comm.plugins.interstitial.TemplateSupportFragment;

import java.util.List;

public class ToutiaoNativeAdapter extends AbstractAdapter {
    private static final String TAG = "LYLAds-" + ToutiaoNativeAdapter.class.getSimpleName();

    // 视图状态
    private int status = 0;
    private String ourBlockId = "";
    private AdCallback callback;
    private TemplateSupportFragment fragment;
    private AdCallback internalListener;
    private AdData adParams;
    private TTNativeAd.AdInteractionListener interactionListener;
    // 每次展示只上报一次展示事件，关闭后重置
    private boolean showEnabled = true;

    @Override
    public void preload(Activity activity, String appId, String blockId, String position, String ourBlockId, AdCallback callback) {
        DebugLog.info(TAG, "preload Toutiao-YS : [appKey=" + appId + ",blockId=" + blockId + ",ourBlockId=" + ourBlockId + "]");
        this.callback = callback;
        this.ourBlockId = ourBlockId;
        // The || operator stops at the first check that returns true; true means a parameter
        // problem, and nothing is loaded.
        boolean paramsErr = checkParam(this.callback, this.ourBlockId, 2, this.ourBlockId)
                || checkParam(this.callback, this.ourBlockId, 1, appId)
                || checkParam(this.callback, this.ourBlockId, 3, blockId)
                || checkActivity(this.callback, this.ourBlockId, activity);
        if (!paramsErr) {
            Context context = activity.getApplicationContext();
            // The manager is fetched by app id and package name with the application context, not
            // the activity.
            TTAdManager adManager = ToutiaoManager.getAdManagerForApp(appId, AppInfo.packageName, context);
            if (adManager != null) {
                TTAdNative adNative = adManager.createAdNative(context);
                loadToutiaoAd(adNative, blockId);
            } else {
                DebugLog.error(TAG, "Toutiao: Ad platform is not available.");
                // No request is made; the callback given to this preload gets code 4002.
                status = 4;
                if (callback != null) {
                    callback.onAdFailed(this.ourBlockId, 4002, "Ad platform is not available.");
                }
            }
        }
    }

    private void loadToutiaoAd(TTAdNative ttAdNative, String blockId) {
        // "03" is reported before the status becomes 1 and before the request goes out.
        reportEvent("03");
        status = 1;
        // 初始化广告加载参数
        AdSlot adSlot = new AdSlot.Builder()
                // 代码位id
                .setCodeId(blockId)
                // 接受deeplink参数
                .setSupportDeepLink(true)
                // 广告宽高单位像素
                .setImageAcceptedSize(1080, 1920)
                // 设置请求类型为插屏
                .setNativeAdType(2)
                .build();
        ttAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Code 40018 only adds a log line; after that it is handled like any other error.
                if (code == 40018) {
                    Log.e("mz_mob_tag", "Toutiao: The package names do not match." + msg);
                    //包名不一致的错误
                }
                status = 4;
                // The SDK code passes through unchanged and its message gets the prefix
                // "toutiao:".
                notifyFailure(callback, ourBlockId, code, "toutiao:" + msg);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                if (list.isEmpty()) {
                    status = 4;
                    notifyFailure(callback, ourBlockId, -1, "Ad data returned, but it is empty.");
                    return;
                }
                // Only the first ad is used; the rest of the list is ignored.
                TTNativeAd ad = list.get(0);
                if (ad == null) {
                    status = 4;
                    notifyFailure(callback, ourBlockId, -1, "Ad data returned, but it is empty.");
                    return;
                }
                NativeAdBean ownBean = new NativeAdBean();
                ownBean.iconUrl = ad.getIcon().getImageUrl();
                // Only the ad's first image goes into the bean.
                ownBean.imageUrl = ad.getImageList().get(0).getImageUrl();
                ownBean.title = ad.getTitle();
                ownBean.description = ad.getDescription();
                ownBean.source = "Toutiao_YS";
                ownBean.blockId = ourBlockId;
                // The fragment and adParams are built before "04" and trackEvent, so a show
                // triggered by that callback finds them already set.
                bindNativeAd(ownBean, ad);

                reportEvent("04");
                status = 2;
                if (callback != null) {
                    callback.onAdLoaded(ourBlockId);
                }
            }
        });
    }

    private void bindNativeAd(final NativeAdBean bean, final TTNativeAd nativeAd) {
        interactionListener = new ToutiaoInteractionListener();
        // The AdData built here is the one show checks and hands to InterstitialManager.
        adParams = new AdData(ourBlockId, bean, "", "", "5", "");
        // The fragment calls onRendered after it has built its layout; only then are the container
        // and click views registered with the SDK ad, so display and clicks are reported only for
        // rendered views.
        fragment = TemplateSupportFragment.newInstance(adParams, new TemplateSupportFragment.RenderCallback() {
            @Override
            public void onRendered(InsertAdLayout layout) {
                //广告的交互监听
                nativeAd.registerViewForInteraction(
                        layout.getContainer(),
                        layout.getViews(),
                        layout.getExtraViews(),
                        interactionListener
                );
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        // An empty id keeps the one stored by preload, which later reports and callbacks use.
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.ourBlockId = ourBlockId;
        }
        // Both are set only by a successful load; until then show fails with code 1002.
        if (this.fragment != null && adParams != null) {
            reportEvent("14");
            // Created on the first show and reused after that; it reads the callback field when it
            // runs, so it always forwards to the current host callback.
            if (internalListener == null) {
                internalListener = new AdCallback() {
                    @Override
                    public void onAdClosed(String blockId) {
                        // The container reports a close through onAdClosed. This re-arms
                        // showEnabled so the next display reports "05" again, then passes the
                        // close on to the host callback.
                        DebugLog.info(TAG, "onAdClose");
                        showEnabled = true;
                        reportEvent("07");
                        if (callback != null) {
                            callback.onAdClosed(blockId);
                        }
                    }

                    @Override
                    public void onAdLoaded(String blockId) {
                    }

                    @Override
                    public void onAdFailed(String blockId, int code, String msg) {
                        DebugLog.warn(TAG, "onAdFailed " + code + " " + msg);
                        status = 4;
                        notifyFailure(callback, blockId, code, msg);
                    }

                    @Override
                    public void onAdShown(String blockId, String tp) {
                    }

                    @Override
                    public void onAdClicked(String blockId) {
                    }
                };
            }
            // 广告渲染容器
            InterstitialManager.getInstance().init(activity, adParams, this.fragment, internalListener);
        } else {
            notifyFailure(callback, this.ourBlockId, 1002, "Ad instance is not ready but call #show()");
        }
    }


    /**
     * Both click callbacks report "06" and notify the host through onAdClicked.
     */
    private class ToutiaoInteractionListener implements TTNativeAd.AdInteractionListener {
        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            reportEvent("06");
            DebugLog.info(TAG, "onAdClicked");
            if (callback != null) {
                callback.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            DebugLog.verbose(TAG, "onAdCreativeClick");
            reportEvent("06");
            DebugLog.info(TAG, "onAdClicked");
            if (callback != null) {
                callback.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            DebugLog.info(TAG, "onAdShow");
            // Together with the reset below, repeated onAdShow calls for one display report "05"
            // and call onAdShown only once; onAdClosed sets the flag again.
            if (showEnabled) {
                reportEvent("05");
                status = 3;
                if (callback != null) {
                    callback.onAdShown(ourBlockId, "Toutiao_YS");
                }
                showEnabled = false;
            }
        }
    }

    private void reportEvent(String eventId) {
        // The SDK version in the report is fixed; the block ids come from the inherited getAdInfo.
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder().setEvent(eventId).setThirdBlockId(getAdInfo().getThirdBlockId()).setBlockId(getAdInfo().getBlockId()).setSdkVersion("2.5.2.6");
        // Reports "03" and "04" carry an empty ourBlockId; every other event carries the current
        // one.
        if (eventId.equals("03") || eventId.equals("04")) {
            builder.setOurBlockId("");
        } else {
            builder.setOurBlockId(ourBlockId);
        }
        EventReporter.getInstance().report(builder);
    }

    private void notifyFailure(AdCallback listener, String blockId, int code, String msg) {
        if (listener != null) {
            listener.onAdFailed(blockId, code, msg);
        }
    }

    @Override
    public boolean isAvailable() {
        return ToutiaoManager.isAvailable();
    }

    @Override
    public int getState(String ourBlockId) {
        // The argument is ignored; one status serves every block id.
        return status;
    }
}
