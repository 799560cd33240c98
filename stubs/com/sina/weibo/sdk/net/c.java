/* Stand-in for the Sina Weibo SDK's request listener (com.sina.weibo.sdk.net.c): a(String) gets the
   reply, a(WeiboException) the failure. */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
    void a(String response);

    void a(WeiboException e);
}
