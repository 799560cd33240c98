/* Stand-in for the chat SDK's API factory: the API it makes talks to WeChatService. Requests and
 * responses reach the chat app only when it is installed. An intent the chat app sends carries
 * its command type under KEY_COMMAND_TYPE and the request's fields (see BaseReq.toBundle). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WXAPIFactory {
    public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                synchronized (WeChatService.class) {
                    if (!WeChatService.isInstalled()) {
                        return false;
                    }
                    WeChatService.registeredAppIds.add(id);
                    return true;
                }
            }

            public boolean isWXAppInstalled() {
                return WeChatService.isInstalled();
            }

            public int getWXAppSupportAPI() {
                return WeChatService.getSupportApi();
            }

            public boolean sendReq(BaseReq req) {
                synchronized (WeChatService.class) {
                    if (!WeChatService.isInstalled()) {
                        return false;
                    }
                    WeChatService.sentRequests.add(req);
                    return true;
                }
            }

            public boolean sendResp(BaseResp resp) {
                synchronized (WeChatService.class) {
                    if (!WeChatService.isInstalled()) {
                        return false;
                    }
                    WeChatService.sentResponses.add(resp);
                    return true;
                }
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey(KEY_COMMAND_TYPE)) {
                    return false;
                }
                switch (extras.getInt(KEY_COMMAND_TYPE)) {
                    case GetMessageFromWX.TYPE:
                        handler.onReq(new GetMessageFromWX.Req(extras));
                        return true;
                    case ShowMessageFromWX.TYPE:
                        handler.onReq(new ShowMessageFromWX.Req(extras));
                        return true;
                    default:
                        return false;
                }
            }
        };
    }
}
