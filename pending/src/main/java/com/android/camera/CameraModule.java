package com.android.camera;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ibg.camera.ui.activity.BaseCameraActivity;

/**
 * What a camera screen asks of the module that runs the camera: its lifecycle, input, and the
 * face and orientation work.
 */
public interface CameraModule {
	void init(BaseCameraActivity activity, View rootView, boolean reuseScreenNail);

	void onResumeBeforeSuper();

	void onResumeAfterSuper();

	void onPauseBeforeSuper();

	void onPauseAfterSuper();

	void onConfigurationChanged(Configuration config);

	void onStop();

	void onDestroy();

	void installIntentFilter();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	boolean onBackPressed();

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);

	boolean dispatchTouchEvent(MotionEvent ev);

	void onSingleTapUp(View view, int x, int y);

	void onPreviewTextureCopied();

	void onCaptureTextureCopied();

	void onUserInteraction();

	boolean updateStorageHintOnResume();

	void updateCameraAppView();

	boolean needsSwitcher();

	void onOrientationChanged(int orientation);

	void onShowSwitcherPopup();

	void onSwitchCamera();

	void onFullScreenChanged(boolean full);

	void onPictureCentered();

	void onCameraCentered();

	boolean isFrontCamera();

	void rotateCamera(int cameraRotation);

	void toggleFaceDetector(boolean enabled);

	void faceAnalysis(Bitmap originBitmap, float facePicScale);

	void faceCosmetic(Bitmap originBitmap, float facePicScale, int degreeInt);

	void onWatermarkChanged(boolean changed);

	void onWatermarkReady();
}
