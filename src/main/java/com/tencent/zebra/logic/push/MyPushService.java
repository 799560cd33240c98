/*
 * Runs a background service that fetches a push message through ProtocolXmlPush and turns a
 * successful reply into a status-bar notification. onCreate sets a repeating alarm whose broadcast
 * carries PushBroadCastReceiver.ACTION_START_FROM_SERVICE, and that receiver calls actionStart on
 * any broadcast it gets. Each start command refreshes the one shared pushRequest and sends it
 * while the app is in the background. The reply comes back through the FeedbackEventListener
 * callbacks, and onResponseFeedbackResult parses its JSON, picks the activity to open from
 * content.operation, posts the notification and reports a statistic.
 */
package com.tencent.zebra.logic.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.demotionsticker.ui.DoubleDemotionFragmentActivity;
import com.tencent.ibg.camera.ui.activity.SupportActivity;
import com.tencent.ibg.logic.protocol.xml.ProtocolXmlBase;
import com.tencent.ibg.logic.protocol.xml.feedback.FeedbackEventListener;
import com.tencent.ibg.logic.push.ProtocolXmlPush;
import com.tencent.mojime.R;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.json.JSONException;
import com.tencent.zebra.util.json.JsonMap;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.util.Locale;

public class MyPushService extends Service implements FeedbackEventListener {

    /**
     * Extra set to true on every intent built by showNotifications so the opened activity can tell
     * it was launched from a push.
     */
    public static final String IS_FROM_NOTIFICATION = "com.tencent.zebra.isFromNotification";
    public static final String INTENT_REAlINTENT = "intent_realintent";
    /**
     * Values matched against content.operation in showNotifications; clearNotification also
     * cancels notification ids 0 through 3 using them.
     */
    private static final int NOTIFICATION_LAUNCHER = 0;
    private static final int NOTIFICATION_SINGLE = 1;
    private static final int NOTIFICATION_DOUBLE = 2;
    private static final int NOTIFICATION_URL = 3;
    public static final String NOTIFICATION_URL_DATA = "notification_url_data";

    private LocalBinder mBinder = new LocalBinder();
    private ProtocolXmlPush pushRequest;
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, the repeat period of the alarm set in onCreate; the
     * product fits in an int before it widens to long.
     */
    private long intervalMillis = 6 * 60 * 60 * 1000; // 6 hours
    private long statisticsMillis = 60 * 1000; // 1 min
    private final String testResponse = "{\"aps\":{\"alert\":\"Test：提示性语句\",\"badge\":\"1\",\"sound\":\"default\"},\"type\":\"1\",\"content\":{\"operation\":\"2\",\"url\":\"http://www.qq.com\"}}";

    @Override
    public void onCreate() {
        // The first alarm fires at once, because the trigger time is the current elapsed time, and
        // then every intervalMillis. ELAPSED_REALTIME does not wake the device, so a due alarm
        // waits until the device is awake. A matching broadcast PendingIntent makes AlarmManager
        // replace the earlier alarm rather than add a second one.
        AlarmManager mAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent mIntent = new Intent();
        mIntent.setAction(PushBroadCastReceiver.ACTION_START_FROM_SERVICE);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, 0);
        long currentTime = SystemClock.elapsedRealtime();
        mAm.setRepeating(AlarmManager.ELAPSED_REALTIME, currentTime, intervalMillis,
                mPendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created on the first start command only and reused afterwards, so the fields set below
        // are overwritten on each start.
        if (pushRequest == null) {
            pushRequest = new ProtocolXmlPush();
        }
        pushRequest.setOpenUdid(DataReport.getInstance().getDevId());
        pushRequest.setCoutry(Locale.getDefault().getCountry());
        pushRequest.setAccountType("None");
        pushRequest.setAppName("mojime");
        pushRequest.addEventHandler(this);
        // The request is sent only while the app is in the background; a start in the foreground
        // just refreshes the request fields.
        if (Util.isOnForeground(this) == false) {
            int offset = 0;
            pushRequest.request(offset);
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public class LocalBinder extends Binder {
        public MyPushService getService() {

            return MyPushService.this;
        }
    }

    public static void actionStart(Context context) {
        try {
            Intent intent = new Intent(context, MyPushService.class);
            // Any exception from startService is printed and swallowed, so broadcast receivers
            // calling this never fail.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearNotification(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFICATION_LAUNCHER);
            manager.cancel(NOTIFICATION_SINGLE);
            manager.cancel(NOTIFICATION_DOUBLE);
            manager.cancel(NOTIFICATION_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(ProtocolXmlBase<?> base) {

    }

    @Override
    public void onFinish(ProtocolXmlBase<?> base) {

    }

    @Override
    public void onResponseFeedbackResult(int errorcode, String errormsg) {
        // Only error code 0 is handled, and the message text is then treated as the push JSON; a
        // JSONException from parsing is logged and dropped.
        if (errorcode == 0) {
            try {
                showNotifications(errormsg);
            } catch (JSONException e) {
                // 格式错误，不处理
                Log.i("pushdebug", "pushmsg syntax error");
            }
        }
    }

    private void showNotifications(String jsonstr) throws JSONException {
        // "aps" and "content" must exist, or a JSONException leaves before anything is shown. Of
        // aps only alert is kept, as the ticker and text, and it defaults to an empty string;
        // badge and sound are read and their values discarded.
        JsonMap map = new JsonMap(jsonstr);
        JsonMap aps = map.getJsonMap("aps");
        String tickerText = "";
        try {
            tickerText = aps.getString("alert");
        } catch (JSONException e) {
            // 键值对不存在
        }
        try {
            aps.getString("badge");
        } catch (JSONException e) {
            // 键值对不存在
        }
        try {
            aps.getString("sound");
        } catch (JSONException e) {
            // 键值对不存在
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        JsonMap content = map.getJsonMap("content");
        int operation = Integer.valueOf(content.getString("operation"));
        Intent intent = new Intent();
        intent.putExtra(IS_FROM_NOTIFICATION, true);
        // Operation 0 opens SupportActivity. Operations 1 and 3 open
        // DoubleDemotionFragmentActivity with isSingle set, and 3 also passes content.url under
        // NOTIFICATION_URL_DATA. Operation 2, as in testResponse, opens the same activity without
        // isSingle.
        if (operation == NOTIFICATION_LAUNCHER) { // up
            intent.setClass(this, SupportActivity.class);
        } else if (operation == NOTIFICATION_SINGLE) { // single
            intent.putExtra("com.tencent.zebra.isSingle", true);
            intent.setClass(this, DoubleDemotionFragmentActivity.class);
        } else if (operation == NOTIFICATION_DOUBLE) { // double
            intent.setClass(this, DoubleDemotionFragmentActivity.class);
        } else if (operation == NOTIFICATION_URL) {
            intent.putExtra("com.tencent.zebra.isSingle", true);
            intent.putExtra(NOTIFICATION_URL_DATA, content.getString("url"));
            intent.setClass(this, DoubleDemotionFragmentActivity.class);
        }

        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent of this kind,
        // so a new notification never reuses the previous one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(this, "MojiMe", tickerText, pendingIntent);

        // The id is always 0, so each new push replaces the notification already shown.
        manager.notify(0, notification);
        pushDataReport();
    }

    private void pushDataReport() {
        // Counts one shown push notification as report event (10, 1).
        ReportInfo pushreportInfo = ReportInfo.create(10, 1);
        DataReport.getInstance().report(pushreportInfo);
    }
}
