/*
 * Declares only an empty Listener interface; nothing here records locations.
 */
package com.android.camera;

/**
 * Where the camera hears about location recording.
 */
public class LocationManager {
	public interface Listener {
	}
}
