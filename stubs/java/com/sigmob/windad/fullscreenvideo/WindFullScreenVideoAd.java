// Stand-in for the Sigmob SDK 2.15.0 (com.sigmob.windad): only the members this project calls.
package com.sigmob.windad.fullscreenvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

/** One shared ad object: the latest listener gets every callback; a placement is ready from its load until shown. */
public class WindFullScreenVideoAd {
    private static WindFullScreenVideoAd instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> loaded = new HashSet<>();
    private WindFullScreenVideoAdListener listener;

    private WindFullScreenVideoAd() {
    }

    public static synchronized WindFullScreenVideoAd sharedInstance() {
        if (instance == null) {
            instance = new WindFullScreenVideoAd();
        }
        return instance;
    }

    public void setWindFullScreenVideoAdListener(WindFullScreenVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads succeed without any network fetch, and the click callback never fires in this stub,
     * unlike the real SDK.
     */
    public void loadAd(WindFullScreenAdRequest request) {
        final String id = request == null ? null : request.placementId;
        if (TextUtils.isEmpty(id)) {
            chain(() -> listener.onFullScreenVideoAdLoadError(new WindAdError(600100, "placementId is empty"), id));
        } else {
            handler.post(() -> {
                loaded.add(id);
                if (listener != null) {
                    listener.onFullScreenVideoAdLoadSuccess(id);
                }
            });
        }
    }

    public boolean isReady(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * No screen appears: a ready placement runs start, end and closed with no playback, whereas
     * the real SDK opens a full-screen video.
     */
    public void show(Activity activity, WindFullScreenAdRequest request) {
        final String id = request == null ? null : request.placementId;
        if (activity == null || !loaded.remove(id)) {
            final String msg = activity == null ? "activity is null" : "ad is not ready: " + id;
            chain(() -> listener.onFullScreenVideoAdPlayError(new WindAdError(600102, msg), id));
        } else {
            chain(() -> listener.onFullScreenVideoAdPlayStart(id),
                    () -> listener.onFullScreenVideoAdPlayEnd(id),
                    () -> listener.onFullScreenVideoAdClosed(id));
        }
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
