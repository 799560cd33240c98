package com.tencent.zebra.util.lz4;

import java.util.Arrays;

/**
 * Decodes LZ4 blocks, as compressed server responses come.
 */
public class Lz4Utils {

    /**
     * Decodes the first length bytes of src, a block that decodes to at most maxLength bytes.
     * Returns null when the block is malformed or decodes to more than maxLength.
     */
    public static byte[] decompress(byte[] src, int length, int maxLength) {
        byte[] dest = new byte[maxLength];
        int s = 0;
        int d = 0;
        try {
            while (s < length) {
                int token = src[s++] & 0xFF;
                int literals = token >>> 4;
                if (literals == 15) {
                    int b;
                    do {
                        b = src[s++] & 0xFF;
                        literals += b;
                    } while (b == 255);
                }
                System.arraycopy(src, s, dest, d, literals);
                s += literals;
                d += literals;
                // The last sequence holds literals only.
                if (s >= length) {
                    break;
                }
                int offset = (src[s++] & 0xFF) | (src[s++] & 0xFF) << 8;
                int match = token & 15;
                if (match == 15) {
                    int b;
                    do {
                        b = src[s++] & 0xFF;
                        match += b;
                    } while (b == 255);
                }
                match += 4;
                if (offset == 0 || offset > d) {
                    return null;
                }
                // Byte by byte, since a match may overlap the bytes it is copying.
                for (int i = 0; i < match; i++) {
                    dest[d + i] = dest[d - offset + i];
                }
                d += match;
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return Arrays.copyOf(dest, d);
    }
}
