/*
 * Flattens a possibly transparent bitmap onto a solid colour, working pixel by pixel in an int
 * array copied out of the source.
 */
package com.tencent.ibg.camera.image.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtils {
    /**
     * A new opaque bitmap: the given one laid over the background colour, so its transparent
     * pixels take that colour.
     */
    public static Bitmap fillBackground(int color, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each channel is mixed by the pixel's own alpha, and Color.rgb drops alpha, so every
        // output pixel is fully opaque.
        for (int i = 0; i < pixels.length; i++) {
            int alpha = Color.alpha(pixels[i]);
            pixels[i] = Color.rgb(blend(Color.red(pixels[i]), Color.red(color), alpha),
                    blend(Color.green(pixels[i]), Color.green(color), alpha),
                    blend(Color.blue(pixels[i]), Color.blue(color), alpha));
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int blend(int front, int back, int alpha) {
        // A linear mix whose integer division rounds down. For example, front 200, back 100 and
        // alpha 128 give (25600 + 12700) / 255 = 150. Alpha 255 keeps the front and alpha 0 gives
        // the back.
        return (front * alpha + back * (255 - alpha)) / 255;
    }
}
