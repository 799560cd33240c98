/*
 * Switches the preview between full and half size by scaling the view, not by laying it out again.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the camera preview is shown on; it fills its frame in full screen and shrinks to
 * half size otherwise.
 */
public class PreviewSurfaceView extends SurfaceView {
	public PreviewSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void expand() {
		setScale(1.0f);
	}

	public void shrink() {
		setScale(0.5f);
	}

	/**
	 * Both axes get the same factor about the view's pivot, so the picture keeps its shape.
	 */
	private void setScale(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}
}
