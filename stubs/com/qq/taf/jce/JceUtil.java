/* Stand-in for the JCE codec's helpers: field equality as the structs' equals() uses it (arrays by content). */
package com.qq.taf.jce;

import java.util.Arrays;

public class JceUtil {

    public static boolean equals(Object one, Object other) {
        return Arrays.deepEquals(new Object[] {one}, new Object[] {other});
    }

    public static boolean a(Object one, Object other) {
        return equals(one, other);
    }
}
