package com.tencent.watermark;

/**
 * Declares no members of its own beyond KeyClickInfo.
 */
public class WatermarkItemImpl  extends KeyClickInfo {
}
