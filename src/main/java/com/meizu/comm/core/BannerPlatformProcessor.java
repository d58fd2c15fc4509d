/*
 * Connects the request entry point to the platform container. For each platform type it builds one
 * choose-strategy and has the container create that block's platforms. A load then binds and
 * starts every bindable platform, and a show picks one ready platform, trying the Prior strategy
 * before the Normal one. The object registers with the shared event dispatcher when it is built,
 * and uses its events to release bindings and record shows. Caller listeners are wrapped so that a
 * null listener is simply skipped.
 */
package com.meizu.comm.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meizu.ads.banner.BannerAd;
import com.meizu.ads.banner.BannerAdListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 基于platform和strategy实现广告展示Presenter
 */
public class BannerPlatformProcessor implements AdEventDispatcher.AdEventListener {

    /**
     * 平台管理器
     */
    private BannerPlatformContainer container;
    /**
     * One strategy per platform type, created on first use in createPlatforms and reused
     * afterwards, so later prepare calls add to the same strategy's tables.
     */
    private Map<PlatformType, BannerStrategies.BannerChooseStrategy> strategies = new HashMap<>();
    /**
     * Each key is the platform type's string form followed by the block id, so one block holds
     * separate entries for Prior and Normal.
     */
    private Set<String> createdTypes = new HashSet<>();
    private BannerListenerReceiver receiver;
    /**
     * Holds the last platform shown for each block so destroyBlock can reach it; a later show for
     * the same block replaces the entry.
     */
    private Map<String, AdPlatform> chosenPlatforms;
    /**
     * The listener is added to the dispatcher singleton during construction, so events can reach
     * this object as soon as it exists.
     */
    BannerPlatformProcessor(BannerPlatformContainer container, BannerListenerReceiver receiver) {
        this.container = container;
        this.receiver = receiver;
        chosenPlatforms = new HashMap<>();
        AdEventDispatcher.getInstance().addListener(this);
    }

    /**
     * Unless force is set, each type and block pair is prepared only once. prepare runs before the
     * container builds instances, so the strategy's tables already cover these candidates by the
     * time choose is called.
     */
    void createPlatforms(String blockId, PlatformType platformType, Set<BannerCandidate> candidates, boolean force) {
        String key = platformType + blockId;
        if (!force && isCreated(key)) return;

        DebugLog.info("LYLAds-BannerPlatformProcessor", "Create platforms [type = " + platformType + "]");
        BannerStrategies.BannerChooseStrategy strategy = strategies.get(platformType);
        if (strategy == null) {
            strategy = BannerStrategies.StrategyFactory.create(platformType);
            strategies.put(platformType, strategy);
        }

        // 根据每个block中同种策略创建候选Platform
        strategy.prepare(candidates);
        // Called once per type, each time with only that type's candidates.
        container.createPlatforms(blockId, candidates);
        createdTypes.add(key);
    }

    boolean isCreated(String key) {
        return createdTypes.contains(key);
    }

    /**
     * 拉取各平台广告
     */
    void loadAd(final BannerRequest request) {
        final String blockId = request.getBlockId();
        // 绑定广告回调
        BannerAd.AdLoadListener listener = new LoadListener(request.getListener());
        // The checks run in a fixed order, unknown block, then network, then bindable platforms,
        // so only the first failing check's code reaches the listener.
        if (!container.hasBlock(blockId)) {
            listener.onAdLoadFailed(blockId, 200106, "Unknown blockId " + blockId);
        } else if (isNetworkUnavailable(request.getActivity())) {
            listener.onAdLoadFailed(blockId, 300101, "No network connection.");
        } else {
            // 拉取广告
            Set<AdPlatform> platforms = container.getBindablePlatforms(blockId);
            // Empty when the block has no platforms, or when every platform is bound elsewhere or
            // has reached its show limit.
            if (platforms.isEmpty()) {
                DebugLog.warn("LYLAds-BannerPlatformProcessor", "All of the platforms resource have been locked or the block [" + blockId + "] configure nothing.");
                listener.onAdLoadFailed(blockId, 2002, "All of the platforms resource have been used.");
            } else {
                reportEvent("15", blockId);
                // Registered before any platform starts loading, together with the number of
                // platforms about to load.
                receiver.registerLoadListener(blockId, listener, platforms.size());
                for (AdPlatform platform : platforms) {
                    DebugLog.info("LYLAds-BannerPlatformProcessor", "loadAd banner ad --> " + platform.getPlatformId());
                    // bindPlatform only binds an idle platform. One already bound to this block
                    // still goes on to load here.
                    container.bindPlatform(blockId, platform.getPlatformId());
                    // The slot interval is in seconds and becomes milliseconds here, so an
                    // interval of 30 gives a timeout of 30000.
                    platform.setTimeout(request.getSlot().getInterval() * 1000);
                    platform.setRequest(request);
                    platform.loadAd(request.getActivity());
                }
            }
        }
    }

    /**
     * Returns true only when NetworkUtils reports no connection, and logs a warning in that case.
     */
    private boolean isNetworkUnavailable(Context context) {
        boolean error = false;
        if (!NetworkUtils.isNetworkConnected(context)) {
            error = true;
            DebugLog.warn("LYLAds-BannerPlatformProcessor", "Network connection failed");
        }
        return error;
    }

