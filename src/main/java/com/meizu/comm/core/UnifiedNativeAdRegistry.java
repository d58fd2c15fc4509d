package com.meizu.comm.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The unified native ad adapters by source name ("Baidu", "GDT", "Toutiao"). Each lookup builds a
 * new adapter, already given its config.
 */
final class UnifiedNativeAdRegistry {
    /**
     * Built before PLATFORMS is filled by static initialization order, so the constructor must not
     * read PLATFORMS.
     */
    private static final UnifiedNativeAdRegistry INSTANCE = new UnifiedNativeAdRegistry();

    /**
     * Source name to adapter class.
     */
    private static final Map<String, Class<? extends NativeAdPlatform>> PLATFORMS =
            new LinkedHashMap<String, Class<? extends NativeAdPlatform>>();

    static {
        // Keys must match the source names in the config exactly; no other names are registered.
        PLATFORMS.put("Baidu", BaiduNativeAdapter.class);
        PLATFORMS.put("GDT", GdtUnifiedNativeAd.class);
        PLATFORMS.put("Toutiao", TtUnifiedNativeAd.class);
    }

    private UnifiedNativeAdRegistry() {
    }

    static UnifiedNativeAdRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * A new adapter for the config's name with setAdData already done, or null.
     */
    NativeAdPlatform createNativeAd(PlatformConfig config) {
        // Each call yields a different adapter instance; nothing is cached here.
        return PlatformRegistry.create(PLATFORMS, config);
    }

    String getAvailablePlatforms() {
        return PlatformRegistry.availableNames(PLATFORMS);
    }
}
