/*
 * Logs caught failures at error level with their stack trace under one fixed tag.
 */
package com.android.camera_sdk;

import android.util.Log;

public class CrashHandler {
	private static final String TAG = "CrashHandler";

	/**
	 * Records a failure the camera screens caught and went on from.
	 */
	public static void reportCrash(Throwable e) {
		Log.e(TAG, "caught in camera screen", e);
	}
}
