package com.tencent.sticker;

import android.graphics.Matrix;

/**
 * What a sticker view reports to its listener: which sticker, where it sits and how it is
 * transformed, or how an image was fitted into its view.
 */
public class StickerInfo {
	public String uuid;

	public int type;

	public Matrix matrix;

	public float left;

	public float top;

	public float right;

	public float bottom;

	public int width;

	public int height;

	public int leftMargin;

	public int topMargin;

	public int rightMargin;

	public int bottomMargin;
}
