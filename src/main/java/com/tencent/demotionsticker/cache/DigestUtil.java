package com.tencent.demotionsticker.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    public static final String UTF8_CHARSET = "UTF-8";

    /**
     * Digests in BUFFER_SIZE chunks until read returns -1; the stream is left open for the caller
     * to close.
     */
    private static byte[] digestStream(MessageDigest digest, InputStream stream) throws IOException {
        byte[] data = new byte[BUFFER_SIZE];

        int read = stream.read(data, 0, BUFFER_SIZE);
        while (read > -1) {
            digest.update(data, 0, read);
            read = stream.read(data, 0, BUFFER_SIZE);
        }

        return digest.digest();
    }

    /**
     * A missing algorithm is rethrown unchecked, keeping only its message.
     */
    static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static MessageDigest getMd5Digest() {
        return getDigest("MD5");
    }

    public static byte[] md5(byte[] data) {
        return getMd5Digest().digest(data);
    }

    public static byte[] md5Stream(InputStream stream) throws IOException {
        return digestStream(getMd5Digest(), stream);
    }

    public static byte[] md5OfString(String string) {
        return md5(getUtf8Bytes(string));
    }

    /**
     * Any failure, including a missing file, is swallowed and yields null; the stream is always
     * closed.
     */
    public static byte[] md5File(File file) {
        byte[] result = null;

        FileInputStream f = null;
        try {
            f = new FileInputStream(file);
            result = digestStream(getMd5Digest(), f);
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(f);
        }

        return result;
    }

    public static String md5Hex(byte[] data) {
        return toHexString(md5(data));
    }

    public static String md5HexStream(InputStream stream) throws IOException {
        return toHexString(md5Stream(stream));
    }

    public static String md5HexOfString(String string) {
        return toHexString(md5OfString(string));
    }

    public static String md5HexFile(File file) {
        byte[] digest = md5File(file);
        return digest == null ? null : toHexString(digest);
    }

    public static byte[] getUtf8Bytes(String str) {
        return getBytes(str, UTF8_CHARSET);
    }

    /**
     * Returns null for a null string or an unsupported charset.
     */
    public static byte[] getBytes(String str, String charSet) {

        byte[] bytes = null;
        if (str != null) {
            try {
                bytes = str.getBytes(charSet);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }

    /** Used to build output as Hex */
    private static final char[] HEX_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /** Used to build output as Hex */
    private static final char[] HEX_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static char[] toLowerHexChars(byte[] data) {
        return toHexChars(data, true);
    }

    public static char[] toHexChars(byte[] data, boolean lower) {

        return encodeHex(data, lower ? HEX_LOWER : HEX_UPPER);
    }

    /**
     * Converts an array of bytes into an array of characters representing the hexadecimal values of each byte in order. The returned array
     * will be double the length of the passed array, as it takes two characters to represent any given byte.
     *
     * @param data
     *            a byte[] to convert to Hex characters
     * @param toDigits
     *            the output alphabet
     * @return A char[] containing hexadecimal characters
     */
    private static char[] encodeHex(byte[] data, char[] toDigits) {
        // Output is twice the input length, so a 16-byte MD5 gives 32 chars.
        final int l = data.length;
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the shift drops sign extension: byte 0xAB promotes to int 0xFFFFFFAB,
            // the 0xF0 mask gives 0xA0, and the shift gives 10, 'a'. The low nibble 0x0B then
            // gives 'b'.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

    /**
     * Always produces lowercase hex.
     */
    public static String toHexString(byte[] src) {
        return new String(toLowerHexChars(src));
    }

    /**
     * The size of the read buffer used when digesting streams.
     */
    private static final int BUFFER_SIZE = 1024;
}
