package com.meizu.comm.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The banner adapters by platform name ("Baidu", "GDT", "Toutiao"). Each lookup builds a new
 * adapter, already given its config.
 */
public final class PlatformRegistry {
    private static final String TAG = "LYLAds-PlatformRegistry";

    private static final PlatformRegistry INSTANCE = new PlatformRegistry();

    /**
     * Platform name to adapter class.
     */
    private static final Map<String, Class<? extends AdPlatform>> PLATFORMS =
            new LinkedHashMap<String, Class<? extends AdPlatform>>();

    static {
        PLATFORMS.put("Baidu", BaiduBannerAd.class);
        PLATFORMS.put("GDT", GdtBannerAd.class);
        PLATFORMS.put("Toutiao", ToutiaoBannerAd.class);
    }

    private PlatformRegistry() {
    }

    public static PlatformRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new adapter for the config's name with setAdData already done, or null when the
     * name is unknown or the platform's SDK is not available.
     */
    public AdPlatform loadBannerPlatform(PlatformConfig config) {
        if (config == null) {
            return null;
        }
        AdPlatform platform = create(keyOf(config.getName()));
        if (platform == null) {
            return null;
        }
        platform.setAdData(config);
        return platform;
    }

    /**
     * The names whose SDK is available, joined with ",", e.g. "Baidu,GDT,Toutiao".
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
    private AdPlatform create(String key) {
        Class<? extends AdPlatform> cls = key == null ? null : PLATFORMS.get(key);
        if (cls == null) {
            DebugLog.warn(TAG, "No banner platform named " + key);
            return null;
        }
        try {
            AdPlatform platform = cls.newInstance();
            if (platform.isAvailable()) {
                return platform;
            }
            DebugLog.warn(TAG, key + " is not available");
        } catch (Throwable t) {
            DebugLog.warn(TAG, "Can't create " + key + ": " + t);
        }
        return null;
    }

    /**
     * The table key of a config name: "GDT_V2" and "GDT2" give "GDT"; null or "" gives null.
     */
    static String keyOf(String name) {
        String key = new IndexedName(name).getName();
        if (key != null && key.endsWith("_V")) {
            key = key.substring(0, key.length() - 2);
        }
        return key;
    }
}
