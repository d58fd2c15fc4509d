// Stand-in for the GDT (Tencent Ads) SDK 4.110.980: only the members this project calls.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

/**
 * Image interstitial (pattern 1) without UI: every loadAD posts a receive; show runs opened, exposure, closed.
 */
public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String appId, posId;
    private final UnifiedInterstitialADListener listener;
    private VideoOption videoOption;
    private int videoPlayPolicy;
    private UnifiedInterstitialMediaListener mediaListener;
    private volatile boolean ready;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "activity, appId or posId is empty"));
                return;
            }
            ready = true;
            listener.onADReceive();
        });
    }

    public int getAdPatternType() {
        return 1;
    }

    public void setVideoOption(VideoOption option) {
        this.videoOption = option;
    }

    public void setVideoPlayPolicy(int policy) {
        this.videoPlayPolicy = policy;
    }

    /**
     * The media listener, video option and play policy are kept but never used in this stub,
     * unlike the real SDK, which reports video playback to the media listener.
     */
    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        this.mediaListener = listener;
    }

    public void show() {
        if (!ready) {
            handler.post(() -> listener.onNoAD(new AdError(4002, "ad is not ready")));
            return;
        }
        ready = false;
        handler.post(() -> {
            listener.onADOpened();
            handler.post(() -> {
                listener.onADExposure();
                handler.post(listener::onADClosed);
            });
        });
    }
}
