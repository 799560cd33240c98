/*
 * Robolectric tests, run with native graphics so real bitmaps and GIFs are encoded and decoded,
 * drive the sticker screens from history faces to built GIF files. setUp installs the shipped
 * single and two-person sticker configs. historyFace makes a face through a StickerOutlineTask and
 * waits for its outlines. awaitGif waits for a screen's new-gif broadcast and checks the file
 * StickerFrames.buildGifPath names. Store tests start a Host for its store server, and
 * freshInstall plus the finally blocks undo what a pack install leaves. gifShows decodes a GIF's
 * first frame and looks for a colour within a small tolerance.
 */
package com.tencent.demotionsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.demotionsticker.cache.HeadManager;
import com.tencent.demotionsticker.history.HistoryFaceActivity;
import com.tencent.demotionsticker.ui.DemotionFragmentActivity;
import com.tencent.demotionsticker.ui.DemotionGridAdapter;
import com.tencent.demotionsticker.ui.DoubleDemotionFragmentActivity;
import com.tencent.demotionsticker.ui.FaceSelectView;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.activity.BaseCameraActivity;
import com.tencent.ibg.camera.ui.activity.DemotionCameraActivity;
import com.tencent.ibg.camera.ui.activity.InterDEmotionStartActivity;
import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.mojime.EditWordsEmotionActivity;
import com.tencent.mojime.GifCache;
import com.tencent.mojime.R;
import com.tencent.mojime.start.Host;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.ProxyData;
import com.tencent.zebra.ui.common.GifReader;
import com.tencent.zebra.util.loadimage.GifDecoder;
import com.tencent.zebra.util.loadimage.GifEncoder;

