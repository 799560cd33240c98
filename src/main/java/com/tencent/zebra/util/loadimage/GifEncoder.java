/*
 * Encodes bitmaps into an animated GIF89a on a stream the caller supplies. start writes the
 * signature. The first addFrame also writes the screen descriptor, sized from that frame, and an
 * optional loop extension. Every addFrame writes a graphic control extension, a full-frame image
 * with its own 256-entry palette from quantize, and LZW data from writeLzw. The delay, repeat and
 * transparency fields are read at each addFrame, so setters affect only frames added after them.
 */
package com.tencent.zebra.util.loadimage;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes an animated GIF89a: start, then addFrame for each frame (with the delay and transparent
 * colour set before it), then finish. Each frame gets its own palette of at most 256 colours.
 */
public class GifEncoder {
    /**
     * The 12-bit LZW code limit; reaching it triggers a clear.
     */
    private static final int MAX_CODE = 4096;
    /** Bits kept of red, green and blue, finest first; the last always fits in 255 entries. */
    private static final int[][] BIT_DEPTHS = {
            {5, 5, 5}, {4, 4, 4}, {4, 4, 3}, {3, 4, 3}, {3, 3, 3}, {3, 3, 2}, {2, 3, 2}, {2, 2, 2}
    };

    /**
     * Set by start, which must come before any frame is written.
     */
    private OutputStream out;
    /**
     * The logical screen size is taken from the first frame only.
     */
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
        // E.g. 35 ms is 3.5 hundredths, rounded to 4; 4 ms or less gives 0.
        delay = Math.round(milliseconds / 10.0f);
    }

    /**
     * Pixels of this RGB (alpha is ignored) are written as transparent.
     */
    public void setTransparent(int color) {
        hasTransparent = true;
        // Only the low 24 bits are kept, so colours that differ only in alpha match.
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
            // Background colour index 0 and no pixel aspect ratio.
            out.write(0);
            out.write(0);
            if (repeat >= 0) {
                // An application extension with a 3-byte sub-block: 1, then the loop count as a
                // 16-bit value.
                out.write(new byte[] {0x21, (byte) 0xFF, 11});
                writeString("NETSCAPE2.0");
                out.write(new byte[] {3, 1});
                writeShort(repeat);
                out.write(0);
            }
            firstFrame = false;
        }
        // Always 256 entries; unused ones stay 0 and are written anyway, because the descriptor
        // declares 256.
        int[] palette = new int[256];
        byte[] indices = quantize(pixels, palette);
        // Graphic control: transparent frames are cleared to the background before the next.
        out.write(new byte[] {0x21, (byte) 0xF9, 4});
        // With transparency the flags give disposal 2 plus the transparency bit; otherwise
        // disposal 1 leaves the frame in place.
        out.write(hasTransparent ? (2 << 2) | 1 : (1 << 2));
        writeShort(delay);
        // The transparent index is always 0, matching the slot quantize reserves for it.
        out.write(0);
        // Block terminator.
        out.write(0);
        // Every image covers the screen from 0,0 at the frame's own size.
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // A local table of 256 entries.
        out.write(0x87);
        // Entries go out as red, green and blue bytes; the top byte is ignored.
        for (int color : palette) {
            out.write((color >> 16) & 0xFF);
            out.write((color >> 8) & 0xFF);
            out.write(color & 0xFF);
        }
        writeLzw(indices);
    }

    public void finish() throws IOException {
        // The trailer; the stream is flushed but left open for the caller.
        out.write(0x3B);
        out.flush();
    }

    /**
     * Index 0 is the transparent colour when one is set. Colours are grouped into bins by their
     * top bits, using the finest of BIT_DEPTHS whose bins fit in the palette; each bin's entry is
     * the mean colour of its pixels.
     */
    private byte[] quantize(int[] pixels, int[] palette) {
        // With a transparent colour set, real colours start at index 1.
        int first = hasTransparent ? 1 : 0;
        // Without transparency, slot 0 is overwritten as soon as any pixel falls into a bin.
        palette[0] = transparentRgb;
        int[] pixelBins = new int[pixels.length];
        int[] binIndex = null;
        int used = 0;
        // Tries depths from finest to coarsest until the bins in use fit: e.g. 5,5,5 gives 32768
        // possible bins, and more than 256 in use moves on to 4,4,4.
        for (int[] depth : BIT_DEPTHS) {
            binIndex = new int[1 << (depth[0] + depth[1] + depth[2])];
            Arrays.fill(binIndex, -1);
            used = first;
            // Counting stops as soon as the palette overflows, so a busy frame is not scanned in
            // full at a depth that will be rejected.
            for (int i = 0; i < pixels.length && used <= 256; i++) {
                if (!isTransparent(pixels[i])) {
                    int pixel = pixels[i];
                    // Packs the top bits of red, green and blue: e.g. depth 2,2,2 and pixel
                    // 0xC08040 give 3 << 4 | 2 << 2 | 1 = 57.
                    int bin = ((pixel >> 16 & 0xFF) >> (8 - depth[0])) << (depth[1] + depth[2])
                            | ((pixel >> 8 & 0xFF) >> (8 - depth[1])) << depth[2]
                            | (pixel & 0xFF) >> (8 - depth[2]);
                    pixelBins[i] = bin;
                    if (binIndex[bin] < 0) {
                        binIndex[bin] = used++;
                    }
                }
            }
            // The last depth has 64 bins and always fits, so binIndex and pixelBins come from a
            // pass that covered every pixel.
            if (used <= 256) {
                break;
            }
        }
        int[] counts = new int[256];
        long[] sums = new long[256 * 3];
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            if (!isTransparent(pixels[i])) {
                // Transparent pixels keep the index 0 the new array starts with.
                int index = binIndex[pixelBins[i]];
                indices[i] = (byte) index;
                counts[index]++;
                sums[index * 3] += pixels[i] >> 16 & 0xFF;
                sums[index * 3 + 1] += pixels[i] >> 8 & 0xFF;
                sums[index * 3 + 2] += pixels[i] & 0xFF;
            }
        }
        // Each entry is the integer mean of its pixels; every index below used has at least one
        // pixel, so the counts here are never 0.
        for (int index = first; index < used; index++) {
            palette[index] = (int) (sums[index * 3] / counts[index]) << 16
                    | (int) (sums[index * 3 + 1] / counts[index]) << 8
                    | (int) (sums[index * 3 + 2] / counts[index]);
        }
        return indices;
    }

    private boolean isTransparent(int pixel) {
        return hasTransparent && (pixel & 0xFFFFFF) == transparentRgb;
    }

    /**
     * LZW with a minimum code size of 8: codes grow from 9 to 12 bits, and a clear code starts a
     * new table when it is full. The bytes go out in sub-blocks of at most 255.
     */
    private void writeLzw(byte[] indices) throws IOException {
        // Roots are fixed at 8 bits because the palette always has 256 entries.
        final int clearCode = 256;
        final int endCode = 257;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        BitWriter bits = new BitWriter(data);
        // Open addressing over (prefix << 8 | byte) keys, stored plus one so 0 means empty.
        int[] keys = new int[8191];
        // 8191 slots against at most 3838 new strings before a reset, so probing always finds an
        // empty slot.
        int[] codes = new int[8191];
        int codeSize = 9;
        int nextCode = 258;
        // The data starts with a clear code, and codes start at 9 bits.
        bits.write(clearCode, codeSize);
        // prefix holds the code of the longest string matched so far, starting with the first
        // index.
        int prefix = indices.length > 0 ? indices[0] & 0xFF : 0;
        for (int i = 1; i < indices.length; i++) {
            int next = indices[i] & 0xFF;
            // E.g. prefix 300 and next 7 give (300 << 8 | 7) + 1 = 76808.
            int key = (prefix << 8 | next) + 1;
            // Linear probing from the key modulo the table size.
            int slot = key % keys.length;
            while (keys[slot] != 0 && keys[slot] != key) {
                slot = (slot + 1) % keys.length;
            }
            // The string is already known, so the match is extended and reading goes on.
            if (keys[slot] == key) {
                prefix = codes[slot];
                continue;
            }
            // Emits the match, adds match plus next as a new code, and starts again from next.
            bits.write(prefix, codeSize);
            keys[slot] = key;
            codes[slot] = nextCode;
            // Width rises when nextCode reaches 1 << codeSize, e.g. at 512 from 9 to 10 bits, in
            // step with the decoder, which widens after adding that same entry.
            if (nextCode == (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
            nextCode++;
            // At 4096 the table is full; a clear code at the current width resets both sides.
            if (nextCode == MAX_CODE) {
                bits.write(clearCode, codeSize);
                Arrays.fill(keys, 0);
                codeSize = 9;
                nextCode = 258;
            }
            prefix = next;
        }
        // Empty input writes only the clear and end codes.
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
        // The minimum code size byte comes before the sub-blocks.
        out.write(8);
        // E.g. 600 data bytes go out as blocks of 255, 255 and 90.
        for (int offset = 0; offset < bytes.length; offset += 255) {
            int length = Math.min(255, bytes.length - offset);
            out.write(length);
            out.write(bytes, offset, length);
        }
        // A zero-length block ends the image data.
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        // Writes GIF's 16-bit little-endian numbers.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeString(String text) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            // Only the low byte of each char is written, which is enough for ASCII.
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
            // New bits go above those still buffered; at most 7 remain between calls, so a 12-bit
            // code fits in the int.
            buffer |= code << count;
            count += size;
            while (count >= 8) {
                out.write(buffer & 0xFF);
                buffer >>>= 8;
                count -= 8;
            }
        }

        void flush() throws IOException {
            // Pads the last partial byte with zero bits.
            if (count > 0) {
                out.write(buffer & 0xFF);
            }
            buffer = 0;
            count = 0;
        }
    }
}
