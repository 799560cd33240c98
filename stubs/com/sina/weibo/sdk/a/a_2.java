/* Stand-in for the Sina Weibo SDK's access token (com.sina.weibo.sdk.a.a_2): a(Bundle) reads uid,
   access_token and expires_in (seconds); a() = valid (a token that has not expired), b() = token,
   c() = uid, d() = expiry time in ms. */
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class a_2 {
    private String uid;
    private String token;
    private long expiresTime;

    public static a_2 a(Bundle values) {
        a_2 accessToken = new a_2();
        if (values != null) {
            accessToken.uid = values.getString("uid");
            accessToken.token = values.getString("access_token");
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            }
        }
        return accessToken;
    }

    public boolean a() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String b() {
        return token;
    }

    public String c() {
        return uid;
    }

    public long d() {
        return expiresTime;
    }
}
