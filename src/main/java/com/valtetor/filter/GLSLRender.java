/*
 * Static bridge to the native rendering library. The static initializer loads the library the
 * first time the class is used, for example through BaseFilter.setupProgram. The FILTER_n codes
 * select a native filter program and are passed in int arrays to nativeUseFilter. The native
 * methods cover renderer setup and cleanup, per-frame drawing and transforms, program selection
 * and reading pixels back into bitmaps.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class GLSLRender {
	
    static{
        // Runs once, when the class initializes. If the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and none of the native methods can be called.
        System.loadLibrary("image_filter_sdk");
    }
	
	/**
	 * These codes are public static but not final, so they are not compile-time constants and
	 * cannot be used as switch labels. The filters in this package use 3, 39, 43, 45, 46 and 48.
	 */
	public static int FILTER_1 = 1;
	
	public static int FILTER_2 = 2;
	
	public static int FILTER_3 = 3;
	
	public static int FILTER_4 = 4;
	
	public static int FILTER_5 = 5;
	
	public static int FILTER_6 = 6;
	
	public static int FILTER_7 = 7;
	
	public static int FILTER_8 = 8;
	
	public static int FILTER_9 = 9;
	
	public static int FILTER_10 = 10;
	
	public static int FILTER_11 = 11;

	public static int FILTER_12 = 12;
	
	public static int FILTER_13 = 13;

	public static int FILTER_14 = 14;

	public static int FILTER_15 = 15;
	
	public static int FILTER_16 = 16;
	
	public static int FILTER_17 = 17;
	
	public static int FILTER_18 = 18;
	
	public static int FILTER_19 = 19;
	
	public static int FILTER_20 = 20;

	public static int FILTER_21 = 21;
	
	public static int FILTER_22 = 22;

	public static int FILTER_23 = 23;

	public static int FILTER_24 = 24;
	
	public static int FILTER_25 = 25;
	
	public static int FILTER_26 = 26;
	
	public static int FILTER_27 = 27;
	
	public static int FILTER_28 = 28;
	
	public static int FILTER_29 = 29;

	public static int FILTER_30 = 30;
	
	public static int FILTER_31 = 31;

	public static int FILTER_32 = 32;

	public static int FILTER_33 = 33;
	
	public static int FILTER_34 = 34;
	
	public static int FILTER_35 = 35;
	
	public static int FILTER_36 = 36;
	
	public static int FILTER_37 = 37;
	
	public static int FILTER_38 = 38;

	public static int FILTER_39 = 39;
	
	public static int FILTER_40 = 40;
	
	public static int FILTER_41 = 41;

	public static int FILTER_42 = 42;
	
	public static int FILTER_43 = 43;

	public static int FILTER_44 = 44;

	public static int FILTER_45 = 45;

	public static int FILTER_46 = 46;
	
	public static int FILTER_47 = 47;
	
	public static int FILTER_48 = 48;
	
	/**
	 * Texture targets exposed so callers can say whether a source is an external OES texture, such
	 * as a camera or video frame, or an ordinary 2D texture.
	 */
	public static int TEXTURE_EXTERNAL_OES = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
	
	public static int TEXTURE_2D = GLES20.GL_TEXTURE_2D;

	
	public static native void nativeRenderInit();
	
	public static native void nativeUpdateMatrix(float[] matrix); 
	
	public static native void nativeRenderTexture(int textureID, int sourceImageWidth, int sourceImageHeight, int targetWidth);
	
	public static native void nativeTextImage(QImage image);
	
	public static native void nativeRender(int width, int height);
	
	public static native void nativeCleanUp();
	
	public static native void nativeScreenAspectRatio(double ratio);
	
	public static native void nativeUpdateScaleBitmap(Bitmap backBitmap, Bitmap watermarkBitmap, Bitmap timestampBitmap, int targetWidth, int targetHeight);
	
	/**
	 * Selects the native program chain for the given filter codes. BaseFilter.setupProgram calls
	 * this and then reads the resulting ids with nativeGetCurrentProgramID.
	 */
	public static native void nativeUseFilter(int[] fragmentShaderCodes, boolean flipY, boolean flipX, boolean swapRGB);
	
	/**
	 * Same as nativeUseFilter, but takes each program's shader source as a byte array instead of a
	 * filter code.
	 */
	public static native void nativeUseFilterStr(byte[][] fragmentShaderCodes, boolean flipY, boolean flipX, boolean swapRGB);

	public static native void nativeSetRotationAndFlip(int rotateDegree, int flipHorizontal, int flipVertical);

	/**
	 * Save and restore pair for the state set by nativeSetRotationAndFlip, so a temporary
	 * transform can be undone.
	 */
	public static native void nativeSaveRotationAndFlip();

	public static native void nativeRestoreRotationAndFlip();
	
	public static native int nativeGetTextureID();
	
	/**
	 * BaseFilter reads a null result as "no program" and skips onProgramReady. Subclasses read
	 * uniforms from the first or the last element.
	 */
	public static native int[] nativeGetCurrentProgramID();
	
	public static native int nativeSnap(Bitmap bitmap);
	
	public static native int nativeCopyPixelToBitmap(Bitmap bitmap);
}
