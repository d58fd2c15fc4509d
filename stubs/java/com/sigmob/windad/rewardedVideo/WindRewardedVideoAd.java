// Stand-in for the Sigmob SDK 2.15.0 (com.sigmob.windad): only the members this project calls.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

/** One shared ad object: the latest listener gets every callback; a placement is ready from its load until shown. */
public class WindRewardedVideoAd {
    private static WindRewardedVideoAd instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> loaded = new HashSet<>();
    private WindRewardedVideoAdListener listener;

    private WindRewardedVideoAd() {
    }

    public static synchronized WindRewardedVideoAd sharedInstance() {
        if (instance == null) {
            instance = new WindRewardedVideoAd();
        }
        return instance;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(WindRewardAdRequest request) {
        final String id = request == null ? null : request.placementId;
        if (TextUtils.isEmpty(id)) {
            chain(() -> listener.onVideoAdLoadError(new WindAdError(600100, "placementId is empty"), id));
        } else {
            handler.post(() -> {
                loaded.add(id);
                if (listener != null) {
                    listener.onVideoAdLoadSuccess(id);
                }
            });
        }
    }

    public boolean isReady(String placementId) {
        return loaded.contains(placementId);
    }

    public void show(Activity activity, WindRewardAdRequest request) {
        final String id = request == null ? null : request.placementId;
        if (activity == null || !loaded.remove(id)) {
            final String msg = activity == null ? "activity is null" : "ad is not ready: " + id;
            chain(() -> listener.onVideoAdPlayError(new WindAdError(600102, msg), id));
        } else {
            // Played to the end with no user input: the reward info reports a complete view.
            chain(() -> listener.onVideoAdPlayStart(id),
                    () -> listener.onVideoAdPlayEnd(id),
                    () -> listener.onVideoAdClosed(new WindRewardInfo(true), id));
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
