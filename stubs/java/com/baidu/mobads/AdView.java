// Stand-in for the Baidu Mobads SDK 5.8.1: only the members this project calls.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

/**
 * Banner view: the constructor starts the load; the ready signal is posted. "Shown" fires once, when the view is
 * attached and visible after the load.
 */
public class AdView extends RelativeLayout {
    private static String appSid;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdViewListener listener;
    private boolean ready, shown, destroyed;

    public AdView(Context context, AdSize size, final String placeId) {
        super(context);
        setBackgroundColor(Color.rgb(0xE5, 0x39, 0x35));
        // No ad is fetched here: the place id is checked and ready is posted. The real SDK
        // requests the ad from its server.
        handler.post(() -> {
            if (TextUtils.isEmpty(placeId)) {
                if (listener != null) listener.onAdFailed("placeId is empty");
                return;
            }
            ready = true;
            if (listener != null) listener.onAdReady(AdView.this);
            handler.post(AdView.this::checkShown);
        });
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(this::checkShown);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (ready && !destroyed) {
            handler.post(() -> {
                if (listener != null) listener.onAdClick(null);
            });
        }
        return handled;
    }

    private void checkShown() {
        if (ready && !shown && !destroyed && listener != null && isShown()) {
            shown = true;
            listener.onAdShow(null);
        }
    }
}
