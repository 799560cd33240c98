/* Stand-in for the chat SDK's get-message exchange: the chat app asks for content (Req, read from
 * the launch extras) and the app answers with a message for that transaction (Resp). */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {
    public static final int TYPE = 3;

    public static class Req extends BaseReq {
        public Req() {
        }

        public Req(Bundle bundle) {
            fromBundle(bundle);
        }

        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public WXMediaMessage message;

        public int getType() {
            return TYPE;
        }
    }
}
