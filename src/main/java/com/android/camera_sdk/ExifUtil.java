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
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
