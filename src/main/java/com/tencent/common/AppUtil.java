/*
 * Reads the screen size in pixels from the context's display metrics and tells whether another app
 * is waiting for this screen's result.
 */
package com.tencent.common;

import android.app.Activity;
import android.content.Context;

/**
 * Screen size and the calling app, for the photo module.
 */
public class AppUtil {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Another app started this screen for a result, so the picture can be handed back.
	 */
	public static boolean canReturnResult(Context context) {
		// A context that is not an Activity gives false. getCallingActivity is non-null only when
		// the activity was started for a result.
		return context instanceof Activity && ((Activity) context).getCallingActivity() != null;
	}
}
