/* Stand-in for the Sina Weibo SDK's logout API (com.sina.weibo.sdk.openapi.d): a(listener) revokes
   the token at WeiboService and answers {"result":"true"}, or fails for a token it never issued. */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.WeiboService;
import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.c;

public class d {
    private final a_2 accessToken;

    public d(a_2 accessToken) {
        this.accessToken = accessToken;
    }

    public void a(c listener) {
        if (WeiboService.revokeToken(accessToken.b())) {
            listener.a("{\"result\":\"true\"}");
        } else {
            listener.a(new WeiboException("invalid_access_token"));
        }
    }
}
