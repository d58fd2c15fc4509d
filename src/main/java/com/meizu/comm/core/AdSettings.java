/*
 * Static helpers that read app and device values: the API level, the app label, the package name
 * (returned by three of the methods) and the channel from ChannelUtils.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public final class AdSettings {

    private AdSettings() {}

    /**
     * The context may be null.
     */
    public static int getApiLevel(Context context) {
        // Read from the build, so the context argument is not used.
        return Build.VERSION.SDK_INT;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String readAppId(Context context) {
        return context.getPackageName();
    }

    public static String getPlacementCode(Activity activity) {
        return activity.getPackageName();
    }

    public static String getChannel(Context context) {
        return ChannelUtils.getChannelId(context);
    }
}
