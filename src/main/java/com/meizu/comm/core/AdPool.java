package com.meizu.comm.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The reward video adapters of a config and the platform ids of each block. One platform id may
 * be kept twice, once as priority and once as generic.
 */
final class AdPool {
    private static final String TAG = "LYLAds-AdPool";

    private final Map<String /* Block Id */, Set<String> /* Platform Id */> idsByGroup =
            new LinkedHashMap<String, Set<String>>();
    private final Map<String /* priority flag + Platform Id */, BaseRewardAdapter> ads =
            new LinkedHashMap<String, BaseRewardAdapter>();

    AdPool(AdConfig config) {
        for (BlockConfig block : config.getBlocks()) {
            // A block with no usable platform keeps its empty set.
            Set<String> platformIds = new LinkedHashSet<String>();
            idsByGroup.put(block.getBlockId(), platformIds);
            for (PlatformConfig platformConfig : block.getPlatforms()) {
                // For example, priority platform 7 gives "1:7" and generic gives "0:7", so one id
                // can hold two adapters.
                String key = (platformConfig.isPriority() ? "1:" : "0:") + platformConfig.getId();
                // An adapter is made once per key and shared by every block that lists it.
                if (!ads.containsKey(key)) {
                    BaseRewardAdapter adapter = RewardVideoPlatformRegistry.getInstance().createAdapter(platformConfig);
                    // An unavailable platform is left out of this block's ids too. It is created
                    // and checked again for each later block that lists it.
                    if (adapter == null || !adapter.isAvailable()) {
                        DebugLog.warn(TAG, "Skip the unavailable platform " + platformConfig.getName() + " of block " + block.getBlockId());
                        continue;
                    }
                    // RewardVideoAdStrategy files the wrapper by isPriority(), the flag set here.
                    adapter.setEnabled(platformConfig.isPriority());
                    ads.put(key, adapter);
                }
                // Also reached when the key already exists, so a shared platform is added to every
                // block that lists it. The set holds the bare id, so priority and generic share
                // one entry.
                platformIds.add(platformConfig.getId());
            }
        }
        DebugLog.debug(TAG, "Reward video block platforms : " + idsByGroup);
    }

    List<BaseRewardAdapter> getAds() {
        // A copy in insertion order; changing it does not change the pool.
        return new ArrayList<BaseRewardAdapter>(ads.values());
    }

    Map<String, Set<String>> getIdsByGroup() {
        // The live map, not a copy.
        return idsByGroup;
    }
}
