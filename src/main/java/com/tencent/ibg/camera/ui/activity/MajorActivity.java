/*
 * Home screen of the app: it shows three entry buttons plus a settings button, starts their
 * screens, and on launch runs a compatibility check, a country lookup, a splash dialog and delayed
 * update and data requests. onCreate records whether the installed version name differs from the
 * stored one. Two seconds later, onStartupDelayed either opens the guide page for a changed
 * version or drops the splash once onResume has run. Server results arrive through callbacks that
 * write shared preferences and static fields on GalleryAppImpl, which onResume reads back to draw
 * the settings badge. Leaving by a second back press or through onDestroy ends the whole process.
 */
package com.tencent.ibg.camera.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ActivityBase;
import com.android.camera.CameraSettings;
import com.appsflyer.AppsFlyerLib;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.demotionsticker.DemotionConfig;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.mojime.R;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.VersionManager;
import com.tencent.zebra.logic.filter.SelectionState;
import com.tencent.zebra.logic.model.Impression;
import com.tencent.zebra.logic.model.LoadCallback;
import com.tencent.zebra.ui.guidepage.GuidePageActivity;
import com.tencent.zebra.ui.preivew.PreviewActivity;
import com.tencent.zebra.ui.settings.SettingsActivity;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.BlackList;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SharePreferenceUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.download.HttpRequestTask;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebra.util.report.mmreport.MMReportManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 应用主入口页面
 */
