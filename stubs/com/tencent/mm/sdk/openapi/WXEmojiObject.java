/* Stand-in for the chat SDK's emoji object: a GIF sent by its file path. */
package com.tencent.mm.sdk.openapi;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;

    public WXEmojiObject() {
    }

    public WXEmojiObject(String emojiPath) {
        this.emojiPath = emojiPath;
    }

    public int type() {
        return TYPE_EMOJI;
    }
}
