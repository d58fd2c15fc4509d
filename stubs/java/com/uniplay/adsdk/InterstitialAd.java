// Stand-in for the Uniplay SDK 6.1.4 (com.uniplay.adsdk): only the members this project calls.
package com.uniplay.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** Each load caches one ad, ready until shown; failures of load and show go to onInterstitialAdFailed. */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            chain(() -> listener.onInterstitialAdFailed("adUnitId is empty"));
        } else {
            chain(() -> {
                ready = true;
                listener.onInterstitialAdReady();
            });
        }
    }

    public boolean isInterstitialAdReady() {
        return ready;
    }

    public void showInterstitialAd(Activity activity) {
        if (activity == null || !ready) {
            final String msg = activity == null ? "activity is null" : "interstitial ad is not ready";
            chain(() -> listener.onInterstitialAdFailed(msg));
            return;
        }
        ready = false;
        chain(() -> listener.onInterstitialAdShow(), () -> listener.onInterstitialAdClose());
    }

    /** Posts the steps one by one to the main looper, each after the previous one has returned. */
    private void chain(Runnable... steps) {
        next(steps, 0);
    }

    private void next(final Runnable[] steps, final int i) {
        if (i < steps.length) {
            handler.post(() -> {
                if (listener != null) {
                    steps[i].run();
                }
                next(steps, i + 1);
            });
        }
    }
}
