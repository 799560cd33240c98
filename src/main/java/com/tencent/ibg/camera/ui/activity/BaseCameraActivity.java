/*
 * Serves as the shared base for camera screens. It holds the views and flags a subclass sets up
 * (shutter button, flash mode view, switch-camera image, control view, root frame, app context,
 * and the ready and enabled flags) and hands them out through getters. Many callbacks are left as
 * empty hooks for subclasses to fill. Its progress dialogs are each built once, reused, and shown
 * or dismissed through runOnUiThread, so camera threads can call them. It can also mute the ringer
 * through one saved mode and restore it later, and finishWithResult reports, sets the result and
 * closes the screen.
 */
package com.tencent.ibg.camera.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.camera.ActivityBase;
import com.android.camera.CameraModule;
import com.android.camera.CameraPreference;
import com.android.camera.CameraScreenNail;
import com.android.camera.ComboPreferences;
import com.android.camera.PhotoModule;
import com.android.camera.PhotoModuleViewManager;
import com.android.camera.PreviewFrameLayout;
import com.android.camera.ShutterButton;
import com.android.camera.Storage;
import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera_sdk.CameraDeviceManager;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.ibg.camera.ui.widget.NavigationHorizontalScrollView;
import com.tencent.mojime.R;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

/**
 * The camera switch callbacks are no-ops here. rootFrame, controlView, shutterButton,
 * flashModeView, rotateImageView and appContext are only read by this class, never assigned, so a
 * subclass must set them before the getters and show or hide calls that use them.
 */
