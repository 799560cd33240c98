/*
 * Keeps a background service alive on one-shot alarms that fetch a watermark push from the server
 * every 6 hours and send pending data reports every hour. The first start, or a restart with a
 * null intent, fetches a push at once and starts a data report 5 seconds later. Later starts come
 * from alarms whose action picks the task in startTask. A push fetch encodes a request and posts
 * it on a new thread, and responseListener decodes the reply, stores the server's push version for
 * the next request and shows a notification that opens WatermarkCameraActivity. Every path ends by
 * rearming its own alarm through scheduleKeepAlive, which is what keeps both cycles running.
 */
package com.tencent.zebra.logic.servermanager;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import WMDBClientInterface.stAndroidPush;
import WMDBClientInterface.stWMDBAndroidPushReq;
import WMDBClientInterface.stWMDBAndroidPushRsp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.qq.a.a.c;
import com.qq.a.a.f;
import com.tencent.ibg.camera.ui.activity.WatermarkCameraActivity;
import com.tencent.mojime.R;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.download.HttpRequestTask;
import com.tencent.zebra.util.download.JceUtils;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

public class PushService extends Service {

    /**
     * Action of alarm intents that trigger a push fetch in startTask.
     */
    public static final String ACTION_GET_PUSH = "com.tencent.zebra.getPush";

    /** 定时闹铃: 打点上报 */
    private static final String ACTION_DATA_REPORT = "com.tencent.zebra.dataReport";

    /**
     * Extra carrying the notification type into WatermarkCameraActivity; the same value is the
     * notification id and the PendingIntent request code in updateStatusBar.
     */
    public static final String EXTRA_NOTIFICATION_REQUEST = "notification_request";
    public static final int TYPE_LAUNCHER = 0;
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_DOUBLE = 1;
    public static final int TYPE_URL = 2;

    private static final boolean DEBUG = false;
    private static final String TAG = PushService.class.getSimpleName();

    /** 获取push间隔6h */
    private static final long PUSH_INTERVAL_MILLIS = 6 * 60 * 60 * 1000;
    /**
     * Each 6-hour interval is 21,600,000 ms.
     */
    private static final long ANNIVERSARY_INTERVAL_MILLIS = 6 * 60 * 60 * 1000;
    private static final long DEFAULT_INTERVAL_MILLIS = 6 * 60 * 60 * 1000;

    /** 上报间隔1h */
    private static final long DATA_REPORT_INTERVAL_MILLIS = 60 * 60 * 1000;
    /**
     * Set in onCreate, so getInstance returns null until the service has been created.
     */
    private static PushService mInstance;

    private int mAppVersionCode;
    private String mImei;

    public static PushService getInstance() {
        return mInstance;
    }

