/* Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): c(key) takes the
   developer key and a(context) a launch; nothing is kept or sent anywhere. */
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    /** Sets the developer key the launches would be reported under. */
    public static void c(String key) {
    }

    /** Notes one launch of the app (nothing is reported). */
    public static void a(Context context) {
    }
}
