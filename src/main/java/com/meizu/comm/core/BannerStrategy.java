/*
 * Process-wide entry point for banner loading and showing, built lazily as a singleton. register
 * stores one request per block id, and a later call for the same block replaces the earlier one.
 * loadAd puts the request on a pending queue. When the config is valid it refreshes the config
 * first and then drains the queue with forced platform recreation; otherwise it drains the queue
 * at once. Draining creates Prior and Normal platforms for each block and then hands the request
 * to the platform processor. showAd shows only when a platform is ready, and posts listener errors
 * to the main thread.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.meizu.ads.AdSlot;
import com.meizu.ads.banner.BannerAd;
import com.meizu.ads.banner.BannerAdListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 广告加载、展示总入口
 * 核心业务逻辑分发、控制层
 */
public class BannerStrategy {
    private BannerConfigProcessor configLoader; // 配置服务
    private BannerPlatformProcessor platformProcessor; // 平台服务
    /**
     * Guards pendingRequests. The lock is separate from the monitor used by the synchronized
     * loadAd and showAd, so the config callback can drain the queue without that monitor.
     */
    private final Object lock = new Object();
    private static volatile BannerStrategy instance;
    /**
     * Requests waiting for a load. Several can build up while a config refresh is still in
     * progress.
     */
    private volatile List<BannerRequest> pendingRequests;
    /**
     * Registered requests keyed by block id; loadAd and showAd find the request only through this
     * map.
     */
    private Map<String, BannerRequest> requests = new HashMap<>();

    private BannerStrategy() {
        DebugLog.info("LYLAds-PRODUCT_INFO", "Version:" + SdkInfo.getVersion() + " product:BannerAd");
        DebugLog.info("LYLAds-BannerStrategy", "----------BannerAd INIT----------");
        pendingRequests = new LinkedList<>();
        configLoader = new BannerConfigProcessor();
        platformProcessor = new BannerPlatformProcessor(new BannerPlatformContainer(), new BannerListenerReceiver());
        DebugLog.debug("LYLAds-BannerStrategy", "Platform list : " + platformProcessor.getPlatformList());
    }

    public static BannerStrategy getInstance() {
        // Double-checked creation: instance is volatile, so no thread sees it before it is built.
        if (instance == null) {
            synchronized (BannerStrategy.class) {
                if (instance == null) {
                    instance = new BannerStrategy();
                }
            }
        }
        return instance;
    }

    public void destroyBlock(String blockId) {
        DebugLog.debug("LYLAds-BannerStrategy", "Destroy banner block : " + blockId);
        if (null != platformProcessor) {
            platformProcessor.destroyBlock(blockId);
        }
    }

    public void register(BannerAd ad, Activity activity, ViewGroup container,
                         AdSlot adSlot, BannerAdListener listener) {
        // The slot's block id is the key, so a second register for the same block overwrites the
        // first.
        requests.put(adSlot.getBlockId(), new BannerRequest(ad, activity, container, adSlot, listener));
    }

    /**
     * 加载广告
     */
    public synchronized void loadAd(@NonNull AdSlot adSlot) {
        DebugLog.debug("LYLAds-BannerStrategy", "--------------- loadAd ---------------");
        DebugLog.debug("LYLAds-BannerStrategy", "Start to loadAd block " + adSlot.getBlockId());

        final BannerRequest request = requests.get(adSlot.getBlockId());
        // Unregistered blocks fail silently. A registered but invalid request gets error 200106
        // directly on the calling thread.
        if (request == null || !request.isValid()) {
            if (request != null && request.getListener() != null) {
                request.getListener().onAdError(200106, "BannerAd params error or initialize failed.");
            }
            DebugLog.warn("LYLAds-BannerStrategy", "#loadAd stopped, request params can not be found.");
            return;
        }
        synchronized (lock) {
            pendingRequests.add(request);
        }

        // With a valid config, the config is reloaded and the success path forces platform
        // recreation; otherwise the pending queue is loaded right away with the platforms that
        // already exist.
        if (configLoader.isConfigValid()) {
            configLoader.loadConfig(new BannerConfigProcessor.LoadCallback() {
                @Override
                public void onSuccess() {
                    // Drains the whole queue, including requests queued by other loadAd calls
                    // while the refresh was running.
                    loadPendingAds(true);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    DebugLog.info("LYLAds-BannerStrategy", "refresh config Failed, errorCode=" + errorCode + ",msg=" + msg);
                    // The failure is posted to the main thread and reported only to the request
                    // that started this refresh; the queue is not drained.
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (request.getListener() != null) {
                                request.getListener().onAdError(200103, "No AD config obtained.");
                            }
                        }
                    });
                }
            });
        } else {
            loadPendingAds(false);
        }
    }

    /**
     * 执行广告拉取
     */
    private void loadPendingAds(boolean forceRecreate) {
        // Each request is removed right after its load has started. The whole pass runs under the
        // lock, so concurrent calls cannot add or drain requests during it.
        synchronized (lock) {
            for (Iterator<BannerRequest> it = pendingRequests.iterator(); it.hasNext(); ) {
                loadRequest(it.next(), forceRecreate);
                it.remove();
            }
        }
    }

    /**
     * 拉取请求
     */
    private void loadRequest(@NonNull BannerRequest request, boolean forceRecreate) {
        DebugLog.debug("LYLAds-BannerStrategy", "Start to loadAd ads " + request.getBlockId());
        // 按照策略创建平台
        createPlatforms(request.getBlockId(), forceRecreate);
        platformProcessor.loadAd(request);
    }

    /**
     * 创建平台
     */
    private void createPlatforms(String blockId, boolean forceRecreate) {
        // 检查是否有新的配置
        if (forceRecreate || !platformProcessor.isCreated(blockId)) {
            // Candidates for both types are fetched and passed on with the same force flag, so
            // both types are rebuilt together or not at all.
            Set<BannerCandidate> priorOrders = configLoader.getAdsForStrategy(blockId, PlatformType.Prior);
            Set<BannerCandidate> normalOrders = configLoader.getAdsForStrategy(blockId, PlatformType.Normal);
            platformProcessor.createPlatforms(blockId, PlatformType.Prior, priorOrders, forceRecreate);
            platformProcessor.createPlatforms(blockId, PlatformType.Normal, normalOrders, forceRecreate);
        }
    }

    /**
     * 展示广告
     */
    public synchronized void showAd(@NonNull AdSlot adSlot) {
        final String blockId = adSlot.getBlockId();
        final BannerRequest request = requests.get(blockId);
        if (request == null || !request.isValid()) {
            DebugLog.warn("LYLAds-BannerStrategy", "#showAd stopped, request params can not be found.");
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (request != null && request.getListener() != null) {
                        request.getListener().onAdError(6001, "BannerAd params error or initialize failed.");
                    }
                }
            });
            return;
        }
        // Readiness is checked first, so platformProcessor.showAd runs only when at least one
        // platform is showable.
        if (isReady(blockId)) {
            platformProcessor.showAd(request);
        } else {
            DebugLog.warn("LYLAds-BannerStrategy", blockId + " no ready");
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (request.getListener() != null) {
                        request.getListener().onAdError(600101, "No ad cached or ad is expired.");
                    }
                }
            });
        }
    }

    public boolean isReady(String blockId) {
        return platformProcessor.hasReadyPlatform(blockId);
    }
}
