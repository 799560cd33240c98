/*
 * Animates its content with a Scroller: startScroll sets up the motion, and each draw pass calls
 * computeScroll, which moves the content and asks for the next frame until the Scroller finishes.
 */
package com.tencent.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * The bottom bar of the camera screen, which slides its content out of sight and back.
 */
public class BottomBarWrap extends LinearLayout {
	private final Scroller scroller;

	private final Rect visibleRect = new Rect();

	public BottomBarWrap(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/**
	 * Scrolls the content from (startX, startY) by (dx, dy) over the duration in milliseconds.
	 */
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		scroller.startScroll(startX, startY, dx, dy, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Y is negated, so a positive current Y moves the content down: at 100 the scroll Y is
			// -100.
			scrollTo(scroller.getCurrX(), -scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Whether a point in window coordinates falls on the part of the bar that is shown.
	 */
	public boolean isMotionInArea(float x, float y) {
		if (getVisibility() != VISIBLE || !getGlobalVisibleRect(visibleRect)) {
			return false;
		}
		// A negative scroll Y pushes the content down, so the top edge drops by that much: at -100
		// it moves 100 px lower and taps in the empty strip miss; a positive scroll Y changes
		// nothing.
		visibleRect.top -= Math.min(0, getScrollY());
		return visibleRect.contains((int) x, (int) y);
	}
}