import loopback.StoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The sticker screens: history faces, the sticker grid, the two-person screen and the store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerScreensTest {
    /**
     * The Robolectric application; setUp also registers it with ApplicationHolder.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.setApplication(app);
        // The country and both configs' language are set before installing, so each install runs
        // with them.
        GalleryAppImpl.country = "US";
        for (DemotionConfig config : Arrays.asList(DemotionConfig.getInstance(), InterDemotionConfig.getInstance())) {
            config.language = "US";
            // Installed once for the single config and once for the two-person config, so both
            // kinds of screen have themes.
            StickerBuildTest.install(app, config);
        }
    }

    /**
     * A history face: a photo made into a head whose outlines are saved. Faces are named by the
     * second they are made in, so each waits for the next second.
     */
    private String historyFace(int color) throws Exception {
        Thread.sleep(1000);
        String photo = StickerBuildTest.photo("photo" + color + ".png", color);
        // Snapshot of the history folder before the task runs, so the new face is whatever appears
        // beyond it.
        final List<String> before = theme.listFileNames(StickerFileUtil.getHistoryDir());
        final List<String> faces = new ArrayList<String>();
        StickerOutlineTask task = new StickerOutlineTask(photo, 1, 1);
        task.loadFromHistory();
        StickerBuildTest.await(new Callable<Boolean>() {
            public Boolean call() {
                // The list is rebuilt on every poll from a fresh listing minus the snapshot; a
                // face counts only once EmotionManager reports non-empty outlines for its path,
                // not when its file first appears.
                faces.clear();
                faces.addAll(theme.listFileNames(StickerFileUtil.getHistoryDir()));
                faces.removeAll(before);
                return !faces.isEmpty() && !EmotionManager.getInstance().getFaceInfo(
                        StickerFileUtil.getHistoryDir() + "/" + faces.get(0)).outlines.isEmpty();
            }
        });
        // The face also comes back to the task, which hands it to the build parameters.
        ShadowLooper.idleMainLooper();
        // If several new files appeared, the first in listing order is the one returned.
        return new File(StickerFileUtil.getHistoryDir(), faces.get(0)).getAbsolutePath();
    }

    /** Waits for the screen's broadcast of a built gif of the given sticker, and checks the file. */
    private void awaitGif(final int theme, final int sticker) throws Exception {
        StickerBuildTest.await(new Callable<Boolean>() {
            public Boolean call() {
                // getBroadcastIntents keeps every broadcast sent so far, so a gif announced before
                // the wait began still counts.
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    if (DemotionFragmentActivity.NEW_GIF_ACTION.equals(intent.getAction())
                            && intent.getIntExtra("INTENT_THEME_ID", 0) == theme
                            && intent.getIntExtra("INTENT_ITEM_ID", 0) == sticker) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The file checked is the one buildGifPath names for variant "n", looked at only after the
        // broadcast.
        assertTrue(new File(StickerFrames.buildGifPath(theme, sticker, "n")).exists());
    }

    private HistoryFaceActivity history(final int count) throws Exception {
        // setup() runs create, start and resume, so the face scan has begun before the wait.
        final HistoryFaceActivity activity = Robolectric.buildActivity(HistoryFaceActivity.class).setup().get();
        StickerBuildTest.await(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) activity.findViewById(R.id.history_face_gridview);
                // Waits for the exact count, so a grid with a face still missing isn't accepted.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        });
        return activity;
    }

    @Test
    public void historyFaceOpensTheStickerGrid() throws Exception {
        String face = historyFace(0xFFC08060);
        HistoryFaceActivity activity = history(1);
        GridView grid = (GridView) activity.findViewById(R.id.history_face_gridview);
        // Fires the grid's item listener for position 0, with a null view and id 0.
        grid.performItemClick(null, 0, 0);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemotionFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(face, opened.getStringExtra("PhotoPath"));
        // The face's own path goes on as PhotoPath, and PicDataType must arrive as 0; -1 would
        // mean the extra was missing.
        assertEquals(0, opened.getIntExtra("PicDataType", -1));

        // Building the screen from the recorded intent starts its builds; the waits cover two
        // stickers of theme 1001 and one of 1002.
        Robolectric.buildActivity(DemotionFragmentActivity.class, opened).setup();
        awaitGif(1001, 100101);
        awaitGif(1001, 100102);
        awaitGif(1002, 100201);
    }

    @Test
    public void deletingAHistoryFaceRemovesIt() throws Exception {
        final String face = historyFace(0xFF60A0C0);
        // Counted after historyFace, so it includes the new face and any faces earlier tests left;
        // the delete must lower it by exactly one.
        int count = theme.listFileNames(StickerFileUtil.getHistoryDir()).size();
        HistoryFaceActivity activity = history(1);
        // In edit mode the item click picks the face for the delete button instead of opening it.
        activity.findViewById(R.id.history_face_edit_btn).performClick();
        ((GridView) activity.findViewById(R.id.history_face_gridview)).performItemClick(null, 0, 0);
        activity.findViewById(R.id.history_face_delete_btn).performClick();
        // The delete is awaited by the file vanishing, since it need not be done when the click
        // returns.
        StickerBuildTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return !new File(face).exists();
            }
        });
        assertEquals(count - 1, theme.listFileNames(StickerFileUtil.getHistoryDir()).size());
    }

    /** A tap on edit while the face scan's result is still queued (the looper hasn't run) is ignored. */
    @Test
    public void editTappedBeforeTheFacesAreLoadedIsIgnored() throws Exception {
        // Only create() runs, so the screen is never started or resumed here.
        final HistoryFaceActivity activity = Robolectric.buildActivity(HistoryFaceActivity.class).create().get();
        activity.findViewById(R.id.history_face_edit_btn).performClick();
        // The edit button is still visible, so the early tap didn't switch the screen into edit
        // mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_face_edit_btn).getVisibility());
        // The scan still completes afterwards, so the early tap didn't stop the faces from
        // loading.
        StickerBuildTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((GridView) activity.findViewById(R.id.history_face_gridview)).getAdapter() != null;
            }
        });
    }

    /** Taps a head of the two-person start screen and gives it the face the sticker camera answers. */
    private void fillHead(ActivityController<InterDEmotionStartActivity> start, int model, String face) {
        // model is the id of the left or right head container; both hold a view with
        // R.id.single_model_head_iv, so the lookup is scoped to the container.
        start.get().findViewById(model).findViewById(R.id.single_model_head_iv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(start.get()).getNextStartedActivityForResult();
        assertEquals(DemotionCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Pausing before receiveResult and resuming after follows the lifecycle of returning from
        // another activity.
        start.pause();
        shadowOf(start.get()).receiveResult(camera.intent, 65485, new Intent()
                .putExtra("intent_key_face_path", face).putExtra(DemotionCameraActivity.EXTRA_PIC_DATA_TYPE, 0));
        start.resume();
        // Advances the main looper by one second, so work the screen posts after the result runs
        // before the next head is filled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void twoFacesReachTheTwoPersonScreen() throws Exception {
        ActivityController<InterDEmotionStartActivity> start = Robolectric.buildActivity(InterDEmotionStartActivity.class).setup();
        // Two different colours, so the two-person gif can be checked for each face.
        fillHead(start, R.id.idemotion_left_model, historyFace(0xFFC08060));
        fillHead(start, R.id.idemotion_right_model, historyFace(0xFF806040));
        start.get().findViewById(R.id.idemotion_ok_bkg).performClick();

        Intent intent = shadowOf(start.get()).getNextStartedActivity();
        DoubleDemotionFragmentActivity activity = Robolectric.buildActivity(DoubleDemotionFragmentActivity.class, intent)
                .setup().get();
        assertFalse(activity.isFinishing());
        awaitGif(2001, 200101);
        String gif = StickerFrames.buildGifPath(2001, 200101, "n");
        // Both colours in the first frame show that each face went into the two-person sticker.
        assertTrue(gifShows(gif, 0xFFC08060) && gifShows(gif, 0xFF806040));
    }

    @Test
    public void savedGifShowsTheEditedCaption() throws Exception {
        Intent intent = new Intent(app, DemotionFragmentActivity.class);
        intent.putExtra("PhotoPath", historyFace(0xFFC08060));
        intent.putExtra("PicDataType", 0);
        final DemotionFragmentActivity activity = Robolectric.buildActivity(DemotionFragmentActivity.class, intent)
                .setup().get();
        awaitGif(1001, 100101);
        awaitGif(1001, 100102);
        // The caption editor runs as its own activity, told by EMOTION_EDIT_ID which sticker to
        // edit.
        EditWordsEmotionActivity editor = Robolectric.buildActivity(EditWordsEmotionActivity.class,
                new Intent(app, EditWordsEmotionActivity.class).putExtra("EMOTION_EDIT_ID", 100101)).setup().get();
        ((EditText) editor.findViewById(R.id.edit_words)).setText("See you");
        editor.findViewById(R.id.btn_confirm).performClick();

        // Clicking selectAll leads to the save toast awaited below; the save completes after the
        // click, so the toast text is polled.
        activity.findViewById(R.id.selectAll).performClick();
        StickerBuildTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.save_to_mywork).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The saved name joins theme, sticker, variant and the screen's start time; pixels near
        // 0xFF202020 show the edited caption was drawn into it.
        assertTrue(gifShows(StickerFileUtil.getGifWorkDir() + "/gif_1001_100101_n" + activity.getStartTime() + ".gif",
                0xFF202020));
    }

    /** Opens a sticker screen, waits until its tab bar shows and picks the first theme, and leaves at once. */
    private void leaveAsTheTabsShow(Class<? extends Activity> screen, Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // The title gets its text once the tabs show, so non-empty text marks the moment to leave.
        final TextView title = (TextView) controller.get().findViewById(R.id.left_textview);
        StickerBuildTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().length() > 0;
            }
        });
        // Tears the screen down through pause and stop to destroy, all before any looper time
        // passes.
        controller.pause().stop().destroy();
        // Running the looper for 300 ms passes the refresh posted 200 ms ahead, so it fires after
        // the screen is destroyed.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** A caption set at 90 degrees runs straight down the saved gif. */
    @Test
    public void captionIsTiltedByItsAngleInDegrees() throws Exception {
        // A 200 by 200 white frame, so any dark pixel found later can only be caption ink.
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File source = new File(StickerFileUtil.getInputDir(), "white.gif");
        source.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(source)) {
            GifEncoder encoder = new GifEncoder();
            encoder.start(out);
            encoder.addFrame(white);
            encoder.finish();
        }
        ItemConfig item = new ItemConfig();
        item.index = 190001;
        item.wordConfig = new ItemConfig.WordConfig();
        item.wordConfig.enabled = true;
        item.wordConfig.words = "IIIIIIII";
        item.wordConfig.color = "#202020";
        item.wordConfig.left = 50;
        item.wordConfig.top = 80;
        item.wordConfig.width = 100;
        item.wordConfig.height = 40;
        // The box is 100 wide and 40 high at (50, 80). Unrotated, the text spans at most 100
        // across and 40 down, which fails height > 2 × width; turned 90 degrees, the spans swap.
        item.wordConfig.angle = 90;
        // The test reads the path getGifPath returns, not the one it asked for.
        String gif = GifCache.getInstance().getGifPath(item, source.getPath(), StickerFileUtil.getInputDir() + "/tilted.gif");

        GifReader reader = new GifReader();
        reader.setData(Files.readAllBytes(new File(gif).toPath()));
        new GifDecoder().decode(reader);
        Bitmap frame = reader.frames.get(0).bitmap;
        // The bounds start inverted (left at the width, right at -1), so the first dark pixel sets
        // all four sides.
        int left = frame.getWidth(), right = -1, top = frame.getHeight(), bottom = -1;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                // Red below 100 catches the #202020 caption (red 32) and skips the white
                // background (red 255).
                if (Color.red(frame.getPixel(x, y)) < 100) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Example: a vertical caption 10 px wide and 60 px tall gives 60 > 20 and passes; a flat
        // one 60 wide and 10 tall fails.
        assertTrue((bottom - top) > 2 * (right - left));
    }

    /** Leaving either sticker screen before its tab refresh, posted 200 ms ahead, has run. */
    @Test
    public void leavingRightAfterTheTabsShowDoesNotCrash() throws Exception {
        String face = historyFace(0xFFC08060);
        leaveAsTheTabsShow(DemotionFragmentActivity.class, new Intent(app, DemotionFragmentActivity.class)
                .putExtra("PhotoPath", face).putExtra("PicDataType", 0));
        // Both persons of the two-person screen use the same face, each with mask id -1.
        leaveAsTheTabsShow(DoubleDemotionFragmentActivity.class, new Intent(app, DoubleDemotionFragmentActivity.class)
                .putExtra("doubleMode_FirstPhotoPath", face).putExtra("doubleMode_FirstMaskId", -1)
                .putExtra("doubleMode_SecondPhotoPath", face).putExtra("doubleMode_SecondMaskId", -1));
    }

    /** A grid cell reused for another sticker opens the caption editor for that sticker. */
    @Test
    public void reusedCellOpensTheEditorForItsOwnSticker() throws Exception {
        // A plain Activity hosts the adapter, so the editor start it makes is recorded on that
        // activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each cell is keyed by the map's size when it is added, giving positions 0 and 1.
        Map<Integer, DemotionGridAdapter.GridEntry> cells = new HashMap<Integer, DemotionGridAdapter.GridEntry>();
        for (int sticker : new int[] {100101, 100102}) {
            ItemConfig item = new ItemConfig();
            item.index = sticker;
            item.wordConfig = new ItemConfig.WordConfig();
            item.wordConfig.enabled = true;
            item.wordConfig.words = "Hello";
            item.wordConfig.width = 200;
            item.wordConfig.height = 40;
            DemotionGridAdapter.GridEntry cell = new DemotionGridAdapter.GridEntry();
            // The entry's item and gifPath are set by reflection, by field name.
            ReflectionHelpers.setField(cell, "item", item);
            ReflectionHelpers.setField(cell, "gifPath", StickerFileUtil.getInputDir() + "/single.gif");
            cells.put(cells.size(), cell);
        }
        DemotionGridAdapter adapter = new DemotionGridAdapter(host, cells, "1001");
        // Editable mode, so the cells carry the tap target that opens the caption editor.
        adapter.setEditable(true);
        GridView grid = new GridView(host);
        View cell = adapter.getView(0, null, grid);
        // The view made for position 0 is handed back as convertView for position 1, so the click
        // must be rebound to sticker 100102, not left on 100101. findViewById(1) finds the child
        // given id 1.
        adapter.getView(1, cell, grid).findViewById(1).performClick();
        assertEquals(100102, shadowOf(host).getNextStartedActivityForResult().intent.getIntExtra("EMOTION_EDIT_ID", 0));
    }

    @Test
    public void storePackInstallsANewTheme() throws Exception {
        // A Host made only for its store server, and stopped in finally so it doesn't outlive the
        // test.
        Host host = new Host(null);
        StoreServer store = host.storeServer;
        try {
            Intent intent = new Intent(app, DemotionFragmentActivity.class);
            intent.putExtra("PhotoPath", historyFace(0xFFC08060));
            intent.putExtra("PicDataType", 0);
            DemotionFragmentActivity activity = Robolectric.buildActivity(DemotionFragmentActivity.class, intent)
                    .setup().get();
            activity.findViewById(R.id.btn_more).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView web = (WebView) dialog.findViewById(R.id.webview);
            // btn_more opens a dialog whose WebView loads the store's single page from the store
            // server.
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(store.url() + "/store/single.html?"));

            // Calls the WebViewClient with the jscall:save link for pack 1003 and its zip on the
            // store server, as the store page would.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                    "jscall:save:1003&" + store.url() + "/pack/1003.zip");
            StickerBuildTest.await(new Callable<Boolean>() {
                public Boolean call() {
                    return DemotionConfig.getInstance().getTheme(1003) != null;
                }
            });
            assertNotNull(DemotionConfig.getInstance().getStickersOrNull(1003));
            awaitGif(1003, 100301);
            // The page's last load must be the status call for pack 1003, sent after the install.
            assertEquals("javascript:updateStatus({\"1003\":2})", shadowOf(web).getLastLoadedUrl());
        } finally {
            host.stop();
        }
    }

    /** The sticker data as on a fresh install: none on the card, none loaded. */
    private void freshInstall() {
        DemotionConfig.getInstance().deleteRecursive(new File(StickerFileUtil.getInputDir()));
        app.getSharedPreferences("setting_infos", 0).edit().clear().commit();
        // Both config singletons are nulled through reflection, so they are built anew from the
        // emptied store.
        ReflectionHelpers.setStaticField(DemotionConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(InterDemotionConfig.class, "instance", null);
    }

    @Test
    public void storeFromItsNotificationInstallsAPackOnAFreshInstall() throws Exception {
        freshInstall();
        Host host = new Host(null);
        try {
            Robolectric.buildActivity(DoubleDemotionFragmentActivity.class, new Intent(app, DoubleDemotionFragmentActivity.class)
                    .putExtra(DoubleDemotionFragmentActivity.EXTRA_FROM_NOTIFICATION, true)
                    .putExtra(DoubleDemotionFragmentActivity.EXTRA_IS_SINGLE, true)).setup();
            // The latest dialog after setup is the one whose WebView the test drives.
            final WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                    "jscall:save:1003&" + host.storeServer.url() + "/pack/1003.zip");
            StickerBuildTest.await(new Callable<Boolean>() {
                public Boolean call() {
                    return "javascript:updateStatus({\"1003\":2})".equals(shadowOf(web).getLastLoadedUrl());
                }
            });
            Intent intent = new Intent(app, DemotionFragmentActivity.class);
            intent.putExtra("PhotoPath", historyFace(0xFFC08060));
            intent.putExtra("PicDataType", 0);
            Robolectric.buildActivity(DemotionFragmentActivity.class, intent).setup();
            // Both a shipped theme (1001) and the pack (1003) must build, so the pack was added
            // beside the shipped themes.
            awaitGif(1001, 100101);
            awaitGif(1003, 100301);
        } finally {
            host.stop();
            // the tests after this one install the shipped themes anew, without the pack
            EmotionManager.getInstance().cancelBuild();
            freshInstall();
        }
    }

    /** The sticker camera as the home screen opens it, on a device with a back camera and room on its storage. */
    private DemotionCameraActivity camera() {
        // The same device setup as the camera tests' setUp: a back camera and mounted storage with
        // room.
        Host.addBackCamera();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // no shot of this start yet (a camera test before may have left its shot's path)
        DataManager.getInstance().picPath = null;
        // setup() runs the whole start, so views are laid out by the time tests measure them.
        return Robolectric.buildActivity(DemotionCameraActivity.class).setup().get();
    }

    /** Whether the first frame of the gif has a pixel of about the colour (a gif's palette shifts colours a little). */
    static boolean gifShows(String path, int color) throws Exception {
        GifReader reader = new GifReader();
        reader.setData(Files.readAllBytes(new File(path).toPath()));
        new GifDecoder().decode(reader);
        Bitmap frame = reader.frames.get(0).bitmap;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int pixel = frame.getPixel(x, y);
                // Each channel must lie within 15 of the target; for 0xFFC08060, red (192) must be
                // 177 to 207. The first matching pixel ends the search.
                if (Math.abs(Color.red(pixel) - Color.red(color)) < 16 && Math.abs(Color.green(pixel) - Color.green(color)) < 16
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void freshStartSizesTheHeadGuideAndPicture() throws Exception {
        // Nulling the watermark singleton makes this a fresh start for it.
        ReflectionHelpers.setStaticField(WatermarkShow.class, "instance", null);
        DemotionCameraActivity camera = camera();
        assertTrue(((FaceSelectView) camera.findViewById(R.id.facefeature_selector_view)).getDisplayHeight() > 0);
        // Positive sizes show the head guide and the picture were both measured and sized.
        assertTrue(camera.findViewById(R.id.main_content_pic).getWidth() > 0);
    }

    /** Each head gets a thumbnail beside the picture, and a tap on one picks that head. */
    @Test
    public void aTappedHeadThumbnailIsPicked() throws Exception {
        DemotionCameraActivity camera = camera();
        ViewGroup heads = (ViewGroup) camera.findViewById(R.id.layout_history);
        // One thumbnail per head the manager holds; the tap below needs at least two.
        assertEquals(HeadManager.getInstance().getHeads().size(), heads.getChildCount());
        heads.getChildAt(1).performClick();
        // The private selectedHeadIndex is read by reflection and must equal the tapped position,
        // 1.
        assertEquals(1, (int) ReflectionHelpers.getField(camera, "selectedHeadIndex"));
    }

    /** A shot saved while another app asked for a photo goes back to that app, and the camera closes. */
    @Test
    public void thirdPartySaveHandsThePhotoBack() throws Exception {
        ((GalleryAppImpl) app).setLoadFromThirdApp(true);
        // Resets the proxy data, so no output uri left by an earlier test can satisfy the check.
        ProxyData.reset();
        DemotionCameraActivity camera = camera();
        String photo = StickerBuildTest.photo("shot.png", 0xFF3060C0);
        // Posts CODE_80010 with the photo path to the screen's handler; the looper run below
        // delivers it.
        Message saved = camera.handler.obtainMessage(BaseCameraActivity.CODE_80010);
        saved.getData().putString("path", photo);
        saved.sendToTarget();
        ShadowLooper.idleMainLooper();
        assertTrue(camera.isFinishing());
        // The uri handed back must be the file uri of the saved photo.
        assertEquals(Uri.fromFile(new File(photo)), ProxyData.getInstance().getOutputUri());
    }

    @Test
    public void galleryPhotoGivesStickersItsColour() throws Exception {
        DemotionCameraActivity camera = camera();
        camera.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(camera).getNextStartedActivityForResult();
        String photo = StickerBuildTest.photo("gallery.png", 0xFF3060C0);
        // The album result is the photo's file uri; done then opens the sticker screen with it.
        shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        camera.findViewById(R.id.done_button).performClick();

        Intent opened = shadowOf(camera).getNextStartedActivity();
        assertEquals(DemotionFragmentActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(DemotionFragmentActivity.class, opened).setup();
        awaitGif(1001, 100101);
        // Pixels near 0xFF3060C0 in the built gif show the gallery photo's colour reached the
        // sticker.
        assertTrue(gifShows(StickerFrames.buildGifPath(1001, 100101, "n"), 0xFF3060C0));
    }
}
