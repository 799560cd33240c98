/*
 * Rebuilds a source GIF frame by frame with a caption drawn on each frame, writes the result to an
 * output file, and remembers that output path per item index. One lazily created instance holds
 * the index-to-path map, and every access to it goes through a private lock object.
 * getGifPathWithCallback stores an empty-string placeholder before building, so other callers see
 * the entry, and removes it if the build fails. getGifPath checks without storing anything, builds
 * on a miss, then reads the map again. buildGif decodes, fills each frame's background, draws the
 * caption along a tilted line, re-encodes, writes the file, records the path, then calls the
 * callback.
 */
package com.tencent.mojime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.demotionsticker.ItemConfig;
import com.tencent.ibg.camera.image.utils.BitmapUtils;
import com.tencent.ibg.utils.utils.FileUtils;
import com.tencent.zebra.ui.common.GifReader;
import com.tencent.zebra.util.loadimage.GifDecoder;
import com.tencent.zebra.util.loadimage.GifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;


public class GifCache {
	private static GifCache instance = null;

	/**
	 * Item index to built gif path; an empty string means a build was started by
	 * getGifPathWithCallback and has not yet finished.
	 */
	private HashMap<Integer, String> gifPaths = new HashMap<Integer, String>();
	/**
	 * Guards every read and write of gifPaths; the class-level monitor is used only to create the
	 * instance.
	 */
	private Object lock = new Object();

	/**
	 * The outer null test skips locking once the instance exists; the inner test stops two threads
	 * that both saw null from creating two instances.
	 */
	public static GifCache getInstance() {
		if (null == instance) {
			synchronized (GifCache.class) {
				if (null == instance) {
					instance = new GifCache();
				}
			}
		}
		return instance;
	}

	protected GifCache() {

	}

	/**
	 * Dropping an entry makes the next get call for that index build the gif again.
	 */
	public void removeGifPath(Integer index) {
		synchronized (lock) {
			if (gifPaths.containsKey(index)) {
				gifPaths.remove(index);
			}
		}

	}

	public void clear() {
		synchronized (lock) {
			gifPaths.clear();
		}
	}


	public String getGifPathWithCallback(final ItemConfig itemConfig, final String sourcePath,
			final String outPathName, final GifCallback callback) {
		boolean needBuild = false;
		String path = null;
		synchronized (lock) {
			if (!gifPaths.containsKey(itemConfig.index)) {
				// Empty placeholder marks the gif as being built
				gifPaths.put(itemConfig.index, new String());
				needBuild = true;
			}
			// Read under the same lock as the check, so a first call returns the empty
			// placeholder; the built path comes back on a later call or through the callback.
			path = gifPaths.get(itemConfig.index);
		}

		if (needBuild) {
			// The build runs on the caller's thread outside the lock; removing the placeholder on
			// failure lets a later call retry.
			if (!buildGif(itemConfig, sourcePath, outPathName, callback)) {
				synchronized (lock) {
					gifPaths.remove(itemConfig.index);
				}
			}
		}
		return path;
	}

	/**
	 * No placeholder is stored, so two threads missing the same index may both build; after a
	 * failed build the final lookup returns null.
	 */
	public String getGifPath(final ItemConfig itemConfig, final String sourcePath,
			final String outPathName) {
		boolean needBuild = false;
		synchronized (lock) {
			if (!gifPaths.containsKey(itemConfig.index)) {
				needBuild = true;
			}
		}

		if (needBuild) {
			buildGif(itemConfig, sourcePath, outPathName, null);
		}
		synchronized (lock) {
			return gifPaths.get(itemConfig.index);
		}
	}

	private static String TAG = "GifMaker";

