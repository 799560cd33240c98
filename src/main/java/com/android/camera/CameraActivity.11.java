package com.android.camera;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ZebraViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.widget.AnimationPageAdapter;
import com.tencent.ibg.camera.ui.widget.AnimationPageClick;
import com.tencent.ibg.camera.ui.widget.AnimationPageMove;
import com.tencent.ibg.camera.ui.widget.AnimationPageSwipe;
import com.tencent.ibg.camera.ui.widget.AnimationPageWhite;
import com.tencent.ibg.camera.ui.widget.AnimationViewPager;
import com.tencent.ibg.camera.ui.widget.SytlizedFontCheckBox;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.mojime.R;
import com.tencent.watermark.KeyClickInfo;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.watermark.FrameElement;
import com.tencent.watermark.ImageElement;
import com.tencent.watermark.WaterMarkNode;
import com.tencent.watermark.TextElement;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.page.CirclePageIndicator;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.model.Impression;
import com.tencent.zebra.logic.model.LoadCallback;
import com.tencent.zebra.util.BlackList;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.UriUtils;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;

/**
 * Camera entry activity. It handles the first-run and upgrade guides, launch intents from push
 * notifications and data uris, update reminders, the black-list check and the splash dialog.
 */
public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener
{

    public static Vibrator vibrator;

    private static final String TAG;

    public static final int EVENT_80001 = 80001;
    public static final int ACTION_2 = 2;
    public static final int CODE_SECOND = 80002;
    public static final int EVENT_80009 = 80009;

    CameraModule cameraModule;

    private Context context;

    private boolean isResumed;
    private String categoryId;
    private String mSavingTip;
    public WaterMarkListViewNineOld waterMarkListOld;
    private String pendingSceneId;

    private GalleryAppImpl galleryApp;

    private SharedPreferences preferences;
    private RelativeLayout guideLayout;
    private ViewStub guidePageStub;
    private FrameLayout contentContainer;

    private ImageView guideOkButton;
    private AnimationViewPager animationViewPager;
    private CirclePageIndicator pageIndicator;
    private View guidePage4;
    private SytlizedFontCheckBox agreementCheckBox;

    private boolean isDownStrategy;
    private String outputPath;

    private Dialog splashDialog;
    private long splashStartTime;

    public static final int MSG_CODE_102 = 102;
    private OrientationListener orientationListener;

    public static int cameraMode;

    class NetworkReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The dialog is dismissed only once a connection is present. The field is then cleared
            // so later broadcasts find no dialog.
            if (com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context)
                    && (networkDialog != null) && networkDialog.isShowing())
            {
                networkDialog.dismiss();
                networkDialog = null;
            }
        }
    };

    /**
     * A ViewStub inflates only once, so this method and showUpgradeGuide can each run at most once
     * per activity instance, and not both.
     */
    private void showFirstRunGuide()
    {
        Log.d("First Run", "True");
        guidePageStub.setLayoutResource(R.layout.guide_page_content);
        guidePageStub.inflate();
        contentContainer = (FrameLayout) findViewById(R.id.guide_page_content);

        guidePage4 = findViewById(R.id.guide_page4);
        AnimationPageAdapter animationPageAdapter = new AnimationPageAdapter(context);
        animationPageAdapter.pages.add(new AnimationPageSwipe(context));
        animationPageAdapter.pages.add(new AnimationPageClick(context));
        animationPageAdapter.pages.add(new AnimationPageMove(context));
        animationPageAdapter.pages.add(new AnimationPageWhite(context));
        // Page 0 is the first page shown once the adapter is set, so its animation is restarted on
        // a 1000 ms delay.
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

        // Each URL text must occur in strAgreement. Otherwise indexOf returns -1 and setSpan
        // rejects the negative start.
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
                // The OK button is enabled only while the agreement box is checked.
                guideOkButton.setEnabled(checked);
            }
        });
        agreementCheckBox.setCheckState(true);

        guideOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Setup finishes before the system camera is launched, and the system camera is
                // launched only under the down strategy.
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
                // The last page hides the indicator and raises guidePage4 above the pager. Moving
                // back to an earlier page shows the indicator again.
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

    private void showUpgradeGuide()
    {
        Log.d("First Run", "True");
        guidePageStub.setLayoutResource(R.layout.guide_page_content_upgrade_user);
        guidePageStub.inflate();
        contentContainer = (FrameLayout) findViewById(R.id.guide_page_content);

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

    private void checkLaunchByThirdApp(Intent intent)
    {
        FileLogger.debug(TAG, "[checkLaunchByThirdApp] + Begin");

        String action = intent.getAction();
        // Launcher and still-image camera actions mark the launch as not coming from a third app.
        // Any other action leaves the gallery flag and the launch mode untouched.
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
     * applyWatermark gates only the direct watermark paths. Scene pushes ignore it.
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
                // a missing or non-numeric value, and the catch below takes only
                // UnsupportedEncodingException. The watermark parameters are used only when ret is
                // 0.
                int ret = Integer.parseInt(uri.getQueryParameter("ret"));
                if (0 == ret)
                {

                    categoryId = uri.getQueryParameter("categoryId");
                    mSavingTip = uri.getQueryParameter("wmId");
                    if (!TextUtils.isEmpty(mSavingTip) && !TextUtils.isEmpty(categoryId))
                    {
                        checkWatermarkIntent(categoryId, mSavingTip, applyWatermark);
                    }
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        // Extras are read from getIntent(), not from the intent argument.
        Bundle bundle = getIntent().getExtras();
        if ((null != bundle) && bundle.containsKey("notification_request"))
        {
            int requestCode = bundle.getInt("notification_request", 0);
            int mode = bundle.getInt("mode", -1);
            String sid = bundle.getString("wmId");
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

            // Request 1 opens a watermark: mode 0 applies the sid with its looked-up tid, and mode
            // 1 opens a scene element. Request 2 loads the memorial-day watermark and turns off
            // the anniversary check. Any other value only reports.
            switch (requestCode)
            {
                case 1:
                    switch (mode)
                    {
                        case 0:
                            categoryId = tid;
                            mSavingTip = sid;
                            if (!TextUtils.isEmpty(mSavingTip) && !TextUtils.isEmpty(categoryId))
                            {
                                checkWatermarkIntent(categoryId, mSavingTip, applyWatermark);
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
            // This is set after checkLaunchByThirdApp, so a push launch overrides the launch mode
            // "1" set there. Report (5, 70) is sent for every notification launch, including
            // unknown request codes.
            DataReport.getInstance().setLaunchMode("2");

            ReportInfo ri = ReportInfo.create(5, 70);
            DataReport.getInstance().report(ri);
        }
    }

    private void checkWatermarkIntent(final String tid, final String sid,
            boolean applyWatermark)
    {
        // The watermark is applied only when its item already exists locally and the caller allows
        // applying. Otherwise nothing changes.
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
     * The worker thread starts only when the sid's item exists locally. Otherwise the push is
     * dropped.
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

                    // The work runs on its own thread because it waits twice. It first waits here
                    // until DataManager finishes initialising, since getTidBySid below reads that
                    // data. It then waits on the memory cache condition until the watermark view
                    // is ready.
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
                        // The cache key is set to the same sid that getDomData reads after the
                        // wait below.
                        MemoryCacheManager.getInstance().setCacheKey(sid);
                        WatermarkDataManager.getInstance().initWatermarkData(tid, sid);

                        FileLogger
                                .debug(TAG,
                                        "[checkWatermarkSceneIntent] block thread because view not init");

                        // The thread stays parked until the memory cache condition opens. No click
                        // is delivered before then.
                        MemoryCacheManager.getInstance().getCondition().block();

                        FileLogger
                                .debug(TAG, "[checkWatermarkSceneIntent] thread opened because view inited");

                        WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache()
                                .getDomData(sid);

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
                                Vector<WaterMarkNode> children = rootElement.getChildren();
                                Iterator<WaterMarkNode> iter = children.iterator();
                                KeyClickInfo tag = null;
                                // The first direct child of the root frame whose key name equals
                                // keyname is taken, whether image or text. Deeper descendants are
                                // not searched. When nothing matches, tag stays null and
                                // handleClick still receives it.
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

    private void gotoGalleryActivity(Bundle bundle)
    {
        FileLogger.debug(TAG, "[gotoGalleryActivity] + Begin");

        System.currentTimeMillis();

        if (com.tencent.zebra.util.Util.LOG_DEBUG_MODE)
        {
            FileLogger.debug(TAG, "[gotoGalleryActivity] previous FocusTid = "
                    + WatermarkDataManager.getInstance().getPreviousFocusTid());
            FileLogger.debug(TAG, "[gotoGalleryActivity] previous FocusSid = "
                    + WatermarkDataManager.getInstance().getPreviousFocusSid());
            FileLogger.debug(TAG, "[gotoGalleryActivity] current FocusTid = "
                    + WatermarkDataManager.getInstance().getTemplateId());
            FileLogger.debug(TAG, "[gotoGalleryActivity] current FocusSid = "
                    + WatermarkDataManager.getInstance().getCurrentSid());
        }

        FileLogger.debug(TAG, "[gotoGalleryActivity] + Begin");
    }

    /**
     * The configuration request carries the app's update parameters. The reminder logic runs in
     * onLoaded, and errors are ignored.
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
                            // Only impression id 0 carries the update notice. A null impression or
                            // any other id is ignored.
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
                                // 7 * 24 * 3600 * 1000 = 604,800,000 ms. This is within int range,
                                // so the int product does not overflow before it is compared as a
                                // long.
                                if ((currentTime - lastRemindTime) > 7 * 24 * 3600 * 1000)
                                    isOverAWeek = true;

                                Log.d("Update APP", "auto - last time: " + lastRemindTime
                                        + " | over a week: " + isOverAWeek);
                                Log.d("Update APP", "auto - Version on server:" + newVersion
                                        + " | Version reminded:" + reminded_version_code);
                                // newVersion must be a decimal integer string, otherwise
                                // Integer.valueOf throws NumberFormatException.
                                if ((Integer.valueOf(newVersion) > reminded_version_code)
                                        || isOverAWeek)
                                {
                                    // Storing the server version and the current time means the
                                    // next reminder needs either a still newer version or another
                                    // full week.
                                    preferences
                                            .edit()
                                            .putInt("servervcode", Integer.valueOf(newVersion))
                                            .putString(
                                                    "servervname",
                                                    TextUtils.isEmpty(impression.getLooks()) ? ""
                                                            : impression.getLooks())
                                            .putLong("latestremindtime", currentTime).commit();

                                    showUpdateDialog(impression);

                                    // This receives the version reminded before this update,
                                    // because reminded_version_code was read before the prefs were
                                    // overwritten.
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

    public boolean checkBlackListAndReport()
    {
        boolean blocked;
        // Statuses 1 to 3 block and report. Statuses 1 and 2 share report (10, 42), and status 3
        // reports (10, 41). Status 0 and unknown values do not block.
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

    public int getBlackListStatus(Context context)
    {
        // Results are 0 when not blocked, which includes the case where BlackList throws, 1 for a
        // platform older than FROYO, and 3 for a device on the black list.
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
            // dialog, until its looper quits.
            Looper.prepare();
            builder.create().show();
            Looper.loop();
        }

    }

    protected void dismissSplashDialog()
    {
        // Clearing the field makes repeated calls do nothing.
        if (splashDialog != null && splashDialog.isShowing())
        {
            splashDialog.dismiss();
            splashDialog = null;
        }
    }

    protected void showSplashScreen()
    {
        // A Dialog needs a Looper on the thread that creates it, so one is prepared first. loop()
        // at the end blocks this thread until that looper quits.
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

        // If the load fails or returns null, the layout's default splash content stays.
        if (bitmap != null)
        {
            ImageView imageView = (ImageView) splash.findViewById(R.id.splash_image);
            imageView.setImageBitmap(bitmap);
        }
        // The dialog is not cancelable, so the back key does not close the splash. It ends through
        // dismiss().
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
        // The time is taken after show() returns.
        splashStartTime = System.currentTimeMillis();

        Looper.loop();
    }

}
