package com.meizu.comm.core;

import android.content.Context;

public final class AdSettings2 {

    /**
     * The application label.
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    public static String getChannel(Context context) {
        return ChannelUtils.getChannelId(context);
    }
}
