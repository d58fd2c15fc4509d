/*
 * Runs interstitial (type 2) config loads one at a time on a background thread and turns
 * ConfigManager's callback into a blocking wait of up to 10 seconds. Each run reuses a stored
 * successful config when state is 12. Otherwise it sets state 11, installs a fresh latch and asks
 * ConfigManager with disk fallback off. The inner callback forwards to this class's onSuccess or
 * onError only while its latch is still the current one; those set the result fields plus state 12
 * or 13 and release the latch. After the wait, the state decides what the caller receives, and a
 * state still at 11 means timeout.
 */
package com.meizu.comm.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 专门的插屏广告状态和进程管理器
 */
public class InterstitialAdProcessor implements ConfigCallback<AdConfig> {

    /**
     * One worker thread, so runs queue and execute one after another; the synchronized on
     * loadConfig covers only the submission.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 0: 初始, 11: 加载中, 12: 加载成功, 13: 加载失败
    private volatile int state = 0;
    /**
     * Replaced at the start of each run and compared by identity in the forwarding callback, so
     * answers meant for an earlier run are ignored.
     */
    private CountDownLatch loadLatch;
    private AdConfig config;
    private int errorCode;
    private String errorMessage;

    private InterstitialAdProcessor() {
    }

    static final class InstanceHolder {
        private static final InterstitialAdProcessor instance =
                new InterstitialAdProcessor();
    }

    public static InterstitialAdProcessor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns immediately; the caller's callback is always invoked later, on the executor thread.
     */
    public synchronized void loadConfig(final ConfigCallback<AdConfig> callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("AcmeAds_InterstitialAdProcessor", "[type=2] " +
                        "Start a new loadAd config process...");

                // A cached success returns without contacting ConfigManager; state 12 with a null
                // config falls through to a new load.
                if (state == 12) {
                    if (config != null) {
                        if (callback != null) {
                            callback.onSuccess(config);
                        }
                        return;
                    }
                }
                // A new latch for each flow. Only this flow's own answer counts: one that comes
                // after a newer flow has set its latch is dropped.
                final CountDownLatch latch = new CountDownLatch(1);
                // State and latch are set under the instance lock, which the forwarding callbacks
                // also hold when they check loadLatch, so they never see one updated without the
                // other.
                synchronized (InterstitialAdProcessor.this) {
                    state = 11;
                    loadLatch = latch;
                }
                // With fallbackToDisk false, only memory or network can answer; a memory hit calls
                // back synchronously on this thread and counts the latch down before the await
                // starts.
                ConfigManager.getInstance().loadConfig(2, "", false, new ConfigCallback<AdConfig>() {
                    @Override
                    public void onSuccess(AdConfig result) {
                        synchronized (InterstitialAdProcessor.this) {
                            if (loadLatch == latch) {
                                InterstitialAdProcessor.this.onSuccess(result);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        synchronized (InterstitialAdProcessor.this) {
                            if (loadLatch == latch) {
                                InterstitialAdProcessor.this.onError(errorCode, errorMessage);
                            }
                        }
                    }
                });

                long startLoadTime = System.currentTimeMillis();
                try {
                    // Returns early once counted down; after 10 s it returns with the state
                    // unchanged. An interrupt is printed and then falls through to the same state
                    // checks.
                    loadLatch.await(10L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DebugLog.debug("加载插屏广告配置等待时间: " + (System.currentTimeMillis() - startLoadTime) + " ms.");

                // Example: no answer within 10 s leaves state 11, so the caller gets 5004; a later
                // answer for this latch can still set state 12, which the next run then reuses.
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
        // An invalid result becomes error 5001 instead of being stored, so config only ever holds
        // results that passed isValid.
        if (result.isValid()) {
            DebugLog.debug("AcmeAds_InterstitialAdProcessor", "Load ads config successfully.");
            this.config = result;
            this.state = 12;
            synchronized (InterstitialAdProcessor.this) {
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
        DebugLog.warn("AcmeAds_InterstitialAdProcessor", "Fail to loadAd ads config: " +
                "ErrorCode=" + errorCode + ", ErrorMessage=" + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        synchronized (InterstitialAdProcessor.this) {
            this.state = 13;
            if (loadLatch != null) {
                loadLatch.countDown();
            }
        }
    }
}
