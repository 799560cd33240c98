/* Stand-in for the Sina Weibo SDK's statuses API: uploadSync posts a status with a picture at
   WeiboService and answers {"id"}, or throws for a token it never issued. */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.WeiboService;
import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.exception.WeiboException;

public class StatusesAPI {
    private final a_2 accessToken;

    public StatusesAPI(a_2 accessToken) {
        this.accessToken = accessToken;
    }

    public String uploadSync(String status, byte[] image) {
        String id = WeiboService.postStatus(accessToken.b(), status, image);
        if (id == null) {
            throw new WeiboException("invalid_access_token");
        }
        return "{\"id\":" + id + "}";
    }
}
