/*
 * Reads every field once from the server's JSON in the constructor, never failing on a missing or
 * mistyped key, and is Serializable so a config cached with its block can be read back. Apart from
 * getId, which joins the platform name, app key and platform id through KeyBuilder, each getter
 * returns the stored value. No field changes after construction.
 */
package com.meizu.comm.core;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One ad network entry of a block, as sent by the ad server. Each getter reads the JSON key of its
 * own name without get/is; a missing key reads as "", 0 or false. equals stays object identity.
 */
public class PlatformConfig implements Serializable {
    /**
     * Kept at 1 so cached copies still deserialize; changing it makes earlier serialized configs
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * optString never returns null: a missing key gives "", and a number or other non-string value
     * gives its text, e.g. 123 becomes "123".
     */
    private String name, codeId, adCode, platformName, platformKey, sourceKey, sourceId, token, platformId;
    private String appId, adAppId, appKey, appSecret, blockId, thirdBlockId, platformBlockId, ourBlockId;
    private String slotId, placementId, positionId, unitId;
    /**
     * optInt gives 0 for a missing or non-numeric key; the string "5" is read as 5, and 3.7 is
     * truncated to 3.
     */
    private int sourceType, adType, priority, sortOrder, weight, dailyCap, impressionLimit, maxImpressions, showLimit;
    private double ecpm, price;
    /**
     * optBoolean gives false when the key is missing; the string "true" in any letter case also
     * reads as true.
     */
    private boolean prior, isPriority, enabled;

    PlatformConfig(JSONObject json) {
        // A key under another spelling is not an error: the field silently keeps its default.
        name = json.optString("name");
        codeId = json.optString("codeId");
        adCode = json.optString("adCode");
        platformName = json.optString("platformName");
        platformKey = json.optString("platformKey");
        sourceKey = json.optString("sourceKey");
        sourceId = json.optString("sourceId");
        token = json.optString("token");
        platformId = json.optString("platformId");
        appId = json.optString("appId");
        adAppId = json.optString("adAppId");
        appKey = json.optString("appKey");
        appSecret = json.optString("appSecret");
        blockId = json.optString("blockId");
        thirdBlockId = json.optString("thirdBlockId");
        platformBlockId = json.optString("platformBlockId");
        ourBlockId = json.optString("ourBlockId");
        slotId = json.optString("slotId");
        placementId = json.optString("placementId");
        positionId = json.optString("positionId");
        unitId = json.optString("unitId");
        sourceType = json.optInt("sourceType");
        adType = json.optInt("adType");
        priority = json.optInt("priority");
        sortOrder = json.optInt("sortOrder");
        weight = json.optInt("weight");
        dailyCap = json.optInt("dailyCap");
        impressionLimit = json.optInt("impressionLimit");
        maxImpressions = json.optInt("maxImpressions");
        showLimit = json.optInt("showLimit");
        // The explicit 0 fallback replaces the NaN optDouble would return for a missing or
        // non-numeric key, so NaN never reaches callers.
        ecpm = json.optDouble("ecpm", 0);
        price = json.optDouble("price", 0);
        prior = json.optBoolean("prior");
        isPriority = json.optBoolean("isPriority");
        enabled = json.optBoolean("enabled");
    }

    /**
     * The wrapper key of this platform, "" when platformName is blank; the same key
     * RewardVideoAdStrategy builds for its wrappers.
     */
    public String getId() {
        // Recomputed on each call rather than stored, so the key is not part of the serialized
        // form.
        return KeyBuilder.buildKey(getPlatformName(), getAppKey(), getPlatformId());
    }

    public String getName() { return name; }
    public String getCodeId() { return codeId; }
    public String getAdCode() { return adCode; }
    public String getPlatformName() { return platformName; }
    public String getPlatformKey() { return platformKey; }
    public String getSourceKey() { return sourceKey; }
    public String getSourceId() { return sourceId; }
    public String getToken() { return token; }
    public String getPlatformId() { return platformId; }
    public String getAppId() { return appId; }
    public String getAdAppId() { return adAppId; }
    public String getAppKey() { return appKey; }
    public String getAppSecret() { return appSecret; }
    public String getBlockId() { return blockId; }
    public String getThirdBlockId() { return thirdBlockId; }
    public String getPlatformBlockId() { return platformBlockId; }
    public String getOurBlockId() { return ourBlockId; }
    public String getSlotId() { return slotId; }
    public String getPlacementId() { return placementId; }
    public String getPositionId() { return positionId; }
    public String getUnitId() { return unitId; }
    public int getSourceType() { return sourceType; }
    public int getAdType() { return adType; }
    public int getPriority() { return priority; }
    public int getSortOrder() { return sortOrder; }
    public int getWeight() { return weight; }
    public int getDailyCap() { return dailyCap; }
    public int getImpressionLimit() { return impressionLimit; }
    public int getMaxImpressions() { return maxImpressions; }
    /** A value of 0 or below means no limit. */
    public int getShowLimit() { return showLimit; }
    public double getEcpm() { return ecpm; }
    public double getPrice() { return price; }
    public boolean isPrior() { return prior; }
    /**
     * Read from the "isPriority" key, separate from the "prior" key behind isPrior; the two may
     * differ.
     */
    public boolean isPriority() { return isPriority; }
    public boolean isEnabled() { return enabled; }
}
