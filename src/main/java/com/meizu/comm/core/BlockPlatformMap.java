package com.meizu.comm.core;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contains two members.
 * blockPlatformIds -- current blocks list, key is blockId, value is platformIds.
 * platforms -- current platform list.
 */
public class BlockPlatformMap<Platform extends AdPlatform> {
    private Map<String /* blockId */, Set<String /* platformIds */>> blockPlatformIds;
    private Map<String /* platformId*/, Platform> platforms;

    public BlockPlatformMap() {
        blockPlatformIds = new HashMap<>();
        platforms = new HashMap<>();
    }

    /**
     * 增加平台到需要创建广告的块中
     */
    void addPlatform(String blockId, @NonNull Platform platform) {
        // When an id is already present, the first instance is kept and the new one is ignored.
        if (platforms.get(platform.getPlatformId()) == null) {
            platforms.put(platform.getPlatformId(), platform);
        }else {
            DebugLog.debug("LYLAds-BlockPlatformMap", platform.getPlatformId() + " was been created");
        }

        if (blockPlatformIds.get(blockId) == null) {
            blockPlatformIds.put(blockId, new HashSet<String>());
        }
        blockPlatformIds.get(blockId).add(platform.getPlatformId());
    }

    /**
     * Get the platforms instance when block [blockId] is configured
     */
    Set<Platform> getPlatforms(@NonNull String blockId) {
        Set<Platform> retPlatforms = new HashSet<>();
        Set<String> platformIds = blockPlatformIds.get(blockId);
        if (blockPlatformIds.get(blockId) == null) {
            return retPlatforms;
        }


        // Ids with no stored instance are skipped, so the result may be smaller than the id set.
        for (String platformId: platformIds) {
                // Assure platform is exists, cause, create failed.
                if (platforms.get(platformId) != null) {
                    retPlatforms.add(platforms.get(platformId));
                }
        }
        return retPlatforms;
    }

    /**
     * Returns a new set every time; editing it never changes the map.
     */
    Set<String> getPlatformIds(String blockId) {
        Set<String> platformIds = new HashSet<>();
        if (blockPlatformIds.get(blockId) != null) {
            platformIds.addAll(blockPlatformIds.get(blockId));
        }
        return platformIds;
    }

    /**
     * Remove the platform which  unused in the current block.
     */
    void removePlatformId(String blockId, String platformId) {
        Set<String> ids = getPlatformIds(blockId);
        if (ids != null) {
            ids.remove(platformId);
        }
    }

    boolean hasBlock(String blockId) {
        // A block counts as configured as soon as it has an entry, even one with no ids left.
        return blockPlatformIds.keySet().contains(blockId);
    }

    /**
     * Get the specified platform instance
     */
    Platform getPlatform(String platformId) {
        return platforms.get(platformId);
    }
}
