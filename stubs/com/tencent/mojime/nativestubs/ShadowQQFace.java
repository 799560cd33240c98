/* Stand-in for the native face library (qqface) behind com.tencent.qqface.QQFace (a Robolectric
 * shadow). GenerateHeaderImage takes the face as the photo's pixels under the head mask's opaque
 * pixels and writes that head image as a PNG. GenerateDynamicEmotion(N) makes one frame per line
 * of the sticker's script: the frame image (layer A) or white, each face drawn into the
 * rectangle the line gives ("x y width height", once per face), then the overlay image (layer
 * C); the frames are written as an animated GIF. */
package com.tencent.mojime.nativestubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qqface.QQFace;
import com.tencent.zebra.util.loadimage.GifEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(QQFace.class)
public class ShadowQQFace {
    private static final int FRAME_DELAY = 100;

    /**
     * Robolectric runs this empty body in place of QQFace's static initializer, so none of that
     * initializer's code runs under the test runner.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static float[] GenerateHeaderImage(Bitmap input, Bitmap output, float[] scales, String camera) {
        int width = input.getWidth();
        int height = input.getHeight();
        if (output.getWidth() != width || output.getHeight() != height) {
            return null;
        }
        int[] photo = new int[width * height];
        int[] mask = new int[width * height];
        input.getPixels(photo, 0, width, 0, 0, width, height);
        output.getPixels(mask, 0, width, 0, 0, width, height);
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (photo[i] & 0xFFFFFF) | (mask[i] & 0xFF000000);
        }
        Bitmap head = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        head.setPixels(photo, 0, width, 0, 0, width, height);
        try (OutputStream out = new FileOutputStream(camera)) {
            head.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return scales.clone();
    }

    @Implementation
    public static int GenerateDynamicEmotion(Bitmap input, float[] scales, String[] out, String script,
            String[] records, String flag) {
        return GenerateDynamicEmotionN(new Bitmap[] {input}, new float[][] {scales}, out, script, records, flag);
    }

    @Implementation
    public static int GenerateDynamicEmotionN(Bitmap[] inputs, float[][] scales, String[] out, String script,
            String[] records, String flag) {
        List<int[]> lines = new ArrayList<int[]>();
        for (String line : script == null ? new String[0] : script.split("\n")) {
            String[] numbers = line.trim().split("\\s+");
            if (numbers.length >= 4 * inputs.length) {
                int[] rects = new int[numbers.length];
                for (int i = 0; i < numbers.length; i++) {
                    rects[i] = Integer.parseInt(numbers[i]);
                }
                lines.add(rects);
            }
        }
        if (lines.isEmpty()) {
            return -1;
        }
        try (OutputStream file = new FileOutputStream(flag)) {
            GifEncoder encoder = new GifEncoder();
            encoder.start(file);
            encoder.setRepeat(0);
            encoder.setDelay(FRAME_DELAY);
            for (int frame = 0; frame < lines.size(); frame++) {
                Bitmap base = decode(out, frame);
                int width = base == null ? 200 : base.getWidth();
                int height = base == null ? 200 : base.getHeight();
                int[] pixels = new int[width * height];
                if (base == null) {
                    java.util.Arrays.fill(pixels, 0xFFFFFFFF);
                } else {
                    base.getPixels(pixels, 0, width, 0, 0, width, height);
                }
                int[] rects = lines.get(frame);
                for (int face = 0; face < inputs.length; face++) {
                    draw(pixels, width, height, inputs[face], rects[4 * face], rects[4 * face + 1],
                            rects[4 * face + 2], rects[4 * face + 3]);
                }
                Bitmap overlay = decode(records, frame);
                if (overlay != null) {
                    draw(pixels, width, height, overlay, 0, 0, width, height);
                }
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                result.setPixels(pixels, 0, width, 0, 0, width, height);
                encoder.addFrame(result);
            }
            encoder.finish();
        } catch (IOException e) {
            return -2;
        }
        return 0;
    }

    private static Bitmap decode(String[] paths, int index) {
        if (paths == null || index >= paths.length || paths[index] == null || paths[index].isEmpty()) {
            return null;
        }
        return BitmapFactory.decodeFile(paths[index]);
    }

    /** Draws the image scaled into the rectangle; its transparent pixels leave the frame as it is. */
    private static void draw(int[] pixels, int width, int height, Bitmap image, int left, int top, int w, int h) {
        if (image == null || w <= 0 || h <= 0) {
            return;
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int[] source = new int[imageWidth * imageHeight];
        image.getPixels(source, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        for (int y = Math.max(0, top); y < Math.min(height, top + h); y++) {
            for (int x = Math.max(0, left); x < Math.min(width, left + w); x++) {
                int color = source[(y - top) * imageHeight / h * imageWidth + (x - left) * imageWidth / w];
                if ((color >>> 24) >= 0x80) {
                    pixels[y * width + x] = color | 0xFF000000;
                }
            }
        }
    }
}
