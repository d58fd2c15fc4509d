/*
 * Builds, from a config's blocks, one interstitial adapter per distinct platform id, plus the
 * platform ids each block may use. An id shared by blocks gets one adapter, made when first seen;
 * an id whose adapter can't be made is left out of that block and retried for later blocks.
 */
package com.meizu.comm.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The interstitial adapters of a config, one per platform id, and the platform ids of each block.
 */
final class InterstitialAdPool {
    private static final String TAG = "LYLAds-InterstitialAdPool";

    /**
     * Keeps blocks in config order; each set keeps the block's platform order and drops repeats.
     */
    private final Map<String /* Block Id */, Set<String> /* Platform Id */> idsByGroup =
            new LinkedHashMap<String, Set<String>>();
    private final Map<String /* Platform Id */, AbstractAdapter> ads =
            new LinkedHashMap<String, AbstractAdapter>();

    InterstitialAdPool(AdConfig config) {
        for (BlockConfig block : config.getBlocks()) {
            // A block with no usable platform keeps its empty set.
            Set<String> platformIds = new LinkedHashSet<String>();
            // A repeated block id replaces the earlier block's set.
            idsByGroup.put(block.getBlockId(), platformIds);
            for (PlatformConfig platformConfig : block.getPlatforms()) {
                String pid = platformConfig.getPlatformId();
                // A repeated id reuses the first adapter, so its enabled flag comes from the first
                // config naming it.
                if (!ads.containsKey(pid)) {
                    AbstractAdapter adapter = InterstitialPlatformRegistry.getInstance().createPlatform(platformConfig);
                    if (adapter == null) {
                        DebugLog.warn(TAG, "Skip the unavailable platform " + platformConfig.getName() + " of block " + block.getBlockId());
                        continue;
                    }
                    // Only prior platforms start enabled.
                    adapter.setEnabled(platformConfig.isPrior());
                    ads.put(pid, adapter);
                }
                platformIds.add(pid);
            }
        }
        DebugLog.debug(TAG, "Interstitial block platforms : " + idsByGroup);
    }

    /**
     * A new list each call; the adapters in it are the pool's own.
     */
    List<AbstractAdapter> getAds() {
        return new ArrayList<AbstractAdapter>(ads.values());
    }

    /**
     * The live map itself, not a copy.
     */
    Map<String, Set<String>> getIdsByGroup() {
        return idsByGroup;
    }
}
