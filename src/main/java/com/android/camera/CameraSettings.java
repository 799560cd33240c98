package com.android.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.camera_sdk.CameraDeviceManager;

/**
 * Reading and writing the camera settings kept in ComboPreferences.
 */
public class CameraSettings {
	public static final String KEY_VERSION = "pref_version_key";
	public static final String KEY_LOCAL_VERSION = "pref_local_version_key";
	public static final String KEY_CAMERA_ID = "pref_camera_id_key";
	public static final String KEY_RECORD_LOCATION = "pref_camera_recordlocation_key";
	public static final String KEY_EXPOSURE = "pref_camera_exposure_key";

	public static final int CURRENT_VERSION = 1;
	public static final int CURRENT_LOCAL_VERSION = 1;

	/**
	 * Brings the shared settings to the current version. A stored camera id that this device
	 * does not have, such as one restored from another phone, goes back to camera 0.
	 */
	public static void upgradeGlobalPreferences(Context context, SharedPreferences pref) {
		SharedPreferences.Editor editor = pref.edit();
		int cameraId = readPreferredCameraId(pref);
		if (cameraId != 0 && cameraId >= CameraDeviceManager.getInstance().getNumberOfCameras()) {
			editor.putString(KEY_CAMERA_ID, "0");
		}
		editor.putInt(KEY_VERSION, CURRENT_VERSION);
		editor.apply();
	}

	public static void upgradeLocalPreferences(SharedPreferences pref) {
		if (pref.getInt(KEY_LOCAL_VERSION, 0) != CURRENT_LOCAL_VERSION) {
			pref.edit().putInt(KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION).apply();
		}
	}

	public static int readPreferredCameraId(SharedPreferences pref) {
		try {
			return Integer.parseInt(pref.getString(KEY_CAMERA_ID, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void writePreferredCameraId(SharedPreferences pref, int cameraId) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_CAMERA_ID, Integer.toString(cameraId));
		editor.apply();
	}

	/**
	 * The saved exposure compensation step; 0 when none or no number is stored.
	 */
	public static int readExposure(ComboPreferences preferences) {
		try {
			return Integer.parseInt(preferences.getString(KEY_EXPOSURE, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void applyEditor(SharedPreferences.Editor editor) {
		editor.apply();
	}

	/**
	 * Whether the camera last chosen, and so the one the camera opens on, is the front camera.
	 */
	public static boolean isFrontCameraDefault(Context context) {
		SharedPreferences pref = context.getSharedPreferences(ComboPreferences.getGlobalName(context),
				Context.MODE_PRIVATE);
		int frontId = CameraDeviceManager.getInstance().getFrontCameraId();
		return frontId != -1 && readPreferredCameraId(pref) == frontId;
	}
}
