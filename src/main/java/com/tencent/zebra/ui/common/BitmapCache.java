/*
 * Keeps decoded bitmaps in two static LRU tiers split by measured size, and loads files or byte
 * arrays through them. Each loader first looks up its key with get and returns a live cached
 * bitmap. Otherwise it decodes through BitmapUtil, sets the density if one is given, and stores
 * the result with put, which picks the tier from the bitmap's size. Because BitmapLruCache
 * recycles whatever leaves it, a returned bitmap becomes unusable once it is evicted, removed or
 * replaced.
 */
package com.tencent.zebra.ui.common;

import android.graphics.Bitmap;

import java.io.File;

public class BitmapCache {
	static final boolean DEBUG = false;

	public static final String RES_PREFIX = "res_";
    public static final String ASSET_PREFIX = "asset_";

    /*
     * The threshold to select a small-bitmap cache.
     * The small-bitmap cache is looked up before the large-bitmap cache.
     * The max cache size is set to be 1/8 of the max available memory, but up to 8MiB.
     * */
    public static final int SMALL_BITMAP_THRESHOLD = 300 * 1024;
    /**
     * Both limits are compared against BitmapUtil.getBitmapSize, which BitmapLruCache uses as each
     * entry's size. For example, a 64 MiB heap gives min(8 MiB, 8 MiB) = 8 MiB, and a 32 MiB heap
     * gives 4 MiB; the cap also keeps the int cast in range.
     */
    public static final int SMALL_CACHE_MAX_SIZE = (int) Math.min(Runtime.getRuntime().maxMemory() / 8,
            8 << 20);
    public static final int LARGE_CACHE_MAX_SIZE = (int) Math.min(Runtime.getRuntime().maxMemory() / 8,
            8 << 20);
    private static BitmapLruCache smallCache = new BitmapLruCache(SMALL_CACHE_MAX_SIZE);
    private static BitmapLruCache largeCache = new BitmapLruCache(LARGE_CACHE_MAX_SIZE);

    /**
     * A miss in the small tier falls through to the large one, and null means neither tier holds
     * the key. A returned bitmap may have been recycled by a caller, which is why the loaders
     * check isRecycled.
     */
    public static Bitmap get(String key) {
        Bitmap bitmap = smallCache.get(key);
        return  bitmap != null ? bitmap : largeCache.get(key);
    }

    public static Bitmap put(String key, Bitmap bitmap) {
        // Returns the previous value in the chosen tier only. Re-putting a key whose size crosses
        // the threshold removes the old entry from the other tier.
        boolean large = BitmapUtil.getBitmapSize(bitmap) > SMALL_BITMAP_THRESHOLD;
        (large ? smallCache : largeCache).remove(key);
        // With the 300 KiB threshold, a bitmap measuring 240000 goes to the small tier and one
        // measuring 400000 to the large tier; exactly 307200 stays small because the test is
        // strictly greater.
        return large ? largeCache.put(key,
                bitmap) : smallCache.put(key, bitmap);
    }

    /**
     * Evicting first recycles every bitmap in the old tier, so bitmaps handed out from it can no
     * longer be drawn; the new tier starts empty.
     */
    public static void setSmallCacheSize(int maxSize) {
        smallCache.evictAll();
        smallCache = new BitmapLruCache(maxSize);
    }

    public static void setLargeCacheSize(int maxSize) {
        largeCache.evictAll();
        largeCache = new BitmapLruCache(maxSize);
    }

	/**
	 * Appends size and mode only when both dimensions are positive and mode is set: ("img", 200,
	 * 100, Fit) gives "img_200x100@Fit", while ("img", 0, 100, Fit) returns "img" unchanged.
	 */
	public static String buildCacheKey(String basicKey, int targetWidth, int targetHeight,
                                       BitmapUtil.ResizeMode mode) {
		String key = basicKey;
		if (targetWidth > 0 && targetHeight > 0 && mode != null) {
			key += "_" + targetWidth + "x" + targetHeight + "@" + mode;
		}
		return key;
	}

	public static Bitmap loadFileBitmap(String key, File f) {
		return loadFileBitmapWithDensity(key, f, -1);
	}

    public static Bitmap loadFileBitmapWithDensity(String key, File f, int density) {
        return loadFileBitmapCached(key, f, density, false);
    }

    /**
     * With forceReload, a live cached bitmap is recycled before decoding. If the decode then
     * fails, the recycled entry stays cached, and the isRecycled check makes the next call decode
     * again.
     */
    public static Bitmap loadFileBitmapCached(String key, File f, int density, boolean forceReload) {
        Bitmap ret = get(key);
        if (ret != null && !ret.isRecycled()) {
            if (!forceReload) {
                return ret;
            } else {
                ret.recycle();
                ret = null;
            }
        }
        ret = BitmapUtil.decodeFile(f, 1);
        if (ret != null) {
            if (density > 0) {
                ret.setDensity(density);
            }
            put(key, ret);
        }
        return ret;
    }

	public static Bitmap loadScaledFileBitmap(String key, File f, int targetWidth, int targetHeight,
                                              BitmapUtil.ResizeMode mode) {
        return loadScaledFileBitmapWithDensity(key, f, targetWidth, targetHeight, mode, -1);
    }

    public static Bitmap loadScaledFileBitmapWithDensity(String key, File f, int targetWidth, int
            targetHeight, BitmapUtil.ResizeMode mode, int density) {
        return loadScaledFileBitmapCached(key, f, targetWidth, targetHeight, mode, density, false);
    }

