/*
 * Wraps a private SharedPreferences file named LYLAds for app-wide string and int storage. init
 * must run before any other call. Until then, writes are dropped silently, getString returns null
 * and getInt returns 0.
 */
package com.meizu.comm.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public final class PrefsHelper {

    private static SharedPreferences prefs;

    public static void init(@NonNull Context context){
        // Only the first init opens the file; later calls change nothing, even with another
        // context.
        if(prefs == null){
            synchronized (PrefsHelper.class){
                if(prefs == null){
                    prefs = context.getSharedPreferences("LYLAds", Context.MODE_PRIVATE);
                }
            }
        }
    }

    public static void putString(String key,String value){
        if(prefs!=null){
            // apply updates memory at once and writes to disk in the background.
            prefs.edit().putString(key,value).apply();
        }
    }

    public static String getString(String key){
        String result = null;
        if(prefs!=null){
            // After init, a missing key reads as "", unlike the null returned before init.
            result = prefs.getString(key,"");
        }
        return result;
    }

    public static int getInt(String key){
        int result = 0;
        if(prefs!=null){
            result = prefs.getInt(key,0);
        }
        return result;
    }

    public static void putInt(String key,int value){
        if(prefs!=null){
            prefs.edit().putInt(key,value).apply();
        }
    }

    public static void remove(String key){
        if(prefs!=null){
            prefs.edit().remove(key).apply();
        }
    }
}
