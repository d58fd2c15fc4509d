/*
 * Coordinates interstitial ad loading and showing across several third-party ad platforms for each
 * ad block (unit id), and turns their results into one listener per block. loadAd records a
 * RequestTracker with a timeout and fetches the ad config once through InterstitialAdProcessor.
 * preloadBlock then asks one platform per configured platform id of every block to load. Each
 * PlatformWrapper forwards adapter callbacks as PlatformEvents to onPlatformEvent, which completes
 * or fails the trackers of every block using that platform. show picks a ready platform under its
 * impression limit, and request state lives in maps guarded by mLock.
 */
package com.meizu.comm.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.ads.interstitial.InterstitialAdListener;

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

/**
 * 插屏广告管理类
 */
public final class InterstitialAdManager implements PlatformEventListener {

    /**
     * Held weakly so the process-wide singleton does not keep an Activity alive. init and show
     * replace it, and preloadPlatform fails a platform with 4004 once the Activity has been
     * cleared.
     */
    private WeakReference<Activity> mActivityRef;

    // 平台优先级比较器
    private PlatformComparator mComparator = new PlatformComparator();

    // 广告配置下载是否完成
    private AtomicBoolean mAtomicLoadConfig = new AtomicBoolean();

    // cache ready ads, key=PositionId
    private HashMap<String, Boolean> mapReadyAd = new HashMap<String, Boolean>();

    // ad config
    private AdConfig mConfig;

    // callback listener
    private volatile Map<String, InterstitialAdListener> mListenerCache = Collections.synchronizedMap(new HashMap<String, InterstitialAdListener>());

    // 记录上一次请求时间
    private volatile ConcurrentHashMap<String, Long> mLastLoadMap = new ConcurrentHashMap<String, Long>();

    // 缓存时间件
    private volatile ConcurrentHashMap<String, Long> mCacheTimeMap = new ConcurrentHashMap<String, Long>();

    // 记录广告位加载状态
    private volatile Map<String, RequestTracker<InterstitialAdListener>> mRequestMap = new ConcurrentHashMap<String, RequestTracker<InterstitialAdListener>>();

    // 未调用加载方法的广告位的请求记录
    private volatile Map<String, RequestTracker<InterstitialAdListener>> mRequestCache = new ConcurrentHashMap<String, RequestTracker<InterstitialAdListener>>();
    /**
     * Guards mRequestMap and mRequestCache together with the timeout callbacks posted to mHandler,
     * so only one thread at a time creates, completes or times out a tracker. onPlatformEvent
     * takes it inside its own synchronized monitor.
     */
    private final Object mLock = new Object();

    // 主线程handler
    private Handler mHandler;

    // 原生平台列表
    private String mNativePlatformList;

    /**
     * 优先平台
     */
    private Map<String, PlatformWrapper> mPriorPlatformMap;

    /**
     * 普通平台
     */
    private Map<String, PlatformWrapper> mGenericPlatformMap;

    /**
     * 广告位、原生广告商关系
     */
    private static Map<String, Set<String>> mIdsByGroupMap;

    // ===============================================================================================================
    // Methods
    // ===============================================================================================================
    private InterstitialAdManager() {
        // Bound to the main looper so each TimeoutTask posted by loadAd runs on the UI thread and
        // can be cancelled with removeCallbacks.
        mHandler = new Handler(Looper.getMainLooper());

        // key=posId, value=ad platform id set
        mIdsByGroupMap = new LinkedHashMap<String, Set<String>>();
        // Both maps are keyed by platform id. applyConfig files each wrapper in one of them by its
        // isPrior flag, and getPlatformsById reads both, prior first.
        mPriorPlatformMap = new LinkedHashMap<String, PlatformWrapper>();
        mGenericPlatformMap = new LinkedHashMap<String, PlatformWrapper>();

        // Read once at construction; the shown code only logs it in init.
        mNativePlatformList = InterstitialPlatformRegistry.getInstance().getAvailablePlatforms();
    }

    /**
     * Returns the lazily created singleton: the holder class is initialised, and the constructor
     * runs, on the first call.
     */
    public static InterstitialAdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 初始化标志位
    private volatile boolean mIsInitialized;

    /**
     * 插屏广告初始化，需要在应用程序启动时调用
     * @param activity 当前Activity
     * @param unitId 插屏广告位Id
     * @param adListener 回调Listener
     */
    public void init(Activity activity, @NonNull String unitId, InterstitialAdListener adListener) {
        DebugLog.info("LYLAds-InsertAdStrategy", "Version:" + SdkInfo.getVersion() + ", productName:InterstitialAd");
        DebugLog.info("LYLAds-InsertAdStrategy", "---------------InterstitialAd init---------------");
        DebugLog.debug("LYLAds-InsertAdStrategy", "Insert ads platform list : " + mNativePlatformList);

        // loadAd reads this listener by unit id when it builds or adopts a tracker, so init must
        // come before loadAd for load results to reach it. A second init for the same unit id
        // replaces the listener.
        mListenerCache.put(unitId, adListener);
        setActivity(activity);
        if (!mIsInitialized) {
            mIsInitialized = true;
        }
    }

