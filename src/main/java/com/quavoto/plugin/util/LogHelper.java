/*
 * Writes info and error messages to the Android log under one fixed tag.
 */
package com.quavoto.plugin.util;

import android.util.Log;

public class LogHelper {


    public static void printI(String msg) {
        Log.i("TOMATOLOG", msg);
    }

    public static void printE(String msg) {
        Log.e("TOMATOLOG", msg);
    }
}
