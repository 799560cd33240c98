package com.android.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.widget.AnimationViewPager;
import com.tencent.ibg.camera.ui.widget.SytlizedFontCheckBox;
import com.tencent.ibg.camera.ui.widget.WaterMarkListAdapter;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.zebra.foundation.widget.page.CirclePageIndicator;

/**
 * Besides the activity lifecycle, this class receives dialog cancel events and camera switch
 * callbacks through the two listener interfaces.
 */
public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener{

	// Dismisses the network dialog once a connection is available again
	class NetworkReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The outer activity's context is checked, not the context handed to the receiver; the
			// dialog is dismissed only when a connection exists and the dialog is both present and
			// showing.
			if (com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context)
					&& CameraActivity.this.networkDialog != null && CameraActivity.this.networkDialog.isShowing()) {
				CameraActivity.this.networkDialog.dismiss();
				// Clearing the reference makes later broadcasts fail the null check and do
				// nothing, so dismiss is never called twice on the same dialog.
				CameraActivity.this.networkDialog = null;
			}
		}
	}

	/**
	 * Together with EVENT_80000 through CODE_THIRD, these codes fill 80000 to 80015 with each
	 * value used once; give a new code its own value so it stays distinct.
	 */
	public static final int          EVENT_80010                    = 80010;
	public static final int          EVENT_80011                    = 80011;
	public static final int          EVENT_80012                    = 80012;
	public  static final int ERROR_CODE_FIRST             	        = 80013;
	public  static final int ERROR_CODE_SECOND                      = 80014;
	public static final int          EVENT_80015                    = 80015;
	public static final String KEY_NEED_UPDATE_BTN_SWITCH = "key_need_update_btn_switch";
	public static final String SAVING_PATH_FOR_THIRD_APP = "saving_path_for_third_app";
	public static final String KEY_INPUT_TID = "key_input_tid";
	public static final String KEY_INPUT_SID = "key_input_sid";
	public final static String KEY_OUTPUT_CROP_PHOTO_PATH = "key_output_crop_photo_path";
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
	/**
	 * Static, so one instance is shared by every instance of this activity and lives as long as
	 * the class.
	 */
	public static Vibrator vibrator;
	public static WaterMarkScrollerView waterMarkScrollerView;
	public static final String 		WEIXIN = "weixin";
	public static final String 		PLATFORM = "platform";
	private static final int REQUEST_CODE_1001 						= 1001;
	private static final int REQUEST_CODE_1002 						= 1002;
	private static final int REQUEST_CODE_1003 						= 1003;
	private static final int REQUEST_CODE_1004  					= 1004;
	/**
	 * Shares the 1001 to 1007 sequence with the request codes, so its value must not repeat any of
	 * them.
	 */
	private static final int PREVIEW_MESSAGE_CODE  					= 1005;
	private static final int REQUEST_CODE_1006						= 1006;
	private static final int REQUEST_CODE_1007 						= 1007;
	private static final String TENCENT_QQ_AUTHORIZED_KEY			= "tencent_qq_authorized";
	private static final String WX_APP_ID           		        = "YOUR_WX_APP_ID";
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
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
	 * Static fields, so mode and both bar heights are shared across instances rather than held per
	 * activity.
	 */
	public static int mode;
	public static int bottomBarHeight;
	public static int topBarHeight;
	private static int staticCounter;
	static Rect previewRect;
	CameraModule cameraModule;
	private GalleryAppImpl 				galleryApp;
	private CirclePageIndicator			pageIndicator;
	private ViewPager					viewPager;
	private	Bitmap 						previewBitmap2;
	private boolean 					isResumed;
	private boolean 					isFirstLaunch;
	/**
	 * Volatile so a write from one thread is seen by others without locking; the flag itself gives
	 * no mutual exclusion.
	 */
	private volatile boolean		isSaving;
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
	private ShutterButton shutterButton;
	private RotateImageView cancelButton;
	private RotateImageView confirmButton;
	private RotateImageView shareButton;
	private RotateImageView editButton;
	private WaterMarkBtnSwitch waterMarkBtnSwitch;
	private WaterMarkItemSelectListener waterMarkItemSelectListener;
	private ProgressDialog progressDialog;
	private AlertDialog networkDialog;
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
	private CameraActivity.CameraOrientationListener orientationListener;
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
	private ProgressDialog loadingDialog;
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
	/**
	 * Volatile for the same cross-thread visibility as isSaving.
	 */
	private volatile boolean isPaused = false;
	private volatile boolean isStopping = false;
	private int currentIndex = 0;
	/**
	 * Starts at -1, a value no 0-based list position can take.
	 */
	private int selectedPosition = -1;
	private int orientation = 0;
	/**
	 * Starts at 1.0, the factor that leaves sizes unchanged.
	 */
	private float scale = 1.0F;
	private String outputCropPhotoPath = null;
	private View guideView = null;
	private ImageView guideImage = null;
	private LinearLayout menuLayout = null;
	private RotateImageView menuButton = null;
	private View menuBackground = null;
	private int currentWaterMarkIndex = 0;
	private int defaultWaterMarkId = 26;
	public int previewWidth = 0;
	public int previewHeight = 0;
	boolean isCapturing = false;
	private boolean isDialogShowing = false;
	private int lastOrientation = -1;
}
