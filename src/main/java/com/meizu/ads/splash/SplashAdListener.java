package com.meizu.ads.splash;

/**
 * Callbacks of one splash ad, called on the main thread.
 */
public interface SplashAdListener {
    /**
     * Every callback comes on the main thread, so views can be updated directly.
     */
    void onAdLoaded();

    void onAdShow();

    /**
     * @param millisUntilFinished time left until the ad ends, in milliseconds
     */
    void onTick(long millisUntilFinished);

    void onAdClicked();

    /**
     * @param flag 0 the time ran out, 1 skipped, 2 the show failed
     */
    void onAdClosed(int flag);

    void onAdError(int code, String msg);
}
