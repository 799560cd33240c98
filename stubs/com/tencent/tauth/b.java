/* Stand-in for the QQ connect SDK's UI listener (com.tencent.tauth.b): a() cancel, a(Object) done,
   a(d) error. */
package com.tencent.tauth;

public interface b {
    void a();

    void a(Object response);

    void a(d error);
}
