// Stand-in for the Toutiao (Pangle) ad SDK 2.5.2.6: only the members this project calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTAdNative {
    private static final int EMPTY_ID_CODE = 40000;
    private static final String EMPTY_ID = "The code id is empty.";

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static boolean noCodeId(AdSlot slot) {
        return slot == null || TextUtils.isEmpty(slot.codeId) || slot.codeId.trim().isEmpty();
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(slot, listener);
    }

    /**
     * No request is sent here: each load checks only the code id and posts a locally built ad. The
     * real SDK fetches ads from its server and can fail for other reasons.
     */
    private void loadExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (noCodeId(slot)) {
            TTAdSdk.post(() -> listener.onError(EMPTY_ID_CODE, EMPTY_ID));
            return;
        }
        TTNativeExpressAd ad = new TTNativeExpressAd(context, slot.expressWidth, slot.expressHeight);
        TTAdSdk.post(() -> listener.onNativeExpressAdLoad(Collections.singletonList(ad)));
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (noCodeId(slot)) {
            TTAdSdk.post(() -> listener.onError(EMPTY_ID_CODE, EMPTY_ID));
            return;
        }
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
        // No video is downloaded here: the cached callback is handed to TTAdSdk.post together with
        // the load callback. The real SDK reports cached only after the video has been downloaded.
        TTAdSdk.post(() -> listener.onFullScreenVideoAdLoad(ad), listener::onFullScreenVideoCached);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (noCodeId(slot)) {
            TTAdSdk.post(() -> listener.onError(EMPTY_ID_CODE, EMPTY_ID));
            return;
        }
        TTRewardVideoAd ad = new TTRewardVideoAd();
        TTAdSdk.post(() -> listener.onRewardVideoAdLoad(ad), () -> {
            ad.cached = true;
            listener.onRewardVideoCached();
        });
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        if (noCodeId(slot)) {
            TTAdSdk.post(() -> listener.onError(EMPTY_ID_CODE, EMPTY_ID));
            return;
        }
        TTSplashAd ad = new TTSplashAd(context);
        TTAdSdk.post(() -> listener.onSplashAdLoad(ad));
    }

    public void loadNativeAd(AdSlot slot, NativeAdListener listener) {
        if (noCodeId(slot)) {
            TTAdSdk.post(() -> listener.onError(EMPTY_ID_CODE, EMPTY_ID));
            return;
        }
        List<TTNativeAd> ads = new ArrayList<>();
        ads.add(new TTNativeAd(slot.codeId, 1));
        TTAdSdk.post(() -> listener.onNativeAdLoad(ads));
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (noCodeId(slot)) {
            TTAdSdk.post(() -> listener.onError(EMPTY_ID_CODE, EMPTY_ID));
            return;
        }
        List<TTFeedAd> ads = new ArrayList<>();
        for (int i = 1; i <= slot.adCount; i++) {
            ads.add(new TTFeedAd(slot.codeId, i));
        }
        TTAdSdk.post(() -> listener.onFeedAdLoad(ads));
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }
}
