/*
 * Reads the record-location choice from shared preferences; a missing key reads as "none", so an
 * absent choice is neither set nor on.
 */
package com.android.camera;

import android.content.ContentResolver;
import android.content.SharedPreferences;

/**
 * Whether photos get the place they were taken: "on", "off", or "none" until the user chose.
 */
public class RecordLocationPreference {
	public static final String VALUE_NONE = "none";
	public static final String VALUE_ON = "on";

	public static boolean isSet(SharedPreferences pref) {
		// "off" and any stored value other than "none" count as set.
		return !VALUE_NONE.equals(pref.getString(CameraSettings.KEY_RECORD_LOCATION, VALUE_NONE));
	}

	/**
	 * The location is recorded only when the user turned it on.
	 */
	public static boolean applyRecordLocation(SharedPreferences pref, ContentResolver resolver) {
		return VALUE_ON.equals(pref.getString(CameraSettings.KEY_RECORD_LOCATION, VALUE_NONE));
	}
}
