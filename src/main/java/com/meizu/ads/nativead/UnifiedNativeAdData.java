package com.meizu.ads.nativead;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

/**
 * One loaded native ad: its texts and images, and binding to the app's container.
 */
public interface UnifiedNativeAdData {
    List<String> getImageUrlList();

    String getImageUrl();

    String getIconUrl();

    String getTitle();

    String getDescription();

    String getActionText();

    Bitmap getAdLogo();

    int getAdType();

    /**
     * Events of the bound ad (show, click, error) go to listener.
     */
    void bindAdToView(NativeAdContainer container, List<View> clickViews, List<View> extraClickViews,
                      UnifiedNativeAd.NativeAdInteractionListener listener);
}
