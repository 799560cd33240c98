/*
 * Every decode overload ends in decodeBitmap(InputStream, ...). open resolves a name to a file or
 * asset stream, and the stream is read fully into memory and closed. The header is then decoded to
 * pick a sample size through BitmapUtil.sampleSize, and the bytes are decoded with the caller's
 * options. The text helpers share textPaint and drawText: one sizes the bitmap to fit the text,
 * the other sizes the text to fit a bitmap. Any failure to open or read gives null.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;

import com.tencent.zebra.ui.common.BitmapUtil;
import com.tencent.zebra.util.data.database.SceneItem;
import com.valtetor.filter.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes watermark images and makes bitmaps of text. A watermark image named for a watermark
 * (sid) is looked for as a file first (the name as given, then tencent/StoryCam/sid/name on the
 * SD card) and then in the assets under sid/name. A size given in pixels lets the image be
 * sub-sampled by powers of two while it stays at least that big; 0 or less decodes it whole.
 */
public class BitmapUtils {

    /**
     * Evaluated once, when the class loads, from the external storage directory.
     */
    private static final String STORY_CAM_DIR = Environment.getExternalStorageDirectory()
            + File.separator + "tencent" + File.separator + "StoryCam";

    public static Bitmap decodeBitmap(Context context, String sid, String fileName, int size, BitmapFactory.Options options) {
        // One size is used for both sides.
        return decodeBitmap(context, sid, fileName, size, size, options);
    }

    public static Bitmap decodeBitmap(Context context, String sid, String fileName, int width, int height,
            BitmapFactory.Options options) {
        try {
            // The InputStream overload closes the stream, including when reading fails.
            return decodeBitmap(open(context, sid, fileName), width, height, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The image of a scene, at least size pixels on each side. */
    public static Bitmap decodeBitmap(Context context, SceneItem item, int size) {
        return decodeBitmap(context, item.getSid(), item.getPicPath(), size, null);
    }

    /** The background image of a scene, at least size pixels on each side. */
    public static Bitmap decodeBGBitmap(Context context, SceneItem item, int size) {
        return decodeBitmap(context, item.getSid(), item.getBgPath(), size, null);
    }

    /** An image given by a file path or an asset path. */
    public static Bitmap decodeBitmap(Context context, String fileName, int size) {
        // A null sid skips the StoryCam folder and uses fileName itself as the asset path.
        return decodeBitmap(context, null, fileName, size, null);
    }

    public static Bitmap decodeBitmap(String path, int width, int height, BitmapFactory.Options options) {
        try {
            // FileNotFoundException is an IOException, so a missing file also gives null.
            return decodeBitmap(new FileInputStream(path), width, height, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads and closes in; null when it holds no image. */
    public static Bitmap decodeBitmap(InputStream in, int width, int height, BitmapFactory.Options options) {
        byte[] data;
        try {
            // The whole stream is buffered so the bytes can be decoded twice: once for bounds and
            // once for pixels.
            data = StreamUtils.readBytes(in);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A caller's Options object is used as it is, so its inSampleSize is overwritten whenever
        // a size is given.
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        // Both sides must be positive to sub-sample; otherwise any inSampleSize the caller set
        // stands.
        if (width > 0 && height > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            // For bytes that are no image, the bounds are not positive and sampleSize returns 1;
            // the final decode then gives null.
            options.inSampleSize = BitmapUtil.sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static InputStream open(Context context, String sid, String fileName) throws IOException {
        // The thrown IOException is caught by decodeBitmap and becomes null.
        if (fileName == null) {
            throw new IOException("no file name");
        }
        File file = new File(fileName);
        // The StoryCam path is tried only when fileName is not itself a file and a sid is given.
        if (!file.isFile() && sid != null) {
            file = new File(STORY_CAM_DIR + File.separator + sid + File.separator + fileName);
        }
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        // Assets are the last place looked. A missing asset throws IOException, which the caller
        // turns into null.
        return context.getAssets().open(sid == null ? fileName : sid + File.separator + fileName);
    }

    private static Paint textPaint(Typeface typeface, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(typeface);
        paint.setFakeBoldText(bold);
        return paint;
    }

    private static Bitmap drawText(String text, Paint paint, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the line box vertically; ascent is negative. With height 40, ascent -30 and
        // descent 10, the box is 40 tall, so baseline = (40 - 40) / 2 + 30 = 30.
        float baseline = (height - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
        // x centres the measured width. Text wider than the bitmap gets a negative x and is
        // clipped on both sides.
        new Canvas(bitmap).drawText(text, (width - paint.measureText(text)) / 2, baseline, paint);
        return bitmap;
    }

    /** White text of fontSize dip, on a transparent bitmap just big enough for it. */
    public static Bitmap makeTextBitmap(String text, Typeface typeface, boolean bold, int fontSize) {
        Paint paint = textPaint(typeface, bold);
        // Converts dip to pixels with the system display density; at density 2, 14 dip becomes 28
        // px.
        paint.setTextSize(fontSize * Resources.getSystem().getDisplayMetrics().density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Rounded up so the bitmap never cuts off a last partial pixel.
        return drawText(text, paint, (int) Math.ceil(paint.measureText(text)),
                (int) Math.ceil(metrics.descent - metrics.ascent));
    }

    /** White text centred on a width x height transparent bitmap, as large as fits. */
    public static Bitmap makeTextBitmap(String text, Typeface typeface, boolean bold, int width, int height) {
        Paint paint = textPaint(typeface, bold);
        // Measured first at height pixels to find how much the text must shrink.
        paint.setTextSize(height);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Example: height 40, a line height of 46, a 300-wide box and text measuring 200 give
        // scale min(0.87, 1.5) = 0.87, so the size is about 34.8. Math.max(1f, ...) keeps empty
        // text from dividing by zero.
        float scale = Math.min(height / (metrics.descent - metrics.ascent), width / Math.max(1f, paint.measureText(text)));
        // Capped at 1, so the text is never set larger than height pixels.
        paint.setTextSize(height * Math.min(1f, scale));
        return drawText(text, paint, width, height);
    }
}
