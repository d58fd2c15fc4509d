/*
 * Reads device identifiers and the SIM carrier through TelephonyManager and Settings. Each read is
 * guarded by a permission check or a catch, so failures come back as an empty string or -1.
 * getOperatorType tries the subscriber id, then the network operator, then the SIM operator
 * through reflective calls. It sorts the first non-empty value into carrier groups 1 to 3 by
 * substring.
 */
package com.meizu.comm.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class PhoneUtils {
	@SuppressLint({ "HardwareIds" })
	public static String getAndroidId(Context context) {
		String androidId = "";
		// Any Throwable, including one caused by a null context, is swallowed and leaves the empty
		// string.
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Throwable ignored) {
		}
		return androidId;
	}

	@SuppressLint({ "HardwareIds" })
	public static String getDeviceId(Context context) {
		String deviceId = "";
		try {
			// Without READ_PHONE_STATE the telephony call is skipped. A SecurityException or any
			// other Throwable from that call also leaves the empty string.
			if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (manager != null) {
					deviceId = manager.getDeviceId();
				}
			}
		} catch (Throwable ignored) {
		}
		return deviceId;
	}

	@SuppressLint({ "HardwareIds" })
	public static String getSubscriberId(Context context) {
		String subscriberId = "";
		try {
			if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (manager != null) {
					subscriberId = manager.getSubscriberId();
				}
			}
		} catch (Throwable ignored) {
		}
		return subscriberId;
	}

	static int getOperatorType(Context context) {
		if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			return -1;
		}
		// invokeTelephony returns null on failure, which gives -1 like any other state.
		if (!Integer.valueOf(TelephonyManager.SIM_STATE_READY).equals(invokeTelephony("getSimState", context))) {
			return -1;
		}
		// Each fallback runs only when the previous value is null or empty; if all three are
		// empty, the result is -1.
		String subscriberId = (String) invokeTelephony("getSubscriberId", context);
		if (TextUtils.isEmpty(subscriberId)) {
			subscriberId = (String) invokeTelephony("getNetworkOperator", context);
			if (TextUtils.isEmpty(subscriberId)) {
				subscriberId = (String) invokeTelephony("getSimOperator", context);
			}
			if (TextUtils.isEmpty(subscriberId)) {
				return -1;
			}
		}
		if (subscriberId != null) {
			// Groups are tested in order and matched with contains, so "460011234567890" misses
			// the first group and returns 2 through "46001".
			if ((subscriberId.contains("46000"))
					|| (subscriberId.contains("46002"))
					|| (subscriberId.contains("46007"))) {
				return 1;
			}
			if ((subscriberId.contains("46001"))
					|| (subscriberId.contains("46006"))) {
				return 2;
			}
			if ((subscriberId.contains("46003"))
					|| (subscriberId.contains("46005"))) {
				return 3;
			}
		}
		return -1;
	}

	/**
	 * Resolves the telephony service and calls the named no-argument method reflectively. Any
	 * exception, such as one from an unknown method name, is printed and gives null.
	 */
	private static Object invokeTelephony(String methodName, Context context) {
		try {
			Method getSystemService = Context.class.getMethod("getSystemService",
					new Class[] { String.class });
			Object telephonyManager = getSystemService.invoke(context,
					new Object[] { Context.TELEPHONY_SERVICE });

			Method method = telephonyManager.getClass().getMethod(methodName,
					(Class[]) null);
			return method.invoke(telephonyManager, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean hasPermission(Context context, String permission) {
		if (context == null) {
			return false;
		}
		// Asks the package manager whether the permission is granted to this package, rather than
		// checking the calling process as NetworkUtils does.
		return context.getPackageManager().checkPermission(permission,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	private static float defaultValue = -1.0F;

	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
}
