package com.tencent.gallery.util;

import android.content.Context;

/**
 * The application context, kept from the start of the app.
 */
public class AppContextHolder {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext.getApplicationContext();
	}
}
