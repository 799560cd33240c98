/* Stand-in for the crash SDK's entry point (com.tencent.feedback.eup.c), as RqdUtils calls it. It keeps
   the caught throwables it is handed and, once started with d(true), the uncaught ones, each with the
   user id, up to the record limit, and hands each on at once, on a thread of its own: b(int) gives up
   to that many records to the SDK's UploadImp as one RQDCrash upload and drops them once it is taken
   (while the upload strategy names no server, UploadImp sends nothing and they stay kept). */
package com.tencent.feedback.eup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.feedback.network.FeedbackUtil;
import com.tencent.feedback.network.ProductInfo;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.UploadImp;

import common.RequestPackage;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static final String TAG = "CrashReport";
    private static final List<String> records = new ArrayList<String>();
    private static boolean debug;
    private static int maxRecords = 100;
    private static String userId = "";
    private static Context context;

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
        c.context = context.getApplicationContext();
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

    /** Hands up to count records on to UploadImp as one upload; they are dropped once it is taken. */
    public static synchronized void b(int count) {
        final List<String> sent;
        synchronized (records) {
            sent = new ArrayList<String>(records.subList(0, Math.min(count, records.size())));
        }
        if (sent.isEmpty() || context == null) {
            return;
        }
        final byte[] data = TextUtils.join("\n", sent).getBytes();
        UploadImp.getInstance(context).upload(new AbstractUploadDatas() {
            @Override
            public UploadDataType getType() {
                return UploadDataType.RQDCrash;
            }

            @Override
            public RequestPackage getRequestPackage(boolean encode) {
                return FeedbackUtil.buildRequest(1, ProductInfo.getInstance(), data, -1, -1);
            }

            @Override
            public void onUploadDone(boolean succeeded) {
                if (succeeded) {
                    synchronized (records) {
                        records.removeAll(sent);
                    }
                }
            }
        }, null, null);
    }

    /** Keeps a record of the throwable and hands the records kept on. */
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                b(maxRecords);
            }
        }).start();
    }
}
