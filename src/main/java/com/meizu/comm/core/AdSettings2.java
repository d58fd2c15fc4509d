package com.meizu.comm.core;

import android.content.Context;
import android.os.Build;

public final class AdSettings2 {

    /**
     * The running API level; the context may be null.
     */
    public static int getApiLevel(Context context) {
        return Build.VERSION.SDK_INT;
    }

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
