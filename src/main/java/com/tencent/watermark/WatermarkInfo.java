package com.tencent.watermark;

/**
 * Per-view watermark information slot (PowerImageView.watermarkInfo); nothing fills it yet.
 */
public class WatermarkInfo {
}
