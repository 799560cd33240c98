/* Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): c(key) keeps the
   developer key, a(context) counts the launches it is told of; nothing is sent anywhere. */
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static String devKey;
    private static int launches;

    /** Sets the developer key the launches would be reported under. */
    public static synchronized void c(String key) {
        devKey = key;
    }

    /** Notes one launch of the app; without a developer key there is nothing to note it under. */
    public static synchronized void a(Context context) {
        if (devKey != null && context != null) {
            launches++;
        }
    }
}
