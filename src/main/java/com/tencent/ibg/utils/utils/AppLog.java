/*
 * Thin wrappers over android.util.Log, where String.valueOf makes a null message print as "null".
 */
package com.tencent.ibg.utils.utils;

import android.util.Log;

/**
 * Logcat output for the ibg layer: one method per level, tag first.
 */
public class AppLog {
	private static final String DEFAULT_TAG = "AppLog";

	public static void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void info(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void error(String tag, Throwable throwable) {
		// Also passes the throwable, so its stack trace is printed.
		Log.e(tag, String.valueOf(throwable), throwable);
	}

	public static void log(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	/**
	 * Uses the fixed default tag at debug level.
	 */
	public static void log(String message) {
		log(DEFAULT_TAG, message);
	}
}
