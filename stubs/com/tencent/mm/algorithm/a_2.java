/* Stand-in for the decoder of the push body (com.tencent.mm.algorithm.a_2): a(text) reads the
   <pushMsg> text as Base64 and returns its bytes (empty for text that is not Base64). */
package com.tencent.mm.algorithm;

import android.util.Base64;

public class a_2 {
    public static byte[] a(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
