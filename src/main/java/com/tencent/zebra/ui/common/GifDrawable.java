/*
 * Wraps one frame bitmap as a BitmapDrawable, passing the context's resources so the drawable
 * takes on the screen's density.
 */
package com.tencent.zebra.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The current frame of a playing GIF, as shown by a GifView.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Context context, Bitmap frame) {
        super(context.getResources(), frame);
    }
}
