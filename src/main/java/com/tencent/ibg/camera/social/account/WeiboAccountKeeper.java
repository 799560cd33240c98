/*
 * Writes, reads and removes the Weibo login in the default shared preferences, and every write
 * uses commit, which finishes before returning. The expiry is read back as an absolute time in
 * milliseconds and turned into seconds left, so a rebuilt token accounts for the time that has
 * passed since it was saved.
 */
package com.tencent.ibg.camera.social.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sina.weibo.sdk.a.a_2;

/**
 * Keeps the bound Weibo account in the default preferences: its token, the screen name under
 * "screen_name" and the "weibo_authorized" flag that BindSinaActivity clears.
 */
public class WeiboAccountKeeper {

    private static final String KEY_UID = "weibo_uid";
    private static final String KEY_ACCESS_TOKEN = "weibo_access_token";
    private static final String KEY_EXPIRES_TIME = "weibo_expires_time";
    private static final String KEY_SCREEN_NAME = "screen_name";
    /**
     * Package-visible so WeiboManager can read the flag without going through this class's
     * methods.
     */
    static final String KEY_AUTHORIZED = "weibo_authorized";

    public static void saveAccount(Context context, a_2 accessToken, String screenName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_UID, accessToken.c())
                .putString(KEY_ACCESS_TOKEN, accessToken.b())
                .putLong(KEY_EXPIRES_TIME, accessToken.d())
                .putString(KEY_SCREEN_NAME, screenName)
                .putBoolean(KEY_AUTHORIZED, true)
                .commit();
    }

    /**
     * The stored token, or null when no account is bound.
     */
    public static a_2 readAccessToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String token = prefs.getString(KEY_ACCESS_TOKEN, null);
        // Only the token decides whether an account is present; the uid put in the bundle may
        // still be null.
        if (token == null) {
            return null;
        }
        Bundle values = new Bundle();
        values.putString("uid", prefs.getString(KEY_UID, null));
        values.putString("access_token", token);
        // An expiry 90000 ms from now gives "90". A past expiry gives a negative count, and a
        // missing one subtracts now from 0.
        long secondsLeft = (prefs.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000;
        values.putString("expires_in", String.valueOf(secondsLeft));
        return a_2.a(values);
    }

    public static String readScreenName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SCREEN_NAME, null);
    }

    /**
     * Writes false instead of removing the flag, and isAuthorized reads both cases the same way.
     */
    public static void clearAccount(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(KEY_UID)
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_EXPIRES_TIME)
                .remove(KEY_SCREEN_NAME)
                .putBoolean(KEY_AUTHORIZED, false)
                .commit();
    }
}