public class BaseCameraActivity extends ActivityBase implements
		DialogInterface.OnCancelListener , CameraSwitcher.CameraSwitchListener{
	
	protected static final int		REQUEST_CODE_1001		=1001;
	protected static final int		REQUEST_CODE_1002		=1002;
	protected static final int		REQUEST_CODE_1003		=1003;
	protected static final int		REQUEST_CODE_1004		=1004;
	protected static final int		REQUEST_CODE_1005		=1005;
	protected static final int		REQUEST_CODE_1006		=1006;
	protected static final int		REQUEST_CODE_1007		=1007;
	public static final int			STATE_0					=0;
	public static final int			STATE_1					=1;
	public static final int			STATE_2					=2;

	public static final int			RESULT_CODE_0			=0;							
	public static final int			RESULT_CODE_1			=1;						
	public static final int			RESULT_CODE_2			=2;		
	public static final int			RESULT_CODE_3			=3;	

	public static final int			CODE_80000				=80000;
	public static final int			CODE_80001				=80001;
	public static final int			CODE_80002				=80002;
	public static final int			CODE_80003				=80003;
	public static final int			CODE_80004				=80004;
	public static final int			CODE_80005				=80005;
	public static final int			CODE_80006				=80006;
	public static final int			CODE_80007				=80007;
	public static final int			CODE_80008				=80008;
	public static final int			CODE_80009				=80009;
	public static final int			CODE_80010				=80010;
	private static final String		TAG						="BaseCameraActivity";
	public static final int			CODE_80011				=80011;
	public static final int			CODE_80012				=80012;

	public static final int			CODE_80013				=80013;
	public static final int			CODE_80014				=80014;
	public static final int			CODE_80015				=80015;
	protected static final String		KEY_TENCENT_QQ_AUTHORIZED		="tencent_qq_authorized";
	
	public static final String PLATFORM_WEIXIN = "weixin";
	
	public static final String KEY_PLATFORM = "platform";

    /**
     * Static, so one scroll view is shared by every instance of every subclass.
     */
    public static NavigationHorizontalScrollView navigationView;

    @Override
    public void onCameraSelected(int i) {

    }

    @Override
    public void onShowSwitcherPopup() {

    }

    /**
     * Static and never assigned here; vibrate() calls it directly, so it must be set before the
     * first vibrate call.
     */
    public static Vibrator vibrator;

	/**
	 * Calls Activity's touch dispatch directly, skipping any dispatchTouchEvent override in a
	 * subclass, so an override can hand an event back to default handling.
	 */
	public boolean dispatchTouchEventSuper(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	/**
	 * screenNail comes from ActivityBase; the cast throws ClassCastException if it holds another
	 * type.
	 */
	public CameraScreenNail getScreenNail() {
		return (CameraScreenNail) screenNail;
	}
	public Handler createHandler() {
		return new Handler();
	}
	public View getControlView() {
		return controlView;
	}
	public View getRootView() {
		// Returns the top view of the hierarchy that holds rootFrame, not rootFrame itself;
		// rootFrame must already be set.
		return rootFrame.getRootView();
	}
	/**
	 * Empty hook; onCaptureDone calls it, so a subclass that resets its screen here also gets that
	 * after each capture.
	 */
	public void onCameraReady() {
	}

	/**
	 * MODE_1 reports a capture as done once the original is saved, MODE_2 as soon as the
	 * picture is taken.
	 */
	protected int saveMode = MODE_1;
	protected View snapButton;
	protected View takePicToggleButton;
	protected View tipView;
	protected boolean faceDetectPaused;
	protected boolean faceViewVisible = true;
	protected PreviewFrameLayout previewFrameLayout;
	private Handler activityHandler;
	private ProgressDialog hdrDialog;

	/**
	 * The controls of the photo module around the preview; null before the module is made.
	 */
	public PhotoModuleViewManager getViewManager() {
		// Also null whenever cameraModule is some other CameraModule, since only a PhotoModule
		// supplies a view manager here.
		return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).getViewManager() : null;
	}

	public Context getAppContext() {
		return appContext;
	}

	/**
	 * The handler the camera module posts its messages to, made once by createHandler.
	 */
	public Handler getActivityHandler() {
		// Built on first call; createHandler's new Handler() binds to the Looper of the calling
		// thread, so the first call must come from a thread that has one, normally the UI thread.
		if (activityHandler == null) {
			activityHandler = createHandler();
		}
		return activityHandler;
	}

	public int getSaveMode() {
		return saveMode;
	}

	public View getSnapButton() {
		return snapButton;
	}

	public View getTakePicToggleButton() {
		return takePicToggleButton;
	}

	public View getTipView() {
		return tipView;
	}

	public View getTopBar() {
		return findViewById(R.id.top_bar_container);
	}

	public void setPreviewFrameLayout(PreviewFrameLayout layout) {
		previewFrameLayout = layout;
	}

	public boolean isFaceDetectPaused() {
		return faceDetectPaused;
	}

	public boolean isFaceViewVisible() {
		return faceViewVisible;
	}

	/**
	 * A picture can be taken once the camera is ready and the storage has room for it.
	 */
	public boolean canTakePicture() {
		// The space must be strictly above the threshold, so storage sitting exactly at it counts
		// as full; getAvailableSpace comes from ActivityBase.
		return cameraReady && getAvailableSpace() > Storage.LOW_STORAGE_THRESHOLD;
	}

	public void showHdrProgress() {
		// Posted to the UI thread so any thread may call it. The dialog is built once as
		// non-cancelable, and the isShowing check keeps repeated calls from showing it twice.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hdrDialog == null) {
					hdrDialog = new ProgressDialog(BaseCameraActivity.this);
					hdrDialog.setMessage(getString(R.string.hdr_processing));
					hdrDialog.setCancelable(false);
				}
				if (!hdrDialog.isShowing()) {
					hdrDialog.show();
				}
			}
		});
	}

	public void hideHdrProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A call made before showHdrProgress finds hdrDialog null and does nothing.
				if (hdrDialog != null && hdrDialog.isShowing()) {
					hdrDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Told whether the last HDR shot has been processed: false as it is pressed for, true once its
	 * picture is taken. Nothing here needs it: the progress dialog is shown and hidden by the calls
	 * beside this.
	 */
	public void setHdrProcessing(boolean processed) {
	}

	/**
	 * Empty hooks for subclasses; on this class the calls have no effect.
	 */
	public void hidePopups() {
	}

	public void hideSettingPanels() {
	}

	public void refreshPreview() {
	}

	public void setThumbnailEnabled(boolean enabled) {
	}

	public void onImageCaptureIntent() {
	}

	public void onPreviewTouched() {
	}

	public void onShutterPressed() {
	}

	/** The camera's shot is taken (and saved, in MODE_1): the screen shows the taken picture. */
	public void onCaptureDone() {
		// A finished capture is treated as the camera being ready again, so subclasses handle both
		// through onCameraReady.
		onCameraReady();
	}
    /**
     * MODE_1 is 1 and MODE_2 is 2; saveMode starts as MODE_1.
     */
    public final static int MODE_1 = 0x1;
    public final static int MODE_2 = 0x02;

	public final static int RESULT_101 = 101;
	public final static int RESULT_102 = 102;
	public final static int RESULT_103 = 103;

    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_3 = 3;

    public static final String KEY_NEED_UPDATE_BTN_SWITCH = "key_need_update_btn_switch";
    public static final String SAVING_PATH_FOR_THIRD_APP = "saving_path_for_third_app";
    public static final String KEY_INPUT_TID = "key_input_tid";
    public static final String KEY_INPUT_SID = "key_input_sid";
    public static final String KEY_OUTPUT_CROP_PHOTO_PATH = "key_output_crop_photo_path";
	public static final String KEY_PREF_WM_LAST_TID = "key_pref_wm_last_tid";
	public static final String PREF_KEY_WM_LAST_SID = "key_pref_wm_last_sid";

	public void finishWithResult(int resultCode, Intent data) {
		// With no data the launching intent is handed back, so the caller receives its own extras
		// as the result.
		Intent result = data != null ? data : getIntent();
		// RESULT_101 and RESULT_102 send the same report event (10, 43); RESULT_102 also shows the
		// camera-unavailable toast and logs an error. RESULT_103 and any other code go straight to
		// setResult.
		switch (resultCode) {
			case RESULT_101:
				DataReport.getInstance().report(
						ReportInfo.create(10, 43));
				break;
			case RESULT_102:
				DataReport.getInstance().report(
						ReportInfo.create(10, 43));
				Toast.makeText(appContext, R.string.error_camera_unavailable, Toast.LENGTH_SHORT).show();
				Log.e("CameraMainActivity ", "CameraMainActivity2 相机启动失败");
				break;
			case RESULT_103:
				break;
		}
		// setResult must come before finish for the caller to receive this code and intent.
		setResult(resultCode, result);
		finish();
	}
	public static boolean sFirstLaunch = true;
	public CameraFlashModeSelectionView getFlashModeView() {
		return flashModeView;
	}

	public void initFlashModeView(String flashMode, String[] supported,
			Camera.Parameters parameters, CameraPreference.OnPreferenceChangedListener listener,
			ComboPreferences preferences) {
		// Unlike showCameraControls and hideCameraControls this does not check flashModeView, so
		// it must be set first.
		flashModeView.intial(flashMode, supported, parameters, listener,
				preferences);
	}

	public ShutterButton getShutterButton() {
		return shutterButton;
	}


	public boolean isCameraEnabled() {
		return cameraEnabled;
	}
	public void onCameraClosed() {
	}
	public void showCameraControls() {
		// The switch-camera image appears only when the device reports more than one camera and
		// controls are enabled; the flash view is shown whenever it exists. Example: on a
		// one-camera device only the flash view becomes visible.
		if (CameraDeviceManager.getInstance().getNumberOfCameras() > 1 && controlsEnabled && rotateImageView != null) {
			rotateImageView.setVisibility(View.VISIBLE);
		}
		if (this.flashModeView != null) {
			this.flashModeView.setVisibility(View.VISIBLE);
		}
	}
	public void onCameraUiVisibilityChanged(boolean isUiPartShowing) {
	}
	public boolean isCameraReady() {
		return cameraReady;
	}
	/**
	 * 0 means photo and 1 video, as read by isPhotoMode and isVideoMode; being static, a mode set
	 * in one instance is seen by all.
	 */
	public static int cameraMode = 0;
    protected ProgressDialog loadingDialog;
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog already showing is dismissed and shown again, so each call re-shows it;
                // the dialog itself is built only once on appContext with a fixed message.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(appContext);
                    loadingDialog.setMessage("美容中");
                }
                loadingDialog.show();
            }
        });
    }

    public void dismissLoadingDialog() {
        // Does nothing if showLoadingDialog has not yet built the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    protected ProgressDialog faceDetectDialog;
    public void showFaceDetectDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same re-show pattern as showLoadingDialog, with the message taken from string
                // resources.
                if (faceDetectDialog != null && faceDetectDialog.isShowing()) {
                    faceDetectDialog.dismiss();
                }
                if (faceDetectDialog == null) {
                    faceDetectDialog = new ProgressDialog(appContext);
                    faceDetectDialog.setMessage(appContext.getResources().getString(R.string.face_detecting));
                }
                faceDetectDialog.show();
            }
        });
    }

    public void dismissFaceDetectDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (faceDetectDialog != null && faceDetectDialog.isShowing()) {
                    faceDetectDialog.dismiss();
                }
            }
        });
    }


    protected ShutterButton shutterButton;
    protected FrameLayout rootFrame;
	protected View controlView;
    protected boolean cameraReady;

	protected Context appContext;
	public boolean cameraEnabled = true;
	protected boolean controlsEnabled = true;
	public boolean isVideoMode() {
		return cameraMode == 1;
	}
	public void hideCameraControls() {
		// Hides both views regardless of camera count or controlsEnabled, so a later
		// showCameraControls decides again which come back.
		if (rotateImageView != null) {
			rotateImageView.setVisibility(View.GONE);
		}
		if (this.flashModeView != null) {
			this.flashModeView.setVisibility(View.GONE);
		}
	}
	public void onPauseHook() {
	}
	public void onResumeHook() {
	}
	public View getPreviewOverlay() {
		return null;
	}
	protected View bottomView = null;
	public View getBottomView() {
		return bottomView;
	}

	//震动
	public static void vibrate(int m) {
		// Android's pattern starts with an off time: wait 10 ms, vibrate m ms, and repeat index -1
		// plays it once. Example: vibrate(40) gives a 10 ms pause then a 40 ms buzz.
		vibrator.vibrate(new long[] {10,m}, -1);
	}
	public void onPreviewStarted() {
	}
	public void onPreviewStopped() {
	}
	protected CameraFlashModeSelectionView flashModeView;
    protected RotateImageView rotateImageView;
	/**
	 * The watermark observer turns the face detector on for the beauty watermark and then clears
	 * the module's pending state; the camera screens do both on their module.
	 */
	public void setFaceDetectorEnabled(boolean on) {
	}

	public void clearModuleState() {
	}

	public boolean isPhotoMode() {
		// Unlike isVideoMode, photo mode also needs cameraReady, so both can be false while the
		// camera is starting.
		return cameraReady && cameraMode == 0;
	}
    public CameraModule cameraModule;
	protected boolean uiVisible = true;
	/**
	 * -1 means no ringer mode is saved; muteRinger stores one and restoreRingerMode applies it and
	 * resets this.
	 */
	int savedRingerMode = -1;

	protected void muteRingerIfSilent() {
		// Only a silent code of 1 mutes; otherwise nothing is saved, so a following
		// restoreRingerState leaves the ringer as it is.
		if (GlobalConfig.getSilentCode() == 1) {
			final AudioManager audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
			muteRinger(audioManager);
		}
	}


	protected void restoreRingerState() {
		final AudioManager audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		restoreRingerMode(audioManager);
	}

	/**
	 * savedRingerMode is reset once applied, so a later call changes nothing until muteRinger
	 * saves a mode again.
	 */
	protected void restoreRingerMode(AudioManager audioManager) {
		if (savedRingerMode != -1) {
			audioManager.setRingerMode(savedRingerMode);
			savedRingerMode = -1;
		}
	}

	protected void muteRinger(AudioManager audioManager) {
		int currentRingerMode = audioManager.getRingerMode();
		// An already silent ringer is left alone and nothing is saved, so a second call cannot
		// overwrite the first saved mode. Example: NORMAL is saved and SILENT set; a second call
		// sees SILENT and skips; restore brings back NORMAL.
		if (currentRingerMode != AudioManager.RINGER_MODE_SILENT) {
			// remember old mode

			savedRingerMode = currentRingerMode;
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}
	public int getDefaultCameraId() {
		return 2;
	}

	protected ProgressDialog buildingDialog;

	public void showBuildingDialog(String msg) {
		// Skipped once the activity is finishing, so a closing screen gets no new dialog.
		// Otherwise the dialog is built once as a non-cancelable indeterminate spinner and shown
		// only if it is not already up.
		if (!isFinishing()) {
			this.runOnUiThread(new Runnable() {

				public void run() {
					if (buildingDialog == null) {
						buildingDialog = new ProgressDialog(BaseCameraActivity.this);
						buildingDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						buildingDialog.setMessage(getResources().getString(
								R.string.face_building));
						buildingDialog.setIndeterminate(true);
						buildingDialog.setCancelable(false);
					}
					if(!buildingDialog.isShowing())	buildingDialog.show();
				}
			});
		}
	}

	public void dismissBuildingDialog() {
		if (!isFinishing()) {
			this.runOnUiThread(new Runnable() {

				public void run() {
					// Any exception from dismissing is caught and logged here, so it does not
					// escape the runnable posted to the UI thread.
					try {
						if (buildingDialog != null && buildingDialog.isShowing()) {
							buildingDialog.dismiss();
						}
					} catch (Exception e) {
                        e.printStackTrace();
						Log.d(TAG, "dismissLoadingView exception:");
					}
				}
			});
		}
	}
}
