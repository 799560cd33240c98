package com.tencent.ibg.camera.ui.activity;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.camera.CameraSettings;
import com.android.camera.PhotoModule;
import com.android.camera.PhotoModule2_3;
import com.android.camera.PhotoModule4_0;
import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera_sdk.CameraDeviceManager;
import com.android.camera_sdk.CrashHandler;
import com.tencent.camera2.CameraDeviceConfig;
import com.tencent.camera2.CameraFeatureManager;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.gallery.config.CameraModeConfig;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.OnlineReqManager;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.tencent.zebra.util.log.FileLogger;
import java.io.File;
import java.util.List;

/**
 * Main watermark camera screen. onCreate does the quick UI and camera setup on the main thread and
 * leaves data loading and watermark selection to a background thread. onDestroy saves the chosen
 * watermark and tears down the shared singletons.
 */
public class WatermarkCameraActivity extends BaseCameraActivity implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {
    private static final String TAG3 = WatermarkCameraActivity.class.getSimpleName();
    public static int captureMode;
    public WaterMarkListViewNineOld mWaterMarkListNine;
    private GalleryAppImpl galleryApp;
    private RotateImageView rotateImageView;
    private WaterMarkBtnSwitch watermarkSwitch;
    private SharedPreferences preferences;
    private WatermarkCameraActivity.NetworkReceiver networkReceiver;
    private IntentFilter receiverFilter;
    private boolean isDownStrategy;
    private int cameraStateType;
    private long createTime;
    private String savedWmTid;
    private String savedWmSid;
    private String refreshingText;
    private String locFailedText;
    private String locFailedHint;
    private String capturePath;
    private RelativeLayout captureLayout;
    private RelativeLayout cameraLayout;
    private CameraGestureListener gestureHandler;
    private GestureDetector gestureDetector;
    private Paint clearPaint;
    private Bitmap cachedBitmap = null;
    private Bitmap cachedBitmap2 = null;
    private boolean isActivityCreated = false;
    private boolean isWatermarkFirstRun = false;
    private boolean isCameraReady = true;
    private boolean isLoadedFromThirdApp = false;
    private boolean isNormalLaunch = false;
    /**
     * Volatile, so a value written on one thread is seen on others; launchThirdPartyCamera uses it
     * so the hand-off happens at most once.
     */
    private volatile boolean isCaptureLaunched = false;
    public Bitmap adjustedBitmap = null;
    private WatermarkShow watermarkRenderer = null;
    public int currentWatermarkIndex = 0;

