package com.meizu.comm.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The splash adapters by platform name ("Baidu", "GDT", "Toutiao", "Sigmob"). Each lookup builds a
 * new adapter, already given its config.
 */
public final class SplashPlatformRegistry {
    /**
     * Built before PLATFORMS is filled by static initialization order, so the constructor must not
     * read PLATFORMS.
     */
    private static final SplashPlatformRegistry INSTANCE = new SplashPlatformRegistry();

    /**
     * Platform name to adapter class.
     */
    private static final Map<String, Class<? extends SplashAdBase>> PLATFORMS =
            new LinkedHashMap<String, Class<? extends SplashAdBase>>();

    static {
        // Keys are the platform names as they appear in the config; lookups match them exactly.
        PLATFORMS.put("Baidu", BaiduSplashAd.class);
        PLATFORMS.put("GDT", GdtSplashAd.class);
        PLATFORMS.put("Toutiao", ToutiaoSplashAd.class);
        PLATFORMS.put("Sigmob", SigmobSplashAd.class);
    }

    private SplashPlatformRegistry() {
    }

    public static SplashPlatformRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * A new adapter for the config's name with setAdData already done, or null.
     */
    public SplashAdBase createPlatform(PlatformConfig config) {
        // Each call yields a different adapter instance, so callers must not expect to share state
        // between lookups.
        return PlatformRegistry.create(PLATFORMS, config);
    }

    public String getAvailablePlatforms() {
        return PlatformRegistry.availableNames(PLATFORMS);
    }
}
