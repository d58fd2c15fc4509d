package com.meizu.ads.rewardvideo;

/**
 * Callbacks of one reward video block.
 */
public interface RewardVideoAdListener {
    void onAdLoaded();

    /**
     * A load that gave no ad; code and msg say why.
     */
    void onNoAd(int code, String msg);

    void onAdShow();

    void onAdClicked();

    /**
     * @param rewarded true when the viewer earned the reward
     */
    void onAdClosed(boolean rewarded);

    void onAdError(int code, String msg);
}
