/*
 * Declares native entry points only; each filter takes a source and a destination QImage, and
 * nativeFilterPaint also a mode number.
 */
package com.valtetor.filter;

/**
 * CPU filters of the native image filter library, which GLSLRender loads.
 */
public class FilterAlgorithm {
	public static native void nativeInitialize();

	public static native void nativeUnInitialize();

	public static native void nativeLENS(QImage src, QImage dst);

	public static native void nativeFilterPaint(QImage src, QImage dst, int mode);
}
