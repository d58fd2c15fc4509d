/*
 * Reports whether the GDT ad SDK can be used. It needs seven GDT ad classes on the classpath and,
 * when a context is given, the gdt_plugin/gdtadv2.jar asset. Only a positive answer is cached, so
 * a false result is checked again on the next call.
 */
package com.meizu.comm.core;

import android.content.Context;

public class GdtSdkChecker {
    private static volatile boolean available = false;

    /**
     * Check whether GDT sdk is available.
     *
     * @return true if GDT sdk is available.
     */
    public static boolean isAvailable(Context context) {
        if (!available) {
            synchronized (GdtSdkChecker.class) {
                if (!available) {
                    // The && chain stops at the first missing class. For example, if
                    // UnifiedBannerView is absent, the later class checks and the asset check
                    // never run.
                    available = ClassChecker.isClassAvailable("com.qq.e.ads.rewardvideo.RewardVideoAD")
                            && ClassChecker.isClassAvailable("com.qq.e.ads.banner2.UnifiedBannerView")
                            && ClassChecker.isClassAvailable("com.qq.e.ads.banner.BannerView")
                            && ClassChecker.isClassAvailable("com.qq.e.ads.interstitial.InterstitialAD")
                            && ClassChecker.isClassAvailable("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")
                            && ClassChecker.isClassAvailable("com.qq.e.ads.splash.SplashAD")
                            && ClassChecker.isClassAvailable("com.qq.e.ads.nativ.NativeUnifiedAD");
                    // A null context skips the asset lookup, so the class checks alone can make
                    // available true.
                    if (context != null) {
                        if (available) {
                            available = available && CommonUtils.assetExists(context, "gdt_plugin/gdtadv2.jar");
                        }
                    }
                }
            }
        }

        return available;
    }
}
