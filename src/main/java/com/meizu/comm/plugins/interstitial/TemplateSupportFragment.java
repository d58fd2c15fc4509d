/*
 * Builds an interstitial layout from AdData. newInstance stores the data and a render callback
 * through the setters. onCreateView creates an InsertAdLayout, chooses buildLayoutOne in portrait
 * and buildLayoutTwo otherwise, passes the InsertAdLayout to the callback and returns the built
 * view.
 */
package com.meizu.comm.plugins.interstitial;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.comm.core.AdData;
import com.meizu.comm.core.InsertAdLayout;
import com.meizu.comm.core.PhoneUtils;

/**
 * 插屏广告布局Fragment
 * <p>
 * 根据屏幕方向构建插屏广告布局并放入容器中
 */
public class TemplateSupportFragment extends Fragment {

    /**
     * 渲染完成回调
     */
    public interface RenderCallback {
        /**
         * 渲染完成回调
         *
         * @param layout 布局
         */
        void onRendered(InsertAdLayout layout);
    }

    /**
     * Set only through newInstance or the setters, and not placed in fragment arguments, so each
     * must be assigned before the view is created.
     */
    private AdData adData;
    private RenderCallback callback;

    public static TemplateSupportFragment newInstance(AdData adData, RenderCallback callback) {
        TemplateSupportFragment fragment = new TemplateSupportFragment();
        fragment.setAdData(adData);
        fragment.setCallback(callback);

        return fragment;
    }

    public void setCallback(RenderCallback callback) {
        this.callback = callback;
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Without an attached activity, no view is built and the callback is not called.
        if (getActivity() == null) {
            return null;
        }

        View layout;
        InsertAdLayout insertAdLayout = new InsertAdLayout(getActivity(), adData);
        if (PhoneUtils.getOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            layout = insertAdLayout.buildLayoutOne(getActivity());
        } else {
            layout = insertAdLayout.buildLayoutTwo(getActivity());
        }

        // The callback runs before the view is returned, so it gets the layout object while the
        // view is not yet in a container.
        if (callback != null) {
            callback.onRendered(insertAdLayout);
        }

        return layout;
    }
}
