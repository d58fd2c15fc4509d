/*
 * Runs video (type 3) config loads one at a time on a background thread and blocks each run for up
 * to 15 seconds until a result arrives. A run reuses a stored successful config when state is 12.
 * Otherwise it sets state 11 with a fresh latch and passes this object itself to ConfigManager as
 * the callback with disk fallback off. onSuccess and onError then fill the shared fields, set
 * state 12 or 13 and release the latch, and the state after the wait decides what the caller gets.
 */
package com.meizu.comm.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 专门的视频广告状态和进程管理器
 */
public class VideoAdProcessor implements ConfigCallback<AdConfig> {

    /**
     * One worker thread, so load runs never execute at the same time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 0: 初始, 11: 加载中, 12: 加载成功, 13: 加载失败
    private volatile int state = 0;
    private CountDownLatch loadLatch;
    private AdConfig config;
    private int errorCode;
    private String errorMessage;

    private VideoAdProcessor() {
    }

    static final class InstanceHolder {
        private static final VideoAdProcessor instance =
                new VideoAdProcessor();
    }

    public static VideoAdProcessor getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void loadConfig(final ConfigCallback<AdConfig> callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("NovaAds_VideoAdProcessor", "[type=3] " +
                        "Start a new loadAd config process...");

                // A stored success is returned without contacting ConfigManager; state 12 with a
                // null config starts a new load.
                if (state == 12) {
                    if (config != null) {
                        if (callback != null) {
                            callback.onSuccess(config);
                        }
                        return;
                    }
                }
                state = 11;
                // A fresh latch is made for each run; onSuccess and onError count down whichever
                // latch is current when they are called.
                loadLatch = new CountDownLatch(1);
                // A memory hit answers synchronously on this thread, so the latch is already
                // released before the await below.
                ConfigManager.getInstance().loadConfig(3, "", false, VideoAdProcessor.this);

                long startLoadTime = System.currentTimeMillis();
                try {
                    // Returns early once released; after 15 s, or on an interrupt, it continues
                    // with whatever state is set.
                    loadLatch.await(15L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DebugLog.debug("加载视频配置等待时间: " + (System.currentTimeMillis() - startLoadTime) + " ms.");

                // Example: no answer within 15 s leaves state 11, so the caller receives 5004
                // "Load config timeout."
                if (state == 12) {
                    if (callback != null) {
                        callback.onSuccess(config);
                    }
                } else if (state == 13) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                } else if (state == 11) {
                    if (callback != null) {
                        callback.onError(
                                5004,
                                "Load config timeout.");
                    }
                }
            }
        });
    }

    /**
     * {@link ConfigCallback#onSuccess(Object)}
     *
     * @param result 加载广告配置数据成功的返回结果
     */
    @Override
    public void onSuccess(AdConfig result) {
        // An invalid result is turned into error 5001, so config only ever holds results that
        // passed isValid.
        if (result.isValid()) {
            DebugLog.debug("NovaAds_VideoAdProcessor", "Load ads config successfully.");
            this.config = result;
            this.state = 12;
            synchronized (VideoAdProcessor.this) {
                if (loadLatch != null) {
                    loadLatch.countDown();
                }
            }
        } else {
            onError(5001, "Network access successful, " +
                    "but data content invalid.");
        }
    }

    /**
     * {@link ConfigCallback#onError(int, String)}
     *
     * @param errorCode    加载广告配置错误码
     * @param errorMessage 加载广告配置错误信息
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        DebugLog.warn("NovaAds_VideoAdProcessor", "Fail to loadAd ads config: " +
                "ErrorCode=" + errorCode + ", ErrorMessage=" + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        synchronized (VideoAdProcessor.this) {
            this.state = 13;
            if (loadLatch != null) {
                loadLatch.countDown();
            }
        }
    }
}
