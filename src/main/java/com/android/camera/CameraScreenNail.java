package com.android.camera;

/**
 * The preview picture as the activity frames it: where it sits, how it is turned, and the copy
 * of it kept while the camera switches.
 */
public class CameraScreenNail {
	public interface Listener {
		void onPreviewTextureCopied();
	}

	private final Listener listener;

	private boolean snapshotMode;

	private boolean fullScreen = true;

	private int displayRotation;

	private int topMargin;

	private boolean switching;

	public CameraScreenNail(Listener listener) {
		this.listener = listener;
	}

	public void setSnapshotMode(boolean snapshotMode) {
		this.snapshotMode = snapshotMode;
	}

	public void setDisplayRotation(int rotation) {
		displayRotation = rotation;
	}

	public void setFullScreen(boolean full) {
		fullScreen = full;
	}

	public void setTopMargin(int margin) {
		topMargin = margin;
	}

	/**
	 * The last preview frame is kept on screen while the camera switches; the listener hears
	 * when it is held.
	 */
	public void copyTexture() {
		switching = true;
		listener.onPreviewTextureCopied();
	}

	/**
	 * The held frame gives way to the new camera's preview.
	 */
	public void animateSwitchCamera() {
		switching = false;
	}
}
