/*
 * Loads a whole file into memory in one byte array.
 */
package com.tencent.ibg.utils.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * The whole file, or null when it can't be read.
	 */
	public static byte[] readBytes(File file) {
		InputStream input = null;
		try {
			input = new FileInputStream(file);
			// Sized from length() when opened, so a file that shrinks before the read ends gives
			// null through the end-of-stream check, and one that grows is cut off.
			byte[] data = new byte[(int) file.length()];
			int offset = 0;
			// A read may return fewer bytes than asked, so the loop runs until the buffer is full.
			while (offset < data.length) {
				int count = input.read(data, offset, data.length - offset);
				if (count < 0) {
					return null;
				}
				offset += count;
			}
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
