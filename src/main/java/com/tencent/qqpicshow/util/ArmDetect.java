/*
 * Reports CPU features through native probes in the armdetect library, which is loaded when the
 * class initializes; each check is true when its probe returns 0.
 */
package com.tencent.qqpicshow.util;

public class ArmDetect {
    private native static int nativeHasNeon();

    private native static int nativeAboveV7();

    public static boolean hasNeon() {
        return 0 == nativeHasNeon();
    }

    public static boolean isAboveV7() {
        return 0 == nativeAboveV7();
    }

    static {
        System.loadLibrary("armdetect");
    }

}
