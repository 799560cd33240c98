/*
 * Routes each touch sequence on the preview. On ACTION_DOWN the first visible receiver under the
 * finger is chosen and gets the whole sequence. Otherwise the zoom renderer sees the events first,
 * and once it handles one, the gesture is cancelled so the tap detector's later tap is dropped.
 * Taps reach the listener with the overlay as the view.
 */
package com.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.camera.ui.RenderOverlay;
import com.android.camera.ui.ZoomRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches on the preview: a touch on one of the receiver views goes to that view, a pinch zooms
 * and a tap reaches the module as a focus point.
 */
public class PreviewGestures {
	public interface Listener {
		void onSingleTapUp(View view, int x, int y);
	}

	/**
	 * Set while the preview is shown mirrored, so a tap's x is mirrored back.
	 */
	public boolean flipped;

	private Listener listener;

	private final ZoomRenderer zoomRenderer;

	private final GestureDetector detector;

	private final List<View> receivers = new ArrayList<View>();

	private final Rect hitRect = new Rect();

	private RenderOverlay overlay;

	private View touchReceiver;

	private boolean enabled = true;

	private boolean cancelled;

	public PreviewGestures(Context context, Listener listener, ZoomRenderer zoomRenderer) {
		this.listener = listener;
		this.zoomRenderer = zoomRenderer;
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!cancelled && PreviewGestures.this.listener != null) {
					int x = (int) e.getX();
					// Example: on an overlay 1080 wide, a tap at x 100 is reported at 980.
					if (flipped && overlay != null) {
						x = overlay.getWidth() - x;
					}
					PreviewGestures.this.listener.onSingleTapUp(overlay, x, (int) e.getY());
				}
				return true;
			}
		});
	}

	public void setModule(Listener module) {
		listener = module;
	}

	public void setRenderOverlay(RenderOverlay overlay) {
		this.overlay = overlay;
	}

	public void addTouchReceiver(View view) {
		if (view != null) {
			receivers.add(view);
		}
	}

	public void clearTouchReceivers() {
		receivers.clear();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The gesture under way ends without a tap.
	 */
	public void cancelGesture() {
		cancelled = true;
	}

	public boolean dispatchTouch(MotionEvent event) {
		if (!enabled) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A new gesture clears the previous cancel and picks its receiver once; later events
			// follow that choice even if the finger leaves the view.
			cancelled = false;
			touchReceiver = receiverAt(event);
		}
		if (touchReceiver != null) {
			return touchReceiver.dispatchTouchEvent(event);
		}
		if (zoomRenderer != null && zoomRenderer.onTouchEvent(event)) {
			cancelled = true;
		}
		detector.onTouchEvent(event);
		// While enabled, the event always counts as handled, even when nothing acted on it.
		return true;
	}

	private View receiverAt(MotionEvent event) {
		for (View view : receivers) {
			// Raw screen coordinates are compared with each view's on-screen rect; the first added
			// view wins where views overlap, and hitRect is reused rather than allocated per
			// touch.
			if (view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(hitRect)
					&& hitRect.contains((int) event.getRawX(), (int) event.getRawY())) {
				return view;
			}
		}
		return null;
	}
}
