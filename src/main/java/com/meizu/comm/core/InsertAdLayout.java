/*
 * Builds a white, centered RelativeLayout card that shows an ad's 16:9 main image, icon, title,
 * description, action button and a small corner label, arranged either vertically (type 1) or side
 * by side (type 2). The constructor sizes the container from the screen metrics and creates the
 * child views. buildLayoutOne or buildLayoutTwo then sets the layout type and adds each child with
 * its RelativeLayout rules, so the returned view has no content until one of them is called.
 * Images come either from http(s) URLs, through an asynchronous task that holds the ImageView
 * weakly, or from absolute file paths decoded on the calling thread. The views list collects the
 * container and five content views for callers, while extraViews starts empty.
 */
package com.meizu.comm.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InsertAdLayout {

    private ImageView iconImage;
    private RelativeLayout container;
    private ImageView mainImage;

    private TextView titleView;
    private TextView descView;
    private Button actionButton;
    private TextView adLabel;

    /**
     * Filled in creation order: container first, then main image, icon, title, description and
     * button. The ad label is never added. getViews returns this list itself.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Nothing in this class adds to this list, so getExtraViews returns it empty unless a caller
     * fills it.
     */
    private List<View> extraViews = new ArrayList<View>();

    /**
     * Pixel size of the default display, read once by readScreenSize. Both stay 0 if no
     * WindowManager is available, and then createContainerParams computes a 0-sized container.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * 1 - vertical
     * 2 - horizontal
     */
    private int layoutType;

    /**
     * Container width in pixels, set by createContainerParams. The image, description and button
     * widths are all fractions of it, so it must be set before layoutAll runs.
     */
    private int contentWidth;

    private AdData adData;

    /**
     * Forces the vertical arrangement whatever orientation the constructor saw, then adds all
     * children. The same container instance is returned on every call.
     */
    public View buildLayoutOne(Context context) {
        layoutType = 1;
        layoutAll(context);
        return container;
    }

    public View buildLayoutTwo(Context context) {
        layoutType = 2;
        layoutAll(context);
        return container;
    }

    ViewGroup getContainer() {
        return container;
    }

    List<View> getViews() {
        return views;
    }

    List<View> getExtraViews() {
        return extraViews;
    }

    /**
     * layoutType starts from the current orientation, but both build methods overwrite it before
     * laying out.
     */
    public InsertAdLayout(Context context, AdData adData) {
        this.adData = adData;
        int orientation = PhoneUtils.getOrientation(context);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutType = 1;
        } else {
            layoutType = 2;
        }
        initContainer(context);
        initViews(context);
    }

    private void initContainer(Context context) {
        container = new RelativeLayout(context);
        container.setFocusable(true);
        // readScreenSize takes its Context from container, so it can only run after the container
        // exists. createContainerParams below needs the screen size it stores.
        readScreenSize();
        RelativeLayout.LayoutParams containerParams = createContainerParams();
        container.setLayoutParams(containerParams);
        container.setBackgroundColor(Color.WHITE);

        views.add(container);
    }

    @SuppressLint("ObsoleteSdkInt")
    private void initViews(Context context) {

        mainImage = new ImageView(context);
        // Fixed IDs let the layout methods anchor siblings to these views with BELOW and RIGHT_OF
        // rules. The button and the label get no ID because no rule refers to them.
        mainImage.setId(6226178);

        //icon view
        iconImage = new ImageView(context);
        iconImage.setId(6226177);

        //title
        titleView = new TextView(context);
        titleView.setId(6226179);
        titleView.setMaxLines(1);

        //description
        descView = new TextView(context);
        descView.setId(6226180);
        descView.setMaxLines(2);

        //button
        actionButton = new Button(context);
        actionButton.setTextColor(Color.WHITE);
        // On API 16 and later, where View.setBackground exists, the button gets rounded corners
        // through a ShapeDrawable. Older releases get a flat fill of the same color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Eight values give one x/y radius pair for each of the four corners, all 8 px.
            float[] radius = new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f};
            RoundRectShape roundRectShape = new RoundRectShape(radius, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(Color.parseColor("#03a9f4"));
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            actionButton.setBackground(shapeDrawable);
        } else {
            actionButton.setBackgroundColor(Color.parseColor("#03a9f4"));
        }

        //label
        adLabel = new TextView(context);

        views.add(mainImage);
        views.add(iconImage);
        views.add(titleView);
        views.add(descView);
        views.add(actionButton);
    }

    /**
     * Each step reads layoutType and contentWidth and adds one child to the container. The label
     * goes last, so it is drawn above the earlier children in its bottom-left corner.
     */
    private void layoutAll(Context context) {
        layoutImage();
        layoutIcon(context);
        layoutTitle(context);
        layoutButton(context);
        layoutDesc(context);
        layoutAdLabel();
    }

    /**
     * main image - 16:9
     */
    private void layoutImage() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.width = contentWidth;
        // Keeps 16:9 with integer math. For example, a contentWidth of 720 gives a height of 720 *
        // 9 / 16 = 405.
        lp.height = contentWidth * 9 / 16;
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mainImage.setId(6226178);
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        DebugLog.debug("DemoAds_TT_INSERTAD_YS", "IMAGE URL : " + adData.content.imageUrl);
        // For URLs the bitmap may arrive after this method returns, so the view is added empty and
        // filled in later.
        loadImage(adData.content.imageUrl, mainImage);
        container.addView(mainImage, lp);
    }

    /**
     * icon image - 48 * 48 dp
     */
    private void layoutIcon(Context context) {
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(
                dp2px(context, 48),
                dp2px(context, 48));
        DebugLog.debug("DemoAds_TT_INSERTAD_YS", "ICON URL : " + adData.content.iconUrl);
        loadImage(adData.content.iconUrl, iconImage);
        iconParam.addRule(RelativeLayout.BELOW, mainImage.getId());
        // Layout type 2 pins the icon to the left edge with an 8dp inset. Otherwise it is centered
        // horizontally under the image.
        if (layoutType == 2) {
            iconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParam.addRule(RelativeLayout.CENTER_VERTICAL);
            iconParam.topMargin = dp2px(context, 16);
            iconParam.leftMargin = dp2px(context, 8);
        } else {
            iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconParam.topMargin = dp2px(context, 16);
        }
        container.addView(iconImage, iconParam);
    }

    private void loadImage(String url, ImageView image) {
        // A url that starts with "http" in any case, which also covers https, is loaded
        // asynchronously. A path that starts with the file separator is decoded synchronously.
        // Anything else is only logged. url must be non-null.
        if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
            WeakImageLoadTask task = new WeakImageLoadTask(image, url);
            task.execute();
        } else if (url.startsWith(File.separator)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel and has no alpha, which halves memory compared with
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(url, options);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                DebugLog.error(String.format("Show network image(%s) failed, bitmap is null.", url));
            }
        } else {
            DebugLog.error(String.format("Show network image(%s) failed.", url));
        }
    }


    private void layoutTitle(Context context) {
        titleView.setId(6226179);
        titleView.setText(adData.content.title);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.getPaint().setFakeBoldText(true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Vertical: title sits under the centered icon. Horizontal: title sits under the image and
        // to the right of the icon, level with the icon's top margin region.
        if (layoutType == 1) {
            params.addRule(RelativeLayout.BELOW, iconImage.getId());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            params.topMargin = dp2px(context, 12);
        } else {
            params.addRule(RelativeLayout.BELOW, mainImage.getId());
            params.addRule(RelativeLayout.RIGHT_OF, iconImage.getId());

            params.topMargin = dp2px(context, 12);
            params.leftMargin = dp2px(context, 8);
        }
        container.addView(titleView, params);
    }

    private void layoutDesc(Context context) {
        descView.setId(6226180);
        descView.setTextSize(12);
        descView.setText(adData.content.description);
        descView.setTextColor(Color.parseColor("#666666"));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, titleView.getId());

        if (layoutType == 1) {
            // Vertical description is 65% of the card width; for 720 px that is 468 px. It is
            // centered with text centered inside and 8 raw-pixel padding.
            params.width = (int) (contentWidth * 0.65);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            descView.setGravity(Gravity.CENTER);
            descView.setPadding(8, 8, 8, 8);
        } else {
            params.leftMargin = dp2px(context, 8);
            params.rightMargin = dp2px(context, 8);
            // Horizontal description is half the card width, for example 360 px of 720. It sits
            // right of the icon and is start-aligned.
            params.width = (int) (contentWidth * 0.5);
            params.addRule(RelativeLayout.RIGHT_OF, iconImage.getId());
            descView.setGravity(Gravity.START);
        }

        container.addView(descView, params);
    }

    private void layoutButton(Context context) {
        // The button text is a fixed escaped string and does not come from adData.
        actionButton.setText("\u7acb\u5373\u6253\u5f00");
        actionButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (layoutType == 1) {
            actionButton.setTextSize(17);
            // The vertical button is 54% of the card width, for example (int)(720 * 0.54) = 388,
            // and is pinned 24dp above the bottom edge.
            params.width = (int) (contentWidth * 0.54);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            params.bottomMargin = dp2px(context, 24);
            container.addView(actionButton, params);
        } else {
            actionButton.setTextSize(15);
            // The horizontal button wraps its text with 4dp padding and sits right-aligned under
            // the image, level with the icon.
            params.addRule(RelativeLayout.BELOW, mainImage.getId());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            params.topMargin = dp2px(context, 16);
            params.rightMargin = dp2px(context, 8);
            int padding = dp2px(context, 4);
            actionButton.setPadding(padding, padding, padding, padding);

            container.addView(actionButton, params);
        }
    }

    private void layoutAdLabel() {
        adLabel.setTextColor(Color.WHITE);
        adLabel.setBackgroundColor(Color.GRAY);
        adLabel.setTextSize(10);
        adLabel.setAlpha(0.72f);
        // The padding and margins here are raw pixels, not dp.
        adLabel.setPadding(8, 0, 8, 0);
        // The label text is a fixed escaped string.
        adLabel.setText("\u5e7f\u544a");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(2, 0, 0, 2);
        container.addView(adLabel, params);
    }

    private RelativeLayout.LayoutParams createContainerParams() {
        RelativeLayout.LayoutParams containerParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        int width = 0;
        int height = 0;
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Portrait sizing, for example on a 1080 px wide screen: width = 777 and height = 777 *
        // 913 / 640 = 1108. Landscape, for example on a 1080 px high screen: height = 777 and
        // width = 777 * 760 / 620 = 952. Multiplying before dividing keeps integer truncation to
        // the last step.
        if (PhoneUtils.getOrientation(container.getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (screenWidth * 0.72f);
            height = width * 913 / 640;
            contentWidth = width;

        } else {
            height = (int) (screenHeight * 0.72f);
            width = height * 760 / 620;
            contentWidth = width;
        }
        containerParams.width = width;
        containerParams.height = height;
        return containerParams;
    }

    private void readScreenSize() {
        Context context = container.getContext();
        // If the service lookup returns null, the screen fields keep their default 0.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display;
        if (wm != null) {
            display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. For example, 48dp at density 1.33
     * gives 63.84 + 0.5 = 64 px, where plain truncation would give 63.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Holds the ImageView only weakly, so a pending download does not keep the view and its
     * Context alive. onLoaded sets the bitmap only if the view is still reachable and the bitmap
     * is non-null.
     */
    static class WeakImageLoadTask extends ImageLoadTask {

        private WeakReference<ImageView> imageRef;

        WeakImageLoadTask(ImageView image, String url) {
            super(url);
            this.imageRef = new WeakReference<ImageView>(image);
        }

        @Override
        public void onLoaded(Bitmap bitmap) {
            ImageView image = imageRef.get();
            if (image != null && bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }

}
