/*
 * Tests the stamp picker, BatchItemActivity, with WatermarkShow as the layer that receives picked
 * stamps. Applying a face stamp must finish the picker, add one sticker view drawn from the
 * stamp's large picture, and record the stamp under the history category in DecothemeDbHelper.
 * Further tests reach the picker through the camera's menu and look for the stamp in the saved
 * photo, recreate the picker on its last tab, and destroy it while its history read is held back.
 * Waits are bounded: awaitLoaded idles the looper until the loading dialog closes, and threadIn
 * polls thread stacks, each for up to ten seconds.
 */
package com.tencent.ibg.camera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.android.camera.ActivityBase;
import com.android.camera.PhotoModuleTest;
import com.tencent.ibg.camera.model.DownloadInfo;
import com.tencent.mojime.R;
import com.tencent.mojime.start.Host;
import com.tencent.ibg.camera.ui.decotheme.DecothemeDbHelper;
import com.tencent.ibg.camera.ui.widget.NavigationHorizontalScrollView;
import com.tencent.sticker.NewItemImageView;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.cache.MemoryCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchItemActivityTest {
    @Test
    public void aPickedStampLandsOnThePhotoAndInTheHistory() throws Exception {
        ActivityBase camera = Robolectric.buildActivity(ActivityBase.class).setup().get();
        // The camera activity, the memory cache and WatermarkShow's views are set up here, and the
        // views are attached to a preview with a main-looper handler, so the stamp has a layer to
        // land on.
        MemoryCacheManager.getInstance().init(camera);
        WatermarkShow show = WatermarkShow.getInstance();
        show.initViews(camera);
        FrameLayout preview = new FrameLayout(camera);
        show.attachViews(preview, new Handler(Looper.getMainLooper()));

        BatchItemActivity picker = Robolectric.buildActivity(BatchItemActivity.class).setup().get();
        DownloadInfo stamp = new DownloadInfo();
        // The url field carries the category and md5 carries the stamp's thumbnail path; the same
        // path is later expected back from the history.
        stamp.url = BatchItemActivity.CATEGORY_FACE;
        stamp.md5 = "stamps/thum/Face/Mustache/mustache1abc.png";
        picker.applyStamp(stamp);

        assertTrue(picker.isFinishing());
        List<NewItemImageView> stickers = show.getStickerViews();
        assertEquals(1, stickers.size());
        NewItemImageView sticker = stickers.get(0);
        // The large picture of the stamp (96x48, dark brown), centred on the screen.
        assertEquals("mustache1", sticker.getLabel());
        assertEquals(96, sticker.getBitmap().getWidth());
        // The test bitmap is mScreenMin wide and mScreenMax tall, the sticker is laid out over all
        // of it, and then it is drawn in.
        Bitmap photo = Bitmap.createBitmap(show.mScreenMin, show.mScreenMax, Bitmap.Config.ARGB_8888);
        sticker.layout(0, 0, photo.getWidth(), photo.getHeight());
        sticker.draw(new Canvas(photo));
        // The centre pixel is the stamp's brown and the corner pixel at (2, 2) is fully
        // transparent, so the 96-pixel picture sits in the middle and does not fill the frame.
        assertEquals(0xFF3E2723, photo.getPixel(show.mScreenMin / 2, show.mScreenMax / 2));
        assertEquals(0, photo.getPixel(2, 2));

        // The stamp goes into the history of picked stamps.
        ShadowLooper.idleMainLooper();
        DecothemeDbHelper stamps = DecothemeDbHelper.getInstance(camera);
        // The first theme of the history category holds the picked stamp as its first item.
        long history = stamps.getThemesByCategory(BatchItemActivity.CATEGORY_HISTORY).get(0).id;
        assertEquals(stamp.md5, stamps.getItemsByTheme(history).get(0).md5);
    }

    @Test
    public void aStampPickedThroughTheCameraMenuLandsOnTheSavedPhoto() throws Exception {
        Host.addBackCamera();
        Host host = new Host(null);
        WatermarkCameraActivity camera = Robolectric.buildActivity(WatermarkCameraActivity.class).setup().get();
        // A photo is shot first, so the retake button acts as the menu toggle described below.
        PhotoModuleTest.shoot(camera);
        // The menu toggle after a shot, then its stamp button.
        camera.findViewById(R.id.retake_button).performClick();
        camera.findViewById(R.id.layout_stamp).performClick();
        Intent next = shadowOf(camera).getNextStartedActivity();
        BatchItemActivity picker = Robolectric.buildActivity(BatchItemActivity.class, next).setup().get();
        DownloadInfo stamp = new DownloadInfo();
        stamp.url = BatchItemActivity.CATEGORY_FACE;
        stamp.md5 = "stamps/thum/Face/Mustache/mustache1abc.png";
        picker.applyStamp(stamp);

        Bitmap photo = PhotoModuleTest.savePhoto(camera);
        // The Host is stopped as soon as the photo is saved; only the bitmap is needed for the
        // pixel scan.
        host.stop();
        // Clearing the stickers keeps the stamp on the shared WatermarkShow from reaching later
        // tests.
        WatermarkShow.getInstance().clearStickers();
        // The stamp's dark brown is in the photo.
        int brown = 0;
        for (int x = 0; x < photo.getWidth(); x++) {
            for (int y = 0; y < photo.getHeight(); y++) {
                int pixel = photo.getPixel(x, y);
                // Each channel must be within 11 of 0x3E, 0x27 and 0x23, a slightly wider margin
                // than an exact match because of scaling and blending in the saved photo.
                if (Math.abs((pixel >> 16 & 0xFF) - 0x3E) < 12 && Math.abs((pixel >> 8 & 0xFF) - 0x27) < 12
                        && Math.abs((pixel & 0xFF) - 0x23) < 12) {
                    brown++;
                }
            }
        }
        assertTrue(brown > 0);
    }

    /** Runs the picker's main thread until its loading dialog is gone. */
    private static void awaitLoaded() throws InterruptedException {
        // The deadline is ten seconds from now, and the loop always runs at least once, 100 ms of
        // looper time per round.
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end);
    }

    @Test
    public void thePickerRecreatedOnItsLastPageKeepsThatPage() throws Exception {
        // a rotation while the Face page (the last) shows must rebuild the pages, not crash
        ActivityController<BatchItemActivity> controller = Robolectric.buildActivity(BatchItemActivity.class).setup();
        awaitLoaded();
        NavigationHorizontalScrollView tabs = (NavigationHorizontalScrollView) controller.get().findViewById(R.id.horizontal_scrollview);
        // Tab 3 is the Face page, the last one, and its load is awaited before the rotation.
        tabs.getItemView(3).performClick();
        awaitLoaded();

        // The pager is looked up again after recreate, because the old activity's views are gone.
        controller.recreate();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.deco_item_pager);
        long end = System.currentTimeMillis() + 10000;
        // The new pager gets its adapter only after the rebuilt pages load, so the loop idles the
        // looper until then or for ten seconds at most.
        while (pager.getAdapter() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void thePickerLeftWhileLoadingLeavesNoDialogAndNoCrash() throws Exception {
        // the loading dialog goes with the screen, and the history read that ends later doesn't crash
        DecothemeDbHelper stamps = DecothemeDbHelper.getInstance(RuntimeEnvironment.getApplication());
        final Throwable[] failure = new Throwable[1];
        Thread history;
        // holding the database makes the history read wait until the screen is gone
        synchronized (stamps) {
            ActivityController<BatchItemActivity> controller = Robolectric.buildActivity(BatchItemActivity.class).setup();
            // The history read is found by its method name on a running stack, and its uncaught
            // exceptions are caught into failure.
            history = threadIn("loadHistory");
            history.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
            // The screen is destroyed while the read is still held back, and its loading dialog
            // must already be closed.
            controller.destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Once the lock is released the read finishes; join waits up to ten seconds, and any
        // exception it threw fails the test.
        history.join(10000);
        assertNull(failure[0]);
    }

    /** The thread that is running the named method. */
    private static Thread threadIn(String method) throws InterruptedException {
        // Every 10 ms for up to ten seconds, each thread's stack is checked for a frame with
        // exactly this method name, in any class; the first match wins, and no match ends in an
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getMethodName().equals(method)) {
                        return thread.getKey();
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no thread runs " + method);
    }
}
