/*
 * Offers small device and text helpers: an MD5 hex digest, an asset existence probe, and screen
 * size and orientation readings taken from the window manager and the configuration.
 */
package com.meizu.comm.core;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.security.MessageDigest;

public class CommonUtils {

    /**
     * Returns null instead of throwing when src is null or the digest fails. Otherwise it hashes
     * the bytes of src in the platform default charset.
     */
    public static String md5(String src) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(src.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xFF keeps a negative byte from widening to eight hex digits, and
                // single digits are padded. So byte 0x0A gives "0a", and a successful result is 32
                // lowercase characters.
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                builder.append(s);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Opening the asset is only a probe; the stream is closed at once.
     */
    public static boolean assetExists(Context context, String path) {
        boolean exists = false;
        // A null context or a blank path returns false without touching the assets; only
        // IOException is caught.
        if (context != null && !StringUtils.isBlank(path)) {
            try {
                context.getApplicationContext().getAssets().open(path).close();
                exists = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return exists;
    }

    private static int[] getScreenSizeArray(Context context) {
        // A null context yields {0, 0}, and so does a missing window manager, because the metrics
        // are then never filled.
        if (context == null) {
            return new int[2];
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                display.getMetrics(dm);
            }

            return new int[]{dm.widthPixels, dm.heightPixels};
        }
    }

    /**
     * Unlike getScreenSize, this method needs a non-null context.
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    public static String getScreenSize(Context context) {
        int[] size = getScreenSizeArray(context);
        // Formats the result as width*height, for example 1080*2340.
        return size[0] + "*" + size[1];
    }

    private static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isLandscape(Context context) {
        return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }
}
