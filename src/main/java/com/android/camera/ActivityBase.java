package com.android.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mojime.R;

/**
 * Base of the camera screens: the hooks the camera module and the screens share, the preview
 * screen nail and the storage check on resume.
 */
public class ActivityBase extends FragmentActivity implements View.OnLayoutChangeListener, CameraScreenNail.Listener {
	/**
	 * The pane the camera content is laid out in.
	 */
	public static class CameraAppView extends FrameLayout {
		public CameraAppView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/** Called from the camera threads too, so the layout is asked for on the UI thread. */
		public void requestLayoutContentPane() {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	public static int screenWidth;

	/**
	 * Set when the user left the camera for another app; the camera may then stay open a moment
	 * for a quick return.
	 */
	private static boolean pendingRelease;

	public CameraScreenNail screenNail;

	public boolean previewReady;

	protected int screenHeight;

	protected boolean paused;

	protected boolean cameraAppViewShown = true;

	public static boolean hasPendingRelease() {
		return pendingRelease;
	}

	public static void clearPendingRelease() {
		pendingRelease = false;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		pendingRelease = true;
	}

	public boolean isCameraReleaseDeferred() {
		return !isFinishing();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		installIntentFilter();
		if (updateStorageHintOnResume()) {
			Storage.checkStorage();
		}
		updateCameraAppView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	public void createCameraScreenNail(boolean getPictures) {
		screenNail = new CameraScreenNail(this);
	}

	public void reuseCameraScreenNail(boolean getPictures) {
		if (screenNail == null) {
			createCameraScreenNail(getPictures);
		}
	}

	/**
	 * The camera view fills the screen; no picture strip shares it.
	 */
	public boolean isFullScreen() {
		return true;
	}

	public CameraAppView getCameraAppView() {
		View view = findViewById(R.id.camera_app_root);
		return view instanceof CameraAppView ? (CameraAppView) view : null;
	}

	public void setResultEx(int resultCode) {
		setResult(resultCode);
	}

	public void setResultEx(int resultCode, android.content.Intent data) {
		setResult(resultCode, data);
	}

	public long getAvailableSpace() {
		return Storage.getLastAvailableSpace();
	}

	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (screenNail != null) {
			screenNail.setTopMargin(top);
		}
	}

	@Override
	public void onPreviewTextureCopied() {
	}

	public void onCaptureTextureCopied() {
	}

	public void onPreviewDisplayed() {
	}

	protected void installIntentFilter() {
	}

	protected boolean updateStorageHintOnResume() {
		return true;
	}

	public void updateCameraAppView() {
	}

	public boolean isCameraAppViewShown() {
		return cameraAppViewShown;
	}

	public boolean isModuleIndexTwo() {
		return false;
	}

	protected void onFullScreenChanged(boolean full) {
	}

	protected void onSingleTapUp(View view, int x, int y) {
	}

	protected void onPictureCentered() {
	}

	protected void onCameraCentered() {
	}

	/**
	 * Keeps the window background while the screen is away: clear lets it go, restore puts it
	 * back.
	 */
	public class BackgroundManager {
		private Drawable saved;

		public void clear() {
			saved = getWindow().getDecorView().getBackground();
			getWindow().setBackgroundDrawable(null);
		}

		public void restore() {
			if (saved != null) {
				getWindow().setBackgroundDrawable(saved);
				saved = null;
			}
		}
	}

	private final BackgroundManager backgroundManager = new BackgroundManager();

	public BackgroundManager getBackgroundManager() {
		return backgroundManager;
	}
}
