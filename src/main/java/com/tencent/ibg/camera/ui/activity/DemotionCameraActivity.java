package com.tencent.ibg.camera.ui.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CameraPreference;
import com.android.camera.CameraScreenNail;
import com.android.camera.ComboPreferences;
import com.android.camera.PhotoModule;
import com.android.camera.PhotoModule2_3;
import com.android.camera.PhotoModule4_0;
import com.android.camera.ShutterButton;
import com.android.camera.Storage;
import com.android.camera.Util;
import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkScrollerView;
import com.android.camera_sdk.CameraDeviceManager;
import com.android.camera_sdk.CrashHandler;
import com.valtetor.filter.BaseFilter;
import com.valtetor.filter.FilterManager;
import com.valtetor.filter.photo.FilterGLSurfaceView;
import com.valtetor.filter.photo.FilterProcessor;
import com.tencent.bitmaputil.Logger;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.camera2.CameraFeatureManager;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.demotionsticker.DemotionBitmapUtil;
import com.tencent.demotionsticker.DemotionConfig;
import com.tencent.demotionsticker.cache.HeadInfo;
import com.tencent.demotionsticker.cache.HeadManager;
import com.tencent.demotionsticker.history.HistoryFaceActivity;
import com.tencent.demotionsticker.ui.DemotionFragmentActivity;
import com.tencent.demotionsticker.ui.FaceSelectView;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.gallery.config.CameraModeConfig;
import com.tencent.ibg.camera.ui.widget.NavigationHorizontalScrollView;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mojime.R;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkItem2;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.OnlineReqManager;
import com.tencent.zebra.logic.data.ProxyData;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.ui.avatar.AvatarMgrActivity;
import com.tencent.zebra.ui.camera.GuideAnimator;
import com.tencent.zebra.ui.hometown.HometownActivity;
import com.tencent.zebra.ui.photoadjust.PhotoAdjustView;
import com.tencent.zebra.ui.share.SaveShareActivity;
import com.tencent.zebra.util.BlackList;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.DialogUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebra.util.report.mmreport.MMReportManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cameraModule, cameraMode, rootFrame, shutterButton, controlView, bottomView, navigationView,
 * cameraReady and paused are not declared in this class, so they are inherited from
 * BaseCameraActivity; initUIComponent and onCreate assign the views and the module, and most
 * methods below cast cameraModule to PhotoModule.
 */
