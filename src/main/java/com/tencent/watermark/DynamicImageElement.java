package com.tencent.watermark;

public class DynamicImageElement
  extends ImageElement
{
  public String elementTag = "DynamicImageElement";
  public float ratio = 0.0F;
  /** Key prefix of the face this image belongs to (DataManager.buildKeyPrefix). */
  public String keyPrefix;
  public WatermarkItemImpl watermarkItem;

  /**
   * ratio is set only here, so its 0 default is always overwritten.
   */
  public DynamicImageElement(float ratio)
  {
    this.ratio = ratio;
  }
}
