/*
 * Chooses one ad platform for a splash placement and runs it. show adds a transparent full-size
 * layout to root, reports event 15, starts a 4.8-second preload timeout and calls chooseAndShow.
 * Selection tries the prior list in comparator order, then a weighted random draw over the general
 * list, and skips entries that are over their show limit. The chosen platform preloads into the
 * layout and reports back through PlatformListener. finished is set by the first ready, the
 * timeout or an exhausted selection; a platform failure before then leads to switchPlatform, while
 * one after it is passed on as 2004.
 */
package com.meizu.comm.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

class SplashDispatcher {

    private Handler handler;

    private AdConfig config;

    /**
     * Pending preload timeout. A ready, a late failure or a selection with no candidate cancels
     * it.
     */
    private PreloadTimeout countdownTask;

    /**
     * Platform currently preloading or showing; switchPlatform skips any entry with the same
     * platform id.
     */
    private SplashAdBase selectedPlatform;

    private String selectedName;

    private ReportSink listener;

    private View splashView;

    private ViewGroup container;

    private Activity activity;

    private long startTime;

    private String placementId;

    /**
     * Reasons why candidates were skipped. The list is cleared at each chooseAndShow and used only
     * in logs.
     */
    private List<AdError> errors;

    /**
     * Guards the timeout report, the show-count update and the late-failure report.
     */
    private final Object lock = new Object();

    /**
     * Set once a final outcome has been reported; ready and timeout callbacks check it before
     * reporting.
     */
    private AtomicBoolean finished = new AtomicBoolean();

