package com.meizu.comm.core;

/**
 * The two banner platform lists of a block: Prior platforms are chosen by priority, Normal ones by
 * a price-weighted draw.
 */
public enum PlatformType {
    /**
     * Declaration order fixes ordinal(): Prior is 0, Normal is 1.
     */
    Prior, Normal
}
