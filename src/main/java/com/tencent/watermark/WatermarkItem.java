package com.tencent.watermark;

/** Watermark item. */

public class WatermarkItem {
	
	/** frame element type */
	public FrameElement type;
	/** item key */
	public String key;

	/**
	 * Pairs a key with its frame element type. Both fields stay public and mutable.
	 */
	public WatermarkItem(String key, FrameElement type) {
		this.key = key;
		this.type = type;
	}
}
