package com.meizu.comm.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

public class NetworkUtils {
	/**
	 * Returns null without ACCESS_NETWORK_STATE, without a context or without an active network.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo info = null;
		if (context == null)
			return null;
		int res = context.checkPermission(
				"android.permission.ACCESS_NETWORK_STATE", Process.myPid(),
				Process.myUid());
		if (res == 0) {
			Object service = context.getSystemService("connectivity");
			if (service == null)
				return null;
			ConnectivityManager cm = (ConnectivityManager) service;
			info = cm.getActiveNetworkInfo();
		}
		return info;
	}

	/**
	 * Each check calls getOperatorType again, repeating the permission check and reflection up to
	 * three times; 0 stands for none or unknown.
	 */
	public static int getMobileOperator(Context context) {
		if (context != null) {
			if (PhoneUtils.getOperatorType(context) == 1)
				return 1;
			if (PhoneUtils.getOperatorType(context) == 2)
				return 2;
			if (PhoneUtils.getOperatorType(context) == 3)
				return 3;
		}
		return 0;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return (info != null) && (info.isConnected());
	}

	/**
	 * Type 1 is Wi-Fi and 0 is mobile; mobile subtypes follow TelephonyManager NETWORK_TYPE
	 * values, e.g. 13 (LTE) maps to 4G and 20 (NR) to 5G. Any other type stays UNKNOWN.
	 */
	public static NetworkType getNetworkType(Context context) {
		NetworkType type = NetworkType.NETWORK_UNKNOWN;

		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return type;
		}
		if (!info.isAvailable()) {
			return type;
		}

		if (info.getType() == 1) {
			type = NetworkType.NETWORK_WIFI;
		} else if (info.getType() == 0) {
			switch (info.getSubtype()) {
			case 1:
			case 2:
			case 4:
			case 7:
			case 11:
			case 16:
				type = NetworkType.NETWORK_2G;
				break;
			case 3:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 12:
			case 14:
			case 15:
			case 17:
				type = NetworkType.NETWORK_3G;
				break;
			case 20:
				type = NetworkType.NETWORK_5G;
				break;
			case 13:
			case 18:
				type = NetworkType.NETWORK_4G;
				break;
			default:
				// getSubtypeName is assumed non-null here; a null name throws.
				String subtypeName = info.getSubtypeName();
				if ((subtypeName.equalsIgnoreCase("TD-SCDMA"))
						|| (subtypeName.equalsIgnoreCase("WCDMA"))
						|| (subtypeName.equalsIgnoreCase("CDMA2000"))) {
					type = NetworkType.NETWORK_3G;
				} else {
					type = NetworkType.NETWORK_UNKNOWN;
				}
			}
		}

		return type;
	}

	public static enum NetworkType {
		NETWORK_UNKNOWN, NETWORK_WIFI, NETWORK_2G, NETWORK_3G, NETWORK_4G, NETWORK_5G;

		private NetworkType() {
		}
	}
}
