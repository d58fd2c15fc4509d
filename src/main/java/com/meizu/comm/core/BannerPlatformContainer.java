package com.meizu.comm.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds every banner platform instance shared across blocks, plus each platform's show limit; a
 * platform is keyed by its id, so blocks configured with the same source key, app id and token
 * share one instance.
 */
public class BannerPlatformContainer {
    private BlockPlatformMap<AdPlatform> platforms = new BlockPlatformMap<>(); // 保存所有的平台
    private Map<String, Integer> showLimits = new HashMap<>(); // 保存平台展示次数限制

    /**
     * Create all platforms according to all types
     */
    void createPlatforms(String blockId, Set<BannerCandidate> candidates) {
        // A blank block id or a null candidate set is ignored without logging; an empty set only
        // logs, so in both cases the block's current platforms are left untouched.
        if (TextUtils.isEmpty(blockId) || candidates == null) return;
        if (candidates.isEmpty()) {
            DebugLog.info("LYLAds-BannerPlatformContainer", "There is no configuration information that can be used to create platforms");
            return;
        }

        // Check current platforms ids, use to remove the error configuration
        // Compare current block configuration with the new, update the ids, after this we have a real ids list.
        Set<String> currentIds = platforms.getPlatformIds(blockId);

        for (BannerCandidate candidate : candidates) {
            String sourceKey = candidate.getSourceKey();
            String appId = candidate.getAppId();
            String token = candidate.getToken();
            // create only one platform
            AdPlatform platform = platforms.getPlatform(buildPlatformId(sourceKey, appId, token));
            if (platform == null) {
                platform = PlatformRegistry.getInstance().loadBannerPlatform(candidate.getAd());
                if (platform == null) {
                    DebugLog.warn("LYLAds-BannerPlatformContainer", "Can't create platform " + sourceKey);
                    continue;
                }
            }

            // remove the platform id from the processing list, rest will be deleted
            currentIds.remove(platform.getPlatformId());
            // The config's show limit is stored; 0 means unlimited, and a later candidate with the
            // same platform id overwrites the value.
            showLimits.put(platform.getPlatformId(), candidate.getAd().getShowLimit());
            platforms.addPlatform(blockId, platform);
            // Every refresh clears a show counter left from an earlier day.
            ShowLimitUtils.resetDailyLimit(showCountKey(platform.getPlatformId()));
        }

        // remove the platform which is unused in this refreshing operation
        for (String id : currentIds) {
            // removePlatformId works on a copy of the id set, so as the code stands the block's
            // stored ids keep this id.
            platforms.removePlatformId(blockId, id);
        }
    }

    /**
     * Nulls become empty strings so that ids match for candidates with missing fields.
     */
    private String buildPlatformId(String sourceKey, String appId, String token) {
        sourceKey = sourceKey == null ? "" : sourceKey;
        appId = appId == null ? "" : appId;
        token = token == null ? "" : token;

        return AdPlatform.createId(sourceKey, appId, token);
    }

    /**
     * Get all platform instances
     */
    Set<AdPlatform> getPlatforms(String blockId) {
        return this.platforms.getPlatforms(blockId);
    }

    /**
     * Get all can bind platforms
     */
    Set<AdPlatform> getBindablePlatforms(String blockId) {
        Set<AdPlatform> usablePlatforms = this.getPlatforms(blockId);
        Set<AdPlatform> bindablePlatforms = new HashSet<>();

        for (AdPlatform platform : usablePlatforms) {
            // 1. assure the platform is unused, otherwise the loadAd() will fail.
            if (platform.isIdle() || (platform.isBoundTo(blockId) && isShowLimitPass(platform.getPlatformId()))) {
                bindablePlatforms.add(platform);
            } else {
                DebugLog.debug("LYLAds-BannerPlatformContainer", platform.getPlatformId() + " had already been bind");
            }
        }
        return bindablePlatforms;
    }

    /**
     * Get all showable platforms
     */
    Set<AdPlatform> getShowablePlatforms(String blockId) {
        Set<AdPlatform> usablePlatforms = this.getPlatforms(blockId);
        Set<AdPlatform> showablePlatforms = new HashSet<>();

        for (AdPlatform platform : usablePlatforms) {
            // Only platforms bound to this block, in state 11 and under their show limit can be
            // shown.
            if (platform.isBoundTo(blockId) && platform.getStatus() == 11 && isShowLimitPass(platform.getPlatformId())) {
                showablePlatforms.add(platform);
            }
        }
        return showablePlatforms;
    }

    /**
     * Find the block [blockId] is configured
     */
    boolean hasBlock(String blockId) {
        return this.platforms.hasBlock(blockId);
    }

    /**
     * 检查展示次数是否达到上限
     *
     * @return true - 未达到上限
     */
    private boolean isShowLimitPass(String platformId) {
        boolean result;
        // Platform don't exist error
        Integer showLimit = showLimits.get(platformId);
        if (showLimit == null) {
            DebugLog.error("LYLAds-BannerPlatformContainer", "No showLimit config [id=" + platformId + "]");
            return false;
        }

        // Platform don't has such limit
        if (showLimit == 0) {
            result = true;
        } else {
            ShowLimit limit = ShowLimitUtils.getShowLimit(showCountKey(platformId));
            if (limit != null) {
                // With a limit of 3, impressions 0, 1 and 2 pass and the fourth show is refused.
                result = limit.getImpression() < showLimit;
                if (!result) {
                    DebugLog.info("LYLAds-BannerPlatformContainer", "Platform showLimit no pass [id=" + platformId + "]");
                }
            } else {
                // No stored counter yet means nothing has been shown, so the check passes.
                result = true;
            }
        }

        return result;
    }

    /**
     * 记录广告展示次数
     */
    void recordShow(String platformId) {
        Integer showLimit = showLimits.get(platformId);
        if (showLimit == null || showLimit == 0) return;
        ShowLimitUtils.incrementImpression(showCountKey(platformId));
    }

    private String showCountKey(String platformId) {
        // Example: platform id "x" gives the counter key "xShowCount"; resetDailyLimit and
        // getShowLimit must build the same key.
        return platformId + "ShowCount";
    }

    /**
     * Lock the resource, make sure that there is only one request to use this platform instance.
     */
    void bindPlatform(String blockId, String platformId) {
        AdPlatform platform = platforms.getPlatform(platformId);
        if (platform == null || !platforms.getPlatformIds(blockId).contains(platformId) || !platform.isIdle()) {
            DebugLog.warn("LYLAds-BannerPlatformContainer", "Can't bind " + platformId);
            return;
        }
        platform.bind(blockId);
    }

    /**
     * Undo lock
     */
    void unbindPlatform(String platformId) {
        AdPlatform platform = platforms.getPlatform(platformId);
        if (platform != null) {
            platform.unbind();
        } else {
            DebugLog.warn("LYLAds-BannerPlatformContainer", "platform is null");
        }
    }
}
