package com.meizu.comm.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reward video adapters by source name ("Baidu", "GDT", "Mintegral", "Oneway", "Sigmob",
 * "Toutiao", "Uniplay"). Each lookup builds a new adapter, already given its config, and keeps it
 * for the lifecycle calls.
 */
public final class RewardVideoPlatformRegistry {
    private static final RewardVideoPlatformRegistry INSTANCE = new RewardVideoPlatformRegistry();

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

    private RewardVideoPlatformRegistry() {
    }

    public static RewardVideoPlatformRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * A new adapter for the config's name with setAdData already done, or null; it is kept for the
     * lifecycle calls.
     */
    public BaseRewardAdapter createAdapter(PlatformConfig config) {
        // An unavailable or unknown platform gives null and is not kept.
        BaseRewardAdapter adapter = PlatformRegistry.create(PLATFORMS, config);
        if (adapter != null) {
            // Adapters are only ever added here, so the lifecycle calls reach every adapter
            // created so far.
            adapters.add(adapter);
        }
        return adapter;
    }

    public String getVideoPlatformNames() {
        return PlatformRegistry.availableNames(PLATFORMS);
    }

    public void pauseAll() {
        // CopyOnWriteArrayList iterates a snapshot. Adapters added during the walk are skipped,
        // and no ConcurrentModificationException is thrown.
        for (BaseRewardAdapter adapter : adapters) {
            // Adapters that do not implement ResumableAd are passed over.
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
            // Passes true to setExpanded on each adapter and leaves every adapter in the list.
            adapter.setExpanded(true);
        }
    }
}
