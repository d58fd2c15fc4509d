package com.meizu.comm.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The interstitial adapters by the platform name each sends with its "shown" event ("Baidu",
 * "GDT", "Mintegral", "Mintegral_CY", "Oneway", "Sigmob", "Toutiao", "Toutiao_CY", "Toutiao_YS",
 * "Uniplay"). Each lookup builds a new adapter, already given its config.
 */
public final class NativePlatformRegistry {
    private static final String TAG = "LYLAds-NativePlatformRegistry";

    private static final NativePlatformRegistry INSTANCE = new NativePlatformRegistry();

    /**
     * Platform name to adapter class; each adapter is added with its job.
     */
    private static final Map<String, Class<? extends AbstractAdapter>> PLATFORMS =
            new LinkedHashMap<String, Class<? extends AbstractAdapter>>();

    static {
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

    private NativePlatformRegistry() {
    }

    public static NativePlatformRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new adapter for the config's name with setAdData already done, or null when the
     * name is unknown or the platform's SDK is not available.
     */
    public AbstractAdapter createPlatform(PlatformConfig config) {
        if (config == null) {
            return null;
        }
        AbstractAdapter adapter = create(PlatformRegistry.keyOf(config.getName()));
        if (adapter == null) {
            return null;
        }
        adapter.setAdData(config);
        return adapter;
    }

    /**
     * The names whose SDK is available, e.g. "[Mintegral, Toutiao_YS]".
     */
    public String getAvailablePlatforms() {
        List<String> names = new ArrayList<String>();
        for (String name : PLATFORMS.keySet()) {
            if (create(name) != null) {
                names.add(name);
            }
        }
        return names.toString();
    }

    /**
     * A new available adapter, or null; a device without the SDK throws NoClassDefFoundError.
     */
    private AbstractAdapter create(String key) {
        Class<? extends AbstractAdapter> cls = key == null ? null : PLATFORMS.get(key);
        if (cls == null) {
            DebugLog.warn(TAG, "No interstitial platform named " + key);
            return null;
        }
        try {
            AbstractAdapter adapter = cls.newInstance();
            if (adapter.isAvailable()) {
                return adapter;
            }
            DebugLog.warn(TAG, key + " is not available");
        } catch (Throwable t) {
            DebugLog.warn(TAG, "Can't create " + key + ": " + t);
        }
        return null;
    }
}
