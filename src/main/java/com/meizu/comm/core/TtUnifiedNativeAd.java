/*
 * Loads feed ads from the SDK, wraps each in a TtNativeAdData owned by this loader, and hands the
 * list to setNativeAds. loadAd checks the slot and credentials and creates TTAdNative once through
 * ToutiaoManager. It then requests slot.getAdCount() ads, giving each call a new TtFeedAdListener.
 * That listener updates the state and sends AdEvent 1 when data arrives, or AdEvent 2 on an error
 * or an empty result.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.meizu.ads.AdSlot;
import com.meizu.ads.nativead.UnifiedNativeAdData;

import java.util.ArrayList;
import java.util.List;

public class TtUnifiedNativeAd extends NativeAdPlatform {
    private static String logTag = "MeiZuAds_UnifiedToutiaoNativeAd";

    /**
     * Created on the first valid load, using that call's Activity, and reused afterwards.
     */
    private TTAdNative ttAdNative;

    @Override
    String getSdkVersion() {
        return "2.5.2.6";
    }

    @Override
    public boolean isAvailable() {
        return ToutiaoManager.isAvailable();
    }

    @Override
    public void loadAd(final Activity activity, final AdSlot slot) {
        super.loadAd(activity, slot);
        DebugLog.debug(logTag, "Start to loadAd TT fixed native ad: AppKey="
                + getAppKey() + "， TPBlockId=" + getThirdBlockId());

        // A null slot or an empty key or block id sets state 4 and sends AdEvent -1 with code
        // 4001.
        if (null != slot && !TextUtils.isEmpty(getAppKey()) && !TextUtils.isEmpty(getThirdBlockId())) {
            bindBlockId(slot.getBlockId());
            setState(1);
            reportEvent("03");
            if (null == ttAdNative) {
                ttAdNative = ToutiaoManager.getAdManager(getAppKey(), activity).createAdNative(activity);
            }
            // A new listener per load holds the AdListener current at this call.
            TTAdNative.FeedAdListener feedAdListener = new TtFeedAdListener(getListener());

            // Requests ads for the third-party block id at 1280x720 image size with deep links
            // allowed, asking for as many as the slot's ad count.
            ttAdNative.loadFeedAd(new com.bytedance.sdk.openadsdk.AdSlot.Builder()
                            .setCodeId(getThirdBlockId())
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(1280,720)
                            .setAdCount(slot.getAdCount())
                            .build(),
                    feedAdListener);

        } else {
            DebugLog.warn("NullParams : [appKey=" + getAppKey() +
                    "thirdBlockId=" + getThirdBlockId() + "]");
            setState(4);
            if (getListener() != null) {
                getListener().onEvent(new AdEvent(-1, new AdError(4001, "Invalid arguments.")));
            }
        }
    }

    class TtFeedAdListener implements TTAdNative.FeedAdListener {

        private AdListener listener;

        TtFeedAdListener(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onError(int code, String message) {
            DebugLog.warn(logTag, "Load ads failed, " +
                    "ErrorCode= " + code + ", ErrorMsg= " + message);
            // Any SDK error sets state 4 and forwards the SDK's code and message.
            setState(4);
            if (null != listener) {
                listener.onEvent(new AdEvent(2, new AdError(code, message)));
            }
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> list) {
            // A null or empty list counts as failure with code -1; otherwise state goes 2, report
            // 04, then 3.
            if (null != list && list.size() > 0) {
                setState(2);
                reportEvent("04");
                setState(3);
                List<UnifiedNativeAdData> nativeAds = new ArrayList<>(list.size());
                for (TTFeedAd item : list) {
                    // Each item reports back to this loader, the same way the other native
                    // loader's items do.
                    nativeAds.add(new TtNativeAdData(TtUnifiedNativeAd.this, item));
                }
                setNativeAds(nativeAds);
                AdEvent event = new AdEvent(1, TtUnifiedNativeAd.this);
                if (null != listener) {
                    listener.onEvent(event);
                }
            } else {
                DebugLog.warn(logTag, "Load ads failed, method '#onNativeAdLoad' " +
                        "is invoked, but no data return.");
                setState(4);
                if (null != listener) {
                    listener.onEvent(new AdEvent(2, new AdError(-1,
                            "The method '#onNativeAdLoad' is invoked, but no data return.")));
                }
            }
        }

    }
}
