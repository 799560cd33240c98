/*
 * Owns the app's in-memory caches as a lazily created singleton. init builds a fragment-backed
 * ImageCache and a WatermarkCache, then registers memory callbacks that route system trim levels
 * into onLowMemoryTrim2, which clears or shrinks those caches. destroy2 undoes init: it
 * unregisters the callbacks, clears and closes the caches, stops the monitor and drops the
 * singleton, so a later getInstance yields a fresh instance that needs init again. An optional
 * overlay monitor runs a background thread that refreshes heap figures each second and posts them
 * to a main-looper Handler, which writes them into a floating TextView. init must run before the
 * cache getters, trims or getDomData, because they use fields it sets.
 */
package com.tencent.zebra.logic.cache;

import android.app.ActivityManager;
import android.content.ComponentCallbacks;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.ActivityBase;
import com.tencent.mojime.R;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.loadimage.ImageCache;
import com.tencent.zebra.util.loadimage.ImageCacheConfig;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MemoryCacheManager
{
  public static final long BYTES_PER_MB = 1048576L;
  private static final String TAG = "CacheManager";
  /**
   * These mirror the type codes onLowMemoryTrim2 acts on: 0 clears everything and 1 trims the
   * watermark caches.
   */
  private static final int TRIM_CRITICAL = 0;
  private static final int TRIM_MODERATE = 1;
  /**
   * This is the same 200 that init passes to the ImageCache constructor and that trimImageCache
   * passes to trimToSize.
   */
  private static final int MAX_IMAGE_CACHE_ENTRIES = 200;
  private static MemoryCacheManager sInstance = null;
  /**
   * Volatile, so a forceGc call on one thread sees the flag set by a collection running on the
   * background thread used below SDK 9.
   */
  private static volatile boolean gcRunning = false;
  private ComponentCallbacks trimCallbacks;
  private long maxMemory;
  private long totalMemory;
  private long usedMemory;
  private long freeMemory;
  private Context context;
  private ActivityBase activity;
  /**
   * False by default. startMonitor sets it and stopMonitor clears it, and destroy2 stops the
   * overlay only while it is true.
   */
  private boolean monitorEnabled = false;
  private TextView memoryText;
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;
  /**
   * Loop condition for the monitor thread, kept apart from monitorEnabled. The thread checks it
   * after each update it posts, so it exits having sent one last update.
   */
  private boolean monitoring;
  private Thread monitorThread;
  private Handler handler;
  private NumberFormat numberFormat;
  private ImageCache imageCache;
  private WatermarkCache watermarkCache;
  public String cacheKey;
  /**
   * Null until the first setCacheKey call. Each call swaps in a new, closed ConditionVariable, so
   * a waiter holding the old one is not released by opening the new one.
   */
  private ConditionVariable condition;

  public static MemoryCacheManager getInstance()
  {
    // The outer test skips locking once the instance exists. The inner test stops two threads that
    // both saw null from creating two instances.
    if (sInstance == null)
      synchronized (MemoryCacheManager.class)
      {
        if (sInstance == null)
        {
          MemoryCacheManager instance;
          synchronized (MemoryCacheManager.class)
          {
            instance = new MemoryCacheManager();
          }
          sInstance = instance;
        }
      }
    return sInstance;
  }

  public void init(Context context)
  {
    FileLogger.debug("CacheManager", "[init] + Begin");
    this.context = context;
    // The context must be an ActivityBase, because its support FragmentManager is handed to the
    // ImageCache below.
    this.activity = ((ActivityBase)context);
    ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
    int memoryClass = activityManager.getMemoryClass();
    FileLogger.debug("CacheManager", "[init] ========Memory========");
    FileLogger.debug("CacheManager", "[init] memoryClass(M):" + memoryClass);
    if (Util.hasHoneycomb())
    {
      long largeMemoryClass = activityManager.getLargeMemoryClass();
      FileLogger.debug("CacheManager", "[init] largeMemoryClass(M):" + largeMemoryClass);
    }
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    long availMem = memoryInfo.availMem;
    long threshold = memoryInfo.threshold;
    if (Util.hasJellyBean())
      FileLogger.debug("CacheManager", "[init] totalMem(M):" + memoryInfo.totalMem / 1048576L);
    FileLogger.debug("CacheManager", "[init] availMem(M):" + availMem / 1048576L);
    FileLogger.debug("CacheManager", "[init] threshold(M):" + threshold / 1048576L);
    FileLogger.debug("CacheManager", "[init] ========Memory========");
    // Memory-only image cache: disk caching is switched off, and the memory share is 5% as the
    // params object interprets it.
    ImageCacheConfig.ImageCacheParams cacheParams = new ImageCacheConfig.ImageCacheParams(context, "image_cache");
    cacheParams.setMemCacheSizePercent(0.05F);
    cacheParams.diskCacheEnabled = false;
    this.imageCache = new ImageCache(context, 200);
    this.imageCache.init(this.activity.getSupportFragmentManager(), cacheParams);
    this.imageCache.setExitTasksEarly(false);
    // Watermark bitmaps get 10% of the heap, with the heap capped at 64 MB before the share is
    // taken, and DOM data gets up to 15 entries. For a 256 MB heap that is 64 MB * 0.1 / 1024 =
    // 6554 KB.
    this.watermarkCache = new WatermarkCache(0.1F, 15);
    this.windowManager = ((WindowManager)this.context.getSystemService("window"));
    if (this.monitorEnabled)
      startMonitor();
    if (Build.VERSION.SDK_INT >= 14)
    {
      this.trimCallbacks = new ComponentCallbacks2()
      {
        // Levels are mapped from the top down. 80 and above becomes type 0, which clears all
        // caches, and 60 to 79 becomes 1, which trims the watermark caches. 40 to 59 and 20 to 39
        // become 2 and 3, which onLowMemoryTrim2 ignores, and below 20 nothing is called.
        @Override
        public void onTrimMemory(int level)
        {
          // Map the system trim level to one of the TrimLevel values
          if (level >= 80)
            MemoryCacheManager.this.onLowMemoryTrim2(0);
          else if (level >= 60)
            MemoryCacheManager.this.onLowMemoryTrim2(1);
          else if (level >= 40)
            MemoryCacheManager.this.onLowMemoryTrim2(2);
          else if (level >= 20)
            MemoryCacheManager.this.onLowMemoryTrim2(3);
        }

        @Override
        public void onConfigurationChanged(Configuration configuration)
        {
        }

        @Override
        public void onLowMemory()
        {
          MemoryCacheManager.this.onLowMemory2();
        }
      };
      // A registration failure is printed and does not abort init.
      try
      {
        this.context.registerComponentCallbacks(this.trimCallbacks);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
    FileLogger.debug("CacheManager", "[init] + End");
  }

  public void destroy2()
  {
    FileLogger.debug("CacheManager", "destroy()");
    // Unregistering needs both the context and the callbacks. init sets trimCallbacks only on SDK
    // 14 and up, so on older devices this block is skipped.
    if (Util.hasIceCreamSandwich() && (this.context != null) && (this.trimCallbacks != null))
    {
      try
      {
        this.context.unregisterComponentCallbacks(this.trimCallbacks);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      this.context = null;
      this.trimCallbacks = null;
    }
    if (this.imageCache != null)
    {
      // Exit-tasks-early is set before clearing and closing; getImageCache sets it back to false.
      this.imageCache.setExitTasksEarly(true);
      this.imageCache.clearCache();
      this.imageCache.closeCache();
    }
    if (this.watermarkCache != null)
      this.watermarkCache.clearAll();
    if (this.monitorEnabled)
      stopMonitor();
    this.context = null;
    this.activity = null;
    // Dropping the singleton makes the next getInstance build a new, uninitialised manager.
    sInstance = null;
  }

  public ImageCache getImageCache()
  {
    // Every fetch turns exit-tasks-early back off, undoing destroy2's setting. The monitor Handler
    // also fetches through here on each update.
    this.imageCache.setExitTasksEarly(false);
    return this.imageCache;
  }

  public WatermarkCache getWatermarkCache()
  {
    return this.watermarkCache;
  }

  public void trimImageCache()
  {
    if (this.imageCache != null)
      this.imageCache.trimToSize(200);
  }

  public void forceGc()
  {
    // A call made while a collection is flagged as running is dropped rather than queued.
    if (!gcRunning)
    {
      // Below SDK 9 the collection runs on a new thread, so the caller returns at once; otherwise
      // it runs on the calling thread.
      if (Build.VERSION.SDK_INT < 9)
      {
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            MemoryCacheManager.gcRunning = true;
            System.gc();
            MemoryCacheManager.gcRunning = false;
          }
        }).start();
      }
      else
      {
        gcRunning = true;
        System.gc();
        gcRunning = false;
      }
    }
  }

  /**
   * Type 0 empties the watermark image and DOM caches and clears the ImageCache. Type 1 shrinks
   * both watermark caches to each one's own getTrimToSize value and leaves the ImageCache alone.
   * Any other type only logs.
   */
  public void onLowMemoryTrim2(int type)
  {
    FileLogger.debug("CacheManager", "onLowMemoryTrim, type:" + type);
    switch (type)
    {
    case 0:
      if (this.watermarkCache != null)
      {
        FileLogger.debug("CacheManager", "onLowMemoryTrim(), clear watermark cache");
        this.watermarkCache.clearAll();
      }
      if (this.imageCache != null)
        this.imageCache.clearCache();
      break;
    case 1:
      if (this.watermarkCache != null)
      {
        this.watermarkCache.trimImageCacheToSize(this.watermarkCache.getImageCache().getTrimToSize());
        this.watermarkCache.trimDomCacheToSize(this.watermarkCache.getDomCache().getTrimToSize());
      }
      break;
    default:
      break;
    }
  }

  /**
   * A low-memory call is handled as type 1, so it trims the watermark caches but clears nothing.
   */
  public void onLowMemory2()
  {
    onLowMemoryTrim2(1);
  }

  public void refreshMemoryStats()
  {
    this.maxMemory = Runtime.getRuntime().maxMemory();
    this.totalMemory = Runtime.getRuntime().totalMemory();
    // Each figure is read from Runtime separately, so used plus free may differ slightly from the
    // total read a moment before.
    this.usedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
    this.freeMemory = Runtime.getRuntime().freeMemory();
  }

  /**
   * Builds the overlay view first, then the main-looper Handler, then the number format, and
   * starts the thread last. This order lets the first posted update find every field it reads
   * already set. It needs the context and windowManager set by init.
   */
  public void startMonitor()
  {
    this.monitorEnabled = true;
    this.monitoring = true;
    refreshMemoryStats();
    this.layoutParams = new WindowManager.LayoutParams();
    this.layoutParams.type = 2002;
    this.layoutParams.format = 1;
    this.layoutParams.flags = 40;
    this.layoutParams.flags = 56;
    this.layoutParams.gravity = 53;
    this.layoutParams.width = -2;
    this.layoutParams.height = -2;
    this.memoryText = new TextView(this.context);
    this.memoryText.setBackgroundColor(this.context.getResources().getColor(R.color.memory_usage_background));
    this.memoryText.setSingleLine(false);
    this.windowManager.addView(this.memoryText, this.layoutParams);
    this.handler = new Handler(Looper.getMainLooper())
    {
      @Override
      public void handleMessage(Message message)
      {
        super.handleMessage(message);
        switch (message.what)
        {
        case 0:
          // Heap figures are divided as longs, so a 268435456-byte max shows as 256.00MB. Cache
          // sizes are divided by 1024.0, so the watermark image cache, sized in KB by
          // WatermarkCache, shows 5120 as 5.00MB. The DOM lines show entry counts instead.
          MemoryCacheManager.this.memoryText.setText("maxMemory:" + MemoryCacheManager.this.numberFormat.format(MemoryCacheManager.this.maxMemory / 1048576L) + "MB" + "\n" + "totalMemory:" + MemoryCacheManager.this.numberFormat.format(MemoryCacheManager.this.totalMemory / 1048576L) + "MB" + "\n" + "usedMemory:" + MemoryCacheManager.this.numberFormat.format(MemoryCacheManager.this.usedMemory / 1048576L) + "MB" + "\n" + "freeMemory:" + MemoryCacheManager.this.numberFormat.format(MemoryCacheManager.this.freeMemory / 1048576L) + "MB" + "\n" + "场景缓存:" + MemoryCacheManager.this.numberFormat.format(MemoryCacheManager.this.getImageCache().getMemCache().size() / 1024.0F) + "MB" + "\n" + "水印缓存:" + MemoryCacheManager.this.numberFormat.format(MemoryCacheManager.this.getWatermarkCache().getImageCache().size() / 1024.0F) + "MB/" + MemoryCacheManager.this.numberFormat.format(MemoryCacheManager.this.getWatermarkCache().getImageCache().maxSize() / 1024.0F) + "MB" + "\n" + "DOM缓存:" + MemoryCacheManager.this.getWatermarkCache().getDomCache().size() + "/" + MemoryCacheManager.this.getWatermarkCache().getDomCache().maxSize() + "\n" + "水印缓存添加次数:" + MemoryCacheManager.this.getWatermarkCache().getImageCache().putCount() + "\n" + "水印缓存删除次数:" + MemoryCacheManager.this.getWatermarkCache().getImageCache().evictionCount() + "\n" + "DOM缓存添加次数:" + MemoryCacheManager.this.getWatermarkCache().getDomCache().putCount() + "\n" + "DOM缓存删除次数:" + MemoryCacheManager.this.getWatermarkCache().getDomCache().evictionCount());
          break;
        case 1:
          Toast.makeText(MemoryCacheManager.this.context, "", 0).show();
          break;
        default:
          break;
        }
      }
    };
    this.numberFormat = new DecimalFormat("0.00");
    this.monitorThread = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // Each pass posts an update, checks the flag, then sleeps 1 s. An interrupt is printed and
        // the loop carries on, so the flag is the only way out.
        while (true)
        {
          MemoryCacheManager.this.refreshMemoryStats();
          MemoryCacheManager.this.handler.sendEmptyMessage(0);
          if (!MemoryCacheManager.this.monitoring)
            break;
          try
          {
            Thread.sleep(1000L);
          }
          catch (InterruptedException interruptedException)
          {
            interruptedException.printStackTrace();
          }
        }
      }
    });
    this.monitorThread.start();
  }

  /**
   * The view is removed only when one exists and monitoring is on, so a second call does nothing
   * beyond clearing monitorEnabled. Clearing monitoring lets the thread end after its current
   * pass.
   */
  public void stopMonitor()
  {
    this.monitorEnabled = false;
    if ((this.memoryText != null) && this.monitoring)
    {
      this.monitoring = false;
      this.windowManager.removeView(this.memoryText);
    }
  }

  public void setMonitorEnabled(boolean enabled)
  {
    if (enabled)
      startMonitor();
    else
      stopMonitor();
  }

  public boolean isMonitorEnabled()
  {
    return this.monitorEnabled;
  }

  /**
   * The key and the ConditionVariable are always replaced together; getCondition returns whichever
   * was made last.
   */
  public void setCacheKey(String key)
  {
    this.cacheKey = key;
    this.condition = new ConditionVariable();
  }

  public ConditionVariable getCondition()
  {
    return this.condition;
  }

  /**
   * A null or empty key returns null without touching the cache. Otherwise the lookup goes through
   * WatermarkCache's lock-guarded getDom.
   */
  public WaterMarkDomData getDomData(String key)
  {
    return TextUtils.isEmpty(key) ? null : this.watermarkCache.getDom(key);
  }

  /**
   * Names the values onTrimMemory passes into onLowMemoryTrim2; only LEVEL_CRITICAL and LEVEL_HIGH
   * cause any work there.
   */
  public final class TrimLevel
  {
    public static final int LEVEL_CRITICAL = 0;
    public static final int LEVEL_HIGH = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_LOW = 3;
  }
}
