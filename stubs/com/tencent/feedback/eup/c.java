/* Stand-in for the crash SDK's entry point (com.tencent.feedback.eup.c), as RqdUtils calls it. It keeps
   the caught throwables it is handed and, once started with d(true), the uncaught ones, each with the
   user id, up to the record limit; b(int) writes up to that many to the log and drops them. Nothing
   leaves the device. */
package com.tencent.feedback.eup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static final String TAG = "CrashReport";
    private static final List<String> records = new ArrayList<String>();
    private static boolean debug;
    private static int maxRecords = 100;
    private static String userId = "";

    private c() {
    }

    /** Debug logging on or off. */
    public static void c(boolean on) {
        debug = on;
    }

    /** Record folder (unused: records stay in memory) and the most records kept. */
    public static void a(String folder, int max) {
        maxRecords = max;
    }

    /** The app's version name. */
    public static String a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Sets up the SDK for this user; d(boolean) then starts catching crashes. */
    public static c a(Context context, String user, boolean merge, String version, boolean query) {
        userId = user;
        return new c();
    }

    public void d(boolean catchCrashes) {
        if (!catchCrashes) {
            return;
        }
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                a(thread, error);
                if (next != null) {
                    next.uncaughtException(thread, error);
                }
            }
        });
    }

    public static void b(String user) {
        userId = user;
    }

    public static void c(String user) {
        userId = user;
    }

    /** Hands on up to count records (to the log) and drops them. */
    public static void b(int count) {
        synchronized (records) {
            while (count-- > 0 && !records.isEmpty()) {
                Log.w(TAG, records.remove(0));
            }
        }
    }

    /** Keeps a record of the throwable. */
    public static void a(Thread thread, Throwable error) {
        String record = userId + " [" + thread.getName() + "] " + Log.getStackTraceString(error);
        synchronized (records) {
            if (records.size() >= maxRecords) {
                records.remove(0);
            }
            records.add(record);
        }
        if (debug) {
            Log.d(TAG, record);
        }
    }
}
