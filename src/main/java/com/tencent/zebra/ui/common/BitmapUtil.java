package com.tencent.zebra.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes pictures from files and byte arrays, whole or scaled to a target size, and tells how
 * much memory a bitmap takes. Decoding failures and out-of-memory give null.
 */
public class BitmapUtil {
    /** Fit: the whole picture inside the target box, aspect ratio kept. */
    public enum ResizeMode {
        Fit
    }

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Bytes held by the bitmap's pixels. */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /** Bytes an ARGB_8888 bitmap of this size takes. */
    public static int estimateBitmapSize(int width, int height) {
        return width * height * 4;
    }

    /** Bytes the file's picture takes when decoded whole; 0 when it is not a picture. */
    public static int estimateFileBitmapSize(File file) {
        ImageSize size = decodeImageSize(file);
        return size == null ? 0 : estimateBitmapSize(size.width, size.height);
    }

    /** The picture's size read from its header, or null when the file is not a picture. */
    public static ImageSize decodeImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new ImageSize(options.outWidth, options.outHeight);
    }

    /** The largest power of two that keeps the decoded picture at least width x height. */
    public static int computeSampleSize(File file, int width, int height) {
        ImageSize size = decodeImageSize(file);
        return size == null ? 1 : sampleSize(size.width, size.height, width, height);
    }

    public static Bitmap decodeFile(File file, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeByteArray(byte[] data, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeScaledFile(File file, int width, int height, ResizeMode mode) {
        return resize(decodeFile(file, computeSampleSize(file, width, height)), width, height);
    }

    public static Bitmap decodeScaledByteArray(byte[] data, int width, int height, ResizeMode mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        return resize(decodeByteArray(data, sampleSize), width, height);
    }

    private static int sampleSize(int sourceWidth, int sourceHeight, int width, int height) {
        int sampleSize = 1;
        while (sourceWidth / (sampleSize * 2) >= width && sourceHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** Scales down to fit in width x height; a picture that already fits is kept as it is. */
    private static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
