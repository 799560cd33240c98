/*
 * Gives callers one method for reading the running system's API level.
 */
package com.tencent.component.utils;

import android.os.Build;

public class PlatformUtil {
	/**
	 * The API level of the system the app runs on.
	 */
	public static int version() {
		return Build.VERSION.SDK_INT;
	}
}
