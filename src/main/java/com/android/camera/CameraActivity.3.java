package com.android.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera_sdk.CameraDeviceManager;
import com.android.camera_sdk.CrashHandler;
import com.tencent.camera2.CameraFeatureManager;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.gallery.config.CameraModeConfig;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.mojime.R;
import com.tencent.stat.h;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.page.CirclePageIndicator;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.data.VersionManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.ui.camera.GuideAnimator;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.File;

public class CameraActivity extends ActivityBase implements
		DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {
	private static final String TAG = "CameraActivity";
	private static final String TENCENT_QQ_AUTHORIZED_KEY = "tencent_qq_authorized";

	private static final int REQUEST_CODE_1 = 1004;
	private static final int PREVIEW_MESSAGE_CODE = 1005;
	private static final int REQUEST_CODE_1006 = 1006;
	private static final int REQUEST_CODE_1007 = 1007;
	public static final int ACTION_1 = 1;
	public static final int CODE_SECOND = 80002;
	public static final int MSG_CODE_101 = 101;
	public static final int MSG_CODE_102 = 102;

	private CameraActivity.OrientationListener orientationListener;
	private Context context;
	private RelativeLayout watermarkContainer;
	private CirclePageIndicator pageIndicator;

	private CameraGestureListener gestureListener;
	CameraModule cameraModule ;
    int cameraSwitchIndex = -1;

	private GestureDetector gestureDetector;
	private ViewPager viewPager;
	private RotateImageView cameraSwitch;
	private SharedPreferences preferences;
	private CameraActivity.NetworkReceiver networkReceiver;
	private IntentFilter intentFilter;
	public WaterMarkListViewNineOld waterMarkListOld;
	private GalleryAppImpl galleryApp;
	private Bitmap beautyBitmap = null;
	private boolean firstRun = false;
	private boolean launchedByUser = false;

	private Paint clearPaint;
	private boolean supportFrontCamera = true;
	private long createTimeMillis;
	private int pendingAction = 0;
	private boolean launchedByThirdApp = false;
	private RelativeLayout guideLayout;
	private String outputPath;
	private boolean created = false;
	private boolean isDownStrategy;
	private String lastPath;
	private String mFinalTip;
	private String mErrorTip;
    private String cachedString;
	private String pendingTag = "";
	public static Vibrator vibrator;
	private ViewStub guidePageStub;
	public int displayRotation2 = 0;
	private String mSavingTip;
	private String pendingSceneId;
	private String categoryId;
	private int cameraStatus ;

	@Override
	public void onCreate(Bundle bundle) {
        FileLogger.debug(TAG, "[onCreate] + Begin");
		super.onCreate(bundle);
        createTimeMillis = System.currentTimeMillis();
		// origin keeps the start time for the first timing log. createTimeMillis is used again for
		// the total.
		long origin = createTimeMillis;
		TimeCostRecorder.getInstance().markStart("first_launch_time");

		if (bundle != null)
			FileLogger.debug(TAG, "[onCreate] bundle state = " + bundle.toString());

		FileLogger.debug(TAG, "[onCreate] intent action = " + this.getIntent().getAction());

		context = this;
		galleryApp = (GalleryAppImpl) getApplicationContext();
		created = true;
		FileLogger.debug(TAG, "[onCreate] + 0, WatermarkShow.calcScreenParameters, time cost:"
                        + (System.currentTimeMillis() - origin));

		long len0 = System.currentTimeMillis();
		VersionManager.getInstance().init(context, messageHandler);
		FileLogger.debug(TAG, "[onCreate] + 1, VersionManager.init, time cost:"
                        + (System.currentTimeMillis() - len0));

		long len1 = System.currentTimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				showSplashScreen();
			}
		}).start();

		FileLogger.debug(TAG, "[onCreate] + 2, SplashThread.start, time cost:"
                        + (System.currentTimeMillis() - len1));

		long len2 = System.currentTimeMillis();
		preferences = getSharedPreferences("setting_infos", MODE_PRIVATE);
		networkReceiver = new CameraActivity.NetworkReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		FileLogger.debug(TAG, "[onCreate] + 4, new NetworkChangeReceiver, time cost:"
                        + (System.currentTimeMillis() - len2));
        long len3 = System.currentTimeMillis();
		DataManager.getInstance().init(galleryApp, messageHandler);
        WatermarkDataObserver.getInstance().init(this);

		FileLogger.debug(TAG, "[onCreate] + 5, DataManager,init and WatermarkDataObserver,init, time cost:"
                        + (System.currentTimeMillis() - len3));
		long len4 = System.currentTimeMillis();
		clearPaint = new Paint();
		clearPaint.setColor(Color.BLACK);
		clearPaint.setStyle(Paint.Style.FILL);
		// DST_OUT keeps the destination only where the source is transparent. Filling with this
		// opaque paint therefore clears covered pixels to full transparency; only the alpha of the
		// colour matters.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		FileLogger.debug(TAG, "[onCreate] + 6, new Paint, time cost:"
                        + (System.currentTimeMillis() - len4));

		long len5 = System.currentTimeMillis();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		FileLogger.debug(TAG, "[onCreate] memory Class = " + memClass);

		int mLevel = 0;

		// getMemoryClass is in megabytes. Below 42 MB the level is 2, otherwise it stays 0.
		if (memClass < 36) {
			mLevel = 2;
		} else if (memClass < 42) {
			mLevel = 2;
		}

		// SDK 11 and below always get level 2, whatever the memory class.
		if (Build.VERSION.SDK_INT <= 11) {
			mLevel = 2;
		}

		WatermarkShow.getInstance().initViews((Activity) context);
		WatermarkShow.getInstance().initCameraControl(mLevel);
		WatermarkShow.getInstance().initCosmeticControl(mLevel);

		GlobalConfig.setContext(this);

		FileLogger.debug(TAG, "[onCreate] + 7, WatermarkShow.init, time cost:"
                        + (System.currentTimeMillis() - len5));

		long len6 = System.currentTimeMillis();
		CameraModeConfig.useNewLayout = false;
		if (CameraModeConfig.useNewLayout) {
			setContentView(R.layout.camera_main);
		} else {
			setContentView(R.layout.camera_main_2_3);
		}

		FileLogger.debug(TAG, "[onCreate] + 8, setContentView, time cost:"
                        + (System.currentTimeMillis() - len6));
		long len7 = System.currentTimeMillis();
		// Exactly one of the two launch flags is set.
		if (galleryApp.isLoadFromThirdApp()) {
			launchedByThirdApp = true;
		} else {
            launchedByUser = true;
		}

        initViews();

		FileLogger.debug(TAG, "[onCreate] + 9, initUIComponent, time cost:" + (System.currentTimeMillis() - len7));

		long len8 = System.currentTimeMillis();

		WatermarkShow.getInstance().attachViews(this.watermarkContainer, messageHandler);
		applyRotation(0);

		FileLogger.debug(TAG, "[onCreate] + 10, WatermarkShow.setViewAndHandler, Time cost:"
                        + (System.currentTimeMillis() - len8));

		long len9 = System.currentTimeMillis();

		MemoryCacheManager.getInstance().init(context);

		FileLogger.debug(TAG, "[onCreate] + 11, CacheManager.init, time cost:"
                        + (System.currentTimeMillis() - len9));

		long len10 = System.currentTimeMillis();
		checkLaunchByThirdApp(this.getIntent());

        Log.d(TAG, "[onCreate] + 12, checkLaunchByThirdApp, time cost:"
                        + (System.currentTimeMillis() - len10));
		long len11 = System.currentTimeMillis();

		outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "test1.jpg";

		lastPath = context.getResources().getString(R.string.refresh_btn);
		mFinalTip = context.getResources().getString(R.string.pull_to_refresh_refreshing_label);
		mErrorTip = context.getResources().getString(R.string.refreshed_txt);
        cachedString = context.getResources().getString(R.string.refresh_loc_failed_txt);
		pendingSceneId = context.getResources().getString(R.string.refresh_loc_failed_txt);


		gestureListener = new CameraGestureListener();
		gestureDetector = new GestureDetector(context, gestureListener);
		checkDeviceConfig();

		FileLogger.debug(TAG, "[onCreate] + 13, getString and closeFrontFilter, time cost:"
                        + (System.currentTimeMillis() - len11));

		long len12 = System.currentTimeMillis();
		isDownStrategy = checkBlackListAndReport();

		FileLogger.debug(TAG, "[onCreate] + 14, IsDownStrategy, time cost:"
                        + (System.currentTimeMillis() - len12));
		long len13 = System.currentTimeMillis();
		// Any exception during module and guide setup is logged and reported, but onCreate goes
		// on. Fields set inside this block, such as orientationListener, may stay null.
		try {
			if (CameraModeConfig.useNewLayout) {
				if (CameraFeatureManager.getInstance().isCamera2Supported() == false) {
					cameraModule = new PhotoModule4_0();
				}
			} else {
				cameraModule = new PhotoModule2_3();
			}
			cameraStatus = 0;

			FileLogger.debug(TAG, "[onCreate] + 15, new PhotoModule and init, time cost:"
                            + (System.currentTimeMillis() - len13));
			len13 = System.currentTimeMillis();

			// A missing key counts as a first run.
			firstRun = preferences.getBoolean("first_run", true);
			FileLogger.debug(TAG, "[onCreate] firstRun = " + firstRun + " ; mIsDownStrategy = " + isDownStrategy);

			initDataInBackground();

			FileLogger.debug(TAG, "[onCreate] + 16, runDataManagerAndWatermarkInitThread , time cost:"
                            + (System.currentTimeMillis() - len13));
			len13 = System.currentTimeMillis();

			// On a first run, non-beauty mode marks every guide step as pending. Shortcut creation
			// runs off the UI thread.
			if (firstRun) {
				if (CameraSettings.isBeautyMode(context)) {
					showUpgradeGuide();
				} else {
					showFirstRunGuide();
				}

				if (!CameraSettings.isBeautyMode(context)) {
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
				new Thread(new Runnable() {
					@Override
					public void run() {
						h.a(CameraActivity.this, "onLaunch", new String[]{""});
						createLauncherShortcut();
					}
				}).start();

				if (PreferenceUtil.getDefaultPrefernceBoolean(context,
						PreferenceUtil.guide_nextpage)) {
					GuideAnimator.showArrowGuide(guideLayout, this);
				}

			} else {
				// Later runs hide the guide stub.
				guidePageStub.setVisibility(View.GONE);
			}

			FileLogger.debug(TAG, "[onCreate] + 17, show hide guide page , time cost:" + (System.currentTimeMillis() - len13));
			len13 = System.currentTimeMillis();

			orientationListener = new CameraActivity.OrientationListener(this, 3);

			FileLogger.debug(TAG, "[onCreate] + 19, new MyOrientationEventListener, Time cost:" + (System.currentTimeMillis() - len13));
			len13 = System.currentTimeMillis();

		} catch (Exception e) {
			FileLogger.debug(TAG, "[onCreate] e = " + e);
			e.printStackTrace();

			CrashHandler.reportCrash(e);
		}

		DisplayMetrics dMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		// pendingAction holds the display height in pixels.
		pendingAction = dMetrics.heightPixels;

		FileLogger.debug(TAG, "[onCreate] DisplayMetrics.H  = " + dMetrics.heightPixels + "; W = " + dMetrics.widthPixels);

		// Devices flagged by the blacklist check open the system camera on every launch except the
		// first.
		if (isDownStrategy && !firstRun) {
			launchSystemCamera();
		}

		FileLogger.debug(TAG, "[onCreate] + 20, get DisplayMetrics, time cost:"
                        + (System.currentTimeMillis() - len13));
		len13 = System.currentTimeMillis();

		// A launch report is sent on every onCreate, including recreation after a configuration
		// change.
		ReportInfo reportInfo = ReportInfo.create(1, 1);
		reportInfo.setRefer(DataReport.getInstance().getLauchMode());
		DataReport.getInstance().report(reportInfo);

		FileLogger.info(TAG, "[onCreate] + 21, Report Launch, time cost:" + DateUtils.calcTimeCost(len13));

		activateApp();

        // The service comes from the application, so the static field never holds this activity.
        vibrator = (Vibrator) getApplication().getSystemService(
                VIBRATOR_SERVICE);

        FileLogger.info(TAG, "[onCreate] + End, Time cost:" + DateUtils.calcTimeCost(createTimeMillis));
    }

	private void activateApp() {
		markAppActivated();
	}

	// 标志激活用户，并没有真正向服务器发送激活数据
	private void markAppActivated() {
		// The flag is set locally only once an LBS country is known. An empty or null country
		// leaves it unset, so the check repeats on the next onCreate.
		if (!GlobalConfig.isAppActivateReported()) {
			String lbsCountry = DataReport.getInstance().getLBSCountry();
			if (!TextUtils.isEmpty(lbsCountry)) {
				GlobalConfig.setKeyAppActivated(true);
			}
		}
	}

	private void initDataInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long len15 = System.currentTimeMillis();
				DataManager.getInstance().init();
				WatermarkDataObserver.getInstance().requestInitialize();

				FileLogger.debug(TAG, "[onCreate] + 21, DataManager init time cost:"
								+ (System.currentTimeMillis() - len15));

				long len16 = System.currentTimeMillis();
				// firstRun is read from this background thread. It was set in onCreate before the
				// thread started.
				DataManager.getInstance().checkAndUpdate(firstRun);

				FileLogger.debug(TAG, "[onCreate] + 22, doCheckAndUpdate cost:"
								+ (System.currentTimeMillis() - len16));

				long len17 = System.currentTimeMillis();

				checkLaunchByIntent(CameraActivity.this.getIntent(), false);

				// Values already set by checkLaunchByIntent take priority. Saved preferences only
				// fill fields that are still empty.
				if (TextUtils.isEmpty(mSavingTip)) {
					mSavingTip = preferences.getString("key_pref_wm_last_sid", null);
				}

				if (TextUtils.isEmpty(categoryId)) {
					categoryId = preferences.getString("key_pref_wm_last_tid", null);
				}

				// A stored literal "null" string counts as no saved template. The category and
				// scene are always reset together, so the scene id stays the first scene of the
				// chosen category.
				if (TextUtils.isEmpty(categoryId) || "null".equals(categoryId)) {
					// 没有保存的模板时使用默认分类
					categoryId = LocalPreData.CATEGORY_IDS[0];
					mSavingTip = LocalPreData.CATEGORY_SCENE_IDS[0][0];
				}

				boolean exists = false;
				// 在CATEGORY_IDS中查找当前模板ID
				for (String CATEGORY_ID : LocalPreData.CATEGORY_IDS) {
					// categoryId cannot be null here because the check above replaces empty or
					// null values. An id that is not in CATEGORY_IDS also falls back to the
					// default pair.
					if (categoryId.equals(CATEGORY_ID)) {
						exists = true;
						break;
					}
				}

				if (!exists) {
					categoryId = LocalPreData.CATEGORY_IDS[0];
					mSavingTip = LocalPreData.CATEGORY_SCENE_IDS[0][0];
				}


				// Notification and update handling is skipped on the first run.
				if (!firstRun)
					handleNotificationAndUpdate();

				FileLogger.debug(TAG, "[onCreate] + mSavedWmTid:" + categoryId);
				FileLogger.debug(TAG, "[onCreate] + mSavedWmSid:" + mSavingTip);
				
				String tid = WatermarkDataManager.getInstance().getTemplateId();
				FileLogger.debug(TAG, "[onCreate] + WatermarkDataManager:Tid:" + tid);
				// Watermark data is loaded only if no template is active yet. A first run uses a
				// fixed template, or "beauty" in beauty mode; later runs restore the saved
				// category and scene pair.
				if (TextUtils.isEmpty(tid)) {
					WatermarkDataManager.getInstance().resetImage();
					if (firstRun) {
						if (CameraSettings.isBeautyMode(context)) {
							WatermarkDataManager.getInstance().initWatermarkData(
									"beauty", null);
						} else {
							WatermarkDataManager.getInstance().initWatermarkData("00000000-0000-0000-0000-000000000003", null);
						}
						FileLogger.debug(TAG, "[onCreate] mCameraSwitch = " + String.valueOf(cameraSwitch));

						int cameraNums = CameraDeviceManager.getInstance().getCameraCount();
						FileLogger.debug(TAG, "[onCreate] cameraNums = " + cameraNums);
						FileLogger.debug(TAG, "[onCreate] mSupportFrontCamera = " + supportFrontCamera);

						// The front camera is selected only when the switch button exists, the
						// device reports more than one camera and front camera support is still
						// enabled.
						if (cameraSwitch != null
								&& cameraNums > 1
								&& supportFrontCamera) {
							// This code is reached from a background thread, so the camera switch
							// and the guide update are posted to the UI thread. The cast requires
							// cameraModule to be a PhotoModule, otherwise it throws
							// ClassCastException.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (CameraSettings.isBeautyMode(context)) {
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
								mSavingTip);
					}
				}

				FileLogger.debug(TAG, "[onCreate] + 23, Time cost:"
								+ (System.currentTimeMillis() - len17));

				long len21 = System.currentTimeMillis();
				WaterMarkDictionary.getInstance().initDefaults();
				FileLogger.debug(TAG, "[onCreate] + 24, Time cost:"
								+ (System.currentTimeMillis() - len21));

				long len22 = System.currentTimeMillis();
				FileLogger.debug(TAG, "[onCreate] + 25, Time cost:"
								+ (System.currentTimeMillis() - len22));

				long len23 = System.currentTimeMillis();
				// The view refresh must run on the UI thread after the data above has loaded. If
				// no local watermark types exist afterwards, the user is sent to the gallery
				// instead.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long len24 = System.currentTimeMillis();
						WatermarkShow.getInstance().setReadPorOrLan(false);
						WatermarkShow.getInstance().setUnlock(true);
						WatermarkShow.getInstance().setPreviewOrientation(0);
						WatermarkShow.getInstance().setOrientation(0);
						WatermarkShow.getInstance().refreshData();

						refreshWatermarkViews();

						if (DataManager.getInstance().getLocalWmTypes().isEmpty()) {

							FileLogger.info(TAG,
                                            "[onCreate] have no used watermark, go to gallery");
							gotoGalleryActivity((Bundle) null);
						}
						FileLogger.debug(TAG, "[onCreate] runOnUiThread, time cost:" + DateUtils.calcTimeCost(len24));
					}
				});

				FileLogger.debug(TAG, "[onCreate] + 26, Time cost:"
								+ (System.currentTimeMillis() - len23));

				long len25 = System.currentTimeMillis();

				FileLogger.debug(TAG, "[onCreate] + 27, Time cost:"
								+ (System.currentTimeMillis() - len25));
			}
		}).start();
	}

	// 创建一个快捷方式
    private void createLauncherShortcut() {
        FileLogger.debug(TAG, "checkLauncherShortCut.");
        QPUtil.clearCache(0);
        // A shortcut is requested only when none is found. "duplicate" false also asks the
        // launcher not to add a second copy.
        if (!hasShortcut()) {
            Intent shortcutIntent = new Intent(getApplicationContext(), CameraActivity.class);
            shortcutIntent.setAction("android.intent.action.MAIN");
            shortcutIntent.addCategory("android.intent.category.LAUNCHER");

            // Only launchers that handle this broadcast act on it. Others ignore it silently.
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

	class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This uses the activity's context, not the receiver's. The dialog is dismissed only
			// when a connection exists and the dialog is showing. Clearing the reference stops
			// later broadcasts from touching it again.
			boolean isNetworkAvailable = com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context);
			if (isNetworkAvailable && networkDialog != null) {
				if (networkDialog.isShowing()) {
					networkDialog.dismiss();
					networkDialog = null;
				}
			}
		}
	}
}
