/*
 * Keeps one angle from 0 to 359 and draws the image turned back by it about the view's center;
 * only a real change of angle asks for a redraw.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose picture turns to stay upright as the device turns.
 */
public class RotateImageView extends ImageView implements Rotatable {
	private int degree;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The picture is drawn turned back by the device orientation, so 90 draws it a quarter turn
	 * counter-clockwise. The change shows at the next draw either way.
	 */
	@Override
	public void setOrientation(int orientation, boolean animation) {
		// Folds any value into 0 to 359: -90 becomes 270 and 450 becomes 90, so equal turns
		// compare equal.
		int normalized = (orientation % 360 + 360) % 360;
		if (normalized != degree) {
			degree = normalized;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// At 0 the canvas is left untouched.
		if (degree == 0) {
			super.onDraw(canvas);
			return;
		}
		int save = canvas.save();
		canvas.rotate(-degree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
