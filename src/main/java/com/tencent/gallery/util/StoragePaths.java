/*
 * Holds the DCIM camera folder path, computed once when the class loads.
 */
package com.tencent.gallery.util;

import android.os.Environment;

public class StoragePaths {
	public static final String CAMERA_DIR = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM).toString() + "/Camera";
}
