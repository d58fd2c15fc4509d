/*
 * Loads unified native ads from the SDK, wraps each item in a GdtNativeAdData owned by this
 * loader, and hands the list to setNativeAds. loadAd checks the slot and the superclass's app key
 * and third-party block id. It builds NativeUnifiedAD once, then requests slot.getAdCount() ads on
 * every valid call. Each wrapper sends its events back through onEvent. Exposure events are
 * collected there, and destroy and resume then walk that collection.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.ads.AdSlot;
import com.meizu.ads.nativead.UnifiedNativeAdData;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps NativeUnifiedAD for unified native loading. Data that reaches the exposure event is kept
 * in cachedAds so destroy and resume can pass those calls on to the SDK objects.
 */
public class GdtUnifiedNativeAd extends NativeAdPlatform implements AdLifecycle {

    /**
     * Built on the first valid loadAd and reused. Its listener captured getListener() from that
     * first call, so load results keep going to that listener.
     */
    private NativeUnifiedAD gdtAd;
    /**
     * Guarded by its own monitor in onEvent, destroy and resume. It holds only ads that were exposed.
     */
    private final List<UnifiedNativeAdData> cachedAds = new ArrayList<>();

    @Override
    String getSdkVersion() {
        return "4.110.980";
    }

    @Override
    public boolean isAvailable() {
        return GdtSdkChecker.isAvailable(AdSession.appContext);
    }

    @Override
    public boolean isSupported() {
        // Requires API level 16 (JELLY_BEAN) or higher, as reported by AdSettings.
        return AdSettings.getApiLevel(AdSession.appContext) >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public void loadAd(final Activity activity, final AdSlot slot) {
        super.loadAd(activity, slot);
        DebugLog.debug("MeiZuAds_UnifiedGDTNativeAd", "Start to loadAd gdt fixed native ad: " +
                "AppKey=" + getAppKey() + "， TPBlockId=" + getThirdBlockId());
        DebugLog.info("MeiZuAds_UnifiedGDTNativeAd",
                "Current thread is " + Thread.currentThread());
        // All three conditions must hold; otherwise state 4 is set and AdEvent -1 with code 4001
        // is sent.
        if (null != slot && !TextUtils.isEmpty(getAppKey()) && !TextUtils.isEmpty(getThirdBlockId())) {
            bindBlockId(slot.getBlockId());
            // State goes to 1 here; on success it moves to 2, then 3, with report 04 sent between
            // them.
            setState(1);
            reportEvent("03");
            final AdListener listener = getListener();
            if (null == gdtAd) {
                gdtAd = new NativeUnifiedAD(activity, getAppKey(), getThirdBlockId(),
                        new NativeADUnifiedListener() {

                            @Override
                            public void onADLoaded(List<NativeUnifiedADData> nativeADDataList) {
                                // A null or empty list counts as a failure: state 4 and AdEvent 2
                                // with code -1.
                                if (null != nativeADDataList && nativeADDataList.size() > 0) {
                                    DebugLog.debug("MeiZuAds_UnifiedGDTNativeAd", "Load ads success, " +
                                            "total number of ads is " + nativeADDataList.size());
                                    setState(2);
                                    reportEvent("04");
                                    setState(3);
                                    List<UnifiedNativeAdData> nativeAds = new ArrayList<>(nativeADDataList.size());
                                    for (NativeUnifiedADData item : nativeADDataList) {
                                        // Passing this loader as the AdListener routes each item's
                                        // bind, exposure, click and error events to onEvent.
                                        nativeAds.add(new GdtNativeAdData(GdtUnifiedNativeAd.this, item));
                                    }
                                    setNativeAds(nativeAds);
                                    AdEvent event = new AdEvent(1, GdtUnifiedNativeAd.this);
                                    if (null != listener) {
                                        listener.onEvent(event);
                                    }
                                } else {
                                    DebugLog.warn("MeiZuAds_UnifiedGDTNativeAd", "Load ads failed, method '#onADLoaded' " +
                                            "is invoked, but no data return.");
                                    setState(4);
                                    if (null != listener) {
                                        listener.onEvent(new AdEvent(2, new AdError(-1,
                                                "The method '#onADLoaded' is invoked, but no data return.")));
                                    }
                                }
                            }

                            @Override
                            public void onNoAD(com.qq.e.comm.util.AdError adError) {
                                DebugLog.warn("MeiZuAds_UnifiedGDTNativeAd", "Load ads failed, " +
                                        "ErrorCode= " + adError.getErrorCode() + ", ErrorMsg= " + adError.getErrorMsg());
                                setState(4);
                                if (null != listener) {
                                    listener.onEvent(new AdEvent(2, new AdError(adError.getErrorCode(),
                                            adError.getErrorMsg())));
                                }
                            }
                        });
            }
            // Runs on every valid call, including the first, against the same gdtAd.
            gdtAd.loadData(slot.getAdCount());
        } else {
            DebugLog.warn("NullParams : [appKey=" + getAppKey() +
                    "thirdBlockId=" + getThirdBlockId() + "]");
            setState(4);
            if (getListener() != null) {
                getListener().onEvent(new AdEvent(-1, new AdError(4001, "Invalid arguments.")));
            }
        }
    }

    @Override
    public void onEvent(AdEvent event) {
        super.onEvent(event);
        // Keeps only type 4 events whose first extra is a UnifiedNativeAdData. A second exposure
        // of the same ad adds it again.
        if (null != event && event.getType() == 4
                && null != event.getExtras() && event.getExtras().length > 0
                && event.getExtras()[0] instanceof UnifiedNativeAdData) {
            synchronized (cachedAds) {
                cachedAds.add((UnifiedNativeAdData) event.getExtras()[0]);
            }
        }
    }

    @Override
    public void destroy() {
        DebugLog.debug("MeiZuAds_UnifiedGDTNativeAd", "The current activity is on " +
                "destroy, please destroy ad data.");
        // Destroys each cached SDK object, then clears the list. Ads that were loaded but never
        // exposed are not in the list, so they are not destroyed here.
        synchronized (cachedAds) {
            if (cachedAds.size() > 0) {
                for (UnifiedNativeAdData adData : cachedAds) {
                    if (adData instanceof GdtNativeAdData) {
                        NativeUnifiedADData nativeUnifiedADData = ((GdtNativeAdData) adData).getNativeData();
                        if (null != nativeUnifiedADData) {
                            nativeUnifiedADData.destroy();
                        }
                    }
                }
                cachedAds.clear();
            }
        }
    }

    @Override
    public void resume() {
        DebugLog.debug("MeiZuAds_UnifiedGDTNativeAd", "The current activity is on " +
                "resumed, please resume ad data.");
        // The list is kept, so resume can run any number of times over the same ads.
        synchronized (cachedAds) {
            if (cachedAds.size() > 0) {
                for (UnifiedNativeAdData adData : cachedAds) {
                    if (adData instanceof GdtNativeAdData) {
                        NativeUnifiedADData nativeUnifiedADData = ((GdtNativeAdData) adData).getNativeData();
                        if (null != nativeUnifiedADData) {
                            nativeUnifiedADData.resume();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void pause() {

    }
}
