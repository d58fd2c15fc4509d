/*
 * Chooses a platform at random, with odds in proportion to a weight. prepare records, for each
 * Normal candidate whose price is not -1, the candidate's ad price under its platform id; entries
 * from earlier calls stay. choose keeps only the given platforms that have a positive weight and
 * picks one of them. For example, weights 1 and 3 give chances of 25% and 75%. When no platform
 * has a positive weight, choose returns null.
 */
package com.meizu.comm.core;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * 概率策略
 */
class NormalBannerStrategy implements BannerStrategies.BannerChooseStrategy {
    private Map<String, Double> probabilities;

    NormalBannerStrategy() {
        probabilities = new HashMap<>();
    }

    @Override
    public void prepare(Set<BannerCandidate> candidates) {
        for (BannerCandidate candidate : candidates) {
            // Candidates of any other type are skipped with a warning, so the table holds only
            // Normal entries.
            if (candidate.getStrategy() != PlatformType.Normal) {
                DebugLog.warn("LYLAds-NormalBannerStrategy",
                        "Config's type is not Normal");
                continue;
            }

            String appId = candidate.getAppId();
            String token = candidate.getToken();
            // The -1 check is made on getPrice, while the stored weight comes from getAdPrice.
            if (candidate.getPrice() != -1) {
                probabilities.put(
                        buildPlatformId(candidate.getSourceKey(), appId, token),
                        candidate.getAdPrice());
            }
        }
    }

    private String buildPlatformId(String sourceKey, String appId, String token) {
        return AdPlatform.createId(sourceKey, appId, token);
    }

    @Override
    public AdPlatform choose(Set<AdPlatform> platforms) {
        WeightedRandom<AdPlatform> weighted = new WeightedRandom<>();
        for (AdPlatform platform : platforms) {
            Double price = probabilities.get(platform.getPlatformId());
            // Platforms with no stored weight, or a weight of zero or less, are left out.
            if (price != null && price > 0) {
                weighted.add(platform, price);
            } else {
                DebugLog.warn("LYLAds-NormalBannerStrategy",
                        "Error prob : " + platform.getPlatformId() + ", " + price);
            }
        }

        return weighted.pick();
    }

    // Random introducing engine
    public class WeightedRandom<E> {
        /**
         * Keys are running totals. Adding A with 1.0 and then B with 3.0 stores 1.0 for A and 4.0
         * for B.
         */
        private final NavigableMap<Double, E> weights = new TreeMap<>();
        private double totalWeight = 0;
        private final Random random;

        private WeightedRandom(Random rnd) {
            this.random = rnd;
        }

        private WeightedRandom() {
            this(new Random());
        }

        WeightedRandom<E> add(E result, double weight) {
            // Skipping weights of zero or less keeps the keys strictly rising, so no entry
            // overwrites another.
            if (weight <= 0) return this;
            totalWeight += weight;
            weights.put(totalWeight, result);
            return this;
        }

        E pick() {
            // nextDouble is in [0,1), so value is below totalWeight and higherEntry always finds a
            // key. With totals 1.0 and 4.0, a value of 2.5 picks B and a value of 0.5 picks A.
            double value = random.nextDouble() * totalWeight;
            return !weights.isEmpty() ? weights.higherEntry(value).getValue() : null;
        }
    }
}
