/*
 * Holds SDK-wide state in static fields. init stores the app id and the application context, sets
 * up PrefsHelper and AppInfo, then starts a session whose id is the MD5 of the device id followed
 * by the start time in milliseconds. endSession resets both values.
 */
package com.meizu.comm.core;

import android.content.Context;

public class AdSession {

    public static Context appContext;

    public static String appId;

    public static String sessionId = "";

    public static long sessionStart = 0L;

    public static void init(Context context, String appId) {
        AdSession.appId = appId;
        appContext = context.getApplicationContext();
        PrefsHelper.init(appContext);
        AppInfo.init(context);
        startSession();
    }

    static void startSession() {
        // The start time must be set first, because the session id is derived from it.
        markSessionStart();
        computeSessionId();
    }

    private static void computeSessionId() {
        String deviceId = DeviceInfo.getInstance().getDeviceId(appContext);
        sessionId = CommonUtils.md5(deviceId + sessionStart);
    }

    private static void markSessionStart() {
        sessionStart = System.currentTimeMillis();
    }

    public static void endSession() {
        sessionStart = 0L;
        sessionId = "";
    }
}
