/*
 * Wraps the lz4-java safe decompressor so that a bad or oversized LZ4 block gives null rather than
 * an exception.
 */
package com.tencent.zebra.util.lz4;

import net.jpountz.lz4.LZ4Exception;
import net.jpountz.lz4.LZ4Factory;

/**
 * LZ4 block decompression of server responses, through the pure-Java decoder of lz4-java.
 */
public class Lz4Utils {

    /**
     * The first srcLength bytes of src decompressed; null when they are not a valid LZ4 block or
     * would grow past maxDestLength bytes.
     */
    public static byte[] decompress(byte[] src, int srcLength, int maxDestLength) {
        try {
            // The returned array is trimmed to the actual decompressed length, which is at most
            // maxDestLength.
            return LZ4Factory.safeInstance().safeDecompressor()
                    .decompress(src, 0, srcLength, maxDestLength);
        } catch (LZ4Exception e) {
            return null;
        }
    }
}
