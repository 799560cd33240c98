/* Stand-in for the stat SDK's entry: told of page views (onResume, onPause) and handed batches of stored events
   for sending. Nothing leaves the device: page views are not kept, and each batch is answered as sent. */
package com.tencent.stat;

import android.content.Context;

import java.util.List;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    static synchronized void send(List<String> events, SendCallback callback) {
        callback.onSuccess();
    }
}
