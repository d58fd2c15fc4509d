/*
 * Base class for native ad adapters. It holds the placement config, the loaded ads, a numeric
 * state, the load time and the block id used in reports. Subclasses call this loadAd to stamp the
 * load time, call bindBlockId before reporting, call setState as loading moves on, and call
 * setNativeAds with the result. As an AdListener it gets events from its own ad data objects: it
 * reports event types 3 to 6 and forwards types 4 to 6 to the outer listener. Getters built on the
 * config return "" or false when no config is set.
 */
package com.meizu.comm.core;

import android.app.Activity;

import com.meizu.ads.AdSlot;
import com.meizu.ads.nativead.UnifiedNativeAdData;

import java.util.List;

public abstract class NativeAdPlatform implements AdListener, AdProvider {

    private PlatformConfig adInfo;
    private AdListener listener;
    /**
     * These fields are written from SDK callbacks; volatile makes each write visible to reads on
     * other threads.
     */
    private volatile int state;
    private volatile List<UnifiedNativeAdData> nativeAds;
    private volatile long loadTime;
    private volatile String blockId;

    private volatile boolean finished;

    /**
     * setExpanded stores into trackingEnabled and setEnabled stores into clickEnabled.
     */
    private boolean trackingEnabled, clickEnabled;
    /**
     * Checked by reportEvent; only bindBlockId sets it to true, and nothing in this class resets
     * it.
     */
    private boolean hasBlockId = false;
    AdListener getListener() {
        return listener;
    }
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void markFinished() {
        finished = true;
    }

    public PlatformConfig getConfig() {
        return adInfo;
    }

    @Override
    public void setAdData(PlatformConfig info) {
        this.adInfo = info;
    }

    @Override public void setEnabled(boolean clickable) {
        clickEnabled = clickable;
    }

    @Override
    public void setExpanded(boolean enabled) {
        trackingEnabled = enabled;
    }

    public String getSlotId() {
        return adInfo == null ? "" : adInfo.getSlotId();
    }
    public String getOurBlockId(){
        return adInfo == null ? "" : adInfo.getOurBlockId();
    }
    public boolean isAdEnabled() {
        return adInfo == null ? false : adInfo.isEnabled();
    }
    public List<UnifiedNativeAdData> getAdObject() {
        return nativeAds;
    }

    void setNativeAds(List<UnifiedNativeAdData> nativeAds) {
        this.nativeAds = nativeAds;
    }

    /**
     * bindBlockId should be called first. Otherwise only an error is logged and the report carries
     * a null ourBlockId. getConfig() must be non-null here.
     */
    void reportEvent(String eventId) {
        if (!hasBlockId){
            DebugLog.error("请绑定平台广告位ID！！！！");
        }
        // Report fields come from the config, the subclass's getSdkVersion and the block id saved
        // by bindBlockId.
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder().setEvent(eventId).setThirdBlockId(getConfig().getThirdBlockId()).setBlockId(getConfig().getBlockId()).setSdkVersion(getSdkVersion()).setOurBlockId(blockId);
        EventReporter.getInstance().report(builder);
    }

    void bindBlockId(String  blockId){
        hasBlockId = true;
        this.blockId = blockId;
    }

    @Override public String getAdKey() {
        return getPlacementKey();
    }

    @Override public boolean isSupported() {
        return true;
    }


    public String getPlacementKey() {
        // The key joins slot id, app key and third block id, so two configs with the same three
        // values give the same key.
        return adInfo == null ? "" : KeyBuilder.buildKey(adInfo.getSlotId(), adInfo.getAppKey(), adInfo.getThirdBlockId());
    }
    String getAppKey() {
        return adInfo == null ? "" : adInfo.getAppKey();
    }

    String getThirdBlockId() {
        return adInfo == null ? "" : adInfo.getThirdBlockId();
    }
    public boolean isExpired() {
        // Expired once more than 180000 ms have passed since loadAd; for example, with a load at
        // t=0 it becomes true at t=180001. Before any load, loadTime is 0, so it returns true.
        return System.currentTimeMillis() - loadTime > 180 * 1000;
    }

    /**
     * Writes are synchronized; getState reads without the lock and relies on the volatile field.
     */
    protected synchronized void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getId() {
        return adInfo == null ? "" : adInfo.getId();
    }

    public String getName() {
        return adInfo == null ? "" : adInfo.getName();
    }

    public boolean isPriority() {
        return adInfo != null && adInfo.isPriority();
    }

    public boolean isLoaded() {
        // Only state 2 counts as loaded; BaiduNativeAdapter moves on to 3 once its ads are stored.
        return state == 2;
    }

    void refresh() {
        // Only the state goes back to 0; the stored ads and load time stay as they are.
        setState(0);
    }

    public void loadAd(Activity activity, final AdSlot adSlot) {
        loadTime = System.currentTimeMillis();
    }

    @Override public void onEvent(AdEvent e) {
        if (e == null){
            return;
        }
        // Type 3 is reported as "14" and not forwarded. Types 4, 5 and 6 are reported as "05",
        // "06" and "07" and sent on as new events with this adapter as source. Any other type,
        // including -1 errors, stops here.
        switch (e.getType()){
            case 3:{
                this.reportEvent("14");
                break;
            }

            case 4:{
                reportEvent("05");
                if (listener != null) {
                    listener.onEvent(new AdEvent(4, this));
                }
                break;
            }

            case 5:{
                reportEvent("06");
                if (listener != null) {
                    listener.onEvent(new AdEvent(5, this));
                }
                break;
            }

            case 6:{
                reportEvent("07");
                if (listener != null) {
                    listener.onEvent(new AdEvent(6, this));
                }
                break;
            }

            default:
                break;
        }
    }

    abstract String getSdkVersion();
}
