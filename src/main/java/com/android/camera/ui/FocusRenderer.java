/*
 * Draws one circle over the preview at a focus point, colored by the last of showStart,
 * showSuccess or showFail, and draws nothing after clear. Every setter stores its value and calls
 * update, which asks the owning RenderOverlay to redraw, so values set before the renderer is
 * added still show at its first draw. Blocking focus or hiding the focus area hides the ring
 * without losing its state.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The focus ring: white while focusing, green when focus is found, red when it is not.
 */
public class FocusRenderer extends RenderOverlay.Renderer {
	private static final int STATE_IDLE = 0;
	private static final int STATE_FOCUSING = 1;
	private static final int STATE_SUCCESS = 2;
	private static final int STATE_FAIL = 3;

	private final Paint paint = new Paint();

	private final float radius;

	private int focusX;

	private int focusY;

	private int state = STATE_IDLE;

	private int degree;

	private boolean blockFocus;

	private boolean showFocusArea = true;

	public FocusRenderer(Context context) {
		// 36 density-independent pixels; at density 2 the radius is 72 px and the stroke set below
		// is 6 px.
		radius = 36 * context.getResources().getDisplayMetrics().density;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius / 12);
	}

	/**
	 * Puts the ring in the middle of an area of the given size.
	 */
	public void setShowCenter(int width, int height) {
		// Integer halves: a 1081 by 1920 area puts the ring at (540, 960).
		setFocus(width / 2, height / 2);
	}

	public void setFocus(int x, int y) {
		focusX = x;
		focusY = y;
		update();
	}

	public void setBlockFocus(boolean block) {
		blockFocus = block;
		update();
	}

	public boolean isFocusBlocked() {
		return blockFocus;
	}

	public void setDegree(int degree) {
		this.degree = degree;
		update();
	}

	public void setShowFocusArea(boolean show) {
		showFocusArea = show;
		update();
	}

	public void showStart() {
		state = STATE_FOCUSING;
		update();
	}

	public void showSuccess() {
		state = STATE_SUCCESS;
		update();
	}

	public void showFail() {
		state = STATE_FAIL;
		update();
	}

	public void clear() {
		state = STATE_IDLE;
		update();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (state == STATE_IDLE || blockFocus || !showFocusArea) {
			return;
		}
		paint.setColor(state == STATE_SUCCESS ? Color.GREEN : state == STATE_FAIL ? Color.RED : Color.WHITE);
		int save = canvas.save();
		// Turned about the ring's own center, so the circle stays at (focusX, focusY); save and
		// restoreToCount keep the turn off whatever draws later.
		canvas.rotate(-degree, focusX, focusY);
		canvas.drawCircle(focusX, focusY, radius, paint);
		canvas.restoreToCount(save);
	}
}
