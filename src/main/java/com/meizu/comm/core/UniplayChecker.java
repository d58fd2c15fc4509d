/*
 * Reports whether the Uniplay SDK can be used: four SDK classes must load and, when a context is
 * given, two image assets must exist.
 */
package com.meizu.comm.core;

import android.content.Context;

public class UniplayChecker {
    private static volatile boolean available = false;

    public static boolean isAvailable(Context context) {
        if (!available) {
            synchronized (UniplayChecker.class) {
                if (!available) {
                    available = ClassChecker.isClassAvailable("com.uniplay.adsdk.AdView")
                            && ClassChecker.isClassAvailable("com.uniplay.adsdk.InterstitialAd")
                            && ClassChecker.isClassAvailable("com.uniplay.adsdk.AdNative")
                            && ClassChecker.isClassAvailable("com.uniplay.adsdk.VideoAd");
                    // With a null context the asset check is skipped, so true can be cached from
                    // the classes alone, and later calls with a context will not check the assets.
                    if (context != null) {
                        available = available && CommonUtils.assetExists(context, "uniplayad_close.png")
                                && CommonUtils.assetExists(context, "uniplayad_sound.png");
                    }
                }
            }
        }
        return available;
    }
}
