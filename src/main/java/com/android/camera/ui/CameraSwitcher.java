/*
 * Holds only a listener type, given the picked camera id or told before the popup shows.
 */
package com.android.camera.ui;

/**
 * The camera chooser's callbacks: a camera was picked, or the chooser is about to open.
 */
public class CameraSwitcher {
	public interface CameraSwitchListener {
		void onCameraSelected(int cameraId);

		void onShowSwitcherPopup();
	}
}
