/*
 * Shows an interstitial full screen. On creation it reads the ad id from InterstitialManager, and
 * only when one exists does it make the window transparent and fullscreen, measure the screen and
 * build the views. The layout is a faint white backdrop with the manager's Fragment centered in a
 * FrameLayout and a close button sized from a 720-pixel scale. Close and failure events go through
 * CallbackAdapter to InterstitialManager's matching methods, and the back key is not passed to the
 * superclass.
 */
package com.meizu.comm.plugins.interstitial;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meizu.comm.core.AdCallback;
import com.meizu.comm.core.AdData;
import com.meizu.comm.core.AssetUtils;
import com.meizu.comm.core.DebugLog;
import com.meizu.comm.core.InterstitialManager;
import com.meizu.comm.core.PhoneUtils;
import com.meizu.comm.core.TouchRelativeLayout;
import com.meizu.comm.proxy.BasePluginActivity;

/**
 * Interstitial Ad Shown Activity
 * <p>
 * 插屏广告展示Activity
 */
public class InterstitialNativeAdActivity extends BasePluginActivity {

    private static final String LOG_TAG =
            "NovaAds-" + InterstitialNativeAdActivity.class.getSimpleName();

    /**
     * Stays empty until loadAdData finds an id; onCreate stops early while it is still empty.
     */
    private String adId = "";

    /**
     * Filled by initScreenSize; they stay 0 if no WindowManager is returned, which makes getScale
     * return 0.
     */
    private int screenWidth, screenHeight;

    private RelativeLayout adContainer;

    private FrameLayout fragmentContainer;

    /**
     * CallbackAdapter holds no state and only routes each event to the InterstitialManager
     * singleton.
     */
    private AdCallback listener = new CallbackAdapter();

    /**
     * 关闭广告
     */
    private synchronized void closeAd() {
        // onAdClosed is forwarded to the manager before finishing, so it is notified first.
        if (listener != null) {
            listener.onAdClosed(adId);
        }

        finish();
    }


    /**
     * 广告展示失败
     *
     * @param message 失败的错误信息，错误码默认1002
     */
    private synchronized void showFailed(String message) {
        DebugLog.warn(LOG_TAG, "Insert ads show fail: " + message);
        if (listener != null) {
            // Failures always use code 1002; when reached from loadAdData, adId is still the empty
            // string.
            listener.onAdFailed(adId, 1002, message);
        }
        finish();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取广告配置数据
        loadAdData();
        // A missing id means showFailed has already run and finish() was requested, so window and
        // view setup are skipped.
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        setupWindow();
        initScreenSize();
        initViews();
    }

    /**
     * 获取广告id和广告配置数据
     */
    private void loadAdData() {
        AdData adData = InterstitialManager.getInstance().getAdData();
        if (adData != null && !TextUtils.isEmpty(adData.adId)) {
            adId = adData.adId;
        } else {
            showFailed("Can not start Activity, ads data ");
        }
    }

