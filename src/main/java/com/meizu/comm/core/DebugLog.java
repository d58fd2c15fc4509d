/*
 * Android logging helpers that use the default tag "MeiZuAds" and print nothing unless a flag file
 * exists on external storage. Every level method goes through logChunked, which splits long
 * messages, and then logAtLevel, which maps the priority to the matching android.util.Log call.
 */
package com.meizu.comm.core;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugLog {

	// Logging is enabled only when the flag file exists on external storage.
	private static boolean enabled = new File(Environment.getExternalStorageDirectory(), DeviceInfo.debugFlagFileName)
	.exists();

	public static void info(String msg) {
		info("MeiZuAds", msg);
	}

	public static void debug(String msg) {
		debug("MeiZuAds", msg);
	}

	public static void warn(String msg) {
		warn("MeiZuAds", msg);
	}

	public static void error(String msg) {
		error("MeiZuAds", msg);
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			logChunked(Log.INFO, tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			logChunked(Log.DEBUG, tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (enabled) {
			logChunked(Log.WARN, tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			logChunked(Log.ERROR, tag, msg);
		}
	}

	public static void verbose(String tag, String msg) {
		if (enabled) {
			logChunked(Log.VERBOSE, tag, msg);
		}
	}

	/**
	 * Renders the throwable's stack trace, with any causes that printStackTrace includes, into a
	 * String that can be passed to the log methods.
	 */
	public static String stackTraceToString(Throwable tr) {
		StringWriter writer = new StringWriter();
		tr.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Messages over 4000 characters go out in slices of at most 4000, and each slice is tagged
	 * "MeiZuAds[n]" with n counting from 1, replacing the caller's tag. For example, 9500
	 * characters log as ranges 0-4000, 4000-8000 and 8000-9500, tagged [1], [2] and [3].
	 */
	private static void logChunked(int priority, String tag, String msg) {
		// Only chunk up if we exceed what can be reasonably logged.
		if (msg.length() > 4000) {
			int i = 0;
			for (int chunk = 1; i < msg.length(); i += 4000, chunk++) {
				int end;
				if (i + 4000 < msg.length())
					end = i + 4000;
				else
					end = msg.length();
				logAtLevel(priority, "MeiZuAds[" + chunk + "]", msg.substring(i, end));
			}
		} else {
			logAtLevel(priority, tag, msg);
		}
	}

	/**
	 * Any priority other than the five handled levels, such as Log.ASSERT, is dropped without
	 * output.
	 */
	private static void logAtLevel(int priority, String tag, String msg) {
		switch (priority) {
		case Log.VERBOSE:
			Log.v(tag, msg);
			break;
		case Log.INFO:
			Log.i(tag, msg);
			break;
		case Log.DEBUG:
			Log.d(tag, msg);
			break;
		case Log.WARN:
			Log.w(tag, msg);
			break;
		case Log.ERROR:
			Log.e(tag, msg);
			break;
		default:
				break;
		}
	}

}
