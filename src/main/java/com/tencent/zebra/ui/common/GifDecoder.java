/*
 * Decodes GIF data held by a GifReader, producing one frame per call. The first call parses the
 * header, the logical screen and the global color table, then allocates the screen-sized pixel
 * array. Each later call walks the blocks up to the next image descriptor, applying any graphic
 * control extension on the way. The image's LZW codes become color indices in pixelIndices, which
 * are mapped through the active color table into reader.pixels and copied into a new bitmap. Frame
 * geometry and delay are written back to the reader. Per-frame values live in decoder fields
 * between those steps, so graphic control data read before an image applies to that image.
 */
package com.tencent.zebra.ui.common;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Arrays;

public class GifDecoder {
	/**
	 * 4096 entries, the most a 12-bit LZW code can address; the dictionary stops growing once
	 * avail reaches it.
	 */
	private static final int LZW_TABLE_SIZE = 1 << 12;
	private boolean hasLocalColorTable;
	/**
	 * Reused for every frame that has a local table; 256 entries covers the largest size the 3-bit
	 * field allows (2 << 7).
	 */
	private int[] localColorTable = new int[256];
	/**
	 * Points either at localColorTable or at the reader's global table, so the temporary
	 * transparent-entry change in readImage touches whichever one it points to.
	 */
	private int[] colorTable;
	private int localColorTableSize;
	private int width;
	private int height;
	private int left;
	private int top;

	private boolean interlaced;
	/**
	 * LZW dictionary: code c stands for the string of code prefix[c] followed by byte suffix[c];
	 * pixelStack collects one expanded string in reverse; pixelIndices holds one color index per
	 * frame pixel and only grows.
	 */
	private short[] prefix;
	private byte[] suffix;
	private byte[] pixelStack;
	private byte[] pixelIndices;

	/**
	 * A sub-block length is one byte, so 256 bytes holds any block; blockSize is the last length
	 * read, and 0 marks a block terminator.
	 */
	private byte[] blockBuffer = new byte[256];
	private int blockSize = 0;

	/**
	 * Set by readGraphicControl and cleared before each frame so one frame's delay or transparency
	 * does not carry into the next; transparentIndex is not cleared.
	 */
	private int disposal = 0;
	private boolean hasTransparency = false;
	private int transparentIndex;
	private int delay = 0;

	private void resetGraphicControl() {
		disposal = 0;
		hasTransparency = false;
		delay = 0;
	}

	/**
	 * The view's GifReader is held in its field named decoder.
	 */
	public void decode(GifView view) {
		decodeFrame(view.decoder);
	}

	/**
	 * Does nothing once the reader's status is not OK, so any format error or release stops the
	 * animation.
	 */
	public void decodeFrame(GifReader reader) {
		if (reader.isFinished())
			return;

		if (!reader.pixelsAllocated) {

			readHeader(reader);
			if (reader.isFinished())
				return;// end of file reached while reading header.
			// The long product rejects screens such as 50000 x 50000, whose int product would
			// overflow before the array is sized.
			if (reader.width <= 0 || reader.height <= 0
					|| (long) reader.width * reader.height > Integer.MAX_VALUE) {
				reader.status = GifReader.STATUS_FORMAT_ERROR;
				return;
			}
			// create new image to receive frame data
			reader.pixels = new int[reader.width * reader.height];
			reader.pixelsAllocated = true;
		}
		// While frames are still being decoded, every call creates a fresh bitmap; otherwise
		// cached frames are cycled by index.
		if (!reader.allFramesDecoded) {

			reader.currentBitmap = Bitmap.createBitmap(reader.width,
					reader.height, Bitmap.Config.ARGB_4444);

			reader.frameCount++;
			reader.currentFrame++;
			resetGraphicControl();
			readContents(reader);
		} else {
			// all frame decoded,need not decode but use cache
			GifReader.GifFrame frame = reader.frames
					.get(reader.currentFrame++);
			reader.currentBitmap = frame.bitmap;
			reader.frameTimer = frame.delay;

			// Wraps the index, e.g. with frameCount 3 the call that shows frame 2 leaves
			// currentFrame at 3 % 3 = 0.
			reader.currentFrame = reader.currentFrame % reader.frameCount;
		}
	}

