/*
 * Feeds preview frames into the shared GL renderer at most once per draw. A frame that arrives
 * while a draw is still pending only asks for another render. Otherwise the frame marks the filter
 * busy, uploads the image on the GL thread and requests a draw. The pending flag is cleared at the
 * start of each draw.
 */
package com.garbelix.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.valtetor.filter.GLSLRender;
import com.valtetor.filter.QImage;
import com.valtetor.filter.LensFilter;
import com.garbelix.camera_sdk.GLCameraPreview;
import com.tencent.camera2.CameraFeatureManager;

import javax.microedition.khronos.opengles.GL10;

public class CameraPreview_23 extends GLCameraPreview {

	static {
		// Writes the base class's static delay, so it holds for every preview instance in the
		// process. With 7, the first seven draws after frames arrive clear to black.
		if (CameraFeatureManager.getInstance().needsDelayedPreview() || !CameraFeatureManager.getInstance().isPreviewReliable()) {
			SHOW_DELAY_COUNT = 7;
		}
	}

	public CameraPreview_23(Context context) {
		super(context);
	}

	public CameraPreview_23(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set by the frame callbacks on the camera thread and cleared by the GL thread, hence
	 * volatile.
	 */
	private volatile boolean mWillDrawing;

	public void onDrawFrame(GL10 gl) {
		mWillDrawing = false;
		super.onDrawFrame(gl);
	}

	public void onPreviewFrame(final QImage image, Camera camera) {
		if (mWillDrawing)
			requestRender();
		else if (mFilter != null) {
			mAcceptData = false;
			// The counter restarts only on the first frame after mHaveFrame was cleared, so the
			// show delay applies once per stream, not once per frame.
			if (!mHaveFrame) {
				mHaveFrameCount = 0;
			}
			mHaveFrame = true;
			queueEvent(new Runnable() {

				public void run() {
					GLSLRender.nativeTextImage(image);
				}
			});
			requestRender();
			mWillDrawing = true;
		}
	}

	public void onPreviewFrame(final byte[] data, int width, int height) {
		if (mWillDrawing)
			requestRender();
		else if (mFilter != null) {
			mAcceptData = false;
			if (!mHaveFrame) {
				mHaveFrameCount = 0;
			}
			mHaveFrame = true;
			queueEvent(new Runnable() {

				public void run() {
				}
			});
			requestRender();
			mWillDrawing = true;
		}
	}

	public boolean isNormalFilter() {
		// True only when a filter is set and it is a LensFilter.
		return mFilter!=null && mFilter instanceof LensFilter?true:false;
	}
}
