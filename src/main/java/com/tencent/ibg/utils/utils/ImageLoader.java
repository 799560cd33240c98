/*
 * A process-wide singleton that decodes Drawables from the app's assets on a two-thread pool and
 * caches them in two tiers. The first tier is an access-ordered LinkedHashMap holding up to 10
 * strong references; the second is a HashMap of SoftReferences that receives entries evicted from
 * the first. loadImage returns a cached drawable at once, or null, in which case a background task
 * decodes the asset, stores it in the strong tier and posts the listener callback through the
 * Handler. Each map is guarded by synchronizing on the map itself.
 */
package com.tencent.ibg.utils.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.tencent.bitmaputil.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static final Object LOCK = new Object();
	
	private static ImageLoader instance;
	
	public static final int MODE_DEFAULT = 0;
	
	public static final int MODE_ALT = 1;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the singleton, so
	 * completion callbacks run on that thread.
	 */
	private Handler handler = new Handler();
	
	private Context context;
	
	private ExecutorService executor;
	
	private HashMap<String, SoftReference<Drawable>> softCache;
	
	final private int MAX_CACHE_SIZE = 10;
	
	final private float LOAD_FACTOR = 0.75f;
	
	private LinkedHashMap<String, Drawable> lruCache;
	
	private ImageLoader(Context context){
		this.context = context;
		
		this.executor = Executors.newFixedThreadPool(2);
		
		this.softCache = new HashMap<String, SoftReference<Drawable>>(MAX_CACHE_SIZE);
		
		// The third argument, true, orders iteration by access, so the eldest entry is the least
		// recently used one.
		this.lruCache = new LinkedHashMap<String, Drawable>(MAX_CACHE_SIZE, LOAD_FACTOR, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest){
				int size = size();
				boolean result = false;
				
				// Evicts once an insert takes the size above MAX_CACHE_SIZE, i.e. on the eleventh
				// entry, demoting the evicted drawable to the soft cache instead of dropping it.
				// This runs inside put while lruCache is locked, so the lock order is lruCache,
				// then softCache.
				if (size > MAX_CACHE_SIZE){
					result = true;
					
					Logger.debug("removeEldestEntry", "size=" + size + ", remove key=" + eldest.getKey());
					
					synchronized (softCache) {
						softCache.put(eldest.getKey(), new SoftReference<Drawable>(eldest.getValue()));
					
					}
				}
				
				return result;
			}
			
		};
	}
	
	/**
	 * Only the first call's context is kept; later contexts are ignored.
	 */
	public static ImageLoader getInstance(Context context){
		synchronized (LOCK) {
			if (instance == null){
				instance = new ImageLoader(context);
			}
			
			return instance;
		}	
	}
	
	public interface LoadListener{
		public void onLoaded(String id, Drawable drawable);
	}
	
	/**
	 * 加载图片，先看缓存中是否存在，若不存在则存放在首选缓存中，同时启动线程开始加载。
	 */
	public Drawable loadImage(final String imageUrl, final LoadListener listener){
		Log.i("ImageLoader", "imageUrl=" + imageUrl);
		
		Drawable result = null;
		
		final Drawable cached = getFromCache(imageUrl);
		
		result = cached;
		
		// On a miss, null is returned now; the listener runs later only if a drawable is produced,
		// and never when the asset fails to load.
		if (result == null){
			executor.submit(new Runnable() {
				@Override
				public void run() {
					// 本地加载
					Drawable drawable = cached == null ? loadAssetDrawable(imageUrl) : cached;
					
					Logger.debug("loadImage", "begain loading image=" + imageUrl + "; drawable" + "=" + drawable);
					
					// 加载完成后设置回调信息
					if (drawable != null){
						final Drawable result = drawable;
						
						// The drawable is cached before the callback is posted, so a loadImage
						// call made from the callback finds it.
						putInCache(imageUrl, drawable);
						
						handler.post(new Runnable(){
							@Override
							public void run() {
								listener.onLoaded(imageUrl, result);
							}
						});
					}
				}
				
			});
		}
		
		return result;
	}
	
	private Drawable getFromCache(String imageUrl){
		Drawable result = null;
		
		synchronized (lruCache) {
			Log.d("ImageLoader", "loadImageDataFromCache size=" + lruCache.size());
			if (lruCache.containsKey(imageUrl)){
				result = lruCache.get(imageUrl);
				
				// 存在则重新放一下，使它在最首
				lruCache.remove(imageUrl);
				lruCache.put(imageUrl, result);
				
				return result;
			}
		}
		
		synchronized (softCache) {
			Log.d("ImageLoader", "imageCacheLeastUsed size=" + softCache.size());
			if (softCache.containsKey(imageUrl)){
				// A soft hit is returned but is not moved back into lruCache.
				result = softCache.get(imageUrl).get();
				
				// 若已经被清理掉则删除
				if (result == null){
					softCache.remove(imageUrl);
				}
				
			}
		}
		
		return result;
	}
	
	public Drawable loadAssetDrawable(String imageUrl){
		AssetManager am = context.getResources().getAssets();
		Drawable result = null;
		
		
		try {
			// imageUrl is an asset path. If the asset cannot be opened, the IOException is printed
			// and null is returned.
			InputStream in = am.open(imageUrl);
			
			// 读取图片内容
			Bitmap bm = BitmapFactory.decodeStream(in);
			
			// 实现 Drawable 把位图封装为可绘制的对象
			result = new BitmapDrawable(context.getResources(), bm);
			
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	private void putInCache(String imageUrl, Drawable drawable){
		synchronized (lruCache) {
			lruCache.put(imageUrl, drawable);
		}
	}
	
	/**
	 * Drops the entry from both tiers so that neither can serve it again.
	 */
	public void removeFromCache(String imageUrl) {
		synchronized (lruCache) {
			lruCache.remove(imageUrl);
		}
		
		synchronized (softCache) {
			softCache.remove(imageUrl);
		}
	}
}
