/* Stand-in for the QQ connect SDK's UI error (com.tencent.tauth.d): b = the message. */
package com.tencent.tauth;

public class d {
    public final String b;

    public d(String message) {
        this.b = message;
    }

    @Override
    public String toString() {
        return b;
    }
}
