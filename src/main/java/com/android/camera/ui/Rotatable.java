/*
 * RotateImageView implements this and reads the orientation in degrees.
 */
package com.android.camera.ui;

/**
 * A view that turns its content to follow the device orientation.
 */
public interface Rotatable {
	void setOrientation(int orientation, boolean animation);
}
