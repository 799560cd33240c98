package com.tencent.gallery.config;

import android.os.Build;

/**
 * What the camera screens may use on this system.
 */
public class CameraModeConfig {
	public static final boolean HAS_CAMERA_INFO = Build.VERSION.SDK_INT >= 9;

	public static final boolean HAS_FACE_DETECTION = Build.VERSION.SDK_INT >= 14;

	public static final boolean HAS_AUTO_FOCUS_MOVE_CALLBACK = Build.VERSION.SDK_INT >= 16;

	/**
	 * The preview is drawn by the module's own views, not through a gallery screen nail.
	 */
	public static final boolean USE_SCREEN_NAIL = false;

	public static boolean filterSupported = true;

	/**
	 * Back leaves the camera as the system would; otherwise the screen finishes with a cancel
	 * result.
	 */
	public static boolean useSystemBack = false;

	/**
	 * Picks PhotoModule4_0 over PhotoModule2_3.
	 */
	public static boolean useNewCamera = Build.VERSION.SDK_INT >= 14;
}
