package com.meizu.comm.core;

/**
 * 上报事件
 */
public interface AdCallback {
    /**
     * Ad events keyed by our block id. Failures carry a code and message.
     */
    void onAdLoaded(String blockId);

    void onAdShown(String blockId, String platformName);

    void onAdFailed(String blockId, int code, String message);

    void onAdClicked(String blockId);

    void onAdClosed(String blockId);

}
