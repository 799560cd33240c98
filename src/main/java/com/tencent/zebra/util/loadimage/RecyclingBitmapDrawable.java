/*
 * Keeps two counts on one bitmap, one for the views showing it (setIsDisplayed, as called by
 * RecyclingImageView) and one for the caches holding it (setIsCached), each changed under the
 * drawable's lock; after every change checkState looks at both counts and recycles the bitmap when
 * both are zero.
 */
package com.tencent.zebra.util.loadimage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that recycles its bitmap once it has been shown and is neither shown nor held
 * by a cache any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int displayCount = 0;
    private int cacheCount = 0;
    /**
     * Set on the first display and never cleared, so a bitmap that was only cached, for example
     * cached and then evicted with both counts back at 0, is never recycled here.
     */
    private boolean hasBeenDisplayed;

    public RecyclingBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    /**
     * Counts displays: each true needs its own false before the bitmap can go.
     */
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayCount++;
                hasBeenDisplayed = true;
            } else if (displayCount > 0) {
                displayCount--;
            }
        }
        checkState();
    }

    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheCount++;
            } else if (cacheCount > 0) {
                cacheCount--;
            }
        }
        checkState();
    }

    private synchronized void checkState() {
        if (cacheCount <= 0 && displayCount <= 0 && hasBeenDisplayed && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
