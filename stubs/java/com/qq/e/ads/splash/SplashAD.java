// Stand-in for the GDT (Tencent Ads) SDK 4.110.980: only the members this project calls.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * fetchAndShowIn shows the splash view for 3000 ms, ticking each second, then closes it.
 */
public class SplashAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String appId, posId;
    private final SplashADListener listener;

    /**
     * skipView and fetchDelay are ignored here; the real SDK uses the given view as the skip
     * button and fetchDelay as its fetch timeout.
     */
    public SplashAD(Activity activity, View skipView, String appId, String posId, SplashADListener listener,
                    int fetchDelay) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this(activity, null, appId, posId, listener, fetchDelay);
    }

    /** The ad is fetched by fetchAndShowIn; nothing is reported here. */
    public void preLoad() {
    }

    public void fetchAndShowIn(final ViewGroup container) {
        handler.post(() -> {
            if (activity == null || container == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "activity, container, appId or posId is empty"));
                return;
            }
            final View adView = new View(activity);
            adView.setBackgroundColor(Color.rgb(0x8E, 0x24, 0xAA));
            adView.setOnClickListener(v -> handler.post(listener::onADClicked));
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            handler.post(() -> {
                listener.onADExposure();
                handler.post(() -> tick(container, adView, 3000L));
            });
        });
    }

    private void tick(final ViewGroup container, final View adView, final long left) {
        if (left <= 0) {
            container.removeView(adView);
            listener.onADDismissed();
            return;
        }
        listener.onADTick(left);
        handler.postDelayed(() -> tick(container, adView, left - 1000L), 1000L);
    }
}
