/*
 * Common base for the reward adapters. setAdData copies a PlatformConfig into fields and derives
 * the source name and version index from it. The report helpers pass results to an ActionCallback
 * only when one is present. Subclasses supply preload, showAd and getStatus, and their event
 * reporting dereferences getConfig(), so setAdData has to run before them.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseRewardAdapter implements AdProvider {
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void post(Runnable task) {
        mainHandler.post(task);
    }

    private PlatformConfig adConfig;
    protected String appKey;
    protected String appSecret;
    protected String appId;
    protected String blockId;
    /**
     * Written last in setAdData and volatile, so a thread that reads it as true also sees the
     * fields assigned before it.
     */
    volatile boolean ready;
    private String sourceName;
    protected int versionCode;
    private boolean priority;
    private boolean destroyed;

    public abstract void showAd(Activity activity, String platformId, String adId);
    public abstract int getStatus();
    public abstract void preload(Activity activity, String appKey, String blockId, String slotId, ActionCallback listener);

    @Override
    public void setAdData(PlatformConfig config) {
        this.adConfig = config;
        this.appKey = config.getAppKey();
        this.blockId = config.getBlockId();
        this.appSecret = config.getAppSecret();
        this.appId = config.getAppId();
        this.sourceName = config.getName();
        // The index from IndexedName becomes versionCode. A name ending in _V loses those two
        // characters, so Demo_V becomes Demo. Any other name is kept exactly as the config gave
        // it.
        IndexedName indexedName = new IndexedName(sourceName);
        if (indexedName.getName().endsWith("_V")) {
            String nameString = indexedName.getName();
            // yeah, trim last chars
            sourceName = nameString.substring(0, nameString.length() - 2);
        }
        this.versionCode = indexedName.getIndex();
        this.ready = true;
    }

    public PlatformConfig getConfig() {
        return this.adConfig;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setEnabled(boolean priority) {
        this.priority = priority;
    }

    public boolean isPriority() {
        return priority;
    }

    @Override
    public void setExpanded(boolean destroy) {
        this.destroyed = destroy;
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * Both helpers do nothing when the listener is null, which lets callers pass a callback that
     * was never set.
     */
    void reportError(ActionCallback listener, String adId, int code, String msg) {
        if (listener != null) {
            listener.onNoAd(adId, code, msg);
        }
    }

    void reportFailure(ActionCallback listener, String adId, int code, String msg) {
        if (listener != null) {
            listener.onPlayFailed(adId);
        }
    }

    @Override
    public String getAdKey() {
        // The key is this instance's hashCode written as a decimal string.
        return hashCode() + "";
    }
}
