/*
 * Decodes images from uris or byte arrays into bitmaps, then scales, rotates, crops or pads them
 * and writes bitmaps or raw bytes to files. Decoders first read the image size with a bounds-only
 * pass and pick a sample size that is a power of two or a multiple of eight. Several of them retry
 * with a doubled sample size after an OutOfMemoryError, convert the result to ARGB_8888, and
 * rotate it through transformRegion by an angle from EXIF data or the media store. Instance
 * methods need the Context for the content resolver and the cache directory. Many helpers recycle
 * their input once a replacement exists, so a bitmap handed to them with a recycle flag must not
 * be reused.
 */
package com.tencent.bitmaputil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.android.camera_sdk.ExifUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class  BitmapUtils2 {
	private static final String TAG = "BitmapUtils";
	public static final int JPEG_QUALITY = 90;

	private static final int DEFAULT_ROTATION = 0;

	/**
	 * Floor for the larger decoded side in sampleSizeForLimit; the compact value below takes its
	 * place when compact is true.
	 */
	private static final int MAX_SIZE = 1000;
	private static final int MAX_SIZE_COMPACT = 650;

	private final Context context;

	public BitmapUtils2(Context context) {
		this.context = context;
	}

	/**
	 * Draws the given region of src through transform into a new bitmap.
	 */
	public static Bitmap transformRegion(Bitmap src, Integer srcX, Integer srcY, Integer srcWidth, Integer srcHeight, Matrix transform) {
		// The output size is the bounding box of the region after transform. The canvas is shifted
		// by the box's top-left so content mapped to negative coordinates still lands inside.
		// Example: setRotate(90) maps a 100x50 region to (-50,0)-(0,100), giving a 50x100 bitmap
		// and a shift of +50 in x.
		Bitmap dst;
		Paint paint;
		Canvas canvas = new Canvas();
		if (transform == null || transform.isIdentity()) {
			dst = Bitmap.createBitmap(srcWidth, srcHeight, src.getConfig());
			paint = null;
		} else {
			RectF midRect = new RectF(0, 0, srcWidth, srcHeight);
			transform.mapRect(midRect);
			try {
				// If the first allocation fails, it retries in RGB_565, which uses half the memory
				// of ARGB_8888 but has no alpha. If that also fails the method returns null.
				dst = Bitmap.createBitmap(Math.round(midRect.width()), Math.round(midRect.height()), src.getConfig());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				try {
					dst = Bitmap.createBitmap(Math.round(midRect.width()), Math.round(midRect.height()),  Bitmap.Config.RGB_565);
				}catch (OutOfMemoryError e1) {
					e1.printStackTrace();
					return null;
				}
			}
			canvas.translate(-midRect.left, -midRect.top);
			canvas.concat(transform);

			paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			// Anti-aliasing is only switched on when edges stop being axis-aligned, as with a
			// 45-degree rotation or a skew.
			if (!transform.rectStaysRect()) {
				paint.setAntiAlias(true);
			}
		}
		dst.setDensity(src.getDensity());
		canvas.setBitmap(dst);
		// The source rect picks the region and the destination rect puts it at the origin at its
		// own size, so only the canvas matrix changes its geometry. In the identity case the paint
		// is null, so no filtering is applied.
		canvas.drawBitmap(src, new Rect(srcX, srcY, srcX + srcWidth, srcY + srcHeight), new RectF(0, 0, srcWidth, srcHeight), paint);
		return dst;
	}

	/**
	 * 使用matrix对bitmap进行缩放，再进行变换
	 */
	public static Bitmap transformRegionScaled(Bitmap src, int srcX, int srcY, int srcWidth, int srcHeight, float scale, Matrix transform) {
		// Same as transformRegion, but the scale is applied by stretching the source rect into a
		// destination rect of the scaled size before the transform. Example: a 200x100 region at
		// scale 0.5 is drawn into 100x50, and that rect is then mapped through transform to size
		// the output.
		Bitmap dst;
		Paint paint;
		Canvas canvas = new Canvas();
		if (transform == null || transform.isIdentity()) {
			dst = Bitmap.createBitmap(Math.round(srcWidth * scale), Math.round(srcHeight * scale), src.getConfig());
			paint = null;
		} else {
			RectF midRect = new RectF(0, 0, Math.round(srcWidth * scale), Math.round(srcHeight * scale));
			transform.mapRect(midRect);
			dst = Bitmap.createBitmap(Math.round(midRect.width()), Math.round(midRect.height()), src.getConfig());
			canvas.translate(-midRect.left, -midRect.top);
			canvas.concat(transform);

			paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		}
		canvas.setBitmap(dst);
		canvas.drawBitmap(src, new Rect(srcX, srcY, srcX + srcWidth, srcY + srcHeight), new RectF(0, 0, Math.round(srcWidth * scale), Math.round(srcHeight * scale)), paint);
		return dst;
	}

	/**
	 * Scales src into an intermediate bitmap, then runs the whole intermediate through
	 * transformRegion and recycles it. src itself is never recycled here.
	 */
	public static Bitmap scaleWithMatrix(final Bitmap src, final float scale, final Matrix transform) {
		int width = Math.round(src.getWidth() * scale);
		int height = Math.round(src.getHeight() * scale);
		// Returns src itself when the scale rounds to the same size and there is no transform to
		// apply.
		if (width == src.getWidth() && height == src.getHeight() && (transform == null || transform.isIdentity()))
			return src;

		// safeConfig is used because getConfig can return null; in that case the bitmap falls back
		// to ARGB_8888.
		Bitmap midSrc = Bitmap.createBitmap(width, height,  safeConfig(src));
		Canvas canvas = new Canvas(midSrc);
		canvas.scale(scale, scale);
		canvas.drawBitmap(src, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

		// A non-null identity transform still goes through transformRegion, which makes a
		// same-size copy before the intermediate is recycled.
		if (transform != null) {
			Bitmap dst = transformRegion(midSrc, 0, 0, midSrc.getWidth(), midSrc.getHeight(), transform);
			midSrc.recycle();
			return dst;
		} else {
			return midSrc;
		}
	}

	/**
	 * 安全关闭流
	 */
	private void closeQuietly(Closeable c) {
		// A null stream is ignored, so finally blocks can call this before a stream was opened.
		// IOExceptions are only printed.
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取bitmap的尺寸，不像真正读取bitmap内存数据
	 */
	private Rect readBounds(Uri uri) {
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels. Because the
		// rect starts at 0,0, its width() and height() are the image size. A missing file gives an
		// empty rect, and an undecodable stream gives -1 for both sides.
		InputStream in = null;
		Rect r = new Rect();
		try {
			// Uris whose scheme starts with "file" are opened by path; every other scheme goes
			// through the content resolver.
			if (uri.getScheme().toLowerCase().startsWith("file")) {
				String path = uri.getPath();
				in = new FileInputStream(path);
			}else {
				in = context.getContentResolver().openInputStream(uri);
			}
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			r.right = o.outWidth;
			r.bottom = o.outHeight;
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return r;
		}finally {
			closeQuietly(in);
		}
		return r;
	}

	/**
	 * Reads the rotation from the EXIF data of a jpeg file, or from the media store for other uris.
	 */
	public Integer getOrientation(Uri uri) {
		// For file uris, only paths ending in jpg or jpeg are read. The whole file goes into a
		// buffer that ExifUtil parses, and any other extension keeps the default of 0. For other
		// uris, the media store's orientation column is read.
		Cursor c = null;
		Integer result = DEFAULT_ROTATION;
		if(uri.getScheme().toLowerCase().contains("file")) {
			String lonelyFile = uri.getPath();
			if(lonelyFile!=null && (lonelyFile.toLowerCase().endsWith("jpg") || lonelyFile.toLowerCase().endsWith("jpeg"))) {
				File file = new File(lonelyFile);
				ByteBuffer  byteBuffer = null;
				InputStream is = null;
				try {
					is = new FileInputStream(file);
					byteBuffer = ByteBuffer.allocate(is.available());
					is.read(byteBuffer.array());
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(is);
				}
				if (byteBuffer != null) {
					result = ExifUtil.getOrientation(byteBuffer.array());
				}
			}
		}else {
			// Any exception from the query is swallowed, which leaves the result at 0. Only the
			// first column of the first row is used.
			try {
				c = context.getContentResolver().query(uri, ORIENTATION_PROJECTION, null, null, null);
				if ((c != null) && (c.moveToNext()))
					result = Integer.valueOf(c.getInt(0));
			} catch (Exception e) {
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return result;
	}

	/**
	 * Column lists for the media store queries in getOrientation and deleteMediaFile.
	 */
	private static final String[] ORIENTATION_PROJECTION = { "orientation" };
	private static final String[] DATA_PROJECTION = { "_data" };

	/**
	 * Samples by the larger of maxSide and maxSize, then scales down until the bitmap fits
	 * a maxSide x maxSize box in either orientation.
	 */
	public Bitmap decodeSampled(Uri uri, int maxSide, int maxSize) {
		// Bounds are re-read on every pass. The first pass uses sampleSizeFor against the larger
		// of the two limits. Each OutOfMemoryError doubles the sample and loops again, while a
		// FileNotFoundException ends the loop with a null bitmap. Example: a 4000x3000 image with
		// limits 1000 and 800 gets sample 4 and decodes to 1000x750.
		boolean workDone = false;
		Bitmap bitmap = null;
		int sampleSetting = -1;
		do {
			InputStream in = null;
			try {
				Rect r = readBounds(uri);
				int width = r.width();
				int height = r.height();

				BitmapFactory.Options o = new BitmapFactory.Options();
				if (sampleSetting == -1) {
					o.inSampleSize = sampleSizeFor(width, height, maxSide > maxSize ? maxSide : maxSize);
					sampleSetting = o.inSampleSize;
				} else {
					// Doubling works because sampleSizeFor never returns less than 1.
					sampleSetting <<= 1;
					o.inSampleSize = sampleSetting;
				}
				o.inPreferredConfig = Bitmap.Config.ARGB_8888;
				if (uri.getScheme().toLowerCase().startsWith("file")) {
					String path = uri.getPath();
					in = new FileInputStream(path);
				}else {
					in = context.getContentResolver().openInputStream(uri);
				}
				bitmap = BitmapFactory.decodeStream(in, null, o);
				workDone = true;
			} catch (FileNotFoundException e) {
				workDone = true;
			} catch (OutOfMemoryError e) {
			} finally {
				closeQuietly(in);
			}
		} while (!workDone);

		// A decoded bitmap in another config is copied to a mutable ARGB_8888 bitmap, and the
		// original is recycled.
		if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap zip = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
			bitmap = zip;
		}

		if (bitmap != null) {
			// The scale fits the bitmap into a maxSide x maxSize box either upright or turned,
			// taking whichever orientation needs less shrinking. Continuing the example, 1000x750
			// gives upright min(1.0, 1.067)=1 and rotated min(0.8, 1.333)=0.8, so the scale is 1
			// and nothing is resized.
			float uprightScale = Math.min((float) maxSide / bitmap.getWidth(), (float) maxSize / bitmap.getHeight());
			float rotatedScale = Math.min((float) maxSize / bitmap.getWidth(), (float) maxSide / bitmap.getHeight());
			float scale = Math.max(uprightScale, rotatedScale);
			if (scale < 1.0f) {
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				Bitmap scaled = transformRegion(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix);
				bitmap.recycle();
				bitmap = scaled;
			}
		}

		return bitmap;
	}

	/**
	 * Decodes with a sample size chosen by sampleSizeForLimit.
	 */
	private Bitmap decodeWithDefaultSample(Uri uri) {
		// Same retry loop as decodeSampled, but without a final resize step.
		boolean workDone = false;
		Bitmap bitmap = null;
		int sampleSetting = -1;

		do {
			InputStream in = null;
			try {
				Rect r = readBounds(uri);
				int width = r.width();
				int height = r.height();

				BitmapFactory.Options o = new BitmapFactory.Options();
				// Not compact, so on the first pass the larger decoded side stays at least
				// MAX_SIZE where the image allows. Each OutOfMemoryError doubles the sample size.
				if (sampleSetting == -1) {
					o.inSampleSize = sampleSizeForLimit(width, height, false);
					sampleSetting = o.inSampleSize;
				} else {
					// Math.max is needed because sampleSizeForLimit can return 0, and doubling 0
					// would stay 0; a first retry after 0 therefore uses 2.
					sampleSetting = Math.max(sampleSetting, 1) << 1;
					o.inSampleSize = sampleSetting;
				}
				o.inPreferredConfig = Bitmap.Config.ARGB_8888;
				if (uri.getScheme().toLowerCase().startsWith("file")) {
					String path = uri.getPath();
					in = new FileInputStream(path);
				}else {
					in = context.getContentResolver().openInputStream(uri);
				}
				bitmap = BitmapFactory.decodeStream(in, null, o);
				workDone = true;
			} catch (FileNotFoundException e) {
				workDone = true;
			} catch (OutOfMemoryError e) {
			} finally {
				closeQuietly(in);
			}
		} while (!workDone);

		if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap zip = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
			bitmap = zip;
		}

		return bitmap;
	}

	/**
	 * bitmap且方向信息
	 */
	public Bitmap decodeOrientedSampled(Uri uri, int maxSide, int maxSize) {
		// Rotation happens after the box fit. Because decodeSampled fits the box in either
		// orientation, a 90-degree turn still leaves it inside the box.
		Bitmap bitmap = decodeSampled(uri, maxSide, maxSize);
		if (bitmap != null) {
			int rotation = getOrientation(uri);
			if (rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(rotation);

				Bitmap oriented = transformRegion(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix);
				bitmap.recycle();
				bitmap = oriented;
			}
		}
		return bitmap;
	}

	/**
	 * Same chain as decodeOrientedSampled, but it samples against MAX_SIZE only and does no final
	 * resize.
	 */
	public Bitmap decodeOriented(Uri uri) {
		Bitmap bitmap = decodeWithDefaultSample(uri);
		if (bitmap != null) {
			int rotation = getOrientation(uri);
			if (rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(rotation);

				Bitmap oriented = transformRegion(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix);
				bitmap.recycle();
				bitmap = oriented;
			}
		}
		return bitmap;
	}

	/**
	 * Rounds the raw size up to a power of two up to 8, or up to a multiple of 8 above that. For
	 * example, raw 3 gives 4, raw 9 gives 16, and raw 16 stays 16.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeSampleSizeRaw(options, minSideLength, maxNumOfPixels);

		if (initialSize <= 8) {
			int roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
			return roundedSize;
		} else {
			return (initialSize + 7) / 8 * 8;
		}
	}

	/**
	 * 计算采样率
	 * @param minSideLength if negative, the upper bound is 128
	 * @param maxNumOfPixels if negative, the lower bound is 1
	 */
	private static int computeSampleSizeRaw(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// The lower bound comes from the pixel budget. Example: 4000x3000 with 1,000,000 pixels
		// gives ceil(sqrt(12)) = 4. The upper bound is the smaller of floor(w/minSide) and
		// floor(h/minSide). When they conflict, the pixel budget wins.
		double w = options.outWidth;
		double h = options.outHeight;

		int lower_bound = (maxNumOfPixels < 0) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper_bound = (minSideLength < 0) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upper_bound < lower_bound) {
			return lower_bound;
		}

		if ((maxNumOfPixels < 0) && (minSideLength < 0)) {
			return 1;
		} else if (minSideLength < 0) {
			return lower_bound;
		} else {
			return upper_bound;
		}
	}

	/**
	 * Returns the largest power of two not above x, so 6 gives 4 and 8 gives 8.
	 */
	public static int highestPowerOfTwo(int x) {
		if (x <= 0)
			throw new IllegalArgumentException();

		return Integer.highestOneBit(x);
	}

	/**
	 * 将bounds的尺寸最大化到maxSide，优先采样率相加是2的幂
	 */
	public static int sampleSizeFor(int width, int height, int maxSide) {
		// All rounding is downward, so the larger decoded side stays at least maxSide. Example: a
		// quotient of 7 gives 4, and 20 gives (20/8)<<3 = 16; 20000/16 = 1250 is still at least
		// 1000. A result of 1 or below becomes 1.
		int sampleSize = Math.max(width / maxSide, height / maxSide);
		if (sampleSize > 1) {
			if (sampleSize <= 8) {
				return highestPowerOfTwo(sampleSize);
			} else {
				return ((sampleSize / 8) << 3);
			}
		} else {
			return 1;
		}
	}

	/**
	 * Picks a sample size that keeps the larger decoded side at least MAX_SIZE (or MAX_SIZE_COMPACT).
	 */
	public static int sampleSizeForLimit(int width, int height, boolean compact) {
		// First the quotient is rounded up, then it is halved until the larger side reaches the
		// limit. Example: 3000x2000, not compact, gives quotient 3, rounded to 4; 750 is below
		// 1000, so it halves to 2 for 1500. An 800x600 image halves from 1 to 0, which
		// BitmapFactory treats as 1.
		int maxSize = compact ? MAX_SIZE_COMPACT : MAX_SIZE;

		int sampleSize = Math.max(width / maxSize, height / maxSize);
		if (sampleSize <= 8) {
			int roundedSize = 1;
			while (roundedSize < sampleSize) {
				roundedSize <<= 1;
			}
			sampleSize = roundedSize;
		} else {
			sampleSize = ((sampleSize + 7) / 8 << 3);
		}
		while ((sampleSize > 0) && (Math.max(width / sampleSize, height / sampleSize) < maxSize)) {
			sampleSize /= 2;
		}
		return sampleSize;
	}

	public static Bitmap decodeBytesRotated(byte[] data, int maxSize, int rotation) {
		// No minimum side is given, so only the pixel budget maxSize sets the sample. An
		// unreadable header (cancelled or -1 size) returns null, and so does an OutOfMemoryError,
		// since bitmap is only assigned after a successful decode.
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
				return null;
			}

			opts.inSampleSize = computeSampleSize(opts, -1, maxSize);
			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
		if (rotation != 0) {
			Matrix m = new Matrix();
			m.setRotate(rotation);

			Bitmap oriented = transformRegion(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m);
			bitmap.recycle();
			bitmap = oriented;
		}
		return bitmap;
	}

	public static Bitmap decodeBytesScaled(byte[] data, int rotation, boolean compact) {
		// Null data returns null. Each pass re-reads bounds, and an OutOfMemoryError doubles the
		// sample and retries until a decode finishes without one.
		boolean workDone = false;
		Bitmap bitmap = null;
		if (data == null)
			return null;

		int sampleSetting = -1;
		while (!workDone) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
					return null;
				}

				if (sampleSetting == -1) {
					opts.inSampleSize = sampleSizeForLimit(opts.outWidth, opts.outHeight, compact);
					sampleSetting = opts.inSampleSize;
				} else {
					sampleSetting = Math.max(sampleSetting, 1) << 1;
					opts.inSampleSize = sampleSetting;
				}
				opts.inJustDecodeBounds = false;
				opts.inDither = false;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				workDone = true;
			} catch (OutOfMemoryError e) {
			}
		}

		if (rotation != 0) {
			Matrix m = new Matrix();
			m.setRotate(rotation);

			Bitmap oriented = transformRegion(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m);
			bitmap.recycle();
			bitmap = oriented;
		}
		return bitmap;
	}

	public static Bitmap decodeBytesArgb4444(byte[] jpegBytes, int minSide, int orientation, int max) {
		// computeSampleSize uses both the side limit and the pixel budget. ARGB_4444 takes two
		// bytes per pixel, half of ARGB_8888. A null array returns null.
		Bitmap bitmap = null;
		if (jpegBytes != null) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, opts);
				if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
					return null;
				}

				opts.inSampleSize = computeSampleSize(opts, minSide, max);
				opts.inJustDecodeBounds = false;
				opts.inDither = false;
				opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, opts);
			} catch (OutOfMemoryError e) {
				return bitmap;
			}
			if (orientation != 0) {
				Matrix m = new Matrix();
				m.setRotate(orientation);

				Bitmap oriented = transformRegion(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m);
				bitmap.recycle();
				bitmap = oriented;
			}
		}
		return bitmap;
	}

	public static Bitmap fitWithin(Bitmap src, int edgeLimit, boolean recycleSrc) {
		// Shrinks so that both edges fit edgeLimit and never enlarges. Example: 2000x1000 with a
		// limit of 500 gives scale 0.25 and a 500x250 result.
		float scale = Math.min((float) edgeLimit / src.getWidth(), (float) edgeLimit / src.getHeight());

		return (scale >= 1.0f) ? src : scaleBitmapRecycle(src, scale, recycleSrc);
	}

	public static Bitmap scaleBitmapRecycle(Bitmap bitmap, float scale, boolean allowRecycle) {
		// If the rounded size is unchanged, the input is returned and is not recycled, even when
		// allowRecycle is set. If neither ARGB_8888 nor RGB_565 can be allocated, it returns null
		// and leaves the input intact.
		int width = Math.round(bitmap.getWidth() * scale);
		int height = Math.round(bitmap.getHeight() * scale);
		if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
			return bitmap;
		}

		boolean success = false;
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			success = true;
		} catch (OutOfMemoryError e) {
		}
		if(!success) {
			try {
				output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				success = true;
			} catch (OutOfMemoryError e) {
			}
		}

		if (success) {
			Canvas canvas = new Canvas(output);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
			if (allowRecycle) {
				bitmap.recycle();
			}
			return output;
		} else {
			return null;
		}
	}

	private static Bitmap.Config safeConfig(Bitmap bitmap) {
		Bitmap.Config config = bitmap.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}

		return config;
	}

	public static void deleteMediaFile(ContentResolver cr, Uri uri) {
		// The file path is read from the _data column and removed only if it is a regular file.
		// The media store row is then deleted whether or not a path was found. Exceptions are
		// printed, not thrown.
		String fullFilename = null;
		Cursor c = null;
		try {
			c = cr.query(uri, DATA_PROJECTION, null, null, null);
			if ((c != null) && (c.moveToNext())) {
				fullFilename = c.getString(0);
			}
			if ((fullFilename != null)) {
				File deleteFile = new File(fullFilename);
				if (deleteFile.isFile() && deleteFile.exists()) {
					deleteFile.delete();
				}
			}
			cr.delete(uri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(c != null) {
				c.close();
			}
		}
	}

	public File saveBytes(byte[] da, String dstFilePath, String fileName, Bitmap.CompressFormat format, String quality) {
		// A null directory means the app cache dir; otherwise the directory is created, and null
		// is returned if it cannot be. PNG adds .png and every other format adds .jpg.
		if (dstFilePath == null) {
			dstFilePath = this.context.getCacheDir().getAbsolutePath();
		} else {
			File created = new File(dstFilePath);
			if (!created.isDirectory()) {
				if (!created.mkdirs())
					return null;
			}
		}

		FileOutputStream out = null;
		File file = null;
		try {
			String storageDirectory = dstFilePath;
			if (format == Bitmap.CompressFormat.PNG) {
				fileName += ".png";
			} else {
				fileName += ".jpg";
			}
			file = new File(storageDirectory, fileName);

			out = new FileOutputStream(file);
			// Encoded bytes are written as they are; a quality can only apply to a bitmap.
			out.write(da);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		} finally {
			closeQuietly(out);
		}
		return file;
	}

	public File saveBitmap(Bitmap bitmap, String dstFilePath, String fileName, Bitmap.CompressFormat format, String quality) {
		// The quality string applies only to JPEG. Other formats, or an empty quality, use
		// JPEG_QUALITY. A non-numeric quality throws NumberFormatException inside the try, and
		// that makes the method return null, as does a failed compress.
		if (dstFilePath == null) {
			dstFilePath = this.context.getCacheDir().getAbsolutePath();
		} else {
			File created = new File(dstFilePath);
			if (!created.isDirectory()) {
				if (!created.mkdirs())
					return null;
			}
		}

		FileOutputStream out = null;
		File file = null;
		try {
			String storageDirectory = dstFilePath;
			if (format == Bitmap.CompressFormat.PNG) {
				fileName += ".png";
			} else {
				fileName += ".jpg";
			}
			file = new File(storageDirectory, fileName);

			out = new FileOutputStream(file);
			if ((format != Bitmap.CompressFormat.JPEG) || (quality == null) || (quality.length() <= 0)) {
				if (!bitmap.compress(format, JPEG_QUALITY, out))
					return null;
			} else {
				if (!bitmap.compress(format, Integer.parseInt(quality), out))
					return null;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		} finally {
			closeQuietly(out);
		}
		return file;
	}

	public static Bitmap cropCenterSquare(Bitmap bitmap, int squareSide, boolean recycleOriginal) {
		// A square bitmap no larger than squareSide is returned unchanged. Otherwise the larger
		// scale makes the image cover the square, and the centring shift crops the overflow
		// evenly. Example: 400x300 with side 200 gives scale 0.667 and 267x200, shifted by -33.5
		// in x.
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		int srcdx = Math.min(srcWidth, srcHeight);

		if (srcWidth != srcHeight || srcdx > squareSide) {

			int dstWidth = Math.min(squareSide, srcdx);
			int dstHeight = dstWidth;

			float dtdstWdithScale = (float) dstWidth / bitmap.getWidth();
			float dtdstHeightScale = (float) dstHeight / bitmap.getHeight();
			float scale = Math.max(dtdstWdithScale, dtdstHeightScale);

			Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight, safeConfig(bitmap));
			int scaleSrcWidth = Math.round(bitmap.getWidth() * scale);
			int scaleSrcHeight = Math.round(bitmap.getHeight() * scale);
			float translateX = (dstWidth - scaleSrcWidth) / 2f;
			float translateY = (dstHeight - scaleSrcHeight) / 2f;

			Canvas canvas = new Canvas(output);
			canvas.translate(translateX, translateY);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
			if (recycleOriginal) {
				bitmap.recycle();
			}
			return output;
		}
		return bitmap;
	}

	public static Bitmap fitToAspect(Bitmap bitmap, int outWidth, int outHeight) {
		// If the aspect ratio matches within 0.01, the input is just scaled to outWidth. Otherwise
		// it is scaled and then centred on an outWidth x outHeight canvas. Either way the input is
		// recycled when a new bitmap is made.
		Bitmap out = null;
		if (Math.abs((float) outWidth / outHeight - (float) bitmap.getWidth() / bitmap.getHeight()) < 0.01f) {
			out = scaleBitmapRecycle(bitmap, (float) outWidth / bitmap.getWidth(), true);
		} else {
			if (outWidth < bitmap.getWidth() && outHeight < bitmap.getHeight()) {
				float scale;
				// When the target is smaller on both sides, both shapes are landscape or both
				// portrait, and the target isn't square, the fit scale pads the image. Example:
				// 600x500 into 300x200 gives min(0.5, 0.4)=0.4, a 240x200 image with 30-pixel side
				// margins. Every other case uses the fill scale, which crops.
				if (!((outWidth > outHeight) ^ (bitmap.getWidth() > bitmap.getHeight())) && outWidth != outHeight) {
					scale = Math.min((float) outWidth / bitmap.getWidth(), (float) outHeight / bitmap.getHeight());
					out = scaleBitmapRecycle(bitmap, scale, true);
				} else {
					scale = Math.max((float) outWidth / bitmap.getWidth(), (float) outHeight / bitmap.getHeight());
					out = scaleBitmapRecycle(bitmap, scale, true);
				}
			} else {
				float scale = Math.max((float) outWidth / bitmap.getWidth(), (float) outHeight / bitmap.getHeight());
				out = scaleBitmapRecycle(bitmap, scale, true);
			}
			if (out != null) {
				out = centerOnCanvas(out, outWidth, outHeight, true);
			}
		}
		return out;
	}

	public static Bitmap centerOnCanvas(Bitmap original, int canvasWidth, int canvasHeight, boolean recycle) {
		// The offsets use integer division and go negative when the bitmap is larger than the
		// canvas, which crops it evenly. The uncovered margin keeps the new bitmap's initial
		// pixels. Returns null if neither config can be allocated, and the original is recycled
		// only on success.
		Bitmap canvas = null;
		int bmpWidth = original.getWidth();
		int bmpHeight = original.getHeight();

		boolean bitmapCreated = false;
		try {
			canvas = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			bitmapCreated = true;
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}
		if(!bitmapCreated) {
			try {
				canvas = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
				bitmapCreated = true;
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
			}
		}

		if (bitmapCreated) {
			Canvas c = new Canvas(canvas);
			int offsetX = (canvasWidth - bmpWidth) / 2;
			int offsetY = (canvasHeight - bmpHeight) / 2;
			c.translate(offsetX, offsetY);
			c.drawBitmap(original, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
			if (recycle) {
				original.recycle();
			}
			return canvas;
		} else {
			return null;
		}
	}

}
