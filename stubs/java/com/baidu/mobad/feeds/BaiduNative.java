// Stand-in for the Baidu Mobads SDK 5.8.1: only the members this project calls.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each request posts one response for the place id, or CONFIG_ERROR when the id is empty.
 */
public class BaiduNative {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placeId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String placeId, BaiduNativeNetworkListener listener) {
        this.placeId = placeId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        handler.post(() -> {
            if (TextUtils.isEmpty(placeId)) {
                listener.onNativeFail(NativeErrorCode.CONFIG_ERROR);
                return;
            }
            List<NativeResponse> responses = new ArrayList<>();
            responses.add(new NativeResponse(placeId));
            listener.onNativeLoad(responses);
        });
    }

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(NativeErrorCode code);
    }
}
