/*
 * Starts PushService for every broadcast this receiver gets, logging first; the action is not
 * checked, so boot completion and any other delivered broadcast behave the same.
 */
package com.tencent.zebra.logic.servermanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 开机或者其他方式启动push service
 */
public class BootBroadCastReceiver extends BroadcastReceiver {

    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    private static final String PUSH_SERVICE_CLASS_NAME = "com.tencent.zebra.logic.servermanager.PushService";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("datareport", "service start");
        // Passes the application context, which outlives this short receiver call.
        PushService.actionStart(context.getApplicationContext());
    }

}
