package com.meizu.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The app's view for one native ad; it wraps the ad's view.
 */
public class NativeAdContainer extends FrameLayout {
    /**
     * Only a Context constructor exists, so the container is made in code rather than from a
     * layout file.
     */
    public NativeAdContainer(Context context) {
        super(context);
    }
}
