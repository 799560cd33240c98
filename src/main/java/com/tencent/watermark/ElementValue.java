/*
 * Plain data holder whose fields are all public and written and read directly, with no accessors
 * and no checks on their ranges.
 */
package com.tencent.watermark;

/**
 * One element of a full-screen face template ("image" or "text"), placed at an anchor point of each
 * face rect. Offsets and sizes are given for a face 200 px wide.
 */
public class ElementValue {
    public String type;
    /** 0..8: a point of the face rect, row by row from top-left to bottom-right. */
    public int anchor;
    public int offsetX;
    public int offsetY;
    public String imagePath;
    public int imageWidth;
    public int imageHeight;
    public String backgroundImage;
    /** One text per face, filled while drawing. */
    public String[] texts;
    public String tagType;
    public String fontName;
    public float fontSize;
    public float minFontSize;
    public float maxFontSize;
    public int textColor;
    public float strokeWidth;
    public int strokeColor;
    public float shadowRadius;
    public float shadowDx;
    public float shadowDy;
    public int shadowColor;
}
