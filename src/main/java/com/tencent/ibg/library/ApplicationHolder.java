/*
 * Static holder, shared by the whole process, for the Application instance and a process name
 * string.
 */
package com.tencent.ibg.library;

import android.app.Application;

public class ApplicationHolder {

    public static final String TAG = "ApplicationHolder";

    private static Application application = null;

    private static String processName = null;

    /**
     * 获取全局 ApplicationContext
     * @return
     */
    public static Application getApplication() {
        // Fails fast with NullPointerException until setApplication has received a non-null
        // application.
        if (null == application) {
            throw new NullPointerException("application is null.");
        }
        return application;
    }

    /**
     * 设置 application
     * @param app
     */
    public static void setApplication(Application app) {
        // Null is ignored, so once set the application can be replaced but never cleared.
        if (null == app) {
            return;
        }
        if (application != app) {
            application = app;
        }
    }

    public static String getProcessName() {
        return processName;
    }

    public static void setProcessName(String processName) {
        ApplicationHolder.processName = processName;
    }
}
