package com.tencent.ibg.utils.utils;

import android.util.Base64;

/**
 * Encodings for request and response bodies.
 */
public class CryptoUtil {
	/**
	 * Stand-in for the AES encryption of request bodies: the request key is hidden content that is
	 * not in the sources (and nothing turns AES on), so the data is handed back as it is.
	 */
	public static byte[] encryptAes(byte[] data) {
		return data;
	}

	public static byte[] encodeBase64(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	/**
	 * Base64 decoding; a body that is not Base64 comes back as it is.
	 */
	public static byte[] decode(byte[] data) {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return data;
		}
	}
}
