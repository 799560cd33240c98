/*
 * Mutable record: every field is public and stays zero or null until someone sets it.
 */
package com.tencent.zebra.foundation.widget;

/**
 * One character of a SingleRotateTextView: its text, square box (x, y, size), text size, colour,
 * rotation, alignment and the anchor it is placed against.
 */
public class CharacterInfo {
    public String text;
    public float x;
    public float y;
    public float size;
    public float textSize;
    public int color;
    public float rotation;
    public String align;
    public String anchorName;
}
