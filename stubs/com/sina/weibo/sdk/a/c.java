/* Stand-in for the Sina Weibo SDK's authorization listener (com.sina.weibo.sdk.a.c): a(Bundle) on
   success, a(WeiboException) on failure, a() on cancel. */
package com.sina.weibo.sdk.a;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
    void a(Bundle values);

    void a(WeiboException e);

    void a();
}
