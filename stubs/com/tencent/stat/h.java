/* Stand-in for the stat SDK's event report (com.tencent.stat.h): a(context, event, args) takes the
   event; nothing is kept and nothing leaves the device. */
package com.tencent.stat;

import android.content.Context;

public class h {
    public static void a(Context context, String event, String[] args) {
    }
}
