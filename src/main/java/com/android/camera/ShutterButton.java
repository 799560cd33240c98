/*
 * Maps view events onto the listener: pressed-state changes become focus and release, performClick
 * becomes the click, and the long-click listener becomes the long press. With no listener, each
 * event is dropped.
 */
package com.android.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.android.camera.ui.RotateImageView;

/**
 * The shutter: pressing it asks for focus, releasing it lets go, a click takes the picture and a
 * long press starts a burst.
 */
public class ShutterButton extends RotateImageView {
	public interface OnShutterButtonListener {
		void onShutterButtonFocus(boolean pressed);

		void onShutterButtonClick(boolean fromTouch);

		void onShutterButtonLongPress();

		void onShutterButtonRelease();
	}

	private OnShutterButtonListener listener;

	private boolean oldPressed;

	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(android.view.View v) {
				// Returning false leaves the long press unconsumed, so lifting the finger still
				// performs a click after the burst call.
				if (listener != null) {
					listener.onShutterButtonLongPress();
				}
				return false;
			}
		});
	}

	public void setOnShutterButtonListener(OnShutterButtonListener listener) {
		this.listener = listener;
	}

	/**
	 * The pressed state reaches the listener after the state change has been drawn, and the
	 * release only once the click that follows it has run.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		final boolean pressed = isPressed();
		// Drawable state also changes for focus and other states; oldPressed lets only real press
		// changes through.
		if (pressed != oldPressed) {
			if (!pressed) {
				post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onShutterButtonFocus(false);
							listener.onShutterButtonRelease();
						}
					}
				});
			} else if (listener != null) {
				// Pressing reports focus at once, without posting.
				listener.onShutterButtonFocus(true);
			}
			oldPressed = pressed;
		}
	}

	@Override
	public boolean performClick() {
		boolean result = super.performClick();
		// A hidden button gives the listener no click, but super still runs any ordinary click
		// listener.
		if (listener != null && getVisibility() == VISIBLE) {
			listener.onShutterButtonClick(true);
		}
		return result;
	}
}
