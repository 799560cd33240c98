package com.tencent.watermark;

public class DynamicImageElement
  extends ImageElement
{
  public String elementTag = "DynamicImageElement";
  public float ratio = 0.0F;

  /**
   * ratio is set only here, so its 0 default is always overwritten.
   */
  public DynamicImageElement(float ratio)
  {
    this.ratio = ratio;
  }
}
