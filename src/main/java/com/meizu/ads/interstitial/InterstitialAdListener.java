/*
 * Declares the load, show, click, close and error events that one interstitial unit reports to the
 * app.
 */
package com.meizu.ads.interstitial;

/**
 * Callbacks of one interstitial unit.
 */
public interface InterstitialAdListener {
    void onAdLoaded();

    void onNoAd(int code, String msg);

    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onAdError(int code, String msg);
}
