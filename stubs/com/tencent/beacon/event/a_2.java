/* Stand-in for the beacon SDK's user-action report (com.tencent.beacon.event.a_2): a(context) starts
   it for the app; a(name, success, elapsed, size, params, realTime) takes the event, keeps and sends
   nothing, and so answers false (not reported). */
package com.tencent.beacon.event;

import android.content.Context;

import java.util.Map;

public class a_2 {
    public static void a(Context context) {
    }

    public static boolean a(String name, boolean success, long elapsed, long size,
            Map<String, String> params, boolean realTime) {
        return false;
    }
}