    SplashDispatcher(AdConfig config) {
        this.errors = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());
        this.config = config;
        // Start time for the choice-duration logs.
        startTime = System.currentTimeMillis();
    }

    SplashAdBase getPlatform() {
        return selectedPlatform;
    }

    ViewGroup getContainer() {
        return container;
    }

    /**
     * Called on the main thread by SplashAdStrategy, because it adds views to root. The new layout
     * is what getContainer returns for later cleanup.
     */
    void show(final Activity activity, ViewGroup root, View splashView, String placementId, ReportSink listener) {
        DebugLog.debug("LYLAds-SplashAdDispatcher", "Choose AD platform and show.");
        this.activity = activity;
        this.splashView = splashView;
        this.placementId = placementId;
        this.listener = listener;
        this.selectedPlatform = null;
        this.selectedName = "";
        // A fresh layout per show; the platform draws into it, and it is raised above root's other
        // children.
        this.container = new RelativeLayout(activity);
        container.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams containerLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(container, containerLP);
        container.bringToFront();
        reportEvent("15");

        // The countdown starts before selection, so a slow preload is cut off 4800 ms after show,
        // whichever platform is preloading then.
        startCountdown(placementId);

        chooseAndShow();
    }

    private void reportEvent(String eventCode) {
        EventReporter.ReportBuilder event = new EventReporter.ReportBuilder()
                .setEvent(eventCode)
                .setPlacementId(placementId);
        EventReporter.getInstance().report(event);
    }

    private void cancelCountdown() {
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
            countdownTask = null;
        }
    }

    /**
     * Cancels any earlier countdown, so only one is pending, and binds the new one to this
     * placement id.
     */
    private void startCountdown(String placementId) {
        DebugLog.verbose("LYLAds-SplashAdDispatcher", "Start preloading countdown ...");
        cancelCountdown();
        countdownTask = new PreloadTimeout(placementId);
        handler.postDelayed(countdownTask, 4800L);
    }

    /**
     * Runs when the current platform fails before finished is set. It takes the first eligible
     * entry, in list order, whose platform id differs from the failed one: the prior list first,
     * then the general list, with no weighted draw. If the failed platform has no info, it falls
     * back to a full chooseAndShow. If nothing qualifies, nothing is shown or reported here, and
     * the pending countdown ends the attempt.
     */
    private void switchPlatform() {
        DebugLog.info("LYLAds-SplashAdDispatcher", "开屏展示失败，重新选择...");
        PlatformPair platformPair = null;
        if (selectedPlatform != null && selectedPlatform.getAdInfo() != null) {
            DebugLog.debug("LYLAds-SplashAdDispatcher", "Current selected supplier name : " + selectedPlatform.getAdInfo().getName());
            BlockConfig blockConfig = config.getBlockConfig(placementId);
            List<PlatformConfig> priorList = blockConfig.getPriorPlatforms();
            if (priorList != null && !priorList.isEmpty()) {
                // A single-entry list is used with no name or show-limit check; it is skipped when it
                // is the failed platform, so the general list comes next.
                if (priorList.size() == 1) {
                    PlatformConfig currentPlatform = priorList.get(0);
                    SplashAdBase platform = SplashPlatformRegistry.getInstance().createPlatform(currentPlatform);
                    if (platform != null && !TextUtils.equals(currentPlatform.getPlatformId(), selectedPlatform.getAdInfo().getPlatformId())) {
                        platformPair = new PlatformPair(platform, currentPlatform);
                    }
                } else {
                    // Sorted in place, so the order of the config's own list changes too.
                    Collections.sort(priorList, new AdPriorityComparator());
                    for (PlatformConfig priorPlatform : priorList) {
                        if (priorPlatform == null || TextUtils.isEmpty(priorPlatform.getName())) {
                            continue;
                        }

                        DebugLog.debug("LYLAds-SplashAdDispatcher", "Config prior supplier name : " + priorPlatform.getName());
                        if (!TextUtils.isEmpty(priorPlatform.getPlatformId()) && !priorPlatform.getPlatformId().equals(selectedPlatform.getAdInfo().getPlatformId())) {
                            int adLimit = priorPlatform.getShowLimit();
                            // A limit of zero or less means no cap. Otherwise the prior-slot show
                            // count (TRUE) must be below it; for example, a limit of 3 with 3
                            // shows skips the entry.
                            if (adLimit <= 0 || AdTracker.getInstance().getShowCount(priorPlatform.getPlatformId(), Boolean.TRUE) < adLimit) {
                                SplashAdBase platform = SplashPlatformRegistry.getInstance().createPlatform(priorPlatform);
                                if (platform != null) {
                                    platformPair = new PlatformPair(platform, priorPlatform);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Reached when the prior list is empty or yields nothing other than the failed
            // platform.
            if (platformPair == null) {
                List<PlatformConfig> generalList = blockConfig.getGeneralPlatforms();
                if (generalList != null && !generalList.isEmpty()) {
                    if (generalList.size() == 1) {
                        PlatformConfig generalPlatform = generalList.get(0);
                        SplashAdBase adBase = SplashPlatformRegistry.getInstance().createPlatform(generalPlatform);
                        if (adBase != null && !TextUtils.equals(generalPlatform.getPlatformId(), selectedPlatform.getAdInfo().getPlatformId())) {
                            platformPair = new PlatformPair(adBase, generalPlatform);
                        }
                    } else {
                        for (PlatformConfig generalPlatform : generalList) {
                            if (generalPlatform == null || TextUtils.isEmpty(generalPlatform.getName())) {
                                continue;
                            }

                            DebugLog.debug("LYLAds-SplashAdDispatcher", "Config generic supplier name : " + generalPlatform.getName());
                            if (!TextUtils.isEmpty(generalPlatform.getPlatformId()) && !generalPlatform.getPlatformId().equals(selectedPlatform.getAdInfo().getPlatformId())) {
                                int adLimit = generalPlatform.getShowLimit();
                                // Same cap rule as above, but checked against the general-slot
                                // show count (FALSE).
                                if (adLimit <= 0 || AdTracker.getInstance().getShowCount(generalPlatform.getPlatformId(), Boolean.FALSE) < adLimit) {
                                    SplashAdBase platform = SplashPlatformRegistry.getInstance().createPlatform(generalPlatform);
                                    if (platform != null) {
                                        platformPair = new PlatformPair(platform, generalPlatform);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (platformPair != null) {
                showPlatform(blockConfig, platformPair);
            }
        } else {
            DebugLog.debug("Last selected platform is null or blockInfo is null _>: " + selectedPlatform);
            chooseAndShow();
        }
    }

    /**
     * Runs a full selection from scratch. With no block config for the placement it cancels the
     * countdown and reports 200108. Otherwise it tries the prior list, then the general list, and
     * shows the result.
     */
    private void chooseAndShow() {
        errors.clear();
        BlockConfig current = config.getBlockConfig(placementId);
        if (current == null) {
            DebugLog.error("LYLAds-SplashAdDispatcher", String.format("未查到广告位ID为%s的配置信息", placementId));
            cancelCountdown();
            listener.onFailure(placementId, 200108, "Placement id error.");
            return;
        }

        PlatformPair platformPair = findPriorPlatform(current);
        if (platformPair == null) {
            platformPair = findGeneralPlatform(current);
        }
        if (platformPair != null) {
            showPlatform(current, platformPair);
        } else {
            DebugLog.error("LYLAds-SplashAdDispatcher", "Error message list -> " + errors.toString());
            DebugLog.error("LYLAds-SplashAdDispatcher", "All platform failed.");
            // Cancelled first, so the timeout cannot add a 2003 report after this failure.
            cancelCountdown();
            // findGeneralPlatform may already have reported 200109 and set finished; then nothing
            // more is sent.
            if (listener != null && !finished.getAndSet(true)) {
                listener.onFailure(placementId, 200102, "No available platform.");
            }
        }
    }

    /**
     * Returns the first prior entry, in comparator order, that has a name, is under its show limit
     * and yields a platform instance; each skipped entry adds a reason to errors. A negative limit
     * is only logged and treated as uncapped.
     */
    private PlatformPair findPriorPlatform(BlockConfig current) {
        DebugLog.debug("LYLAds-SplashAdDispatcher", "Call find prior platform method.");
        List<PlatformConfig> priorList = current.getPriorPlatforms();
        if (priorList != null && !priorList.isEmpty()) {
            Collections.sort(priorList, new AdPriorityComparator());
            for (PlatformConfig platformConfig : priorList) {
                if (platformConfig == null || TextUtils.isEmpty(platformConfig.getName())) {
                    DebugLog.warn("LYLAds-SplashAdDispatcher", "There is a prior config error occurred, our block ID is " + current.getBlockId() + ".");
                    continue;
                }

                int adLimit = platformConfig.getShowLimit();
                if (adLimit > 0) {
                    if (AdTracker.getInstance().getShowCount(platformConfig.getPlatformId(), Boolean.TRUE) >= adLimit) {
                        errors.add(new AdError(-1, String.format("%s::%s", platformConfig.getName(), "Ad platform show over the limit.")));
                        DebugLog.warn("LYLAds-SplashAdDispatcher", "The impressions of platform " + platformConfig.getName() + " is out of limits.");
                        continue;
                    }
                }

                if (adLimit < 0) {
                    DebugLog.warn("LYLAds-SplashAdDispatcher", "Config error, the platform show number limit is null.");
                }

                SplashAdBase platform = SplashPlatformRegistry.getInstance().createPlatform(platformConfig);
                if (platform != null) {
                    return new PlatformPair(platform, platformConfig);
                }
                errors.add(new AdError(-1, String.format("%s::%s", platformConfig.getName(), "Ad platform create instance failed.")));
            }
        }

        return null;
    }

    /**
     * Filters the general list to named entries under their show limit, then picks one: a lone
     * candidate directly, several by weight. An empty or missing list returns null without
     * reporting, so chooseAndShow then reports 200102.
     */
    private PlatformPair findGeneralPlatform(BlockConfig current) {
        DebugLog.debug("LYLAds-SplashAdDispatcher", "Call find general platform method.");
        List<PlatformConfig> generalList = current.getGeneralPlatforms();
        if (generalList == null || generalList.isEmpty()) {
            return null;
        }

        List<PlatformConfig> candidateList = new ArrayList<>();
        for (PlatformConfig platformConfig : generalList) {
            if (platformConfig == null || TextUtils.isEmpty(platformConfig.getName())) {
                DebugLog.debug("LYLAds-SplashAdDispatcher", String.format("%s --> %s", platformConfig, null == platformConfig ? "-" : platformConfig.getName()));
                DebugLog.warn("LYLAds-SplashAdDispatcher", "There is a general config error occurred, our block ID is " + current.getBlockId() + ".");
                continue;
            }
            int adLimit = platformConfig.getShowLimit();
            if (adLimit > 0) {
                boolean overLimit = (AdTracker.getInstance().getShowCount(platformConfig.getPlatformId(), Boolean.FALSE) >= adLimit);
                if (overLimit) {
                    errors.add(new AdError(-1, String.format("%s::%s", platformConfig.getName(), "Ad platform show over the limit.")));
                    DebugLog.warn("LYLAds-SplashAdDispatcher", "The impressions of platform " + platformConfig.getName() + " is out of limits.");
                    continue;
                }
            }

            if (adLimit < 0) {
                DebugLog.warn("LYLAds-SplashAdDispatcher", "Config error, showNumber is null.");
            }

            candidateList.add(platformConfig);
        }

        // The list had entries but none survived, so this method sets finished and reports 200109
        // itself; chooseAndShow then skips its own 200102.
        if (candidateList.isEmpty()) {
            DebugLog.error("LYLAds-SplashAdDispatcher", "The third-party platform list is empty(prior list and general list).");
            errors.add(new AdError(-1, String.format("%s", "All of ads platform show over the limit.")));
            finished.set(true);
            if (listener != null) {
                listener.onFailure(placementId, 200109, "Impressions is out of limit.");
            }

            return null;
        }

        int candidateCount = candidateList.size();
        // If the lone candidate yields no instance, the method falls through and returns null.
        if (candidateCount == 1) {
            PlatformConfig platformConfig = candidateList.get(0);
            SplashAdBase platform = SplashPlatformRegistry.getInstance().createPlatform(platformConfig);
            if (platform != null) {
                return new PlatformPair(platform, platformConfig);
            }
        } else {
            // Builds cumulative weights; for example, weights 2, 3 and 5 give rates 2, 5 and 10
            // and a sum of 10.
            int sum = 0;
            int[] rates = new int[candidateCount];
            for (int i = 0; i < candidateCount; i++) {
                int weight = candidateList.get(i).getWeight();
                sum += weight;
                rates[i] = sum;
            }

            if (sum <= 0) {
                // No weight to draw on: the first candidate is used, as a lone one is.
                SplashAdBase platform = SplashPlatformRegistry.getInstance().createPlatform(candidateList.get(0));
                return platform == null ? null : new PlatformPair(platform, candidateList.get(0));
            }

            Random random = new Random();
            int diceTime = 0;
            // Up to 10 draws. A hit whose instance cannot be created breaks out to draw again, and
            // after 10 such misses the method returns null.
            while (diceTime++ < 10) {
                DebugLog.debug("LYLAds-SplashAdDispatcher", "Dice >> " + diceTime);
                // 随机数
                int randomAdIndex = random.nextInt(sum);

                // A draw r in [0, sum) hits the first i with r < rates[i]. For example, r = 4
                // passes rate 2 and hits rate 5, the second candidate. An entry with weight 0
                // shares its predecessor's rate and is never hit.
                for (int i = 0; i < rates.length; i++) {
                    int rate = rates[i];
                    if (randomAdIndex >= rate) {
                        continue;
                    }

                    PlatformConfig platformConfig = candidateList.get(i);
                    DebugLog.debug("LYLAds-SplashAdDispatcher", String.format(
                            Locale.getDefault(), "Platform %s's rate number is %d, random num is %d, hit.", platformConfig.getName(), rate, randomAdIndex));
                    SplashAdBase platform = SplashPlatformRegistry.getInstance().createPlatform(platformConfig);
                    if (platform != null) {
                        return new PlatformPair(platform, platformConfig);
                    }
                    break;
                }
            }
        }

        return null;
    }

    /**
     * Records the choice so that switchPlatform can exclude it and getPlatform can return it. It
     * then gives the platform the splash view and this layout and starts the preload with a new
     * PlatformListener bound to this entry and our block id.
     */
    private void showPlatform(BlockConfig current, PlatformPair platformPair) {
        SplashAdBase platform = platformPair.platform;
        PlatformConfig config = platformPair.config;
        selectedPlatform = platform;
        selectedName = config.getName();
        DebugLog.debug("LYLAds-SplashAdDispatcher", "The selected platform of the splash AD is " + selectedName);
        DebugLog.info("LYLAds-SplashAdDispatcher", "Splash ad choose platform " + selectedName + ", total time : " + (System.currentTimeMillis() - startTime) + "ms");
        platform.setAdView(splashView);
        platform.setAdContainer(container);
        platform.preload(activity, config.getAppId(), config.getAppKey(), config.getPlatformBlockId(), current.getBlockId(), new PlatformListener(config, current.getBlockId()));
    }

    class PlatformPair {
        SplashAdBase platform;
        PlatformConfig config;

        PlatformPair(SplashAdBase platform, PlatformConfig config) {
            this.platform = platform;
            this.config = config;
        }
    }

    /**
     * Fires 4800 ms after startCountdown. Under lock, if nothing has yet set finished, it sets it
     * and reports 2003 for the block id.
     */
    class PreloadTimeout implements Runnable {

        private String blockId;

        private long startTime;

        PreloadTimeout(String blockId) {
            this.blockId = blockId;
            startTime = System.currentTimeMillis();
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            synchronized (lock) {
                DebugLog.verbose("LYLAds-SplashAdDispatcher", String.format("Third-party ads preload duration time is %d, finish state is %s.",
                        (System.currentTimeMillis() - startTime), finished.get()));
                if (!finished.get()) {
                    finished.set(true);
                    if (listener != null) {
                        listener.onFailure(blockId, 2003, "Request timeout!");
                    }
                }
            }
        }
    }

    /**
     * Adapts one platform's callbacks to the dispatcher's ReportSink, reporting our block id
     * rather than the id the platform passes in.
     */
    class PlatformListener implements ReportSink {

        private PlatformConfig platform;

        private String blockId;

        PlatformListener(PlatformConfig platform, String blockId) {
            this.platform = platform;
            this.blockId = blockId;
        }

        /**
         * Cancels the countdown before checking finished, so a ready that arrives in time stops
         * the timeout. Only a ready that comes before finished is set is forwarded.
         */
        @Override
        public void onReady(String id) {
            DebugLog.debug("LYLAds-SplashAdDispatcher", "#onAdsReady : " + id + ", is preload finished?" + finished);
            cancelCountdown();
            if (!finished.get()) {
                finished.set(true);
                if (listener != null) {
                    listener.onReady(blockId);
                }
            }
        }

        @Override
        public void onPresent(String id) {
            DebugLog.warn("LYLAds-SplashAdDispatcher", "#onAdsPresent : " + id);
            // The show count is read, incremented and written under lock, so two presents in this
            // dispatcher do not lose an increment. The count is kept per platform id and prior
            // flag and feeds the show-limit checks in the next selection.
            synchronized (lock) {
                int showCount = AdTracker.getInstance().getShowCount(platform.getPlatformId(), platform.isPrior());
                AdTracker.getInstance().setShowCount(platform.getPlatformId(), platform.isPrior(), ++showCount);
            }

            // 16. 三方平台一次展示的上报
            reportEvent("16");

            if (null != listener) {
                listener.onPresent(blockId);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (null != listener) {
                listener.onTick(millisUntilFinished);
            }
        }

        @Override
        public void onClick(String id) {
            DebugLog.warn("LYLAds-SplashAdDispatcher", "#onAdsDismissed : " + id);
            if (null != listener) {
                listener.onClick(blockId);
            }
        }

        @Override
        public void onDismissed(String id, int finishState) {
            DebugLog.warn("LYLAds-SplashAdDispatcher", "#onAdsDismissed : " + finishState);
            if (null != listener) {
                listener.onDismissed(blockId, finishState);
            }
        }

        /**
         * Before finished, a failure moves on to another platform through switchPlatform. After
         * it, the countdown is cancelled and the failure is passed on as 2004 with the platform's
         * message, even if a ready or timeout was already reported.
         */
        @Override
        public void onFailure(String id, int error, String errMsg) {
            DebugLog.warn("LYLAds-SplashAdDispatcher", "#onAdsFailure : " + error + " " + errMsg);
            if (!finished.get()) {
                switchPlatform();
            } else {
                cancelCountdown();
                synchronized (lock) {
                    if (!finished.get()) {
                        finished.set(true);
                    }
                    if (null != listener) {
                        listener.onFailure(blockId, 2004, errMsg);
                    }
                }
            }
        }

        /**
         * When the platform asks to be shown, show runs on the main looper into this layout with
         * the platform's block id and our block id.
         */
        @Override
        public void onShowRequested(String blockId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.debug("LYLAds-SplashAdDispatcher", "Time choose platform : " + (System.currentTimeMillis() - startTime) + "ms");
                    selectedPlatform.show(container, platform.getPlatformBlockId(), PlatformListener.this.blockId);
                }
            });
        }
    }
}
