/*
 * Loads the getproperty native library on first use and returns the CPU bit mask from its native
 * call, whose low three bits the constants name, after logging it.
 */
package com.tencent.zebra.util.cpuinfo;

import com.tencent.zebra.util.log.FileLogger;

public class NativeProperty {
    static {
        System.loadLibrary("getproperty");
    }

    private static native int nativeGetCpuInfo();
    
    public static final int CPU_ARM_FEATURE_ARMv7 = 0x1;
    public static final int CPU_ARM_FEATURE_VFPv3 = 0x2;
    public static final int CPU_ARM_FEATURE_NEON = 0x4;
    
    static public int getCpuInfo() {
        int temp = nativeGetCpuInfo(); 
        FileLogger.debug("NativeProperty", "NativeProperty getCpuInfo temp=" + temp);
        return temp;
    }
}
