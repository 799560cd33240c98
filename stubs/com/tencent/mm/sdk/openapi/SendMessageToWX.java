/* Stand-in for the chat SDK's send-message exchange: the app sends a message (Req) and the chat
 * app answers it (Resp, read from the extras of the intent it sends back). */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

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

    public static class Resp extends BaseResp {
        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        public int getType() {
            return TYPE;
        }
    }
}
