package com.android.camera;

import com.android.camera_sdk.CameraGLView;
import com.tencent.mojime.R;

/**
 * The photo module with the filtered GL view of the screen: snapshots and filtered captures go
 * through it.
 */
public class PhotoModule4_0 extends PhotoModule2_3 {
	@Override
	void initPreviewLayout() {
		super.initPreviewLayout();
		cameraDevice = (CameraGLView) activity.findViewById(R.id.gl_preview);
		if (cameraDevice != null) {
			cameraDevice.setFaceListener(this);
			cameraDevice.setFilter(filter);
		}
	}
}
