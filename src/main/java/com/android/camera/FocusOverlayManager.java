package com.android.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.camera.ui.FocusRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Focus for the photo module. A tap focuses and meters on the spot; the shutter waits for a focus
 * under way and shoots when it ends. The focus spot goes back to the centre after a while.
 */
public class FocusOverlayManager {
	public interface Listener {
		void autoFocus();

		void cancelAutoFocus();

		boolean capture();

		void setFocusParameters();

		void resetFocusState();

		void scheduleAutoFocus(int delay);

		void onFocusStart();

		void onFocusHidden();

		void onFocusStateChanged(int state);

		boolean isHdrSupported();
	}

	public static final int STATE_IDLE = 0;
	public static final int STATE_FOCUSING = 1;
	public static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
	public static final int STATE_SUCCESS = 3;
	public static final int STATE_FAIL = 4;

	private static final int RESET_TOUCH_FOCUS = 0;
	private static final int RESET_TOUCH_FOCUS_DELAY = 3000;

	private final String[] defaultFocusModes;

	private final Listener listener;

	private final Handler handler;

	private final Matrix matrix = new Matrix();

	private Camera.Parameters parameters;

	private FocusRenderer focusRenderer;

	private int state = STATE_IDLE;

	private boolean initialized;

	private boolean focusAreaSupported;

	private boolean meteringAreaSupported;

	private boolean locked;

	private boolean mirror;

	private boolean cameraCentered = true;

	private boolean touchFocusVisible = true;

	private int displayOrientation;

	private int previewWidth;

	private int previewHeight;

	private List<Camera.Area> focusAreas;

	private List<Camera.Area> meteringAreas;

	private String overrideFocusMode;

