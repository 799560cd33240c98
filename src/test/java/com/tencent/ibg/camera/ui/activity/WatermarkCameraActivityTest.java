/*
 * Drives the watermark camera screen under Robolectric with native graphics. Before each test,
 * setUp registers a back camera, makes a Host, builds the screen and waits for the screen's init
 * thread. The tests cover the nickname editor, watermark data loaded on a worker thread, two
 * filters picked from the strip and applied to a shot photo, the album button through pick and
 * crop, a deep link without ret, and leaving through the home button. Because work happens on
 * background threads, the waits repeat idle, which runs the main looper's queued tasks and then
 * sleeps briefly, and each wait is bounded by a wall-clock deadline.
 */
package com.tencent.ibg.camera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.camera.PhotoModule;
import com.android.camera.PhotoModuleTest;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.widget.actionbar.StyleableDialog;
import com.tencent.mojime.R;
import com.tencent.mojime.start.Host;
import com.tencent.watermark.KeyClickInfo;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.valtetor.filter.BaseFilter;
import com.valtetor.filter.FilterManager;
import com.valtetor.filter.photo.FilterGLSurfaceView;
import com.valtetor.filter.photo.FilterProcessor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkCameraActivityTest {
    /**
     * Host started for each test and stopped in tearDown.
     */
    private Host host;
    private WatermarkCameraActivity screen;

    @Before
    public void setUp() throws Exception {
        // Registered before the Host and the screen are built, so the screen's setup finds a back
        // camera.
        Host.addBackCamera();
        host = new Host(null);
        screen = start();
    }

    /**
     * setup takes the activity through create, start and resume. It then polls for up to 10
     * seconds until the watermark button carries a tag. It does not fail on timeout; it returns
     * the screen as it is.
     */
    private static WatermarkCameraActivity start() throws InterruptedException {
        WatermarkCameraActivity screen = Robolectric.buildActivity(WatermarkCameraActivity.class).setup().get();
        // The init thread is done once the watermark button carries the chosen category.
        View watermarkButton = screen.findViewById(R.id.wm_sel_btn);
        long end = System.currentTimeMillis() + 10000;
        while (watermarkButton.getTag() == null && System.currentTimeMillis() < end) {
            idle();
        }
        return screen;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Runs every task queued on the main looper, then sleeps 10 ms so worker threads can post
     * more.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(10);
    }

    /** A tap on a nickname item opens the nickname editor, and the name typed there is saved. */
    public static void nicknameIsEditedThroughItsEditor() throws Exception {
        // The nickname tap is built by hand and handed to the WatermarkShow singleton, as a tap on
        // a watermark's nickname item would be; the key name and click type are the values that
        // route it to the nickname editor.
        KeyClickInfo nickname = new KeyClickInfo();
        nickname.keyName = "NickNameString";
        nickname.clickType = 20;
        WatermarkShow.getInstance().handleClick(nickname);
        // The editor is shown through the main looper, so it exists only after idle and is then
        // the latest dialog.
        idle();
        StyleableDialog editor = (StyleableDialog) ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Kim");
        // Action item 0 commits the typed text, as the following check on the saved personal info
        // shows.
        editor.onActionItemClick(0, 0, null);
        // The nickname is kept in DataManager's personal info, a JSON string, under "nickName".
        assertEquals("Kim", new JSONObject(DataManager.getInstance().getPersonalJsonInfo()).optString("nickName"));
    }

    @Test
    public void nicknameTapOpensItsEditor() throws Exception {
        nicknameIsEditedThroughItsEditor();
    }

    @Test
    public void watermarksChosenOnAWorkerThreadReachThePager() throws Exception {
        // As the init thread does, on the screen laid out.
        final Throwable[] failure = new Throwable[1];
        Thread init = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WatermarkDataManager.getInstance().initWatermarkData("beauty", null);
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        init.start();
        // join makes sure the worker is done before the check. The idle that follows runs the
        // pager updates the worker posted to the main looper; without it the pager would still be
        // empty.
        init.join();
        assertNull(failure[0]);
        ShadowLooper.idleMainLooper();
        assertTrue(WatermarkShow.getInstance().getViewPager().getChildCount() > 0);
    }

    @Test
    public void twoFiltersPickedFromTheStripAreAppliedToThePhoto() throws Exception {
        // Shooting leaves the captured photo as the preview image's bitmap.
        PhotoModuleTest.shoot(screen);
        ImageView preview = (ImageView) screen.findViewById(R.id.imageviewforpreview);
        final Bitmap photo = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The filters the processor is given with the photo; the GL thread's frame is played here.
        final List<BaseFilter> applied = new ArrayList<BaseFilter>();
        // sameAs compares size, config and pixels, so only calls given the shot photo are
        // recorded; other bitmaps pass through unrecorded.
        screen.filterProcessor = new FilterProcessor(new FilterGLSurfaceView(screen)) {
            @Override
            public void apply(Bitmap src, Callback callback, BaseFilter filter) {
                if (src.sameAs(photo)) {
                    applied.add(filter);
                }
                super.apply(src, callback, filter);
            }
        };
        // The filter button shows the scroller strip of filters.
        screen.findViewById(R.id.filter_button).performClick();
        WaterMarkScrollerView strip = (WaterMarkScrollerView) screen.findViewById(R.id.watermark_scrollView);
        assertEquals(View.VISIBLE, strip.getVisibility());

        // Strip item n is expected to apply FilterManager.getSortedFilters().get(n). Each pick
        // shows a loading dialog that closes once the frame is drawn, which this loop drives for
        // up to 5 seconds.
        for (int item = 1; item <= 2; item++) {
            strip.getItemView(item).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            long end = System.currentTimeMillis() + 5000;
            while (loading.isShowing() && System.currentTimeMillis() < end) {
                screen.filterProcessor.onDrawFrame(null);
                idle();
            }
            assertFalse(loading.isShowing());
            // After item 2, two recorded calls mean the second filter was also given the original
            // photo, not the first filter's result.
            assertEquals(item, applied.size());
            assertSame(FilterManager.getSortedFilters().get(item), applied.get(item - 1));
            Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
            // Each pick shows a new bitmap with the photo's own size.
            assertNotSame(photo, shown);
            assertEquals(photo.getWidth(), shown.getWidth());
            assertEquals(photo.getHeight(), shown.getHeight());
        }
    }

    @Test
    public void albumButtonShowsInTheCaptureStateAndTakesAnotherPickAfterOne() throws Exception {
        View album = screen.findViewById(R.id.album);
        assertEquals(View.VISIBLE, album.getVisibility());
        PhotoModuleTest.shoot(screen);
        // After a shot, the album button hides until back returns to capture.
        assertEquals(View.GONE, album.getVisibility());
        // Back on the photo returns to the camera.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, album.getVisibility());
        // Waits until the camera preview has restarted before picking from the album.
        PhotoModuleTest.awaitPreview((PhotoModule) screen.cameraModule);

        // A real 300 by 400 JPEG at quality 90 in the cache directory, for the pick result to
        // point at.
        File picture = new File(screen.getCacheDir(), "gallery.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        album.performClick();
        // The button stays unclickable while the pick is outstanding and becomes clickable again
        // after the result, so one more pick can follow.
        assertFalse(album.isClickable());
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1004, pick.requestCode);

        // Delivers the picked file's uri as the result of the pick request; the screen answers by
        // starting the crop screen.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PictureCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertTrue(album.isClickable());
    }

    @Test
    public void deepLinkWithoutRetIsIgnored() throws Exception {
        // a link with no ret must neither throw nor change the watermark (a screen another app opened)
        ((GalleryAppImpl) screen.getApplication()).setLoadFromThirdApp(true);
        WatermarkCameraActivity forApp = start();
        // The current watermark sid before the link, to show the link leaves it unchanged.
        String sid = WatermarkDataManager.getInstance().getCurrentSid();
        forApp.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mojime://camera?categoryId="
                + LocalPreData.PLACE_ID + "&wmId=landmarks")));
        assertFalse(forApp.isFinishing());
        assertEquals(sid, WatermarkDataManager.getInstance().getCurrentSid());
    }

    @Test
    public void goingHomeClosesTheCamera() throws Exception {
        // The home button asks for confirmation, and the negative button is the one that leaves,
        // as the wait for finishing shows.
        screen.findViewById(R.id.home_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        long end = System.currentTimeMillis() + 5000;
        // Finishing can follow through the main looper, so this idles for up to 5 seconds.
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(screen.isFinishing());
    }
}