    /**
     * Closes the network dialog once any connectivity change leaves a connection up. Setting the
     * field to null stops a later check from seeing a dialog that has already been dismissed.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                    networkDialog = null;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        int sampleLevel = 2;
        FileLogger.debug(TAG3, "[onCreate] + Begin");
        super.onCreate(bundle);
        this.createTime = System.currentTimeMillis();
        long startTime = this.createTime;
        TimeCostRecorder.getInstance().markTime("first_launch_time");
        if (bundle != null) {
            FileLogger.debug(TAG3, "[onCreate] bundle state = " + bundle.toString());
        }
        FileLogger.debug(TAG3, "[onCreate] intent action = " + getIntent().getAction());
        appContext = this;
        galleryApp = (GalleryAppImpl) getApplicationContext();
        isActivityCreated = true;
        // Overwrites any facing value the caller put on the intent, so everything that reads the
        // intent later sees 0.
        getIntent().putExtra("android.intent.extras.CAMERA_FACING", 0);
        watermarkRenderer = WatermarkShow.getInstance();
        watermarkRenderer.calcScreenParameters(this);
        FileLogger.debug(TAG3,
                "[onCreate] + 0, WatermarkShow.calcScreenParameters, time cost:" + (System.currentTimeMillis() - startTime));
        long stepStart = System.currentTimeMillis();
        preferences = getSharedPreferences("setting_infos", Activity.MODE_PRIVATE);
        savedWmTid = preferences.getString("key_pref_wm_last_tid", null);
        savedWmSid = preferences.getString("key_pref_wm_last_sid", null);
        // The field keeps true for this whole session, while the stored flag is cleared at once.
        // Only the next launch sees false, and commit writes it synchronously.
        isWatermarkFirstRun = preferences.getBoolean("watermark_first_run", true);
        if (isWatermarkFirstRun) {
            preferences.edit().putBoolean("watermark_first_run", false).commit();
        }
        DataManager.getInstance().init(galleryApp, messageHandler);
        networkReceiver = new WatermarkCameraActivity.NetworkReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        FileLogger.debug(TAG3,
                "[onCreate] + 4, new NetworkChangeReceiver, time cost:"
                + (System.currentTimeMillis() - stepStart));
        long stepStart1 = System.currentTimeMillis();
        WatermarkDataObserver.getInstance().init(this);
        FileLogger.debug(TAG3,
                "[onCreate] + 5, DataManager,init and WatermarkDataObserver,init, time cost:"
                + (System.currentTimeMillis() - stepStart1));
        long stepStart2 = System.currentTimeMillis();
        clearPaint = new Paint();
        clearPaint.setColor(0xFF000000);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        FileLogger.debug(TAG3,
                "[onCreate] + 6, new Paint, time cost:" + (System.currentTimeMillis() - stepStart2));
        long stepStart3 = System.currentTimeMillis();
        int memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        FileLogger.debug(TAG3, "[onCreate] memory Class = " + memoryClass);
        // Both branches below 42 give 2, and 42 or more gives 0. For example, a class of 32 gives
        // 2 and a class of 48 gives 0.
        int memoryLevel = memoryClass < 36 ? 2 : memoryClass < 42 ? 2 : 0;
        // On SDK 11 and below the sample level stays at its starting value of 2, whatever the
        // memory class.
        if (Build.VERSION.SDK_INT > 11) {
            sampleLevel = memoryLevel;
        }
        watermarkRenderer.init(this);
        watermarkRenderer.setPreviewSampleLevel(sampleLevel);
        watermarkRenderer.setPictureSampleLevel(sampleLevel);
        // Only fills the global context if nothing set it before, so an earlier context is kept.
        if (GlobalConfig.getContext() == null) {
            GlobalConfig.setContext(this);
        }
        FileLogger.debug(TAG3,
                "[onCreate] + 7, WatermarkShow.init, time cost:" + (System.currentTimeMillis() - stepStart3));
        long stepStart4 = System.currentTimeMillis();
        // The flag is forced false just above, so the 2_3 layout is chosen here. The same flag
        // picks PhotoModule2_3 below, which keeps layout and module matched.
        CameraModeConfig.isNewLayout = false;
        if (CameraModeConfig.isNewLayout) {
            setContentView(com.tencent.mojime.R.layout.camera_main);
        } else {
            setContentView(com.tencent.mojime.R.layout.camera_main_2_3);
        }
        FileLogger.debug(TAG3,
                "[onCreate] + 8, setContentView, time cost:" + (System.currentTimeMillis() - stepStart4));
        long stepStart5 = System.currentTimeMillis();
        // These two flags are exclusive: exactly one of them is set on each create.
        if (galleryApp.isLoadFromThirdApp()) {
            isLoadedFromThirdApp = true;
        } else {
            isNormalLaunch = true;
        }
        initViews();
        FileLogger.debug(TAG3,
                "[onCreate] + 9, initUIComponent, time cost:" + (System.currentTimeMillis() - stepStart5));
        long stepStart6 = System.currentTimeMillis();
        watermarkRenderer.setViewAndHandler(cameraLayout, messageHandler);
        updateCaptureMode(0);
        FileLogger.debug(TAG3,
                "[onCreate] + 10, WatermarkShow.setViewAndHandler, Time cost:"
                + (System.currentTimeMillis() - stepStart6));
        long stepStart7 = System.currentTimeMillis();
        MemoryCacheManager.getInstance().init(appContext);
        FileLogger.debug(TAG3,
                "[onCreate] + 11, CacheManager.init, time cost:" + (System.currentTimeMillis() - stepStart7));
        long stepStart8 = System.currentTimeMillis();
        checkLaunchByThirdApp(getIntent());
        Log.d(TAG3,
                "[onCreate] + 12, checkLaunchByThirdApp, time cost:" + (System.currentTimeMillis() - stepStart8));
        long stepStart9 = System.currentTimeMillis();
        // The external camera app writes its picture to this fixed file through EXTRA_OUTPUT.
        capturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "test1.jpg";
        refreshingText = appContext.getResources().getString(com.tencent.mojime.R.string.pull_to_refresh_refreshing_label);
        locFailedText = appContext.getResources().getString(com.tencent.mojime.R.string.refresh_loc_failed_txt);
        locFailedHint = appContext.getResources().getString(com.tencent.mojime.R.string.refresh_loc_failed_txt);
        gestureHandler = new WatermarkCameraActivity.CameraGestureListener();
        gestureDetector = new GestureDetector(appContext, gestureHandler);
        applyDeviceConfig();
        FileLogger.debug(TAG3,
                "[onCreate] + 13, getString and closeFrontFilter, time cost:"
                + (System.currentTimeMillis() - stepStart9));
        long stepStart10 = System.currentTimeMillis();
        isDownStrategy = checkDownStrategy();
        FileLogger.debug(TAG3,
                "[onCreate] + 14, IsDownStrategy, time cost:" + (System.currentTimeMillis() - stepStart10));
        long stepStart11 = System.currentTimeMillis();
        // Errors here are logged and reported, and onCreate carries on. Later code cannot assume
        // that the module was initialised or that the init thread was started.
        try {
            if (CameraModeConfig.isNewLayout) {
                if (!CameraFeatureManager.getInstance().isNewPhotoModuleDisabled()) {
                    cameraModule = new PhotoModule4_0();
                }
            } else {
                cameraModule = new PhotoModule2_3();
            }
            cameraStateType = 0;
            cameraModule.init(this, rootView, true);
            FileLogger.debug(TAG3,
                    "[onCreate] + 15, new PhotoModule and init, time cost:"
                    + (System.currentTimeMillis() - stepStart11));
            stepStart11 = System.currentTimeMillis();
            runDataManagerAndWatermarkInitThread();
            FileLogger.debug(TAG3,
                    "[onCreate] + 16, runDataManagerAndWatermarkInitThread , time cost:"
                    + (System.currentTimeMillis() - stepStart11));
            stepStart11 = System.currentTimeMillis();
            FileLogger.debug(TAG3,
                    "[onCreate] + 17, show hide guide page , time cost:"
                    + (System.currentTimeMillis() - stepStart11));
            stepStart11 = System.currentTimeMillis();
            FileLogger.debug(TAG3,
                    "[onCreate] + 19, new MyOrientationEventListener, Time cost:"
                    + (System.currentTimeMillis() - stepStart11));
            stepStart11 = System.currentTimeMillis();
        } catch (Exception e) {
            FileLogger.debug(TAG3, "[onCreate] e = " + e);
            e.printStackTrace();
            CrashHandler.reportCrash(e);
        }
        FileLogger.debug(TAG3, "mIsDownStrategy:" + isDownStrategy);
        // Hands off to an external camera only when the down strategy applies and this is not the
        // first run.
        if (isDownStrategy && !isWatermarkFirstRun) {
            launchThirdPartyCamera();
        }
        FileLogger.debug(TAG3,
                "[onCreate] + 20, get DisplayMetrics, time cost:" + (System.currentTimeMillis() - stepStart11));
        vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        FileLogger.info(TAG3, "[onCreate] + End, Time cost:" + DateUtils.calcTimeCost(this.createTime));
        if (watermarkSwitch != null) {
            watermarkSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on its own thread because it loads local data and checks for updates. Every view change
     * is posted back with runOnUiThread.
     */
    private void runDataManagerAndWatermarkInitThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // Local data is loaded before the observer starts and before the update check
                // runs.
                DataManager.getInstance().init();
                WatermarkDataObserver.getInstance().start();
                Log.d(TAG3,
                        "[onCreate] + 21, DataManager init time cost:"
                        + (System.currentTimeMillis() - startTime));
                long startTime1 = System.currentTimeMillis();
                DataManager.getInstance().checkAndUpdate(isWatermarkFirstRun);
                Log.d(TAG3,
                        "[onCreate] + 22, doCheckAndUpdate cost:" + (System.currentTimeMillis() - startTime1));
                long startTime2 = System.currentTimeMillis();
                checkLaunchByIntent(getIntent(), false);
                // Falls back to the stored values when the fields read in onCreate are still
                // empty.
                if (TextUtils.isEmpty(savedWmSid)) {
                    savedWmSid = preferences.getString("key_pref_wm_last_sid", null);
                }
                if (TextUtils.isEmpty(savedWmTid)) {
                    savedWmTid = preferences.getString("key_pref_wm_last_tid", null);
                }
                // The text "null" counts as missing, just like an empty value.
                if (TextUtils.isEmpty(savedWmTid) || "null".equals(savedWmTid)) {
                    savedWmTid = LocalPreData.WATERMARK_TIDS[0];
                    savedWmSid = LocalPreData.WATERMARK_SIDS[0][0];
                }
                // fall back to the first preset watermark if the saved one is unknown
                String[] tids = LocalPreData.WATERMARK_TIDS;
                int length = tids.length;
                int index = 0;
                int found;
                while (true) {
                    if (index >= length) {
                        found = 0;
                        break;
                    }
                    String tid = tids[index];
                    if (savedWmTid.equals(tid)) {
                        found = 1;
                        break;
                    }
                    index++;
                }
                if (found == 0) {
                    savedWmTid = LocalPreData.WATERMARK_TIDS[0];
                    savedWmSid = LocalPreData.WATERMARK_SIDS[0][0];
                }
                Log.d(TAG3, "[onCreate] + mSavedWmTid:" + savedWmTid);
                Log.d(TAG3, "[onCreate] + mSavedWmSid:" + savedWmSid);
                String currentTid = WatermarkDataManager.getInstance().getTemplateId();
                Log.d(TAG3,
                        "[onCreate] + WatermarkDataManager:Tid:" + currentTid + "; mIsWatermarkFirstRun="
                        + isWatermarkFirstRun);
                // A default watermark is picked only when the data manager has no template yet. An
                // existing template is left as it is.
                if (TextUtils.isEmpty(currentTid)) {
                    WatermarkDataManager.getInstance().initDefaultData();
                    if (isWatermarkFirstRun) {
                        if (CameraSettings.isFrontCameraDefault(appContext)) {
                            WatermarkDataManager.getInstance().setCurrentWatermark("beauty", null);
                        } else {
                            // On first run, the choice depends only on whether the front camera is
                            // the default. The saved tid and sid are ignored.
                            WatermarkDataManager.getInstance().setCurrentWatermark("00000000-0000-0000-0000-000000000003", null);
                        }
                        FileLogger.debug(TAG3, "[onCreate] mCameraSwitch = " + cameraSwitch);
                        int cameraNums = CameraDeviceManager.getInstance().getNumberOfCameras();
                        Log.d(TAG3, "[onCreate] cameraNums = " + cameraNums);
                        Log.d(TAG3, "[onCreate] mSupportFrontCamera = " + supportFrontCamera);
                        // The camera switch is only worth trying when the switcher exists, the
                        // device has more than one camera and front cameras are supported.
                        if (cameraSwitch != null && cameraNums > 1 && supportFrontCamera) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (CameraSettings.isFrontCameraDefault(appContext)) {
                                        // Switches only when the module is not already on the
                                        // front camera, so a second switch cannot undo the first.
                                        // This assumes cameraModule is a PhotoModule.
                                        if (!((PhotoModule) cameraModule).isFrontCamera()) {
                                            switchCameraWithDelay();
                                        }
                                        updateGuideLayout();
                                    }
                                }
                            });
                        }
                    } else {
                        WatermarkDataManager.getInstance().setCurrentWatermark(savedWmTid, savedWmSid);
                    }
                }
                FileLogger.debug(TAG3,
                        "[onCreate] + 23, Time cost:" + (System.currentTimeMillis() - startTime2));
                long startTime3 = System.currentTimeMillis();
                WaterMarkDictionary.getInstance().load();
                FileLogger.debug(TAG3,
                        "[onCreate] + 24, Time cost:" + (System.currentTimeMillis() - startTime3));
                long startTime4 = System.currentTimeMillis();
                FileLogger.debug(TAG3,
                        "[onCreate] + 25, Time cost:" + (System.currentTimeMillis() - startTime4));
                long startTime5 = System.currentTimeMillis();
                // The renderer and views are touched here, so this work must run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long uiStart = System.currentTimeMillis();
                        watermarkRenderer.setReadPorOrLan(false);
                        watermarkRenderer.setUnlock(true);
                        watermarkRenderer.setOrientation(0);
                        watermarkRenderer.refreshData();
                        refreshWatermarkSelection();
                        // With no used watermarks after the refresh, the user is sent to the
                        // gallery.
                        if (DataManager.getInstance().getLocalWmTypes().isEmpty()) {
                            FileLogger.info(TAG3, "[onCreate] have no used watermark, go to gallery");
                            gotoGallery((Bundle) null);
                        }
                        Log.d(TAG3,
                                "[onCreate] runOnUiThread, time cost:" + DateUtils.calcTimeCost(uiStart));
                    }
                });
                FileLogger.debug(TAG3,
                        "[onCreate] + 26, Time cost:" + (System.currentTimeMillis() - startTime5));
                long startTime6 = System.currentTimeMillis();
                FileLogger.debug(TAG3,
                        "[onCreate] + 27, Time cost:" + (System.currentTimeMillis() - startTime6));
            }
        }).start();
    }

    private void launchThirdPartyCamera() {
        // The flag is set before any check below, so a failed attempt is never retried in this
        // instance.
        if (isCaptureLaunched) {
            return;
        }
        isCaptureLaunched = true;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        final PackageManager packageManager = this.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 32);
        // Nothing is done when no activity can handle the capture intent.
        if ((list == null) || (list.size() <= 0)) {
            return;
        }

        final ResolveInfo resolveInfo = list.get(0);
        // Skips the hand-off when the first match belongs to this app's own package, so it never
        // launches itself.
        if (resolveInfo.activityInfo.packageName.contains("com.tencent.zebra")) {
            return;
        }

        captureLayout.setVisibility(View.GONE);

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Needs the KILL_BACKGROUND_PROCESSES permission. Only cached background processes of that
        // package are affected.
        activityManager.killBackgroundProcesses(resolveInfo.activityInfo.packageName);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                intent1.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name));
                intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(capturePath)));
                // Request code 1002 marks the result of this capture. Passing 0, 0 to
                // overridePendingTransition turns off the switch animation.
                startActivityForResult(intent1, 1002);
                WatermarkCameraActivity.this.overridePendingTransition(0, 0);
            }
        };

        // The launch is delayed by 400 ms through the message handler, so it runs on that
        // handler's thread after the layout is hidden.
        messageHandler.postDelayed(r, 400);
    }

    private void closeFrontFilter() {
        if (navigationView == null) {
            return;
        }
    }

    /**
     * Called from the UI thread. The switch is set to whatever template the data manager now
     * holds.
     */
    private void refreshWatermarkSelection() {
        refreshWatermarkList();
        closeFrontFilter();
        String tid = WatermarkDataManager.getInstance().getTemplateId();
        watermarkSwitch.setSelection(tid);
    }

    /**
     * The front filter rule is recomputed only when no config has been saved or the saved app
     * version differs from the current one. A missing version reads as "1.0".
     */
    private void applyDeviceConfig() {
        SharedPreferences pref = getSharedPreferences("deviceConfig_Preference", Activity.MODE_PRIVATE);
        if (!pref.getBoolean("deviceconfig_saved", false)
                || !pref.getString("app_version", "1.0")
                .equals(CameraDeviceConfig.getAppVersion(this))) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Height is passed first, then width.
            CameraDeviceConfig.applyFrontFilterRule(metrics.heightPixels, metrics.widthPixels, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG3, "onDestroy() begin,"+galleryApp.isLoadFromThirdApp());
        // Falls back to the same preferences file as onCreate in case the field was never set.
        if (preferences == null) {
            preferences = getSharedPreferences("setting_infos",
                    Activity.MODE_PRIVATE);
        }
        WatermarkDataManager.getInstance().getTemplateId();
        WatermarkDataManager.getInstance().getCurrentSid();
        // Must run before WatermarkDataManager.release below, which comes later in this method. An
        // empty tid is stored as "", which the next start treats as missing and replaces with the
        // first preset. commit writes synchronously because the process may end soon after.
        preferences.edit().putString("key_pref_wm_last_tid", TextUtils.isEmpty(WatermarkDataManager.getInstance().getTemplateId()) ? "" : WatermarkDataManager.getInstance().getTemplateId())
                .putString("key_pref_wm_last_sid", WatermarkDataManager.getInstance().getCurrentSid()).commit();
        preferences.getString("key_pref_wm_last_tid", null);
        preferences.getString("key_pref_wm_last_sid", null);
        releaseData();

        deleteSavedPhoto();
        if (cameraModule != null) {
            cameraModule.onDestroy();
        }
        if (rotateImageView != null) {
            rotateImageView.setImageBitmap(null);
        }
        // The isRecycled check keeps a bitmap that was already recycled from being recycled twice.
        if (cachedBitmap2 != null && !cachedBitmap2.isRecycled()) {
            cachedBitmap2.recycle();
        }
        if (navigationView != null) {
            navigationView = null;
        }
        resetLaunchMode();
        WatermarkDataManager.getInstance().release();
        SosoMapLocation.getInstance().destroy();
        watermarkRenderer.release();
        WatermarkDataObserver.getInstance().destroy();
        WaterMarkDictionary.getInstance().destroy();
        MemoryCacheManager.getInstance().destroy();
        OnlineReqManager.getInstance().release();
        // A failure in DataManager teardown is caught, so it cannot escape onDestroy. Everything
        // else has already been released by this point.
        try {
            if (DataManager.getInstance() != null)
                DataManager.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        navigationView = null;

    }

}
