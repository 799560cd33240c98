package com.tencent.gallery.util;

import java.io.File;

public class GalleryUtils {
	/**
	 * Makes sure the camera folder the gallery shows exists.
	 */
	public static void initialize() {
		new File(StoragePaths.CAMERA_DIR).mkdirs();
	}
}
