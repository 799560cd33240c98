/*
 * Parses a GIF stream read through GifReader and builds one composited bitmap per image. decode
 * reads the header and global palette, then loops over blocks. A graphic control extension sets
 * delay, disposal and transparency for the next image. readImage decodes that image's LZW data
 * onto a shared canvas, snapshots it as a frame, then applies disposal and resets the control
 * values. The canvas, global table and pending control values live in fields between blocks.
 */
package com.tencent.zebra.util.loadimage;

import android.graphics.Bitmap;

import com.tencent.zebra.ui.common.GifReader;

import java.util.Arrays;

/**
 * Reads every frame of the GIF held by a GifReader into its frames list, each frame a full-size
 * ARGB_8888 bitmap of the picture as shown at that point, with its delay in milliseconds.
 */
public class GifDecoder {
    /**
     * LZW tables hold at most 4096 codes, the limit of 12-bit codes.
     */
    private static final int MAX_CODE = 4096;

    /**
     * Images without a local table fall back to this one.
     */
    private int[] globalColorTable;
    /**
     * Full-size ARGB pixels carried across frames, so an image covering part of the screen draws
     * over the previous result.
     */
    private int[] canvas;
    /**
     * delay, disposal and transparentIndex come from the latest graphic control extension and
     * apply only to the next image.
     */
    private int delay;
    private int disposal;
    /**
     * -1 means none; palette indices read as bytes are never negative, so -1 never matches.
     */
    private int transparentIndex = -1;

    /**
     * On a malformed stream the reader's status is STATUS_FORMAT_ERROR and its frames are those
     * read before the fault.
     */
    public void decode(GifReader reader) {
        // An empty stream or a bad header fails before any canvas exists and adds no frames.
        if (reader.isFinished() || !readHeader(reader)) {
            reader.status = GifReader.STATUS_FORMAT_ERROR;
            return;
        }
        // Zero-filled, so pixels never drawn are fully transparent black.
        canvas = new int[reader.width * reader.height];
        // A format error does not stop the loop; later blocks are still read until the reader
        // finishes or the trailer appears.
        while (!reader.isFinished()) {
            int code = reader.readByte();
            // 0x2C starts an image, 0x21 an extension and 0x3B the trailer; stray zero bytes are
            // passed over.
            if (code == 0x2C) {
                if (!readImage(reader)) {
                    reader.status = GifReader.STATUS_FORMAT_ERROR;
                }
            } else if (code == 0x21) {
                // Only the graphic control label 0xF9 is parsed; other extensions are skipped by
                // their sub-blocks.
                if (reader.readByte() == 0xF9) {
                    readGraphicControl(reader);
                } else {
                    skipBlocks(reader);
                }
            } else if (code == 0x3B) {
                break;
            } else if (code != 0x00) {
                reader.status = GifReader.STATUS_FORMAT_ERROR;
            }
        }
        // Counts the frames decoded, including when a format error was hit part way.
        reader.frameCount = reader.frames.size();
        reader.allFramesDecoded = true;
    }

    private boolean readHeader(GifReader reader) {
        byte[] signature = new byte[6];
        // Only the GIF letters are checked; the three version bytes are read but accepted as they
        // are.
        if (reader.readBytes(signature, 0, 6) != 6 || signature[0] != 'G' || signature[1] != 'I'
                || signature[2] != 'F') {
            return false;
        }
        // The logical screen size sizes the canvas and clips every image.
        reader.width = reader.readShort();
        reader.height = reader.readShort();
        int packed = reader.readByte();
        reader.backgroundColorIndex = reader.readByte();
        reader.pixelAspectRatio = reader.readByte();
        reader.hasGlobalColorTable = (packed & 0x80) != 0;
        // Size is 2 to the power of the low three bits plus one: bits 111 give 2 << 7 = 256
        // entries, bits 000 give 2.
        reader.globalColorTableSize = 2 << (packed & 7);
        if (reader.hasGlobalColorTable) {
            // A truncated table gives null, and readImage then fails any image that has no local
            // table.
            globalColorTable = readColorTable(reader, reader.globalColorTableSize);
            reader.globalColorTable = globalColorTable;
        }
        // A zero width or height counts as a bad header.
        return reader.width > 0 && reader.height > 0;
    }

