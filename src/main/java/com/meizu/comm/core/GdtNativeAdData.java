/*
 * Presents one NativeUnifiedADData through the NativeAdViewUtils getters and binds it to a
 * caller's container. Each getter returns the SDK field, or an empty string or null when the data
 * is null. bindAdToView first validates the container and data. It then makes the SDK's own
 * container wrap the caller's first child, adds the click views, and sends AdEvent 3. Finally it
 * registers an SDK listener that forwards exposure, click and error to the owning AdListener (as
 * AdEvent 4, 5 and -1) and to the interaction listener.
 */
package com.meizu.comm.core;

import android.graphics.Bitmap;
import android.view.View;

import com.meizu.ads.nativead.NativeAdContainer;
import com.meizu.ads.nativead.UnifiedNativeAd;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

class GdtNativeAdData extends NativeAdViewUtils {

    /**
     * Owner that receives the AdEvents built here, each carrying this object; the loader that
     * created this object passes itself.
     */
    private AdListener listener;
    private NativeUnifiedADData gdtData;

    GdtNativeAdData(AdListener listener, NativeUnifiedADData data) {
        this.listener = listener;
        this.gdtData = data;
    }

    /**
     * Lets the loader reach the SDK object so it can call destroy and resume on it.
     */
    NativeUnifiedADData getNativeData() {
        return gdtData;
    }

    @Override
    public List<String> getImageUrlList() {
        // Returns null, not an empty list, when there is no data.
        List<String> urlList = null;
        if (null != gdtData) {
            urlList = gdtData.getImgList();
        }
        return urlList;
    }

    @Override
    public String getImageUrl() {
        String imgUrl = "";
        if (null != gdtData) {
            imgUrl = gdtData.getImgUrl();
        }
        return imgUrl;
    }

    @Override
    public String getIconUrl() {
        String iconUrl = "";
        if (null != gdtData) {
            iconUrl = gdtData.getIconUrl();
        }
        return iconUrl;
    }

    @Override
    public String getTitle() {
        String title = "";
        if (null != gdtData) {
            title = gdtData.getTitle();
        }
        return title;
    }

    @Override
    public String getDescription() {
        String desc = "";
        if (null != gdtData) {
            desc = gdtData.getDesc();
        }
        return desc;
    }

    @Override
    public String getActionText() {
        // Always the same "view details" text, whatever the ad.
        return "查看详情";
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public int getAdType() {
        // Maps the SDK pattern type to this library's type: 1→2, 2→4, 3→3, 4→1. Any other value,
        // or no data, gives 0.
        int type = 0;
        if (null != gdtData) {
            switch (gdtData.getAdPatternType()) {
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 4;
                    break;
                case 3:
                    type = 3;
                    break;
                case 4:
                    type = 1;
                    break;
                default:
            }
        }
        return type;
    }

    @Override
    public void bindAdToView(NativeAdContainer container, List<View> mustClickView,
                             List<View> observeClickView, final UnifiedNativeAd.NativeAdInteractionListener interactionListener) {
        // The container must be non-null and currently shown; otherwise the last branch reports
        // 4001 to both listeners.
        if (null != container && container.isShown()) {
            if (container.getChildCount() <= 0) {
                if (null != listener) {
                    listener.onEvent(new AdEvent(-1, this,
                            new AdError(4001,
                                    "The ads view container has not children.")));
                }
                notifyError(interactionListener,
                        new AdError(4001,
                                "The ads view container has not children."));
            } else if (null == gdtData) {
                if (null != listener) {
                    listener.onEvent(new AdEvent(-1, this,
                            new AdError(-1, "Unknown error!")));
                }
                notifyError(interactionListener,
                        new AdError(-1, "Unknown error!"));
            } else {
                // 处理容器嵌套的问题
                View childView = container.getChildAt(0);
                com.qq.e.ads.nativ.widget.NativeAdContainer actualContainer;
                // When isGdtContainer rejects the first child, all views are removed and only that
                // child is moved into a new SDK container. Other children are dropped; for
                // example, children [image, text] become [SDK container[image]].
                if (!isGdtContainer(childView)) {
                    DebugLog.debug("不是GDTADContainer, 添加...");
                    container.removeAllViews();
                    actualContainer = new com.qq.e.ads.nativ.widget.NativeAdContainer(container.getContext());
                    actualContainer.addView(childView);
                    container.addView(actualContainer);
                } else {
                    DebugLog.debug("已经是GDTADContainer, 不进行操作...");
                    actualContainer = (com.qq.e.ads.nativ.widget.NativeAdContainer) childView;
                }
                // mustClickView is changed in place: the SDK container is appended, then every
                // observeClickView entry. If mustClickView is null, observeClickView is ignored
                // and null goes to the SDK.
                if (null != mustClickView) {
                    mustClickView.add(actualContainer);
                    if (null != observeClickView) {
                        mustClickView.addAll(observeClickView);
                    }
                }
                if (null != listener) {
                    // Type 3 is sent before the SDK bind call, so the owner hears of the bind even
                    // if the SDK later reports an error.
                    listener.onEvent(new AdEvent(3, this));
                }
                gdtData.bindAdToView(container.getContext(), actualContainer, null, mustClickView);
                gdtData.setNativeAdEventListener(new NativeADEventListener() {
                    @Override
                    public void onADExposed() {
                        DebugLog.info("MeiZuAds_UnifiedGDTNativeAdData", "开始展示！");
                        if (null != listener) {
                            listener.onEvent(new AdEvent(4, GdtNativeAdData.this));
                        }
                        notifyShow(interactionListener);
                    }

                    @Override
                    public void onADClicked() {
                        DebugLog.info("MeiZuAds_UnifiedGDTNativeAdData", "点击了广告！");
                        if (null != listener) {
                            listener.onEvent(new AdEvent(5, GdtNativeAdData.this));
                        }
                        notifyClick(interactionListener);
                    }

                    @Override
                    public void onADError(com.qq.e.comm.util.AdError adError) {
                        DebugLog.info("MeiZuAds_UnifiedGDTNativeAdData", "出错了！");
                        if (null != listener) {
                            listener.onEvent(new AdEvent(-1, GdtNativeAdData.this,
                                    new AdError(adError.getErrorCode(), adError.getErrorMsg())));
                        }
                        notifyError(interactionListener,
                                new AdError(adError.getErrorCode(), adError.getErrorMsg()));
                    }

                    @Override
                    public void onADStatusChanged() {
                        DebugLog.info("MeiZuAds_UnifiedGDTNativeAdData", "状态变化！");
                    }
                });
            }
        } else {
            if (null != listener) {
                listener.onEvent(new AdEvent(-1, this,
                        new AdError(4001,
                                "Native ads view container is null or invisible.")));
            }
            notifyError(interactionListener,
                    new AdError(4001,
                            "Native ads view container is null or invisible."));
        }
    }
}
