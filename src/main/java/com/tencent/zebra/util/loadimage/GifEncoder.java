package com.tencent.zebra.util.loadimage;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Writes an animated GIF89a: start, then addFrame for each frame (with the delay and transparent
 * colour set before it), then finish. Each frame gets its own palette of at most 256 colours,
 * picked from the most frequent colours of the frame.
 */
public class GifEncoder {
    private static final int MAX_CODE = 4096;

    private OutputStream out;
    private boolean firstFrame = true;
    /** -1 writes no loop extension; 0 loops for ever. */
    private int repeat = -1;
    /** In hundredths of a second, as GIF stores it. */
    private int delay = 0;
    private boolean hasTransparent = false;
    private int transparentRgb;

    public void start(OutputStream out) throws IOException {
        this.out = out;
        firstFrame = true;
        writeString("GIF89a");
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * Milliseconds, stored rounded to hundredths of a second.
     */
    public void setDelay(int milliseconds) {
        delay = Math.round(milliseconds / 10.0f);
    }

    /**
     * Pixels of this RGB (alpha is ignored) are written as transparent.
     */
    public void setTransparent(int color) {
        hasTransparent = true;
        transparentRgb = color & 0xFFFFFF;
    }

    public void addFrame(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (firstFrame) {
            writeShort(width);
            writeShort(height);
            // No global colour table, 8 bits of colour resolution.
            out.write(0x70);
            out.write(0);
            out.write(0);
            if (repeat >= 0) {
                out.write(new byte[] {0x21, (byte) 0xFF, 11});
                writeString("NETSCAPE2.0");
                out.write(new byte[] {3, 1});
                writeShort(repeat);
                out.write(0);
            }
            firstFrame = false;
        }
        int[] palette = new int[256];
        byte[] indices = quantize(pixels, palette);
        // Graphic control: transparent frames are cleared to the background before the next.
        out.write(new byte[] {0x21, (byte) 0xF9, 4});
        out.write(hasTransparent ? (2 << 2) | 1 : (1 << 2));
        writeShort(delay);
        out.write(0);
        out.write(0);
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // A local table of 256 entries.
        out.write(0x87);
        for (int color : palette) {
            out.write((color >> 16) & 0xFF);
            out.write((color >> 8) & 0xFF);
            out.write(color & 0xFF);
        }
        writeLzw(indices);
    }

    public void finish() throws IOException {
        out.write(0x3B);
        out.flush();
    }

    /**
     * Index 0 is the transparent colour when one is set. Colours are counted in bins of 5 bits per
     * channel; the most frequent bins become palette entries at the mean colour of their pixels,
     * and every other bin takes the nearest entry.
     */
    private byte[] quantize(int[] pixels, int[] palette) {
        int bins = 1 << 15;
        int[] counts = new int[bins];
        long[] sums = new long[bins * 3];
        for (int pixel : pixels) {
            if (hasTransparent && (pixel & 0xFFFFFF) == transparentRgb) {
                continue;
            }
            int bin = binOf(pixel);
            counts[bin]++;
            sums[bin * 3] += (pixel >> 16) & 0xFF;
            sums[bin * 3 + 1] += (pixel >> 8) & 0xFF;
            sums[bin * 3 + 2] += pixel & 0xFF;
        }
        int first = hasTransparent ? 1 : 0;
        palette[0] = transparentRgb;
        Integer[] order = new Integer[bins];
        for (int i = 0; i < bins; i++) {
            order[i] = i;
        }
        final int[] binCounts = counts;
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return binCounts[b] - binCounts[a];
            }
        });
        int used = first;
        for (int i = 0; used < 256 && counts[order[i]] > 0; i++, used++) {
            int bin = order[i];
            palette[used] = (int) (sums[bin * 3] / counts[bin]) << 16
                    | (int) (sums[bin * 3 + 1] / counts[bin]) << 8
                    | (int) (sums[bin * 3 + 2] / counts[bin]);
        }
        int[] binIndex = new int[bins];
        Arrays.fill(binIndex, -1);
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            if (hasTransparent && (pixel & 0xFFFFFF) == transparentRgb) {
                continue;
            }
            int bin = binOf(pixel);
            if (binIndex[bin] < 0) {
                binIndex[bin] = nearest(pixel, palette, first, used);
            }
            indices[i] = (byte) binIndex[bin];
        }
        return indices;
    }

    private static int binOf(int pixel) {
        return ((pixel >> 19) & 0x1F) << 10 | ((pixel >> 11) & 0x1F) << 5 | ((pixel >> 3) & 0x1F);
    }

    private static int nearest(int pixel, int[] palette, int from, int to) {
        int best = from;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = from; i < to; i++) {
            int red = ((pixel >> 16) & 0xFF) - ((palette[i] >> 16) & 0xFF);
            int green = ((pixel >> 8) & 0xFF) - ((palette[i] >> 8) & 0xFF);
            int blue = (pixel & 0xFF) - (palette[i] & 0xFF);
            int distance = red * red + green * green + blue * blue;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * LZW with a minimum code size of 8: codes grow from 9 to 12 bits, and a clear code starts a
     * new table when it is full. The bytes go out in sub-blocks of at most 255.
     */
    private void writeLzw(byte[] indices) throws IOException {
        final int clearCode = 256;
        final int endCode = 257;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        BitWriter bits = new BitWriter(data);
        // Open addressing over (prefix << 8 | byte) keys, stored plus one so 0 means empty.
        int[] keys = new int[8191];
        int[] codes = new int[8191];
        int codeSize = 9;
        int nextCode = 258;
        bits.write(clearCode, codeSize);
        int prefix = indices.length > 0 ? indices[0] & 0xFF : 0;
        for (int i = 1; i < indices.length; i++) {
            int next = indices[i] & 0xFF;
            int key = (prefix << 8 | next) + 1;
            int slot = key % keys.length;
            while (keys[slot] != 0 && keys[slot] != key) {
                slot = (slot + 1) % keys.length;
            }
            if (keys[slot] == key) {
                prefix = codes[slot];
                continue;
            }
            bits.write(prefix, codeSize);
            keys[slot] = key;
            codes[slot] = nextCode;
            if (nextCode == (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
            nextCode++;
            if (nextCode == MAX_CODE) {
                bits.write(clearCode, codeSize);
                Arrays.fill(keys, 0);
                codeSize = 9;
                nextCode = 258;
            }
            prefix = next;
        }
        if (indices.length > 0) {
            bits.write(prefix, codeSize);
            // The reader adds one more entry on reading that code, which may widen the next one.
            if (nextCode == (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
        }
        bits.write(endCode, codeSize);
        bits.flush();
        byte[] bytes = data.toByteArray();
        out.write(8);
        for (int offset = 0; offset < bytes.length; offset += 255) {
            int length = Math.min(255, bytes.length - offset);
            out.write(length);
            out.write(bytes, offset, length);
        }
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeString(String text) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            out.write((byte) text.charAt(i));
        }
    }

    /**
     * Packs codes least significant bit first, as GIF reads them.
     */
    private static class BitWriter {
        private final OutputStream out;
        private int buffer;
        private int count;

        BitWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            buffer |= code << count;
            count += size;
            while (count >= 8) {
                out.write(buffer & 0xFF);
                buffer >>>= 8;
                count -= 8;
            }
        }

        void flush() throws IOException {
            if (count > 0) {
                out.write(buffer & 0xFF);
            }
            buffer = 0;
            count = 0;
        }
    }
}
