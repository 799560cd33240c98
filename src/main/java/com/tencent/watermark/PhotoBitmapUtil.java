/*
 * Static helpers for the photo path, and none of them keep state. decodeBitmap first reads only
 * the JPEG's bounds, then decodes it with a power-of-two sample size. Rotating, transforming and
 * scaling all go through Bitmap.createBitmap with filtering on. getPhotoPath turns a Uri into a
 * file path, either straight from a file Uri or by asking the content resolver. No method here
 * recycles the bitmap it is given.
 */
package com.tencent.watermark;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;

import com.tencent.zebra.util.Util;

/**
 * Bitmap and path helpers of the photo path: decoding the taken JPEG at a wanted size, turning,
 * scaling and cropping it, and finding the file behind a content Uri.
 */
public class PhotoBitmapUtil {
    private static final String TAG = "PhotoBitmapUtil";

    /** The file path of a picked photo: the file Uri's own path or the media store's data column. */
    public static String getPhotoPath(Context context, Uri uri) {
        // A file Uri already carries the path; every other scheme, content included, is looked up
        // in the media store.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return getPathFromUri(context, uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for, so column 0 is the path. A Uri the resolver
            // cannot answer, or one with no rows, ends as null, and the cursor is closed on every
            // path.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "getPathFromUri " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static int dipToPx(Context context, float dip) {
        return Util.dip2px(context, dip);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Decodes the JPEG no smaller than width on its short side where it can be, halved once more
     * for each step of retry.
     */
    public static Bitmap decodeBitmap(byte[] data, int width, int retry, Bitmap.Config config) {
        BitmapFactory.Options options = boundsOf(data);
        // Example: a 3000x4000 JPEG with width 1000 gives sample 2, because 1500 >= 1000 but 750 <
        // 1000. Retry 1 shifts that to 4, so each retry step halves both sides again.
        options.inSampleSize = sampleSize(Math.min(options.outWidth, options.outHeight), width) << retry;
        options.inPreferredConfig = config;
        // The options come back from the bounds pass with inJustDecodeBounds set; it must be
        // cleared or decodeByteArray returns no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static BitmapFactory.Options boundsOf(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options;
    }

    /** The largest power of two that keeps size at least wanted; 1 when nothing is wanted. */
    private static int sampleSize(int size, int wanted) {
        int sample = 1;
        // Doubles while the next sample still leaves at least wanted pixels on the short side; a
        // wanted of 0 or less stops at once with 1.
        while (wanted > 0 && size / (sample * 2) >= wanted) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix matrix) {
        // The final true turns on filtering, so rotated or scaled pixels are smoothed.
        return Bitmap.createBitmap(source, x, y, width, height, matrix, true);
    }

    public static Bitmap transformBitmap(Bitmap source, int x, int y, int width, int height, Matrix matrix) {
        return createBitmap(source, x, y, width, height, matrix);
    }

    public static Bitmap resizeBitmap(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        return rotateBitmapDegrees(source, degrees);
    }

    public static Bitmap rotateBitmapDegrees(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix);
    }

    /** Scales the bitmap to cover width x height and crops the overflow evenly from both sides. */
    public static Bitmap scaleAndCropTo(Bitmap source, int width, int height) {
        // The larger ratio makes both sides reach or pass the target. Example: 1000x800 to 400x400
        // gives max(0.4, 0.5) = 0.5, so the bitmap is scaled to 500x400 and 50 px are cut from the
        // left and the right.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        // Math.max keeps each side at least the target, so the crop offsets below are never
        // negative.
        Bitmap scaled = resizeBitmap(source, Math.max(width, Math.round(source.getWidth() * scale)),
                Math.max(height, Math.round(source.getHeight() * scale)));
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
