/*
 * Runs sticker making end to end under Robolectric. Setup installs the themes of both
 * DemotionConfig and InterDemotionConfig. A photo task then finds faces, and EmotionManager builds
 * the gifs for chosen stickers, reporting through a Gifs listener. Background work is awaited by
 * turning the main looper in real time. Separate tests install a theme pack downloaded from a
 * loopback store and save a caption through the edit activity. The tests share EmotionManager's
 * build parameters and the sticker folders on disk, so themes installed by one test are read back
 * by the next.
 */
package com.tencent.demotionsticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.ibg.library.network.DownloadRequest;
import com.tencent.ibg.library.network.RequestState;
import com.tencent.mojime.EditWordsEmotionActivity;
import com.tencent.mojime.R;
import com.tencent.zebra.ui.common.GifReader;
import com.tencent.zebra.util.loadimage.GifDecoder;

import loopback.StoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

/** Face stickers from a photo: the head, the gifs of every theme, two faces, the store's packs, captions. */
@RunWith(RobolectricTestRunner.class)
public class StickerBuildTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        // The country is set before the themes are installed.
        GalleryAppImpl.country = "US";
        install(context, DemotionConfig.getInstance());
        install(context, InterDemotionConfig.getInstance());
    }

    /**
     * Loads the themes and waits until they are installed into the input directory; themes
     * installed by an earlier test are read from there, as on a later start of the app.
     */
    static void install(final Context context, final DemotionConfig config) throws Exception {
        // If the first server file is already in the input folder, the preference flag is set.
        // restoreLastThemes then reads the installed themes instead of installing them again.
        if (new File(StickerFileUtil.getInputDir(), config.getServerFileNames()[0]).exists()) {
            context.getSharedPreferences("setting_infos", 0).edit().putBoolean(config.getPrefKey(), true).commit();
        }
        assertTrue(config.restoreLastThemes(context));
        // Installation completes in the background, and completion shows up as the preference flag
        // turning true.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return context.getSharedPreferences("setting_infos", 0).getBoolean(config.getPrefKey(), false);
            }
        });
        Thread.sleep(200);
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Fails after 20 seconds. Each pass advances the main looper by 20 ms, then sleeps 20 ms
        // so background threads move on in real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** A 300x400 photo of one colour, saved as a PNG in the stickers' root folder. */
    static String photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(StickerFileUtil.getRootDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Collects the built gifs by sticker id. */
    static class Gifs implements ItemChangeListener, IndexChangeListener {
        /**
         * A failure is stored under the sticker id too. The await in build() then stops, and the
         * following assertGif fails on the "failed" text rather than timing out.
         */
        final Map<Integer, String> paths = new HashMap<Integer, String>();
        /**
         * Stays null until onIndexChanged is called. The tests expect code 0.
         */
        Integer prepared;

        public void onItemAdded(int themeId, int itemId, String path, int count) {
            paths.put(itemId, path);
        }

        public void onItemChanged(int themeId, int itemId, int code, int count) {
            paths.put(itemId, "failed " + code);
        }

        public void onIndexChanged(int code) {
            prepared = code;
        }
    }

    /** A gif with a frame for each line of the sticker's script (two in every sticker here). */
    private static void assertGif(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // The first six bytes must be the GIF89a header. The decoder must then find exactly two
        // frames.
        assertArrayEquals("GIF89a".getBytes("US-ASCII"), Arrays.copyOf(bytes, 6));
        GifReader reader = new GifReader();
        reader.setData(bytes);
        new GifDecoder().decode(reader);
        assertEquals(2, reader.frames.size());
    }

    private void build(final Gifs gifs, int type, int themeId, final Integer... stickers) throws Exception {
        // The build parameters belong to the EmotionManager singleton, so the face images prepared
        // by an earlier task are still in them.
        BuildParams params = EmotionManager.getInstance().getBuildParams();
        params.type = type;
        params.count = 1;
        params.themeId = themeId;
        params.faceCallback = gifs;
        EmotionManager.getInstance().startBuild(params);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until every requested sticker id has an entry, whether it is a path or a
                // failure.
                return gifs.paths.keySet().containsAll(Arrays.asList(stickers));
            }
        });
        for (Integer sticker : stickers) {
            assertGif(gifs.paths.get(sticker));
        }
    }

    @Test
    public void photoGivesAHistoryFaceAndAGifPerSticker() throws Exception {
        final Gifs gifs = new Gifs();
        // The history folder's files are listed before and after the task. The difference must be
        // exactly one new face file.
        List<String> before = theme.listFileNames(StickerFileUtil.getHistoryDir());
        String shot = photo("shot.png", 0xFFC08060);
        StickerOutlineTask task = new StickerOutlineTask(shot, 1, 1);
        task.setListener(gifs);
        task.loadFromHistory();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return gifs.prepared != null;
            }
        });
        assertEquals(Integer.valueOf(0), gifs.prepared);

        List<String> faces = theme.listFileNames(StickerFileUtil.getHistoryDir());
        faces.removeAll(before);
        assertEquals(1, faces.size());
        FaceInfo face = EmotionManager.getInstance().getFaceInfo(StickerFileUtil.getHistoryDir() + "/" + faces.get(0));
        assertEquals(1, face.faceIndex);
        // The stored face has index 1 and four outlines.
        assertEquals(4, FaceInfo.decodeOutlines(face.outlines).length);

        build(gifs, 0, 1001, 100101, 100102, 100201);
        // Three stickers are built, and only two gif files are counted for theme 1001.
        assertEquals(2, StickerFileUtil.countGifFiles(1001, true, new ArrayList<String>()));
    }

    @Test
    public void twoFacesBuildTheTwoPersonStickers() throws Exception {
        Gifs gifs = new Gifs();
        StickerOutlineTask task = new StickerOutlineTask(photo("left.png", 0xFFC08060), 1,
                photo("right.png", 0xFF806040), 2, 1);
        task.setListener(gifs);
        task.startLoad();
        // A final alias of gifs, which the anonymous Callable reads.
        final Gifs prepared = gifs;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return prepared.prepared != null;
            }
        });
        assertEquals(Integer.valueOf(0), gifs.prepared);
        // Both photos end up in the build parameters, as the two-person sticker needs.
        assertEquals(2, EmotionManager.getInstance().getBuildParams().images.length);

        build(gifs, 1, 2001, 200101);
    }

    @Test
    public void packFromTheStoreInstallsANewTheme() throws Exception {
        StoreServer store = new StoreServer();
        try {
            // The store serves pack 1003 from the test resources.
            store.addPack(true, 1003, new File(getClass().getResource("/store/1003").toURI()));
            final List<Integer> messages = new ArrayList<Integer>();
            DownloadRequest download = new DownloadRequest(store.url() + "/pack/1003.zip",
                    DemotionStorage.getDownloadDir(), "1003.zip");
            // The handler records every message on the main looper. For message 105 it also
            // records the first themeId from the message data.
            download.mSender = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    messages.add(msg.what);
                    if (msg.what == 105) {
                        messages.add(msg.getData().getIntArray("themeId")[0]);
                    }
                }
            };
            // DemotionConfig reports to the same handler, so download and install messages land in
            // one list in order.
            DemotionConfig.getInstance().setHandler(download.mSender);
            download.request(new RequestState(), null);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return messages.contains(101);
                }
            });
            // Runs only after message 101, and installs from the zip that the download left in the
            // download folder.
            DemotionConfig.getInstance().downloadTheme(DemotionStorage.getDownloadDir(), "1003.zip", true);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return messages.contains(105);
                }
            });
            // Exactly one message of each kind, and the installed theme id is 1003.
            assertEquals(Arrays.asList(101, 105, 1003), messages);
            assertNotNull(DemotionConfig.getInstance().getTheme(1003));
            ItemConfig sticker = DemotionConfig.getInstance().getStickersOrNull(1003).get(0);
            // The sticker's config is loaded before its layer paths are read. The first of the two
            // paths must already exist on disk.
            sticker.loadConfig();
            assertEquals(2, sticker.layerAPaths.length);
            assertTrue(new File(sticker.layerAPaths[0]).exists());
        } finally {
            store.stop();
        }
    }

    @Test
    public void captionEditSavesAndReturnsTheWords() throws Exception {
        Intent intent = new Intent(context, EditWordsEmotionActivity.class);
        // Sticker 100101 belongs to theme 1001, which setUp installs. Both the in-memory sticker
        // and the on-disk item_conf.txt are checked after confirming.
        intent.putExtra("EMOTION_EDIT_ID", 100101);
        intent.putExtra("EMOTION_EDIT_GIF_PATH", "/gif_1001_100101_n.gif");
        EditWordsEmotionActivity activity = Robolectric.buildActivity(EditWordsEmotionActivity.class, intent)
                .setup().get();
        EditText words = (EditText) activity.findViewById(R.id.edit_words);
        words.setText("See you");
        activity.findViewById(R.id.btn_confirm).performClick();

        assertTrue(activity.isFinishing());
        // The activity finishes with RESULT_OK and returns the same id and gif path it was given.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        assertEquals(100101, result.getIntExtra("itemId", 0));
        assertEquals("/gif_1001_100101_n.gif", result.getStringExtra("path"));
        assertEquals("See you", DemotionConfig.getInstance().getSticker(100101).wordConfig.words);
        String saved = new String(Files.readAllBytes(new File(StickerFileUtil.getInputDir(), "100101/item_conf.txt").toPath()), "UTF-8");
        assertTrue(saved.contains("See you"));
    }
}
