/*
 * Turns dispatcher events into banner callbacks for the app, and each instance registers itself
 * with the AdEventDispatcher singleton when constructed. Load listeners are keyed by block id and
 * matched against the event's ad id. Show listeners are keyed by placement id and matched against
 * the event's placement id. Load events arrive through onEvent and are counted per block so the
 * app gets a single load outcome. Display, failure, click and close events arrive through onError
 * and are forwarded one for one.
 */
package com.meizu.comm.core;

import com.meizu.ads.banner.BannerAd;

import java.util.HashMap;
import java.util.Map;

public class BannerListenerReceiver implements AdEventDispatcher.AdEventListener {

    private Map<String, LoadListener> loadListeners = new HashMap<>();
    private Map<String, ShowListener> showListeners = new HashMap<>();
    private String defaultBlockId = "";

    BannerListenerReceiver() {
        AdEventDispatcher.getInstance().addListener(this);
    }

    /**
     * count is the number of platforms expected to report. Registering the same block again
     * replaces the old listener and starts counting from zero.
     */
    void registerLoadListener(String blockId, BannerAd.AdLoadListener listener, int count) {
        loadListeners.put(blockId, new LoadListener(blockId, listener, count));
    }

    void registerShowListener(String placementId, String blockId, BannerAd.AdInteractionListener listener) {
        showListeners.put(placementId, new ShowListener(blockId, listener));
    }

    @Override
    public void onEvent(AdEventDispatcher.AdEvent event) {
        LoadListener loadListener = loadListeners.get(event.getAdId());
        if (loadListener == null) {
            DebugLog.debug("LYLAds-BannerListenerReceiver", event.getAdId() + " no set loadReceiver");
        }
        // Only types 11 and 12 are handled here; other types are ignored even when a listener
        // exists.
        switch(event.getEventType()) {
            case 11:
                if(loadListener != null) loadListener.onPlatformLoaded();
                break;
            case 12:
                if(loadListener != null) loadListener.onPlatformFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(AdEventDispatcher.AdEvent event) {
        ShowListener showListener = showListeners.get(event.getPlacementId());
        if (showListener == null) {
            DebugLog.debug("LYLAds-BannerListenerReceiver", event.getAdId() + " no set showReceiver");
        }
        // Types 13 to 16 are routed through this method rather than through onEvent.
        switch(event.getEventType()){
            case 13:
                if(showListener != null) showListener.onDisplayed();
                break;
            case 14:
                if(showListener != null) showListener.onShowFailed(event.getMessage());
                break;
            case 15:
                if(showListener != null) showListener.onClicked();
                break;
            case 16:
                if(showListener != null) showListener.onClosed();
                break;
            default:
                break;
        }
    }

    class LoadListener {
        private String blockId;
        private BannerAd.AdLoadListener listener;

        private boolean loaded = false;
        private boolean failed = false;
        private int failCount = 0;
        private int platformCount;

        LoadListener(String blockId, BannerAd.AdLoadListener listener, int count) {
            this.blockId = blockId;
            this.listener = listener;
            this.platformCount = count;
        }

        /**
         * Only the first success is reported. The failed flag is not checked, so a success that
         * arrives after the all-failed callback still calls onAdLoaded.
         */
        void onPlatformLoaded() {
            if (!loaded) {
                loaded = true;
                DebugLog.info("LYLAds-BannerListenerReceiver", "[blockId = " + blockId + "] loadAd successful!");
                if(listener != null) listener.onAdLoaded(blockId);
            }
        }
        /**
         * With platformCount 3, the first two failures are only counted and the third calls
         * onAdLoadFailed with 1001. A count of 0 or 1 fails on the first report. Nothing further
         * is reported once loaded or failed is set.
         */
        void onPlatformFailed() {
            if (!loaded && !failed) {
                ++failCount;
                if(failCount >= platformCount){
                    failed = true;
                    DebugLog.warn("LYLAds-BannerListenerReceiver", "All of platforms loadAd failed [blockId = " + blockId + "]");
                    if(listener != null) listener.onAdLoadFailed(blockId, 1001, "No AD ready.");
                }
            }
        }
    }

    class ShowListener {
        private String blockId;
        private BannerAd.AdInteractionListener listener;

        ShowListener(String blockId, BannerAd.AdInteractionListener listener) {
            this.blockId = blockId;
            this.listener = listener;
        }

        void onClicked() {
            if (listener != null) listener.onAdClicked(blockId);
        }

        void onDisplayed() {
            DebugLog.info("LYLAds-BannerListenerReceiver", "[blockId = " + blockId + "] show successful!");
            if (listener != null) listener.onAdDisplay(blockId);
        }

        /**
         * The platform message is appended to the text passed with code 1002.
         */
        void onShowFailed(String message) {
            DebugLog.warn("LYLAds-BannerListenerReceiver", "[blockId = " + blockId + "] show failed! error : " + message);
            if (listener != null) listener.onAdError(blockId, 1002, "Ad show failed." + "because " + message);
        }

        void onClosed() {
            if (listener != null) listener.onAdClose(blockId);
        }
    }
}