    private void readGraphicControl(GifReader reader) {
        // Skips the block size byte; the remaining layout is flags, delay, transparent index and a
        // terminator.
        reader.readByte();
        int packed = reader.readByte();
        // Disposal is bits 2 to 4: 2 clears the image area after the frame, 3 restores what was
        // there before.
        disposal = (packed >> 2) & 7;
        // Hundredths of a second; 0 is shown as 100 ms, as the app's viewer does.
        delay = reader.readShort() * 10;
        // E.g. a stored 5 gives 50 ms, while a stored 0 gives 0 and is raised here.
        if (delay == 0) {
            delay = 100;
        }
        int index = reader.readByte();
        // The index counts only when the transparency flag, bit 0, is set.
        transparentIndex = (packed & 1) != 0 ? index : -1;
        // Consumes the block terminator.
        reader.readByte();
    }

    private boolean readImage(GifReader reader) {
        int left = reader.readShort();
        int top = reader.readShort();
        int width = reader.readShort();
        int height = reader.readShort();
        int packed = reader.readByte();
        // A local table, flag 0x80, replaces the global one for this image only.
        int[] colorTable = globalColorTable;
        if ((packed & 0x80) != 0) {
            colorTable = readColorTable(reader, 2 << (packed & 7));
        }
        // With no table at all, or with the data already exhausted, the image is a format error
        // and adds no frame.
        if (colorTable == null || reader.isFinished()) {
            return false;
        }
        // Indices come in stored row order; interlacing is undone only when they are placed.
        byte[] indices = readLzw(reader, width * height);
        if (indices == null) {
            return false;
        }
        boolean interlaced = (packed & 0x40) != 0;
        // Disposal 3 needs the canvas as it was before this image, so it is copied before drawing.
        int[] previous = disposal == 3 ? canvas.clone() : null;
        for (int i = 0; i < height; i++) {
            // Maps a stored row to its display row: e.g. height 10 puts stored rows 0 and 1 at
            // rows 0 and 8, and stored row 2 at row 4.
            int y = top + (interlaced ? interlacedRow(i, height) : i);
            // Rows and columns beyond the logical screen are skipped rather than wrapped.
            for (int x = 0; x < width && y < reader.height; x++) {
                int index = indices[i * width + x] & 0xFF;
                // Transparent pixels and indices past a short palette leave the canvas as it was,
                // so earlier frames show through.
                if (index != transparentIndex && left + x < reader.width && index < colorTable.length) {
                    canvas[y * reader.width + left + x] = colorTable[index];
                }
            }
        }
        // Each frame gets its own bitmap filled from the canvas, so later drawing does not change
        // it.
        Bitmap bitmap = Bitmap.createBitmap(reader.width, reader.height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(canvas, 0, reader.width, 0, 0, reader.width, reader.height);
        reader.frames.add(new GifReader.GifFrame(bitmap, delay));
        // Disposal runs after the snapshot, so it shapes only the next frame: 2 zeroes this
        // image's clipped rectangle, and 3 puts back the earlier copy.
        if (disposal == 2) {
            for (int y = top; y < Math.min(top + height, reader.height); y++) {
                Arrays.fill(canvas, y * reader.width + left,
                        y * reader.width + Math.min(left + width, reader.width), 0);
            }
        } else if (disposal == 3) {
            canvas = previous;
        }
        // An image with no control extension of its own gets delay 0, disposal 0 and no
        // transparency.
        delay = 0;
        disposal = 0;
        transparentIndex = -1;
        return true;
    }

    /**
     * Rows of an interlaced image come in four passes: every 8th from 0, every 8th from 4, every
     * 4th from 2, every 2nd from 1.
     */
    private static int interlacedRow(int i, int height) {
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            // Rows in a pass are ceil((height - start) / step), and i is counted down through the
            // passes: e.g. height 10 gives passes of 2, 1, 2 and 5 rows.
            int rows = (height - starts[pass] + steps[pass] - 1) / steps[pass];
            if (i < rows) {
                return starts[pass] + i * steps[pass];
            }
            i -= rows;
        }
        // Reached only when i is not below height.
        return 0;
    }

