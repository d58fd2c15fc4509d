// Stand-in for the Baidu Mobads SDK 5.8.1: only the members this project calls.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

/**
 * The constructor fetches and shows: its view fills the container for 3000 ms, then it closes itself.
 */
public class SplashAd {
    private static int maxVideoCacheCapacityMb;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAd(final Context context, final ViewGroup container, final SplashAdListener listener,
                    final String placeId, boolean option) {
        // No ad is requested: a plain colored View is added to the container. The real SDK fetches
        // and renders a creative from its server.
        handler.post(() -> {
            if (container == null || TextUtils.isEmpty(placeId)) {
                listener.onAdFailed(container == null ? "container is null" : "placeId is empty");
                return;
            }
            final View adView = new View(context);
            adView.setBackgroundColor(Color.rgb(0xFB, 0x8C, 0x00));
            adView.setOnClickListener(v -> handler.post(listener::onAdClick));
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdPresent();
            handler.postDelayed(() -> {
                container.removeView(adView);
                listener.onAdDismissed();
            }, 3000L);
        });
    }

    public static void setMaxVideoCacheCapacityMb(int mb) {
        maxVideoCacheCapacityMb = mb;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
