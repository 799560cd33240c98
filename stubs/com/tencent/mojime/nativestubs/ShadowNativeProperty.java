/* Stand-in for the native library getproperty behind com.tencent.zebra.util.cpuinfo.NativeProperty
 * (a Robolectric shadow): the library is not loaded, and the CPU reads as an ARMv7 with VFPv3 and
 * NEON. CPU is the device's CPU for every native stand-in that reads it (the two ArmDetect shadows). */
package com.tencent.mojime.nativestubs;

import com.tencent.zebra.util.cpuinfo.NativeProperty;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeProperty.class)
public class ShadowNativeProperty {
	static final int CPU = NativeProperty.CPU_ARM_FEATURE_ARMv7 | NativeProperty.CPU_ARM_FEATURE_VFPv3
			| NativeProperty.CPU_ARM_FEATURE_NEON;

	/**
	 * Robolectric runs this empty body in place of NativeProperty's static initializer, so none of
	 * that initializer's code runs under the test runner.
	 */
	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected static int nativeGetCpuInfo() {
		return CPU;
	}
}
