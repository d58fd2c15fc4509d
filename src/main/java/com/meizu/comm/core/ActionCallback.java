/*
 * Callback contract for a video ad's state changes, load result, start, click, finish with reward
 * flag, and failures.
 */
package com.meizu.comm.core;

public interface ActionCallback {

    void onStateChanged(int state);

    void onPlayFailed(String adId);

    void onNoAd(String adId, int code, String msg);

    void onAdLoaded(String adId);

    void onVideoStarted(String adId, String sourceName);

    void onVideoClicked(String adId);

    void onVideoFinished(String adId, boolean rewarded);
}
