// Stand-in for the GDT (Tencent Ads) SDK 4.110.980: only the members this project calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * One image ad (pattern 1), text only. Exposure fires once per bind, when the bound container is attached and
 * visible; clicks come from the registered views.
 */
public class NativeUnifiedADData {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final int index;
    private NativeAdContainer container;
    private NativeADEventListener eventListener;
    private boolean exposed;
    private final View.OnAttachStateChangeListener attachWatcher = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            handler.post(NativeUnifiedADData.this::checkExposure);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    /**
     * The image list, image URL and icon URL are empty in this stub, whereas the real SDK returns
     * the loaded ad's image addresses.
     */
    public List<String> getImgList() {
        return new ArrayList<>();
    }

    public String getImgUrl() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public String getTitle() {
        return "Ad " + index + " of " + posId;
    }

    public String getDesc() {
        return "Native ad of position " + posId;
    }

    public int getAdPatternType() {
        return 1;
    }

    /**
     * The layout params are ignored here; the real SDK uses them to place its ad logo in the
     * container.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                             List<View> clickViews) {
        if (this.container != null) {
            this.container.removeOnAttachStateChangeListener(attachWatcher);
        }
        this.container = container;
        exposed = false;
        if (container == null) {
            handler.post(() -> {
                if (eventListener != null) eventListener.onADError(new AdError(4001, "container is null"));
            });
            return;
        }
        container.addOnAttachStateChangeListener(attachWatcher);
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> handler.post(() -> {
                    if (eventListener != null) eventListener.onADClicked();
                }));
            }
        }
        handler.post(this::checkExposure);
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Empty here; the real SDK releases the ad's resources on destroy.
     */
    public void destroy() {
    }

    public void resume() {
    }

    private void checkExposure() {
        if (!exposed && container != null && eventListener != null && container.isShown()) {
            exposed = true;
            eventListener.onADExposed();
        }
    }
}
