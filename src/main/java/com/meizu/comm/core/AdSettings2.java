package com.meizu.comm.core;

import android.content.Context;

/**
 * App values handed to the ad SDKs at their init.
 */
public final class AdSettings2 {

    /**
     * The app label.
     */
    static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
