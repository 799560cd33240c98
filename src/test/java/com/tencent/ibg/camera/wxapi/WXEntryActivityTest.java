/*
 * Starts WXEntryActivity with intents whose extras are written by the chat SDK's own request and
 * response objects, and checks where each one leads. A GetMessageFromWX request is passed on to
 * PreviewActivity as an image-capture intent flagged isFromWeixin and carrying the same request. A
 * SendMessageToWX reply starts nothing. In both cases the entry finishes itself.
 */
package com.tencent.ibg.camera.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.zebra.ui.preivew.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void theChatAppAskingForContentOpensThePreviewWithItsRequest() {
        GetMessageFromWX.Req request = new GetMessageFromWX.Req();
        request.transaction = "t7";
        Bundle extras = new Bundle();
        // toBundle writes the request as extras, the form in which the entry reads it from its
        // intent.
        request.toBundle(extras);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtras(extras)).setup().get();

        Intent preview = Shadows.shadowOf(entry).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, preview.getAction());
        assertTrue(preview.getBooleanExtra("isFromWeixin", false));
        // Rebuilding the request from the preview's extras and finding transaction "t7" shows the
        // original request was forwarded.
        assertEquals("t7", new GetMessageFromWX.Req(preview.getExtras()).transaction);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void theChatAppsReplyToASentMessageClosesTheEntry() {
        SendMessageToWX.Resp reply = new SendMessageToWX.Resp();
        reply.transaction = "t8";
        Bundle extras = new Bundle();
        reply.toBundle(extras);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtras(extras)).setup().get();

        assertTrue(entry.isFinishing());
        // null means no activity was started.
        assertNull(Shadows.shadowOf(entry).getNextStartedActivity());
    }
}
