package com.tencent.watermark;

/**
 * Slot of one character (or run of characters) in a property text: where it is drawn, in which size,
 * colour and rotation, and how many characters of the text it takes.
 */
public class CharInfo {
    /** left, top, right, bottom of the slot. */
    public int[] bounds = new int[4];
    public float textSize;
    /** Index of the first character of the text this slot shows. */
    public int location;
    /** Number of characters the slot shows; 0 shows the rest of the text. */
    public int truncateLength;
    public int color;
    /** x, y offset of the text inside the slot. */
    public int[] offset = new int[2];
    public String align;
    public float rotation;
    /** Image drawn in the slot instead of the text when no typeface is set. */
    public String imageName;
}
