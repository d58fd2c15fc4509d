/*
 * Holds everything one banner block needs to load and show: the SDK ad, the activity, the
 * container view, the slot and the caller's listener. The block id is read from the slot when the
 * object is built. isValid requires every one of these except the listener to be present, and the
 * block id to be non-blank. Equality and the hash code use only the block id, so two requests for
 * the same block count as equal.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.meizu.ads.AdSlot;
import com.meizu.ads.banner.BannerAd;
import com.meizu.ads.banner.BannerAdListener;

import java.util.Objects;

/**
 * 存储Banner请求需要传递的信息
 */
public final class BannerRequest {
    private String blockId; // 块id
    private BannerAd ad; // SDK Ad对象实体
    private Activity activity; // 展示Activity
    private AdSlot slot; // Ad请求配置
    private ViewGroup container; // 广告容器
    private BannerAdListener listener; // 回调

    /**
     * The slot is dereferenced here to read the block id, so it must be non-null when the object
     * is built.
     */
    BannerRequest(BannerAd ad, Activity activity, ViewGroup container, AdSlot slot, BannerAdListener listener) {
        this.ad = ad;
        this.activity = activity;
        this.container = container;
        this.slot = slot;
        this.blockId = slot.getBlockId();
        this.listener = listener;
    }

    public boolean isValid() {
        return (ad != null) && (activity != null) && (container != null) && (slot != null) && !StringUtils
                .isBlank(blockId);
    }

    public String getBlockId() {
        return blockId;
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public AdSlot getSlot() {
        return slot;
    }

    public BannerAdListener getListener() {
        return listener;
    }

    /**
     * Compares only blockId. The ad, activity, container and listener are not part of equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BannerRequest that = (BannerRequest) o;
        return blockId.equals(that.blockId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(blockId);
    }
}
