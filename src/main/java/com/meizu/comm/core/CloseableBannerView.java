/*
 * FrameLayout that holds one banner and keeps a close button on top of it. Each addView override
 * adds the child first and then adds the tagged close button if it is missing, so the button
 * returns after removeAllViews and a fresh addView. onMeasure fixes the box at a height of
 * width/6.4, with minimums of 200 by 32 dp. Clicking the button hides it and calls the
 * CloseListener; window attach and detach are passed on to two optional listeners.
 */
package com.meizu.comm.core;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

class CloseableBannerView extends FrameLayout {
    /**
     * When false, updateCloseButton adds nothing.
     */
    private boolean showClose = true;

    private int minWidth;
    private int minHeight;
    private CloseListener closeListener;
    private FrameLayout.LayoutParams closeParams;
    private ImageView closeButton;

    private WindowLifecycleListener lifecycleListener;
    private WindowAttachListener attachListener;

    public CloseableBannerView(@NonNull Context context) {
        this(context, null);
    }

    public CloseableBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initDimensions(context);
        initCloseButton();
    }

    /**
     * Converts dp to px with the screen density: at density 3 the minimums are 600 by 96 px.
     */
    private void initDimensions(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        minWidth = (int) (200 * density);
        minHeight = (int) (32 * density);
        setMinimumWidth(minWidth);
        setMinimumHeight(minHeight);
    }

    private void initCloseButton() {
        this.closeButton = new ImageView(getContext());
        this.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays hidden until it is removed and added again, because
                // updateCloseButton returns early while a tagged view is still present.
                closeButton.setVisibility(View.GONE);
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        // updateCloseButton finds the button by this tag, and findViewWithTag searches the whole
        // subtree, descendants included.
        this.closeButton.setTag("TAG#AD_CLOSED-BANNER");
        this.closeButton.setImageDrawable(AssetUtils.loadAssetDrawable(getContext(), "mz_ads_close.png"));
        this.closeParams = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(getContext(), 20), DensityUtil.dpToPx(getContext(), 20));
        this.closeParams.gravity = Gravity.CENTER_VERTICAL;
        // The margin is 12 raw pixels, unlike the button size, which is converted from dp.
        this.closeParams.leftMargin = 12;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateCloseButton();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateCloseButton();
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        updateCloseButton();
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        updateCloseButton();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateCloseButton();
    }

    /**
     * The button goes in through super.addView, so adding it does not call back into this method.
     * indexOfChild returns -1 when the button is absent, so it is appended after the banner and
     * draws above it.
     */
    private void updateCloseButton() {
        if (!this.showClose) {
            return;
        }
        View existingButton = findViewWithTag("TAG#AD_CLOSED-BANNER");
        if (existingButton != null) {
            // 已经添加
            return;
        }
        int closeIndex = indexOfChild(this.closeButton);
        if (closeIndex <= 0) {
            super.addView(this.closeButton, this.closeParams);
        }

        this.closeButton.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lifecycleListener != null) {
            lifecycleListener.onAttached();
        }
        if (attachListener != null) {
            attachListener.onAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (lifecycleListener != null) {
            lifecycleListener.onDetached();
        }
        if (attachListener != null) {
            attachListener.onDetached();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * The width spec's size is used whatever its mode, and the height spec is ignored. At density
     * 3, a width of 500 is raised to 600, which gives 600/6.4 = 93 px, raised to 96. A width of
     * 1080 gives 168.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout measures the children with the original specs; only this view's own size is
        // replaced afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width = specWidth;
        if (width < minWidth) {
            width = minWidth;
        }

        int height = (int) (width / 6.4f);
        if (height < minHeight) {
            height = minHeight;
        }

        setMeasuredDimension(width, height);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
