/*
 * Robolectric tests drive CameraActivity through a shared Host, which starts the activity, runs
 * its pending work with settle(), and records the stat reports its report server receives. setUp
 * resets the first-run flag, a back camera, mounted storage with free room, and two singletons, so
 * each test starts as a later run with no watermark chosen. tearDown then waits for the screen's
 * start work to pick a watermark before stopping the host. Each test starts the screen with an
 * intent, acts on its views or camera, and feeds results back through ShadowActivity. It then
 * settles until the view or stored record it expects appears.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.android.camera_sdk.CameraDeviceManager;
import com.tencent.component.image.ImageUtil;
import com.tencent.ibg.camera.ui.activity.WatermarkCameraActivityTest;
import com.tencent.mojime.R;
import com.tencent.mojime.start.Host;
import com.tencent.stat.StatConfig;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.ui.share.SaveShareActivity;
import com.tencent.zebra.util.data.preset.LocalPreData;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The older camera screen started from its intents: shooting, a deep-linked watermark, a gallery
 * photo, the launch report of a first run.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Made anew in each setUp and stopped in tearDown; the helpers below share its settle(), its
     * report server and its file server.
     */
    private Host host;
    private Context context;

    @Before
    public void setUp() throws Exception {
        host = new Host(null);
        Host.pauseFrames();
        context = RuntimeEnvironment.getApplication();
        // a later run: no first-run guide
        context.getSharedPreferences("setting_infos", 0).edit().putBoolean("first_run", false).commit();
        Host.addBackCamera();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 total, free and available blocks for the external storage path, so any
        // free-space check on that path sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // no watermark chosen and no catalogue opened by an earlier test
        WatermarkDataManager.getInstance().release();
        DataManager.getInstance().destroy();
    }

    @After
    public void tearDown() throws Exception {
        // the screen's start thread picks a watermark last: let it, so it can't pick one in the next test
        long end = System.currentTimeMillis() + 10000;
        // The loop ends when a template id is set or after ten seconds, and it never fails on
        // timeout, so a test whose screen picks none still tears down.
        while (TextUtils.isEmpty(WatermarkDataManager.getInstance().getTemplateId()) && System.currentTimeMillis() < end) {
            host.settle();
        }
        host.stop();
        DataManager.getInstance().destroy();
    }

    private CameraActivity start(Intent intent) throws Exception {
        // setClass keeps the caller's action and data but points the intent at CameraActivity; the
        // cast relies on host.start returning the activity it launched.
        return (CameraActivity) host.start(intent.setClass(context, CameraActivity.class));
    }

    @Test
    public void startedWithMainShowsItsShootingScreen() throws Exception {
        CameraActivity camera = start(new Intent(Intent.ACTION_MAIN));
        assertFalse(camera.isFinishing());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.shutter_button).getVisibility());
        // assertSame checks identity: the photo module must refer to this very activity, not
        // merely an equal one.
        assertSame(camera, ((PhotoModule) camera.cameraModule).activity);
        assertFalse(camera.isInCaptureState());
    }

    @Test
    public void nicknameTapOpensItsEditor() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // Runs the static nickname check from WatermarkCameraActivityTest once this screen has
        // been started.
        WatermarkCameraActivityTest.nicknameIsEditedThroughItsEditor();
    }

    /** A first run on the front camera, last chosen. */
    private void startFirstRunOnTheFrontCamera() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Adds camera id 1 facing front beside the back camera from setUp, so the id "1" stored
        // below names it.
        ShadowCamera.addCameraInfo(1, front);
        // the device's cameras are read once: have them read again
        Field instance = CameraDeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The static field is cleared through reflection; passing null as the target works because
        // the field is static.
        instance.set(null, null);
        // The camera id is kept as the string "1" in the package's default preferences file, under
        // CameraSettings.KEY_CAMERA_ID.
        context.getSharedPreferences(context.getPackageName() + "_preferences", 0).edit()
                .putString(CameraSettings.KEY_CAMERA_ID, "1").commit();
        // Setting first_run to true overrides the false written in setUp, so this start takes the
        // first-run path.
        context.getSharedPreferences("setting_infos", 0).edit().putBoolean("first_run", true).commit();
        start(new Intent(Intent.ACTION_MAIN));
    }

    private void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first settle, so one that is already true returns at
        // once.
        while (!condition.call()) {
            // After ten seconds of polling, this fails the test with "timed out" instead of
            // looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.settle();
        }
    }

    /** Whether the stat server has been sent the launch event. */
    private boolean launchReported() {
        // Iterates under the report server's monitor, so a writer holding the same lock can't
        // change the list mid-loop.
        synchronized (host.reportServer) {
            for (Map<String, String> report : host.reportServer.reports) {
                // A report counts only if it went to /stat and its events text holds onLaunch with
                // its quotes, so a longer event name containing it doesn't match.
                if (report.get("path").equals("/stat") && report.get("events").contains("\"onLaunch\"")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The status of each stat event stored on the device (1: its sending failed). */
    private String storedStatEvents() {
        List<Integer> statuses = new ArrayList<Integer>();
        // A missing database file yields "[]", the same answer as a database with no events in it.
        File file = context.getDatabasePath("tencent_analysis.db");
        if (file.exists()) {
            // Opened read-only, so the check can't alter the store it inspects.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery("SELECT status FROM events", null);
            while (cursor.moveToNext()) {
                statuses.add(cursor.getInt(0));
            }
            cursor.close();
            db.close();
        }
        // List.toString gives "[]" for no stored events and "[1]" for one failed event, the exact
        // strings the tests compare against.
        return statuses.toString();
    }

    @Test
    public void firstRunReportsItsLaunch() throws Exception {
        startFirstRunOnTheFrontCamera();
        await(this::launchReported);
        // Once the launch has been sent, its event must leave the store, so the wait is for an
        // empty list rather than a status.
        await(() -> storedStatEvents().equals("[]"));
    }

    @Test
    public void aLaunchReportTheServerRefusesStaysStored() throws Exception {
        // Sends the stat report to the file server's /stat, which refuses it, so the event is kept
        // in the store with status 1.
        StatConfig.setReportUrl(host.fileServer.url() + "/stat");
        startFirstRunOnTheFrontCamera();
        await(() -> storedStatEvents().equals("[1]"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topTipIsDrawnOnItsNinePatchUnderNativeGraphics() throws Exception {
        CameraActivity camera = start(new Intent(Intent.ACTION_MAIN));
        // Under NATIVE mode real bitmaps are decoded, so the hint's nine-patch image must load
        // into a non-null drawable.
        assertNotNull(((ImageView) camera.findViewById(R.id.hint_text)).getDrawable());
    }

    @Test
    public void firstRunGuideIsLeftWithOkOnceAndNotShownAgain() throws Exception {
        // Removing the key, rather than writing true, checks the default when the flag is absent:
        // the guide shows.
        context.getSharedPreferences("setting_infos", 0).edit().remove("first_run").commit();
        CameraActivity camera = start(new Intent(Intent.ACTION_MAIN));
        View guide = camera.findViewById(R.id.guide_page_content);
        assertEquals(View.VISIBLE, guide.getVisibility());
        camera.findViewById(R.id.guide_ok_button).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // The second start must build its layout without the guide view at all, so findViewById
        // returns null rather than a hidden view.
        assertNull(start(new Intent(Intent.ACTION_MAIN)).findViewById(R.id.guide_page_content));
    }

    /** The screen with its first watermark chosen, ready for a deep link. */
    private CameraActivity startForDeepLinks() throws Exception {
        // a later run without storage: the presets count as copied and stay as they are, so the
        // catalogue isn't reloaded under the screen
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        context.getSharedPreferences(DataManager.PREFS_NAME, 0).edit()
                .putBoolean(DataManager.COPY_ASSET_SUCCESS_KEY, true).commit();
        CameraActivity camera = start(new Intent(Intent.ACTION_MAIN));
        // Settles up to ten times until the start work picks a template; it doesn't fail if none
        // is picked, and leaves the deep-link tests to check.
        for (int i = 0; i < 10 && WatermarkDataManager.getInstance().getTemplateId() == null; i++) {
            host.settle();
        }
        return camera;
    }

    @Test
    public void deepLinkWithWatermarkIdAppliesThatWatermark() throws Exception {
        CameraActivity camera = startForDeepLinks();
        // This link carries ret, unlike the ignored one below; its categoryId must become the
        // template id and its wmId the current sid.
        camera.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mojime://camera?ret=0&categoryId="
                + LocalPreData.PLACE_ID + "&wmId=landmarks")));
        assertEquals("landmarks", WatermarkDataManager.getInstance().getCurrentSid());
        assertEquals(LocalPreData.PLACE_ID, WatermarkDataManager.getInstance().getTemplateId());
    }

    @Test
    public void deepLinkWithoutRetIsIgnored() throws Exception {
        // a link with no ret must neither throw nor change the watermark
        CameraActivity camera = startForDeepLinks();
        // The sid is read before the link arrives, so the assert can show it unchanged afterwards.
        String sid = WatermarkDataManager.getInstance().getCurrentSid();
        camera.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mojime://camera?categoryId="
                + LocalPreData.PLACE_ID + "&wmId=landmarks")));
        assertFalse(camera.isFinishing());
        assertEquals(sid, WatermarkDataManager.getInstance().getCurrentSid());
    }

    private static File jpeg(File folder, String name) throws Exception {
        File file = new File(folder, name);
        // Saves a blank 64 by 48 ARGB bitmap at quality 90 through the app's own image util, so
        // the screen can decode the file like any shot.
        ImageUtil.saveBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), file.getPath(), 90);
        return file;
    }

    @Test
    public void shotTakenReachesTheReviewState() throws Exception {
        CameraActivity camera = start(new Intent(Intent.ACTION_MAIN));
        camera.getShutterButton().performClick();
        byte[] shot = Files.readAllBytes(jpeg(context.getCacheDir(), "shot.jpg").toPath());
        // The shot's bytes are delivered to the camera object wrapped by the module's proxy, as
        // the camera would after the shutter click.
        Host.deliverJpeg(((PhotoModule) camera.cameraModule).cameraProxy.getCamera(), shot);
        host.settle();
        // A visible done button and a drawable in the preview image together mark the review
        // state.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.done_button).getVisibility());
        assertNotNull(((ImageView) camera.findViewById(R.id.imageviewforpreview)).getDrawable());
    }

    @Test
    public void doneSavesEachShotAndOpensTheShareScreen() throws Exception {
        CameraActivity camera = start(new Intent(Intent.ACTION_MAIN));
        ShadowActivity shadow = shadowOf(camera);
        byte[] shot = Files.readAllBytes(jpeg(context.getCacheDir(), "shot.jpg").toPath());
        // Two rounds check that a second shot, taken after returning from the share screen, is
        // saved and shared again.
        for (int i = 0; i < 2; i++) {
            camera.getShutterButton().performClick();
            Host.deliverJpeg(((PhotoModule) camera.cameraModule).cameraProxy.getCamera(), shot);
            host.settle();
            camera.findViewById(R.id.done_button).performClick();
            host.settle();
            // getNextStartedActivityForResult consumes the recorded start, so each round sees only
            // its own share intent.
            Intent share = shadow.getNextStartedActivityForResult().intent;
            assertEquals(SaveShareActivity.class.getName(), share.getComponent().getClassName());
            // IMAGEPATH must name an existing file, so the shot was written before the share
            // screen opened.
            assertTrue(new File(share.getStringExtra("IMAGEPATH")).isFile());
            // Delivers the share screen's OK result so the camera handles its return before the
            // next round.
            shadow.receiveResult(share, Activity.RESULT_OK, null);
            host.settle();
        }
    }

    /** The screen on a device of the camera black list, which shoots with the system camera. */
    public static class BlacklistedCameraActivity extends CameraActivity {
        @Override
        public int getBlackListStatus(Context context) {
            // Returns 3 whatever the context, so the screen takes its black-list path on any
            // device.
            return 3;
        }
    }

    /** The device's media store, as far as a file handed to another app needs it: a file is scanned in under its own uri. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers any method with the file named by arg as a file uri under EXTRA_STREAM; the
            // other operations return null, 0 or true and serve no data.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void systemCameraPhotoOfABlacklistedDeviceReachesTheReviewState() throws Exception {
        // the photo the system camera writes where it was told to is the one shown
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ResolveInfo capture = new ResolveInfo();
        capture.activityInfo = new ActivityInfo();
        capture.activityInfo.packageName = "com.example.camera";
        capture.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE, so the package manager reports
        // that a system camera is present.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), capture);
        // Started directly rather than through start(), because the intent must target the
        // subclass that forces the black-list status.
        CameraActivity camera = (CameraActivity) host.start(new Intent(context, BlacklistedCameraActivity.class));
        ShadowActivity shadow = shadowOf(camera);
        ShadowActivity.IntentForResult shoot = shadow.getNextStartedActivityForResult();
        // EXTRA_OUTPUT holds the uri the screen told the system camera to write to; the test
        // writes the image there itself.
        File output = new File(((Uri) shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(output.getParentFile(), output.getName());
        shadow.receiveResult(shoot.intent, Activity.RESULT_OK, null);
        host.settle();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.done_button).getVisibility());
        assertNotNull(((ImageView) camera.findViewById(R.id.imageviewforpreview)).getDrawable());
    }

    @Test
    public void galleryPhotoReachesTheReviewState() throws Exception {
        CameraActivity camera = start(new Intent(Intent.ACTION_MAIN));
        camera.findViewById(R.id.album).performClick();
        ShadowActivity shadow = shadowOf(camera);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The album click starts a wrapper intent that carries the GET_CONTENT request in
        // EXTRA_INTENT, as a chooser does.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File photo = jpeg(context.getCacheDir(), "picked.jpg");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked file's uri leads the screen to start the crop screen next.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PictureCropActivity.class.getName(), crop.getComponent().getClassName());
        File cropped = jpeg(context.getCacheDir(), "cropped.jpg");
        // The crop result comes back as a file path under key_output_crop_photo_path, and that
        // file is what the review state shows.
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("key_output_crop_photo_path", cropped.getPath()));
        host.settle();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.done_button).getVisibility());
        assertNotNull(((ImageView) camera.findViewById(R.id.imageviewforpreview)).getDrawable());
    }
}
