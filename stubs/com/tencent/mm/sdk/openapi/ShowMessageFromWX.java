/* Stand-in for the chat SDK's show-message request: the chat app hands over an app-extend
 * message (description, extInfo, filePath read from the launch extras). */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class ShowMessageFromWX {
    public static final int TYPE = 4;
    public static final String KEY_DESCRIPTION = "_wxobject_description";
    public static final String KEY_EXT_INFO = "_wxappextendobject_extInfo";
    public static final String KEY_FILE_PATH = "_wxappextendobject_filePath";

    public static class Req extends BaseReq {
        public WXMediaMessage message;

        public Req() {
        }

        public Req(Bundle bundle) {
            fromBundle(bundle);
        }

        public int getType() {
            return TYPE;
        }

        /**
         * Only the description, extInfo and filePath go into the bundle, and the cast needs an
         * app-extend object; the SDK serializes the whole message.
         */
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            WXAppExtendObject object = (WXAppExtendObject) message.mediaObject;
            bundle.putString(KEY_DESCRIPTION, message.description);
            bundle.putString(KEY_EXT_INFO, object.extInfo);
            bundle.putString(KEY_FILE_PATH, object.filePath);
        }

        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = bundle.getString(KEY_EXT_INFO);
            object.filePath = bundle.getString(KEY_FILE_PATH);
            message = new WXMediaMessage(object);
            message.description = bundle.getString(KEY_DESCRIPTION);
        }
    }
}
