/*
 * Declares the load, show, click, close and error events that one banner block reports to the app.
 */
package com.meizu.ads.banner;

/**
 * Callbacks of one banner block.
 */
public interface BannerAdListener {
    void onAdLoaded();

    void onNoAd(int code, String msg);

    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onAdError(int code, String msg);
}
