/* Stand-in for the crash SDK's app helper: the package name of the app. */
package com.tencent.feedback.network;

import android.content.Context;

public class AppUtil {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
