/*
 * Base class for ad network adapters. setAdData copies the platform config's source key, app id
 * and third block id into fields that subclasses and getAdKey read. checkParam and checkActivity
 * let subclasses validate preload input and report a failure through the callback. Subclasses
 * supply preload, getState and show.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.text.TextUtils;

public abstract class AbstractAdapter implements AdProvider {

    /**
     * Set only by setAdData; getAdKey returns "-" while it is null.
     */
    private PlatformConfig adInfo;
    private boolean prior;
    protected String sourceKey;
    protected String appId;
    private boolean loaded;
    protected String thirdBlockId;
    /**
     * Reset to 0 by every setAdData call.
     */
    protected int attempts;

    public abstract void preload(Activity activity, String adId, String thirdBlockId,
                                 String appId, String ourBlockId, AdCallback callback);

    public abstract int getState(String ourBlockId);

    public abstract void show(Activity activity, String container, String ourBlockId);

    public PlatformConfig getAdInfo() {
        return adInfo;
    }

    @Override
    public void setAdData(PlatformConfig adInfo) {
        this.adInfo = adInfo;
        sourceKey = adInfo.getSourceKey();
        appId = adInfo.getAppId();
        thirdBlockId = adInfo.getThirdBlockId();
        attempts = 0;
    }

    @Override
    public void setEnabled(boolean prior) {
        this.prior = prior;
    }

    public boolean isPrior() {
        return prior;
    }

    @Override
    public void setExpanded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getAdKey() {
        // KeyBuilder gives "" for a blank platform key, so a configured adapter can still have an
        // empty key. Example: platform key "p", blank source key and block "b" give "p:-:b".
        return  adInfo == null ? "-" : KeyBuilder.buildKey(adInfo.getPlatformKey(), sourceKey, thirdBlockId);
    }

    // flag: 1 = appKey, 2 = ourBlockId, 3 = thirdBlockId, 4 = appSecret
    protected boolean checkParam(AdCallback callback, String ourBlockId,
        int flag, String value) {
        // Returns true when the value is invalid, so callers go ahead on false. Example: flag 3
        // with "" calls onAdFailed(ourBlockId, 4001, "Parameter 'thirdBlockId' can not be null or
        // empty.") and returns true. A flag outside 1 to 4 names the parameter "unknown".
        String desc = "unknown";
        boolean hasError = false;
        switch (flag){
            case 1:
                desc = "appKey";
                break;
            case 2:
                desc = "ourBlockId";
                break;
            case 3:
                desc = "thirdBlockId";
                break;
            case 4:
                desc = "appSecret";
                break;
            default: break;
        }
        if(TextUtils.isEmpty(value)){
            hasError = true;
            notifyFailure(callback,ourBlockId,4001,ParameterErrors.emptyParameterMessage(desc));
        }
        return hasError;
    }

    /**
     * Same contract as checkParam: true means the activity was null and code 4001 has already been
     * sent.
     */
    protected boolean checkActivity(AdCallback callback, String adId, Activity activity) {
        boolean hasError = false;
        if(activity == null){
            hasError = true;
            notifyFailure(callback,adId,4001,ParameterErrors.emptyParameterMessage("activity"));
        }
        return hasError;
    }

    private void notifyFailure(AdCallback callback,String adId,
                               int errorCode,String message){
        // With a null callback the failure is silent, but the check still returns true.
        if(callback != null){
            callback.onAdFailed(adId,errorCode,message);
        }
    }
}
