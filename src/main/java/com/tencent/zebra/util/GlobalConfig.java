/*
 * Wraps one private preferences file behind static typed getters and setters, each keyed by a
 * constant below. setContext must run before anything else, because every accessor goes through
 * prefs(), which returns null while no context is held; reads then fall back to 0, false or null
 * and writes are dropped without notice. Each write commits synchronously, so the value is on disk
 * when the setter returns, but the calling thread waits for it.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application context and the settings kept across runs: camera rotations, sound and
 * original-photo switches, customised watermark words, last sunrise and sunset, version codes and
 * the activation flag. Without a context the getters return their defaults and the setters do
 * nothing.
 */
public class GlobalConfig {

    /**
     * Every setting below lives in this one file; renaming it or any key leaves values already
     * saved on devices unread.
     */
    private static final String PREFS_NAME = "global_config";
    private static final String KEY_FRONT_CAMERA_ROTATE = "front_camera_rotate";
    private static final String KEY_BACK_CAMERA_ROTATE = "back_camera_rotate";
    private static final String KEY_CAPTURE_FRONT_PHOTO_ROTATE = "capture_front_photo_rotate";
    private static final String KEY_CAPTURE_BACK_PHOTO_ROTATE = "capture_back_photo_rotate";
    private static final String KEY_NEED_UPDATE_CAMERA_ROTATION = "need_update_camera_rotation";
    private static final String KEY_SILENT = "silent_code";
    private static final String KEY_ORIGIN_PIC = "origin_pic_code";
    /**
     * A prefix with the watermark key appended, so each watermark gets its own entry: key "time"
     * is stored as costomize_watermark_words_time.
     */
    private static final String KEY_WATERMARK_WORDS = "costomize_watermark_words_";
    private static final String KEY_LAST_SUNRISE = "last_sunrise_time";
    private static final String KEY_LAST_SUNSET = "last_sunset_time";
    private static final String KEY_LAST_VERSION_CODE = "last_version_code";
    private static final String KEY_SERVER_VERSION_CODE = "server_version_code";
    private static final String KEY_APP_ACTIVATED = "app_activated";

    /**
     * Static, so it lives as long as the process; only an application context is stored, and that
     * outlives every activity.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Null clears the stored context, after which the getters return their defaults again.
        GlobalConfig.context = context == null ? null : context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static int getInt(String key) {
        SharedPreferences prefs = prefs();
        // A missing key and a missing context both read as 0, so callers cannot tell an unset
        // value from a stored 0.
        return prefs == null ? 0 : prefs.getInt(key, 0);
    }

    private static void putInt(String key, int value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // commit() writes synchronously and returns after the file is written; its success
            // result is ignored.
            prefs.edit().putInt(key, value).commit();
        }
    }

    private static String getString(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    private static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).commit();
        }
    }

    private static boolean getBoolean(String key) {
        SharedPreferences prefs = prefs();
        // Short-circuits: a missing context gives false without opening any preferences.
        return prefs != null && prefs.getBoolean(key, false);
    }

    private static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).commit();
        }
    }

    /** Degrees added to the front camera's preview. */
    public static int getFrontCameraRotate() {
        return getInt(KEY_FRONT_CAMERA_ROTATE);
    }

    public static int getBackCameraRotate() {
        return getInt(KEY_BACK_CAMERA_ROTATE);
    }

    /** Degrees added to photos taken with the front camera. */
    public static int getCaptureFrontPhotoRotate() {
        return getInt(KEY_CAPTURE_FRONT_PHOTO_ROTATE);
    }

    public static int getCaptureBackPhotoRotate() {
        return getInt(KEY_CAPTURE_BACK_PHOTO_ROTATE);
    }

    /**
     * False until it is set, so a fresh install reads as not needing an update.
     */
    public static boolean needUpdateCameraRotation() {
        return getBoolean(KEY_NEED_UPDATE_CAMERA_ROTATION);
    }

    public static void setKeyNeedUpdateCameraRotation(boolean need) {
        putBoolean(KEY_NEED_UPDATE_CAMERA_ROTATION, need);
    }

    /** 1 mutes the camera's sounds. */
    public static int getSilentCode() {
        return getInt(KEY_SILENT);
    }

    /** 1 also keeps the original photo beside the watermarked one. */
    public static int getOriginPicCode() {
        return getInt(KEY_ORIGIN_PIC);
    }

    /** The text the user typed for a watermark key, or null. */
    public static String getCostomizeWatermarkWords(String key) {
        // Null when the key was never customised or no context is set.
        return getString(KEY_WATERMARK_WORDS + key);
    }

    public static void setCostomizeWatermarkWords(String key, String words) {
        putString(KEY_WATERMARK_WORDS + key, words);
    }

    /** "HH:mm", or null before the first fix. */
    public static String getLastSunriseTime() {
        return getString(KEY_LAST_SUNRISE);
    }

    public static void setLastSunriseTime(String time) {
        putString(KEY_LAST_SUNRISE, time);
    }

    public static String getLastSunsetTime() {
        return getString(KEY_LAST_SUNSET);
    }

    public static void setLastSunsetTime(String time) {
        putString(KEY_LAST_SUNSET, time);
    }

    public static void setLastVersionCode(int versionCode) {
        putInt(KEY_LAST_VERSION_CODE, versionCode);
    }

    public static void setServerVersionCode(int versionCode) {
        putInt(KEY_SERVER_VERSION_CODE, versionCode);
    }

    /**
     * False until setKeyAppActivated(true) has been committed, and also whenever no context is
     * set.
     */
    public static boolean isAppActivateReported() {
        return getBoolean(KEY_APP_ACTIVATED);
    }

    public static void setKeyAppActivated(boolean activated) {
        putBoolean(KEY_APP_ACTIVATED, activated);
    }
}