	/**
	 * Writes the frame into the screen-sized reader.pixels at its left/top offset, then copies the
	 * whole array to the bitmap and sets frameTimer from the frame delay.
	 */
	private void decodePixels(GifReader reader) {
		try {
			Arrays.fill(reader.pixels, 0);

			// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
			// 4th from 2, then every 2nd from 1. For height 10, source rows 0..9 land on rows
			// 0,8,4,2,6,1,3,5,7,9.
			int inc = interlaced ? 8 : 1;
			int line = 0;
			int pass = 1;
			for (int i = 0; i < height; i++) {
				int row;
				if (interlaced) {
					if (line >= height) {
						pass++;
						switch (pass) {
						case 2:
							line = 4;
							break;
						case 3:
							line = 2;
							inc = 4;
							break;
						case 4:
							line = 1;
							inc = 2;
							break;
						}
					}
					row = line;
					line += inc;
				} else {
					row = i;
				}

				// Rows falling below the logical screen are dropped.
				int pixelsY = row + this.top;
				if (pixelsY < reader.height) {

					int k = pixelsY * reader.width;

					int dx = k + left;

					int dlim = dx + width;

					// Clips at the screen's right edge, e.g. screen width 100, left 90, frame
					// width 20 copies only 10 pixels per row.
					if ((k + reader.width) < dlim) {
						dlim = k + reader.width;
					}

					// The source offset always advances by the full frame width per row, so
					// clipping does not shift later rows.
					int sx = i * width;

					while (dx < dlim) {

						int indice = pixelIndices[sx++] & 0xFF;

						int col = colorTable[indice];

						// The transparent entry was zeroed in readImage, so its pixels are
						// skipped; the array was cleared first, so they stay 0.
						if (col != 0) {

							reader.pixels[dx] = col;

						}

						dx++;
					}
				}

			}

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (StackOverflowError e) {

		} catch (Exception e) {
			Log.e("GifView decode setpixel", e.toString());
		}

		// Also runs after a caught error, so a partly filled frame is still shown.
		reader.currentBitmap.setPixels(reader.pixels, 0, reader.width, 0, 0,
				reader.width, reader.height);
		reader.frameTimer = delay;

	}

	/**
	 * Variable-width LZW as used by GIF: codes are packed least significant bit first across data
	 * sub-blocks. Each code is expanded into pixelStack and popped one index per loop pass into
	 * pixelIndices.
	 */
	private void decodeLzw(GifReader reader)

	{
		int pixelCount = width * height;

		if (pixelIndices == null || pixelIndices.length < pixelCount) {
			pixelIndices = new byte[pixelCount];
		}

		if (prefix == null) {
			prefix = new short[LZW_TABLE_SIZE];
		}

		if (suffix == null) {
			suffix = new byte[LZW_TABLE_SIZE];
		}

		if (pixelStack == null) {
			pixelStack = new byte[LZW_TABLE_SIZE + 1];
		}

		int lzwBitwidth = reader.readByte();

		// E.g. a code size of 8 is accepted, while 12 is rejected because clear and end codes
		// (4096 + 2) would not fit the table.
		if (lzwBitwidth < 0 || (1L << lzwBitwidth) + 2 > LZW_TABLE_SIZE) {
			reader.status = GifReader.STATUS_FORMAT_ERROR;
			Arrays.fill(pixelIndices, 0, pixelCount, (byte) 0);
			return;
		}

		// For code size 8: clear = 256, end = 257, first free code 258, starting width 9 bits,
		// mask 0x1FF.
		int clear = 1 << lzwBitwidth;
		int end = clear + 1;
		int avail = clear + 2;
		int old = -1;
		int code = -1;
		int bits = lzwBitwidth + 1;
		int mask = (1 << bits) - 1;
		int datum = 0;
		int count = 0;
		int available = 0;
		int bi = 0;
		int pixels = 0;
		// Root codes are single-byte strings of their own value.
		for (code = 0; code < clear; code++) {

			prefix[code] = 0;

			suffix[code] = (byte) code;
		}

		int top = 0;
		int first = 0;

		// Decode GIF pixel stream.
		while (pixels < pixelCount) {

			// Pixel stack is empty, read the next code.
			if (top == 0) {

				// Bytes are appended above the bits already held in datum, e.g. with 3 bits held
				// the next byte is shifted left by 3.
				if (count < bits) {

					// Not enough bits in the buffer, reads more from the data block.
					if (available == 0) {
						// No data available at the moment, try to read new
						// data.
						available = readBlock(reader);
						// A terminator or a failed read ends decoding; the unfilled pixels are
						// zeroed below.
						if (available <= 0) {
							break;
						}
						bi = 0;
					}
					datum += (((int) blockBuffer[bi]) & 0xFF) << count;

					count += 8;
					bi++;
					available--;

					continue;
				}

				// Gets the next code word.
				code = datum & mask;

				datum >>= bits;
				count -= bits;
				// Codes beyond the next free slot, and the end code, both stop decoding.
				int code2 = (code > avail) ? -1 : code;
				int code3 = (code == end) ? -1 : code2;
				if (code3 == -1) {
					break;
				}

				// Interpret the code
				if (code == clear) {

					bits = lzwBitwidth + 1;
					mask = (1 << bits) - 1;
					avail = clear + 2;
					old = -1;

					continue;
				}

				// The first code after a clear is always a root, so its byte is emitted directly
				// and seeds old and first.
				if (old == -1) {
					pixelStack[top++] = suffix[code];

					old = code;

					first = code;

					continue;
				}

				int inCode = code;

				// A code equal to the next free slot is not yet defined; it stands for old's
				// string plus old's first byte, which is pushed here so it comes out last.
				if (code == avail) {

					pixelStack[top++] = (byte) first;

					code = old;
				}

				// Walks the chain back to its root, pushing suffixes so popping yields the string
				// in order.
				while (code > clear) {

					pixelStack[top++] = suffix[code];

					code = prefix[code];
				}

				first = ((int) suffix[code]) & 0xff;

				// Add a new string to the string table,
				if (avail >= LZW_TABLE_SIZE) {
					// A full table ends decoding of this frame.
					break;
				}

				pixelStack[top++] = (byte) first;

				prefix[avail] = (short) old;
				suffix[avail] = (byte) first;
				avail++;

				// Width grows when avail reaches a power of two: with bits 9 and mask 511, avail
				// 512 gives bits 10 and mask 1023; it never passes 12 bits.
				if (((avail & mask) == 0) && (avail < LZW_TABLE_SIZE)) {
					// increase bit width

					bits++;
					mask += avail;
				}
				old = inCode;
			}

			// Pop a pixel off the pixel stack.
			top--;

			// While the stack still holds bytes, later passes pop them without reading a new code.
			pixelIndices[pixels++] = pixelStack[top];
		}

		// Zeroes the pixels a short or broken stream left unset.
		for (int i = pixels; i < pixelCount; i++) {
			pixelIndices[i] = 0; // clear missing pixels
		}
	}

	/**
	 * Reads a length byte, then loops until that many bytes have arrived or the stream ends;
	 * returns the bytes actually read and flags a short block as a format error.
	 */
	private int readBlock(GifReader reader) {
		blockSize = reader.readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = reader.readBytes(blockBuffer, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (n < blockSize) {
				reader.status = GifReader.STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	/**
	 * Reads the whole table in one call; fewer than 3 * ncolors bytes marks a format error and
	 * leaves ct as it was.
	 */
	private void readColorTable(GifReader reader, int[] ct, int ncolors) {

		int nbytes = 3 * ncolors;
		int n = 0;

		byte[] c = new byte[nbytes];
		try {
			n = reader.readBytes(c);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (n < nbytes) {
			reader.status = GifReader.STATUS_FORMAT_ERROR;
		} else {
			int i = 0;
			int j = 0;

			while (i < ncolors) {

				int r = (int) c[j++] & 0xff;
				int g = (int) c[j++] & 0xff;
				int b = (int) c[j++] & 0xff;

				// Opaque ARGB, e.g. bytes 0x10 0x20 0x30 give 0xFF102030.
				ct[i] = 0xff000000 | (r << 16) | (g << 8) | b;

				i++;

			}
		}
	}

	/**
	 * Reads block introducers until one image is decoded or status fails: 0x2C image, 0x21
	 * extension, 0x3B trailer, with stray 0x00 bytes ignored. At the trailer the stream rewinds to
	 * the mark set after the header, and the loop goes on to decode the first frame within the
	 * same call.
	 */
	private void readContents(GifReader reader) {
		boolean done = false;
		while (!done && !reader.isFinished()) {
			int code = reader.readByte();

			switch (code) {

			case 0x2C:

				readImage(reader);
				done = true;
				break;

			case 0x21:

				code = reader.readByte();

				switch (code) {

				case 0xf9:

					readGraphicControl(reader);

					break;

				// Application extension: the first sub-block's 11 bytes are read as an identifier,
				// and either way the remaining sub-blocks are skipped.
				case 0xff:

					readBlock(reader);
					String app = "";

					for (int i = 0; i < 11; i++) {
						app += (char) blockBuffer[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						skipDataBlocks(reader);
					} else {

						skipUnknownExtension(reader);
					}
					break;

				default:

					skipUnknownExtension(reader);
					break;
				}

				break;

			case 0x3B:

				reader.reset();
				break;

			case 0x00:

				break;

			default:

				reader.status = GifReader.STATUS_FORMAT_ERROR;
				break;
			}
		}
	}

	/**
	 * Delay is read in hundredths of a second and stored in ms, e.g. 5 becomes 50; a zero delay
	 * becomes 100 ms.
	 */
	private void readGraphicControl(GifReader reader) {
		int code;
		int rest;

		reader.readByte(); // block size

		code = reader.readByte();

		// Bits 2 to 4 of the packed byte hold the disposal method; bit 0 is the transparency flag.
		rest = code & 0x1c;

		disposal = (rest >> 2);

		if (disposal == 0) {
			disposal = 1;
		}

		hasTransparency = (code & 1) != 0;
		delay = reader.readShort() * 10;

		if (delay == 0) {
			delay = 100;
		}
		transparentIndex = reader.readByte();

		code = reader.readByte(); // block terminator

	}

	/**
	 * Checks only the first three of the six signature bytes.
	 */
	private void readHeader(GifReader reader) {

		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) reader.readByte();
		}
		if (!id.startsWith("GIF")) {

			reader.status = GifReader.STATUS_FORMAT_ERROR;

			return;
		}

		readLogicalScreen(reader);

		if (reader.hasGlobalColorTable && !reader.isFinished()) {

			reader.globalColorTable = new int[256];

			readColorTable(reader, reader.globalColorTable,
					reader.globalColorTableSize);

			if (reader.backgroundColorIndex >= 0
					&& reader.backgroundColorIndex < reader.globalColorTable.length) {
				reader.backgroundColor = reader.globalColorTable[reader.backgroundColorIndex];
			}

		}

		// Marks just past the header and global table so the trailer can rewind here.
		reader.mark();

	}

	/**
	 * Parses an image descriptor, selects its color table, decodes it, and publishes its geometry
	 * to the reader.
	 */
	private void readImage(GifReader reader) {

		left = reader.readShort();
		top = reader.readShort();// (current image position)

		width = reader.readShort();
		height = reader.readShort();

		if (width < 0 || height < 0
				|| (long) width * height > Integer.MAX_VALUE) {
			reader.status = GifReader.STATUS_FORMAT_ERROR;
			return;
		}

		// packed fields

		int packed = reader.readByte();

		hasLocalColorTable = (packed & 0x80) != 0;
		interlaced = (packed & 0x40) != 0;

		// The low 3 bits give 2 << n entries, from 2 (n = 0) to 256 (n = 7).
		localColorTableSize = 2 << (packed & 7);

		int savedbg = 0;

		if (hasLocalColorTable) {

			readColorTable(reader, localColorTable, localColorTableSize);
			colorTable = localColorTable;

		} else {

			colorTable = reader.globalColorTable;

			// With no local table, a background index equal to the transparent index makes the
			// background transparent.
			if (reader.backgroundColorIndex == transparentIndex) {

				reader.backgroundColor = 0;
			}

		}

		// Zeroes the transparent color so decodePixels skips it; it is restored after drawing
		// because the global table is shared by all frames.
		if (hasTransparency) {

			if (colorTable != null && colorTable.length > 0
					&& transparentIndex >= 0
					&& colorTable.length > transparentIndex) {

				savedbg = colorTable[transparentIndex];

				colorTable[transparentIndex] = 0;

			}

		}

		if (colorTable == null) {

			reader.status = GifReader.STATUS_FORMAT_ERROR;

		}

		if (reader.isFinished())
			return;

		decodeLzw(reader);

		decodePixels(reader);

		if (hasTransparency && transparentIndex >= 0
				&& colorTable.length > transparentIndex) {

			colorTable[transparentIndex] = savedbg;

		}

		copyFrameInfo(reader);

		// Consumes any sub-blocks left after the image data, up to and including the terminator.
		skipDataBlocks(reader);

		if (reader.isFinished())
			return;

	}

	private void readLogicalScreen(GifReader reader) {

		reader.width = reader.readShort();
		reader.height = reader.readShort();

		int packed = reader.readByte();

		reader.hasGlobalColorTable = (packed & 0x80) != 0;

		// Same 2 << n sizing as local tables.
		reader.globalColorTableSize = 2 << (packed & 7);

		reader.backgroundColorIndex = reader.readByte();

		reader.pixelAspectRatio = reader.readByte();

	}

	/**
	 * Reads sub-blocks until a zero-length terminator or a failed status.
	 */
	private void skipDataBlocks(GifReader reader) {
		do {
			readBlock(reader);
		} while (blockSize > 0 && !reader.isFinished());

	}

	private void skipUnknownExtension(GifReader reader) {
		do {
			readBlock(reader);
		} while (blockSize > 0 && !reader.isFinished());

	}

	/**
	 * Exposes the last frame's rectangle and disposal on the reader.
	 */
	private void copyFrameInfo(GifReader reader) {

		reader.frameDisposal = disposal;

		reader.frameLeft = left;
		reader.frameTop = top;
		reader.frameWidth = width;
		reader.frameHeight = height;

	}
}
