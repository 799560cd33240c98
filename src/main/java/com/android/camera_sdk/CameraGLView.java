/*
 * Registers itself as the render listener of its GLCameraPreview base and passes snapshots,
 * filtered bitmaps and every touch on to one FaceListener; with none set, they are dropped.
 */
package com.android.camera_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garbelix.camera_sdk.GLCameraPreview;

/**
 * The filtered GL preview as the photo module sees it: snapshots and filtered captures come
 * back to the module's FaceListener.
 */
public class CameraGLView extends GLCameraPreview implements PhotoModuleRender.Listener {
	public interface FaceListener {
		void onSnapshotTaken(Bitmap bitmap);

		void onCaptureResult(Bitmap bitmap);

		void onCartoonTouch(MotionEvent ev);

		void onCartoonTimeout();
	}

	private FaceListener faceListener;

	public CameraGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPhotoModuleRenderListener(this);
	}

	public void setFaceListener(FaceListener listener) {
		faceListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (faceListener != null) {
			// Forwarded before the base class sees the event, whatever the base returns.
			faceListener.onCartoonTouch(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Frame rate reports are ignored.
	 */
	@Override
	public void onFpsChanged(int fps) {
	}

	@Override
	public void onSnapshot(Bitmap bitmap) {
		if (faceListener != null) {
			faceListener.onSnapshotTaken(bitmap);
		}
	}

	@Override
	public void onBitmapFiltered(Bitmap bitmap) {
		if (faceListener != null) {
			faceListener.onCaptureResult(bitmap);
		}
	}
}
