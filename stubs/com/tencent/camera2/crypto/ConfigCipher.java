/* Stand-in for the cipher of the encrypted device tables (encrypt_*.xml): it decodes nothing and
 * encrypts nothing, so CameraDeviceConfig runs as it does when those tables are absent. */
package com.tencent.camera2.crypto;

import java.io.IOException;
import java.io.InputStream;

public class ConfigCipher {
	public static byte[] decrypt(InputStream in) throws IOException {
		in.close();
		throw new IOException("encrypted device tables are not decoded");
	}

	public static void encryptFile(String source, String dest) {
	}
}
