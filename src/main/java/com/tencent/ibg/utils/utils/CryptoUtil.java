package com.tencent.ibg.utils.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodings for request and response bodies.
 */
public class CryptoUtil {
	/**
	 * The sources hold no request key; nothing turns AES on (setmIsEncodeToAES is never called), so
	 * this key is the build's own.
	 */
	private static final byte[] AES_KEY = "ibg.request.key!".getBytes();

	/**
	 * AES/ECB with PKCS5 padding; null when the cipher is unavailable.
	 */
	public static byte[] encryptAes(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			return null;
		}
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
