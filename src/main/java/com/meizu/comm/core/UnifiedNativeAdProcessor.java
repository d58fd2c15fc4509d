/*
 * Serves native ad requests for one block. loadAd either hands back an ad already loaded into
 * cachedPlatforms or asks every idle platform under its impression limit to load, and
 * PlatformCallback collects the results. The first success is cached, the preferred cached
 * platform is picked, and its ad object is posted as message 256 to a main-thread Handler, which
 * calls the listener of currentRequest. When every platform asked has failed, message 257 carries
 * error 1001. pendingRequest blocks a new loadAd until the callback clears it or 180 seconds pass,
 * and ads loaded after the first success stay cached for later calls.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.meizu.ads.AdSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

class UnifiedNativeAdProcessor {

    private String blockId;
    private AdConfig config;
    private List<NativeAdPlatform> platforms; // 实例化的广告平台，包括主备，从BlockPlatformTable获取
    /**
     * Filled by PlatformCallback on each load success and drained by one entry per delivered ad,
     * so each loaded ad object is handed out at most once.
     */
    private volatile Set<NativeAdPlatform> cachedPlatforms; // 已经加载成功的广告平台，等待使用的
    private volatile AdTask pendingRequest; // 该请求可能用户还没来继续等，也可能是真的有在等着
    private AdTask currentRequest; // 如果没有新的请求继续，本次请求就一直在，直到用户触发新的继续，也就是loadAd方法再次被调用
    private Handler handler;
    /**
     * Read only by isRequestExpired. The value comes from nanoTime, so only differences between
     * readings carry meaning.
     */
    private long requestStartTime = 0L; // 当前 loadAd时间戳

    /**
     * Shared by all processors: these are the Activity events that lifecycleListener is bound for
     * in loadPlatform.
     */
    private static Set<LifecycleManager.LifecycleEvent> lifecycleEvents;
    static {
        lifecycleEvents = new HashSet<>();
        lifecycleEvents.add(LifecycleManager.LifecycleEvent.ON_RESUME);
        lifecycleEvents.add(LifecycleManager.LifecycleEvent.ON_DESTROY);
    }
    private PlatformCallback callback;

    UnifiedNativeAdProcessor(@NonNull String blockId, AdConfig adConfig, List<NativeAdPlatform> platforms) {
        this.blockId = blockId;
        this.config = adConfig;
        this.platforms = platforms;

        callback = new PlatformCallback();

        cachedPlatforms = new HashSet<>();

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The listener is looked up when the message is handled, not when it was posted.
                // The one notified therefore belongs to whatever request is current at that
                // moment.
                final AdTask request = currentRequest;

                switch (msg.what) {
                    // Success delivery: the ad object in msg.obj is wrapped as an event of type 1.
                    case 256:
                        if (request != null && request.getListener() != null) {
                            final AdEvent event = new AdEvent(1, msg.obj);
                            request.getListener().onEvent(event);
                        } else {
                            DebugLog.error("LYLAds_UnifiedNativeAdProcessor", "Fatal error: can not find user's request or listener instance.");
                        }
                        break;
                    // Failure delivery: msg.obj holds an AdError and the event has type 2.
                    case 257:
                        if (request != null && request.getListener() != null) {
                            final AdEvent event = new AdEvent(2, msg.obj);
                            request.getListener().onEvent(event);
                        } else {
                            DebugLog.error("LYLAds_UnifiedNativeAdProcessor", "Fatal error: can not find user's request or listener instance.");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }



    /**
     * <ul>
     *     <li>1、判断是否有 pendingRequest 进行的加载并且不是过期的请求；</li>
     *     <li>2、设置 currentRequest = request；</li>
     *     <li>3、验证参数AdTask的代码块ID的有效性（pendingRequest和currentRequest已经更新）；</li>
     *     <li>4、获取该代码块的广告平台列表（主+备）；</li>
     *     <li>5、如果cachedPlatforms中有可用的广告平台，直接使用，返回，结束；</li>
     *     <li>6、检查网络</li>
     *     <li>7、遍历处理，进行加载，更新 pendingRequest</li>
     * </ul>
     */
    synchronized void loadAd(final Activity activity, AdTask request) {

        // Rejects the call while an earlier fan-out is unanswered, unless more than 180 seconds
        // have passed since it started. A rejected caller only gets a log line; its listener is
        // never called.
        if (pendingRequest != null && !isRequestExpired()) {
            // 上次请求还没完成
            Log.e("mz_mob_tag", "The last loadAd request was not completed, please try again later.");
            return;
        }

        requestStartTime = System.nanoTime(); // 记录发生多次请求的时间

        // Makes this request the target of handler deliveries and clears pendingRequest. From here
        // an earlier unanswered request no longer blocks, and its late results reach this
        // request's listener.
        setCurrentRequest(request);

        final String blockId = request.getAdSlot().getBlockId();
        // 验证代码块，为空或与本处理器的代码块ID一致时继续
        if (StringUtils.isBlank(blockId) || blockId.equals(this.blockId)) { // 1 - 代码块ID匹配
        } else {
            Log.w("mz_mob_tag", "The block ID(" + blockId + ") does not be match or not exist.");
            setCurrentRequest(request);
            postFailure(new AdError(2005, "Block id error(No found or mismatch)."));
            return;
        }

        BlockConfig appBlock = config.getBlock(blockId);
        // 验证广告平台, 并作准备，如如果获取不到代码块和广告平台，那么就不继续了，当作是配置错误
        boolean isInvalid = appBlock == null || platforms.size() == 0;
        if (isInvalid) {
            DebugLog.warn("LYLAds_UnifiedNativeAdProcessor", "appBlock=" + appBlock + ", PlatformList=" + platforms);
            Log.w("mz_mob_tag", "The block ID(" + blockId + ") does not be match or not exist .");
            setCurrentRequest(request);
            postFailure(new AdError(2005, "Block id error(No found or mismatch)."));
            return;
        }

        // 判断 cachedPlatforms 中有没有可用的
        if (cachedPlatforms.size() > 0) {
            // A cached ad is served with no network check and no new loads. It is removed from the
            // cache so the next call cannot get the same ad object.
            NativeAdPlatform platform = selectPlatform(cachedPlatforms);
            if (platform != null) {
                DebugLog.debug("LYLAds_UnifiedNativeAdProcessor", "存在缓存，使用本地缓存...");
                setCurrentRequest(request);
                Message msg = handler.obtainMessage(256);
                msg.obj = platform.getAdObject();
                msg.sendToTarget();
                cachedPlatforms.remove(platform);
                return;
            }
        }

        // 网络检查
        if (!NetworkUtils.isNetworkConnected(activity)) {
            Log.w("mz_mob_tag", "No network connection!");
            setCurrentRequest(request);
            postFailure(new AdError(3002, "Network disconnect"));
            return;
        }

        // Reported once the network is up and before filtering, so it is sent even when no
        // platform turns out to be loadable.
        reportEvent("15", blockId);

        // 遍历 platforms，筛选出可以加载的广告平台
        List<NativeAdPlatform> loadablePlatforms = new ArrayList<>();
        for (NativeAdPlatform platform : platforms) {
            // 展示次数已达上限的跳过
            if (isImpressionLimited(blockId, platform.getConfig())) {
                DebugLog.debug("LYLAds_UnifiedNativeAdProcessor", "The impressions of platform " + platform.getName() + " is upper than limit.");
                continue;
            }

            if (isPlatformIdle(platform)) {
                loadablePlatforms.add(platform);
            } else {
                DebugLog.debug("LYLAds_UnifiedNativeAdProcessor", "The platform " + platform.getName() + "[id=" + platform.getId() + "] is loading or loaded.");
            }
        }

        if (loadablePlatforms.size() > 0) {

            // The number of platforms asked is stored on the request, and
            // PlatformCallback.setRequest reads it back as the number of failures needed before
            // error 1001 is posted. Example: three loadable platforms give status 3, so the third
            // failure posts 1001.
            request.setStatus(loadablePlatforms.size()); // 用请求本身来记录本次要加载的广告平台数量

            // Set before any load starts, so a loadAd arriving during the fan-out is rejected by
            // the check at the top. callback.setRequest must also run before the loads so their
            // results are counted for this request.
            setPendingRequest(request);
            callback.setRequest(request);
            for (final NativeAdPlatform platform : loadablePlatforms) {
                // 在当前线程加载
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    loadPlatform(activity, request, platform);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadPlatform(activity, request, platform);
                        }
                    });
                }
            }
        } else {
            // No platform can be asked: pendingRequest stays unset and the listener gets 1001.
            DebugLog.debug("LYLAds_UnifiedNativeAdProcessor", "All AD platforms are loading or have loaded successfully.");
            postFailure(new AdError(1001, "No AD ready."));
        }

        // 等待回调，进行处理
    }

    private void reportEvent(String code, String blockId) {
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setEvent(code)
                .setBlockId(blockId);
        EventReporter.getInstance().report(builder);
    }

    /**
     * A platform is limited only when its config sets a positive limit and the stored count has
     * reached it. The count is read under the same key that PlatformCallback increments on
     * impressions. Example: limit 3 with a stored count of 3 gives true, and a limit of 0 never
     * limits.
     */
    private static boolean isImpressionLimited(String blockId, PlatformConfig platformConfig) {
        boolean result = false;
        if (platformConfig.getImpressionLimit() > 0) {
            // 最近的一条记录
            String cacheKey = buildCacheKey(blockId, platformConfig.getId(), platformConfig.isPriority());
            ShowLimit showLimit = ShowLimitUtils.getShowLimit(cacheKey);
            if (showLimit != null && showLimit.getImpression() >= platformConfig.getImpressionLimit()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A platform may be asked to load when its state is 0, 3 or 4, or when it already reports a
     * loaded ad; any other state is skipped as busy.
     */
    private static boolean isPlatformIdle(NativeAdPlatform platform) {
        int state = platform.getState();
        return state == 0
                || state == 3
                || state == 4
                || platform.isLoaded();
    }

    /**
     * 180000000000 nanoseconds is 180 seconds since the last accepted loadAd.
     */
    private boolean isRequestExpired() {
        return System.nanoTime() - requestStartTime >= 180000000000L;
    }

    /**
     * Posts instead of calling the listener directly, so failures, like successes, always arrive
     * on the main thread through handleMessage.
     */
    private void postFailure(Object obj) {
        Message msg = handler.obtainMessage(257);
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * Each call binds lifecycleListener to the activity again and points the platform at the one
     * shared PlatformCallback before starting the load.
     */
    private void loadPlatform(Activity activity, AdTask request, NativeAdPlatform platform) {
        LifecycleManager.getInstance().bindListener(activity, lifecycleEvents, lifecycleListener);
        platform.setListener(callback);
        platform.loadAd(activity, buildAdSlot(blockId, request.getAdSlot()));
    }

    /**
     * Acts on every platform of the block, not only those that loaded. On the Activity's resume it
     * calls resume, and on its destroy it calls destroy, for each platform that implements the
     * matching interface.
     */
    private LifecycleManager.LifecycleListener lifecycleListener = new LifecycleManager.LifecycleListener() {
        @Override
        public void onLifecycleEvent(LifecycleManager.LifecycleEvent event) {
            if (platforms == null || platforms.size() == 0)
                return;
            for (NativeAdPlatform platform : platforms) {
                if (event.equals(LifecycleManager.LifecycleEvent.ON_RESUME)) {
                    if (platform instanceof ResumableAd) {
                        ((ResumableAd) platform).resume();
                    }
                }

                if (event.equals(LifecycleManager.LifecycleEvent.ON_DESTROY)) {
                    if (platform instanceof DestroyListener) {
                        ((DestroyListener) platform).destroy();
                    }
                }
            }
        }
    };


    /**
     * Only the processor's block id and the requested ad count are carried into the platform's
     * slot; no other field of the caller's AdSlot is passed on.
     */
    private static AdSlot buildAdSlot(String blockId, AdSlot request) {
        return new AdSlot.Builder()
                .setBlockId(blockId)
                .setAdCount(request.getAdCount()).build();
    }

    /**
     * 从AdPlatform集合选出一个要被使用的
     */
    private synchronized NativeAdPlatform selectPlatform(Set<NativeAdPlatform> platforms) {
        // Priority platforms always win over weighted ones: the weighted draw runs only when no
        // cached platform is marked priority. A set of one is returned as it is, whatever its
        // kind.
        NativeAdPlatform selected;

        if (platforms.size() <= 0) {
            selected = null;
        } else if (platforms.size() == 1) { // 只有一个的话
            selected = (NativeAdPlatform) Objects.requireNonNull(platforms.toArray())[0];
        } else {


            List<NativeAdPlatform> priorityList = new ArrayList<>();
            List<NativeAdPlatform> weightList = new ArrayList<>();
            for (NativeAdPlatform p : platforms) {
                if (p.isPriority()) priorityList.add(p);
                else weightList.add(p);
            }

            selected = selectPriorityPlatform(priorityList);
            if (selected == null) {
                selected = selectWeightedPlatform(weightList);
            }
        }

        return selected;
    }

    private NativeAdPlatform selectPriorityPlatform(List<NativeAdPlatform> list) {
        NativeAdPlatform selected = null;
        if (list.size() > 0) {
            // PlatformComparator orders by ascending sort order, so the platform with the smallest
            // value is taken. Ties keep the list's order because Collections.sort is stable.
            Collections.sort(list, new PlatformComparator());
            selected = list.get(0);
        }

        return selected;
    }

    private NativeAdPlatform selectWeightedPlatform(List<NativeAdPlatform> list) {
        return list.size() > 0 ? pickWeightedPlatform(list) : null;
    }

    static class PlatformComparator implements Comparator<NativeAdPlatform> {

        @Override
        public int compare(NativeAdPlatform lhs, NativeAdPlatform rhs) {
            return comparePriority(lhs, rhs);
        }

        /**
         * 按排序值比较两个广告平台，用于排序
         *
         * @param o1 左边的广告平台
         * @param o2 右边的广告平台
         * @return 如果左边的广告平台排序值大，则返回正数；
         * 如果右边的广告平台排序值大，则返回负数；
         * 如果相等或无其它法判断，则返回0。
         */
        public int comparePriority(NativeAdPlatform o1, NativeAdPlatform o2) {
            // Returns 0 when either side or either config is null, or when the two are equal, so
            // such platforms keep their relative place in the sort.
            int result = 0;
            if (o1 != null && o2 != null && !o1.equals(o2)) {
                PlatformConfig config1 = o1.getConfig();
                PlatformConfig config2 = o2.getConfig();
                if (config1 != null && config2 != null && !config1.equals(config2)) {
                    final int sortOrder1 = config1.getSortOrder();
                    final int sortOrder2 = config2.getSortOrder();
                    if (sortOrder1 != sortOrder2) {
                        result = sortOrder1 > sortOrder2 ? 1 : -1;
                    }
                }
            }
            return result;
        }
    }

    private NativeAdPlatform pickWeightedPlatform(List<NativeAdPlatform> platforms) {

        NativeAdPlatform platform = null;

        if (platforms == null || platforms.isEmpty()) {
            // 没有匹配就返回NULL
        } else if (platforms.size() == 1) {
            platform = platforms.get(0);
        } else {

            /**
             * 设权重总和为N，随机数范围为[0,N)，随机数从头依次与权重的前缀和数组w比较，
             * 返回第一个大于随机数的前缀和对应的广告平台
             */
            try {

                // Example: weights 0.3, 0.5 and 0.2 give prefix sums w = [30, 80, 100] and N =
                // 100. A draw of 45 is not below 30 but is below 80, so the second platform is
                // returned. A platform with a null config keeps w = 0 and cannot be chosen.
                final int[] w = new int[platforms.size()];
                int N = 0; // 随机数范围：0-随机数上限
                double sum = 0;
                for (int i = 0; i < w.length; i++) {
                    if (platforms.get(i).getConfig() != null) {
                        double weight = platforms.get(i).getConfig().getWeight();
                        sum += weight;
                        // 程序计算转换成%的整数
                        w[i] = (int) (sum * 100);
                        N = w[i];
                    }
                }
                DebugLog.debug("LYLAds_UnifiedNativeAdProcessor", "The random seed：" + N);
                // No weight to draw on: the first platform is used.
                if (N <= 0) return platforms.get(0);
                @SuppressWarnings("all")
                        int randomNumber = new Random().nextInt(N);
                DebugLog.debug("LYLAds_UnifiedNativeAdProcessor", "The random value：" + randomNumber);
                // 遍历查找返回
                for (int j = 0; j < w.length; j++) {
                    if (randomNumber < w[j]) {
                        return platforms.get(j);
                    }
                }
            } catch (Exception ex) {
                // Any exception during the draw is printed, and the method then falls through to
                // return null.
                ex.printStackTrace();
            }
        }

        return platform;
    }

    /**
     * The same key is built in isImpressionLimited and in the impression callback, so limits count
     * impressions per block, platform and priority flag. The md5 of the concatenated string serves
     * as the key.
     */
    private static String buildCacheKey(String blockId, String platformId, boolean isPriority) {
        String source = blockId + platformId;
        if (isPriority)
            source += "priority";

        return CommonUtils.md5(source);
    }

    private synchronized void setPendingRequest(AdTask request) {
        pendingRequest = request;
    }

    /**
     * Every path that targets a listener also clears pendingRequest, which is what lets the next
     * loadAd past the guard at its top.
     */
    private synchronized void setCurrentRequest(AdTask request) {
        currentRequest = request;
        pendingRequest = null;
    }

    /**
     * 处理所有渠道返回的事件：
     * <p>
     * 加载成功则缓存并通知用户，全部失败则通知用户失败；展示时记录展示次数
     */
    @SuppressWarnings("all")
    class PlatformCallback implements AdListener {

        /**
         * Reset by setRequest for each fan-out. One instance is shared by every platform of the
         * processor.
         */
        private volatile AdTask request;
        private volatile int remainingCount; // 剩余加载的渠道数，依据是这个表示没有可加载的了
        private volatile boolean complete; // 是否是第一次收到回调；true的时候表示一次请求已经获取到了结果，不用管了
        private List<AdError> errors = new ArrayList<>(0);

        /**
         * A non-null request starts a new round: its status becomes the failure count, and earlier
         * errors are cleared. A null argument ends the round by pointing the handler back at the
         * round's request and clearing pendingRequest. The request field itself is kept, which the
         * success branch relies on when it reports event 16 right after.
         */
        void setRequest(AdTask request) {
            if (request != null) {
                remainingCount = request.getStatus();
                this.request = request;
                complete = false;
                errors.clear();
                DebugLog.debug("LYLAds_UnifiedNativeAdProcessor", "设置广告商请求监听，本次请求，广告商数量为: " + remainingCount);
            } else {
                setCurrentRequest(this.request);
                DebugLog.debug("LYLAds_UnifiedNativeAdProcessor", "重置广告请求，等待下次请求到来！");
            }
        }

        @Override
        public synchronized void onEvent(AdEvent event) {
            Object[] data = event.getExtras();
            switch (event.getType()) {
                case 1:
                    DebugLog.info("LYLAds_UnifiedNativeAdProcessor", "AD platform loadAd success callback, " + event);

                    // 1 - 缓存，传进来的都当作成功了的，不然就异常了
                    if (data[0] != null && data[0] instanceof NativeAdPlatform) {
                        DebugLog.info("LYLAds_UnifiedNativeAdProcessor", "11111111111111111111111");
                        synchronized (UnifiedNativeAdProcessor.this) {
                            cachedPlatforms.add((NativeAdPlatform) data[0]);
                            // 2 - 判断是否优先
                            NativeAdPlatform platform = selectPlatform(cachedPlatforms);
                            // Only the first success of a round delivers an ad; later successes
                            // stay in cachedPlatforms for the next loadAd to serve from the cache.
                            if (platform != null && !complete) { // 保证每次只有一个被set并且不为null
                                complete = true;
                                setRequest(null); // 不需要知道有多少个失败
                                // 上报事件
                                reportEvent("16", request.getAdSlot().getBlockId());
                                Message msg = handler.obtainMessage(256);
                                msg.obj = platform.getAdObject();
                                msg.sendToTarget();
                                cachedPlatforms.remove(platform); // 发送出去后，移除该平台
                            }
                            break;
                        }
                    } else {
                        // A success event that carries no platform is handled as a single failure
                        // with code -1.
                        setRequest(null); // 不需要知道有多少个失败
                        onLoadFailed(new Object[]{new AdError(-1, "Unknown error!")});
                    }

                    break;
                case 2:
                    DebugLog.info("LYLAds_UnifiedNativeAdProcessor", "AD platform loadAd failed callback, " + event);
                    onLoadFailed(data);

                    break;
                case 4:
                    // Each impression is counted twice: under the block id alone, and under the
                    // block, platform and priority key that isImpressionLimited reads.
                    if (data[0] != null && data[0] instanceof NativeAdPlatform) {
                        NativeAdPlatform platform = (NativeAdPlatform) data[0];
                        // 记录该代码块的展示次数
                        ShowLimitUtils.incrementImpression(blockId);
                        // 记录该代码块下渠道的展示次数
                        ShowLimitUtils.incrementImpression(buildCacheKey(blockId, platform.getId(), platform.isPriority()));
                    } else {
                        DebugLog.debug("LYLAds_UnifiedNativeAdProcessor", "Display success, but no record.");
                    }
                case 5:
                case 6:
                    // 这些回调都不能有其它操作
                    break;
                default:
                    // Any unlisted event type ends the round and counts as a failure with code -1.
                    setRequest(null);
                    onLoadFailed(new Object[]{new AdError(-1, "Unknown error!")});
                    break;
            }
        }

        // 必须保证每次只有一个能进入，所以为synchronized
        private synchronized void onLoadFailed(Object[] objects) {
            // Each failure uses up one unit of the count taken from the request's status. When the
            // count reaches zero or below, the collected errors are logged and the listener gets a
            // single 1001 error.
            remainingCount--;
            errors.add((AdError) objects[0]);
            if (remainingCount <= 0) {
                Log.e("mz_mob_tag", "All platform loadAd failed: " + errors.toString());
                setRequest(null); // 重置
                postFailure(new AdError(1001, "No AD ready."));
            }
        }
    }

}
