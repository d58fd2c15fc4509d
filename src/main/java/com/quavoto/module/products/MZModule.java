/*
 * Adapts an ad SDK to the plugin's Module base class, covering rewarded video, interstitial
 * (ScreenAd), banner and splash (OpenScreen) ads. The SDK is initialised in doApplicationOnCreate
 * with the configured app id. Each doLoad method builds one SDK ad object per ControlItem,
 * registers it with setVdView and then calls loadAd, which finds it again through getAdView. The
 * matching doPlay method later fetches that same object to show it. SDK callbacks become
 * onUnitLoadResult for load outcomes and onAdPlaySuc or onAdPlayFail for play outcomes, each tied
 * to the item the ad was built for.
 */
package com.quavoto.module.products;

import android.app.Activity;
import android.content.Context;

import com.meizu.ads.AdSDK;
import com.meizu.ads.AdSlot;
import com.meizu.ads.banner.BannerAd;
import com.meizu.ads.banner.BannerAdListener;
import com.meizu.ads.interstitial.InterstitialAd;
import com.meizu.ads.interstitial.InterstitialAdListener;
import com.meizu.ads.rewardvideo.RewardVideoAd;
import com.meizu.ads.rewardvideo.RewardVideoAdListener;
import com.meizu.ads.splash.SplashAd;
import com.meizu.ads.splash.SplashAdListener;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.DisplayInfo;
import com.quavoto.plugins.item.ProductConfig;
import com.quavoto.plugins.module.BannerUtil;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;
import com.quavoto.plugins.module.products.Module;

import java.util.List;

public class MZModule extends Module {

    /**
     * Single shared instance; the private constructor forces callers through getInstance.
     */
    private static MZModule instance = null;

    private MZModule() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Module getInstance() {
        if (instance == null) instance = new MZModule();
        return instance;
    }

    @Override
    public void doApplicationOnCreate(Context context) {
        // The base class setup runs first, then the SDK is initialised with the app id taken from
        // getConfig.
        super.doApplicationOnCreate(context);
        ProductConfig config = getConfig();
        AdSDK.init(context, config.mAppId);
    }

    @Override
    public SProduct getProduct() {
        return SProduct.meizu;
    }

    @Override
    public boolean isLoadReady(final ControlItem data) {
        // Asks the object stored for the item whether it has finished loading; a missing object,
        // the OpenScreen type or any other type gives false.
        boolean isReady = false;
        switch (data.mType) {
            case Video: {
                RewardVideoAd mRewardVideoAd = (RewardVideoAd) getAdView(data);
                if (mRewardVideoAd != null) {
                    isReady = mRewardVideoAd.isReady();
                }
                break;
            }
            case ScreenAd: {
                InterstitialAd mInterstitialAd = (InterstitialAd) getAdView(data);
                if (mInterstitialAd != null) {
                    isReady = mInterstitialAd.isReady();
                }
                break;
            }
            case Banner: {
                BannerAd mBannerAd = (BannerAd) getAdView(data);
                if (mBannerAd != null) {
                    isReady = mBannerAd.isReady();
                }
                break;
            }
        }
        return isReady;
    }

    @Override
    public boolean hasType(SType type) {
        boolean have = false;
        // Video, ScreenAd, Banner and OpenScreen are supported; every other type returns false.
        switch (type) {
            case Video:
            case ScreenAd:
            case Banner:
            case OpenScreen:
                have = true;
                break;
        }
        return have;
    }

    @Override
    public boolean isSplashInMainActivity() {
        return false;
    }

    @Override
    protected void loadAd(final ControlItem data) {
        // Looks up the object a doLoad method stored for this item and starts its load; with no
        // stored object, or for OpenScreen, nothing happens, so setVdView must run first.
        switch (data.mType) {
            case Video: {
                RewardVideoAd mRewardVideoAd = (RewardVideoAd) getAdView(data);
                if (mRewardVideoAd != null) {
                    mRewardVideoAd.loadAd();
                }
                break;
            }
            case ScreenAd: {
                InterstitialAd mInterstitialAd = (InterstitialAd) getAdView(data);
                if (mInterstitialAd != null) {
                    mInterstitialAd.loadAd();
                }
                break;
            }
            case Banner: {
                BannerAd mBannerAd = (BannerAd) getAdView(data);
                if (mBannerAd != null) {
                    mBannerAd.loadAd();
                }
                break;
            }
        }
    }

