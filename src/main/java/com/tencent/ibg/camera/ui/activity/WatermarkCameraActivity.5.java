package com.tencent.ibg.camera.ui.activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.android.camera.PhotoModule;
import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.tencent.ibg.camera.ui.widget.WaterMarkListAdapter;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.mojime.R;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.mmreport.MMReportManager;
import java.util.ArrayList;

/**
 * Camera screen that overlays a watermark. It handles orientation layout, the network prompt and
 * pause/resume of the camera module.
 */
public class WatermarkCameraActivity extends BaseCameraActivity implements
		DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {
	private static final String TAG3 = "WatermarkCameraActivity";
	static Rect previewRect;

	private WaterMarkBtnSwitch watermarkSwitch;
	private ViewGroup flashContainer;
	private ViewGroup bottomContainer;
	private RotateImageView backButton;
	private AlertDialog networkDialog;
	int cameraOrientation;
	private NetworkReceiver networkReceiver;
	private IntentFilter receiverFilter;
	private Bitmap cachedBitmap = null;
	private LinearLayout bottomLayout;
	private boolean isDownStrategy;
	private WaterMarkListAdapter mWaterMarkAdapter;
	private int faceCosmeticLevel = 0;

	private boolean isCancelled = false;

	private boolean isLoadingData = false;

	private boolean isCameraReady = true;

	private volatile boolean isPlaceSelecting = false;
	private float facePicScale = 1f;
	private View coverView = null;

	private WatermarkShow watermarkRenderer = null;
	private int cameraStateType;
	public static int captureMode;
	public int orientation = 0;
	public int currentWatermarkIndex = 0;
	boolean gesturesFlipped = false;
	private long lastTimestamp;

	volatile boolean isChangingToPreview = false;
	private volatile boolean captureBusy;

	private RelativeLayout bottomBar;
	private RelativeLayout topBar;

	/**
	 * Listens for network changes. It only ever dismisses the no-network dialog once a connection
	 * exists and never shows it.
	 */
	class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext)) {
				if (networkDialog != null && networkDialog.isShowing()) {
					networkDialog.dismiss();
					// The field is cleared so the next showNetworkDialog call builds a new dialog.
					networkDialog = null;
				}
			}
		}
	}

	private void initSettingButton() {
		Log.d(TAG3, "initSettingBtn");
		initBackButton();
	}

	private void findFeedbackView() {
		bottomBar = (RelativeLayout) this.findViewById(R.id.feedback);
	}

	private void refreshWatermarkList() {
		if (mWaterMarkAdapter != null) {

			ArrayList<WatermarkTypeItem> items = DataManager.getInstance().getLocalWmTypes();

			// The names keep the order of the type items. An empty item list gives the adapter an
			// empty list.
			ArrayList<String> temp = new ArrayList<String>(items.size());
			for (int i = 0; i < items.size(); ++i) {
				temp.add(items.get(i).getName());
			}
			mWaterMarkAdapter.setItems(temp);
		}

	}

	/**
	 * The new orientation is stored first, because refreshTopBar and checkPreviewImageRotation2
	 * both read this.orientation.
	 */
	private void handleOrientationChanged(int orientation) {
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onOrientationChanged] old = " + this.orientation + ", new = " + orientation);
		this.orientation = orientation;
		this.flashModeView.updateCameraFlashIcon();

		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onOrientationChanged] mWatermarkShow.topSpaceHeight = "
				+ watermarkRenderer.mTopSpaceHeight);

		// The top bar is re-laid out only when the renderer reports no top space height.
		if (watermarkRenderer.mTopSpaceHeight <= 0)
			refreshTopBar();

		checkPreviewImageRotation2();

	}

	private void checkPreviewImageRotation2() {

		int degree = 0;
		long time = 0;

		time = System.currentTimeMillis();
		// Rotation and the renderer fields are updated only while the cover view is visible.
		// Otherwise this method changes nothing.
		if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
			com.tencent.zebra.util.log.FileLogger.debug(TAG3, "checkPreviewImageRotation(), [1], time cost = "
					+ (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			// The rotation direction depends on two tests. If the index equals the orientation, an
			// index of 90 rotates by +90 and any other index by -90. If they differ, the signs are
			// swapped.
			if (currentWatermarkIndex == orientation) {
				rotateBitmaps(currentWatermarkIndex == 90 ? 90 : -90);
				com.tencent.zebra.util.log.FileLogger.debug(TAG3, "checkPreviewImageRotation(), [2], time cost = "
						+ (System.currentTimeMillis() - time));
				time = System.currentTimeMillis();
			} else {
				rotateBitmaps(currentWatermarkIndex == 90 ? -90 : 90);
				com.tencent.zebra.util.log.FileLogger.debug(TAG3, "checkPreviewImageRotation(), [3], time cost = "
						+ (System.currentTimeMillis() - time));
				time = System.currentTimeMillis();
			}

			// Under the down strategy the per-camera capture rotation is ignored and degree stays
			// 0.
			if (!isDownStrategy) {
				if ((((PhotoModule) this.cameraModule).isFrontCamera()) == true) {
					degree = GlobalConfig.getCaptureFrontPhotoRotate();
					com.tencent.zebra.util.log.FileLogger.debug(TAG3, "PREVIEW FrontCamera ROTATE Degree = " + degree);
				} else {
					degree = GlobalConfig.getCaptureBackPhotoRotate();
					com.tencent.zebra.util.log.FileLogger.debug(TAG3, "PREVIEW BackCamera ROTATE Degree = " + degree);
				}
			} else
				degree = 0;

			com.tencent.zebra.util.log.FileLogger.debug(TAG3, "checkPreviewImageRotation(), [4], time cost = "
					+ (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			// While a capture is in progress the configured rotation is dropped, so only the
			// watermark index feeds mShotOrientate.
			degree = captureBusy ? 0 : degree;

			watermarkRenderer.mShotOrientation = orientation;
			// Worked example: a rotation degree of 90 and a watermark index of 90 give (90 + 90) %
			// 180 = 0, and degree 0 with index 90 gives 90. Java's % keeps the sign of the left
			// side, so a negative sum gives a negative result instead of wrapping into 0..179.
			watermarkRenderer.mShotOrientate = (degree + currentWatermarkIndex) % 180;
			watermarkRenderer.getViewPager().getAdapter().notifyDataSetChanged();
			com.tencent.zebra.util.log.FileLogger.debug(TAG3, "checkPreviewImageRotation(), [5], time cost = "
					+ (System.currentTimeMillis() - time));
		}
	}

	private void refreshTopBar() {
		int minHeight = (int) getResources().getDimension(R.dimen.camera_top_bar_min_height);
		if (topBar != null) {
			// Only 0, 180, 90 and 270 are handled. Any other value leaves the current layout
			// untouched.
			switch (orientation) {
			case 0:
			case 180:
				RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
				topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				// The same LayoutParams objects are changed on every orientation switch. Rules set
				// by the other branch have to be cleared with 0, or both alignments would apply at
				// once.
				topParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				topParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				topParams.height = minHeight;
				topParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				topBar.setLayoutParams(topParams);

				LinearLayout.LayoutParams modeParams = (LinearLayout.LayoutParams) this.flashModeView.getLayoutParams();
				this.flashModeView.setLayoutParams(modeParams);
				this.flashModeView.updateFlashBg(0);

				RelativeLayout.LayoutParams flashParams = (RelativeLayout.LayoutParams) flashContainer.getLayoutParams();
				flashParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				flashParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				flashParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				flashParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				((LinearLayout) flashContainer).setOrientation(LinearLayout.HORIZONTAL);
				flashContainer.setLayoutParams(flashParams);
				// The view is removed before it is added back at index 0, so it ends up as the
				// first child. Adding a view that still has a parent throws IllegalStateException.
				this.flashContainer.removeView(this.flashModeView);
				this.flashContainer.addView(this.flashModeView, 0);

				RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomContainer
						.getLayoutParams();
				bottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				bottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				bottomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				((LinearLayout) bottomContainer).setOrientation(LinearLayout.HORIZONTAL);
				bottomContainer.setLayoutParams(bottomParams);
				if (backButton != null) {
					backButton.setBackgroundResource(R.drawable.left_btn_bg);
				}

				break;
			case 90:
			case 270:
				RelativeLayout.LayoutParams topParams3 = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
				topParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				topParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				topParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				topParams3.width = minHeight;


				// Before the first layout pass the bottom view reports height 0. Measuring it with
				// UNSPECIFIED specs gives its natural height instead, so the top bar is never
				// sized to the full screen by mistake.
				int bh = bottomView.getHeight();
				if (bh == 0) {
					bottomView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					bh = bottomView.getMeasuredHeight();
				}
				AppLog.debug("dawn_test", "### bottomBar = " + bh);
				// The top bar fills the height the bottom view leaves free. For example,
				// screenHeight 1920 with bh 300 gives 1620.
				topParams3.height = screenHeight - bh;

				topBar.setLayoutParams(topParams3);
				AppLog.debug("MI", "freshTopBar_90 -- H = " + topParams3.height + "; W = " + topParams3.width);

				
				RelativeLayout.LayoutParams modeParams3 = (RelativeLayout.LayoutParams) this.flashModeView
						.getCurrentFlash().getLayoutParams();
				this.flashModeView.getCurrentFlash().setLayoutParams(modeParams3);
				this.flashModeView.updateFlashBg(90);

				RelativeLayout.LayoutParams flashParams3 = (RelativeLayout.LayoutParams) flashContainer.getLayoutParams();
				flashParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				flashParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				flashParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				flashParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				((LinearLayout) flashContainer).setOrientation(LinearLayout.VERTICAL);
				flashContainer.setLayoutParams(flashParams3);
				this.flashContainer.removeView(this.flashModeView);
				this.flashContainer.addView(this.flashModeView, 0);

				RelativeLayout.LayoutParams bottomParams3 = (RelativeLayout.LayoutParams) bottomContainer
						.getLayoutParams();
				bottomParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				bottomParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				bottomParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				bottomParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				((LinearLayout) bottomContainer).setOrientation(LinearLayout.VERTICAL);
				bottomContainer.setLayoutParams(bottomParams3);
				if (backButton != null) {
					backButton.setBackgroundResource(R.drawable.top_btn_bg);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCameraSelected(int type) {
		// A camera switch marks the activity paused only when it selects a different type and the
		// activity is not paused already.
		if (!isPaused && type != cameraStateType) {
			isPaused = true;
		}
	}

	@Override
	public void onShowSwitcherPopup() {
		this.cameraModule.onShowSwitcherPopup();
	}

	private void showWatermarkSwitch() {
		if (this.watermarkSwitch != null) {
			this.watermarkSwitch.setVisibility(View.VISIBLE);
		}
	}

	private void hideWatermarkSwitch() {
		if (this.watermarkSwitch != null) {
			this.watermarkSwitch.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * controlView becomes INVISIBLE and keeps its layout space, while the shutter and bottom
	 * layout become GONE and free theirs.
	 */
	public void hideControls() {
		if (this.controlView != null) {
			this.controlView.setVisibility(View.INVISIBLE);
		}

		if (this.shutterButton != null) {
			this.shutterButton.setVisibility(View.GONE);
		}
		
		if (this.bottomLayout != null) {
			this.bottomLayout.setVisibility(View.GONE);
		}
	}

	public void setFaceMakeupDegree(QQFace.FaceMakeupDegree degree) {

		int blueColor = getResources().getColor(R.color.setting_cosmetic_choosen_color_blue);
		int whiteColor = getResources().getColor(R.color.setting_cosmetic_default_color_white);
		switch (degree) {
		default:
			return;
		}
	}

	private void applyFaceCosmetic(int level) {
		// Reprocessing is skipped when the level is unchanged. The level is recorded even when
		// there is no module or cached bitmap, so repeating the same level later does not trigger
		// processing.
		if (this.faceCosmeticLevel != level) {
			this.faceCosmeticLevel = level;
			if (this.cameraModule != null && this.cachedBitmap != null) {
				com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onStopTrackingTouch, facePicScale = " + facePicScale);
				this.cameraModule.faceCosmetic(this.cachedBitmap, facePicScale, level);
			}
		}
	}

	public void showControls() {
		if (this.controlView != null) {
			this.controlView.setVisibility(View.VISIBLE);
		}

		if (this.shutterButton != null) {
			this.shutterButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPauseHook() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (cameraModule != null) {
			cameraModule.onConfigurationChanged(newConfig);
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), begin");

		long timeStart = System.currentTimeMillis();
		long timeCost = 0;

		handlePause();
		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [1], time cost = " + timeCost);
		timeStart = System.currentTimeMillis();
		this.unregisterReceiver(this.networkReceiver);
		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [2], time cost = " + timeCost);
		timeStart = System.currentTimeMillis();

		// Both ready flags drop before the camera module pauses, so work checking them stops
		// before the camera is released.
		this.cameraReady = false;
		isPaused = true;
		if (this.cameraModule != null) {
			this.cameraModule.onPauseBeforeSuper();
			this.cameraModule.onPauseAfterSuper();
		}

		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [3], time cost = " + timeCost);
		timeStart = System.currentTimeMillis();
		
		WatermarkDataObserver.getInstance().stop();
		
		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [4], time cost = " + timeCost);
		timeStart = System.currentTimeMillis();

		// The location listener keeps running while a place is being selected. The field is
		// volatile so a write from another thread is seen here.
		if (!this.isPlaceSelecting) {
			SosoMapLocation.getInstance().stopLocListener();
		}

		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [5], time cost = " + timeCost);
		timeStart = System.currentTimeMillis();

		MMReportManager.getInstance().flush();
		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [6], time cost = " + timeCost);
		timeStart = System.currentTimeMillis();
		
		DataReport.getInstance().save();
		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [7], time cost = " + timeCost);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		com.tencent.zebra.util.log.FileLogger.info(TAG3, "[onResume] + Begin");
		super.onResume();

		long timeStart = System.currentTimeMillis();

		// One receiver instance is reused across resumes. Each register here is paired with the
		// unregisterReceiver call in onPause.
		if(networkReceiver == null)
			this.networkReceiver = new NetworkReceiver();
		registerReceiver(this.networkReceiver, this.receiverFilter);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 1 = " + (System.currentTimeMillis() - timeStart));

		timeStart = System.currentTimeMillis();
		handleResume();

		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 2 = " + (System.currentTimeMillis() - timeStart));

		timeStart = System.currentTimeMillis();
		
		this.cameraReady = true;

		// Camera rotation is applied on resume only when captureMode is not 1.
		if (captureMode != 1) {
			if (this.cameraModule != null) {
				int degree = 0;
				if ((((PhotoModule) this.cameraModule).isFrontCamera()) == true) {
					degree =GlobalConfig.getFrontCameraRotate();
					com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] FrontCamera ROTATE Degree = " + degree);
				} else {
					degree = GlobalConfig.getBackCameraRotate();
					com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] BackCamera ROTATE Degree = " + degree);
				}
				this.cameraModule.rotateCamera(degree);

			}
		}

		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 3 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();

		this.isCameraReady = true;
		// Exceptions from the module's resume steps are printed and swallowed, so the rest of
		// onResume still runs.
		try {
			isPaused = false;
			if (this.cameraModule != null) {
				this.cameraModule.onResumeBeforeSuper();
				this.cameraModule.onResumeAfterSuper();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 4 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		SosoMapLocation.getInstance().checkLocListener();

		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 5 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();

		if (captureMode == 1 && !isDownStrategy) {
			hideCameraControls();
		}
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 6 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		// After a cancel the altitude refresh is skipped once, and the flag is reset just below.
		if (!this.isCancelled) {
			this.refreshAltitudeData(false);
		}
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 7 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		this.isCancelled = false;
		RelativeLayout watermarkBase = (RelativeLayout) this.findViewById(R.id.waterframebase);

		this.watermarkRenderer.fixParent(watermarkBase);
		
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 8 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		
		// No network prompt is shown while data is loading.
		if (!this.isLoadingData) {
			this.showNetworkDialog();
		}
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 9 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 10= " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		StorageUtil.isSdcardCanTakePhoto(appContext);
		

		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 11 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 12 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();

		if (this.isPhotoMode())
			WatermarkDataObserver.getInstance().start();
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 13 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		// The message is posted 300 ms later, after the resume work above has finished.
		if (mMessageHandler != null)
			mMessageHandler.sendEmptyMessageDelayed(10023, 300L);
		com.tencent.zebra.util.log.FileLogger.info(TAG3, "[onResume] + End, Time cost = " + (System.currentTimeMillis() - timeStart));
		com.tencent.zebra.util.log.FileLogger.info(TAG3, "[onResume] from start onCreate to finish onResume, cost = "
				+ (System.currentTimeMillis() - lastTimestamp));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		com.tencent.zebra.util.log.FileLogger.info(TAG3, "[onWindowFocusChanged] from onCreate to this step, time cost = "
				+ (System.currentTimeMillis() - lastTimestamp));

	}

	private void showNetworkDialog() {
		// 没网络，而且也没弹出询问，那么久询问下
		if (!com.tencent.zebra.util.Util.hasNetworkConnection(appContext)) {
			// The dialog is built once and reused while the field stays non-null. The negative
			// button cancels it and clears the field.
			if (this.networkDialog == null) {
				this.networkDialog = new AlertDialog.Builder(appContext)
						.setTitle(R.string.water_camera_network_notify_title)
						.setMessage(R.string.water_camera_network_notify_content)
						.setPositiveButton(R.string.water_camera_network_notify_leftbutton, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));

							}

						})
						.setNegativeButton(R.string.water_camera_network_notify_rightbutton, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (networkDialog != null) {
									networkDialog.cancel();
									networkDialog = null;
								}
							}

						}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
							}

						}).create();
			}

			if (this.networkDialog != null) {
				// Under the down strategy a short toast is shown in place of the blocking dialog.
				if (this.isDownStrategy) {
					Toast.makeText(appContext, "\u60a8\u672a\u5f00\u542f\u7f51\u7edc\uff0c\u90e8\u5206\u6c34\u5370\u53ef\u80fd\u65e0\u6cd5\u5b8c\u6574\u5c55\u793a\u3002", Toast.LENGTH_SHORT).show();
				} else {
					this.networkDialog.show();
				}
			}
		}
	}

	@Override
	protected void onFullScreenChanged(boolean full) {
		Log.d(TAG3, "CameraActivity onFullScreenChanged in full=" + full);
		// full == true shows the controls and false hides them. The controls change before the
		// superclass and the module are notified.
		if (full) {
			showControls();
		} else {
			hideControls();
		}

		Log.d(TAG3, "CameraActivity onFullScreenChanged in 1");
		super.onFullScreenChanged(full);
		cameraModule.onFullScreenChanged(full);
		Log.d(TAG3, "CameraActivity onFullScreenChanged end");
	}

}
