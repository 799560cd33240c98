/* Stand-in for the Sina Weibo SDK's share API (com.sina.weibo.sdk.api.a.h): only held, never called. */
package com.sina.weibo.sdk.api.a;

public interface h {
}