	public FocusOverlayManager(ComboPreferences preferences, String[] defaultFocusModes,
			Camera.Parameters parameters, Listener listener, boolean mirror, Looper looper, Context context) {
		this.defaultFocusModes = defaultFocusModes;
		this.listener = listener;
		this.mirror = mirror;
		handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == RESET_TOUCH_FOCUS) {
					cancelAutoFocus();
					FocusOverlayManager.this.listener.onFocusHidden();
				}
			}
		};
		setParameters(parameters);
	}

	public void setFocusRenderer(FocusRenderer renderer) {
		focusRenderer = renderer;
		initialized = renderer != null && previewWidth > 0;
	}

	public void setParameters(Camera.Parameters parameters) {
		if (parameters == null) {
			return;
		}
		this.parameters = parameters;
		focusAreaSupported = Util.isFocusAreaSupported(parameters);
		meteringAreaSupported = Util.isMeteringAreaSupported(parameters);
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
		updateMatrix();
	}

	public void setDisplayOrientation(int displayOrientation) {
		this.displayOrientation = displayOrientation;
		updateMatrix();
	}

	/**
	 * The size the preview is shown at, and the camera's preview size, which the area mapping
	 * does not need.
	 */
	public void setPreviewSize(int previewWidth, int previewHeight, int cameraWidth, int cameraHeight) {
		if (this.previewWidth != previewWidth || this.previewHeight != previewHeight) {
			this.previewWidth = previewWidth;
			this.previewHeight = previewHeight;
			updateMatrix();
		}
		initialized = focusRenderer != null && previewWidth > 0;
	}

	/**
	 * Maps view coordinates to the camera's focus coordinates, -1000 to 1000 on both axes.
	 */
	private void updateMatrix() {
		if (previewWidth == 0 || previewHeight == 0) {
			return;
		}
		Matrix toView = new Matrix();
		toView.setScale(mirror ? -1 : 1, 1);
		toView.postRotate(displayOrientation);
		toView.postScale(previewWidth / 2000f, previewHeight / 2000f);
		toView.postTranslate(previewWidth / 2f, previewHeight / 2f);
		toView.invert(matrix);
	}

	/**
	 * A picture is on screen instead of the camera while this is false; taps do not focus then.
	 */
	public void setCameraCentered(boolean centered) {
		cameraCentered = centered;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean getAeAwbLock() {
		return locked;
	}

	public boolean isFocusBlocked() {
		return focusRenderer != null && focusRenderer.isFocusBlocked();
	}

	public void setTouchFocusVisible(boolean visible) {
		touchFocusVisible = visible;
		if (focusRenderer != null) {
			focusRenderer.setShowFocusArea(visible);
		}
	}

	public int getCaptureFocusState() {
		return state;
	}

	public boolean isSnapPending() {
		return state == STATE_FOCUSING_SNAP_ON_FINISH;
	}

	public boolean isFocusCompleted() {
		return state == STATE_SUCCESS || state == STATE_FAIL;
	}

	/**
	 * Shoots at once unless a focus is under way; then the picture is taken when it ends.
	 */
	public void doSnap(boolean fromTouch) {
		if (!initialized || state == STATE_IDLE || state == STATE_SUCCESS || state == STATE_FAIL
				|| !needAutoFocusCall()) {
			capture();
		} else if (state == STATE_FOCUSING) {
			state = STATE_FOCUSING_SNAP_ON_FINISH;
			listener.onFocusStateChanged(state);
		}
	}

	private void capture() {
		if (listener.capture()) {
			state = STATE_IDLE;
			handler.removeMessages(RESET_TOUCH_FOCUS);
		}
	}

	public void onAutoFocus(boolean focused, boolean shutterButtonPressed) {
		if (state == STATE_FOCUSING_SNAP_ON_FINISH) {
			state = focused ? STATE_SUCCESS : STATE_FAIL;
			updateFocusUI();
			capture();
		} else if (state == STATE_FOCUSING) {
			state = focused ? STATE_SUCCESS : STATE_FAIL;
			updateFocusUI();
			if (focusAreas != null) {
				handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
			}
			if (shutterButtonPressed) {
				locked = true;
				listener.setFocusParameters();
			}
		}
		listener.onFocusStateChanged(state);
	}

	/**
	 * Continuous focus moving on its own shows the ring while it hunts.
	 */
	public void onAutoFocusMoving(boolean moving) {
		if (focusRenderer == null || state != STATE_IDLE || focusAreas != null) {
			return;
		}
		if (moving) {
			focusRenderer.showStart();
		} else {
			focusRenderer.showSuccess();
		}
	}

	public void onSingleTapUp(int x, int y, int offsetX, int offsetY) {
		if (!initialized || !cameraCentered || state == STATE_FOCUSING_SNAP_ON_FINISH) {
			return;
		}
		if (focusAreas != null && (state == STATE_FOCUSING || state == STATE_SUCCESS || state == STATE_FAIL)) {
			cancelAutoFocus();
		}
		int px = x - offsetX;
		int py = y - offsetY;
		int size = Math.min(previewWidth, previewHeight) / 8;
		if (focusAreaSupported) {
			focusAreas = new ArrayList<Camera.Area>();
			focusAreas.add(new Camera.Area(tapArea(size, px, py), 1));
		}
		if (meteringAreaSupported) {
			meteringAreas = new ArrayList<Camera.Area>();
			meteringAreas.add(new Camera.Area(tapArea(size * 3 / 2, px, py), 1));
		}
		if (focusRenderer != null) {
			focusRenderer.setFocus(x, y);
		}
		listener.onFocusStart();
		listener.setFocusParameters();
		if (focusAreaSupported) {
			autoFocus();
		} else {
			updateFocusUI();
			handler.removeMessages(RESET_TOUCH_FOCUS);
			handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
		}
	}

	private Rect tapArea(int size, int x, int y) {
		int left = clamp(x - size / 2, 0, previewWidth - size);
		int top = clamp(y - size / 2, 0, previewHeight - size);
		RectF rect = new RectF(left, top, left + size, top + size);
		matrix.mapRect(rect);
		Rect result = new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right),
				Math.round(rect.bottom));
		result.intersect(-1000, -1000, 1000, 1000);
		return result;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private void autoFocus() {
		listener.autoFocus();
		state = STATE_FOCUSING;
		updateFocusUI();
		handler.removeMessages(RESET_TOUCH_FOCUS);
	}

	private void cancelAutoFocus() {
		resetTouchFocus();
		listener.cancelAutoFocus();
		state = STATE_IDLE;
		updateFocusUI();
		handler.removeMessages(RESET_TOUCH_FOCUS);
	}

	private void updateFocusUI() {
		if (focusRenderer == null || !touchFocusVisible) {
			return;
		}
		if (state == STATE_FOCUSING || state == STATE_FOCUSING_SNAP_ON_FINISH) {
			focusRenderer.showStart();
		} else if (state == STATE_SUCCESS) {
			focusRenderer.showSuccess();
		} else if (state == STATE_FAIL) {
			focusRenderer.showFail();
		} else {
			focusRenderer.clear();
		}
	}

	/**
	 * The focus state goes back to idle; with cancel the camera also drops its focus.
	 */
	public void resetAutoFocus(boolean cancel) {
		if (cancel) {
			listener.cancelAutoFocus();
		}
		state = STATE_IDLE;
		updateFocusUI();
	}

	public void resetTouchFocus() {
		if (!initialized) {
			return;
		}
		focusAreas = null;
		meteringAreas = null;
		if (focusRenderer != null) {
			focusRenderer.clear();
		}
	}

	public void scheduleFocusReset(int delay) {
		handler.removeMessages(RESET_TOUCH_FOCUS);
		handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, delay);
	}

	public void removeMessages() {
		handler.removeMessages(RESET_TOUCH_FOCUS);
	}

	public void onPreviewStarted() {
		state = STATE_IDLE;
	}

	public void onPreviewStopped() {
		state = STATE_IDLE;
		resetTouchFocus();
		updateFocusUI();
	}

	public void onCameraReleased() {
		onPreviewStopped();
	}

	public void overrideFocusMode(String focusMode) {
		overrideFocusMode = focusMode;
	}

	/**
	 * An overridden mode wins; a tapped spot needs auto focus; otherwise the first of the
	 * default modes the camera supports, or auto.
	 */
	public String getFocusMode() {
		if (overrideFocusMode != null) {
			return overrideFocusMode;
		}
		List<String> supported = parameters != null ? parameters.getSupportedFocusModes() : null;
		String focusMode;
		if (focusAreaSupported && focusAreas != null) {
			focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
		} else {
			focusMode = null;
			if (defaultFocusModes != null) {
				for (String mode : defaultFocusModes) {
					if (Util.isSupported(mode, supported)) {
						focusMode = mode;
						break;
					}
				}
			}
		}
		if (!Util.isSupported(focusMode, supported)) {
			focusMode = Util.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, supported)
					? Camera.Parameters.FOCUS_MODE_AUTO : parameters != null ? parameters.getFocusMode() : null;
		}
		return focusMode;
	}

	public List<Camera.Area> getFocusAreas() {
		return focusAreas;
	}

	public List<Camera.Area> getMeteringAreas() {
		return meteringAreas;
	}

	private boolean needAutoFocusCall() {
		String mode = getFocusMode();
		return !(Camera.Parameters.FOCUS_MODE_INFINITY.equals(mode) || Camera.Parameters.FOCUS_MODE_FIXED.equals(mode)
				|| Camera.Parameters.FOCUS_MODE_EDOF.equals(mode));
	}
}
