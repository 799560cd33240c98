/*
 * Creates three executors lazily on first request: a fixed two-thread normal pool, an unbounded
 * cached pool and a single-thread pool. execute2 routes a runnable to one of them, or to
 * ThreadTaskBase's shared handler, by PriorityTask pool constant. All threads draw from one
 * counter, so thread name numbers are unique across the three pools.
 */
package com.tencent.ibg.library.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    private static ExecutorService cachedPool = null;
    private static ExecutorService singlePool = null;
    private static ExecutorService normalPool = null;
    private static final AtomicInteger threadCounter = new AtomicInteger(1);

    /**
     * Each helper throws NullPointerException for a null runnable before touching its getter, so a
     * null task never causes a pool to be created.
     */
    private static void executeOnNormalPool(Runnable runnable) {
		if (runnable == null) {
			throw new NullPointerException();
		}
		getNormalPool().execute(runnable);
	}
	private static void executeOnCachedPool(Runnable runnable) {
		if (runnable == null) {
			throw new NullPointerException();
		}
		getCachedPool().execute(runnable);
	}
	private static void executeOnSinglePool(Runnable runnable) {
		if (runnable == null) {
			throw new NullPointerException();
		}
		getSinglePool().execute(runnable);
	}
	private static void executeOnMainThread(Runnable runnable) {
		if (runnable == null) {
			throw new NullPointerException();
		}
		postToMainThread(runnable);
	}

	/**
	 * Posts through the handler shared by all ThreadTaskBase tasks; when that handler is null the
	 * task is dropped without notice.
	 */
	public static void postToMainThread(Runnable task) {
		if (null != ThreadTaskBase.internalHandler) {
			ThreadTaskBase.internalHandler.post(task);
		}		
	}

	private static final ThreadFactory cachedFactory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "CachedThreadPool #" + threadCounter.getAndIncrement());
		}
	};

	private static final ThreadFactory singleFactory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "SingleThreadPool #" + threadCounter.getAndIncrement());
		}
	};

	private static final ThreadFactory normalFactory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "NormalThreadPool #" + threadCounter.getAndIncrement());
		}
	};

	public static ExecutorService getSinglePool() {
		ExecutorService Pool = null;
		if (null == singlePool) {
			singlePool = Executors.newSingleThreadExecutor(singleFactory);
		}
		Pool = singlePool;
		return Pool;
	}

	public static ExecutorService getCachedPool() {
		ExecutorService Pool = null;
		if (null == cachedPool) {
			cachedPool = Executors.newCachedThreadPool(cachedFactory);
		}
		Pool = cachedPool;
		return Pool;
	}

	/**
	 * At most two threads; NetworkClient also hands this pool to its HTTP client.
	 */
	public static ExecutorService getNormalPool() {
		ExecutorService Pool = null;
		if (null == normalPool) {
			normalPool = Executors.newFixedThreadPool(2,
					normalFactory);
		}
		Pool = normalPool;
		return Pool;
	}

	/**
	 * Values other than the four pool constants fall through the switch, and the runnable is
	 * neither run nor rejected.
	 */
	public static void execute2(int pool, Runnable runnable) {
		switch (pool) {
		case PriorityTask.POOL_NORMAL:
			executeOnNormalPool(runnable);
			break;
		case PriorityTask.POOL_CACHED:
			executeOnCachedPool(runnable);
			break;
		case PriorityTask.POOL_SINGLE:
			executeOnSinglePool(runnable);
			break;
		case PriorityTask.POOL_MAIN:
			executeOnMainThread(runnable);
			break;
		}
	}
}