    private int[] readColorTable(GifReader reader, int size) {
        byte[] bytes = new byte[size * 3];
        if (reader.readBytes(bytes, 0, bytes.length) != bytes.length) {
            return null;
        }
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            // Each entry is an opaque ARGB colour built from a red, green and blue byte triple.
            table[i] = 0xFF000000 | (bytes[i * 3] & 0xFF) << 16 | (bytes[i * 3 + 1] & 0xFF) << 8
                    | (bytes[i * 3 + 2] & 0xFF);
        }
        return table;
    }

    /**
     * Decodes the image's LZW data into pixelCount palette indices (missing ones stay 0), then
     * skips what is left of its sub-blocks. Null when the minimum code size is out of range.
     */
    private byte[] readLzw(GifReader reader, int pixelCount) {
        int minimumCodeSize = reader.readByte();
        // The range keeps the clear code, 1 << size, at or below 2048, so the 4096-entry tables
        // keep room for new codes.
        if (minimumCodeSize < 1 || minimumCodeSize > 11) {
            return null;
        }
        byte[] indices = new byte[pixelCount];
        // E.g. minimum code size 8 gives clear 256, end 257 and first new code 258, read 9 bits at
        // a time.
        int clearCode = 1 << minimumCodeSize;
        int endCode = clearCode + 1;
        // Each entry is stored as its prefix code plus last byte, with its length, so a code is
        // expanded from back to front.
        short[] prefixes = new short[MAX_CODE];
        byte[] suffixes = new byte[MAX_CODE];
        int[] lengths = new int[MAX_CODE];
        for (int i = 0; i < clearCode; i++) {
            suffixes[i] = (byte) i;
            lengths[i] = 1;
        }
        int codeSize = minimumCodeSize + 1;
        int nextCode = clearCode + 2;
        int previous = -1;
        int written = 0;
        int buffer = 0;
        int count = 0;
        // Data comes in sub-blocks of up to 255 bytes, each after a length byte; a length of 0
        // ends the data.
        byte[] block = new byte[255];
        int blockLength = 0;
        int blockOffset = 0;
        // Stops once every pixel has an index, even if the end code is still unread; skipBlocks
        // then consumes the rest.
        while (written < pixelCount) {
            while (count < codeSize) {
                if (blockOffset == blockLength) {
                    blockLength = reader.readByte();
                    // A terminator or a short read before every pixel is filled returns what was
                    // decoded so far; the terminator is already consumed, so nothing is skipped.
                    if (blockLength <= 0 || reader.readBytes(block, 0, blockLength) != blockLength) {
                        return indices;
                    }
                    blockOffset = 0;
                }
                // Bytes enter the buffer above the bits already held, since codes are packed least
                // significant bit first.
                buffer |= (block[blockOffset++] & 0xFF) << count;
                count += 8;
            }
            // E.g. with codeSize 9 and 16 bits buffered, the low 9 bits form the code and 7 stay
            // for the next one.
            int code = buffer & ((1 << codeSize) - 1);
            buffer >>>= codeSize;
            count -= codeSize;
            // A clear code resets the width and the next free code; old entries above the roots
            // are simply overwritten later.
            if (code == clearCode) {
                codeSize = minimumCodeSize + 1;
                nextCode = clearCode + 2;
                previous = -1;
                continue;
            }
            // Decoding stops at the end code or on a code that cannot be built: one above
            // nextCode, or a non-root code right after a clear.
            if (code == endCode || code > nextCode || (previous < 0 && code >= clearCode)) {
                break;
            }
            // No entry is added after a clear or once the table is full at 4096; from then on
            // codes stay at 12 bits.
            if (previous >= 0 && nextCode < MAX_CODE) {
                // The new entry is the previous string plus the first byte of this one (of the
                // previous one itself when the code is the entry being made).
                int first = code == nextCode ? previous : code;
                // Follows the prefixes down to the root to find the first byte of the string.
                while (first >= clearCode) {
                    first = prefixes[first];
                }
                prefixes[nextCode] = (short) previous;
                suffixes[nextCode] = (byte) first;
                lengths[nextCode] = lengths[previous] + 1;
                nextCode++;
                // Width grows when the next code no longer fits: e.g. at nextCode 512 it goes from
                // 9 to 10 bits, and it never passes 12.
                if (nextCode == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            // When the code is the entry just made, the table already holds it, so the same
            // expansion works.
            int length = lengths[code];
            int end = written + length;
            // Writes the string from its last byte backwards by walking the prefixes, dropping any
            // bytes beyond pixelCount.
            for (int current = code, position = end - 1; position >= written; position--) {
                if (position < pixelCount) {
                    indices[position] = suffixes[current];
                }
                current = prefixes[current];
            }
            // written never exceeds pixelCount, so the outer loop ends exactly when the image is
            // full.
            written = Math.min(end, pixelCount);
            previous = code;
        }
        skipBlocks(reader);
        return indices;
    }

    private void skipBlocks(GifReader reader) {
        int length;
        byte[] block = new byte[255];
        // Reads length-prefixed sub-blocks until a length of 0 or less.
        while ((length = reader.readByte()) > 0) {
            reader.readBytes(block, 0, length);
        }
    }
}
