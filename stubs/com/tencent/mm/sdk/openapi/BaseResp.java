/* Stand-in for the chat SDK's response base (com.tencent.mm.sdk.openapi). */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public String transaction;

    public abstract int getType();
}
