/* Stand-in for the chat SDK's API factory: the API it makes talks to WeChatService. Requests and
 * responses reach the chat app only when it is installed. An intent the chat app sends carries
 * its command type under KEY_COMMAND_TYPE and the request's or response's fields (see
 * BaseReq.toBundle, BaseResp.toBundle): requests go to the handler's onReq, responses to onResp. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WXAPIFactory {
    public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * This stub never reads checkSignature, so the returned API checks nothing about the chat app,
     * whereas the chat SDK's own factory uses this flag to decide whether to check the installed
     * chat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return WeChatService.deliver(WeChatService.registeredAppIds, id);
            }

            public boolean isWXAppInstalled() {
                return WeChatService.isInstalled();
            }

            public int getWXAppSupportAPI() {
                return WeChatService.getSupportApi();
            }

            public boolean sendReq(BaseReq req) {
                return WeChatService.deliver(WeChatService.sentRequests, req);
            }

            public boolean sendResp(BaseResp resp) {
                return WeChatService.deliver(WeChatService.sentResponses, resp);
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
                    case SendMessageToWX.TYPE:
                        handler.onResp(new SendMessageToWX.Resp(extras));
                        return true;
                    default:
                        return false;
                }
            }
        };
    }
}
