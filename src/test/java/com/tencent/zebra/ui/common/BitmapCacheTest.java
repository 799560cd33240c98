/*
 * Encodes a 400×200 PNG and loads it through BitmapCache at 150×150 in Fit mode: the 2:1 ratio
 * gives 150×75. A second call with the same key must return the very same Bitmap object. NATIVE
 * graphics mode makes compressing and decoding do real pixel work.
 */
package com.tencent.zebra.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {

    @Test
    public void scaledImageFitsTheTargetAndIsCached() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        Bitmap scaled = BitmapCache.loadScaledByteArrayBitmap("photo", png.toByteArray(), 150, 150, BitmapUtil.ResizeMode.Fit);

        assertEquals(150, scaled.getWidth());
        assertEquals(75, scaled.getHeight());
        // assertSame compares identity, so a fresh decode of equal bytes would fail.
        assertSame(scaled, BitmapCache.loadScaledByteArrayBitmap("photo", png.toByteArray(), 150, 150, BitmapUtil.ResizeMode.Fit));
    }
}
