/*
 * Holds two LRU caches for watermarks: one of BitmapDrawables weighed in kilobytes against a
 * budget taken from the heap size, and one of WaterMarkDomData. The constructor sizes both budgets
 * and then builds the caches. The caches' removal hooks mark RecyclingBitmapDrawables as no longer
 * cached or displayed, which pairs with putImage marking them cached. DOM reads, writes, trimming
 * and release go through a static lock, while image operations and clearAll take no lock.
 * MemoryCacheManager builds an instance in init and trims or clears it under memory pressure.
 */
package com.tencent.zebra.logic.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.tencent.watermark.WMRelativeLayout;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.util.PriorityLruCache;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;

public class WatermarkCache
{
  private static final String TAG = "WatermarkCache";
  /**
   * Starting values only: the constructor always overwrites both or throws.
   */
  private static final int DEFAULT_MEM_CACHE_KB = 5120;
  private static final int DEFAULT_DOM_CACHE_SIZE = 20;
  /**
   * Static, so DOM access is serialised across all WatermarkCache instances, not just within one.
   */
  private static final Object lock = new Object();
  private int memCacheSize = DEFAULT_MEM_CACHE_KB;
  private int domCacheSize = DEFAULT_DOM_CACHE_SIZE;
  private PriorityLruCache<String, BitmapDrawable> imageCache;
  private PriorityLruCache<String, WaterMarkDomData> domCache;

  public WatermarkCache(float percent, int domCacheSize)
  {
    // Accepts 0.05 to 0.8 inclusive; MemoryCacheManager passes 0.1.
    if ((percent < 0.05F) || (percent > 0.8F))
      throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
    long maxMemory = Runtime.getRuntime().maxMemory();
    // The heap size used for the calculation is capped at 64 MB; result is in KB
    this.memCacheSize = Math.round((maxMemory <= 67108864L ? maxMemory : 67108864L) * percent / 1024.0F);
    // Taken as given with no range check; MemoryCacheManager passes 15.
    this.domCacheSize = domCacheSize;
    FileLogger.debug("WatermarkCache", "Runtime.getRuntime().maxMemory()  =(M) " + Runtime.getRuntime().maxMemory() / 1048576L);
    FileLogger.debug("WatermarkCache", "Runtime.getRuntime().totalMemory() =(M) " + Runtime.getRuntime().totalMemory() / 1048576L);
    FileLogger.debug("WatermarkCache", "Runtime.getRuntime().freeMemory() =(M) " + Runtime.getRuntime().freeMemory() / 1048576L);
    FileLogger.debug("WatermarkCache", "memCacheSize (M) = " + this.memCacheSize / 1024);
    FileLogger.debug("WatermarkCache", "domCacheSize (个)= " + this.domCacheSize);
    // Must come after both sizes are set, since the caches are built from them.
    createCaches();
  }

  private void createCaches()
  {
    // The budget is memCacheSize in KB, matched by computeSize returning KB.
    this.imageCache = new PriorityLruCache<String, BitmapDrawable>(this.memCacheSize, 4)
    {
      @Override
      protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue)
      {
        onRemoved(evicted, key, oldValue, newValue);
      }

      @Override
      protected int sizeOf(String key, BitmapDrawable value)
      {
        return computeSize(key, value);
      }

      // Only evictions of RecyclingBitmapDrawables clear the cached flag. A removal reported with
      // evicted false, even of a RecyclingBitmapDrawable, takes the error-log branch and keeps its
      // cached flag.
      protected void onRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue)
      {
        if ((evicted) && (RecyclingBitmapDrawable.class.isInstance(oldValue)))
        {
          FileLogger.debug("WatermarkCache", "[entryRemoved] is RecyclingBitmapDrawable, setIsCached key = " + key);
          ((RecyclingBitmapDrawable)oldValue).setIsCached(false);
        }
        else
        {
          FileLogger.error("WatermarkCache", "[entryRemoved] is not RecyclingBitmapDrawable, key = " + key);
        }
      }

