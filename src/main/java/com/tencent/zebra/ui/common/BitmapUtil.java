/*
 * Does size-aware decoding. decodeImageSize reads only the header, sampleSize picks a power-of-two
 * sub-sampling from it, a decode at that sample follows, and resize shrinks the result when it is
 * still larger than the target. The same steps serve both files and byte arrays, and the size
 * estimators assume four bytes per pixel.
 */
package com.tencent.zebra.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes image files and byte arrays whole, sub-sampled or scaled to a size, and tells the sizes
 * of images and of the bitmaps they decode to.
 */
public class BitmapUtil {

    /** How an image is brought to a target size. */
    public enum ResizeMode {
        /** Scaled, keeping its aspect ratio, to fit inside the target size. */
        Fit
    }

    /** Width and height of an image. */
    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static int getBitmapSize(Bitmap bitmap) {
        // Counts bytes per row times rows, so any row padding is included.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /** Bytes an ARGB_8888 bitmap of the size takes. */
    public static int estimateBitmapSize(int width, int height) {
        // Example: 1000x800 gives 3,200,000 bytes.
        return width * height * 4;
    }

    /** Bytes the file's image takes decoded whole; 0 when it is no image. */
    public static int estimateFileBitmapSize(File file) {
        ImageSize size = decodeImageSize(file);
        return size == null ? 0 : estimateBitmapSize(size.width, size.height);
    }

    /** The size of the file's image, read without decoding it; null when it is no image. */
    public static ImageSize decodeImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read. When the file is no image, outWidth stays at or below 0, which
        // is why the test below is <= 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth <= 0 ? null : new ImageSize(options.outWidth, options.outHeight);
    }

    /** The largest power-of-two sub-sampling that keeps the image at least width x height. */
    public static int computeSampleSize(File file, int width, int height) {
        ImageSize size = decodeImageSize(file);
        // A sample of 1 means no sub-sampling, so a file that can't be read is decoded whole.
        return size == null ? 1 : sampleSize(size.width, size.height, width, height);
    }

    public static int sampleSize(int imageWidth, int imageHeight, int width, int height) {
        int sample = 1;
        // Doubles while the next halving still covers the target. For a 4000x3000 image and a
        // 1000x700 target: 2000x1500 fits, 1000x750 fits, 500x375 does not, so the sample is 4.
        while (imageWidth / (sample * 2) >= width && imageHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    public static Bitmap decodeFile(File file, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static Bitmap decodeByteArray(byte[] data, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * This method, decodeBitmap and decodeScaledFile give the same result; all three lead to one
     * path.
     */
    public static Bitmap decodeFile(File file, int width, int height, ResizeMode mode) {
        return decodeScaledFile(file, width, height, mode);
    }

    public static Bitmap decodeBitmap(File file, int width, int height, ResizeMode mode) {
        return decodeScaledFile(file, width, height, mode);
    }

    /** The file's image sub-sampled and then scaled by the mode to width x height. */
    public static Bitmap decodeScaledFile(File file, int width, int height, ResizeMode mode) {
        ImageSize size = decodeImageSize(file);
        // An unreadable file returns null before any pixels are decoded.
        if (size == null) {
            return null;
        }
        // Sub-sampling keeps the decode at least width x height, so resize only has to shrink the
        // rest of the way.
        return resize(decodeFile(file, sampleSize(size.width, size.height, width, height)), width, height, mode);
    }

    /**
     * Same steps as decodeScaledFile, except the header is read from the array instead of a file.
     */
    public static Bitmap decodeScaledByteArray(byte[] data, int width, int height, ResizeMode mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0) {
            return null;
        }
        return resize(decodeByteArray(data, sampleSize(options.outWidth, options.outHeight, width, height)), width, height, mode);
    }

    private static Bitmap resize(Bitmap bitmap, int width, int height, ResizeMode mode) {
        // Never enlarges. A bitmap already inside the box, or a failed decode, comes back as it
        // is. The mode is not consulted, so every call fits.
        if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        // Example: a 1000x750 bitmap into 400x400 gives scale min(0.4, 0.533) = 0.4 and a 400x300
        // result. Math.max keeps each side at least 1 pixel.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
