/*
 * Holds the name of one preferences file and the key names used inside it, and opens any named
 * preferences file through the given Context.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {


    public final static String NOTIFY_USER_PREFERENCE = "com.tencent.mojime.notify.user";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file can only be read by this app; passing
     * NOTIFY_USER_PREFERENCE as key opens the file whose keys are listed in NotifyKey.
     */
    public static SharedPreferences getPreference(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(key, 0);
        return preference;
    }

    /**
     * These are key names inside a preferences file, not file names, so they are meant for the
     * object returned by getPreference.
     */
    public static class NotifyKey {
        //判断是否提醒用户版本更新
        public static final String NOTIFY_NEW_VER = "notifynewver";

        public static final String SINGLE_DEMOTION = "singe.demotion";

        public static final String DOUBLE_DEMOTION = "double.demotion";

        // 上次提醒的时间
        public static final String LASTEST_REMIND_TIME = "latestremindtime";

        // 最新版本的VersionCode
        public static final String LASTEST_VERSIONCODE = "servervcode";
        public static final String LASTEST_VERSIONNAME = "servervname";

        public static final String FORCEUPDATE_VER = "forceupdateversion";

    }

}
