/*
 * Carries one banner ad source taken from the block configuration, together with the
 * PlatformConfig it came from, and is built through chained setters that return this.
 */
package com.meizu.comm.core;

public class BannerCandidate {
    private PlatformType strategy;
    private String sourceKey;
    private String appId;
    private String placementId;
    private String token;
    private int sortOrder;
    private int adType;
    private int sourceType;

    /**
     * -1 marks an unset priority or price. The guarded setters below never store a value at or
     * below zero, so -1 survives a zero or negative input.
     */
    private int priority = -1;
    private double price = -1;

    private PlatformConfig ad;

    public PlatformConfig getAd() {
        return ad;
    }

    public BannerCandidate setAd(PlatformConfig ad) {
        this.ad = ad;
        return this;
    }

    public BannerCandidate setStrategy(PlatformType strategy) {
        this.strategy = strategy;
        return this;
    }

    public BannerCandidate setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
        return this;
    }

    public BannerCandidate setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public BannerCandidate setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public BannerCandidate setToken(String token) {
        this.token = token;
        return this;
    }

    public BannerCandidate setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public BannerCandidate setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    public BannerCandidate setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public PlatformType getStrategy() {
        return strategy;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Unlike the setters above, this one is not chainable. setPriority(0) or setPriority(-5)
     * leaves priority at -1, while setPriority(3) stores 3.
     */
    public void setPriority(int priority) {
        if(priority > 0) this.priority = priority;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Uses the same guard as setPriority: setPrice(0.0) keeps -1 and setPrice(1.5) stores 1.5.
     */
    public void setPrice(double price) {
        if(price > 0) this.price = price;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getToken() {
        return token;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Reads the price from the attached config rather than from the price field, so it gives 0
     * when no config is set, where getPrice would give -1.
     */
    public double getAdPrice() {
        return ad == null ? 0 : ad.getPrice();
    }
}
