/* Stand-in for the stat SDK's entry: page views timed from onResume to onPause, and batches of stored events
   handed over for sending. Nothing leaves the device: page views and batches are kept in memory and each batch
   is answered as sent. */
package com.tencent.stat;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    static final List<String> pageViews = new ArrayList<String>();
    static final List<List<String>> sentBatches = new ArrayList<List<String>>();
    private static long resumedAt;

    public static synchronized void onResume(Context context) {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static synchronized void onPause(Context context) {
        pageViews.add(context.getClass().getName() + ":" + (SystemClock.elapsedRealtime() - resumedAt));
    }

    static synchronized void send(List<String> events, SendCallback callback) {
        sentBatches.add(events);
        callback.onSuccess();
    }
}
