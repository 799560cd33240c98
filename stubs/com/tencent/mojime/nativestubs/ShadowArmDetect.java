/* Stand-in for the native library armdetect behind com.tencent.demotionsticker.ArmDetect (a Robolectric shadow): the library is
 * not loaded, and the CPU reads as an ARMv7 with NEON (1 for both checks). */
package com.tencent.mojime.nativestubs;

import com.tencent.demotionsticker.ArmDetect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ArmDetect.class)
public class ShadowArmDetect {
	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected static int nativeHasNeon() {
		return 1;
	}

	@Implementation
	protected static int nativeAboveV7() {
		return 1;
	}
}
