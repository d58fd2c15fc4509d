/*
 * Reads the ADS_CHANNEL_ID manifest meta-data value. It falls back to "DEFAULT" when the context
 * is null, the entry is missing or empty, or the lookup throws.
 */
package com.meizu.comm.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ChannelUtils {
	public static String getChannelId(Context context) {
		String channel = "";
		if ((context != null) && TextUtils.isEmpty(channel)) {
			try {
				PackageManager packageManager = context.getPackageManager();
				if (packageManager != null) {
					ApplicationInfo applicationInfo = packageManager
							.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					if (applicationInfo.metaData != null) {
						// Bundle.getString returns null when the stored value is not a String,
						// which also ends in the fallback.
						channel = applicationInfo.metaData
								.getString("ADS_CHANNEL_ID");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return TextUtils.isEmpty(channel) ? "DEFAULT" : channel;
	}
}
