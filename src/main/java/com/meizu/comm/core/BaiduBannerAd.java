/*
 * Baidu banner platform. loadAd builds an AdView on the main thread, wraps it in an invisible
 * CloseableBannerView and adds that to the activity's content root. When the SDK calls onAdReady,
 * the container is emptied and removed, and status 11 is set. showAd then moves the view into the
 * host container, sized to its width, and reports the first display. Three volatile flags, shared
 * by load, show and the SDK callbacks, make the load-success and first-display reports fire once
 * per loaded view; a close from the SDK or from the container's button goes through destroyBanner.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.AdSize;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

public class BaiduBannerAd extends AdPlatform {
    private static final String TAG = "LYLAds_BaiduBanner";
    /**
     * Main-looper handler; every view creation and move in loadAd and showAd is posted through it.
     */
    private Handler mainHandler;

    private CloseableBannerView bannerContainer;
    private AdView bannerView;
    private AdViewListener adListener;
    /**
     * Cleared by whichever of showAd or onAdShow reports the display first; reset to true for each
     * new view.
     */
    private volatile boolean firstDisplay = true;
    /**
     * Gates the load-success report, so only the first onAdReady after each load reports; reset
     * per load.
     */
    private volatile boolean loadPending = true;
    /**
     * Set by showAd once the view is placed. It is cleared on failure, destroy and load errors, so
     * onAdShow reports only after a show.
     */
    private volatile boolean showRequested = false;

    public BaiduBannerAd() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getPlatformName() {
        return "Baidu";
    }

    @Override
    public String getSdkVersion() {
        return "5.8.1";
    }

    @Override
    public void loadAd(@NonNull final Activity activity) {
        final String appKey = getAppKey();
        final String thirdBlockId = getThirdBlockId();
        // Missing credentials fail fast with status 12 and a message, before any listener or view
        // is created.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(thirdBlockId)) {
            String msg = "NullParams : [appKey=" + appKey + "thirdBlockId=" + thirdBlockId + "]";
            DebugLog.warn(msg);
            updateStatus(12, msg);
            return;
        }

        // The listener is created once and reused on later loads; it finds the content root through
        // the current container, so it holds no activity of its own.
        if (adListener == null) {
            adListener = new AdViewListener() {

                @Override
                public void onAdReady(AdView adView) {
                    DebugLog.debug(TAG, "Load ad success.");
                    // 移除旧的view
                    try {
                        // Any failure here, such as the cast of the container's context to
                        // Activity, is logged and ignored, so the ready status is still reported.
                        bannerContainer.removeAllViews();
                        ViewGroup windowContent = (ViewGroup) ((Activity) bannerContainer.getContext()).findViewById(android.R.id.content);
                        windowContent.removeView(bannerContainer);
                    } catch (Throwable throwable) {
                        DebugLog.error(TAG, "Failed to remove BannerView form activity root view.");
                    }

                    if (loadPending) {
                        loadPending = false;
                        updateStatus(11);
                        reportEvent("04");
                    }
                }

                @Override
                public void onAdShow(JSONObject adJSONObject) {
                    DebugLog.debug(TAG, "The ad on show.");
                    int width = bannerView.getWidth();
                    int height = bannerView.getHeight();
                    DebugLog.error(TAG, "BaiduBannerView width: " + width + ", height: " + height);

                    // Status 13 and "05" are sent once per loaded view: here only when showAd has not
                    // sent them yet, so later calls (such as rotations) report nothing.
                    if (showRequested && firstDisplay) {
                        firstDisplay = false;
                        DebugLog.debug(TAG, "Display ad success.");
                        updateStatus(13);
                        reportEvent("05");
                    }
                }

                @Override
                public void onAdClick(JSONObject adJSONObject) {
                    DebugLog.debug(TAG, "The ad clicked.");
                    reportClick();
                    reportEvent("06");
                }

                @Override
                public void onAdFailed(String reason) {
                    DebugLog.debug(TAG, "Load ad failure: " + reason);
                    showRequested = false;
                    updateStatus(12);
                }

                @Override
                public void onAdSwitch() {
                    DebugLog.debug(TAG, "The ads success switch.");
                }

                @Override
                public void onAdClose(JSONObject jsonObject) {
                    DebugLog.debug(TAG, "The ad closed.");
                    destroyBanner();
                }
            };
        }

        // Status 10 and event "03" are sent synchronously, before the posted runnable creates the
        // view.
        updateStatus(10);
        reportEvent("03");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // SDK init runs on every load, on the main thread, before the AdView is
                // constructed.
                BaiduSdkManager.getInstance().init(activity, getAppKey());
                // A view from an earlier load is destroyed, and its container taken off the content
                // root if it is still parked there.
                if (bannerView != null) {
                    bannerView.destroy();
                    ((ViewGroup) ((Activity) bannerContainer.getContext()).findViewById(android.R.id.content)).removeView(bannerContainer);
                }
                // The AdView uses the SDK's Banner size preset here; showAd later sets its layout
                // size.
                bannerView = new AdView(activity, AdSize.Banner, getThirdBlockId());
                bannerView.setListener(adListener);

                bannerContainer = new CloseableBannerView(activity);
                bannerContainer.setCloseListener(new CloseListener() {
                    @Override
                    public void onClose() {
                        DebugLog.debug(TAG, "The ad closed container close.");
                        destroyBanner();
                    }
                });
                // The container stays invisible while parked on the content root; showAd makes it
                // visible.
                bannerContainer.setVisibility(View.INVISIBLE);
                bannerContainer.addView(bannerView);

                // Reset for the new view, so its first onAdReady and first display are reported
                // again.
                firstDisplay = true;
                loadPending = true;
                ViewGroup windowContent = (ViewGroup) activity.findViewById(android.R.id.content);
                windowContent.addView(bannerContainer);
            }
        });

    }

    /**
     * Shared by the SDK close callback, the container's close button and destroy. Event "07" is
     * sent only when a view existed, but status 16 is sent on every call, including a second one.
     */
    private void destroyBanner() {
        showRequested = false;
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
            reportEvent("07");
            bannerView = null;
        }
        updateStatus(16);
    }

    @Override
    public void showAd(@NonNull final ViewGroup container, @NonNull final Activity activity) {
        // Requires status 11 from onAdReady and a live view; otherwise it sends status 14 and
        // returns without posting.
        if (getStatus() != 11 || bannerView == null) {
            DebugLog.warn(TAG, "AD is no ready, but call show()");
            updateStatus(14, "AD is no ready, but call show()");
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The container is detached from wherever it sits, the content root or an
                    // earlier host, before it joins the new host, since an Android view can have
                    // only one parent.
                    bannerContainer.removeAllViews();
                    if (bannerContainer.getParent() != null) {
                        ViewGroup parent = (ViewGroup) bannerContainer.getParent();
                        parent.removeView(bannerContainer);
                    }

                    container.setVisibility(View.VISIBLE);
                    // 清除其它view
                    container.removeAllViews();
                    // 添加bannerContainer
                    container.addView(bannerContainer, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    bannerContainer.removeAllViews();
                    // The width is read when the runnable runs. If the host has not been laid out
                    // yet it is 0, and the screen width is used instead.
                    int containerWidth = container.getWidth() > 0 ? container.getWidth() : container.getResources().getDisplayMetrics().widthPixels;
                    int bannerWidth = containerWidth; // 宽占满
                    // The height is 3/20 of the width: a 1080 px host gives 1080*3/20 = 162 px.
                    int bannerHeight = calcHeight(bannerWidth);
                    FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
                    bannerLayoutParams.gravity = Gravity.CENTER;
                    // Adding through CloseableBannerView.addView re-adds the close button after
                    // the banner, so the button sits above it.
                    bannerContainer.addView(bannerView, bannerLayoutParams);

                    bannerView.setVisibility(View.VISIBLE);
                    bannerContainer.setVisibility(View.VISIBLE);
                    // This is set before the first-display check, so onAdShow can report a display
                    // that has not been reported yet.
                    showRequested = true;
                    // Event "14" is sent on every show. Event "05" and status 13 are sent only on
                    // the first show of a loaded view, unless onAdShow already sent them.
                    reportEvent("14");
                    if (firstDisplay) {
                        DebugLog.debug(TAG, "First display of baidu banner ads.");
                        firstDisplay = false;
                        reportEvent("05");
                        updateStatus(13);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    showRequested = false;
                    updateStatus(14, "Internal error!");
                }
            }
        });
    }

    /**
     * Integer math with the multiplication first: 720 gives 108 and 1080 gives 162.
     */
    private int calcHeight(int containerWidth) {
        return containerWidth * 3 / 20;
    }

    @Override
    public void destroy() {
        DebugLog.debug(TAG, "The ad closed detach from window ");
        destroyBanner();
    }

    @Override
    public boolean isAvailable() {
        // Availability is decided by BaiduSdkManager against the session's application context,
        // not by this instance's state.
        return BaiduSdkManager.isAvailable(AdSession.appContext);
    }
}
