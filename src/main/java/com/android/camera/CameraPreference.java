package com.android.camera;

/**
 * The camera settings' callbacks to the module.
 */
public class CameraPreference {
	public interface OnPreferenceChangedListener {
		void onPreferenceChanged();

		void onRestorePreferences();

		void onOverriddenPreferenceClicked();

		void onCameraPicked(int cameraId);
	}
}
