package com.tencent.watermark;

/**
 * Public mutable fields with no checks; callers set them directly.
 */
public class WatermarkItem2 extends KeyClickInfo {

	public String sid;
	public String resPath;
	public int type;
	public int width;
	public int height;
	public boolean enabled;

	public String main_file;
	/** Font the item's text asks for; the camera screens read it from a clicked item. */
	public String tid;
}
