package com.tencent.zebra.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** One frame of a playing GIF, drawn at the screen's density. */
public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Context context, Bitmap bitmap) {
        super(context.getResources(), bitmap);
    }
}