    public static void actionStart(Context context) {
        FileLogger.debug(TAG, "[actionStart] + Begin");
        try {
            Intent intent = new Intent(context, PushService.class);
            // Any exception from startService is printed and swallowed, so the boot receiver never
            // fails.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileLogger.debug(TAG, "[actionStart] + Begin");
    }

    public static void clearNotifications(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels ids 1 and 2, the values updateStatusBar uses as notification ids when given
            // TYPE_SINGLE or TYPE_URL.
            manager.cancel(TYPE_SINGLE);
            manager.cancel(TYPE_URL);
            FileLogger.debug(TAG, "[clearNotification] + End");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LocalBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public PushService getService() {
            return PushService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        FileLogger.debug(TAG, "[onBind] ...");
        return mBinder;
    }

    @Override
    public void onCreate() {
        FileLogger.debug(TAG, "[onCreate] + Begin");
        super.onCreate();
        // onCreate runs before any onStartCommand, so the listener and both preference files are
        // ready before startTask can use them.
        initResponseListener();
        mInstance = this;
        mAppVersionCode = QPUtil.getAppVersionCode(this);
        mImei = QPUtil.getImei(this);
        dataPrefs = getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
        versionPrefs = getSharedPreferences("prefs_versions", Context.MODE_PRIVATE);
        FileLogger.debug(TAG, "[onCreate] + End");
    }

    @Override
    public void onDestroy() {
        FileLogger.debug(TAG, "[onDestroy] + Begin");
        super.onDestroy();
        FileLogger.debug(TAG, "[onDestroy] + End");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        FileLogger.debug(TAG, "[onUnbind] ...");
        return super.onUnbind(intent);
    }

    /**
     * True only until the first onStartCommand of this service instance.
     */
    private boolean mFirstStarted = true;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLogger.debug(TAG, "[onStartCommand] startId = " + startId
                + ", mFirstStarted = " + mFirstStarted + ", intent = " + intent);
        // A null intent comes from the system restarting this START_STICKY service, and it is
        // treated like a first start, so the whole schedule is rebuilt. Alarm starts carry an
        // action and go straight to startTask.
        if (mFirstStarted || intent == null) {
            scheduleTasks();
            mFirstStarted = false;
        } else {
            startTaskDefault(intent.getAction());
        }
        return START_STICKY;
    }

    private ResponseListener responseListener;

    private void initResponseListener() {
        responseListener = new ResponseListener() {
            @Override
            public void onGetResponseSucceed(String response, int code) {
                /** no-op */
            }

            @Override
            public void onGetResponseSucceed(byte[] response, int code) {
                // The finally block rearms the push alarm on every path, including the early
                // returns and exceptions, so one bad response never ends the 6-hour polling.
                try {
                    if (response == null || response.length == 0) {
                        FileLogger.error(TAG, "[onGetResponseSucceed] push response is empty");
                        return;
                    }
                    FileLogger.verbose(TAG, "[onGetResponseSucceed] push response, code = " + code
                            + ", response length = " + response.length);
                    f decoder = new f();
                    ((c) decoder).a("UTF-8");
                    decoder.a(response);
                    stRspHeader respHeader = (stRspHeader) decoder
                            .d("stRspHeader");
                    // The header must be present with iRet 0; otherwise nothing is shown.
                    if (respHeader == null || respHeader.iRet != 0) {
                        FileLogger.error(TAG,
                                "[onGetResponseSucceed] push response got header empty");
                        return;
                    }
                    stWMDBAndroidPushRsp pushResp = (stWMDBAndroidPushRsp) decoder
                            .d("stWMDBAndroidPushRsp");
                    // A negative retAndroidPush is treated as an error and 0 shows nothing; only 1
                    // shows a notification.
                    if (pushResp == null || pushResp.retAndroidPush < 0) {
                        FileLogger.error(TAG,
                                "[onGetResponseSucceed] push response got rsp is null or rsp.retAndroidPush has exception");
                        return;
                    }
                    if (pushResp.retAndroidPush == 1) {
                        stAndroidPush androidPush = pushResp.androidPush;

                        // The version is saved before the notification is built, so the next
                        // request carries it even if building the notification throws.
                        PushService.this.setPushVersion(pushResp.curPushVersion);
                        Bundle extras = new Bundle();
                        FileLogger.debug(TAG,
                                "[onGetResponseSucceed] got push data, mode = "
                                        + androidPush.mode + ", wmId = "
                                        + androidPush.wmId + ", keyname = "
                                        + androidPush.keyname
                                        + ", sceneId = "
                                        + androidPush.sceneId);
                        extras.putInt("mode", androidPush.mode);
                        extras.putString("wmId", androidPush.wmId);
                        extras.putString("keyname", androidPush.keyname);
                        extras.putString("sceneId", androidPush.sceneId);
                        // Posted with flag TYPE_SINGLE (1), so each new push replaces the previous
                        // one, and mode, wmId, keyname and sceneId reach the activity as extras.
                        updateStatusBar(getString(R.string.push_watermark_ticker), getString(R.string.app_name),
                                getString(R.string.push_watermark_ticker), TYPE_SINGLE, extras);

                        /*
                         * Push日志 打点上报
                         */
                        ReportInfo pushreportInfo = ReportInfo.create(10, 1);
                        DataReport.getInstance().report(pushreportInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 解析结束-开始下次定时闹钟
                    scheduleKeepAlive(ACTION_GET_PUSH);
                }
            }

            @Override
            public void onGetResponseFailed(Exception e, int statusCode) {
                // A failed request also rearms the push alarm, so polling resumes 6 hours later.
                scheduleKeepAlive(ACTION_GET_PUSH);
                e.printStackTrace();
            }

            @Override
            public void onCloseReaderFailed(Exception e) {
                e.printStackTrace();
            }

        };
    }

    SharedPreferences dataPrefs;
    SharedPreferences versionPrefs;

    private void setPushVersion(final int version) {
        FileLogger.debug(TAG, "[setPushVersion] Put version = " + version);
        // commit writes synchronously on the calling thread, which is the HTTP thread when called
        // from responseListener.
        versionPrefs.edit().putInt("prefs_push_version", version).commit();
    }

    private int getPushVersion() {
        // Returns 0 when no version has been stored yet.
        int version = versionPrefs.getInt("prefs_push_version", 0);
        FileLogger.debug(TAG, "[getPushVersion] Get Version = " + version);
        return version;
    }

    private NotificationManager mNotificationManager;

    private void updateStatusBar(String tickerText, String title,
            String content, int flag, Bundle extras) {
        FileLogger.debug(TAG, "[updateStatusBar] + Begin");
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        final long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.ic_launcher,
                tickerText, when);
        // FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Context context = this;

        Intent notificationIntent = new Intent(context,
                WatermarkCameraActivity.class);
        if (extras != null) {
            notificationIntent.putExtras(extras);
        }
        // Please notice requeset code
        notificationIntent.putExtra(EXTRA_NOTIFICATION_REQUEST, flag);
        FileLogger.debug(TAG, "[updateStatusBar] extras = " + extras);
        // Using flag as the request code keeps PendingIntents of different types apart.
        // FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent with the same
        // code, so a tap opens the latest push.
        PendingIntent contentIntent = PendingIntent.getActivity(context, flag,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, content, contentIntent);
        notification.icon = R.drawable.ic_launcher;
        // The notification id equals flag, so a second notification of the same type replaces the
        // first.
        mNotificationManager.notify(flag, notification);
    }

    private void scheduleTasks() {
        // The push fetch runs at once. The Handler is made on the thread running onStartCommand,
        // the main thread, so the data report runs there 5000 ms later.
        startTaskDefault(ACTION_GET_PUSH);
        // 延迟5s启动
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startTaskDefault(ACTION_DATA_REPORT);
            }
        }, 5000);
    }

    public void startTask(String action, boolean isForce) {

        // An empty or null action cannot be routed, so only the push alarm is rearmed.
        if (TextUtils.isEmpty(action)) {
            FileLogger
                    .error(TAG, "[startTask]---------- action string is null");
            scheduleKeepAlive(ACTION_GET_PUSH);
        } else if (ACTION_GET_PUSH.equals(action)) {
            Log.d(TAG, "[startTask]---------- ACTION_GET_PUSH");
            // The foreground skip applies only when isForce is true; startTaskDefault passes
            // false, so alarm-driven fetches go out even while the app is in the foreground.
            if (Util.isOnForeground(this) && isForce) {
                // 前台则不获取
                scheduleKeepAlive(ACTION_GET_PUSH);
            } else {
                // 构造push请求
                if (GlobalConfig.getContext() == null) {
                    // Sets GlobalConfig's context to this service when no context has been set
                    // yet.
                    GlobalConfig.setContext(this);
                }
                stReqHeader header = JceUtils.buildHeader(
                        "WatermarkDB",
                        "WMDBAndroidPush",
                        String.valueOf(mAppVersionCode), mImei);
                stWMDBAndroidPushReq mMainRequest = new stWMDBAndroidPushReq();
                // 最新版本号
                int version = getPushVersion();
                // 下次版本-1
                mMainRequest.pushVersion = isForce == true && version != 0
                        && --version < 0 ? 0 : version;
                // Both default to an empty string when no location has been chosen.
                final String province = dataPrefs.getString("last_chosen_location_province", "");
                final String city = dataPrefs.getString("last_chosen_location_name", "");
                mMainRequest.province = province;
                mMainRequest.city = city;
                mMainRequest.country = DataReport.getInstance().getLBSCountry();
                Log.d("LBSCountry", mMainRequest.country);
                // The request is built in an f instance with the same two names given to
                // JceUtils.buildHeader, the UTF-8 charset, and then the header and request stored
                // under their type names; the bytes returned by f() become the HTTP body.
                f encoder = new f();
                encoder.f("WatermarkDB");
                encoder.g("WMDBAndroidPush");
                ((c) encoder).a("UTF-8");
                encoder.a("stReqHeader", header);
                encoder.a("stWMDBAndroidPushReq",
                        mMainRequest);
                byte[] data = encoder.f();
                final String url = AddressUtil.ANDROID_PUSH_URL;
                Log.d(TAG, "[startTask] new thread to get push bebgin");
                // Each fetch runs on its own new thread, and responseListener's callbacks run
                // there, off the main thread.
                Thread httpTask = new Thread(new HttpRequestTask(
                        url, responseListener, data));
                httpTask.start();
            }
        } else if (ACTION_DATA_REPORT.equals(action)) {
            FileLogger.debug("startTask", "---------- Action Data Report");

            // 单次打点上报
            if (DataReport.getInstance().canStartReport()) {
                Log.i("datareport", "datareport");
                DataReport.getInstance().sendReport();
            }
            // 重新闹铃准备
            scheduleKeepAlive(ACTION_DATA_REPORT);
        } else {
            // Any unknown action falls back to rearming the push alarm.
            scheduleKeepAlive(ACTION_GET_PUSH);
        }
    }

    private void startTaskDefault(String action) {
        startTask(action, false);
    }

    private static final String ACTION_ANNIVERSARY = "com.tencent.zebra.anniversary";

    private void scheduleKeepAlive(String action) {
        // 闹氓上一次请求的时刻。这使得该时刻延期一个间隔，然后启动服务。
        FileLogger.debug(TAG, "[startKeepAlives] action = " + action);
        try {
            // Maps the action to its interval; an action with no match keeps 0, and the check
            // below turns 0 into the 6-hour default.
            long interval = 0;
            if (ACTION_GET_PUSH.equals(action)) {
                interval = PUSH_INTERVAL_MILLIS;
            } else if (ACTION_ANNIVERSARY.equals(action)) {
                interval = ANNIVERSARY_INTERVAL_MILLIS;
            } else if (ACTION_DATA_REPORT.equals(action)) {
                interval = DATA_REPORT_INTERVAL_MILLIS;
            }

            if (interval <= 0) {
                interval = DEFAULT_INTERVAL_MILLIS;
            }

            Intent mIntent = new Intent();
            mIntent.setClass(this, PushService.class);
            mIntent.setAction(action);
            // PendingIntents are told apart by their intent's action, so the push alarm and the
            // report alarm stay separate, and each set replaces only the pending alarm with the
            // same action.
            PendingIntent mPendingIntent = PendingIntent.getService(this, 0, mIntent, 0);
            AlarmManager mAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at the wall-clock time, and a one-shot set fires once,
            // so every task must call this again. For example, a report at 10:00 schedules the
            // next one for 11:00.
            mAm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, mPendingIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
