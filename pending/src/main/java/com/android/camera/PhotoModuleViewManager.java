package com.android.camera;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.tencent.camera.BottomBarSlider;
import com.tencent.ibg.camera.ui.activity.BaseCameraActivity;
import com.tencent.mojime.R;

/**
 * The photo module's controls around the preview: the bottom bar and its slider, the screen
 * settings panel and the cartoon overlay.
 */
public class PhotoModuleViewManager implements BottomBarSlider.BottomBarHost {
	/**
	 * The animated overlay of the cartoon mode.
	 */
	public static class CartoonView extends ImageView {
		public CartoonView(Context context) {
			super(context);
		}

		public void stopCartoom() {
			clearAnimation();
		}
	}

	private BaseCameraActivity activity;

	private final View rootView;

	private final View coverLayout;

	private final CartoonView cartoonView;

	private View bottomBar;

	private View bottomBarContent;

	private View screenSettingView;

	private BottomBarSlider slider;

	private boolean imageCaptureMode;

	public PhotoModuleViewManager(BaseCameraActivity activity, PhotoModule module, View rootView, View coverLayout) {
		this.activity = activity;
		this.rootView = rootView;
		this.coverLayout = coverLayout;
		cartoonView = new CartoonView(activity);
		cartoonView.setVisibility(View.GONE);
	}

	public void initViews() {
		bottomBar = activity.findViewById(R.id.camera_bottom_bar);
		bottomBarContent = activity.findViewById(R.id.camera_bottom_bar_content);
		screenSettingView = rootView.findViewById(R.id.screen_setting_view);
	}

	public void initBottomBar() {
		slider = new BottomBarSlider(activity);
		slider.setCallback(this);
	}

	/**
	 * Another app asked for a picture: the bottom bar offers no slide then.
	 */
	public void setImageCaptureMode(boolean imageCaptureMode) {
		this.imageCaptureMode = imageCaptureMode;
	}

	public BottomBarSlider getSlider() {
		return imageCaptureMode ? null : slider;
	}

	public boolean isSliderExpanded() {
		return slider != null && slider.isBarVisible();
	}

	public CartoonView getCartoonView() {
		return cartoonView;
	}

	@Override
	public View getBottomBar() {
		return bottomBar;
	}

	public View getBottomBarContent() {
		return bottomBarContent;
	}

	@Override
	public View getCoverLayout() {
		return coverLayout;
	}

	public View getFrameView() {
		return rootView.findViewById(R.id.frame);
	}

	public View getScreenSettingView() {
		return screenSettingView;
	}

	public void showScreenSettings() {
		if (screenSettingView != null) {
			screenSettingView.bringToFront();
		}
	}

	/**
	 * Settings were reset: an open screen settings panel closes.
	 */
	public void refreshSettings() {
		closePopup(null, false);
	}

	/**
	 * Closes the screen settings panel unless it is the view to keep. True when a panel was
	 * closed, so a back press ends there.
	 */
	public boolean closePopup(View keep, boolean fromBackKey) {
		if (screenSettingView != null && screenSettingView != keep
				&& screenSettingView.getVisibility() == View.VISIBLE) {
			screenSettingView.setVisibility(View.GONE);
			if (activity.getTopBar() != null) {
				activity.getTopBar().setVisibility(View.VISIBLE);
			}
			return true;
		}
		return false;
	}

	/**
	 * This screen shows no picture size control.
	 */
	public void updatePictureSizeUi() {
	}

	public void onCameraReady() {
		if (bottomBar != null) {
			bottomBar.setEnabled(true);
		}
		activity.onCameraReady();
	}

	/**
	 * The screen is no longer seen: the cartoon stops and open panels close.
	 */
	public void onStop() {
		cartoonView.stopCartoom();
		closePopup(null, false);
	}

	/**
	 * The screen starts over for a new request: panels close and the cartoon hides.
	 */
	public void reset() {
		closePopup(null, false);
		cartoonView.setVisibility(View.GONE);
	}

	public void destroy() {
		slider = null;
		activity = null;
	}

	@Override
	public void onSlideReset() {
	}

	@Override
	public void onSlideHidden() {
	}

	@Override
	public void onSlideShow() {
	}

	@Override
	public void onSlideUpdate() {
	}
}
