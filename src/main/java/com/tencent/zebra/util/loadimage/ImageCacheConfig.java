/*
 * Holds the settings for one image memory cache: a name and a size in KB, 5120 KB by default
 * unless setMemCacheSizePercent replaces it with a share of the heap.
 */
package com.tencent.zebra.util.loadimage;

import android.content.Context;

public class ImageCacheConfig {

    /**
     * Settings for an ImageCache's memory cache, sized in KB.
     */
    public static class ImageCacheParams {
        public String uniqueName;
        public int memCacheSize = 5 * 1024;
        /**
         * ImageCache keeps thumbnails in memory only, so nothing reads this.
         */
        public boolean diskCacheEnabled = true;

        /**
         * The context argument is neither stored nor used.
         */
        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        /**
         * A share of the heap, e.g. 0.05 of 64 MB gives 3277 KB.
         */
        public void setMemCacheSizePercent(float percent) {
            // percent is not checked, so 0 gives a size of 0 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
