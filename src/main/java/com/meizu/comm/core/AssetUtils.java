/*
 * Loads an image file from the app's assets and wraps it as a Drawable tied to the context's
 * resources, returning null on any failure.
 */
package com.meizu.comm.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class AssetUtils {
	public static Drawable loadAssetDrawable(Context context, String path) {
		AssetManager am = context.getAssets();
		InputStream is = null;
		Drawable drawable = null;
		try {
			is = am.open(path);
			Bitmap icon = BitmapFactory.decodeStream(is);
			// decodeStream yields null for data it cannot decode, which leaves the result null.
			if (icon != null) {
                drawable = new BitmapDrawable(context.getResources(), icon);
            }
			is.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
}
