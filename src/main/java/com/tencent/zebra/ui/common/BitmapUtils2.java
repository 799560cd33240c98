/*
 * Two static bitmap helpers. One decodes an image file at reduced size and center-crops it to an
 * exact thumbnail size. The other replaces the color of the top-left pixel and fully transparent
 * pixels with a new color.
 */
package com.tencent.zebra.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class BitmapUtils2 {

    /**
     * 解码缩略图
     * 
     * @param maxWidth
     *            缩略图最大宽度
     * @param maxHeight
     *            缩略图最大高度
     */
    public static Bitmap decodeThumbnail(String url, int maxWidth, int maxHeight) {
        // This bounds-only pass fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        options.inJustDecodeBounds = false;
        int picHeight = options.outHeight;
        int picWidth = options.outWidth;
        // The larger ratio is used, so the decode fits inside the target. For example, 4000x3000
        // into 100x100 gives max(30, 40)=40, decoding to about 100x75 before extractThumbnail
        // scales and crops to 100x100.
        int hScale = picHeight / maxHeight;
        int wScale = picWidth / maxWidth;
        int option = Math.max(hScale, wScale);
        options.inSampleSize = Math.max(option, 1);
        // RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(url, options);
        Bitmap ret = ThumbnailUtils.extractThumbnail(bitmap, maxWidth, maxHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (bitmap != ret) {
            bitmap.recycle();
        }
        return ret;
    }

    /**
     * 更换背景色
     */
    public static Bitmap replaceBackgroundColor(Bitmap bitmap, int replace, boolean recycle) {
        if (null == bitmap) {
            return null;
        }
        Bitmap ret = null;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The top-left pixel is taken as the background. Every pixel equal to it, and every pixel
        // with value 0, becomes replace.
        int candidate = pixels[0];
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == 0 || candidate == pixels[i]) {
                pixels[i] = replace;
            }
        }
        // The result is always a new ARGB_8888 bitmap. The input is recycled only when recycle is
        // true, so a caller passing false keeps using it.
        ret = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (recycle) {
            bitmap.recycle();
        }
        return ret;
    }

}
