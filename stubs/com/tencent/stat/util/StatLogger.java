/* Stand-in for the stat SDK's logger (the type StatUtil.getLogger() gives and StatStore.logger holds): writes what
   it is handed to the Android log under the tag "MtaSDK". */
package com.tencent.stat.util;

import android.util.Log;

public class StatLogger {
    public void error(Throwable e) {
        Log.e("MtaSDK", "", e);
    }

    public void logThrowable(Throwable e) {
        error(e);
    }
}
