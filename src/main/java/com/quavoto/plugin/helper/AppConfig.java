/*
 * Holds app-wide static flags and a shared Context that other code reads through getContext.
 */
package com.quavoto.plugin.helper;

import android.content.Context;

import com.quavoto.plugin.util.LogHelper;

public class AppConfig {

    public static boolean isDebugModel = false;

    //发送广告相关日志
    public static boolean isSendAdLog = true;

    public static int refreshTime = 0;

    public static int splashAdCount = 1;

    private static android.content.Context mContext;

    public static void setContext(android.content.Context context) {
        LogHelper.printE("setContext==>" + context);
        mContext = context;
    }

    public static android.content.Context getContext() {
        // With no context set, reflection on android.app.ActivityThread fetches the current
        // Application; any failure is swallowed and null is returned.
        if (mContext == null)
            try {
                Object activityThread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
                mContext = (Context) Class.forName("android.app.ActivityThread").getMethod("getApplication").invoke(activityThread);
            } catch (Exception | Error e) {
            }
        return mContext;
    }

}
