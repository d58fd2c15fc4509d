/*
 * Starts the Mintegral SDK once per process and reports whether its classes are on the classpath.
 * init builds the SDK's configuration map from appId and appKey and passes it to the SDK's init.
 * The result always reaches the optional callback, including when an earlier call already
 * succeeded.
 */
package com.meizu.comm.core;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

import java.util.Map;

public class MintegralSdkManager {

    private static MintegralSdkManager instance;

    /**
     * Creates the single instance on first use.
     */
    public static MintegralSdkManager getInstance(){
        if (instance == null) {
            synchronized (MintegralSdkManager.class) {
                if (instance == null) {
                    instance = new MintegralSdkManager();
                }
            }
        }
        return instance;
    }

    private MintegralSdkManager() {
    }

    /**
     * Plain field, set only after the SDK's init returns without throwing.
     */
    private boolean sdkInited;

    public void init(Context context, String appId, String appKey, InitCallback callback) {
        // A second call after success skips the SDK entirely and only sends onSuccess, so new
        // appId or appKey values are ignored.
        if( !sdkInited ) {
            //get mediaConfigMap
            try {
                MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                Map<String, String> mediaConfigMap = sdk.getMTGConfigurationMap(appId, appKey);
                //initialize SDK
                sdk.init(mediaConfigMap, context);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFailure(-1, "MobVista SDK 初始化失败!");
                }
                return;
            }
            sdkInited = true;

            if (callback != null) {
                callback.onSuccess();
            }
        }else{
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    private static volatile boolean available = false;
    /**
     * Unlike the Baidu and GDT checks, there is no context or asset check, only four classes. A
     * true result is cached and a false result is checked again each time.
     */
    public static boolean isAvailable() {
        if (!available) {
            synchronized (MintegralSdkManager.class) {
                if (!available) {
                    available = ClassChecker.isClassAvailable("com.mintegral.msdk.MIntegralSDK")
                            && ClassChecker.isClassAvailable("com.mintegral.msdk.out.NativeListener")
                            && ClassChecker.isClassAvailable("com.mintegral.msdk.out.Campaign")
                            && ClassChecker.isClassAvailable("com.mintegral.msdk.nativex.view.MTGMediaView");
                }
            }
        }

        return available;
    }
}
