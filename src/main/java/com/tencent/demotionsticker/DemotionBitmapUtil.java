package com.tencent.demotionsticker;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import com.tencent.demotionsticker.cache.HashedCacheFile;
import com.tencent.demotionsticker.cache.LocalUrlResolver;
import com.tencent.zebra.ui.common.BitmapCache;
import com.tencent.zebra.ui.common.BitmapUtil;
import com.tencent.zebra.ui.common.EmptyChecks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap 解码、旋转、镜像与保存的工具方法。
 */
public class DemotionBitmapUtil {

    /** The default sample size. */
    public static final int SAMPLE_SIZE_ONE = 1;

    /** Sample size of two. */
    public static final int SAMPLE_SIZE_TWO = 2;

    /** Sample size of ten. */
    public static final int MAX_SAMPLE_SIZE = 10;

    // Honeycomb (API 11) or later?
    private static final boolean HAS_HONEYCOMB = Build.VERSION.SDK_INT >= 11;

    /**
     * Decodes a bitmap file.
     *
     * @param imageFile The input file to decode.
     * @param inSampleSize The sample size to decode with.
     * @return The decoded output bitmap.
     */
    public static Bitmap decodeFile(File imageFile, int inSampleSize) {
        // A null config leaves the decoder's default pixel format.
        return decodeFileWithConfig(imageFile, inSampleSize, null);
    }

    /**
     * Decodes a bitmap file with a specific config.
     *
     * @param imageFile The input file to decode.
     * @param inSampleSize The sample size to decode with.
     * @param preferredConfig A request to use a non-default {@link Bitmap.Config} format.
     * @return The decoded output bitmap.
     */
    public static Bitmap decodeFileWithConfig(File imageFile, int inSampleSize,
                                              Bitmap.Config preferredConfig) {
        // check for a missing file
        Bitmap output = null;
        if (imageFile != null && imageFile.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();

            // Only build new options if there's an inSampleSize
            if (inSampleSize != SAMPLE_SIZE_ONE) {
                opts = new BitmapFactory.Options();
                // A sample size of 2 decodes half the width and height, which is a quarter of the
                // pixels. BitmapFactory treats values below 1 as 1.
                opts.inSampleSize = inSampleSize;
            }

            if (preferredConfig != null) {
                opts.inPreferredConfig = preferredConfig;
            }

            try {
                output = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
            } catch (OutOfMemoryError oom) {
                // Free memory once before a single retry. A second OutOfMemoryError returns null
                // without rotating.
                System.gc();

                try {
                    output = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
                } catch (OutOfMemoryError ignored) {
                    // Give up after the second failure
                    return null;
                }
            }
            // Rotation runs after decoding, so the result is upright according to the file's EXIF
            // orientation. The original decoded bitmap is returned when the angle is 0.
            output = rotateByExif(imageFile, output);
        }

        return output;
    }

