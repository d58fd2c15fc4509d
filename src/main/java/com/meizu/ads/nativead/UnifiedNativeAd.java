/*
 * Requests native ads for one block through the UnifiedNativeAdStrategy singleton and turns the
 * strategy's generic AdEvent callbacks into calls on the app's typed load listener. The
 * constructor initializes the strategy, and each loadAd passes the activity, this object, the slot
 * and an internal wrapper listener. The wrapper reads the event type and the first extra to choose
 * between onAdLoaded and onNoAd.
 */
package com.meizu.ads.nativead;

import android.app.Activity;

import com.meizu.ads.AdSlot;
import com.meizu.comm.core.AdError;
import com.meizu.comm.core.AdEvent;
import com.meizu.comm.core.AdListener;
import com.meizu.comm.core.UnifiedNativeAdStrategy;

import java.util.List;

/**
 * Native ads of one block: loadAd hands the ads to the load listener on the main thread, and each
 * ad is then bound to a NativeAdContainer by the app.
 */
public class UnifiedNativeAd {
    private Activity activity;
    private AdSlot adSlot;
    private NativeAdLoadListener listener;

    private final AdListener wrapper = new AdListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void onEvent(AdEvent event) {
            if (listener == null) {
                return;
            }
            Object[] extras = event.getExtras();
            // An event with no extras gives a null first value, which falls through to the
            // unknown-error branch.
            Object first = extras.length > 0 ? extras[0] : null;
            // Type 1 with a List as the first extra counts as a load; the list is cast unchecked,
            // so its elements are assumed to be UnifiedNativeAdData.
            if (event.getType() == 1 && first instanceof List) {
                listener.onAdLoaded((List<UnifiedNativeAdData>) first);
            } else if (first instanceof AdError) {
                listener.onNoAd(((AdError) first).getCode(), ((AdError) first).getMessage());
            } else {
                // Any other event, including type 1 without a list, reaches the app as code -1.
                listener.onNoAd(-1, "Unknown error!");
            }
        }
    };

    public UnifiedNativeAd(Activity activity, AdSlot adSlot, NativeAdLoadListener listener) {
        this.activity = activity;
        this.adSlot = adSlot;
        this.listener = listener;
        UnifiedNativeAdStrategy.getInstance().init();
    }

    public void loadAd() {
        UnifiedNativeAdStrategy.getInstance().loadAd(activity, this, adSlot, wrapper);
    }

    public interface NativeAdLoadListener {
        void onAdLoaded(List<UnifiedNativeAdData> ads);

        void onNoAd(int code, String message);
    }

    public interface NativeAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdError(int code, String message);
    }
}
