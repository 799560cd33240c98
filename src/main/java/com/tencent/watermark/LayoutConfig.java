/*
 * Mutable holder of one element's placement (offsets, scale, anchor name, alignment, text,
 * gravity, margins and padding), plus the string names used for alignment values.
 */
package com.tencent.watermark;

public class LayoutConfig
{
	public int offsetX;
	public int offsetY;
	public float scale;
	public String anchorName;
	public String align;
	/**
	 * Starts at -1.0f instead of the zero default the other numeric fields get.
	 */
	public float rotation = -1.0f;
	public String text;
	public int gravity;
	public int margins[];
	public  int paddingArray[];
	
	public static final String TOP = "top";
	public static final String BOTTOM = "bottom";
	public static final String CENTER_VERTICAL = "center_vertical";
	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	public static final String CENTER_HORIZONTAL = "center_horizontal";
	public static final String CENTER = "center";
	
}
