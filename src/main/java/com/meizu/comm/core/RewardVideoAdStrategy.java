/*
 * Coordinates rewarded-video ads for placement blocks through one shared instance. loadAd
 * registers a RequestTracker per block under a shared lock and arms a 180-second timeout on a
 * main-looper Handler. It then preloads blocks, or fetches the ad config first, which
 * validateConfig turns into block-to-platform-id sets plus PlatformWrapper objects split into
 * priority and generic maps. Wrappers report adapter outcomes back through onPlatformEvent as
 * numeric event codes, which resolve or fail block trackers and forward listener callbacks. show
 * needs a completed load recorded in readyTimes, then picks a ready priority platform by sort
 * order, otherwise a generic one by weight.
 */
package com.meizu.comm.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.ads.rewardvideo.RewardVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RewardVideoAdStrategy implements PlatformEventListener {
    private static final String TAG_LOG = "LYLAds-RewardVideoAdStrategy";
    private static final String PRODUCT_NAME = "RewardVideoAd";
    private volatile boolean initialized = false;
    /**
     * Becomes true once a fetched config passes validateConfig; loadAd and show branch on it, and
     * nothing in this class sets it back to false.
     */
    private AtomicBoolean configReady = new AtomicBoolean();
    /**
     * Last isReady result per block; show treats a true entry as proof of readiness without asking
     * again, and resets the entry to false after each show attempt.
     */
    private Map<String, Boolean> readyCache = new HashMap();
    /**
     * Listener per placement id, written by init; loadAd, show and onPlatformEvent look listeners
     * up here, so a block that was never passed to init gets a null listener and its callbacks are
     * skipped.
     */
    private volatile Map<String, RewardVideoAdListener> listenerMap = Collections.synchronizedMap(new HashMap());
    /**
     * Time a block last sent a real request from preloadBlock; isBlockLoading treats the block as
     * busy for 180000 ms after it, and a success or a complete failure removes the entry early.
     */
    private volatile ConcurrentHashMap<String, Long> lastLoadTimes = new ConcurrentHashMap();
    /**
     * Time a block finished loading; show refuses to go on without an entry and removes it, so
     * each completed load allows one show.
     */
    private volatile ConcurrentHashMap<String, Long> readyTimes = new ConcurrentHashMap();
    /**
     * Trackers for blocks the caller asked to load; the first of success, complete failure, config
     * failure or timeout removes the entry, so any later outcome finds nothing and is only logged.
     */
    private volatile ConcurrentHashMap<String, RequestTracker<RewardVideoAdListener>> loadingRequests = new ConcurrentHashMap();
    /**
     * Trackers preloadBlock creates for blocks with no loadAd call yet; a later loadAd adopts such
     * a tracker, keeping its platform count and recorded errors, instead of building a new one.
     */
    private volatile ConcurrentHashMap<String, RequestTracker<RewardVideoAdListener>> pendingRequests = new ConcurrentHashMap();
    /**
     * Guards compound updates to the tracker maps, which are touched from the TaskExecutor worker,
     * the main-thread timeout task and platform callbacks.
     */
    private final Object lock = new Object();
    /**
     * Per block, when isReady last triggered a config reload; used to allow at most one reload per
     * 60000 ms.
     */
    private Map<String, Long> lastReadyCheck = new HashMap();
    /**
     * Held weakly so this singleton does not keep the Activity alive; preloadPlatform fails a
     * platform with 4004 once the referent is gone.
     */
    private WeakReference<Activity> activityRef;
    private PlatformComparator platformComparator = new PlatformComparator();
    /**
     * Bound to the main looper, so TimeoutTask instances posted here run on the main thread.
     */
    private Handler mainHandler;
    private AdConfig config;
    /**
     * Block id to the platform ids configured for it, filled from AdPool by validateConfig; every
     * lookup by block reads this map.
     */
    private Map<String, Set<String>> blockPlatforms;
    private String videoPlatformNames;
    /**
     * Wrappers keyed by platform config id; an id can appear both here and in genericPlatforms,
     * and findPlatformsById returns both.
     */
    private Map<String, PlatformWrapper> priorityPlatforms;
    private Map<String, PlatformWrapper> genericPlatforms;

    /**
     * The instance is built when InstanceHolder is first initialized, which happens on the first
     * call here; class initialization runs once, so every caller gets the same object.
     */
    public static RewardVideoAdStrategy getInstance() {
        return RewardVideoAdStrategy.InstanceHolder.instance;
    }

    /**
     * LinkedHashMap keeps insertion order of wrappers, and the synchronized wrappers serialize
     * single put and get calls from different threads.
     */
    private RewardVideoAdStrategy() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.videoPlatformNames = RewardVideoPlatformRegistry.getInstance().getVideoPlatformNames();
        this.priorityPlatforms = Collections.synchronizedMap(new LinkedHashMap(1));
        this.genericPlatforms = Collections.synchronizedMap(new LinkedHashMap(4));
    }

    /**
     * Stores the activity weakly and the listener for the placement, replacing any earlier ones;
     * no config is fetched here, that starts with loadAd or isReady.
     */
    public void init(Activity activity, String placementId, RewardVideoAdListener listener) {
        DebugLog.info(TAG_LOG, "Version:" + SdkInfo.getVersion() + ", productName:" + PRODUCT_NAME);
        DebugLog.info(TAG_LOG, "----------RewardVideoAd init----------");
        DebugLog.info(TAG_LOG, "Video ads platform List : " + this.videoPlatformNames);
        this.activityRef = new WeakReference(activity);
        this.listenerMap.put(placementId, listener);
        if (!this.initialized) {
            this.initialized = true;
        }

    }

    public void release() {
    }

    /**
     * Fetches the config through VideoAdProcessor; on success with a config already accepted, the
     * new adConfig is not used and preloading simply restarts from the current one.
     */
    private void loadConfig() {
        VideoAdProcessor.getInstance().loadConfig(new ConfigCallback<AdConfig>() {
            @Override
            public void onSuccess(AdConfig adConfig) {
                // The empty block id makes preloadBlock skip its fast path and only walk all
                // blocks.
                if (RewardVideoAdStrategy.this.config != null && RewardVideoAdStrategy.this.configReady.get()) {
                    RewardVideoAdStrategy.this.preloadBlock("");
                } else if (adConfig != null && adConfig.isValid()) {
                    // Only the first accepted config is stored; validateConfig also builds the
                    // wrapper maps, so it must succeed before configReady is set.
                    if (RewardVideoAdStrategy.this.validateConfig(adConfig)) {
                        RewardVideoAdStrategy.this.config = adConfig;
                        RewardVideoAdStrategy.this.configReady.set(true);
                        RewardVideoAdStrategy.this.preloadBlock("");
                    } else {
                        Log.e("", "The AD config returned, but invalid.");
                        // An invalid config fails every tracker in loadingRequests with 200104;
                        // trackers waiting in pendingRequests are left untouched.
                        RewardVideoAdStrategy.this.failAllRequests(200104, "The AD config returned, but invalid.");
                    }
                } else {
                    Log.e("", "The AD config returned, but invalid.");
                    RewardVideoAdStrategy.this.failAllRequests(200104, "The AD config returned, but invalid.");
                }

            }

            @Override
            @SuppressLint({"DefaultLocale"})
            public void onError(int code, String message) {
                // A failed fetch fails every tracker in loadingRequests with 200103, and
                // configReady stays false, so the next loadAd fetches again.
                DebugLog.warn(RewardVideoAdStrategy.TAG_LOG, String.format("Load video config failed, code=%d, message=%s", new Object[]{code, message}));
                Log.e("", "No AD config obtained.");
                RewardVideoAdStrategy.this.failAllRequests(200103, "No AD config obtained.");
            }
        });
    }

    /**
     * Builds blockPlatforms and both wrapper maps from the config's AdPool, and returns false only
     * when the pool has no adapters. Blocks that list no platform ids do not make the result
     * false; instead their loading tracker, if any, is removed and failed with 200102.
     */
    private boolean validateConfig(AdConfig config) {
        boolean isValid = true;
        AdPool adPool = new AdPool(config);
        final List<BaseRewardAdapter> platforms = adPool.getAds();
        if (platforms.isEmpty()) {
            isValid = false;
        } else {
            this.blockPlatforms = adPool.getIdsByGroup();
            StringBuilder builder = new StringBuilder();
            builder.append("The all reward video ads block size is : ").append(this.blockPlatforms.size()).append('\n');

            Iterator<String> blockIterator = this.blockPlatforms.keySet().iterator();

            while(blockIterator.hasNext()) {
                String blockId = blockIterator.next();
                // This inner loop does not depend on blockId: every adapter is wrapped once per
                // block, and each put replaces the wrapper stored under the same id on the
                // previous pass.
                Iterator<BaseRewardAdapter> adapterIterator = platforms.iterator();

                while(adapterIterator.hasNext()) {
                    BaseRewardAdapter adapter = adapterIterator.next();
                    PlatformConfig platformConfig = adapter.getConfig();
                    PlatformWrapper wrapper = new PlatformWrapper(platformConfig, this);
                    wrapper.setPlatform(adapter);
                    // The adapter's own priority flag picks the map, while the wrapper copies
                    // priority from the PlatformConfig; readyPriorityPlatforms and
                    // readyGenericPlatforms check the wrapper flag again.
                    if (adapter.isPriority()) {
                        this.priorityPlatforms.put(platformConfig.getId(), wrapper);
                    } else {
                        this.genericPlatforms.put(platformConfig.getId(), wrapper);
                    }
                }

                Set<String> platformIds = this.blockPlatforms.get(blockId);
                builder.append("The block(").append(blockId).append(") platform config size is : ").append(platformIds == null ? "0" : Integer.valueOf(platformIds.size())).append('\n');
                if (platformIds == null || platformIds.isEmpty()) {
                    synchronized(this.lock) {
                        final RequestTracker<RewardVideoAdListener> tracker = this.loadingRequests.get(blockId);
                        if (tracker != null) {
                            // The tracker is removed without cancelling its timeout, so when
                            // TimeoutTask fires later it finds no tracker and only logs.
                            this.loadingRequests.remove(blockId);
                            MainThreadExecutor.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (tracker.value != null) {
                                        tracker.value.onAdError(200102, "No available platform.");
                                    }
                                    
                                }
                            });
                        }
                    }
                }
            }

            DebugLog.debug(TAG_LOG, builder.toString());
        }

        return isValid;
    }

    /**
     * Cancels the pending timeout of every loading tracker, reports the error to its listener on
     * the calling thread, and empties loadingRequests under the lock.
     */
    private void failAllRequests(int errorCode, String message) {
        synchronized(this.lock) {
            Iterator<Map.Entry<String, RequestTracker<RewardVideoAdListener>>> iterator = this.loadingRequests.entrySet().iterator();
            
            while(iterator.hasNext()) {
                Map.Entry<String, RequestTracker<RewardVideoAdListener>> entry = iterator.next();
                if (entry != null && entry.getValue() != null) {
                    if (entry.getValue().callback != null) {
                        this.mainHandler.removeCallbacks(entry.getValue().callback);
                    }

                    if (entry.getValue().value != null) {
                        entry.getValue().value.onAdError(errorCode, message);
                    }
                }

                // Each entry is removed even when it or its value is null, so the map is always
                // empty afterwards.
                iterator.remove();
            }
        }
         
    }

    /**
     * Runs the registration on TaskExecutor, so it returns before any tracker exists. Repeated
     * calls for a block keep one tracker and restart its timer: a call at 0 s and another at 60 s
     * leave a single timeout due at 240 s.
     */
    public void loadAd(String blockId) {
        DebugLog.info(TAG_LOG, "------------ loadAd ----------");
        DebugLog.info(TAG_LOG, "placementId >>> " + blockId);
        final String placementId = blockId;
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                synchronized(RewardVideoAdStrategy.this.lock) {
                    RequestTracker<RewardVideoAdListener> tracker = RewardVideoAdStrategy.this.loadingRequests.get(placementId);
                    if (tracker == null) {
                        // A tracker made by preloadBlock before the caller asked to load is
                        // adopted here and given the listener it was created without.
                        tracker = RewardVideoAdStrategy.this.pendingRequests.get(placementId);
                        if (tracker != null) {
                            tracker.setValue(RewardVideoAdStrategy.this.listenerMap.get(placementId));
                            RewardVideoAdStrategy.this.pendingRequests.remove(placementId);
                        } else {
                            tracker = new RequestTracker(placementId, RewardVideoAdStrategy.this.listenerMap.get(placementId));
                        }

                        RewardVideoAdStrategy.this.loadingRequests.put(placementId, tracker);
                    }

                    tracker.bumpVersion();
                    if (tracker.callback != null) {
                        // Dropping the old timeout keeps only the latest request's 180000 ms
                        // window alive.
                        RewardVideoAdStrategy.this.mainHandler.removeCallbacks(tracker.callback);
                    }

                    tracker.callback = RewardVideoAdStrategy.this.new TimeoutTask(placementId);
                    RewardVideoAdStrategy.this.mainHandler.postDelayed(tracker.callback, 180000L);
                }

                // Without an accepted config the block is only registered here; loadConfig's
                // success path later preloads it.
                if (RewardVideoAdStrategy.this.configReady.get()) {
                    RewardVideoAdStrategy.this.preloadBlock(placementId);
                } else {
                    RewardVideoAdStrategy.this.loadConfig();
                }

            }
        });
    }

    @SuppressLint({"DefaultLocale"})
    private void preloadBlock(String blockId) {
        // The fast path still falls through to the loop below, so other blocks keep preloading
        // even after this one has completed.
        if (!StringUtils.isBlank(blockId) && this.hasReadyPlatform(blockId)) {
            synchronized(this.lock) {
                final RequestTracker<RewardVideoAdListener> tracker = this.loadingRequests.get(blockId);
                if (tracker != null) {
                    this.mainHandler.removeCallbacks(tracker.callback);
                    this.loadingRequests.remove(blockId);
                    this.readyTimes.put(blockId, System.currentTimeMillis());
                    DebugLog.error(TAG_LOG, String.format("保存广告位（%s），需要调用展示逻辑", blockId));
                    MainThreadExecutor.runOnUiThread(new Runnable() {
                        public void run() {
                            if (tracker.value != null) {
                                tracker.value.onAdLoaded();
                            }

                        }
                    });
                }
            }
        }

        // Scratch lists reused for every platform id; they are cleared before each id is split
        // into normal and limited wrappers.
        List<PlatformWrapper> normalPlatformWrappers = new ArrayList(1);
        List<PlatformWrapper> limitedPlatformWrappers = new ArrayList(1);
        Iterator<String> blockIterator = this.blockPlatforms.keySet().iterator();

        while(true) {
            String group;
            // Blocks with a request sent in the last 180000 ms are skipped; the method returns
            // once all blocks have been seen.
            do {
                if (!blockIterator.hasNext()) {
                    return;
                }

                group = blockIterator.next();
                DebugLog.info(TAG_LOG, "---> Start preload the ad block " + group);
            } while(this.isBlockLoading(group));

            Set<String> platformIds = this.blockPlatforms.get(group);
            if (platformIds != null && platformIds.size() > 0) {
                RequestTracker<RewardVideoAdListener> tracker = this.loadingRequests.get(group);
                if (tracker != null) {
                    DebugLog.debug(TAG_LOG, String.format("发起广告请求（%s），广告商个数为 %d", group, platformIds.size()));
                    // Only blocks with a caller's tracker are stamped as loading, so blocks
                    // preloaded without loadAd are attempted again on the next pass.
                    this.lastLoadTimes.put(group, System.currentTimeMillis());
                    this.reportRequest(group, "");
                    // reset is given the number of platform ids in the block; event 12 handling
                    // asks the same tracker whether it isComplete.
                    tracker.reset(platformIds.size());
                } else {
                    DebugLog.warn(TAG_LOG, "没有发起广告请求，无法将平台请求总数设置在广告请求实体中...");
                    // No listener yet; loadAd attaches one if it adopts this tracker from
                    // pendingRequests.
                    RequestTracker<RewardVideoAdListener> pendingTracker = new RequestTracker(group, (RewardVideoAdListener)null);
                    pendingTracker.reset(platformIds.size());
                    this.pendingRequests.put(group, pendingTracker);
                }

                Iterator<String> platformIdIterator = platformIds.iterator();

                while(platformIdIterator.hasNext()) {
                    String platformId = platformIdIterator.next();
                    // Returns zero, one or two wrappers for the id, the priority one first.
                    List<PlatformWrapper> platformWrappers = this.findPlatformsById(platformId);
                    if (platformWrappers != null && !platformWrappers.isEmpty()) {
                        normalPlatformWrappers.clear();
                        limitedPlatformWrappers.clear();
                        normalPlatformWrappers.addAll(platformWrappers);

                        for (PlatformWrapper platformWrapper : platformWrappers) {
                            if (platformWrapper != null) {
                                // A wrapper past its impression limit is set aside and not
                                // preloaded.
                                if (this.isLimitReached(platformWrapper)) {
                                    limitedPlatformWrappers.add(platformWrapper);
                                    normalPlatformWrappers.remove(platformWrapper);
                                }
                            } else {
                                DebugLog.warn(TAG_LOG, "[PRELOAD] platformWrapper from findPlatformById() is null");
                            }
                        }

                        if (normalPlatformWrappers.size() > 0) {
                            DebugLog.debug(TAG_LOG, "超过限制的广告平台为: " + limitedPlatformWrappers.toString());
                            Iterator<PlatformWrapper> normalIterator = normalPlatformWrappers.iterator();

                            // At most one wrapper per platform id is preloaded: the priority
                            // wrapper when it is under its limit, otherwise the generic one.
                            boolean priorityPreloaded=false;
                            while(normalIterator.hasNext()) {
                                PlatformWrapper platformWrapper = normalIterator.next();
                                if (platformWrapper.priority) {
                                    DebugLog.debug(TAG_LOG, "Do preload priority platform " + platformId);
                                    this.preloadPlatform(group, platformWrapper);
                                    priorityPreloaded=true;
                                    break;
                                }
                            }
                            if(priorityPreloaded!=true)
                                for (PlatformWrapper platformWrapper : normalPlatformWrappers) {
                                    if (!platformWrapper.priority) {
                                        DebugLog.debug(TAG_LOG, "Do preload generic platform " + platformId);
                                        this.preloadPlatform(group, platformWrapper);
                                        break;
                                    }
                                }
                        } else {
                            DebugLog.debug(TAG_LOG, "The platform " + platformId + " is out of display limit.");
                            // When every wrapper for the id is over its limit, the first one
                            // reports 5003 as a no-ad event, which counts as that platform's
                            // result for the block.
                            platformWrappers.get(0).onNoAd(group, 5003, "Impression is out of limits.");
                        }
                    } else {
                        DebugLog.warn(TAG_LOG, "[PRELOAD] Can not find the third-party platform which id is " + platformId);
                        //将失败结果返回给上层广告位

                        this.onPlatformEvent(new PlatformEvent(group, 12, platformId, 200110, "No platform wrapper instance."));
                    }
                }
            } else {
                // A block with no platform ids fails its loading tracker with onNoAd 200201; the
                // timeout is not cancelled and later finds nothing to do.
                DebugLog.warn(TAG_LOG, "No ads platform are available, please make sure all of SDK resource was included correctly.");
                //返回加载失败回调给上层
                synchronized(this.lock) {
                    final RequestTracker<RewardVideoAdListener> tracker = this.loadingRequests.get(group);
                    if (tracker != null) {
                        this.loadingRequests.remove(group);
                        if (tracker.value != null) {
                            MainThreadExecutor.runOnUiThread(new Runnable() {
                                public void run() {
                                    tracker.value.onNoAd(200201, "No ads platform are available, please make sure all of SDK resource was included correctly.");
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the adapter for a wrapper, creating it through the registry when the wrapper has
     * none, then either reports an already loaded adapter (status 2, the same value
     * isPlatformReady checks), starts a preload with the current activity, or fails with 5001 or
     * 4004.
     */
    private void preloadPlatform(String blockId, @NonNull PlatformWrapper platformWrapper) {
        BaseRewardAdapter adapter = platformWrapper.platform;
        if (adapter == null) {
            adapter = RewardVideoPlatformRegistry.getInstance().createAdapter(platformWrapper.adConfig);
        }

        if (adapter == null) {
            DebugLog.warn(TAG_LOG, "[PRELOAD] Can not find the third-party RewardVideoAd platform " + platformWrapper.platformName);
            platformWrapper.onNoAd(blockId, 5001, "No platform " + platformWrapper.platformName);
        } else {
            platformWrapper.setPlatform(adapter);
            if (adapter.getStatus() == 2) {
                DebugLog.info(TAG_LOG, String.format("激励视频广告(%s)加载过程中，发现广告源(%s)加载成功，返回成功回调", blockId, platformWrapper.platformKey));
                platformWrapper.onAdLoaded(blockId);
            } else if (this.activityRef != null && this.activityRef.get() != null) {
                // The wrapper's slotId comes from its PlatformConfig.
                platformWrapper.preload(this.activityRef.get(), platformWrapper.slotId);
            } else {
                DebugLog.warn(TAG_LOG, "[PRELOAD] Current activity is destroyed, the platform " + platformWrapper.platformName + " preload interrupt.");
                Log.e("", "Current activity is destroyed.");
                platformWrapper.onNoAd(blockId, 4004, "Current activity is destroyed.");
            }
        }
    }

    /**
     * A block counts as busy while its last request is under 180000 ms old; with a request at
     * 10000 and now at 100000 the gap is 90000, so it returns true.
     */
    private boolean isBlockLoading(String blockId) {
        Long lastLoadTime = this.lastLoadTimes.get(blockId);
        long current = System.currentTimeMillis();
        if (lastLoadTime != null && lastLoadTime > 0L && current - lastLoadTime < 180000L) {
            DebugLog.debug(TAG_LOG, String.format("广告位(%s)上一次加载尚未结束，本次忽略...", blockId));
            return true;
        } else {
            return false;
        }
    }

    private void reportRequest(String blockId, String reason) {
        EventReporter.ReportBuilder builder = (new EventReporter.ReportBuilder()).setBlockId(blockId).setReason(reason);
        EventReporter.getInstance().report(builder);
    }

    /**
     * Derives the impression-counter key; the suffix keeps priority and generic wrappers of the
     * same platform on separate counters, so "k" and true hash "kpriority" while "k" and false
     * hash "k".
     */
    private static String platformKey(String platformKey, boolean priority) {
        return CommonUtils.md5(priority ? platformKey + "priority" : platformKey);
    }

    /**
     * Always returns a list, never null, holding the priority wrapper before the generic one when
     * both exist.
     */
    private List<PlatformWrapper> findPlatformsById(String platformId) {
        List<PlatformWrapper> platformWrappers = new ArrayList();
        PlatformWrapper platformWrapper = this.priorityPlatforms.get(platformId);
        if (platformWrapper != null) {
            platformWrappers.add(platformWrapper);
        }

        platformWrapper = this.genericPlatforms.get(platformId);
        if (platformWrapper != null) {
            platformWrappers.add(platformWrapper);
        }

        return platformWrappers;
    }

    /**
     * A maxImpressions of zero or less means no limit here; otherwise the wrapper is limited once
     * its counter reaches the maximum, for example 5 shown out of 5 allowed.
     */
    private boolean isLimitReached(@NonNull PlatformWrapper platformWrapper) {
        boolean noRequest = false;
        if (platformWrapper.maxImpressions > 0) {
            ShowLimit showLimit = ShowLimitUtils.getShowLimit(platformKey(platformWrapper.platformKey, platformWrapper.priority));
            if (showLimit != null && showLimit.getImpression() >= platformWrapper.maxImpressions) {
                noRequest = true;
            }
        }

        return noRequest;
    }

    /**
     * Returns false with a warning until a config is stored. When no platform for the block is
     * ready, it also starts loadConfig, at most once per 60000 ms per block; since a config exists
     * by then, that reload only restarts preloading of all blocks.
     */
    public boolean isReady(String blockId) {
        DebugLog.info(TAG_LOG, "---------------RewardVideoAd isReady---------------");
        DebugLog.debug(TAG_LOG, "[BLOCK_ID] => " + blockId);
        boolean ready = false;
        if (this.config != null) {
            ready = this.hasReadyPlatform(blockId);
            if (!ready) {
                Long lastCheck = this.lastReadyCheck.get(blockId);
                if (lastCheck != null && System.currentTimeMillis() - lastCheck <= 60000L) {
                    DebugLog.debug(TAG_LOG, "#isReady 调用频繁，跳过发起广告请求任务");
                } else {
                    this.lastReadyCheck.put(blockId, System.currentTimeMillis());
                    this.loadConfig();
                }
            }
        } else {
            Log.w("", "The initialization of video ads module has not be completed!");
        }

        // Cached so show can skip a second check right after a positive answer.
        this.readyCache.put(blockId, ready);
        DebugLog.debug(TAG_LOG, "[IS_READY] Is the block(" + blockId + ") ready? " + ready);
        return ready;
    }

    /**
     * True as soon as any wrapper of any platform id in the block reports a loaded adapter; a
     * block with no ids is never ready.
     */
    private boolean hasReadyPlatform(String blockId) {
        Set<String> platformIds = this.blockPlatforms.get(blockId);
        if (platformIds != null && platformIds.size() > 0) {
            for (String platformId : platformIds) {
                for (PlatformWrapper platformWrapper : this.findPlatformsById(platformId)) {
                    if (platformWrapper.isPlatformReady()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks three gates in order: an accepted config (otherwise 6001), a completed load recorded
     * in readyTimes (otherwise only a log line), and a ready platform (otherwise 600101).
     */
    public void show(Activity activity, @NonNull String blockId) {
        DebugLog.info(TAG_LOG, "---------------RewardVideoAd show---------------");
        DebugLog.debug(TAG_LOG, "[BLOCK_ID] => " + blockId);
        if (!this.configReady.get()) {
            final RewardVideoAdListener listener = this.listenerMap.get(blockId);
            MainThreadExecutor.runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("", "RewardVideoAd was not initialized or failed to initialize.");
                    if (listener != null) {
                        listener.onAdError(6001, "RewardVideoAd was not initialized or failed to initialize.");
                    }

                }
            });
        } else if (!this.readyTimes.containsKey(blockId)) {
            Log.e("", "Please call the #loadAd method first!");
        } else {
            // The load record is consumed before a platform is chosen, so another loadAd is needed
            // even if nothing gets shown.
            this.readyTimes.remove(blockId);
            this.activityRef = new WeakReference(activity);
            // Also updates activityRef, so later preloads use the activity passed to show.
            LifecycleManager.getInstance().registerVideoActivity(activity);
            Boolean ready = this.readyCache.get(blockId);
            // A cached true from isReady is trusted; any other value triggers a fresh isReady,
            // which may also start a config reload.
            if((ready != null && ready) || isReady(blockId)) {
                PlatformWrapper platformWrapper = this.choosePlatform(blockId);
                if (platformWrapper != null) {
                    platformWrapper.showAdWithBlock(activity, blockId);
                } else {
                    Log.e("", "Unknown error: No ads to show.");
                    RewardVideoAdListener listener = this.listenerMap.get(blockId);
                    if (listener != null) {
                        // This listener call runs on the thread that called show, unlike the other
                        // error paths here, which go through MainThreadExecutor.
                        listener.onAdError(1002, "Unknown error: No ads to show.");
                    }
                }

                // Cleared after every show attempt so the next show must confirm readiness again.
                this.readyCache.put(blockId, false);
            } else{
                final RewardVideoAdListener listener = this.listenerMap.get(blockId);
                MainThreadExecutor.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e("", "No ad cached or ad is expired.");
                        if (listener != null) {
                            listener.onAdError(600101, "No ad cached or ad is expired.");
                        }
    
                    }
                }); 
            }

        }
    }

    /**
     * Prefers the lowest-sortOrder ready priority wrapper and falls back to a weighted random pick
     * among ready generic wrappers; returns null when neither exists.
     */
    private PlatformWrapper choosePlatform(String blockId) {
        List<PlatformWrapper> priorityWrappers = this.readyPriorityPlatforms(blockId);
        PlatformWrapper platformWrapper;
        if (priorityWrappers.isEmpty()) {
            platformWrapper = this.weightedRandomPick(blockId, this.readyGenericPlatforms(blockId));
            if (platformWrapper != null) {
                DebugLog.debug(TAG_LOG, "RewardVideoAd choose generic platform _> " + platformWrapper.platformName);
            }
        } else {
            platformWrapper = priorityWrappers.get(0);
            if (platformWrapper != null) {
                DebugLog.debug(TAG_LOG, "RewardVideoAd choose prior platform _> " + platformWrapper.platformName);
            }
        }

        return platformWrapper;
    }

    /**
     * Collects priority wrappers of the block that are loaded and under their impression limit,
     * sorted by ascending sortOrder; returns an immutable empty list when the block or the map is
     * empty.
     */
    private List<PlatformWrapper> readyPriorityPlatforms(String blockId) {
        Set<String> platformIds = this.blockPlatforms.get(blockId);
        List<PlatformWrapper> platformWrappers;
        if (platformIds != null && platformIds.size() > 0 && this.priorityPlatforms.size() > 0) {
            platformWrappers = new ArrayList();
            Iterator<String> platformIdIterator = platformIds.iterator();
            PlatformWrapper platformWrapper;
            while(platformIdIterator.hasNext()) {
                String platformId = platformIdIterator.next();
                platformWrapper = this.priorityPlatforms.get(platformId);
                if (platformWrapper != null) {
                    ShowLimit showLimit = ShowLimitUtils.getShowLimit(platformKey(platformWrapper.platformKey, true));
                    // A wrapper is kept with no counter record, with maxImpressions 0, or with
                    // fewer shows than the maximum: max 3 with 2 shown is kept, with 3 shown it is
                    // dropped; a negative maximum drops it whenever a counter record exists.
                    if (showLimit == null || (platformWrapper.maxImpressions == 0 || platformWrapper.maxImpressions > 0 && showLimit.getImpression() < platformWrapper.maxImpressions)) {
                        if (platformWrapper.priority && platformWrapper.isPlatformReady()) {
                            platformWrappers.add(platformWrapper);
                        }
                    }
                }
            }

            // Wrappers with equal sortOrder keep their order, since Collections.sort is stable.
            Collections.sort(platformWrappers, this.platformComparator);
        } else {
            platformWrappers = Collections.emptyList();
        }

        return platformWrappers;
    }

    /**
     * Same filter as readyPriorityPlatforms but for non-priority wrappers, left in the block's set
     * iteration order because the pick below is random.
     */
    private List<PlatformWrapper> readyGenericPlatforms(String blockId) {
        Set<String> platformIds = this.blockPlatforms.get(blockId);
        List<PlatformWrapper> platformWrappers;
        if (platformIds != null && platformIds.size() > 0 && this.genericPlatforms.size() > 0) {
            platformWrappers = new ArrayList();
            Iterator<String> platformIdIterator = platformIds.iterator();

            while(platformIdIterator.hasNext()) {
                String platformId = platformIdIterator.next();
                PlatformWrapper platformWrapper = this.genericPlatforms.get(platformId);
                if (platformWrapper != null) {
                    ShowLimit showLimit = ShowLimitUtils.getShowLimit(platformKey(platformWrapper.platformKey, false));
                    if (showLimit == null || (platformWrapper.maxImpressions == 0 || platformWrapper.maxImpressions > 0 && showLimit.getImpression() < platformWrapper.maxImpressions)) {
                        if (!platformWrapper.priority && platformWrapper.isPlatformReady()) {
                            platformWrappers.add(platformWrapper);
                        }
                    }
                }
            }
        } else {
            platformWrappers = Collections.emptyList();
        }

        return platformWrappers;
    }

    @SuppressLint({"DefaultLocale"})
    private PlatformWrapper weightedRandomPick(String blockId, List<PlatformWrapper> platformWrappers) {
        PlatformWrapper selectedPlatform = null;
        if (!TextUtils.isEmpty(blockId) && platformWrappers != null && !platformWrappers.isEmpty()) {
            if (platformWrappers.size() == 1) {
                DebugLog.debug(TAG_LOG, "The ready generic platform size is 1, return.");
                selectedPlatform = platformWrappers.get(0);
            } else {
                try {
                    int platformNum = platformWrappers.size();
                    int[] rateKeys = new int[platformNum];
                    int rateCount = 0;

                    for(int i = 0; i < platformNum; ++i) {
                        rateCount += platformWrappers.get(i).weight;
                        rateKeys[i] = rateCount;
                        DebugLog.info(TAG_LOG, String.format("Weight= %d; RateCount=%d", platformWrappers.get(i).weight, rateCount));
                    }

                    DebugLog.debug(TAG_LOG, "The random seed：" + rateCount);
                    if (rateCount <= 0) {
                        return platformWrappers.get(0);
                    }
                    Random random = new Random();
                    int key = random.nextInt(rateCount);
                    DebugLog.debug(TAG_LOG, "The random value：" + key);

                    for(int i = 0; i < platformNum; ++i) {
                        if (key < rateKeys[i]) {
                            return platformWrappers.get(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            DebugLog.debug(TAG_LOG, "Block id is empty or ready platform set is empty.");
        }

        return selectedPlatform;
    }

    @Override
    public synchronized void onPlatformEvent(final PlatformEvent error) {
        DebugLog.debug(TAG_LOG, "New callback: EventId=" + error.getEventCode());
        final RewardVideoAdListener listener = this.listenerMap.get(error.getPlacement());
        switch(error.getEventCode()) {
        // Load success completes every loading block that lists this platform: its timeout is
        // cancelled, its tracker removed, its load recorded for show, and onAdLoaded sent.
        case 11:
            DebugLog.info("" + error.getPlatformId());
            synchronized(this.lock) {
                Iterator<String> blockIterator = this.findBlocksByPlatform(error.getPlatformId()).iterator();

                while(true) {
                    if (!blockIterator.hasNext()) {
                        break;
                    }

                    final String blockId = blockIterator.next();
                    final RequestTracker<RewardVideoAdListener> tracker = this.loadingRequests.get(blockId);
                    if (tracker != null) {
                        this.mainHandler.removeCallbacks(tracker.callback);
                        this.loadingRequests.remove(blockId);
                        // The request is reported and the loading stamp cleared, so the block can
                        // be requested again without waiting out the 180000 ms window.
                        if (this.lastLoadTimes.containsKey(blockId)) {
                            this.reportRequest(blockId, "");
                            this.lastLoadTimes.remove(blockId);
                        }

                        DebugLog.error(TAG_LOG, String.format("保存广告位（%s），需要调用展示逻辑", blockId));
                        this.readyTimes.put(blockId, System.currentTimeMillis());
                        if (tracker.value != null) {
                            MainThreadExecutor.runOnUiThread(new Runnable() {
                                public void run() {
                                    tracker.value.onAdLoaded();
                                }
                            });
                        }
                    } else {
                        DebugLog.warn(TAG_LOG, String.format("加载成功：开发者没有调用广告位%s的加载方法...", blockId));
                    }
                }
            }
            break;
        // A platform failure is recorded on each affected block's tracker; once the tracker
        // isComplete, the block is failed with onNoAd 200201 and its loading stamp cleared so it
        // can be retried.
        case 12:
            DebugLog.warn("" + error.getPlatformId());
            synchronized(this.lock) {
                String platformId = error.getPlatformId();
                Iterator<String> blockIterator = this.findBlocksByPlatform(platformId).iterator();

                while(true) {
                    if (!blockIterator.hasNext()) {
                        break;
                    }

                    final String blockId = blockIterator.next();
                    final RequestTracker<RewardVideoAdListener> tracker = this.loadingRequests.get(blockId);
                    if (tracker != null) {
                        tracker.recordError(platformId, error.getDetail());
                        if (tracker.isComplete()) {
                            Log.e("", tracker.describeMessages());
                            this.mainHandler.removeCallbacks(tracker.callback);
                            this.loadingRequests.remove(blockId);
                            this.lastLoadTimes.remove(blockId);
                            if (tracker.value != null) {
                                MainThreadExecutor.runOnUiThread(new Runnable() {
                                    public void run() {
                                        tracker.value.onNoAd(200201, "No ad fill.");
                                    }
                                });
                            }
                        }
                    } else {
                        // Errors are also recorded on a tracker waiting in pendingRequests, so a
                        // later loadAd adopts them along with the tracker.
                        RequestTracker<RewardVideoAdListener> pendingTracker = this.pendingRequests.get(blockId);
                        if (pendingTracker != null) {
                            pendingTracker.recordError(platformId, error.getDetail());
                            if (pendingTracker.isComplete()) {
                                DebugLog.warn(TAG_LOG, String.format("加载失败：开发者没有调用广告位%s的加载方法...", blockId));
                            }
                        } else {
                            DebugLog.warn(TAG_LOG, String.format("加载失败：广告位%s没有任何错误记录,,,", blockId));
                        }
                    }
                }
            }
            break;
        // Video playback started; wrappers send this after counting an impression.
        case 20:
            DebugLog.error("" + error.getPlatformId());
            MainThreadExecutor.runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onAdShow();
                    }

                }
            });
            break;
        // Playback failed; the detail text is appended to the error message.
        case 21:
            DebugLog.error("" + error.getPlatformId());
            MainThreadExecutor.runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onAdError(1002, "Show error: " + error.getDetail());
                    }

                }
            });
            break;
        // 22 and 23 both close the ad; only 22 passes true, meaning a reward was earned.
        case 22:
            DebugLog.error("" + error.getPlatformId());
            MainThreadExecutor.runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onAdClosed(true);
                    }

                }
            });
            break;
        case 23:
            DebugLog.error("视频广告提前关闭，无奖励：" + error.getPlatformId());
            MainThreadExecutor.runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onAdClosed(false);
                    }

                }
            });
            break;
        case 30:
            DebugLog.error("点击视频成功：" + error.getPlatformId());
            MainThreadExecutor.runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onAdClicked();
                    }

                }
            });
            break;
        // Sent on an adapter state change; with a config already accepted, loadConfig's success
        // path only restarts preloading of blocks not marked as loading.
        case 40:
            this.loadConfig();
            break;
        default:
            break;
        }

    }

    /**
     * Scans every block for the platform id; an id in no block yields an empty set, so the event
     * changes no tracker.
     */
    private Set<String> findBlocksByPlatform(String platform) {
        Iterator<Map.Entry<String, Set<String>>> entryIterator = this.blockPlatforms.entrySet().iterator();
        Set<String> blocks = new HashSet();

        while(entryIterator.hasNext()) {
            Map.Entry<String, Set<String>> entry = entryIterator.next();
            if (entry.getValue().contains(platform)) {
                blocks.add(entry.getKey());
            }
        }

        return blocks;
    }

    static final class InstanceHolder {
        private static final RewardVideoAdStrategy instance = new RewardVideoAdStrategy();
    }

    /**
     * Wraps one adapter with its config fields, a failure back-off and a show history, and turns
     * the adapter's ActionCallback calls into PlatformEvents carrying this wrapper's blockId field
     * and platformKey.
     */
    class PlatformWrapper implements ActionCallback {
        private final String platformKey;
        private String appKey;
        private String slotId;
        private String platformId;
        private PlatformConfig adConfig;
        private String platformName;
        private int sortOrder;
        private double ecpm;
        private int weight;
        private boolean priority;
        private int maxImpressions;
        /**
         * Set only by showAdWithBlock and used as the placement of every event this wrapper sends,
         * so it is null until the wrapper's first show.
         */
        private String blockId;
        private BaseRewardAdapter platform;
        private int failCount = 0;
        /**
         * When the third straight failure happened; with failCount it blocks preloads for 300000
         * ms.
         */
        private long failTime = 0L;
        /**
         * Stamped when a preload starts, despite the name; isExpired measures from it.
         */
        private long lastShowTime = 0L;
        private PlatformEventListener callback;

        PlatformWrapper(PlatformConfig platformConfig, @NonNull PlatformEventListener callback) {
            this.adConfig = platformConfig;
            this.callback = callback;
            this.appKey = platformConfig.getAppKey();
            this.slotId = platformConfig.getSlotId();
            this.platformName = platformConfig.getPlatformName();
            this.platformId = platformConfig.getPlatformId();
            this.sortOrder = platformConfig.getSortOrder();
            this.ecpm = platformConfig.getEcpm();
            this.weight = platformConfig.getWeight();
            this.maxImpressions = platformConfig.getMaxImpressions();
            this.platformKey = KeyBuilder.buildKey(this.platformName, this.appKey, this.platformId);
            this.priority = platformConfig.isPriority();
        }

        void setPlatform(BaseRewardAdapter platform) {
            this.platform = platform;
        }

        /**
         * Skips the preload during back-off, reporting 400201. An adapter in status 1 whose last
         * preload began under 180000 ms ago is left alone; status 2 reports success at once; any
         * other state stamps the time and starts a new adapter preload with this wrapper as
         * callback.
         */
        public void preload(Activity activity, String slotId) {
            if (this.isFailureLimited()) {
                String message = String.format("Too many failures in platform %s, please try again later.", this.platformName);
                DebugLog.warn(RewardVideoAdStrategy.TAG_LOG, message);
                this.onNoAd(this.platformId, 400201, message);
            } else if (this.platform != null) {
                int status = this.platform.getStatus();
                if (status != 1 || this.isExpired()) {
                    if (status == 2) {
                        this.onAdLoaded("");
                    } else {
                        this.lastShowTime = System.currentTimeMillis();
                        this.platform.preload(activity, this.appKey, this.platformId, slotId, this);
                    }
                } else {
                    DebugLog.debug(RewardVideoAdStrategy.TAG_LOG, String.format("", this.platformKey));
                }
            } else {
                String message = String.format("AD platform %s's instance is null.", this.platformName);
                DebugLog.warn(RewardVideoAdStrategy.TAG_LOG, message);
                this.onNoAd(this.platformId, -1, message);
            }

        }

        /**
         * Records the block so later events name it, then asks the adapter to show through
         * MainThreadExecutor; with no adapter it reports a play failure.
         */
        public void showAdWithBlock(final Activity activity, final String blockId) {
            this.blockId = blockId;
            if (this.platform != null) {
                MainThreadExecutor.runOnUiThread(new Runnable() {
                    public void run() {
                        PlatformWrapper.this.platform.showAd(activity, PlatformWrapper.this.platformId, blockId);
                    }
                });
            } else {
                this.onPlayFailed(blockId);
            }
        }

        /**
         * Blocked once 3 failures are counted and the third happened under 300000 ms ago: a third
         * failure at 0 blocks preloads until 300000.
         */
        private boolean isFailureLimited() {
            return this.failCount >= 3 && System.currentTimeMillis() - this.failTime < 300000L;
        }

        public boolean isPlatformReady() {
            return this.platform != null && this.platform.getStatus() == 2;
        }

        /**
         * True once 180000 ms have passed since the last preload started; a wrapper never
         * preloaded has lastShowTime 0, so it counts as expired.
         */
        boolean isExpired() {
            return System.currentTimeMillis() - this.lastShowTime >= 180000L;
        }

        @Override
        public void onNoAd(String blockId, int errorCode, String message) {
            this.recordFailure();
            if (this.callback != null) {
                this.callback.onPlatformEvent(new PlatformEvent(this.blockId, 12, this.platformKey, errorCode, message));
            }

        }

        /**
         * failTime is stamped only when the count reaches exactly 3, so a fourth failure after the
         * window does not start a new one; only a successful load resets the count.
         */
        private void recordFailure() {
            ++this.failCount;
            if (this.failCount == 3) {
                this.failTime = System.currentTimeMillis();
            }

        }

        @Override
        public void onAdLoaded(String blockId) {
            this.failCount = 0;
            this.failTime = 0L;
            if (this.callback != null) {
                this.callback.onPlatformEvent(new PlatformEvent(this.blockId, 11, this.platformKey));
            }

        }

        @Override
        public void onVideoStarted(String blockId, String sourceName) {
            this.reportShown(blockId);
            if (this.callback != null) {
                this.callback.onPlatformEvent(new PlatformEvent(this.blockId, 20, this.platformKey));
            }

        }

        /**
         * Counts the show both for the block and under the platform's hashed key, which
         * isLimitReached and the ready-platform filters read.
         */
        private void reportShown(String blockId) {
            ShowLimitUtils.incrementImpression(blockId);
            ShowLimitUtils.incrementImpression(RewardVideoAdStrategy.platformKey(this.platformKey, this.priority));
        }

        @Override
        public void onVideoClicked(String blockId) {
            if (this.callback != null) {
                this.callback.onPlatformEvent(new PlatformEvent(this.blockId, 30, this.platformKey));
            }

        }

        @Override
        public void onVideoFinished(String blockId, boolean isReward) {
            if (this.callback != null) {
                this.callback.onPlatformEvent(new PlatformEvent(this.blockId, isReward ? 22 : 23, this.platformKey));
            }

        }

        @Override
        public void onPlayFailed(String blockId) {
            if (this.callback != null) {
                this.callback.onPlatformEvent(new PlatformEvent(this.blockId, 21, this.platformKey));
            }

        }

        @Override
        public void onStateChanged(int state) {
            DebugLog.debug(RewardVideoAdStrategy.TAG_LOG, "The ad platform is playing or play completed, unlock platform and start next preload.");
            if (this.callback != null) {
                this.callback.onPlatformEvent(new PlatformEvent(this.blockId, 40, this.platformKey));
            }

        }
    }

    /**
     * Posted on the main-looper Handler by loadAd; when it fires while the block is still loading,
     * it removes the tracker and reports 2003. The block's loading stamp is left as it is.
     */
    class TimeoutTask implements Runnable {
        String blockId;

        TimeoutTask(String blockId) {
            this.blockId = blockId;
        }

        @Override
        public void run() {
            synchronized(RewardVideoAdStrategy.this.lock) {
                final RequestTracker<RewardVideoAdListener> tracker = RewardVideoAdStrategy.this.loadingRequests.get(this.blockId);
                if (tracker != null) {
                    DebugLog.debug(RewardVideoAdStrategy.TAG_LOG, "请求超时，回调超时失败回调...");
                    RewardVideoAdStrategy.this.loadingRequests.remove(this.blockId);
                    if (tracker.value != null) {
                        MainThreadExecutor.runOnUiThread(new Runnable() {
                            public void run() {
                                tracker.value.onAdError(2003, "Request timeout!");
                            }
                        });
                    }
                } else {
                    DebugLog.debug(RewardVideoAdStrategy.TAG_LOG, "请求超时，但是已返回请求结果，忽略");
                }

            }
        }
    }

    /**
     * Orders wrappers by ascending sortOrder, so 1 comes before 3; equal orders, the same object
     * or a null side compare as 0.
     */
    static class PlatformComparator implements Comparator<PlatformWrapper> {
        PlatformComparator() {
        }

        @Override
        public int compare(PlatformWrapper left, PlatformWrapper right) {
            return this.compareWrappers(left, right);
        }

        public int compareWrappers(PlatformWrapper left, PlatformWrapper right) {
            if (left != null && right != null && !left.equals(right) && left.sortOrder != right.sortOrder) {
                return left.sortOrder > right.sortOrder ? 1 : -1;
            } else {
                return 0;
            }
        }
    }
}
