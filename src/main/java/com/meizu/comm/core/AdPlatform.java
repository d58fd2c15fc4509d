/*
 * Base class for banner ad platforms. setAdData copies credentials and ids from a PlatformConfig,
 * and subclasses implement loadAd and showAd. Progress leaves through two channels: updateStatus
 * to AdEventDispatcher, and reportEvent to EventReporter. Both tag each message with the binding
 * id and with the key built from the config, so setAdData must run before any status or report
 * call. One caller at a time claims an instance with bind and releases it with unbind.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

/**
 * 广告平台基类
 */
public abstract class AdPlatform implements AdProvider, DestroyListener {
    private static final String TAG =
            "LYLAds-" + AdPlatform.class.getSimpleName();

    // region 填充数据

    private int timeout;
    private boolean enabled;
    private boolean expanded;
    private String appKey;
    private String thirdBlockId; // 第三方广告位
    private String sourceId;
    private String adCode;

    private PlatformConfig adData;

    /**
     * Besides caching the fields, this strips a trailing "_V": if the name IndexedName derives
     * from adCode is "X_V", adCode becomes "X". Otherwise adCode keeps the raw config value.
     */
    @Override
    public void setAdData(PlatformConfig adData) {
        this.adData = adData;

        this.appKey = adData.getAppKey();
        this.thirdBlockId = adData.getThirdBlockId();
        this.sourceId = adData.getSourceId();
        this.adCode = adData.getAdCode();

        IndexedName indexedName = new IndexedName(this.adCode);
        if (indexedName.getName().endsWith("_V")) {
            adCode = indexedName.getName();
            adCode = adCode.substring(0, adCode.length() - 2);
        }
    }

    int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    //endregion

    //region 唯一标识

    /**
     * 返回广告平台名称
     */
    public abstract String getPlatformName();

    /**
     * 返回广告平台SDK版本
     */
    public abstract String getSdkVersion();


    public String getAppKey() {
        return appKey;
    }

    public String getThirdBlockId() {
        return thirdBlockId;
    }

    public String getBindingId() {
        return bindingId;
    }

    /**
     * Static, so the same key can be computed from raw values without an instance; getAdKey goes
     * through here.
     */
    public static String createId(final String platformName, final String appKey, final String thirdBlockId) {
        return KeyBuilder.buildKey(platformName, appKey, thirdBlockId);
    }

    // endregion

    // region 事件，回调

    private String bindingId = "";
    /**
     * The binding id starts as "" so equals never meets null. isBoundTo(null) returns false.
     */
    private boolean bound = false;

    public boolean isBoundTo(String bindingId) {
        return this.bindingId.equals(bindingId);
    }

    public boolean isIdle() {
        return !this.bound;
    }

    /**
     * The first bind wins: while bound, further calls only log and keep the earlier id. After
     * unbind, the next bind replaces it.
     */
    public synchronized void bind(String bindingId) {
        if (this.bound) {
            DebugLog.info(TAG, getClass().getName() + " have already been bind by " + this.bindingId);
        } else {
            this.bindingId = bindingId;
            this.bound = true;
        }
    }

    /**
     * unbind clears only the flag, so isBoundTo keeps matching the old id.
     */
    public synchronized void unbind() {
        this.bound = false;
    }

    // endregion

    //region 数据

    @Override
    public String getAdKey() {
        // Instances with the same source key, app id and token share one key.
        return createId(adData.getSourceKey(), adData.getAppId(), adData.getToken());
    }
    /**
     * Alias for getAdKey; it throws NullPointerException before setAdData, because adData is
     * dereferenced.
     */
    public String getPlatformId() { return getAdKey(); }

    // endregion

    // region 生命周期

    private BannerRequest request;

    public void setRequest(BannerRequest request) {
        this.request = request;
    }

    public BannerRequest getRequest() {
        return request;
    }

    private int status;

    /**
     * Implementations report progress through updateStatus; the banner subclasses here set status
     * 11 when loaded, and their showAd requires it.
     */
    public abstract void loadAd(@NonNull final Activity activity);

    public abstract void showAd(@NonNull final ViewGroup container, @NonNull final Activity hostActivity);

    public int getStatus() {
        return status;
    }

    @Override
    public void destroy() {
    }

    // endregion

    // region 协助方法

    void updateStatus(int status) {
        updateStatus(status, null);
    }

    /**
     * The status is stored before dispatching, so getStatus already returns the new value when the
     * event goes out. A null message selects the overload without one.
     */
    void updateStatus(int status, String message) {
        this.status = status;
        if (message == null) {
            AdEventDispatcher.getInstance().dispatchEvent(getBindingId(), getAdKey(), this.status);
        } else {
            AdEventDispatcher.getInstance().dispatchEvent(getBindingId(), getAdKey(), this.status, message);
        }
    }

    void reportEvent(String eventId) {
        // A null from getSdkVersion is reported as an empty string.
        String sdkVersion = (getSdkVersion() == null) ? "" : getSdkVersion();
        EventReporter.ReportBuilder builder =
                new EventReporter.ReportBuilder()
                        .setEvent(eventId)
                        .setPlatformId(adData.getPlatformId())
                        .setSdkVersion(sdkVersion)
                        .setBlockId(getThirdBlockId()) // 可能为空
                        .setBindingId(getBindingId());

        EventReporter.getInstance().report(builder);
    }

    /**
     * Dispatches status value 15 without storing it, so getStatus keeps whatever the last
     * updateStatus set.
     */
    void reportClick() {
        AdEventDispatcher.getInstance().dispatchEvent(getBindingId(),
                getAdKey(), 15);
    }

    //endregion
}
