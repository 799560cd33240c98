/*
 * Checks that applying the front-filter rule to a 320x240 preview turns on CameraFeatureManager's
 * close-front-filter flag and stores that choice in shared preferences, so that loading the
 * preferences sets the flag again.
 */
package com.tencent.camera2;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraDeviceConfigTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private final CameraFeatureManager features = CameraFeatureManager.getInstance();

	/** A small preview closes the front filter; the decision saved to prefs comes back on the next start. */
	@Test
	public void savedDecisionIsLoadedBack() {
		features.setCloseFrontFilter(false);
		CameraDeviceConfig.applyFrontFilterRule(320, 240, context);
		assertTrue(features.isCloseFrontFilter());

		// The flag is cleared before the load, so only the value read back from the preferences
		// can make the next assertion pass.
		features.setCloseFrontFilter(false);
		CameraDeviceConfig.loadConfigFromPrefs(context);
		assertTrue(features.isCloseFrontFilter());
	}
}
