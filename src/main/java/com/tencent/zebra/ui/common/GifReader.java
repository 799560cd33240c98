/*
 * Holds a GIF byte buffer as a rewindable stream, together with all animation state the decoder
 * reads and writes: logical screen data, the screen-sized pixel array, the current bitmap, the
 * frame timer and a status code. The read helpers turn IO exceptions into STATUS_FORMAT_ERROR. Any
 * status other than OK makes isFinished true, which stops further decoding.
 */
package com.tencent.zebra.ui.common;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GifReader {

	public static final int STATUS_CLOSED = -1;
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;
	private InputStream input;

	public int width;
	public int height;
	public boolean hasGlobalColorTable;
	public int globalColorTableSize;
	public int backgroundColorIndex;
	public int pixelAspectRatio;

	public int backgroundColor;
	public boolean pixelsAllocated;
	public Bitmap currentBitmap;
	public int[] pixels;
	public ArrayList<GifFrame> frames = new ArrayList<GifFrame>();
	public int frameCount = 0;
	/**
	 * Milliseconds left before the next frame; set from the frame delay and lowered by GifManager
	 * each tick.
	 */
	public int frameTimer; 
	public int frameLeft;
	public int frameTop; // current frame rectangle
	public int frameWidth;
	public int frameHeight;
	public int frameDisposal; // current disposal method
	/**
	 * Starts at -1 so the first decoded frame becomes index 0.
	 */
	public int currentFrame = -1; 
	public boolean allFramesDecoded = false;
	// set when a new frame has been decoded and needs to be drawn
	public boolean needsRedraw;
	public int status = STATUS_OK; // current data stream status
	public int[] globalColorTable = null;

	// Sets the data buffer the frames are read from
	public void setData(byte[] dataBuffer) {
		if (dataBuffer != null) {

			// ByteArrayInputStream supports mark and reset, which the rewind at the GIF trailer
			// relies on.
			input = new ByteArrayInputStream(dataBuffer);
		} else {
			status = STATUS_OPEN_ERROR;
		}
	}

	// Calling this method will close open input streams and clean up
	// unnecessary data.
	public void release() {
		// Leaves status CLOSED, so isFinished is true afterwards; frame bitmaps are recycled but
		// the list keeps them.
		if (input != null) {
			try {
				input.close();
			} catch (Exception e) {
			}
			input = null;
		}
		// recycle and clear the current bitmap
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (frames != null) {
			for (GifFrame frame : frames) {
				Log.i("Memory", "free");
				frame.bitmap.recycle();
			}

		}
		// reset status to closed
		status = STATUS_CLOSED;
	}

	/**
	 * True for format, open and closed states alike.
	 */
	public boolean isFinished() {
		return (status != STATUS_OK);
	}

	public int readByte() {
		int c = 0;

		try {
			// Read one byte from the input stream and return it as an int
			c = input.read();

		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}

		// At end of stream this is -1 and status stays OK.
		return c;

	}

	// Reads a two byte word from the data input file, least significant byte
	// first.
	public int readShort() {
		// Java evaluates the left operand first, so the low byte is read first, e.g. 0x2C then
		// 0x01 gives 300.
		return readByte() | (readByte() << 8);
	}

	// Reads bytes until the next block is filled or until we run out of bytes
	public int readBytes(byte[] data) {
		int c = 0;

		try {
			// May return fewer bytes than data.length, or -1 at end of stream.
			c = input.read(data);
		} catch (IOException e) {
			status = STATUS_FORMAT_ERROR;
		}

		return c;

	}

	public int readBytes(byte[] b, int off, int len) {
		int c = 0;
		try {
			c = input.read(b, off, len);
		} catch (IOException e) {
			status = STATUS_FORMAT_ERROR;
		}
		return c;

	}

	public void mark() {
		// The maximum read limit lets reset rewind any distance.
		input.mark(Integer.MAX_VALUE);

	}

	public void reset() {
		try {

			input.reset();

		} catch (IOException e) {

			status = STATUS_FORMAT_ERROR;

		}

	}

	/**
	 * A decoded frame bitmap with its display delay in milliseconds.
	 */
	public static class GifFrame {
		public GifFrame(Bitmap im, int del) {
			bitmap = im;
			delay = del;
		}

		public Bitmap bitmap;
		public int delay;

	}

}