    /**
     * 展示广告
     */
    void showAd(@NonNull BannerRequest request) {
        final String blockId = request.getBlockId();
        BannerAd.AdInteractionListener listener = new InteractionListener(request.getListener());
        // Showable means bound to this block, at status 11 and still under its show limit.
        Set<AdPlatform> platforms = container.getShowablePlatforms(blockId);
        if (platforms.isEmpty()) {
            DebugLog.warn("LYLAds-BannerPlatformProcessor", "You can't call show() because no platform is ready, [blockId = " + blockId + "]");
            listener.onAdError(blockId, 1001, "No AD ready.");
        } else {
            AdPlatform platform = null;
            // 优选替换平台
            BannerStrategies.BannerChooseStrategy priorStrategy = strategies.get(PlatformType.Prior);
            if (priorStrategy != null) {
                platform = priorStrategy.choose(platforms);
            }

            // 普通平台靠后处理
            BannerStrategies.BannerChooseStrategy normalStrategy = strategies.get(PlatformType.Normal);
            if (platform == null && normalStrategy != null) {
                platform = normalStrategy.choose(platforms);
            }

            if (platform != null) {
                DebugLog.info("LYLAds-BannerPlatformProcessor", "choose platform : " + platform.getClass().getSimpleName());
                receiver.registerShowListener(platform.getPlatformId(), blockId, listener);
                // Recorded before showAd is called, so destroyBlock can find this platform.
                chosenPlatforms.put(blockId, platform);
                platform.showAd(request.getContainer(), request.getActivity());
            } else {
                listener.onAdError(blockId, 1001, "No AD ready.");
                DebugLog.warn("LYLAds-BannerPlatformProcessor", "No ad can be chosen");
            }
        }
    }

    /**
     * 清理Block与平台的实例关系
     */
    public void destroyBlock(String blockId) {
        // Blank ids are ignored. Only the most recently shown platform of the block is destroyed,
        // and its map entry is kept.
        if (StringUtils.isBlank(blockId)) return;

        AdPlatform platform = chosenPlatforms.get(blockId);
        if (null != platform) {
            platform.destroy();
        }
    }

    /**
     * Uses the same filter as showAd, so a true result means showAd has at least one candidate.
     */
    public boolean hasReadyPlatform(String blockId) {
        return !container.getShowablePlatforms(blockId).isEmpty();
    }

    String getPlatformList() {
        return PlatformRegistry.getInstance().getAvailablePlatforms();
    }

    /**
     * Forwards platform interaction callbacks to the caller's listener after logging them; a null
     * listener turns each callback into a log line only.
     */
    class InteractionListener implements BannerAd.AdInteractionListener {
        private BannerAdListener listener;

        InteractionListener(BannerAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdClicked(String blockId) {
            DebugLog.info("LYLAds-BannerPlatformProcessor", "onAdClicked [ourBlockId=" + blockId + "]");
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdDisplay(String blockId) {
            // Raises the daily impression count stored under the id this callback receives, before
            // the caller is told.
            ShowLimitUtils.incrementImpression(blockId);
            DebugLog.info("LYLAds-BannerPlatformProcessor", "onAdDisplay [ourBlockId=" + blockId + "]");
            if (listener != null) {
                listener.onAdShow();
            }
        }

        @Override
        public void onAdClose(String blockId) {
            DebugLog.info("LYLAds-BannerPlatformProcessor", "onAdClose [ourBlockId=" + blockId + "]");
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdError(String blockId, int errorCode, String msg) {
            DebugLog.info("LYLAds-BannerPlatformProcessor", "onAdError [ourBlockId=" + blockId + ",errorCode=" + errorCode + ",msg=" + msg + "]");
            if (listener != null) {
                listener.onAdError(errorCode, msg);
            }
        }
    }

    /**
     * Forwards load results to the caller's listener after logging them, and turns a failure into
     * onNoAd.
     */
    class LoadListener implements BannerAd.AdLoadListener {
        private BannerAdListener listener;

        LoadListener(@Nullable BannerAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(String blockId) {
            DebugLog.info("LYLAds-BannerPlatformProcessor", "onAdLoaded [ourBlockId=" + blockId + "]");
            // Event "16" is reported for each successful load; loadAd reports "15" when it starts
            // the platforms.
            reportEvent("16", blockId);
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(String blockId, int errorCode, String msg) {
            DebugLog.info("LYLAds-BannerPlatformProcessor", "onNoAd [ourBlockId=" + blockId + ",errorCode=" + errorCode + ",msg=" + msg + "]");
            if (listener != null) {
                listener.onNoAd(errorCode, msg);
            }
        }
    }

    /**
     * Only event type 12 is acted on, and other types are ignored. The event's placement id is
     * what is passed to unbindPlatform.
     */
    @Override
    public void onEvent(AdEventDispatcher.AdEvent event) {
        String blockId = event.getPlacementId();
        String platformId = event.getAdId();
        switch (event.getEventType()) {
            case 12:
                DebugLog.debug("LYLAds-BannerPlatformProcessor", "Load failed, unbind " + platformId + " " + blockId);
                container.unbindPlatform(blockId);
                break;
        }
    }

    /**
     * Type 13 records a show, while types 14 and 16 release a binding. In each case the event's
     * placement id is passed to the container.
     */
    @Override
    public void onError(AdEventDispatcher.AdEvent event) {
        switch (event.getEventType()) {
            case 13:
                container.recordShow(event.getPlacementId());
                break;
            case 14:
            case 16:
                DebugLog.debug("LYLAds-BannerPlatformProcessor", "unbind " + event.getAdId() + " " + event.getPlacementId());
                container.unbindPlatform(event.getPlacementId());
                break;
        }
    }

    /**
     * The placement id is set only when blockId is non-empty; the report is sent either way.
     */
    private void reportEvent(String type, String blockId) {
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder().setEvent(type);
        if (!TextUtils.isEmpty(blockId)) {
            builder.setPlacementId(blockId);
        }
        EventReporter.getInstance().report(builder);
    }
}
