/*
 * Chooses the platform with the highest priority. prepare records, for each Prior candidate whose
 * priority is not -1, that priority under the candidate's platform id. choose looks only at
 * platforms with a stored priority. Because max starts at -1, a priority below zero is never
 * chosen. When two platforms share the highest priority, the winner depends on the set's iteration
 * order.
 */
package com.meizu.comm.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 优选策略
 */
class PriorBannerStrategy implements BannerStrategies.BannerChooseStrategy {
    private Map<String, Integer> priorities;

    PriorBannerStrategy() {
        priorities = new HashMap<>();
    }

    @Override
    public void prepare(Set<BannerCandidate> candidates) {

        for (BannerCandidate candidate : candidates) {
            // Candidates of any other type are skipped with a warning.
            if (candidate.getStrategy() != PlatformType.Prior) {
                DebugLog.warn("LYLAds-PriorBannerStrategy",
                        "Config's type is not Prior");
                continue;
            }

            String appId = candidate.getAppId();
            String token = candidate.getToken();
            if (candidate.getPriority() != -1) {
                priorities.put(buildPlatformId(candidate.getSourceKey(),
                        appId, token), candidate.getPriority());
            }
        }
    }

    private String buildPlatformId(String sourceKey, String appId, String token) {
        return AdPlatform.createId(sourceKey, appId, token);
    }

    @Override
    public AdPlatform choose(Set<AdPlatform> platforms) {
        AdPlatform platform = null;
        int max = -1;

        for (AdPlatform current : platforms) {
            Integer priority = priorities.get(current.getPlatformId());
            // 如果一个平台没有优选的优先级，则该平台不会被选中。
            if (priority != null && priority > max) {
                max = priority;
                platform = current;
            }
        }
        return platform;
    }
}