    /**
     * 设置当前窗口的显示样式
     */
    private void setupWindow() {
        //去掉标题栏
        getHostActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getHostActivity().getWindow();
        if (window != null) {
            //去掉信号栏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Both the window and the decor view are made transparent, so the only full-screen
            // fill is the translucent backdrop added in initViews.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 初始化屏幕尺寸
     */
    private void initScreenSize() {
        WindowManager wm = (WindowManager) getHostContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            // The default display's pixel size is read in its current orientation, and getScale
            // chooses width or height from it.
            wm.getDefaultDisplay().getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
            screenHeight = outMetrics.heightPixels;
        }
    }

    /**
     * 初始化默认布局内容
     */
    private void initViews() {

        adContainer = new TouchRelativeLayout(getHostContext());
        adContainer.setFocusable(true);
        // The root container takes focus so that key events such as back reach this view tree.
        adContainer.requestFocus(View.FOCUS_DOWN);
        adContainer.setBackgroundColor(Color.TRANSPARENT);

        ImageView backgroundImage = new ImageView(getHostContext());
        backgroundImage.setBackgroundColor(Color.WHITE);
        // Alpha 0.2 on a white background gives a faint white wash over the whole screen.
        backgroundImage.setAlpha(0.2f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        adContainer.addView(backgroundImage, layoutParams);

        // The container becomes the content view before addFragment, so the FrameLayout that the
        // transaction targets by id is already attached.
        setContentView(adContainer);

        Fragment fragment = InterstitialManager.getInstance().getFragment();
        if (fragment != null) {
            // Scale depends on the sizes from initScreenSize, and the close button must come after
            // addFragment because its layout rules refer to fragmentContainer's id.
            addFragment(fragment);
            //用于实现广告资源比例在不同屏幕中的自适应
            float scale = getScale();
            addCloseButton(scale);
        } else {
            showFailed("Can not find the Fragment which ad container is attached to.");
        }
    }

    /**
     * 添加Fragment到当前Activity界面中
     *
     * @param fragment 插屏广告的Fragment实例
     */
    private void addFragment(Fragment fragment) {

        fragmentContainer = new FrameLayout(getHostContext());
        // The fixed id serves as the fragment transaction's target and as the anchor for the close
        // button's layout rules.
        fragmentContainer.setId(0x005F0001);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adContainer.addView(fragmentContainer, layoutParams);

        // replace() puts this fragment into the container and removes any fragment already there.
        getSupportFragmentManager().beginTransaction()
                .replace(fragmentContainer.getId(), fragment).commit();
    }


    /**
     * 根据屏幕方向计算相对720像素基准的缩放比例：竖屏按屏幕宽度，横屏按屏幕高度
     *
     * @return 返回指定倍率
     */
    private float getScale() {
        float baseScale = 720f;
        // Example: a 1080×2340 portrait screen gives 1080/720 = 1.5; in landscape the same device
        // reports a height of 1080, so the scale is again 1.5.
        return PhoneUtils.getOrientation(getHostContext()) == Configuration.ORIENTATION_PORTRAIT ?
                (screenWidth / baseScale) :
                (screenHeight / baseScale);
    }

    /**
     * 添加关闭按钮到当前Activity界面中
     */
    private void addCloseButton(final float scale) {

        // 创建关闭按钮
        ImageView closeBtn = new ImageView(getHostContext());
        closeBtn.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        int baseSize = 50;

        // Example: at scale 1.5 the button is (int)(50×1.5) = 75 px square, with a top margin of
        // (int)(32×1.5) = 48 px in portrait.
        float closeSize = baseSize * scale;
        layoutParams.height = (int) closeSize;
        layoutParams.width = (int) closeSize;
        int containerId = fragmentContainer.getId();
        // Portrait centers the button below the ad with a scaled margin; landscape lays it over
        // the ad's top-right corner with no margin.
        if (PhoneUtils.getOrientation(getHostContext()) == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.addRule(RelativeLayout.BELOW, containerId);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            int topSize = (int) (32 * scale);
            layoutParams.setMargins(0, topSize, 0, 0);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, containerId);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, containerId);
        }

        closeBtn.setBackgroundColor(Color.TRANSPARENT);
        closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        closeBtn.setImageDrawable(AssetUtils.loadAssetDrawable(
                getApplicationContext(), "mz_ads_close.png"));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // 添加关闭按钮到adContainer
        adContainer.addView(closeBtn, layoutParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //返回键不交给父类处理
            case KeyEvent.KEYCODE_BACK:
                // Returning false before super.onKeyDown is reached keeps the back key from the
                // base class's handling.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 转发回调适配器
     */
    static class CallbackAdapter implements AdCallback {

        /**
         * Loading is not reported from this screen, so this event is not forwarded.
         */
        @Override
        public void onAdLoaded(String adId) {
        }

        @Override
        public void onAdClicked(String adId) {
            InterstitialManager.getInstance().onAdClicked(adId);
        }

        @Override
        public void onAdShown(String adId, String params) {
            InterstitialManager.getInstance().onAdShown(adId, params);
        }

        @Override
        public void onAdFailed(String adId, int errorCode, String reason) {
            InterstitialManager.getInstance().onAdFailed(adId, errorCode, reason);
        }

        @Override
        public void onAdClosed(String adId) {
            InterstitialManager.getInstance().onAdClosed(adId);
        }
    }
}
