/*
 * Reports connectivity and the network generation from the active ConnectivityManager network, and
 * maps the carrier code from PhoneUtils to a non-negative value. Both connectivity queries go
 * through getActiveNetworkInfo, which returns null whenever it cannot look. Callers therefore see
 * "not connected" or NETWORK_UNKNOWN instead of an error.
 */
package com.meizu.comm.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo info = null;
		if (context == null)
			return null;
		// The ACCESS_NETWORK_STATE check is made for this process's pid and uid. Without the
		// grant, the method returns null without querying the service.
		int res = context.checkPermission(
				Manifest.permission.ACCESS_NETWORK_STATE, Process.myPid(),
				Process.myUid());
		if (res == PackageManager.PERMISSION_GRANTED) {
			Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (service == null)
				return null;
			ConnectivityManager cm = (ConnectivityManager) service;
			info = cm.getActiveNetworkInfo();
		}
		return info;
	}

	/**
	 * Each comparison calls PhoneUtils.getOperatorType again, which repeats the telephony queries
	 * up to three times. Its -1 becomes 0 here.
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

	public static NetworkType getNetworkType(Context context) {
		NetworkType type = NetworkType.NETWORK_UNKNOWN;

		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return type;
		}
		// A network that is present but not available still counts as unknown.
		if (!info.isAvailable()) {
			return type;
		}

		// Types other than Wi-Fi and mobile, such as Ethernet, keep NETWORK_UNKNOWN.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			type = NetworkType.NETWORK_WIFI;
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Mobile subtypes are grouped by generation. For example, NETWORK_TYPE_HSPAP gives 3G,
			// and NETWORK_TYPE_IWLAN is grouped with LTE as 4G.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				type = NetworkType.NETWORK_2G;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				type = NetworkType.NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_NR:
				type = NetworkType.NETWORK_5G;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				type = NetworkType.NETWORK_4G;
				break;
			default:
				// For unlisted subtypes, the subtype name decides: TD-SCDMA, WCDMA or CDMA2000 in
				// any letter case give 3G, and anything else gives unknown.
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
