/*
 * Wraps one Baidu NativeResponse as a UnifiedNativeAdData that gives the host its title,
 * description, images and a button label, and ties the ad to a host view. bindAdToView checks the
 * container, flattens it, records an impression and sets this object as the click listener on the
 * container and on each supplied click view. onClick then passes the click to the response. Each
 * step goes two ways: as an AdEvent to the listener given at construction, and on the main thread
 * to the host interaction listener stored at bind time.
 */
package com.meizu.comm.core;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.meizu.ads.nativead.NativeAdContainer;
import com.meizu.ads.nativead.UnifiedNativeAd;

import java.util.List;

class BaiduNativeAdData extends NativeAdViewUtils implements View.OnClickListener {
    private NativeResponse nativeResponse;
    private AdListener eventListener;
    /**
     * Saved by the last successful bindAdToView; every view in both lists sends its clicks to
     * onClick.
     */
    private List<View> clickViews, extraClickViews;
    /**
     * Host listener saved by the last successful bindAdToView and notified by onClick; before any
     * bind it is null, and the notify helpers then do nothing.
     */
    private UnifiedNativeAd.NativeAdInteractionListener clickListener;


    public BaiduNativeAdData(AdListener listener, NativeResponse response) {
        this.eventListener = listener;
        this.nativeResponse = response;
    }

    @Override public List<String> getImageUrlList() {
        // Returns null rather than an empty list when there is no response, while the string
        // getters return "".
        return nativeResponse == null ? null : nativeResponse.getMultiPicUrls();
    }

    @Override public String getImageUrl() {
        return nativeResponse == null ? "" : nativeResponse.getImageUrl();
    }

    @Override public String getIconUrl() {
        return nativeResponse == null ? "" : nativeResponse.getIconUrl();
    }

    @Override public String getTitle() {
        return nativeResponse == null ? "" : nativeResponse.getTitle();
    }

    @Override public String getDescription() {
        return nativeResponse == null ? "" : nativeResponse.getDesc();
    }

    @Override public String getActionText() {
        // The label depends on whether the response is an app download: "立即下载" for downloads,
        // otherwise "查看详情".
        return nativeResponse == null ? "" : (nativeResponse.isDownloadApp() ? "立即下载" : "查看详情");
    }

    @Override public Bitmap getAdLogo() {
        return null;
    }

    /**
     * 物料类型：NORMAL 返回 1，VIDEO 返回 4，其他返回 0
     */
    @Override public int getAdType() {
        int type = 0;
        if (nativeResponse != null) {
            NativeResponse.MaterialType adType = nativeResponse.getMaterialType();
            if (NativeResponse.MaterialType.NORMAL.equals(adType)) {
                type = 1;
            } else if (NativeResponse.MaterialType.VIDEO.equals(adType)) {
                type = 4;
            }
        }
        return type;
    }

    @Override
    public void bindAdToView(NativeAdContainer container, List<View> clickViews, List<View> extraClickViews,
                             UnifiedNativeAd.NativeAdInteractionListener listener) {
        // Nothing is bound here; the error goes to the event listener as AdEvent type -1 and to
        // the host listener, both with code 4001.
        if (container == null || !container.isShown()) {
            if (eventListener != null) {
                eventListener.onEvent(new AdEvent(-1, this, new AdError(4001, "Native ads view container is null or invisible.")));
            }
            notifyError(listener, new AdError(4001, "Native ads view container is null or invisible."));
            return;
        }

        // A container with no children gives the response nothing to show, so binding stops with
        // the same code 4001.
        if (container.getChildCount() <= 0) {
            if (eventListener != null) {
                eventListener.onEvent(new AdEvent(-1, this, new AdError(4001, "The ads view container has not children.")));
            }
            notifyError(listener, new AdError(4001, "The ads view container has not children."));
            return;
        }

        if (nativeResponse != null) {
            // The return value is ignored, so binding goes on even if flattening threw.
            flattenContainer(container);
            container.setOnClickListener(this);
            if (eventListener != null) {
                // Order matters: type 3 is sent before recordImpression and type 4 after it; with
                // BaiduNativeAdapter as listener, NativeAdPlatform.onEvent reports "14" for type
                // 3, and reports "05" and forwards for type 4.
                eventListener.onEvent(new AdEvent(3, this));
            }
            nativeResponse.recordImpression(container);
            if (eventListener != null) {
                eventListener.onEvent(new AdEvent(4, this));
            }
            notifyShow(listener);
            this.clickViews = clickViews;
            this.extraClickViews = extraClickViews;
            this.clickListener = listener;
            // 轮番监听相关的视图是否被点击
            if (clickViews != null) {
                for (View v : clickViews) {
                    v.setOnClickListener(this);
                }
            }
            if (extraClickViews != null) {
                for (View v : extraClickViews) {
                    v.setOnClickListener(this);
                }
            }
        } else {
            // With a null response only the host listener is told; no AdEvent is sent on this
            // path.
            notifyError(listener, new AdError(-1, "Unknown error!"));
        }
    }



    @Override public void onClick(View v) {
        if (nativeResponse != null) {
            // The response handles the click on the tapped view; the type 5 event then makes
            // NativeAdPlatform report "06" and forward the click.
            nativeResponse.handleClick(v);
            if (eventListener != null) {
                eventListener.onEvent(new AdEvent(5, this, v));
            }
            notifyClick(clickListener);
        } else {
            DebugLog.error("The ad view is clicked, but the ad data instance is null.");
            if (eventListener != null) {
                eventListener.onEvent(new AdEvent(-1, this, new AdError(-1, "Unknown error!")));
            }
            notifyError(clickListener, new AdError(-1, "Unknown error!"));
        }
    }
}
