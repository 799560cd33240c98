/*
 * Holds no state: both constructors, including the Context one, do nothing.
 */
package com.tencent.feedback.network;

import android.content.Context;

public class ContextHolder {
    public ContextHolder() {
    }

    public ContextHolder(Context ctx) {
    }
}
