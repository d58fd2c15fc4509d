package com.meizu.comm.core;

import android.content.Context;

public final class AdSettings2 {

    /**
     * The application label.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The package name.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
