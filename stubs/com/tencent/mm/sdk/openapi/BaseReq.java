/* Stand-in for the chat SDK's request base (com.tencent.mm.sdk.openapi). */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String KEY_TRANSACTION = "_wxapi_basereq_transaction";

    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(WXAPIFactory.KEY_COMMAND_TYPE, getType());
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
