package com.meizu.comm.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
        // The interstitial and reward video registries pass their own tables to the static helpers
        // below.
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
     * A new adapter for the config's name with setAdData already done, or null.
     */
    public AdPlatform loadBannerPlatform(PlatformConfig config) {
        return create(PLATFORMS, config);
    }

    public String getAvailablePlatforms() {
        return availableNames(PLATFORMS);
    }

    /**
     * A new adapter from a registry's table for the config's name, with setAdData already done;
     * null when the name is unknown or the platform's SDK is not available.
     */
    static <T extends AdProvider> T create(Map<String, Class<? extends T>> platforms, PlatformConfig config) {
        // A null config gives null without any lookup.
        T platform = config == null ? null : create(platforms, keyOf(config.getName()));
        if (platform != null) {
            // Only an adapter that is available gets its config.
            platform.setAdData(config);
        }
        return platform;
    }

    /**
     * The names of a registry's table whose SDK is available, e.g. "[GDT, Toutiao]".
     */
    static <T extends AdProvider> String availableNames(Map<String, Class<? extends T>> platforms) {
        List<String> names = new ArrayList<String>();
        for (String name : platforms.keySet()) {
            // Builds a throwaway instance of every class on each call.
            if (create(platforms, name) != null) {
                names.add(name);
            }
        }
        return names.toString();
    }

    /**
     * A new available adapter, or null; a device without the SDK throws NoClassDefFoundError.
     */
    private static <T extends AdProvider> T create(Map<String, Class<? extends T>> platforms, String key) {
        // A blank name reaches here as null and is logged as "No platform named null".
        Class<? extends T> cls = key == null ? null : platforms.get(key);
        if (cls == null) {
            DebugLog.warn(TAG, "No platform named " + key);
            return null;
        }
        try {
            // Needs a public no-argument constructor. Catching Throwable also turns a
            // NoClassDefFoundError from a missing SDK into null.
            T platform = cls.newInstance();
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
        // "GDT_V2" comes back from IndexedName as "GDT_V", and removing "_V" leaves "GDT".
        if (key != null && key.endsWith("_V")) {
            key = key.substring(0, key.length() - 2);
        }
        return key;
    }
}
