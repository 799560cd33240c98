package com.tencent.zebra.util;

import android.content.Context;

/**
 * Conversions between display units.
 */
public class UnitConversionUtil {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
