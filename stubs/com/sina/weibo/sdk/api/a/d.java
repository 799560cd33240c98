/* Stand-in for the Sina Weibo SDK's share reply (com.sina.weibo.sdk.api.a.d): b = error code. */
package com.sina.weibo.sdk.api.a;

public class d {
    public int b;
}
