package com.meizu.comm.core.bean;

/**
 * The texts and image URLs of one native ad.
 */
public class NativeAdBean {
    /**
     * Plain holder: every field starts null, and nothing here checks or fills it.
     */
    public String iconUrl;
    public String imageUrl;
    public String title;
    public String description;
    public String source;
    public String blockId;
}
