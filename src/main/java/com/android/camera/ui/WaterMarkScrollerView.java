package com.android.camera.ui;

import android.view.View;

/**
 * The watermark category strip.
 */
public class WaterMarkScrollerView {
	/**
	 * A category item was tapped: the view itself, or its index as text.
	 */
	public interface ItemSelectListener {
		void OnClick(View v);

		void OnClick(String index);
	}
}
