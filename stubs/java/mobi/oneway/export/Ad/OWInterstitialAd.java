// Stand-in for the Oneway SDK 2.3.4 (mobi.oneway.export): only the members this project calls.
package mobi.oneway.export.Ad;

import android.app.Activity;
import android.text.TextUtils;

import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

/** Every init loads one ad for the latest listener; the ad stays ready until shown. */
public class OWInterstitialAd {
    private static volatile OWInterstitialAdListener listener;
    private static volatile boolean ready;

    public static void init(Activity activity, OWInterstitialAdListener adListener) {
        listener = adListener;
        if (activity == null || TextUtils.isEmpty(OnewaySdk.publishId)) {
            final String msg = activity == null ? "activity is null" : "publishId is not configured";
            chain(() -> listener.onSdkError(OnewaySdkError.LOAD_ERROR, msg));
        } else {
            chain(() -> {
                ready = true;
                listener.onAdReady();
            });
        }
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        if (activity == null || !ready) {
            final String msg = activity == null ? "activity is null" : "ad is not ready";
            chain(() -> listener.onSdkError(OnewaySdkError.SHOW_ERROR, msg));
            return;
        }
        ready = false;
        chain(() -> listener.onAdShow(""),
                () -> listener.onAdFinish("", OnewayAdCloseType.COMPLETED, ""),
                () -> listener.onAdClose("", OnewayAdCloseType.COMPLETED));
    }

    /** Posts the steps one by one to the main looper, each after the previous one has returned. */
    private static void chain(Runnable... steps) {
        next(steps, 0);
    }

    private static void next(final Runnable[] steps, final int i) {
        if (i < steps.length) {
            OnewaySdk.handler().post(() -> {
                if (listener != null) {
                    steps[i].run();
                }
                next(steps, i + 1);
            });
        }
    }
}
