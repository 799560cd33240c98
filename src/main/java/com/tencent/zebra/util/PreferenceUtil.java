/*
 * Reads and writes boolean flags in the app's default shared preferences, keyed by the constant
 * names below.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept in the default preferences, chiefly whether each first-run guide is still to be
 * shown. A flag never written reads as false.
 */
public class PreferenceUtil {

    /**
     * Key names whose values equal their names; stored data depends on these strings staying the
     * same.
     */
    public static final String guide_nextpage = "guide_nextpage";
    public static final String guide_click = "guide_click";
    public static final String guide3Tag = "guide3Tag";
    public static final String guideTag_imagefilter = "guideTag_imagefilter";
    public static final String guideTag_watermark = "guideTag_watermark";
    public static final String guideTag_move = "guideTag_move";

    public static boolean getDefaultPrefernceBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setDefaultPrefernceBoolean(Context context, String key, boolean value) {
        // commit() writes synchronously on the calling thread; its result is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
