/* Stand-in for the chat SDK's app-extend object: app data and a file handed over by the chat app. */
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;

    public int type() {
        return TYPE_APPDATA;
    }
}
