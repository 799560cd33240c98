/*
 * Reads every camera's info once in a lazily made singleton and records the first back-facing and
 * first front-facing id. open hands out one CameraProxy at a time, reusing it for the same id and
 * releasing it for another. scheduleRelease leaves a camera open for a while on the main thread's
 * queue, and open or releaseCamera cancels that pending release.
 */
package com.android.camera_sdk;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * The cameras of the device and the one that is open. At most one camera is open at a time.
 */
public class CameraDeviceManager {
	private static CameraDeviceManager instance;

	private final Camera.CameraInfo[] cameraInfos;

	private int backCameraId = -1;

	private int frontCameraId = -1;

	private CameraHolder.CameraProxy openCamera;

	/**
	 * Tied to the main looper, so the delayed release runs on the main thread whichever thread
	 * scheduled it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable releaseTask = new Runnable() {
		@Override
		public void run() {
			releaseCamera();
		}
	};

	public static synchronized CameraDeviceManager getInstance() {
		if (instance == null) {
			instance = new CameraDeviceManager();
		}
		return instance;
	}

	/**
	 * The first back-facing and the first front-facing camera are the ones the screens switch
	 * between.
	 */
	private CameraDeviceManager() {
		int count = Camera.getNumberOfCameras();
		cameraInfos = new Camera.CameraInfo[count];
		for (int i = 0; i < count; i++) {
			cameraInfos[i] = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfos[i]);
			// An id stays -1 when no camera faces that way.
			if (backCameraId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = i;
			} else if (frontCameraId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraId = i;
			}
		}
	}

	public int getNumberOfCameras() {
		return cameraInfos.length;
	}

	public Camera.CameraInfo[] getCameraInfos() {
		return cameraInfos;
	}

	public int getBackCameraId() {
		return backCameraId;
	}

	public int getFrontCameraId() {
		return frontCameraId;
	}

	/**
	 * The front camera is the one whose pictures are mirrored and that has no flash.
	 */
	public static boolean isSpecialCamera(int cameraId) {
		return cameraId == getInstance().getFrontCameraId();
	}

	/**
	 * A camera still held for a release that has not run yet is used again; any other open camera
	 * is released first.
	 */
	public synchronized CameraHolder.CameraProxy open(int cameraId) throws CameraHardwareException {
		// Stops a pending release from closing the camera that is about to be handed back.
		handler.removeCallbacks(releaseTask);
		if (openCamera != null) {
			if (openCamera.getCameraId() == cameraId) {
				return openCamera;
			}
			releaseCamera();
		}
		try {
			openCamera = new CameraHolder.CameraProxy(Camera.open(cameraId), cameraId);
		} catch (RuntimeException e) {
			throw new CameraHardwareException(e);
		}
		return openCamera;
	}

	public synchronized void releaseCamera() {
		handler.removeCallbacks(releaseTask);
		if (openCamera != null) {
			openCamera.release();
			openCamera = null;
		}
	}

	/**
	 * The camera stays open for the delay, so a screen that comes back at once finds it open.
	 */
	public void scheduleRelease(int delayMs) {
		handler.removeCallbacks(releaseTask);
		// Calling again restarts the delay, so only the last call's delay counts.
		handler.postDelayed(releaseTask, delayMs);
	}
}
