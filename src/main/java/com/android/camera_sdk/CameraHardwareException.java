/*
 * Checked wrapper for the RuntimeException that Camera.open throws inside
 * CameraDeviceManager.open.
 */
package com.android.camera_sdk;

/**
 * The camera device could not be opened.
 */
public class CameraHardwareException extends Exception {
	public CameraHardwareException(Throwable cause) {
		super(cause);
	}
}
