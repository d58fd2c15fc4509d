// Stand-in for the Baidu Mobads SDK 5.8.1: only the members this project calls.
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Reward video without UI: the posted load signals the download; show plays through and closes with full scale.
 */
public class RewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placeId;
    private final RewardVideoAdListener listener;
    private volatile boolean ready;

    public RewardVideoAd(Context context, String placeId, RewardVideoAdListener listener, boolean option) {
        this.placeId = placeId;
        this.listener = listener;
    }

    /**
     * No video is downloaded: load only checks the place id and posts the download-success
     * callback. The real SDK fetches the video first.
     */
    public void load() {
        handler.post(() -> {
            if (TextUtils.isEmpty(placeId)) {
                listener.onAdFailed("placeId is empty");
                return;
            }
            ready = true;
            listener.onVideoDownloadSuccess();
        });
    }

    public void show() {
        if (!ready) {
            handler.post(() -> listener.onAdFailed("ad is not ready"));
            return;
        }
        ready = false;
        handler.post(() -> {
            listener.onAdShow();
            handler.post(() -> {
                listener.playCompletion();
                handler.post(() -> listener.onAdClose(1.0f));
            });
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void playCompletion();

        void onVideoDownloadFailed();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);
    }
}
