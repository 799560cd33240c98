package com.android.camera;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.camera2.CameraDeviceConfig;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mojime.R;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.page.CirclePageIndicator;
import com.tencent.zebra.logic.common.CommonManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.OnlineReqManager;
import com.tencent.zebra.logic.data.VersionManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.log.FileLogger;
import java.io.File;
import java.util.List;

/**
 * The Camera activity which can preview and take pictures.
 */
public class CameraActivity extends ActivityBase
        implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {
    private static final String TAG = "CameraActivity";

    public static final int CODE_SECOND = 80002;
    public static final int CODE_THIRD = 80009;
    private static final String TENCENT_QQ_AUTHORIZED_KEY = "tencent_qq_authorized";

    private CirclePageIndicator pageIndicator;
    private ViewPager viewPager;
    public static WaterMarkScrollerView waterMarkScroller;
    private RotateImageView albumButton;
    private GalleryAppImpl galleryApp;
    private OrientationListener orientationListener;
    private boolean needInit = true;
    private Context context;
    private IWXAPI wxApi;

    private int currentMode = 0;

    private WaterMarkBtnSwitch waterMarkSwitch;
    private CameraFlashModeSelectionView flashModeView;

    private String outputPath;

    private int pendingAction = 0;

    private RelativeLayout containerLayout;
    private FrameLayout contentContainer;
    private String cachedString;
    private String savedText = "";

    private Intent intent;

    private volatile boolean needsCleanup = false;

    private SharedPreferences preferences;

    private ViewStub guidePageStub;

    private Bitmap beautyBitmap = null;

    private volatile boolean stateFlag;

    CameraModule cameraModule;

    /**
     * 判断是否存在快捷方式
     */
    private boolean hasShortcut() {
        // Checks the default home launcher's favorites provider for a row titled with this app's
        // name. The result stays false when no launcher resolves, the launcher package is not
        // found, no provider has a recognised READ_SETTINGS permission, or the query fails.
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
                        // Providers are picked by their read permission, and the authority is
                        // taken from whichever provider matches.
                        if ("com.android.launcher.permission.READ_SETTINGS".equals(info.readPermission) ||
                                "com.android.launcher2.permission.READ_SETTINGS".equals(info.readPermission) ||
                                "com.android.launcher3.permission.READ_SETTINGS".equals(info.readPermission)) {
                            FileLogger.debug("doesShortCutExist", "Launcher authority is " + info.authority);

                            try {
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

    private void finishFirstRunSetup() {
        contentContainer.setVisibility(View.GONE);
        // The guide view is shown only when needsCleanup is set.
        if (needsCleanup) {
            showGuideView();
        }
        // first_run is stored synchronously before the notification and network dialogs are shown.
        preferences.edit().putBoolean("first_run", false).commit();
        handleNotificationAndUpdate();
        showNetworkDialog();
    }

    private void registerWeChat() {
        // 注册到微信
        Log.d(TAG, "registerWeixin ");
        // The same app id is used both to create the API and to register it. The launching intent
        // is cached afterwards.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        intent = getIntent();
    }

    private volatile boolean captureLaunched = false;

    private void launchSystemCamera() {
        if (!captureLaunched) {
            // The flag is set before anything else, so this runs at most once per instance, even
            // when no capture app resolves or the match is skipped.
            captureLaunched = true;
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE, null);
            final List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 32);
            if (list != null) {
                if (list.size() > 0) {
                    final ResolveInfo r = list.get(0);
                    // Only the first resolved capture activity is considered, and nothing is
                    // launched if its package name contains "com.tencent.zebra".
                    if (!r.activityInfo.packageName.contains("com.tencent.zebra")) {
                        // The container is hidden before the external capture screen appears.
                        containerLayout.setVisibility(View.GONE);
                        final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        am.killBackgroundProcesses(r.activityInfo.packageName);
                        // The capture activity starts 400 ms after the kill request. Its result
                        // comes back with request code 1002, and outputPath must be set by the
                        // time the runnable runs.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // An explicit component starts exactly the activity that was
                                // resolved above.
                                intent.setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name));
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

    private void refreshWatermarkViews() {
        updateWaterMarkList();

        // The scroller is static and may be null, but waterMarkSwitch must already be set.
        if (waterMarkScroller != null) {
            waterMarkScroller.freshChildViews();
        }

        String templateId = WatermarkDataManager.getInstance().getTemplateId();
        waterMarkSwitch.setSelection(templateId);
    }

    private void checkDeviceConfig() {
        SharedPreferences deviceConfigPre = getSharedPreferences("deviceConfig_Preference", 0);

        boolean deviceConfigSaved = deviceConfigPre.getBoolean("deviceconfig_saved", false);

        // Device config is re-applied when it was never saved or when the stored app version
        // (default "1.0") differs from the current one. The height is passed before the width.
        if (!deviceConfigSaved || !deviceConfigPre.getString("app_version", "1.0").equals(CameraDeviceConfig.getAppVersion(this))) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            CameraDeviceConfig.applyFrontFilterRule(displayMetrics.heightPixels, displayMetrics.widthPixels, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileLogger.debug(TAG, "onDestroy() begin,"+galleryApp.isLoadFromThirdApp());

        // If preferences was never assigned, the "setting_infos" file is used so the last
        // watermark ids are still saved.
        if (preferences == null)
            preferences = this.getSharedPreferences("setting_infos", 0);
        // commit writes synchronously, which matters because the process dies a few lines later.
        // An empty or null template id is stored as "", and the sid is stored unchanged.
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
        CommonManager.getInstance().release();

        // The global context is cleared before OnlineReqManager and DataManager are released, so
        // those release calls run with no global context set.
        GlobalConfig.setContext(null);

        OnlineReqManager.getInstance().release();
        // DataManager teardown is guarded so that an exception there still lets execution reach
        // the process kill.
        try {
            if (DataManager.getInstance() != null)
                DataManager.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileLogger.debug(TAG, "onDestroy() end, kill my process now, process id = " + Process.myPid());
        // Killing its own pid ends the process here, so nothing after this call, including
        // System.exit, can be relied on to run. Every release above must therefore come before it,
        // and the static waterMarkScroller does not outlive this instance.
        Process.killProcess(Process.myPid());
        System.exit(0);

    }

    public void setupFlashModeView(String key, String[] labels, Camera.Parameters parameters, CameraPreference.OnPreferenceChangedListener listener, ComboPreferences pref) {
        flashModeView.intial(key, labels, parameters, listener, pref);
    }

    public CameraFlashModeSelectionView getFlashModeView() {
        return flashModeView;
    }

}
