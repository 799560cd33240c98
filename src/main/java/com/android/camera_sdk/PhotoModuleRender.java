/*
 * CameraGLView implements Listener, passes itself to setPhotoModuleRenderListener, and hands
 * snapshot and filtered bitmaps on to its FaceListener.
 */
package com.android.camera_sdk;

import android.graphics.Bitmap;

/**
 * A preview renderer that can also filter photos and take snapshots of what it shows.
 */
public interface PhotoModuleRender {
	void filterJpeg(byte[] data);

	void filterBitmap(Bitmap src);

	void snapShot();

	void setPhotoModuleRenderListener(Listener listener);

	public interface Listener {
		void onFpsChanged(int fps);

		void onSnapshot(Bitmap bitmap);

		void onBitmapFiltered(Bitmap bitmap);
	}
}
