package com.meizu.comm.core;

/**
 * An ad event passed from a platform wrapper to its strategy: the block id, the event code and
 * the platform id or key, with an optional detail.
 */
public class PlatformEvent {
    private final String placement;
    private final int eventCode;
    private final String platformId;
    private final String detail;

    public PlatformEvent(String placement, int eventCode, String platformId) {
        // Leaves detail null.
        this(placement, eventCode, platformId, 0, null);
    }

    public PlatformEvent(String placement, int eventCode, String platformId, int detailCode, String detail) {
        this.placement = placement;
        this.eventCode = eventCode;
        this.platformId = platformId;
        this.detail = detail;
    }

    public String getPlacement() { return placement; }
    public int getEventCode() { return eventCode; }
    public String getPlatformId() { return platformId; }
    public String getDetail() { return detail; }
}
