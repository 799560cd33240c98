/* Stand-in for the chat SDK's response base (com.tencent.mm.sdk.openapi). A response the chat app
 * sends back carries its command type and fields in the intent's extras, as a request does. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(WXAPIFactory.KEY_COMMAND_TYPE, getType());
        bundle.putString(BaseReq.KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(BaseReq.KEY_TRANSACTION);
    }
}
