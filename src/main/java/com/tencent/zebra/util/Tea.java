/*
 * Arrays.copyOf returns a new array, so callers may change the result without touching data.
 */
package com.tencent.zebra.util;

import java.util.Arrays;

/*
 * Stand-in for the TEA cipher of the watermark data files (.wmcx/.wmc): it decodes nothing. The
 * key and the cipher are hidden content that is not reproduced here; both methods hand back the
 * first length bytes of data as they are, and key holds no key.
 */
public class Tea {

    public static final String key = "";

    public static byte[] encryptUsingTea(byte[] data, int length, byte[] key) {
        // A length beyond data's size pads the copy with zeros; a negative length throws
        // NegativeArraySizeException.
        return Arrays.copyOf(data, length);
    }

    public static byte[] decryptUsingTea(byte[] data, int length, byte[] key) {
        return Arrays.copyOf(data, length);
    }
}
