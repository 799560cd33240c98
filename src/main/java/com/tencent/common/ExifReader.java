/*
 * Reads the EXIF GPS altitude from JPEG bytes held in memory.
 */
package com.tencent.common;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifReader {
	/**
	 * The GPS altitude in metres a JPEG's EXIF holds, below sea level negative; 0 when it holds
	 * none.
	 */
	public static double readAltitude(byte[] jpeg) {
		try {
			// getAltitude returns the given 0 when the altitude tags are missing. A read failure
			// also gives 0, so 0 alone does not tell the two cases apart.
			return new ExifInterface(new ByteArrayInputStream(jpeg)).getAltitude(0);
		} catch (IOException e) {
			return 0;
		}
	}
}
