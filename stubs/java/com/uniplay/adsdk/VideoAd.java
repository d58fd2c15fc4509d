// Stand-in for the Uniplay SDK 6.1.4 (com.uniplay.adsdk): only the members this project calls.
package com.uniplay.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.uniplay.adsdk.imp.OnVideoLPGListener;

/** One shared video ad: each load caches one video, ready until played to the end. */
public class VideoAd {
    private static VideoAd instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;
    private VideoAdListener listener;
    private OnVideoLPGListener lpgListener;
    private boolean ready;

    private VideoAd() {
    }

    public static synchronized VideoAd getInstance() {
        if (instance == null) {
            instance = new VideoAd();
        }
        return instance;
    }

    public VideoAd init(Context context, String appId, VideoAdListener listener) {
        this.context = context;
        this.appId = appId;
        this.listener = listener;
        return this;
    }

    public void setOnLPGClickListener(OnVideoLPGListener lpgListener) {
        this.lpgListener = lpgListener;
    }

    public void loadVideoAd() {
        if (TextUtils.isEmpty(appId)) {
            chain(() -> listener.onVideoAdFailed("appId is empty"));
        } else {
            chain(() -> {
                ready = true;
                listener.onVideoAdReady();
            });
        }
    }

    public void playVideoAd() {
        if (!ready) {
            chain(() -> listener.onVideoAdFailed("video ad is not ready"));
            return;
        }
        ready = false;
        chain(() -> listener.onVideoAdStart(), () -> listener.onVideoAdComplete(), () -> listener.onVideoAdClose());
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
