package com.meizu.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.meizu.comm.core.SplashAdStrategy;

/**
 * Splash ad of one block. The constructor starts everything: the config is loaded, a platform is
 * chosen and its ad is shown over the container.
 */
public class SplashAd {

    public SplashAd(Activity activity, ViewGroup container, String blockId, SplashAdListener listener) {
        // Nothing is kept on this object, so there is no later load or show call.
        SplashAdStrategy.getInstance().loadSplash(activity, container, null, blockId, listener);
    }
}
