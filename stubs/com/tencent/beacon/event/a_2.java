/* Stand-in for the beacon SDK's user-action report (com.tencent.beacon.event.a_2): a(context) starts
   it for the app; a(name, success, elapsed, size, params, realTime) keeps the event in memory;
   nothing leaves the device. */
package com.tencent.beacon.event;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
    private static Context appContext;

    public static synchronized void a(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized boolean a(String name, boolean success, long elapsed, long size,
            Map<String, String> params, boolean realTime) {
        Map<String, String> event = params != null ? new HashMap<String, String>(params) : new HashMap<String, String>();
        event.put("name", name);
        event.put("success", String.valueOf(success));
        event.put("elapsed", String.valueOf(elapsed));
        event.put("size", String.valueOf(size));
        return events.add(event);
    }
}