    /**
     * Decodes a file scaled down to the requested size.
     * @param file The input file to decode.
     * @param width The requested width.
     * @param height The requested height.
     * @param isDecodeForResult Whether the decoded bitmap should be mutable.
     * @return The decoded bitmap, or null.
     */
    @SuppressLint("NewApi")
    public static Bitmap decodeFileScaled(File file, int width, int height,
                                          boolean isDecodeForResult) {
        Bitmap bitmap = null;
        int scale = BitmapUtil.computeSampleSize(file, width, height);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // inMutable only exists from API 11. The HAS_HONEYCOMB guard keeps older devices from
        // touching it, which is why NewApi is suppressed.
        if (HAS_HONEYCOMB && isDecodeForResult) {
            options.inMutable = true;
        }

        if (scale != SAMPLE_SIZE_ONE) {
            options.inSampleSize = scale;

        }
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            // The retry reuses the same options. A second OutOfMemoryError returns null.
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e2) {
                return null;
            }
        }
        if (bitmap != null) {
            return bitmap;
        }
        return null;
    }

    /**
     * Get the rotate angle from the image's exif.
     *
     * @param imageFile The input image file.
     * @return The rotate angle.
     */
    public static int getExifRotation(File imageFile) {
        // A missing or empty file reports no rotation, and EXIF is not read.
        if (EmptyChecks.isMissingOrEmptyFile(imageFile)) {
            return 0;
        }

        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // An absent tag reads as 1 (normal). An IOException leaves 0, which also falls to the
            // default and gives no rotation.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (IOException e) {
            // keep the default orientation
        }

        int rotation = 0;
        // Only the pure rotations are mapped. Mirrored or transposed orientations fall to the
        // default and give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                // do nothing
                break;
        }
        return rotation;
    }

    /**
     * Rotate bitmap by exif.
     *
     * @param imageFile The input image file.
     * @param bitmap The input bitmap.
     * @return The rotated bitmap.
     */
    public static Bitmap rotateByExif(File imageFile, Bitmap bitmap) {

        return rotate(bitmap, getExifRotation(imageFile));
    }

    /**
     * Rotate bitmap by degree.
     *
     * @param bitmap The input bitmap.
     * @param rotateDegree The input degree.
     * @return The rotated bitmap.
     */
    public static Bitmap rotate(Bitmap bitmap, float rotateDegree) {
        Bitmap rotateBitmap = null;
        if (bitmap != null) {
            // Zero degrees returns the same instance, not a copy. Callers must not recycle the
            // input on the assumption that they got a new bitmap.
            if (rotateDegree == 0) {
                return bitmap;
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateDegree);
                rotateBitmap = transform(bitmap, matrix);
            }
        }
        // This is null for a null input, or when transform gives up after running out of memory
        // twice.
        return rotateBitmap;
    }

    /**
     * Mirror bitmap.
     *
     * @param bitmap The input bitmap.
     * @param mode The mode form mirror: true-horizontal mirror, false-vertical mirror.
     * @return The mirror bitmap.
     */
    public static Bitmap mirror(Bitmap bitmap, boolean mode) {
        Bitmap mirrorBitmap = null;
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            if (mode) {
                // Scaling x by -1 flips left to right. The vertical branch below flips top to
                // bottom.
                matrix.postScale(-1, 1); // 镜像水平翻转
            } else {
                matrix.postScale(1, -1); // 镜像垂直翻转
            }
            mirrorBitmap = transform(bitmap, matrix);
        }
        return mirrorBitmap;
    }

    /**
     * Default Transform of the given bitmap by the given matrix
     *
     * @param bitmap the bitmap to transform
     * @param matrix the matrix to transform the bitmap with
     * @return a transformed bitmap created from the original with the matrix
     */
    public static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        // Apply matrix to the bitmap
        Bitmap transBitmap = null;
        try {
            if (bitmap != null) {
                // The final true enables filtering, which smooths pixels when the matrix scales or
                // rotates.
                transBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
        } catch (OutOfMemoryError e) {
            // Free memory, then retry once. A second failure leaves transBitmap null.
            System.gc();
            try {
                transBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e2) {
                // give up, return null
            }
        }

        return transBitmap;
    }

    /**
     * Decodes a bitmap from a local asset path or from its cached file.
     *
     * @param path The local asset path or the cached path.
     * @param isDecodeForResult Whether to try decoding once more after running out of memory.
     * @return The decoded bitmap, or null.
     */
    public static Bitmap decodeFromPath(String path, boolean isDecodeForResult) {
        Bitmap targetBitmap = null;
        // A null or empty path returns null.
        if (path != null && path.length() > 0) {
            InputStream inputStream = null;
            try {
                // Local assets are opened directly. Any other path is read only if its hashed
                // cache file already exists; nothing is fetched here.
                if (LocalUrlResolver.isLocal(path)) {
                    inputStream = LocalUrlResolver.openLocalAsset(path);
                } else {
                    HashedCacheFile cacheFile = new HashedCacheFile(path);
                    if (cacheFile.getFile().exists()) {
                        inputStream = new FileInputStream(cacheFile.getFile());
                    }
                }

            } catch (Exception e) {
                // Any open failure leaves the stream null, so decoding is skipped and null is
                // returned.
                e.printStackTrace();
                inputStream = null;
            }
            if (inputStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                try {
                    targetBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                } catch (OutOfMemoryError e) {
                    if (isDecodeForResult) {
                        // The nested call passes false, so at most one extra attempt is made.
                        targetBitmap = decodeFromPath(path, false);
                    }
                } finally {
                    // The stream is closed whether decoding succeeded or threw.
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return targetBitmap;
    }

    public static void releaseMemory() {
        // Cached bitmaps are evicted first so that the following GC can reclaim them.
        BitmapCache.evictAll();
        System.gc();
    }

    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
        Bitmap output = null;
        // Zero or negative sizes return null without allocating.
        if (width > 0 && height > 0) {
            try {
                output = Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                // Releases cached bitmaps before the single retry. A second failure returns null.
                releaseMemory();
                try {
                    output = Bitmap.createBitmap(width, height, config);
                } catch (OutOfMemoryError ignored) {
                    // Ignoring failure
                }
            }
        }
        return output;
    }
    
    public static void saveBitmap(String sPath, Bitmap mBitmap) {
        FileOutputStream fOut = null;
        File file = new File(sPath);

        try {
            // The boolean result is ignored. FileOutputStream below truncates any existing file
            // anyway.
            file.createNewFile();
        } catch (IOException e) {
            Log.v("saveMyBitmap", "createNewFile出错！ 路径： " + sPath);
            e.printStackTrace(System.out);
        }

        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.v("saveMyBitmap", "FileOutputStream出错！ 路径： " + sPath);
            e.printStackTrace(System.out);
            // If the file cannot be opened, nothing is written.
            return;
        }

        if (mBitmap != null && !mBitmap.isRecycled()) {
            // PNG is lossless, so the quality value 100 has no effect.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        } else {
            // The created file is still left on disk, empty.
            Log.e("saveMyBitmap", "mBitmap is null");
        }

        try {
            fOut.flush();
        } catch (IOException e) {
            Log.v("saveMyBitmap", "flush出错！ 路径： " + sPath);
            e.printStackTrace();
        }

        try {
            fOut.close();
        } catch (IOException e) {
            Log.v("saveMyBitmap", "close出错！ 路径： " + sPath);
            e.printStackTrace();
        }
    }
}
