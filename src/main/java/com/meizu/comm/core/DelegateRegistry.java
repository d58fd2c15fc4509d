/*
 * Maps route strings to activity delegate classes, and starts the shared DelegateActivity with a
 * route in its extras. createDelegate then turns the route back into a fresh delegate instance
 * through reflection.
 */
package com.meizu.comm.core;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.meizu.ads.activity.DelegateActivity;
import com.meizu.comm.plugins.interstitial.InterstitialNativeAdActivity;

import java.util.HashMap;

public class DelegateRegistry {
	private static final DelegateRegistry INSTANCE = new DelegateRegistry();

	private static final HashMap<String, Class<?>> TARGET_ACTIVITIES = new HashMap<String, Class<?>>();

	static {
		TARGET_ACTIVITIES.put("ui://activity/adx/native_insert",
				InterstitialNativeAdActivity.class);
	}

	public static DelegateRegistry getInstance() {
		return INSTANCE;
	}

	private DelegateRegistry() {
	}

	public ActivityDelegate createDelegate(@NonNull Intent intent) {
		String targetActivity = intent.getStringExtra("targetActivity");
		Class<?> delegateClass = TARGET_ACTIVITIES.get(targetActivity);
		// An unknown or missing route returns null, and so does a class that cannot be
		// instantiated. A class that is not an ActivityDelegate fails the cast with an uncaught
		// ClassCastException.
		if (delegateClass != null)
			try {
				return (ActivityDelegate) delegateClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		return null;
	}

	public void launchDelegate(Activity ctx) {
		Intent intent = new Intent(ctx, DelegateActivity.class);
		intent.putExtra("targetActivity", "ui://activity/adx/native_insert");
		intent.putExtra("fullscreen", Boolean.TRUE);
		intent.putExtra("transparent", Boolean.TRUE);
		ctx.startActivity(intent);
		// Passing zero for both resources turns off the enter and exit transition animations.
		ctx.overridePendingTransition(0, 0);
	}
}
