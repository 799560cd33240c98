/* Stand-in for the chat app as the chat SDK sees it: not installed until a test's own install()
 * call; keeps every request and response the app sends it. */
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

public class WeChatService {
    private static boolean installed;
    private static int supportApi;
    public static final List<String> registeredAppIds = new ArrayList<String>();
    public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    public static final List<BaseResp> sentResponses = new ArrayList<BaseResp>();

    public static synchronized void install(int api) {
        installed = true;
        supportApi = api;
    }

    public static synchronized void reset() {
        installed = false;
        supportApi = 0;
        registeredAppIds.clear();
        sentRequests.clear();
        sentResponses.clear();
    }

    static synchronized boolean isInstalled() {
        return installed;
    }

    static synchronized int getSupportApi() {
        return installed ? supportApi : 0;
    }

    /** Adds item to a list of what the chat app was sent; false, adding nothing, when it isn't installed. */
    static synchronized <T> boolean deliver(List<T> to, T item) {
        if (!installed) {
            return false;
        }
        to.add(item);
        return true;
    }
}
