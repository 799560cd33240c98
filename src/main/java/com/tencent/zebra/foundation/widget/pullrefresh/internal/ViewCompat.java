/*
 * Single static wrapper around View.postOnAnimation, which needs API level 16 or later.
 */
package com.tencent.zebra.foundation.widget.pullrefresh.internal;

import android.view.View;

/**
 * Runs a step of a pull animation on the next animation frame of the view.
 */
public class ViewCompat {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
