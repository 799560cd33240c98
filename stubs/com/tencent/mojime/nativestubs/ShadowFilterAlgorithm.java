/* Stand-in for the native filter functions behind com.valtetor.filter.FilterAlgorithm (a
 * Robolectric shadow): the natives do no filtering. */
package com.tencent.mojime.nativestubs;

import com.valtetor.filter.FilterAlgorithm;
import com.valtetor.filter.QImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FilterAlgorithm.class)
public class ShadowFilterAlgorithm {
	@Implementation
	public static void nativeInitialize() {}

	@Implementation
	public static void nativeUnInitialize() {}

	@Implementation
	public static void nativeLENS(QImage src, QImage dst) {}

	@Implementation
	public static void nativeFilterPaint(QImage src, QImage dst, int mode) {}
}
