package com.meizu.comm.core;

import android.app.Activity;
import android.content.Context;

public final class AdSettings2 {

    private AdSettings2() {}

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPlacementCode(Activity activity) {
        return activity.getPackageName();
    }
}
