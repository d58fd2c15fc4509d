/*
 * Builds, from an AdConfig, a map from each block id to the ids of the native ad platforms that
 * block may use, with one platform instance per platform id shared across blocks. The constructor
 * walks each block's primary configs, then its backup configs. It creates each platform through
 * UnifiedNativeAdRegistry and keeps only those that report isAvailable; rejected ids are gathered
 * per block in a separate map that is only logged. getPlatforms then turns a block's id set back
 * into platform instances.
 */
package com.meizu.comm.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 代码块和渠道内部映射表的抽象模型
 */
public class BlockPlatformTable {
    /**
     * Every block gets an entry, even one whose platforms all failed; in that case its set is
     * empty.
     */
    private Map<String/* Block Id */, Set<String> /* Platform Id */> blockPlatformIds = new HashMap<>(4);
    private Map<String /* Platform Id */, NativeAdPlatform/* 多个不同Block的Platform，相同id的时候共享 */> platforms = new HashMap<>(4);
    private Map<String/* Block Id */, Set<String> /* Platform Id */> unavailableIds = new HashMap<>();

    BlockPlatformTable(AdConfig adConfig) {
        for (BlockConfig block : adConfig.getBlocks()) { // 遍历所有的代码块，并初始化其主备渠道

            Set<String> platformIds = new HashSet<>();
            blockPlatformIds.put(block.getBlockId(), platformIds);

            List<PlatformConfig> platformList = block.getPlatforms();
            if (platformList != null && platformList.size() > 0) {
                for (PlatformConfig platformConfig : platformList) {
                    // Primary configs always create a fresh instance. If an earlier block already
                    // holds the same id, put replaces that instance, and both blocks then resolve
                    // the id to the new one.
                    NativeAdPlatform platform = UnifiedNativeAdRegistry.getInstance().createNativeAd(platformConfig);
                    if (platform != null && platform.isAvailable()) {
                        platforms.put(platformConfig.getId(), platform);
                        platformIds.add(platformConfig.getId());
                    } else {
                        Set<String> unavailable = unavailableIds.get(block.getBlockId());
                        if (unavailable == null) {
                            unavailable = new HashSet<>();
                            unavailableIds.put(block.getBlockId(), unavailable);
                        }
                        // A null platform has no id to record, so only a platform that was created
                        // but is unavailable is added here. The backup branch below records the
                        // config id instead.
                        if (platform != null) {
                            unavailable.add(platform.getId());
                        }
                    }
                }
            }

            List<PlatformConfig> backupList = block.getBackupPlatforms();
            if (backupList != null && backupList.size() > 0) {
                for (PlatformConfig backupConfig : backupList) {
                    // A backup id already created for any block is reused and refreshed, not
                    // recreated, and it is added to this block's set.
                    if (platforms.containsKey(backupConfig.getId())) {
                        NativeAdPlatform platform = platforms.get(backupConfig.getId());
                        if (platform != null) {
                            platform.refresh();
                            platformIds.add(backupConfig.getId());
                        }
                    } else {
                        NativeAdPlatform platform = UnifiedNativeAdRegistry.getInstance().createNativeAd(backupConfig);
                        if (platform != null && platform.isAvailable()) {
                            platforms.put(backupConfig.getId(), platform);
                            platformIds.add(backupConfig.getId());
                        } else {
                            Set<String> unavailable = unavailableIds.get(block.getBlockId());
                            if (unavailable == null) {
                                unavailable = new HashSet<>();
                                unavailableIds.put(block.getBlockId(), unavailable);
                            }
                            // Backups that are null or unavailable are recorded by their config
                            // id, so they appear in the logged map even when creation returned
                            // null.
                            unavailable.add(backupConfig.getId());
                        }
                    }
                }
            }

        }

        DebugLog.debug("New block platform info : " + blockPlatformIds.toString());
        DebugLog.debug("New block platform info2 : " + unavailableIds.toString());
    }

    /**
     * Returns an immutable empty list for a blank id, an unknown block or a block with no usable
     * platforms. Otherwise it returns a new list in the HashSet's unspecified iteration order, so
     * callers must not rely on that order matching the config.
     */
    public List<NativeAdPlatform> getPlatforms(String blockId) {

        DebugLog.debug("Table : " + blockPlatformIds.toString());
        DebugLog.debug("Platforms : " + platforms.toString());

        List<NativeAdPlatform> ret;
        if (StringUtils.isBlank(blockId) || blockPlatformIds.get(blockId) == null || blockPlatformIds.get(blockId).size() <= 0) {
            ret = Collections.emptyList();
            return ret;
        }

        ret = new ArrayList<>();
        Set<String> ids = blockPlatformIds.get(blockId);
        for (String id : ids) {
            ret.add(platforms.get(id));
        }

        return ret;
    }
}
