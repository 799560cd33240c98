/*
 * Lazily created, process-wide singleton that owns one preview cache, which clearCache resets.
 * getInstance is synchronized, so concurrent first calls still build a single instance.
 */
package com.tencent.zebra.logic.camera;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera-side caches shared by the capture screens. The preview cache holds bitmaps sized for one
 * orientation of the photo; it is reset when the orientation flips and cleared once the original
 * photo has been released.
 */
public class CameraManager {
    private static CameraManager instance;

    private final PreviewCache previewCache = new PreviewCache();

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    public PreviewCache getPreviewCache() {
        return previewCache;
    }

    public void clearCache() {
        previewCache.reset();
    }

    /**
     * Preview bitmaps kept for reuse; reset recycles and drops them.
     */
    public static class PreviewCache {
        private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        /**
         * Synchronized on the cache. Bitmaps already recycled are skipped, and every entry is then
         * dropped, so a second reset does nothing.
         */
        public synchronized void reset() {
            for (Bitmap bitmap : bitmaps) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }
    }
}
