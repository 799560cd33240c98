/*
 * Draws text onto bitmaps. addCaptionBelow places an image at the top of a square canvas, scales
 * it up when the caption is wide, and writes a white caption under it. createMultiLineTextBitmap
 * lays out newline-separated lines over an optional plain or nine-patch background sized to fit
 * both. Both methods recycle the bitmaps they draw from, so callers must not use those afterwards.
 * The other static helpers gate logging through logEnabled and report the external storage root
 * only while it is mounted.
 */
package com.tencent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.mojime.R;

public class BitmapWatermark
{
    /**
     * Public and mutable, so any caller can switch logZebra output off at run time.
     */
    public static boolean logEnabled = true;

    public static void logZebra(String message)
    {
        if (logEnabled) {
            AppLog.log("Zebra Camera", message);
        }
    }

    public static void logStub(String message) {}

    /**
     * Returns null unless the storage state string is exactly "mounted", so callers must handle a
     * missing path.
     */
    public static String getExternalStoragePath()
    {
        String str = null;
        if (Environment.getExternalStorageState().equals("mounted")) {
            str = Environment.getExternalStorageDirectory().toString();
        }
        return str;
    }

    /**
     * Returns null for a null bitmap; otherwise the result is a destW by destW square, not an
     * image-plus-strip rectangle.
     */
    public static Bitmap addCaptionBelow(Context context, Bitmap bitmap, String text, int textSize)
    {
        Bitmap resultBitmap = null;
        if (bitmap != null)
        {
            int bitmapW = bitmap.getWidth();
            int bitmapH = bitmap.getHeight();

            Paint paint = new Paint();
            Log.d("ZebraUtils", "textSizeInPixel=" + textSize + "; bitmapW=" + bitmapW + "; bitmapH=" + bitmapH);

            paint.setAntiAlias(true);
            // Sizes of zero or less fall back to 20 pixels, and the same paint later draws the
            // caption, so measurement and drawing agree.
            paint.setTextSize(textSize > 0 ? textSize : 20);

            int txtWidth = (int)paint.measureText(text);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int txtHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);

            // destW is the wider of image and text, then raised to at least bitmapH + txtHeight +
            // 20 so the square holds the image height plus a caption band. Example: a 100x100
            // image with text 400 wide and 30 high gives destW 400.
            int destW = bitmapW > txtWidth ? bitmapW : txtWidth;
            if (destW <= bitmapH + txtHeight + 20) {
                destW = bitmapH + txtHeight + 20;
            }
            Log.d("ZebraUtils", "destW=" + destW + "; txtWidth=" + txtWidth + "; txtHeight=" + txtHeight + "; str=" + text);

            // Both ratios are at least 1 because destW was raised above, so scale exceeds 1 only
            // when the text widened the canvas. In the example it is min(4, 350/100) = 3.5, giving
            // a 350x350 image.
            float scale = Math.min((float)(destW * 1.0D / bitmapW), (float)((destW - txtHeight - 20) * 1.0D / bitmapH));
            // The image is only ever scaled up, towards destW while keeping txtHeight + 20 below
            // it; narrower output is never produced.
            if (scale > 1.0F)
            {
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapW, bitmapH, matrix, true);
            }
            int scaleW = bitmap.getWidth();
            int scaleH = bitmap.getHeight();
            Rect srcRt = new Rect(0, 0, scaleW, scaleH);
            // Centres the image horizontally at the top: 350 wide in a 400 canvas spans x 25 to
            // 375.
            Rect dstRt = new Rect(destW / 2 - scaleW / 2, 0, destW / 2 + scaleW / 2, scaleH);
            resultBitmap = Bitmap.createBitmap(destW, destW, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(bitmap, srcRt, dstRt, paint);
            // When scaling happened this recycles the scaled copy; otherwise it recycles the
            // caller's bitmap itself.
            bitmap.recycle();

            int left = destW / 2 - txtWidth / 2;
            paint.setColor(-1);
            paint.setTypeface(FontUtils.getTypeface(FontUtils.TEXT_FONT));
            float offsetY = context.getResources().getDimension(R.dimen.imagefilter_add_top);
            Log.d("ZebraUtils", "offsetY=" + offsetY);
            // The baseline is the image bottom plus a dimension resource minus one text height,
            // e.g. 350 + offsetY - 30 in the example.
            canvas.drawText(text, left, scaleH + offsetY - txtHeight, paint);
        }
        return resultBitmap;
    }

    public static Bitmap createTextBitmap(String text, Bitmap background, boolean isNinePatch, int textSize)
    {
        return createMultiLineTextBitmap(text, background, isNinePatch, textSize, -1);
    }

    /**
     * Returns null for null or empty text; textColor is an ARGB int, and createTextBitmap passes
     * -1, which is opaque white.
     */
    public static Bitmap createMultiLineTextBitmap(String text, Bitmap background, boolean isNinePatch, int textSize, int textColor)
    {
        Bitmap resultBitmap = null;
        if (TextUtils.isEmpty(text)) {
            resultBitmap = null;
        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (textSize > 0) {
                paint.setTextSize(textSize);
            }
            paint.setColor(textColor);

            String[] lines = text.split("\n");
            if ((lines == null) || (lines.length < 0))
            {
                resultBitmap = null;
            }
            else
            {
                int maxTxtWidth = 0;
                for (int i = 0; i < lines.length; i++)
                {
                    int txtWidth = (int)paint.measureText(lines[i]);
                    if (maxTxtWidth < txtWidth) {
                        maxTxtWidth = txtWidth;
                    }
                }
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                int txtHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
                int txtDivider = txtHeight / 4;
                // Adds 14 pixels of horizontal padding to the widest line.
                maxTxtWidth += 14;
                int destH = txtHeight * lines.length + txtDivider * (lines.length + 1);
                if (!isNinePatch)
                {
                    // If a plain background is wider or taller, both of its dimensions are
                    // adopted, so the other side may end up smaller than the text needs.
                    if ((background != null) && ((maxTxtWidth < background.getWidth()) || (destH < background.getHeight())))
                    {
                        maxTxtWidth = background.getWidth();
                        destH = background.getHeight();
                    }
                }
                else if ((background != null) && (destH < background.getHeight())) {
                    // A nine-patch stretches, so only its height acts as a minimum and the width
                    // stays text-driven.
                    destH = background.getHeight();
                }
                Bitmap tmpBitmap = Bitmap.createBitmap(maxTxtWidth, destH, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tmpBitmap);
                if (background != null)
                {
                    Rect rect = new Rect(0, 0, maxTxtWidth, destH);
                    if (isNinePatch)
                    {
                        NinePatch chunk = new NinePatch(background, background.getNinePatchChunk(), null);
                        if (canvas != null) {
                            chunk.draw(canvas, rect);
                        }
                    }
                    else
                    {
                        if (canvas != null) {
                            canvas.drawBitmap(background, null, rect, paint);
                        }
                    }
                    // The background is recycled once it has been drawn into the new bitmap.
                    background.recycle();
                }
                if (isNinePatch)
                {
                    for (int i = 0; i < lines.length; i++)
                    {
                        int xOffset = (maxTxtWidth / 2 - (int)paint.measureText(lines[i]) / 2);
                        // Lines are centred vertically around destH/2 with a pitch of txtHeight +
                        // txtDivider; the baseline nudge here is a third of a line, versus a
                        // quarter in the plain branch.
                        int yOffset = destH / 2 + txtHeight / 3 + (2 * i - (lines.length - 1)) * (txtHeight + txtDivider) / 2;

                        canvas.drawText(lines[i], xOffset, yOffset, paint);
                    }
                }
                else
                {
                    for (int i = 0; i < lines.length; i++)
                    {
                        int xOffset = (maxTxtWidth / 2 - (int)paint.measureText(lines[i]) / 2);
                        // Example with two 40-pixel lines, divider 10, destH 110: the baselines
                        // fall at 55 + 10 - 25 = 40 and 55 + 10 + 25 = 90.
                        int yOffset = destH / 2 + txtHeight / 4 + (2 * i - (lines.length - 1)) * (txtHeight + txtDivider) / 2;

                        canvas.drawText(lines[i], xOffset, yOffset, paint);
                    }
                }
                resultBitmap = tmpBitmap;
            }
        }
        return resultBitmap;
    }
}
