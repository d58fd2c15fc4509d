package com.meizu.comm.core;

/**
 * An ad event passed from a platform wrapper to its strategy: the block id, the event code and
 * the platform id or key, with an optional detail.
 */
public class AdError2 {
    private final String placement;
    private final int errorCode;
    private final String errorMessage;
    private final String detail;

    public AdError2(String placement, int errorCode, String errorMessage) {
        this(placement, errorCode, errorMessage, 0, null);
    }

    public AdError2(String placement, int errorCode, String errorMessage, int detailCode, String detail) {
        this.placement = placement;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.detail = detail;
    }

    public String getPlacement() { return placement; }
    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
    public String getDetail() { return detail; }
}
