package com.tencent.ibg.utils.utils;

import android.content.res.Resources;

/**
 * Converts lengths from dp to pixels with the screen's density.
 */
public class DensityUtil {

	/**
	 * Rounds to the nearest pixel, e.g. 8 dp at density 3.0 gives 24.
	 */
	public static int dpToPx(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int toRoundedInt(float value) {
		return Math.round(value);
	}
}
