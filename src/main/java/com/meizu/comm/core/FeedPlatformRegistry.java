package com.meizu.comm.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The splash adapters by platform name ("Baidu", "GDT", "Toutiao", "Sigmob"). Each lookup builds a
 * new adapter, already given its config.
 */
public final class FeedPlatformRegistry {
    private static final String TAG = "LYLAds-FeedPlatformRegistry";

    private static final FeedPlatformRegistry INSTANCE = new FeedPlatformRegistry();

    /**
     * Platform name to adapter class; each adapter is added with its job.
     */
    private static final Map<String, Class<? extends SplashAdBase>> PLATFORMS =
            new LinkedHashMap<String, Class<? extends SplashAdBase>>();

    static {
        PLATFORMS.put("Baidu", BaiduSplashAd.class);
        PLATFORMS.put("GDT", GdtSplashAd.class);
        PLATFORMS.put("Toutiao", ToutiaoSplashAd.class);
        PLATFORMS.put("Sigmob", SigmobSplashAd.class);
    }

    private FeedPlatformRegistry() {
    }

    public static FeedPlatformRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new adapter for the config's name with setAdData already done, or null when the
     * name is unknown or the platform's SDK is not available.
     */
    public SplashAdBase createPlatform(PlatformConfig config) {
        if (config == null) {
            return null;
        }
        SplashAdBase platform = create(PlatformRegistry.keyOf(config.getName()));
        if (platform == null) {
            return null;
        }
        platform.setAdData(config);
        return platform;
    }

    /**
     * The names whose SDK is available, joined with ",", e.g. "Baidu,GDT,Toutiao,Sigmob".
     */
    public String getAvailablePlatforms() {
        StringBuilder names = new StringBuilder();
        for (String name : PLATFORMS.keySet()) {
            if (create(name) != null) {
                names.append(names.length() == 0 ? "" : ",").append(name);
            }
        }
        return names.toString();
    }

    /**
     * A new available adapter, or null; a device without the SDK throws NoClassDefFoundError.
     */
    private SplashAdBase create(String key) {
        Class<? extends SplashAdBase> cls = key == null ? null : PLATFORMS.get(key);
        if (cls == null) {
            DebugLog.warn(TAG, "No splash platform named " + key);
            return null;
        }
        try {
            SplashAdBase platform = cls.newInstance();
            if (platform.isAvailable()) {
                return platform;
            }
            DebugLog.warn(TAG, key + " is not available");
        } catch (Throwable t) {
            DebugLog.warn(TAG, "Can't create " + key + ": " + t);
        }
        return null;
    }
}
