// Stand-in for the Sigmob SDK 2.15.0 (com.sigmob.windad): only the members this project calls.
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;

/** Fetches and shows at once: adds a plain ad view to the container, presents it for 3000 ms, then closes. */
public class WindSplashAD {
    private static final long DISPLAY_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The real SDK applies the request's fetch delay as a load timeout; this stub ignores it, like
     * every other request field but the placement id.
     */
    public WindSplashAD(Activity activity, final ViewGroup container, WindSplashAdRequest request, final WindSplashADListener listener) {
        final String id = request.placementId;
        if (activity == null || container == null || TextUtils.isEmpty(id)) {
            final String msg = activity == null ? "activity is null" : container == null ? "container is null" : "placementId is empty";
            handler.post(() -> listener.onSplashAdFailToPresent(new WindAdError(600100, msg), id));
            return;
        }
        final View adView = new View(activity);
        adView.setBackgroundColor(Color.rgb(40, 110, 220));
        adView.setOnClickListener(v -> handler.post(listener::onSplashAdClicked));
        handler.post(() -> {
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onSplashAdSuccessPresentScreen();
            handler.postDelayed(() -> {
                container.removeView(adView);
                listener.onSplashClosed();
            }, DISPLAY_MS);
        });
    }
}
