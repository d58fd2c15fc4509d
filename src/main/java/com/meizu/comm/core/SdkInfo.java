/*
 * Reports the SDK version name compiled into the build's BuildConfig.
 */
package com.meizu.comm.core;

import com.quavoto.ads.mz.BuildConfig;

public final class SdkInfo {

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
