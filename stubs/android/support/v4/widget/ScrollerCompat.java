/* Stand-in for support-v4's ScrollerCompat (the served support-v4 r7 lacks it): scrolling and flinging with
   overscroll, on the platform's OverScroller. */
package android.support.v4.widget;

import android.content.Context;
import android.widget.OverScroller;

public class ScrollerCompat {
	private final OverScroller scroller;

	private ScrollerCompat(Context context) {
		scroller = new OverScroller(context);
	}

	public static ScrollerCompat create(Context context) {
		return new ScrollerCompat(context);
	}

	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		scroller.startScroll(startX, startY, dx, dy, duration);
	}

	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
			int overX, int overY) {
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
	}

	public void abortAnimation() {
		scroller.abortAnimation();
	}

	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}

	public boolean isFinished() {
		return scroller.isFinished();
	}

	public int getCurrX() {
		return scroller.getCurrX();
	}

	public int getCurrY() {
		return scroller.getCurrY();
	}
}
