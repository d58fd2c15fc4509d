/*
 * Groups the banner choosing strategies behind a factory keyed by PlatformType. Each strategy is
 * given the candidate set through prepare and picks one AdPlatform through choose.
 */
package com.meizu.comm.core;

import android.support.annotation.NonNull;

import java.util.Set;

class BannerStrategies {
    static class StrategyFactory {
        static BannerChooseStrategy create(@NonNull PlatformType strategy) {
            switch (strategy) {
                case Prior:
                    return new PriorBannerStrategy();
                case Normal:
                    return new NormalBannerStrategy();
                // Any other PlatformType gets WrongStrategy, whose choose returns null, so callers
                // must cope with getting no platform.
                default:
                    return new WrongStrategy();
            }
        }
    }

    static class WrongStrategy implements BannerChooseStrategy {
        /**
         * This constructor is private, yet the enclosing class's factory can still call it.
         */
        private WrongStrategy() {
        }

        @Override
        public void prepare(Set<BannerCandidate> ads) {
            DebugLog.error("LYLAds-BannerChooseStrategy", "Wrong Strategy");
        }

        @Override
        public AdPlatform choose(Set<AdPlatform> adSources) {
            DebugLog.error("LYLAds-BannerChooseStrategy", "Wrong Strategy");
            return null;
        }
    }

    public interface BannerChooseStrategy {
        void prepare(Set<BannerCandidate> ads);

        AdPlatform choose(Set<AdPlatform> adSources);
    }
}
