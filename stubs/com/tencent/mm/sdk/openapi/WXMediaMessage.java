/* Stand-in for the chat SDK's media message (com.tencent.mm.sdk.openapi). */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    /**
     * The SDK's IMediaObject also declares serialize, unserialize and checkArgs; this stub has
     * only type().
     */
    public interface IMediaObject {
        int TYPE_IMAGE = 2;
        int TYPE_URL = 5;
        int TYPE_APPDATA = 7;
        int TYPE_EMOJI = 8;

        int type();
    }
}