public class MajorActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Value checkCompatibility returns when neither the platform check nor the blacklist check
     * fails; reportCompatibilityResult maps it to false.
     */
    public static final int RESULT_NORMAL = 0;

    public static final int MODULE_CODE_101 = 101;
    public static final int MODULE_CODE_102 = 102;
    public static final int MODULE_CODE_103 = 103;

    public static final String KEY_SELECTED_MODULE = "key_selected_module";
    public static final String KEY_IS_OPEN_FILE_EXPLORE = "bundle_is_open_file_explore";
    public static final String KEY_IS_TAKE_PHOTO = "bundle_is_take_photo";

    public static final long STATE_ZERO = 0;
    public static final long STATE_ONE = 1;
    public static final long STATE_TWO = 2;
    public static final long STATE_THREE = 3;

    public static final String MAJOR_PAGE_NAME = "qq_xiangji_major_page";

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    /**
     * Value checkCompatibility returns when the BlackList matches; reportCompatibilityResult
     * reports it separately from the platform-version code 1.
     */
    public static final int RESULT_BLACKLISTED = 3;

    private static final String TAG = MajorActivity.class.getSimpleName();
    /**
     * Static boxed flag set true in onCreate and false in onDestroy, so other code can tell
     * whether an instance is alive; all instances share it.
     */
    public static Boolean activityRunning = false;

    /**
     * Read from the setting_infos preference first_run, defaulting to true. When true, onCreate
     * reports a launch, presets guide flags and starts the shortcut thread.
     */
    private boolean firstRun = false;
    /**
     * Taken from the showSplashScreen intent extra, default true; decides whether onCreate shows
     * the splash dialog.
     */
    boolean splashRequested;
    /**
     * Latches true at the end of the first onResume and never resets. The splash is therefore
     * dismissed only from the second resume on, or by onStartupDelayed after a resume.
     */
    boolean hasResumed = false;
    /**
     * True when the stored version_name differs from the current one. A missing entry defaults to
     * "0", so a fresh install normally counts as changed and sees the guide page.
     */
    private boolean versionChanged = false;

    private ImageView logoView;
    private ImageView stickerHeadsButton,interactiveButton,settingButton;
    private FrameLayout settingFrame;
    private ImageView savedButton;

    /**
     * Non-null only while the splash is up; both dismissal paths null it, so whichever runs second
     * skips.
     */
    private Dialog splashDialog;
    private AlertDialog networkAlert;
    private SharedPreferences preferences;
    private Context activityContext;
    /**
     * Result of reportCompatibilityResult. When true, showNoNetworkDialog shows a short toast
     * instead of the alert dialog.
     */
    private boolean quietNetworkAlert;
    /**
     * True only between onResume and onPause, unlike hasResumed, which never goes back to false;
     * showProgress checks it through isPageResumed.
     */
    private boolean resumed;
    private RelativeLayout guideContent;
    private View stickerHeadsLayout,interactiveLayout,savedLayout;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        AppsFlyerLib.a(getApplicationContext());
        getWindow().setFormat(PixelFormat.RGBA_8888);
        this.activityContext = this;
        activityRunning = true;

        // Mode 0 is Context.MODE_PRIVATE. These preferences hold first_run, version_name and the
        // country code that fetchCountryCode writes.
        preferences = getSharedPreferences("setting_infos", 0);
        firstRun = preferences.getBoolean("first_run", true);

        this.setContentView(R.layout.major_activity_layout_wechat);
        // The compatibility check runs before any views are built, and its result only decides how
        // a later no-network notice is shown.
        quietNetworkAlert = reportCompatibilityResult();
        fetchCountryCode();
        initViews();
        // The comparison must happen before the new name is stored on the next line, or it would
        // always find them equal. Example: stored "1.0" and current "1.1" give true, so the guide
        // page opens two seconds later.
        versionChanged = !preferences.getString("version_name", "0").equals(QPUtil.getAppVersionName(this)) ? true : false;
        preferences.edit().putString("version_name", QPUtil.getAppVersionName(this)).commit();
        splashRequested = getIntent().getBooleanExtra("showSplashScreen", true);
        if (splashRequested) {
            showSplash();
        }

        // On first run the launch is reported once, and when the front camera is not the default,
        // six guide preferences are preset to true.
        if (firstRun){
            reportLaunch();
            if (!CameraSettings.isFrontCameraDefault(activityContext)) {
                PreferenceUtil.setDefaultPrefernceBoolean(activityContext, PreferenceUtil.guide_nextpage, true);
                PreferenceUtil.setDefaultPrefernceBoolean(activityContext, PreferenceUtil.guide_click, true);
                PreferenceUtil.setDefaultPrefernceBoolean(activityContext, PreferenceUtil.guide3Tag, true);
                PreferenceUtil.setDefaultPrefernceBoolean(activityContext, PreferenceUtil.guideTag_imagefilter, true);
                PreferenceUtil.setDefaultPrefernceBoolean(activityContext, PreferenceUtil.guideTag_watermark, true);
                PreferenceUtil.setDefaultPrefernceBoolean(activityContext, PreferenceUtil.guideTag_move, true);
            }
            // 首次运行创建快捷方式和清除缓存
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DemotionConfig.getInstance().clearAllFiles();
                    createShortcut();  // 自动创建快捷方式
                }
            }).start();


        }

        setupPlaceholder();
        AppLog.info("MajorActivity", "onCreate");

        // Field initializers run when the instance is constructed, so messageHandler is already
        // non-null when both managers receive it here.
        DataManager.getInstance().init(activityContext, messageHandler);
        VersionManager.getInstance().init(activityContext, messageHandler);
        ReportInfo reportInfo = ReportInfo.create(1, 1);
        DataReport.getInstance().report(reportInfo);

        // The update check, demotion fetch and guide-or-splash decision wait two seconds on the
        // handler, so normally onResume has already set hasResumed by the time onStartupDelayed
        // checks it.
        messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onStartupDelayed();
            }
        }, 2 * 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs on the first-run background thread. It clears the cache, then asks the launcher for a
     * home-screen shortcut that starts this activity as a MAIN/LAUNCHER intent, but only if
     * shortcutExists finds no entry titled with the app name. The duplicate extra set to false
     * asks launchers that honour it not to add a second copy.
     */
    private void createShortcut() {
        QPUtil.clearCache(0);
        if (!shortcutExists()) {
            Intent shortcutIntent = new Intent(getApplicationContext(), MajorActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            intent.putExtra(
                    Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

            Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.ic_launcher);

            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

            intent.putExtra("duplicate", false);

            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

            sendBroadcast(intent);
        }
    }

    /**
     * Finds the default home app by resolving an ACTION_MAIN/CATEGORY_HOME intent, then scans its
     * content providers for one whose read permission is one of three launcher READ_SETTINGS
     * names. It queries that provider's favorites table for rows whose title equals the app name
     * and returns true if any row comes back. A missing home app, an unknown package, no matching
     * provider, a null cursor or any query exception all yield false.
     */
    private boolean shortcutExists() {
        boolean exist = false;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(
                mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            String currentLauncherPackageName = resolveInfo.activityInfo.packageName;
            FileLogger.debug("doesShortCutExist", "Launcher is " + currentLauncherPackageName);
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(currentLauncherPackageName, PackageManager.GET_PROVIDERS);
                if (packageInfo.providers != null) {
                    for (ProviderInfo provider : packageInfo.providers) {
                        if ("com.android.launcher.permission.READ_SETTINGS".equals(provider.readPermission)
                                || "com.android.launcher2.permission.READ_SETTINGS".equals(provider.readPermission)
                                || "com.android.launcher3.permission.READ_SETTINGS".equals(provider.readPermission)) {
                            FileLogger.debug("doesShortCutExist", "Launcher authority is " + provider.authority);
                            ContentResolver resolver = getContentResolver();
                            String providerUri = "content://" + provider.authority + "/favorites?notify=true";
                            Cursor cursor = null;
                            try {
                                cursor = resolver.query(
                                        Uri.parse(providerUri),
                                        new String[]{"title", "iconResource"},
                                        "title=?",
                                        new String[]{getString(R.string.app_name)},
                                        null);
                                if (cursor != null && cursor.getCount() > 0) {
                                    exist = true;
                                } else {
                                    exist = false;
                                }
                            } catch (Exception e) {
                                exist = false;
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            // Only the first matching provider is queried; later ones are ignored
                            // even when this query failed.
                            break;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                FileLogger.error("doesShortCutExist", "Resolve failed. Cannot find launcher: " + currentLauncherPackageName);
            }
        }else {
            FileLogger.debug(TAG , "resolveInfo is NULL!");
        }

        Log.d("doesShortCutExist", exist ? "ShortCut already exists." : "ShortCut does not exist.");

        return exist;
    }

    /**
     * Runs two seconds after onCreate. With a changed version it starts the guide page under
     * request code 0 and leaves the splash up, so the onResume on return dismisses it. Otherwise
     * it dismisses the splash itself, but only if a resume has already happened.
     */
    protected void onStartupDelayed() {
        // 检查更新
        checkAppUpdate();
        fetchDemotionData();
        // 如果版本号改变，则显示版本引导页
        if (versionChanged) {
            Intent intent = new Intent(this, GuidePageActivity.class);
            startActivityForResult(intent, 0);
        } else {
            if (splashDialog != null && hasResumed) {
                splashDialog.dismiss();
                splashDialog = null;
            }
        }
    }

    /**
     * A loaded result is stored in the static GalleryAppImpl.newDemotionData. A failed load leaves
     * the previous value, and a JSONException while building the request parameters only prints a
     * stack trace.
     */
    private void fetchDemotionData() {

        try {
            VersionManager.getInstance().requestDemotionData(Util.generateNewDemotionParams(), new com.tencent.zebra.logic.filter.LoadCallback() {
                @Override
                public void onLoaded(SelectionState demotionData) {
                    GalleryAppImpl.newDemotionData = demotionData;
                }

                @Override
                public void onError(Exception exception) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog, so the back key does not remove it; only onResume or
     * onStartupDelayed dismiss it. Its window uses the fade-out animation, and its dismiss
     * listener also overrides the activity transition.
     */
    protected void showSplash() {
        splashDialog = new Dialog(this, R.style.SplashScreen);
        splashDialog.setContentView(R.layout.splash_screen);
        ImageView splashPage = (ImageView) splashDialog.findViewById(R.id.splash_image);
        splashPage.setImageResource(R.drawable.splash);
        splashDialog.setCancelable(false);
        splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                overridePendingTransition(-1, android.R.anim.fade_out);
            }
        });
        splashDialog.getWindow().setWindowAnimations(R.style.animFadeOut);
        splashDialog.show();
    }

    /**
     * Fetches AddressUtil.IP_COUNTRY_URL on a new thread and stores the text between the first
     * <country> and </country> tags under iptocountrycode. Example: for "<country>XX</country>",
     * start is 0 + 9 = 9 and end is 11, which gives "XX".
     */
    private void fetchCountryCode() {
        String url = AddressUtil.IP_COUNTRY_URL;
        new Thread(new HttpRequestTask(url, null, new ResponseListener() {

            @Override
            public void onGetResponseFailed(Exception exception, int requestId) {
                Log.i("IP", exception.toString());
            }

            @Override
            public void onCloseReaderFailed(Exception exception) {
            }

            @Override
            public void onGetResponseSucceed(String result, int requestId) {
                String startTag = "<country>";
                String endTag = "</country>";
                int start = result.indexOf(startTag) + startTag.length();
                int end = result.indexOf(endTag);
                String countryName = null;
                // When substring throws, for example because </country> is absent and end is -1,
                // the exception is swallowed and null is stored under the key.
                try {
                    countryName = result.substring(start, end);
                } catch (Exception exception) {
                }
                preferences.edit().putString("iptocountrycode", countryName).commit();
            }

            @Override
            public void onGetResponseSucceed(byte[] result, int requestId) {
                Log.i("IP", new String(result));
            }
        })).start();

    }

    private void setupPlaceholder() {

    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. Each of the
     * three entry buttons gets a touch listener besides the click listener; the listener returns
     * false, so the press still reaches the view's own handling and then onClick.
     */
    private void initViews(){
        logoView = (ImageView) findViewById(R.id.logo);
        stickerHeadsButton = (ImageView) findViewById(R.id.btn_sticker_heads);
        interactiveButton = (ImageView) findViewById(R.id.btn_interactive);
        settingButton = (ImageView) findViewById(R.id.btn_setting);
        settingFrame = (FrameLayout) findViewById(R.id.fl_setting);
        savedButton = (ImageView) findViewById(R.id.btn_saved);

        stickerHeadsLayout = findViewById(R.id.layout_sticker_heads);
        interactiveLayout = findViewById(R.id.layout_interactive);
        savedLayout = findViewById(R.id.layout_saved);

        savedButton.setOnClickListener(this);
        interactiveButton.setOnClickListener(this);
        stickerHeadsButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        guideContent = (RelativeLayout) findViewById(R.id.guide_content);

        logoView.setImageResource(R.drawable.homepage_logo);
        stickerHeadsButton.setImageResource(R.drawable.homepage_singlemoji);
        interactiveButton.setImageResource(R.drawable.homepage_buddymoji);
        savedButton.setImageResource(R.drawable.homepage_album);

        stickerHeadsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        // On press the button shrinks to 92% while its container stays pinned to
                        // its current size; on release it is multiplied by 1/0.92 to grow back.
                        scaleViewPair(stickerHeadsLayout,stickerHeadsButton,0.92f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        scaleViewPair(stickerHeadsLayout,stickerHeadsButton,1/0.92f);
                        break;
                    }
                    default:break;
                }
                return false;
            }
        });

        interactiveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        scaleViewPair(interactiveLayout,interactiveButton,0.92f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        scaleViewPair(interactiveLayout,interactiveButton,1/0.92f);
                        break;
                    }
                    default:break;
                }
                return false;
            }
        });

        savedButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        scaleViewPair(savedLayout,savedButton,0.92f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        scaleViewPair(savedLayout,savedButton,1/0.92f);
                        break;
                    }
                    default:break;
                }
                return false;
            }
        });
    }

    /**
     * Pins parent's layout size to its current measured size so the layout does not shrink with
     * the child, then sets child's size to its current size times percent, truncated to int.
     * Example: a 100-pixel button becomes 92 on press, and 92 × (1/0.92) on release, which
     * truncation can leave at 99 or 100.
     */
    private static void scaleViewPair(View parent, View child, float percent){
        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        lp.height = parent.getHeight();
        lp.width = parent.getWidth();
        parent.setLayoutParams(lp);

        lp = child.getLayoutParams();
        lp.height = (int) (child.getHeight() * percent);
        lp.width = (int) (child.getWidth() * percent);
        child.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateNotifyBadge();
        // hasResumed is set only after this check, so the first resume never dismisses the splash;
        // a later resume, such as the one after returning from the guide page, does.
        if (splashDialog != null && hasResumed) {
            splashDialog.dismiss();
            splashDialog = null;
        }

        if (!hasResumed) {
            hasResumed = true;
        }
        resumed = true;

        //watermark : report open by notification
        if (getIntent().getBooleanExtra("com.tencent.zebra.isFromNotification", false)) {
            WatermarkShow.getInstance().reportEvent(5, 70);
        }
    }

    /**
     * Puts the red corner on the settings frame when the server version code stored by
     * checkAppUpdate exceeds both the installed code and notifynewver. Example: servervcode 120,
     * no notifynewver and installed code 110 give oldVCode 110, so the badge shows; notifynewver
     * 120 would hide it.
     */
    private void updateNotifyBadge(){
        SharedPreferences sharedPreferences = SharePreferenceUtil.getPreference(this, "com.tencent.mojime.notify.user");
        // Also refreshes the static GalleryAppImpl.lastestVersion from preferences, which is 0
        // when nothing has been stored yet.
        GalleryAppImpl.lastestVersion = sharedPreferences.getInt("servervcode", 0);

        int appVCode = sharedPreferences.getInt("notifynewver", QPUtil.getAppVersionCode(this));

        int oldVCode = Math.max(appVCode,QPUtil.getAppVersionCode(this));

        if (GalleryAppImpl.lastestVersion > oldVCode) {
            settingFrame.setForeground(getResources().getDrawable(R.drawable.red_conern));
        } else {
            settingFrame.setForeground(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        activityRunning = false;
        DataManager.getInstance().destroy();
        // After the data manager is torn down, the whole process is killed, which ends any other
        // activities in it too; nothing after System.exit runs.
        FileLogger.debug(TAG, "onDestroy() end, kill my process now, process id = " +  android.os.Process.myPid());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    @Override
    public void onClick(View v) {

        Log.d(TAG, "onClick id=" + v.getId());
        switch (v.getId()) {
            case R.id.btn_setting: {
                // for report sdk test, 测试代码
                Log.d(TAG, "start settings activity");
                Map<String, String> eventInfo = new HashMap<String,String>();
                eventInfo.put("testKey", "testValue");
                com.tencent.beacon.event.a_2.a("test common event", true, (long)-1, (long)-1, eventInfo, true);

                // The settings screen slides in from the bottom; the sticker and interactive
                // entries slide in from the side, and the saved entry uses the default transition.
                startActivity(new Intent(this, SettingsActivity.class));
                ReportInfo reportInfo = ReportInfo.create(5, 1014);
                DataReport.getInstance().report(reportInfo);
                overridePendingTransition(R.anim.bottom_in,R.anim.up_out);
                break;
            }
            case R.id.btn_sticker_heads: {
                ReportInfo reportInfo = ReportInfo.create(5, 1008);
                DataReport.getInstance().report(reportInfo);

                startActivity(new Intent(this, DemotionCameraActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }
            case R.id.btn_interactive: {
                ReportInfo reportInfo = ReportInfo.create(5, 1012);
                DataReport.getInstance().report(reportInfo);

                Intent intent = new Intent();
                intent.setClass(this, InterDEmotionStartActivity.class);
                // All three origin extras are set to false explicitly for a launch from this home
                // screen.
                intent.putExtra("IsFromOtherApp", false);
                intent.putExtra("IsFromWeixin", false);
                intent.putExtra("IsFromQZone",false);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }
            case R.id.btn_saved: {
                ReportInfo reportInfo = ReportInfo.create(5, 1010);
                DataReport.getInstance().report(reportInfo);

                Intent intent = new Intent();
                intent.setClass(this, PreviewActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long lastBackPressTime = 0;
    private long backPressInterval = 3 * 1000;

    @Override
    public void onBackPressed() {

        // A second press within backPressInterval (3 s) of the toast reports, saves the
        // MMReportManager models and kills the process instead of calling super. Example: presses
        // at 0 ms and 2,000 ms exit; presses at 0 ms and 4,000 ms show the toast again and restart
        // the window.
        if (System.currentTimeMillis() - lastBackPressTime > backPressInterval) {
            Toast.makeText(MajorActivity.this, getString(R.string.exit_app_notify), Toast.LENGTH_LONG).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {

            /******************************上报app退出数据*****************************/
            ReportInfo reportInfo = ReportInfo.create(1, 6);
            DataReport.getInstance().report(reportInfo);

            MMReportManager.getInstance().saveModels();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 is the guide page started by onStartupDelayed; when it returns RESULT_OK,
        // the home screen finishes too.
        if(requestCode == 0 && resultCode == RESULT_OK)
        {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示无网络错误弹窗
     */
    private void showNoNetworkDialog() {
        // Does nothing while a connection exists. The alert is built once and reused. Its negative
        // button cancels it and clears the field so the next call rebuilds it, and its positive
        // button opens the wireless settings screen.
        if (!Util.hasNetworkConnection(activityContext)) {
            if (networkAlert == null) {
                networkAlert = new AlertDialog.Builder(activityContext).setTitle(activityContext.getResources().getString(R.string.setting_font_dialog_no_network_title))
                        .setMessage(activityContext.getResources().getString(R.string.setting_font_dialog_no_network_msg))
                        .setPositiveButton(activityContext.getResources().getString(R.string.setting_font_dialog_no_network_positive_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        }).setNegativeButton(activityContext.getResources().getString(R.string.setting_font_dialog_no_network_negative_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (networkAlert != null) {
                                    networkAlert.cancel();
                                    networkAlert = null;
                                }
                            }
                        }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                            }
                        }).create();
            }
            if (networkAlert != null) {
                // When the compatibility check failed, only a short toast is shown instead of the
                // dialog.
                if(quietNetworkAlert) {
                    Toast.makeText(activityContext,
                            activityContext.getResources().getString(R.string.setting_font_dialog_no_network_msg), Toast.LENGTH_SHORT).show();
                } else {
                    networkAlert.show();
                }
            }
        }
    }

    /**
     * Inner receiver that closes the no-network alert once Util.hasNetworkConnection reports a
     * connection again, then clears the field so showNoNetworkDialog builds a fresh alert next
     * time.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Util.hasNetworkConnection(activityContext) && networkAlert != null && networkAlert.isShowing()) {
                networkAlert.dismiss();
                networkAlert = null;
            }
        }
    }

    /**
     * 检查更新
     */
    public void checkAppUpdate() {

        // Requests the update configuration, and only an enabled impression with id 0 counts. Its
        // features string is the server version code and must parse as an integer, since
        // Integer.valueOf is applied to it, while getCharacter holds the force-update code. Both
        // codes and the looks text are saved in the notify.user preferences that updateNotifyBadge
        // reads.
        try {
            VersionManager.getInstance().requestConfiguration(Util.generateUpdateAppParams(this), new LoadCallback() {
                @Override
                public void onError(Exception exception) {
                }

                @Override
                public void onLoaded(Impression impression) {
                    if (impression != null && impression.getImpressionId() == 0 && impression.isEnabled()) {

                        String character = impression.getFeatures();
                        GalleryAppImpl.lastestVersion = Integer.valueOf(character);
                        String forceUpdateVersion = impression.getCharacter();
                        SharedPreferences sp = SharePreferenceUtil.getPreference(MajorActivity.this, "com.tencent.mojime.notify.user");
                        sp.edit()
                                .putInt("servervcode", Integer.valueOf(character))
                                .putString("servervname", TextUtils.isEmpty(impression.getLooks()) ? "" : impression.getLooks())
                                .putString("forceupdateversion", forceUpdateVersion)
                                .commit();

                        // A stored time of 0 means no reminder has been shown yet and is replaced
                        // by now, which makes lastestRemindTime == currTime true, so the first
                        // reminder shows at once.
                        long lastestRemindTime = sp.getLong("latestremindtime", 0);
                        long currTime = System.currentTimeMillis();

                        lastestRemindTime = lastestRemindTime == 0 ?  currTime : lastestRemindTime;

                        // Reminders repeat only after more than 24 hours (86,400,000 ms) since the
                        // last one.
                        boolean remindFlag = 24*60*60*1000 < (currTime - lastestRemindTime) ? true : false;

                        // Example: server code 120, installed 110, main impression "1" and no
                        // prior reminder: the first branch shows the dialog and records the time.
                        // Within the next 24 hours the first branch fails, and the dialog still
                        // shows only if the force-update code exceeds 110.
                        if (Integer.valueOf(character) > QPUtil.getAppVersionCode(MajorActivity.this)) {
                            if (impression.getMainImpression().equals("1") && (remindFlag || lastestRemindTime == currTime)) {
                                sp.edit().putLong("latestremindtime", currTime).commit();
                                showUpdateDialog(impression);
                            } else if (Integer.valueOf(forceUpdateVersion) > QPUtil
                                    .getAppVersionCode(MajorActivity.this)) {
                                showUpdateDialog(impression);
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog whose title, message and button texts all come from the
     * impression, then blocks the calling thread in its own Looper loop until the dialog is
     * dismissed. Looper.prepare throws if the calling thread already has a Looper, so this must
     * run on a thread without one.
     */
    private void showUpdateDialog(Impression impression) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(impression.getDynamic());
        builder.setMessage(impression.getTwoCharacter());
        builder.setPositiveButton(impression.getThreeCharacter(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int character = 0;
                try {
                    character = Integer.valueOf(impression.getCharacter());
                } catch (Exception e) {
                }

                // For a forced update, clearing the Dialog superclass field mShowing makes the
                // dialog's automatic dismiss after the click find it not showing, so the dialog
                // stays up while the URL opens.
                if (character > QPUtil.getAppVersionCode(MajorActivity.this)) {
                    try {
                        Class cls = dialog.getClass().getSuperclass();
                        Field field = cls.getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Opens impression.getHappy() with ACTION_VIEW whether or not the update is
                // forced.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String url = impression.getHappy();
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(impression.getFourCharacter(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                int character = 0;
                try {
                    character = Integer.valueOf(impression.getCharacter());
                } catch (Exception e) {
                }
                // Declining a forced update finishes every activity and exits with status 1;
                // otherwise the dialog just closes.
                if (character > QPUtil.getAppVersionCode(MajorActivity.this)) {
                    GalleryAppImpl.finishAllActivities();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                } else {
                    dialog.dismiss();
                }
            }
        });

        Looper.prepare();

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface di) {
                // Quitting this thread's looper ends the Looper.loop call below, so
                // showUpdateDialog returns only after the dialog is dismissed.
                Looper.myLooper().quit();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Looper.loop();
    }

    public boolean reportCompatibilityResult() {
        // 判断是否兼容性OK
        boolean incompatible = true;
        // Code 3 (RESULT_BLACKLISTED) reports ReportInfo.create(10, 41), and codes 1 and 2 report
        // ReportInfo.create(10, 42); these three return true, while 0 and any other code return
        // false.
        switch (checkCompatibility(this)) {
            case RESULT_BLACKLISTED:
                DataReport.getInstance().report(ReportInfo.create(10, 41));
                break;
            case 1:
                DataReport.getInstance().report(ReportInfo.create(10, 42));
                break;
            case 2:
                DataReport.getInstance().report(ReportInfo.create(10, 42));
                break;
            case RESULT_NORMAL:
                incompatible = false;
                break;
            default:
                incompatible = false;
                break;
        }
        return incompatible;
    }

    public int checkCompatibility(Context context) {
        // 检测SDK版本
        if (PlatformUtil.version() < 8) {
            android.util.Log.e("CameraMainActivity ", "CameraMainActivity 系统版本过低");
            return 1;
        }

        // 检测硬件平台
        try {
            BlackList blackList = new BlackList(context);
            boolean isInBlackList = blackList.isInBlackList();
            Log.d(TAG, "blacklist = " + blackList);
            if (isInBlackList) {
                FileLogger.debug(TAG, "IN BLACK LIST");
                return RESULT_BLACKLISTED;
            } else {
                FileLogger.debug(TAG, "NOT IN BLACK LIST");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 没有问题，返回
        return RESULT_NORMAL;
    }

    private void showProgress() {
        // Creates the progress dialog lazily and reuses it until hideProgress discards it; it is
        // shown only while the page is resumed and the dialog is not already showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activityContext);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!isProgressAllowed() && !progressDialog.isShowing() && isPageResumed()) {//onResume调用前progressBar不显示
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Dropping the reference after dismissal means the next showProgress builds a new
            // dialog.
            progressDialog = null;
        }
    }

    public boolean isProgressAllowed() {
        return true;
    }

    private boolean isPageResumed() {
        return resumed;
    }

    // 10038: show progress, 10039: dismiss progress
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10038:
                    showProgress();
                    break;
                case 10039:
                    hideProgress();
                    break;
                default:
                    break;
            }
        }

    };

    protected void reportLaunch() {
        // Called from onCreate only when firstRun is true.
        ReportInfo reportInfo = ReportInfo.create(1, 2);
        DataReport.getInstance().report(reportInfo);
    }
}