      // Rounds down to whole KB but never returns 0, so tiny bitmaps still use budget: 40000 bytes
      // gives 39, and 800 bytes gives 1.
      protected int computeSize(String key, BitmapDrawable value)
      {
        int size = WatermarkCache.getBitmapByteCount(value) / 1024;
        return size == 0 ? 1 : size;
      }
    };
    this.domCache = new PriorityLruCache<String, WaterMarkDomData>(this.domCacheSize, 3)
    {
      @Override
      protected void entryRemoved(boolean evicted, String key, WaterMarkDomData oldValue, WaterMarkDomData newValue)
      {
        onRemoved(evicted, key, oldValue, newValue);
      }

      // Only direct children of rootLayout are checked, and only on eviction. A DOM entry removed
      // with evicted false leaves its drawables flagged as displayed.
      protected void onRemoved(boolean evicted, String key, WaterMarkDomData oldValue, WaterMarkDomData newValue)
      {
        super.entryRemoved(evicted, key, oldValue, newValue);
        FileLogger.debug("WatermarkCache", "[entryRemoved] evictionCount = " + WatermarkCache.this.domCache.evictionCount() + ", putCount = " + WatermarkCache.this.domCache.putCount() + ", hitCount = " + WatermarkCache.this.domCache.hitCount() + ", size = " + WatermarkCache.this.domCache.size() + ", max size = " + WatermarkCache.this.domCache.maxSize());
        FileLogger.debug("WatermarkCache", "[entryRemoved] evicted = " + evicted);
        WMRelativeLayout rootLayout = oldValue.rootLayout;
        if ((evicted) && (rootLayout != null))
        {
          int childCount = rootLayout.getChildCount();
          FileLogger.debug("WatermarkCache", "[entryRemoved] is WMRelativeLayout, childCount = " + childCount);
          for (int index = 0; index < childCount; index++)
          {
            View child = rootLayout.getChildAt(index);
            FileLogger.debug("WatermarkCache", "[entryRemoved] child i = " + index + ", view = " + child);
            if ((child instanceof PowerImageView))
            {
              Drawable drawable = ((PowerImageView)child).getDrawable();
              if ((drawable instanceof RecyclingBitmapDrawable))
              {
                FileLogger.debug("WatermarkCache", "[entryRemoved] is RecyclingBitmapDrawable, setIsDisplayed false");
                ((RecyclingBitmapDrawable)drawable).setIsDisplayed(false);
              }
            }
          }
        }
      }
    };
  }

  public PriorityLruCache<String, BitmapDrawable> getImageCache()
  {
    return this.imageCache;
  }

  public PriorityLruCache<String, WaterMarkDomData> getDomCache()
  {
    return this.domCache;
  }

  /**
   * A null key or drawable is silently ignored. The cached flag is set before put so that the
   * eviction hook can clear it later.
   */
  public void putImage(String key, BitmapDrawable drawable)
  {
    if ((key != null) && (drawable != null) && (this.imageCache != null))
    {
      if (RecyclingBitmapDrawable.class.isInstance(drawable))
      {
        ((RecyclingBitmapDrawable)drawable).setIsCached(true);
      }
      FileLogger.debug("WatermarkCache", "put into WatermarkImageCache, data = " + key);
      this.imageCache.put(key, drawable);
    }
  }

  /**
   * A null or empty key returns null without a lookup. Unlike getDom, this takes no lock.
   */
  public BitmapDrawable getImage(String key)
  {
    BitmapDrawable drawable = null;
    if ((this.imageCache != null) && (!TextUtils.isEmpty(key)))
    {
      drawable = this.imageCache.get(key);
      if (drawable != null)
      {
        FileLogger.info("WatermarkCache", "WatermarkImageCache hit, data = " + key);
      }
    }
    return drawable;
  }

  /**
   * A null key or data is ignored; the null check on domCache happens inside the lock.
   */
  public void putDom(String key, WaterMarkDomData data)
  {
    if ((key != null) && (data != null))
    {
      synchronized (lock)
      {
        if (this.domCache != null)
        {
          FileLogger.debug("WatermarkCache", "put into WatermarkDomCache cache , data = " + key);
          this.domCache.put(key, data);
        }
      }
    }
  }

  public WaterMarkDomData getDom(String key)
  {
    WaterMarkDomData data = null;
    synchronized (lock)
    {
      if ((this.domCache != null) && (!TextUtils.isEmpty(key)))
      {
        data = this.domCache.get(key);
        if (data != null)
        {
          FileLogger.info("WatermarkCache", "WatermarkDomCache hit, data = " + key);
        }
      }
      return data;
    }
  }

  public void removeDom(String key)
  {
    synchronized (lock)
    {
      if ((this.domCache != null) && (!TextUtils.isEmpty(key)))
      {
        this.domCache.remove(key);
        FileLogger.debug("WatermarkCache", "remove WatermarkDomCache, data = " + key);
      }
      return;
    }
  }

  /**
   * Walks a snapshot's keys so the live cache is not iterated directly. Every key is counted, even
   * when its data or rootElement is null, so the result is the number of keys, not of releases.
   * The entries stay in the cache after release.
   */
  public int releaseDomElements()
  {
    int count = 0;
    synchronized (lock)
    {
      if (this.domCache != null)
      {
        count = 0;
        for (String key : this.domCache.snapshot().keySet())
        {
          WaterMarkDomData data = this.domCache.get(key);
          if ((data != null) && (data.rootElement != null))
          {
            data.rootElement.release();
          }
          count++;
        }
      }
      return count;
    }
  }

  /**
   * Unlike trimDomCacheToSize, this takes no lock.
   */
  public void trimImageCacheToSize(int maxSize)
  {
    if (this.imageCache != null)
    {
      this.imageCache.trimToSize(maxSize);
      FileLogger.info("WatermarkCache", "WatermarkImageCache trimImageCacheToSize = " + maxSize);
    }
  }

  public void trimDomCacheToSize(int maxSize)
  {
    synchronized (lock)
    {
      if (this.domCache != null)
      {
        this.domCache.trimToSize(maxSize);
        FileLogger.info("WatermarkCache", "WatermarkDomCache trimDomCacheToSize = " + maxSize);
      }
      return;
    }
  }

  /**
   * Evicts images first, then DOM data, without taking the DOM lock.
   */
  public void clearAll()
  {
    FileLogger.debug("WatermarkCache", "clearAllCache()");
    if (this.imageCache != null)
    {
      this.imageCache.evictAll();
      FileLogger.debug("WatermarkCache", "WatermarkImageCache cache cleared");
    }
    if (this.domCache != null)
    {
      this.domCache.evictAll();
      FileLogger.debug("WatermarkCache", "WatermarkDomCache cache cleared");
    }
  }

  /**
   * Clears only images. Unlike clearAll, its log line appears only when Util.LOG_DEBUG_MODE is
   * set.
   */
  public void clearImageCache()
  {
    if (this.imageCache != null)
    {
      this.imageCache.evictAll();
      if (Util.LOG_DEBUG_MODE)
        FileLogger.debug("WatermarkCache", "WatermarkImageCache cache cleared");
    }
  }

  /**
   * From API 12 the bitmap reports its own byte count. Before that the count is height times row
   * bytes, so 100 rows of 400 bytes give 40000.
   */
  @TargetApi(12)
  public static int getBitmapByteCount(BitmapDrawable drawable)
  {
    Bitmap bitmap = drawable.getBitmap();
    int byteCount;
    if (Util.hasHoneycombMR1())
    {
      byteCount = bitmap.getByteCount();
    }
    else
    {
      int rowBytes = bitmap.getRowBytes();
      byteCount = bitmap.getHeight() * rowBytes;
    }
    return byteCount;
  }
}
