/*
 * Adapts the Uniplay VideoAd SDK to the BaseRewardAdapter contract. preload checks appKey and
 * activity and creates its VideoAdListener and OnVideoLPGListener only once per adapter. Then, on
 * the UI thread, it initializes the shared VideoAd with them on first use and asks it to load. The
 * listener callbacks move status (1 loading, 2 ready, 3 playing, 4 failed), report analytics
 * events and forward results to the ActionCallback from the latest preload. A completion is held
 * in videoCompleted until the close callback reports it. showAd plays only when a VideoAd exists
 * and status is 2.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.text.TextUtils;

import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;
import com.uniplay.adsdk.imp.OnVideoLPGListener;

public class UniplayVideo extends BaseRewardAdapter {

    /**
     * Created on the first preload that reaches the UI thread; later preloads reuse it and only
     * call loadVideoAd.
     */
    private VideoAd videoAd;
    private int status = 0;
    private String adTag = "";
    private ActionCallback listener;
    /**
     * Set by onVideoAdComplete, then read and reset by onVideoAdClose, so a close with no
     * completion callback reports false.
     */
    private boolean videoCompleted = false;

    /**
     * Kept across preloads. Its callbacks read fields through UniplayVideo.this, so a reused
     * instance still sees the current listener and adTag.
     */
    private VideoAdListener videoAdListener;
    private OnVideoLPGListener lpgClickListener;

    @Override
    public void preload(final Activity activity, final String appKey, String blockId, String appSecret, ActionCallback listener) {
        DebugLog.info("LYLAds-UniplayVideo", "preload uniplay : [appKey=" + appKey + "]");
        this.listener = listener;
        if (TextUtils.isEmpty(appKey)) {
            status = 4;
            String message = ParameterErrors.emptyParameterMessage("appKey");
            DebugLog.warn("LYLAds-UniplayVideo", message);
            reportError(this.listener, adTag, 4001, message);
        } else if (activity == null) {
            status = 4;
            String message = ParameterErrors.emptyParameterMessage("activity");
            DebugLog.warn("LYLAds-UniplayVideo", message);
            reportError(this.listener, adTag, 4001, message);
        } else {

            // Creating the listeners once keeps them matched to the VideoAd, since init, the only
            // place they are passed in, runs just while videoAd is null.
            if (videoAdListener == null) {
                videoAdListener = new VideoAdListener() {
                    @Override
                    public void onVideoAdReady() {
                        DebugLog.info("LYLAds-UniplayVideo", "onVideoAdReady");
                        status = 2;
                        reportEvent("04");
                        if (UniplayVideo.this.listener != null) {
                            UniplayVideo.this.listener.onAdLoaded(adTag);
                        }
                    }

                    @Override
                    public void onVideoAdStart() {
                        DebugLog.info("LYLAds-UniplayVideo", "onVideoAdStart");
                        status = 3;
                        reportEvent("05");
                        if (UniplayVideo.this.listener != null) {
                            UniplayVideo.this.listener.onVideoStarted(adTag, "Uniplay");
                            UniplayVideo.this.listener.onStateChanged(1);
                        }
                    }

                    @Override
                    public void onVideoAdProgress(int progress, int total) {
                    }

                    @Override
                    public void onVideoAdFailed(String message) {
                        DebugLog.warn("LYLAds-UniplayVideo", "onVideoAdFailed: " + message);
                        // A load or playback failure sets status 4 and reports 100102 with the SDK
                        // message.
                        status = 4;
                        if (UniplayVideo.this.listener != null) {
                            UniplayVideo.this.listener.onNoAd(adTag, 100102, message);
                        }
                    }

                    @Override
                    public void onVideoAdComplete() {
                        DebugLog.info("LYLAds-UniplayVideo", "onVideoAdComplete");
                        videoCompleted = true;
                        // With this SDK, completion sends event 07; event 08 follows on close only
                        // if completion was seen.
                        reportEvent("07");
                    }

                    @Override
                    public void onVideoAdClose() {
                        DebugLog.info("LYLAds-UniplayVideo", "onVideoAdClose");
                        // For example, complete then close gives 07, 08 and onVideoFinished(tag,
                        // true); a close alone gives onVideoFinished(tag, false).
                        if (videoCompleted) {
                            reportEvent("08");
                        }
                        if (UniplayVideo.this.listener != null) {
                            UniplayVideo.this.listener.onVideoFinished(adTag, videoCompleted);
                        }
                        videoCompleted = false;
                    }
                };
            }

            if (lpgClickListener == null) {
                lpgClickListener = new OnVideoLPGListener() {
                    @Override
                    public void onVideoLPGClickListener() {
                        DebugLog.info("LYLAds-UniplayVideo", "onVideoLPGClickListener");
                        reportEvent("06");
                        if (UniplayVideo.this.listener != null) {
                            UniplayVideo.this.listener.onVideoClicked(adTag);
                        }
                    }
                };
            }

            reportEvent("03");
            status = 1;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoAd == null) {
                        // Initialized with the adapter's appId field rather than the appKey
                        // argument, and only once; the click listener is attached at the same
                        // time.
                        videoAd = VideoAd.getInstance().init(activity, UniplayVideo.this.appId, videoAdListener);
                        videoAd.setOnLPGClickListener(lpgClickListener);
                    }

                    videoAd.loadVideoAd();
                }
            });
        }
    }

    /**
     * 上报事件
     */
    private void reportEvent(String event) {
        // Same report as the other adapters, with this SDK's version string: events 03 and 04
        // carry an empty tag, and the others carry the tag last given to showAd.
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(event)
                .setAppId(getConfig().getAppId())
                .setPlacementId(getConfig().getPlacementId())
                .setSdkVersion("6.1.4");

        if (event.equals("03") || event.equals("04")) {
            builder.setAdTag("");
        } else {
            builder.setAdTag(adTag);
        }

        EventReporter.getInstance().report(builder);
    }
    @Override
    public void showAd(final Activity activity, String platformId, String adTag) {
        DebugLog.info("LYLAds-UniplayVideo", "Uniplay show: " + adTag);
        this.adTag = adTag;

        // The readiness check runs inside the UI-thread task, so it sees any status change made
        // before the task runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing VideoAd or any status other than 2 (for example 3, once playback has
                // started) sets status 4 and reports a play failure with state 2.
                if ((videoAd == null) || (status != 2)) {
                    status = 4;
                    if (listener != null) {
                        listener.onPlayFailed(UniplayVideo.this.adTag);
                        listener.onStateChanged(2);
                    }
                } else {
                    videoAd.playVideoAd();
                    reportEvent("14");
                }
            }
        });
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getSourceName() {
        return "Uniplay";
    }

    @Override
    public boolean isAvailable() {
        // Availability is checked against the shared AdSession application context.
        return UniplayChecker.isAvailable(AdSession.appContext);
    }
}
