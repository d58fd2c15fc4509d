package com.meizu.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.meizu.ads.AdSlot;
import com.meizu.comm.core.BannerStrategy;

/**
 * Banner ad of one block. Creating it registers the request; a second BannerAd for the same block
 * id replaces the first.
 */
public class BannerAd {
    private AdSlot adSlot;

    /**
     * adSlot must not be null, because isReady reads its block id.
     */
    public BannerAd(Activity activity, ViewGroup container, AdSlot adSlot, BannerAdListener listener) {
        this.adSlot = adSlot;
        // Activity, container and listener are registered here once. Later calls pass only the
        // slot, so they act on whatever is registered for this block.
        BannerStrategy.getInstance().register(this, activity, container, adSlot, listener);
    }

    public void loadAd() {
        BannerStrategy.getInstance().loadAd(adSlot);
    }

    public void showAd() {
        BannerStrategy.getInstance().showAd(adSlot);
    }

    public boolean isReady() {
        // Readiness is looked up by block id alone, not by this object.
        return BannerStrategy.getInstance().isReady(adSlot.getBlockId());
    }

    /**
     * Result of loading one block, combined over its platforms.
     */
    public interface AdLoadListener {
        void onAdLoaded(String blockId);

        void onAdLoadFailed(String blockId, int errorCode, String msg);
    }

    /**
     * Events of the banner shown for one block.
     */
    public interface AdInteractionListener {
        void onAdClicked(String blockId);

        void onAdDisplay(String blockId);

        void onAdClose(String blockId);

        void onAdError(String blockId, int errorCode, String msg);
    }
}
