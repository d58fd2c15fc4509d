package com.meizu.comm.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The unified native ad adapters by source name ("Baidu", "GDT", "Toutiao"). Each lookup builds a
 * new adapter, already given its config.
 */
final class UnifiedNativeAdRegistry {
    private static final String TAG = "LYLAds-UnifiedNativeAdRegistry";

    private static final UnifiedNativeAdRegistry INSTANCE = new UnifiedNativeAdRegistry();

    /**
     * Source name to adapter class.
     */
    private static final Map<String, Class<? extends AdPlatform2>> PLATFORMS =
            new LinkedHashMap<String, Class<? extends AdPlatform2>>();

    static {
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
     * Returns a new adapter for the config's name with setAdData already done, or null when the
     * name is unknown or the platform's SDK is not available.
     */
    AdPlatform2 createNativeAd(PlatformConfig config) {
        if (config == null) {
            return null;
        }
        AdPlatform2 platform = create(PlatformRegistry.keyOf(config.getName()));
        if (platform == null) {
            return null;
        }
        platform.setAdData(config);
        return platform;
    }

    /**
     * The names whose SDK is available, joined with ",", e.g. "Baidu,GDT,Toutiao".
     */
    String getAvailablePlatforms() {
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
    private AdPlatform2 create(String key) {
        Class<? extends AdPlatform2> cls = key == null ? null : PLATFORMS.get(key);
        if (cls == null) {
            DebugLog.warn(TAG, "No native platform named " + key);
            return null;
        }
        try {
            AdPlatform2 platform = cls.newInstance();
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