    public static Bitmap loadScaledFileBitmapCached(String key, File f, int targetWidth, int targetHeight,
                                                    BitmapUtil.ResizeMode mode, int density, boolean
            forceReload) {
        // Stored under the same key that is used for the lookup.
        String scaledKey = buildCacheKey(key, targetWidth, targetHeight, mode);
		Bitmap ret = get(scaledKey);
		if (ret != null && !ret.isRecycled()) {
			if (!forceReload) {
				return ret;
			} else {
				ret.recycle();
				ret = null;
			}
		}
        ret = BitmapUtil.decodeScaledFile(f, targetWidth, targetHeight, mode);
        if (ret != null) {
            if (density > 0) {
                ret.setDensity(density);
            }
            put(scaledKey, ret);
        }
        return ret;
	}

    public static Bitmap loadByteArrayBitmap(String key, byte[] array) {
        return loadByteArrayBitmapWithDensity(key, array, -1);
    }

    /**
     * There is no forceReload here: a live cached bitmap is always returned, even if array now
     * holds different data.
     */
    public static Bitmap loadByteArrayBitmapWithDensity(String key, byte[] array, int density) {
        Bitmap ret = get(key);
        if (ret == null || ret.isRecycled()) {
            ret = BitmapUtil.decodeByteArray(array, 1);
            if (ret != null) {
                if (density > 0) {
                    ret.setDensity(density);
                }
                put(key, ret);
            }
        }
        return ret;
    }

    public static Bitmap loadScaledByteArrayBitmap(String key, byte[] array, int targetWidth, int targetHeight,
                                                   BitmapUtil.ResizeMode resizeMode) {
        return loadScaledByteArrayBitmapWithDensity(key, array, targetWidth, targetHeight, resizeMode,
                -1);
    }

    public static Bitmap loadScaledByteArrayBitmapWithDensity(String key, byte[] array, int targetWidth,
                                                              int targetHeight, BitmapUtil.ResizeMode resizeMode, int density) {
        // The width, height and mode go into this key, e.g. "k", 200, 100, Fit gives "kx200y100@Fit".
        key = key + "x" + targetWidth + "y" + targetHeight + "@" + resizeMode;
        // This format differs from buildCacheKey, so a scaled byte-array bitmap and a scaled file
        // bitmap with the same base key, size and mode occupy separate entries. It is appended
        // even for a zero size or null mode, e.g. "kx0y0@null".
        Bitmap ret = get(key);
        if (ret == null || ret.isRecycled()) {
            ret = BitmapUtil.decodeScaledByteArray(array, targetWidth, targetHeight, resizeMode);
            if (ret != null) {
                if (density > 0) {
                    ret.setDensity(density);
                }
                put(key, ret);
            }
        }
        return ret;
    }

	/**
	 * Only looks up RES_PREFIX plus the id (42 gives "res_42") and never decodes, so it returns
	 * null until that key has been put.
	 */
	public static Bitmap getResourceBitmap(int resId) {
		String key = RES_PREFIX + resId;
		Bitmap ret = get(key);
		if (ret == null || ret.isRecycled()) {
			return null;
		} else {
			return ret;
		}
	}

	/**
	 * Returns the sum of measured sizes in both tiers rather than an entry count, because
	 * LruCache.size() totals sizeOf for caches that override it, as BitmapLruCache does.
	 */
	public static int getCachedCount() {
        return smallCache.size() + largeCache.size();
	}

	public static int getMaxCacheSize() {
        return smallCache.maxSize() + largeCache.maxSize();
	}

	/**
	 * Headroom is maxMemory - totalMemory + freeMemory, e.g. 64 - 40 + 10 = 34 MiB. While it does
	 * not exceed minSizeRequired, the method empties the large tier, then halves the small tier on
	 * each later pass, and retries. It returns false once both tiers are empty; each pass removes
	 * at least one entry, so the recursion ends.
	 */
	public static boolean ensureMemoryAvailable(int minSizeRequired) {
		Runtime runtime = Runtime.getRuntime();
		if (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory() > minSizeRequired) {
			return true;
		} else {
			if (getCachedCount() > 0) {
                if (largeCache.size() > 0) {
                    largeCache.evictAll();
                } else {
                    smallCache.trimToSize(smallCache.size() / 2);
                }
				return ensureMemoryAvailable(minSizeRequired);
			} else {
				return false;
			}
		}
	}

	public static boolean canLoadFile(File f) {
		return ensureMemoryAvailable(BitmapUtil.estimateFileBitmapSize(f));
	}

	public static boolean canLoadDimensions(int widthPix, int heightPix) {
		return ensureMemoryAvailable(BitmapUtil.estimateBitmapSize(widthPix, heightPix));
	}

	public static void evictLargeCache() {
        if (largeCache.size() > 0) {
            largeCache.evictAll();
        }
	}

    public static void evictSmallCache() {
        if (smallCache.size() > 0) {
            smallCache.evictAll();
        }
    }

    public static void evictAll() {
        largeCache.evictAll();
        smallCache.evictAll();
    }

    /**
     * Removing through either tier recycles the bitmap, since BitmapLruCache recycles on every
     * removal.
     */
    public static void removeFromCaches(String key) {
        largeCache.remove(key);
        smallCache.remove(key);
    }
}
