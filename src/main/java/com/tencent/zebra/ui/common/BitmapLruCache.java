/*
 * Sizes each bitmap entry with BitmapUtil.getBitmapSize and recycles every bitmap that leaves the
 * cache, whether it is evicted, removed or replaced by put, so the cache owns what is stored in
 * it.
 */
package com.tencent.zebra.ui.common;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /** Removes the least recently used entries until the cache takes no more than maxSize. */
    public void trimToSize(int maxSize) {
        // Iterates a snapshot, which LruCache orders from least to most recently used, so removing
        // entries does not disturb the loop; a target of 0 removes everything.
        for (String key : snapshot().keySet()) {
            if (size() <= maxSize) {
                break;
            }
            remove(key);
        }
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return measureBitmap(key, value);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        recycleEvictedBitmap(evicted, key, oldValue, newValue);
    }

    protected int measureBitmap(String key, Bitmap entry) {
        return BitmapUtil.getBitmapSize(entry);
    }

    protected void recycleEvictedBitmap(boolean evicted, String key, Bitmap oldValue,
                                        Bitmap newValue) {
        oldValue.recycle();
    }
}
