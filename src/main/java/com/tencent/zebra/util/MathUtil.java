/*
 * Half-up decimal rounding done through BigDecimal.
 */
package com.tencent.zebra.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding for the values shown in watermarks.
 */
public class MathUtil {

    /** value rounded half up to scale decimal places. */
    public static double round(double value, int scale) {
        // Going through Double.toString rounds the shortest decimal form: 2.675 becomes "2.675"
        // and rounds to 2.68, while new BigDecimal(2.675) holds 2.67499... and would round to
        // 2.67.
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** value rounded to three decimal places. */
    public static double round3(double value) {
        return round(value, 3);
    }
}
