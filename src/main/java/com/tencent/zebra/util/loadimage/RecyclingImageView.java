/*
 * Keeps RecyclingBitmapDrawable display counts in step with what the view shows: each
 * setImageDrawable adds one display to the new drawable and removes one from the drawable it
 * replaces, and detaching sets null so the last one is released.
 */
package com.tencent.zebra.util.loadimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells the RecyclingBitmapDrawables it shows when they are put up and taken
 * down, so their bitmaps can be recycled.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        // Counting the new drawable before releasing the old one means a drawable set again on the
        // same view never drops to zero in between and is not recycled while still shown.
        notifyDrawable(drawable, true);
        notifyDrawable(previous, false);
    }

    private static void notifyDrawable(Drawable drawable, boolean isDisplayed) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        }
    }
}
