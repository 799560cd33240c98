/*
 * Thin static wrappers over android.util.Log, plus a start mark and an elapsed-time line for
 * timing work.
 */
package com.tencent.bitmaputil;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logcat output and elapsed-time logging for the camera screens.
 */
public class Logger {
	private static final String TIMING_TAG = "Timing";

	public static void verbose(String tag, String message) {
		Log.v(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	/**
	 * Tagged with the simple name of the object's class.
	 */
	public static void warn(Object source, String message) {
		// The tag comes from the class of source, so source must not be null.
		Log.w(source.getClass().getSimpleName(), message);
	}

	public static void error(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}

	/**
	 * Each call writes straight to logcat, so nothing is held back to flush.
	 */
	public static void flush() {
	}

	/**
	 * The start mark for logElapsed, in milliseconds of uptime.
	 */
	public static long startTiming() {
		// Uptime ignores wall-clock changes, so setting the clock during a timing cannot skew it;
		// deep sleep is not counted.
		return SystemClock.uptimeMillis();
	}

	/**
	 * Logs the milliseconds since a mark from startTiming, e.g. "onStop: 12 ms".
	 */
	public static void logElapsed(String label, long start) {
		// start must come from startTiming; a value from another clock gives a meaningless
		// difference.
		Log.d(TIMING_TAG, label + ": " + (SystemClock.uptimeMillis() - start) + " ms");
	}
}
