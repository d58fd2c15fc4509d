package com.meizu.ads;

/**
 * Immutable settings of one ad request: the block id and, for banners, the refresh interval in
 * seconds (kept as given; 0 when not set).
 */
public final class AdSlot {
    private final String blockId;
    private final int interval;

    private AdSlot(Builder builder) {
        this.blockId = builder.blockId;
        this.interval = builder.interval;
    }

    public String getBlockId() {
        return blockId;
    }

    public int getInterval() {
        return interval;
    }

    public static class Builder {
        private String blockId;
        private int interval;

        public Builder() {
        }

        public Builder setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }

        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
