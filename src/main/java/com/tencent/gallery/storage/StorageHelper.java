package com.tencent.gallery.storage;

import android.os.Environment;

public class StorageHelper {
	/**
	 * The root of external storage, without a trailing slash.
	 */
	public static String getStorageRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
