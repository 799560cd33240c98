/*
 * Only a container for CameraProxy, the thin wrapper that CameraDeviceManager creates for each
 * opened camera. Each method calls the android.hardware.Camera method of the same name on the
 * calling thread. The exception is startPreviewDeferred, which posts the start to the main queue;
 * stopPreview and release drop any such start still waiting.
 */
package com.android.camera_sdk;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera device as the modules drive it.
 */
public class CameraHolder {
	/**
	 * Whoever starts the preview.
	 */
	public interface PreviewListener {
	}

	/**
	 * One opened camera. Calls go straight to the device; a deferred preview start waits for the
	 * main thread to be free.
	 */
	public static class CameraProxy {
		private final Camera camera;

		private final int cameraId;

		/**
		 * One handler per proxy, so clearing its queue touches only this camera's deferred starts.
		 */
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		CameraProxy(Camera camera, int cameraId) {
			this.camera = camera;
			this.cameraId = cameraId;
		}

		/**
		 * Lets CameraDeviceManager.open tell whether the open camera is the one asked for.
		 */
		int getCameraId() {
			return cameraId;
		}

		public Camera getCamera() {
			return camera;
		}

		public Camera.Parameters getParameters() {
			return camera.getParameters();
		}

		public void setParameters(Camera.Parameters parameters) {
			camera.setParameters(parameters);
		}

		public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
			camera.setPreviewDisplay(holder);
		}

		public void startPreview(PreviewListener listener) {
			camera.startPreview();
		}

		public void startPreviewDeferred(PreviewListener listener) {
			// Runs after messages already queued on the main thread, so a call made from that
			// thread returns before the preview starts.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					camera.startPreview();
				}
			});
		}

		public void stopPreview() {
			// Clears every message on this handler first, so a pending deferred start cannot
			// restart the preview after this stop.
			mainHandler.removeCallbacksAndMessages(null);
			camera.stopPreview();
		}

		public void autoFocus(Camera.AutoFocusCallback callback) {
			camera.autoFocus(callback);
		}

		public void cancelAutoFocus() {
			camera.cancelAutoFocus();
		}

		public void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback) {
			camera.setAutoFocusMoveCallback(callback);
		}

		/**
		 * The camera state and focus state at the press are the caller's record of the shot; the
		 * device takes the picture the same way in every state.
		 */
		public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback postView, Camera.PictureCallback jpeg, int cameraState, int focusState) {
			camera.takePicture(shutter, raw, postView, jpeg);
		}

		public void setPreviewCallback(Camera.PreviewCallback callback) {
			camera.setPreviewCallback(callback);
		}

		public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
			camera.setPreviewCallbackWithBuffer(callback);
		}

		public void addCallbackBuffer(byte[] buffer) {
			// Buffers feed frames to a callback set with setPreviewCallbackWithBuffer; with none
			// queued, frames are not delivered.
			camera.addCallbackBuffer(buffer);
		}

		public void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
			camera.setZoomChangeListener(listener);
		}

		public void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
			camera.setFaceDetectionListener(listener);
		}

		public void setErrorCallback(Camera.ErrorCallback callback) {
			camera.setErrorCallback(callback);
		}

		void release() {
			// Same clearing as stopPreview, so no queued start reaches a released camera.
			mainHandler.removeCallbacksAndMessages(null);
			camera.release();
		}
	}
}
