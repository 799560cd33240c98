/*
 * Drives the app's push paths end to end under Robolectric. A message is queued on one of the
 * Host's loopback servers, and the matching service is built and started. Then waitForNotification
 * settles the Host until the NotificationManager shadow holds the expected id. The saved intent
 * behind the notification's content PendingIntent is then checked, or launched, to prove which
 * screen it opens and with which extras. Singletons such as DataManager keep state from one test
 * to the next, so the cold-start test releases them first. One test instead stops the push server
 * and watches the alarm shadow for the next poll.
 */
package com.tencent.zebra.logic.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.tencent.demotionsticker.ui.DoubleDemotionFragmentActivity;
import com.tencent.ibg.camera.ui.activity.MajorActivity;
import com.tencent.ibg.camera.ui.activity.WatermarkCameraActivity;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.mojime.R;
import com.tencent.mojime.start.Host;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.VersionManager;
import com.tencent.zebra.logic.servermanager.PushService;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.preset.LocalPreData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A push message held by a push server becomes a notification that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private Host host;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own Host, and tearDown stops it so nothing it started carries into
        // the next test.
        host = new Host(null);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The sids the watermark lists hold for the category tid, in their order, read from their copies. */
    private static List<String> listed(String tid) {
        List<String> sids = new ArrayList<String>();
        // The lookup may return null; the loop guard treats that the same as an empty list.
        List<WatermarkItem> items = DataManager.getInstance().getLocalWmItemsByTid(tid);
        for (int i = 0; items != null && i < items.size(); i++) {
            // Only items whose resource path lies under STORY_CAM_DIR2 are counted, so a category
            // lists a watermark only once its copy is there.
            if (items.get(i).getResPath().startsWith(DataManager.STORY_CAM_DIR2)) {
                sids.add(items.get(i).getSid());
            }
        }
        return sids;
    }

    @Test
    public void theWatermarkCameraOpenedColdFromAPushListsEveryPresetWatermark() throws Exception {
        // nothing opened by an earlier test: the camera is the first screen of the process
        WatermarkDataManager.getInstance().release();
        // Releasing the three singletons makes the camera start as if in a fresh process; without
        // it, data loaded by earlier tests could already fill the lists.
        DataManager.getInstance().destroy();
        VersionManager.getInstance().release();
        Host.addBackCamera();
        // External storage is reported as mounted, and its directory gets StatFs block counts, so
        // code that checks the storage state or its free space sees a usable card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // As the jce test shows, the arguments become the stored push version 3, the "mode" extra
        // 0 and the "wmId" extra.
        host.pushServer.addMessage(3, 0, "weatherBig", "", "");
        Robolectric.buildService(PushService.class, new Intent(context, PushService.class)).create().startCommand(0, 1);
        // If no notification appears, waitForNotification returns null and this line throws, so
        // the test then ends with an exception rather than an assertion failure.
        Intent opens = shadowOf(waitForNotification(PushService.TYPE_SINGLE).contentIntent).getSavedIntent();

        // setup() runs create, start and resume with the intent the notification would deliver, so
        // the camera opens cold from the push.
        ActivityController<WatermarkCameraActivity> controller = Robolectric.buildActivity(WatermarkCameraActivity.class, opens).setup();
        WatermarkCameraActivity camera = controller.get();
        // The presets are copied out of the assets on a worker, one folder after another.
        List<List<String>> presets = new ArrayList<List<String>>();
        List<List<String>> lists = new ArrayList<List<String>>();
        // presets[i] is the expected sid list for CATEGORY_IDS[i], which relies on MARK_NAMES
        // following the same order.
        for (int i = 0; i < LocalPreData.CATEGORY_IDS.length; i++) {
            presets.add(Arrays.asList(LocalPreData.MARK_NAMES[i]));
        }
        // Up to 20 settle rounds, rebuilding every list each round and stopping as soon as they
        // match; if they never match, the assertEquals below reports the last partial state.
        for (int i = 0; i < 20 && !lists.equals(presets); i++) {
            host.settle();
            lists.clear();
            for (String tid : LocalPreData.CATEGORY_IDS) {
                lists.add(listed(tid));
            }
        }

        // The camera's list shows one row per category, whatever the copy progress.
        assertEquals(LocalPreData.CATEGORY_IDS.length,
                ((WaterMarkListView) camera.findViewById(R.id.watermark_rotatableListView)).getAdapter().getCount());
        assertEquals(presets, lists);
        // The lifecycle is ended so the camera does not stay resumed into later tests.
        controller.pause().stop().destroy();
    }

    /**
     * Settles the Host up to 100 times, checking after each round; it returns null when no
     * notification with this id ever shows up.
     */
    private Notification waitForNotification(int id) throws InterruptedException {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100; i++) {
            host.settle();
            Notification notification = shadowOf(manager).getNotification(id);
            if (notification != null) {
                return notification;
            }
        }
        return null;
    }

    private void inTheBackground() {
        // Makes ActivityManager report this package's only running process as
        // IMPORTANCE_BACKGROUND; the xml tests call it before starting MyPushService.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
    }

    @Test
    public void xmlPushInTheBackgroundOpensTheTwoPersonScreen() throws Exception {
        inTheBackground();
        // Per the asserts below, the "alert" text becomes the ticker and operation "2" selects
        // DoubleDemotionFragmentActivity.
        host.xmlServer.addMessage("mojime", "", "{\"aps\":{\"alert\":\"New stickers for two\"},"
                + "\"content\":{\"operation\":\"2\"}}");

        Robolectric.buildService(MyPushService.class, new Intent(context, MyPushService.class)).create().startCommand(0, 1);
        // xml pushes post under id 0, while jce pushes use PushService.TYPE_SINGLE.
        Notification notification = waitForNotification(0);

        assertNotNull(notification);
        assertEquals("New stickers for two", notification.tickerText.toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DoubleDemotionFragmentActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra(MyPushService.IS_FROM_NOTIFICATION, false));
    }

    @Test
    public void jcePushOpensTheWatermarkCameraOnItsWatermark() throws Exception {
        host.pushServer.addMessage(3, 0, "wm_time_place", "", "");

        Robolectric.buildService(PushService.class, new Intent(context, PushService.class)).create().startCommand(0, 1);
        Notification notification = waitForNotification(PushService.TYPE_SINGLE);

        assertNotNull(notification);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WatermarkCameraActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(PushService.TYPE_SINGLE, opens.getIntExtra(PushService.EXTRA_NOTIFICATION_REQUEST, -1));
        assertEquals(0, opens.getIntExtra("mode", -1));
        assertEquals("wm_time_place", opens.getStringExtra("wmId"));
        // The first addMessage argument, 3, must have been written as prefs_push_version; the
        // default of 0 would show it never was.
        assertEquals(3, context.getSharedPreferences("prefs_versions", 0).getInt("prefs_push_version", 0));
    }

    @Test
    public void failedPushRequestStillSchedulesTheNextPoll() throws Exception {
        // polling goes on after a request that gets no answer
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With the server stopped, the push request gets no answer.
        host.pushServer.stop();

        Robolectric.buildService(PushService.class, new Intent(context, PushService.class)).create().startCommand(0, 1);
        boolean scheduled = false;
        // Uses real sleeps rather than host.settle, polling every 20 ms for up to 250 rounds,
        // about 5 s; the |= keeps a match once any alarm's saved action equals ACTION_GET_PUSH.
        for (int i = 0; i < 250 && !scheduled; i++) {
            Thread.sleep(20);
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                scheduled |= PushService.ACTION_GET_PUSH.equals(shadowOf(alarm.operation).getSavedIntent().getAction());
            }
        }

        assertTrue("no " + PushService.ACTION_GET_PUSH + " alarm", scheduled);
    }

    @Test
    public void xmlPushOfTheLauncherOpensTheHomeScreenWhichReportsTheNotification() throws Exception {
        inTheBackground();
        // Operation "0" here is expected to lead to MajorActivity rather than a content screen.
        host.xmlServer.addMessage("mojime", "", "{\"aps\":{\"alert\":\"Come back\"},\"content\":{\"operation\":\"0\"}}");
        Robolectric.buildService(MyPushService.class, new Intent(context, MyPushService.class)).create().startCommand(0, 1);
        Notification notification = waitForNotification(0);
        // a later run of this version (no guide); no home screen of an earlier test counts as running
        context.getSharedPreferences("setting_infos", 0).edit().putBoolean("first_run", false)
                .putString("version_name", QPUtil.getAppVersionName(context)).commit();
        MajorActivity.activityRunning = false;

        // host.run launches the notification's saved intent, and the screen it returns must be
        // MajorActivity.
        assertEquals(MajorActivity.class, host.run(shadowOf(notification.contentIntent).getSavedIntent()).getClass());
        // Only the arrival of a report is checked; its fields are not inspected.
        Map<String, String> report = host.awaitReport(5, 70);
        assertNotNull(report);
    }
}
