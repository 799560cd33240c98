/* Stand-in for the Sina Weibo SDK's share-reply handler (com.sina.weibo.sdk.api.a.g): b.a(reply). */
package com.sina.weibo.sdk.api.a;

public class g {
    public interface b {
        void a(d response);
    }
}
