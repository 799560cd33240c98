/*
 * Packs files into a container made of the four MAGIC bytes, the plaintext length and the
 * ciphertext length as big-endian ints, then DES ciphertext made with KEY. encryptFile encrypts
 * the whole content; encryptFilePartial encrypts at most the first HEADER_CHUNK_SIZE bytes and
 * appends the rest unchanged, and both give a layout that readDecrypted can read. readDecrypted
 * decrypts the leading block, appends any bytes that follow it, and passes streams without the
 * marker through unchanged. readEncryptedFile and decryptFile wrap it for file paths. Every public
 * method prints and swallows its exceptions, so callers only see null results or an incomplete
 * output file.
 */
package com.valtetor.filter;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesFileCrypto {
	/**
	 * Marker written first by both encrypt methods; readDecrypted compares exactly these four
	 * bytes to decide between decrypting and passing data through.
	 */
	public final static byte[] MAGIC = { 'E', 'N', 'C', 'R' };
	/**
	 * Decoded once at class load and shared by every encrypt and decrypt call; DESKeySpec uses its
	 * first 8 bytes, so it must hold at least 8.
	 */
	public final static byte[] KEY = Base64.decode("1@gU5m7Z9k1d", Base64.DEFAULT);
	/**
	 * Number of leading bytes that encryptFilePartial encrypts; anything past it is stored as
	 * plain bytes after the ciphertext.
	 */
	public final static int HEADER_CHUNK_SIZE = 1024;

	/**
	 * Reads the whole source into memory, then writes MAGIC, the plaintext length, the ciphertext
	 * length and the ciphertext to cipherPath, with nothing after it.
	 */
	public static void encryptFile(String filePath, String cipherPath) {
		try {
			byte[] bytes = null;
			File file = null;
			FileInputStream inStream = null;
			file = new File(filePath);

			inStream = new FileInputStream(file);
			bytes = StreamUtils.readBytes(inStream);
			inStream.close();

			DataOutputStream outStream = null;
			int k;

			file = new File(cipherPath);
			outStream = new DataOutputStream(new FileOutputStream(file));

			outStream.write(MAGIC);
			// The original length is stored but the reader only uses it as a buffer size hint.
			writeInt(outStream, bytes.length);
			byte[] data = desEncrypt(bytes, KEY);
			k = data.length;
			// The ciphertext length is stored separately because cipher output need not match the
			// input length, and the reader needs it to know where the ciphertext ends.
			writeInt(outStream, k);
			outStream.write(data);

			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same header as encryptFile, but only the first HEADER_CHUNK_SIZE bytes go through DES, which
	 * keeps the cost low for large files.
	 */
	public static void encryptFilePartial(String filePath, String cipherPath) {
		try {
			byte[] bytes = null;
			File file = null;
			FileInputStream inStream = null;
			file = new File(filePath);

			inStream = new FileInputStream(file);
			bytes = StreamUtils.readBytes(inStream);
			inStream.close();

			DataOutputStream outStream = null;
			int k;

			file = new File(cipherPath);
			outStream = new DataOutputStream(new FileOutputStream(file));

			outStream.write(MAGIC);

			// only encrypt first 1k bytes
			if (bytes.length > HEADER_CHUNK_SIZE) {
				// For a 3000-byte file this writes 3000, then k and the ciphertext of bytes
				// 0..1023, then the remaining 1976 bytes unchanged.
				writeInt(outStream, bytes.length);
				byte[] data = Arrays.copyOfRange(bytes, 0, HEADER_CHUNK_SIZE);
				data = desEncrypt(data, KEY);
				k = data.length;
				writeInt(outStream, k);
				outStream.write(data);

				// The plain tail carries no length of its own; readDecrypted picks it up by
				// copying everything left after the ciphertext.
				outStream.write(bytes, HEADER_CHUNK_SIZE, bytes.length - HEADER_CHUNK_SIZE);
			} else {
				// Files of at most 1024 bytes are encrypted whole, giving exactly the encryptFile
				// layout.
				writeInt(outStream, bytes.length);

				byte[] data = desEncrypt(bytes, KEY);
				k = data.length;
				writeInt(outStream, k);
				outStream.write(data);
			}

			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The output file is created or truncated before the source is read, so a failed read can
	 * still leave an empty or partial file at desPath.
	 */
	public static void decryptFile(String cipherPath, String desPath) {
		try {
			File file = null;
			FileOutputStream outStream = null;

			file = new File(desPath);

			outStream = new FileOutputStream(file);
			byte[] bytes = readEncryptedFile(cipherPath);
			outStream.write(bytes);
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the decrypted bytes, the raw bytes if the file does not start
	 *         with MAGIC, or null on error.
	 */
	public static byte[] readEncryptedFile(String path) {
		byte[] bytes = null;

		try {
			File file = null;

			file = new File(path);
			FileInputStream inStream = null;
			inStream = new FileInputStream(file);

			// The DataInputStream wrapper is passed only as a plain InputStream; closing it also
			// closes the FileInputStream.
			DataInputStream dis = new DataInputStream(inStream);
			bytes = readDecrypted(dis);
			dis.close();

			return bytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This method reads data from inputstream and returns decrypted data in a
	 * byte array
	 */
	public static byte[] readDecrypted(InputStream inStream) {
		try {
			byte[] bytes = null;

			bytes = new byte[4];
			// Reads the candidate marker; these same four bytes are kept and written back out when
			// they do not match MAGIC.
			inStream.read(bytes);
			if (bytes[0] == MAGIC[0] && bytes[1] == MAGIC[1] && bytes[2] == MAGIC[2] && bytes[3] == MAGIC[3]) {
				int size = readInt(inStream);

				// The stored plaintext length is used only as the starting capacity; the buffer
				// grows if more bytes arrive.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(size);

				// k tells how many ciphertext bytes to read before the plain tail begins.
				int k = readInt(inStream);
				bytes = new byte[k];
				inStream.read(bytes, 0, k);

				// The decrypted first block comes first in the result, matching the order the
				// encrypt methods wrote it.
				bytes = desDecrypt(bytes, KEY);
				baos.write(bytes, 0, bytes.length);

				// Appends any plain tail written by encryptFilePartial; for full encryption the
				// stream is already at its end and nothing is added.
				StreamUtils.copy(inStream, baos);
				bytes = baos.toByteArray();
				return bytes;
			}
			else {
				// Data without the marker is returned as is: the four bytes already consumed and
				// then the rest of the stream.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.write(bytes);
				StreamUtils.copy(inStream, baos);
				bytes = baos.toByteArray();

				return bytes;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static int readInt(InputStream inStream) throws IOException {
		// Big-endian, the inverse of writeInt: bytes 00 00 04 00 give 1024. read() returns -1 at
		// end of stream, so if any of the four is -1 the OR is negative and EOFException is
		// thrown.
		int b0 = inStream.read();
		int b1 = inStream.read();
		int b2 = inStream.read();
		int b3 = inStream.read();

		if ((b0 | b1 | b2 | b3) < 0)
			throw new EOFException();
		else
			return ((b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0));
	}

	/**
	 * Writes v as four big-endian bytes, the order readInt expects.
	 */
	static void writeInt(OutputStream outStream, int v) throws IOException {

		byte buffer[] = new byte[4];
		// For v = 3000 (0x0BB8) the buffer becomes 00 00 0B B8.
		buffer[0] = (byte) ((v >> 24) & 0xFF);
		buffer[1] = (byte) ((v >> 16) & 0xFF);
		buffer[2] = (byte) ((v >> 8) & 0xFF);
		buffer[3] = (byte) ((v >> 0) & 0xFF);

		outStream.write(buffer);
	}

	/**
	 * Builds the DES key from key on every call and encrypts bytes in one doFinal; if any step
	 * throws, the method returns null.
	 */
	public static byte[] desEncrypt(byte[] bytes, byte[] key) {
		byte[] encrypted = null;

		try {
			SecureRandom sr = new SecureRandom();

			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey realKey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance("DES");
			// The SecureRandom is only a randomness source for init; decryption uses the same key
			// and default "DES" transformation, so both sides must stay in step.
			cipher.init(Cipher.ENCRYPT_MODE, realKey, sr);

			encrypted = cipher.doFinal(bytes);

		} catch (Exception e) {
		}

		return encrypted;
	}

	/**
	 * Mirror of desEncrypt in DECRYPT_MODE; the result is null if the key is rejected or the
	 * ciphertext cannot be decrypted.
	 */
	public static byte[] desDecrypt(byte[] bytes, byte[] key) {
		byte[] encrypted = null;

		try {
			SecureRandom sr = new SecureRandom();

			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey realKey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, realKey, sr);

			encrypted = cipher.doFinal(bytes);

		} catch (Exception e) {
		}

		return encrypted;
	}
}
