package com.meizu.comm.core;

import android.content.Context;
import android.text.TextUtils;

public final class DeviceInfo {

    /** Logging is on while a file of this name exists on external storage. */
    public static final String debugFlagFileName = "mzads_debug";
    private static final DeviceInfo instance = new DeviceInfo();
    private String deviceId;

    private DeviceInfo() {}

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * The telephony device id, else the Android id, else ""; a found id is kept.
     */
    public synchronized String getDeviceId(Context context) {
        // Only a non-empty id is kept. When both lookups come back empty, "" is returned and both
        // lookups run again on the next call.
        if (TextUtils.isEmpty(deviceId)) {
            String id = PhoneUtils.getDeviceId(context);
            if (TextUtils.isEmpty(id)) {
                id = PhoneUtils.getAndroidId(context);
            }
            deviceId = id == null ? "" : id;
        }
        return deviceId;
    }
}