public class DemotionCameraActivity extends BaseCameraActivity implements
		DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {
	/**
	 * Boolean intent extra read once in onCreate; true selects MODE_DOUBLE, and a missing extra
	 * gives MODE_SINGLE.
	 */
	public static final String EXTRA_IS_DOUBLE_MODE = "isdoublemode";
	public static final String EXTRA_FACE_TYPE = "dynamic_face_type";
	/**
	 * Result extra holding the type argument of doResultToDemotion: 0 when the path came back from
	 * the history screen, 1 when processPhoto stored the photo itself in double mode.
	 */
	public static final String EXTRA_PIC_DATA_TYPE = "picdatatype";
	/**
	 * Result extra holding the mask id; for type 0 it is parsed from the last character of the
	 * returned file name, otherwise it is the id of the selected head.
	 */
	public static final String EXTRA_FACE_FEATURE_INDEX = "dynamic_select_facefeature_index";
	/**
	 * doubleMode takes one of these two values; in double mode processPhoto returns the photo as a
	 * result instead of opening the editor, and the back key asks before dropping a first photo.
	 */
	private static final int MODE_SINGLE = 0;
	private static final int MODE_DOUBLE = 1;
	private static final String TAG = DemotionCameraActivity.class.getSimpleName();
	/**
	 * sourceType values: setPicLoadMode writes SOURCE_PIC after a gallery pick, and setPhotoMode
	 * writes SOURCE_CAMERA each time clearPreview runs, which setState does for every mode except
	 * 3.
	 */
	private static int SOURCE_CAMERA = 0;
	private static int SOURCE_PIC = 1;

	/**
	 * Read only in onFling: when it is a multiple of 180 a leftward fling counts (negative
	 * velocityX), when it leaves 90 an upward fling counts (negative velocityY).
	 */
	int imageRotation;
	private FilterGLSurfaceView filterSurface;
	private FilterProcessor filterProcessor;
	private GalleryAppImpl galleryApp;
	private RotateImageView switchCameraButton;
	private RotateImageView homeButton;
	private CameraFlashModeSelectionView flashModeSelection;
	private RotateImageView backButton;
	private Button spareButton;
	private LinearLayout extraLayout;
	private RotateImageView doneButton;
	private RotateImageView albumButton;
	private RotateImageView historyButton;
	private LinearLayout historyLayout;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private SharedPreferences prefs;
	private GestureListener gestureListener;
	private GestureDetector gestureDetector;
	/**
	 * DST_OUT with an opaque black fill erases the destination wherever this paint draws, leaving
	 * transparent pixels behind.
	 */
	private Paint clearPaint;
	private Intent sourceIntent;
	private IWXAPI wxApi;
	private FrameLayout demotionBase;
	private FaceSelectView faceSelectView;
	private FaceSelectView faceSelectView2;
	private List<HeadInfo> heads;
	private ImageView leftEyeMark;
	private ImageView rightEyeMark;
	/**
	 * Set in onCreate from checkDownStrategy; when true, capture goes through the device's camera
	 * app (startSystemCamera), camera rotation is treated as 0 and the top bar is rebuilt in
	 * onPreviewDisplayed.
	 */
	private boolean downStrategy;
	/**
	 * Volatile because it is set from a result and read during rotation handling; true after a
	 * cropped photo arrives, which makes checkPreviewImageRotation use 0 degrees instead of the
	 * configured capture rotation, and returnToPreview clears it.
	 */
	private volatile boolean fromCropPhoto;
	private int currentCameraId;
	private long createTime;
	/**
	 * File the device's camera app writes through EXTRA_OUTPUT; the 1002 result branch reads it
	 * back in full.
	 */
	private String tempPhotoPath;
	private RelativeLayout guideContent;
	private RelativeLayout contentLayout;
	private FrameLayout picContent;
	private RelativeLayout waterFrameBase;
	private RelativeLayout topBarContainer;
	private ViewGroup rightPart;
	private ViewGroup leftPart;
	private WaterMarkItemListener itemListener;
	/**
	 * Set by saveCapturedPhoto; while it is non-null, the back key in double mode shows a
	 * confirmation dialog instead of finishing, and confirming resets it to null.
	 */
	private String firstPhotoPath;
	private String lastPhotoPath;
	private int firstFaceIndex;
	private int secondFaceIndex;
	private Button singleModeButton;
	private TextView doubleModeNotify;
	private View topBarCenter;
	private Dialog currentDialog;
	private ProgressDialog faceDetectDialog;
	private ProgressDialog beautyDialog;
	/**
	 * photoBitmap, previewBitmap and cachedBitmap2 are recycled and nulled by releaseData;
	 * cachedBitmap is recycled only in onDestroy.
	 */
	private Bitmap photoBitmap = null;
	private Bitmap previewBitmap = null;
	/**
	 * Original size of the last picked gallery image as width*height, filled by showEditedPhoto
	 * and sent with the SOURCE_PIC reports.
	 */
	private String sizeText = "";
	private Bitmap cachedBitmap2 = null;
	private Bitmap cachedBitmap = null;
	private boolean firstRun = false;
	private boolean switchEnabled = true;
	private boolean fromThirdApp = false;
	private boolean fromInternal = false;
	/**
	 * When true, onPause leaves the location listener running; the 1006 result branch sets it back
	 * to false.
	 */
	private volatile boolean skipLocationStop = false;
	/**
	 * Guards startSystemCamera against launching a second capture; the successful 1002 result
	 * branch clears it so the next returnToPreview can launch again.
	 */
	private volatile boolean systemCameraLaunched = false;
	/**
	 * Temporary image written by openDemotionFragment for a picked photo; cleanTempFile deletes it
	 * before the next one, after every activity result and in onDestroy.
	 */
	private String tempFilePath = null;
	private int lastIndex = -1;
	private int lastCount = 0;
	private String lastPath = null;
	private View previewBgView = null;
	private ImageView previewImage = null;
	public boolean keyEnabled = true;
	private HeadManager headManager = null;
	/**
	 * Index into heads, not a head id; the id sent onward is heads.get(selectedHeadIndex).id.
	 */
	private int selectedHeadIndex = 0;
	PhotoAdjustView photoAdjustView = null;
	/** 保存的照片的宽度 */
	private int saveWidth = 600;
	/** 保存的照片的高度 */
	private int saveHeight = 800;
	public Bitmap editBitmap = null;
	/**
	 * True only while setState(3) is in effect; it routes touches straight to the views and makes
	 * the save paths render the adjusted bitmap instead of reading DataManager.picPath.
	 */
	private boolean selectPicMode = false;
	private WatermarkShow watermarkShow = null;
	private int sourceType = SOURCE_CAMERA;
	private int doubleMode = MODE_SINGLE;
	/**
	 * Set by processPhoto in single mode so the editor opens once per photo; onStart clears it
	 * when the activity comes back.
	 */
	private boolean autoSelectPending = false;
	public int displayOrientation = 0;
	public int previewRotation = 0;
	boolean isGesturesFlipped = false;
	/**
	 * dispatchTouchEvent clears it on every touch; onSingleTapConfirmed reads it to choose the
	 * gesture flip state and clears it again.
	 */
	private boolean tapFlag = false;
	/**
	 * Starts at -1 so the first rotation message always counts as a change, since the handler only
	 * ever compares it with 0 or 90.
	 */
	private int currentOrientation = -1;
	/**
	 * Runs on the UI thread; each case acts on one message code, and the cases that end in return
	 * skip the closing timing log.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FileLogger.debug(TAG, "mHandler -> handleMessage() msg.what = " + msg.what);
			long t1 = System.currentTimeMillis();
			WatermarkDataManager.getInstance().getCurrentSid();
			switch (msg.what) {
			case 10007:
				break;
			case 10008:
				onResumeHook();
				// logFontName returns false in every case, so this chooser dialog opens for each
				// such message; the current dialog is dismissed first so only one stays on screen.
				if (!logFontName(msg)) {
					dismissDialog(currentDialog);
					// showDialog shows only while cameraReady is true, so a dialog built while
					// paused is stored in currentDialog but not displayed.
					currentDialog = DialogUtils.createFullScreenGridChooserDialog(appContext, msg);
					showDialog(currentDialog);
				}
				break;
			case 10009: {
				onResumeHook();
				dismissDialog(currentDialog);
				currentDialog = DialogUtils.createAnniversaryDialog(appContext,
						WatermarkDataManager.getInstance().getCurrentSid());
				showDialog(currentDialog);
				break;
			}
			case 10010: {
				onResumeHook();
				dismissDialog(currentDialog);
				currentDialog = DialogUtils.createFullScreenListChooserDialog(appContext, msg);
				showDialog(currentDialog);
				break;
			}
			case 10011:
				break;
			case 10014:
				break;
			case 10019:
				break;
			case 10020:
				// Hides the navigation overlay; the check avoids resetting a view that is already
				// gone.
				if (navigationView.getVisibility() != View.GONE) {
					navigationView.setVisibility(View.GONE);
				}
				break;
			case 10023:
				// Refreshes the watermark only when nobody is touching it, it is not scrolling and
				// the camera is ready; any other case returns early and skips the timing log,
				// while a null watermarkShow just breaks.
				if (watermarkShow != null) {
					if (!WatermarkShow.sIsTouching) {
						FileLogger.debug(TAG,
								"mHandler -> handleMessage(), refreshSingleWatermarkData, isScrolling = "
										+ watermarkShow.mIsScrolling + ", mIsActivityInFront = " + cameraReady);
						if (!watermarkShow.mIsScrolling && cameraReady) {
							FileLogger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData");
							watermarkShow.refreshSingleData();
							break;
						}
					}
					return;
				}
				break;
			case 10024: {
				// Opens the hometown screen with the current sid under request 1007;
				// onActivityResult refreshes hometown data when it returns RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("sid", WatermarkDataManager.getInstance().getCurrentSid());
				intent.setClass(DemotionCameraActivity.this, HometownActivity.class);
				startActivityForResult(intent, 1007);
				overridePendingTransition(R.anim.bottom_in, R.anim.up_out);
				break;
			}
			case 10025:
				break;
			case 10026:
				break;
			case 10029:
				break;
			case 10031:
				FileLogger.debug(TAG, "New version of watermark detected, set gallery new icon indicator");
				break;
			case 10035:
				break;
			case 10043: {
				Intent intent = new Intent();
				intent.setClass(DemotionCameraActivity.this, AvatarMgrActivity.class);
				startActivity(intent);
				break;
			}
			case 10044:
				onResumeHook();
				if (!logFontName(msg)) {
					dismissDialog(currentDialog);
					currentDialog = DialogUtils.createLyricsChooserDialog(DemotionCameraActivity.this, msg.obj);
					showDialog(currentDialog);
				}
				break;
			case 10047: {
				onResumeHook();
				dismissDialog(currentDialog);
				// nickName stays empty when the stored JSON is the empty object "{}" or fails to
				// parse, so the edit dialog then opens with an empty default.
				String nickName = "";
				try {
					String st = DataManager.getInstance().getPersonalJsonInfo();
					if (!st.equals("{}")) {
						nickName = new JSONObject(st).optString("nickName");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Bundle extraBundle = new Bundle();
				extraBundle.putString("defaultTxtValue", nickName);
				extraBundle.putString("keyName", "NickNameString");
				extraBundle.putString("refKeyName", "nickName");
				currentDialog = DialogUtils.createProfileEditDialog(DemotionCameraActivity.this, null, extraBundle);
				showDialog(currentDialog);
				break;
			}
			case 10048:
				break;
			case 10049:
				break;
			case 10050:
				break;
			case 10052:
				break;
			case 20001: {
				FileLogger.info(TAG, "[handleMessage] MSG_CAMERA_REFRESH_WM_SHOW_TYPE");
				// Rebuilds watermark data for the current template id with no sid; an empty or
				// null id leaves the data as it is.
				String tid = WatermarkDataManager.getInstance().getTemplateId();
				if (!TextUtils.isEmpty(tid)) {
					FileLogger.debug(TAG, "[handleMessage] initWatermarkData, tid = " + tid);
					WatermarkDataManager.getInstance().initWatermarkData(tid, null);
				}
				break;
			}
			case 20005:
				break;
			case 80000:
				Toast.makeText(DemotionCameraActivity.this,
						getResources().getString(R.string.picture_cannot_used), Toast.LENGTH_LONG).show();
				break;
			case 80001:
				// onBeforeCapture is empty in this class, so only the report is sent unless a
				// subclass overrides it.
				onBeforeCapture();
				DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(2, 4));
				break;
			case 80003:
				setTopBarVisible(false);
				break;
			case 80004:
				setTopBarVisible(true);
				break;
			case 80005: {
				// Collapses the sensor angle to two states: a rounded 90 or 270 becomes 90, a
				// rounded 0 or 180 becomes 0.
				int rounded = Util.roundOrientation(msg.arg1, currentOrientation);
				int newOrientation;
				if (rounded != 270 && rounded != 90) {
					newOrientation = 0;
				} else {
					newOrientation = 90;
				}
				// Does nothing when the state has not changed or the module's job is cancelled;
				// either case returns early and skips the timing log.
				if (currentOrientation != newOrientation && !((PhotoModule) cameraModule).isJobCancelled()) {
					FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, old mCurrentOrientation = "
							+ currentOrientation);
					currentOrientation = newOrientation;
					FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, new mCurrentOrientation = "
							+ currentOrientation);
					// While orientationLocked is true the new value is recorded but no view is
					// rotated, and the method returns instead of breaking.
					if (!orientationLocked) {
						watermarkShow.onOrientationChanged2(currentOrientation);
						FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [1], time cost = "
								+ (System.currentTimeMillis() - t1));
						long t2 = System.currentTimeMillis();
						updateOrientation(currentOrientation);
						FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [2], time cost = "
								+ (System.currentTimeMillis() - t2));
						t1 = System.currentTimeMillis();
						if (cameraModule != null) {
							// The module receives 270 when the screen state is 90 and 0 otherwise;
							// for example a phone turned sideways gives currentOrientation 90 here
							// and 270 to the module.
							cameraModule.onOrientationChanged(currentOrientation == 90 ? 270 : currentOrientation);
						}
						FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [3], time cost = "
								+ (System.currentTimeMillis() - t1));
						break;
					}
				}
				return;
			}
			case 80007:
				FileLogger.debug(TAG, "CameraActivity MSG_SAVING_FAILED............");
				// The three failure codes share one pattern: drop the save progress, show a toast
				// and free the preview bitmaps with releaseData.
				dismissSaveProgress();
				Toast.makeText(DemotionCameraActivity.this,
						appContext.getResources().getString(R.string.save_failed_check), Toast.LENGTH_LONG).show();
				releaseData();
				break;
			case 80008: {
				FileLogger.debug(TAG, "CameraActivity SAVING_SUCCEED............");
				dismissSaveProgress();
				// On success the saved path, stored under the "saving_path_for_third_app" key,
				// goes to SaveShareActivity under request 1001, whose RESULT_OK returns to preview
				// and RESULT_CANCELED re-enters onCameraReady.
				Bundle data = msg.getData();
				if (data != null) {
					String key = data.getString("saving_path_for_third_app");
					Intent intent = new Intent();
					intent.setClass(DemotionCameraActivity.this, SaveShareActivity.class);
					intent.putExtra("IMAGEPATH", key);
					startActivityForResult(intent, 1001);
					overridePendingTransition(0, 0);
				}
				break;
			}
			case 80009:
				FileLogger.debug(TAG, "CameraActivity MSG_SAVING_TO_CAMERA............");
				dismissSaveProgress();
				TimeCostRecorder.getInstance().markEnd("finish_switch_time");
				break;
			case 80010: {
				FileLogger.debug(TAG, "CameraActivity MSG_SAVING_TO_CAMERA............");
				dismissSaveProgress();
				// onImageSaved decides between handing the file to the calling app and opening the
				// share screen; an empty path skips it but still dismisses the progress and ends
				// the timer.
				String path = msg.getData().getString("path");
				if (!TextUtils.isEmpty(path)) {
					onImageSaved(path);
				}
				TimeCostRecorder.getInstance().markEnd("finish_switch_time");
				break;
			}
			case 80011:
				FileLogger.debug(TAG, "CameraActivity MSG_SAVING_4_SHARE_SUCCEEDED............");
				dismissSaveProgress();
				break;
			case 80013: {
				FileLogger.debug(TAG, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP............");
				Bundle data = msg.getData();
				if (data != null) {
					String key = data.getString("saving_path_for_third_app");
					if (!TextUtils.isEmpty(key)) {
						FileLogger.debug(TAG, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP " + key);
						File file = new File(key);
						// When the caller supplied an output Uri, the saved file is copied to that
						// path, creating parent folders and the file itself first.
						if (ProxyData.getInstance().getOutputUri() != null) {
							File proxyFile = new File(ProxyData.getInstance().getOutputUri().getPath());
							try {
								if (!proxyFile.exists()) {
									if (!proxyFile.getParentFile().exists()) {
										proxyFile.getParentFile().mkdirs();
									}
									proxyFile.createNewFile();
								}
								com.tencent.zebra.util.Util.copyFile(file.getPath(), proxyFile.getPath());
								ProxyData.getInstance().setDataLegal(true);
							} catch (IOException e) {
								if (file != null) {
									ProxyData.getInstance().setOutputUri(Uri.fromFile(file));
									ProxyData.getInstance().setDataLegal(true);
								}
							}
						} else {
							ProxyData.getInstance().setOutputUri(Uri.fromFile(file));
							ProxyData.getInstance().setDataLegal(true);
						}
						// The activity finishes only after the output is resolved, so the caller
						// sees the final Uri and the legal flag.
						releaseData();
						dismissSaveProgress();
						finish();
					}
					break;
				}
				// Reached when the message carries no data bundle: shows a failure toast and
				// returns to the live preview.
				Toast.makeText(DemotionCameraActivity.this, "保存照片失败", Toast.LENGTH_LONG).show();
				dismissSaveProgress();
				returnToPreview();
				break;
			}
			case 80014:
				FileLogger.debug(TAG, "CameraActivity MSG_SAVING_FAILED_OOM............");
				dismissSaveProgress();
				Toast.makeText(DemotionCameraActivity.this,
						appContext.getResources().getString(R.string.save_failed_oom), Toast.LENGTH_LONG).show();
				releaseData();
				break;
			case 80015:
				FileLogger.debug(TAG, "CameraActivity MSG_SAVING_FAILED_INTERRUPT............");
				dismissSaveProgress();
				Toast.makeText(DemotionCameraActivity.this,
						appContext.getResources().getString(R.string.save_failed), Toast.LENGTH_LONG).show();
				releaseData();
				break;
			default:
				break;
			}
			FileLogger.debug(TAG, "mHandler -> handleMessage() msg.what = " + msg.what
					+ ", time cost = " + (System.currentTimeMillis() - t1));
		}
	};
	volatile boolean previewPending = false;
	/** Cleared by PhotoModule when the shutter is clicked. */
	public volatile boolean shutterPending = false;
	private volatile boolean orientationLocked = false;
	protected boolean inCameraState = true;
	public int resultFlag = 0;

	@Override
	public void onCreate(Bundle bundle) {
		FileLogger.debug(TAG, "[onCreate] + Begin");
		super.onCreate(bundle);

		GalleryAppImpl.addActivity(this);

		// The double-mode flag is read once here; onNewIntent does not read it again.
		doubleMode = getIntent().getBooleanExtra(EXTRA_IS_DOUBLE_MODE, false) ? MODE_DOUBLE : MODE_SINGLE;
		firstPhotoPath = null;
		lastPhotoPath = null;
		// -1 marks that no face has been chosen for either photo yet.
		firstFaceIndex = -1;
		secondFaceIndex = -1;
		createTime = System.currentTimeMillis();
		long startTime = createTime;
		TimeCostRecorder.getInstance().markStart("first_launch_time");
		if (bundle != null) {
			FileLogger.debug(TAG, "[onCreate] bundle state = " + bundle.toString());
		}

		FileLogger.debug(TAG, "[onCreate] intent action = " + getIntent().getAction());

		appContext = this;
		galleryApp = (GalleryAppImpl) getApplicationContext();

		// The watermark singleton is attached before initUIComponent, which reads its mViewportW,
		// mTopSpaceHeight, mLeftOffset and mBottomBarHeight to size the frames.
		watermarkShow = WatermarkShow.getInstance();
		watermarkShow.attachViews2(this);
		FileLogger.debug(TAG, "[onCreate] + 0, WatermarkShow.calcScreenParameters, time cost:"
				+ (System.currentTimeMillis() - startTime));

		long t2 = System.currentTimeMillis();
		prefs = getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		// The flag is written back as false right away, so only the very first launch sees true;
		// with downStrategy that first launch does not start the device camera automatically.
		firstRun = prefs.getBoolean("demotion_first_run", true);
		if (firstRun) {
			prefs.edit().putBoolean("demotion_first_run", false).commit();
		}
		FileLogger.debug(TAG, "[onCreate] + 4, new NetworkChangeReceiver, time cost:"
				+ (System.currentTimeMillis() - t2));
		t2 = System.currentTimeMillis();

		// DataManager receives this activity's handler, so its numbered messages land in
		// handleMessage above.
		DataManager.getInstance().init(galleryApp, handler);
		FileLogger.debug(TAG, "[onCreate] + 5, DataManager,init and WatermarkDataObserver,init, time cost:"
				+ (System.currentTimeMillis() - t2));
		t2 = System.currentTimeMillis();

		clearPaint = new Paint();
		clearPaint.setColor(0xFF000000);
		clearPaint.setStyle(Paint.Style.FILL);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		FileLogger.debug(TAG, "[onCreate] + 6, new Paint, time cost:" + (System.currentTimeMillis() - t2));
		t2 = System.currentTimeMillis();

		// A memory class under 42 or an SDK_INT of 11 or less gives initMode 2, otherwise 0; for
		// example 48 on SDK 19 gives 0 and 32 gives 2.
		int memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		FileLogger.debug(TAG, "[onCreate] memory Class = " + memoryClass);

		int initMode = 0;
		if (memoryClass < 36) {
			initMode = 2;
		} else if (memoryClass < 42) {
			initMode = 2;
		}

		if (Build.VERSION.SDK_INT <= 11) {
			initMode = 2;
		}

		watermarkShow.initCameraControl(initMode);
		watermarkShow.initCosmeticControl(initMode);

		if (GlobalConfig.getContext() == null) {
			GlobalConfig.setContext(getApplicationContext());
		}

		FileLogger.debug(TAG, "[onCreate] + 7, WatermarkShow.init, time cost:" + (System.currentTimeMillis() - t2));
		t2 = System.currentTimeMillis();

		// The flag is forced to false just before it is read, so the camera_main_2_3 layout and
		// PhotoModule2_3 are the ones used.
		CameraModeConfig.useNewCamera = false;
		if (CameraModeConfig.useNewCamera) {
			setContentView(R.layout.camera_main);
		} else {
			setContentView(R.layout.camera_main_2_3);
		}

		FileLogger.debug(TAG, "[onCreate] + 8, setContentView, time cost:" + (System.currentTimeMillis() - t2));
		t2 = System.currentTimeMillis();

		// 从第三方应用过来
		if (galleryApp.isLoadFromThirdApp()) {
			fromThirdApp = true;
		} else {
			fromInternal = true;
		}

		initUIComponent();

		FileLogger.debug(TAG, "[onCreate] + 9, initUIComponent, time cost:" + (System.currentTimeMillis() - t2));
		t2 = System.currentTimeMillis();

		// The watermark layer gets waterFrameBase only now because initUIComponent has just looked
		// it up; setState(0) also needs the buttons found there.
		watermarkShow.attachViews(waterFrameBase, handler);
		filterProcessor = new FilterProcessor(filterSurface);
		setState(0);

		FileLogger.debug(TAG, "[onCreate] + 10, WatermarkShow.setViewAndHandler, Time cost:"
				+ (System.currentTimeMillis() - t2));
		t2 = System.currentTimeMillis();

		MemoryCacheManager.getInstance().init(appContext);
		FileLogger.debug(TAG, "[onCreate] + 11, CacheManager.init, time cost:" + (System.currentTimeMillis() - t2));
		t2 = System.currentTimeMillis();

		Log.d(TAG, "[onCreate] + 12, checkLaunchByThirdApp, time cost:" + (System.currentTimeMillis() - t2));
		t2 = System.currentTimeMillis();

		// Shared path on external storage that the device camera writes to and the 1002 branch
		// reads back.
		tempPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "test1.jpg";

		gestureListener = new GestureListener();
		gestureDetector = new GestureDetector(appContext, gestureListener);

		FileLogger.debug(TAG, "[onCreate] + 13, getString and closeFrontFilter, time cost:"
				+ (System.currentTimeMillis() - t2));
		t2 = System.currentTimeMillis();

		downStrategy = checkDownStrategy();

		FileLogger.debug(TAG, "[onCreate] + 14, IsDownStrategy, time cost:" + (System.currentTimeMillis() - t2));

		t2 = System.currentTimeMillis();

		// The front-facing extra is put on the intent before cameraModule.init runs so the module
		// can read it.
		getIntent().putExtra("android.intent.extras.CAMERA_FACING",
				Camera.CameraInfo.CAMERA_FACING_FRONT);
		try {
			if (CameraModeConfig.useNewCamera) {
				if (!CameraFeatureManager.getInstance().isNewCameraModuleDisabled()) {
					cameraModule = new PhotoModule4_0();
				}
			} else {
				cameraModule = new PhotoModule2_3();
			}
			// currentCameraId stays 0 here; onCameraSelected compares incoming camera indexes with
			// it.
			currentCameraId = 0;

			// Any failure while building or initialising the module is logged and reported instead
			// of closing the screen.
			cameraModule.init(this, rootFrame, true);
			FileLogger.debug(TAG, "[onCreate] + 15, new PhotoModule and init, time cost:"
					+ (System.currentTimeMillis() - t2));
			t2 = System.currentTimeMillis();
		} catch (Exception e) {
			FileLogger.debug(TAG, "[onCreate] e = " + e);
			e.printStackTrace();
			CrashHandler.reportCrash(e);
		}

		// With downStrategy on any launch after the first, the device camera opens at once instead
		// of the in-app preview.
		if (downStrategy && !firstRun) {
			startSystemCamera();
		}

		FileLogger.debug(TAG, "[onCreate] + 20, get DisplayMetrics, time cost:"
				+ (System.currentTimeMillis() - t2));
		t2 = System.currentTimeMillis();

		vibrator = (Vibrator) getApplication().getSystemService("vibrator");

		FileLogger.info(TAG, "[onCreate] + End, Time cost:" + DateUtils.calcTimeCost(createTime));

		// Face selection is built last because it needs historyLayout, rootFrame and the viewport
		// sizes set up above.
		initFaceSelection();

		// Runs off the UI thread. showBuildingDialog, DemotionConfig.restoreLastThemes and
		// processPhotoAsync are all called from this worker thread.
		new Thread() {
			@Override
			public void run() {
				showBuildingDialog(getResources().getString(R.string.face_building));
				DemotionConfig.getInstance().restoreLastThemes(DemotionCameraActivity.this);
				processPhotoAsync();
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Clearing the pending flag lets processPhoto open the editor again after it returns; the
		// preview is restored only for camera photos, so a picked image stays on screen.
		autoSelectPending = false;
		if (shutterButton != null) {
			shutterButton.setEnabled(true);
		}
		if (doneButton != null) {
			doneButton.setEnabled(true);
		}
		if (sourceType == SOURCE_CAMERA) {
			returnToPreview();
		}
	}

	private void startSystemCamera() {
		// The flag blocks a second launch while one capture is outstanding; the successful 1002
		// result branch clears it.
		if (!systemCameraLaunched) {
			systemCameraLaunched = true;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(
					intent, PackageManager.GET_INTENT_FILTERS);
			// Only the first resolving activity is used, and it is skipped when its package is
			// this app's own (its capture screen answers the intent too).
			if (list != null && list.size() > 0) {
				final ResolveInfo info = list.get(0);
				// Only the first resolving activity is used, and it is skipped when its package
				// is this app's own (its capture screen answers the intent too).
				if (!info.activityInfo.packageName.contains(getPackageName())) {
					// The in-app content is hidden while the external camera runs; the 1002
					// success branch shows it again.
					contentLayout.setVisibility(View.GONE);
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					// Background processes of the chosen camera package are ended, then the launch
					// waits 400 ms on the handler.
					am.killBackgroundProcesses(info.activityInfo.packageName);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							captureIntent.setComponent(new ComponentName(
									info.activityInfo.packageName, info.activityInfo.name));
							// EXTRA_OUTPUT makes the camera app write the full image to
							// tempPhotoPath instead of returning a thumbnail; the result comes
							// back under request 1002.
							captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(tempPhotoPath)));
							startActivityForResult(captureIntent, 1002);
							overridePendingTransition(0, 0);
						}
					}, 400L);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy() begin," + galleryApp.isLoadFromThirdApp());

		if (prefs == null) {
			prefs = getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		}
		// Stores the last template id, or an empty string when there is none, together with the
		// current sid, before the watermark singletons are released below.
		prefs.edit()
				.putString(
						"key_pref_wm_last_tid",
						TextUtils.isEmpty(WatermarkDataManager.getInstance()
								.getTemplateId()) ? ""
								: WatermarkDataManager.getInstance().getTemplateId())
				.putString("key_pref_wm_last_sid",
						WatermarkDataManager.getInstance().getCurrentSid()).commit();

		// Bitmaps are released and temp and origin files deleted before the module is destroyed,
		// since clearOriginPath asks the module for its path.
		releaseData();
		clearOriginPath();
		cleanTempFile();
		if (cameraModule != null) {
			cameraModule.onDestroy();
		}
		if (albumButton != null) {
			albumButton.setImageBitmap(null);
		}

		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
		}

		// Both face selectors free their bitmaps and are nulled, so the delayed task posted by
		// processPhoto finds faceSelectView null and does nothing.
		if (faceSelectView != null) {
			faceSelectView.releaseBitmap();
			faceSelectView = null;
		}
		if (faceSelectView2 != null) {
			faceSelectView2.releaseBitmap();
			faceSelectView2 = null;
		}

		if (navigationView != null) {
			navigationView = null;
		}

		WatermarkDataManager.getInstance().release();
		clearPreview();
		SosoMapLocation.getInstance().destroy();
		watermarkShow.release();
		WatermarkDataObserver.getInstance().destroy();
		WaterMarkDictionary.getInstance().destroy();
		MemoryCacheManager.getInstance().destroy2();
		OnlineReqManager.getInstance().release();
		try {
			if (DataManager.getInstance() != null) {
				DataManager.getInstance().destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		navigationView = null;
	}

	@Override
	public void initFlashModeView(String defaultFlash, String[] flashLists,
			Camera.Parameters parameters,
			CameraPreference.OnPreferenceChangedListener onPreferenceChangedListener,
			ComboPreferences comboPreferences) {
		// The flash view is set up from the module's camera parameters and preference listener;
		// the method name is spelled as the view declares it.
		flashModeSelection.intial(defaultFlash, flashLists, parameters,
				onPreferenceChangedListener, comboPreferences);
	}

	@Override
	public CameraFlashModeSelectionView getFlashModeView() {
		return flashModeSelection;
	}

	public void initUIComponent() {
		long t1 = Logger.startTiming();
		// Without camera switch support the switch button stays hidden in initCameraButtons and
		// showCameraControls.
		if (!CameraFeatureManager.getInstance().isCameraSwitchSupported()) {
			cameraEnabled = false;
		}

		controlView = findViewById(R.id.camera_shutter_switcher);

		shutterButton = (ShutterButton) findViewById(R.id.shutter_button);
		if (shutterButton != null) {
			shutterButton.setVisibility(View.VISIBLE);
		}
		doneButton = (RotateImageView) findViewById(R.id.done_button);
		if (doneButton != null) {
			doneButton.setVisibility(View.INVISIBLE);
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDoneClicked();
				}
			});
		}

		filterSurface = (FilterGLSurfaceView) findViewById(R.id.glsurfaceview);

		rootFrame = (FrameLayout) findViewById(R.id.main_content);
		if (rootFrame != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootFrame
					.getLayoutParams();
			// The camera frame takes the watermark viewport width and is shifted down by the
			// reserved top space and right by the left offset, so preview and watermark line up.
			layoutParams.width = watermarkShow.mViewportW;
			layoutParams.topMargin = watermarkShow.mTopSpaceHeight;
			layoutParams.leftMargin = watermarkShow.mLeftOffset;
			rootFrame.setLayoutParams(layoutParams);
		}
		picContent = (FrameLayout) findViewById(R.id.main_content_pic);
		photoAdjustView = (PhotoAdjustView) findViewById(R.id.photo_adjust_view);
		if (picContent != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) picContent
					.getLayoutParams();
			layoutParams.width = watermarkShow.mViewportW;
			layoutParams.topMargin = watermarkShow.mTopSpaceHeight;
			layoutParams.leftMargin = watermarkShow.mLeftOffset;
			// Height is width times 4/3 plus one pixel to offset truncation: a width of 720 gives
			// 959.9976, cast to 959, plus 1 is 960.
			layoutParams.height = (int) (layoutParams.width * 1.33333d) + 1;
			picContent.setLayoutParams(layoutParams);
		}
		previewBgView = findViewById(R.id.imageforpreview_bg);
		if (previewBgView != null) {
			previewBgView.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams paramsPreview = (RelativeLayout.LayoutParams) previewBgView
					.getLayoutParams();
			paramsPreview.width = watermarkShow.mViewportW;
			paramsPreview.height = watermarkShow.mViewportH;
			Log.d("MI", "paramsPreview -- H = " + paramsPreview.height + "; W = "
					+ paramsPreview.width);
			paramsPreview.topMargin = watermarkShow.mTopSpaceHeight;
			paramsPreview.leftMargin = watermarkShow.mLeftOffset;
			previewBgView.setLayoutParams(paramsPreview);
		}

		previewImage = (ImageView) findViewById(R.id.imageviewforpreview);
		if (previewImage != null) {
			previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			RelativeLayout.LayoutParams paramsPreview = (RelativeLayout.LayoutParams) previewImage
					.getLayoutParams();
			paramsPreview.width = watermarkShow.mViewportW;
			paramsPreview.height = watermarkShow.mViewportH;
			previewImage.setLayoutParams(paramsPreview);
		}

		bottomView = findViewById(R.id.camera_bottom_bar);

		if (bottomView != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomView
					.getLayoutParams();
			layoutParams.height = watermarkShow.mBottomBarHeight;
			bottomView.setLayoutParams(layoutParams);
		}
		navigationView = (NavigationHorizontalScrollView) findViewById(R.id.watermark_scrollView);

		historyLayout = (LinearLayout) findViewById(R.id.layout_history);
		historyButton = (RotateImageView) findViewById(R.id.history);
		// The history button opens HistoryFaceActivity; in double mode that screen returns a face
		// path under request 554.
		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHistory();
			}
		});
		initCameraButtons();
		initBackButton();
		waterFrameBase = (RelativeLayout) findViewById(R.id.waterframebase);
		topBarContainer = (RelativeLayout) findViewById(R.id.top_bar_container);
		if (topBarContainer != null) {
			topBarContainer.setVisibility(View.INVISIBLE);
			// With a reserved top space the bar gets that fixed height and its own background;
			// with none, freshTopBar positions it by orientation instead.
			if (watermarkShow.mTopSpaceHeight != 0) {
				RelativeLayout.LayoutParams layoutTop = (RelativeLayout.LayoutParams) topBarContainer
						.getLayoutParams();
				layoutTop.height = watermarkShow.mTopSpaceHeight;
				topBarContainer.setLayoutParams(layoutTop);

				int topBarColor = getResources().getColor(R.color.topbar_background);
				topBarContainer.setBackgroundColor(topBarColor);

				backButton.setBackgroundResource(R.drawable.top_back_btn);
				backButton.setImageResource(R.drawable.top_back_btn);

				switchCameraButton.setBackgroundResource(R.drawable.btn_evert_selector);
			}
		}
		flashModeSelection = (CameraFlashModeSelectionView) findViewById(R.id.camera_flash_slection);
		rightPart = (ViewGroup) findViewById(R.id.right_part);
		leftPart = (ViewGroup) findViewById(R.id.left_part);
		guideContent = (RelativeLayout) findViewById(R.id.guide_content);
		contentLayout = (RelativeLayout) findViewById(R.id.content);
		albumButton = (RotateImageView) findViewById(R.id.album);
		if (albumButton != null) {
			albumButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The album opens only while the module's cameraState is neither 3 nor 4 and
					// storage can take a photo; the button stays unclickable until the 1004 result
					// branch re-enables it.
					if (((PhotoModule) cameraModule).cameraState != 4
							&& ((PhotoModule) cameraModule).cameraState != 3
							&& StorageUtil.isSdcardCanTakePhoto(appContext)) {
						albumButton.setClickable(false);
						// Keeps mode 3 when already adjusting a picked image, otherwise moves to
						// mode 2, which setState treats like the preview branch.
						if (cameraMode == 3) {
							setState(3);
						} else {
							setState(2);
						}

						onBeforeCapture();
						gotoSelectLocalPhoto(1004);
					}
				}
			});
		}
		topBarCenter = findViewById(R.id.top_bar_center);
		if (topBarCenter != null) {
			topBarCenter.setVisibility(View.VISIBLE);
		}

		doubleModeNotify = (TextView) findViewById(R.id.doublemodenotify);

		singleModeButton = (Button) findViewById(R.id.singleMode);
		if (singleModeButton != null) {
			singleModeButton.setSelected(true);
		}

		// The flash background starts in the portrait layout; freshTopBar switches it to 90 for
		// sideways layouts.
		flashModeSelection.updateFlashBg(0);

		Logger.logElapsed("CameraActivity init", t1);
	}

	private void initBackButton() {
		try {
			backButton = (RotateImageView) findViewById(R.id.back_button);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "mBackBtn.setOnClickListener");
					// The back button sends a synthetic back key down, so it follows exactly the
					// onKeyDown back path.
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
			});
			backButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the file at full size, runs the named filter on the GL processor and, in the
	 * callback, overwrites the same file with the result before calling processPhoto; the filter
	 * is looked up by name, and the processor is cleared first so an earlier job does not mix in.
	 */
	public void applyFilter(final String path, String filterName) {
		Bitmap b = BitmapFactory.decodeFile(path);
		final BaseFilter filter = FilterManager.findFilter(filterName);
		filterProcessor.clear();
		filterProcessor.apply(b, new FilterProcessor.Callback() {
			@Override
			public void onFiltered(Bitmap result) {
				Log.d("test", "applyFilter " + filter.getName());
				writeBitmap(path, result);
				result.recycle();
				processPhoto();
			}
		}, filter);
	}

	/**
	 * Takes ownership of the bitmap: it is compressed as JPEG at quality 90, recycled, and then
	 * the bytes replace the file at path; a null bitmap leaves the file untouched, and write
	 * errors are only printed.
	 */
	void writeBitmap(String path, Bitmap b) {
		if (b != null) {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 90, bs);
			byte[] data = bs.toByteArray();
			b.recycle();
			try {
				FileOutputStream fs = new FileOutputStream(path);
				fs.write(data);
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initCameraButtons() {
		switchCameraButton = (RotateImageView) findViewById(R.id.switch_camera_button);
		if (switchCameraButton != null) {
			if (watermarkShow.mTopSpaceHeight != 0) {
				switchCameraButton.setImageResource(R.drawable.btn_evert_selector);
			}
			switchCameraButton.setVisibility(View.GONE);
			// The switch button shows only with more than one camera and switching enabled;
			// otherwise the flash view is told there is no switch button beside it.
			if (CameraDeviceManager.getInstance().getNumberOfCameras() > 1 && cameraEnabled) {
				switchCameraButton.setVisibility(View.VISIBLE);
			} else {
				CameraFlashModeSelectionView.mHasSwitchBtn = false;
			}
			// The camera report waits 500 ms so the button visibility and the module's facing are
			// settled when updateCameraReport reads them.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateCameraReport();
				}
			}, 500L);

			switchCameraButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchCamera();
				}
			});
		}

		homeButton = (RotateImageView) findViewById(R.id.home_button);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DemotionCameraActivity.this, MajorActivity.class);
				// Home does not leave directly; a confirmation dialog carries the intent for
				// MajorActivity.
				DialogUtils.createGoHomeDialog(DemotionCameraActivity.this, intent, null);
			}
		});
	}

	private void switchCamera() {
		// Debounces switching: further taps are ignored for 500 ms, after which the report is
		// refreshed with the new facing.
		if (switchEnabled) {
			switchEnabled = false;

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					switchEnabled = true;
					updateCameraReport();
				}
			}, 500L);

			cameraModule.onSwitchCamera();
		}
	}

	/**
	 * Rotates photoBitmap by degree about its full bounds, and previewBitmap too when present,
	 * recycling the old previewBitmap once the new one exists; the view shows previewBitmap when
	 * set, otherwise photoBitmap.
	 */
	private void rotatePreview(float degree) {
		if (photoBitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degree);
			photoBitmap = PhotoBitmapUtil.transformBitmap(photoBitmap, Integer.valueOf(0),
					Integer.valueOf(0), Integer.valueOf(photoBitmap.getWidth()),
					Integer.valueOf(photoBitmap.getHeight()), m);
			if (this.previewBitmap == null) {
				previewImage.setImageBitmap(photoBitmap);
			} else {
				Bitmap temp = previewBitmap;
				this.previewBitmap = PhotoBitmapUtil.transformBitmap(temp, Integer.valueOf(0),
						Integer.valueOf(0), Integer.valueOf(temp.getWidth()),
						Integer.valueOf(temp.getHeight()), m);
				temp.recycle();
				previewImage.setImageBitmap(previewBitmap);
			}
		}
	}

	private void updateOrientation(int orientation) {
		FileLogger.debug(TAG, "[onOrientationChanged] old = " + displayOrientation + ", new = "
				+ orientation);
		displayOrientation = orientation;

		flashModeSelection.updateCameraFlashIcon();
		FileLogger.debug(TAG, "[onOrientationChanged] mWatermarkShow.topSpaceHeight = "
				+ watermarkShow.mTopSpaceHeight);
		// Only when no top space is reserved does the bar float over the preview, so only then is
		// it moved for the new orientation.
		if (watermarkShow.mTopSpaceHeight <= 0) {
			freshTopBar();
		}
		checkPreviewImageRotation();
	}

	private void checkPreviewImageRotation() {
		long t1 = System.currentTimeMillis();
		// Rotates nothing unless the preview background is visible, that is, while a shot is shown
		// over the preview.
		if (previewBgView == null || previewBgView.getVisibility() != View.VISIBLE) {
			return;
		}
		FileLogger.debug(TAG, "checkPreviewImageRotation(), [1], time cost = "
				+ (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();

		// Picks the turn from previewRotation and the screen state: preview 0 and screen 0 gives
		// -90, preview 0 and screen 90 gives +90, preview 90 and screen 90 gives +90, preview 90
		// and screen 0 gives -90.
		if (previewRotation == displayOrientation) {
			rotatePreview(previewRotation == 90 ? 90 : -90);
			FileLogger.debug(TAG, "checkPreviewImageRotation(), [2], time cost = "
					+ (System.currentTimeMillis() - t1));
		} else {
			rotatePreview(previewRotation == 90 ? -90 : 90);
			FileLogger.debug(TAG, "checkPreviewImageRotation(), [3], time cost = "
					+ (System.currentTimeMillis() - t1));
		}
		t1 = System.currentTimeMillis();
		int cameraRotation = 0;
		// With downStrategy the image comes from the device camera, so the configured capture
		// rotation is not applied and 0 is used.
		if (!downStrategy) {
			if (((PhotoModule) cameraModule).isFrontCamera()) {
				cameraRotation = GlobalConfig.getCaptureFrontPhotoRotate();
				FileLogger.debug(TAG, "PREVIEW FrontCamera ROTATE Degree = " + cameraRotation);
			} else {
				cameraRotation = GlobalConfig.getCaptureBackPhotoRotate();
				FileLogger.debug(TAG, "PREVIEW BackCamera ROTATE Degree = " + cameraRotation);
			}
		}
		FileLogger.debug(TAG, "checkPreviewImageRotation(), [4], time cost = "
				+ (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();

		// Cropped photos use 0 degrees. With multiples of 90 the sum folds to 0 or 90:
		// cameraRotation 90 plus previewRotation 90 gives 0, and cameraRotation 0 plus 90 gives 90.
		int degrees = fromCropPhoto ? 0 : cameraRotation;
		watermarkShow.mShotOrientation = displayOrientation;
		watermarkShow.mShotOrientate = (degrees + previewRotation) % 180;
		// The watermark pager is told its data changed so each page redraws with the new shot
		// orientation values.
		watermarkShow.getViewPager().getAdapter().notifyDataSetChanged();
		FileLogger.debug(TAG, "checkPreviewImageRotation(), [5], time cost = "
				+ (System.currentTimeMillis() - t1));
	}

	private void freshTopBar() {
		// The bar's thickness comes from the camera_top_bar_min_height dimension: it is the height
		// of a top strip in portrait and the width of a side column when turned.
		int height = (int) getResources().getDimension(R.dimen.camera_top_bar_min_height);
		RelativeLayout.LayoutParams params;
		if (topBarContainer != null) {
			// 0 and 180 build a horizontal bar across the top; 90 and 270 build a vertical column
			// on the right, since the screen itself stays locked to portrait.
			switch (displayOrientation) {
			case 0:
			case 180: {
				params = (RelativeLayout.LayoutParams) topBarContainer.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params.height = height;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				topBarContainer.setLayoutParams(params);

				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) flashModeSelection
						.getLayoutParams();
				flashModeSelection.setLayoutParams(params3);

				flashModeSelection.updateFlashBg(0);

				RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) rightPart
						.getLayoutParams();
				params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params4.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				((LinearLayout) rightPart).setOrientation(LinearLayout.HORIZONTAL);
				rightPart.setLayoutParams(params4);
				// Removing and then adding at index 0 keeps the flash view first in rightPart
				// after each orientation change without giving it two parents.
				rightPart.removeView(flashModeSelection);
				rightPart.addView(flashModeSelection, 0);

				RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) leftPart
						.getLayoutParams();
				params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params5.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				((LinearLayout) leftPart).setOrientation(LinearLayout.HORIZONTAL);
				leftPart.setLayoutParams(params5);

				if (backButton != null && watermarkShow.mTopSpaceHeight == 0) {
					backButton.setBackgroundResource(R.drawable.left_btn_bg);
				}
				break;
			}
			case 90:
			case 270: {
				params = (RelativeLayout.LayoutParams) topBarContainer.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params.width = height;
				int bottomHeight = bottomView.getHeight();
				// Before the first layout the bottom bar reports height 0, so it is measured
				// unconstrained to get a usable value.
				if (bottomHeight == 0) {
					bottomView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					bottomHeight = bottomView.getMeasuredHeight();
				}
				AppLog.debug("topbar_debug", "### bottomBar = " + bottomHeight);
				// The side column fills the screen above the bottom bar: a screenHeight of 1280
				// with a 200-pixel bar gives 1080.
				params.height = screenHeight - bottomHeight;
				topBarContainer.setLayoutParams(params);

				AppLog.debug("MI", "freshTopBar_90 -- H = " + params.height + "; W = " + params.width);
				RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) flashModeSelection
						.getCurrentFlash().getLayoutParams();
				flashModeSelection.getCurrentFlash().setLayoutParams(params3);
				flashModeSelection.updateFlashBg(90);

				RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) rightPart
						.getLayoutParams();
				params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params4.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				((LinearLayout) rightPart).setOrientation(LinearLayout.VERTICAL);
				rightPart.setLayoutParams(params4);
				rightPart.removeView(flashModeSelection);
				rightPart.addView(flashModeSelection, 0);
				RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) leftPart
						.getLayoutParams();
				params5.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				((LinearLayout) leftPart).setOrientation(LinearLayout.VERTICAL);
				leftPart.setLayoutParams(params5);

				if (backButton != null && watermarkShow.mTopSpaceHeight == 0) {
					backButton.setBackgroundResource(R.drawable.top_btn_bg);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onCameraSelected(int i) {
		// Selecting a different camera index only marks the screen paused; selecting the current
		// one does nothing.
		if (!paused && i != currentCameraId) {
			paused = true;
		}
	}

	@Override
	public View getRootView() {
		return rootFrame.getRootView();
	}

	@Override
	public void onShowSwitcherPopup() {
		cameraModule.onShowSwitcherPopup();
	}

	public void hideShutter() {
		// Hides the shutter area and the extra layout; showShutter brings back the control view
		// and shutter button.
		if (controlView != null) {
			controlView.setVisibility(View.INVISIBLE);
		}
		if (shutterButton != null) {
			shutterButton.setVisibility(View.GONE);
		}
		if (extraLayout != null) {
			extraLayout.setVisibility(View.GONE);
		}
	}

	public void showShutter() {
		if (controlView != null) {
			controlView.setVisibility(View.VISIBLE);
		}
		if (shutterButton != null) {
			shutterButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideCameraControls() {
		if (switchCameraButton != null) {
			switchCameraButton.setVisibility(View.GONE);
		}
		if (flashModeSelection != null) {
			flashModeSelection.setVisibility(View.GONE);
		}
	}

	@Override
	public void showCameraControls() {
		// Uses the same camera count and cameraEnabled test as initCameraButtons, so switching
		// stays hidden on single-camera devices.
		if (CameraDeviceManager.getInstance().getNumberOfCameras() > 1 && cameraEnabled
				&& switchCameraButton != null) {
			switchCameraButton.setVisibility(View.VISIBLE);
		}
		if (flashModeSelection != null) {
			flashModeSelection.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean isCameraAppViewShown() {
		return cameraAppViewShown;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		FileLogger.debug(TAG, "onPause(), begin");

		long t1 = System.currentTimeMillis();
		restoreRingerState();
		FileLogger.debug(TAG, "onPause(), [1], time cost = " + DateUtils.calcTimeCost(t1));
		t1 = System.currentTimeMillis();

		FileLogger.debug(TAG, "onPause(), [2], time cost = " + DateUtils.calcTimeCost(t1));
		t1 = System.currentTimeMillis();

		// cameraReady goes false before the module pauses, so showDialog and the delayed watermark
		// refresh stop acting while in the background.
		cameraReady = false;
		paused = true;

		if (cameraModule != null) {
			cameraModule.onPauseBeforeSuper();
			cameraModule.onPauseAfterSuper();
		}

		FileLogger.debug(TAG, "onPause(), [3], time cost = " + DateUtils.calcTimeCost(t1));
		t1 = System.currentTimeMillis();

		WatermarkDataObserver.getInstance().updateDefaultCaptureData();

		FileLogger.debug(TAG, "onPause(), [4], time cost = " + DateUtils.calcTimeCost(t1));
		t1 = System.currentTimeMillis();

		// The location listener keeps running while skipLocationStop is set, until result 1006
		// clears it.
		if (!skipLocationStop) {
			SosoMapLocation.getInstance().stopLocListener();
		}

		FileLogger.debug(TAG, "onPause(), [5], time cost = " + DateUtils.calcTimeCost(t1));
		t1 = System.currentTimeMillis();

		MMReportManager.getInstance().upload();
		FileLogger.debug(TAG, "onPause(), [6], time cost = " + DateUtils.calcTimeCost(t1));
		t1 = System.currentTimeMillis();

		DataReport.getInstance().save();
		FileLogger.debug(TAG, "onPause(), [7], time cost = " + DateUtils.calcTimeCost(t1));
		// The GL surface pauses along with the activity; onResume resumes it before the module.
		filterSurface.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		FileLogger.info(TAG, "[onResume] + Begin");
		super.onResume();
		keyEnabled = true;
		long t1 = System.currentTimeMillis();

		FileLogger.debug(TAG, "[onResume] time cost 1 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();

		muteRingerIfSilent();

		FileLogger.debug(TAG, "[onResume] time cost 2 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();

		// cameraReady must be true before the dialogs and the delayed refresh message below can
		// act.
		cameraReady = true;

		filterSurface.onResume();
		// Outside mode 1 the preview is rotated by the configured angle for the active facing
		// before the module resumes.
		if (cameraMode != 1 && cameraModule != null) {
			int cameraRotation;
			if (((PhotoModule) cameraModule).isFrontCamera()) {
				cameraRotation = GlobalConfig.getFrontCameraRotate();
				FileLogger.debug(TAG, "[onResume] FrontCamera ROTATE Degree = " + cameraRotation);
			} else {
				cameraRotation = GlobalConfig.getBackCameraRotate();
				FileLogger.debug(TAG, "[onResume] BackCamera ROTATE Degree = " + cameraRotation);
			}
			cameraModule.rotateCamera(cameraRotation);
		}

		FileLogger.debug(TAG, "[onResume] time cost 3 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();

		switchEnabled = true;

		try {
			// paused is cleared before the module resumes; a module failure is caught so the rest
			// of the resume still runs.
			paused = false;
			if (cameraModule != null) {
				cameraModule.onResumeBeforeSuper();
				cameraModule.onResumeAfterSuper();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		FileLogger.debug(TAG, "[onResume] time cost 4 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();

		FileLogger.debug(TAG, "[onResume] time cost 5 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();
		if (cameraMode == 1 && !downStrategy) {
			hideCameraControls();
		}
		FileLogger.debug(TAG, "[onResume] time cost 6 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();
		FileLogger.debug(TAG, "[onResume] time cost 7 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();
		RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.waterframebase);
		watermarkShow.fixParent(wrapper);

		FileLogger.debug(TAG, "[onResume] time cost 8 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();
		FileLogger.debug(TAG, "[onResume] time cost 9 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();
		FileLogger.debug(TAG, "[onResume] time cost 10= " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();
		StorageUtil.isSdcardCanTakePhoto(appContext);
		FileLogger.debug(TAG, "[onResume] time cost 11 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();

		FileLogger.debug(TAG, "[onResume] time cost 12 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();

		// isPhotoMode requires both cameraReady and mode 0, so the watermark switch is requested
		// only on the live preview.
		if (isPhotoMode()) {
			WatermarkDataObserver.getInstance().requestWatermarkSwitch();
		}

		FileLogger.debug(TAG, "[onResume] time cost 13 = " + (System.currentTimeMillis() - t1));
		t1 = System.currentTimeMillis();

		if (handler != null) {
			// Message 10023 arrives 300 ms later and refreshes the watermark only if it is idle by
			// then.
			handler.sendEmptyMessageDelayed(10023, 300L);
		}

		FileLogger.info(TAG, "[onResume] + End, Time cost = " + (System.currentTimeMillis() - t1));
		FileLogger.info(TAG,
				"[onResume] from start onCreate to finish onResume, cost = "
						+ (System.currentTimeMillis() - createTime));
		// The activity keeps the screen in portrait; turning the device is handled through the
		// rotation message instead of a configuration change.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Log.d(TAG, "onResume currentState=" + cameraMode);
		// Re-applying the current mode restores button visibility and, for any mode other than 3,
		// clears the adjusted image.
		setState(cameraMode);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		FileLogger.info(TAG, "[onWindowFocusChanged] from onCreate to this step, time cost = "
				+ (System.currentTimeMillis() - createTime));
	}

	@Override
	protected void onFullScreenChanged(boolean flag) {
		Log.d(TAG, "CameraActivity onFullScreenChanged in full=" + flag);
		// Full screen shows the shutter and leaving it hides it, before the base class and the
		// module react.
		if (flag) {
			showShutter();
		} else {
			hideShutter();
		}
		Log.d(TAG, "CameraActivity onFullScreenChanged in 1");
		super.onFullScreenChanged(flag);
		cameraModule.onFullScreenChanged(flag);
		Log.d(TAG, "CameraActivity onFullScreenChanged end");
	}

	@Override
	protected void onStop() {
		FileLogger.debug(TAG, "onStop begin");
		restoreRingerState();
		long t1 = Logger.startTiming();

		if (cameraModule != null) {
			cameraModule.onStop();
		}

		if (getViewManager() != null) {
			getViewManager().onStop();
		}
		FileLogger.debug(TAG, "onStop end");
		super.onStop();
		// The open dialog is dismissed after the base stop so it does not outlive the visible
		// window.
		dismissDialog(currentDialog);
		Logger.logElapsed("onStop", t1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FileLogger.debug(TAG, "[onNewIntent] + Begin");
		if (intent != null) {
			setIntent(intent);
			FileLogger.debug(TAG, "[onNewIntent] action:" + intent.getAction());
			if (getViewManager() != null) {
				getViewManager().reset();
			}

			// The UI is rebuilt only when the launch source flips between another app and this
			// one; a repeat from the same source keeps the current screen.
			if (galleryApp.isLoadFromThirdApp()) {
				if (!fromThirdApp) {
					initUIComponent();
					if (cameraMode == 1) {
						returnToPreview();
					}
					fromThirdApp = true;
					fromInternal = false;
				}
			} else if (!fromInternal) {
				initUIComponent();
				if (cameraMode == 1) {
					returnToPreview();
				}
				fromThirdApp = false;
				fromInternal = true;
			}

			FileLogger.debug(TAG, "[onNewIntent] + End");
		}
	}

	@Override
	protected void installIntentFilter() {
		super.installIntentFilter();
		if (cameraModule != null) {
			cameraModule.installIntentFilter();
		}
	}

	@Override
	protected void onSingleTapUp(View view, int x, int y) {
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed currentState=" + cameraMode);
		// In mode 1 the preview is restored first, then the module still gets the back press; if
		// it does not consume it, the activity finishes with RESULT_CANCELED since useNewCamera is
		// false.
		if (cameraMode == 1) {
			TimeCostRecorder.getInstance().markStart("cancel_pic_time");
			returnToPreview();

			DataReport.getInstance().report(ReportInfo.create(3, 6));

			TimeCostRecorder.getInstance().markEnd("cancel_pic_time");
		}
		if (!cameraModule.onBackPressed()) {
			if (CameraModeConfig.useNewCamera) {
				super.onBackPressed();
			} else {
				Log.d(TAG, "CameraActivity finish onBackPressed 1");
				finishWithResult(RESULT_CANCELED, null);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// While keys are disabled every key returns false and nothing reaches the module.
		if (!keyEnabled) {
			flag = false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving mode 3 discards the picked image: back to preview, watermark image cleared,
			// adjust view hidden and the camera frame shown again.
			if (cameraMode == 3) {
				TimeCostRecorder.getInstance().markStart("cancel_pic_time");
				returnToPreview();

				DataReport.getInstance().report(ReportInfo.create(3, 6));
				WatermarkDataManager.getInstance().clearImage();
				TimeCostRecorder.getInstance().markEnd("cancel_pic_time");
				photoAdjustView.setVisibility(View.INVISIBLE);
				rootFrame.setVisibility(View.VISIBLE);
				clearPreview();
				fileList();
			} else if (doubleMode == MODE_DOUBLE) {
				// In double mode with no first photo yet, back just closes; with one, a dialog
				// offers to drop it and return to choosing the first face.
				if (firstPhotoPath == null) {
					finish();
				} else {
					new AlertDialog.Builder(appContext).setMessage(R.string.doubledemotion_second_backto_first)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									returnToPreview();
									setState(0);
									doubleModeNotify.setText(R.string.doubledemotion_select_first);
									firstPhotoPath = null;
									firstFaceIndex = -1;
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (dialog != null) {
										dialog.cancel();
									}
								}
							}).setCancelable(true)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							}).create().show();
				}
			} else if (cameraMode == 1) {
				TimeCostRecorder.getInstance().markStart("cancel_pic_time");
				returnToPreview();
				DataReport.getInstance().report(ReportInfo.create(3, 6));
				WatermarkDataManager.getInstance().clearImage();
				TimeCostRecorder.getInstance().markEnd("cancel_pic_time");
			} else {
				// On the preview, back clears the third-app launch state and brings MajorActivity
				// to the front without its splash screen, then finishes this screen.
				if (galleryApp.isLoadFromThirdApp()) {
					galleryApp.setLoadFromThirdApp(false);
					ProxyData.getInstance().setDataLegal(false);
				}
				Intent intent = new Intent(this, MajorActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("showSplashScreen", false);
				startActivity(intent);
				finish();
			}
		} else {
			// Keys other than back go to the module first and to the base class only when the
			// module does not handle them.
			flag = cameraModule.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (cameraModule != null) {
			return cameraModule.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean flag = true;
		// While a picked image is shown, touches reach PhotoAdjustView through normal dispatch for
		// moving and scaling; the camera gestures below are skipped.
		if (photoAdjustView != null && selectPicMode) {
			flag = super.dispatchTouchEvent(event);
		} else {
			tapFlag = false;
			if (guideContent != null && guideContent.getVisibility() == View.VISIBLE) {
				GuideAnimator.hideGuide(guideContent, this);
			}
			onPreviewStopped();
			// A gesture the detector consumes marks gestures as flipped, which is passed on to the
			// PhotoModule.
			if (gestureDetector.onTouchEvent(event)) {
				setGesturesFlipped(true);
			}
			if (controlView != null && cameraModule != null) {
				if (isCameraAppViewShown()) {
					Log.d(TAG, "CameraActivity dispatchTouchEvent in 42");
					// When the camera view is shown, the control view gets the event first; the
					// module receives it when the control view is hidden or does not consume it.
					if (controlView.getVisibility() != View.VISIBLE
							|| !controlView.dispatchTouchEvent(event)) {
						flag = cameraModule.dispatchTouchEvent(event);
						Log.d(TAG, "flag=" + flag);
					}
				} else {
					flag = cameraModule.dispatchTouchEvent(event);
				}
			}
		}
		return flag;
	}

	public void setTapFlag(boolean flag) {
		tapFlag = flag;
	}

	@Override
	public boolean dispatchTouchEventSuper(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onPreviewTextureCopied() {
		cameraModule.onPreviewTextureCopied();
	}

	@Override
	public void onCaptureTextureCopied() {
		if (cameraModule != null) {
			cameraModule.onCaptureTextureCopied();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (cameraModule != null) {
			cameraModule.onUserInteraction();
		}
	}

	@Override
	protected boolean updateStorageHintOnResume() {
		if (cameraModule != null) {
			return cameraModule.updateStorageHintOnResume();
		}
		return false;
	}

	@Override
	public void updateCameraAppView() {
		super.updateCameraAppView();
		if (cameraModule != null) {
			cameraModule.updateCameraAppView();
		}
	}

	@Override
	public boolean isModuleIndexTwo() {
		return currentCameraId == 2;
	}

	public void setGesturesFlipped(boolean flag) {
		Log.d(TAG, "CameraActivity SetGesturesFlipStatus isflip = " + flag);
		isGesturesFlipped = flag;
		if (cameraModule instanceof PhotoModule) {
			((PhotoModule) cameraModule).setGesturesFlipStatus(flag);
		}
	}

	public long getAutoFocusTime() {
		// The timing getters return -1 when the module is not a PhotoModule, otherwise the
		// module's recorded value.
		return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).autoFocusTime : -1L;
	}

	public long getShutterDelay() {
		return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).shutterDelay : -1L;
	}

	@Override
	public View getBottomView() {
		return bottomView;
	}

	public View getTopBar() {
		return topBarContainer;
	}

	/**
	 * The camera module's messages (capture, camera ready) go to this screen's handler.
	 */
	@Override
	public Handler createHandler() {
		return handler;
	}

	@Override
	public View getPreviewOverlay() {
		return navigationView;
	}

	public long getPostViewDelay() {
		return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).postViewDelay : -1L;
	}

	public long getPictureDisplayDelay() {
		return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).pictureDisplayDelay : -1L;
	}

	public long getJpegCallbackDelay() {
		return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).jpegCallbackDelay : -1L;
	}

	public long getCaptureStartTime() {
		return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).captureStartTime : -1L;
	}

	@Override
	public CameraScreenNail getScreenNail() {
		return (CameraScreenNail) screenNail;
	}

	@Override
	protected void onPictureCentered() {
		cameraModule.onPictureCentered();
	}

	@Override
	protected void onCameraCentered() {
		cameraModule.onCameraCentered();
	}

	@Override
	public View getControlView() {
		return controlView;
	}

	/**
	 * Reads a font name from a WatermarkItem2's tid or from the "fontName" bundle key only to log
	 * it, and returns false in every case.
	 */
	private boolean logFontName(Message msg) {
		String fontName = null;
		if (msg.obj != null && (msg.obj instanceof WatermarkItem2)) {
			fontName = ((WatermarkItem2) msg.obj).tid;
		} else if (msg.getData() != null) {
			fontName = msg.getData().getString("fontName");
		}
		Log.d(TAG, "fontName = " + fontName);
		return false;
	}

	private void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void showDialog(Dialog dialog) {
		// A null dialog or a screen that is not ready leaves the dialog hidden.
		if (dialog != null && cameraReady) {
			dialog.show();
		}
	}

	private void dismissSaveProgress() {
		// Nulling the field makes repeated calls from several handler cases harmless.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void onImageSaved(String path) {
		// For a third-app launch the photo goes back to the caller, either as an SDK response when
		// the "platform" extra matches the checked value or through ProxyData's output Uri; an
		// internal launch opens the share screen under request 1001.
		if (galleryApp.isLoadFromThirdApp()) {
			sourceIntent = getIntent();
			String platform = sourceIntent.getStringExtra("platform");
			if (platform != null && platform.equals("weixin")) {
				sendToWeixin(path, sourceIntent.getExtras());
			} else {
				File file = new File(path);
				if (ProxyData.getInstance().getOutputUri() != null) {
					File proxyFile = new File(ProxyData.getInstance().getOutputUri().getPath());
					try {
						if (!proxyFile.exists()) {
							if (!proxyFile.getParentFile().exists()) {
								proxyFile.getParentFile().mkdirs();
							}
							proxyFile.createNewFile();
						}
						com.tencent.zebra.util.Util.copyFile(file.getPath(), proxyFile.getPath());
						ProxyData.getInstance().setDataLegal(true);
					} catch (IOException e) {
						if (file != null) {
							ProxyData.getInstance().setOutputUri(Uri.fromFile(file));
							ProxyData.getInstance().setDataLegal(true);
						}
					}
				} else {
					ProxyData.getInstance().setOutputUri(Uri.fromFile(file));
					ProxyData.getInstance().setDataLegal(true);
				}
				finish();
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(this, SaveShareActivity.class);
			intent.putExtra("IMAGEPATH", path);
			startActivityForResult(intent, 1001);
			overridePendingTransition(0, 0);
		}
	}

	private void sendToWeixin(String path, Bundle bundle) {
		// Sends the image with a 120x120 thumbnail encoded as PNG, reuses the transaction id from
		// the incoming request bundle and then finishes the activity.
		Bitmap bitmap = QPUtil.getOrResizeBitmap(path, false);
		WXImageObject imageObject = new WXImageObject(bitmap);
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = imageObject;
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
		bitmap.recycle();
		message.thumbData = bitmapToBytes(thumb, true);
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		resp.transaction = new GetMessageFromWX.Req(bundle).transaction;
		resp.message = message;
		wxApi.sendResp(resp);
		finish();
	}

	public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output; the bitmap is
		// recycled only when recycle is true.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		byte[] bytes = out.toByteArray();
		if (bytes != null) {
			Log.d("wechat", "size: " + bytes.length);
		}
		try {
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public void returnToPreview() {
		// Restores every piece of live-preview state; several singletons (capture state, fixed
		// location, watermark orientation) are reset so the next shot starts clean.
		GuideAnimator.stopGuideAnimation(guideContent, this, true);
		inCameraState = true;
		setState(0);
		if (cameraModule != null) {
			// The face detector runs only when the current template id equals "beauty".
			cameraModule.toggleFaceDetector("beauty".equals(WatermarkDataManager.getInstance().getTemplateId()));
			((PhotoModule) cameraModule).recyclePendingMessage();
		}
		WatermarkDataObserver.getInstance().setCaptureState(false, null);
		fromCropPhoto = false;
		SosoMapLocation.getInstance().resetFixedLoc();
		WatermarkDataObserver.getInstance().requestWatermarkSwitch();
		watermarkShow.resetShowState();
		FileLogger.debug("MI", "Read Por Or Lan Param When Show Activity Changed: true");
		watermarkShow.setReadOrientationParam(true);
		FileLogger.debug("MI", "View Status With Orientation: " + displayOrientation);
		watermarkShow.setViewOrientation(displayOrientation);
		FileLogger.debug("MI", "Orientation Status: " + displayOrientation);
		watermarkShow.setOrientationStatus(displayOrientation);
		FileLogger.debug("MI", "Shot Orientateion: 0");
		watermarkShow.mShotOrientate = 0;
		WatermarkDataManager.getInstance().clearWatermarks();
		// With downStrategy there is no in-app preview to restart, so the device camera is
		// launched again instead.
		if (downStrategy) {
			startSystemCamera();
		} else {
			// The configured rotation is applied once when GlobalConfig flags a change, and the
			// flag is cleared first.
			if (GlobalConfig.needUpdateCameraRotation()) {
				GlobalConfig.setKeyNeedUpdateCameraRotation(false);
				if (cameraMode != 1 && cameraModule != null) {
					int cameraRotation;
					if (((PhotoModule) cameraModule).isFrontCamera()) {
						cameraRotation = GlobalConfig.getFrontCameraRotate();
						FileLogger.debug(TAG, "changeToCameraState FrontCamera ROTATE Degree = " + cameraRotation);
					} else {
						cameraRotation = GlobalConfig.getBackCameraRotate();
						FileLogger.debug(TAG, "changeToCameraState BackCamera ROTATE Degree = " + cameraRotation);
					}
					cameraModule.rotateCamera(cameraRotation);
				}
			}
			// Pausing and resuming the module in both phases restarts the preview, and unlockFocus
			// releases any focus lock from the last shot.
			if (cameraModule != null) {
				cameraModule.onPauseBeforeSuper();
				cameraModule.onPauseAfterSuper();
				cameraModule.onResumeBeforeSuper();
				cameraModule.onResumeAfterSuper();
				((PhotoModule) cameraModule).unlockFocus();
			}
			// An identity rotation and scale replace any animation left on previewImage, so it
			// shows untransformed before being reset to white.
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(new RotateAnimation(0.0F, 0.0F, 1, 0.5F, 1, 0.5F));
			set.addAnimation(new ScaleAnimation(1.0F, 1.0F, 1.0F, 1.0F, 1, 0.5F, 1, 0.5F));
			previewImage.startAnimation(set);
			resetPreviewImage();
			previewPending = false;
			releaseData();
		}
	}

	@Override
	public void showFaceDetectDialog() {
		// Safe to call from any thread because the work is posted to the UI thread; one dialog is
		// created lazily and reused, and one already showing is dismissed before show.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (faceDetectDialog != null && faceDetectDialog.isShowing()) {
					faceDetectDialog.dismiss();
				}
				if (faceDetectDialog == null) {
					faceDetectDialog = new ProgressDialog(DemotionCameraActivity.this);
					faceDetectDialog.setMessage(appContext.getResources().getString(R.string.face_detecting));
				}
				faceDetectDialog.show();
			}
		});
	}

	@Override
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

	@Override
	public void showLoadingDialog() {
		// Same lazy, UI-thread pattern as the face detect dialog, but for the beauty progress.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (beautyDialog != null && beautyDialog.isShowing()) {
					beautyDialog.dismiss();
				}
				if (beautyDialog == null) {
					beautyDialog = new ProgressDialog(DemotionCameraActivity.this);
					beautyDialog.setMessage("美容中");
				}
				beautyDialog.show();
			}
		});
	}

	@Override
	public void dismissLoadingDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (beautyDialog != null && beautyDialog.isShowing()) {
					beautyDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onCameraReady() {
		// Entered after a capture, a device camera or crop result, or a cancelled share screen; it
		// swaps the shutter for the done button and filters the captured file.
		resetPreviewImage();
		if (shutterButton != null) {
			shutterButton.setEnabled(false);
			shutterButton.setVisibility(View.GONE);
		}
		if (doneButton != null) {
			doneButton.setVisibility(View.VISIBLE);
		}
		albumButton.setVisibility(View.INVISIBLE);
		historyLayout.setVisibility(View.INVISIBLE);
		// The filter callback overwrites picPath and then calls processPhoto, so the editor opens
		// only after filtering finishes.
		applyFilter(DataManager.getInstance().picPath, "SmoothSkinFilter");
	}

	private void releaseData() {
		Log.e("PreviewPhotoActivity", "releaseData in");
		// The view is detached from its bitmap before the bitmaps are recycled so it never draws a
		// recycled one.
		if (previewImage != null) {
			previewImage.setImageBitmap(null);
		}
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
		}
		previewBitmap = null;
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
		}
		photoBitmap = null;
		if (cachedBitmap2 != null && !cachedBitmap2.isRecycled()) {
			cachedBitmap2.recycle();
		}
		cachedBitmap2 = null;
		// Trims the memory cache with level 0 after the bitmaps go.
		MemoryCacheManager.getInstance().onLowMemoryTrim2(0);
	}

	public void showPreviewBg() {
		if (previewBgView != null) {
			previewBgView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPreviewDisplayed() {
		if (previewBgView != null) {
			previewBgView.setVisibility(View.INVISIBLE);
		}
		// With downStrategy the right side is replaced by a single album icon that forwards clicks
		// to albumButton, and back and home are hidden; otherwise the camera controls are hidden.
		if (downStrategy) {
			rightPart.removeAllViews();
			RotateImageView albumView = new RotateImageView(this);
			albumView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			albumView.setImageResource(R.drawable.top_album);
			rightPart.addView(albumView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			albumView.setPadding(0, 0, 30, 0);
			albumView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					albumButton.performClick();
				}
			});
			topBarContainer.setVisibility(View.VISIBLE);
			leftPart.setVisibility(View.VISIBLE);
			if (backButton != null) {
				backButton.setVisibility(View.GONE);
			}
			homeButton.setVisibility(View.GONE);
		} else {
			hideCameraControls();
		}
		TimeCostRecorder.getInstance().markEnd("switch_view_time");
	}

	private void resetPreviewImage() {
		// A white drawable replaces any previous shot, and the back button returns only for
		// third-app launches.
		previewImage.setImageDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
		if (previewBgView != null) {
			previewBgView.setVisibility(View.INVISIBLE);
		}
		showCameraControls();
		if (backButton != null && galleryApp.isLoadFromThirdApp()) {
			backButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "[onActivityResult] requestCode = " + requestCode + ";resultCode = "
				+ resultCode);

		switch (requestCode) {
		// The history screen opened in double mode returns a face path with result code 65485,
		// which is passed on as type 0 and finishes this screen.
		case 554:
			if (resultCode == 65485) {
				doResultToDemotion(data.getStringExtra("intent_key_face_path"), 0);
			}
			break;
		case 1001:
			switch (resultCode) {
			case RESULT_OK:
				returnToPreview();
				break;
			case RESULT_CANCELED:
				onCameraReady();
				break;
			default:
				break;
			}
			break;
		case 1002:
			// 返回系统相机
			Log.e(TAG, "back from SystemCamera, result code:" + resultCode + "|filename:" + tempPhotoPath);
			// Reads the device camera's file in 1 KB chunks into the watermark manager's image
			// data, shows the content again and continues as after a capture; any other result
			// closes the screen.
			if (resultCode == RESULT_OK) {
				BufferedInputStream in = null;
				ByteArrayOutputStream out = null;
				try {
					in = new BufferedInputStream(new FileInputStream(tempPhotoPath));
					out = new ByteArrayOutputStream(1024);
					byte[] temp = new byte[1024];
					int size;
					while ((size = in.read(temp)) != -1) {
						out.write(temp, 0, size);
					}
					out.flush();

					byte[] imageBytes = out.toByteArray();
					WatermarkDataManager.getInstance().imageData = imageBytes;
					contentLayout.setVisibility(View.VISIBLE);
					systemCameraLaunched = false;
					onCameraReady();
				} catch (Exception e) {
					Log.e(TAG, "Error caught while jump to preview.", e);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				finish();
				// Returning skips cleanTempFile at the end, which onDestroy calls anyway.
				return;
			}
			break;
		case 1003: {
			// 跳转相册返回
			FileLogger.debug(TAG, "[onActivityResult] REQ_CAMERA_TO_GALLERY");

			long t1 = System.currentTimeMillis();
			// A gallery result restores watermark data: on cancel the current template is
			// re-initialised with its sid when that item still exists locally, otherwise with the
			// first local type.
			if (data != null) {
				String preFocusTid = WatermarkDataManager.getInstance().getSceneId();
				String preFocusSid = WatermarkDataManager.getInstance().getResourceDir();
				int preFocusIndex = WatermarkDataManager.getInstance().getSelectedIndex();

				String curFocusTid = WatermarkDataManager.getInstance().getTemplateId();
				String curFocusSid = WatermarkDataManager.getInstance().getCurrentSid();
				int curFocusIndex = WatermarkDataManager.getInstance().getCurrentIndex();

				FileLogger.debug(TAG, "[onActivityResult] preFocusTid = "
						+ preFocusTid + ", preFocusSid = " + preFocusSid
						+ ", preFocusIndex = " + preFocusIndex);
				FileLogger.debug(TAG, "[onActivityResult] curFocusTid = "
						+ curFocusTid + ", curFocusSid = " + curFocusSid
						+ ", curFocusIndex = " + curFocusIndex);

				boolean needUpdateBtnSwitch = data.getBooleanExtra("key_need_update_btn_switch", false);

				if (resultCode == RESULT_CANCELED) {
					FileLogger.debug(TAG, "[onActivityResult] RESULT_CANCELED");
					if (needUpdateBtnSwitch) {
						FileLogger.debug(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn");
					} else {
						FileLogger.debug(TAG, "[onActivityResult] no need call initWatermarkSwitchAndBtn");
					}

					if (DataManager.getInstance().getLocalTypeByTid(curFocusTid) != null) {
						if (DataManager.getInstance().getLocalItemByName(curFocusSid) != null) {
							WatermarkDataManager.getInstance().initWatermarkData(curFocusTid, curFocusSid);
						} else {
							WatermarkDataManager.getInstance().initWatermarkData(curFocusTid, null);
						}
					} else {
						ArrayList<WatermarkTypeItem> typeItemList = DataManager.getInstance().getLocalWmTypes();
						if (typeItemList != null && !typeItemList.isEmpty()) {
							WatermarkTypeItem item = typeItemList.get(0);
							if (item != null) {
								String tid = item.getTid();
								WatermarkDataManager.getInstance().initWatermarkData(tid, null);
							}
						}
					}
				} else if (resultCode == RESULT_OK) {
					FileLogger.debug(TAG, "[onActivityResult] RESULT_OK");
					if (needUpdateBtnSwitch) {
						FileLogger.debug(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn");
					} else {
						FileLogger.debug(TAG, "[onActivityResult] no need call initWatermarkSwitchAndBtn");
					}
				}
			}
			FileLogger.debug(TAG, "[onActivityResult] time cost = " + DateUtils.calcTimeCost(t1));
			break;
		}
		case 1004:
			// A picked image is accepted only when its path resolves, its size can be read and its
			// extension is one of the listed lower- or upper-case forms, so "Jpg" is rejected.
			if (data != null) {
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					if (uri != null) {
						String path = PhotoBitmapUtil.getPhotoPath(this, uri);
						Log.d(TAG, "CameraMainActivity gotoPhotoCropActivity path=" + path);
						if (path != null && Util.getBitmapSize(path) != null) {
							String imageFormat = Util.getFileExtension(path);
							if (imageFormat != null
									&& (imageFormat.equals("png")
											|| imageFormat.equals("PNG")
											|| imageFormat.equals("jpg")
											|| imageFormat.equals("JPG")
											|| imageFormat.equals("bmp")
											|| imageFormat.equals("BMP")
											|| imageFormat.equals("jpeg")
											|| imageFormat.equals("JPEG")
											|| imageFormat.equals("gif")
											|| imageFormat.equals("GIF"))) {
								// showEditedPhoto moves to mode 3, which resets sourceType through
								// clearPreview; setPicLoadMode must come after it to set
								// SOURCE_PIC.
								showEditedPhoto(path);
								setPicLoadMode();
							} else {
								Toast.makeText(this, getResources().getString(R.string.not_find_picture),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, getResources().getString(R.string.not_find_picture),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if (cameraMode == 3) {
				setState(3);
			} else {
				setState(0);
			}
			// Re-enabled on every result, since the album click disabled it.
			albumButton.setClickable(true);
			break;
		case 1005:
			// 跳转裁剪返回
			Log.d(TAG, "[onActivityResult] REQ_CAMERA_TO_CROP ");
			// A cropped image is re-encoded as JPEG at quality 80 into the image data, its file is
			// deleted, and the fixed location, EXIF flag and fromCropPhoto mark it as not taken
			// live.
			if (data != null && resultCode == RESULT_OK) {
				Log.d(TAG, "[onActivityResult] RESULT_OK ");
				String savePicPath = data.getStringExtra("key_output_crop_photo_path");
				Log.d(TAG, "[onActivityResult] savepicpath = " + savePicPath);
				if (savePicPath != null) {
					File file = new File(savePicPath);
					if (file.exists()) {
						try {
							Bitmap bitmap = BitmapFactory.decodeFile(savePicPath);
							if (bitmap != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
								WatermarkDataManager.getInstance().imageData = baos.toByteArray();

								if (file != null && file.exists()) {
									file.delete();
								}
								fromCropPhoto = true;
								SosoMapLocation.getInstance().setFixedLoc();
								DataManager.getInstance().setSpecifiedExifInfo(true);
								WatermarkDataObserver.getInstance().requestLocationChange();
								onCameraReady();
							}
						} catch (Exception e) {
							Log.e(TAG, "Error caught while jump to preview.", e);
						}
					} else {
						Log.e(TAG, "Error: save pic file is not exist");
					}
				}
			} else {
				setState(0);
			}
			break;
		case 1006:
			skipLocationStop = false;
			break;
		case 1007:
			if (resultCode == RESULT_OK) {
				DataManager.getInstance().refreshHometownData();
			}
			break;
		default:
			// Unhandled request codes go to the base class and then to the module.
			super.onActivityResult(requestCode, resultCode, data);
			if (cameraModule != null) {
				cameraModule.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}

		// Runs after every branch except the failed device camera one, so the temp file from
		// openDemotionFragment is gone once the editor or a picker returns.
		cleanTempFile();
	}

	public void cleanTempFile() {
		try {
			// Any failure is ignored; the path is cleared only after the delete attempt succeeds
			// without throwing.
			if (tempFilePath != null) {
				File file = new File(tempFilePath);
				if (file.exists()) {
					file.delete();
				}
				tempFilePath = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCameraUiVisibilityChanged(boolean visible) {
	}

	private void onDoneClicked() {
		processPhoto();
	}

	private void openDemotionFragment() {
		String path;
		Bitmap b = null;
		Log.d(TAG, "bSelectPicModel=" + selectPicMode
				+ "; DataManager.getInstance().picPath=" + DataManager.getInstance().picPath);
		// A camera photo's own path is used directly; in pick mode, or without a camera path, the
		// adjusted image is rendered at saveWidth by saveHeight and stored as a temp file.
		if (!selectPicMode && DataManager.getInstance().picPath != null
				&& !"".equals(DataManager.getInstance().picPath)) {
			path = DataManager.getInstance().picPath;
		} else {
			cleanTempFile();
			b = getEditBitmap(saveWidth, saveHeight);
			// The title follows yyyy:MM:dd kk:mm:ss with every colon and the space turned into
			// underscores, giving the pattern yyyy_MM_dd_kk_mm_ss.
			path = tempFilePath = storeImage(
					b,
					null,
					DateFormat.format("yyyy:MM:dd kk:mm:ss", System.currentTimeMillis()).toString()
							.replace(":", "_").replace(" ", "_"), null, b.getWidth(), b.getHeight(),
					0);
		}
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
		Intent intent = new Intent(this, DemotionFragmentActivity.class);
		intent.putExtra("PhotoPath", path);
		// The editor receives the head id, not the index held in selectedHeadIndex.
		intent.putExtra("SelectFaceFeatureIndex", heads.get(selectedHeadIndex).id);
		startActivity(intent);
		// Camera sources report the decoded size and the facing; picked images report sizeText
		// recorded when they were loaded.
		if (sourceType == SOURCE_CAMERA) {
			ReportInfo info = ReportInfo.create(20, 1);
			Bitmap decoded = BitmapFactory.decodeFile(path);
			if (decoded != null) {
				info.setInitialsize(decoded.getWidth() + "*" + decoded.getHeight());
			}
			DataReport.getInstance().report(info);
			if (photoBitmap != null) {
				info.setInitialsize(photoBitmap.getWidth() + "*" + photoBitmap.getHeight());
			}
			if (cameraModule == null) {
				DataReport.getInstance().setCamera("-1");
			} else if (((PhotoModule) cameraModule).isFrontCamera()) {
				DataReport.getInstance().setCamera("0");
			} else {
				DataReport.getInstance().setCamera("1");
			}
		} else if (sourceType == SOURCE_PIC) {
			ReportInfo info = ReportInfo.create(20, 2);
			info.setInitialsize(sizeText);
			DataReport.getInstance().report(info);
		}
	}

	private void saveCapturedPhoto() {
		Bitmap b;
		Log.d(TAG, "bSelectPicModel=" + selectPicMode
				+ "; DataManager.getInstance().picPath=" + DataManager.getInstance().picPath);
		// Same source choice as openDemotionFragment, but the result is kept as firstPhotoPath and
		// the selected head id as firstFaceIndex for double mode.
		if (!selectPicMode && DataManager.getInstance().picPath != null
				&& !"".equals(DataManager.getInstance().picPath)) {
			String path = DataManager.getInstance().picPath;

			// The camera photo is decoded scaled to saveWidth by saveHeight before being stored as
			// a new image.
			b = DemotionBitmapUtil.decodeFileScaled(new File(path), saveWidth, saveHeight, false);
			firstPhotoPath = storeImage(
					b,
					null,
					DateFormat.format("yyyy:MM:dd kk:mm:ss", System.currentTimeMillis()).toString()
							.replace(":", "_").replace(" ", "_"), null, b.getWidth(), b.getHeight(),
					0);
			firstFaceIndex = heads.get(selectedHeadIndex).id;
			ReportInfo info = ReportInfo.create(20, 1);
			Bitmap decoded = BitmapFactory.decodeFile(path);
			info.setInitialsize(decoded.getWidth() + "*" + decoded.getHeight());
			DataReport.getInstance().report(info);
		} else {
			cleanTempFile();
			b = getEditBitmap(saveWidth, saveHeight);
			firstPhotoPath = storeImage(
					b,
					null,
					DateFormat.format("yyyy:MM:dd kk:mm:ss", System.currentTimeMillis()).toString()
							.replace(":", "_").replace(" ", "_"), null, b.getWidth(), b.getHeight(),
					0);
			firstFaceIndex = heads.get(selectedHeadIndex).id;
			ReportInfo info = ReportInfo.create(20, 2);
			info.setInitialsize(sizeText);
			DataReport.getInstance().report(info);
		}
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
	}

	private void clearOriginPath() {
		if (cameraModule != null) {
			// Deletes the module's origin file and clears the module's record, so it is not
			// deleted twice.
			String path = ((PhotoModule) cameraModule).getOriginPath();
			if (path != null) {
				File file = new File(path);
				if (file != null && file.exists()) {
					file.delete();
				}
				((PhotoModule) cameraModule).setOriginPath((String) null);
			}
		}
	}

	private void gotoSelectLocalPhoto(int requestCode) {
		Log.d("CameraMainActivity", "CameraMainActivity gotoSelectLocalPhotoActivity requestCode="
				+ requestCode);
		Intent intent = new Intent();
		// Asks any app that serves image content through a chooser; the result arrives under the
		// given request code.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)),
				requestCode);
	}

	private String storeImage(Bitmap value, Uri uri, String title, Location loc, int width,
			int height, int orientation) {
		// Without a Uri a new media entry is created from the title and the bitmap's size; the
		// path is returned only when the update succeeds, otherwise null.
		if (uri == null) {
			Log.d(TAG, "[storeImage] storeImage url is null");
			uri = Storage.newImage(getContentResolver(), title, System.currentTimeMillis(),
					value.getWidth(), value.getHeight());
		}
		boolean ok = Storage.updateImage(getContentResolver(), uri, title, loc, orientation, null, value,
				width, height);
		if (ok) {
			// A successful store is broadcast as a new picture.
			Util.broadcastNewPicture(this, uri);
		}
		Log.d(TAG, "[storeImage] storeImage ok=" + ok);
		String path = null;
		if (ok && uri != null) {
			path = Storage.generateFilepath(title);
			Log.d(TAG, "[storeImage] storeImage path=" + path);
		}
		return path;
	}

	@Override
	public boolean isPhotoMode() {
		return cameraReady && cameraMode == 0;
	}

	@Override
	public boolean isVideoMode() {
		return cameraMode == 1;
	}

	protected void onBeforeCapture() {
	}

	@Override
	public void finishWithResult(int resultCode, Intent data) {
		// With no data the launching intent is sent back as the result; codes 101 and 102 are
		// reported, and 102 also shows a camera error toast.
		if (data == null) {
			data = getIntent();
		}
		switch (resultCode) {
		case 101:
			DataReport.getInstance().report(ReportInfo.create(10, 43));
			break;
		case 102:
			DataReport.getInstance().report(ReportInfo.create(10, 43));
			Toast.makeText(appContext, R.string.error_camera_unavailable, Toast.LENGTH_SHORT).show();
			Log.e("CameraMainActivity ", "CameraMainActivity1 相机启动失败");
			break;
		default:
			break;
		}
		setResult(resultCode, data);
		finish();
	}

	private void setTopBarVisible(boolean visible) {
		if (topBarContainer != null) {
			topBarContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void setState(int mode) {
		// Every mode clears selectPicMode first; only mode 3 sets it again, hides the shutter and
		// shows PhotoAdjustView over the hidden camera frame.
		cameraMode = mode;
		Log.d(TAG, "currentState=" + cameraMode);
		selectPicMode = false;
		if (cameraMode == 1) {
			albumButton.setVisibility(View.VISIBLE);
			homeButton.setVisibility(View.VISIBLE);
			historyLayout.setVisibility(View.VISIBLE);
		} else if (cameraMode == 3) {
			if (previewBgView != null) {
				previewBgView.setVisibility(View.INVISIBLE);
			}
			if (shutterButton != null) {
				shutterButton.setVisibility(View.GONE);
			}
			if (extraLayout != null) {
				extraLayout.setVisibility(View.GONE);
			}
			if (doneButton != null) {
				doneButton.setVisibility(View.VISIBLE);
			}
			if (albumButton != null) {
				albumButton.setVisibility(View.INVISIBLE);
			}
			if (historyLayout != null) {
				historyLayout.setVisibility(View.INVISIBLE);
			}
			photoAdjustView.setVisibility(View.VISIBLE);
			rootFrame.setVisibility(View.INVISIBLE);
			selectPicMode = true;
		} else {
			// All other modes, including 2 from the album click, show the preview controls and the
			// camera frame.
			historyLayout.setVisibility(View.VISIBLE);
			albumButton.setVisibility(View.VISIBLE);
			homeButton.setVisibility(View.GONE);
			shutterButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
			photoAdjustView.setVisibility(View.INVISIBLE);
			rootFrame.setVisibility(View.VISIBLE);
		}
		// Mode 3 keeps its picked image; any other mode clears it and returns to photo mode
		// through clearPreview.
		if (cameraMode != 3) {
			clearPreview();
		}
	}

	private void updateCameraReport() {
		try {
			// Reports "1" when the switch button is hidden, "-1" with no module or on any
			// exception, and otherwise "0" or "1" by the module's facing.
			if (switchCameraButton.getVisibility() == View.GONE
					|| switchCameraButton.getVisibility() == View.INVISIBLE) {
				DataReport.getInstance().setCamera("1");
			} else if (cameraModule == null) {
				DataReport.getInstance().setCamera("-1");
			} else if (((PhotoModule) cameraModule).isFrontCamera()) {
				DataReport.getInstance().setCamera("0");
			} else {
				DataReport.getInstance().setCamera("1");
			}
		} catch (Exception ex) {
			DataReport.getInstance().setCamera("-1");
			ex.printStackTrace();
		}
	}

	private void gotoGallery(Bundle bundle) {
		// Only logs the previous and current focus ids; it opens nothing.
		FileLogger.debug(TAG, "[gotoGalleryActivity] + Begin");
		if (com.tencent.zebra.util.Util.LOG_DEBUG_MODE) {
			FileLogger.debug(TAG, "[gotoGalleryActivity] previous FocusTid = "
					+ WatermarkDataManager.getInstance().getSceneId());
			FileLogger.debug(TAG, "[gotoGalleryActivity] previous FocusSid = "
					+ WatermarkDataManager.getInstance().getResourceDir());
			FileLogger.debug(TAG, "[gotoGalleryActivity] current FocusTid = "
					+ WatermarkDataManager.getInstance().getTemplateId());
			FileLogger.debug(TAG, "[gotoGalleryActivity] current FocusSid = "
					+ WatermarkDataManager.getInstance().getCurrentSid());
		}
		FileLogger.debug(TAG, "[gotoGalleryActivity] + Begin");
	}

	public boolean checkDownStrategy() {
		// checkCompatibility returns 1 for a platform version below 8, 3 for a blacklisted device
		// and 0 otherwise; 1, 2 and 3 send a report and turn the device camera route on, while 0
		// and any other value keep the in-app camera.
		boolean flag = true;
		switch (checkCompatibility(this)) {
		case 0:
			flag = false;
			break;
		case 1:
			DataReport.getInstance().report(ReportInfo.create(10, 42));
			break;
		case 2:
			DataReport.getInstance().report(ReportInfo.create(10, 42));
			break;
		case 3:
			DataReport.getInstance().report(ReportInfo.create(10, 41));
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	public int checkCompatibility(Context context) {
		int result;
		if (PlatformUtil.version() < 8) {
			Log.e("CameraMainActivity ", "CameraMainActivity 系统版本过低");
			result = 1;
		} else {
			// If the blacklist check throws, the device is treated as compatible and 0 is
			// returned.
			try {
				BlackList blacklist = new BlackList(context);
				boolean inBlackList = blacklist.isInBlackList();
				Log.d(TAG, "blacklist = " + blacklist);
				if (inBlackList) {
					FileLogger.debug(TAG, "IN BLACK LIST");
					return 3;
				}
				FileLogger.debug(TAG, "NOT IN BLACK LIST");
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = 0;
		}
		return result;
	}

	public static void vibrateFor(int milliseconds) {
		// The pattern waits 10 ms, then vibrates for the given time; repeat -1 plays it once.
		vibrator.vibrate(new long[] { 10L, milliseconds }, -1);
	}

	public void toggleFaceDetector(boolean enabled) {
		if (cameraModule != null) {
			cameraModule.toggleFaceDetector(enabled);
		}
	}

	public void sendPending() {
		if (cameraModule != null) {
			((PhotoModule) cameraModule).sendPendingMessage();
		}
	}

	public boolean isFromCropPhoto() {
		return fromCropPhoto;
	}

	private void setSelectedHead(int index) {
		selectedHeadIndex = index;
	}

	private void initFaceSelection() {
		// The watermark frame is hidden here, and the history row is reused to hold the head
		// thumbnails.
		if (waterFrameBase != null) {
			waterFrameBase.setVisibility(View.GONE);
		}
		if (historyLayout != null) {
			historyLayout.setVisibility(View.VISIBLE);
		}
		demotionBase = (FrameLayout) findViewById(R.id.demotionbase);
		demotionBase.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) demotionBase.getLayoutParams();
		layoutParams.topMargin = watermarkShow.mTopSpaceHeight;
		rootFrame.setLayoutParams(layoutParams);
		faceSelectView = (FaceSelectView) findViewById(R.id.facefeature_selector_view);
		faceSelectView2 = (FaceSelectView) findViewById(R.id.facefeature_selector_view_1);
		headManager = HeadManager.getInstance();
		heads = headManager.getHeads();
		// Each head becomes an equally weighted thumbnail whose view id is its list index; the
		// first shows its extra bitmap, the rest their alt bitmaps, and a click selects that index
		// and redraws the face and eye marks.
		for (int i = 0; i < heads.size(); i++) {
			HeadInfo head = heads.get(i);
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER;
			llp.weight = 1.0F;
			iv.setLayoutParams(llp);
			iv.setId(i);

			if (i == 0) {
				iv.setImageBitmap(head.getExtraBitmap());
			} else {
				iv.setImageBitmap(head.getAltBitmap());
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedHead(v.getId());
					faceSelectView.setBitmap(heads.get(v.getId()).getDisplayBitmap(),
							watermarkShow.mViewportW, watermarkShow.mViewportH);
					updateEyeMarks();
				}
			});
			historyLayout.addView(iv);
		}

		// The first head is selected and drawn at start.
		selectedHeadIndex = 0;
		faceSelectView.setBitmap(heads.get(selectedHeadIndex).getDisplayBitmap(),
				watermarkShow.mViewportW, watermarkShow.mViewportH);

		updateEyeMarks();
	}

	private void updateEyeMarks() {
		// The marks are found and shown on first use and reused after that.
		if (leftEyeMark == null) {
			leftEyeMark = (ImageView) findViewById(R.id.ivLeftEyeMark);
			leftEyeMark.setVisibility(View.VISIBLE);
		}
		if (rightEyeMark == null) {
			rightEyeMark = (ImageView) findViewById(R.id.ivRightEyeMark);
			rightEyeMark.setVisibility(View.VISIBLE);
		}
		HeadInfo head = heads.get(selectedHeadIndex);

		int offset = leftEyeMark.getDrawable().getIntrinsicWidth();
		int offset2 = leftEyeMark.getDrawable().getIntrinsicHeight();

		// Eye coordinates are given for a 600x800 face image
		float x = head.leftEyeX * watermarkShow.mViewportW / 600.0F - offset / 2;
		float y = head.leftEyeY * faceSelectView.getDisplayHeight() / 800.0F - offset2 / 2;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.alignWithParent = true;
		layoutParams.leftMargin = (int) x;
		layoutParams.topMargin = (int) y;
		leftEyeMark.setLayoutParams(layoutParams);

		x = head.rightEyeX * watermarkShow.mViewportW / 600.0F - offset / 2;
		y = head.rightEyeY * faceSelectView.getDisplayHeight() / 800.0F - offset2 / 2;
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.alignWithParent = true;
		layoutParams.leftMargin = (int) x;
		layoutParams.topMargin = (int) y;
		rightEyeMark.setLayoutParams(layoutParams);
	}

	private void openHistory() {
		// Single mode only views history; double mode waits for a chosen face under request 554.
		if (doubleMode == MODE_SINGLE) {
			Intent intent = new Intent(this, HistoryFaceActivity.class);
			intent.putExtra("intent_key_need_data_back", false);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, HistoryFaceActivity.class);
			intent.putExtra("intent_key_need_data_back", true);
			startActivityForResult(intent, 554);
		}
	}

	public void clearPreview() {
		// Resets the adjust view, recycles the edited bitmap when still alive and nulls it in
		// either case, then returns to photo mode.
		if (photoAdjustView != null) {
			photoAdjustView.setImageBitmap(null);
			photoAdjustView.resetState();
		}
		if (editBitmap != null && !editBitmap.isRecycled()) {
			editBitmap.recycle();
			editBitmap = null;
		} else if (editBitmap != null) {
			editBitmap = null;
		}
		setPhotoMode();
	}

	public void showEditedPhoto(String path) {
		clearPreview();
		// The displayed image is decoded within 800x800, while a full decode supplies the original
		// size for reports.
		editBitmap = DemotionBitmapUtil.decodeFileScaled(new File(path), 800, 800, false);
		Bitmap temp = BitmapFactory.decodeFile(path);
		sizeText = temp.getWidth() + "*" + temp.getHeight();
		photoAdjustView.setImageBitmap(editBitmap);
		photoAdjustView.setCustomTouch(true);
		// The image is fitted to the view, and setState(3) then shows it in place of the camera
		// frame.
		photoAdjustView.fitToView(0, 0);
		setState(3);
	}

	public Bitmap getEditBitmap(int width, int height) {
		Bitmap result = null;
		// Custom touch is off while rendering so the matrix cannot change mid-draw, and back on
		// afterwards.
		photoAdjustView.setCustomTouch(false);
		Log.d(TAG, "saveBgBitmap mBitmap=" + editBitmap);
		Bitmap bitmap;
		boolean success;
		if (editBitmap != null && !editBitmap.isRecycled()) {
			bitmap = null;
			try {
				Matrix matrix = new Matrix(photoAdjustView.drawMatrix);
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// The view's draw matrix is scaled by the smaller ratio from view to output: a
				// 720x960 view saved at 600x800 scales by 0.8333.
				float scale = Math.min(width * 1.0F / photoAdjustView.getWidth(),
						height * 1.0F / photoAdjustView.getHeight());
				matrix.postScale(scale, scale);
				canvas.drawBitmap(editBitmap, matrix, null);
				success = true;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				success = false;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
		} else {
			bitmap = null;
			// With no edited bitmap, or on any error including running out of memory, the result
			// is null, and a partly drawn bitmap is recycled.
			success = false;
		}
		if (!success && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		} else {
			result = bitmap;
		}
		photoAdjustView.setCustomTouch(true);
		return result;
	}

	@Override
	public int getDefaultCameraId() {
		// Returns camera id 1 as the default.
		return 1;
	}

	public void setPhotoMode() {
		Log.d(TAG, "swtichToPhotoMode currentState=" + cameraMode);
		// Camera source restores the history, album, switch and top bar controls; setPicLoadMode
		// hides the same controls for a picked image.
		sourceType = SOURCE_CAMERA;
		if (historyLayout != null) {
			historyLayout.setVisibility(View.VISIBLE);
		}
		if (albumButton != null) {
			albumButton.setVisibility(View.VISIBLE);
		}
		if (switchCameraButton != null) {
			switchCameraButton.setVisibility(View.VISIBLE);
		}
		if (topBarCenter != null) {
			topBarCenter.setVisibility(View.VISIBLE);
		}
	}

	public void setPicLoadMode() {
		Log.d(TAG, "swtichToPicLoadMode currentState=" + cameraMode);
		sourceType = SOURCE_PIC;
		if (historyLayout != null) {
			historyLayout.setVisibility(View.INVISIBLE);
		}
		if (albumButton != null) {
			albumButton.setVisibility(View.INVISIBLE);
		}
		if (switchCameraButton != null) {
			switchCameraButton.setVisibility(View.GONE);
		}
		if (topBarCenter != null) {
			topBarCenter.setVisibility(View.GONE);
		}
	}

	public void showNetworkHint() {
		// Shows a short network hint toast.
		Toast.makeText(appContext, "您未开启网络，部分水印可能无法完整展示。", Toast.LENGTH_SHORT)
				.show();
	}

	public void doResultToDemotion(String path, int type) {
		Intent intent = new Intent();
		intent.putExtra("intent_key_face_path", path);
		int maskId = heads.get(selectedHeadIndex).id;
		Log.d(TAG, "doResultToDMotion picdatatype=" + type + "; path=" + path);
		if (type == 0) {
			try {
				// For history results the mask id is the last character of the file name before
				// the first dot: ".../face_3.jpg" gives "face_3" and mask 3; a non-digit leaves
				// the selected head's id.
				String[] parts = path.split("/");
				String name = parts[parts.length - 1].split("\\.")[0];
				maskId = Integer.parseInt(name.substring(name.length() - 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "doResultToDMotion maskid=" + maskId);
		intent.putExtra(EXTRA_FACE_FEATURE_INDEX, maskId);
		intent.putExtra(EXTRA_PIC_DATA_TYPE, type);
		// The result code 65485 matches the code the 554 branch accepts.
		setResult(65485, intent);
		finish();
	}

	/**
	 * processPhoto on the UI thread, for the worker thread that restores the themes first: a photo
	 * taken or picked while the themes loaded goes on now; with none, the camera stays open.
	 */
	private void processPhotoAsync() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Continues only when a picked image is shown or a camera path exists, so a fresh
				// launch just stays on the camera.
				if (selectPicMode || !TextUtils.isEmpty(DataManager.getInstance().picPath)) {
					processPhoto();
				}
			}
		});
	}

	public void processPhoto() {
		// Single mode opens the editor once until onStart clears the pending flag, then after 2
		// seconds selects head 0 again, checking faceSelectView for null since onDestroy may have
		// run.
		if (doubleMode == MODE_SINGLE && !autoSelectPending) {
			autoSelectPending = true;
			openDemotionFragment();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (faceSelectView != null) {
						selectedHeadIndex = 0;
						setSelectedHead(selectedHeadIndex);
						faceSelectView.setBitmap(heads.get(selectedHeadIndex).getDisplayBitmap(),
								watermarkShow.mViewportW, watermarkShow.mViewportH);
						updateEyeMarks();
					}
				}
			}, 2000L);
		} else if (doubleMode == MODE_DOUBLE) {
			// Double mode stores the photo first so firstPhotoPath is set before being returned as
			// type 1.
			saveCapturedPhoto();
			doResultToDemotion(firstPhotoPath, 1);
		}
	}

	private class WaterMarkItemListener implements WaterMarkScrollerView.ItemSelectListener {
		@Override
		public void OnClick(View v) {
			// The view's tag text is the category index, and the String overload handles it.
			OnClick(v.getTag().toString());
		}

		@Override
		public void OnClick(String index) {
			if (index != null) {
				// Only an empty category id leads to gotoGallery; the index must parse as an
				// integer.
				String tid = LocalPreData.getCategoryId(Integer.parseInt(index));
				FileLogger.debug(TAG, "WMLibScrollerViewListener->OnClick(), tid = " + tid);
				if (TextUtils.isEmpty(tid)) {
					gotoGallery((Bundle) null);
				}
			}
		}
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapUp()");
			return super.onSingleTapUp(event);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			FileLogger.debug(TAG, "OnCameraGestureListener -> onScroll()");
			boolean result;
			// Scrolling is ignored while the watermark itself scrolls; otherwise its timer is
			// cancelled first.
			if (WatermarkShow.sIsScrolling) {
				result = false;
			} else {
				WatermarkShow.cancelTimer();
				result = super.onScroll(e1, e2, distanceX, distanceY);
			}
			return result;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			FileLogger.debug(TAG, "OnCameraGestureListener -> onFling()");
			// Flings are ignored while the watermark scrolls; one that starts in the bottom strip
			// of height imagefilter_height over a visible navigation view is consumed: with
			// viewportH 960 and a 120 strip, any start below 840.
			if (!WatermarkShow.sIsScrolling) {
				WatermarkShow.cancelTimer();
				if (navigationView != null && navigationView.getVisibility() == View.VISIBLE
						&& e1.getY() > watermarkShow.mViewportH - getResources().getDimension(
								R.dimen.imagefilter_height)) {
					result = true;
				} else {
					if (WatermarkDataManager.getInstance().isLastWatermark()) {
						FileLogger.debug(TAG, "OnCameraGestureListener -> onFling(isLast)");
						// On the last watermark only a leftward fling, or an upward one for a
						// 90-degree image, brings the control view to the front.
						if ((imageRotation % 180 == 0 && velocityX < 0)
								|| (imageRotation % 180 == 90 && velocityY < 0)) {
							Log.d("fling_debug", "-------" + e1.getY() + "--------" + e2.getY());
							if (navigationView != null
									&& navigationView.getVisibility() == View.VISIBLE
									&& e1.getY() > watermarkShow.mViewportH - getResources()
											.getDimension(R.dimen.imagefilter_height)) {
								return true;
							}
							if (PreferenceUtil.getDefaultPrefernceBoolean(appContext,
									PreferenceUtil.guideTag_watermark) && guideContent != null
									&& appContext != null) {
							}
							AppLog.debug("fling_last", "isLastWatermarkNow && velocityX < 0");
							controlView.bringToFront();
						}
					} else {
						FileLogger.debug(TAG, "OnCameraGestureListener -> onFling(notLast)");
						Rect rect = new Rect();
						// Otherwise a fling that starts outside the navigation view's hit
						// rectangle hides that view.
						if (navigationView != null) {
							navigationView.getHitRect(rect);
							if (e1 != null
									&& !rect.contains((int) e1.getRawX(), (int) e1.getRawY())
									&& navigationView.getVisibility() != View.GONE) {
								navigationView.setVisibility(View.GONE);
							}
						}
					}
					if (isPhotoMode()) {
						WatermarkShow.sIsTouching = false;
					}
					result = true;
				}
			}
			return result;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapConfirmed()");
			// A tap with tapFlag set flips gestures on and clears the flag; a plain tap flips them
			// off.
			if (tapFlag) {
				FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==true)");
				setGesturesFlipped(true);
				tapFlag = false;
			} else {
				FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==false)");
				setGesturesFlipped(false);
			}
			return super.onSingleTapConfirmed(e);
		}
	}
}
