/*
 * Reads the EXIF orientation from JPEG bytes held in memory and maps it to a clockwise turn of 0,
 * 90, 180 or 270.
 */
package com.android.camera_sdk;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifUtil {
	/**
	 * Clockwise rotation in degrees that the EXIF orientation of a JPEG asks for; 0 when the data
	 * holds no readable orientation.
	 */
	public static int getOrientation(byte[] jpeg) {
		if (jpeg == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
			// A missing tag reads as ORIENTATION_NORMAL and so gives 0.
			return degrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * The clockwise turn an EXIF orientation value stands for; 0 for upright or mirrored values.
	 */
	public static int degrees(int exifOrientation) {
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				// Mirrored, transposed, normal and undefined values all give 0, so mirroring is
				// not reported.
				return 0;
		}
	}
}