    @Override
    protected boolean doLoadVideoAd(List<ControlItem> units) {
        // Returns false for a null or empty list; otherwise each unit gets its own ad object and
        // load call, and true is returned before any load result arrives.
        if (units == null || units.isEmpty()) return false;
        for (int i = 0; i < units.size(); i++) {
            // A fresh final variable per iteration lets each anonymous listener report against its
            // own unit.
            final ControlItem item = units.get(i);
            RewardVideoAdListener listener = new RewardVideoAdListener() {
                @Override
                public void onAdLoaded() {
                    onUnitLoadResult(item, true, "");
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdClosed(boolean rewarded) {
                    // A close counts as success only when the reward was earned; closing early is
                    // reported as a play failure with a fixed message.
                    if (rewarded) onAdPlaySuc(item);
                    else onAdPlayFail(item, "未完整播放");
                }

                @Override
                public void onAdError(int code, String msg) {
                    // Errors become play failures with the code appended, e.g. message "timeout"
                    // with code 3 becomes "timeout[3]".
                    onAdPlayFail(item, msg + "[" + code + "]");
                }

                @Override
                public void onNoAd(int code, String msg) {
                    // No fill is a load failure; the SDK's message and code are replaced by
                    // "noAd".
                    onUnitLoadResult(item, false, "noAd");
                }
            };
            RewardVideoAd mRewardVideoAd = new RewardVideoAd(getActivity(), item.mUnitParam, listener);
            // Registering before loadAd matters because loadAd reaches the ad only through
            // getAdView.
            setVdView(item, mRewardVideoAd);
            loadAd(item);
        }
        return true;
    }

    @Override
    protected boolean doPlayVideoAd(int pos, ControlItem data) {
        // Fails with "cache error" when nothing was stored for the item and with a not-ready
        // message when loading has not completed; only a ready ad is shown and true returned.
        RewardVideoAd mRewardVideoAd = (RewardVideoAd) getAdView(data);
        if (mRewardVideoAd == null) {
            onAdPlayFail(data, "cache error");
            return false;
        } else {
            if (mRewardVideoAd.isReady()) { // 广告已加载完成
            } else {
                onAdPlayFail(data, "mRewardVideoAd is not ready");
                return false;
            }

            mRewardVideoAd.showAd();
        }
        return true;
    }

    @Override
    protected boolean doLoadScreenAd(List<ControlItem> units) {
        if (units == null || units.isEmpty()) return false;
        for (int i = 0; i < units.size(); i++) {
            final ControlItem item = units.get(i);
            // Unlike video, the interstitial counts as played on any close, and no fill passes the
            // SDK message through without the code.
            InterstitialAd mInterstitialAd = new InterstitialAd(getActivity(), item.mUnitParam, new InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    LogHelper.printI("onAdLoaded");
                    onUnitLoadResult(item, true, "");
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdClosed() {
                    LogHelper.printI("onInterstitialAdClose");
                    onAdPlaySuc(item);
                }

                @Override
                public void onAdError(int code, String msg) {
                    LogHelper.printI("onInterstitialAdFailed");
                    onAdPlayFail(item, msg + "[" + code + "]");
                }

                @Override
                public void onNoAd(int code, String msg) {
                    onUnitLoadResult(item, false, msg);
                }
            });
            setVdView(item, mInterstitialAd);
            loadAd(item);
        }
        return true;
    }

    @Override
    protected boolean doPlayScreenAd(int pos, ControlItem data) {
        // Same checks as doPlayVideoAd: a missing or unready ad reports a play failure and returns
        // false.
        InterstitialAd mInterstitialAd = (InterstitialAd) getAdView(data);
        if (mInterstitialAd == null) {
            onAdPlayFail(data, "cache error");
        } else {
            if (mInterstitialAd.isReady()) { // 广告已加载完成
                mInterstitialAd.showAd();
                return true;
            } else {
                onAdPlayFail(data, "InterstitialAd is not ready");
            }
        }
        return false;
    }

    @Override
    protected boolean doLoadBannerAd(List<ControlItem> units) {
        // load banner
        if (units == null || units.isEmpty()) return false;
        for (int i = 0; i < units.size(); i++) {
            final ControlItem item = units.get(i);
            // The slot uses the unit parameter as its block id; the banner is attached to the
            // shared container from BannerUtil.getContainer, which creates the container on first
            // use.
            AdSlot adSlot = new AdSlot.Builder()
                    .setBlockId(item.mUnitParam)
                    .setInterval(30)
                    .build();
            BannerAd mBannerAd = new BannerAd(getActivity(), BannerUtil.getContainer(), adSlot, new BannerAdListener() {
                @Override
                public void onAdLoaded() {
                    onUnitLoadResult(item, true, "");
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdShow() {
                    // For banners, being shown is the success event; closing reports nothing.
                    onAdPlaySuc(item);
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onNoAd(int code, String msg) {
                    // No fill is a load failure that keeps the code, e.g. "empty" with code 2
                    // becomes "empty[2]".
                    onUnitLoadResult(item, false, msg + "[" + code + "]");
                }

                @Override
                public void onAdError(int code, String msg) {
                    onAdPlayFail(item, msg + "[" + code + "]");
                }
            });
            setVdView(item, mBannerAd);
            loadAd(item);
        }
        return true;
    }

    @Override
    protected boolean doPlayBannerAd(int pos, DisplayInfo displayInfo, ControlItem data) {
        // pos and displayInfo are not used, and unlike the other play methods there is no ready
        // check, so showAd runs on any stored banner.
        BannerAd mBannerAd = (BannerAd) getAdView(data);
        if (mBannerAd == null) {
            onAdPlayFail(data, "cache error");
            return false;
        } else {
            mBannerAd.showAd();
        }
        return true;
    }

    @Override
    protected boolean doPlayOpenScreenAd(final Activity activity, final ControlItem data) {
        // The splash listener only logs until the ad closes or errors; a close with any flag
        // counts as success.
        SplashAdListener mSplashAdListener = new SplashAdListener() {
            @Override
            public void onAdLoaded() {
                LogHelper.printI("#onAdLoaded ");
            }

            @Override
            public void onAdShow() {
                LogHelper.printI("onAdShow ");
            }

            //onTick 参数为距离广告结束的剩余时间（毫秒）。
            @Override
            public void onTick(long time) {
                LogHelper.printI("onTick : " + time);
            }

            @Override
            public void onAdClicked() {
                LogHelper.printI("onAdClicked ");
            }

            // 广告退出时通过此回调通知客户端
            @Override
            public void onAdClosed(int flag) {
                onAdPlaySuc(data);
            }

            @Override
            public void onAdError(int code, String msg) {
                onAdPlayFail(data, msg + "[" + code + "]");
            }
        };

        // The splash is built over the activity's root view and stored for the item; this method
        // makes no load or show call itself and returns true once the object exists.
        SplashAd mSplashAd = new SplashAd(getActivity(), getRootView(activity), data.mUnitParam, mSplashAdListener);
        setVdView(data, mSplashAd);
        return true;
    }
}
