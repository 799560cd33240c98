/*
 * Stores the chosen category id in the view tag and shows the button as selected while an id is
 * set.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The button that opens the watermark categories; its tag is the selected category id.
 */
public class WaterMarkBtnSwitch extends RotateImageView {
	public WaterMarkBtnSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelection(String categoryId) {
		setTag(categoryId);
		// A null id clears the selected look and sets the tag to null as well.
		setSelected(categoryId != null);
	}
}
