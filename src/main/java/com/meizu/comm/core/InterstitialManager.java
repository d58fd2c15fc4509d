/*
 * Lazily created singleton. It holds the ad data, fragment and AdCallback passed to init and
 * forwards shown, failed, clicked and closed events to that callback. Before init, or with a null
 * callback, forwarded events are dropped.
 */
package com.meizu.comm.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.meizu.comm.plugins.interstitial.TemplateSupportFragment;

public class InterstitialManager {

    /**
     * Holds a Fragment in a static field, which lint flags as a possible leak; the annotation
     * silences that check.
     */
    @SuppressLint("StaticFieldLeak")
    private static InterstitialManager instance;

    private AdData adData;
    private AdCallback callback;
    private Fragment fragment;

    private InterstitialManager() {
    }

    public static InterstitialManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces all three stored values on each call, so only the latest caller's callback receives
     * events. It then hands the activity to DelegateRegistry's launchDelegate.
     */
    void init(Activity activity, AdData adData, TemplateSupportFragment fragment, AdCallback callback) {
        this.adData = adData;
        this.callback = callback;
        this.fragment = fragment;
        DelegateRegistry.getInstance().launchDelegate(activity);
    }

    public void onAdShown(String adId, String provider) {
        if (callback != null) {
            callback.onAdShown(adId, provider);
        }
    }

    public void onAdFailed(String ourBlockId, int errorCode, String message) {
        if (callback != null) {
            callback.onAdFailed(ourBlockId, errorCode, message);
        }
    }

    public void onAdClicked(String ourBlockId) {
        if (callback != null) {
            callback.onAdClicked(ourBlockId);
        }
    }

    public void onAdClosed(String ourBlockId) {
        if (callback != null) {
            callback.onAdClosed(ourBlockId);
        }
    }

    public AdData getAdData() {
        return this.adData;
    }

    public Fragment getFragment(){
        return this.fragment;
    }
}
