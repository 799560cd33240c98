package com.android.camera;

import com.android.camera.ui.PreviewSurfaceView;
import com.tencent.mojime.R;

/**
 * The photo module on a plain preview surface.
 */
public class PhotoModule2_3 extends PhotoModule {
	@Override
	int getLayoutId() {
		return R.layout.photo_module;
	}

	/**
	 * The preview surface comes with the layout; the module hears when it is ready.
	 */
	@Override
	void initPreviewLayout() {
		super.initPreviewLayout();
		previewSurface = (PreviewSurfaceView) rootView.findViewById(R.id.preview_surface);
		previewSurface.getHolder().addCallback(this);
	}

	@Override
	void onPreviewStarted() {
		activity.onPreviewStarted();
	}

	@Override
	void onPreviewStopped() {
		activity.onPreviewStopped();
	}

	/**
	 * Saves the choice and applies it as any other setting change.
	 */
	@Override
	void applyHdrSetting(boolean enabled) {
		preferences.edit().putString("pref_camera_hdr_key",
				activity.getString(enabled ? R.string.setting_on_value : R.string.setting_off_value)).apply();
		onPreferenceChanged();
	}
}
