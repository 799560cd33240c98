/* Stand-in for the Sina Weibo SDK's single sign-on handler (com.sina.weibo.sdk.a.a.a_2). a(listener)
   authorizes at once against WeiboService: the signed-in account gets a token (listener.a(Bundle)),
   with nobody signed in the sign-in is cancelled (listener.a()). a(int,int,Intent) hands on a
   result of its own request code. */
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WeiboService;
import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;

public class a_2 {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private c listener;

    public a_2(Activity activity, b authInfo) {
    }

    public void a(c listener) {
        this.listener = listener;
        String token = WeiboService.issueToken();
        if (token == null) {
            listener.a();
            return;
        }
        Bundle values = new Bundle();
        values.putString("uid", WeiboService.getSignedInUid());
        values.putString("access_token", token);
        values.putString("expires_in", String.valueOf(WeiboService.TOKEN_LIFETIME_SECONDS));
        listener.a(values);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.a(data.getExtras());
        } else {
            listener.a();
        }
    }
}
