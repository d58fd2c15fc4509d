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
     * The application label, "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Throwable t) {
            return "";
        }
    }
}
