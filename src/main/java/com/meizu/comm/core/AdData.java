package com.meizu.comm.core;

import com.meizu.comm.core.bean.NativeAdBean;

/**
 * One native ad handed to the interstitial screen: our block id and the ad's content.
 */
public class AdData {
    public final String adId;
    public final NativeAdBean content;

    /**
     * The last four arguments are read nowhere, so none is kept.
     */
    public AdData(String adId, NativeAdBean content, String arg3, String arg4, String arg5, String arg6) {
        this.adId = adId;
        // content is kept by reference, so later changes to that bean show here.
        this.content = content;
    }
}