	/**
	 * Returns false if the source bytes are null or any exception is thrown, true otherwise.
	 */
	private boolean buildGif(ItemConfig itemConfig, String localGifPath, final String gifPath,
			GifCallback callback) {
		Log.d(TAG, "dobiuld gifPath" + localGifPath + ";nweGifPath=" + gifPath);
		boolean isSuc = true;
		try {
			GifReader gifReader = new GifReader();
			byte[] src = FileUtils.readBytes(new File(localGifPath));
			if (null == src) {
				isSuc = false;
			} else {
				gifReader = new GifReader();
				gifReader.setData(src);

				GifDecoder decoder = new GifDecoder();
				decoder.decode(gifReader);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				GifEncoder gifEncoder = new GifEncoder();
				gifEncoder.setRepeat(0);
				gifEncoder.start(baos);
				gifEncoder.setTransparent(0x00FFFFED);
				for (GifReader.GifFrame frame : gifReader.frames) {
					// Each frame is replaced by a background-filled copy, and the caption is drawn
					// into that copy before it is encoded with the frame's own delay.
					frame.bitmap = BitmapUtils.fillBackground(-19, frame.bitmap);
					drawCaption(itemConfig.wordConfig, frame);
					gifEncoder.setDelay(frame.delay);
					gifEncoder.addFrame(frame.bitmap);
				}

				gifEncoder.finish();
				// Released only after encoding, since the loop above reads the reader's frames.
				gifReader.release();

				FileOutputStream fos = new FileOutputStream(gifPath);
				fos.write(baos.toByteArray());
				fos.flush();

				// The path is recorded only after the encoded bytes are written and flushed.
				synchronized (lock) {
					gifPaths.put(itemConfig.index, gifPath);
				}

				fos.close();
				Log.d(TAG, "dobiuld finish gifPath" + localGifPath + ";nweGifPath=" + gifPath);
				// Runs on whichever thread ran the build; the callback's boolean result is
				// ignored.
				if (null != callback) {
					callback.onGifBuilt(itemConfig.index, gifPath);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			isSuc = false;
		}
		return isSuc;
	}

	public interface GifCallback {
		public boolean onGifBuilt(Integer index, final String outPathName);
	}

	/**
	 * Runs buildGif on a new thread and discards its success flag.
	 */
	private void buildGifAsync(final ItemConfig itemConfig, final String localGifPath,
			final String gifPath, final GifCallback callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				buildGif(itemConfig, localGifPath, gifPath, callback);
			}
		});
		thread.start();
	}

	/**
	 * Draws only when captions are enabled and the words are non-empty.
	 */
	private void drawCaption(ItemConfig.WordConfig config, GifReader.GifFrame frame) {
		if (config.enabled && !TextUtils.isEmpty(config.words)) {

			Paint txtPaint = null;
			Canvas mcanvas = null;
			Paint textShadowPaint = null;
			Path path = null;
			float a, b, d, e, g, h, i, j;
			float x, y, kx, ky;

			Log.i(TAG,
					"" + config.left + " " + config.top + " " + config.width + " " + config.height
							+ " Color: " + config.color);
			// The caption runs along a line tilted by the configured angle inside its box
			double angle = (config.angle / 180.0) * Math.PI;
			// angle is config.angle in radians, so 90 gives PI/2.
			a = config.left;
			b = config.top + (config.height / 2);
			d = config.left;
			e = config.top + (config.height / 2);
			// h moves the start right and g moves it up so the line keeps the width as its length
			// and stays centred on the box centre when rotated.
			g = (float) (Math.sin(angle) * config.width / 2);
			h = (float) (config.width / 2 - (Math.cos(angle) * config.width / 2));
			i = (float) (Math.cos(angle) * config.width);
			j = (float) (Math.sin(angle) * config.width);
			// Start point, offset half the height perpendicular to the line. With angle 0, left
			// 10, top 20, width 100 and height 40: g=0, h=0, i=100, j=0, so the line runs from
			// (10,60) to (110,60) along the box's bottom edge.
			x = a + h - (((float) (Math.sin(angle) * config.height)) / 2);
			y = b - g + (((float) (Math.cos(angle) * config.height)) / 2);
			kx = d + h + (((float) (Math.sin(angle) * config.height)) / 2);
			ky = e - g - (((float) (Math.cos(angle) * config.height)) / 2);
			float baseline = 0.0f;
			path = new Path();
			path.moveTo(x, y);
			path.lineTo(x + i, y + j);

			// The canvas draws straight into the frame's bitmap, which is what gets encoded.
			mcanvas = new Canvas(frame.bitmap);

			int color = 0;
			// An unparseable color string falls back to black.
			try {
				color = Color.parseColor(config.color);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				color = Color.BLACK;
			}
			// The white stroke is drawn before the fill, so the filled text sits on top and shows
			// an outline.
			textShadowPaint = new Paint();
			textShadowPaint.setColor(0xFFFFFFFF);
			textShadowPaint.setTextAlign(Paint.Align.CENTER);
			textShadowPaint.setTextSize((float) 26);
			textShadowPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textShadowPaint.setStyle(Paint.Style.STROKE);
			textShadowPaint.setAntiAlias(true);
			textShadowPaint.setStrokeWidth((float) 2);

			txtPaint = new Paint();
			txtPaint.setColor(color);
			txtPaint.setTextAlign(Paint.Align.CENTER);
			txtPaint.setTextSize((float) 26);
			txtPaint.setTypeface(Typeface.DEFAULT_BOLD);
			txtPaint.setAntiAlias(true);
			// Ascent is negative, so height 40 with an ascent of -24 gives 8; the negative
			// vertical offset then lifts the text that far off the path.
			baseline = (config.height - (baseline - txtPaint.ascent())) / (float) 2.0;
			mcanvas.drawTextOnPath(config.words, path, 0.0f, 0.0f - baseline,
					textShadowPaint);
			mcanvas.drawTextOnPath(config.words, path, 0.0f, 0.0f - baseline, txtPaint);
		}
	}

	/**
	 * Writes a PNG at quality 100 to /sdcard/<bitName>.png; I/O errors are printed and swallowed.
	 */
	public void saveBitmap(Bitmap bitmap, String bitName) {
		File file = new File("/sdcard/" + bitName + ".png");
		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
