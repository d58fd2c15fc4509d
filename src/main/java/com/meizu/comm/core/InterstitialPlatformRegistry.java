package com.meizu.comm.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The interstitial adapters by the platform name each sends with its "shown" event ("Baidu",
 * "GDT", "Mintegral", "Mintegral_CY", "Oneway", "Sigmob", "Toutiao", "Toutiao_CY", "Toutiao_YS",
 * "Uniplay"). Each lookup builds a new adapter, already given its config.
 */
public final class InterstitialPlatformRegistry {
    private static final InterstitialPlatformRegistry INSTANCE = new InterstitialPlatformRegistry();

    /**
     * Platform name to adapter class.
     */
    private static final Map<String, Class<? extends AbstractAdapter>> PLATFORMS =
            new LinkedHashMap<String, Class<? extends AbstractAdapter>>();

    static {
        // Insertion order is the order of the names in getAvailablePlatforms.
        PLATFORMS.put("Baidu", BaiduInterstitialAdapter.class);
        PLATFORMS.put("GDT", GdtInterstitialAdapter.class);
        PLATFORMS.put("Mintegral", MintegralInterstitial.class);
        PLATFORMS.put("Mintegral_CY", MintegralVideoInterstitial.class);
        PLATFORMS.put("Oneway", OnewayInterstitial.class);
        PLATFORMS.put("Sigmob", SigmobInterstitial.class);
        PLATFORMS.put("Toutiao", ToutiaoInterstitialAd.class);
        PLATFORMS.put("Toutiao_CY", ToutiaoFullScreenVideoAd.class);
        PLATFORMS.put("Toutiao_YS", ToutiaoNativeAdapter.class);
        PLATFORMS.put("Uniplay", UniplayInterstitialAdapter.class);
    }

    private InterstitialPlatformRegistry() {
    }

    public static InterstitialPlatformRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * A new adapter for the config's name with setAdData already done, or null.
     */
    public AbstractAdapter createPlatform(PlatformConfig config) {
        // The name goes through PlatformRegistry.keyOf, so "GDT_V2" finds the "GDT" class.
        return PlatformRegistry.create(PLATFORMS, config);
    }

    public String getAvailablePlatforms() {
        // Builds one adapter of each class to test availability, and does so on every call.
        return PlatformRegistry.availableNames(PLATFORMS);
    }
}
