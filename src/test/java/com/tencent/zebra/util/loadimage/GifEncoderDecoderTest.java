package com.tencent.zebra.util.loadimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tencent.zebra.ui.common.GifReader;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A GIF written the way GifCache writes one is read back frame by frame. */
@RunWith(RobolectricTestRunner.class)
public class GifEncoderDecoderTest {
    private static final int WIDTH = 96;
    private static final int HEIGHT = 80;
    /** The colour GifCache paints behind each frame and marks transparent. */
    private static final int BACKGROUND = 0xFFFFFFED;
    private static final int RED = 0xFFC81E32;

    @Test
    public void framesComeBackWithTheirSizeDelayColoursAndTransparency() throws Exception {
        int[] halves = new int[WIDTH * HEIGHT];
        int[] gradient = new int[WIDTH * HEIGHT];
        int[] noise = new int[WIDTH * HEIGHT];
        Random random = new Random(7);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int i = y * WIDTH + x;
                halves[i] = x < WIDTH / 2 ? RED : BACKGROUND;
                gradient[i] = 0xFF000000 | (x * 2) << 16 | (y * 3) << 8 | (x + y);
                // 64 colours in random order fill the LZW table, which then starts again.
                int c = random.nextInt(64);
                noise[i] = 0xFF000000 | (c >> 4) * 0x550000 | (c >> 2 & 3) * 0x5500 | (c & 3) * 0x55;
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setRepeat(0);
        encoder.start(out);
        encoder.setTransparent(0x00FFFFED);
        int[][] frames = {halves, gradient, noise};
        int[] delays = {100, 250, 40};
        for (int f = 0; f < frames.length; f++) {
            encoder.setDelay(delays[f]);
            encoder.addFrame(Bitmap.createBitmap(frames[f], WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        }
        encoder.finish();

        GifReader reader = new GifReader();
        reader.setData(out.toByteArray());
        new GifDecoder().decode(reader);

        assertEquals(GifReader.STATUS_OK, reader.status);
        assertEquals(3, reader.frames.size());
        assertEquals(WIDTH, reader.width);
        assertEquals(HEIGHT, reader.height);
        int[] pixels = new int[WIDTH * HEIGHT];
        for (int f = 0; f < frames.length; f++) {
            GifReader.GifFrame frame = reader.frames.get(f);
            assertEquals(delays[f], frame.delay);
            assertEquals(WIDTH, frame.bitmap.getWidth());
            assertEquals(HEIGHT, frame.bitmap.getHeight());
            frame.bitmap.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
            for (int i = 0; i < pixels.length; i++) {
                if (frames[f][i] == BACKGROUND) {
                    assertEquals("transparent at " + i, 0, pixels[i] >>> 24);
                } else if (f == 1) {
                    assertClose(frames[f][i], pixels[i], 16);
                } else {
                    assertEquals("frame " + f + " pixel " + i, frames[f][i], pixels[i]);
                }
            }
        }
    }

    private static void assertClose(int expected, int actual, int tolerance) {
        for (int shift = 0; shift <= 24; shift += 8) {
            int difference = Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF));
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    difference <= tolerance);
        }
    }
}
