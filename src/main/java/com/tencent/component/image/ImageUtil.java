/*
 * Decodes, measures, scales and saves image files with BitmapFactory. The readers first decode
 * bounds only, to learn size and MIME type without pixel memory, then choose an inSampleSize and
 * decode the pixels. decodeSampledBitmap and decodeThumbnail stretch the result to the requested
 * width and height and recover from OutOfMemoryError differently: the sampled path raises the
 * sample size to the next power of two, the thumbnail path retries once with the same settings. A
 * source bitmap replaced by a scaled copy is recycled.
 */
package com.tencent.component.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {
    private static final String TAG = "ImageUtil";
    
    /**
     * Returns null for a null path or a missing file; for a file BitmapFactory cannot read,
     * outMimeType stays null.
     */
    public static String getMimeType(String file) {
        String type = null;
        if (file != null) {
            if (!new File(file).exists()) {
                return null;
            }
            
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, op); // there is no memory allocated
            type = op.outMimeType;
        }
        return type;
    }
    
    /**
     * The result is exactly reqWidth by reqHeight, with aspect ratio not kept; forceSize only
     * decides whether to subsample before decoding. Returns null for a missing file or once the
     * sample size passes 64.
     */
    public static Bitmap decodeSampledBitmap(String file, int reqWidth, int reqHeight, boolean forceSize,
            int maxHeap) {
        long start = System.currentTimeMillis();
        if (!new File(file).exists()) {
            return null;
        }
        
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, op); // there is no memory allocated
        
        op.inJustDecodeBounds = false;
        op.inSampleSize = forceSize ? calculateInSampleSize(op, reqWidth, reqHeight) : 1;
        Bitmap finalBitmap = decodeScaledBitmap(op, file, reqWidth, reqHeight);
        return finalBitmap;
    }
    
    private static Bitmap decodeScaledBitmap(BitmapFactory.Options op, String file, int reqWidth, int reqHeight) {
        // Bounds the out-of-memory retries: past a sample size of 64 the decode is given up and
        // null returned.
        if (op.inSampleSize > 64) {
            return null;
        }
        
        Bitmap bmp = decodeFileWithRetry(op, file);
        if (bmp == null) {
            return null;
        }
        
        Bitmap reScaledBmp = null;
        try {
            final int orgW = bmp.getWidth(), orgH = bmp.getHeight();
            final Matrix matrix = new Matrix();
            // Separate x and y scales stretch the bitmap to the request; e.g. 1000x500 to 200x200
            // scales by 0.2 and 0.4.
            matrix.postScale((float) reqWidth / orgW, (float) reqHeight / orgH);
            reScaledBmp = Bitmap.createBitmap(bmp, 0, 0, orgW, orgH, matrix, false);
        } catch (OutOfMemoryError e) {
            if (bmp != null) {
                bmp.recycle();
                bmp = null;
            }
            if (reScaledBmp != null) {
                reScaledBmp.recycle();
                reScaledBmp = null;
            }
            
            // Floors log2 of the current sample and adds one, giving the next power of two above
            // it: 1 becomes 2, 3 becomes 4, 4 becomes 8.
            op.inSampleSize = (int) Math.pow(2, (int) (Math.log10(op.inSampleSize) / Math.log10(2)) + 1);
            return decodeScaledBitmap(op, file, reqWidth, reqHeight);
        }
        
        // createBitmap can hand back the source itself for an identity transform of an immutable
        // bitmap, so the source is recycled only when a new bitmap came back.
        if (reScaledBmp != bmp && bmp != null) {
            bmp.recycle();
        }
        return reScaledBmp;
    }
    
    /**
     * Starts from the shorter side's ratio, then raises the size until the sampled image holds at
     * most twice the requested pixels. E.g. 4000x3000 with request 100x3000: the height fits so
     * the ratio gives 1, the cap is 600000, and 12000000 pixels need size 5 (480000), since 4
     * leaves 750000. Returns 1 when both sides fit; the result need not be a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            
            // Start from the ratio of the shorter side to its requested size
            if(width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            
            // Total pixel count of the source image
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }
    
    /**
     * Builds a per-axis scale of source over requested size, or returns null when the source
     * exceeds the request on both axes.
     */
    private static Matrix createScaleMatrix(int width, int requestWidth, int height, int requestHeight) {
        float widthScale = (float) width / requestWidth;
        float heightScale = (float) height / requestHeight;

        if (!(widthScale > 1 && heightScale > 1)) {
            final Matrix matrix = new Matrix();
            matrix.postScale(widthScale, heightScale);

            return matrix;
        }

        return null;
    }
    
    public static Bitmap decodeThumbnail(String file, int reqWidth, int reqHeight) {
        if (!new File(file).exists()) {
            return null;
        }
        
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, op); // there is no memory allocated
        
        op.inJustDecodeBounds = false;
        // Integer division floors each ratio and the smaller is used, so sampling never takes a
        // side below its request: 4000x3000 for 400x400 gives 10 and 7, so 7; an image smaller
        // than the request gives 0, raised to 1.
        final int sampleSizeX = op.outWidth / reqWidth;
        final int sampleSizeY = op.outHeight / reqHeight;
        final int sampleSize = Math.min(sampleSizeX, sampleSizeY);
        op.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
        
        // On out-of-memory the decode is tried once more with the same options; null means both
        // attempts failed.
        Bitmap src = decodeFileSafely(op, file, true);
        if (src == null) {
            return null;
        }
        
        Bitmap result = src;
        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();
        float widthScale = (float) reqWidth / srcWidth;
        float heightScale = (float) reqHeight / srcHeight;
        // Images smaller than the request in both dimensions are returned unscaled
        if (!(widthScale > 1 && heightScale > 1)) {
            Matrix matrix = new Matrix();
            matrix.postScale(widthScale, heightScale);
            // Passes the source's own width and height as the region, so the whole bitmap is
            // transformed.
            result = createScaledBitmap(src, srcWidth, srcHeight, matrix, true);
            // A null result also differs from src, so src is recycled and null returned.
            if (result != src) {
                src.recycle();
            }
        }
        
        return result;
    }
    
    /**
     * On OutOfMemoryError, retries once when canScale is true and otherwise gives null.
     */
    private static Bitmap createScaledBitmap(Bitmap src, int reqWidth, int reqHeight, Matrix matrix, final boolean canScale) {
        Bitmap result;
        try {
            result = Bitmap.createBitmap(src, 0, 0, reqWidth, reqHeight, matrix, false);
        } catch (OutOfMemoryError e) {
            if (canScale) {
                result = createScaledBitmap(src, reqWidth, reqHeight, matrix, false);
            } else {
                result = null;
            }
        }
        return result;
    }
    
    private static Bitmap decodeFileSafely(BitmapFactory.Options options, String file, final boolean useScale) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(file, options);
        } catch (OutOfMemoryError oom) {
            if (useScale) {
                bmp = decodeFileSafely(options, file, false);
            }
        }
        return bmp;
    }
    
    /**
     * On out-of-memory, sets the sample size to the next power of two above the one it started
     * with and decodes again.
     */
    private static Bitmap decodeFileWithRetry(BitmapFactory.Options op, String file) {
        Bitmap bmp = null;
        final int sampleSize = op.inSampleSize;
        try {
            bmp = BitmapFactory.decodeFile(file, op);
        } catch (OutOfMemoryError oom) {
            // try again
            op.inSampleSize = (int) Math.pow(2, (int) (Math.log10(sampleSize) / Math.log10(2)) + 1);
            bmp = decodeFileWithRetry(op, file);
        }
        return bmp;
    }
    
    public static class ImageSize {
        public int width;
        public int height;
        
        public ImageSize(int w, int h) {
            width = w;
            height = h;
        }
    }
    
    /**
     * Reads only the header; null for a missing file, and for an unreadable one BitmapFactory
     * reports -1 for both sizes.
     */
    public static ImageSize getImageSize(String file) {
        if (!new File(file).exists()) {
            return null;
        }
        ImageSize imageSize = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, op); // there is no memory allocated
        op.inJustDecodeBounds = false;
        
        imageSize = new ImageSize(op.outWidth, op.outHeight);
        return imageSize;
    }
    
    /**
     * Writes btp as JPEG at quality 0 to 100; returns false when opening the file or compressing
     * throws, including for a null bitmap.
     */
    public static boolean saveBitmap(Bitmap btp, String file, int quality) {
        File f = new File(file);
        try {
            FileOutputStream out = new FileOutputStream(f);
            if (btp.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
}
