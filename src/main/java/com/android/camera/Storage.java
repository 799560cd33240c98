/*
 * Writes camera pictures as JPEG files in one directory and keeps their media store rows in step.
 * A caller gets a row from newImage, passes it to updateImage with the picture, and can drop it
 * with deleteImage. Each step logs a failure and reports it as null or false instead of throwing.
 * getAvailableSpace measures free space, and checkStorage caches it for getLastAvailableSpace.
 */
package com.android.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.tencent.gallery.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where pictures are stored, and their rows in the media store: a row is reserved before the
 * picture is written and completed once the file is there.
 */
public class Storage {
	private static final String TAG = "CameraStorage";

	public static final String DIRECTORY = StoragePaths.CAMERA_DIR;

	public static final long UNAVAILABLE = -1L;

	public static final long LOW_STORAGE_THRESHOLD = 50000000L;

	private static final int JPEG_QUALITY = 95;

	/**
	 * Volatile, so a value measured by checkStorage on one thread is seen by getLastAvailableSpace
	 * on another; it is UNAVAILABLE until the first check.
	 */
	private static volatile long availableSpace = UNAVAILABLE;

	public static String generateFilepath(String title) {
		// Example: title "a" gives DIRECTORY + "/a.jpg"; the title is used exactly as given.
		return DIRECTORY + '/' + title + ".jpg";
	}

	/**
	 * Reserves a media store row for a picture about to be written under the title. The file
	 * path is set by updateImage, as the media store takes no path on insert.
	 */
	public static Uri newImage(ContentResolver resolver, String title, long date, int width, int height) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.TITLE, title);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title + ".jpg");
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.WIDTH, width);
		values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
		try {
			return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Throwable th) {
			Log.e(TAG, "Failed to new image" + th);
			return null;
		}
	}

	/**
	 * Writes the JPEG, or else the bitmap as a JPEG, to the title's file and completes its row
	 * with size, orientation and place. False when the file cannot be written or there is no row.
	 */
	public static boolean updateImage(ContentResolver resolver, Uri uri, String title, Location location,
			int orientation, byte[] jpeg, Bitmap bitmap, int width, int height) {
		if (uri == null) {
			return false;
		}
		String path = generateFilepath(title);
		// The directory is made before the file is opened, as the stream does not create missing
		// folders.
		new File(DIRECTORY).mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			if (jpeg != null) {
				out.write(jpeg);
			} else {
				// With no JPEG bytes, the bitmap is encoded at quality 95; one of the two must be
				// non-null.
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			}
		} catch (IOException e) {
			Log.e(TAG, "Failed to write image", e);
			return false;
		} finally {
			// The stream is closed before the row is filled, so SIZE below counts every written
			// byte.
			Util.closeSilently(out);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.TITLE, title);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title + ".jpg");
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
		values.put(MediaStore.Images.ImageColumns.DATA, path);
		values.put(MediaStore.Images.ImageColumns.SIZE, new File(path).length());
		values.put(MediaStore.Images.ImageColumns.WIDTH, width);
		values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
		// Without a location, the row gets no latitude or longitude from this update.
		if (location != null) {
			values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
		}
		try {
			// A failed update leaves the file written and the row in place; removing them is left
			// to the caller.
			resolver.update(uri, values, null, null);
		} catch (Throwable th) {
			Log.e(TAG, "Failed to update image" + th);
			return false;
		}
		return true;
	}

	public static void deleteImage(ContentResolver resolver, Uri uri) {
		try {
			resolver.delete(uri, null, null);
		} catch (Throwable th) {
			// A failed delete is only logged; the caller is not told.
			Log.e(TAG, "Failed to delete image: " + uri);
		}
	}

	/**
	 * Free bytes in the picture directory, which is made if missing; UNAVAILABLE when it cannot
	 * be made or measured.
	 */
	public static long getAvailableSpace() {
		File dir = new File(DIRECTORY);
		dir.mkdirs();
		if (!dir.isDirectory() || !dir.canWrite()) {
			return UNAVAILABLE;
		}
		try {
			StatFs stat = new StatFs(DIRECTORY);
			// Free bytes are available blocks times block size, both taken as longs, so large
			// volumes do not overflow int.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			Log.i(TAG, "Fail to access external storage", e);
			return UNAVAILABLE;
		}
	}

	/**
	 * Measures the free space again; getLastAvailableSpace then answers without touching the
	 * disk.
	 */
	public static void checkStorage() {
		availableSpace = getAvailableSpace();
	}

	public static long getLastAvailableSpace() {
		return availableSpace;
	}
}