    /**
     * Replaces the weak reference each time, so the most recent Activity passed to init or show is
     * the one platforms load with.
     */
    private void setActivity(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    /**
     * 从服务器加载广告配置信息
     */
    private void loadConfig() {
        // The callback decides whether the config is applied. Once mAtomicLoadConfig is set and
        // mConfig is held, later successes skip validation and only start another preload round.
        InterstitialAdProcessor.getInstance().loadConfig(new ConfigCallback<AdConfig>() {
            @Override
            public void onSuccess(AdConfig adConfig) {
                if (!mAtomicLoadConfig.get() || mConfig == null) {
                    if (adConfig != null && adConfig.isValid()) {
                        // Only a config whose pool yields at least one adapter is kept. Otherwise
                        // every pending request fails with 200104 and the config stays unloaded,
                        // so the next loadAd fetches it again.
                        boolean ret = applyConfig(adConfig);
                        if (ret) {
                            mConfig = adConfig;
                            mAtomicLoadConfig.set(true);
                            // An empty unit id makes preloadBlock skip its ready-ad shortcut and
                            // simply preload every block.
                            preloadBlock("");
                        } else {
                            Log.e("mz_mob_tag",
                                "InterstitialAd config loadAd successfully, but not effectively.");
                            failPendingRequests(200104, "The AD config returned, but invalid.");
                        }
                    } else {
                        Log.e("mz_mob_tag", "InterstitialAd config loadAd successfully, but not effectively.");
                        failPendingRequests(200104, "The AD config returned, but invalid.");
                    }

                } else {
                    preloadBlock("");
                }
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void onError(int errorCode, String errorStr) {
                DebugLog.warn("LYLAds-InsertAdStrategy", String.format(
                    "Load insert config failed, code=%d, message=%s", errorCode, errorStr));
                Log.e("mz_mob_tag", "No AD config obtained.");
                // A failed fetch leaves mAtomicLoadConfig false, so each pending request fails now
                // and a later loadAd tries the download again.
                failPendingRequests(200103, "No AD config obtained.");
            }
        });
    }

    /**
     * 应用广告配置，获取原生广告平台列表，并且设置到广告位、广告平台集合map中
     * @param config 广告配置
     */
    private boolean applyConfig(AdConfig config) {
        // Returns true only when the pool built from the config holds at least one adapter;
        // mIdsByGroupMap is replaced only in that case.
        boolean ret = false;

        // 生成原生广告平台池
        InterstitialAdPool adPool = new InterstitialAdPool(config);
        List<AbstractAdapter> cachedAdapterPool = adPool.getAds();

        if (!cachedAdapterPool.isEmpty()) {
            // get all ads ids configuration by group
            mIdsByGroupMap = adPool.getIdsByGroup();

            // build all platform wrapper
            StringBuilder sb = new StringBuilder();
            sb.append("The all insert ads block size is : ").append(mIdsByGroupMap.size()).append('\n');
            for (String groupId : mIdsByGroupMap.keySet()) {
                for (AbstractAdapter adapter : cachedAdapterPool) {
                    // build AD platform wrapper
                    PlatformConfig adInfo = adapter.getAdInfo();
                    // Each wrapper gets the manager as its PlatformEventListener, so adapter
                    // callbacks come back to onPlatformEvent. It is given the pooled adapter, so
                    // preloadPlatform does not need the registry for it.
                    PlatformWrapper wrapper = new PlatformWrapper(groupId, adInfo, this);
                    wrapper.setPlatformInstance(adapter);
                    DebugLog.debug("LYLAds-InsertAdStrategy", String.format("Platform id %s, platform isPrior %s, wrapper is prior %s",
                        adInfo.getPlatformId(), adapter.isPrior(), wrapper.isPrior));
                    // The wrapper's isPrior flag, from the config, decides which map the wrapper
                    // goes in; the loading and picking code reads the same flag.
                    if (wrapper.isPrior) {
                        mPriorPlatformMap.put(adInfo.getPlatformId(), wrapper);
                    } else {
                        mGenericPlatformMap.put(adInfo.getPlatformId(), wrapper);
                    }
                    DebugLog.debug("LYLAds-InsertAdStrategy", "Prior platform : " + mPriorPlatformMap.toString());
                    DebugLog.debug("LYLAds-InsertAdStrategy", "Generic Platform : " + mGenericPlatformMap.toString());
                }

                // 输出所有插屏广告的配置列表
                Set<String> platformSet = mIdsByGroupMap.get(groupId);
                sb.append("The block(").append(groupId).append(") platform config size is : ")
                    .append(platformSet == null ? "0" : platformSet.size())
                    .append('\n');
                // A block with no configured platform cannot load. A request already waiting on it
                // is dropped, and its listener gets 200102 on the UI thread.
                if (platformSet == null || platformSet.isEmpty()) {
                    synchronized (mLock) {
                        final RequestTracker<InterstitialAdListener> tracker = mRequestMap.get(groupId);
                        if (tracker != null) {
                            mRequestMap.remove(groupId);
                            MainThreadExecutor.runOnUiThread(new Runnable() {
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

            DebugLog.debug("LYLAds-InsertAdStrategy", sb.toString());
            ret = true;
        }
        return ret;
    }

    // 当配置加载不成功时，使处于请求状态的广告位及时返回无广告状态
    private void failPendingRequests(final int errorCode, final String errorMsg) {
        // Every entry is removed, including ones without a listener, so no block is left waiting
        // after a config failure. The pending timeout is cancelled first so the listener is not
        // told twice.
        synchronized (mLock) {
            Iterator<Map.Entry<String, RequestTracker<InterstitialAdListener>>> iterator = mRequestMap.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<String, RequestTracker<InterstitialAdListener>> entry = iterator.next();
                if (entry != null && entry.getValue() != null && entry.getValue().value != null) {
                    if (entry.getValue().callback != null) {
                        mHandler.removeCallbacks(entry.getValue().callback);
                    }
                    MainThreadExecutor.runOnUiThread(new Runnable() {
                        public void run() {
                            entry.getValue().value.onAdError(errorCode, errorMsg);
                        }
                    });
                }
                // Removing through the iterator is what lets entries be dropped while walking the
                // map.
                iterator.remove();
            }
        }
    }

    /**
     * 业务层调用此方法，尝试加载广告
     * @param unitId 插屏广告Id
     */
    public void loadAd(@NonNull final String unitId) {
        DebugLog.info("LYLAds-InsertAdStrategy", "------------ loadAd ----------");
        DebugLog.info("LYLAds-InsertAdStrategy", "PosId >>> " + unitId);

        // The work runs on TaskExecutor, so loadAd returns at once and all its effects are
        // asynchronous.
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                // 设置回调
                synchronized (mLock) {
                    // A request made after a preload round may already have a listenerless tracker
                    // in mRequestCache, created by preloadBlock. It is adopted here with the
                    // listener from init, so the platform count and failures it recorded carry
                    // over.
                    RequestTracker<InterstitialAdListener> request = mRequestMap.get(unitId);
                    if (request == null) {
                        request = mRequestCache.get(unitId);
                        if (request != null) {
                            request.setValue(mListenerCache.get(unitId));
                            mRequestCache.remove(unitId);
                        } else {
                            request = new RequestTracker<InterstitialAdListener>(unitId, mListenerCache.get(unitId));
                        }
                        mRequestMap.put(unitId, request);
                    }

                    // Each call restarts the timeout. The old TimeoutTask is removed and a new one
                    // is posted for 180000 ms, so repeated loadAd calls push the deadline back
                    // instead of stacking timeouts.
                    request.bumpVersion();
                    if (request.callback != null) {
                        mHandler.removeCallbacks(request.callback);
                    }
                    request.callback = new TimeoutTask(unitId);
                    mHandler.postDelayed(request.callback, 180000L);
                }

                // Before the config is loaded, loadConfig runs and its success callback calls
                // preloadBlock(""), which loads all blocks including this one.
                if (mAtomicLoadConfig.get()) {
                    // 马上加载广告
                    preloadBlock(unitId);
                } else {
                    // 开始下载广告配置
                    loadConfig();
                }
            }
        });

    }

    /**
     * 加载所有广告位的广告
     * @param unitId 广告位Id，不为空时若该广告位已有可用广告则直接回调成功
     */
    @SuppressLint("DefaultLocale")
    private void preloadBlock(String unitId) {
        // 判断是否有可用广告（可能只加载了部分平台，成功加载一条就可以显示），如果已有可用广告，直接回调成功
        if (!StringUtils.isBlank(unitId)) {
            // Shortcut: when a platform of this block already holds a cached ad under its limit,
            // the request ends now with onAdLoaded. The cache time that show requires is recorded
            // at the same point.
            if (hasReadyPlatform(unitId)) {
                synchronized (mLock) {
                    final RequestTracker<InterstitialAdListener> tracker = mRequestMap.get(unitId);
                    if (tracker != null) {
                        mHandler.removeCallbacks(tracker.callback);
                        mRequestMap.remove(unitId);
                        // 保存广告位缓存时间
                        mCacheTimeMap.put(unitId, System.currentTimeMillis());

                        DebugLog.error("LYLAds-InsertAdStrategy",
                            String.format("保存广告位（%s），需要调用展示逻辑", unitId));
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
        }

        // 1. 循环遍历广告位 2. 通过广告ID获取第三方平台ID 3. 判断广告位上次请求是否结束 4. 按展示上限和优先级加载第三方平台
        List<PlatformWrapper> limitedPlatformList = new ArrayList<PlatformWrapper>(1);
        // Both lists are reused for every platform id and cleared before each use.
        List<PlatformWrapper> normalPlatformList = new ArrayList<PlatformWrapper>(1);

        for (String key : mIdsByGroupMap.keySet()) {
            // A block whose last request started less than 180000 ms ago is skipped, so a platform
            // round that is still running is not started again.
            if (isRequestPending(key)) {
                continue;
            }

            DebugLog.info("LYLAds-InsertAdStrategy", "---> Start preload the ad block " + key);

            // 获取当前广告位获广告商数目
            Set<String> groupSet = mIdsByGroupMap.get(key);

            if (groupSet != null && groupSet.size() > 0) {
                RequestTracker<InterstitialAdListener> tracker = mRequestMap.get(key);
                if (tracker != null) {
                    DebugLog.debug("LYLAds-InsertAdStrategy", String.format("发起广告请求（%s），广告商个数为 %d", key, groupSet.size()));
                    // mLastLoadMap is written only for blocks with a tracker. Blocks nobody asked
                    // to load are never marked pending and are preloaded again on each round.
                    mLastLoadMap.put(key, System.currentTimeMillis());
                    reportEvent(key, "15");
                    //设置当前广告位广告平台请求数目
                    tracker.reset(groupSet.size());
                } else {
                    DebugLog.warn("LYLAds-InsertAdStrategy", "没有发起广告请求，无法将平台请求总数设置在广告请求实体中...");
                    // A block preloaded without a loadAd call still gets a tracker sized to its
                    // platform count. It is kept in mRequestCache so later failures are counted
                    // and loadAd can adopt it.
                    tracker = new RequestTracker<InterstitialAdListener>(key, null);
                    tracker.reset(groupSet.size());
                    mRequestCache.put(key, tracker);
                }

                // 循环加载
                for (String platformId : groupSet) {
                    // find platform by id
                    List<PlatformWrapper> list = getPlatformsById(platformId);

                    if (list != null && !list.isEmpty()) {
                        limitedPlatformList.clear();
                        normalPlatformList.clear();
                        // Wrappers at their impression limit move from normalPlatformList to
                        // limitedPlatformList. For example, a prior and a generic wrapper for one
                        // platform id, with only the prior one at its limit, leaves the generic
                        // one to load.
                        normalPlatformList.addAll(list);

                        for (PlatformWrapper platformWrapper : list) {
                            if (platformWrapper != null) {
                                if (isLimitReached(platformWrapper)) {
                                    limitedPlatformList.add(platformWrapper);
                                    normalPlatformList.remove(platformWrapper);
                                }
                            } else {
                                DebugLog.warn("LYLAds-InsertAdStrategy", "[PRELOAD] platformWrapper from findPlatformById() is null");
                            }
                        }

                        if (normalPlatformList.size() > 0) {
                            DebugLog.debug("LYLAds-InsertAdStrategy", "超过限制的广告平台为: " + limitedPlatformList.toString());

                            // Only one wrapper per platform id is loaded: the first remaining
                            // prior one, or failing that the first generic one.
                            boolean hasPrior = false;
                            // 优先加载当前广告位的优先广告商
                            for (PlatformWrapper platformWrapper : normalPlatformList) {
                                if (platformWrapper.isPrior) {
                                    DebugLog.debug("LYLAds-InsertAdStrategy", "Do preload priority platform " + platformId);
                                    preloadPlatform(key, platformWrapper);
                                    hasPrior = true;
                                    break;
                                }
                            }
                            // 如果当前广告位没有优先广告商，加载普通广告商
                            if (!hasPrior) {
                                for (PlatformWrapper platformWrapper : normalPlatformList) {
                                    if (!platformWrapper.isPrior) {
                                        DebugLog.debug("LYLAds-InsertAdStrategy", "Do preload generic platform " + platformId);
                                        preloadPlatform(key, platformWrapper);
                                        break;
                                    }
                                }
                            }
                        } else {
                            DebugLog.debug("LYLAds-InsertAdStrategy", "The platform " + platformId + " is out of display limit.");
                            // With every wrapper at its limit, a 5003 failure is reported through
                            // the first wrapper. It reaches onPlatformEvent as event 12, so it
                            // counts toward the block's tracker like a real load failure.
                            list.get(0).onAdFailed(key, 5003, "Impression is out of limits.");
                        }

                    } else {
                        DebugLog.warn("LYLAds-InsertAdStrategy", "[PRELOAD] Can not find the third-party platform which id is " + platformId);
                        // A platform id with no wrapper is likewise counted as a failure, with
                        // 200110, so the tracker can still complete.
                        onPlatformEvent(new PlatformEvent(key, 12, platformId, 200110, "No platform wrapper instance."));
                    }
                }
            } else {
                // not group config
                DebugLog.warn("LYLAds-InsertAdStrategy",
                    "No ads platform are available, please make sure all of SDK resource was included correctly.");
                // Empty platform set for the block: a pending request is removed and, if it has a
                // listener, ends with onNoAd 200201.
                synchronized (mLock) {
                    final RequestTracker<InterstitialAdListener> tracker = mRequestMap.get(key);
                    if (tracker != null) {
                        mRequestMap.remove(key);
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
     * 预加载实际的广告
     * @param blockId 广告位Id
     * @param currentPlatformWrapper 广告平台包装类
     */
    private void preloadPlatform(String blockId, @NonNull PlatformWrapper currentPlatformWrapper) {
        // 创建原生广告适配器实例
        AbstractAdapter platformAdapter = currentPlatformWrapper.platformInstance;
        // The adapter stored by applyConfig is used when present. Otherwise the registry builds
        // one from the wrapper's config, and a null result fails the platform with 4002.
        if (platformAdapter == null) platformAdapter = InterstitialPlatformRegistry.getInstance().createPlatform(currentPlatformWrapper.adInfo);
        if (platformAdapter == null) {
            DebugLog.warn("LYLAds-InsertAdStrategy", "[PRELOAD] Can not find the third-party InterstitialAd platform " + currentPlatformWrapper.platformName);
            currentPlatformWrapper.onAdFailed(blockId, 4002, "No platform be found.");
        } else {
            currentPlatformWrapper.setPlatformInstance(platformAdapter);

            // 2: 已缓存
            if (platformAdapter.getState(blockId) == 2) {
                DebugLog.info("LYLAds-InsertAdStrategy", String.format("插屏广告(%s)加载过程中，发现广告源(%s)加载成功，返回成功回调", blockId, currentPlatformWrapper.platformId));
                // An ad already cached is reported as loaded without sending another request.
                currentPlatformWrapper.onAdLoaded(blockId);
            } else if (mActivityRef != null && mActivityRef.get() != null) {
                // PlatformWrapper.load decides whether a new request is actually needed or one is
                // still in flight.
                currentPlatformWrapper.load(mActivityRef.get(), blockId, currentPlatformWrapper.placementId);
            } else {
                DebugLog.warn("LYLAds-InsertAdStrategy", "[PRELOAD] Activity is destroyed, the platform "
                    + currentPlatformWrapper.platformName + " preload process interrupt.");
                Log.e("mz_mob_tag", "Current activity is destroyed.");
                currentPlatformWrapper.onAdFailed(blockId, 4004, "Activity is destroyed.");
            }
        }
    }

    /**
     * find block ids by platform id
     * @param platformId 第三方平台id
     * @return 广告位Set
     */
    private static Set<String> findBlocksForPlatform(String platformId) {
        // Scans every block and collects those whose platform set contains the id, so one platform
        // event can finish several blocks. An unknown id gives an empty set.
        Iterator<Map.Entry<String, Set<String>>> it = mIdsByGroupMap.entrySet().iterator();
        Set<String> idSet = new HashSet<String>();
        while (it.hasNext()) {
            Map.Entry<String, Set<String>> entry = it.next();
            if (entry.getValue().contains(platformId)) {
                idSet.add(entry.getKey());
            }
        }
        return idSet;
    }

    private boolean isRequestPending(String blockId) {
        long lastLoadTs = 0;
        Long time = mLastLoadMap.get(blockId);
        if (time != null) {
            lastLoadTs = time;
        }

        // Example: a last load at 1,000,000 ms and a current time of 1,060,000 ms differ by 60,000
        // ms, below 180,000, so the block counts as pending. With no entry, lastLoadTs stays 0 and
        // the block never counts as pending.
        long currentTime = System.currentTimeMillis();

        // last request time out ? if not, skip this frame
        if (lastLoadTs > 0 && (currentTime - lastLoadTs) < 180000L) {
            DebugLog.debug("LYLAds-InsertAdStrategy", String.format("广告位(%s)上一次加载尚未结束，本次忽略...", blockId));
            return true;
        }
        return false;
    }

    /**
     * 数据上报
     * @param blockId 广告位Id
     * @param eventCode 数据上报Id
     */
    private void reportEvent(String blockId, String eventCode) {
        // preloadBlock sends code "15" when it starts a block with a tracker, and onPlatformEvent
        // sends "16" when such a block loads.
        EventReporter.ReportBuilder rpBuilder = new EventReporter.ReportBuilder().setBlockId(blockId).setEvent(eventCode);
        EventReporter.getInstance().report(rpBuilder);
    }

    /**
     * 生成广告源展示次数记录的Key
     */
    private static String buildImpressionKey(String unitId, boolean isPrior) {
        // Prior and generic wrappers of the same platform id count impressions under separate
        // keys: for "p1" the prior key hashes "p1priority" and the generic one hashes "p1".
        // onAdShown increments the same key that the limit checks read.
        String key;
        if (isPrior) {
            key = unitId + "priority";
        } else {
            key = unitId;
        }
        return CommonUtils.md5(key);
    }

    /**
     * 判断平台是否达到限制上限
     * @param wrapper 广告平台
     * @return 是否达到限制上限
     */
    private boolean isLimitReached(@NonNull PlatformWrapper wrapper) {
        // A limit of 0 or less means unlimited, and a stored count of 0 never counts as reached.
        // Example with limit 3: 2 impressions pass, 3 reach the limit.
        boolean reached = false;
        if (wrapper.impressionLimit > 0) {
            // get impression for adplatform id
            ShowLimit limit = ShowLimitUtils.getShowLimit(buildImpressionKey(wrapper.platformId, wrapper.isPrior));
            if (limit != null) {
                int impression = limit.getImpression();
                if (impression != 0 && impression >= wrapper.impressionLimit) {
                    reached = true;
                }
            }
        }
        return reached;
    }

    /**
     * 判断某一个广告位是否有缓存好的广告
     * @param unitId 广告位Id
     * @return 是否有缓存好的广告
     */
    private boolean hasReadyPlatform(String unitId) {
        // get platform config id list by ad block
        Set<String> adIdSet = mIdsByGroupMap.get(unitId);
        // An unknown block, or one without platforms, is never ready.
        if (adIdSet == null || adIdSet.size() <= 0) {
            Log.e("mz_mob_tag", "Block id does not exist or error.");
            return false;
        }

        // Checks each platform id's prior wrapper, then its generic one. Returns true at the first
        // that is under its limit and whose adapter reports state 2 for its current position.
        for (String platformId : adIdSet) {
            // priority has cache ?
            PlatformWrapper wrapper = mPriorPlatformMap.get(platformId);
            if (wrapper != null && !isLimitReached(wrapper) && wrapper.isCacheReady()) {
                return true;
            }

            // generic has cache ?
            wrapper = mGenericPlatformMap.get(platformId);
            if (wrapper != null && !isLimitReached(wrapper) && wrapper.isCacheReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 业务层调用此方法，判断插屏广告是否准备就绪
     * @param unitId 广告位Id
     * @return 是否准备好
     */
    public boolean isReady(@NonNull String unitId) {
        DebugLog.info("LYLAds-InsertAdStrategy", "---------------isReady getCacheReady---------------");
        DebugLog.debug("LYLAds-InsertAdStrategy", "[BLOCK_ID]=" + unitId);
        boolean hasReadyAd = false;
        // Before the config is loaded the answer is always false.
        if (mAtomicLoadConfig.get()) {
            hasReadyAd = hasReadyPlatform(unitId);
            if (!hasReadyAd) {
                // With the config already loaded, loadConfig's success path only calls
                // preloadBlock(""), so this starts a new preload round for blocks that are not
                // pending.
                loadConfig(); // 广告没有缓存好，重新加载广告配置
            }
        } else {
            Log.w("mz_mob_tag", "InterstitialAd was not initialized or failed to initialize.");
        }

        // The result is kept so show can reuse a true answer without checking again.
        mapReadyAd.put(unitId, hasReadyAd);
        DebugLog.debug("LYLAds-InsertAdStrategy", "[IS_READY] Is the block(" + unitId + ") ready? " + hasReadyAd);
        return hasReadyAd;
    }

    /**
     * 展示插屏广告
     * @param activity Activity
     * @param unitId 广告位Id
     */
    public void show(Activity activity, String unitId) {
        DebugLog.info("LYLAds-InsertAdStrategy", "---------------InterstitialAd show---------------");
        DebugLog.debug("LYLAds-InsertAdStrategy", "[BLOCK_ID]=" + unitId);

        // In this method, listener errors are called on the caller's thread, not posted through
        // MainThreadExecutor.
        if (!mAtomicLoadConfig.get()) {
            Log.e("mz_mob_tag", "InterstitialAd was not initialized or failed to initialize.");
            final InterstitialAdListener listener = mListenerCache.get(unitId);
            if (listener != null) {
                listener.onAdError(6001, "InterstitialAd was not initialized or failed to initialize.");
            }
            return;
        }

        // 依据广告Id获取缓存时间
        if (!mCacheTimeMap.containsKey(unitId)) {
            Log.e("mz_mob_tag", "Please call the #loadAd method first!");
            return;
        }

        setActivity(activity);
        // The cache-time entry is consumed, so each successful load allows one show. A second show
        // without a new load returns at the check above.
        mCacheTimeMap.remove(unitId);
        Boolean cachedReady = mapReadyAd.get(unitId);
        // A true result saved by isReady is used as is; otherwise readiness is checked again. The
        // saved flag is then cleared, so the next show has to check again.
        if (cachedReady != null && cachedReady || isReady(unitId)) {
            mapReadyAd.put(unitId, false);
            // 选择可用广告平台
            PlatformWrapper pWrapper = pickPlatform(unitId);
            if (pWrapper != null) {
                // showAd posts the adapter's show to the UI thread. Shown, failed, closed and
                // clicked results come back through onPlatformEvent.
                pWrapper.showAd(activity, unitId);
            } else {
                // not found adapter
                Log.e("mz_mob_tag", "Unknown error: No ads to show.");
                final InterstitialAdListener listener = mListenerCache.get(unitId);
                if (listener != null) {
                    listener.onAdError(600101, "No ad cached or ad is expired.");
                }
            }
        } else {
            Log.e("mz_mob_tag", "No ad cached or ad is expired.");
            final InterstitialAdListener listener = mListenerCache.get(unitId);
            if (listener != null) {
                listener.onAdError(600101, "No ad cached or ad is expired.");
            }
        }

    }

    /**
     * 从该广告位的第三方广告平台集合中，选择可用的平台返回
     * @param unitId 广告位Id
     * @return 最好的第三方广告平台包装类
     */
    private PlatformWrapper pickPlatform(String unitId) {
        // adIdSet is null for an unknown block. Both list builders turn that into an empty list,
        // and selectByWeight then returns null.
        Set<String> adIdSet = mIdsByGroupMap.get(unitId);
        List<PlatformWrapper> priorList = getPriorityPlatforms(adIdSet);
        PlatformWrapper platformWrapper;
        // 如果没有优先平台，则选择非优平台
        if (priorList.isEmpty()) {
            List<PlatformWrapper> normalList = getGenericPlatforms(adIdSet);
            DebugLog.debug("LYLAds-InsertAdStrategy", "Generic platform list : " + normalList);
            platformWrapper = selectByWeight(unitId, normalList);
        } else {
            // 取排序后的第一个优先平台
            platformWrapper = priorList.get(0);
            if (platformWrapper != null) {
                DebugLog.debug("LYLAds-InsertAdStrategy", "InterstitialAd choose prior platform _> " + platformWrapper.platformName);
            }
        }
        return platformWrapper;
    }

    /**
     * Collects the block's prior wrappers that are cached and under their impression limit, then
     * sorts them with PlatformComparator so the smallest priority value comes first.
     */
    private List<PlatformWrapper> getPriorityPlatforms(Set<String> ids) {
        List<PlatformWrapper> tempList;
        if (ids != null && ids.size() > 0) {
            tempList = new ArrayList<PlatformWrapper>();
            for (String key : ids) {
                PlatformWrapper item = mPriorPlatformMap.get(key);
                if (item != null && item.isPrior && item.isCacheReady()) {
                    ShowLimit limit = ShowLimitUtils.getShowLimit(buildImpressionKey(key, true));
                    DebugLog.debug("LYLAds-InsertAdStrategy", "Priority platform impression : " + limit);
                    // Same rule as isLimitReached: a limit of 0 means unlimited, and a stored
                    // count of 0 never blocks.
                    if (item.impressionLimit != 0 && limit != null && limit.getImpression() != 0) {
                        if (limit.getImpression() >= item.impressionLimit) {
                            continue;
                        }
                    }

                    tempList.add(item);
                }
            }
            Collections.sort(tempList, mComparator);
        } else {
            tempList = Collections.emptyList();
        }
        return tempList;
    }

    /**
     * Same filter for generic wrappers, but unsorted. The order follows the set's iteration and
     * only decides which index each weight occupies in the weighted draw.
     */
    private List<PlatformWrapper> getGenericPlatforms(Set<String> ids) {
        List<PlatformWrapper> tempList;
        if (ids != null && ids.size() > 0) {
            tempList = new ArrayList<PlatformWrapper>();

            for (String key : ids) {
                PlatformWrapper item = mGenericPlatformMap.get(key);
                if (item != null && item.isCacheReady()) {
                    ShowLimit limit = ShowLimitUtils.getShowLimit(buildImpressionKey(key, false));
                    DebugLog.debug("LYLAds-InsertAdStrategy", "Generic platform impression : " + limit);
                    if (item.impressionLimit != 0 && limit != null && limit.getImpression() != 0) {
                        if (limit.getImpression() >= item.impressionLimit) {
                            continue;
                        }
                    }

                    tempList.add(item);
                }
            }
        } else {
            tempList = Collections.emptyList();
        }
        return tempList;
    }

    @SuppressLint("DefaultLocale")
    private PlatformWrapper selectByWeight(String unitId, List<PlatformWrapper> platformList) {
        PlatformWrapper result = null;
        if (TextUtils.isEmpty(unitId) || platformList == null || platformList.isEmpty()) {
            DebugLog.debug("LYLAds-InsertAdStrategy", "Block id is empty or ready platform set is empty.");
            return result;
        }

        // Cumulative weights: for weights 2, 3 and 5 the array is 2, 5, 10, and nextInt(10) gives
        // 0 to 9. A draw of 4 is below 5 but not below 2, so the second platform is chosen, giving
        // each a chance in proportion to its weight.
        if (platformList.size() != 1) {
            try {
                int weightCountAll = 0;
                int[] weightCountsArray = new int[platformList.size()];
                for (int i = 0; i < weightCountsArray.length; i++) {
                    weightCountAll += platformList.get(i).getWeight();
                    weightCountsArray[i] = weightCountAll;
                    DebugLog.info("LYLAds-InsertAdStrategy",
                        String.format("Weight= %d; RateCount=%d", platformList.get(i).weight, weightCountAll));
                }

                DebugLog.debug("LYLAds-InsertAdStrategy", "The random seed：" + weightCountAll);
                Random random = new Random();
                // No weight to draw on: the first ready platform is used, as a lone one is.
                if (weightCountAll <= 0) {
                    return platformList.get(0);
                }
                int rand = random.nextInt(weightCountAll);
                DebugLog.debug("LYLAds-InsertAdStrategy", "The random value：" + rand);

                for (int i = 0; i < weightCountsArray.length; i++) {
                    if (rand < weightCountsArray[i]) {
                        return platformList.get(i);
                    }
                }

            } catch (Exception e) {
                // Any exception is printed and the method returns null, which show reports as
                // 600101.
                e.printStackTrace();
            }
        }else {
            result = platformList.get(0);
        }
        return result;
    }

    public void release() {
    }

    /**
     * 获取该广告平台列表
     */
    private List<PlatformWrapper> getPlatformsById(String key) {
        // Returns at most two wrappers, prior first, and an empty list when neither map knows the
        // id.
        List<PlatformWrapper> platformList = new ArrayList<PlatformWrapper>();

        PlatformWrapper wrapper = mPriorPlatformMap.get(key);
        if (wrapper != null) {
            platformList.add(wrapper);
        }
        wrapper = mGenericPlatformMap.get(key);
        if (wrapper != null) {
            platformList.add(wrapper);
        }
        return platformList;
    }

    // =========================================================================
    /**
     * 广告平台包装类
     */
    class PlatformWrapper implements AdCallback {

        /**
         * 广告平台配置信息
         */
        private PlatformConfig adInfo;

        /**
         * 广告位
         */
        private String positionId;

        /**
         * 广告平台实例
         */
        private AbstractAdapter platformInstance;

        /**
         * 优先位
         */
        private boolean isPrior;

        /**
         * 展示上限
         */
        private int impressionLimit;

        /**
         * 点击上限
         */
        private int clickLimit;

        /**
         * 优先级
         */
        private int priority;

        /**
         * 权重
         */
        private int weight;

        /**
         * 最大请求允许数
         */
        private int dailyCap;

        /**
         * 第三方平台标识
         */
        private String platformId;

        /**
         * 第三方平台名称
         */
        private String platformName;

        /**
         * application Id
         */
        private String appId;

        /**
         * 广告平台展示位Id
         */
        private String placementId;

        /**
         * 广告平台广告unitId
         */
        private String unitId;
        /**
         * ECPM底价
         */
        private double ecpm;

        /**
         * The manager itself, set in the constructor; every adapter callback is turned into a
         * PlatformEvent for it.
         */
        private PlatformEventListener listener;

        // 上次加载平台的时间
        private long lastLoadTime;

        /**
         * Reads the config's values into fields once; later decisions use these fields.
         */
        PlatformWrapper(String groupId, PlatformConfig platformConfig, PlatformEventListener listener) {
            positionId = groupId;
            adInfo = platformConfig;
            this.listener = listener;
            appId = platformConfig.getAppId();
            placementId = platformConfig.getPlacementId();
            platformName = platformConfig.getPlatformName();
            unitId = platformConfig.getUnitId();
            priority = platformConfig.getPriority();
            impressionLimit = platformConfig.getImpressionLimit();
            weight = platformConfig.getWeight();
            dailyCap = platformConfig.getDailyCap();
            platformId = platformConfig.getPlatformId();
            ecpm = platformConfig.getEcpm();
            isPrior = platformConfig.isPrior();
        }

        public void setPlatformInstance(AbstractAdapter instance) {
            platformInstance = instance;
        }

        /**
         * positionId is updated first because isCacheReady asks the adapter about that position.
         */
        public void load(final Activity activity, String posId, String slotId) {
            positionId = posId;
            if (platformInstance != null) {
                // A request is sent unless the adapter reports state 1 for this position and the
                // last request is under 180000 ms old; state 2 reports loaded instead.
                // lastLoadTime starts at 0, so the first load always counts as expired.
                int status = platformInstance.getState(posId);

                // 1: 加载中，2: 已缓存
                if (status != 1 || isExpired()) {
                    if (status == 2) {
                        onAdLoaded(posId);
                        return;
                    }
                    // adapter's handle request for ads
                    lastLoadTime = System.currentTimeMillis();
                    // The wrapper passes itself as the adapter's AdCallback, so results arrive in
                    // the methods below.
                    platformInstance.preload(activity, appId, unitId, slotId, posId, this);
                } else {
                    DebugLog.debug("LYLAds-InsertAdStrategy", String.format("广告源(%s)上一次加载尚未结束，继续等待...", platformId));
                }
            } else {
                String reason = String.format("AD platform %s's instance is null.", platformName);
                DebugLog.error("LYLAds-InsertAdStrategy", reason);
                // A missing instance is reported through onAdFailed with 4002, so it reaches the
                // block's tracker as event 12.
                onAdFailed(posId, 4002, reason);
            }
        }

        public boolean isCacheReady() {
            // True only when the adapter reports state 2 for the position last set by load or
            // showAd.
            return platformInstance != null && platformInstance.getState(positionId) == 2;
        }

        boolean isExpired() {
            return (System.currentTimeMillis() - lastLoadTime) >= 180000L;
        }

        int getWeight() {
            return weight;
        }
        // -- Ad proxy methods --------------------------------------------------------------------------------------

        public void showAd(final Activity activity, final String posId) {
            positionId = posId;
            if (platformInstance != null) {
                MainThreadExecutor.runOnUiThread(new Runnable() {
                    public void run() {
                        // PlatformWrapper.this.unitId is the platform's own unit id from the
                        // config, while posId is the block id.
                        platformInstance.show(activity, PlatformWrapper.this.unitId, posId);
                    }
                });
            } else {
                onAdFailed(posId, 1002, "Platform instance is null.");
            }
        }

        @Override
        public void onAdLoaded(String bId) {
            DebugLog.debug("LYLAds-InsertAdStrategy", "onCacheReady:" + bId);
            if (listener != null) {
                listener.onPlatformEvent(new PlatformEvent(bId, 11, platformId));
            }
        }

        @Override
        public void onAdClicked(String bId) {
            DebugLog.debug("LYLAds-InsertAdStrategy", "onAdClick:" + bId);
            if (listener != null) {
                listener.onPlatformEvent(new PlatformEvent(bId, 30, platformId));
            }
        }

        @Override
        public void onAdShown(String bId, String point) {

            // Both the block's impression count and the platform's keyed count are raised before
            // the event is sent. The keyed count is what isLimitReached and the list builders
            // compare against impressionLimit.
            DebugLog.debug("LYLAds-InsertAdStrategy", "onAdShow:" + bId + ", PlatformId : " + platformId);
            // update block impression
            ShowLimitUtils.incrementImpression(bId);
            // update adplatform impression
            ShowLimitUtils.incrementImpression(buildImpressionKey(platformId, isPrior));

            if (listener != null) {
                listener.onPlatformEvent(new PlatformEvent(bId, 20, platformId));
            }
        }

        @Override
        public void onAdFailed(String bId, int errCode, String errMsg) {
            DebugLog.warn("LYLAds-InsertAdStrategy", "onAdFailed:" + bId + "   " + errCode + "   " + errMsg);
            // Code 1002, which showAd uses when it has no instance, becomes event 21 so
            // onPlatformEvent reports a show error. Any other code becomes event 12, a load
            // failure.
            if (errCode == 1002) {
                DebugLog.error("mz_mob_tag", "Show error: p=" + platformName + ", reason:" + errMsg);
                if (listener != null) {
                    listener.onPlatformEvent(new PlatformEvent(bId, 21, platformId, 1002, errMsg));
                }
            } else {
                if (listener != null) {
                    listener.onPlatformEvent(new PlatformEvent(bId, 12, platformId, errCode, errMsg));
                }
            }
        }

        @Override
        public void onAdClosed(String bId) {
            DebugLog.debug("LYLAds-InsertAdStrategy", "onAdClose:" + bId);
            if (listener != null) {
                listener.onPlatformEvent(new PlatformEvent(bId, 22, platformId));
            }
        }
    }

    /**
     * Orders wrappers by ascending priority value. A null wrapper or equal priorities compare as
     * equal, so Collections.sort keeps their collected order.
     */
    static class PlatformComparator implements Comparator<PlatformWrapper> {
        @Override
        public int compare(PlatformWrapper a, PlatformWrapper b) {
            return compareWrappers(a, b);
        }

        public int compareWrappers(PlatformWrapper a, PlatformWrapper b) {
            if (a == null || b == null) {
                return 0;
            }
            if (a.equals(b) || a.priority == b.priority) {
                return 0;
            }
            return (a.priority > b.priority ? 1 : -1);
        }
    }

    // =========================================================================

    class TimeoutTask implements Runnable {
        String requestKey;

        TimeoutTask(String requestKey) {
            this.requestKey = requestKey;
        }

        @Override
        public void run() {
            // Runs on the main handler 180000 ms after the last loadAd. A tracker still in
            // mRequestMap means no success or final failure arrived, so it is removed and the
            // listener gets 2003. Success and completion remove the tracker and cancel this task,
            // so a missing tracker is only logged.
            synchronized (mLock) {
                RequestTracker<InterstitialAdListener> request = mRequestMap.get(requestKey);
                if (request != null) {
                    DebugLog.debug("LYLAds-InsertAdStrategy", "请求超时，回调超时失败回调...");
                    mRequestMap.remove(requestKey);
                    if (request.value != null) {
                        final RequestTracker<InterstitialAdListener> tracker = request;
                        MainThreadExecutor.runOnUiThread(new Runnable() {
                            public void run() {
                                tracker.value.onAdError(2003, "Request timeout!");
                            }
                        });
                    }
                } else {
                    DebugLog.debug("LYLAds-InsertAdStrategy", "请求超时，但是已返回请求结果，忽略");
                }
            }
        }
    }

    @Override
    public synchronized void onPlatformEvent(PlatformEvent error) {
        // Dispatches on the event code carried in the PlatformEvent: 11 cache ready, 12 load failed, 20
        // shown, 21 show failed, 22/23 closed, 30 clicked. For codes 11 and 12 the platform id is
        // used to find every block that uses that platform.
        String pId = error.getPlacement();
        // Events 20, 21, 22, 23 and 30 use this listener, looked up by the event's placement.
        // Events 11 and 12 instead reach the trackers of the blocks found by platform id.
        final InterstitialAdListener listener = mListenerCache.get(pId);
        switch (error.getEventCode()) {
            case 11:
                DebugLog.info("LYLAds-InsertAdStrategy", String.format("插屏广告(%s)加载成功：%s", pId, error.getPlatformId()));
                synchronized (mLock) {
                    // A load success on one platform completes every waiting block that uses it.
                    // The timeout is cancelled, the tracker removed, the pending mark cleared so
                    // the next round is not skipped, and the cache time set so show is allowed.
                    Set<String> blockIds = findBlocksForPlatform(error.getPlatformId());
                    for (String blockId : blockIds) {
                        final RequestTracker<InterstitialAdListener> tracker = mRequestMap.get(blockId);
                        if (tracker != null) {
                            mHandler.removeCallbacks(tracker.callback);
                            mRequestMap.remove(blockId);
                            if (mLastLoadMap.containsKey(blockId)) {
                                reportEvent(blockId, "16");
                                mLastLoadMap.remove(blockId);
                            }

                            DebugLog.error("LYLAds-InsertAdStrategy",
                                String.format("保存广告位（%s），需要调用展示逻辑", blockId));
                            mCacheTimeMap.put(blockId, System.currentTimeMillis());

                            if (tracker.value != null) {
                                MainThreadExecutor.runOnUiThread(new Runnable() {
                                    public void run() {
                                        tracker.value.onAdLoaded();
                                    }
                                });
                            }
                        } else {
                            DebugLog.warn("LYLAds-InsertAdStrategy",
                                String.format("加载成功：开发者没有调用广告位%s的加载方法...", blockId));
                        }
                    }
                }
                break;
            case 12:
                DebugLog.info("LYLAds-InsertAdStrategy", String.format("插屏广告(%s)加载失败：%s", pId, error.getPlatformId()));
                synchronized (mLock) {
                    String platformId = error.getPlatformId();
                    Set<String> blockIds = findBlocksForPlatform(platformId);
                    for (String blockId : blockIds) {
                        final RequestTracker<InterstitialAdListener> tracker = mRequestMap.get(blockId);
                        if (tracker != null) {
                            // The failure is recorded in the tracker whose count preloadBlock set
                            // with reset. The block ends with onNoAd 200201 only once the tracker
                            // reports complete, not on the first failure.
                            tracker.recordError(platformId, error.getDetail());
                            if (tracker.isComplete()) {
                                Log.e("mz_mob_tag", tracker.describeMessages());
                                mHandler.removeCallbacks(tracker.callback);
                                mRequestMap.remove(blockId);
                                // Clearing mLastLoadMap lets the next preload round retry the
                                // block at once instead of waiting out 180000 ms.
                                mLastLoadMap.remove(blockId);
                                if (tracker.value != null) {
                                    MainThreadExecutor.runOnUiThread(new Runnable() {
                                        public void run() {
                                            tracker.value.onNoAd(200201, "No ad fill.");
                                        }
                                    });
                                }
                            }
                        } else {
                            // request === null
                            RequestTracker<InterstitialAdListener> cachedTracker = mRequestCache.get(blockId);
                            // Blocks without a loadAd call still count failures in their cached
                            // tracker, which only logs when complete.
                            if (cachedTracker != null) {
                                cachedTracker.recordError(platformId, error.getDetail());
                                if (cachedTracker.isComplete()) {
                                    DebugLog.warn("LYLAds-InsertAdStrategy",
                                        String.format("加载失败：开发者没有调用广告位%s的加载方法...", blockId));
                                }
                            } else {
                                DebugLog.warn("LYLAds-InsertAdStrategy",
                                    String.format("加载失败：广告位%s没有任何错误记录,,,", blockId));
                            }
                        }
                    }
                }
                break;
            case 20:
                DebugLog.info("LYLAds-InsertAdStrategy", String.format("插屏广告(%s)展示成功：%s", pId, error.getPlatformId()));
                MainThreadExecutor.runOnUiThread(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow();
                        }
                    }
                });
                break;
            case 21:
                DebugLog.info("LYLAds-InsertAdStrategy", String.format("插屏广告(%s)展示失败：%s", pId, error.getPlatformId()));
                // A show failure, like a close below, calls loadConfig; with the config loaded,
                // this only starts another preload round so the next show can find an ad.
                loadConfig();
                MainThreadExecutor.runOnUiThread(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onAdError(6001, error.getDetail());
                        }
                    }
                });
                break;
            case 22:
            case 23:
                DebugLog.info("LYLAds-InsertAdStrategy", String.format("插屏广告(%s)被关闭：%s", pId, error.getPlatformId()));
                loadConfig();
                MainThreadExecutor.runOnUiThread(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }
                });
                break;
            case 30:
                DebugLog.info("LYLAds-InsertAdStrategy", String.format("插屏广告(%s)点击成功：%s", pId, error.getPlatformId()));
                MainThreadExecutor.runOnUiThread(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                });
                break;
        }
    }

    // =========================================================================
    /* SINGLETON */
    static class SingletonHolder {
        /**
         * The constructor reads InterstitialPlatformRegistry, so the registry must be usable
         * before the first getInstance call.
         */
        private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    }
}
