/*
 * Static helpers for native ad data classes. One set finds and unwraps a nested container of a
 * particular other SDK container class. The other set delivers show, click and error callbacks to
 * the host listener on the main thread. runOnMainThread runs the callback at once when already on
 * the main looper and otherwise posts it to one shared main-thread Handler.
 */
package com.meizu.comm.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.ads.nativead.UnifiedNativeAd;
import com.meizu.ads.nativead.UnifiedNativeAdData;

abstract class NativeAdViewUtils implements UnifiedNativeAdData {
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    static boolean isGdtContainer(View view) {
        Class container = null;
        try {
            // The class is looked up by name on each call, so this code runs even when that SDK is
            // absent; the exception is then printed and the check returns false.
            container = Class.forName("com.qq.e.ads.nativ.widget.NativeAdContainer");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Only an exact class match counts; subclasses of that container do not.
        return container != null && view != null && container.equals(view.getClass());
    }

    // 若首个子视图是广点通的容器，则用其首个子视图替换掉它
    static boolean flattenContainer(ViewGroup mainContainer){
        boolean success = false;
        try {
            // Only the first child is checked; for example container > wrapper > content becomes
            // container > content, and any other children of either view are removed.
            View first = mainContainer.getChildAt(0);
            if (isGdtContainer(first)){
                DebugLog.debug("子视图是GDTADContainer, 需要移除...");
                View realView = ((ViewGroup)first).getChildAt(0);
                ((ViewGroup) first).removeAllViews();
                mainContainer.removeAllViews();
                mainContainer.addView(realView);
            }
            // True whenever nothing threw, including when no unwrapping was needed.
            success = true;
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return success;
    }


    static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the callback runs at once, before the caller's next line.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    static void notifyError(final UnifiedNativeAd.NativeAdInteractionListener listener, final AdError error) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                // The null check is inside the runnable, so a null listener makes each notify call
                // do nothing.
                if (listener != null) {
                    listener.onAdError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    static void notifyClick(final UnifiedNativeAd.NativeAdInteractionListener listener) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
    }

    static void notifyShow(final UnifiedNativeAd.NativeAdInteractionListener listener) {
        runOnMainThread(new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
    }

}
