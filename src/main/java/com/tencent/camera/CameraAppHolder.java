/*
 * Loads the camera screen's settings into one shared map and builds the list of back camera
 * picture sizes that match the screen's shape. The first getInstance call reads the preferences
 * through the static context, so the context has to be set first or every setting takes its
 * default until reload runs again. setSupportedPictureSizes must be called before
 * initPictureSizes, which replaces the public pictureSizes list on each call.
 */
package com.tencent.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera screen's settings, read from the app's default preferences, and the picture sizes
 * the back camera offers.
 */
public class CameraAppHolder {
	/**
	 * Preference keys. reload stores each value in the map under the same key, so get takes these
	 * constants.
	 */
	public static final String KEY_SENSOR_FOCUS = "camera_sensor_focus";
	public static final String KEY_HDR = "camera_hdr";
	public static final String KEY_SETTINGS_STATE = "camera_settings_state";
	public static final String KEY_CARTOON_MODE = "camera_cartoon_mode";
	public static final String KEY_PICTURE_SIZE_INDEX = "camera_picture_size_index";
	public static final String KEY_FRONT_SCREEN = "camera_front_screen";
	public static final String KEY_BACK_SCREEN = "camera_back_screen";

	/**
	 * The application context, set when the app or the camera starts.
	 */
	public static Context context;

	/**
	 * Back camera picture sizes in the screen's shape, largest first.
	 */
	public static List<Camera.Size> pictureSizes = new ArrayList<Camera.Size>();

	/**
	 * Stays null until the setter runs; initPictureSizes then gives an empty list.
	 */
	private static List<Camera.Size> supportedPictureSizes;

	private static List<Camera.Size> supportedPreviewSizes;

	private static CameraAppHolder instance;

	/**
	 * Boolean or Integer values filled by reload. Callers cast the result of get by key.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Only the first call runs reload. Later calls return the same instance with the settings as
	 * they were then read.
	 */
	public static synchronized CameraAppHolder getInstance() {
		if (instance == null) {
			instance = new CameraAppHolder();
			instance.reload();
		}
		return instance;
	}

	public static void setSupportedPictureSizes(List<Camera.Size> sizes) {
		supportedPictureSizes = sizes;
	}

	public static void setSupportedPreviewSizes(List<Camera.Size> sizes) {
		supportedPreviewSizes = sizes;
	}

	/**
	 * Reads the settings again; an unset one keeps its default.
	 */
	public synchronized void reload() {
		// With no context, prefs is null and every line below stores its default: sensor focus
		// true, the other flags false, the ints 0.
		SharedPreferences prefs = context != null ? PreferenceManager.getDefaultSharedPreferences(context) : null;
		// The "prefs == null ||" form makes sensor focus default to true, while the "!= null &&"
		// lines below default to false.
		values.put(KEY_SENSOR_FOCUS, prefs == null || prefs.getBoolean(KEY_SENSOR_FOCUS, true));
		values.put(KEY_HDR, prefs != null && prefs.getBoolean(KEY_HDR, false));
		values.put(KEY_SETTINGS_STATE, prefs != null && prefs.getBoolean(KEY_SETTINGS_STATE, false));
		values.put(KEY_CARTOON_MODE, prefs == null ? 0 : prefs.getInt(KEY_CARTOON_MODE, 0));
		values.put(KEY_PICTURE_SIZE_INDEX, prefs == null ? 0 : prefs.getInt(KEY_PICTURE_SIZE_INDEX, 0));
		values.put(KEY_FRONT_SCREEN, prefs == null ? 0 : prefs.getInt(KEY_FRONT_SCREEN, 0));
		values.put(KEY_BACK_SCREEN, prefs == null ? 0 : prefs.getInt(KEY_BACK_SCREEN, 0));
	}

	public synchronized Object get(String key) {
		return values.get(key);
	}

	/**
	 * Keeps the supported picture sizes whose shape matches the requested width over height, or
	 * the screen's when no ratio is asked for, within one percent. For a 1080x1920 screen, 4:3
	 * sizes are dropped and 16:9 sizes such as 1920x1080 kept.
	 */
	public void initPictureSizes(int screenWidth, int screenHeight, float pictureRatio) {
		List<Camera.Size> sizes = new ArrayList<Camera.Size>();
		if (supportedPictureSizes != null && screenWidth > 0 && screenHeight > 0) {
			// Example: a 1080x1920 screen gives 0.5625, which is turned into 1.778. The tolerance
			// is then about 0.0178, so 1920x1080 (1.778) is kept and 1600x1200 (1.333) is dropped.
			double wanted = pictureRatio != 0 ? pictureRatio : (double) screenWidth / screenHeight;
			if (wanted < 1) {
				wanted = 1 / wanted;
			}
			for (Camera.Size size : supportedPictureSizes) {
				// Long side over short side, so a size's ratio is at least 1 whichever way round
				// the camera reports it, matching the inverted wanted value.
				double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
				if (Math.abs(ratio - wanted) < wanted * 0.01) {
					sizes.add(size);
				}
			}
			Collections.sort(sizes, new Comparator<Camera.Size>() {
				@Override
				public int compare(Camera.Size a, Camera.Size b) {
					// Products are taken as long so large sizes cannot overflow. Comparing b to a
					// sorts by pixel count, largest first.
					return Long.compare((long) b.width * b.height, (long) a.width * a.height);
				}
			});
		}
		// A fresh list is assigned, even when it is empty because no sizes were set or the screen
		// size was not positive.
		pictureSizes = sizes;
	}
}
