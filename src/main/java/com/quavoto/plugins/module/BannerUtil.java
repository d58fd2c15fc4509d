/*
 * Manages one shared banner container overlaid on the activity window, plus the item currently
 * shown in it. doInit builds the container once, and later calls reuse it; getContainer and both
 * display methods create it on demand. displayBanner and displayBanner1 replace the container's
 * contents with a new ad view unless the same item's view is already in place, in which case they
 * only make the container visible again. show and hide toggle visibility and do nothing before the
 * container exists.
 */
package com.quavoto.plugins.module;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.item.ControlItem;

public class BannerUtil {

    /**
     * Compared by reference with the incoming item so the same banner is not removed and re-added.
     */
    private static ControlItem mCurrentDisplayItem = null;
    private static FrameLayout mContainer;
    /**
     * Edge used by the no-argument doInit and by resetBannerSize.
     */
    private static boolean curAlignIsBottom = true;

    private static boolean shown = false;

    public static boolean isShown() {
        return shown;
    }

    public static void setShown(boolean shown) {
        BannerUtil.shown = shown;
    }

    public static void doInit() {
        doInit(curAlignIsBottom);
    }

    public static void doInit(boolean bottom) {
        // Only the first call builds views, so once the container exists a different bottom
        // argument has no effect.
        if (mContainer == null) {
            curAlignIsBottom = bottom;
            LogHelper.printE("AppConfig.getContext()=" + AppConfig.getContext());
            // A full-screen RelativeLayout is added to the decor view so the container can be
            // pinned to the top or bottom edge over the activity content.
            RelativeLayout root = new RelativeLayout(AppConfig.getContext());
            ViewGroup.LayoutParams rootParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            root.setLayoutParams(rootParam);

            mContainer = new FrameLayout(AppConfig.getContext());
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerParams.addRule(bottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
            mContainer.setLayoutParams(containerParams);
            root.addView(mContainer);

            // The context from AppConfig is cast to Activity here, so doInit needs an Activity to
            // be the stored context.
            Activity activity = (Activity) AppConfig.getContext();
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(root);
        }
    }

    public static void clear() {
        if (mContainer != null) {
            LogHelper.printE("clear banner");
            mContainer.removeAllViews();
        }
    }

    public static void show() {
        if (mContainer != null) {
            LogHelper.printE("show:" + mContainer.getVisibility());
            if (mContainer.getVisibility() != View.VISIBLE) {
                mContainer.setVisibility(View.VISIBLE);
                mContainer.invalidate();
            }

        }
    }

    public static void hide() {
        if (mContainer != null) {
            LogHelper.printE("hide:" + mContainer.getVisibility());
            if (mContainer.getVisibility() != View.GONE) {
                mContainer.setVisibility(View.GONE);
                mContainer.invalidate();
            }
        }
    }

    public static FrameLayout getContainer() {
        if (mContainer == null) {
            doInit();
        }

        return mContainer;
    }

    public static void displayBanner(final ControlItem data, View adView, final boolean bottom) {
        LogHelper.printE("displayBanner:" + data.mProduct + ", " + adView);

        if (mContainer == null) {
            doInit(bottom);
        }
        // Same item whose view is already a direct child: only show it again.
        if (data == mCurrentDisplayItem && adView.getParent() == mContainer) {
            show();
            return;
        }
        mCurrentDisplayItem = data;
        clear();
        mContainer.addView(adView);
        show();
    }

    public static void displayBanner1(final ControlItem data, View adView) {
        LogHelper.printE("displayBanner:" + data.mProduct + ", " + adView);

        if (mContainer == null) {
            doInit();
        }
        // The ad view sits in its wrapper, so the wrapper's parent is compared with the container.
        if (data == mCurrentDisplayItem && adView.getParent() != null && adView.getParent().getParent() == mContainer) {
            show();
            return;
        }
        mCurrentDisplayItem = data;
        clear();
        // The ad view is wrapped in a full-width RelativeLayout that centres it horizontally.
        RelativeLayout layout = new RelativeLayout(AppConfig.getContext());
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layout.addView(adView, layoutParam);

        FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContainer.addView(layout, wrapperParams);
        show();
    }

    public static void resetBannerSize(int width, int height) {
        // Needs the container to exist; its params are replaced with a fixed size, centred
        // horizontally and kept on the current edge.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerParams.addRule(curAlignIsBottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
        mContainer.setLayoutParams(containerParams);
    }
}
