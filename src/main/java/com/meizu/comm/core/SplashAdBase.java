/*
 * Common base for splash providers. It holds the platform configuration given by setAdData, the
 * host container and optional view set by the caller, and flags set through the AdProvider
 * interface. Subclasses implement the preload, show, pause, resume, destroy lifecycle and read
 * adInfo, blockId, adContainer and adView from here.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for splash providers; setAdData() must run before any subclass reports events, because
 * reportEvent reads getAdInfo(), which is null until then.
 */
public abstract class SplashAdBase implements AdProvider {
    protected String appKey;
    protected String appSecret;
    protected String blockId;
    /**
     * Derived in setAdData from the config's code id, with a trailing "_V" removed from the parsed
     * name.
     */
    private String codeId;
    private PlatformConfig adInfo;
    /**
     * Package-private so subclasses can check it directly. GdtSplashAd refuses to preload while it
     * is null.
     */
    ViewGroup adContainer;
    View adView;
    private boolean loaded;
    private boolean finished;
    /**
     * Becomes true once setAdData has filled in the configuration. Volatile, so other threads see
     * that flip.
     */
    volatile boolean ready = false;
    /**
     * Index parsed from the code id by IndexedName in setAdData.
     */
    protected int adType;

    @Override
    public String getAdKey() {
        // Always empty for splash providers.
        return "";
    }

    @Override
    public void setAdData(PlatformConfig adInfo) {
        // A null adInfo throws NullPointerException on the next line, after the field has already
        // been replaced.
        this.adInfo = adInfo;
        this.appKey = adInfo.getAppKey();
        this.appSecret = adInfo.getAppSecret();
        this.blockId = adInfo.getBlockId();
        codeId = adInfo.getCodeId();
        IndexedName name = new IndexedName(codeId);
        // Strip the "_V" suffix from the code id
        if (name.getName().endsWith("_V")) {
            String suffixedName = name.getName();
            // Example: a parsed name "splash_V" becomes codeId "splash". A name without the suffix
            // is kept unchanged.
            codeId = suffixedName.substring(0, suffixedName.length() - 2);
        }
        adType = name.getIndex();
        this.ready = true;
    }

    public PlatformConfig getAdInfo() {
        return adInfo;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setEnabled(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public void setExpanded(boolean finished) {
        this.finished = finished;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public void setAdContainer(ViewGroup container) {
        this.adContainer = container;
    }

    /**
     * Does nothing by default. Each shown subclass overrides it to report event 07.
     */
    public void onClosed() {
    }

    public abstract void preload(Activity activity, String appKey, String appSecret, String blockId, String ourBlockId, ReportSink listener);

    public abstract void show( ViewGroup container, String thirdBlockId, String ourBlockId);

    public abstract void pause();

    public abstract void resume();

    @Override
    public abstract boolean isAvailable();

    public abstract void destroy();

}
