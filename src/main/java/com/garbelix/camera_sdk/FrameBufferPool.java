package com.garbelix.camera_sdk;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;

import java.util.Vector;

/**
 * Round-robin pool of NV21 frame buffers. allocate creates bufferCount (2) and
 * fillRemainingBuffers adds up to poolSize (3).
 */
public class FrameBufferPool {
	
	private int bufferCount = 2;
	private int poolSize = 3;
	private boolean pendingInit = true;
	private int nextIndex = 0;
	
	private Vector<byte[]> buffers = new Vector<byte[]>();
	
	private int frameWidth = 0;
	private int frameHeight = 0;
	
	public FrameBufferPool() {
	}
	
	public void clearBuffers() {
		buffers.removeAllElements();
		nextIndex = 0;
	}
	
	public void allocate(int width, int height) {

		// Buffers are reallocated only when the pixel count changes; 640x480 to 480x640 keeps
		// them.
		if (frameWidth * frameHeight != width * height) {
			clearBuffers();
			frameWidth = width;
			frameHeight = height;

			// Images are stored in NV21 format
			// Y fills the first (width * height * 1) bytes
			// V/U are sampled at 2x2 and interleaved, which fill the next ((width/2) * (height/2) * 2) bytes
			PixelFormat info = new PixelFormat();
			PixelFormat.getPixelFormatInfo(ImageFormat.NV21, info);
			// For example, 640x480 at 12 bits per pixel gives 460800 + 32 = 460832 bytes.
			int bufSize = (width * height * info.bitsPerPixel / 8) + 32; // 32 bytes for buffer padding

			for(int i = 0; i < bufferCount; ++i)
				try{
				buffers.add(new byte[bufSize]);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
		}
	}

	public void fillRemainingBuffers() {
        // Runs once per pool. clearBuffers does not reset pendingInit, so after a resize only
        // bufferCount buffers exist.
        if(!pendingInit) return;
		pendingInit = false;
		// Images are stored in NV21 format
		// Y fills the first (width * height * 1) bytes
		// V/U are sampled at 2x2 and interleaved, which fill the next ((width/2) * (height/2) * 2) bytes
		PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(ImageFormat.NV21, info);
		int bufSize = (frameWidth * frameHeight * info.bitsPerPixel / 8) + 32; // 32 bytes for buffer padding
		
		for(int i = 0; i < poolSize - bufferCount; ++i) {
			buffers.add(new byte[bufSize]);
		}
	}
	
	/**
	 * Returns null when empty. The index wraps to 0 if the list has shrunk below it.
	 */
	public synchronized byte[] nextBuffer() {
		if (buffers.size() == 0) return null;
		if (nextIndex >= buffers.size()) {
			nextIndex = 0;
		}
		byte[] buffer = buffers.get(nextIndex);
		++nextIndex;
		return buffer;
	}
		
}
