/*
 * Wraps one interstitial unit id as a handle: the constructor registers the activity and listener
 * with the InterstitialAdManager singleton, and every later call is forwarded there by unit id, so
 * the object must be built before loading, checking or showing.
 */
package com.meizu.ads.interstitial;

import android.app.Activity;

import com.meizu.comm.core.InterstitialAdManager;

/**
 * Interstitial ad of one unit. showAd() shows in the Activity given here.
 */
public class InterstitialAd {
    private final Activity activity;
    private final String unitId;

    public InterstitialAd(Activity activity, String unitId, InterstitialAdListener listener) {
        this.activity = activity;
        this.unitId = unitId;
        InterstitialAdManager.getInstance().init(activity, unitId, listener);
    }

    public void loadAd() {
        InterstitialAdManager.getInstance().loadAd(unitId);
    }

    public boolean isReady() {
        return InterstitialAdManager.getInstance().isReady(unitId);
    }

    public void showAd() {
        InterstitialAdManager.getInstance().show(activity, unitId);
    }
}
