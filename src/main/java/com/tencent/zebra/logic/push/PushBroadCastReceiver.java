/*
 * Starts MyPushService through actionStart for every broadcast this receiver gets, without
 * checking the action, so boot, unlock and the service's own alarm all behave alike.
 */
package com.tencent.zebra.logic.push;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.plugin.MMPluginOAuth;

public class PushBroadCastReceiver extends MMPluginOAuth.Receiver {

    // 系统启动
    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    private static final String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";

    /**
     * Action of the repeating alarm that MyPushService.onCreate sets.
     */
    public static final String ACTION_START_FROM_SERVICE = "com.tencent.zebra.startFromService";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Passes the application context, which outlives this short receiver call.
        MyPushService.actionStart(context.getApplicationContext());

    }

}
