/*
 * Runs the watermark camera screen: it sets up the data, watermark and cache singletons, creates a
 * PhotoModule2_3 capture module and wires the controls to it. Background work from DataManager,
 * WatermarkShow and the save jobs posts numbered messages to messageHandler, which does the
 * matching UI step on the main thread. Captured, cropped or system-camera photos arrive as bytes
 * in WatermarkDataManager.imageData. changeToPreviewState2 turns those bytes into the reviewed
 * bitmap photoImage while the static cameraMode is 1. Saving merges the watermark layer over that
 * bitmap, stores it with EXIF data and routes the file to the share screen or to a calling app.
 * restoreCameraState returns the screen to shooting.
 */
package com.android.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ZebraViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.LoadingProgressDialog;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.android.camera_sdk.CameraDeviceManager;
import com.android.camera_sdk.CrashHandler;
import com.tencent.bitmaputil.Logger;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.camera2.CameraDeviceConfig;
import com.tencent.camera2.CameraFeatureManager;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.gallery.config.CameraModeConfig;
import com.tencent.ibg.camera.ui.activity.BaseCameraActivity;
import com.tencent.ibg.camera.ui.widget.AnimationPageAdapter;
import com.tencent.ibg.camera.ui.widget.AnimationPageClick;
import com.tencent.ibg.camera.ui.widget.AnimationPageMove;
import com.tencent.ibg.camera.ui.widget.AnimationPageSwipe;
import com.tencent.ibg.camera.ui.widget.AnimationPagePeople;
import com.tencent.ibg.camera.ui.widget.AnimationViewPager;
import com.tencent.ibg.camera.ui.widget.SytlizedFontCheckBox;
import com.tencent.ibg.camera.ui.widget.WaterMarkListAdapter;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.DensityUtil;
import com.tencent.ibg.utils.utils.TimeFormats;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mojime.R;
import com.tencent.stat.h;
import com.tencent.utils.BitmapWatermark;
import com.tencent.utils.ExifUtil;
import com.tencent.watermark.FrameElement;
import com.tencent.watermark.ImageElement;
import com.tencent.watermark.KeyClickInfo;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.TextElement;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WaterMarkNode;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkItem2;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.page.CirclePageIndicator;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.OnlineReqManager;
import com.tencent.zebra.logic.data.ProxyData;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.data.VersionManager;
import com.tencent.zebra.logic.font.FontManager;
import com.tencent.zebra.logic.manager.WatermarkUpdater;
import com.tencent.zebra.logic.model.Impression;
import com.tencent.zebra.logic.model.LoadCallback;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.ui.avatar.AvatarMgrActivity;
import com.tencent.zebra.ui.camera.GuideAnimator;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.ui.hometown.HometownActivity;
import com.tencent.zebra.ui.settings.SettingFeedbackActivity;
import com.tencent.zebra.ui.settings.SettingsActivity;
import com.tencent.zebra.ui.share.SaveShareActivity;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.BlackList;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.DialogUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.UriUtils;
import com.tencent.zebra.util.data.database.SceneItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.qqface.QQFaceNode;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebra.util.report.mmreport.MMReportManager;
import com.valtetor.filter.FilterManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the activity lifecycle, this class receives dialog cancel events and camera switch
 * callbacks through the two listener interfaces.
 * <p>
 * The Camera activity which can preview and take pictures.
 * <p>
 * Routes results from the activities it starts by request code, and runs the save job that merges
 * the watermark, copies EXIF data and reports the saved path.
 * <p>
 * Camera entry activity. It handles the first-run and upgrade guides, launch intents from push
 * notifications and data uris, update reminders, the black-list check and the splash dialog.
 */
public class CameraActivity extends BaseCameraActivity implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener{

	// Dismisses the network dialog once a connection is available again
	class NetworkReceiver extends BroadcastReceiver{
		/**
		 * Called on the main thread for each connectivity broadcast while the receiver is
		 * registered, which is from onResume to onPause. It only closes a network dialog that
		 * showNetworkDialog already put up. It then clears the field, so the next
		 * showNetworkDialog call builds a new dialog instead of reusing the dismissed one.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context)
					&& CameraActivity.this.networkDialog != null && CameraActivity.this.networkDialog.isShowing()) {
				CameraActivity.this.networkDialog.dismiss();
				CameraActivity.this.networkDialog = null;
			}
		}
	}

	/**
	 * Message codes 80010 to 80015 go to messageHandler. 80010 shares a file saved by the share
	 * job, 80011 only closes the loading dialog, 80013 hands a saved file to the calling app,
	 * 80014 reports an out-of-memory save and 80015 any other save failure. The handler switches
	 * on the literal values, so changing a constant here does not change the handler.
	 */
	public static final int          EVENT_80010                    = 80010;
	public static final int          EVENT_80011                    = 80011;
	public static final int          EVENT_80012                    = 80012;
	public  static final int ERROR_CODE_FIRST             	        = 80013;
	public  static final int ERROR_CODE_SECOND                      = 80014;
	public static final int          EVENT_80015                    = 80015;
	/**
	 * Boolean result extra of the watermark gallery (request 1003). When true, onActivityResult
	 * rebuilds the watermark list and switch before it re-selects a watermark.
	 */
	public static final String KEY_NEED_UPDATE_BTN_SWITCH = "key_need_update_btn_switch";
	/**
	 * Bundle key under which the save job puts the stored file path in its 80008 and 80013
	 * messages; messageHandler reads it back using the same literal text.
	 */
	public static final String SAVING_PATH_FOR_THIRD_APP = "saving_path_for_third_app";
	/**
	 * Result extras of request 1003 that name the template and watermark to select when the
	 * gallery closes with RESULT_OK. An empty template id leaves the current selection in place.
	 */
	public static final String KEY_INPUT_TID = "key_input_tid";
	public static final String KEY_INPUT_SID = "key_input_sid";
	/**
	 * Extra in the crop screen's result (request 1005) holding the cropped file. onActivityResult
	 * reads the file, re-encodes it into imageData and then deletes it.
	 */
	public final static String KEY_OUTPUT_CROP_PHOTO_PATH = "key_output_crop_photo_path";
	/**
	 * Keys in the "setting_infos" preferences. onDestroy writes the current template and watermark
	 * under them, and initDataInBackground reads them back on the next launch when no intent
	 * supplied ids.
	 */
	public final static String KEY_PREF_WM_LAST_TID = "key_pref_wm_last_tid";
	public final static String KEY_PREF_WM_LAST_SID = "key_pref_wm_last_sid";
	public static final int RESULT_CODE_OK                                  = 0;
	public static final int RESULT_CODE_1 = 1;
	public static final int RESULT_CODE_2 = 2;
	public static final int REQUEST_CODE_101 = 101;
	public static final int REQUEST_CODE_102 = 102;
	public static final int REQUEST_CODE_103 = 103;
	public final static int STATE_0 = 0;
	public final static int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static Vibrator vibrator;
	public static final String 		WEIXIN = "weixin";
	public static final String 		PLATFORM = "platform";
	/**
	 * Private request codes for started activities; onActivityResult switches on the same numbers
	 * written as literals. 1001 is the share screen, 1002 the system camera, 1003 the watermark
	 * gallery, 1004 the photo picker, 1005 the crop screen, 1006 the location chooser and 1007 the
	 * hometown screen.
	 */
	private static final int REQUEST_CODE_1001 						= 1001;
	private static final int REQUEST_CODE_1002 						= 1002;
	private static final int REQUEST_CODE_1003 						= 1003;
	private static final int REQUEST_CODE_1004  					= 1004;
	private static final int PREVIEW_MESSAGE_CODE  					= 1005;
	private static final int REQUEST_CODE_1006						= 1006;
	private static final int REQUEST_CODE_1007 						= 1007;
	private static final String TENCENT_QQ_AUTHORIZED_KEY			= "tencent_qq_authorized";
	private static final String WX_APP_ID           		        = "YOUR_WX_APP_ID";
	/**
	 * MODE_0 is also the zero baseline that initViews and other code compare the pixel value in
	 * mode against, and the resting value of faceCosmeticLevel. MODE_1 is compared with cameraMode
	 * to detect the photo review state.
	 */
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	/**
	 * Message codes 80000 to 80009 handled by messageHandler. 80000 means the picture is unusable,
	 * 80001 records the shutter altitude, 80003 and 80004 hide and show the top bar, and 80005
	 * carries a device rotation. 80007 reports a save failure, 80008 a save for the share screen
	 * and 80009 a save needing no further step. The handler matches the literal values.
	 */
	public static final int          EVENT_80000 					= 80000;
	public static final int          EVENT_80001 					= 80001;
	public static final int          CODE_SECOND    	            = 80002;
	public static final int          EVENT_80003    	            = 80003;
	public static final int          ERROR_CODE_80004               = 80004;
	public static final int          EVENT_80005                    = 80005;
	public static final int          ERROR_CODE_80006               = 80006;
	public static final int          EVENT_80007                    = 80007;
	public static final int          ERROR_CODE_80008               = 80008;
	public static final int          CODE_THIRD    	                = 80009;
	private final static String         TAG = "CameraActivity";
	/**
	 * Read as a pixel offset for space reserved above the viewfinder. initViews uses it as the top
	 * margin, the top bar height and the list padding. A value of zero or less selects the layouts
	 * without that space, such as the rotating top bar in updateTopBarLayout.
	 */
	public static int mode;
	/**
	 * Pixel height given to the camera_bottom_bar view in initViews and in the splash layout; the
	 * watermark strip's bottom margin follows it.
	 */
	public static int bottomBarHeight;
	public static int topBarHeight;
	private static int staticCounter;
	static Rect previewRect;
	private GalleryAppImpl 				galleryApp;
	private CirclePageIndicator			pageIndicator;
	private ViewPager					viewPager;
	private	Bitmap 						previewBitmap2;
	/**
	 * True from onResume to onPause. showDialog, the 10023 refresh, showUpdateDialog and
	 * isPhotoModeActive all check it, so no dialog or refresh starts while the screen is paused.
	 */
	private boolean 					isResumed;
	private boolean 					isFirstLaunch;
	/**
	 * Set on the main thread when a save or share starts, and cleared by the job on the module's
	 * worker thread; volatile makes that clear visible across threads. While it is true, further
	 * save or share taps are ignored.
	 */
	private volatile boolean		isSaving;
	/**
	 * Camera state read by isInPreviewState (0 or 1), isInCaptureState (2) and onCameraSelected;
	 * onCreate sets it to 0 once the module exists.
	 */
	private int							cameraStatus;
	public WaterMarkListViewNineOld waterMarkListOld;
	int displayRotation;
	private Context context;
	private RotateImageView flashButton;
	private CameraFlashModeSelectionView flashModeSelectionView;
	private RotateImageView switchCameraButton;
	private RotateImageView settingButton;
	private RelativeLayout topBarLayout;
	private LinearLayout bottomBarLayout;
	private RelativeLayout controlLayout;
	private RotateImageView watermarkButton;
	private RotateImageView timerButton;
	private RotateImageView gridButton;
	private RotateImageView closeButton;
	private RotateImageView backButton;
	private RotateImageView thumbnailView;
	private RotateImageView cancelButton;
	private RotateImageView confirmButton;
	private RotateImageView shareButton;
	private RotateImageView editButton;
	private WaterMarkBtnSwitch waterMarkBtnSwitch;
	private ProgressDialog progressDialog;
	/**
	 * Shared with NetworkReceiver, which may dismiss and clear it. showNetworkDialog builds a
	 * dialog only while this field is null.
	 */
	private AlertDialog networkDialog;
	/**
	 * Written by the splash thread in showSplashScreen and dismissed from the main thread by
	 * message 10050 through dismissSplashDialog.
	 */
	private Dialog splashDialog;
	private long splashStartTime;
	private String inputTid;
	private String inputSid;
	private String savingPathForThirdApp;
	private String lastTid;
	private String lastSid;
	private String photoPath;
	private String thumbnailPath;
	private String platformName;
	private CameraActivity.OrientationListener orientationListener;
	private RelativeLayout containerLayout;
	private ViewStub waterMarkViewStub;
	private FrameLayout previewFrame;
	private ImageView previewImage;
	private RelativeLayout waterMarkLayout;
	private View maskView;
	private FrameLayout waterMarkContainer;
	private RelativeLayout waterMarkListLayout;
	private WaterMarkListView waterMarkListView;
	private WaterMarkListAdapter waterMarkListAdapter;
	private RelativeLayout waterMarkPanel;
	private ViewGroup topGroup;
	private ViewGroup bottomGroup;
	private long lastClickTime;
	private SharedPreferences preferences;
	private CameraActivity.NetworkReceiver networkReceiver;
	private IntentFilter 				intentFilter;
	private CameraGestureListener gestureListener;
	private GestureDetector gestureDetector;
	private Paint paint;
	private Intent intent;
	private IWXAPI wxApi;
	private Dialog confirmDialog;
	private Dialog tipDialog;
	private ProgressDialog savingDialog;
	private ProgressDialog waitingDialog;
	private AnimationViewPager animationViewPager;
	private View guidePageView;
	private SytlizedFontCheckBox fontCheckBox;
	private TextView hintText;
	private ProgressDialog processingDialog;
	private String watermarkName = "";
	private Bitmap previewBitmap = null;
	private Bitmap thumbnailBitmap = null;
	private Bitmap watermarkBitmap = null;
	private Bitmap resultBitmap = null;
	private boolean isDownStrategy = false;
	private boolean isFirstStart = true;
	private boolean isSwitchingCamera = false;
	private boolean canTakePicture = true;
	private boolean isPreviewReady = true;
	private boolean isEditing = false;
	private boolean isSharing = false;
	private volatile boolean isPaused = false;
	private volatile boolean isStopping = false;
	private int currentIndex = 0;
	private int selectedPosition = -1;

	public int orientation = 0;
	private float scale = 1.0F;
	private String outputCropPhotoPath = null;
	private View guideView = null;
	private ImageView guideImage = null;
	private LinearLayout menuLayout = null;
	private RotateImageView menuButton = null;
	private View menuBackground = null;
	private int currentWaterMarkIndex = 0;

	// 上次照片的横竖标记（-1 或 1），变化时清空水印缓存
	private static int defaultWaterMarkId = 0;
	public int previewWidth = 0;
	public int previewHeight = 0;
	private volatile boolean isCapturing = false;
	private boolean isDialogShowing = false;

	/**
	 * Last rounded device orientation from the OrientationListener, starting at -1. Layout code
	 * tests lastOrientation % 180 == 90 for landscape. In Java -1 % 180 is -1, so before the first
	 * sensor reading every such check takes the portrait branch.
	 */
	private int lastOrientation = -1;

    /**
     * Screen state kept in a static field. applyRotation sets 0 for shooting, 1 while a photo is
     * reviewed and 2 while the photo picker is open. onResume, onKeyDown, onBackPressed and
     * onNewIntent branch on it.
     */
    public static int cameraMode = 0;
    /**
     * Screen rectangle of the current tap guide's target, set by openGuideNextPage and by the two
     * position...Guide methods.
     */
    static Rect guideRect = new Rect();
    /**
     * One-shot guard for launchSystemCamera. It is set before the capture intent is resolved, so a
     * second call does nothing even when the first found no outside camera.
     */
    private volatile boolean captureLaunched = false;
    /**
     * Holds the display height in pixels, taken in onCreate; updateTopBarLayout uses it for the
     * height of the landscape top bar.
     */
    private int pendingAction = 0;

    public static final int MSG_CODE_101 = 101;
    public static final int MSG_CAPTURE_DONE = 80012;
    public static final int MSG_CODE_102 = 102;

    /**
     * Display orientation the current photo was shot in. changeToPreviewState2 sets it and adjusts
     * it there for the decoded bitmap's shape; updatePreviewRotation and the watermark's shot
     * orientation are derived from it.
     */
    public int displayRotation2 = 0;

    public static WaterMarkScrollerView waterMarkScroller;

    /**
     * Watermark id to show at startup. It comes first from the launch uri or push extras and
     * otherwise from preferences; initDataInBackground resets it together with categoryId when the
     * category is unknown.
     */
    private String savedWmSid;

    private long createTimeMillis;

    private RelativeLayout guideLayout;

    private ViewStub guidePageStub;

    private FrameLayout contentContainer;
    private ProgressDialog loadingDialog2;

    private String locFailedHint;
    private Dialog currentDialog;
    private String locFailedText;

    /**
     * Orientation the views are laid out for: 0 for portrait, 90 for landscape. It is -1 until the
     * first 80005 message, so the first reading always counts as a change.
     */
    private int currentOrientation = -1;

    static {
        // Loads the native image filter library once, when the class is initialised. If it cannot
        // be loaded, the class fails to initialise and the activity cannot start.
        System.loadLibrary("imagefilter");
    }

    /**
     * Main-thread message hub. It is created in a field initialiser, so it binds to the looper of
     * the thread that constructs the activity. VersionManager, DataManager and WatermarkShow
     * receive it in onCreate, the save jobs post their results to it, and createHandler hands it
     * to the base class. Every case ends at the time-cost log below unless it returns early.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stays 0 (portrait) unless the 80005 case rounds the reading to 90 or 270.
            int newOrientation = 0;
            FileLogger.debug(TAG, "mHandler -> handleMessage() msg.what = " + msg.what);

            long startTimeMillis = System.currentTimeMillis();
            // Read once per message; only the 10035 scene case uses it.
            String sid = WatermarkDataManager.getInstance().getCurrentSid();

            switch (msg.what) {
                // Both codes show the move guide and start a data refresh. They record now as the
                // last refresh time, so refreshTipState(false) skips another refresh for thirty
                // minutes.
                case 10005:
                case 10006:
                    showMoveGuide();
                    DataManager.getInstance().setLastRefreshTime(System.currentTimeMillis());
                    DataManager.getInstance().requestRefresh();
                    break;
                // Most chooser cases follow one pattern. They hide the filter strip, stop the tap
                // guide, apply any font named in the message through handleDialogMessage, then
                // replace the single dialog held in currentDialog. handleDialogMessage returns
                // false on every path, so the dialog is always built. showDialog does not show it
                // when the activity is not in front.
                case 10007:
                    hideWatermarkScroller();
                    dismissGuide();
                    if (!handleDialogMessage(msg)) {
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createTextEditorDialog(CameraActivity.this, msg.obj);
                        showDialog(currentDialog);
                    }
                    break;
                case 10008:
                    CameraActivity.this.hideWatermarkScroller();
                    if (!handleDialogMessage(msg)) {
                        dismissDialog(currentDialog);

                        // The grid chooser receives the whole message, not only msg.obj, and no
                        // font is applied first.
                        currentDialog = DialogUtils.createFullScreenGridChooserDialog(context, msg);
                        showDialog(currentDialog);

                    }
                    break;
                case 10009:
                    CameraActivity.this.hideWatermarkScroller();
                    dismissDialog(currentDialog);
                    // Builds the anniversary dialog for the current watermark id without calling
                    // handleDialogMessage, so no font is applied.
                    currentDialog = DialogUtils.createAnniversaryDialog(context, WatermarkDataManager.getInstance().getCurrentSid());
                    showDialog(currentDialog);
                    break;
                case 10010:
                    CameraActivity.this.hideWatermarkScroller();
                    dismissDialog(currentDialog);
                    currentDialog = DialogUtils.createFullScreenListChooserDialog(context, msg);
                    showDialog(currentDialog);
                    break;
                // The weather refresh failed. The failure text shows for two seconds before the
                // refresh prompt returns, and a last refresh time of -1 makes the next
                // refreshTipState(false) refresh at once.
                case 10012: {
                    int code = msg.arg1;

                    Log.v(TAG, "weather failed, code:" + code);

                    showTipForDelay(locFailedHint);
                    DataManager.getInstance().setLastRefreshTime(-1L);
                    break;
                }
                case 10013: {
                    int code = msg.arg1;
                    Log.v(TAG, "loc failed, code:" + code);
                    // An arg1 of 1 marks a network failure and adds a toast. Every location
                    // failure resets the refresh time, as the weather case does.
                    if (code == 1) {
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.toast_poi_fail_network), Toast.LENGTH_LONG).show();
                    }
                    showTipForDelay(locFailedText);
                    DataManager.getInstance().setLastRefreshTime(-1L);
                    break;
                }
                // Turns off the next-page guide flag before openGuideNextPage runs. That method
                // still requires the guide_click flag and the second watermark of the first
                // category.
                case 10014:
                    if (guideLayout != null) {
                        if (guideLayout.getVisibility() == View.VISIBLE) {
                        }
                    }

                    PreferenceUtil.setDefaultPrefernceBoolean(context, PreferenceUtil.guide_nextpage, false);

                    openGuideNextPage(msg.arg1);
                    break;
                case 10019:
                    CameraActivity.this.hideWatermarkScroller();
                    dismissGuide();
                    if (!handleDialogMessage(msg)) {
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createLongTextChooserDialog(context, msg.obj);
                        showDialog(currentDialog);
                    }
                    break;
                case 10020: {
                    if (waterMarkScroller.getVisibility() != View.GONE) {
                        waterMarkScroller.setVisibility(View.GONE);
                    }
                    break;
                }
                // Refreshes the live watermark data only when the user is neither touching nor
                // scrolling it and the activity is in front; onResume sends this code 300 ms after
                // resuming. A skipped refresh returns before the time-cost log.
                case 10023: {
                    if (WatermarkShow.getInstance() != null) {
                        FileLogger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData, isPressed = "
                                + WatermarkShow.getInstance().sIsTouching);

                        if (!WatermarkShow.getInstance().sIsTouching) {
                            FileLogger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData, isScrolling = "
                                    + WatermarkShow.getInstance().mIsScrolling + ", mIsActivityInFront = " + isResumed);

                            if (!WatermarkShow.getInstance().mIsScrolling && isResumed) {
                                FileLogger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData");

                                WatermarkShow.getInstance().refreshSingleData();
                                break;
                            }
                        }
                        // Touching or scrolling: skip the refresh and the time-cost log
                        return;
                    }
                    break;
                }
                // Opens the hometown screen for the current watermark under request code 1007.
                // onActivityResult requests a data refresh when it returns RESULT_OK.
                case 10024: {
                    Intent intent = new Intent();
                    intent.putExtra("sid", WatermarkDataManager.getInstance().getCurrentSid());
                    intent.setClass(CameraActivity.this, HometownActivity.class);
                    CameraActivity.this.startActivityForResult(intent, 1007);
                    CameraActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.up_out);
                    break;
                }
                case 10025:
                    break;
                case 10026:
                    CameraActivity.this.hideWatermarkScroller();
                    dismissGuide();
                    if (!handleDialogMessage(msg)) {
                        dismissDialog(currentDialog);

                        currentDialog = DialogUtils.createDialectTextChooserDialog(CameraActivity.this, msg.obj);
                        showDialog(currentDialog);
                    }
                    break;
                case 10029:
                    CameraActivity.this.hideWatermarkScroller();
                    dismissGuide();
                    if (!handleDialogMessage(msg)) {
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createLunarWordsTextChooserDialog(CameraActivity.this, msg.obj);
                        showDialog(currentDialog);
                    }
                    break;
                case 10031:
                    FileLogger.debug(TAG, "New version of watermark detected, set gallery new icon indicator");
                    break;
                case 10033:
                    showRefreshingTip();
                    break;
                case 10035: {
                    CameraActivity.this.hideWatermarkScroller();

                    ArrayList<SceneItem> SceneList = DataManager.getInstance().getWaterMarkSceneData(sid);
                    // An empty or missing scene list leaves the current dialog open and shows
                    // nothing new.
                    if (SceneList == null || SceneList.size() <= 0) {
                        break;
                    }
                    // Scenes with pictures use the grid chooser, text-only scenes the list chooser
                    boolean hasPicture = !TextUtils.isEmpty(SceneList.get(0).getPicPath());

                    dismissDialog(currentDialog);

                    if (hasPicture) {
                        currentDialog = DialogUtils.createFullScreenGridChooserDialog(context, msg);
                    } else {
                        currentDialog = DialogUtils.createFullScreenListChooserDialog(context, msg);
                    }
                    showDialog(currentDialog);
                    break;
                }
                case 10038:
                    showGuideView();
                    break;
                case 10039:
                    hideGuideView();
                    break;
                case 10043: {
                    Intent intent2 = new Intent();
                    intent2.setClass(CameraActivity.this, AvatarMgrActivity.class);
                    startActivity(intent2);
                    break;
                }
                case 10044: {
                    CameraActivity.this.hideWatermarkScroller();
                    if (!handleDialogMessage(msg)) {
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createLyricsChooserDialog(CameraActivity.this, msg.obj);
                        showDialog(currentDialog);
                    }
                    break;
                }
                // Opens the profile nickname editor. The personal info is parsed only when it is
                // not the literal text "{}", and a JSONException leaves the default value empty.
                // The bundle holds the text value and the key names the editor dialog uses.
                case 10047: {
                    CameraActivity.this.hideWatermarkScroller();
                    dismissDialog(currentDialog);

                    String nickname = "";
                    try {
                        String jsonInfo = DataManager.getInstance().getPersonalJsonInfo();

                        if (!jsonInfo.equals("{}")) {
                            JSONObject json = new JSONObject(jsonInfo);
                            nickname = json.optString("nickName");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("defaultTxtValue", nickname);
                    bundle.putString("keyName", "NickNameString");
                    bundle.putString("refKeyName", "nickName");
                    currentDialog = DialogUtils.createProfileEditDialog(CameraActivity.this, null, bundle);
                    showDialog(currentDialog);
                    break;
                }
                case 10048:
                    break;
                case 10049:
                    break;
                case 10050: {
                    dismissSplashDialog();
                    break;
                }
                case 10052:
                    break;
                // Reloads the watermark data for the current template id with no watermark id;
                // nothing happens when no template is selected.
                case 20001: {
                    FileLogger.info(TAG, "[handleMessage] MSG_CAMERA_REFRESH_WM_SHOW_TYPE");

                    final String templateId = WatermarkDataManager.getInstance().getTemplateId();


                    if (!TextUtils.isEmpty(templateId)) {
                        FileLogger.debug(TAG, "[handleMessage] initWatermarkData, tid = " + templateId);
                        WatermarkDataManager.getInstance().initWatermarkData(templateId, null);
                    }


                    break;
                }
                case 20005:
                    refreshTipState(false);
                    break;
                // Sent by onActivityResult when a picked photo cannot be decoded.
                case 80000:
                    Toast.makeText(CameraActivity.this, getResources().getString(R.string.picture_cannot_used),
                            Toast.LENGTH_LONG).show();
                    break;
                // Records the altitude at shutter time, which the save job later writes into EXIF,
                // and reports the capture.
                case 80001:
                    saveShutterAltitude();
                    DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(2, 4));
                    break;
                case 80002:
                    break;
                // Codes 80003 and 80004 toggle the top bar through setBottomBarVisible.
                case 80003:
                    setBottomBarVisible(false);
                    break;
                case 80004:
                    setBottomBarVisible(true);
                    break;
                case 80005: {
                    // Only portrait (0) and landscape (90) are distinguished
                    int rounded = Util.roundOrientation(msg.arg1, currentOrientation);
                    // Util.roundOrientation snaps the raw sensor degrees in arg1, taking the
                    // previous currentOrientation into account. A result of 90 or 270 means
                    // landscape; any other result keeps newOrientation at 0.
                    if (rounded == 270 || rounded == 90) {
                        newOrientation = 90;
                    }
                    // Acts only on a change and only while the module is not taking a picture.
                    // currentOrientation is updated before the lock check, so a change seen while
                    // rotationLocked is set is not replayed after the lock clears. Unchanged or
                    // locked readings return and skip the time-cost log.
                    if (currentOrientation != newOrientation && !((PhotoModule) cameraModule).isSnapping()) {
                        FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, old mCurrentOrientation = "
                                + currentOrientation);
                        currentOrientation = newOrientation;
                        FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, new mCurrentOrientation = "
                                + currentOrientation);
                        if (!rotationLocked) {
                            WatermarkShow.getInstance().setOrientation(currentOrientation);
                            FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [1], time cost = "
                                    + (System.currentTimeMillis() - startTimeMillis));
                            long rotateStartMillis = System.currentTimeMillis();
                            applyOrientation(currentOrientation);
                            FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [2], time cost = "
                                    + (System.currentTimeMillis() - rotateStartMillis));
                            startTimeMillis = System.currentTimeMillis();
                            if (cameraModule != null) {
                                // The module gets 270 for landscape and 0 for portrait, since the
                                // 90 used by the views is mapped to 270.
                                cameraModule.onOrientationChanged(currentOrientation == 90 ? 270 : currentOrientation);
                            }
                            FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [3], time cost = "
                                    + (System.currentTimeMillis() - startTimeMillis));
                            break;
                        }
                    }
                    return;
                }
                // A save failed: closes the loading dialog, shows a toast and frees the review
                // bitmaps, so the photo is no longer shown.
                case 80007:
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_FAILED............");
                    dismissLoadingDialog();
                    Toast.makeText(CameraActivity.this, context.getResources().getString(R.string.save_failed_check),
                            Toast.LENGTH_LONG).show();
                    releaseBitmaps();
                    break;
                // A save for the app's own use succeeded. Opens SaveShareActivity with the stored
                // path under request code 1001. Its RESULT_OK returns to shooting and its
                // RESULT_CANCELED re-enters the review.
                case 80008: {
                    FileLogger.debug(TAG, "CameraActivity SAVING_SUCCEED............");
                    dismissLoadingDialog();
                    Bundle data = msg.getData();
                    if (data != null) {
                        String path = data.getString("saving_path_for_third_app");
                        Intent intent = new Intent();
                        intent.setClass(CameraActivity.this, SaveShareActivity.class);
                        intent.putExtra("IMAGEPATH", path);
                        CameraActivity.this.startActivityForResult(intent, 1001);
                        CameraActivity.this.overridePendingTransition(0, 0);
                    }
                    break;
                }
                // Sent when the save job found no photo, and by mergeWatermarkedPicture after an
                // own-use save. It only closes the loading dialog and ends the switch timing.
                case 80009:
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_TO_CAMERA............");
                    dismissLoadingDialog();
                    TimeCostRecorder.getInstance().markEnd("finish_switch_time");
                    break;
                // Sent by mergeWatermarkedPicture after a share-mode save, with the stored path
                // under "path".
                case 80010: {
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_TO_CAMERA............");
                    dismissLoadingDialog();
                    String path = msg.getData().getString("path");
                    // An empty path skips shareSavedImage, but the switch timing record is still
                    // ended.
                    if (!TextUtils.isEmpty(path)) {
                        shareSavedImage(path);
                    }
                    TimeCostRecorder.getInstance().markEnd("finish_switch_time");
                    break;
                }
                case 80011:
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_4_SHARE_SUCCEEDED............");
                    dismissLoadingDialog();
                    break;
                // A save for a calling app finished. The file is copied to the output Uri the
                // caller supplied, if there is one; otherwise the saved file's own Uri becomes the
                // result. Either way ProxyData is marked valid and the activity finishes. A
                // message without a data bundle shows a toast, closes the loading dialog and
                // returns to shooting; an empty path only breaks out of the case.
                case 80013: {
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP............");
                    Bundle data = msg.getData();
                    if (data != null) {
                        String path = data.getString("saving_path_for_third_app");
                        if (!TextUtils.isEmpty(path)) {
                            FileLogger.debug(TAG, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP " + path);
                            File file = new File(path);
                            // Copy to the output location requested by the calling app, if any
                            if (ProxyData.getInstance().getOutputUri() != null) {
                                File outputFile = new File(ProxyData.getInstance().getOutputUri().getPath());
                                try {
                                    // A target whose canonical path lies inside this app's data
                                    // directory raises IOException here. The catch below handles
                                    // it by pointing the result at the saved file instead of
                                    // copying.
                                    if (isInsideAppDataDir(outputFile)) {
                                        throw new IOException("Output path not writable: " + outputFile.getPath());
                                    }
                                    // Creates missing parent folders and an empty target file
                                    // before copyFile overwrites it.
                                    if (!outputFile.exists()) {
                                        if (!outputFile.getParentFile().exists()) {
                                            outputFile.getParentFile().mkdirs();
                                        }
                                        outputFile.createNewFile();
                                    }
                                    com.tencent.zebra.util.Util.copyFile(file.getPath(), outputFile.getPath());
                                    ProxyData.getInstance().setDataLegal(true);
                                } catch (IOException e) {
                                    // file was built from a non-empty path just above and is never
                                    // null, so every IOException ends with the saved file's own
                                    // Uri as the valid result.
                                    if (file != null) {
                                        ProxyData.getInstance().setOutputUri(Uri.fromFile(file));
                                        ProxyData.getInstance().setDataLegal(true);
                                    } else {
                                        e.printStackTrace();
                                        ProxyData.getInstance().setDataLegal(false);
                                    }
                                }
                            } else {
                                ProxyData.getInstance().setOutputUri(Uri.fromFile(file));
                                ProxyData.getInstance().setDataLegal(true);
                            }
                            releaseBitmaps();
                            dismissLoadingDialog();
                            finish();
                        }
                        break;
                    }
                    // Reached only when the message carries no data bundle.
                    Toast.makeText(CameraActivity.this,
                            "\u6dc7\ufffd\u701b\ufffd\ufffd\ufffd\u0445\ufffd\ufffd\u6fb6\u8fab\u89e6", Toast.LENGTH_LONG).show();
                    dismissLoadingDialog();
                    restoreCameraState();
                    break;
                }
                // Out of memory while saving: the same cleanup as 80007, with its own message
                // text.
                case 80014:
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_FAILED_OOM............");
                    dismissLoadingDialog();
                    Toast.makeText(CameraActivity.this, context.getResources().getString(R.string.save_failed_oom),
                            Toast.LENGTH_LONG).show();
                    releaseBitmaps();
                    break;
                // Any other save exception except InterruptedException ends here.
                case 80015:
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_FAILED_INTERRUPT............");
                    dismissLoadingDialog();
                    Toast.makeText(CameraActivity.this, context.getResources().getString(R.string.save_failed),
                            Toast.LENGTH_LONG).show();
                    releaseBitmaps();
                    break;
                default:
                    break;
            }

            FileLogger.debug(TAG, "mHandler -> handleMessage() msg.what = " + msg.what + ", time cost = " + (System.currentTimeMillis() - startTimeMillis));
        }
    };
    volatile boolean switching = false;
    private volatile boolean rotationLocked = false;
    protected boolean firstLaunch = true;
    int selectedIndex = -1;
    private volatile boolean released = false;

    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." parts and follows
     * symbolic links. It then accepts the data directory itself or anything below it. Adding the
     * separator to the prefix test keeps a sibling directory whose name merely starts with the
     * same text from matching. An IOException from resolving propagates to the caller.
     */
    private boolean isInsideAppDataDir(File file) throws IOException {
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }

