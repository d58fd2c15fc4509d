/*
 * GDT banner platform built on UnifiedBannerView. loadAd replaces any earlier view on the UI
 * thread and starts a load with a new listener. The listener sets status 11 on the first
 * onADReceive of each load, 12 on no ad, 13 on each exposure and 16 on close. showAd moves the
 * loaded view into the host container, and destroy detaches and releases it.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

public class GdtBannerAd extends AdPlatform {
    private static final String TAG = GdtBannerAd.class.getSimpleName();

    private UnifiedBannerView bannerView;
    /**
     * Set true for each load and cleared by the first onADReceive, so only that call reports "04"
     * and status 11.
     */
    private volatile boolean loadPending = false;

    @Override
    public String getPlatformName() {
        return "GDT";
    }

    @Override
    public void loadAd(@NonNull final Activity activity) {
        final String appKey = getAppKey();
        final String thirdBlockId = getThirdBlockId();
        // Missing credentials end the load with status 12 and a message; no view is created.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(thirdBlockId)) {
            String msg = "NullParams : [appKey=" + appKey + "thirdBlockId=" + thirdBlockId + "]";
            DebugLog.warn(msg);
            updateStatus(12, msg);
            return;
        }

        loadPending = true;
        reportEvent("03");
        updateStatus(10);

        MainThreadExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The earlier view is detached from its parent and destroyed before a new one is
                // built, so the instance holds one view at a time.
                if (bannerView != null) {
                    if (bannerView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                    }
                    bannerView.destroy();
                }

                bannerView = new UnifiedBannerView(activity, getAppKey(), getThirdBlockId(), new GdtBannerListener());
                bannerView.setDownConfirmPolicy(DownAPPConfirmPolicy.Default);
                bannerView.loadAD();
            }
        });
    }

    @Override
    public void showAd(@NonNull final ViewGroup container, @NonNull Activity activity) {
        // Only status 11 allows a show; otherwise it sends status 14 with a message and posts
        // nothing.
        if (getStatus() != 11) {
            DebugLog.warn(TAG, "AD is no ready, but call show()");
            updateStatus(14, "AD is no ready, but call show()");
            return;
        }

        MainThreadExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "14" is reported on each show, and the host is emptied first so the banner fills
                // it alone.
                reportEvent("14");
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(bannerView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    @Override
    public String getSdkVersion() {
        return "4.110.980";
    }

    @Override
    public void destroy() {
        // Returns early when no view exists, so "07" and status 16 are sent once per view.
        if (bannerView == null) {
            return;
        }

        // The view is detached before it is destroyed; nulling the field makes a second destroy a
        // no-op.
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView.destroy();
        bannerView = null;
        reportEvent("07");
        updateStatus(16);
    }

    @Override
    public boolean isAvailable() {
        return GdtSdkChecker.isAvailable(AdSession.appContext);
    }

    class GdtBannerListener implements UnifiedBannerADListener {

        private GdtBannerListener() {
        }

        @Override
        public void onNoAD(AdError error) {
            // Status 12 carries no message; the SDK's code and message reach only the log.
            DebugLog.warn(TAG, "onNoAd : errorCode=" + error.getErrorCode() + ",msg=" + error.getErrorMsg());
            updateStatus(12);
        }

        @Override
        public void onADReceive() {
            DebugLog.debug(TAG, "onADReceiv");
            if (loadPending) {
                loadPending = false;
                reportEvent("04");
                updateStatus(11);
            }
        }

        @Override
        public void onADExposure() {
            DebugLog.debug(TAG, "onADExposure");
            // Reported on every exposure, with no first-display gate like the Baidu platform's.
            reportEvent("05");
            updateStatus(13);
        }

        @Override
        public void onADClosed() {
            DebugLog.debug(TAG, "onADClosed");
            // Reports the close without destroying the view; the view stays in the host until
            // destroy or the next load.
            reportEvent("07");
            updateStatus(16);
        }

        @Override
        public void onADClicked() {
            DebugLog.debug(TAG, "onADClicked");
            reportEvent("06");
            reportClick();
        }

        @Override
        public void onADLeftApplication() {

        }

        @Override
        public void onADOpenOverlay() {

        }

        @Override
        public void onADCloseOverlay() {

        }
    }
}
