package com.meizu.ads;

import android.app.Application;
import android.content.Context;

import com.meizu.comm.core.AdSession;
import com.meizu.comm.core.DebugLog;
import com.meizu.comm.core.LifecycleManager;

/**
 * Entry point of the SDK: starts the session and registers the lifecycle callbacks once.
 */
public final class AdSDK {

    private static final String TAG = "LYLAds-AdSDK";

    private static boolean lifecycleRegistered;

    private AdSDK() {
    }

    /**
     * Synchronized so that two concurrent calls cannot both pass the flag check and register
     * twice.
     */
    public static synchronized void init(Context context, String appId) {
        AdSession.init(context, appId);
        // Registered once: a second registration would deliver every callback twice.
        if (lifecycleRegistered) return;
        // When the context is not an Application the flag stays false, so a later init tries the
        // registration again.
        if (AdSession.appContext instanceof Application) {
            Application app = (Application) AdSession.appContext;
            app.registerActivityLifecycleCallbacks(LifecycleManager.getInstance());
            app.registerComponentCallbacks(LifecycleManager.getInstance());
            lifecycleRegistered = true;
        } else {
            DebugLog.warn(TAG, "application context is not an Application; lifecycle not registered");
        }
    }
}
