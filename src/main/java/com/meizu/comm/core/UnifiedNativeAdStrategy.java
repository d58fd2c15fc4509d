/*
 * Singleton entry point for unified native ad loads. loadAd wraps the caller's ad, slot and
 * listener in an AdTask and fetches the ad config through ConfigManager. On a valid config it
 * hands the task to the UnifiedNativeAdProcessor kept for its block id. The block-to-platform
 * table is built from the first valid config and reused after that, and each block's processor is
 * created once and reused. Config failures are posted as message 17 to a main-looper
 * CallbackHandler, whose handleMessage passes the event to the task's listener.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.meizu.ads.AdSlot;
import com.meizu.ads.nativead.UnifiedNativeAd;

import java.util.HashMap;
import java.util.Map;

public class UnifiedNativeAdStrategy implements MessageCallback {

    private static UnifiedNativeAdStrategy instance;

    private BlockPlatformTable blockTable; // 代码块与内部广告平台的映射表，用于根据resourceId获取可用的广告平台

    /**
     * One processor per block id, so the cache, pending state and request gating are kept
     * separately for each block.
     */
    private Map<String,UnifiedNativeAdProcessor> processors;
    private boolean initialized = false;
    private volatile boolean configValid = false; // 配置是否有效，默认为false，如果可用则在拉取成功时激活
    private CallbackHandler handler;
    private ConfigManager configLoader;

    private UnifiedNativeAdStrategy() {
        // Built on the main looper, so config failures reach listeners on the main thread.
        handler = new CallbackHandler(Looper.getMainLooper(), this);
        configLoader = ConfigManager.getInstance();
        processors = new HashMap<>();
    }
    public static UnifiedNativeAdStrategy getInstance() {
        if (instance == null) {
            synchronized (UnifiedNativeAdStrategy.class) {
                if (instance == null) {
                    instance = new UnifiedNativeAdStrategy();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 17:
                AdEvent event = (AdEvent) msg.obj;
                if (event != null && event.getExtras() != null) {
                    Object[] data = event.getExtras();
                    // The task travels in extras slot 1 and is cleared before the listener is
                    // called, so the listener receives the event without the task in it.
                    if (data.length > 1 && data[1] instanceof AdTask) {
                        AdTask request = (AdTask) data[1];
                        data[1] = null; // 去除
                        AdListener listener = request.getListener();
                        if (listener != null) {
                            listener.onEvent(event);
                        }
                    }
                }
                break;
        }
    }

    public void init() {
        DebugLog.info("LYLAds_UnifiedNativeAdStrategy", "version:" + SdkInfo.getVersion()
                + " productName:UnifiedNativeAd");
        DebugLog.info("LYLAds_UnifiedNativeAdStrategy", "----------UnifiedNativeAd INIT----------");

        // 1、保证只初始化一次
        if (initialized) return;

        // 2、可用渠道列表
        DebugLog.debug("LYLAds_UnifiedNativeAdStrategy", "Ad platforms: " + UnifiedNativeAdRegistry.getInstance().getAvailablePlatforms());

        // Only these flags change here. No config is fetched, and no table or processor is built,
        // until loadAd runs.
        initialized = true;
        configValid = false;
    }

    public synchronized void loadAd(final Activity activity, final UnifiedNativeAd nativeAd, AdSlot adSlot, final AdListener listener) {

        DebugLog.info("LYLAds_UnifiedNativeAdStrategy", "Start to loadAd unified native ads...");

        final AdTask task = new AdTask(nativeAd, 4, adSlot, listener);

        final String blockResourceId = task.getAdSlot().getBlockId();

        configLoader.loadConfig(4, "", false, new ConfigCallback<AdConfig>() {
            @Override
            public void onSuccess(AdConfig result) {

                DebugLog.info("LYLAds_UnifiedNativeAdStrategy", "Load config successfully, the current thread : " + Thread.currentThread().getName());

                if (result != null && result.isValid()) {
                    DebugLog.debug("LYLAds_UnifiedNativeAdStrategy", "Config is effective, start to post ads.");

                    if (!configValid) {
                        configValid = true;
                    }

                    // 代码块与广告平台映射表，复用
                    if (blockTable == null) {
                        blockTable = new BlockPlatformTable(result);
                    }

                    UnifiedNativeAdProcessor processor = processors.get(blockResourceId);
                    // Created with the config and platform list of the first call for this block,
                    // which the processor then keeps for its whole life.
                    if (processor == null) {
                        processor = new UnifiedNativeAdProcessor(blockResourceId, result, blockTable.getPlatforms(blockResourceId));
                        processors.put(blockResourceId, processor);
                    }

                    processor.loadAd(activity, task);

                } else {
                    DebugLog.warn("LYLAds_UnifiedNativeAdStrategy", "Network config already return, but it is invalid.");
                    // 没有可用的配置，不进行请求
                    AdEvent adEvent = new AdEvent(2, new AdError(5001, "Invalid config."), task);
                    Message msg = handler.obtainMessage(17);
                    msg.obj = adEvent;
                    msg.sendToTarget();
                }
            }

            @Override
            public void onError(int code, String message) {
                DebugLog.info("LYLAds_UnifiedNativeAdStrategy", "Failed to loadAd config, the current thread : " + Thread.currentThread().getName());
                Log.e("mz_mob_tag", "No AD config obtained.");
                configValid = false; // 置为没有可用配置
                // When the config could not be fetched at all, error 200103 goes out the same way.
                AdEvent adEvent = new AdEvent(2, new AdError(200103, "No AD config obtained."), task);
                Message msg = handler.obtainMessage(17);
                msg.obj = adEvent;
                msg.sendToTarget();
            }
        });
    }

}
