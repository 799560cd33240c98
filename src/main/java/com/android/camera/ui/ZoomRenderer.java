/*
 * Feeds touches to a ScaleGestureDetector and turns pinch size changes into a zoom index from 0 to
 * zoomMax, reporting start, each changed index and end to the listener. The same index places a
 * knob on a vertical bar near the right edge, drawn only after showZoom and while zoomMax is above
 * 0. setZoom moves the knob without calling the listener.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch zoom over the preview, with a bar along the right edge that shows the zoom level.
 */
public class ZoomRenderer extends RenderOverlay.Renderer implements ScaleGestureDetector.OnScaleGestureListener {
	public interface OnZoomChangedListener {
		void onZoomStart();

		void onZoomEnd();

		void onZoomValueChanged(int index);
	}

	private final ScaleGestureDetector detector;

	private final Paint paint = new Paint();

	private final int barWidth;

	private OnZoomChangedListener listener;

	private int zoomMax;

	private int zoom;

	private float scaleSum;

	private boolean shown;

	public ZoomRenderer(Context context) {
		detector = new ScaleGestureDetector(context, this);
		barWidth = (int) (8 * context.getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
	}

	public void setOnZoomChangeListener(OnZoomChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * A maximum of 0 means the camera cannot zoom: the bar hides and pinches are ignored.
	 */
	public void setZoomMax(int zoomMax) {
		this.zoomMax = zoomMax;
		if (zoomMax == 0) {
			shown = false;
		}
		update();
	}

	public void setZoom(int index) {
		// Clamped, so with zoomMax 0 the index is always 0.
		zoom = Math.max(0, Math.min(zoomMax, index));
		update();
	}

	public void showZoom() {
		shown = zoomMax > 0;
		update();
	}

	public int getZoomRenderWidth() {
		return shown ? barWidth * 3 : 0;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (zoomMax == 0) {
			return false;
		}
		detector.onTouchEvent(event);
		// True only while a pinch runs, so the caller can keep other touch handling out of it.
		return detector.isInProgress();
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// The running sum starts at the current index, so a pinch goes on from where the zoom
		// already is.
		scaleSum = zoom;
		if (listener != null) {
			listener.onZoomStart();
		}
		return true;
	}

	/**
	 * Spreading the fingers to twice their distance goes a quarter of the way up the zoom range.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// With zoomMax 40 a step factor of 1.1 adds 1.0; the sum stays a float so small steps add
		// up before rounding changes the index.
		scaleSum += (detector.getScaleFactor() - 1f) * zoomMax / 4f;
		int index = Math.max(0, Math.min(zoomMax, Math.round(scaleSum)));
		if (index != zoom) {
			zoom = index;
			if (listener != null) {
				listener.onZoomValueChanged(index);
			}
			update();
		}
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (listener != null) {
			listener.onZoomEnd();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// zoomMax 0 returns here, which also keeps the division below from being by zero.
		if (!shown || zoomMax == 0) {
			return;
		}
		int x = right - barWidth * 2;
		int barTop = top + getHeight() / 4;
		int barBottom = bottom - getHeight() / 4;
		// Multiplies before dividing: a height of 1000 gives a track from 250 to 750, and zoom 10
		// of 40 puts the knob at 625.
		int y = barBottom - (barBottom - barTop) * zoom / zoomMax;
		canvas.drawRect(x, barTop, x + barWidth / 4, barBottom, paint);
		canvas.drawRect(x - barWidth / 2, y - barWidth / 2, x + barWidth, y + barWidth / 2, paint);
	}
}
