/* Stand-in for the Sina Weibo SDK's users API (com.sina.weibo.sdk.openapi.f): a(uid, listener) answers
   the user's JSON ({"id", "screen_name"}) from WeiboService, or fails for a token not issued to uid. */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.WeiboService;
import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.c;

import org.json.JSONException;
import org.json.JSONObject;

public class f {
    private final a_2 accessToken;

    public f(a_2 accessToken) {
        this.accessToken = accessToken;
    }

    public void a(long uid, c listener) {
        String screenName = WeiboService.getScreenName(accessToken.b(), uid);
        if (screenName == null) {
            listener.a(new WeiboException("invalid_access_token"));
            return;
        }
        try {
            listener.a(new JSONObject().put("id", uid).put("screen_name", screenName).toString());
        } catch (JSONException e) {
            listener.a(new WeiboException(e.getMessage()));
        }
    }
}
