/*
 * Process-wide singleton that animates registered GifViews from one Timer thread. Every 50 ms the
 * frame timer of each visible view is lowered, and a view whose timer reached zero gets its next
 * frame from the shared GifDecoder. A main-looper Handler then gives every view flagged
 * needsRedraw a new GifDrawable. Decoding runs on the timer thread and drawable updates on the
 * main thread, and both hold the views lock.
 */
package com.tencent.zebra.ui.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.View;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class GifManager {

	private static GifManager instance = null;
	/**
	 * Adding past 25 views evicts the oldest one without recycling it.
	 */
	private static final int MAX_CACHED_VIEWS = 25;
	private final long frameIntervalMs = 50;

	private LinkedList<GifView> views = new LinkedList<GifView>();
	private GifDecoder decoder;
	private Timer timer;
	private Object timerLock = new Object();
	private Handler handler;

	protected GifManager() {
	}

	public static GifManager getInstance() {
		if (instance == null) {
			synchronized (GifManager.class) {
				if (instance == null) {
					instance = new GifManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Duplicate adds are ignored; the timer is only started by a new view.
	 */
	public void addView(GifView view) {
		synchronized (views) {

			if (!views.contains(view)) {

				if (views.size() >= MAX_CACHED_VIEWS) {
					views.removeFirst();
				}
				views.addLast(view);
			} else {
				return;
			}
		}
		startTimer();
	}

	/**
	 * Removing the last view cancels the timer and drops the decoder and handler.
	 */
	public void removeView(GifView view) {
		synchronized (views) {
			views.remove(view);
		}
		if (views.isEmpty()) {
			stopTimer();
		}
	}

	public void stop() {
		stopTimer();
	}

	public void start() {
		startTimer();
	}

	/**
	 * Iterates over a copy so recycle() cannot disturb the loop; the timer keeps running.
	 */
	public void destroy() {
		if (views != null) {
			for (GifView view : new LinkedList<GifView>(views)) {
				Log.i("Memory", "gifDestory");
				view.recycle();

			}
			views.clear();
		}
	}

	private void startTimer() {
		if (decoder == null) {
			decoder = new GifDecoder();
		}
		if (timer == null) {
			timer = new Timer();
			// First tick runs at once, then every 50 ms.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Thread.currentThread().setName("GifEngine");
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					// Rechecks timer under the lock so a tick racing stopTimer does nothing after
					// cancel.
					synchronized (timerLock) {
						if (timer != null) {
							advanceFrames();
							scheduleRedraw();
						}
					}
				}
			}, 0, frameIntervalMs);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			synchronized (timerLock) {
				timer.cancel();
				timer = null;
			}
		}
		// Both are recreated lazily by the next start.
		decoder = null;
		handler = null;
	}

	private void scheduleRedraw() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}

		handler.post(new Runnable() {
			public void run() {
				synchronized (views) {
					for (GifView view : views) {
						updateView(view);
					}
				}
			}
		});
	}

	private void updateView(GifView view) {

		GifReader reader = view.decoder;
		// The flag is cleared first so each decoded frame is drawn once.
		if (reader.needsRedraw) {
			reader.needsRedraw = false;
			view.setImageDrawable(new GifDrawable(view.context,reader.currentBitmap));
		}
	}

	private void advanceFrames() {
		// each timer tick decreases the frame timer of every visible view
		synchronized (views) {
			for (GifView view : views) {
				if (view.isShown()
						&& view.getVisibility() == View.VISIBLE) {
					GifReader reader = view.decoder;
					// E.g. a 100 ms frame delay takes two ticks before the next frame.
					reader.frameTimer -= frameIntervalMs;

					// the view is shown on screen and the "frame timer" is <=
					// 0 for this view, so that means we have to decode the next
					// frame
					if (reader.frameTimer <= 0) {
						decoder.decode(view);
						reader.needsRedraw = true;
					}
				}
			}
		}
	}

}
