package com.meizu.comm.core;

import com.meizu.ads.AdSlot;
import com.meizu.ads.nativead.UnifiedNativeAd;

/**
 * One native load request: its slot, the listener that gets the result, and as status the number
 * of platforms launched for it.
 */
final class AdTask {
    private final UnifiedNativeAd ad;
    private final int adType;
    private final AdSlot adSlot;
    private final AdListener listener;
    /**
     * volatile so that a status set on one thread is seen by readers on other threads without a
     * lock.
     */
    private volatile int status;

    AdTask(UnifiedNativeAd ad, int adType, AdSlot adSlot, AdListener listener) {
        this.ad = ad;
        this.adType = adType;
        this.adSlot = adSlot;
        this.listener = listener;
    }

    AdSlot getAdSlot() {
        return adSlot;
    }

    AdListener getListener() {
        return listener;
    }

    void setStatus(int status) {
        this.status = status;
    }

    int getStatus() {
        return status;
    }
}
