/*
 * Loads native ads through the Baidu SDK for one configured placement and wraps each returned
 * NativeResponse in a BaiduNativeAdData. loadAd checks the slot, app key and third-party block id,
 * binds the block id, initialises the SDK and calls requestAd. requestAd creates the BaiduNative
 * client once and reuses it. Results arrive in BaiduLoadListener, which updates the inherited
 * state, reports events, stores the ads and notifies the listener. Each ad data object gets this
 * adapter as its event listener, so display and click events come back through
 * NativeAdPlatform.onEvent.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.meizu.ads.AdSlot;
import com.meizu.ads.nativead.UnifiedNativeAdData;

import java.util.ArrayList;
import java.util.List;

public class BaiduNativeAdapter extends NativeAdPlatform {

    private BaiduNative baiduNative;
    private BaiduLoadListener loadListener;

    /**
     * The client and its load listener are created together on the first call and then reused;
     * later calls only replace the listener that receives results.
     */
    private void requestAd(Activity activity, AdListener listener) {
        if (baiduNative == null) {
            loadListener = new BaiduLoadListener();
            baiduNative = new BaiduNative(activity, getThirdBlockId(), loadListener);
        }
        loadListener.setListener(listener);
        // Every request uses the same size, 1280 by 720, and confirm policy 1.
        RequestParameters parameters = new RequestParameters.Builder()
                .setWidth(1280)
                .setHeight(720)
                .downloadAppConfirmPolicy(1)
                .build();
        baiduNative.makeRequest(parameters);
    }

    @Override public void loadAd(final Activity activity, final AdSlot adSlot) {
        // The super call stamps the load time that NativeAdPlatform.isExpired measures from.
        super.loadAd(activity, adSlot);
        DebugLog.debug("MeiZuAds_UnifiedBaiduNativeAd", "Start to loadAd baidu fixed native ad: AppKey=" + getAppKey() + "， TPBlockId=" + getThirdBlockId());
        // If any value is missing, the load ends with state 4 and an AdEvent type -1 with code
        // 4001, and no request is made.
        if (adSlot == null || TextUtils.isEmpty(getAppKey()) || TextUtils.isEmpty(getThirdBlockId())) {
            DebugLog.warn("NullParams : [appKey=" + getAppKey() + "thirdBlockId=" + getThirdBlockId() + "]");
            setState(4);
            if (getListener() != null) {
                getListener().onEvent(new AdEvent(-1, new AdError(4001, "Invalid arguments.")));
            }
            return;
        } else {
            // The block id is bound before reportEvent("03") so NativeAdPlatform.reportEvent finds
            // it bound and sends it in the report.
            bindBlockId(adSlot.getBlockId());
        }
        setState(1);
        reportEvent("03");
        // The SDK is initialised on every load, before the request.
        BaiduSdkManager.getInstance().init(activity, getAppKey());
        try {
            requestAd(activity, getListener());
        } catch (Throwable ex) {
            setState(4);
            if (getListener() != null) {
                getListener().onEvent(new AdEvent(2, new AdError(-1, "Unknown error!")));
            }
        }
    }

    class BaiduLoadListener implements BaiduNative.BaiduNativeNetworkListener {
        private AdListener listener;

        public void setListener(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onNativeLoad(List<NativeResponse> nativeResponses) {
            // A null or empty list counts as a failure with code 1001, the same code onNativeFail
            // uses.
            if (nativeResponses == null || nativeResponses.size() <= 0) {
                DebugLog.warn("MeiZuAds_UnifiedBaiduNativeAd", "Load ads failed, method '#onNativeLoad' is invoked, but no data return.");
                setState(4);
                if (listener != null) {
                    listener.onEvent(new AdEvent(2, new AdError(1001, "Unknown error!")));
                }
                return;
            }
            // The state passes through 2, with "04" reported in between, and ends at 3 before the
            // ads are stored and the listener is told.
            setState(2);
            reportEvent("04");
            setState(3);
            List<UnifiedNativeAdData> ads = new ArrayList<>(nativeResponses.size());
            // One wrapper per response, in the order the SDK returned them, each sending its
            // events back to this adapter.
            for (NativeResponse response : nativeResponses) {
                ads.add(new BaiduNativeAdData(BaiduNativeAdapter.this, response));
            }
            setNativeAds(ads);
            if (listener != null) {
                listener.onEvent(new AdEvent(1, BaiduNativeAdapter.this));
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode code) {
            String errMsg;
            // Three known codes get their own message and any other code gets the default one; all
            // of them reach the listener as code 1001.
            switch (code) {
                case INTERNAL_ERROR:
                    errMsg = "Load ad fail, internal error!";
                    break;
                case CONFIG_ERROR:
                    errMsg = "Load ad fail, config error!";
                    break;
                case LOAD_AD_FAILED:
                    errMsg = "Load ad fail, no ad fill!";
                    break;
                default:
                    errMsg = "Load ad fail, unknown reason!";
                    break;
            }
            DebugLog.warn("MeiZuAds_UnifiedBaiduNativeAd", errMsg);
            setState(4);
            if (listener != null) {
                listener.onEvent(new AdEvent(2, new AdError(1001, errMsg)));
            }
        }
    }

    @Override public boolean isAvailable() {
        return BaiduSdkManager.isAvailable(AdSession.appContext);
    }

    @Override String getSdkVersion() {
        return "5.8.1";
    }
}
