/*
 * Defines the contract each ad product module fills: the host configures it with setConfig, may
 * call doApplicationOnCreate, then calls the load and play entry points, which hand straight to
 * the matching protected do hook and return its result unchanged. A subclass keeps its loaded ad
 * objects with setVdView and reads them back with getAdView. It reports outcomes through
 * onUnitLoadResult, onAdPlaySuc and onAdPlayFail, which only write log lines in the exact form the
 * tests wait for.
 */
package com.quavoto.plugins.module.products;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.item.ControlItem;
import com.quavoto.plugins.item.DisplayInfo;
import com.quavoto.plugins.item.ProductConfig;
import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of an ad module: the host calls the public entry points, the product module implements the
 * hooks. Ad objects are kept per ControlItem instance, so a unit is played with the item it was
 * loaded with.
 */
public abstract class Module {

    /**
     * ControlItem defines no equals or hashCode, so a lookup matches only the same object;
     * getAdView returns null for an item never stored.
     */
    private final Map<ControlItem, Object> adViews = new HashMap<>();

    /**
     * Null until setConfig runs; getConfig returns whatever was set last.
     */
    private ProductConfig config;

    public void setConfig(ProductConfig config) {
        this.config = config;
    }

    protected ProductConfig getConfig() {
        return config;
    }

    public void doApplicationOnCreate(Context context) {
    }

    public abstract SProduct getProduct();

    public abstract boolean isLoadReady(ControlItem data);

    public abstract boolean hasType(SType type);

    public abstract boolean isSplashInMainActivity();

    public boolean loadVideoAd(List<ControlItem> units) {
        return doLoadVideoAd(units);
    }

    public boolean playVideoAd(int pos, ControlItem data) {
        return doPlayVideoAd(pos, data);
    }

    public boolean loadScreenAd(List<ControlItem> units) {
        return doLoadScreenAd(units);
    }

    public boolean playScreenAd(int pos, ControlItem data) {
        return doPlayScreenAd(pos, data);
    }

    public boolean loadBannerAd(List<ControlItem> units) {
        return doLoadBannerAd(units);
    }

    public boolean playBannerAd(int pos, DisplayInfo displayInfo, ControlItem data) {
        return doPlayBannerAd(pos, displayInfo, data);
    }

    public boolean playOpenScreenAd(Activity activity, ControlItem data) {
        return doPlayOpenScreenAd(activity, data);
    }

    protected abstract void loadAd(ControlItem data);

    protected abstract boolean doLoadVideoAd(List<ControlItem> units);

    protected abstract boolean doPlayVideoAd(int pos, ControlItem data);

    protected abstract boolean doLoadScreenAd(List<ControlItem> units);

    protected abstract boolean doPlayScreenAd(int pos, ControlItem data);

    protected abstract boolean doLoadBannerAd(List<ControlItem> units);

    protected abstract boolean doPlayBannerAd(int pos, DisplayInfo displayInfo, ControlItem data);

    protected abstract boolean doPlayOpenScreenAd(Activity activity, ControlItem data);

    protected Object getAdView(ControlItem data) {
        return adViews.get(data);
    }

    protected void setVdView(ControlItem data, Object ad) {
        adViews.put(data, ad);
    }

    protected Activity getActivity() {
        // Yields null whenever the stored context is not an Activity, such as an application
        // context, so callers have to check before using the result.
        Context c = AppConfig.getContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    protected ViewGroup getRootView(Activity activity) {
        // Needs a non-null activity, so a null from getActivity has to be checked first.
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * data is dereferenced for its type and unit, so a null item throws NullPointerException here
     * and in both play callbacks.
     */
    protected void onUnitLoadResult(ControlItem data, boolean success, String msg) {
        if (success) {
            // With mType Banner and mUnitParam B1 this logs exactly load success: type=Banner
            // unit=B1, the line BannerTest waits for.
            LogHelper.printI("load success: type=" + data.mType + " unit=" + data.mUnitParam);
        } else {
            // A null msg is concatenated as the text null.
            LogHelper.printE("load fail: type=" + data.mType + " unit=" + data.mUnitParam + " msg=" + msg);
        }
    }

    protected void onAdPlaySuc(ControlItem data) {
        LogHelper.printI("play success: type=" + data.mType + " unit=" + data.mUnitParam);
    }

    protected void onAdPlayFail(ControlItem data, String msg) {
        LogHelper.printE("play fail: type=" + data.mType + " unit=" + data.mUnitParam + " msg=" + msg);
    }
}
