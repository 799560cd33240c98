package com.tencent.watermark;

/**
 * Click information of a face element: the face's key prefix and the item type.
 */
public class WatermarkItemImpl  extends KeyClickInfo {
	/** Key prefix of the face the item belongs to (DataManager.buildKeyPrefix). */
	public String keyPrefix;
	public int type;
}
