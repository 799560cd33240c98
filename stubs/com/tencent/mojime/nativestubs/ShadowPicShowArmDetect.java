/* Stand-in for the native library armdetect behind com.tencent.qqpicshow.util.ArmDetect (a Robolectric shadow): the library is
 * not loaded, and each check answers for ShadowNativeProperty's CPU (an ARMv7 with NEON) as this ArmDetect reads it: 0 when
 * the feature is present, 1 when it is not. */
package com.tencent.mojime.nativestubs;

import com.tencent.qqpicshow.util.ArmDetect;
import com.tencent.zebra.util.cpuinfo.NativeProperty;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ArmDetect.class)
public class ShadowPicShowArmDetect {
	/**
	 * Robolectric runs this empty body in place of this ArmDetect's static initializer, so none of
	 * that initializer's code runs under the test runner.
	 */
	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected static int nativeHasNeon() {
		return (ShadowNativeProperty.CPU & NativeProperty.CPU_ARM_FEATURE_NEON) != 0 ? 0 : 1;
	}

	@Implementation
	protected static int nativeAboveV7() {
		return (ShadowNativeProperty.CPU & NativeProperty.CPU_ARM_FEATURE_ARMv7) != 0 ? 0 : 1;
	}
}
