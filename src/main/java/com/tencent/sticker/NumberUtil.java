/*
 * Compares two doubles as equal when they differ by less than 0.00001.
 */
package com.tencent.sticker;

public class NumberUtil {
	public static boolean isEqual(double a, double b) {
		double d = Math.abs(a - b);
		if (d < 0.00001)
			return true;
		else
			return false;
	}
}
