/*
 * Keeps an ordered list of renderers, hands each the overlay's size on every layout, and calls
 * their onDraw after the child views draw. Renderers ask for a redraw through update once they are
 * added.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over the camera preview on which the focus and zoom indicators draw.
 */
public class RenderOverlay extends FrameLayout {
	/**
	 * Something drawn on the overlay; it asks the overlay to redraw when it changes.
	 */
	public abstract static class Renderer {
		protected RenderOverlay overlay;

		protected int left, top, right, bottom;

		void setOverlay(RenderOverlay overlay) {
			this.overlay = overlay;
		}

		void layout(int l, int t, int r, int b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}

		protected int getWidth() {
			return right - left;
		}

		protected int getHeight() {
			return bottom - top;
		}

		/**
		 * postInvalidate may be called off the main thread; before addRenderer sets the overlay,
		 * nothing is redrawn.
		 */
		protected void update() {
			if (overlay != null) {
				overlay.postInvalidate();
			}
		}

		public abstract void onDraw(Canvas canvas);
	}

	private final List<Renderer> renderers = new ArrayList<Renderer>();

	public RenderOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void addRenderer(Renderer renderer) {
		// Adding the same renderer twice keeps one entry, so it is not drawn twice.
		if (!renderers.contains(renderer)) {
			renderers.add(renderer);
			renderer.setOverlay(this);
			// Before the first layout the size may be 0 by 0; onLayout later gives the real size.
			renderer.layout(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (Renderer renderer : renderers) {
			// Renderers get local coordinates from 0, so a frame at (0, 100, 720, 1380) gives them
			// 720 by 1280.
			renderer.layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first, so renderers paint on top of them, in the order they were added.
		super.dispatchDraw(canvas);
		for (Renderer renderer : renderers) {
			renderer.onDraw(canvas);
		}
	}
}
