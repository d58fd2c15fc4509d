package com.meizu.comm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The config of one ad type as handed to the strategies.
 */
public class AdConfig {
    private int adType;
    private NetworkResponse.NetworkConfig config;

    public AdConfig(int adType, NetworkResponse.NetworkConfig config) {
        this.adType = adType;
        this.config = config;
    }

    /** True when there is a config with at least one block. */
    public boolean isValid() {
        // One block is enough for the config to count as valid.
        return config != null && !config.getAdList().isEmpty();
    }

    /** The ad list, or an empty list. */
    public List<BlockConfig> getBlocks() {
        // When config is null a new empty list is returned on every call.
        return config == null ? new ArrayList<BlockConfig>() : config.getAdList();
    }

    /** The block with this id, or null. */
    public BlockConfig getBlockConfig(String blockId) {
        for (BlockConfig block : getBlocks()) {
            // When block ids repeat, the first match in list order wins.
            if (block.getBlockId().equals(blockId)) {
                return block;
            }
        }
        return null;
    }

    /**
     * Same lookup as getBlockConfig.
     */
    public BlockConfig getBlock(String blockId) {
        return getBlockConfig(blockId);
    }

    @Override
    public String toString() {
        List<String> ids = new ArrayList<>();
        for (BlockConfig block : getBlocks()) {
            ids.add(block.getBlockId());
        }
        // Lists only the block ids, not their platforms.
        return "AdConfig{adType=" + adType + ", blocks=" + ids + "}";
    }
}
