/*
 * Exercises DialogUtils against a live watermark preview: the text editor dialog for the
 * customWords field, and the full-screen grid chooser. setUp builds an ActivityBase, registers it
 * with GlobalConfig and MemoryCacheManager, initialises WatermarkShow and selects the wm_words
 * watermark. tearDown clears the watermark cache and destroys the WaterMarkDictionary singleton so
 * that no state carries into the next test. edit opens, fills and confirms the editor and then
 * refreshes the preview; shownText reads the first text child of the cached wm_words DOM. The
 * chooser test points crash reporting at a loopback FeedbackServer and polls the requests it
 * receives.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Message;
import android.widget.EditText;

import com.android.camera.ActivityBase;
import com.tencent.feedback.network.strategy.StrategyManager;
import com.tencent.mojime.R;
import com.tencent.watermark.TextElement;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkItem2;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.WatermarkShowTest;
import com.tencent.zebra.logic.cache.MemoryCacheManager;

import common.RequestPackage;

import loopback.FeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    private ActivityBase activity;
    private WatermarkShow show;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        GlobalConfig.setContext(activity);
        MemoryCacheManager.getInstance().init(activity);
        show = WatermarkShow.getInstance();
        show.initViews(activity);
        // The shipped words watermark: one text, "customWords", that opens the text editor.
        WatermarkShowTest.selectShippedWatermark("wm_words");
        // This first refresh puts the wm_words DOM in the cache before any test reads shownText.
        show.refreshSingleData();
    }

    @After
    public void tearDown() {
        MemoryCacheManager.getInstance().getWatermarkCache().clearAll();
        WaterMarkDictionary.getInstance().destroy();
    }

    private String shownText() {
        // Only the first child of the DOM root is read, and it is cast to TextElement, which
        // matches a watermark holding a single text.
        return ((TextElement) MemoryCacheManager.getInstance().getWatermarkCache().getDom("wm_words")
                .rootElement.getChildren().get(0)).textValue;
    }

    /** Types the text into the editor the watermark's text opens and confirms it. */
    private Dialog edit(String current, String typed) {
        // The setting describes the customWords text, with clickType 1; its sid is the current
        // text, which the dialog shows as its starting value.
        WatermarkItem2 setting = new WatermarkItem2();
        setting.keyName = "customWords";
        setting.sid = current;
        setting.clickType = 1;
        setting.height = 1020;
        setting.enabled = true;
        Dialog dialog = DialogUtils.createTextEditorDialog(activity, setting);
        dialog.show();
        EditText editText = (EditText) dialog.findViewById(R.id.edit_text);
        // For example, a current text of "Say\nsomething" shows in the field as "Saysomething".
        assertEquals(current.replace("\n", ""), editText.getText().toString());
        editText.setText(typed);
        dialog.findViewById(R.id.confirm).performClick();
        // Refreshing after the confirm makes shownText reflect what the confirm stored.
        show.refreshSingleData();
        return dialog;
    }

    @Test
    public void anEditedTextShowsOnThePreviewAndIsKept() {
        assertEquals("Say something", shownText());

        // The editor starts with the shown text, its line breaks removed.
        Dialog dialog = edit("Say\nsomething", "Good morning");

        // Confirming also dismisses the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("Good morning", shownText());
        assertEquals("Good morning", GlobalConfig.getCostomizeWatermarkWords("customWords"));
    }

    @Test
    public void anEmptyEditClearsTheKeptTextAndEmptiesTheShownText() {
        edit("Say something", "Good morning");

        edit("Good morning", "");

        // After an empty confirm, the kept words are removed and the getter returns null. The
        // dictionary entry and the preview, however, hold an empty string rather than the default
        // "Say something".
        assertNull(GlobalConfig.getCostomizeWatermarkWords("customWords"));
        assertEquals("", WaterMarkDictionary.getInstance().getSingleLogicData("customWords"));
        assertEquals("", shownText());
    }

    /** A chooser for a watermark without scenes shows nothing and reports the error to the crash server. */
    @Test
    public void aChooserWithoutScenesReportsTheError() throws Exception {
        FeedbackServer server = new FeedbackServer();
        try {
            StrategyManager.getInstance(activity).getUploadStrategy(activity).setUploadServer(server.url() + "/rqd");
            // as the application does at its start
            RqdUtils.getInstance().init(activity);

            // A bare Message carries no scenes, so the chooser returns null instead of a dialog.
            assertNull(DialogUtils.createFullScreenGridChooserDialog(activity, new Message()));

            // The report is sent in the background; this polls every 20 ms and fails with "timed
            // out" after 10 seconds.
            long end = System.currentTimeMillis() + 10000;
            while (!reported(server, "[createFullScreenGridChooserDialog] dataSource empty")) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } finally {
            // Stopping in finally shuts the server down even when an assertion above fails.
            server.stop();
        }
    }

    private static boolean reported(FeedbackServer server, String error) {
        // The request list is read while holding its lock, and each sBuffer is turned into text
        // with the platform default charset before the message is searched for.
        synchronized (server.requests) {
            for (RequestPackage request : server.requests) {
                if (new String(request.sBuffer).contains(error)) {
                    return true;
                }
            }
        }
        return false;
    }
}
