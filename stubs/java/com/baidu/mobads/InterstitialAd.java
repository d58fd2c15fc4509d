// Stand-in for the Baidu Mobads SDK 5.8.1: only the members this project calls.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Full-screen interstitial without UI: ready from the posted load until shown; show runs present, then dismissed.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placeId;
    private InterstitialAdListener listener;
    private volatile boolean ready;

    public InterstitialAd(Context context, String placeId) {
        this.placeId = placeId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (TextUtils.isEmpty(placeId)) {
                listener.onAdFailed("placeId is empty");
                return;
            }
            ready = true;
            listener.onAdReady();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        if (activity == null || !ready) {
            final String msg = activity == null ? "activity is null" : "ad is not ready";
            handler.post(() -> listener.onAdFailed(msg));
            return;
        }
        ready = false;
        // Nothing is displayed: present and then dismissed are posted. The real SDK opens a
        // full-screen ad that stays until the user closes it.
        handler.post(() -> {
            listener.onAdPresent();
            handler.post(() -> listener.onAdDismissed());
        });
    }
}
