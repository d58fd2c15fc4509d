package com.meizu.comm.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reward video adapters by source name ("Baidu", "GDT", "Mintegral", "Oneway", "Sigmob",
 * "Toutiao", "Uniplay"). Each lookup builds a new adapter, already given its config, and keeps it
 * for the lifecycle calls.
 */
public final class SplashPlatformRegistry {
    private static final String TAG = "LYLAds-SplashPlatformRegistry";

    private static final SplashPlatformRegistry INSTANCE = new SplashPlatformRegistry();

    /**
     * Source name to adapter class.
     */
    private static final Map<String, Class<? extends BaseRewardAdapter>> PLATFORMS =
            new LinkedHashMap<String, Class<? extends BaseRewardAdapter>>();

    static {
        PLATFORMS.put("Baidu", BaiduRewardAdapter.class);
        PLATFORMS.put("GDT", GdtRewardAdapter.class);
        PLATFORMS.put("Mintegral", MintegralRewardAdapter.class);
        PLATFORMS.put("Oneway", OnewayVideo.class);
        PLATFORMS.put("Sigmob", SigmobVideo.class);
        PLATFORMS.put("Toutiao", ToutiaoVideo.class);
        PLATFORMS.put("Uniplay", UniplayVideo.class);
    }

    /**
     * Created on worker threads, walked on the main thread.
     */
    private final List<BaseRewardAdapter> adapters = new CopyOnWriteArrayList<BaseRewardAdapter>();

    private SplashPlatformRegistry() {
    }

    public static SplashPlatformRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new adapter for the config's name with setAdData already done, or null when the
     * name is unknown or the platform's SDK is not available.
     */
    public BaseRewardAdapter createAdapter(PlatformConfig config) {
        if (config == null) {
            return null;
        }
        BaseRewardAdapter adapter = create(PlatformRegistry.keyOf(config.getName()));
        if (adapter == null) {
            return null;
        }
        adapter.setAdData(config);
        adapters.add(adapter);
        return adapter;
    }

    /**
     * The names whose SDK is available, e.g. "[GDT, Toutiao]".
     */
    public String getVideoPlatformNames() {
        List<String> names = new ArrayList<String>();
        for (String name : PLATFORMS.keySet()) {
            if (create(name) != null) {
                names.add(name);
            }
        }
        return names.toString();
    }

    public void pauseAll() {
        for (BaseRewardAdapter adapter : adapters) {
            if (adapter instanceof ResumableAd) {
                ((ResumableAd) adapter).pause();
            }
        }
    }

    public void resumeAll() {
        for (BaseRewardAdapter adapter : adapters) {
            if (adapter instanceof ResumableAd) {
                ((ResumableAd) adapter).resume();
            }
        }
    }

    public void destroyAll() {
        for (BaseRewardAdapter adapter : adapters) {
            adapter.setExpanded(true);
        }
    }

    /**
     * A new available adapter, or null; a device without the SDK throws NoClassDefFoundError.
     */
    private BaseRewardAdapter create(String key) {
        Class<? extends BaseRewardAdapter> cls = key == null ? null : PLATFORMS.get(key);
        if (cls == null) {
            DebugLog.warn(TAG, "No reward video platform named " + key);
            return null;
        }
        try {
            BaseRewardAdapter adapter = cls.newInstance();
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
