package com.meizu.ads;

/**
 * Immutable settings of one ad request: the block id, for banners the refresh interval in seconds
 * (kept as given; 0 when not set), and for native ads the number of ads wanted (1 when not set).
 */
public final class AdSlot {
    private final String blockId;
    private final int interval;
    private final int adCount;

    private AdSlot(Builder builder) {
        this.blockId = builder.blockId;
        this.interval = builder.interval;
        this.adCount = builder.adCount;
    }

    public String getBlockId() {
        return blockId;
    }

    public int getInterval() {
        return interval;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private String blockId;
        private int interval;
        /**
         * Starts at 1, so a native request that never calls setAdCount asks for one ad.
         */
        private int adCount = 1;

        public Builder() {
        }

        public Builder setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }

        /**
         * No range check is made here, so any value is kept as given, including 0 and negative
         * ones.
         */
        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        /**
         * Each build copies the builder's current values, so later setter calls do not change
         * slots already built.
         */
        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