    /**
     * Main-thread handler that shows previewBitmap and closes the dim loading dialog opened by
     * showLoading. Any message does this, whatever its code.
     */
    @SuppressLint("HandlerLeak")
    Handler previewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            previewImage.setImageBitmap(previewBitmap);
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
        }
    };

	private static final int REQUEST_CODE_1 = 1004;
	public static final int ACTION_1 = 1;
	private RelativeLayout watermarkContainer;
    /**
     * -1 means no ringer mode is saved. muteRinger stores the previous mode here, and
     * restoreRingerMode puts it back once.
     */
    int savedRingerMode = -1;
	private RotateImageView cameraSwitch;
	private Bitmap beautyBitmap = null;
	private boolean firstRun = false;
	private boolean launchedByUser = false;

	/**
	 * Paint with the DST_OUT transfer mode, which removes destination pixels wherever it draws;
	 * mergeWatermarkedPicture passes it to WatermarkShow.drawWatermark.
	 */
	private Paint clearPaint;
	private boolean supportFrontCamera = true;
	private boolean launchedByThirdApp = false;
	/**
	 * Fixed file on external storage, given to the system camera as EXTRA_OUTPUT; request 1002
	 * reads the photo back from it.
	 */
	private String outputPath;
	private boolean created = false;
	private String refreshTip;
	private String refreshingTip;
	private String refreshedTip;

	// 解码后图片的尺寸，格式为 宽*高
	private String pendingTag = "";
	/**
	 * Watermark category (template) id to show at startup. Like savedWmSid, it is filled from the
	 * intent, from preferences or with the first default category.
	 */
	private String categoryId;

	/**
	 * Startup order matters here. The singletons get messageHandler before any layout. initViews
	 * must run before WatermarkShow.attachViews because it finds waterFrameBase. firstRun must be
	 * read before initDataInBackground starts, because that thread reads it. Module creation,
	 * guide setup and the orientation listener share one try block, so a failure there is reported
	 * through CrashHandler and the rest of onCreate still runs.
	 */
	@Override
	public void onCreate(Bundle bundle) {
        FileLogger.debug(TAG, "[onCreate] + Begin");
		super.onCreate(bundle);
        createTimeMillis = System.currentTimeMillis();
		long origin = createTimeMillis;
		TimeCostRecorder.getInstance().markStart("first_launch_time");

		if (bundle != null)
			FileLogger.debug(TAG, "[onCreate] bundle state = " + bundle.toString());

		FileLogger.debug(TAG, "[onCreate] intent action = " + this.getIntent().getAction());

		context = this;
		appContext = this;
		galleryApp = (GalleryAppImpl) getApplicationContext();
		created = true;
		FileLogger.debug(TAG, "[onCreate] + 0, WatermarkShow.calcScreenParameters, time cost:"
                        + (System.currentTimeMillis() - origin));

		long stepStart0 = System.currentTimeMillis();
		VersionManager.getInstance().init(context, messageHandler);
		FileLogger.debug(TAG, "[onCreate] + 1, VersionManager.init, time cost:"
                        + (System.currentTimeMillis() - stepStart0));

		long stepStart1 = System.currentTimeMillis();
		// The splash dialog is built on a separate thread that prepares its own Looper in
		// showSplashScreen, so it can show while the main thread continues with onCreate. The main
		// thread closes it later on message 10050.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showSplashScreen();
			}
		}).start();

		FileLogger.debug(TAG, "[onCreate] + 2, SplashThread.start, time cost:"
                        + (System.currentTimeMillis() - stepStart1));

		long stepStart2 = System.currentTimeMillis();
		// "setting_infos" holds first_run, the last template and watermark ids, and the update
		// reminder values used by checkForUpdate.
		preferences = getSharedPreferences("setting_infos", MODE_PRIVATE);
		networkReceiver = new CameraActivity.NetworkReceiver();
		intentFilter = new IntentFilter();
		// Connectivity broadcasts feed NetworkReceiver. The receiver is registered in onResume and
		// unregistered in onPause, not here.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		FileLogger.debug(TAG, "[onCreate] + 4, new NetworkChangeReceiver, time cost:"
                        + (System.currentTimeMillis() - stepStart2));
        long stepStart3 = System.currentTimeMillis();
		// Only the handler link is set up here on the main thread; the heavier DataManager.init()
		// runs later in initDataInBackground.
		DataManager.getInstance().init(galleryApp, messageHandler);
        WatermarkDataObserver.getInstance().init(this);

		FileLogger.debug(TAG, "[onCreate] + 5, DataManager,init and WatermarkDataObserver,init, time cost:"
                        + (System.currentTimeMillis() - stepStart3));
		long stepStart4 = System.currentTimeMillis();
		clearPaint = new Paint();
		clearPaint.setColor(Color.BLACK);
		clearPaint.setStyle(Paint.Style.FILL);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		FileLogger.debug(TAG, "[onCreate] + 6, new Paint, time cost:"
                        + (System.currentTimeMillis() - stepStart4));

		long stepStart5 = System.currentTimeMillis();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		FileLogger.debug(TAG, "[onCreate] memory Class = " + memClass);

		// Level for WatermarkShow's camera and cosmetic controls. It is 2 when the per-app memory
		// class is below 42 MB or the platform is API 11 or older, and 0 otherwise. For example, a
		// memory class of 48 on API 16 gives 0, while 40 gives 2. Both memory branches give the
		// same value.
		int mLevel = 0;

		if (memClass < 36) {
			mLevel = 2;
		} else if (memClass < 42) {
			mLevel = 2;
		}

		if (Build.VERSION.SDK_INT <= 11) {
			mLevel = 2;
		}

		WatermarkShow.getInstance().initViews((Activity) context);
		WatermarkShow.getInstance().initCameraControl(mLevel);
		WatermarkShow.getInstance().initCosmeticControl(mLevel);

		GlobalConfig.setContext(this);

		FileLogger.debug(TAG, "[onCreate] + 7, WatermarkShow.init, time cost:"
                        + (System.currentTimeMillis() - stepStart5));

		long stepStart6 = System.currentTimeMillis();
		// The flag is cleared just before the test, so the camera_main_2_3 layout is used and the
		// PhotoModule2_3 module is created further down.
		CameraModeConfig.useNewCamera = false;
		if (CameraModeConfig.useNewCamera) {
			setContentView(R.layout.camera_main);
		} else {
			setContentView(R.layout.camera_main_2_3);
		}

		FileLogger.debug(TAG, "[onCreate] + 8, setContentView, time cost:"
                        + (System.currentTimeMillis() - stepStart6));
		long stepStart7 = System.currentTimeMillis();
		// Records how this launch started; galleryApp's flag can change later, for example in
		// checkLaunchByThirdApp and onKeyDown.
		if (galleryApp.isLoadFromThirdApp()) {
			launchedByThirdApp = true;
		} else {
            launchedByUser = true;
		}

        initViews();
        // Looked up after initViews. The guide methods inflate this stub on first run; otherwise
        // the else branch below hides it.
        guidePageStub = (ViewStub) findViewById(R.id.guide_page_stub);

		FileLogger.debug(TAG, "[onCreate] + 9, initUIComponent, time cost:" + (System.currentTimeMillis() - stepStart7));

		long stepStart8 = System.currentTimeMillis();

		WatermarkShow.getInstance().attachViews(this.waterFrameBase, messageHandler);
		// Starts in shooting state (cameraMode 0), which also hides the filter button.
		applyRotation(0);

		FileLogger.debug(TAG, "[onCreate] + 10, WatermarkShow.setViewAndHandler, Time cost:"
                        + (System.currentTimeMillis() - stepStart8));

		long stepStart9 = System.currentTimeMillis();

		MemoryCacheManager.getInstance().init(context);

		FileLogger.debug(TAG, "[onCreate] + 11, CacheManager.init, time cost:"
                        + (System.currentTimeMillis() - stepStart9));

		long stepStart10 = System.currentTimeMillis();
		// The MAIN and still-image camera actions clear the calling-app flag and set launch mode
		// "1".
		checkLaunchByThirdApp(this.getIntent());

        Log.d(TAG, "[onCreate] + 12, checkLaunchByThirdApp, time cost:"
                        + (System.currentTimeMillis() - stepStart10));
		long stepStart11 = System.currentTimeMillis();

		// Path given to the system camera in launchSystemCamera and read back in onActivityResult
		// case 1002.
		outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "test1.jpg";

		// Tip texts for the top bar's refresh area: the prompt, the in-progress text, the done
		// text, and the location failure text used by messages 10012 and 10013. The last two
		// fields hold the same string.
		refreshTip = context.getResources().getString(R.string.refresh_btn);
		refreshingTip = context.getResources().getString(R.string.pull_to_refresh_refreshing_label);
		refreshedTip = context.getResources().getString(R.string.refreshed_txt);
        locFailedText = context.getResources().getString(R.string.refresh_loc_failed_txt);
		locFailedHint = context.getResources().getString(R.string.refresh_loc_failed_txt);


		gestureListener = new CameraGestureListener();
		gestureDetector = new GestureDetector(context, gestureListener);
		checkDeviceConfig();

		FileLogger.debug(TAG, "[onCreate] + 13, getString and closeFrontFilter, time cost:"
                        + (System.currentTimeMillis() - stepStart11));

		long stepStart12 = System.currentTimeMillis();
		// True when the device is on the black list or below FROYO. The activity then hands
		// capture to the system camera, skips photo rotation and changes several layouts.
		isDownStrategy = checkBlackListAndReport();

		FileLogger.debug(TAG, "[onCreate] + 14, IsDownStrategy, time cost:"
                        + (System.currentTimeMillis() - stepStart12));
		long stepStart13 = System.currentTimeMillis();
		try {
			if (CameraModeConfig.useNewCamera) {
				if (CameraFeatureManager.getInstance().isNewCameraModuleDisabled() == false) {
					cameraModule = new PhotoModule4_0();
				}
			} else {
				// Every later camera call is delegated to this module. cameraStatus 0 and init
				// with mainContent attach its preview to the layout.
				cameraModule = new PhotoModule2_3();
			}
			cameraStatus = 0;
			cameraModule.init(this, mainContent, true);

			FileLogger.debug(TAG, "[onCreate] + 15, new PhotoModule and init, time cost:"
                            + (System.currentTimeMillis() - stepStart13));
			stepStart13 = System.currentTimeMillis();

			// Defaults to true when the key is missing; finishFirstRunSetup stores false once the
			// user confirms the guide.
			firstRun = preferences.getBoolean("first_run", true);
			FileLogger.debug(TAG, "[onCreate] firstRun = " + firstRun + " ; mIsDownStrategy = " + isDownStrategy);

			initDataInBackground();

			FileLogger.debug(TAG, "[onCreate] + 16, runDataManagerAndWatermarkInitThread , time cost:"
                            + (System.currentTimeMillis() - stepStart13));
			stepStart13 = System.currentTimeMillis();

			// On first run, the short upgrade guide shows when the front camera is the default and
			// the full four-page guide otherwise. Only the full-guide path turns on the one-time
			// tip flags below.
			if (firstRun) {
				if (CameraSettings.isFrontCameraDefault(context)) {
					showUpgradeGuide();
				} else {
					showFirstRunGuide();
				}

				if (!CameraSettings.isFrontCameraDefault(context)) {
					PreferenceUtil.setDefaultPrefernceBoolean(context,
							PreferenceUtil.guide_nextpage, true);
					PreferenceUtil.setDefaultPrefernceBoolean(context,
							PreferenceUtil.guide_click, true);
					PreferenceUtil.setDefaultPrefernceBoolean(context,
							PreferenceUtil.guide3Tag, true);
					PreferenceUtil.setDefaultPrefernceBoolean(context,
							PreferenceUtil.guideTag_imagefilter, true);
					PreferenceUtil.setDefaultPrefernceBoolean(context,
							PreferenceUtil.guideTag_watermark, true);
					PreferenceUtil.setDefaultPrefernceBoolean(context,
							PreferenceUtil.guideTag_move, true);
				}
				// The stats call and the launcher shortcut run off the main thread, because
				// hasShortcut queries a content provider.
				new Thread(new Runnable() {
					@Override
					public void run() {
						h.a(CameraActivity.this, "onLaunch", new String[]{""});
						createLauncherShortcut();
					}
				}).start();

				// The arrow guide shows only when the next-page guide flag is set; on first run
				// that happens just above, in the full-guide path.
				if (PreferenceUtil.getDefaultPrefernceBoolean(context,
						PreferenceUtil.guide_nextpage)) {
					GuideAnimator.showArrowGuide(guideLayout, this);
				}

			} else {
				guidePageStub.setVisibility(View.GONE);
			}

			FileLogger.debug(TAG, "[onCreate] + 17, show hide guide page , time cost:" + (System.currentTimeMillis() - stepStart13));
			stepStart13 = System.currentTimeMillis();

			// Rate 3 is SensorManager.SENSOR_DELAY_NORMAL. The listener is enabled in onResume and
			// disabled in onPause.
			orientationListener = new CameraActivity.OrientationListener(this, 3);

			FileLogger.debug(TAG, "[onCreate] + 19, new MyOrientationEventListener, Time cost:" + (System.currentTimeMillis() - stepStart13));
			stepStart13 = System.currentTimeMillis();

		} catch (Exception e) {
			FileLogger.debug(TAG, "[onCreate] e = " + e);
			e.printStackTrace();

			CrashHandler.reportCrash(e);
		}

		DisplayMetrics dMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		// Display height in pixels, stored for updateTopBarLayout.
		pendingAction = dMetrics.heightPixels;

		FileLogger.debug(TAG, "[onCreate] DisplayMetrics.H  = " + dMetrics.heightPixels + "; W = " + dMetrics.widthPixels);

		// Black-listed or old devices go straight to the system camera, except on first run, where
		// the guide's OK button does it after finishFirstRunSetup.
		if (isDownStrategy && !firstRun) {
			launchSystemCamera();
		}

		FileLogger.debug(TAG, "[onCreate] + 20, get DisplayMetrics, time cost:"
                        + (System.currentTimeMillis() - stepStart13));
		stepStart13 = System.currentTimeMillis();

		ReportInfo reportInfo = ReportInfo.create(1, 1);
		reportInfo.setRefer(DataReport.getInstance().getLauchMode());
		DataReport.getInstance().report(reportInfo);

		FileLogger.info(TAG, "[onCreate] + 21, Report Launch, time cost:" + DateUtils.calcTimeCost(stepStart13));

		activateApp();

        // Static so that vibrate can run without an instance; taken from the application's system
        // services.
        vibrator = (Vibrator) getApplication().getSystemService(
                VIBRATOR_SERVICE);

        FileLogger.info(TAG, "[onCreate] + End, Time cost:" + DateUtils.calcTimeCost(createTimeMillis));
    }

	private void activateApp() {
		markAppActivated();
	}

	// 标志激活用户，并没有真正向服务器发送激活数据
	private void markAppActivated() {
		// Sets the activated flag the first time a call finds a non-empty country. This method is
		// also called from onResume, so the flag is set on a later resume if the country was
		// unknown at startup.
		if (!GlobalConfig.isAppActivateReported()) {
			String lbsCountry = DataReport.getInstance().getLBSCountry();
			if (!TextUtils.isEmpty(lbsCountry)) {
				GlobalConfig.setKeyAppActivated(true);
			}
		}
	}

	/**
	 * Runs the slow startup work on a new thread. It initialises DataManager and checks for
	 * updates, then picks the template and watermark to show from the intent, the saved
	 * preferences or the first default. It initialises watermark data if none is loaded yet. View
	 * updates go back to the main thread through runOnUiThread at the end.
	 */
	private void initDataInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long stepStart15 = System.currentTimeMillis();
				DataManager.getInstance().init();
				WatermarkDataObserver.getInstance().requestInitialize();

				FileLogger.debug(TAG, "[onCreate] + 21, DataManager init time cost:"
								+ (System.currentTimeMillis() - stepStart15));

				long stepStart16 = System.currentTimeMillis();
				DataManager.getInstance().checkAndUpdate(firstRun);

				FileLogger.debug(TAG, "[onCreate] + 22, doCheckAndUpdate cost:"
								+ (System.currentTimeMillis() - stepStart16));

				long stepStart17 = System.currentTimeMillis();

				// With applyWatermark false this only records categoryId and savedWmSid from a
				// data uri or push extras; they are applied below.
				checkLaunchByIntent(CameraActivity.this.getIntent(), false);

				if (TextUtils.isEmpty(savedWmSid)) {
					savedWmSid = preferences.getString("key_pref_wm_last_sid", null);
				}

				if (TextUtils.isEmpty(categoryId)) {
					categoryId = preferences.getString("key_pref_wm_last_tid", null);
				}

				// The literal text "null" also counts as missing. The default then pairs the first
				// category with its first watermark name.
				if (TextUtils.isEmpty(categoryId) || "null".equals(categoryId)) {
					// 没有保存的模板时使用默认分类
					categoryId = LocalPreData.CATEGORY_IDS[0];
					savedWmSid = LocalPreData.MARK_NAMES[0][0];
				}

				// Linear search of the known category ids. An id from an old preference or an
				// intent that is not in the list is replaced by the default pair below.
				boolean exists = false;
				// 在CATEGORY_IDS中查找当前模板ID
				for (String CATEGORY_ID : LocalPreData.CATEGORY_IDS) {
					if (categoryId.equals(CATEGORY_ID)) {
						exists = true;
						break;
					}
				}

				if (!exists) {
					categoryId = LocalPreData.CATEGORY_IDS[0];
					savedWmSid = LocalPreData.MARK_NAMES[0][0];
				}


				// On first run the update check waits until the guide is confirmed in
				// finishFirstRunSetup.
				if (!firstRun)
					dealNotificationAndCheckUpdate();

				FileLogger.debug(TAG, "[onCreate] + mSavedWmTid:" + categoryId);
				FileLogger.debug(TAG, "[onCreate] + mSavedWmSid:" + savedWmSid);
				
				String tid = WatermarkDataManager.getInstance().getTemplateId();
				FileLogger.debug(TAG, "[onCreate] + WatermarkDataManager:Tid:" + tid);
				// Watermark data is initialised only when nothing has set a template yet, for
				// example a notification that applied one. First run picks the "beauty" template
				// when the front camera is the default and a fixed template id otherwise. Later
				// runs use the resolved categoryId and savedWmSid.
				if (TextUtils.isEmpty(tid)) {
					WatermarkDataManager.getInstance().resetImage();
					if (firstRun) {
						if (CameraSettings.isFrontCameraDefault(context)) {
							WatermarkDataManager.getInstance().initWatermarkData(
									"beauty", null);
						} else {
							WatermarkDataManager.getInstance().initWatermarkData("00000000-0000-0000-0000-000000000003", null);
						}
						FileLogger.debug(TAG, "[onCreate] mCameraSwitch = " + String.valueOf(cameraSwitch));

						int cameraNums = CameraDeviceManager.getInstance().getNumberOfCameras();
						FileLogger.debug(TAG, "[onCreate] cameraNums = " + cameraNums);
						FileLogger.debug(TAG, "[onCreate] mSupportFrontCamera = " + supportFrontCamera);

						// On first run with a front-camera default, this switches to the front
						// camera on the main thread if the module is not already using it, then
						// shows the guide mask. It needs the switch button, more than one camera
						// and front camera support.
						if (cameraSwitch != null
								&& cameraNums > 1
								&& supportFrontCamera) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (CameraSettings.isFrontCameraDefault(context)) {
										if (!((PhotoModule) cameraModule).isFrontCamera()) {
											switchCamera();
										}
										updateGuideLayout();
									}
								}
							});
						}
					} else {
						WatermarkDataManager.getInstance().initWatermarkData(categoryId,
								savedWmSid);
					}
				}

				FileLogger.debug(TAG, "[onCreate] + 23, Time cost:"
								+ (System.currentTimeMillis() - stepStart17));

				long stepStart21 = System.currentTimeMillis();
				WaterMarkDictionary.getInstance().initDefaults();
				FileLogger.debug(TAG, "[onCreate] + 24, Time cost:"
								+ (System.currentTimeMillis() - stepStart21));

				long stepStart22 = System.currentTimeMillis();
				FileLogger.debug(TAG, "[onCreate] + 25, Time cost:"
								+ (System.currentTimeMillis() - stepStart22));

				long stepStart23 = System.currentTimeMillis();
				// On the main thread, once the data above is ready, resets WatermarkShow to
				// portrait and unlocked, then refreshes it and the watermark list.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long stepStart24 = System.currentTimeMillis();
						WatermarkShow.getInstance().setReadPorOrLan(false);
						WatermarkShow.getInstance().setUnlock(true);
						WatermarkShow.getInstance().setPreviewOrientation(0);
						WatermarkShow.getInstance().setOrientation(0);
						WatermarkShow.getInstance().refreshData();

						refreshWatermarkViews();

						// getLocalWmTypes() must not return null here, since isEmpty is called on
						// the result directly.
						if (DataManager.getInstance().getLocalWmTypes().isEmpty()) {

							FileLogger.info(TAG,
                                            "[onCreate] have no used watermark, go to gallery");
							gotoGalleryActivity((Bundle) null);
						}
						FileLogger.debug(TAG, "[onCreate] runOnUiThread, time cost:" + DateUtils.calcTimeCost(stepStart24));
					}
				});

				FileLogger.debug(TAG, "[onCreate] + 26, Time cost:"
								+ (System.currentTimeMillis() - stepStart23));

				long stepStart25 = System.currentTimeMillis();

				FileLogger.debug(TAG, "[onCreate] + 27, Time cost:"
								+ (System.currentTimeMillis() - stepStart25));
			}
		}).start();
	}

	// 创建一个快捷方式
    private void createLauncherShortcut() {
        // Runs on the first-run thread started in onCreate. Sends the launcher INSTALL_SHORTCUT
        // broadcast only when hasShortcut finds no existing entry titled with the app name. The
        // broadcast carries duplicate false and an intent that starts this activity as a launcher
        // MAIN entry.
        FileLogger.debug(TAG, "checkLauncherShortCut.");
        QPUtil.clearCache(0);
        if (!hasShortcut()) {
            Intent shortcutIntent = new Intent(getApplicationContext(), CameraActivity.class);
            shortcutIntent.setAction("android.intent.action.MAIN");
            shortcutIntent.addCategory("android.intent.category.LAUNCHER");

            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                    this, R.drawable.ic_launcher);
            intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
            intent.putExtra("duplicate", false);
            intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            sendBroadcast(intent);
        }
    }
    /**
     * Album button. It is disabled while the photo picker is open and hidden during review.
     */
    private RotateImageView albumButton;
    private boolean needInit = true;

    private int currentMode = 0;

    private WaterMarkBtnSwitch waterMarkSwitch;
    private String savedText = "";

    /**
     * Set when the waiting dialog is requested while the first-run guide covers the screen.
     * finishFirstRunSetup shows the dialog at that point, and hideGuideView clears the request.
     */
    private volatile boolean needsCleanup = false;

    private volatile boolean stateFlag;

    /**
     * 判断是否存在快捷方式
     */
    private boolean hasShortcut() {
        // Stays false when no home activity resolves, the launcher package is not found, no
        // provider needs one of the three launcher read permissions, or the query fails or returns
        // no rows.
        boolean result = false;
        Cursor cursor = null;
        Intent showIntent = new Intent(Intent.ACTION_MAIN);
        showIntent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo res = getPackageManager().resolveActivity(showIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (res != null) {
            final String launcherPackageName = res.activityInfo.packageName;
            FileLogger.debug("doesShortCutExist", "Launcher is " + launcherPackageName);
            // Resolve authority of the launcher
            try {
                final ProviderInfo[] providers = getPackageManager().getPackageInfo(launcherPackageName, PackageManager.GET_PROVIDERS).providers;
                if (providers != null) {
                    for (ProviderInfo info : providers) {
                        // Providers are matched by their read permission, not by authority name,
                        // so the launcher's settings provider is found whatever its authority is.
                        if ("com.android.launcher.permission.READ_SETTINGS".equals(info.readPermission) ||
                                "com.android.launcher2.permission.READ_SETTINGS".equals(info.readPermission) ||
                                "com.android.launcher3.permission.READ_SETTINGS".equals(info.readPermission)) {
                            FileLogger.debug("doesShortCutExist", "Launcher authority is " + info.authority);

                            try {
                                // Looks in the launcher's favorites table for a row whose title
                                // equals the app name.
                                cursor = getContentResolver().query(Uri.parse("content://" + info.authority + "/favorites?notify=true"), new String[]{"title", "iconResource"}, "title=?",
                                        new String[]{getString(R.string.app_name)}, null);
                                if (cursor != null && cursor.getCount() > 0) {
                                    result = true;
                                }
                            } catch (Exception e) {
                                // a failed query counts as no shortcut
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            // only the first matching launcher provider is checked
                            break;
                        }
                    }
                }
            } catch (final PackageManager.NameNotFoundException e) {
                FileLogger.error("doesShortCutExist", "Resolve failed. Cannot find launcher: " + launcherPackageName);
            }
        } else {
            FileLogger.debug(TAG, "resolveInfo is NULL!");
        }

        FileLogger.debug("doesShortCutExist", result ? "ShortCut already exists." : "ShortCut does not exist.");
        return result;
    }

    /**
     * Called from the guide's OK button. Hides the guide container and shows the waiting dialog if
     * one was requested while the guide covered the screen. Stores first_run false with a
     * synchronous commit, then runs the update check and network check that onCreate skipped.
     */
    private void finishFirstRunSetup() {
        contentContainer.setVisibility(View.GONE);
        if (needsCleanup) {
            showGuideView();
        }
        preferences.edit().putBoolean("first_run", false).commit();
        dealNotificationAndCheckUpdate();
        showNetworkDialog();
    }

    /**
     * Called on the first window focus. Registers the app with the WX API and stores the current
     * launch intent in the intent field, which shareSavedImage later reads for the "platform"
     * extra and the request bundle.
     */
    private void registerWeChat() {
        // 注册到微信
        Log.d(TAG, "registerWeixin ");
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        intent = getIntent();
    }

    /**
     * Hands capture to another camera app. Takes the first activity that answers
     * ACTION_IMAGE_CAPTURE, hides this activity's content and stops that app's background
     * processes. 400 ms later it starts that activity with EXTRA_OUTPUT pointing at outputPath,
     * under request code 1002. systemCameraPhotoPath remembers the file for the result.
     */
    private void launchSystemCamera() {
        if (!captureLaunched) {
            captureLaunched = true;
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE, null);
            final List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 32);
            if (list != null) {
                if (list.size() > 0) {
                    final ResolveInfo r = list.get(0);
                    // Only the first resolved capture activity is considered, and nothing is
                    // launched if it is this app's own (its capture screen answers the intent too).
                    if (!r.activityInfo.packageName.contains(getPackageName())) {
                        containerLayout.setVisibility(View.GONE);
                        final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        am.killBackgroundProcesses(r.activityInfo.packageName);
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name));
                                systemCameraPhotoPath = outputPath;
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
                                startActivityForResult(intent, 1002);
                                overridePendingTransition(0, 0); // remove anim
                            }
                        }, 400);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the watermark list names and the strip's children, then marks the current template
     * in the watermark switch. Called after data init and whenever the gallery result asks for it.
     */
    private void refreshWatermarkViews() {
        updateWaterMarkList();

        if (waterMarkScroller != null) {
            waterMarkScroller.freshChildViews();
        }

        String templateId = WatermarkDataManager.getInstance().getTemplateId();
        waterMarkSwitch.setSelection(templateId);
    }

    /**
     * Applies the front-camera filter rule with the display size only when the device config was
     * never saved or was saved by another app version; "1.0" stands in for a missing version.
     */
    private void checkDeviceConfig() {
        SharedPreferences deviceConfigPre = getSharedPreferences("deviceConfig_Preference", 0);

        boolean deviceConfigSaved = deviceConfigPre.getBoolean("deviceconfig_saved", false);

        if (!deviceConfigSaved || !deviceConfigPre.getString("app_version", "1.0").equals(CameraDeviceConfig.getAppVersion(this))) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            CameraDeviceConfig.applyFrontFilterRule(displayMetrics.heightPixels, displayMetrics.widthPixels, this);
        }
    }

    /**
     * Saves the current template and watermark ids, frees the bitmaps and the temporary capture
     * file, and releases each singleton. It then kills the process and calls System.exit, so
     * nothing runs after this method and every static field starts fresh on the next launch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileLogger.debug(TAG, "onDestroy() begin,"+galleryApp.isLoadFromThirdApp());

        if (preferences == null)
            preferences = this.getSharedPreferences("setting_infos", 0);
        // An empty template id is stored as "", which initDataInBackground treats as missing; the
        // watermark id is stored as it is.
        preferences.edit()
                .putString("key_pref_wm_last_tid", TextUtils.isEmpty(WatermarkDataManager.getInstance().getTemplateId()) ? "" : WatermarkDataManager.getInstance().getTemplateId())
                .putString("key_pref_wm_last_sid", WatermarkDataManager.getInstance().getCurrentSid()).commit();

        releaseBitmaps();

        deleteSavedTempPicture();

        if (cameraModule != null) {
            cameraModule.onDestroy();
        }

        if (albumButton != null) {
            albumButton.setImageBitmap(null);
        }
        if (beautyBitmap != null && !beautyBitmap.isRecycled()) {
            beautyBitmap.recycle();
        }
        initLaunchState();

        WatermarkDataManager.getInstance().release();

        SosoMapLocation.getInstance().destroy();

        WatermarkShow.getInstance().release();
        WatermarkDataObserver.getInstance().destroy();

        WaterMarkDictionary.getInstance().destroy();
        VersionManager.getInstance().release();
        MemoryCacheManager.getInstance().destroy2();

        GlobalConfig.setContext(null);

        OnlineReqManager.getInstance().release();
        try {
            if (DataManager.getInstance() != null)
                DataManager.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileLogger.debug(TAG, "onDestroy() end, kill my process now, process id = " + Process.myPid());
        Process.killProcess(Process.myPid());
        System.exit(0);

    }

    /**
     * Passes the flash preference setup straight to the flash mode view.
     */
    public void setupFlashModeView(String key, String[] labels, Camera.Parameters parameters, CameraPreference.OnPreferenceChangedListener listener, ComboPreferences pref) {
        flashModeView.intial(key, labels, parameters, listener, pref);
    }

    public CameraFlashModeSelectionView getFlashModeView() {
        return flashModeView;
    }
    public static final int ACTION_0 = 0;
    public static final int CODE_FIRST = 102;
    private RotateImageView mSettingButton;
    private RotateImageView leftButton;
    private RelativeLayout feedbackLayout;
    private LinearLayout bottomBar;
    private RelativeLayout cosmeticPart;
    private RotateImageView cosmeticHeader;
    private RotateImageView cosmeticNone;
    private RotateImageView cosmeticWeak;
    private RotateImageView cosmeticMedium;
    private RotateImageView cosmeticStrong;

    private RotateImageView rotateButton;
    private RotateImageView doneButton;
    private RotateImageView filterButton;
    private  WaterMarkItemClickListener waterMarkItemListener;
    /**
     * Viewfinder container that the module's preview is attached to in onCreate.
     */
    private FrameLayout mainContent;
    /**
     * Watermark layer container, found in initViews and handed to WatermarkShow.attachViews.
     */
    private RelativeLayout waterFrameBase;
    private WaterMarkListAdapter waterMarkAdapter;
    private RelativeLayout topBar;
    private ViewGroup albumContainer;
    private ViewGroup bottomContainer;
    /**
     * Unretouched preview, shown when beauty is set to none; rotatePreviewBitmap turns it.
     */
    private Bitmap previewSourceBitmap = null;
    private Bitmap faceBitmap = null;      // 美颜的原始数据
    private boolean watermarkFlag = true;
    private boolean switchCameraEnabled = true;
    private boolean switchCameraReady=true;
    private LinearLayout centerPanel = null;
    private RotateImageView cameraSwitchView = null;
    private View bottomBar2 = null;
    /**
     * Current beauty level from 0 to 3; restoreCameraState resets it to 0.
     */
    private int faceCosmeticLevel =MODE_0;
    private int glorifyTextSize=26;
    /**
     * Finds the camera views, sizes them from WatermarkShow's viewport size and the mode top
     * offset, and attaches their click handlers. onNewIntent calls it again when the launch source
     * changes, so each step sets listeners afresh instead of adding more.
     */
    public void initViews() {
        long startTime = Logger.startTiming();
        if (!CameraFeatureManager.getInstance().isCameraSwitchSupported()) {
            switchCameraEnabled = false;
        }
        controlView = findViewById(R.id.camera_shutter_switcher);
        shutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        if (shutterButton != null) {
            shutterButton.setVisibility(View.VISIBLE);
        }
        // mSettingButton is assigned near the end of this method, so this step only has an effect
        // when initViews runs again from onNewIntent.
        if(mSettingButton != null){
            mSettingButton.setVisibility(View.VISIBLE);
        }
        doneButton = (RotateImageView) findViewById(R.id.done_button);
        if (doneButton != null) {
            doneButton.setVisibility(View.INVISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pressSaveButton2();
                }
            });
        }
        mainContent = (FrameLayout) findViewById(R.id.main_content);
        if (mainContent != null) {
            // The viewfinder takes the viewport width, starts mode pixels from the top and is
            // shifted right by WatermarkShow's left offset.
            RelativeLayout.LayoutParams paramsViewFinder = (RelativeLayout.LayoutParams) mainContent.getLayoutParams();
            paramsViewFinder.width = WatermarkShow.getInstance().mViewportW;
            paramsViewFinder.topMargin = mode;
            paramsViewFinder.leftMargin = WatermarkShow.getInstance().mLeftOffset;
            mainContent.setLayoutParams(paramsViewFinder);
        }

        bottomView = findViewById(R.id.imageforpreview_bg);
        if (bottomView != null) {
            bottomView.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams paramsPreview = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            paramsPreview.width = WatermarkShow.getInstance().mViewportW;
            paramsPreview.height = WatermarkShow.getInstance().mViewportH;
            Log.d("MI","paramsPreview -- H = "+ paramsPreview.height+"; W = " + paramsPreview.width);
            paramsPreview.topMargin = mode;
            paramsPreview.leftMargin = WatermarkShow.getInstance().mLeftOffset;
            bottomView.setLayoutParams(paramsPreview);

        }
        previewImage = (ImageView) findViewById(R.id.imageviewforpreview);
        if (previewImage != null) {
            previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams camParams = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
            camParams.width = WatermarkShow.getInstance().mViewportW;
            camParams.height = WatermarkShow.getInstance().mViewportH;

            previewImage.setLayoutParams(camParams);
        }

        bottomBar2 = findViewById(R.id.camera_bottom_bar);
        RelativeLayout.LayoutParams MyLayouParams = null;
        if (bottomBar2 != null) {
            MyLayouParams = (RelativeLayout.LayoutParams) bottomBar2.getLayoutParams();
            MyLayouParams.height = bottomBarHeight;
            bottomBar2.setLayoutParams(MyLayouParams);
        }
        // API 14 and above use WaterMarkListView; older platforms use the NineOld list. Only one
        // of the two fields is set here, and later code checks which one is non-null.
        if (Build.VERSION.SDK_INT >= 14) {
            waterMarkListView = (WaterMarkListView) findViewById(
                    R.id.watermark_rotatableListView);
        } else {
            waterMarkListOld = (WaterMarkListViewNineOld) findViewById(
                    R.id.watermark_rotatableListViewNineOld);
        }

        if (waterMarkListView != null) {
            waterMarkListView.setSpacing(DensityUtil.dpToPx(8));
            waterMarkAdapter = new WaterMarkListAdapter(context);
            waterMarkListView.setAdapter(waterMarkAdapter);
            waterMarkItemListener = new WaterMarkItemClickListener();
            // With reserved top space, the list is padded by mode pixels and its anchor moves up
            // by the same amount, keeping the anchor 96 dp from the screen top. When 96 dp is 192
            // pixels, a mode of 100 gives an anchor offset of 92.
            if(mode != MODE_0) {
                waterMarkListView.setPadding( 0 , mode, 0 , 0);
                waterMarkListView.setAnchorOffset(DensityUtil.dpToPx(96) - mode);
            }else{
                waterMarkListView.setAnchorOffset(DensityUtil.dpToPx(96));
            }
            waterMarkListView.setOnItemSelectedListener(new WaterMarkListView.OnItemSelectedListener() {

                @Override
                public void onNothingSelected(WaterMarkListView parent) {
                }

                @Override
                public void onItemSelected(WaterMarkListView parent, View view, int position, long id) {
                    // Stores the position as the view's tag, because WaterMarkItemClickListener
                    // reads the index from the tag.
                    view.setTag(Integer.valueOf(position));
                    waterMarkItemListener.OnClick(view);
                }

            });

        } else if (waterMarkListOld != null) {
            waterMarkListOld.setItemSpacing(10);
            waterMarkAdapter = new WaterMarkListAdapter(context);//适配器
            waterMarkListOld.setAdapter(waterMarkAdapter);
            waterMarkItemListener = new WaterMarkItemClickListener();
            if(mode != MODE_0) {
                waterMarkListOld.setPadding(0 , mode, 0 , 0);
                waterMarkListOld.setTopOffset(DensityUtil.dpToPx(96) - mode);
            }else{
                waterMarkListOld.setTopOffset(DensityUtil.dpToPx(96));
            }
            waterMarkListOld.setOnItemSingleTapListener(new WaterMarkListViewNineOld.OnItemSingleTapListener() {

                @Override
                public void onPanelChanged(WaterMarkListViewNineOld wd) {
                }

                @Override
                public void onItemSingleTap(WaterMarkListViewNineOld wd, View v, int i, long l) {
                    v.setTag(Integer.valueOf(i));
                    waterMarkItemListener.OnClick(v);
                }
            });
        }

        waterMarkScroller = (WaterMarkScrollerView) findViewById(R.id.watermark_scrollView);
        waterFrameBase = (RelativeLayout) findViewById(R.id.waterframebase);

        if (waterMarkScroller != null) {
            // This listener is replaced further down by the filter strip listener, so the strip
            // ends up selecting filters, not watermarks.
            waterMarkItemListener = new WaterMarkItemClickListener();
            waterMarkScroller.setListener(waterMarkItemListener);
        }
        waterMarkSwitch = (WaterMarkBtnSwitch) findViewById(R.id.wm_sel_btn);
        if (waterMarkSwitch != null) {

            waterMarkSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the watermark list. It closes the list when shown; otherwise it
                    // hides the filter strip, brings the list to the front and expands it with the
                    // category taken from the switch's tag selected. A null local type list aborts
                    // before anything changes.
                    long clickTime = System.currentTimeMillis();
                    DataReport.getInstance().report(ReportInfo.create(4, 7));
                    FileLogger.debug(TAG, "WMBtnSwitch->onClick(), [1], DataReport time cost = " + (System.currentTimeMillis() - clickTime));
                    clickTime = System.currentTimeMillis();
                    //检查一下本地数据是否存在

                    if (DataManager.getInstance().getLocalWmTypes() == null) {
                        // data is empty, do nothing
                        FileLogger.error(TAG, "WMBtnSwitch->onClick(), Local Types is Empty, do return");
                        return;
                    }
                    FileLogger.debug(TAG, "WMBtnSwitch->onClick(), [2], get local types data, time cost = " + (System.currentTimeMillis() - clickTime));
                    showWatermarkGuide();
                    clickTime = System.currentTimeMillis();
                    controlView.bringToFront();
                    FileLogger.debug(TAG, "WMBtnSwitch->onClick(), [3], mShutterSwitcher bringToFront time cost = " + (System.currentTimeMillis() - clickTime));
                    if (waterMarkListView != null) {
                        int visible = waterMarkListView.getVisibility();
                        waterMarkListView.selectIndex(LocalPreData.findCategoryIndex(view.getTag().toString()));
                        if (visible == View.VISIBLE) {
                            waterMarkListView.collapse();
                        } else {
                            waterMarkScroller.setVisibility(View.GONE);
                            waterMarkListView.setVisibility(View.VISIBLE);
                            waterMarkListView.bringToFront();
                            waterMarkListView.expand();
                        }
                    } else if (waterMarkListOld != null) {
                        int visible = waterMarkListOld.getVisibility();
                        waterMarkListOld.setSelectedIndex(LocalPreData.findCategoryIndex(view.getTag().toString()));
                        if (visible == View.VISIBLE) {
                            AppLog.log("wmdev", "playCollapseAnimation OnClick mWMBtnSwitch");
                            waterMarkListOld.playCollapseAnimation();
                        } else {
                            waterMarkScroller.setVisibility(View.GONE);
                            waterMarkListOld.setVisibility(View.VISIBLE);
                            waterMarkListOld.bringToFront();
                            waterMarkListOld.playExpandAnimation();
                        }
                    }
                }
            });
        }

        // waterMark scroller
        waterMarkScroller = (WaterMarkScrollerView) findViewById(R.id.watermark_scrollView);
        // Places the strip just above the bottom bar by using that bar's height as the strip's
        // bottom margin; MyLayouParams holds the bottom bar's params set above.
        RelativeLayout.LayoutParams wblp = (RelativeLayout.LayoutParams) waterMarkScroller.getLayoutParams();
        wblp.bottomMargin = MyLayouParams.height;
        waterMarkScroller.setLayoutParams(wblp);
        waterMarkScroller.setFocusId(MODE_0);
        // A strip item's tag holds its index, which becomes both the focused item and the selected
        // filter.
        waterMarkScroller.setListener(new WaterMarkScrollerView.ItemSelectListener() {
            @Override
            public void OnClick(String ID) {
            }

            @Override
            public void OnClick(View view) {
                int nIndex = ((Integer) view.getTag()).intValue();
                waterMarkScroller.setFocusId(nIndex);

                onFilterSelected(nIndex);
            }
        });
        filterButton = (RotateImageView) findViewById(R.id.icon);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first filter tap while a photo is reviewed (cameraMode 1) ends the filter
                // tip animation for good. Any open watermark list collapses first, then the strip
                // toggles between shown and gone.
                if (PreferenceUtil.getDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_imagefilter) && CameraActivity.cameraMode == 1) {
                    GuideAnimator.stopGuideAnimation(guideLayout, CameraActivity.this, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_imagefilter, false);
                }
                DataReport.getInstance().report(ReportInfo.create(4, 7));
                if (waterMarkListView != null) {
                    if (waterMarkListView.getVisibility() == View.VISIBLE) {
                        waterMarkListView.collapse();
                    }
                }
                if (waterMarkListOld != null) {
                    if (waterMarkListOld.getVisibility() == View.VISIBLE) {
                        waterMarkListOld.playCollapseAnimation();
                    }
                }
                controlView.bringToFront();
                waterMarkScroller.bringToFront();
                waterMarkScroller.setVisibility((waterMarkScroller.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                PreferenceUtil.setDefaultPrefernceBoolean(context, PreferenceUtil.guide3Tag, false);
            }
        });
        setupCosmeticViews();
        topBar = (RelativeLayout) findViewById(R.id.top_bar_container);
        if (topBar != null) {
            topBar.setVisibility(View.INVISIBLE);
            if (mode != MODE_0) {
                RelativeLayout.LayoutParams topContainerParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                topContainerParams.height = mode;
                topBar.setLayoutParams(topContainerParams);
            }
        }

        centerPanel = (LinearLayout) findViewById(R.id.tips_container);
        flashModeView = (CameraFlashModeSelectionView) findViewById(R.id.camera_flash_slection);
        cameraSwitchView = (RotateImageView) findViewById(R.id.hint_text);
        albumContainer = (ViewGroup) findViewById(R.id.right_part);
        bottomContainer = (ViewGroup) findViewById(R.id.left_part);
        guideLayout = (RelativeLayout) findViewById(R.id.guide_content);

        containerLayout = (RelativeLayout) findViewById(R.id.content);

        //打开相册功能
        albumButton = (RotateImageView) findViewById(R.id.album);
        if (albumButton != null) {
            // Works only when the module is not in camera state 3 or 4 and storage can take a
            // photo. The button stays unclickable until the 1004 result re-enables it. cameraMode
            // becomes 2, and the current altitude is stored for the photo's EXIF.
            albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((PhotoModule)cameraModule).cameraState != 4 && ((PhotoModule)cameraModule).cameraState != 3 && StorageUtil.isSdcardCanTakePhoto(context)) {
                        albumButton.setClickable(false);
                        applyRotation(2);
                        saveShutterAltitude();
                        gotoSelectLocalPhotoActivity(1004);
                    }
                }
            });
        }

        cancelButton = (RotateImageView) findViewById(R.id.retake_button);
        if (cancelButton != null) {
            // Discards the reviewed photo and returns to shooting, timing and reporting the step.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimeCostRecorder.getInstance().markStart("cancel_pic_time");

                    restoreCameraState();
                    DataReport.getInstance().report(ReportInfo.create(3, 6));
                    TimeCostRecorder.getInstance().markEnd("cancel_pic_time");
                }
            });
        }
        setupSwitchCameraButton();
        mSettingButton = (RotateImageView) findViewById(R.id.setting_button);
        setupSettingsButton();

        setupFeedbackView();
        // Starts the flash button with the portrait background.
        flashModeView.updateFlashBg(0);
        Logger.logElapsed("CameraActivity init", startTime);

    }

    /**
     * Sets up the beauty panel: a hidden header and four level buttons. Each level button toggles
     * the option bar and applies its level through setFaceCosmeticLevel, which does nothing
     * further when that level is already active.
     */
    private void setupCosmeticViews()
    {
        glorifyTextSize=(int)getResources().getDimension(R.dimen.glorify_operation_text_size);
        cosmeticPart = (RelativeLayout) findViewById(R.id.cosmetic_part);
        cosmeticNone = (RotateImageView) findViewById(R.id.cosmetic_none);
        cosmeticWeak = (RotateImageView) findViewById(R.id.cosmetic_weak);
        cosmeticMedium = (RotateImageView) findViewById(R.id.cosmetic_medium);
        cosmeticStrong = (RotateImageView) findViewById(R.id.cosmetic_strong);
        cosmeticHeader = (RotateImageView) findViewById(R.id.cosmetic_header);
        bottomBar = (LinearLayout) findViewById(R.id.cosmetic_op_part);


        cosmeticHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCosmeticOptions();
            }
        });

        cosmeticHeader.setVisibility(View.GONE);
        cosmeticNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The None option turns makeup off in DataManager and shows previewSourceBitmap.
                // When a level was active, it returns to MODE_0 and asks DataManager to restore
                // the face nodes.
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeNone);
                toggleCosmeticOptions();
                DataManager.getInstance().faceMakeupEnabled = false;
                previewImage.setImageBitmap(previewSourceBitmap);
                if (faceCosmeticLevel != MODE_0) {
                    faceCosmeticLevel = MODE_0;
                    if (cameraModule != null) {
                        DataManager.getInstance().restoreFaceNodes();
                        faceBitmap.copy(Bitmap.Config.ARGB_8888,true);
                    }
                }
            }
        });
        cosmeticWeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeWeak);
                toggleCosmeticOptions();
                setFaceCosmeticLevel(1);
            }
        });
        cosmeticMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeMiddle);
                toggleCosmeticOptions();
                setFaceCosmeticLevel(2);
            }
        });
        cosmeticStrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeStrong);
                toggleCosmeticOptions();
                setFaceCosmeticLevel(3);
            }
        });
    }

    /**
     * Flips the beauty option bar between shown and gone.
     */
    private void toggleCosmeticOptions() {
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tapped strip item's index picks the filter in FilterManager's sorted order; it becomes the
     * last filter and the preview takes it.
     */
    private void onFilterSelected(int index) {
        // index must lie inside the sorted filter list; otherwise List.get throws
        // IndexOutOfBoundsException.
        FilterManager.saveLastFilter(FilterManager.getSortedFilters().get(index));
        ((PhotoModule) cameraModule).setFilterEnabled(true);
    }

    /**
     * The switch button shows only when there is more than one camera and switching is supported;
     * otherwise the flash view is told there is no switch button. The camera facing is reported
     * 500 ms later.
     */
    private void setupSwitchCameraButton() {
        cameraSwitch = (RotateImageView) findViewById(R.id.switch_camera_button);
        //前后置镜头切换
         if (cameraSwitch != null) {
            if(mode != MODE_0){
                cameraSwitch.setImageResource(R.drawable.btn_evert_selector);
            }
             cameraSwitch.setVisibility(View.GONE);
             if(CameraDeviceManager.getInstance().getNumberOfCameras() > 1 && switchCameraEnabled){
                 cameraSwitch.setVisibility(View.VISIBLE);
             }else{
                 CameraFlashModeSelectionView.mHasSwitchBtn = false;
             }
             messageHandler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     reportCameraFacing();
                 }
             },500);
            cameraSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchCamera();
                }
            });

        }

    }

    private void switchCamera() {
        // further taps are ignored until the delayed runnable allows switching again
        if(switchCameraReady) {
            switchCameraReady = false;
            // A 500 ms lock-out window; afterwards the facing report reflects the camera chosen by
            // the switch.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchCameraReady = true;
                    reportCameraFacing();
                }
            }, 500);
            cameraModule.onSwitchCamera();
        }
    }


    /**
     * Rotates the unretouched preview bitmap by the given degrees, and the retouched previewBitmap
     * too when it exists, then shows the retouched one if there is one. The old previewBitmap is
     * recycled after its rotated copy is made.
     */
    private void rotatePreviewBitmap(float displayRotation) {
        if(previewSourceBitmap!=null){
            Matrix m=new Matrix();
            m.setRotate(displayRotation);
            previewSourceBitmap= PhotoBitmapUtil.transformBitmap(previewSourceBitmap,0,0,previewSourceBitmap.getWidth(),previewSourceBitmap.getHeight(),m);
            if(previewBitmap==null){
                previewImage.setImageBitmap(previewSourceBitmap);
            }else {
                Bitmap previewBitmap1 = previewBitmap;
                previewBitmap = PhotoBitmapUtil.transformBitmap(previewBitmap1,0,0,previewBitmap1.getWidth(),previewBitmap1.getHeight(),m);
                previewBitmap1.recycle();
                previewImage.setImageBitmap(previewBitmap);
            }
        }
    }

    /**
     * updateBackButton runs first because it also sets the settings button's image and background,
     * which the reserved-top-space case then overrides.
     */
    private void setupSettingsButton() {
        updateBackButton();
        if (mode > MODE_0) {
            mSettingButton.setBackgroundDrawable(null);
            mSettingButton.setImageResource(R.drawable.btn_setting_shadow_selector);
        }
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWatermarkScroller();
                Intent intent = new Intent();
                intent.setClass(CameraActivity.this, SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.up_out);
            }
        });
    }

    private void setupFeedbackView() {
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback);
    }


    private void updateWaterMarkList() {
        if (waterMarkAdapter != null) {
            // One name per local watermark type, in the same order, so list positions line up with
            // type indexes.
            ArrayList<WatermarkTypeItem> localData = DataManager.getInstance().getLocalWmTypes();
            ArrayList<String> typeData = new ArrayList<String>(localData.size());
            for (int i = 0; i < localData.size(); ++i) {
                typeData.add(localData.get(i).getTName());
            }
            waterMarkAdapter.setItems(typeData);
        }
    }

    /**
     * Rotates each control to the given display rotation and records the rotation for onFling,
     * which picks the fling axis from it. The filter strip is hidden before it is rotated.
     */
    public void updateOrientation(int displayRotation) {
        this.displayRotation=displayRotation;
        if (cameraSwitchView != null && mode <= MODE_0) {
            cameraSwitchView.setOrientation(displayRotation, false);
        }
        if (filterButton != null) {
            filterButton.setOrientation(displayRotation, false);
        }
        if (cameraSwitch!=null){
            cameraSwitch.setOrientation(displayRotation,true);
        }
        if (mSettingButton!=null){
            mSettingButton.setOrientation(displayRotation,true);
        }
        if (leftButton!=null){
            leftButton.setOrientation(displayRotation,true);
        }
        if (flashModeView.getCurrentFlash()!=null){
            flashModeView.getCurrentFlash().setOrientation(displayRotation,true);
        }
        if (rotateButton!=null){
            rotateButton.setOrientation(displayRotation,true);
        }
        if (albumButton!=null){
            albumButton.setOrientation(displayRotation,true);
        }
        if (doneButton!=null){
            doneButton.setOrientation(displayRotation,true);
        }

        if (cancelButton!=null){
            cancelButton.setOrientation(displayRotation,true);
        }

        if (waterMarkScroller != null) {
            if (waterMarkScroller.getVisibility() != View.GONE) {
                waterMarkScroller.setVisibility(View.GONE);
            }
            waterMarkScroller.setOrientation(displayRotation);
        }

        if (waterMarkListView != null) {
            waterMarkListView.onOrientationChanged(displayRotation);
        } else if (waterMarkListOld != null) {
            waterMarkListOld.setOrientation2(displayRotation);
        }

        if (waterMarkSwitch != null) {
            waterMarkSwitch.setOrientation(displayRotation, true);
        }


    }

    public static final int CAMERA_STATE_2 = 2;

    public static final int CODE_102 = 102;
    /**
     * When set, updatePreviewRotation ignores the configured capture angle.
     */
    private volatile boolean skipPhotoRotation;
    private boolean skipTipRefresh = false;
    private boolean cameraSwitchEnabled = true;
    private boolean resumedFlag = true;
    private boolean layoutDirty = false;
    private boolean layoutApplied = false;
    /**
     * When set, onPause leaves location updates running.
     */
    private volatile boolean keepLocationOnPause = false;

    public static final int ERROR_CODE_80009 = 80009;
    public static final int ERROR_CODE_80010 = 80010;
    public static final int ERROR_CODE_80011 = 80011;
    /**
     * Ratio of the viewport width to the shorter side of the face bitmap, computed by the face job
     * and passed to the module's face calls.
     */
    private float facePicScale = 1.0f;

    /**
     * Path of the file stored by the share job; it is deleted and cleared when the job fails.
     */
    private String sharedPicturePath = null;

    /**
     * 横竖屏影响的处理
     */
    private void applyOrientation(int newOrientate) {
        // Called from the 80005 message with 0 or 90. Records the orientation used by later save
        // and review steps and refreshes the flash icon. It lays out the top bar again only when
        // no top space is reserved, and rotates a reviewed photo.
        FileLogger.debug(TAG, "[onOrientationChanged] old = " + orientation + ", new = " + newOrientate);
        orientation = newOrientate;
        flashModeView.updateCameraFlashIcon();

        FileLogger.debug(TAG, "[onOrientationChanged] topSpaceHeight = " + mode);
        if (mode <= 0) {
            // 刷新顶栏布局
            updateTopBarLayout();
        }

        // 拍照预览处理
        updatePreviewRotation();

    }

    /**
     * 预览框的旋转
     */
    private void updatePreviewRotation() {
        // Acts only while the review background is visible, that is while a photo is reviewed. The
        // preview turns +90 or -90 depending on whether the device orientation still matches the
        // shot's: shot 0 with device 90 gives +90, shot 90 with device 0 gives -90, and shot 90
        // with device 90 gives +90. The watermark's shot orientation then becomes (camera rotation
        // + shot orientation) % 180, for example (90 + 0) % 180 = 90.
        long startTime = System.currentTimeMillis();
        if ((null != bottomView) && bottomView.getVisibility() == View.VISIBLE) {
            FileLogger.debug(TAG, "checkPreviewImageRotation(), [1], time cost = " + (System.currentTimeMillis() - startTime));
            long tm1 = System.currentTimeMillis();
            if (displayRotation2 == orientation) {
                int device = displayRotation2 == 90 ? 90 : -90;
                rotatePreviewBitmap(device);
                FileLogger.debug(TAG, "checkPreviewImageRotation(), [2], time cost = " + (System.currentTimeMillis() - tm1));
                tm1 = System.currentTimeMillis();
            } else {
                int device = displayRotation2 == 90 ? -90 : 90;
                rotatePreviewBitmap(device);
                FileLogger.debug(TAG, "checkPreviewImageRotation(), [3], time cost = " + (System.currentTimeMillis() - tm1));
                tm1 = System.currentTimeMillis();
            }

            int cameraRotation = 0;
            if (!isDownStrategy) {
                // 旋转的角度
                if (((PhotoModule) cameraModule).isFrontCamera()) {
                    cameraRotation = GlobalConfig.getCaptureFrontPhotoRotate();
                    FileLogger.debug(TAG, "PREVIEW FrontCamera ROTATE Degree = " + cameraRotation);
                } else {
                    cameraRotation = GlobalConfig.getCaptureBackPhotoRotate();
                    FileLogger.debug(TAG, "PREVIEW BackCamera ROTATE Degree = " + cameraRotation);
                }
            }
            FileLogger.debug(TAG, "checkPreviewImageRotation(), [4], time cost = " + (System.currentTimeMillis() - tm1));
            tm1 = System.currentTimeMillis();

            if (skipPhotoRotation) {
                // 旋转角度置为0
                cameraRotation = 0;
            }

            WatermarkShow.getInstance().mShotOrientation = orientation;
            WatermarkShow.getInstance().mShotOrientate = (cameraRotation + displayRotation2) % 180;
            // notifyDataSetChanged makes the watermark pager redraw with the new shot orientation.
            WatermarkShow.getInstance().getViewPager().getAdapter().notifyDataSetChanged();

            FileLogger.debug(TAG, "checkPreviewImageRotation(), [5], time cost = " + (System.currentTimeMillis() - tm1));

        }
    }

    /**
     * Moves the top bar between a full-width strip at the top (orientation 0 or 180) and a column
     * on the right (90 or 270), and reorients the album-and-flash group and the bottom group to
     * match. The column's height is the display height minus the bottom bar, for example 1920 -
     * 300 = 1620 pixels. Other orientation values change nothing.
     */
    private void updateTopBarLayout() {
        int height = (int) getResources().getDimension(R.dimen.camera_top_bar_min_height);
        if (null == topBar) {
            return;
        }
        switch (orientation) {
            case 90:
            case 270: {
                RelativeLayout.LayoutParams topBarParam = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                topBarParam.width = height;

                int tmpHeight = bottomBar2.getHeight();
                // Before the first layout the bar's height is 0, so it is measured with
                // unspecified bounds to get its natural height.
                if (tmpHeight == 0) {
                    bottomBar2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    tmpHeight = bottomBar2.getMeasuredHeight();
                }

                AppLog.debug("layout_test", "### bottomBar = " + tmpHeight);

                // 去除底部高度
                topBarParam.height = pendingAction - tmpHeight;

                topBar.setLayoutParams(topBarParam);

                AppLog.debug("MI", "freshTopBar_90 -- H = " + topBarParam.height + "; W = " + topBarParam.width);

                RelativeLayout.LayoutParams fmParam = (RelativeLayout.LayoutParams) flashModeView.getCurrentFlash()
                        .getLayoutParams();
                flashModeView.getCurrentFlash().setLayoutParams(fmParam);
                // 设置背景
                flashModeView.updateFlashBg(90);

                if (cameraSwitchView.getDrawable() != null) {
                    int switchWidth = cameraSwitchView.getDrawable().getIntrinsicWidth();
                    int switchHeight = cameraSwitchView.getDrawable().getIntrinsicHeight();

                    LinearLayout.LayoutParams cameraSwitchViewParam = (LinearLayout.LayoutParams) cameraSwitchView
                            .getLayoutParams();
                    // Width and height are swapped because the tip image is shown turned a quarter
                    // turn.
                    cameraSwitchViewParam.height = switchWidth;
                    cameraSwitchViewParam.width = switchHeight;

                    cameraSwitchView.setScaleType(ImageView.ScaleType.CENTER);
                    cameraSwitchView.setLayoutParams(cameraSwitchViewParam);
                }

                RelativeLayout.LayoutParams albumParams = (RelativeLayout.LayoutParams) albumContainer.getLayoutParams();

                albumParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                albumParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                albumParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                albumParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                ((LinearLayout) albumContainer).setOrientation(LinearLayout.VERTICAL);
                albumContainer.setLayoutParams(albumParams);
                // Removing and re-adding keeps the flash view as the first child of the album
                // group in both orientations.
                albumContainer.removeView(flashModeView);
                albumContainer.addView(flashModeView, 0);

                RelativeLayout.LayoutParams bcBParams = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();

                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                ((LinearLayout) bottomContainer).setOrientation(LinearLayout.VERTICAL);
                bottomContainer.setLayoutParams(bcBParams);

                RelativeLayout.LayoutParams removeWaterMarkParam = (RelativeLayout.LayoutParams) centerPanel
                        .getLayoutParams();
                removeWaterMarkParam.addRule(RelativeLayout.BELOW, R.id.left_part);
                removeWaterMarkParam.addRule(RelativeLayout.LEFT_OF, 0);
                removeWaterMarkParam.addRule(RelativeLayout.RIGHT_OF, 0);
                removeWaterMarkParam.addRule(RelativeLayout.ABOVE, R.id.right_part);
                centerPanel.setLayoutParams(removeWaterMarkParam);

                if(null != leftButton){
                    leftButton.setBackgroundResource(R.drawable.top_btn_bg);
                    mSettingButton.setBackgroundResource(R.drawable.bottom_btn_bg);
                }

                break;
            }
            case 0:
            case 180: {
                RelativeLayout.LayoutParams topBarParam = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                topBarParam.height = height;
                topBarParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                topBar.setLayoutParams(topBarParam);

                RelativeLayout.LayoutParams removeWaterMarkParam = (RelativeLayout.LayoutParams) centerPanel
                        .getLayoutParams();
                removeWaterMarkParam.addRule(RelativeLayout.BELOW, 0);
                removeWaterMarkParam.addRule(RelativeLayout.LEFT_OF, R.id.right_part);
                removeWaterMarkParam.addRule(RelativeLayout.RIGHT_OF, R.id.left_part);
                removeWaterMarkParam.addRule(RelativeLayout.ABOVE, 0);
                centerPanel.setLayoutParams(removeWaterMarkParam);

                if (cameraSwitchView.getDrawable() != null) {
                    int width = cameraSwitchView.getDrawable().getIntrinsicWidth();
                    int height2 = cameraSwitchView.getDrawable().getIntrinsicHeight();

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cameraSwitchView.getLayoutParams();
                    lp.height = height2;
                    lp.width = width;
                    cameraSwitchView.setLayoutParams(lp);
                }

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flashModeView.getLayoutParams();
                flashModeView.setLayoutParams(lp);
                flashModeView.updateFlashBg(0);

                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) albumContainer.getLayoutParams();

                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                ((LinearLayout) albumContainer).setOrientation(LinearLayout.HORIZONTAL);
                albumContainer.setLayoutParams(layoutParams1);
                albumContainer.removeView(flashModeView);
                albumContainer.addView(flashModeView, 0);

                RelativeLayout.LayoutParams bcBParams = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();

                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                ((LinearLayout) bottomContainer).setOrientation(LinearLayout.HORIZONTAL);
                bottomContainer.setLayoutParams(bcBParams);

                if(null != leftButton){
                    leftButton.setBackgroundResource(R.drawable.left_btn_bg);
                    mSettingButton.setBackgroundResource(R.drawable.right_btn_bg);
                }
                break;
            }
        }
    }

    /**
     * Clears the switching flag and runs both resume phases of the given module.
     */
    private void resumeModule(CameraModule module, boolean back) {
        isSwitchingCamera = false;

        module.onResumeBeforeSuper();
        module.onResumeAfterSuper();
    }

    public ShutterButton getShutterButton() {
        return shutterButton;
    }

    @Override
    public void onCameraSelected(int which) {

        // Marks a switch as in progress when a camera other than cameraStatus is picked and no
        // switch is already running; onResume and resumeModule clear the mark.
        if (!isSwitchingCamera) {
            if (which != cameraStatus) {
                isSwitchingCamera = true;
            }
        }
    }

    public View getPreviewRootView() {
        return previewFrame.getRootView();
    }

    @Override
    public void onShowSwitcherPopup() {
        cameraModule.onShowSwitcherPopup();
    }

    /**
     * Hides the album group and the tip view while a photo is reviewed.
     */
    private void hideBottomControls() {
        albumContainer.setVisibility(View.INVISIBLE);
        cameraSwitchView.setVisibility(View.INVISIBLE);
    }

    private void showThumbnailButton() {
        if (rotateButton != null)
            rotateButton.setVisibility(View.VISIBLE);
    }

    private void hideThumbnailButton() {
        if (rotateButton != null)
            rotateButton.setVisibility(View.INVISIBLE);
    }

    private void showWaterMarkSwitch() {
        if (waterMarkSwitch != null)
            waterMarkSwitch.setVisibility(View.VISIBLE);
    }

    private void hideWaterMarkSwitch() {
        if (waterMarkSwitch != null)
            waterMarkSwitch.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the shutter group, the settings button and the beauty option bar; onFullScreenChanged
     * calls it when full screen turns off.
     */
    public void hideCameraControls() {
        if (controlView != null)
            controlView.setVisibility(View.INVISIBLE);
        if (shutterButton != null)
            shutterButton.setVisibility(View.GONE);
        if (mSettingButton != null)
            mSettingButton.setVisibility(View.GONE);
        if (bottomBar != null)
            bottomBar.setVisibility(View.GONE);
    }

    public void setFaceMakeupDegree(QQFace.FaceMakeupDegree faceMakeupDegree) {
        getResources().getColor(R.color.setting_cosmetic_choosen_color_blue);
        getResources().getColor(R.color.setting_cosmetic_default_color_white);
        switch (faceMakeupDegree) {
            default:
                return;
        }
    }

    /**
     * Applies a beauty level only when it differs from the current one. faceBitmap comes from the
     * face job posted by changeToPreviewState2, so a level picked before that job finishes is
     * recorded but not applied.
     */
    private void setFaceCosmeticLevel(int faceCosmeticLevel) {
        if (this.faceCosmeticLevel != faceCosmeticLevel) {
            this.faceCosmeticLevel = faceCosmeticLevel;
            if (cameraModule != null && faceBitmap != null) {
                FileLogger.debug(TAG, "onStopTrackingTouch, facePicScale = " + facePicScale);
                cameraModule.faceCosmetic(faceBitmap, facePicScale, faceCosmeticLevel);
            }
        }
    }

    /**
     * Counterpart of hideCameraControls, except that the beauty option bar stays as it is.
     */
    public void showCameraControls() {
        if (controlView != null)
            controlView.setVisibility(View.VISIBLE);
        if (shutterButton != null)
            shutterButton.setVisibility(View.VISIBLE);
        if (mSettingButton != null)
            mSettingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the switch button and the flash view without freeing their space.
     */
    public void hideSwitcherAndFlash() {
        if (cameraSwitch != null)
            cameraSwitch.setVisibility(View.INVISIBLE);
        if (flashModeView != null)
            flashModeView.setVisibility(View.INVISIBLE);
    }

    public void noOp() {
    }

    /**
     * Shows the switch button only when there is more than one camera; the flash view is shown in
     * every case.
     */
    public void showSwitcherAndFlash() {

        if (CameraDeviceManager.getInstance().getNumberOfCameras() > 1 && cameraSwitchEnabled) {
            if (cameraSwitch != null)
                cameraSwitch.setVisibility(View.VISIBLE);
        }

        if (flashModeView != null)
            flashModeView.setVisibility(View.VISIBLE);
    }

    public boolean isCaptureEnabled(){
        return canTakePicture;
    }

    /**
     * Passes configuration changes on to the module after the base class has handled them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != cameraModule) {
            cameraModule.onConfigurationChanged(newConfig);
        }
    }

    //------------------------- 生命周期 ----------------------------------/
    @Override
    public void onPause() {
        // Undoes onResume in roughly reverse order. It restores the ringer, unregisters the
        // network receiver registered in onResume, marks the activity as not in front, stops
        // orientation events and pauses the module in two phases. Location updates stop unless
        // keepLocationOnPause is set, and collected reports are uploaded and saved.
        super.onPause();
        FileLogger.debug(TAG, "onPause(), begin");
        long tm1 = System.currentTimeMillis();

        restoreRinger();
        FileLogger.debug(TAG, "onPause(), [1], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        unregisterReceiver(networkReceiver);
        FileLogger.debug(TAG, "onPause(), [2], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        isResumed = false;
        Logger.flush();
        // Stops onCameraSelected from starting a switch while paused; onResume clears the flag.
        isSwitchingCamera = true;

        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (null != cameraModule) {
            cameraModule.onPauseBeforeSuper();
            cameraModule.onPauseAfterSuper();
        }
        FileLogger.debug(TAG, "onPause(), [3], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        WatermarkDataObserver.getInstance().updateDefaultCaptureData();
        FileLogger.debug(TAG, "onPause(), [4], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        if (!keepLocationOnPause) {
            SosoMapLocation.getInstance().stopLocListener();
        }
        FileLogger.debug(TAG, "onPause(), [5], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        MMReportManager.getInstance().upload();
        FileLogger.debug(TAG, "onPause(), [6], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        DataReport.getInstance().save();
        FileLogger.debug(TAG, "onPause(), [7], time cost = " + DateUtils.calcTimeCost(tm1));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * markAppActivated runs before super.onResume. The receiver registered here must stay paired
     * with the unregisterReceiver call in onPause, which throws if the receiver is not registered.
     */
    @Override
    public void onResume() {

        FileLogger.info(TAG, "[onResume] + Begin");

        markAppActivated();

        super.onResume();

        // 注册网络变化监听
        long tm1 = System.currentTimeMillis();
        // Created again if missing, although onCreate normally builds it.
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }

        this.registerReceiver(networkReceiver, intentFilter);
        FileLogger.debug(TAG, "[onResume] time cost 1 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        // 是否静音
        silenceRingerIfNeeded();
        FileLogger.debug(TAG, "[onResume] time cost 2 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        isResumed = true;
        // Activity Resume时旋转Camera
        if (cameraMode != 1 && null != cameraModule) {
            // Unless a photo is being reviewed, the camera is rotated by the configured front or
            // back angle before the module resumes.
            int cameraRotation = 0;
            if (((PhotoModule) cameraModule).isFrontCamera()) {
                cameraRotation = GlobalConfig.getFrontCameraRotate();
                FileLogger.debug(TAG, "[onResume] FrontCamera ROTATE Degree = " + cameraRotation);
            } else {
                cameraRotation = GlobalConfig.getBackCameraRotate();
                FileLogger.debug(TAG, "[onResume] BackCamera ROTATE Degree = " + cameraRotation);
            }
            cameraModule.rotateCamera(cameraRotation);
        }
        FileLogger.debug(TAG, "[onResume] time cost 3 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();


        resumedFlag = true;
        // Errors from the module's resume are printed and ignored, so the rest of onResume still
        // runs.
        try {
            isSwitchingCamera = false;

            if (orientationListener != null) {
                orientationListener.enable();
            }
            if (null != cameraModule) {
                cameraModule.onResumeBeforeSuper();
                cameraModule.onResumeAfterSuper();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        FileLogger.debug(TAG, "[onResume] time cost 4 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        SosoMapLocation.getInstance().checkLocListener();
        FileLogger.debug(TAG, "[onResume] time cost 5 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        // While a photo is reviewed, the album group and the tip view stay hidden unless the down
        // strategy is in use.
        if (1 == cameraMode) {
            if (!isDownStrategy)
                hideBottomControls();
        }
        FileLogger.debug(TAG, "[onResume] time cost 6 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        // skipTipRefresh suppresses the refresh check for a single resume and is cleared right
        // after.
        if (!skipTipRefresh) {
            refreshTipState(false);
        }
        FileLogger.debug(TAG, "[onResume] time cost 7 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        skipTipRefresh = false;

        RelativeLayout datePanelView = (RelativeLayout) findViewById(R.id.waterframebase);
        WatermarkShow.getInstance().updateLayout(datePanelView);

        FileLogger.debug(TAG, "[onResume] time cost 8 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        // On first run the network check waits until the guide is confirmed.
        if (!firstRun) {
            showNetworkDialog();
        }
        FileLogger.debug(TAG, "[onResume] time cost 9 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        FileLogger.debug(TAG, "[onResume] time cost 10= " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        StorageUtil.isSdcardCanTakePhoto(context);
        FileLogger.debug(TAG, "[onResume] time cost 11 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();


        FileLogger.debug(TAG, "[onResume] time cost 12 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        // Asks for a watermark switch only while shooting and in front.
        if (isPhotoModeActive()) {
            WatermarkDataObserver.getInstance().requestWatermarkSwitch();
        }
        FileLogger.debug(TAG, "[onResume] time cost 13 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        if(null != messageHandler){
            // Delayed by 300 ms; case 10023 then checks again that the activity is in front before
            // refreshing.
            messageHandler.sendEmptyMessageDelayed(10023, 300L);
        }

        FileLogger.info(TAG, "[onResume] + End, Time cost = " + (System.currentTimeMillis() - tm1));
        FileLogger.info(TAG, "[onResume] from start onCreate to finish onResume, cost = "
                + (System.currentTimeMillis() - createTimeMillis));
    }

    public static final String KEY_SAVING_PATH_FOR_THIRD_APP = "saving_path_for_third_app";

    /**
     * True until the first window focus, which ends the launch timing and registers with the WX
     * API.
     */
    private boolean firstWindowFocus = true;
    public static final int ACTION_2 = 0x2;

    /**
     * Record which launch source, calling app or normal start, the views were last built for, so
     * onNewIntent rebuilds them only when the source changes.
     */
    private boolean loadedForThirdApp = false;
    private boolean loadedForCamera = false;
    public View getControlView() {
        return controlView;
    }

    /**
     * Cleared by restoreCameraState when the screen returns to shooting.
     */
    private volatile boolean photoCaptured;
    boolean gesturesFlipped = false;
    private boolean touchBlocked = false;
    volatile boolean isTakingPicture = false;

    protected boolean cameraStateShown = true;

    /**
     * The first focus gain closes the first-launch timing and registers with the WX API; later
     * focus changes only log.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        FileLogger.info(TAG,
                "[onWindowFocusChanged] from onCreate to this step, time cost = "
                        + (System.currentTimeMillis() - createTimeMillis));
        if (firstWindowFocus) {
            TimeCostRecorder.getInstance().markEnd("first_launch_time");

            registerWeChat();
            firstWindowFocus = false;
        }

    }


    /**
     * Acts only when there is no network connection. The dialog is built once and kept until it is
     * cancelled or NetworkReceiver dismisses it. On the down strategy, a short toast shows instead
     * of the dialog.
     */
    private void showNetworkDialog() {
        if (!com.tencent.zebra.util.Util.hasNetworkConnection(context)) {
            if (networkDialog == null) {
                networkDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.water_camera_network_notify_title)
                        .setMessage(R.string.water_camera_network_notify_content)
                        .setPositiveButton(
                                R.string.water_camera_network_notify_leftbutton,
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // 没有网络，跳转到无线(网络)设置
                                        startActivity(new Intent(
                                                android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                    }
                                })
                        .setNegativeButton(
                                R.string.water_camera_network_notify_rightbutton,
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (networkDialog != null) {
                                            networkDialog.cancel();
                                            networkDialog = null;
                                        }

                                    }
                                }).setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                            }
                        }).create();
            }

            if (networkDialog != null) {

                if (isDownStrategy) {

                    Toast.makeText(context,
                            "\ufffd\ufffd\u3126\ufffd\ufffd\u5bee\ufffd\ufffd\ufffd\ufffd\u7f03\ufffd\u7f01\ufffd\u951b\ufffd\ufffd\ufffd\u3125\ufffd\ufffd\u59d8\u6751\ufffd\u677f\ufffd\ufffd\ufffd\ufffd\u82a5\ufffd\ufffd\u5a09\ufffd\u7039\ufffd\ufffd\ufffd\u6751\ufffd\ufffd\u7ec0\u6052\ufffd\ufffd",
                            Toast.LENGTH_SHORT).show();
                } else {
                    networkDialog.show();
                }

            }

        }

    }

    /**
     * 全屏设置改变时回调
     *
     * @param fullScreen 是否是全屏模式
     */
    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        // Shows the camera controls when full screen turns on and hides them when it turns off,
        // before the base class and the module are told.
        Log.d(TAG, "CameraActivity onFullScreenChanged in full=" + fullScreen);

        if (fullScreen) {
            showCameraControls();
        } else {
            hideCameraControls();
        }

        Log.d(TAG, "CameraActivity onFullScreenChanged in 1");

        super.onFullScreenChanged(fullScreen);
        cameraModule.onFullScreenChanged(fullScreen);

        Log.d(TAG, "CameraActivity onFullScreenChanged end");
    }

    /**
     * Restores the ringer in case onPause did not, stops the module, clears the background and
     * closes any open chooser dialog.
     */
    @Override
    protected void onStop() {
        FileLogger.debug(TAG, "onStop begin");
        restoreRinger();

        long t = Logger.startTiming();

        if (cameraModule != null) {
            cameraModule.onStop();
        }
        // 还原背景图
        if (getBackgroundManager() != null) {
            getBackgroundManager().clear();
        }
        FileLogger.debug(TAG, "onStop end");
        super.onStop();
        dismissDialog(currentDialog);
        Logger.logElapsed("onStop", t);
    }

    /**
     * The new intent replaces getIntent first, so checkLaunchByIntent and its extras read the new
     * one. applyWatermark is true here, so a watermark named in the uri or push is applied at
     * once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLogger.debug(TAG, "[onNewIntent] + Begin");
        if (intent == null) {
            return;
        }
        setIntent(intent);

        String action = intent.getAction();
        FileLogger.debug(TAG, "[onNewIntent] action:" + action);

        if (getBackgroundManager() != null) {
            // 还原背景图
            getBackgroundManager().restore();
        }

        checkLaunchByIntent(intent, true);

        // Views are rebuilt only when the launch source changes between a calling app and a normal
        // start. The two flags flip, so a repeat intent from the same source skips initViews. A
        // photo under review is discarded in that case.
        if (galleryApp.isLoadFromThirdApp()) {
            if (!loadedForThirdApp) {
                initViews();
                if (CameraActivity.cameraMode == MODE_1) {
                    restoreCameraState();
                }
                loadedForThirdApp = true;
                loadedForCamera = false;
            }

        } else if (!loadedForCamera) {
            initViews();
            if (CameraActivity.cameraMode == MODE_1) {
                restoreCameraState();
            }
            loadedForThirdApp = false;
            loadedForCamera = true;
        }

        if (intent != null) {
            action = intent.getAction();
        }

        // Only a MAIN intent is reported as a new launch.
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_MAIN)) {
            ReportInfo reportInfo = ReportInfo.create(1, 1);
            reportInfo.setRefer(DataReport.getInstance().getLauchMode());
            DataReport.getInstance().report(reportInfo);
        }

        FileLogger.debug(TAG, "[onNewIntent] + End");
    }

    /**
     * Installs the module's intent filter after the base class's filter.
     */
    @Override
    protected void installIntentFilter() {
        super.installIntentFilter();
        if (cameraModule != null) {
            cameraModule.installIntentFilter();
        }
    }

    @Override
    protected void onSingleTapUp(View view, int width, int height) {

    }

    /**
     * While a photo is reviewed, back first returns to shooting; then the module may consume the
     * event. Otherwise the activity finishes with RESULT_CANCELED unless the system back behaviour
     * is configured. The hardware back key is handled in onKeyDown.
     */
    @Override
    public void onBackPressed() {

        if (CameraActivity.cameraMode == MODE_1) {
            TimeCostRecorder.getInstance().markStart("cancel_pic_time");
            restoreCameraState();
            ReportInfo reportInfo = ReportInfo.create(3, 6);
            DataReport.getInstance().report(reportInfo);
            TimeCostRecorder.getInstance().markEnd("cancel_pic_time");
        }

        if (cameraModule.onBackPressed()) {
            return;
        }

        if (CameraModeConfig.useSystemBack) {
            super.onBackPressed();
        } else {
            Log.d(TAG, "CameraActivity finish onBackPressed 1");
            finishWithResult(RESULT_CANCELED, null);
        }

    }

    /**
     * The back key is consumed in every case. During review it returns to shooting and clears the
     * image. With the first-run guide showing, it stores first_run true through PreferenceUtil and
     * finishes. Otherwise an exit confirmation opens. Other keys go to the module first, then to
     * the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (CameraActivity.cameraMode == MODE_1) {
                TimeCostRecorder.getInstance().markStart("cancel_pic_time");
                restoreCameraState();
                ReportInfo reportInfo = ReportInfo.create(3, 6);
                DataReport.getInstance().report(reportInfo);
                WatermarkDataManager.getInstance().clearImage();
                TimeCostRecorder.getInstance().markEnd("cancel_pic_time");
            } else if (CameraActivity.cameraMode == CameraActivity.MODE_0
                    && contentContainer != null
                    && contentContainer.getVisibility() == View.VISIBLE) {
                PreferenceUtil.setDefaultPrefernceBoolean(context, "first_run", true);
                finish();
            } else {

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(R.string.exit_prompt_message);

                dialog.setNegativeButton(R.string.exit_no, null);
                dialog.setCancelable(true);

                dialog.setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLog.debug("CameraActivity", "CameraActivity finish BACKFROMTAKEPHOTO KEYCODE_BACK 1");
                        ReportInfo reportInfo = ReportInfo.create(1, 6);
                        DataReport.getInstance().report(reportInfo);

                        // 数据上报模型保存
                        MMReportManager mmReportManager = MMReportManager
                                .getInstance();
                        mmReportManager.saveModels();

                        CameraActivity.this.finish();
                    }
                });
                dialog.create().show();

                // The calling-app state is reset as soon as the dialog opens, so the reset holds
                // even if the user then declines to exit.
                if (galleryApp.isLoadFromThirdApp()) {
                    galleryApp.setLoadFromThirdApp(false);
                    ProxyData.getInstance().setDataLegal(false);
                }

            }

            ret = true;
        } else {
            ret = cameraModule.onKeyDown(keyCode, event)
                    || super.onKeyDown(keyCode, event)
                    ;
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return cameraModule != null
                ? cameraModule.onKeyUp(keyCode, event)
                || super.onKeyUp(keyCode, event)
                : super.onKeyUp(keyCode, event);
    }

    /**
     * While the guide overlay is visible it receives every touch. Otherwise any touch closes the
     * tap guide and restores the buttons it hid, and the gesture detector sees the event. The
     * shutter controls get the event before the module. The base dispatch is not called here;
     * dispatchTouchEventSuper exposes it. The result stays true when the controls consume the
     * event or when there is no module.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;

        // contentContainer 可见时，直接交由它处理
        if (contentContainer != null
                && contentContainer.getVisibility() == View.VISIBLE) {
            result = contentContainer.dispatchTouchEvent(event);
        } else {
            touchBlocked = false;

            if (guideLayout != null
                    && guideLayout.getVisibility() == View.VISIBLE) {
                // 只要有触屏，关闭引导
                GuideAnimator.hideGuide(guideLayout, this);
                showThumbnailButton();
                showWaterMarkSwitch();
            }

            if (gestureDetector.onTouchEvent(event)) {
                setGesturesFlipStatus(true);
            }

            if (controlView != null && cameraModule != null) {
                if (isCaptureEnabled()) {
                    Log.d(TAG, "CameraActivity dispatchTouchEvent in 42");

                    if (controlView.getVisibility() == View.VISIBLE
                            && controlView.dispatchTouchEvent(event)) {
                        // controlView 可见并已处理，不再交给 cameraModule
                    } else {
                        result = cameraModule.dispatchTouchEvent(event);
                    }

                } else {
                    result = cameraModule.dispatchTouchEvent(event);
                }
            }

        }
        return result;
    }


    public void setTouchBlocked(boolean blocked) {
        touchBlocked = blocked;
    }

    /**
     * Gives other code access to the platform's dispatch, which this class's override bypasses.
     */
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
        return ((cameraModule != null) && cameraModule
                .updateStorageHintOnResume());
    }


    @Override
    public void updateCameraAppView() {
        super.updateCameraAppView();
        if (cameraModule != null) {
            cameraModule.updateCameraAppView();
        }
    }

    /**
     * States 0 and 1 count as preview.
     */
    private boolean isInPreviewState() {
        return cameraStatus == 0 || cameraStatus == 1;
    }

    /**
     * 是否在拍照状态中
     */
    public boolean isInCaptureState() {
        return cameraStatus == 2;
    }

    public static final int ERROR_CODE_80012 = 0x1388c;
    public static final int ERROR_CODE_80013 = 0x1388d;
    public static final int ERROR_CODE_80014 = 0x1388e;
    public static final int ERROR_CODE_80015 = 0x1388f;
    public static final int ERROR_CODE_80002 = 0x13882;

    /**
     * Takes the font name from the item's tid when the message carries a WatermarkItem2, and from
     * the "fontName" entry of the data bundle otherwise. A name that is found becomes the current
     * font, and the watermark is redrawn.
     */
    private boolean handleDialogMessage(Message msg) {
        String fontName = null;
        if (msg.obj != null && msg.obj instanceof WatermarkItem2) {
            fontName = ((WatermarkItem2) msg.obj).tid;
        } else
            fontName = (msg.getData() == null ? null : msg.getData().getString("fontName"));

        Log.d(TAG, "fontName = " + fontName);

        if (fontName != null) {
            FontManager.setCurrentFont(fontName);
            WatermarkUpdater.update();
        }
        return false;
    }

    /**
     * Records whether the last gesture was a fling and passes it on when the module is a
     * PhotoModule.
     */
    public void setGesturesFlipStatus(boolean isFling) {
        Log.d(TAG, "CameraActivity SetGesturesFlipStatus isflip = " + isFling);
        gesturesFlipped = isFling;
        if (cameraModule instanceof PhotoModule) {
            ((PhotoModule) cameraModule).setGesturesFlipStatus(isFling);
        }
    }

    /**
     * These timing getters return -1 when the module is not a PhotoModule.
     */
    public long getCaptureStartTime() {
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).captureStartTime : -1L;
    }

    public long getShutterCallbackTime() {
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).shutterTime : -1L;
    }

    public View getBottomBar2() {
        return bottomBar2;
    }

    public View getTopBar() {
        return topBar;
    }

    public View getWaterMarkScroller() {
        return waterMarkScroller;
    }

    public long getPostViewCallbackTime() {
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).postViewTime : -1L;
    }

    public long getRawCallbackTime() {
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).rawTime : -1L;
    }

    public long getJpegCallbackTime() {
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).jpegCallbackTime : -1L;
    }

    public long getJpegSavedTime() {
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).jpegSavedTime : -1L;
    }

    /**
     * Closes the given dialog only when it is showing; the field holding it is left unchanged.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows a dialog only while the activity is in front; a dialog built while paused is not shown
     * later.
     */
    private void showDialog(Dialog dialog) {
        if (dialog != null && isResumed) {
            dialog.show();
        }
    }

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

    /**
     * loadingDialog is cleared, so the next save creates a new one.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * For a calling app, a "platform" extra equal to the WEIXIN constant sends the image through
     * the WX API. Otherwise the file is copied to the caller's output Uri, or its own Uri becomes
     * the result, and the activity finishes. A normal launch opens SaveShareActivity under request
     * code 1001. The intent field is set on the first window focus.
     */
    private void shareSavedImage(String path) {
        if (galleryApp.isLoadFromThirdApp()) {
            boolean result = true;
            String type = intent.getStringExtra("platform");

            if (type != null && type.equals("weixin")) {
                sendImageToWeChat(path, intent.getExtras());
            } else {
                File croppedFile = new File(path);

                if (ProxyData.getInstance().getOutputUri() != null) {
                    File outputFile = new File(ProxyData.getInstance().getOutputUri().getPath());

                    try {
                        if (!outputFile.exists()) {
                            if (!outputFile.getParentFile().exists()) {
                                outputFile.getParentFile().mkdirs();
                            }
                            outputFile.createNewFile(); // 创建出文件来
                        }

                        result = true;
                        com.tencent.zebra.util.Util.copyFile(croppedFile.getPath(),
                                outputFile.getPath());
                        ProxyData.getInstance().setDataLegal(result);
                    } catch (IOException e) {

                        // croppedFile is built from path above and is never null, so a failed copy
                        // always falls back to the saved file.
                        if (croppedFile != null) {
                            ProxyData.getInstance().setOutputUri(Uri.fromFile(croppedFile));
                            ProxyData.getInstance().setDataLegal(true);
                        } else {
                            e.printStackTrace();
                            result = false;
                            ProxyData.getInstance().setDataLegal(result);
                        }
                    }
                } else {
                    ProxyData.getInstance().setOutputUri(Uri.fromFile(croppedFile));
                    ProxyData.getInstance().setDataLegal(true);
                }
                finish();

            }

        } else {
            Intent shareIntent = new Intent();
            shareIntent.setClass(this, SaveShareActivity.class);
            shareIntent.putExtra("IMAGEPATH", path);
            startActivityForResult(shareIntent, 1001);
            overridePendingTransition(0, 0);

        }

    }

    /**
     * Loads the image, possibly resized, wraps it for the WX API and adds a 120 by 120 thumbnail.
     * It answers the pending request identified by the transaction in the launch extras, then
     * finishes. The thumbnail ignores the aspect ratio, so a 640 by 480 image is squeezed into a
     * square.
     */
    private void sendImageToWeChat(String imgPath, Bundle bundle) {
        Bitmap pic = QPUtil.getOrResizeBitmap(imgPath, false);
        WXImageObject imageObj = new WXImageObject(pic);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        // 生成 120x120 的缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(pic, 120, 120, true);
        pic.recycle();
        msg.thumbData = bitmapToPngBytes(thumbBmp, true);

        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        resp.transaction = new GetMessageFromWX.Req(bundle).transaction;
        resp.message = msg;

        wxApi.sendResp(resp);

        finish();
    }

    /**
     * Encodes the bitmap as PNG; the quality value is ignored for this lossless format. The bitmap
     * is recycled after encoding when asked. Closing a ByteArrayOutputStream has no effect.
     */
    public static byte[] bitmapToPngBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();

        Log.d("wechat", "size: " + result.length);

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Leaves photo review for shooting. It stops the guide, sets cameraMode 0, resets the beauty
     * state and turns the face detector on only for the "beauty" template. It unlocks
     * WatermarkShow with the current orientation and clears the image. On the down strategy it
     * goes back to the system camera. Otherwise it applies a pending rotation change, restarts the
     * module with a full pause and resume, and resets the views and bitmaps.
     */
    public void restoreCameraState() {
        GuideAnimator
                .stopGuideAnimation(guideLayout, this, true);
        cameraStateShown = true;
        applyRotation(0);

        faceCosmeticLevel = 0;

        if (cameraModule != null) {
            cameraModule.toggleFaceDetector("beauty"
                    .equals(WatermarkDataManager.getInstance()
                            .getTemplateId()));

            ((PhotoModule) cameraModule).recyclePendingMessage();

        }

        WatermarkDataObserver.getInstance()
                .onFaceUpdate2(false, null);

        photoCaptured = false;
        SosoMapLocation.getInstance().resetFixedLoc();

        WatermarkDataObserver.getInstance()
                .requestWatermarkSwitch();

        FileLogger.debug("MI", "Read Por Or Lan Param When Show Activity Changed: " + true);
        WatermarkShow.getInstance().setUnlock(true);

        FileLogger.debug("MI", "Src Orientation: " + this.orientation);
        WatermarkShow.getInstance().setPreviewOrientation(this.orientation);

        // Orientation for view.
        FileLogger.debug("MI", "View Status With Orientation: " + this.orientation);
        WatermarkShow.getInstance().applyOrientation(this.orientation);

        FileLogger.debug("MI", "Orientation Status: "
                + this.orientation);
        WatermarkShow.getInstance().setOrientation(this.orientation);

        FileLogger.debug("MI", "Shot Orientateion: "
                + 0);
        WatermarkShow.getInstance().mShotOrientate = 0;

        WatermarkDataManager.getInstance().resetImage();

        if (isDownStrategy) {
            launchSystemCamera();
        } else {
            // needUpdateCameraRotation is a one-time flag, cleared before the rotation is applied.
            if (GlobalConfig.needUpdateCameraRotation()) {
                GlobalConfig.setKeyNeedUpdateCameraRotation(false);
                if (CameraActivity.cameraMode != MODE_1
                        && cameraModule != null) {
                    final boolean isFrontCamera = ((PhotoModule) cameraModule)
                            .isFrontCamera();
                    int rotate = 0;
                    if (isFrontCamera) {
                        rotate = GlobalConfig.getFrontCameraRotate();
                        FileLogger.debug(
                                TAG,
                                "changeToCameraState "
                                        + ((isFrontCamera) ? "FrontCamera" : "BackCamera")
                                        + " ROTATE Degree = "
                                        + rotate);
                    } else {
                        rotate = GlobalConfig.getBackCameraRotate();
                        FileLogger.debug(
                                TAG,
                                "changeToCameraState "
                                        + ((isFrontCamera) ? "FrontCamera" : "BackCamera")
                                        + " ROTATE Degree = "
                                        + rotate);
                    }
                    cameraModule.rotateCamera(rotate);
                }
            }
            // A full pause followed by a resume restarts the camera preview; focus is unlocked
            // afterwards.
            if (cameraModule != null) {
                cameraModule.onPauseBeforeSuper();
                cameraModule.onPauseAfterSuper();
                cameraModule.onResumeBeforeSuper();
                cameraModule.onResumeAfterSuper();
                ((PhotoModule) cameraModule).unlockFocus();
            }

            AnimationSet animationSet = new AnimationSet(false);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 0,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animationSet.addAnimation(rotateAnimation);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 1,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animationSet.addAnimation(scaleAnimation);
            previewImage.startAnimation(animationSet);

            resetToShotState();

            isTakingPicture = false;
            releaseBitmaps();

            if (waterMarkScroller != null) {
                waterMarkScroller.setVisibility(View.GONE);
                waterMarkScroller.setFocusId(0);

            }
        }
    }


    /**
     * May be called from any thread, since the work runs on the main thread. One dialog is created
     * and reused; if it is already showing, it is dismissed and shown again.
     */
    public void showFaceDetectingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (faceDetectDialog != null && faceDetectDialog.isShowing()) {
                    faceDetectDialog.dismiss();
                }

                if (faceDetectDialog == null) {
                    faceDetectDialog = new ProgressDialog(CameraActivity.this);
                    faceDetectDialog.setMessage(context.getResources().getString
                            (R.string.face_detecting));
                }

                faceDetectDialog.show();
            }
        });
    }

    public void hideFaceDetectingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (faceDetectDialog != null && faceDetectDialog.isShowing()) {
                    faceDetectDialog.dismiss();
                }
            }
        });

    }

    public static final int REQUEST_CODE_80013 = 80013;
    public static final int REQUEST_CODE_80014 = 80014;
    public static final int MSG_SHOW_PROGRESS_DIALOG = 101;
    public static final int MSG_FACE_ANALYSIS = 102;
    public static final int MSG_DISMISS_PROGRESS_DIALOG = 103;
    public static final int RESULT_CODE_CANCELED = 1;
    public static final int STATE_PREVIEW = 1;
    public static final int STATE_REVIEW = 2;
    /**
     * When set, changeToPreviewState2 uses a capture angle of 0 for both cameras.
     */
    private volatile boolean forceZeroRotate;

    // 经过缩放和旋转后显示在预览界面上的图片
    private Bitmap displayBitmap = null;
    private boolean isReviewing = false;
    private boolean isFirstPreview = true;
    private int previewMode = 0;

    boolean previewVisible = false;
    /**
     * Cleared after the first face analysis, so later photos are not analysed unless it is set
     * again.
     */
    protected boolean needFaceAnalysis = true;

    /**
     * Same pattern as the face-detecting dialog, with a fixed message text.
     */
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(CameraActivity.this);
                    progressDialog.setMessage("\u7f07\ufffd\u7039\u901b\u8151");
                }
                progressDialog.show();
            }
        });
    }

    /**
     * Closes the progress dialog on the main thread if it is showing, and keeps it for reuse.
     */
    public void dismissProgressDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /** The photo module's shot is taken: the screen reviews it. */
    @Override
    public void onCameraReady() {
        changeToPreviewState2();
    }

    /**
     * Turns the bytes in WatermarkDataManager.imageData into the reviewed photo. It switches the
     * UI to review and decodes the image at the camera width. It rotates and resizes it by the
     * EXIF orientation, the shot orientation and the configured capture angle into displayBitmap,
     * stores it as photoImage, posts the face job and sets WatermarkShow's shot orientation.
     * Without image data, no new photo is decoded.
     */
    public void changeToPreviewState2() {
        long t = System.currentTimeMillis();

        // 防止重复进入
        if (!isTakingPicture) {
            isTakingPicture = true;
        } else {
            return;
        }
        // cameraMode 1 marks review. setupCaptureView and then showTopView make the review
        // background visible, which updatePreviewRotation checks.
        applyRotation(1);

        setupCaptureView();
        showTopView();
        FileLogger.debug(TAG, "[changeToPreviewState] [1], time cost = " + DateUtils.calcTimeCost(t));

        t = System.currentTimeMillis();

        //关闭人脸检测
        if (cameraModule != null) {
            cameraModule.toggleFaceDetector(false);
            ((PhotoModule) cameraModule).showFaceNodes((QQFaceNode[]) null);
        }

        WatermarkDataObserver.getInstance().onCameraChangeToPreview2();
        FileLogger.debug(TAG, "[changeToPreviewState] [2], time cost = " + DateUtils.calcTimeCost(t));

        t = System.currentTimeMillis();

        try {
            int angle = 0;
            // The down strategy and forceZeroRotate both leave the angle at 0.
            if (!isDownStrategy) {// 根据前后摄像头获取照片需要旋转的角度
                if (((PhotoModule) cameraModule).isFrontCamera()) {
                    angle = GlobalConfig.getCaptureFrontPhotoRotate();
                    FileLogger.debug(TAG, "[changeToPreviewState] FrontCamera ROTATE Degree = " + angle);
                } else {
                    angle = GlobalConfig.getCaptureBackPhotoRotate();
                    FileLogger.debug(TAG, "[changeToPreviewState] BackCamera ROTATE Degree = " + angle);
                }
            }
            FileLogger.debug(TAG, "[changeToPreviewState] [3], time cost = " + DateUtils.calcTimeCost(t));

            t = System.currentTimeMillis();
            if (forceZeroRotate) {
                angle = 0;
            }


            if (WatermarkDataManager.getInstance().imageData != null && WatermarkDataManager.getInstance().imageData.length > 0) {

                FileLogger.debug(TAG, "[changeToPreviewState] [4], time cost = " + DateUtils.calcTimeCost(t));
                t = System.currentTimeMillis();

                // EXIF orientation of the JPEG bytes, combined with the shot orientation to decide
                // how the decoded bitmap must turn.
                int rotation = com.android.camera_sdk.ExifUtil.getOrientation(WatermarkDataManager.getInstance().imageData);
                FileLogger.debug(TAG, "[changeToPreviewState] [5], time cost = " + DateUtils.calcTimeCost(t));

                t = System.currentTimeMillis();
                int idx = 0;
                // 解码拍到的照片
                Bitmap tempToBeResizedBmp = PhotoBitmapUtil.decodeBitmap(WatermarkDataManager.getInstance().imageData,
                        WatermarkShow.getInstance().mCameraW, idx, CameraFeatureManager.getInstance().getDecodeConfig());

                pendingTag = tempToBeResizedBmp.getWidth() + "*" + tempToBeResizedBmp.getHeight();
                FileLogger.debug(TAG, "[changeToPreviewState] [6], time cost = " + DateUtils.calcTimeCost(t));

                t = System.currentTimeMillis();
                // imageData is cleared once it is decoded, so the same photo is not decoded twice.
                WatermarkDataManager.getInstance().imageData = null;

                displayRotation2 = orientation;

                if (tempToBeResizedBmp != null) {
                    try {
                        // m0 is the total turn: shot orientation plus EXIF rotation, modulo 360.
                        // Shot 90 with EXIF 270 gives 0, and shot 0 with EXIF 90 gives 90. pre_tag
                        // marks the photo's shape after that turn, -1 for landscape and 1 for
                        // portrait. A 4000 by 3000 bitmap with m0 of 90 therefore counts as
                        // portrait, 1.
                        int m0 = (displayRotation2 + rotation) % 360;
                        float cw = WatermarkShow.getInstance().mCameraW;
                        float ch = WatermarkShow.getInstance().mCameraH;
                        float bmp_w = tempToBeResizedBmp.getWidth();
                        float bmp_h = tempToBeResizedBmp.getHeight();
                        FileLogger.debug(TAG, "[changeToPreviewState] mO = " + m0 + ", camera w = " + cw + ", camera h = " + ch + ", bmp_w = " + bmp_w
                                + ", bmp_h = " + bmp_h);

                        int pre_tag = bmp_w > bmp_h ? -1 : 1;

                        if (m0 != 0 && m0 != 180) {
                            pre_tag = bmp_h > bmp_w ? -1 : 1;
                        }

                        // 照片横竖方向变化时清空水印缓存
                        if (defaultWaterMarkId == 0) {
                            defaultWaterMarkId = pre_tag;
                        }
                        if (defaultWaterMarkId != pre_tag) {
                            defaultWaterMarkId = pre_tag;
                            MemoryCacheManager.getInstance().getWatermarkCache().clearAll();

                        }

                        FileLogger.debug(TAG,
                                "[changeToPreviewState] [7], time cost = " + DateUtils.calcTimeCost(t));

                        t = System.currentTimeMillis();

                        Bitmap resetSizeBmp;
                        if (m0 != 0) {
                            int new_w, new_h;
                            // A quarter turn swaps the target width and height; a half turn keeps
                            // them.
                            if (m0 == 0 || m0 == 180) {
                                new_w = (int) cw;
                                new_h = (int) ch;
                            } else {
                                new_h = (int) cw;
                                new_w = (int) ch;
                            }

                            // vertical
                            if (bmp_w < bmp_h) {
                                // A portrait-shaped bitmap is resized with the swapped target,
                                // then turned by the capture angle unless the down strategy is in
                                // use; a shot orientation of 90 is reset to 0.
                                FileLogger.debug(TAG, "changeToPreviewState(), m0 is none-zero, bmp_w < bmp_h");
                                displayRotation2 = displayRotation2 == 90 ? 0 : displayRotation2;
                                resetSizeBmp = PhotoBitmapUtil.resizeBitmap(tempToBeResizedBmp, new_h, new_w);
                                if (resetSizeBmp != null && !isDownStrategy) {
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(angle);
                                    displayBitmap = PhotoBitmapUtil.createBitmap(resetSizeBmp, 0, 0, resetSizeBmp.getWidth(),
                                            resetSizeBmp.getHeight(), matrix);
                                } else {
                                    displayBitmap = resetSizeBmp;
                                }
                                previewImage.setImageBitmap(displayBitmap);
                                updatePreviewRotation();
                            } else { // horizontal
                                FileLogger.debug(TAG, "changeToPreviewState(), m0 is none-zero, bmp_w >= bmp_h");
                                // A landscape-shaped bitmap turns a further quarter: by angle +
                                // 90, or by exactly 90 on the down strategy. Angle 0 gives 90, and
                                // angle 90 gives 180.
                                resetSizeBmp = PhotoBitmapUtil.resizeBitmap(tempToBeResizedBmp, new_w, new_h);
                                if (resetSizeBmp != null) {
                                    Matrix mx = new Matrix();
                                    mx.setRotate(isDownStrategy ? 90.0f : angle + 90);
                                    displayBitmap = PhotoBitmapUtil.createBitmap(resetSizeBmp, 0, 0, resetSizeBmp.getWidth(),
                                            resetSizeBmp.getHeight(), mx);
                                }
                                previewImage.setImageBitmap(displayBitmap);
                            }
                        } else {
                            // With no total turn and a landscape bitmap, the shot orientation
                            // becomes (angle + 90) % 180. The bitmap turns 90 when the angle is at
                            // most 90, and 270 otherwise. Angle 0 gives orientation 90 with a 90
                            // turn; angle 180 gives orientation 90 with a 270 turn.
                            if (bmp_w > bmp_h) {
                                FileLogger.debug(TAG, "changeToPreviewState(), m0 is zero, bmp_w > bmp_h");
                                resetSizeBmp = PhotoBitmapUtil.resizeBitmap(tempToBeResizedBmp, (int) ch, (int) cw);
                                if (resetSizeBmp == null) {
                                    displayBitmap = null;
                                } else {
                                    displayRotation2 = (angle + 90) % 180;

                                    int rotateDegree2 = angle <= 90 ? 90 : 270;
                                    FileLogger.debug(TAG, "changeToPreviewState(), addDegree:" + angle
                                            + " mShotOrientation:" + displayRotation2 + " rotateDegree:" + rotateDegree2 + " mIsDownStrategy:" + isDownStrategy);
                                    Matrix mx = new Matrix();
                                    if (isDownStrategy) {
                                        mx.setRotate(90);
                                    } else {
                                        mx.setRotate(rotateDegree2);
                                    }
                                    displayBitmap = PhotoBitmapUtil.createBitmap(resetSizeBmp, 0, 0, resetSizeBmp.getWidth(),
                                            resetSizeBmp.getHeight(), mx);
                                    previewImage.setImageBitmap(displayBitmap);
                                    updatePreviewRotation();
                                }
                            } else {
                                // With no total turn and a portrait or square bitmap, the bitmap
                                // is resized to the camera size and turned by the capture angle
                                // unless the down strategy is in use.
                                FileLogger.debug(TAG, "changeToPreviewState(), m0 is zero, bmp_w <= bmp_h");
                                resetSizeBmp = PhotoBitmapUtil.resizeBitmap(tempToBeResizedBmp, (int) cw, (int) ch);

                                if (resetSizeBmp != null && !isDownStrategy) {
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(angle);
                                    displayBitmap = PhotoBitmapUtil.createBitmap(resetSizeBmp, 0, 0, resetSizeBmp.getWidth(),
                                            resetSizeBmp.getHeight(), matrix);
                                } else {
                                    displayBitmap = resetSizeBmp;
                                }
                                previewImage.setImageBitmap(displayBitmap);

                            }
                        }
                        // photoImage is the bitmap the save jobs merge with the watermark.
                        photoImage = displayBitmap;

                        FileLogger.debug(TAG, "changeToPreviewState(), resize before: w = " + tempToBeResizedBmp.getWidth() + ", h = " + tempToBeResizedBmp.getHeight() + ", after: w = " + resetSizeBmp.getWidth()
                                + ", h = " + resetSizeBmp.getHeight());
                        FileLogger.debug(TAG,
                                "changeToPreviewState(), [8], time cost = " + DateUtils.calcTimeCost(t));

                        t = System.currentTimeMillis();

                        final Bitmap finalBitmap = resetSizeBmp;
                        final int rotateCopy = angle;
                        // 在后台缩放并旋转图片后做人脸分析
                        Runnable cmd = new Runnable() {

                            @Override
                            public void run() {
                                Bitmap bmp;
                                if (!TextUtils.isEmpty(Build.MODEL)) {
                                    bmp = finalBitmap;
                                } else {
                                    bmp = finalBitmap;
                                }
                                if (bmp != null && !bmp.isRecycled() && cameraModule != null) {

                                    // On the module's worker thread, the face bitmap turns by the
                                    // capture angle plus the EXIF rotation. Before that, both
                                    // sides are divided by the larger of two ratios, long side
                                    // over mCosmeticH and short side over mCosmeticW, and no
                                    // resize happens when that ratio is 1. facePicScale is the
                                    // viewport width over the shorter scaled side.
                                    int faceRotation = rotateCopy + rotation;
                                    int new_w = bmp.getWidth();
                                    int new_h = bmp.getHeight();

                                    int bmp_s = Math.max(new_w, new_h);
                                    int side_s = Math.min(new_w, new_h);

                                    float scale = Math.max((float) (bmp_s / WatermarkShow.getInstance().mCosmeticH),
                                            (float) (side_s / WatermarkShow.getInstance().mCosmeticW));

                                    new_w = (int) (bmp.getWidth() / scale);
                                    new_h = (int) (bmp.getHeight() / scale);
                                    FileLogger.debug(TAG, "MSG_FACE_ANALYSIS, scale = " + scale + ", tempToBeResizedBmp width = " + bmp.getWidth() + ", tempToBeResizedBmp height = "
                                            + bmp.getHeight() + ", scale width = " + new_w + ", scale height = " + new_h);
                                    facePicScale = (float) WatermarkShow.getInstance().mViewportW / (new_w < new_h ? new_w : new_h);
                                    FileLogger.debug(TAG, "MSG_FACE_ANALYSIS, facePicScale = " + facePicScale);

                                    if (scale != 1.0f) {
                                        bmp = PhotoBitmapUtil.resizeBitmap(bmp, new_w, new_h);
                                    }
                                    faceBitmap = PhotoBitmapUtil.rotateBitmap(bmp, faceRotation);
                                    if (needFaceAnalysis) {
                                        cameraModule.faceAnalysis(faceBitmap, facePicScale);
                                        needFaceAnalysis = false;
                                    }
                                }

                            }

                        };
                        ((PhotoModule) cameraModule).postJob(cmd);

                        FileLogger.debug(TAG,
                                "changeToPreviewState(), [9], time cost = " + DateUtils.calcTimeCost(t));

                        t = System.currentTimeMillis();

                        // The decoded bitmap is recycled once the resized copies exist.
                        tempToBeResizedBmp.recycle();
                        MemoryCacheManager.getInstance().forceGc();
                    } catch (OutOfMemoryError e) {
                        // An out-of-memory error while building the bitmaps is logged, and the
                        // review continues without a new photo.
                        Logger.error(TAG, "changeToPreviewState(), oom exception ", e);
                    }
                }
            }

            WatermarkDataManager.getInstance().resetImage();

            WatermarkShow.getInstance().setUnlock(false);
            WatermarkShow.getInstance().mShotOrientation = orientation;
            WatermarkShow.getInstance().mShotOrientate = (displayRotation2 + angle) % 180;
            WatermarkShow.getInstance().setPreviewOrientation((displayRotation2 + angle) % 180);
            DataManager.getInstance().requestRefresh();

            FileLogger.debug(TAG, "changeToPreviewState(), [10], time cost = " + DateUtils.calcTimeCost(t));

            t = System.currentTimeMillis();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in every case, even without image data. Opening the picture condition releases
            // the save and share jobs blocked on it, and the re-entry guard is cleared.
            isTakingPicture = false;

            // The filter tip is positioned at each review start for as long as its flag stays set.
            if (PreferenceUtil.getDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_imagefilter)) {
                positionImageFilterGuide();
            }

            ((PhotoModule) cameraModule).getPictureCondition().open();
            ((PhotoModule) cameraModule).setJobCancelled(false);

            FileLogger.debug(TAG, "changeToPreviewState(), [7], totalTakePhotoTime = " + (System.currentTimeMillis() - TimeCostRecorder.getInstance().getMarkTime("total_photo_time")));
            TimeCostRecorder.getInstance().markEnd("pic_show_time");
            TimeCostRecorder.getInstance().markEnd("total_photo_time");
        }
    }

    /**
     * Detaches the image view first so that it never draws a recycled bitmap, then recycles the
     * retouched preview, the displayed photo and the face bitmap and clears their fields.
     */
    private void releaseBitmaps() {
        Log.e("PreviewPhotoActivity", "releaseData in");
        if (previewImage != null) {
            previewImage.setImageBitmap(null);
        }

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;

        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            displayBitmap.recycle();
        }

        displayBitmap = null;

        if (faceBitmap != null && !faceBitmap.isRecycled()) {
            faceBitmap.recycle();
        }
        faceBitmap = null;

        MemoryCacheManager.getInstance().forceGc();
    }

    /**
     * Makes the review background visible; updatePreviewRotation takes that visibility as the sign
     * of the review state.
     */
    public void showTopView() {
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Switches the controls to review. It hides the shutter, album, settings and beauty option
     * bar, and shows done, cancel and the beauty panel. On the down strategy the album group is
     * replaced by one button whose tap runs the album button's click handler, and the top bar
     * groups stay visible.
     */
    public void setupCaptureView() {

        if (bottomView != null) {
            bottomView.setVisibility(View.INVISIBLE);
        }
        if (shutterButton != null) {
            shutterButton.setVisibility(View.INVISIBLE);
        }

        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        //点击拍照或选择照片后，隐藏相册按钮
        if (albumButton != null) {
            albumButton.setVisibility(View.INVISIBLE);
        }

        if (doneButton != null) {
            doneButton.setVisibility(View.VISIBLE);
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        //显示美颜面板
        if (cosmeticPart != null) {
            cosmeticPart.setVisibility(View.VISIBLE);
            setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeNone);
            if (feedbackLayout != null && feedbackLayout.getVisibility() == View.VISIBLE) {
                feedbackLayout.setVisibility(View.GONE);
            }
        }
        if (mSettingButton != null) {
            mSettingButton.setVisibility(View.GONE);
        }

        if (!galleryApp.isLoadFromThirdApp() && filterButton != null) {
        }
        if (isDownStrategy) {
            albumContainer.removeAllViews();
            RotateImageView returnBtn = new RotateImageView(this);
            returnBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            returnBtn.setImageResource(com.tencent.mojime.R.drawable.top_album);
            albumContainer.addView(returnBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            returnBtn.setPadding(0, 0, 30, 0);
            returnBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    albumButton.performClick();
                }
            });
            topBar.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            albumContainer.setVisibility(View.VISIBLE);
            cameraSwitchView.setVisibility(View.GONE);
            cosmeticPart.setVisibility(View.VISIBLE);
            if (mSettingButton != null) {
                mSettingButton.setVisibility(View.GONE);
            }
            filterButton.setVisibility(View.GONE);
        } else {
            hideBottomControls();
        }


        TimeCostRecorder.getInstance().markEnd("switch_view_time");
    }

    /**
     * 重置回拍照状态
     */
    private void resetToShotState() {

        // Reverses setupCaptureView. The shutter, back and album buttons return, done and cancel
        // hide, the preview becomes plain white and the review background hides. The settings
        // button comes back only for calling-app launches.
        if (shutterButton != null) {
            shutterButton.setVisibility(View.VISIBLE);
        }
        if (leftButton != null) {
            leftButton.setVisibility(View.VISIBLE);
        }
        if (albumButton != null) {
            albumButton.setVisibility(View.VISIBLE);
        }
        if (doneButton != null) {
            doneButton.setVisibility(View.INVISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.INVISIBLE);
        }
        previewImage.setImageDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        if (bottomView != null) {
            bottomView.setVisibility(View.INVISIBLE);
        }
        albumContainer.setVisibility(View.VISIBLE);
        cosmeticPart.setVisibility(View.GONE);
        if (mSettingButton != null && galleryApp.isLoadFromThirdApp()) {
            mSettingButton.setVisibility(View.VISIBLE);
        }
        filterButton.setVisibility(View.GONE);
        cameraSwitchView.setVisibility(View.VISIBLE);

    }
	/**
	 * Set when the reviewed photo came through the crop screen.
	 */
	private volatile boolean isCroppedPhoto;
	public static final int STATE_DEFAULT = 0;
	/**
	 * Cleared whenever the location chooser (request 1006) returns.
	 */
	private volatile boolean isChoosingLocation = false;
	/**
	 * Cleared once the system camera's photo has been read back.
	 */
	private volatile boolean isWaitingSystemCamera = false;
    public static final int MSG_CODE_103 = 103;
    /**
     * Reviewed photo that the save and share jobs merge with the watermark; set in
     * changeToPreviewState2.
     */
    private Bitmap photoImage = null;
    /**
     * Path of the file stored by the save job; it is deleted and cleared when the job fails.
     */
    private String savedPicturePath = null;
	
	// 系统相机拍照的保存路径
	private String systemCameraPhotoPath;

	/**
	 * Routes each result by its literal request code: share screen, system camera, watermark
	 * gallery, photo picker, crop screen, location chooser and hometown screen. Other codes go to
	 * the base class and then to the module.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "[onActivityResult] requestCode = " + requestCode + ";resultCode = " + resultCode);
        switch(requestCode) {
            case 1001:
            	// RESULT_OK from the share screen means the photo is done; RESULT_CANCELED
            	// re-enters review through changeToPreviewState2.
            	if (resultCode == RESULT_OK) {
            		restoreCameraState();
            	} else if (resultCode == RESULT_CANCELED) {
            		changeToPreviewState2();
            	}
            	break;
            case 1002: // 系统相机拍照返回
            	Log.e(TAG, "back from SystemCamera, result code:" + resultCode + "|filename:" + systemCameraPhotoPath);
            	// Reads the whole file the system camera wrote, 1 KB at a time, into imageData and
            	// starts the review. A read failure is only logged and leaves the content hidden.
            	// Any result other than RESULT_OK finishes the activity.
            	if (resultCode == RESULT_OK) {
            		BufferedInputStream in = null;
            		ByteArrayOutputStream out = null;
            		try {
            			in = new BufferedInputStream(new FileInputStream(systemCameraPhotoPath));
            			out = new ByteArrayOutputStream(1024);
            			byte[] buffer = new byte[1024];
            			while (true) {
            				int read = in.read(buffer);
            				if (read == -1) {
            					break;
            				}
            				out.write(buffer, 0, read);
            			}
            			out.flush();
            			byte[] imageData = out.toByteArray();
            			WatermarkDataManager.getInstance().imageData = imageData;
            			containerLayout.setVisibility(View.VISIBLE);
            			isWaitingSystemCamera = false;
            			changeToPreviewState2();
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
            		break;
            	}
            	finish();
            	break;
            case 1003: {
            	FileLogger.debug(TAG, "[onActivityResult] REQ_CAMERA_TO_GALLERY");
            	long startTime = System.currentTimeMillis();
            	if(data != null){
            		// The previous ids are only logged.
            		String preTid = WatermarkDataManager.getInstance().getSceneId();
            		String preSid = WatermarkDataManager.getInstance().getResourceDir();
            		int preIndex = WatermarkDataManager.getInstance().getSelectedIndex(); 
            		
            		String curTid = WatermarkDataManager.getInstance().getTemplateId();
            		String curSid = WatermarkDataManager.getInstance().getCurrentSid();
            		int curIndex = WatermarkDataManager.getInstance().getCurrentIndex();
            		
            		FileLogger.debug(TAG, "[onActivityResult] preFocusTid = "+preTid+", preFocusSid = "+preSid+", preFocusIndex = "+preIndex);
            		FileLogger.debug(TAG, "[onActivityResult] curFocusTid = "+curTid+", curFocusSid = "+curSid+", curFocusIndex = "+curIndex);
            		
            		boolean needUpdateSwitchBtn = data.getBooleanExtra(KEY_NEED_UPDATE_BTN_SWITCH, false);
            		// On cancel, keeps the current template if it still exists locally, with its
            		// watermark when that exists too. When the current template is no longer
            		// local, it falls back to the first local type.
            		if (resultCode == RESULT_CANCELED) {
            			FileLogger.debug(TAG, "[onActivityResult] RESULT_CANCELED");
            			if(needUpdateSwitchBtn){
            				FileLogger.debug(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn");
							refreshWatermarkViews();
            			}else{
            				FileLogger.debug(TAG, "[onActivityResult] no need call initWatermarkSwitchAndBtn");
            			}
            			if(DataManager.getInstance().getLocalTypeByTid(curTid) != null){
            				if (DataManager.getInstance().getLocalItemByName(curSid) != null){
								WatermarkDataManager.getInstance()
										.initWatermarkData(curTid, curSid);
            				}else{
								WatermarkDataManager.getInstance()
										.initWatermarkData(curTid, null);
            				}
            			}else{
							ArrayList<WatermarkTypeItem> types = DataManager.getInstance()
									.getLocalWmTypes();
			                if(types != null && !types.isEmpty()){
				                WatermarkTypeItem wm = types.get(0);
				                if(wm != null) {
									String tidNew = wm.getTid();
									WatermarkDataManager.getInstance()
											.initWatermarkData(tidNew, null);
				                }
			                }
            			}
					} else if (resultCode == RESULT_OK) {
						FileLogger.debug(TAG, "[onActivityResult] RESULT_OK");
            			if(needUpdateSwitchBtn){
            				FileLogger.debug(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn");
            				refreshWatermarkViews();
            			}else{
            				FileLogger.debug(TAG, "[onActivityResult] no need call initWatermarkSwitchAndBtn");
            			}
            			
            			String tid = data.getStringExtra("key_input_tid"); 
						String sid = data.getStringExtra("key_input_sid");
						FileLogger.debug(TAG,
								"[onActivityResult] gallery back, tid = "
										+ tid + ", sid = " + sid);
            			// The returned template is applied only when its id is not empty; the
            			// watermark id may be empty.
            			if (!TextUtils.isEmpty(tid)) {
                            waterMarkSwitch.setSelection(tid);
                            WatermarkDataManager.getInstance().initWatermarkData(tid, sid);
            			}
					}
            	}
				FileLogger.debug(TAG, "[onActivityResult] time cost = "
						+ DateUtils.calcTimeCost(startTime));
            	break;
            }
	        case 1004: // 从相册选图返回
		    // With no result data, as from a cancelled chooser, the screen returns to shooting.
		    // With data and RESULT_OK, the picked image goes to the crop screen. The album button
		    // is made clickable again in every case.
		    if (data != null) {
		        if (resultCode == RESULT_OK) {
			        Uri uri = data.getData();
			        if (uri != null) {
				        	String path = PhotoBitmapUtil.getPhotoPath(this, uri);
				        	Log.d(TAG, "CameraMainActivity gotoPhotoCropActivity path="+path);
				        	// Both the resolved path and a readable size are required. The
				        	// extension must then be png, jpg, jpeg, bmp or gif, in all-lowercase
				        	// or all-uppercase: "a.JPG" passes, while "a.Jpg" is rejected.
				        	if (path != null && Util.getBitmapSize(path) != null) {
					        	String strFmt = Util.getFileExtension(path);
					        	if(!(strFmt.equals("png") || strFmt.equals("PNG")
					        			|| strFmt.equals("jpg") || strFmt.equals("JPG")
					        			|| strFmt.equals("bmp") || strFmt.equals("BMP")
					        			|| strFmt.equals("jpeg") || strFmt.equals("JPEG")
					        			|| strFmt.equals("gif") || strFmt.equals("GIF"))
					        			) {
									Toast.makeText(
											this,
											CameraActivity.this
													.getResources()
													.getString(
															com.tencent.mojime.R.string.not_find_picture),
											Toast.LENGTH_LONG).show();
					        	} else {
						        	Util.BitmapSize bs = Util.getBitmapSize(path);
						        	Log.e(TAG, "[onActivityResult] BitmapSize height = " + bs.height);
						        	Log.e(TAG, "[onActivityResult] BitmapSize width = " + bs.width);
									// A trial decode bounded by 800 and 600 shows the file can be
									// loaded; the bitmap is discarded at once.
									Bitmap bm = BitmapUtils.decodeBitmap(path, 800, 600, null);
									Log.e(TAG, "[onActivityResult] decodeBitmap = " + bm);
									if (bm != null && bm.getHeight() > 0 && bm.getWidth() > 0) {
								        if(bm != null && !bm.isRecycled()) {
								        	Log.d(TAG, "[onActivityResult] recycle bitmap");
								        	bm.recycle();
								        }
								        SosoMapLocation.getInstance().picPath = path;
								        // pickedPhotoPath is later used by the save job as a
								        // second EXIF target, and the save job resets it to ""
								        // when it finishes.
								        DataManager.getInstance().picPath = path;
										DataManager.getInstance().pickedPhotoPath = path;
										Intent cropIntent = new Intent(this, PictureCropActivity.class);
										cropIntent.putExtra("image_path", path);
								        startActivityForResult(cropIntent, 1005);
									} else {
						        		Log.e(TAG, "[onActivityResult] cannot load this picture,decode failed");
					        			messageHandler.sendEmptyMessage(80000);
						        	}
					        	}
				        	} else {
								Toast.makeText(
										this,
										CameraActivity.this
												.getResources()
												.getString(
														com.tencent.mojime.R.string.not_find_picture),
										Toast.LENGTH_LONG).show(); 
				        	}
				        }
					   }
		        } else {
		        	applyRotation(0);
		        }
		        albumButton.setClickable(true);
		    break;
	        case 1005:
			Log.d(TAG, "[onActivityResult] REQ_CAMERA_TO_CROP ");
			// The cropped file is re-encoded as JPEG at quality 80 into imageData and then
			// deleted. The location is fixed, EXIF is marked as supplied, and review starts. Any
			// other result returns to shooting.
			if (data != null && resultCode == RESULT_OK) {
				Log.d(TAG, "[onActivityResult] RESULT_OK ");
				String path = data.getStringExtra("key_output_crop_photo_path");// 裁剪完的图片路径
				Log.d(TAG, "[onActivityResult] savepicpath = " + path);
				if (path != null) {
					File f = new File(path);
					if (f.exists()) {
						Bitmap bm = null;
						try {
							bm = BitmapFactory.decodeFile(path);
							if (bm != null) {
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								bm.compress(Bitmap.CompressFormat.JPEG, 80,
										os);
								byte[] imageData = os.toByteArray();
								WatermarkDataManager.getInstance().imageData = imageData;
								if (f != null && f.exists()) {
									f.delete();
								}
								isCroppedPhoto = true;
								SosoMapLocation.getInstance().setFixedLoc();
								DataManager.getInstance()
										.setSpecifiedExifInfo(true);
								WatermarkDataObserver.getInstance()
										.requestLocationChange();
								changeToPreviewState2();
							}
						} catch (Exception e) {
							Log.e(TAG,
									"Error caught while jump to preview.", e);
						}
					} else {
						Log.e(TAG, "Error: save pic file is not exist");
					}
				}
			} else {
				applyRotation(0);
			}
            	break;
	        case 1006://位置选择回调
				// A chosen place updates the "placeOrCity" field and refreshes the data; the
				// choosing flag is cleared whatever the result.
				if (resultCode == RESULT_OK) {
				WaterMarkDictionary.getInstance().updateLogicData(
						"placeOrCity",
							DataManager.getInstance().getLastChosenLocInfo().name);
				DataManager.getInstance()
						.requestRefresh();
				}
			isChoosingLocation = false;
        	break;
	        case 1007:
			if (resultCode == RESULT_OK) {
				DataManager.getInstance()
						.requestRefresh();
			}break;
	        default:
				super.onActivityResult(requestCode, resultCode, data);
		if (cameraModule != null) {
			cameraModule.onActivityResult(requestCode, resultCode, data);
		}
		break;
        }
    }
	
	public void onEmptyCallback(boolean isNeed){}
    
    /**
     * Saves the reviewed photo with its watermark. The guard ignores the tap while another save
     * runs or when storage cannot take a photo. The work is posted to the module's job thread and
     * waits there until changeToPreviewState2 opens the picture condition, so the photo is
     * complete before it is merged.
     */
    private void pressSaveButton2() {
		WatermarkDataManager.getInstance().getCurrentSid();
    	TimeCostRecorder.getInstance()
				.markStart("mark_data_time");
    	TimeCostRecorder.getInstance().markStart("total_save_time");
		TimeCostRecorder.getInstance().markStart("finish_switch_time");
		final long startTime = System.currentTimeMillis();
		FileLogger.debug(TAG, "pressSaveButton(), mIsSaving = " + isSaving);
		if (isSaving == false && StorageUtil.isSdcardCanTakePhoto(context)) {
			isSaving = true;
			WatermarkDataObserver.getInstance().clearStatusFields();
			FileLogger.info(TAG,
					"pressSaveButton(), current watermark sid = "
							+ WatermarkDataManager.getInstance()
									.getCurrentSid());
			// 打点上报
			DataReport
					.getInstance()
					.report(ReportInfo.createWithCurrentWatermarkInfo(3, 5));
			if (loadingDialog == null) {
				loadingDialog = ProgressDialog.show(
										this,
										null,
										context.getResources()
												.getString(
														com.tencent.mojime.R.string.share_save_wait),
										true, false);
			} else if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			// 在这里保存图片
			Runnable saveImageJob = new Runnable() {

				@Override
				public void run() {
					FileLogger
							.debug(TAG,
									"pressSaveButton(), wait photo ready, block current thread");
					((PhotoModule) cameraModule).getPictureCondition()
							.block();
					FileLogger
							.debug(TAG,
									"pressSaveButton(), photo is ready, current thread going on");
					try {
						// With no photo, 80009 only closes the loading dialog.
						if (photoImage == null) {
							FileLogger
									.debug(TAG,
											"pressSaveButton(), mPhotoImage is null");
							messageHandler
									.sendEmptyMessage(80009);
							isSaving = false;
						} else {
							FileLogger
									.debug(TAG,
											"mOKButton onClick in mPhotoImage.w="
													+ photoImage.getWidth()
													+ ";mPhotoImage.h="
													+ photoImage.getHeight());
							// Without a retouched preview, the plain reviewed photo is merged.
							if (previewBitmap == null) {
								previewBitmap = photoImage;
							}
							// With showTop true, mergeWatermarkedPicture itself sends 80009 for a
							// normal launch, so the dialog closes before the 80008 below opens the
							// share screen.
							savedPicturePath = mergeWatermarkedPicture(true); // 照片存储路径
								try {
									String path = ((PhotoModule) cameraModule)
											.getOriginPath();
									FileLogger
											.debug(TAG,
													"pressSaveButton(), origin pic with exif path = "
															+ path);
	        						// EXIF from the original capture file, plus the location and
	        						// the shutter altitude, goes into the saved file. The "beauty"
	        						// template writes face info, and other templates plain EXIF,
	        						// into both the saved file and the picked photo path. EXIF
	        						// errors are logged and do not stop the save.
	        						ExifUtil.copyExif(
											path,
											savedPicturePath,
												DataManager
														.getInstance()
														.getLocationInfo(),
											DataManager
                                                .getInstance().getShutButtonPressAltitude());
                                    if (WatermarkDataManager.getInstance().getTemplateId().equalsIgnoreCase("beauty")) {
	        					        ExifUtil.writeFaceInfoToExif(savedPicturePath);
	        					        ExifUtil.writeFaceInfoToExif(DataManager.getInstance().pickedPhotoPath);
									} else {
	        					        ExifUtil.writeExifInfo(savedPicturePath);
	        					        ExifUtil.writeExifInfo(DataManager.getInstance().pickedPhotoPath);
	        				     	}
	        				     } catch (Exception e) {
	        					    e.printStackTrace();
	        					    FileLogger.error(TAG, "save photo got exception when copyExif", e);
	        				     }
								TimeCostRecorder
										.getInstance()
										.markEnd("store_data_time");
								MemoryCacheManager.getInstance()
										.forceGc();
							// The temporary capture file is deleted and the picked path reset, so
							// a later camera shot does not write EXIF into an earlier gallery
							// file.
							deleteSavedTempPicture();
							DataManager.getInstance().pickedPhotoPath = "";
							isSaving = false;
							FileLogger
									.debug(TAG,
											"mOKButton onClick in after cons Bitmap file savepicturepath="
													+ savedPicturePath);
							if (TextUtils.isEmpty(savedPicturePath)) {
								messageHandler
										.sendEmptyMessage(80007);
								FileLogger
										.debug(TAG,
												"mOKButton onClick in SAVE_FAILED");
							} else {
								FileLogger
										.debug(TAG,
												"mOKButton onClick in SAVE_SUCCESS");
								final long endTime = System
										.currentTimeMillis();
								FileLogger
										.debug(TAG,
												"observe time cost  [Save] End time: "
														+ String.valueOf(endTime));
								FileLogger
										.debug(TAG,
												"observe time cost  [Save] time: "
														+ String.valueOf(endTime
																- startTime));
								// Removing pending messages first leaves at most one result
								// message of that code in the queue.
								if (galleryApp.isLoadFromThirdApp()) {
									messageHandler
											.removeMessages(80013);
									Message msg = messageHandler
											.obtainMessage(80013);
									Bundle data = new Bundle();
									data.putString(
											"saving_path_for_third_app", savedPicturePath);
									msg.setData(data);
									msg.sendToTarget();
								} else {																	
									messageHandler
											.removeMessages(80008);
									Message msg = messageHandler.obtainMessage(80008);
									Bundle data = new Bundle();
									data.putString(
											"saving_path_for_third_app",
											savedPicturePath);
									msg.setData(data);
									msg.sendToTarget();
								}
							}
						}
					} catch (OutOfMemoryError e) {
						// Out-of-memory errors report 80014 and delete any file already written.
						messageHandler.sendEmptyMessage(80014);
						deleteFileIfExists(savedPicturePath);
						savedPicturePath = null;
					} catch (Exception e) {
						if (!(e instanceof InterruptedException)) { // InterruptedException 不提示错误
							messageHandler.sendEmptyMessage(80015);
						}
						deleteFileIfExists(savedPicturePath);
						savedPicturePath = null;
					} finally {
						// The guard is cleared here as well, so every exit path releases it.
						isSaving = false;
						TimeCostRecorder.getInstance()
								.markEnd("total_save_time");
					}
				}
			};
			((PhotoModule) cameraModule).postJob(saveImageJob);
		}
	}
    
	/**
	 * Deletes the module's temporary original capture file and clears its path, so a second call
	 * does nothing.
	 */
	private void deleteSavedTempPicture() {
		if (cameraModule != null) {
			String path = ((PhotoModule) cameraModule).getOriginPath();
			if (path != null) {
				File f = new File(path);
				if (f != null && f.exists()) {
					f.delete();
				}
				((PhotoModule) cameraModule).setOriginPath((String) null);
			}
		}
	}

	public static final int RESULT_CAMERA_UNAVAILABLE = 0x66;

	private int displayOrientation = 0;

    /**
     * Called from onDestroy. Makes sure GlobalConfig has a context, marks the launch as not from a
     * calling app and resets the launch mode to "1".
     */
    private void initLaunchState() {

        if(GlobalConfig.getContext() == null){
            GlobalConfig.setContext(this);
        }

        galleryApp.setLoadFromThirdApp(false);
        DataReport.getInstance().setLaunchMode("1");
    }

    /**
     * True only while the activity is in front and shooting.
     */
    public boolean isPhotoModeActive() {
        return isResumed && (cameraMode == 0);
    }

    public boolean isSceneModeActive() {
        return cameraMode == 1;
    }

    /**
     * Stores the altitude at the shutter press: the last updated value while the altitude timer
     * runs, and the current value otherwise. The save jobs pass it to ExifUtil.copyExif.
     */
    protected void saveShutterAltitude() {
        if (WatermarkDataObserver.getInstance().isAltitudeTimerRunning()) {
            Log.d("Altitude",
                    "Altitude Timmer Running / saveAltitude() = " + DataManager.getInstance().getLastUpdatedAltitude2());
            DataManager.getInstance()
                    .setShutButtonPressAltitude(DataManager.getInstance().getLastUpdatedAltitude2().doubleValue());
        } else {
            Log.d("Altitude",
                    "Altitude Timmer Not Running / saveAltitude() = " + DataManager.getInstance().getCurrentAltitude2());
            DataManager.getInstance()
                    .setShutButtonPressAltitude(DataManager.getInstance().getCurrentAltitude2().doubleValue());
        }
    }

    /**
     * Reports codes 101 and 102, with a toast for 102, then sets the result and finishes. A null
     * data intent is replaced by the launching intent, which goes back to the caller.
     */
    public void finishWithResult(int res, Intent data) {

        if (data == null) {
            data = this.getIntent();
        }

        switch (res) {
        case 101:
            DataReport.getInstance().report(ReportInfo.create(10, 43));
            break;

        case 102:
            DataReport.getInstance().report(ReportInfo.create(10, 43));
            Toast.makeText(context, R.string.error_camera_unavailable, Toast.LENGTH_SHORT).show();
            Log.e("CameraMainActivity ",
                    "CameraMainActivity \ufffd\ufffd\u544a\ufffd\u54c4\ufffd\ufffd\ufffd\ufffd\u3125\u3051\u7490\ufffd");
            break;

        default:
            break;
        }

        setResult(res, data);
        finish();
    }

    private void hideSavingState() {
        Date now = new Date();
        showTopBarTip(TimeFormats.DEFAULT_FORMAT.format(now), false, false, View.GONE);
    }

    /**
     * Shows the tip at once and replaces it with the refresh prompt two seconds later; without the
     * tip view nothing happens.
     */
    private void showTipForDelay(String lastTipPath) {
        showTopBarTip(lastTipPath, false, false, View.VISIBLE);
        if (cameraSwitchView != null) {
            cameraSwitchView.postDelayed(new Runnable() {
                public void run() {
                    showWelcomeTip();
                }
            }, 2000);
        }
    }

    /**
     * The refresh prompt shows the refresh icon and makes the tip tappable; a tap forces a
     * refresh.
     */
    private void showWelcomeTip() {
        showTopBarTip(refreshTip, true, true, View.VISIBLE);
        if (cameraSwitchView != null) {
            cameraSwitchView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    refreshTipState(true);
                }
            });
        }
    }

    private void showRefreshingTip() {
        showTopBarTip(refreshingTip, false, true, View.VISIBLE);
    }

    /**
     * Draws the text and an icon into one bitmap and shows it in the tip view. With no reserved
     * top space the text is white and the icon depends on showRefreshIcon. In landscape the view's
     * layout size is the image size swapped, so a 200 by 40 image gets a slot 40 wide and 200
     * high.
     */
    private void showTopBarTip(String tip, boolean showRefreshIcon, boolean hasClick, int vis) {
        if (cameraSwitchView != null) {
            int tipColor = Color.BLACK;
            float tipSize = getResources().getDimension(R.dimen.top_bar_tip_size);

            Bitmap iconImage = null;
            if (mode <= 0) {
                if (showRefreshIcon) {
                    iconImage = BitmapFactory.decodeResource(getResources(), R.drawable.refresh);
                } else {
                    iconImage = BitmapFactory.decodeResource(getResources(), R.drawable.refresh_tips_bg);
                }
                tipColor = Color.WHITE;
            } else {
                iconImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_refresh_tips);
            }
            Bitmap tipImage = BitmapWatermark.createMultiLineTextBitmap(tip, iconImage, true, (int) tipSize, tipColor);


            cameraSwitchView.setImageBitmap(tipImage);
            if (mode <= 0) {
                if (lastOrientation % 180 == 90) {
                    if (cameraSwitchView.getDrawable() != null) {
                        int w = cameraSwitchView.getDrawable().getIntrinsicWidth();
                        int h = cameraSwitchView.getDrawable().getIntrinsicHeight();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cameraSwitchView.getLayoutParams();
                        layoutParams.height = w;
                        layoutParams.width = h;
                        cameraSwitchView.setLayoutParams(layoutParams);
                    }
                }else{
                    if (cameraSwitchView.getDrawable() != null) {
                        int w = cameraSwitchView.getDrawable().getIntrinsicWidth();
                        int h = cameraSwitchView.getDrawable().getIntrinsicHeight();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cameraSwitchView.getLayoutParams();
                        layoutParams.height = h;
                        layoutParams.width = w;
                        cameraSwitchView.setLayoutParams(layoutParams);
                    }
                }
            }
            cameraSwitchView.requestLayout();

            cameraSwitchView.setVisibility(vis);
        }
    }

    /**
     * Starts a location refresh when forced, or when the last refresh time is -1 or at least
     * thirty minutes (1,800,000 ms) old. A refresh 31 minutes ago triggers a new one; one 10
     * minutes ago triggers nothing and leaves the tip unchanged.
     */
    private void refreshTipState(boolean loading) {

        if (loading) {
            showRefreshingTip();
            DataManager.getInstance().getLocationFetched();
            DataManager.getInstance().refreshLocationHistory();
        } else {
            long lastReFreshTime = DataManager.getInstance().getLastRefreshTime();
            if (lastReFreshTime == -1
                    || lastReFreshTime <= (System.currentTimeMillis() - 1000 * 60 * 30)) {
                showRefreshingTip();
                DataManager.getInstance().getLocationFetched();
                DataManager.getInstance().refreshLocationHistory();
            }
        }


    }


    /**
     * Opens a chooser for apps that return an image through ACTION_GET_CONTENT; the result comes
     * back under req.
     */
    private void gotoSelectLocalPhotoActivity(int req) {
        Log.d("CameraMainActivity",
                "CameraMainActivity gotoSelectLocalPhotoActivity requestCode=" + req);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, getResources().getString(
                        R.string.choose_picture)), req);
    }

    /**
     * Does nothing for empty paths or missing files.
     */
    private void deleteFileIfExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if ((f != null) && f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Shows or hides the top bar, keeping its space when it is hidden.
     */
    private void setBottomBarVisible(boolean v) {
        if (topBar != null) {
            topBar.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * Share version of the save. It clears the stored image, then on the module's job thread waits
     * for the photo and merges it with showTop false, so mergeWatermarkedPicture posts 80010 to
     * share it. EXIF is copied as in the save. DataManager's load condition is closed during the
     * merge and reopened in finally. Every failure reports 80007.
     */
    private void pressShareButton2(){
        WatermarkDataManager.getInstance().clearImage();
        if (isSaving || !StorageUtil.isSdcardCanTakePhoto(context)) {
            return;
        }
        isSaving = true;
        WatermarkDataObserver.getInstance().clearStatusFields();
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(this, null,
                    "\u74ba\u5ba0\u6d46\u6d93\ufffd\u951b\ufffd\u7487\u98ce\ufffd\ufffd\ufffd\ufffd\ufffd...", true, false);
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Waits for the captured photo, then merges the watermark and saves the result
        Runnable task = new Runnable() {

                @Override
                public void run() {
                    FileLogger.debug(TAG, "pressShareButton(), wait photo ready, block current thread");
                    ((PhotoModule) cameraModule).getPictureCondition().block();
                    FileLogger.debug(TAG,
                            "pressShareButton(), photo is ready, current thread going on");
                    try {
                        FileLogger.debug(TAG, "PreviewPhotoActivity mOKButton onClick in ");
                        if (photoImage == null) {
                            FileLogger.debug(TAG, "pressShareButton(), mPhotoImage is null");
                            messageHandler.sendEmptyMessage(80009);
                            isSaving = false;
                            // This return still runs the finally block below, which reopens the
                            // load condition.
                            return;
                        }
                        FileLogger.debug(TAG, "mOKButton onClick in mPhotoImage.w="
                                + photoImage.getWidth() + ";mPhotoImage.h="
                                + photoImage.getHeight());

                        DataManager.getInstance().getLoadCondition().close();

                        // 将画后的图片存入磁盘
                        sharedPicturePath = mergeWatermarkedPicture(false);


                        try {
                            String originPath = ((PhotoModule) cameraModule).getOriginPath();
                            FileLogger.debug(TAG, "pressShareButton(), origin pic with exif path = "+originPath);
                            ExifUtil.copyExif(originPath, sharedPicturePath, DataManager.getInstance().getLocationInfo(), DataManager.getInstance().getShutButtonPressAltitude());
                            if( WatermarkDataManager.getInstance().getTemplateId().equalsIgnoreCase("beauty")){
                                ExifUtil.writeFaceInfoToExif(sharedPicturePath);
                                ExifUtil.writeFaceInfoToExif(DataManager.getInstance().pickedPhotoPath);
                            }else{
                                ExifUtil.writeExifInfo(sharedPicturePath);
                                ExifUtil.writeExifInfo(DataManager.getInstance().pickedPhotoPath);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            FileLogger.error(TAG, "save photo got exception when copyExif",e);

                        }


                        TimeCostRecorder.getInstance().markEnd("store_data_time");
                        MemoryCacheManager.getInstance().forceGc();

                        deleteSavedTempPicture();

                        isSaving = false;

                        FileLogger.debug(TAG,
                                "mOKButton onClick in after cons Bitmap file savepicturepath="
                                        + sharedPicturePath);

                        if (TextUtils.isEmpty(sharedPicturePath)) {
                            messageHandler.sendEmptyMessage(80007);
                            FileLogger.debug(TAG, "mOKButton onClick in SAVE_FAILED");
                        } else {
                            FileLogger.debug(TAG, "mOKButton onClick in SAVE_SUCCESS");
                        }
                    } catch (OutOfMemoryError e) {
                        messageHandler.sendEmptyMessage(80007);
                        deleteFileIfExists(sharedPicturePath);
                        sharedPicturePath = null;

                    } catch (Exception e) {
                        if (!(e instanceof InterruptedException)) {
                            messageHandler.sendEmptyMessage(80007);
                        }
                        deleteFileIfExists(sharedPicturePath);
                        sharedPicturePath = null;

                    } finally {
                        isSaving = false;
                        DataManager.getInstance().getLoadCondition().open();
                    }
                }
            };

        ((PhotoModule) cameraModule).postJob(task);

    }


    /**
     * Draws the watermark into a transparent portrait-shaped layer, the short side of
     * previewBitmap by its long side, and turns the layer to the photo's shape. It draws the layer
     * over an RGB_565 copy of the photo and stores the result under a name built from the current
     * time. For a normal launch it posts 80009 after a save, or 80010 with the path after a share.
     * Returns null when storing fails.
     */
    private String mergeWatermarkedPicture(boolean showTop){
        int w = previewBitmap.getWidth();
        int h = previewBitmap.getHeight();
        Bitmap bitmap2 = Bitmap.createBitmap(Math.min(previewBitmap.getWidth(), previewBitmap.getHeight()), Math.max(previewBitmap.getWidth(), previewBitmap.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas cc = new Canvas();
        cc.setBitmap(bitmap2);
        String path;
        int shotOrientation = WatermarkShow.getInstance().mShotOrientate;
        // Rotation of the watermark layer: 0 none, 1 by -90 degrees, 2 by 90 degrees
        int degree = 0;
        // A portrait photo needs no turn. For a 1280 by 960 photo, the 960 by 1280 layer turns -90
        // when the shot orientation is 90 and +90 otherwise, becoming 1280 by 960.
        if(h > w){
            degree = 0;
        }else{
            if(WatermarkShow.getInstance().mShotOrientate==90) {
                degree = 1;
            }else{
                degree = 2;
            }
        }

        // The pattern's colons and space become underscores, giving a name shaped like
        // yyyy_MM_dd_kk_mm_ss that is usable as a file name.
        path = DateFormat.format("yyyy:MM:dd kk:mm:ss", System.currentTimeMillis()).toString().replace(":", "_")
                .replace(" ", "_");
        Storage.generateFilepath(path);

        WatermarkShow.getInstance().drawWatermark(cc, clearPaint, shotOrientation);

        Bitmap localBitmap2 = bitmap2;
        if(degree == 1) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            localBitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
        }else if(degree == 2){
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            localBitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
        }

        TimeCostRecorder.getInstance().markEnd("mark_data_time");
        TimeCostRecorder.getInstance().markStart("cover_data_time");
        Bitmap localBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas();
        localCanvas.setBitmap(localBitmap);
        localCanvas.drawBitmap(previewBitmap, 0, 0, null);
        localCanvas.drawBitmap(localBitmap2, 0, 0, null);
        TimeCostRecorder.getInstance().markEnd("cover_data_time");
        TimeCostRecorder.getInstance().markStart("store_data_time");

        if ((localBitmap2 != null) && !localBitmap2.isRecycled()) {
            FileLogger.debug(TAG, "[mergeAndSaveWmpic] recycle WaterBase_Bitmap2");
            localBitmap2.recycle();
        }
        MemoryCacheManager.getInstance().forceGc();

        Bitmap previewLocalBitmap = localBitmap;

        // A device held in landscape at save time turns the final image by -90 degrees, and the
        // unturned copy is recycled.
        if(orientation == 90){
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            previewLocalBitmap = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.getWidth(), localBitmap.getHeight(), matrix, true);
            if ((localBitmap != null) && !localBitmap.isRecycled()) {
                localBitmap.recycle();
            }
        }

        String savePicturePath = storeImage(previewLocalBitmap, null, path, null, previewLocalBitmap.getWidth(), previewLocalBitmap.getHeight(), 0);
        if ((previewLocalBitmap != null) && !previewLocalBitmap.isRecycled()) {
            previewLocalBitmap.recycle();
        }

        if (!galleryApp.isLoadFromThirdApp()) {

            if(showTop){
                messageHandler.sendEmptyMessage(80009);
            }else{
                Bundle data = new Bundle();
                data.putString("path", savePicturePath);

                Message msg = new Message();
                msg.what = 80010;
                msg.setData(data);
                messageHandler.sendMessage(msg);
            }
        }

        MemoryCacheManager.getInstance().forceGc();
        return savePicturePath;
    }

    /**
     * Creates a media store entry when no Uri is given, writes the bitmap through
     * Storage.updateImage and broadcasts the new picture on success. The file path is returned
     * only when both the write and the Uri succeeded; otherwise the result is null.
     */
    private String storeImage(Bitmap bitmap, Uri photoUri, String name,Location location, int width, int height, int orientation) {

        if (photoUri == null) {
            Log.d(TAG,"[storeImage] storeImage url is null");
            photoUri = Storage.newImage(getContentResolver(), name, System.currentTimeMillis(), bitmap.getWidth(), bitmap.getHeight());
        }

        boolean readyStoreImage = Storage.updateImage(getContentResolver(), photoUri, name,location,orientation, null, bitmap, width, height);
        if (readyStoreImage) {
            Util.broadcastNewPicture(this, photoUri);
        }

        Log.d(TAG,"[storeImage] storeImage ok="+readyStoreImage);

        String savePicturePath = null;
        if (readyStoreImage && (photoUri != null)) {
            savePicturePath = Storage.generateFilepath(name);

            Log.d(TAG,"[storeImage] storeImage path=" + savePicturePath);
        }

        return savePicturePath;

    }


    /**
     * Reports "1" when the switch button is hidden, "0" for the front camera, "1" for the back
     * camera, and "-1" without a module or on any error.
     */
    private void reportCameraFacing() {
        try {
            if ((cameraSwitch.getVisibility() == View.GONE) || (cameraSwitch.getVisibility() == View.INVISIBLE)) {
                DataReport.getInstance().setCamera("1");
            }
            else {
                if (cameraModule == null) {
                    DataReport.getInstance().setCamera("-1");
                }
                else {
                    if (((PhotoModule) cameraModule).isFrontCamera()) {
                        DataReport.getInstance().setCamera("0");
                    }
                    else {
                        DataReport.getInstance().setCamera("1");
                    }
                }
            }
        } catch (Exception e) {
            DataReport.getInstance().setCamera("-1");
            e.printStackTrace();
        }
    }


    /**
     * Sets the static cameraMode and shows the filter button only in review mode 1.
     */
    private void applyRotation(int cameraMode2) {

        CameraActivity.this.cameraMode = cameraMode2;

        if (cameraMode == 1) {
            filterButton.setVisibility(View.VISIBLE);
        } else {
            filterButton.setVisibility(View.GONE);
        }
    }

    private void restoreRinger() {

        AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        restoreRingerMode(am);

    }

    /**
     * Silences the ringer only when the silent setting is 1.
     */
    private void silenceRingerIfNeeded() {

        if (GlobalConfig.getSilentCode() == 1) {
            AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            muteRinger(am);
        }

    }

    protected void restoreRingerMode(AudioManager am) {
        // -1 means no ringer mode was saved, and then the ringer is left untouched. The saved
        // value is cleared once applied, so calling this again changes nothing.
        if (savedRingerMode != -1){
            am.setRingerMode(savedRingerMode);
            savedRingerMode = -1;
        }
    }

    /**
     * The previous mode is saved only when the ringer is not already silent, so restoreRingerMode
     * leaves a phone that was silent beforehand untouched.
     */
    protected void muteRinger(AudioManager am) {
        int currentRingerMode = am.getRingerMode();
        if (currentRingerMode != AudioManager.RINGER_MODE_SILENT) {
            savedRingerMode = currentRingerMode;
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    /**
     * A normal launch hides the back button and gives the settings button a plain image. A
     * calling-app launch shows the back button, whose tap sends a back key-down event through
     * onKeyDown's exit handling. Exceptions are printed and ignored.
     */
    private void updateBackButton() {
        try {
            if (!galleryApp.isLoadFromThirdApp()) {

                if (leftButton != null) {
                    leftButton.setVisibility(View.GONE);

                    mSettingButton.setBackgroundDrawable(null);
                    mSettingButton.setImageResource(R.drawable.setting_normal_without_bg);
                }

            } else {

                leftButton = (RotateImageView) findViewById(R.id.back_button);

                if(CameraActivity.mode > 0) {
                    leftButton.setBackgroundDrawable(null);
                }
                leftButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                });
                leftButton.setVisibility(View.VISIBLE);

                mSettingButton.setBackgroundResource(R.drawable.right_btn_bg);
                mSettingButton.setImageResource(R.drawable.setting_normal_without_bg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static final int EVENT_80009 = 80009;

    private ImageView guideOkButton;
    private View guidePage4;
    private SytlizedFontCheckBox agreementCheckBox;

    /**
     * Inflates the full first-run guide: four animated pages with a dot indicator, and an
     * agreement checkbox that enables the OK button. OK runs finishFirstRunSetup and, on the down
     * strategy, the system camera. The agreement text and both link texts are empty, so indexOf
     * returns 0 and both link spans cover the empty range from 0 to 0. The checkbox is then
     * checked at once, which enables OK.
     */
    private void showFirstRunGuide()
    {
        Log.d("First Run", "True");
        guidePageStub.setLayoutResource(R.layout.guide_page_content);
        guidePageStub.inflate();
        contentContainer = (FrameLayout) findViewById(R.id.guide_page_content);
        findViewById(R.id.guide_pages).setVisibility(View.VISIBLE);
        animationViewPager = (AnimationViewPager) findViewById(R.id.guide_view_pager);
        agreementCheckBox = (SytlizedFontCheckBox) findViewById(R.id.guide_agreement);
        guideOkButton = (ImageView) findViewById(R.id.guide_ok_button);

        guidePage4 = findViewById(R.id.guide_page4);
        AnimationPageAdapter animationPageAdapter = new AnimationPageAdapter(context);
        animationPageAdapter.pages.add(new AnimationPageSwipe(context));
        animationPageAdapter.pages.add(new AnimationPageClick(context));
        animationPageAdapter.pages.add(new AnimationPageMove(context));
        animationPageAdapter.pages.add(new AnimationPagePeople(context));
        animationPageAdapter.pages.get(0).stopAnimation();
        animationPageAdapter.pages.get(0).startAnimationDelayed(1000);

        animationViewPager.setAdapter(animationPageAdapter);
        agreementCheckBox.setCheckDrawable(R.drawable.btn_guide_checkbox);
        agreementCheckBox.setInitialChecked(false);

        String strAgreement = "";
        String url1 = "";
        String url2 = "";
        int indexFirstLink = strAgreement.indexOf(url1);
        int indexSecondLink = strAgreement.indexOf(url2);

        SpannableString spannableString = new SpannableString(strAgreement);

        ColorStateList csl_001 = ColorStateList.valueOf(0xFF1A1A1A);
        ColorStateList csl_002 = ColorStateList.valueOf(0xFF4DD963);
        int textSize = (int) context.getResources().getDimension(R.dimen.welcome_agreement_fontsize);

        spannableString.setSpan(new TextAppearanceSpan("sans", Typeface.NORMAL, textSize, csl_001,
                csl_002), 0, strAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new URLSpan(""), indexFirstLink, indexFirstLink + url1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new URLSpan(""), indexSecondLink, indexSecondLink + url2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementCheckBox.setText(spannableString);
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreementCheckBox.setOnCheckChangedListener(new SytlizedFontCheckBox.OnCheckChangedListener() {

            @Override
            public void onCheckChanged(SytlizedFontCheckBox checkBox, boolean checked)
            {
                guideOkButton.setEnabled(checked);
            }
        });
        agreementCheckBox.setCheckState(true);

        guideOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finishFirstRunSetup();
                if (isDownStrategy)
                {
                    launchSystemCamera();
                }
            }
        });

        pageIndicator = (CirclePageIndicator) findViewById(R.id.guide_page_indicator);
        pageIndicator.setViewPager(animationViewPager);
        pageIndicator.setOnPageChangeListener(new ZebraViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {
            }

            @Override
            public void onPageSelected(int i)
            {
                // On the last page the indicator hides and the fourth page comes to the front;
                // moving back to an earlier page shows the indicator again.
                if (i == (animationViewPager.getAdapter().getCount() - 1))
                {
                    pageIndicator.setVisibility(View.GONE);
                    guidePage4.bringToFront();
                }
                else if (View.GONE == pageIndicator.getVisibility())
                {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }
        });
    }

    /**
     * Short guide for upgrading users: only the final page, with the same OK handling as the full
     * guide.
     */
    private void showUpgradeGuide()
    {
        Log.d("First Run", "True");
        guidePageStub.setLayoutResource(R.layout.guide_page_content_upgrade_user);
        guidePageStub.inflate();
        contentContainer = (FrameLayout) findViewById(R.id.guide_page_content);
        guideOkButton = (ImageView) findViewById(R.id.guide_ok_button);

        guidePage4 = findViewById(R.id.guide_page4);
        guidePage4.bringToFront();

        guideOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finishFirstRunSetup();
                if (isDownStrategy)
                {
                    launchSystemCamera();
                }
            }
        });
    }

    /**
     * Only runs the update check, with timing logs around it.
     */
    private void dealNotificationAndCheckUpdate()
    {
        long tc1 = System.currentTimeMillis();
        FileLogger.debug(TAG, "dealNotificationAndCheckUpdate 1 Time cost:"
                + (System.currentTimeMillis() - tc1));
        long tc2 = System.currentTimeMillis();
        checkForUpdate();
        FileLogger.debug(TAG, "dealNotificationAndCheckUpdate 2 Time cost:"
                + (System.currentTimeMillis() - tc2));
    }

    /**
     * Only the MAIN and still-image camera actions clear the calling-app flag; any other action
     * leaves it as it is.
     */
    private void checkLaunchByThirdApp(Intent intent)
    {
        FileLogger.debug(TAG, "[checkLaunchByThirdApp] + Begin");

        String action = intent.getAction();
        if (Intent.ACTION_MAIN.equals(action) || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action)
                || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action))
        {
            if (null != galleryApp)
            {
                galleryApp.setLoadFromThirdApp(false);
            }
            DataReport.getInstance().setLaunchMode("1");
        }

        FileLogger.debug(TAG, "[checkLaunchByThirdApp] + End");
    }

    /**
     * Reads watermark choices from two places: a data uri with the query parameters ret,
     * categoryId and wmId, and push extras under "notification_request". The uri and push mode 0
     * update categoryId and savedWmSid, and applyWatermark decides whether a downloaded watermark
     * is shown now. Push mode 1 opens a scene element. Push request 2 selects the anniversary
     * watermark and turns off the anniversary check.
     */
    private void checkLaunchByIntent(Intent intent, boolean applyWatermark)
    {
        checkLaunchByThirdApp(intent);

        Uri uri = intent.getData();
        if (null != uri)
        {
            String schema = uri.getScheme();
            String host = uri.getHost();
            FileLogger.debug(TAG, "[checkLaunchByIntent] schema = " + schema + ", host = " + host);

            try
            {
                Set<String> paramSet = UriUtils.getQueryParameterNames(uri);
                Iterator<String> iter = paramSet.iterator();
                while (iter.hasNext())
                {
                    String param = iter.next();
                    String value = uri.getQueryParameter(param);

                    FileLogger.debug(TAG, "[checkLaunchByIntent] param = " + param + ", value = "
                            + value);
                }

                // The data uri must carry a numeric ret. parseInt throws NumberFormatException on
                // a missing or non-numeric value, which the catch below logs. The watermark
                // parameters are used only when ret is 0.
                int ret = Integer.parseInt(uri.getQueryParameter("ret"));
                if (0 == ret)
                {

                    categoryId = uri.getQueryParameter("categoryId");
                    savedWmSid = uri.getQueryParameter("wmId");
                    if (!TextUtils.isEmpty(savedWmSid) && !TextUtils.isEmpty(categoryId))
                    {
                        checkWatermarkIntent(categoryId, savedWmSid, applyWatermark);
                    }
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }

        // Extras are read from getIntent(), which onNewIntent has already replaced with the new
        // intent before calling here.
        Bundle bundle = getIntent().getExtras();
        if ((null != bundle) && bundle.containsKey("notification_request"))
        {
            int requestCode = bundle.getInt("notification_request", 0);
            int mode = bundle.getInt("mode", -1);
            String sid = bundle.getString("wmId");
            // The push's template id is looked up from its watermark id.
            String tid = DataManager.getInstance().getTidBySid(sid);
            String sceneId = bundle.getString("sceneId");
            String keyname = bundle
                    .getString("keyname");

            FileLogger.debug(TAG, "[checkLaunchByIntent] from push, requestCode = " + requestCode);

            FileLogger.debug(TAG, "[checkLaunchByIntent] from push, mode = " + mode);
            FileLogger.debug(TAG, "[checkLaunchByIntent] from push, sid = " + sid);
            FileLogger.debug(TAG, "[checkLaunchByIntent] from push, tid = " + tid);
            FileLogger.debug(TAG, "[checkLaunchByIntent] from push, sceneId = " + sceneId);
            FileLogger.debug(TAG, "[checkLaunchByIntent] from push, keyname = " + keyname);

            switch (requestCode)
            {
                case 1:
                    switch (mode)
                    {
                        case 0:
                            categoryId = tid;
                            savedWmSid = sid;
                            if (!TextUtils.isEmpty(savedWmSid) && !TextUtils.isEmpty(categoryId))
                            {
                                checkWatermarkIntent(categoryId, savedWmSid, applyWatermark);
                            }
                            break;
                        case 1:
                            checkWatermarkSceneIntent(sid, keyname, sceneId);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    WatermarkDataManager.getInstance().initWatermarkData("time", "memorialDay");
                    DataManager.getInstance().setCheckAnniversary(false);
                    break;
                default:
                    break;
            }
            // Every push launch sets launch mode "2" and is reported.
            DataReport.getInstance().setLaunchMode("2");

            ReportInfo ri = ReportInfo.create(5, 70);
            DataReport.getInstance().report(ri);
        }
    }

    /**
     * Applies the watermark only when it is downloaded locally and the caller asked for it to be
     * applied; the image is reset first.
     */
    private void checkWatermarkIntent(final String tid, final String sid,
            boolean applyWatermark)
    {
        boolean isWatermarkDownloaded = DataManager.getInstance().hasWatermarkItem(sid);

        FileLogger.debug(TAG, "[checkWatermarkIntent] isWatermarkDownloaded = "
                + isWatermarkDownloaded);

        if (isWatermarkDownloaded && applyWatermark)
        {
            // 先清
            WatermarkDataManager.getInstance().resetImage();
            WatermarkDataManager.getInstance().initWatermarkData(tid, sid);
        }
    }

    /**
     * For a downloaded watermark, a new thread waits until DataManager finishes init, selects the
     * watermark and then waits until its views are built. It finds the first direct child of the
     * root element, image or text, whose key name equals keyname, and clicks it in WatermarkShow.
     * Nested elements are not searched, and the click receives null when nothing matched.
     */
    private void checkWatermarkSceneIntent(final String sid, final String keyname,
            final String sceneId)
    {
        boolean isSceneExist = DataManager.getInstance().hasWatermarkItem(sid);

        FileLogger.debug(TAG, "[checkWatermarkSceneIntent] isWatermarkDownloaded = "
                + isSceneExist);

        if (isSceneExist)
        {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    FileLogger.debug(TAG, "[checkWatermarkSceneIntent] + Begin");

                    FileLogger
                            .debug(TAG,
                                    "[checkWatermarkSceneIntent] block current thread wait for data init, thread = "
                                            + this);

                    DataManager.getInstance().getInitLocker().block();

                    FileLogger
                            .debug(TAG,
                                    "[checkWatermarkSceneIntent] current thread was unblocked after data inited, thread = "
                                            + this);

                    String tid = DataManager.getInstance().getTidBySid(sid);
                    FileLogger.debug(TAG, "[checkWatermarkSceneIntent] got scene push, tid = "
                            + tid + ", sid = " + sid + ", keyname = " + keyname + ", sceneId = "
                            + sceneId);

                    if (!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(sid)
                            && !TextUtils.isEmpty(keyname))
                    {
                        MemoryCacheManager.getInstance().setCacheKey(sid);
                        WatermarkDataManager.getInstance().initWatermarkData(tid, sid);

                        FileLogger
                                .debug(TAG,
                                        "[checkWatermarkSceneIntent] block thread because view not init");

                        MemoryCacheManager.getInstance().getCondition().block();

                        FileLogger
                                .debug(TAG, "[checkWatermarkSceneIntent] thread opened because view inited");

                        WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache()
                                .getDom(sid);

                        FileLogger.debug(TAG, "[checkWatermarkSceneIntent] tid = " + tid
                                + ", sid = " + sid + ", keyname = " + keyname + ", data = "
                                + data + ", tryCount = 0");

                        if (null != data)
                        {
                            FrameElement rootElement = data.rootElement;
                            FileLogger.debug(TAG,
                                    "[checkWatermarkSceneIntent] WM dom rootElement = "
                                            + rootElement);

                            if (null != rootElement)
                            {
                                List<WaterMarkNode> children = rootElement.getChildren();
                                Iterator<WaterMarkNode> iter = children.iterator();
                                KeyClickInfo tag = null;
                                while (iter.hasNext())
                                {
                                    WaterMarkNode node = iter.next();

                                    FileLogger.debug(TAG,
                                            "[checkWatermarkSceneIntent] element = " + node);

                                    if (node instanceof ImageElement)
                                    {
                                        ImageElement imageElement = (ImageElement) node;
                                        FileLogger.debug(TAG,
                                                "[checkWatermarkSceneIntent] imageElement = "
                                                        + imageElement);

                                        if (keyname.equals(imageElement.keyname))
                                        {
                                            tag = imageElement.data;
                                            FileLogger
                                                    .debug(TAG,
                                                            "[checkWatermarkSceneIntent] tid = "
                                                                    + tid
                                                                    + ", sid = "
                                                                    + sid
                                                                    + ", keyname = "
                                                                    + keyname
                                                                    + ", found image match, tag = "
                                                                    + tag);
                                            break;
                                        }
                                    }
                                    else if (node instanceof TextElement)
                                    {
                                        TextElement textElement = (TextElement) node;
                                        if (keyname.equals(textElement.keyName))
                                        {
                                            tag = textElement.textHolder;
                                            FileLogger
                                                    .debug(TAG,
                                                            "[checkWatermarkSceneIntent] tid = "
                                                                    + tid
                                                                    + ", sid = "
                                                                    + sid
                                                                    + ", keyname = "
                                                                    + keyname
                                                                    + ", found text match, tag = "
                                                                    + tag);
                                            break;
                                        }
                                    }
                                }

                                FileLogger.debug(TAG, "[checkWatermarkSceneIntent] tag = " + tag);
                                WatermarkShow.getInstance().handleClick(tag);
                            }
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Only logs the previous and current focus ids in debug mode; no activity is started.
     */
    private void gotoGalleryActivity(Bundle bundle)
    {
        FileLogger.debug(TAG, "[gotoGalleryActivity] + Begin");

        System.currentTimeMillis();

        if (com.tencent.zebra.util.Util.LOG_DEBUG_MODE)
        {
            FileLogger.debug(TAG, "[gotoGalleryActivity] previous FocusTid = "
                    + WatermarkDataManager.getInstance().getPreviousFocusTid());
            FileLogger.debug(TAG, "[gotoGalleryActivity] previous FocusSid = "
                    + WatermarkDataManager.getInstance().getResourceDir());
            FileLogger.debug(TAG, "[gotoGalleryActivity] current FocusTid = "
                    + WatermarkDataManager.getInstance().getTemplateId());
            FileLogger.debug(TAG, "[gotoGalleryActivity] current FocusSid = "
                    + WatermarkDataManager.getInstance().getCurrentSid());
        }

        FileLogger.debug(TAG, "[gotoGalleryActivity] + Begin");
    }

    /**
     * Asks the server for update information; the callback acts only on impression id 0 with the
     * feature enabled. On first use it seeds the reminded version with the installed version code
     * and the current time. It then reminds when the server version is higher than the reminded
     * one, or when the last reminder is more than seven days (604,800,000 ms) old. With installed
     * version 30, a server version of 31 triggers a reminder, while 30 triggers one only after a
     * week. The server version text must be numeric, or Integer.valueOf throws
     * NumberFormatException.
     */
    public void checkForUpdate()
    {
        try
        {
            DataManager.getInstance().checkAppUpdate(
                    com.tencent.zebra.util.Util.generateUpdateAppParams(CameraActivity.this), new LoadCallback() {

                        @Override
                        public void onError(Exception e)
                        {

                        }

                        @Override
                        public void onLoaded(Impression impression)
                        {
                            if (null == impression || 0 != impression.getImpressionId())
                                return;
                            if (impression.isEnabled())
                            {
                                String newVersion = impression.getFeatures();

                                int reminded_version_code = preferences.getInt("servervcode", 0);

                                long lastRemindTime = preferences.getLong("latestremindtime", 0);

                                long currentTime = System.currentTimeMillis();

                                // 初始化
                                if ((reminded_version_code == 0) && (lastRemindTime == 0))
                                {
                                    Log.d("Update APP", "auto - NEW\u951b\ufffd\u951b\ufffd");

                                    reminded_version_code = QPUtil
                                            .getAppVersionCode(context);
                                    Log.d(
                                            "Update APP",
                                            "Version installed: "
                                                    + QPUtil.getAppVersionCode(context));

                                    String reminded_version_name = QPUtil
                                            .getAppVersionName(context);

                                    lastRemindTime = currentTime;

                                    preferences
                                            .edit()
                                            .putInt("servervcode", reminded_version_code)
                                            .putString("servervname", reminded_version_name)
                                            .putLong("latestremindtime", lastRemindTime).commit();

                                }

                                QPUtil.DisplayInfo("Version on server: " + newVersion
                                        + " | Version reminded: " + reminded_version_code);

                                boolean isOverAWeek = false;
                                if ((currentTime - lastRemindTime) > 7 * 24 * 3600 * 1000)
                                    isOverAWeek = true;

                                Log.d("Update APP", "auto - last time: " + lastRemindTime
                                        + " | over a week: " + isOverAWeek);
                                Log.d("Update APP", "auto - Version on server:" + newVersion
                                        + " | Version reminded:" + reminded_version_code);
                                // A reminder stores the server version and the time before showing
                                // the dialog, so the same version is not announced again for a
                                // week.
                                if ((Integer.valueOf(newVersion) > reminded_version_code)
                                        || isOverAWeek)
                                {
                                    preferences
                                            .edit()
                                            .putInt("servervcode", Integer.valueOf(newVersion))
                                            .putString(
                                                    "servervname",
                                                    TextUtils.isEmpty(impression.getLooks()) ? ""
                                                            : impression.getLooks())
                                            .putLong("latestremindtime", currentTime).commit();

                                    showUpdateDialog(impression);

                                    GlobalConfig.setLastVersionCode(reminded_version_code);
                                    GlobalConfig.setServerVersionCode(Integer.valueOf(newVersion));

                                }
                            }
                        }
                    });
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps the black-list status to a report and a downgrade decision. Statuses 1 and 2 report one
     * code and 3 reports another, and all three return true; 0 and unknown values return false.
     */
    public boolean checkBlackListAndReport()
    {
        boolean blocked;
        switch (getBlackListStatus(CameraActivity.this))
        {
            case 0:
                blocked = false;
                break;
            case 1:
                DataReport.getInstance().report(
                        ReportInfo.create(10, 42));
                blocked = true;
                break;
            case 2:
                DataReport.getInstance().report(
                        ReportInfo.create(10, 42));
                blocked = true;
                break;
            case 3:
                DataReport.getInstance().report(
                        ReportInfo.create(10, 41));
                blocked = true;
                break;
            default:
                blocked = false;
        }

        return blocked;
    }

    /**
     * Returns 1 below FROYO, 3 when the BlackList check matches, and 0 otherwise, including when
     * the check throws; this method does not return 2.
     */
    public int getBlackListStatus(Context context)
    {
        int result = 0;

        long version;
        version = PlatformUtil.version();
        if (version < Build.VERSION_CODES.FROYO)
        {
            Log.e("CameraMainActivity ",
                    "CameraMainActivity \u7eef\u8364\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\u6d63\ufffd");
            result = 1;
        }
        else
        {
            try
            {
                BlackList backlist = new BlackList(context);
                boolean isInBlackList = backlist.isInBlackList();
                Log.d(TAG, "blacklist = " + backlist);
                if (isInBlackList)
                {
                    FileLogger.debug(TAG, "IN BLACK LIST");
                    result = 3;
                    return result;
                }
                FileLogger.debug(TAG, "NOT IN BLACK LIST");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The dialog's texts and its VIEW link come from the impression. The dialog is built only
     * while the activity is in front.
     */
    private void showUpdateDialog(final Impression impression)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(impression.getDynamic());
        builder.setMessage(impression.getTwoCharacter());

        builder.setPositiveButton(impression.getThreeCharacter(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(impression.getHappy()));
                startActivity(intent);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(impression.getFourCharacter(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        if (CameraActivity.this.isResumed)
        {
            // Looper.prepare throws a RuntimeException if this thread already has a Looper, so
            // this path expects a thread without one. loop() then blocks the thread, serving the
            // dialog, until its looper quits when the dialog is dismissed.
            Looper.prepare();
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di)
                {
                    Looper.myLooper().quit();
                }
            });
            dialog.show();
            Looper.loop();
        }

    }

    /**
     * Closes and clears the splash dialog if it is still showing; called on message 10050.
     */
    protected void dismissSplashDialog()
    {
        if (splashDialog != null && splashDialog.isShowing())
        {
            splashDialog.dismiss();
            splashDialog = null;
        }
    }

    /**
     * Runs on the thread started in onCreate. It prepares a Looper there, builds the splash dialog
     * with the splash image when a valid one exists, shows it and notes the start time. It then
     * loops, so the thread keeps handling the dialog's events after setup.
     */
    protected void showSplashScreen()
    {
        Looper.prepare();

        splashDialog = new Dialog(this, R.style.SplashScreen);
        splashDialog.setContentView(R.layout.splash_screen);

        View splash = splashDialog.findViewById(R.id.splash_screen);
        Bitmap bitmap = null;
        try
        {
            bitmap = loadSplashBitmap();
        } catch (Exception e)
        {
            e.printStackTrace();
            // 如果开屏图片加载失败，则不再显示开屏图片。
        }

        if (bitmap != null)
        {
            ImageView imageView = (ImageView) splash.findViewById(R.id.splash_image);
            imageView.setImageBitmap(bitmap);
        }
        splashDialog.setCancelable(false);
        splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di)
            {
                overridePendingTransition(-1, android.R.anim.fade_out);
            }
        });
        splashDialog.getWindow().setWindowAnimations(R.style.animFadeOut);
        splashDialog.show();
        splashStartTime = System.currentTimeMillis();

        Looper.loop();
    }
    public static final int REQUEST_CODE = 0x66;

    private boolean flagP = true;
    private boolean flagR = false;
    boolean flagAi = false;
    protected boolean flagAl = true;
    private volatile boolean busy;

    /**
     * Selects a watermark category by index. The tag or string is parsed as an int and mapped
     * through LocalPreData.getCategoryId; the switch, data and indicator then follow the choice,
     * and it is reported. A non-numeric value throws NumberFormatException, and an index with no
     * category id goes to gotoGalleryActivity.
     */
    private class WaterMarkItemClickListener implements WaterMarkScrollerView.ItemSelectListener {
        @Override
        public void OnClick(View v) {
            this.OnClick(v.getTag().toString());
        }

        @Override
        public void OnClick(String position) {
            if (position != null) {
                String sid = null;
                int codd = Integer.parseInt(position);
                String tid = LocalPreData.getCategoryId(codd);
                FileLogger.debug(TAG, "WMLibScrollerViewListener->OnClick(), tid = " + tid);
                if (!TextUtils.isEmpty(tid)) {
                    if (waterMarkSwitch != null) {
                        waterMarkSwitch.setSelection(tid);
                    }
                    WatermarkDataManager.getInstance().initWatermarkData(tid, sid);
                    WatermarkShow.getInstance().refreshIndicator(true);
                    try {
                        ReportInfo report = ReportInfo.create(4, 8);
                        try {
                            String sidTemp = WatermarkDataManager.getInstance().getCurrentSid();
                            report.setCategoryid(DataManager.getInstance().getTidBySid(sidTemp));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                        DataReport.getInstance().report(report);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    gotoGalleryActivity(null);
                }
            }
        }
    }
    private ViewStub ll_guide_page_stub;
    private ImageView ll_guide_page_image;

    /**
     * Returns the stored splash image only inside its time window. The file name and the start and
     * end times come from "data_mgr_prefs", and the current time must be strictly after the start
     * and before the end. A missing name or a zero time returns null. Outside the window, the
     * times and name are cleared and the file is deleted on another thread.
     */
    private Bitmap loadSplashBitmap() throws Exception {
        Bitmap bitmap = null;
        FileLogger.debug(TAG, "[changeSplashLogic] + Begin");
        SharedPreferences preferences = context.getSharedPreferences("data_mgr_prefs",
                Context.MODE_PRIVATE);
        final String flashPicName = preferences.getString("splash_location", null);
        if (null == flashPicName) {
            FileLogger.warn(TAG, "[changeSplashLogic] flashPicName is null, do return");
            return bitmap;
        }

        FileLogger.debug(TAG, "[changeSplashLogic] flashPicName = " + flashPicName);
        long beginTime = preferences.getLong("splash_start_time", 0);
        long endTime = preferences.getLong("splash_end_time", 0);
        if (beginTime == 0 || endTime == 0) {
            FileLogger.warn(TAG, "[changeSplashLogic] beginTime or endTime is null.");
            return bitmap;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beginDate = new Date(beginTime);
        Date endDate = new Date(endTime);
        Date currentTime = new Date();
        // beginDate and endDate are never null here, so only the time comparison decides.
        boolean isValidate = (beginDate != null && endDate != null && currentTime.after(beginDate) && currentTime
                .before(endDate));
        if (isValidate) {
            FileInputStream in = null;
            try {
                FileLogger.debug(TAG, "[changeSplashLogic] show splash pic.");
                in = context.openFileInput(flashPicName);
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } else {
            FileLogger.debug(TAG, "[changeSplashLogic] splash pic out of date & delete.");
            preferences.edit().putLong("splash_start_time", 0).commit();
            preferences.edit().putLong("splash_end_time", 0).commit();
            if (null != flashPicName) {
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        context.deleteFile(flashPicName);
                    }
                });
                th.start();
            }
            preferences.edit().putString("splash_location", "").commit();
        }
        FileLogger.debug(TAG, "[changeSplashLogic] + End");
        return bitmap;
    }

    public boolean isActive(){
        return this.isResumed; 
    }
    
    public boolean isOverlayVisible(){
        return contentContainer != null && contentContainer.getVisibility()==View.VISIBLE;
    }

    /**
     * Pattern {10, time}: wait 10 ms, then vibrate for time ms; -1 means no repeat. The vibrator
     * is set in onCreate.
     */
    public static void vibrate(int time) {
        long values[]={10,time};
        vibrator.vibrate(values,-1);
    }

    private ProgressDialog progressDialog2;
    /**
     * The waiting dialog has an empty message and ignores outside touches. While the first-run
     * guide covers the screen, the request is remembered in needsCleanup and finishFirstRunSetup
     * shows the dialog later. Otherwise it shows only if it is not already showing and the
     * activity is in front.
     */
    private void showGuideView(){
        if(progressDialog2==null){
            progressDialog2 = new ProgressDialog(context);
            progressDialog2.setMessage("");
            progressDialog2.setCanceledOnTouchOutside(false);
        }
        if(isOverlayVisible()){
            needsCleanup = true;
        } else {
            if (!progressDialog2.isShowing()&&isActive()) {
                progressDialog2.show();
            }
        }
    }
    
    /**
     * Also clears a remembered request, so a later finishFirstRunSetup shows nothing.
     */
    private void hideGuideView(){
        needsCleanup = false;
        if(progressDialog2!=null&&progressDialog2.isShowing()){
            progressDialog2.dismiss();
            progressDialog2=null;
        }
    }

    /**
     * Opens feedback only when the stored authorization flag in the default preferences is true;
     * otherwise nothing happens.
     */
    private void openFeedback(){
        boolean qqloginok = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tencent_qq_authorized", false);
        if(qqloginok){
            Intent intent = new Intent();
            intent.setClass(this, SettingFeedbackActivity.class);
            startActivity(intent);
            if (Build.VERSION.SDK_INT >= 5) {
                overridePendingTransition(R.anim.right_in_without_alpha, R.anim.fade_out);
            }
        }
    }

    /**
     * Turns the module's face detector on or off when a module exists.
     */
    public void setFaceDetectorEnabled(boolean b){
        if(cameraModule!=null){
            cameraModule.toggleFaceDetector(b);
        }
    }

    public void clearModuleState(){
        if(cameraModule!=null){
            ((PhotoModule)cameraModule).sendPendingMessage();
        }
    }

    /**
     * The base class gets the same handler, so its messages arrive in messageHandler.
     */
    @Override
    public Handler createHandler() {
        return messageHandler;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Alternative splash on its own HandlerThread, with the dialog built once the looper is ready.
     * It shows the splash image or, without one, the camera layout with the top and bottom bars
     * sized as in initViews. Dismissing it recycles the image and quits the thread.
     */
    private class SplashThread extends HandlerThread {

        public SplashThread() {
            super("SplashThread");
        }

        @Override
        protected void onLooperPrepared() {
            FileLogger.debug(TAG, "SplashThread->onLooperPrepared(), begin");

            splashDialog = new Dialog(context, R.style.SplashScreen);
            try {
                previewBitmap2 = loadSplashBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != previewBitmap2) {
                View view = splashDialog.findViewById(R.id.splash_screen);

                if (null != previewBitmap2) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.splash_image);
                    imageView.setImageBitmap(previewBitmap2);
                }
            } else {
                splashDialog.setContentView(R.layout.camera_main_2_3);
                RelativeLayout topLayout = (RelativeLayout) splashDialog.findViewById(R.id.top_bar_container);
                if (topLayout != null) {
                    if (mode != 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topLayout
                                .getLayoutParams();
                        lp.height = mode;
                        topLayout.setLayoutParams(lp);
                        topLayout.setVisibility(View.VISIBLE);
                    } else {
                        topLayout.setVisibility(View.INVISIBLE);
                    }
                }

                View bottomLayout = splashDialog.findViewById(R.id.camera_bottom_bar);
                if (bottomLayout != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout
                            .getLayoutParams();
                    lp.height = bottomBarHeight;
                    bottomLayout.setLayoutParams(lp);
                }
            }
            splashDialog.setCancelable(false);
            splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != previewBitmap2 && !previewBitmap2.isRecycled()) {
                        FileLogger.debug(TAG, "SplashThread->onLooperPrepared(), recycle splash bitmap");
                        previewBitmap2.recycle();
                        previewBitmap2 = null;
                    }
                    SplashThread.this.quit();
                }
            });
            splashDialog.getWindow().setWindowAnimations(R.style.animFadeIn);
            splashDialog.show();
            FileLogger.debug(TAG, "SplashThread->onLooperPrepared(), end");
        }
    }

    /**
     * Renders text into a bitmap for a rotatable button; the variant below takes a width and
     * height instead of a font size.
     */
    private void setTextBitmap(RotateImageView btn, String text, final int fontSize) {
        if (btn != null) {
            Bitmap textBitmap = BitmapUtils.makeTextBitmap(text, null, true, fontSize);
            btn.setImageBitmap(textBitmap);
            btn.requestLayout();
        }
    }

    private void setTextBitmapSized(RotateImageView btn, String text, final int width,
            final int height) {
        if (btn != null) {
            Bitmap textBitmap = BitmapUtils.makeTextBitmap(text, null, true, width, height);
            btn.setImageBitmap(textBitmap);
            btn.requestLayout();
        }
    }
    
    /**
     * Shows the tap guide on a watermark element, only for the second watermark of the first
     * category and only while guide_click is set. Positions scale from a 320-wide design by factor
     * = viewport width / 320. At 720 wide the factor is 2.25, so in portrait the hand sits at x =
     * 299 plus the root's left margin and y = root height + mode - 281. The target strip then
     * spans from mode + 731 to mode + 841.
     */
    public void openGuideNextPage(int oriention) {
        if (!LocalPreData.MARK_NAMES[0][1].equals(WatermarkDataManager.getInstance().getCurrentSid())) {
            return;
        }

        if (!PreferenceUtil.getDefaultPrefernceBoolean(context, PreferenceUtil.guide_click)) {
            return;
        }

        String curentSid = WatermarkDataManager.getInstance().getSidAt(oriention);
        WaterMarkDomData domData = MemoryCacheManager.getInstance().getDomData(curentSid);
        if (domData != null) {
            float factor = WatermarkShow.getInstance().mViewportW / 320f;

            if (lastOrientation % 180 == 90) {
                int handX = domData.rootView.getHeight() + CameraActivity.mode
                        - (int) (263 * factor);
                int handY = (int) (domData.rootView.getWidth() - domData.rootLayout.paddings[1]);

                GuideAnimator.showBottomLeftGuide(guideLayout, this, handY, handX);
                guideRect.set((int) (60 * factor), CameraActivity.mode, (int) (100 * factor),
                        CameraActivity.mode + WatermarkShow.getInstance().mViewportH);
            } else {
                int handX = (int) (133 * factor);
                if (domData.rootLayout != null && domData.rootLayout.margins != null
                        && domData.rootLayout.margins.length > 0) {
                    handX += domData.rootLayout.margins[0];
                }
                int handY = domData.rootView.getHeight() + CameraActivity.mode
                        - (int) (125 * factor);
                GuideAnimator.showBottomLeftGuide(guideLayout, this, handX, handY);
                guideRect.set(0, CameraActivity.mode + (int) (325 * factor),
                        WatermarkShow.getInstance().mViewportW, CameraActivity.mode
                                + (int) (374 * factor));
            }
        }

    }

    /**
     * One-shot: stops the tap guide if it is shown and clears guide_click, so later calls return
     * at once.
     */
    protected void dismissGuide(){
        if (!PreferenceUtil.getDefaultPrefernceBoolean(context, PreferenceUtil.guide_click)) {
            return;
        }
        if (guideLayout != null) {
            if (guideLayout.getVisibility() == View.VISIBLE) {
                GuideAnimator.stopGuideAnimation(guideLayout, this, true);
            }
        }
        PreferenceUtil.setDefaultPrefernceBoolean(context, PreferenceUtil.guide_click, false);
    }
    
    public void hideWatermarkScroller() {
        if (null != waterMarkScroller) {
            if (waterMarkScroller.getVisibility() == View.VISIBLE) {
                waterMarkScroller.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the dim loading dialog at half window alpha, reusing it if it exists; previewHandler
     * closes it.
     */
    protected void showLoading(int millis) {
        if (loadingDialog2==null) {
            loadingDialog2 = new LoadingProgressDialog(CameraActivity.this,
                    R.style.dialog);
            Window window = loadingDialog2.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 0.5f;
            window.setAttributes(lp);
            loadingDialog2.show();
        } else if(!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }

        // The worker thread does no work.
        new Thread(new Runnable() {

            @Override
            public void run() {
            }
        }).start();
    }

    private static enum State {
        STATE_TAKE_PHOTO, STATE_PREVIEW_PHOTO
    }

    /**
     * One-shot: the first watermark switch tap clears this guide's flag and stops the guide.
     */
    private void showWatermarkGuide() {
        if(PreferenceUtil.getDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_watermark))
        {
            PreferenceUtil.setDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_watermark, false);
            GuideAnimator.stopGuideAnimation(guideLayout, this, true);
        }
        
    }

    /**
     * Shows the move hint only while its flag is set and no guide animation is running; the last
     * argument is false in landscape and true in portrait.
     */
    public void showMoveGuide() {
        if(PreferenceUtil.getDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_move) && !GuideAnimator.animating)
        {
            if (lastOrientation % 180 == 90) {
                GuideAnimator.showHandGuide(guideLayout, this,
                        WatermarkShow.getInstance().mViewportW,
                        WatermarkShow.getInstance().mViewportH, false);
            } else {
                GuideAnimator.showHandGuide(guideLayout, this,
                        WatermarkShow.getInstance().mViewportW,
                        WatermarkShow.getInstance().mViewportH, true);
            }
        }
    }

    public void collapseWaterMarkList() {
        if (null != waterMarkListView) {
            waterMarkListView.collapse();
        } else if (null != waterMarkListOld) {
            AppLog.debug("quabqi", "playCollapseAnimation setWaterMarkListViewGone");
            waterMarkListOld.playCollapseAnimation();
        }
    }
    
    /**
     * Shows the guide mask, using the top-space variant when mode is positive, and hides the
     * thumbnail and watermark switch buttons; dispatchTouchEvent shows them again on the next
     * touch.
     */
    public void updateGuideLayout()
    {
        if(mode > 0)
            GuideAnimator.showMask(guideLayout, this, true);
        else
            GuideAnimator.showMask(guideLayout, this, false);
        hideThumbnailButton();
        hideWaterMarkSwitch();
    }
    
    /**
     * Places the filter hand at positions taken from dimension resources, below the top space. In
     * landscape the target is a column from 118 to 267 units of the 320-unit design width, for
     * example 265 to 600 pixels at factor 2.25. In portrait it is the strip from 325 to 374 units.
     */
    public void positionImageFilterGuide() {
        int handX;
        int handY;
        float factor = WatermarkShow.getInstance().mViewportW / 320f;
        if (lastOrientation % 180 == 90) {
            handY = CameraActivity.mode
                    + (int) context.getResources().getDimension(R.dimen.guide_imagefilter_y);
            handX = (int) context.getResources().getDimension(R.dimen.guide_imagefilter_x);

            GuideAnimator.showRightBottomGuide(guideLayout, this, handX, handY);
            guideRect.set((int) (118 * factor), CameraActivity.mode,
                    (int) (267 * factor), CameraActivity.mode
                            + WatermarkShow.getInstance().mViewportH);
        } else {
            handX = (int) context.getResources().getDimension(R.dimen.guide_imagefilter_x);
            handY = CameraActivity.mode
                    + (int) context.getResources().getDimension(R.dimen.guide_imagefilter_y);
            GuideAnimator.showRightBottomGuide(guideLayout, this, handX, handY);
            guideRect.set(0, CameraActivity.mode + (int) (325 * factor),
                    WatermarkShow.getInstance().mViewportW, CameraActivity.mode
                            + (int) (374 * factor));
        }
    }

    /**
     * Same layout as positionImageFilterGuide, using the watermark dimension resources; onFling
     * calls it on the first backward fling past the last watermark.
     */
    public void positionWatermarkGuide() {
        float factor = WatermarkShow.getInstance().mViewportW / 320f;
        int handX;
        int handY;
        if (lastOrientation % 180 == 90) {
            handY = CameraActivity.mode
                    + (int) context.getResources().getDimension(R.dimen.guide_watermark_y);
            handX = (int) context.getResources().getDimension(R.dimen.guide_watermark_x);

            GuideAnimator.showRightBottomGuide(guideLayout, this, handX, handY);
            guideRect.set((int) (118 * factor), CameraActivity.mode,
                    (int) (267 * factor), CameraActivity.mode
                            + WatermarkShow.getInstance().mViewportH);
        } else {
            handX = (int) context.getResources().getDimension(R.dimen.guide_watermark_x);
            handY = CameraActivity.mode
                    + (int) context.getResources().getDimension(R.dimen.guide_watermark_y);
            GuideAnimator.showRightBottomGuide(guideLayout, this, handX, handY);
            guideRect.set(0, CameraActivity.mode + (int) (325 * factor),
                    WatermarkShow.getInstance().mViewportW, CameraActivity.mode
                            + (int) (374 * factor));
        }
    }
    private Bitmap rotatedBitmap = null;
    private int orientationCompensation = 0;
    private boolean tapFlag = false;

    /**
     * Feeds device rotation into messageHandler as message 80005, carrying the raw degrees.
     */
    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        /**
         * Ignored while the guide layout has children. An unknown orientation drops any pending
         * 80005 message. Only readings from 0 to 44 and from 225 to 359 are sent, so 300 is passed
         * on while 100 and 180 are dropped. lastOrientation and orientationCompensation are
         * updated from the rounded value and the display rotation.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            //引导层显示时不处理方向变化
            if (guideLayout.getChildCount() > 0) {
                return;
            }
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                messageHandler.removeMessages(80005);
                return;
            }
            if ((orientation >= 0 && orientation < 45) || (orientation >= 225 && orientation < 360)) {
                lastOrientation = Util.roundOrientation(orientation, lastOrientation);
                int tmp = (lastOrientation + Util.getDisplayRotation(CameraActivity.this)) % 360;

                if (orientationCompensation != tmp) {
                    orientationCompensation = tmp;
                }
                Message msg = messageHandler.obtainMessage();
                msg.what = 80005;
                msg.arg1 = orientation;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Handles gestures over the camera screen while WatermarkShow is not in its own scroll.
     * Scrolls and flings cancel its timer, and a fling can open the watermark list or hide the
     * filter strip.
     */
    class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            FileLogger.debug(TAG, "OnCameraGestureListener -> onScroll()");
            boolean bRet = false;
            if (WatermarkShow.getInstance().sIsScrolling) {
                FileLogger.debug(TAG, "OnCameraGestureListener -> onScroll(isLongClickModule) - " + WatermarkShow.getInstance().sIsScrolling);
            } else {
                WatermarkShow.getInstance().cancelTimer();
                bRet = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return bRet;
        }

        /**
         * A fling that starts inside the visible filter strip, measured from the bottom of the
         * viewport, is consumed. At the last watermark, a backward fling (negative x speed in
         * portrait, negative y speed in landscape) opens the watermark list on the current
         * category. Otherwise, a fling that starts outside the strip's hit rectangle hides the
         * strip.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            FileLogger.debug(TAG, "OnCameraGestureListener -> onFling()");
            boolean bRet = false;

            if (WatermarkShow.getInstance().sIsScrolling) {
                FileLogger.debug(TAG, "OnCameraGestureListener -> onFling(isLongClickModule) - " + WatermarkShow.getInstance().sIsScrolling);
            } else {
                WatermarkShow.getInstance().cancelTimer();
                if (waterMarkScroller != null && waterMarkScroller.getVisibility() == View.VISIBLE && e1.getY() > WatermarkShow.getInstance().mViewportH - getResources().getDimension(com.tencent.mojime.R.dimen.imagefilter_height)) {
                    //快速滑动时，如果水印条已显示且按下位置落在水印条区域内，则直接返回
                    return true;
                }
                if (WatermarkDataManager.getInstance().isLastWatermark()) {
                    FileLogger.debug(TAG, "OnCameraGestureListener -> onFling(isLast)");
                    //最后一个水印模版时，向后滑动展开水印列表
                    if ((CameraActivity.this.displayRotation % 180) == 0 && velocityX < 0
                            || (CameraActivity.this.displayRotation % 180) == 90 && velocityY < 0) {
                        Log.d("camera_dev", "-------" + e1.getY() + "--------" + e2.getY());
                        if (waterMarkScroller != null && waterMarkScroller.getVisibility() == View.VISIBLE && e1.getY() > WatermarkShow.getInstance().mViewportH - getResources().getDimension(com.tencent.mojime.R.dimen.imagefilter_height)) {
                            //快速滑动时，如果水印条已显示且按下位置落在水印条区域内，则直接返回
                            return true;
                        }
                        if (PreferenceUtil.getDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_watermark)) {
                            if (guideLayout != null && context != null) {
                                positionWatermarkGuide();
                            }
                        }
                        AppLog.debug("watermark_dev", "isLastWatermarkNow && velocityX < 0");
                        controlView.bringToFront();
                        if (waterMarkListView != null && waterMarkListView.getVisibility() != View.VISIBLE) {
                            waterMarkListView.bringToFront();
                            waterMarkListView.selectIndex(LocalPreData.findCategoryIndex(waterMarkSwitch.getTag().toString()));
                            hideWatermarkScroller();
                            waterMarkListView.expand();
                            return true;
                        } else if (waterMarkListOld != null && waterMarkListOld.getVisibility() != View.VISIBLE) {

                            waterMarkListOld.bringToFront();
                            waterMarkListOld.setSelectedIndex(LocalPreData.findCategoryIndex(waterMarkSwitch.getTag().toString()));
                            hideWatermarkScroller();
                            waterMarkListOld.playExpandAnimation();
                            return true;
                        }
                    }
                } else {
                    FileLogger.debug(TAG, "OnCameraGestureListener -> onFling(notLast)");
                    Rect localRect = new Rect();
                    if (waterMarkScroller != null) {
                        waterMarkScroller.getHitRect(localRect);
                        if ((e1 != null) && (!localRect.contains((int) e1.getRawX(), (int) e1.getRawY())) && (waterMarkScroller.getVisibility() != View.GONE)) {
                            waterMarkScroller.setVisibility(View.GONE);
                        }
                    }
                }
                if (isPhotoModeActive()) {
                    WatermarkShow.getInstance().sIsTouching = false;
                }
                bRet = true;
            }
            return bRet;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapUp()");
            return super.onSingleTapUp(e);
        }

        /**
         * A pending tapFlag turns one confirmed single tap into a flip status of true and is then
         * cleared; otherwise the status is reset to false.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapConfirmed()");
            if (CameraActivity.this.tapFlag) {
                FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==true)");
                setGesturesFlipStatus(true);
                CameraActivity.this.tapFlag = false;
            } else {
                FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==false)");
                setGesturesFlipStatus(false);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Rotates a bitmap off the main thread by the Float degrees passed to execute, recycles the
     * source and shows the result in the given image view, keeping it in rotatedBitmap. A null
     * input shows nothing.
     */
    class RotateBitmapTask extends AsyncTask<Object, Object, Bitmap> {
        Bitmap input;
        ImageView output;

        public RotateBitmapTask(Bitmap bitmap, ImageView image) {
            input = bitmap;
            output = image;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return rotateBitmap(params);
        }

        protected Bitmap rotateBitmap(Object... params) {
            if (input == null) {
                return null;
            }
            float degree = (Float) params[0];
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            Bitmap source = input;
            input = PhotoBitmapUtil
                    .transformBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix);
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }
            return input;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showRotatedBitmap(bitmap);
        }

        protected void showRotatedBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                rotatedBitmap = bitmap;
                output.setImageBitmap(rotatedBitmap);
            }
        }

    }
}
