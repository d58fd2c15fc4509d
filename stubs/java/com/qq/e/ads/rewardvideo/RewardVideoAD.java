// Stand-in for the GDT (Tencent Ads) SDK 4.110.980: only the members this project calls.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

/**
 * Reward video without UI: a load is valid 30 minutes (elapsedRealtime clock) and can be shown once.
 */
public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appId, posId;
    private final RewardVideoADListener listener;
    private volatile boolean loaded, shown;
    private volatile long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        loaded = false;
        shown = false;
        handler.post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(4001, "appId or posId is empty"));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            loaded = true;
            listener.onADLoad();
            handler.post(listener::onVideoCached);
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        if (!loaded || shown || SystemClock.elapsedRealtime() >= expireTimestamp) {
            handler.post(() -> listener.onError(new AdError(4002, "ad is not ready, shown or expired")));
            return;
        }
        shown = true;
        // onADClick is never fired by this stub, unlike the real SDK, which reports user clicks on
        // the ad.
        chain(0, listener::onADShow, listener::onADExpose, listener::onReward, listener::onVideoComplete,
                listener::onADClose);
    }

    private void chain(final int i, final Runnable... steps) {
        if (i < steps.length) {
            handler.post(() -> {
                steps[i].run();
                chain(i + 1, steps);
            });
        }
    }
}
