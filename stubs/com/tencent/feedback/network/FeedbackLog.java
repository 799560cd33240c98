/* Stand-in for the crash SDK's log: each level formats its message (String.format when arguments are given) and
   writes it to the Android log under the tag "rqdp"; bug, log and logFormat are debug-level trace lines. */
package com.tencent.feedback.network;

import android.util.Log;

public class FeedbackLog {
    private static final String TAG = "rqdp";

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void printf(String message, Object... args) {
        debug(message, args);
    }

    public static void bug(String message, Object... args) {
        debug(message, args);
    }

    public static void log(String message) {
        debug(message);
    }

    public static void logFormat(String message, Object... args) {
        debug(message, args);
    }
}
