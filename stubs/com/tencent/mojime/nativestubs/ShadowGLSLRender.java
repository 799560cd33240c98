/* Stand-in for the native library image_filter_sdk behind com.valtetor.filter.GLSLRender (a
 * Robolectric shadow): the library is not loaded and the natives do no rendering. */
package com.tencent.mojime.nativestubs;

import android.graphics.Bitmap;

import com.valtetor.filter.GLSLRender;
import com.valtetor.filter.QImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLSLRender.class)
public class ShadowGLSLRender {
	/**
	 * Robolectric runs this empty body in place of GLSLRender's static initializer, so none of
	 * that initializer's code runs under the test runner.
	 */
	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	public static void nativeRenderInit() {}

	@Implementation
	public static void nativeUpdateMatrix(float[] matrix) {}

	@Implementation
	public static void nativeRenderTexture(int textureID, int sourceImageWidth, int sourceImageHeight, int targetWidth) {}

	@Implementation
	public static void nativeTextImage(QImage image) {}

	@Implementation
	public static void nativeRender(int width, int height) {}

	@Implementation
	public static void nativeCleanUp() {}

	@Implementation
	public static void nativeScreenAspectRatio(double ratio) {}

	@Implementation
	public static void nativeUpdateScaleBitmap(Bitmap backBitmap, Bitmap watermarkBitmap, Bitmap timestampBitmap, int targetWidth, int targetHeight) {}

	@Implementation
	public static void nativeUseFilter(int[] fragmentShaderCodes, boolean flipY, boolean flipX, boolean swapRGB) {}

	@Implementation
	public static void nativeUseFilterStr(byte[][] fragmentShaderCodes, boolean flipY, boolean flipX, boolean swapRGB) {}

	@Implementation
	public static void nativeSetRotationAndFlip(int rotateDegree, int flipHorizontal, int flipVertical) {}

	@Implementation
	public static void nativeSaveRotationAndFlip() {}

	@Implementation
	public static void nativeRestoreRotationAndFlip() {}

	@Implementation
	public static int nativeGetTextureID() {
		return 0;
	}

	/** No program is built, so filters skip their program setup. */
	@Implementation
	public static int[] nativeGetCurrentProgramID() {
		return null;
	}

	@Implementation
	public static int nativeSnap(Bitmap bitmap) {
		return 0;
	}

	@Implementation
	public static int nativeCopyPixelToBitmap(Bitmap bitmap) {
		return 0;
	}
}
