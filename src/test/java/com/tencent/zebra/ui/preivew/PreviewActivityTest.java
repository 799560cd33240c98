/*
 * Tests PreviewActivity, the grid of saved GIFs read from the sticker GIF work directory. saveGif
 * writes single-frame GIFs there with chosen modification times, which sets the grid order. The
 * activity is launched three ways: plainly, to browse and delete in edit mode; with
 * ACTION_GET_CONTENT, to return a file Uri; and with ACTION_IMAGE_CAPTURE, to reply through
 * WeChatService. setUp and tearDown reset WeChatService and empty the directory, so each test sees
 * only its own files and replies. Every test must assign controller, because tearDown destroys it
 * unconditionally.
 */
package com.tencent.zebra.ui.preivew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;

import com.tencent.demotionsticker.StickerFileUtil;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WeChatService;
import com.tencent.mojime.R;
import com.tencent.zebra.util.loadimage.GifEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private File gifDir;
    /** Destroyed after each test: a live preview keeps its result receiver registered. */
    private ActivityController<PreviewActivity> controller;

    @Before
    public void setUp() {
        gifDir = new File(StickerFileUtil.getGifWorkDir());
        // The reset keeps the size checks on sentResponses counting only this test's replies.
        WeChatService.reset();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Removes everything in the work directory, including the non-GIF file from the first
        // test.
        for (File file : gifDir.listFiles()) {
            file.delete();
        }
        WeChatService.reset();
    }

    /**
     * Fills all four pixels of a 2 by 2 frame with one color. The modification time is set only
     * after the stream is closed, so the write does not overwrite it.
     */
    private File saveGif(String name, int color, long modified) throws IOException {
        File file = new File(gifDir, name);
        FileOutputStream out = new FileOutputStream(file);
        GifEncoder encoder = new GifEncoder();
        encoder.start(out);
        encoder.addFrame(Bitmap.createBitmap(new int[] {color, color, color, color}, 2, 2,
                Bitmap.Config.ARGB_8888));
        encoder.finish();
        out.close();
        file.setLastModified(modified);
        return file;
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.preview_viewpager_item_gridview);
    }

    private static void tap(GridView grid, int position) {
        // Passes the laid-out child at that position, with the position as both position and id.
        // This works because the grids here hold so few items that all are children.
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedGifsShowNewestFirstAndADeleteRemovesTheFile() throws Exception {
        // The larger time, 2000000 against 1000000 ms, belongs to the newer file, which the grid
        // must show at index 0.
        File older = saveGif("older.gif", Color.RED, 1000000L);
        File newer = saveGif("newer.gif", Color.BLUE, 2000000L);
        // A file that is not a GIF must be left out, so the count stays 2.
        new File(gifDir, "notes.txt").createNewFile();
        controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = controller.get();
        GridView grid = grid(activity);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer.getAbsolutePath(), grid.getAdapter().getItem(0));
        assertEquals(older.getAbsolutePath(), grid.getAdapter().getItem(1));

        // In edit mode a tap selects the item for the delete button instead of opening it.
        activity.findViewById(R.id.preview_btn_edit).performClick();
        tap(grid, 0);
        activity.findViewById(R.id.preview_btn_delete).performClick();
        // The file is removed off the main thread, so this polls every 20 ms for at most 100
        // rounds, about 2 s. It then waits 100 ms more and idles the looper so the grid's refresh
        // lands before the asserts.
        for (int i = 0; i < 100 && newer.exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();

        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(older.getAbsolutePath(), grid.getAdapter().getItem(0));
    }

    @Test
    public void anotherAppPickingAGifGetsItsFileBack() throws Exception {
        File gif = saveGif("sticker.gif", Color.GREEN, 1000000L);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/gif");
        controller = Robolectric.buildActivity(PreviewActivity.class, pick).setup();

        tap(grid(controller.get()), 0);

        // A GET_CONTENT launch ends on the first tap, returning RESULT_OK with the file Uri of the
        // tapped GIF as data.
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(controller.get()).getResultCode());
        assertEquals(Uri.fromFile(gif), Shadows.shadowOf(controller.get()).getResultIntent().getData());
    }

    @Test
    public void theChatAppAskingForContentGetsTheGifAnsweredOnceToItsTransaction() throws Exception {
        File gif = saveGif("sticker.gif", Color.GREEN, 1000000L);
        WeChatService.install(0x21020001);
        // The request's transaction, "t42", travels in the intent extras written by toBundle. The
        // reply must echo it.
        GetMessageFromWX.Req request = new GetMessageFromWX.Req();
        request.transaction = "t42";
        Bundle extras = new Bundle();
        request.toBundle(extras);
        Intent fromChat = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).putExtras(extras);
        controller = Robolectric.buildActivity(PreviewActivity.class, fromChat).setup();
        // the user leaves the screen and comes back before picking
        controller.pause().resume();

        // Even after the pause and resume, only one response may be sent, which the size check on
        // sentResponses catches.
        tap(grid(controller.get()), 0);

        assertEquals(1, WeChatService.sentResponses.size());
        GetMessageFromWX.Resp response = (GetMessageFromWX.Resp) WeChatService.sentResponses.get(0);
        assertEquals("t42", response.transaction);
        // The reply carries the GIF as a WXEmojiObject by its path, plus a non-empty thumbnail.
        assertEquals(gif.getAbsolutePath(), ((WXEmojiObject) response.message.mediaObject).emojiPath);
        assertTrue(response.message.thumbData.length > 0);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aCaptureRequestWithoutExtrasGetsTheGifAnsweredAsAnException() throws Exception {
        // Guards the reply to a capture request that carries no extras at all.
        saveGif("sticker.gif", Color.GREEN, 1000000L);
        WeChatService.install(0x21020001);
        Intent capture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        controller = Robolectric.buildActivity(PreviewActivity.class, capture).setup();

        tap(grid(controller.get()), 0);

        assertEquals(1, WeChatService.sentResponses.size());
        // With no extras there is no request transaction, and the reply carries the transaction
        // "wxexception".
        assertEquals("wxexception", ((GetMessageFromWX.Resp) WeChatService.sentResponses.get(0)).transaction);
    }
}
