/* Stand-in for the stat SDK's event report (com.tencent.stat.h): a(context, event, args) keeps the
   event with its arguments in memory; nothing leaves the device. */
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class h {
    private static final List<String> events = new ArrayList<String>();

    public static synchronized void a(Context context, String event, String[] args) {
        events.add(event + (args != null ? Arrays.toString(args) : ""));
    }
}
