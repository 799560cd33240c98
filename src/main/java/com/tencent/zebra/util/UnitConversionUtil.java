/*
 * Delegates dip-to-pixel conversion to Util.dip2px, which rounds to the nearest pixel.
 */
package com.tencent.zebra.util;

import android.content.Context;

/**
 * Conversions between display units.
 */
public class UnitConversionUtil {

    public static int dip2px(Context context, float dip) {
        return Util.dip2px(context, dip);
    }
}
