/*
 * Fetches the banner ad configuration through ConfigManager and turns one block's entries into
 * BannerCandidate sets for a given strategy. loadConfig must succeed before getAdsForStrategy has
 * data; until then config is null and every lookup returns an empty set. loadState tracks the
 * fetch so that overlapping requests are turned away. config is shared between the asynchronous
 * callback and later lookups.
 */
package com.meizu.comm.core;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class BannerConfigProcessor {
    public interface LoadCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    /*
     * 广告配置下载并解析 的状态
     * 0-默认状态；1-加载中；2-加载成功；3-加载失败
     */
    private volatile int loadState = 0;
    private AdConfig config;

    BannerConfigProcessor(){}

    /**
     * True while no config has been fetched; only a fetched config that reports itself invalid
     * makes this false.
     */
    boolean isConfigValid() {
        return config == null || config.isValid();
    }

    void loadConfig(@NonNull final LoadCallback callback) {
        // The failure is reported synchronously with code 0 and the same message, whether the
        // context is missing or the network is down.
        if (!checkPrerequisites()) {
            callback.onFailure(0, "Network unavailable");
            return;
        }
        // A request arriving during a load returns without invoking its callback at all, so only
        // the first caller hears the outcome.
        if (loadState == 1) {
            DebugLog.debug("LYLAds-BannerConfigProcessor", "Banner flow config is loading, ignore this request.");
            return;
        }
        loadState = 1;
        ConfigManager.getInstance().loadConfig(5, "", false, new ConfigCallback<AdConfig>() {
            @Override
            public void onSuccess(AdConfig content) {
                // The config is stored before the validity check, so an invalid response still
                // replaces any earlier config and isConfigValid then reports false.
                config = content;
                if (config.isValid()) {
                    loadState = 2;
                    callback.onSuccess();
                } else {
                    DebugLog.warn("LYLAds-BannerConfigProcessor", "Banner AD config has be returned, but it is invalid.");
                    loadState = 3;
                    callback.onFailure(500105, "Banner AD config has been returned, but it is invalid.");
                }
            }

            @Override
            public void onError(int code, String msg) {
                DebugLog.warn("LYLAds-BannerConfigProcessor", "Failed to loadAd banner AD configuration. [errorCode=" + code + ", errorMsg=" + msg + "]");
                loadState = 3;
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Needs both a non-null AdSession.appContext and an active network; the log line tells which
     * one failed.
     */
    private boolean checkPrerequisites() {
        if (AdSession.appContext == null) {
            DebugLog.error("LYLAds-BannerConfigProcessor", "ClientInfo.appContext is null!!");
        } else if (!NetworkUtils.isNetworkConnected(AdSession.appContext)) {
            DebugLog.warn("LYLAds-BannerConfigProcessor", "Network connection failed");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Never returns null: a missing config, an unknown block, or a strategy other than Prior or
     * Normal each give an empty set.
     */
    Set<BannerCandidate> getAdsForStrategy(String blockId, PlatformType strategy) {
        Set<BannerCandidate> sourceList;
        if (config == null) {
            DebugLog.error("LYLAds-BannerConfigProcessor", "The config processor is null");
            sourceList = new HashSet<>();
        } else {
            switch (strategy) {
                case Prior:
                    sourceList = getPriorAds(blockId);
                    break;
                case Normal:
                    sourceList = getNormalAds(blockId);
                    break;
                default:
                    sourceList = new HashSet<>();
            }
        }
        return sourceList;
    }

    private Set<BannerCandidate> getPriorAds(String blockId) {
        BlockConfig blockConfig = config.getBlockConfig(blockId);
        // BannerCandidate overrides neither equals nor hashCode, so the set keeps one entry per
        // config and iterates in no fixed order. Any order must therefore come from the copied
        // sortOrder.
        Set<BannerCandidate> sources = new HashSet<>();
        if (blockConfig != null) {
            List<PlatformConfig> ads = blockConfig.getPriorPlatforms();
            if(ads != null) {
                for (PlatformConfig ad : ads) {
                    BannerCandidate candidate = new BannerCandidate()
                            .setStrategy(PlatformType.Prior)
                            .setAd(ad)
                            .setSourceKey(ad.getSourceKey())
                            .setAppId(ad.getAppId())
                            .setPlacementId(ad.getPlacementId())
                            .setToken(ad.getToken())
                            .setSortOrder(ad.getSortOrder())
                            .setAdType(ad.getAdType())
                            .setSourceType(ad.getSourceType());
                    // Prior candidates carry priority only, so price stays -1; a non-positive
                    // config priority also leaves priority at -1.
                    candidate.setPriority(ad.getPriority());
                    sources.add(candidate);
                }
            }
        }
        return sources;
    }

    private Set<BannerCandidate> getNormalAds(String blockId) {
        BlockConfig blockConfig = config.getBlockConfig(blockId);
        Set<BannerCandidate> sources = new HashSet<>();
        if (blockConfig != null) {
            List<PlatformConfig> ads = blockConfig.getNormalPlatforms();
            if(ads != null) {
                for (PlatformConfig ad : ads) {
                    BannerCandidate candidate = new BannerCandidate()
                            .setStrategy(PlatformType.Normal)
                            .setAd(ad)
                            .setSourceKey(ad.getSourceKey())
                            .setAppId(ad.getAppId())
                            .setPlacementId(ad.getPlacementId())
                            .setToken(ad.getToken())
                            .setSortOrder(ad.getSortOrder())
                            .setAdType(ad.getAdType())
                            .setSourceType(ad.getSourceType());
                    // Normal candidates carry price only, so priority stays -1; a non-positive
                    // config price also leaves price at -1.
                    candidate.setPrice(ad.getPrice());
                    sources.add(candidate);
                }
            }
        }
        return sources;
    }
}
