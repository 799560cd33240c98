/* Stand-in for the chat SDK's send-message request (com.tencent.mm.sdk.openapi). */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static final int TYPE = 2;

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        public int getType() {
            return TYPE;
        }
    }
}
