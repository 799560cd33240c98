/*
 * Turns two native CPU checks into booleans; the static block loads the native library the first
 * time the class is used.
 */
package com.tencent.demotionsticker;

/**
 * 这个类用来检测当前cpu架构
 */
public class ArmDetect {
    static {
        System.loadLibrary("armdetect");
    }

    /**
     * @return 当前cpu是否不支持neon
     */
    public static boolean hasNoNeon() {
        // Only a native result of 0 yields true; any other value counts as supported.
        return nativeHasNeon() == 0;
    }

    /**
     * @return 当前cpu架构是否不支持v7
     */
    public static boolean isNotAboveV7() {
        return nativeAboveV7() == 0;
    }

    /** 判断是否armV7架构 */
    private native static int nativeAboveV7();

    /** 判断是否支持neon */
    private native static int nativeHasNeon();
}
