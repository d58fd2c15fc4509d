package com.meizu.comm.core;

import android.content.Context;

public final class DensityUtil {

    private DensityUtil() {}

    /**
     * 20 dp at a density of 3.0 gives 60 px.
     */
    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 1 dp at a density of 1.5 is 1.5, which rounds to 2 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 1080 px at a density of 3.0 gives 360 dp.
     */
    public static int pxToDp(Context context, int px) {
        // Rounded to the nearest dp: 1 px at a density of 3.0 is about 0.33, which rounds to 0 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
