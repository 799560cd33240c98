/*
 * Loads image files as downsampled bitmaps into ImageViews. loadImage tags the view with the path
 * and serves a hit from the in-memory LRU cache at once. On a miss it queues a task on a
 * two-thread pool, which waits while paused, decodes, caches the result and posts it to the main
 * thread. init must run for anything to be cached; without it loads still work but each one
 * decodes again.
 */
package com.tencent.zebra.util.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.tencent.zebra.ui.common.BitmapUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image files as thumbnails of about imageSize pixels on worker threads into ImageViews,
 * through a memory cache sized in KB.
 */
public class ImageCache {
    private final Context context;
    private int imageSize;
    private int loadingImageId;
    private LruCache<String, BitmapDrawable> memCache;
    /**
     * Two workers; closeCache shuts them down and the pool is not recreated.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Views may only be touched on the main thread, so results are posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object pauseLock = new Object();
    private boolean pauseWork = false;
    /**
     * volatile because workers read it outside the lock.
     */
    private volatile boolean exitTasksEarly = false;

    public ImageCache(Context context, int imageSize) {
        this.context = context;
        this.imageSize = imageSize;
    }

    /**
     * The cache lives in this object, so the fragment manager is not needed to keep it.
     */
    public void init(FragmentManager fragmentManager, ImageCacheConfig.ImageCacheParams params) {
        // The maximum is counted in KB, matching sizeOf.
        memCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
                    BitmapDrawable newValue) {
                // Runs on eviction and on replacement, telling the drawable it has left the cache.
                if (oldValue instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
                }
            }

            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // E.g. a 200x200 ARGB_8888 bitmap is 160000 bytes, counted as 156 KB; anything
                // under 1 KB counts as 1.
                int size = value.getBitmap().getByteCount() / 1024;
                return size == 0 ? 1 : size;
            }
        };
    }

    public LruCache<String, BitmapDrawable> getMemCache() {
        return memCache;
    }

    public void setLoadingImage(int resId) {
        loadingImageId = resId;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Shows the file at path in imageView, and pickedMark only when isPicked. A view reused for
     * another path before its load ends keeps only the later image.
     */
    public void loadImage(final String path, final ImageView imageView, View pickedMark,
            boolean isPicked) {
        pickedMark.setVisibility(isPicked ? View.VISIBLE : View.INVISIBLE);
        // The tag records which path the view currently wants, and pending tasks compare against
        // it.
        imageView.setTag(path);
        // Before init there is no cache, so every call decodes.
        BitmapDrawable cached = memCache == null ? null : memCache.get(path);
        if (cached != null) {
            imageView.setImageDrawable(cached);
            return;
        }
        // With 0 no placeholder is set, and the view keeps its old image until the new one
        // arrives.
        if (loadingImageId != 0) {
            imageView.setImageResource(loadingImageId);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Waits until unpaused or told to exit; the while loop covers spurious wakeups.
                synchronized (pauseLock) {
                    while (pauseWork && !exitTasksEarly) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt, as from shutdownNow, ends the task without loading.
                            return;
                        }
                    }
                }
                // Skips decoding when the view was rebound to another path while the task was
                // queued.
                if (exitTasksEarly || !path.equals(imageView.getTag())) {
                    return;
                }
                Bitmap bitmap = decodeThumbnail(path);
                // A file that cannot be decoded leaves the placeholder in place.
                if (bitmap == null || exitTasksEarly) {
                    return;
                }
                final RecyclingBitmapDrawable drawable =
                        new RecyclingBitmapDrawable(context.getResources(), bitmap);
                // Cached even if the view has moved on, so a later request for this path is a hit.
                if (memCache != null) {
                    drawable.setIsCached(true);
                    memCache.put(path, drawable);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, since the view may have been rebound
                        // during decoding.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Samples by the largest power of two that keeps both sides at least imageSize.
     */
    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, with no pixels allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // With imageSize 0 or less the image is decoded at full size.
        options.inSampleSize = imageSize > 0 ? BitmapUtil.sampleSize(options.outWidth, options.outHeight, imageSize, imageSize) : 1;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * While paused (during a fling) loads wait; they go on when the pause is lifted.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseLock) {
            this.pauseWork = pauseWork;
            // Only unpausing wakes the waiters; a pause takes effect when tasks next check it.
            if (!pauseWork) {
                pauseLock.notifyAll();
            }
        }
    }

    /**
     * Loads started or waiting while this is set end without showing anything.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        // Tasks already decoding finish the decode but drop the result at the next check.
        this.exitTasksEarly = exitTasksEarly;
        // Unpauses so that waiting tasks wake, see the flag and end.
        setPauseWork(false);
    }

    public void trimToSize(int maxSize) {
        if (memCache != null) {
            // The size is in KB, like the cache limit.
            memCache.trimToSize(maxSize);
        }
    }

    public void clearCache() {
        if (memCache != null) {
            memCache.evictAll();
        }
    }

    /**
     * Thumbnails are held in memory only, so nothing waits to be written out.
     */
    public void flushCache() {
    }

    /**
     * Stops the worker threads; loads not yet started are dropped.
     */
    public void closeCache() {
        // Also interrupts running tasks; later loadImage calls cannot run on the stopped pool.
        executor.shutdownNow();
    }
}
