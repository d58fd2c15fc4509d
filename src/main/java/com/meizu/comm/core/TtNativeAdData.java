/*
 * Presents one TTFeedAd through the NativeAdViewUtils getters and binds it to a caller's
 * container. The constructor copies the URLs of valid images once, so the image getters read that
 * list. The other getters read the feed ad directly, falling back to empty strings or null.
 * bindAdToView flattens the container, sends AdEvent 3 and registers the caller's views with the
 * SDK. The SDK's show and click callbacks are then forwarded to the owner as AdEvent 4 and 5 and
 * to the interaction listener.
 */
package com.meizu.comm.core;

import android.graphics.Bitmap;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.meizu.ads.nativead.NativeAdContainer;
import com.meizu.ads.nativead.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

class TtNativeAdData extends NativeAdViewUtils{

    private AdListener listener;
    private TTFeedAd ttFeedAd;
    /**
     * Null when the feed ad or its image list is null; otherwise the valid images' URLs in SDK
     * order, possibly empty.
     */
    private List<String> imageUrls;

    TtNativeAdData(AdListener listener, TTFeedAd feedAd) {
        this.listener = listener;
        this.ttFeedAd = feedAd;
        if (null != feedAd) {
            List<TTImage> ttImages = feedAd.getImageList();
            if (null != ttImages) {
                imageUrls = new ArrayList<>();
                for (TTImage image : ttImages) {
                    if (image.isValid()) {
                        imageUrls.add(image.getImageUrl());
                    }
                }
            }
        }
    }

    @Override
    public List<String> getImageUrlList() {
        return imageUrls;
    }

    @Override
    public String getImageUrl() {
        // Returns the first valid image URL, or an empty string when the list is null or empty.
        String imageUrl = "";
        if (null != imageUrls && imageUrls.size() != 0) {
            imageUrl = imageUrls.get(0);
        }
        return imageUrl;
    }

    @Override
    public String getIconUrl() {
        String iconUrl = "";
        if (null != ttFeedAd) {
            TTImage icon = ttFeedAd.getIcon();
            // An invalid or missing icon yields an empty string.
            if (null != icon && icon.isValid()) {
                iconUrl = ttFeedAd.getIcon().getImageUrl();
            }
        }
        return iconUrl;
    }

    @Override
    public String getTitle() {
        String title = "";
        if (null != ttFeedAd) {
            title = ttFeedAd.getTitle();
        }
        return title;
    }

    @Override
    public String getDescription() {
        String desc = "";
        if (null != ttFeedAd) {
            desc = ttFeedAd.getDescription();
        }
        return desc;
    }

    @Override
    public String getActionText() {
        // Interaction type 4 gives the "download now" text and 5 gives the "call" text; any other
        // type keeps "view details".
        String actionText = "查看详情";
        if (null != ttFeedAd) {
            switch (ttFeedAd.getInteractionType()) {
                case 4:
                    actionText = "立即下载";
                    break;
                case 5:
                    actionText = "拨打电话";
                    break;
            }
        }
        return actionText;
    }

    @Override
    public Bitmap getAdLogo() {
        Bitmap logo = null;
        if (null != ttFeedAd) {
            logo = ttFeedAd.getAdLogo();
        }
        return logo;
    }

    @Override
    public int getAdType() {
        // Maps SDK image mode to this library's type: 2→2, 3→1, 4→3, 5→4. Any other mode, or no
        // feed ad, gives 0.
        int type = 0;
        if (null != ttFeedAd) {
            switch (ttFeedAd.getImageMode()) {
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 1;
                    break;
                case 4:
                    type = 3;
                    break;
                case 5:
                    type = 4;
                    break;
            }
        }
        return type;
    }

    @Override
    public void bindAdToView(NativeAdContainer container, List<View> mustClickView,
                             List<View> observeClickView, final UnifiedNativeAd.NativeAdInteractionListener interactionListener) {
            // The container must be non-null and shown; otherwise both listeners get error 4001.
            if (null != container && container.isShown()) {
                if (container.getChildCount() <= 0) {
                    if (null != listener) {
                        listener.onEvent(new AdEvent(-1, this,
                                new AdError(4001, "The ads view container has not children.")));
                    }
                    notifyError(interactionListener, new AdError(4001,
                            "The ads view container has not children."));
                } else if (null != ttFeedAd) {
                    // 先处理容器的问题
                    flattenContainer(container);
                    if (null != listener) {
                        listener.onEvent(new AdEvent(3, this));
                    }
                    // Both view lists go to the SDK unchanged. Both click callbacks send the same
                    // type 5 event carrying the clicked view.
                    ttFeedAd.registerViewForInteraction(container, mustClickView, observeClickView, new TTNativeAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, TTNativeAd ad) {
                                    listener.onEvent(new AdEvent(5,
                                            TtNativeAdData.this, view));
                                    notifyClick(interactionListener);
                                }

                                @Override
                                public void onAdCreativeClick(View view, TTNativeAd ad) {
                                    listener.onEvent(new AdEvent(5,
                                            TtNativeAdData.this, view));
                                    notifyClick(interactionListener);
                                }

                                @Override
                                public void onAdShow(TTNativeAd ad) {
                                    listener.onEvent(new AdEvent(4, TtNativeAdData.this));
                                    notifyShow(interactionListener);
                                }
                            });
                } else {
                    // With no feed ad, only the interaction listener is told; the owner gets no
                    // event.
                    notifyError(interactionListener, new AdError(-1, "Unknown error!"));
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
