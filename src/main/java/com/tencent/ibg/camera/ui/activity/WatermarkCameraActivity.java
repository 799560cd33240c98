/*
 * Runs the watermark camera screen: a live preview, a still shown for editing after each shot, and
 * saving of the merged result. onCreate sizes the views from the shared WatermarkShow renderer,
 * builds a PhotoModule, and starts a background thread that loads watermark data and picks the
 * template. The data managers, the renderer and the save jobs report back by posting numbered
 * messages to messageHandler on the main thread. The static captureMode, written only by
 * setCurrentState, tells the still (1) from the live camera (0) and the adjust view (3), and most
 * handlers branch on it. A save job waits on the module's picture condition until onCameraReady
 * has built the still, and for a calling app the result is copied to the caller's output Uri or
 * sent back through the chat SDK.
 */
package com.tencent.ibg.camera.ui.activity;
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
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.android.camera.CameraSettings;
import com.android.camera.PhotoModule2_3;
import com.android.camera.PhotoModule4_0;
import com.android.camera.PhotoModule;
import com.android.camera.ShutterButton;
import com.android.camera.Storage;
import com.android.camera.Util;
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
import com.tencent.ibg.camera.ui.widget.FilterMenuController;
import com.tencent.ibg.camera.ui.widget.NavigationHorizontalScrollView;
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
import com.tencent.sticker.NewItemImageView;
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
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.camera.CameraManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.OnlineReqManager;
import com.tencent.zebra.logic.data.ProxyData;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.data.VersionManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.ui.avatar.AvatarMgrActivity;
import com.tencent.zebra.ui.camera.GuideAnimator;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.ui.hometown.HometownActivity;
import com.tencent.zebra.ui.photoadjust.PhotoAdjustView;
import com.tencent.zebra.ui.settings.SettingFeedbackActivity;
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
import com.valtetor.filter.BaseFilter;
import com.valtetor.filter.FilterManager;
import com.valtetor.filter.photo.FilterGLSurfaceView;
import com.valtetor.filter.photo.FilterProcessor;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍摄界面
 */
public class WatermarkCameraActivity extends BaseCameraActivity implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {

    // Dismisses the network dialog once a connection is available again
    class NetworkReceiver extends BroadcastReceiver {

        /**
         * Runs only between onResume, which registers it for the connectivity-change action, and
         * onPause, which unregisters it. Nulling the field afterwards makes showNetworkDialog
         * build a fresh dialog the next time the network is lost.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three checks are needed: the broadcast also fires when the network drops, and
            // networkDialog is null until showNetworkDialog has built it.
            if (com.tencent.zebra.util.Util.hasNetworkConnection(WatermarkCameraActivity.this.appContext)
                    && WatermarkCameraActivity.this.networkDialog != null
                    && WatermarkCameraActivity.this.networkDialog.isShowing()) {
                WatermarkCameraActivity.this.networkDialog.dismiss();
                WatermarkCameraActivity.this.networkDialog = null;
            }
        }
    }

    /**
     * Extra name and value that handleShareImage checks on pendingIntent (it uses the same string
     * literals) to send the result to the chat app instead of copying a file.
     */
    public static final String WEIXIN = "weixin";

    public static final String PLATFORM_TYPE = "platform";

    /**
     * Assigned in the static block and used as the log tag by every method, including the inner
     * classes.
     */
    private static final String TAG3;

    /**
     * Static: -1 for a landscape still and 1 for a portrait one, as worked out in onCameraReady,
     * with 0 before the first shot. A change between shots resets the camera preview cache.
     */
    public static int orientationSign;

    /**
     * Static state written only by setCurrentState. 0 is the live camera, 1 the still after a
     * shot, 2 the local-photo pick, and 3 the adjust view. The back key, onResume and the album
     * button all branch on it.
     */
    public static int captureMode;

    /**
     * Static highlight area that the guide methods fill in next to each guide arrow they show, in
     * screen pixels.
     */
    static Rect previewRect;

    public WaterMarkListViewNineOld mWaterMarkListNine;

    /**
     * Copied from the rounded orientation (0 or 90) in handleOrientationChanged. onFling uses it
     * to decide whether the horizontal or the vertical fling velocity counts.
     */
    int cameraOrientation;

    private GalleryAppImpl galleryApp;

    private WaterMarkListAdapter mWaterMarkAdapter;

    private RelativeLayout topBar;

    private ViewGroup flashContainer;

    private ViewGroup bottomContainer;

    private RotateImageView filterButton;

    private RotateImageView bottomRotateView;

    private RotateImageView backButton;

    private RelativeLayout bottomBar;

    private LinearLayout bottomLayout;

    private RelativeLayout bottomLayout2;

    private RotateImageView mCosmeticHeaderButton;
    private RotateImageView mCosmeticNoneButton;
    private RotateImageView mCosmeticWeakButton;
    private RotateImageView mCosmeticMediumButton;
    private RotateImageView mCosmeticStrongButton;

    private RotateImageView doneButton;

    private RotateImageView rotateImageView2;

    private RotateImageView retakeButton;

    private WaterMarkBtnSwitch watermarkSwitch;

    private RotateImageView mMoreWatermarkButton;

    private ItemSelectHandler itemSelectHandler;

    private ProgressDialog progressDialog;

    private AlertDialog networkDialog;

    private SharedPreferences preferences;

    private WatermarkCameraActivity.NetworkReceiver networkReceiver;

    private IntentFilter receiverFilter;

    /**
     * True when checkCompatibility reports an old platform or a blacklisted device. Shots then
     * come from an external camera app through launchThirdPartyCamera, and the extra capture
     * rotation is skipped.
     */
    private boolean isDownStrategy;

    /**
     * When true, onCameraReady and checkPreviewImageRotation2 use 0 instead of the configured
     * capture rotation. changeToCameraState clears it.
     */
    private volatile boolean captureBusy;

    /**
     * Set to 0 when the module is built. onCameraSelected and isModuleIndexTwo compare against it.
     */
    private int cameraStateType;

    private long createTime;

    private String wmSid;

    private String defaultText;

    private String locFailedText;

    private String locFailedHint;

    private String deviceText;

    private String locationText;

    private RelativeLayout guideLayout;

    private RelativeLayout captureLayout;

    private FrameLayout mMainContentPic;

    private RelativeLayout cameraLayout;

    private WaterMarkListView mWaterMarkListView;

    private CameraGestureListener gestureHandler;

    private GestureDetector gestureDetector;

    private Paint clearPaint;

    Intent pendingIntent;

    private IWXAPI wxApi;

    private Dialog currentDialog;

    private ProgressDialog loadingDialog3;

    /**
     * The still on screen, already scaled, cropped and rotated by onCameraReady. releaseData
     * recycles it, and the filter strip and savePhoto read from it.
     */
    private Bitmap previewBitmap = null;
    /**
     * The filtered still set by the filter callback, or previewBitmap itself when savePhoto finds
     * no filter applied. saveMergedPhoto draws this one.
     */
    private Bitmap backupPhotoImage = null;
    /**
     * The reduced, rotated copy that is handed to face analysis. applyFaceCosmetic needs it before
     * a level can take effect.
     */
    private Bitmap cachedBitmap = null;
    /**
     * Only recycled in onDestroy.
     */
    private Bitmap cachedBitmap2 = null;

    /**
     * When true, the next onResume skips one weather and location refresh, and then the flag goes
     * back to false.
     */
    private boolean isCancelled = false;

    private boolean isLoadingData = false;

    /**
     * Debounce flag for switchCameraWithDelay. A camera switch is accepted only while it is true.
     */
    private boolean isCameraReady = true;

    /**
     * Together with isGuideShown, lets onNewIntent re-run initViews only when the launch mode
     * flips between a calling app and a normal start.
     */
    private boolean isLoadedFromThirdApp = false;

    private boolean isGuideShown = false;

    /**
     * While a place is being picked, onPause keeps the location listener running. The result for
     * request 1006 clears it.
     */
    private volatile boolean isPlaceSelecting = false;

    /**
     * Set by the first call to launchThirdPartyCamera, and every later call returns at once.
     */
    private volatile boolean isCaptureLaunched = false;

    /**
     * -1 until the first rotation. In the guide methods -1 % 180 is -1, so they take the portrait
     * branch until then.
     */
    private int displayRotation = -1;

    private int scrollOffset = 0;

    /**
     * The viewport width divided by the shorter side of the bitmap sent to face analysis. The same
     * value is passed to faceCosmetic so the results map back onto the screen.
     */
    private float facePicScale = 1f;

    private String currentText = null;

    private View coverView = null;

    private ImageView previewImage = null;

    PhotoAdjustView photoAdjustView = null;

    public Bitmap adjustedBitmap = null;

    /**
     * True only in state 3. dispatchTouchEvent then gives touches straight to the view hierarchy
     * so the adjust view can handle them.
     */
    private boolean adjustMode = false;

    private WatermarkShow watermarkRenderer = null;

    /**
     * 0 means none, and 1 to 3 are the weak, medium and strong buttons. applyFaceCosmetic ignores
     * a level that is already set, and changeToCameraState resets it to 0.
     */
    private int faceCosmeticLevel = 0;

    private int mTextSize = 26;

    /**
     * Orientation at the moment the still was built. The still branches of onCameraReady may reset
     * it to 0 or 90, and checkPreviewImageRotation2 compares it with orientation.
     */
    public int shotOrientation = 0;

    public int orientation = 0;

    boolean gesturesFlipped = false;

    /**
     * Cleared on each touch outside adjust mode and set through setTouchHandled.
     * onSingleTapConfirmed reads it to choose the gesture flip state and then clears it.
     */
    private boolean isDirty = false;

    private int selectedPosition = -1;

    private Bitmap previewImageMask = null;
    private boolean loadImageFromStorage = false;
    /**
     * Starts at -1, so the first rotation message always differs from both 0 and 90 and gets
     * applied.
     */
    private int currentOrientation = -1;

    /**
     * Created while the activity is being constructed on the main thread, so every case runs on
     * the UI thread. DataManager, VersionManager and the renderer get this handler, and
     * createHandler returns it. The cases that return early skip the timing log at the end.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FileLogger.debug(TAG3, "mHandler -> handleMessage() msg.what = " + msg.what);
            long startTime = System.currentTimeMillis();
            String sid = WatermarkDataManager.getInstance().getCurrentSid();
            switch (msg.what) {
                // Watermark data has changed: the renderer redraws, the refresh time is stamped,
                // and DataManager is asked to refresh again.
                case 10005:
                case 10006:
                    refreshWatermarkData();
                    DataManager.getInstance().setLastRefreshTime(System.currentTimeMillis());
                    DataManager.getInstance().requestRefresh();
                    break;

                // Opens the text editor for the tapped element. handleFontMessage returns false on
                // every path, so the old dialog is always closed and the new one built.
                // onResumeHook first hides the filter strip.
                case 10007: {
                    onResumeHook();
                    dismissGuide();
                    if (!(handleFontMessage(msg))) {
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createTextEditorDialog(WatermarkCameraActivity.this, msg.obj);
                        // showDialog shows only while cameraReady is true, but the dialog is
                        // stored either way, so a later dismissDialog still finds it.
                        showDialog(currentDialog);
                    }
                }
                break;

                case 10008: {
                    onResumeHook();
                    if (!(handleFontMessage(msg))) {
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createFullScreenGridChooserDialog(appContext, msg);
                        showDialog(currentDialog);
                    }
                }
                break;

                case 10009: {
                    onResumeHook();
                    dismissDialog(currentDialog);
                    currentDialog = DialogUtils.createAnniversaryDialog(appContext,
                            WatermarkDataManager.getInstance().getCurrentSid());
                    showDialog(currentDialog);
                }
                break;

                case 10010: {
                    onResumeHook();
                    dismissDialog(currentDialog);
                    currentDialog = DialogUtils.createFullScreenListChooserDialog(appContext, msg);
                    showDialog(currentDialog);
                }
                break;

                // Weather lookup failed: the code in arg1 is only logged. Resetting the refresh
                // time to -1 makes the next refreshAltitudeData retry at once instead of waiting
                // 30 minutes.
                case 10012: {
                    int text = msg.arg1;
                    Log.v(TAG3, "weather failed, code:" + text);

                    // failed, show default name
                    showTextWithDefaults(locFailedHint);

                    // notify data manager to reset current refresh time
                    DataManager.getInstance().setLastRefreshTime(-1L);
                }
                break;

                case 10013: {
                    int text = msg.arg1;
                    Log.v(TAG3, "loc failed, code:" + text);
                    // The network-failure toast appears only for code 1. Every location failure
                    // shows the failed-location text.
                    if (text == 1) {
                        Toast.makeText(appContext,
                                appContext.getResources().getString(R.string.toast_poi_fail_network), Toast.LENGTH_LONG)
                                .show();
                    }

                    // failed, show default name
                    showTextWithDefaults(locFailedText);

                    // notify data manager to reset current refresh time
                    DataManager.getInstance().setLastRefreshTime(-1L);
                }
                break;

                // Clears the next-page guide flag, then shows the watermark guide for the index in
                // arg1.
                case 10014: {
                    if (guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
                    }

                    PreferenceUtil.setDefaultPrefernceBoolean(appContext, PreferenceUtil.guide_nextpage, false);

                    showWatermarkGuide(msg.arg1);
                }
                break;

                case 10019: {
                    onResumeHook();
                    dismissGuide();
                    if (!(handleFontMessage(msg))) {
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createLongTextChooserDialog(appContext, msg.obj);
                        showDialog(currentDialog);
                    }
                }
                break;

                // Hides the filter strip if it is showing.
                case 10020:
                    if (BaseCameraActivity.navigationView.getVisibility() != View.GONE) {
                        BaseCameraActivity.navigationView.setVisibility(View.GONE);
                    }
                    break;

                // Refreshes one watermark's data only when no finger is down, the renderer is not
                // scrolling and the activity is in front. onResume posts this message 300 ms after
                // resuming.
                case 10023: {
                    if (watermarkRenderer != null) {
                        if (!WatermarkShow.sIsTouching) {
                            FileLogger.debug(TAG3, "mHandler -> handleMessage(), refreshSingleWatermarkData, " +
                                    "isScrolling = " + watermarkRenderer.mIsScrolling +
                                    ", mIsActivityInFront = " + cameraReady);
                            if (!watermarkRenderer.mIsScrolling && cameraReady) {
                                FileLogger.debug(TAG3, "mHandler -> handleMessage(), refreshSingleWatermarkData");
                                watermarkRenderer.refreshSingleData();
                                break;
                            }
                        }
                        // The renderer exists but is busy, so the refresh is dropped and the
                        // timing log is skipped.
                        return;
                    }
                }
                break;

                // Opens the hometown picker for the current sid. Its RESULT_OK comes back as
                // request 1007, which asks DataManager to refresh.
                case 10024: {
                    Intent intent = new Intent();
                    intent.putExtra("sid", WatermarkDataManager.getInstance().getCurrentSid());
                    intent.setClass(WatermarkCameraActivity.this, HometownActivity.class);
                    startActivityForResult(intent, 1007);
                    overridePendingTransition(R.anim.bottom_in, R.anim.up_out);
                }
                break;

                case 10025:
                    break;

                case 10026: {
                    onResumeHook();
                    dismissGuide();
                    if (!(handleFontMessage(msg))) {
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createDialectTextChooserDialog(WatermarkCameraActivity.this,
                                msg.obj);
                        showDialog(currentDialog);
                    }
                }
                break;

                case 10029: {
                    onResumeHook();
                    dismissGuide();
                    if (!(handleFontMessage(msg))) {
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createLunarWordsTextChooserDialog(WatermarkCameraActivity.this,
                                msg.obj);
                        showDialog(currentDialog);
                    }
                }
                break;

                case 10031:
                    FileLogger.debug(TAG3, "New version of watermark detected, set gallery new icon indicator");
                    break;

                case 10033: {
                    showMoveGuide();
                }
                break;

                // Shows a grid when the first scene item has a picture path and a plain list
                // otherwise. With no scene items no dialog is shown.
                case 10035: {
                    onResumeHook();
                    ArrayList<SceneItem> sceneItems = DataManager.getInstance().getWaterMarkSceneData(sid);
                    if (sceneItems != null && sceneItems.size() > 0) {
                        boolean hasImage = !TextUtils.isEmpty(sceneItems.get(0).getPicPath());
                        dismissDialog(currentDialog);
                        if (hasImage) {
                            currentDialog = DialogUtils.createFullScreenGridChooserDialog(appContext, msg);
                        } else {
                            currentDialog = DialogUtils.createFullScreenListChooserDialog(appContext, msg);
                        }
                        showDialog(currentDialog);
                    }
                }
                break;

                case 10043: {
                    Intent intent = new Intent();
                    intent.setClass(WatermarkCameraActivity.this, AvatarMgrActivity.class);
                    startActivity(intent);
                }
                break;

                case 10044: {
                    onResumeHook();
                    if (!(handleFontMessage(msg))) {
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createLyricsChooserDialog(WatermarkCameraActivity.this, msg.obj);
                        showDialog(currentDialog);
                    }
                }
                break;

                // Pre-fills the profile dialog with the nickname from the stored personal JSON. An
                // empty object "{}" is skipped, and a parse error leaves the nickname empty.
                case 10047: {
                    onResumeHook();
                    dismissDialog(currentDialog);
                    String nickName = "";
                    try {
                        String userInfo = DataManager.getInstance().getPersonalJsonInfo();
                        if (!userInfo.equals("{}")) {
                            nickName = new JSONObject(userInfo).optString("nickName");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    // Passes the default text and the two key names the profile editor writes
                    // back.
                    bundle.putString("defaultTxtValue", nickName);
                    bundle.putString("keyName", "NickNameString");
                    bundle.putString("refKeyName", "nickName");
                    currentDialog = DialogUtils.createProfileEditDialog(WatermarkCameraActivity.this, null, bundle);
                    showDialog(currentDialog);
                }
                break;

                case 10048:
                    break;

                case 10049:
                    break;

                case 10050: {
                    showPendingText();
                }
                break;

                case 10052:
                    break;

                // Reloads the current template so a changed display type takes effect. It does
                // nothing while no template id is set.
                case 20001: {
                    FileLogger.info(TAG3, "[handleMessage] MSG_CAMERA_REFRESH_WM_SHOW_TYPE");
                    String tid = WatermarkDataManager.getInstance().getTemplateId();
                    if (!TextUtils.isEmpty(tid)) {
                        FileLogger.debug(TAG3, "[handleMessage] initWatermarkData, tid = " + tid);
                        WatermarkDataManager.getInstance().initWatermarkData(tid, null);
                    }
                }
                break;

                case 20005:
                    break;

                // Sent by onActivityResult for request 1004 when the chosen picture cannot be
                // decoded.
                case 80000:
                    Toast.makeText(WatermarkCameraActivity.this,
                            getResources().getString(R.string.picture_cannot_used), Toast.LENGTH_LONG).show();
                    break;

                // Records the altitude at the moment of the shutter so savePhoto can write it into
                // EXIF, then reports the shot.
                case 80001:
                    saveShutterAltitude();
                    DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(2, 4));
                    break;

                case 80002:
                    break;

                case 80003:
                    setBottomBarVisible(false);
                    break;

                case 80004:
                    setBottomBarVisible(true);
                    break;

                // arg1 is the raw sensor angle, rounded against the current value. Only two states
                // result: 90 for 90 or 270, and 0 for everything else. For example, 260 rounds to
                // 270 and becomes 90.
                case 80005: {
                    int newOrientation = 0;
                    // 确定当前的orientation
                    int roundedOrientation = Util.roundOrientation(msg.arg1, currentOrientation);
                    if (roundedOrientation == 270 || roundedOrientation == 90) {
                        newOrientation = 90;
                    }

                    // Nothing happens when the state is unchanged or the module's job was
                    // cancelled.
                    if (currentOrientation == newOrientation
                            || ((PhotoModule) cameraModule).isJobCancelled()) {
                        return;
                    }

                    FileLogger.debug(TAG3, "mHandler -> handleMessage(), MSG_ROTATE, old mCurrentOrientation = " +
                            currentOrientation);
                    currentOrientation = newOrientation;
                    FileLogger.debug(TAG3, "mHandler -> handleMessage(), MSG_ROTATE, new mCurrentOrientation = " +
                            currentOrientation);

                    // currentOrientation has already been updated, so while the lock holds, no UI
                    // rotation is applied and none is replayed afterwards.
                    if (isOrientationLocked) {
                        return;
                    }

                    watermarkRenderer.onOrientationChanged2(currentOrientation);
                    FileLogger.debug(TAG3, "mHandler -> handleMessage(), MSG_ROTATE, [1], time cost = " +
                            (System.currentTimeMillis() - startTime));

                    startTime = System.currentTimeMillis();
                    // handleOrientationChanged runs after the renderer has rotated: it updates the
                    // flash icon and the top bar and re-rotates a still on screen.
                    handleOrientationChanged(currentOrientation);
                    FileLogger.debug(TAG3, "mHandler -> handleMessage(), MSG_ROTATE, [2], time cost = " +
                            (System.currentTimeMillis() - startTime));

                    startTime = System.currentTimeMillis();
                    if (cameraModule != null) {
                        // The module is given 270 for the landscape state and 0 for portrait, so
                        // 90 maps to 270.
                        cameraModule.onOrientationChanged((currentOrientation == 90) ? 270 : currentOrientation);
                    }
                    FileLogger.debug(TAG3, "mHandler -> handleMessage(), MSG_ROTATE, [3], time cost = " +
                            (System.currentTimeMillis() - startTime));
                }
                break;

                // Sent by savePhoto when saveMergedPhoto returns no path. The still's bitmaps are
                // released.
                case 80007: {
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_FAILED............");
                    dismissProgressDialog();
                    Toast.makeText(WatermarkCameraActivity.this,
                            appContext.getResources().getString(R.string.save_failed_check), Toast.LENGTH_LONG).show();
                    releaseData();
                }
                break;

                // Save done for a normal launch: only the progress dialog closes here.
                case 80008: {
                    FileLogger.debug(TAG3, "CameraActivity SAVING_SUCCEED............");
                    dismissProgressDialog();
                    if (msg.getData() != null) {
                    }
                }
                break;

                // Sent by savePhoto when there is no still to save, and by saveMergedPhoto after
                // storing a thumbnail-action save for a normal launch.
                case 80009:
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_TO_CAMERA............");
                    dismissProgressDialog();
                    TimeCostRecorder.getInstance().markEnd("finish_switch_time");
                    break;

                // Sent by a non-thumbnail saveMergedPhoto for a normal launch. The stored path
                // goes to handleShareImage, which acts only for a calling app.
                case 80010: {
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_TO_CAMERA............");
                    dismissProgressDialog();
                    String path = msg.getData().getString("path");
                    if (!TextUtils.isEmpty(path)) {
                        handleShareImage(path);
                    }
                    TimeCostRecorder.getInstance().markEnd("finish_switch_time");
                }
                break;

                case 80011: {
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_4_SHARE_SUCCEEDED............");
                    dismissProgressDialog();
                }
                break;

                // Result for a calling app, sent by savePhoto. The saved file is copied to the
                // caller's output Uri when there is one. If the copy fails, the output Uri is
                // pointed at the saved file instead. Without an output Uri, the saved file's Uri
                // is the result. Either way the activity then finishes.
                case 80013: {
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP............");
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        final String path = bundle.getString("saving_path_for_third_app");
                        if (!TextUtils.isEmpty(path)) {
                            FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP " + path);
                            File sourceFile = new File(path);
                            if (ProxyData.getInstance().getOutputUri() != null) {
                                File targetOutputFile = new File(ProxyData.getInstance().getOutputUri().getPath());
                                try {
                                    // The copy needs the target file and its parent folders to
                                    // exist first.
                                    if (!targetOutputFile.exists()) {
                                        if (!targetOutputFile.getParentFile().exists()) {
                                            targetOutputFile.getParentFile().mkdirs();
                                        }
                                        targetOutputFile.createNewFile();
                                    }
                                    com.tencent.zebra.util.Util.copyFile(sourceFile.getPath(),
                                            targetOutputFile.getPath());
                                    ProxyData.getInstance().setDataLegal(true);
                                } catch (IOException e) {
                                    if (sourceFile != null) {
                                        ProxyData.getInstance().setOutputUri(Uri.fromFile(sourceFile));
                                        ProxyData.getInstance().setDataLegal(true);
                                    }
                                }
                            } else {
                                ProxyData.getInstance().setOutputUri(Uri.fromFile(sourceFile));
                                ProxyData.getInstance().setDataLegal(true);
                            }
                            releaseData();
                            dismissProgressDialog();
                            finish();
                        }
                    } else {
                        // With no bundle the caller gets nothing. The user stays in the app, back
                        // at the live camera.
                        Toast.makeText(WatermarkCameraActivity.this, "保存照片失败", Toast.LENGTH_LONG).show();
                        dismissProgressDialog();
                        changeToCameraState();
                    }
                }
                break;

                // savePhoto caught an OutOfMemoryError while merging. The partial file was already
                // deleted there.
                case 80014: {
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_FAILED_OOM............");
                    dismissProgressDialog();
                    Toast.makeText(WatermarkCameraActivity.this,
                            appContext.getResources().getString(R.string.save_failed_oom), Toast.LENGTH_LONG).show();
                    releaseData();
                }
                break;

                // savePhoto caught some other exception that was not an InterruptedException.
                case 80015: {
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_FAILED_INTERRUPT............");
                    dismissProgressDialog();
                    Toast.makeText(WatermarkCameraActivity.this,
                            appContext.getResources().getString(R.string.save_failed), Toast.LENGTH_LONG).show();
                    releaseData();
                }
                break;

                default:
                    break;
            }
            FileLogger.debug(TAG3, "mHandler -> handleMessage() msg.what = " + msg.what + ", time cost = " +
                    (System.currentTimeMillis() - startTime));
        }

    };

    /**
     * Re-entry guard for onCameraReady. Its finally block always clears it, and
     * changeToCameraState clears it too.
     */
    volatile boolean isChangingToPreview = false;

    /**
     * When true, rotation messages change only currentOrientation and no view is rotated.
     */
    private volatile boolean isOrientationLocked = false;

    // 设置背景图
    @SuppressLint("HandlerLeak")
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            previewImage.setImageBitmap(backupPhotoImage);

            if (loadingDialog3 != null) {
                loadingDialog3.dismiss();
                loadingDialog3 = null;
            }
        }
    };

    private FilterMenuController widgetHelper = null;

    /** Applies the filter picked from the strip to the photo, on the GL surface of the layout. */
    FilterProcessor filterProcessor;

    static {
        // The native filter library is loaded when the class is loaded, before any instance can
        // use FilterProcessor.
        System.loadLibrary("imagefilter");
        TAG3 = WatermarkCameraActivity.class.getSimpleName();
        captureMode = 0;
        orientationSign = 0;
        previewRect = new Rect();
    }

    /**
     * Last template and sid, read from the setting_infos preferences that onDestroy writes.
     */
    private String savedWmTid;
    private String savedWmSid;
    private String capturePath;
    private boolean isActivityCreated = false;
    private boolean isWatermarkFirstRun = false;
    private boolean isNormalLaunch = false;
    private boolean supportFrontCamera = true;

    /**
     * The order matters. The renderer's screen metrics must exist before initViews sizes views
     * from them. initViews must run before setCurrentState and before cameraModule.init, which
     * uses rootFrame. The data thread starts last because its UI runnables read cameraModule and
     * the views.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // Default sample level, kept on platforms at or below SDK 11.
        int sampleLevel = 2;
        FileLogger.debug(TAG3, "[onCreate] + Begin");
        super.onCreate(bundle);
        this.createTime = System.currentTimeMillis();
        long startTime = this.createTime;
        TimeCostRecorder.getInstance().markStart("first_launch_time");
        if (bundle != null) {
            FileLogger.debug(TAG3, "[onCreate] bundle state = " + bundle.toString());
        }
        FileLogger.debug(TAG3, "[onCreate] intent action = " + getIntent().getAction());
        appContext = this;
        galleryApp = (GalleryAppImpl) getApplicationContext();
        GalleryAppImpl.addActivity(this);
        isActivityCreated = true;
        // Puts 0 under the camera-facing extra on the launch intent before the module is built.
        getIntent().putExtra("android.intent.extras.CAMERA_FACING", 0);
        watermarkRenderer = WatermarkShow.getInstance();
        watermarkRenderer.calcScreenParameters(this);
        FileLogger.debug(TAG3,
                "[onCreate] + 0, WatermarkShow.calcScreenParameters, time cost:" + (System.currentTimeMillis() - startTime));
        long stepStart = System.currentTimeMillis();
        preferences = getSharedPreferences("setting_infos", Activity.MODE_PRIVATE);
        savedWmTid = preferences.getString("key_pref_wm_last_tid", null);
        savedWmSid = preferences.getString("key_pref_wm_last_sid", null);
        // The flag is cleared in storage at once, so only the first launch ever sees true. This
        // instance keeps true in the field for the data thread.
        isWatermarkFirstRun = preferences.getBoolean("watermark_first_run", true);
        if (isWatermarkFirstRun) {
            preferences.edit().putBoolean("watermark_first_run", false).commit();
        }
        // Both managers get messageHandler so that their results arrive as messages on the main
        // thread.
        DataManager.getInstance().init(galleryApp, messageHandler);
        VersionManager.getInstance().init(this, messageHandler);
        // Built here, but registered only in onResume and unregistered in onPause.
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
        // Black fill with DST_OUT, which erases the destination wherever it paints.
        // saveMergedPhoto passes it to drawWatermark.
        clearPaint = new Paint();
        clearPaint.setColor(0xFF000000);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        FileLogger.debug(TAG3,
                "[onCreate] + 6, new Paint, time cost:" + (System.currentTimeMillis() - stepStart2));
        long stepStart3 = System.currentTimeMillis();
        int memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        FileLogger.debug(TAG3, "[onCreate] memory Class = " + memoryClass);
        // 2 for any memory class below 42 and 0 from 42 up. For example, 32 and 40 give 2 and 64
        // gives 0. It applies only above SDK 11.
        int memoryLevel = memoryClass < 36 ? 2 : memoryClass < 42 ? 2 : 0;
        if (Build.VERSION.SDK_INT > 11) {
            sampleLevel = memoryLevel;
        }
        watermarkRenderer.init(this);
        watermarkRenderer.setPreviewSampleLevel(sampleLevel);
        watermarkRenderer.setPictureSampleLevel(sampleLevel);
        if (GlobalConfig.getContext() == null) {
            GlobalConfig.setContext(this);
        }
        FileLogger.debug(TAG3,
                "[onCreate] + 7, WatermarkShow.init, time cost:" + (System.currentTimeMillis() - stepStart3));
        long stepStart4 = System.currentTimeMillis();
        // The flag is set to false just before it is tested, so the 2_3 layout and PhotoModule2_3
        // are the ones used.
        CameraModeConfig.useNewCamera = false;
        if (CameraModeConfig.useNewCamera) {
            setContentView(com.tencent.mojime.R.layout.camera_main);
        } else {
            setContentView(com.tencent.mojime.R.layout.camera_main_2_3);
        }
        FileLogger.debug(TAG3,
                "[onCreate] + 8, setContentView, time cost:" + (System.currentTimeMillis() - stepStart4));
        long stepStart5 = System.currentTimeMillis();
        // Records the launch mode. onNewIntent compares it later to decide whether to re-run
        // initViews.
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
        // Starts in the live-camera state. This needs the buttons that initViews has just found.
        setCurrentState(0);
        FileLogger.debug(TAG3,
                "[onCreate] + 10, WatermarkShow.setViewAndHandler, Time cost:"
                + (System.currentTimeMillis() - stepStart6));
        long stepStart7 = System.currentTimeMillis();
        MemoryCacheManager.getInstance().init(appContext);
        FileLogger.debug(TAG3,
                "[onCreate] + 11, CacheManager.init, time cost:" + (System.currentTimeMillis() - stepStart7));
        long stepStart8 = System.currentTimeMillis();
        checkLaunchByThirdApp(getIntent());
        // The caller's request, whose extras (platform, the chat app's transaction) the result
        // answers; a new intent replaces it in onNewIntent.
        pendingIntent = getIntent();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        Log.d(TAG3,
                "[onCreate] + 12, checkLaunchByThirdApp, time cost:" + (System.currentTimeMillis() - stepStart8));
        long stepStart9 = System.currentTimeMillis();
        // Fixed file that the external camera writes to through EXTRA_OUTPUT. The result for
        // request 1002 reads it back.
        capturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "test1.jpg";
        defaultText = appContext.getResources().getString(com.tencent.mojime.R.string.pull_to_refresh_refreshing_label);
        locFailedText = appContext.getResources().getString(com.tencent.mojime.R.string.refresh_loc_failed_txt);
        // Both the weather failure and the location failure show the same resource text.
        locFailedHint = appContext.getResources().getString(com.tencent.mojime.R.string.refresh_loc_failed_txt);
        gestureHandler = new WatermarkCameraActivity.CameraGestureListener();
        gestureDetector = new GestureDetector(appContext, gestureHandler);
        // Stores the device's front-filter rule, once per app version.
        applyDeviceConfig();
        FileLogger.debug(TAG3,
                "[onCreate] + 13, getString and closeFrontFilter, time cost:"
                + (System.currentTimeMillis() - stepStart9));
        long stepStart10 = System.currentTimeMillis();
        isDownStrategy = checkDownStrategy();
        FileLogger.debug(TAG3,
                "[onCreate] + 14, IsDownStrategy, time cost:" + (System.currentTimeMillis() - stepStart10));
        long stepStart11 = System.currentTimeMillis();
        // Any exception while the module is built is logged and reported, and creation carries on.
        try {
            if (CameraModeConfig.useNewCamera) {
                if (!CameraFeatureManager.getInstance().isNewCameraModuleDisabled()) {
                    cameraModule = new PhotoModule4_0();
                }
            } else {
                cameraModule = new PhotoModule2_3();
            }
            cameraStateType = 0;
            cameraModule.init(this, rootFrame, true);
            FileLogger.debug(TAG3,
                    "[onCreate] + 15, new PhotoModule and init, time cost:"
                    + (System.currentTimeMillis() - stepStart11));
            stepStart11 = System.currentTimeMillis();
            // Runs the slow data loading off the main thread, after the module exists.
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
        // The external camera is started on create only after the first run. On the first run the
        // guide flow runs instead.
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
     * On its own thread, in this order: it initializes DataManager, applies the launch intent,
     * resolves and loads the saved or default template, and loads the dictionary. Every view
     * change goes through runOnUiThread.
     */
    private void runDataManagerAndWatermarkInitThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                DataManager.getInstance().init();
                WatermarkDataObserver.getInstance().requestInitialize();
                Log.d(TAG3,
                        "[onCreate] + 21, DataManager init time cost:"
                        + (System.currentTimeMillis() - startTime));
                long startTime1 = System.currentTimeMillis();
                DataManager.getInstance().checkAndUpdate(isWatermarkFirstRun);
                Log.d(TAG3,
                        "[onCreate] + 22, doCheckAndUpdate cost:" + (System.currentTimeMillis() - startTime1));
                long startTime2 = System.currentTimeMillis();
                // Passes false, so a link or push naming a watermark is not applied here. Scene
                // pushes and request code 2 still act.
                checkLaunchByIntent(getIntent(), false);
                if (TextUtils.isEmpty(savedWmSid)) {
                    savedWmSid = preferences.getString("key_pref_wm_last_sid", null);
                }
                if (TextUtils.isEmpty(savedWmTid)) {
                    savedWmTid = preferences.getString("key_pref_wm_last_tid", null);
                }
                // Stored "null" text counts as no template, and the first preset category and its
                // first name are used.
                if (TextUtils.isEmpty(savedWmTid) || "null".equals(savedWmTid)) {
                    savedWmTid = LocalPreData.CATEGORY_IDS[0];
                    savedWmSid = LocalPreData.MARK_NAMES[0][0];
                }
                // fall back to the first preset watermark if the saved one is unknown
                String[] tids = LocalPreData.CATEGORY_IDS;
                // Linear search of the preset category ids. found stays 0 when no preset matches
                // the saved id, and then the first preset pair replaces it. For example, an id
                // left by a removed category falls back to CATEGORY_IDS[0] and MARK_NAMES[0][0].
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
                    savedWmTid = LocalPreData.CATEGORY_IDS[0];
                    savedWmSid = LocalPreData.MARK_NAMES[0][0];
                }
                Log.d(TAG3, "[onCreate] + mSavedWmTid:" + savedWmTid);
                Log.d(TAG3, "[onCreate] + mSavedWmSid:" + savedWmSid);
                String currentTid = WatermarkDataManager.getInstance().getTemplateId();
                Log.d(TAG3,
                        "[onCreate] + WatermarkDataManager:Tid:" + currentTid + "; mIsWatermarkFirstRun="
                        + isWatermarkFirstRun);
                // Only when no template is loaded yet, so a template chosen by checkLaunchByIntent
                // is kept.
                if (TextUtils.isEmpty(currentTid)) {
                    WatermarkDataManager.getInstance().clearWatermarks();
                    // On the first run the beauty template is used when the front camera is the
                    // default, and the fixed built-in template id otherwise. The saved pair is
                    // used on later runs.
                    if (isWatermarkFirstRun) {
                        if (CameraSettings.isFrontCameraDefault(appContext)) {
                            WatermarkDataManager.getInstance().initWatermarkData("beauty", null);
                        } else {
                            WatermarkDataManager.getInstance().initWatermarkData("00000000-0000-0000-0000-000000000003", null);
                        }
                        FileLogger.debug(TAG3, "[onCreate] mCameraSwitch = " + rotateImageView);
                        int cameraNums = CameraDeviceManager.getInstance().getNumberOfCameras();
                        Log.d(TAG3, "[onCreate] cameraNums = " + cameraNums);
                        Log.d(TAG3, "[onCreate] mSupportFrontCamera = " + supportFrontCamera);
                        // The switch is made on the UI thread, and only when there is more than
                        // one camera and the button exists.
                        if (rotateImageView != null && cameraNums > 1 && supportFrontCamera) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (CameraSettings.isFrontCameraDefault(appContext)) {
                                        if (!((PhotoModule) cameraModule).isFrontCamera()) {
                                            switchCameraWithDelay();
                                        }
                                        updateGuideLayout();
                                    }
                                }
                            });
                        }
                    } else {
                        WatermarkDataManager.getInstance().initWatermarkData(savedWmTid, savedWmSid);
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
                // Back on the UI thread, the renderer is reset to portrait, unlocked and
                // refreshed, and the selection is rebuilt. With no local watermark types,
                // gotoGallery is called.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long uiStart = System.currentTimeMillis();
                        watermarkRenderer.setReadPorOrLan(false);
                        watermarkRenderer.setUnlock(true);
                        watermarkRenderer.setOrientation(0);
                        watermarkRenderer.refreshData();
                        refreshWatermarkSelection();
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

    /**
     * Looks up the activities that answer ACTION_IMAGE_CAPTURE and uses the first one, unless it
     * belongs to this package. The capture layout is hidden and that app's background processes
     * are killed. The launch is posted 400 ms later with EXTRA_OUTPUT set to capturePath, and the
     * result returns as request 1002.
     */
    private void launchThirdPartyCamera() {
        if (isCaptureLaunched) {
            return;
        }
        isCaptureLaunched = true;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        final PackageManager packageManager = this.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 32);
        // With no capture app the flag stays set, so no later call tries again.
        if ((list == null) || (list.size() <= 0)) {
            return;
        }

        final ResolveInfo resolveInfo = list.get(0);
        // Stops when the first match is this app itself, which would otherwise reopen this screen.
        if (resolveInfo.activityInfo.packageName.contains(getPackageName())) {
            return;
        }

        captureLayout.setVisibility(View.GONE);

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(resolveInfo.activityInfo.packageName);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                intent1.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name));
                intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(capturePath)));
                startActivityForResult(intent1, 1002);
                WatermarkCameraActivity.this.overridePendingTransition(0, 0);
            }
        };

        messageHandler.postDelayed(r, 400);
    }

    private void closeFrontFilter() {
        if (navigationView == null) {
            return;
        }
    }

    /**
     * Rebuilds the list of names, refreshes the strip's children and selects the current template
     * on the switch button. It runs on the UI thread after loading and after the gallery returns.
     */
    private void refreshWatermarkSelection() {
        refreshWatermarkList();
        closeFrontFilter();
        if (navigationView != null) {
            ((WaterMarkScrollerView) navigationView).freshChildViews();
        }
        String tid = WatermarkDataManager.getInstance().getTemplateId();
        watermarkSwitch.setSelection(tid);
    }

    /**
     * Runs only when no rule was stored or the stored app version differs. The default version
     * "1.0" counts as different unless it matches. Height and width in pixels are passed, in that
     * order.
     */
    private void applyDeviceConfig() {
        SharedPreferences pref = getSharedPreferences("deviceConfig_Preference", Activity.MODE_PRIVATE);
        if (!pref.getBoolean("deviceconfig_saved", false)
                || !pref.getString("app_version", "1.0")
                .equals(CameraDeviceConfig.getAppVersion(this))) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            CameraDeviceConfig.applyFrontFilterRule(metrics.heightPixels, metrics.widthPixels, this);
        }
    }

    /**
     * Saves the current template and sid under the keys onCreate reads, then releases the bitmaps,
     * deletes the origin photo and tears down the module and the shared managers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG3, "onDestroy() begin,"+galleryApp.isLoadFromThirdApp());
        if (preferences == null) {
            preferences = getSharedPreferences("setting_infos",
                    Activity.MODE_PRIVATE);
        }
        WatermarkDataManager.getInstance().getTemplateId();
        WatermarkDataManager.getInstance().getCurrentSid();
        // An empty template id is written as "". TextUtils.isEmpty treats it as missing on the
        // next start, so the first preset is used.
        preferences.edit().putString("key_pref_wm_last_tid", TextUtils.isEmpty(WatermarkDataManager.getInstance().getTemplateId()) ? "" : WatermarkDataManager.getInstance().getTemplateId())
                .putString("key_pref_wm_last_sid", WatermarkDataManager.getInstance().getCurrentSid()).commit();
        preferences.getString("key_pref_wm_last_tid", null);
        preferences.getString("key_pref_wm_last_sid", null);
        releaseData();

        // Deletes the module's unprocessed origin photo.
        deleteSavedPhoto();
        if (cameraModule != null) {
            cameraModule.onDestroy();
        }
        if (rotateImageView != null) {
            rotateImageView.setImageBitmap(null);
        }
        if (cachedBitmap2 != null && !cachedBitmap2.isRecycled()) {
            cachedBitmap2.recycle();
        }
        if (navigationView != null) {
            navigationView = null;
        }
        // Clears the calling-app flag so the next start counts as a normal launch.
        resetLaunchMode();
        WatermarkDataManager.getInstance().release();
        SosoMapLocation.getInstance().destroy();
        watermarkRenderer.release();
        WatermarkDataObserver.getInstance().destroy();
        WaterMarkDictionary.getInstance().destroy();
        MemoryCacheManager.getInstance().destroy2();
        OnlineReqManager.getInstance().release();
        try {
            if (DataManager.getInstance() != null)
                DataManager.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        navigationView = null;

    }

    private RotateImageView homeButton;
    private RotateImageView stickerDeleteButton;

    /**
     * Finds the views and sizes them from the renderer's viewport, top space and offset, then
     * attaches the listeners. onNewIntent runs it again when the launch mode flips, which
     * re-creates the adapter, the filter processor and the menu controller.
     */
    public void initViews() {

        long startTime = Logger.startTiming();

        // Turns off the controls flag, so initSwitchAndHomeButtons keeps the camera switch hidden.
        if (!CameraFeatureManager.getInstance().isCameraSwitchSupported()) {
            controlsEnabled = false;
        }
        controlView = findViewById(R.id.camera_shutter_switcher);

        shutterButton = ((ShutterButton) findViewById(R.id.shutter_button));

        if (shutterButton != null) {
            shutterButton.setVisibility(View.VISIBLE);
        }

        // Hidden in the live state. onCameraClosed shows it with the still, and a tap saves.
        doneButton = (RotateImageView) findViewById(R.id.done_button);
        if (doneButton != null) {
            doneButton.setVisibility(View.INVISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savePhoto();
                }
            });
        }

        // After a shot: the toggle of the sticker and filter menu (highlighted while the menu shows)
        // and the filter panel's button; setCurrentState shows and hides both.
        widgetHelper = new FilterMenuController(this, (ViewGroup) findViewById(R.id.filter_menu_container));
        // Toggles the sticker and filter menu, placed at the height of this button.
        retakeButton = (RotateImageView) findViewById(R.id.retake_button);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                widgetHelper.toggleMenu(0, retakeButton.getHeight());
            }
        });
        filterProcessor = new FilterProcessor((FilterGLSurfaceView) findViewById(R.id.glsurfaceview));
        filterButton = (RotateImageView) findViewById(R.id.filter_button);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWaterMarkPanel();
            }
        });

        // The preview frame takes the viewport width and is placed below the top space, shifted by
        // the left offset.
        rootFrame = (FrameLayout) findViewById(R.id.main_content);

        if (rootFrame != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootFrame.getLayoutParams();
            params.width = watermarkRenderer.mViewportW;
            params.topMargin = watermarkRenderer.mTopSpaceHeight;
            params.leftMargin = watermarkRenderer.mLeftOffset;
            rootFrame.setLayoutParams(params);
        }
        mMainContentPic = (FrameLayout) findViewById(R.id.main_content_pic);
        photoAdjustView = (PhotoAdjustView) findViewById(R.id.photo_adjust_view);

        // The picture area's height is width * 1.33333 truncated, plus 1. For a 720 px width that
        // is 959 + 1 = 960, an exact 3:4.
        if (mMainContentPic != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMainContentPic.getLayoutParams();
            params.width = watermarkRenderer.mViewportW;
            params.topMargin = watermarkRenderer.mTopSpaceHeight;
            params.leftMargin = watermarkRenderer.mLeftOffset;
            // 3:4 picture area
            params.height = (int) (params.width * 1.33333) + 1;
            mMainContentPic.setLayoutParams(params);
        }

        // The cover is the same size and place as the viewport. It is hidden here, and
        // showCoverView and onCameraClosed toggle it.
        coverView = findViewById(R.id.imageforpreview_bg);
        if (coverView != null) {
            coverView.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams paramsPreview = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            paramsPreview.width = watermarkRenderer.mViewportW;
            paramsPreview.height = watermarkRenderer.mViewportH;
            Log.d("MI", "paramsPreview -- H = " + paramsPreview.height + "; W = " + paramsPreview.width);
            paramsPreview.topMargin = watermarkRenderer.mTopSpaceHeight;
            paramsPreview.leftMargin = watermarkRenderer.mLeftOffset;
            coverView.setLayoutParams(paramsPreview);
        }
        previewImage = (ImageView) findViewById(R.id.imageviewforpreview);
        if (previewImage != null) {
            previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams paramsPreview = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
            paramsPreview.width = watermarkRenderer.mViewportW;
            paramsPreview.height = watermarkRenderer.mViewportH;
            previewImage.setLayoutParams(paramsPreview);
        }

        // Its layout params are kept to set the filter strip's bottom margin below.
        bottomView = findViewById(R.id.camera_bottom_bar);
        RelativeLayout.LayoutParams params4bv = null;
        if (bottomView != null) {
            params4bv = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            params4bv.height = watermarkRenderer.mBottomBarHeight;
            bottomView.setLayoutParams(params4bv);
        }

        // API 14 and up use WaterMarkListView, and older platforms use the NineOld list. Only one
        // field is set, which is why each user checks both for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWaterMarkListView = (WaterMarkListView) findViewById(R.id.watermark_rotatableListView);
        } else {
            mWaterMarkListNine = (WaterMarkListViewNineOld) findViewById(R.id.watermark_rotatableListViewNineOld);
        }

        if (mWaterMarkListView != null) {
            mWaterMarkListView.setSpacing(DensityUtil.dpToPx(8f));
            mWaterMarkAdapter = new WaterMarkListAdapter(appContext);

            mWaterMarkListView.setAdapter(mWaterMarkAdapter);

            itemSelectHandler = new ItemSelectHandler();

            // With a top bar, the list gets top padding equal to it, and the anchor is 96 dp less
            // that height. For example, at density 2 with a 100 px top space, 192 - 100 = 92 px.
            if (watermarkRenderer.mTopSpaceHeight != 0) {
                mWaterMarkListView.setPadding(0, watermarkRenderer.mTopSpaceHeight, 0, 0);
                mWaterMarkListView.setAnchorOffset(DensityUtil.dpToPx(96f) - watermarkRenderer.mTopSpaceHeight);
            } else {
                mWaterMarkListView.setAnchorOffset(DensityUtil.dpToPx(96f));
            }

            mWaterMarkListView.setOnItemSelectedListener(new WaterMarkListView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(WaterMarkListView parent, View view, int position, long id) {

                    // The position is put in the tag as an Integer. ItemSelectHandler parses it
                    // back from the tag's string.
                    view.setTag(position);
                    itemSelectHandler.OnClick(view);

                }

                @Override
                public void onNothingSelected(WaterMarkListView parent) {
                }

            });
        } else if (mWaterMarkListNine != null) {

            mWaterMarkListNine.setItemSpacing(10);
            mWaterMarkAdapter = new WaterMarkListAdapter(appContext);

            mWaterMarkListNine.setAdapter(mWaterMarkAdapter);

            itemSelectHandler = new ItemSelectHandler();

            if (watermarkRenderer.mTopSpaceHeight != 0) {
                mWaterMarkListNine.setPadding(0, watermarkRenderer.mTopSpaceHeight, 0, 0);
                mWaterMarkListNine.setTopOffset(DensityUtil.dpToPx(96f) - watermarkRenderer.mTopSpaceHeight);
            } else {
                mWaterMarkListNine.setTopOffset(DensityUtil.dpToPx(96f));
            }

            mWaterMarkListNine.setOnItemSingleTapListener(new WaterMarkListViewNineOld.OnItemSingleTapListener() {
                @Override
                public void onPanelChanged(WaterMarkListViewNineOld parent) {
                }

                @Override
                public void onItemSingleTap(WaterMarkListViewNineOld parent, View view, int position, long id) {
                    view.setTag(position);
                    itemSelectHandler.OnClick(view);

                }

            });
        }

        cameraLayout = (RelativeLayout) findViewById(R.id.waterframebase);

        // A click reports, refuses when local types are null, stops the watermark guide, and
        // toggles the category list with the switch's category preselected.
        watermarkSwitch = (WaterMarkBtnSwitch) findViewById(R.id.wm_sel_btn);
        watermarkSwitch.setVisibility(View.VISIBLE);
        if (watermarkSwitch != null) {
            watermarkSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long start = System.currentTimeMillis();
                    DataReport.getInstance().report(ReportInfo.create(4, 7));
                    FileLogger.debug(TAG3, "WMBtnSwitch->onClick(), [1], DataReport time cost = " + (System.currentTimeMillis() - start));

                    start = System.currentTimeMillis();
                    if (DataManager.getInstance().getLocalWmTypes() == null) {
                        FileLogger.error(TAG3, "WMBtnSwitch->onClick(), Local Types is Empty, do return");
                        return;
                    }
                    FileLogger.debug(TAG3, "WMBtnSwitch->onClick(), [2], get local types data, time cost = " + (System.currentTimeMillis() - start));

                    showWatermarkGuideIfNeeded();

                    long start3 = System.currentTimeMillis();
                    controlView.bringToFront();
                    FileLogger.debug(TAG3, "WMBtnSwitch->onClick(), [3], mShutterSwitcher bringToFront time cost = " + (System.currentTimeMillis() - start3));

                    unhighlightToggle();
                    if (mWaterMarkListView != null) {
                        int visibility = mWaterMarkListView.getVisibility();
                        // The switch's tag holds the category id, and findCategoryIndex turns it
                        // into the list index.
                        mWaterMarkListView.selectIndex(LocalPreData.findCategoryIndex(v.getTag().toString()));
                        // An open list collapses. A closed list hides the filter strip first, so
                        // the two never show together.
                        if (visibility == View.VISIBLE) {
                            mWaterMarkListView.collapse();
                            mMoreWatermarkButton.setSelected(false);
                        } else {
                            navigationView.setVisibility(View.GONE);
                            mWaterMarkListView.setVisibility(View.VISIBLE);
                            mWaterMarkListView.bringToFront();
                            mWaterMarkListView.expand();
                            mMoreWatermarkButton.setSelected(true);
                        }
                    } else if (mWaterMarkListNine != null) {
                        int visibility = mWaterMarkListNine.getVisibility();
                        int selectIndex = LocalPreData.findCategoryIndex(v.getTag().toString());
                        mWaterMarkListNine.setSelectedIndex(selectIndex);
                        if (visibility == View.VISIBLE) {
                            AppLog.log("wm_dev", "playCollapseAnimation OnClick mWMBtnSwitch");

                            mWaterMarkListNine.playCollapseAnimation();

                            mMoreWatermarkButton.setSelected(false);
                        } else {
                            navigationView.setVisibility(View.GONE);
                            mWaterMarkListNine.setVisibility(View.VISIBLE);
                            mWaterMarkListNine.bringToFront();
                            mWaterMarkListNine.playExpandAnimation();
                            mMoreWatermarkButton.setSelected(true);
                        }
                    }
                    // Drops the current sticker selection whenever the list is toggled.
                    if (watermarkRenderer != null) {
                        watermarkRenderer.setCurrentSticker("");
                        watermarkRenderer.refreshStickers();
                    }
                }
            });
        }
        mMoreWatermarkButton = (RotateImageView) findViewById(R.id.btn_more_watermark);

        // The bottom margin equals the bottom bar's height, so the strip sits just above it.
        // Picking an item runs showProgress, which applies the filter at that index.
        navigationView = (NavigationHorizontalScrollView) findViewById(R.id.watermark_scrollView);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
        navParams.bottomMargin = params4bv.height;
        navigationView.setLayoutParams(navParams);
        navigationView.setSelectionListener(new NavigationHorizontalScrollView.ItemSelectionListener() {

            @Override
            public void onItemSelected(int index) {
                showProgress(index);
            }
        });

        // Stops the image-filter guide if it is showing over a still, then clears the sticker
        // selection.
        rotateImageView2 = (RotateImageView) findViewById(R.id.icon);
        rotateImageView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_imagefilter)
                        && captureMode == 1) {
                    GuideAnimator.stopGuideAnimation(guideLayout, WatermarkCameraActivity.this, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_imagefilter, false);
                }

                noop();

                if (watermarkRenderer != null) {
                    watermarkRenderer.setCurrentSticker("");
                    watermarkRenderer.refreshStickers();
                }
            }
        });
        initCosmeticViews();

        initSwitchAndHomeButtons();

        initSettingButton();
        findFeedbackView();

        // Hidden at first. When the renderer leaves a top space, the bar fills it with the top-bar
        // colour. backButton and rotateImageView have already been found by the init calls above.
        topBar = (RelativeLayout) findViewById(R.id.top_bar_container);
        if (topBar != null) {
            topBar.setVisibility(View.INVISIBLE);
            if (watermarkRenderer.mTopSpaceHeight != 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                params.height = watermarkRenderer.mTopSpaceHeight;
                topBar.setLayoutParams(params);
                int color1 = getResources().getColor(R.color.topbar_background);
                topBar.setBackgroundColor(color1);
                backButton.setBackgroundResource(R.drawable.top_back_btn);
                backButton.setImageResource(R.drawable.top_back_btn);
                rotateImageView.setBackgroundResource(R.drawable.btn_evert_selector);
            }
        }
        flashModeView = (CameraFlashModeSelectionView) findViewById(R.id.camera_flash_slection);
        flashContainer = (ViewGroup) findViewById(R.id.right_part);
        bottomContainer = (ViewGroup) findViewById(R.id.left_part);

        guideLayout = (RelativeLayout) findViewById(R.id.guide_content);

        captureLayout = (RelativeLayout) findViewById(R.id.content);
        // Disabled until the result for request 1004 enables it again, so a second tap cannot open
        // a second picker. It does nothing while the module's cameraState is 3 or 4 or the SD card
        // cannot take a photo.
        bottomRotateView = (RotateImageView) findViewById(R.id.album);
        if (bottomRotateView != null) {
            bottomRotateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((PhotoModule) cameraModule).cameraState != 4
                            && ((PhotoModule) cameraModule).cameraState != 3
                            && StorageUtil.isSdcardCanTakePhoto(appContext)) {
                        onPreviewStarted();
                        bottomRotateView.setClickable(false);
                        // State 3 is kept when already in it. Otherwise the pick runs in state 2.
                        if (captureMode == 3) {
                            setCurrentState(3);
                        } else {
                            setCurrentState(2);
                        }
                        saveShutterAltitude();
                        pickLocalPhoto(1004);
                    }
                }

            });
        }
        Logger.logElapsed("CameraActivity init", startTime);
    }

    /**
     * Wires the four cosmetic levels. The header that opens the panel is hidden, and every level
     * button closes the panel after choosing.
     */
    private void initCosmeticViews() {
        mTextSize = (int) getResources().getDimension(R.dimen.glorify_operation_text_size);

        bottomLayout2 = (RelativeLayout) findViewById(R.id.cosmetic_part);

        mCosmeticNoneButton = (RotateImageView) findViewById(R.id.cosmetic_none);
        mCosmeticWeakButton = (RotateImageView) findViewById(R.id.cosmetic_weak);
        mCosmeticMediumButton = (RotateImageView) findViewById(R.id.cosmetic_medium);
        mCosmeticStrongButton = (RotateImageView) findViewById(R.id.cosmetic_strong);
        mCosmeticHeaderButton = (RotateImageView) findViewById(R.id.cosmetic_header);
        bottomLayout = (LinearLayout) findViewById(R.id.cosmetic_op_part);
        mCosmeticHeaderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleCosmeticPanel();
            }
        });

        mCosmeticHeaderButton.setVisibility(View.GONE);
        mCosmeticNoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeNone);
                toggleCosmeticPanel();
                DataManager.getInstance().faceMakeupEnabled = false;
                // Level none shows the unprocessed still again and turns face makeup off.
                previewImage.setImageBitmap(previewBitmap);
                // Face nodes are restored only when a level had been applied.
                if (faceCosmeticLevel != 0) {
                    faceCosmeticLevel = 0;
                    if (cameraModule != null) {
                        DataManager.getInstance().restoreFaceNodes();
                    }
                }
            }
        });
        mCosmeticWeakButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeWeak);
                toggleCosmeticPanel();
                applyFaceCosmetic(1);
            }
        });
        mCosmeticMediumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeMiddle);
                toggleCosmeticPanel();
                applyFaceCosmetic(2);
            }
        });
        mCosmeticStrongButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeStrong);
                toggleCosmeticPanel();
                applyFaceCosmetic(3);
            }
        });
    }

    /**
     * Opens or closes the row of cosmetic level buttons.
     */
    private void toggleCosmeticPanel() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The switch button shows only with more than one camera and controls enabled. Otherwise the
     * flash view is told there is no switch button. The camera source is reported 500 ms later.
     */
    private void initSwitchAndHomeButtons() {
        rotateImageView = (RotateImageView) findViewById(R.id.switch_camera_button);
        if (rotateImageView != null) {
            if (watermarkRenderer.mTopSpaceHeight != 0) {
                rotateImageView.setImageResource(R.drawable.btn_evert_selector);
            }

            rotateImageView.setVisibility(View.GONE);
            if (CameraDeviceManager.getInstance().getNumberOfCameras() > 1 && controlsEnabled) {
                rotateImageView.setVisibility(View.VISIBLE);
            } else {
                CameraFlashModeSelectionView.mHasSwitchBtn = false;
            }

            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportCameraSource();
                }
            }, 500);

            rotateImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switchCameraWithDelay();
                }
            });
        }

        // Asks through a dialog before going to the home screen.
        homeButton = (RotateImageView) findViewById(R.id.home_button);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WatermarkCameraActivity.this, MajorActivity.class);
                DialogUtils.createGoHomeDialog(WatermarkCameraActivity.this, intent, null);
            }
        });

        stickerDeleteButton = (RotateImageView) findViewById(R.id.sticker_delete);
        stickerDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watermarkRenderer.deleteSticker();
            }
        });

    }

    /**
     * While isCameraReady is true, the first tap switches cameras and blocks further switches for
     * 500 ms. The delayed runnable re-enables switching and reports the new camera source.
     */
    private void switchCameraWithDelay() {
        if (isCameraReady) {
            isCameraReady = false; // ignore further switches for 500 ms

            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCameraReady = true;
                    reportCameraSource();
                }
            }, 500);

            cameraModule.onSwitchCamera();

        }
    }

    /**
     * Rotates the still by the same angle in both copies. When a filtered copy exists, the view
     * shows it, and its previous bitmap is recycled after the rotation.
     */
    private void rotateBitmaps(float degress) {
        if (previewBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degress);

            previewBitmap = PhotoBitmapUtil.transformBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix);
            if (backupPhotoImage == null) {
                previewImage.setImageBitmap(previewBitmap);
            } else {
                Bitmap temp = backupPhotoImage;
                backupPhotoImage = PhotoBitmapUtil.transformBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix);
                temp.recycle();

                previewImage.setImageBitmap(backupPhotoImage);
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

	/**
	 * Fills the adapter with the names of the local watermark types, in their stored order.
	 */
	private void refreshWatermarkList() {
		if (mWaterMarkAdapter != null) {

			ArrayList<WatermarkTypeItem> items = DataManager.getInstance().getLocalWmTypes();

			ArrayList<String> temp = new ArrayList<String>(items.size());
			for (int i = 0; i < items.size(); ++i) {
				temp.add(items.get(i).getTName());
			}
			mWaterMarkAdapter.setItems(temp);
		}

	}

	/**
	 * The rounded orientation is stored in three fields used by different readers. The top bar is
	 * relaid only when there is no fixed top space. Then the still, if any, is re-rotated.
	 */
	private void handleOrientationChanged(int orientation) {
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onOrientationChanged] old = " + this.orientation + ", new = " + orientation);
		this.orientation = orientation;
		this.displayRotation = orientation;
		this.cameraOrientation = orientation;
		this.flashModeView.updateCameraFlashIcon();

		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onOrientationChanged] mWatermarkShow.topSpaceHeight = "
				+ watermarkRenderer.mTopSpaceHeight);

		if (watermarkRenderer.mTopSpaceHeight <= 0)
			refreshTopBar();

		checkPreviewImageRotation2();

	}

	/**
	 * Acts only while the cover is visible, which is when a still is on screen. It rotates the
	 * still a quarter turn, recomputes the renderer's shot orientation, and refreshes the
	 * watermark pager.
	 */
	private void checkPreviewImageRotation2() {

		int degree = 0;
		long time = 0;

		time = System.currentTimeMillis();
		if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
			com.tencent.zebra.util.log.FileLogger.debug(TAG3, "checkPreviewImageRotation(), [1], time cost = "
					+ (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			// Equal orientations turn +90 when both are 90 and -90 when both are 0. Otherwise a
			// still shot at 90 turns -90 and one shot at 0 turns +90.
			if (shotOrientation == orientation) {
				rotateBitmaps(shotOrientation == 90 ? 90 : -90);
				com.tencent.zebra.util.log.FileLogger.debug(TAG3, "checkPreviewImageRotation(), [2], time cost = "
						+ (System.currentTimeMillis() - time));
				time = System.currentTimeMillis();
			} else {
				rotateBitmaps(shotOrientation == 90 ? -90 : 90);
				com.tencent.zebra.util.log.FileLogger.debug(TAG3, "checkPreviewImageRotation(), [3], time cost = "
						+ (System.currentTimeMillis() - time));
				time = System.currentTimeMillis();
			}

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
			// A busy capture ignores the configured rotation.
			degree = captureBusy ? 0 : degree;

			watermarkRenderer.mShotOrientation = orientation;
			// Taken modulo 180 so only portrait or landscape remains. For example, 90 + 90 gives
			// 0, and 0 + 90 gives 90.
			watermarkRenderer.mShotOrientate = (degree + shotOrientation) % 180;
			watermarkRenderer.getViewPager().getAdapter().notifyDataSetChanged();
			com.tencent.zebra.util.log.FileLogger.debug(TAG3, "checkPreviewImageRotation(), [5], time cost = "
					+ (System.currentTimeMillis() - time));
		}
	}

	/**
	 * Portrait puts the bar across the top with the minimum height and lays the containers out
	 * horizontally. Landscape docks the bar on the right edge, the minimum height wide and as tall
	 * as the screen minus the bottom bar, with vertical containers.
	 */
	private void refreshTopBar() {
		int minHeight = (int) getResources().getDimension(R.dimen.camera_top_bar_min_height);
		if (topBar != null) {
			switch (orientation) {
			case 0:
			case 180:
				RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
				topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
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
				// Removing and re-adding the flash view puts it first in the re-oriented
				// container.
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


				// The height is 0 before the first layout, so the bar is measured unbounded. For
				// example, with a screen 1280 px tall and a 200 px bar, the top bar gets 1080 px.
				int bh = bottomView.getHeight();
				if (bh == 0) {
					bottomView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					bh = bottomView.getMeasuredHeight();
				}
				AppLog.debug("dawn_test", "### bottomBar = " + bh);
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

	/**
	 * Picking a different camera type while running marks the activity paused.
	 */
	@Override
	public void onCameraSelected(int type) {
		if (!paused && type != cameraStateType) {
			paused = true;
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

	/**
	 * The level takes effect only when it differs from the current one and a face-analysis bitmap
	 * exists. Otherwise just the number is stored.
	 */
	private void applyFaceCosmetic(int level) {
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
	

	/**
	 * Undoes onResume. cameraReady goes false so no dialog is shown, the module is paused, the
	 * location listener stops unless a place is being picked, and the pending reports are uploaded
	 * and saved.
	 */
	@Override
	public void onPause() {
		super.onPause();
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), begin");

		long timeStart = System.currentTimeMillis();
		long timeCost = 0;

		restoreRingerState();
		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [1], time cost = " + timeCost);
		timeStart = System.currentTimeMillis();
		// Pairs with the registration in onResume. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		this.unregisterReceiver(this.networkReceiver);
		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [2], time cost = " + timeCost);
		timeStart = System.currentTimeMillis();

		this.cameraReady = false;
		paused = true;
		if (this.cameraModule != null) {
			this.cameraModule.onPauseBeforeSuper();
			this.cameraModule.onPauseAfterSuper();
		}

		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [3], time cost = " + timeCost);
		timeStart = System.currentTimeMillis();
		
		WatermarkDataObserver.getInstance().updateDefaultCaptureData();
		
		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [4], time cost = " + timeCost);
		timeStart = System.currentTimeMillis();

		if (!this.isPlaceSelecting) {
			SosoMapLocation.getInstance().stopLocListener();
		}

		timeCost = DateUtils.calcTimeCost(timeStart);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "onPause(), [5], time cost = " + timeCost);
		timeStart = System.currentTimeMillis();

		MMReportManager.getInstance().upload();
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

	/**
	 * Registers the network receiver, re-applies the configured camera rotation outside state 1,
	 * resumes the module and the location listener, refreshes weather and location, reattaches the
	 * renderer, and posts a single-watermark refresh 300 ms later.
	 */
	@Override
	public void onResume() {
		com.tencent.zebra.util.log.FileLogger.info(TAG3, "[onResume] + Begin");
		super.onResume();

		long timeStart = System.currentTimeMillis();

		if(networkReceiver == null)
			this.networkReceiver = new NetworkReceiver();
		registerReceiver(this.networkReceiver, this.receiverFilter);
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 1 = " + (System.currentTimeMillis() - timeStart));

		timeStart = System.currentTimeMillis();
		muteRingerIfSilent();

		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 2 = " + (System.currentTimeMillis() - timeStart));

		timeStart = System.currentTimeMillis();
		
		this.cameraReady = true;

		// In state 1 the still stays as it is, so the camera is not rotated.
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
		try {
			paused = false;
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

		// Over a still, with this app's own camera, the capture controls stay hidden.
		if (captureMode == 1 && !isDownStrategy) {
			hideCameraControls();
		}
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 6 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		// Refreshes only when older than 30 minutes, or when a failure has reset the time to -1.
		if (!this.isCancelled) {
			this.refreshAltitudeData(false);
		}
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 7 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		this.isCancelled = false;
		RelativeLayout watermarkBase = (RelativeLayout) this.findViewById(R.id.waterframebase);

		// Reattaches the shared renderer to this activity's watermark base view.
		this.watermarkRenderer.fixParent(watermarkBase);
		
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 8 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		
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

		// Watermark data is re-initialized only while taking photos.
		if (this.isPhotoMode())
			WatermarkDataObserver.getInstance().requestInitialize();
		com.tencent.zebra.util.log.FileLogger.debug(TAG3, "[onResume] time cost 13 = " + (System.currentTimeMillis() - timeStart));
		timeStart = System.currentTimeMillis();
		if (messageHandler != null)
			messageHandler.sendEmptyMessageDelayed(10023, 300L);
		com.tencent.zebra.util.log.FileLogger.info(TAG3, "[onResume] + End, Time cost = " + (System.currentTimeMillis() - timeStart));
		com.tencent.zebra.util.log.FileLogger.info(TAG3, "[onResume] from start onCreate to finish onResume, cost = "
				+ (System.currentTimeMillis() - createTime));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		com.tencent.zebra.util.log.FileLogger.info(TAG3, "[onWindowFocusChanged] from onCreate to this step, time cost = "
				+ (System.currentTimeMillis() - createTime));

	}

	/**
	 * Acts only without a connection. The dialog is built once and reused. With the
	 * external-camera strategy a short toast is shown instead, and NetworkReceiver closes the
	 * dialog when the network comes back.
	 */
	private void showNetworkDialog() {
		// 没网络，而且也没弹出询问，那么久询问下
		if (!com.tencent.zebra.util.Util.hasNetworkConnection(appContext)) {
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
								// Cancelling and nulling means the next call builds a new dialog.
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
				if (this.isDownStrategy) {
					Toast.makeText(appContext, "\u60a8\u672a\u5f00\u542f\u7f51\u7edc\uff0c\u90e8\u5206\u6c34\u5370\u53ef\u80fd\u65e0\u6cd5\u5b8c\u6574\u5c55\u793a\u3002", Toast.LENGTH_SHORT).show();
				} else {
					this.networkDialog.show();
				}
			}
		}
	}

	/**
	 * Full screen shows the shutter and switcher, and leaving it hides them, before the base class
	 * and the module are told.
	 */
	@Override
	protected void onFullScreenChanged(boolean full) {
		Log.d(TAG3, "CameraActivity onFullScreenChanged in full=" + full);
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

    private String pendingFilePath;

	/**
	 * Closes the sticker and filter menu first, stops the module and the view manager, then after
	 * super closes any open dialog.
	 */
	@Override
	protected void onStop() {
        FileLogger.debug(TAG3, "onStop begin");
        onPreviewStopped();
		long start = Logger.startTiming();
		
        if(cameraModule != null) {
            cameraModule.onStop();
        }

        if (this.getViewManager() != null)
        {
            getViewManager().onStop();
        }
        
        FileLogger.debug(TAG3, "onStop end");

		super.onStop();
        dismissDialog(currentDialog);
		Logger.logElapsed("onStop", start);
	}
	
	/**
	 * A null intent is ignored. Otherwise it replaces both the activity's intent and
	 * pendingIntent, and checkLaunchByIntent runs with online set, so a link naming a downloaded
	 * watermark switches to it.
	 */
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLogger.debug(TAG3, "[onNewIntent] + Begin");

        if ((intent == null)) {
            return;
        }

        setIntent(intent);
        pendingIntent = intent;
        
        String action = intent.getAction();
        FileLogger.debug(TAG3, "[onNewIntent] action:" + action);

        if (getViewManager() != null)
        {
            getViewManager().reset();
        }

        this.checkLaunchByIntent(intent, true);

        Bundle bundle = getIntent().getExtras();
        // Result of a share: success returns to the live camera, and a cancel rebuilds the still
        // through onCameraReady.
        if (bundle != null && bundle.containsKey("return_by_share")) {
            int result = bundle.getInt("result_code");
            if (result == Activity.RESULT_OK) {
                // 分享成功后需显示相机界面
                this.changeToCameraState();
            } else if (result == Activity.RESULT_CANCELED) {
                // 取消分享后进入预览
                this.onCameraReady();
            }
        }
        
        
        if (galleryApp.isLoadFromThirdApp()) { // Camera 要返回给第三方应用
            // Views are rebuilt only on the first intent from a calling app. After that
            // isLoadedFromThirdApp stays true.
            if (!isLoadedFromThirdApp) {
                initViews();
                if (captureMode == 1) {
                    this.changeToCameraState();
                }
                isLoadedFromThirdApp = true;
                isGuideShown = false;
            }
        } else {
            // For a normal launch, isGuideShown plays the same role: views are rebuilt once, and a
            // still on screen returns to the camera.
            if (!isGuideShown) {
                initViews();
                if (captureMode == 1) {
                    this.changeToCameraState();
                }
                isLoadedFromThirdApp = false;
                isGuideShown = true;
            }
        }

        // A launcher start is reported with the current launch mode as referrer.
        if (action != null && action.equalsIgnoreCase("android.intent.action.MAIN")) {
            ReportInfo report = ReportInfo.create(1, 1);
            report.setRefer(DataReport.getInstance().getLauchMode());
			DataReport.getInstance().report(report);
        }
        FileLogger.debug(TAG3, "[onNewIntent] + End");
    }

    @Override
    protected void installIntentFilter() {
        super.installIntentFilter();
        if (cameraModule != null) {
            cameraModule.installIntentFilter();
        }
    }

    @Override
    protected void onSingleTapUp(View v, int old, int newv) {
 
    }

    /**
     * A still first returns to the live camera. The module may then consume the press. Otherwise
     * the platform handles back, or the activity finishes with RESULT_CANCELED, depending on
     * useSystemBack.
     */
    @Override
    public void onBackPressed() {
        if (captureMode == 1) {
            TimeCostRecorder.getInstance().markStart("cancel_pic_time");
            this.changeToCameraState();
            DataReport.getInstance().report(ReportInfo.create(3, 6));
            TimeCostRecorder.getInstance().markEnd("cancel_pic_time");
        }

        if (cameraModule.onBackPressed()) {
            return;
        }

        if (CameraModeConfig.useSystemBack) {
            super.onBackPressed();
        } else {
            Log.d(TAG3, "CameraActivity finish onBackPressed 1");
            finishWithResult(Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Back over a still returns to the camera and drops the image data. Back from the live camera
     * ends a calling-app session without a result and finishes. Other keys go to the module first
     * and then to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (captureMode == 1) {
                TimeCostRecorder.getInstance().markStart("cancel_pic_time");
                this.changeToCameraState();
                DataReport.getInstance().report(ReportInfo.create(3, 6));
                WatermarkDataManager.getInstance().clearImage();
                TimeCostRecorder.getInstance().markEnd("cancel_pic_time");
            } else {
                // Marks the proxy result as not legal, so the caller receives no image.
                if (galleryApp.isLoadFromThirdApp()) {
                    galleryApp.setLoadFromThirdApp(false);
                    ProxyData.getInstance().setDataLegal(false);
                }
                finish();
            }
            isHandled = true;
        } else {
            isHandled = cameraModule.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
    
    /**
     * The module gets the key first. Without a module, only the base class handles it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return cameraModule != null ? (cameraModule.onKeyUp(keyCode, event)
                || super.onKeyUp(keyCode, event)) : super.onKeyUp(keyCode, event);
    }

    /**
     * In adjust mode the view hierarchy gets the event as usual. Otherwise the gesture detector
     * sees it, then the shutter switcher if it is visible, and then the module. super is not
     * called on this path, and when the switcher or the module is null the event counts as
     * consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean touchEventConsumed = true;
        if(photoAdjustView != null && adjustMode == true) {
            touchEventConsumed = super.dispatchTouchEvent(event);
        } else {
            // Cleared on every event so that only a handler of the current gesture can mark it
            // through setTouchHandled.
            isDirty = false;
            if(guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
                GuideAnimator.hideGuide(guideLayout, WatermarkCameraActivity.this);
                showWatermarkSwitch();
            }

            onPreviewStopped();

            mMoreWatermarkButton.setSelected(false);
            // A recognized gesture turns the flip state on. onSingleTapConfirmed may set it again
            // later from isDirty.
            if (gestureDetector.onTouchEvent(event)) {
                this.setGesturesFlip(true);
            }

            if(controlView != null && cameraModule != null) {
                if(isCameraEnabled()){
	                Log.d(TAG3, "CameraActivity dispatchTouchEvent in 42");
	                // The module gets the event only when the switcher is hidden or does not take
	                // it.
	                if (controlView.getVisibility() != View.VISIBLE || !controlView.dispatchTouchEvent(event)) {
	                    touchEventConsumed = cameraModule.dispatchTouchEvent(event);
	                    Log.d(TAG3, "flag=" + touchEventConsumed);
	                }
                }
                else{
                	touchEventConsumed = cameraModule.dispatchTouchEvent(event);
                }
            }
        }
        return touchEventConsumed;
    }
    
	/**
	 * Called by touch handlers to set isDirty, which onSingleTapConfirmed reads.
	 */
	public void setTouchHandled(boolean touchHandled) {
		this.isDirty = touchHandled;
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
        return cameraModule != null ? cameraModule.updateStorageHintOnResume() : false;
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
        return cameraStateType == 2;
    }
    
    /**
     * Stored here and passed on to the module when it is a PhotoModule.
     */
    public void setGesturesFlip(boolean b) {
        Log.d(TAG3, "CameraActivity SetGesturesFlipStatus isflip = " + b);
        gesturesFlipped = b;
        if (cameraModule instanceof PhotoModule) {
            ((PhotoModule)cameraModule).setGesturesFlipStatus(b);
        }
    }
    
    /**
     * This timing getter and the ones below return -1 when the module is null or not a
     * PhotoModule.
     */
    public long getAutoFocusTime() {
        if (cameraModule instanceof PhotoModule) {
            return ((PhotoModule)cameraModule).autoFocusTime;
        }
        return -1;
    }
    public long getShutterDelay() {
        if (cameraModule instanceof PhotoModule) {
            return ((PhotoModule)cameraModule).shutterDelay;
        }
        return -1;
    }
    /**
     * Returns the top bar.
     */
    public View getRootLayout() {
        return topBar;
    }
    @Override
    public View getPreviewOverlay() {
        return navigationView;
    }
    public long getPostViewDelay() {
        if (cameraModule instanceof PhotoModule) {
            return ((PhotoModule)cameraModule).postViewDelay;
        }
        return  -1;
    }
    public long getPictureDisplayDelay() {
        if (cameraModule instanceof PhotoModule) {
            return ((PhotoModule)cameraModule).pictureDisplayDelay;
        }
        return  -1;
    }
    public long getJpegCallbackDelay() {
        if (cameraModule instanceof PhotoModule) {
            return ((PhotoModule)cameraModule).jpegCallbackDelay;
        }
        return  -1;
    }
    public long getCaptureStartTime() {
        if (cameraModule instanceof PhotoModule) {
            return ((PhotoModule)cameraModule).captureStartTime;
        }
        return  -1;
    }
    @Override
    protected void onPictureCentered() {
        cameraModule.onPictureCentered();
    }

    @Override
    protected void onCameraCentered() {
        cameraModule.onCameraCentered();
    }

    public View getRotateImageView() {
        return bottomRotateView;
    }
    
    /**
     * Finds the font name in the tid of a WatermarkItem2 in obj, or in the "fontName" data. It
     * only logs it and returns false on every path, so the calling cases always open their dialog.
     */
    private boolean handleFontMessage(Message msg) {
        String fontName = null;
        if ((msg.obj != null) && (msg.obj instanceof WatermarkItem2)) {
            WatermarkItem2 wT = (WatermarkItem2) msg.obj;
            fontName = wT.tid;
        } else if(msg.getData() != null) {
            fontName = msg.getData().getString("fontName");
        }
        Log.d(TAG3, "fontName = " + fontName);
        return false;
    }

    /**
     * Closes the dialog only if it exists and is showing. A null argument is ignored.
     */
    private void dismissDialog(Dialog dialog) {
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Shows the dialog only while the activity is resumed, since cameraReady is set in onResume
     * and cleared in onPause.
     */
    private void showDialog(Dialog dialog) {
        if (null != dialog) {
            if (cameraReady) {
                dialog.show();
            }
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * <br>功能简述:处理分享
     * @param filePath
     */
    private void handleShareImage(String filePath) {
        if (galleryApp.isLoadFromThirdApp()) { // Camera 要返回给第三方应用
            String platform = pendingIntent.getStringExtra("platform");
            if (platform != null && platform.equals("weixin")) {
                sendToWeChat(filePath, pendingIntent.getExtras());
            } else {
                // 将分享的图片的URI放入结果里面
                File fp = new File(filePath);
                if (ProxyData.getInstance().getOutputUri() != null) {
                    File targetFile = new File(ProxyData.getInstance().getOutputUri().getPath());
                    try {
                        if (!targetFile.exists()) {
                            if (!targetFile.getParentFile().exists()) {
                                targetFile.getParentFile().mkdirs();
                            }
                            targetFile.createNewFile();
                        }
                        com.tencent.zebra.util.Util.copyFile(fp.getPath(), targetFile.getPath());
                        ProxyData.getInstance().setDataLegal(true);
                    } catch (IOException e) {
                        if (fp != null) {
                            ProxyData.getInstance().setOutputUri(Uri.fromFile(fp));
                            ProxyData.getInstance().setDataLegal(true);
                        }
                    }
                } else {
                    ProxyData.getInstance().setOutputUri(Uri.fromFile(fp));
                    ProxyData.getInstance().setDataLegal(true);
                }
                this.finish();
            }
        }
    }

    /**
     * Wraps the saved image and a 120x120 PNG thumbnail in a media message. The response takes the
     * transaction of the request rebuilt from the caller's extras, is sent, and then the activity
     * finishes.
     */
    private void sendToWeChat(String resultPath, Bundle extras) {
        Bitmap resultBmp = QPUtil.getOrResizeBitmap(resultPath, false);
        WXImageObject localWXImageObject = new WXImageObject(resultBmp);
        WXMediaMessage localWXMediaMessage = new WXMediaMessage();
        localWXMediaMessage.mediaObject = localWXImageObject;
        // The thumbnail is forced to 120x120 whatever the photo's aspect ratio.
        Bitmap localBitmap = Bitmap.createScaledBitmap(resultBmp, 120, 120, true);
        resultBmp.recycle();
        localWXMediaMessage.thumbData = toPngBytes(localBitmap, true);
        GetMessageFromWX.Resp localResp = new GetMessageFromWX.Resp();
        GetMessageFromWX.Req request = new GetMessageFromWX.Req(extras);
        // Copying the transaction matches the response to the request that opened this screen.
        localResp.transaction = request.transaction;
        localResp.message = localWXMediaMessage;
        wxApi.sendResp(localResp);
        this.finish();
    }

    /**
     * Compresses to PNG, for which the quality argument of 100 has no effect. The source bitmap is
     * recycled when needRecycle is set, and then the stream is closed.
     */
    public static byte[] toPngBytes(final Bitmap bmp, boolean needRecycle)
    {
        final ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
        if (null == arrayOfByte) {
            return null;
        }
        Log.d("wechat", "size: " + arrayOfByte.length);
        try {
            localByteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayOfByte;
    }
    
    /**
     * Returns from a still to the live camera. It resets the cosmetic level, the face detector (on
     * only for the beauty template), stickers, location pinning and renderer orientation. Then it
     * either relaunches the external camera or restarts the module's preview and restores the
     * capture controls.
     */
    public void changeToCameraState() {
        
    	GuideAnimator.stopGuideAnimation(guideLayout, this, true);
    	
        // Allows one face analysis for the next still. The analysis runnable in onCameraReady
        // clears it again.
        uiVisible=true;
        
        setCurrentState(0);
        faceCosmeticLevel = 0;
        if(cameraModule != null) {
            cameraModule.toggleFaceDetector("beauty".equals(WatermarkDataManager.getInstance().getTemplateId()));
            ((PhotoModule)cameraModule).recyclePendingMessage();
        }
        WatermarkDataObserver.getInstance().onFaceUpdate2(false,null);
        captureBusy=false;


        SosoMapLocation.getInstance().resetFixedLoc();
        // 这里需要请求水印数据
        WatermarkDataObserver.getInstance().requestWatermarkSwitch();
        
        // 清除贴纸动画
        watermarkRenderer.clearStickers();

        FileLogger.debug("MI", "Read Por Or Lan Param When Show Activity Changed: true");

        watermarkRenderer.setUnlock(true);

        FileLogger.debug("MI", "View Status With Orientation: " + orientation);
        watermarkRenderer.applyOrientation(orientation);

        FileLogger.debug("MI", "Orientation Status: " + orientation);
        watermarkRenderer.setOrientation(orientation);


        FileLogger.debug("MI", "Shot Orientateion: 0");
        watermarkRenderer.shotOrientation = 0;
        
        WatermarkDataManager.getInstance().resetImage();
        
        // Under the external-camera strategy, the preview is not restarted. launchThirdPartyCamera
        // is called instead.
        if(isDownStrategy) {
            launchThirdPartyCamera();
        } else {
            // A rotation that the settings flagged as changed is applied once, and the flag is
            // then cleared.
            if (GlobalConfig.needUpdateCameraRotation()) {
                GlobalConfig.setKeyNeedUpdateCameraRotation(false);
                if ((captureMode != 1) && (cameraModule != null)) {
                    int frontRotate = 0;
                    if (((PhotoModule) cameraModule).isFrontCamera()) {
                        frontRotate = GlobalConfig.getFrontCameraRotate();
                        FileLogger.debug(TAG3, "changeToCameraState FrontCamera ROTATE Degree = " + frontRotate);
                    } else {
                        frontRotate = GlobalConfig.getBackCameraRotate();
                        FileLogger.debug(TAG3, "changeToCameraState BackCamera ROTATE Degree = " + frontRotate);
                    }
                    cameraModule.rotateCamera(frontRotate);
                }
            }
            // Pausing and resuming the module restarts the preview after a still.
            if(cameraModule != null){
                cameraModule.onPauseBeforeSuper();
                cameraModule.onPauseAfterSuper();
                cameraModule.onResumeBeforeSuper();
                cameraModule.onResumeAfterSuper();
                ((PhotoModule)cameraModule).unlockFocus();
            }
            // The animation rotates 0 to 0 and scales 1 to 1, so nothing visibly moves. Starting
            // it on previewImage replaces any animation running there.
            AnimationSet localAnimationSet = new AnimationSet(false);
            localAnimationSet.addAnimation(new RotateAnimation(0, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f));
            localAnimationSet.addAnimation(new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f));
            previewImage.startAnimation(localAnimationSet);

            // Shows the capture controls again and fills the preview with white.
            resetToCaptureState();

        	isChangingToPreview=false;
            // 释放数据
            releaseData();
            
            if(navigationView != null) {
                navigationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the still from WatermarkDataManager.imageData, which the module, the external camera
     * (1002) or the crop screen (1005) fills. It decodes the bytes, rotates by EXIF plus the
     * configured capture rotation, crops to the camera frame, shows the result and queues face
     * analysis. Its finally block opens the picture condition that savePhoto's job waits on.
     */
    @Override
    public void onCameraReady() {
        long t = System.currentTimeMillis();
        // A second call while one is running returns at once. The finally block below clears the
        // guard.
        if (isChangingToPreview) {
            return;
        } else {
            isChangingToPreview = true;
        }

        setCurrentState(1);

        onCameraClosed();

        showCoverView();

        FileLogger.debug(TAG3,"[changeToPreviewState] [1], time cost = " + DateUtils.calcTimeCost(t));
        long t2 = System.currentTimeMillis();

        // 进入预览后，关闭人脸识别标识
        if (cameraModule != null) {
            cameraModule.toggleFaceDetector(false);
            ((PhotoModule) cameraModule).showFaceNodes((QQFaceNode[]) null);
        }

        WatermarkDataObserver.getInstance().onCameraChangeToPreview2();

        FileLogger.debug(TAG3, "[changeToPreviewState] [2], time cost = " + DateUtils.calcTimeCost(t2));
        long t3 = System.currentTimeMillis();

        try {
            // The configured extra rotation for the current camera, which stays 0 under the
            // external-camera strategy or while captureBusy is set.
            int addDegree = 0;
            if(!isDownStrategy)
            {
                if (((PhotoModule) cameraModule).isFrontCamera()) {
                    addDegree = GlobalConfig.getCaptureFrontPhotoRotate();
                    FileLogger.debug(TAG3, "[changeToPreviewState] FrontCamera ROTATE Degree = " + addDegree);

                } else {
                    addDegree = GlobalConfig.getCaptureBackPhotoRotate();
                    FileLogger.debug(TAG3, "[changeToPreviewState] BackCamera ROTATE Degree = " + addDegree);

                }
            }

            FileLogger.debug(TAG3,"[changeToPreviewState] [3], time cost = " + DateUtils.calcTimeCost(t3));
            t = System.currentTimeMillis();

            if (captureBusy) {
                addDegree = 0;
            }

            // With no image bytes, the decode is skipped and only the watermark refresh below
            // runs.
            if (WatermarkDataManager.getInstance().imageData != null && WatermarkDataManager.getInstance().imageData.length > 0) {
                FileLogger.debug(TAG3,"[changeToPreviewState] [4], time cost = " + DateUtils.calcTimeCost(t));
                long t5 = System.currentTimeMillis();
                // The EXIF orientation of the JPEG bytes, used both for layout and for the
                // face-analysis rotation.
                int j = com.android.camera_sdk.ExifUtil.getOrientation(WatermarkDataManager.getInstance().imageData);
                FileLogger.debug(TAG3,"[changeToPreviewState] [5], time cost = " + DateUtils.calcTimeCost(t5));
                long t6 = System.currentTimeMillis();
                // Decodes at the renderer's camera width.
                Bitmap bitmap = PhotoBitmapUtil.decodeBitmap(WatermarkDataManager.getInstance().imageData,WatermarkShow.getInstance().mCameraW,0, CameraFeatureManager.getInstance().getDecodeConfig());
                FileLogger.debug(TAG3,"[changeToPreviewState] [6], time cost = " + DateUtils.calcTimeCost(t6));

                t = System.currentTimeMillis();

                // Clearing the bytes means a later call does not decode the same shot again.
                WatermarkDataManager.getInstance().imageData = null;
                Bitmap resizedBitmap = null;

                shotOrientation = orientation;
                if (bitmap != null) {
                    try {
                        // The net rotation of the picture. For example, device orientation 90 with
                        // EXIF 270 gives 0, and orientation 0 with EXIF 90 gives 90.
                        int mO = (shotOrientation + j) % 360;

                        float cameraW = watermarkRenderer.mCameraW;
                        float cameraH = watermarkRenderer.mCameraH;
                        float bmpW = bitmap.getWidth();
                        float bmpH = bitmap.getHeight();

                        FileLogger.debug(TAG3,"[changeToPreviewState] mO = " + mO + ", camera w = " + cameraW + ", camera h = " + cameraH + ", bmp_w = " + bmpW + ", bmp_h = " + bmpH);

                        // 获取当前bitmap的方向（横向或者纵向）
                        int bitmapOrientation = (bmpW > bmpH) ? -1 : 1;
                        // For a quarter turn, width and height trade roles. For example, 1600x1200
                        // is landscape (-1) at mO 0 but counts as portrait (1) at mO 90.
                        if (mO != 0 && mO != 180) {
                            bitmapOrientation = (bmpH > bmpW) ? -1 : 1;
                        }

                        // 首次则保存
                        if (orientationSign == 0) {
                            orientationSign = bitmapOrientation;
                        }
                        // 方向与上一张不一致时重置预览缓存
                        if (orientationSign != bitmapOrientation) {
                            orientationSign = bitmapOrientation;
                            CameraManager.getInstance().getPreviewCache().reset();
                        }

                        FileLogger.debug(TAG3,"[changeToPreviewState] [7], time cost = " + DateUtils.calcTimeCost(t));
                        t = System.currentTimeMillis();

                        // A quarter-turn picture is fitted to the camera frame with its sides
                        // swapped, and a half turn keeps them.
                        if (mO != 0) {
                            int viewW,viewH;
                            if(mO == 0 || mO == 180 )
                            {
                                viewW = (int)cameraW;
                                viewH = (int)cameraH;
                            }else
                            {
                                viewW = (int)cameraH;
                                viewH = (int)cameraW;
                            }

                            // A portrait bitmap still needing rotation is cropped to the swapped
                            // frame, then turned by the configured rotation unless the external
                            // camera is in use.
                            if (bmpW < bmpH) {
                                FileLogger.debug(TAG3,"changeToPreviewState(), m0 is none-zero, bmp_w < bmp_h");
                                if (shotOrientation==90) {
                                    shotOrientation = 0;
                                }
                                resizedBitmap = PhotoBitmapUtil.scaleAndCropTo(bitmap, viewH, viewW);

                                if (resizedBitmap != null && !isDownStrategy) {
                                    Matrix m = new Matrix();
                                    m.setRotate(addDegree); // 旋转角度
                                    previewBitmap = PhotoBitmapUtil.transformBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m);
                                } else {
                                    previewBitmap = resizedBitmap;
                                }
                                previewImage.setImageBitmap(previewBitmap);
                                checkPreviewImageRotation2();
                            } else {
                                FileLogger.debug(TAG3,"changeToPreviewState(), m0 is none-zero, bmp_w >= bmp_h");
                                resizedBitmap = PhotoBitmapUtil.scaleAndCropTo(bitmap, viewW, viewH);
                                if (resizedBitmap != null) {
                                    Matrix m = new Matrix();
                                    if(isDownStrategy){
                                        m.setRotate(Float.valueOf(90));
                                    }else{
                                        m.setRotate(Float.valueOf(addDegree+90));
                                    }
                                    previewBitmap = PhotoBitmapUtil.transformBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m);
                                }
                                previewImage.setImageBitmap(previewBitmap);
                            }
                        } else {
                            // An upright landscape bitmap is turned to portrait: by 90 when the
                            // extra rotation is at most 90, and by 270 above that. For example, an
                            // extra rotation of 0 gives shotOrientation 90 and a 90-degree turn,
                            // and 180 gives shotOrientation 90 and a 270-degree turn.
                            if (bmpW > bmpH) {
                                FileLogger.debug(TAG3,"changeToPreviewState(), m0 is zero, bmp_w > bmp_h");
                                resizedBitmap = PhotoBitmapUtil.scaleAndCropTo(bitmap, (int) cameraH, (int) cameraW);

                                // A failed crop leaves no still. savePhoto then finds
                                // previewBitmap null and posts 80009.
                                if (resizedBitmap == null) {
                                    previewBitmap = null;
                                }else{
                                    shotOrientation = (addDegree + 90) % 180;
                                    int rotateDegree = addDegree;
                                    if (rotateDegree <= 90) {
                                        rotateDegree = 90;
                                    } else {
                                        rotateDegree = 270;
                                    }
                                    FileLogger.debug(TAG3,"changeToPreviewState(), addDegree:"+addDegree+" mShotOrientation:"+shotOrientation+" rotateDegree:"+rotateDegree+" mIsDownStrategy:"+isDownStrategy);
                                    Matrix m = new Matrix();
                                    if(isDownStrategy){
                                        m.setRotate(Float.valueOf(90));
                                    }else{
                                        m.setRotate(rotateDegree); // 旋转角度
                                    }
                                    previewBitmap = PhotoBitmapUtil.transformBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m);
                                    previewImage.setImageBitmap(previewBitmap);
                                    checkPreviewImageRotation2();
                                }
                            } else {
                                FileLogger.debug(TAG3,"changeToPreviewState(), m0 is zero, bmp_w <= bmp_h");
                                resizedBitmap = PhotoBitmapUtil.scaleAndCropTo(bitmap, (int) cameraW, (int) cameraH);
                                if (resizedBitmap != null && !isDownStrategy) {
                                    Matrix m = new Matrix();
                                    m.setRotate(addDegree); // 旋转角度
                                    previewBitmap = PhotoBitmapUtil.transformBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m);
                                } else {
                                    previewBitmap = resizedBitmap;
                                }
                                previewImage.setImageBitmap(previewBitmap);
                            }
                        }

                        FileLogger.debug(TAG3,"changeToPreviewState(), resize before: w = " + bitmap.getWidth() + ", h = "
                                + bitmap.getHeight() + ", after: w = " + resizedBitmap.getWidth() + ", h = " + resizedBitmap.getHeight());
                        FileLogger.debug(TAG3,"changeToPreviewState(), [8], time cost = " + DateUtils.calcTimeCost(t));
                        t = System.currentTimeMillis();
                        // Final copies for the face-analysis runnable, which runs later on the
                        // module's queue.
                        final Bitmap tempToBeResizedBmp = resizedBitmap;
                        final int finalJ = j;
                        final int addDegreeEx = addDegree;
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                Bitmap toBeSendBitmap;
                                if (!TextUtils.isEmpty(Build.MODEL)) {
                                    toBeSendBitmap = tempToBeResizedBmp;
                                } else {
                                    toBeSendBitmap = tempToBeResizedBmp;
                                }

                                if (toBeSendBitmap != null && !toBeSendBitmap.isRecycled()) {
                                    if (cameraModule != null) {

                                        // The rotation that brings the analysis bitmap upright:
                                        // EXIF plus the configured extra.
                                        int degree = finalJ + addDegreeEx;

                                        // 将预览框长宽比换算为图片尺寸
                                        int w = toBeSendBitmap.getWidth();
                                        int h = toBeSendBitmap.getHeight();

                                        int max = Math.max(w, h);
                                        int min = Math.min(w, h);

                                        float wScale, hScale;

                                        // The scale fits the long side to the cosmetic height and
                                        // the short side to the cosmetic width, whichever needs
                                        // more. For example, 960x720 against 480x360 gives 2 both
                                        // ways, so the result is 480x360, and with a 720 px
                                        // viewport facePicScale is 720 / 360 = 2.
                                        wScale = max / watermarkRenderer.mCosmeticH;
                                        hScale = min / watermarkRenderer.mCosmeticW;

                                        float scale = Math.max(wScale, hScale);
                                        int scaleWidth = (int) (toBeSendBitmap.getWidth() / scale);
                                        int scaleHeight = (int) (toBeSendBitmap.getHeight() / scale);
                                        FileLogger.debug(TAG3,"MSG_FACE_ANALYSIS, scale = " + scale + ", tempToBeResizedBmp width = "
                                                + toBeSendBitmap.getWidth() + ", tempToBeResizedBmp height = " + toBeSendBitmap.getHeight() +
                                                ", scale width = " + scaleWidth + ", scale height = " + scaleHeight);

                                        facePicScale = (float) WatermarkShow.getInstance().mViewportW / (scaleWidth < scaleHeight ? scaleWidth : scaleHeight);
                                        FileLogger.debug(TAG3,"MSG_FACE_ANALYSIS, facePicScale = " + facePicScale);

                                        // A scale of exactly 1 keeps the bitmap as it is.
                                        if (scale != 1) {
                                            toBeSendBitmap =
                                                    PhotoBitmapUtil.scaleAndCropTo(toBeSendBitmap, scaleWidth, scaleHeight);
                                        }

                                        cachedBitmap =
                                                PhotoBitmapUtil.rotateBitmapDegrees(toBeSendBitmap, degree);
                                        // Only the first still after a return to the camera is
                                        // analysed.
                                        if(uiVisible){
                                            cameraModule.faceAnalysis(cachedBitmap, facePicScale);
                                            uiVisible = false;
                                        }
                                    }
                                }
                            }
                        };

                        ((PhotoModule) cameraModule).postFaceAnalysis(r);
                        FileLogger.debug(TAG3,"changeToPreviewState(), [9], time cost = " + DateUtils.calcTimeCost(t));
                        t = System.currentTimeMillis();
                        // The full-size decode is recycled only once the cropped copies exist.
                        if (bitmap != null) {
                            try { // 显示完所有后才将原图片bitmap清掉
                                bitmap.recycle();
                                CameraManager.getInstance().clearCache();
                            } catch (OutOfMemoryError e) {
                                Logger.error(TAG3,"changeToPreviewState(), oom exception ", e);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        Logger.error(TAG3,"changeToPreviewState(), oom exception ", e);
                    }
                }
            }

            // Whether or not a still was built, the watermarks refresh and the renderer gets the
            // shot orientation, folded into portrait or landscape by the modulo 180.
            WatermarkDataManager.getInstance().refreshWatermarks();
            watermarkRenderer.setRedrawNeeded(false);
            watermarkRenderer.mShotOrientation = orientation;
            watermarkRenderer.mShotOrientate = (shotOrientation + addDegree) % 180;
            DataManager.getInstance().requestRefresh();
            FileLogger.debug(TAG3,"changeToPreviewState(), [10], time cost = " + DateUtils.calcTimeCost(t));
            t = System.currentTimeMillis();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when decoding failed, so savePhoto's job, blocked on the picture condition
            // opened just below, is never left waiting, and the job-cancelled flag is cleared.
            isChangingToPreview = false;

            // 展示GUIDE
            if (PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_imagefilter)) {
                showImageFilterGuide();
            }

            ((PhotoModule) cameraModule).getPictureCondition().open();
            ((PhotoModule) cameraModule).setJobCancelled(false);

            FileLogger.debug(TAG3,"changeToPreviewState(), [7], totalTakePhotoTime = " + (System.currentTimeMillis() - TimeCostRecorder.getInstance().getMarkTime("total_photo_time")));
            TimeCostRecorder.getInstance().markEnd("pic_show_time");

            TimeCostRecorder.getInstance().markEnd("total_photo_time");
        }

    }

    /**
     * Releases the preview bitmaps.
     */
    /** The watermark data was refreshed (message 10005 or 10006): the renderer takes it up. */
    private void refreshWatermarkData() {
        if (watermarkRenderer != null) {
            watermarkRenderer.refreshData();
        }
    }

    /**
     * The view is cleared first so that it never draws a recycled bitmap. Then the filtered copy,
     * the still and the face-analysis copy are recycled and nulled. Repeated calls find nulls and
     * skip.
     */
    private void releaseData() {
        Log.e("PreviewPhotoActivity", "releaseData in");
        if (previewImage != null) {
            previewImage.setImageBitmap(null);
        }
        if (backupPhotoImage != null && !backupPhotoImage.isRecycled()) {
            backupPhotoImage.recycle();
        }
        backupPhotoImage = null;

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;

        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;

        CameraManager.getInstance().clearCache();
    }

    public void showCoverView() {
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏拍照控件，显示取景后的控件
     */
    @Override
    public void onCameraClosed() {
        if (coverView != null) {
            coverView.setVisibility(View.INVISIBLE);
        }
        // 隐藏拍照类相关控件
        if(shutterButton!=null)
            shutterButton.setVisibility(View.GONE);
        if(bottomLayout!=null)
            bottomLayout.setVisibility(View.GONE);
        if(rotateImageView2!=null)
            rotateImageView2.setVisibility(View.GONE);
        // 取消按钮出现
        if (doneButton != null) {
            doneButton.setVisibility(View.VISIBLE);
        }

        if(bottomLayout2!=null)
        {
            bottomLayout2.setVisibility(View.VISIBLE);

            // hide face and makeup control layouts
            // 隐藏脸型，美型控制条
            setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeNone);
            if ((bottomBar != null) && (bottomBar.getVisibility() == View.VISIBLE)) {
                bottomBar.setVisibility(View.GONE);
            }

        }
        if (!galleryApp.isLoadFromThirdApp()) {
            if (retakeButton != null) {
            }
        }

        if(isDownStrategy)
        {
            // The container is emptied first, so each call leaves a single album button.
            flashContainer.removeAllViews();
            RotateImageView  mAlbumButton = new RotateImageView(this);
            mAlbumButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mAlbumButton.setImageResource(R.drawable.top_album);
            flashContainer.addView(mAlbumButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
            mAlbumButton.setPadding(0, 0, 30, 0);
            mAlbumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rotateImageView2.performClick();
                }
            });
            topBar.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            bottomLayout2.setVisibility(View.VISIBLE);
            if(backButton!=null)
            {
                backButton.setVisibility(View.GONE);
            }
            retakeButton.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            bottomRotateView.setVisibility(View.GONE);

        }else
        {
            hideCameraControls();
        }
        TimeCostRecorder.getInstance().markEnd("switch_view_time");

    }


    /**
     * 恢复到拍照状态，清除取景
     */
    private void resetToCaptureState() {
        // 拍照按钮出现
        if(shutterButton!=null)
            shutterButton.setVisibility(View.VISIBLE);
        if(rotateImageView2!=null)
            rotateImageView2.setVisibility(View.VISIBLE);
        // 取消按钮消失
        if (doneButton != null) {
            doneButton.setVisibility(View.INVISIBLE);
        }
        // 预览框消失
        previewImage.setImageDrawable(new ColorDrawable(this.getResources().getColor(android.R.color.white)));
        // 遮罩消失
        if (coverView != null) {
            coverView.setVisibility(View.INVISIBLE);
        }
        showCameraControls();
        bottomLayout2.setVisibility(View.GONE);
        // The back button is shown again only for a calling app.
        if (backButton != null && galleryApp.isLoadFromThirdApp()) {
            backButton.setVisibility(View.VISIBLE);
        }
        retakeButton.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
        bottomRotateView.setVisibility(View.VISIBLE);
        onPreviewStopped();
        unhighlightToggle();
    }

    private volatile boolean capturingCamera = false; // 是否正在调用系统照相机拍照
    private volatile boolean isLocalPicture; // 当前照片是否来自相册裁剪

    private String savepicturepath = null;

    private volatile boolean mIsSaving = false; // 标记当前是否正在保存照片


    /**
     * Request codes 1002 to 1007 are started by this class. Any other code goes to the base class
     * and the module.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG3 ,"[onActivityResult] requestCode = " + requestCode + ";resultCode = "+resultCode);

        switch (requestCode) {
        // The external camera wrote the JPEG to capturePath. It is read fully, in 1 KB chunks,
        // into imageData, and onCameraReady builds the still. A cancel finishes the activity,
        // since that camera is the only way to shoot here.
        case 1002:
            // The image is captured from system camera and loaded for preview
            Log.e(TAG3, "back from SystemCamera, result code:" + resultCode + "|filename:" + this.capturePath);
            if (resultCode == RESULT_OK) {// -1
                String tmpfile_name = this.capturePath;
                byte[] buffer = null;
                BufferedInputStream fin = null;
                ByteArrayOutputStream output_stream = null;
                try {
                    fin = new BufferedInputStream(new FileInputStream(
                            tmpfile_name));
                    output_stream = new ByteArrayOutputStream(1024);
                    byte[] buffer_temp = new byte[1024];
                    int n;
                    while ((n = fin.read(buffer_temp)) != -1) {
                        output_stream.write(buffer_temp, 0, n);
                    }
                    output_stream.flush();
                    buffer = output_stream.toByteArray();
                    WatermarkDataManager.getInstance().imageData = buffer;
                    this.captureLayout.setVisibility(View.VISIBLE);
                    this.capturingCamera = false;
                    onCameraReady();
                } catch (Exception e) {
                    Log.e(TAG3, "Error caught while jump to preview.", e);
                } finally {
                    try {
                        if (fin != null) {
                            fin.close();
                        }
                        if (output_stream != null) {
                            output_stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                finish();
            }
            break;

        // Back from the gallery: with no data intent, nothing changes. The list is rebuilt only
        // when the gallery asks for it.
        case 1003: {
            FileLogger.debug(TAG3 ,"[onActivityResult] REQ_CAMERA_TO_GALLERY");
            long startTime = System.currentTimeMillis();
            if (data != null) {
                final String oldFocusTid = WatermarkDataManager.getInstance().getSceneId();
                final String oldFocusSid = WatermarkDataManager.getInstance().getResourceDir();
                // The previous focus values are only logged.
                final int oldFocusIndex = WatermarkDataManager.getInstance().getSelectedIndex();

                final String curFocusTid = WatermarkDataManager.getInstance().getTemplateId();
                final String curFocusSid = WatermarkDataManager.getInstance().getCurrentSid();
                final int curFocusIndex = WatermarkDataManager.getInstance().getCurrentIndex();

                FileLogger.debug(TAG3 ,"[onActivityResult] preFocusTid = " + oldFocusTid
                        + ", preFocusSid = " + oldFocusSid + ", preFocusIndex = " + oldFocusIndex );
                FileLogger.debug(TAG3, "[onActivityResult] curFocusTid = " + curFocusTid
                        + ", curFocusSid = " + curFocusSid + ", curFocusIndex = " + curFocusIndex);

                final boolean isUpdateBottomList = data.getBooleanExtra("key_need_update_btn_switch", false);

                if (resultCode == RESULT_CANCELED) {
                    FileLogger.debug(TAG3, "[onActivityResult] RESULT_CANCELED" );
                    if (isUpdateBottomList) {
                        FileLogger.debug(TAG3, "[onActivityResult] call initWatermarkSwitchAndBtn" );
                        refreshWatermarkSelection();
                    }
                    else {
                        FileLogger.debug(TAG3, "[onActivityResult] no need call initWatermarkSwitchAndBtn" );
                    }

                    // 如果选中的专辑和样式已删除
                    final boolean isSceneDeleted = null == DataManager.getInstance().getLocalTypeByTid(curFocusTid);
                    if (isSceneDeleted) {
                        final ArrayList<WatermarkTypeItem> typeList = DataManager.getInstance().getLocalWmTypes();
                        if (typeList != null && !typeList.isEmpty()) {
                            // 切换到第一个专辑ID
                            final WatermarkTypeItem firstScene = typeList.get(0);
                            if (firstScene != null) {
                                final String firstID = firstScene.getTid();
                                WatermarkDataManager.getInstance().initWatermarkData(firstID, null);
                            }
                        }
                    } else {
                        final boolean isStyleDeleted = null == DataManager.getInstance().getLocalItemByName(curFocusSid);
                        if (isStyleDeleted) {
                            WatermarkDataManager.getInstance().initWatermarkData(curFocusTid, null);
                        }
                        else {
                            WatermarkDataManager.getInstance().initWatermarkData(curFocusTid, curFocusSid);
                        }
                    }
                } 
                else if (resultCode == RESULT_OK) {
                    FileLogger.debug(TAG3, "[onActivityResult] RESULT_OK" );
                    if (isUpdateBottomList) {
                        FileLogger.debug(TAG3, "[onActivityResult] call initWatermarkSwitchAndBtn" );
                        refreshWatermarkSelection();
                    }
                    else {
                        FileLogger.debug(TAG3, "[onActivityResult] no need call initWatermarkSwitchAndBtn" );
                    }
                    String newTid = data.getStringExtra("key_input_tid");
                    String newSid = data.getStringExtra("key_input_sid");
                    FileLogger.debug(TAG3, "[onActivityResult] gallery back, tid = " + newTid
                            + ", sid = " + newSid);
                    // A new category chosen in the gallery is selected on the switch and loaded
                    // with its sid.
                    if (!TextUtils.isEmpty(newTid)) {
                        watermarkSwitch.setSelection(newTid);
                        WatermarkDataManager.getInstance().initWatermarkData(newTid, newSid);
                    }
                }
            }
            FileLogger.debug(TAG3, "[onActivityResult] time cost = " + DateUtils.calcTimeCost(startTime));

            break;
        }
        // The user picked a local picture. The path must resolve, have a readable size and carry
        // one of the listed extensions, spelled all lower or all upper case. A trial decode of up
        // to 800x600 checks that the file loads, and then the crop screen is opened as request
        // 1005.
        case 1004: { // 从本地相册调用
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = PhotoBitmapUtil.getPhotoPath(this, uri);// 从onActivityResult返回的uri转化成系统的路径
                        Log.d(TAG3, "CameraMainActivity gotoPhotoCropActivity path=" + path);
                        if (path == null || Util.getBitmapSize(path) == null) {
                            Toast.makeText(
                                            this,
                                            getResources()
                                                    .getString(
                                                            R.string.not_find_picture),
                                            Toast.LENGTH_LONG
                                    ).show();
                        } else {
                            String tmpPhoto = com.android.camera.Util.getFileExtension(path);
                            // A mixed-case extension such as "Jpg" fails this test and gets the
                            // not-found toast.
                            if (!(tmpPhoto.equals("png")
                                    || tmpPhoto.equals("PNG")
                                    || tmpPhoto.equals("jpg")
                                    || tmpPhoto.equals("JPG")
                                    || tmpPhoto.equals("bmp")
                                    || tmpPhoto.equals("BMP")
                                    || tmpPhoto.equals("jpeg")
                                    || tmpPhoto.equals("JPEG")
                                    || tmpPhoto.equals("gif") || tmpPhoto
                                    .equals("GIF"))) {
                                Toast.makeText(
                                                this,
                                                getResources().getString(
                                                        R.string.not_find_picture),
                                                Toast.LENGTH_LONG
                                        )
                                        .show();
                            } else {
                                Util.BitmapSize bit = Util.getBitmapSize(path);
                                Log.e(TAG3, "[onActivityResult] BitmapSize height = " + bit.height);
                                Log.e(TAG3, "[onActivityResult] BitmapSize width = " + bit.width);
                                // The trial bitmap only proves the file decodes and is recycled at
                                // once. The crop screen decodes the file again.
                                Bitmap bitmap_chosenPic = BitmapUtils.decodeBitmap(path, 800, 600, null);
                                Log.e(TAG3, "[onActivityResult] decodeBitmap = " + bitmap_chosenPic);
                                if (bitmap_chosenPic == null
                                        || bitmap_chosenPic.getHeight() <= 0
                                        || bitmap_chosenPic.getWidth() <= 0) {
                                    Log.e(TAG3, "[onActivityResult] cannot load this picture,decode failed");
                                    messageHandler.sendEmptyMessage(80000);
                                } else {
                                    if (bitmap_chosenPic != null
                                            && !bitmap_chosenPic.isRecycled()) {
                                        Log.d(TAG3, "[onActivityResult] recycle bitmap");
                                        bitmap_chosenPic.recycle();
                                    }
                                    // update real pic path
                                    SosoMapLocation.getInstance().picPath = path;
                                    DataManager.getInstance().picPath = path;
                                    // pickedPhotoPath holds the gallery source path. savePhoto()
                                    // writes EXIF to this file as well, then resets the key to an
                                    // empty string.
                                    DataManager.getInstance().pickedPhotoPath = path;
                                    // can load this picture, continue deal
                                    Intent intent = new Intent(this, PictureCropActivity.class);
                                    intent.putExtra("image_path", path);
                                    startActivityForResult(intent, 1005);

                                }
                            }
                        }

                    }// if(uri != null)
                }
            } else {
                // Backing out of the picker, with no data, restores state 3 when it was active and
                // the live camera otherwise.
                if (captureMode == 3) {
                    setCurrentState(3);
                } else {
                    setCurrentState(0);
                }

            }
            // Re-enables the album button that its click listener disabled, whatever the outcome.
            bottomRotateView.setClickable(true);
            break;
        }
        // The crop result is decoded and re-encoded as JPEG at quality 80 into imageData, and the
        // temporary file is deleted. The location is pinned and EXIF is marked as specified, then
        // onCameraReady builds the still. A cancel returns to the live camera.
        case 1005: { // 从Picture Crop 跳回
            Log.d(TAG3, "[onActivityResult] REQ_CAMERA_TO_CROP ");
            if (data != null && resultCode == RESULT_OK) {
                Log.d(TAG3, "[onActivityResult] RESULT_OK ");
                String savePicPath = data.getStringExtra("key_output_crop_photo_path");
                Log.d(TAG3, "[onActivityResult] savepicpath = " + savePicPath);
                if (savePicPath == null) {
                    return;
                }
                File file = new File(savePicPath);
                if (file.exists()) {
                    try {
                        Bitmap bitmap_chosenPic = BitmapFactory.decodeFile(savePicPath);
                        if (bitmap_chosenPic != null) {
                            // save JPEG
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap_chosenPic.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                            byte[] data2 = baos.toByteArray();
                            WatermarkDataManager.getInstance().imageData = data2;

                            if (file != null && file.exists()) {
                                // The bytes are already in memory, so the crop file is removed.
                                file.delete();
                            }

                            this.isLocalPicture = true;
                            // set flag to saving info
                            SosoMapLocation.getInstance().setFixedLoc();
                            DataManager.getInstance().setSpecifiedExifInfo(true);
                            // save info;
                            WatermarkDataObserver.getInstance().requestLocationChange();
                            onCameraReady();

                        }
                    } catch (Exception e) {
                        Log.e(TAG3, "Error caught while jump to preview.", e);
                    }

                } else {
                    Log.e(TAG3, "Error: save pic file is not exist");
                }
            } else {
                setCurrentState(0);
            }
            break;
        }

        // A chosen place updates the placeOrCity value in the dictionary and triggers a refresh.
        // The picking flag is cleared for any result.
        case 1006:
            switch (resultCode) {
                case RESULT_OK:
                    WaterMarkDictionary.getInstance().updateLogicData("placeOrCity",
                            DataManager.getInstance().getLastChosenLocInfo().name);
                    DataManager.getInstance().requestRefresh();
                    break;
                default:
                    break;
            }
            this.isPlaceSelecting = false;

            break;
        case 1007:
            switch (resultCode) {
                case RESULT_OK:
                    DataManager.getInstance().requestRefresh();
                    break;

                default:
                    break;
            }
            break;


        default: // 将回调消息回传给PhotoModule
            super.onActivityResult(requestCode, resultCode, data);
            if (cameraModule != null) {
                cameraModule.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    @Override
    public void onCameraUiVisibilityChanged(boolean nowVisible) {
    }

    /**
     * 处理保存照片的点击操作
     */
    private void savePhoto() {
        TimeCostRecorder.getInstance().markStart("mark_data_time");
        // 总的完成时间 开始
        TimeCostRecorder.getInstance().markStart("total_save_time");
        // 完成切换时间 开始
        TimeCostRecorder.getInstance().markStart("finish_switch_time");

        long startTime = System.currentTimeMillis();

        FileLogger.debug(TAG3, "pressSaveButton(), mIsSaving = " + mIsSaving);
        if (mIsSaving) {
            return;
        }
        // 如果没有SD卡或者SD卡空间已满, 返回
        if (false == StorageUtil.isSdcardCanTakePhoto(appContext)) {
            return;
        }
        // Set only after both checks pass, so a refused tap leaves the flag clear.
        mIsSaving = true;
        WatermarkDataObserver.getInstance().clearStatusFields();

        FileLogger.info(TAG3, "pressSaveButton(), current watermark sid = " + WatermarkDataManager.getInstance().getCurrentSid());

        final ReportInfo info = ReportInfo.createWithCurrentWatermarkInfo(3, 5);
        final ArrayList<String> layerIDList = watermarkRenderer.getStickerIds();
        if (null == layerIDList || layerIDList.isEmpty()) {
            DataReport.getInstance().report(info);
        } else {
            // The same report object is reused, with the sticker id and a fresh random operation
            // id set before each send.
            for (String layerID : layerIDList) {
                info.setStampid(layerID);
                // 上报操作ID
                info.setOpuniqueid(UUID.randomUUID().toString());
                DataReport.getInstance().report(info);
            }
        }

        // The dialog is created once and reused. It cannot be cancelled, and a result message
        // closes it.
        if (null == progressDialog) {
            progressDialog = ProgressDialog.show(this,
                    null,
                    appContext.getResources().getString(
                            R.string.share_save_wait), true, false
            );
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        Runnable saveThread = new Runnable() {

            @Override
            public void run() {
                // The job waits here until onCameraReady opens the picture condition, so it never
                // merges a still that is still being built.
                FileLogger.debug(TAG3, "pressSaveButton(), wait photo ready, block current thread");
                ((PhotoModule) cameraModule).getPictureCondition().block();// 使thread阻塞
                FileLogger.debug(TAG3, "pressSaveButton(), photo is ready, current thread going on");

                // No still: 80009 only closes the dialog.
                if (previewBitmap == null) {
                    FileLogger.debug(TAG3, "pressSaveButton(), mPhotoImage is null");
                    messageHandler.sendEmptyMessage(80009);
                    mIsSaving = false;
                    TimeCostRecorder.getInstance().markEnd("total_save_time");
                } else {
                    try {
                        FileLogger.debug(TAG3, "mOKButton onClick in mPhotoImage.w=" + previewBitmap.getWidth() + ";mPhotoImage.h=" + previewBitmap.getHeight());
                        // With no filter applied, the unfiltered still is what gets saved.
                        if (backupPhotoImage == null) {
                            backupPhotoImage = previewBitmap;
                        }

                        // Passing true also makes a normal launch get 80009 from inside
                        // saveMergedPhoto, before 80008 below.
                        savepicturepath = saveMergedPhoto(true);

                        try {
                            String originPath = ((PhotoModule) cameraModule).getOriginPath();

                            FileLogger.debug(TAG3, "pressSaveButton(), origin pic with exif path = " + originPath);

                            // The EXIF of the unprocessed origin photo is copied to the saved
                            // file, together with the location and the altitude stored at the
                            // shutter.
                            ExifUtil.copyExif(
                                    originPath,
                                    savepicturepath,
                                    DataManager.getInstance().getLocationInfo(),
                                    DataManager.getInstance().getShutButtonPressAltitude()
                            );

                            // The beauty template writes face info to both the saved file and the
                            // pickedPhotoPath file. Other templates write general EXIF info to
                            // both.
                            if (WatermarkDataManager.getInstance().getTemplateId().equalsIgnoreCase("beauty") ){

                                ExifUtil.writeFaceInfoToExif(savepicturepath);
                                ExifUtil.writeFaceInfoToExif(DataManager.getInstance().pickedPhotoPath);
                            }
                            else {

                                ExifUtil.writeExifInfo(savepicturepath);
                                ExifUtil.writeExifInfo(DataManager.getInstance().pickedPhotoPath);
                            }

                        } catch (Exception e) {
                             e.printStackTrace();
                            FileLogger.error(TAG3,
                                    "save photo got exception when copyExif",
                                    e);
                        }

                        TimeCostRecorder.getInstance().markEnd("store_data_time");

                        MemoryCacheManager.getInstance().forceGc();// 内存管理
                        // The origin photo is deleted once its EXIF has been copied.
                        deleteSavedPhoto();
                        DataManager.getInstance().pickedPhotoPath = "";

                        mIsSaving = false;
                        FileLogger.debug(TAG3, "mOKButton onClick in after cons Bitmap file savepicturepath=" + savepicturepath);
                        if (TextUtils.isEmpty(savepicturepath)) {
                            messageHandler.sendEmptyMessage(80007);
                            FileLogger.debug(TAG3, "mOKButton onClick in SAVE_FAILED");
                        } else {
                            FileLogger.debug(TAG3, "mOKButton onClick in SAVE_SUCCESS");
                            long endTime = System.currentTimeMillis();

                            FileLogger.debug(TAG3, "observe time cost  [Save] End time: " + String.valueOf(endTime));
                            FileLogger.debug(TAG3, "observe time cost  [Save] time: " + String.valueOf(endTime - startTime));

                            // 如果是第三方应用启动相机，则回传数据,效果设置完成
                            if (galleryApp.isLoadFromThirdApp()) {
                                // Any earlier result message still queued is dropped, so only this
                                // save's result is handled.
                                messageHandler
                                        .removeMessages(80013);
                                Message msg = messageHandler.obtainMessage(80013);
                                Bundle dataBundle = new Bundle();
                                dataBundle.putString("saving_path_for_third_app", savepicturepath);
                                msg.setData(dataBundle);
                                msg.sendToTarget();
                            } else {
                                messageHandler.removeMessages(80008);
                                Message msg = messageHandler.obtainMessage(80008);
                                Bundle dataBundle = new Bundle();
                                dataBundle.putString("saving_path_for_third_app", savepicturepath);
                                msg.setData(dataBundle);
                                msg.sendToTarget();
                            }
                        }
                    }// end of try
                    catch (OutOfMemoryError e) {
                        // A merge that ran out of memory deletes whatever file it had written.
                        messageHandler.sendEmptyMessage(80014);
                        deleteLocalFile(savepicturepath);
                        savepicturepath = null;
                    } catch (Exception e) {
                        // An interruption deletes the partial file without a toast.
                        if (!(e instanceof InterruptedException)) {
                            messageHandler.sendEmptyMessage(80015);
                        }
                        deleteLocalFile(savepicturepath);
                        savepicturepath = null;
                    } finally {
                        mIsSaving = false;
                        TimeCostRecorder.getInstance().markEnd("total_save_time");
                    }
                } // enf of if
            }// end of run
        };
        
        ((PhotoModule) cameraModule).postJob(saveThread);
    }
    

    /**
     * 删除保存过的图片
     */
    private void deleteSavedPhoto() {
        if (null != cameraModule) {
            final String picPath = ((PhotoModule) cameraModule).getOriginPath();
            if (picPath != null) {
                File sourceFile = new File(picPath);
                if (sourceFile != null && sourceFile.exists()) {
                    // 保存结束，删除原图
                    sourceFile.delete();
                }
                ((PhotoModule) cameraModule).setOriginPath(null);
            }
        }
    }

	private String categoryId;

	/**
	 * Draws the watermark layer on a portrait ARGB canvas, turns it to match a landscape photo,
	 * and composites photo, watermark and stickers onto an RGB_565 bitmap the size of the photo.
	 * For device orientation 90 the result is turned -90. It is then stored in the media store,
	 * and the stored path or null is returned.
	 */
	private String saveMergedPhoto(boolean isThumbNailAction) {
		int width = backupPhotoImage.getWidth();
		int height = backupPhotoImage.getHeight();

		// Short side as width, long side as height. For example, a 1280x960 photo gets a 960x1280
		// layer.
		Bitmap cacheBitmap = Bitmap.createBitmap(
				Math.min(backupPhotoImage.getWidth(), backupPhotoImage.getHeight()),
				Math.max(backupPhotoImage.getWidth(), backupPhotoImage.getHeight()),
				Bitmap.Config.ARGB_8888
		);
		final Canvas canvas2 = new Canvas();
		canvas2.setBitmap(cacheBitmap);
		int rotation = 0;//0 竖屏， 1向左旋转90度(向右90)  2 向右旋转90度（向左）
		int shotOrientate = watermarkRenderer.mShotOrientate;
		// A portrait photo needs no turn. A landscape one turns the layer -90 (rotation 1) when
		// the renderer's shot orientation is 90, and +90 (rotation 2) otherwise.
		if (height>width){//竖屏原图（jpg)
			rotation = 0;
		}else{//横屏原图
			if (watermarkRenderer.mShotOrientate == 90){
				rotation =1;
			}else{
				rotation = 2;
			}
		}
        // The date pattern with colons and spaces swapped for underscores, yyyy_MM_dd_kk_mm_ss,
        // names the file. storeImage derives the path from the same name.
        String displayName = DateFormat.format("yyyy:MM:dd kk:mm:ss", System.currentTimeMillis()).toString().replace(":", "_").replace(" ","_");
		Storage.generateFilepath(displayName);
		Log.d(TAG3, "WaterBase_Canvas2 w=" + canvas2.getWidth());
		// Draws the watermark for the shot orientation, using clearPaint for the areas it erases.
		watermarkRenderer.drawWatermark(canvas2, clearPaint,shotOrientate);
		//水印图旋转
		if (rotation == 1) {
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			cacheBitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), matrix,true);
		}else if (rotation == 2){
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			cacheBitmap = Bitmap.createBitmap(cacheBitmap, 0, 0,cacheBitmap.getWidth(), cacheBitmap.getHeight(), matrix,true);
		}

		TimeCostRecorder.getInstance().markEnd("mark_data_time");

		TimeCostRecorder.getInstance().markStart("cover_data_time");
		Bitmap saveBitmap = null;
		Log.d(TAG3, "mergeAndSaveWmpic w=" + width + "; h=" + height + "; saveOritation=" + shotOrientate);
		// RGB_565 drops alpha. The photo is drawn first and the watermark layer over it.
		saveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas();
		canvas.setBitmap(saveBitmap);
		canvas.drawBitmap(backupPhotoImage, 0, 0, null);
		canvas.drawBitmap(cacheBitmap, 0, 0, null);
		List<NewItemImageView> viewList = watermarkRenderer.getStickerViews();
		if (viewList != null && viewList.size() > 0) {
			NewItemImageView imageview = null;
			for (int i = 0; i < viewList.size(); i++) {
				imageview = viewList.get(i);
				Bitmap bitmap = imageview.getBitmap();
				Matrix matrix = new Matrix(imageview.getStickerMatrix());

				// Stickers at their initial scale have matrices in screen units, which are scaled
				// by photo width over viewport width and shifted. For example, 1440 / 720 gives 2,
				// so a sticker at left 100 and top 300 with a 100 px top space gets x = 100 and y
				// = 300 - 200 = 100. Other stickers are drawn with their own matrix unchanged.
				if (imageview.getInitialScale() == 1.0f){
					float scale = ((width * 1.0f) / watermarkRenderer.mViewportW);
					float x = imageview.getLeft() * (scale - 1);
					float y = (scale - 1) * imageview.getTop() -  watermarkRenderer.mTopSpaceHeight * scale;

						Log.d(TAG3,"w=" + width+"; width=" + watermarkRenderer.mViewportW+"; height=" + watermarkRenderer.mViewportH
							+ "; scale=" + scale+ "; imageview.getTop()=" + imageview.getTop()
							+"; mWatermarkShow.topSpaceHeight=" + watermarkRenderer.mTopSpaceHeight
					);

					matrix.postScale(scale, scale);
					if (rotation == 1){//手机旋转，因为blendbitmap的ROI不影响坐标系，但是会影响UI的，所以需要对缩放位置进行修正
						y = y-(previewImage.getHeight()-(watermarkRenderer.mViewportW*height)/width)*scale/2;
					}

					Log.d(TAG3, "mergeAndSaveWmpic offsetY=" + y + "; mPreviewImg h=" + previewImage.getHeight() + "; mPreviewImg w=" + previewImage.getWidth());

					matrix.postTranslate(x,y);
				}
				canvas.drawBitmap(bitmap, matrix, null);
			}
		}
		TimeCostRecorder.getInstance().markEnd("cover_data_time");
		TimeCostRecorder.getInstance().markStart("store_data_time");
		// The watermark layer is no longer needed once composited.
		if(cacheBitmap != null && !cacheBitmap.isRecycled()){
			FileLogger.debug(TAG3, "[mergeAndSaveWmpic] recycle WaterBase_Bitmap2");
			cacheBitmap.recycle();
		}

		MemoryCacheManager.getInstance().forceGc();
		Log.d(TAG3, "mergeAndSaveWmpic mOrientationStatus=" + orientation);
		Bitmap bitmap;
		// Only device orientation 90 turns the final image -90. The rotated copy replaces the
		// composite, which is then recycled.
		if( orientation == 90 ){
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			bitmap = Bitmap.createBitmap(saveBitmap, 0, 0,saveBitmap.getWidth(), saveBitmap.getHeight(), matrix,true);
			if ( saveBitmap != null && !saveBitmap.isRecycled() ) {
				saveBitmap.recycle();
				saveBitmap = null;
			}
		}else{
			bitmap = saveBitmap;
		}
		// The stored orientation is 0, because any turning has already been done to the pixels.
		String pathString = storeImage(bitmap, null, displayName, null, bitmap.getWidth(), bitmap.getHeight(), 0);
		if( bitmap != null && !bitmap.isRecycled() ){
			bitmap.recycle();
			bitmap = null;
		}

		// Calling apps get their result from savePhoto through 80013. Here only a normal launch is
		// messaged: 80009 for a thumbnail action, or 80010 with the path.
		if (!galleryApp.isLoadFromThirdApp()) {
			// 非第三方调用
			if (isThumbNailAction) {// 缩略图预览
				messageHandler.sendEmptyMessage(80009);
			} else {
				Bundle data = new Bundle();
				data.putString("path", pathString);

				Message msg = new Message();
				msg.what = 80010;
				msg.setData(data);
				messageHandler.sendMessage(msg);
			}
		}

		MemoryCacheManager.getInstance().forceGc();
		return pathString;
	}

	/**
	 * Ignores an empty path and a missing file.
	 */
	private void deleteLocalFile(String path){
		if (!TextUtils.isEmpty(path)){
			File file = new File(path);
			if (file !=null && file.exists()){
				file.delete();
			}
		}
	}

	/**
	 * Opens a chooser for any image type. The result returns under the given request code.
	 */
	private void pickLocalPhoto(int requestCode){
		Log.d("CameraMainActivity", "CameraMainActivity gotoSelectLocalPhotoActivity requestCode="+requestCode);
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(intent, getResources().getString(R.string.choose_picture)),
				requestCode);
	}

	/**
	 * Without a Uri, a new media row sized to the bitmap is inserted first. The bitmap is then
	 * written into it. The file path is returned only when the write succeeded, so a failed save
	 * gives no path and no thumbnail.
	 */
	private String storeImage(Bitmap image, Uri uri, String displayName, Location loc,
                              int width, int height, int orientationi){
				if( uri == null ) {
					Log.d(TAG3, "[storeImage] storeImage url is null");
					uri = Storage.newImage(getContentResolver(), //保存jpg图片
							displayName, System.currentTimeMillis(),image.getWidth(), image.getHeight());
		}

				boolean isSuccess = Storage.updateImage(getContentResolver(), uri, displayName, loc, orientationi,
						null, image,width, height);
				if (isSuccess){//更新数据库
					Util.broadcastNewPicture(this, uri);
				}
				Log.d(TAG3, "[storeImage] storeImage ok=" + isSuccess);

				String localpath = null;
				if( isSuccess && uri!=null ) {
					//解决保存图片失败，但依然显示缩略图的情况。
					localpath = Storage.generateFilepath(displayName);
					Log.d(TAG3, "[storeImage] storeImage path="+localpath);
				}
				return localpath;
	}

	/**
	 * While the altitude timer runs, its last value is the one kept for EXIF. Otherwise the
	 * current altitude is used.
	 */
	protected void saveShutterAltitude() {
		if (WatermarkDataObserver.getInstance().isAltitudeTimerRunning()) {
			Log.d("Altitude", "Altitude Timmer Running / saveAltitude() = " + DataManager.getInstance().getLastUpdatedAltitude2());
			DataManager.getInstance().setShutButtonPressAltitude(DataManager.getInstance().getLastUpdatedAltitude2().doubleValue());
		} else {
			Log.d("Altitude", "Altitude Timmer Not Running / saveAltitude() = " + DataManager.getInstance().getCurrentAltitude2());
			DataManager.getInstance().setShutButtonPressAltitude(DataManager.getInstance().getCurrentAltitude2().doubleValue());
		}
	}

		private void showDateText() {
		Date date = new Date();
		String text = TimeFormats.DEFAULT_FORMAT.format(date);
		showText(text, false, false, View.GONE);
	}

	private void showTextWithDefaults(String defaults){
		showText(defaults, false, false, View.VISIBLE);
	}

	private void showPendingText() {
		showText(defaultText, false, true, View.VISIBLE);
	}

	private void showText(String text, boolean firstRefresh, boolean show, int noDataState) {
	}

	/**
	 * A forced call always refreshes. Otherwise the refresh happens when the time is -1 or at
	 * least 30 minutes old (1,800,000 ms). For example, a refresh 40 minutes ago triggers one, and
	 * one 10 minutes ago does not.
	 */
	private void refreshAltitudeData(boolean ignorePeriod) {
		if (ignorePeriod) {
			showPendingText();
			DataManager.getInstance().refreshWeatherInfo();
			DataManager.getInstance().refreshLocationHistory();
		} else {
			long lastRefresh = DataManager.getInstance().getLastRefreshTime();
			// refresh when never refreshed or older than 30 minutes
			if( lastRefresh==-1 || lastRefresh <= (System.currentTimeMillis() - 30 * 60 * 1000) ) {
				showPendingText();
				DataManager.getInstance().refreshWeatherInfo();
				DataManager.getInstance().refreshLocationHistory();
			}
		}
	}

	/**
	 * Shows the top bar for true and hides it for false.
	 */
	private void setBottomBarVisible(boolean isTouch){
		if (topBar != null) {
            topBar.setVisibility(isTouch ? View.VISIBLE : View.INVISIBLE);
        }
	}

	/**
	 * Writes the static captureMode and clears adjustMode. State 1 shows the retake and filter
	 * buttons over the still. State 3 hides the capture controls, shows the adjust view in place
	 * of the preview frame and turns adjust mode on. Every other value restores the live-camera
	 * buttons.
	 */
	private void setCurrentState(int state){
		WatermarkCameraActivity.captureMode = state;
		Log.d(TAG3, "currentState=" + WatermarkCameraActivity.captureMode);
		adjustMode = false;
		if (WatermarkCameraActivity.captureMode == 1) {
			retakeButton.setVisibility(View.VISIBLE);//显示“重拍”
			rotateImageView2.setVisibility(View.GONE);//隐藏“矫正”按钮
			filterButton.setVisibility(View.VISIBLE);//显示“滤镜”按钮
			bottomRotateView.setVisibility(View.GONE);
		}else if(WatermarkCameraActivity.captureMode == 3){
			if (coverView != null)
				coverView.setVisibility(View.INVISIBLE);
			if (shutterButton != null)
				shutterButton.setVisibility(View.GONE);// 隐藏拍照按钮
            if (bottomLayout!=null) {
                bottomLayout.setVisibility(View.GONE);
            }

			if (rotateImageView2 !=null){
				rotateImageView2.setVisibility(View.GONE);
			}
			if (doneButton != null)
				doneButton.setVisibility(View.VISIBLE);// 显示取消按钮
			photoAdjustView.setVisibility(View.VISIBLE); // 显示裁剪
			rootFrame.setVisibility(View.INVISIBLE);
			adjustMode = true;
		}else{
			retakeButton.setVisibility(View.GONE);//隐藏“重拍”
			rotateImageView2.setVisibility(View.VISIBLE);//显示“矫正”按钮
			filterButton.setVisibility(View.GONE);//隐藏“滤镜”按钮
			bottomRotateView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The back button sends a synthetic back key down, so it follows onKeyDown's path. A missing
	 * view is caught and only logged.
	 */
	private void initBackButton() {
		try {
			backButton = (RotateImageView) findViewById(R.id.back_button);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d(WatermarkCameraActivity.TAG3, "mBackBtn.setOnClickListener");
					WatermarkCameraActivity.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
			});
			backButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports "0" for the front camera and "1" for the back camera, or when the switch is hidden.
	 * It reports "-1" with no module or on any exception.
	 */
	private void reportCameraSource() {
		try {
			if (this.rotateImageView.getVisibility() != View.GONE
					&& this.rotateImageView.getVisibility() != View.INVISIBLE) {
				if (cameraModule == null) {
					DataReport.getInstance().setCamera("-1");
				} else {
					if (((PhotoModule) cameraModule).isFrontCamera()) {
						DataReport.getInstance().setCamera("0");
					} else {
						DataReport.getInstance().setCamera("1");
					}
				}
			} else {
				DataReport.getInstance().setCamera("1");
			}
		} catch (Exception e) {
			DataReport.getInstance().setCamera("-1");
			e.printStackTrace();
		}
	}

	/**
	 * Clears the calling-app flag and reports launch mode "1".
	 */
	private void resetLaunchMode() {
		if(GlobalConfig.getContext() == null) {
			GlobalConfig.setContext(this);
		}
		galleryApp.setLoadFromThirdApp(false);
		DataReport.getInstance().setLaunchMode("1");
	}

	/**
	 * A launcher or still-camera action means the user started the camera directly, so the
	 * calling-app flag is cleared. Any other action leaves it as it was.
	 */
	private void checkLaunchByThirdApp(Intent intent) {
		FileLogger.debug(TAG3, "[checkLaunchByThirdApp] + Begin");

		String action = intent.getAction();
		if ("android.intent.action.MAIN".equals(action) ||
				"android.media.action.STILL_IMAGE_CAMERA".equals(action) ||
				"android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action)
				) {
			if (galleryApp != null) {
				galleryApp.setLoadFromThirdApp(false);
			}
			DataReport.getInstance().setLaunchMode("1");
		}
		FileLogger.debug(TAG3, "[checkLaunchByThirdApp] + End");
	}

	/**
	 * Reads two sources. A data Uri whose ret is 0 and that names both categoryId and wmId selects
	 * that watermark. Push extras under notification_request select a watermark (mode 0), a scene
	 * element (mode 1) or the memorial-day template (request 2). A push also sets launch mode "2"
	 * and is reported.
	 */
	private void checkLaunchByIntent(Intent intent, boolean isOnline) {
		checkLaunchByThirdApp(intent);	// 不论是否存在参数，都需要设置调用来源
		Uri uri = intent.getData();
		if( uri != null ) {
			String schema = uri.getScheme();
			String host = uri.getHost();

			FileLogger.debug(TAG3, "[checkLaunchByIntent] schema = " + schema + ", host = " + host);

			try {
				for (String param : UriUtils.getQueryParameterNames(uri)) {
					String value = uri.getQueryParameter(param);

					FileLogger.debug(TAG3, "[checkLaunchByIntent] param = " + param + ", value = " + value);
				}

				// A missing or non-numeric ret throws NumberFormatException, which is caught, so
				// the push extras below are still checked.
				int ret = Integer.parseInt(uri.getQueryParameter("ret"));
				if( ret == 0 ) {
					categoryId = uri.getQueryParameter("categoryId");
					wmSid = uri.getQueryParameter("wmId");
					if( !TextUtils.isEmpty(wmSid) && !TextUtils.isEmpty(categoryId) ) {
						checkWatermarkIntent(categoryId, wmSid, isOnline);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// The extras come from getIntent(). onNewIntent calls setIntent first, so they match the
		// intent passed in.
		Bundle extras = getIntent().getExtras();
		if( extras != null && extras.containsKey("notification_request") ) {
			int requestCode = extras.getInt("notification_request", 0);
			int mode = extras.getInt("mode", -1);
			String sid = extras.getString("wmId");
			String tid = DataManager.getInstance().getTidBySid(sid);
			String sceneId = extras.getString("sceneId");
			String keyname = extras.getString("keyname");

			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, requestCode = " + requestCode);
			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, mode = " + mode);
			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, sid = " + sid);
			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, tid = " + tid);
			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, sceneId = " + sceneId);
			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, keyname = " + keyname);

			switch (requestCode) {
				case 1:
					//推送
					//检查用户是否已经下载该水印
					switch (mode) {
						case 0:
							categoryId = tid;
							wmSid = sid;
							if( !TextUtils.isEmpty(wmSid) && !TextUtils.isEmpty(categoryId) ) {
								checkWatermarkIntent(categoryId, wmSid, isOnline);
							}
							break;
						case 1://场景推送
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

			DataReport.getInstance().setLaunchMode("2");
			ReportInfo reportInfo = ReportInfo.create(5, 70);
			DataReport.getInstance().report(reportInfo);
		}
	}

	/**
	 * Switches only to a watermark that is already downloaded, and only when called online.
	 * Otherwise the call has no effect.
	 */
	private void checkWatermarkIntent(String categoryId, String sid, boolean isOnline) {
		boolean isWatermarkDownloaded = DataManager.getInstance().hasWatermarkItem(sid);
		FileLogger.debug(TAG3, "[checkWatermarkIntent] isWatermarkDownloaded = " + isWatermarkDownloaded);
		if( isWatermarkDownloaded ) {
			if( isOnline ) {
				WatermarkDataManager.getInstance().resetImage();
				WatermarkDataManager.getInstance().initWatermarkData(categoryId, sid);
			}
		}
	}

	/**
	 * On a new thread, it waits for DataManager to finish initializing, loads the scene's
	 * watermark, then waits for the view condition. It searches only the top-level children of the
	 * root element for an image or text element with that key name and passes the match to
	 * handleClick. The tag is null when nothing matches.
	 */
	private void checkWatermarkSceneIntent(final String sid, final String keyname, final String sceneId) {
		boolean isWatermarkDownloaded = DataManager.getInstance().hasWatermarkItem(sid);
		FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] isWatermarkDownloaded = " + isWatermarkDownloaded);
		if( isWatermarkDownloaded ) {
			new Thread( new Runnable() {

				@Override
				public void run() {
					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] + Begin");
					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] block current thread wait for data init, thread = " + this);
					DataManager.getInstance().getInitLocker().block();
					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] current thread was unblocked after data inited, thread = " + this);
					String tid = DataManager.getInstance().getTidBySid(sid);
					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] got scene push, tid = " + tid + ", sid = " + sid + ", keyname = " + keyname + ", sceneId = " + sceneId);
					// A missing tid, sid or key name stops the thread before anything is loaded.
					if (TextUtils.isEmpty(tid)||TextUtils.isEmpty(sid)||TextUtils.isEmpty(keyname)){
						return;
					}
					MemoryCacheManager.getInstance().setCacheKey(sid);//加载水印数据
					WatermarkDataManager.getInstance().initWatermarkData(tid, sid);

					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] block thread because view not init");
					MemoryCacheManager.getInstance().getCondition().block();
					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] thread opened because view inited");
					WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDom(sid);

					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] tid = " + tid + ", sid = " + sid + ", keyname = " + keyname + ", data = " + data + ", tryCount = " + 0);
					if (data != null) {
						FrameElement rootElement = data.rootElement;
						FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] WM dom rootElement = " + rootElement);
						if (rootElement != null) {
							KeyClickInfo tag = null;
							Iterator<WaterMarkNode> ite = rootElement.getChildren().iterator();
							while (ite.hasNext()) {
								WaterMarkNode element = ite.next();
								FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] element = " + element);
								if (element instanceof ImageElement) {
									ImageElement imageElement = (ImageElement) element;
									FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] imageElement = " + imageElement);
									if (keyname.equals(imageElement.keyname)) {
										tag = imageElement.data;
										FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] tid = " + tid + ", sid = " + sid + ", keyname = " + keyname + ", found image match, tag = " + tag);
										break;
									}
								} else if (element instanceof TextElement) {
									TextElement textElement = (TextElement) element;
									if (keyname.equals(textElement.keyName)) {
										tag = textElement.textHolder;

										FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] tid = " + tid + ", sid = " + sid + ", keyname = " + keyname + ", found text match, tag = " + tag);
										break;
									}
								}
							}

							FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] tag = " + tag);
							watermarkRenderer.handleClick(tag);
						}
					}
				}


			}).start();
		}
	}

    private void gotoGallery(Bundle extra) {
        FileLogger.debug(TAG3, "[gotoGalleryActivity] + Begin");
        if (com.tencent.zebra.util.Util.LOG_DEBUG_MODE) {
            FileLogger.debug(TAG3, "[gotoGalleryActivity] previous FocusTid = " + WatermarkDataManager.getInstance().getSceneId());
            FileLogger.debug(TAG3, "[gotoGalleryActivity] previous FocusSid = " + WatermarkDataManager.getInstance().getResourceDir());
            FileLogger.debug(TAG3, "[gotoGalleryActivity] current FocusTid = " + WatermarkDataManager.getInstance().getTemplateId());
            FileLogger.debug(TAG3, "[gotoGalleryActivity] current FocusSid = " + WatermarkDataManager.getInstance().getCurrentSid());
        }

        FileLogger.debug(TAG3, "[gotoGalleryActivity] + Begin");
    }

    /**
     * Any non-zero result turns on the external-camera strategy. Codes 1 and 2 are reported as one
     * event and 3 as another.
     */
    public boolean checkDownStrategy() {
        int result = checkCompatibility(this);
        switch (result) {
            case 1:
                DataReport.getInstance().report(ReportInfo.create(10, 42));
                return true;

            case 2:
                DataReport.getInstance().report(ReportInfo.create(10, 42));
                return true;

            case 3:
                DataReport.getInstance().report(ReportInfo.create(10, 41));
                return true;

            case 0:
                return false;
        }
        return false;
    }

    /**
     * Returns 1 below platform version 8 and 3 for a blacklisted device. Otherwise, or when the
     * blacklist check throws, it returns 0.
     */
    public int checkCompatibility(Context context) {


        if (PlatformUtil.version() < 8) {
            Log.e("CameraMainActivity ", "CameraMainActivity 系统版本过低");
            return 1;
        }

        try {
            BlackList blacklist = new BlackList(context);
            boolean flag = blacklist.isInBlackList();
            Log.d(TAG3, "blacklist = " + blacklist);
            if (flag) {
                FileLogger.debug(TAG3, "IN BLACK LIST");
                return 3;
            }
            FileLogger.debug(TAG3, "NOT IN BLACK LIST");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Opens feedback only when the authorization flag is set in the default preferences.
     */
    private void openFeedbackIfAuthorized() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WatermarkCameraActivity.this);
        boolean authorized = preferences.getBoolean("tencent_qq_authorized", false);
        if (authorized) {
            Intent intent = new Intent();
            intent.setClass(WatermarkCameraActivity.this, SettingFeedbackActivity.class);
            startActivity(intent);

            if (Build.VERSION.SDK_INT >= 5) {
                overridePendingTransition(R.anim.right_in_without_alpha, R.anim.fade_out);
            }
        }
    }

    public void setFaceDetectorEnabled(boolean on) {
        if (cameraModule == null) {
            return;
        }
        cameraModule.toggleFaceDetector(on);
    }

    /**
     * Does nothing without a module.
     */
    public void clearModuleState() {
        if (cameraModule == null) {
            return;
        }
        ((PhotoModule) cameraModule).sendPendingMessage();
    }

    public boolean isBusy() {
        return captureBusy;
    }


    /**
     * Renders the text to a bitmap and shows it on the given image. A null image is ignored.
     */
    private void setTextImage(RotateImageView image, String text,
                              int dip) {
        if (image != null) {
            Bitmap bitmap = BitmapUtils.makeTextBitmap(text, null, true, dip);
            image.setImageBitmap(bitmap);
            image.requestLayout();
        }
    }

    private void setTextImageSized(RotateImageView image, String text,
                                   int targetHeight, int targetWidth) {
        if (image != null) {
            Bitmap bitmap = BitmapUtils.makeTextBitmap(text, null, true,
                    targetHeight, targetWidth);
            image.setImageBitmap(bitmap);
            image.requestLayout();
        }
    }

    /**
     * Shown only while the current sid is the first preset name and the click guide flag is set.
     * Positions are in design units on a 320-wide layout, scaled by viewport width / 320. For
     * example, at 720 px the factor is 2.25, and portrait x is 133 * 2.25 = 299 plus the root's
     * first padding.
     */
    public void showWatermarkGuide(final int index) {
        String default_sid_string = LocalPreData.MARK_NAMES[0][0];
        boolean original = default_sid_string.equals(WatermarkDataManager
                .getInstance().getCurrentSid());
        if (original
                && PreferenceUtil.getDefaultPrefernceBoolean(appContext,
                PreferenceUtil.guide_click)) {
            String cuttentSid = WatermarkDataManager.getInstance().getSidAt(
                    index);
            WaterMarkDomData domData = MemoryCacheManager.getInstance()
                    .getDomData(cuttentSid);
            if (domData != null) {
                float factor = (watermarkRenderer.mViewportW / 320.0f);

                if (displayRotation % 180 == 90) {
                    int y = (watermarkRenderer.mTopSpaceHeight
                            + domData.rootView.getHeight() - (int) (263.f * factor));

                    // Reads the second border entry, so rootLayout and margins must be non-null
                    // with at least two entries on this path.
                    int border = (int) domData.rootLayout.margins[1];
                    int x = (domData.rootView.getWidth() - border);
                    GuideAnimator.showBottomLeftGuide(guideLayout, this, x, y);
                    // Landscape highlights a vertical band from 60 to 100 design units across the
                    // full viewport height.
                    previewRect.set((int) (60.f * factor),
                            watermarkRenderer.mTopSpaceHeight,
                            (int) (100.f * factor), watermarkRenderer.mViewportH
                                    + watermarkRenderer.mTopSpaceHeight);
                } else {
                    int x = (int) (133.f * factor);
                    // Without paddings, x stays at 133 design units.
                    if (domData.rootLayout != null
                            && domData.rootLayout.paddings != null
                            && domData.rootLayout.paddings.length > 0) {
                        x += domData.rootLayout.paddings[0];
                    }
                    // Portrait places the arrow 125 design units above the bottom of the watermark
                    // root, about 281 px at factor 2.25.
                    int y = (int) (watermarkRenderer.mTopSpaceHeight
                            + domData.rootView.getHeight() - (int) (125.f * factor));
                    GuideAnimator.showBottomLeftGuide(guideLayout, this, x, y);
                    previewRect.set(0,
                            (int) (watermarkRenderer.mTopSpaceHeight + 325.f
                                    * factor), watermarkRenderer.mViewportW,
                            (int) (watermarkRenderer.mTopSpaceHeight + 374.f
                                    * factor));
                }

            }
        }
    }

    /**
     * Clears the click guide flag for good and stops the guide animation if it is showing.
     */
    protected void dismissGuide() {
        if (PreferenceUtil.getDefaultPrefernceBoolean(appContext,
                PreferenceUtil.guide_click)) {
            if (guideLayout != null
                    && guideLayout.getVisibility() == View.VISIBLE) {
                GuideAnimator.stopGuideAnimation(guideLayout, this, true);
            }
            PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                    PreferenceUtil.guide_click, false);
        }

    }

    /**
     * Called before each dialog opens, it hides the filter strip and unhighlights the menu toggle.
     */
    @Override
    public void onResumeHook() {
        if ((navigationView != null)
                && (navigationView.getVisibility() == View.VISIBLE)) {
            navigationView.setVisibility(View.GONE);
        }
        unhighlightToggle();
    }

    /**
     * The arrow is placed from dimension resources. The highlight is a band 118 to 267 design
     * units wide in landscape, and the strip from 325 to 374 design units down in portrait. For
     * example, at factor 2.25 that strip runs from top space + 731 to top space + 841 px.
     */
    public void showImageFilterGuide() {
        float factor = (watermarkRenderer.mViewportW / 320.0f);
        if (displayRotation % 180 == 90) {
            int y = watermarkRenderer.mTopSpaceHeight
                    + (int) appContext.getResources().getDimension(
                    R.dimen.guide_imagefilter_y);
            int x = (int) appContext.getResources().getDimension(
                    R.dimen.guide_imagefilter_x);
            GuideAnimator.showRightBottomGuide(guideLayout, this, x, y);
            previewRect.set((int) (118.f * factor),
                    watermarkRenderer.mTopSpaceHeight,
                    (int) (267.f * factor), watermarkRenderer.mViewportH
                            + watermarkRenderer.mTopSpaceHeight);
        } else {
            int x = (int) appContext.getResources().getDimension(
                    R.dimen.guide_imagefilter_x);
            int y = watermarkRenderer.mTopSpaceHeight
                    + (int) appContext.getResources().getDimension(
                    R.dimen.guide_imagefilter_y);
            Log.d(TAG3, "setShowImageFilterGuide left=" + x + "; top=" + y);

            GuideAnimator.showRightBottomGuide(guideLayout, this, x, y);
            previewRect.set(0,
                    (int) (watermarkRenderer.mTopSpaceHeight + 325.f * factor),
                    watermarkRenderer.mViewportW,
                    (int) (watermarkRenderer.mTopSpaceHeight + 374.f * factor));
        }

    }


    /**
     * Same layout as the image-filter guide, using the watermark button's dimensions.
     */
    public void showWatermarkButtonGuide() {
        float factor = (watermarkRenderer.mViewportW / 320.0f);
        if (displayRotation % 180 == 90) {
            int y = watermarkRenderer.mTopSpaceHeight
                    + (int) appContext.getResources().getDimension(
                    R.dimen.guide_watermark_y);
            int x = (int) appContext.getResources().getDimension(
                    R.dimen.guide_watermark_x);
            GuideAnimator.showRightBottomGuide(guideLayout, this, x, y);
            previewRect.set((int) (118.f * factor),
                    watermarkRenderer.mTopSpaceHeight,
                    (int) (267.f * factor), watermarkRenderer.mViewportH
                            + watermarkRenderer.mTopSpaceHeight);
        } else {
            int x = (int) appContext.getResources().getDimension(
                    R.dimen.guide_watermark_x);
            int y = watermarkRenderer.mTopSpaceHeight
                    + (int) appContext.getResources().getDimension(
                    R.dimen.guide_watermark_y);
            GuideAnimator.showRightBottomGuide(guideLayout, this, x, y);
            previewRect.set(0,
                    (int) (watermarkRenderer.mTopSpaceHeight + 325.f * factor),
                    watermarkRenderer.mViewportW,
                    (int) (watermarkRenderer.mTopSpaceHeight + 374.f * factor));
        }
    }

    /**
     * A half-transparent loading dialog is created once and reused. progress is the index into the
     * sorted filters, and previewBitmap must exist, because the copy is taken from it.
     */
    protected void showProgress(final int progress) {
        if (loadingDialog3 == null) {
            loadingDialog3 = new LoadingProgressDialog(this, R.style.dialog);
            Window window = loadingDialog3.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 0.5f;
            window.setAttributes(lp);
            loadingDialog3.show();
        } else {
            if (!loadingDialog3.isShowing())
                loadingDialog3.show();
        }

        // The filter at that place of the strip becomes the last filter and is applied to a copy
        // of the photo (the processor recycles what it is given); imageHandler shows the result,
        // which is the photo saved, and closes the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseFilter filter = FilterManager.getSortedFilters().get(progress);
                FilterManager.saveLastFilter(filter);
                filterProcessor.apply(previewBitmap.copy(Bitmap.Config.ARGB_8888, false), new FilterProcessor.Callback() {
                    @Override
                    public void onFiltered(Bitmap result) {
                        backupPhotoImage = result;
                        imageHandler.sendEmptyMessage(0);
                    }
                }, filter);
            }
        }).start();
    }

    /**
     * When the watermark guide flag is set, the flag is cleared and the guide animation stops.
     */
    private void showWatermarkGuideIfNeeded() {
        boolean flagGuide = PreferenceUtil.getDefaultPrefernceBoolean(
                appContext, PreferenceUtil.guideTag_watermark);

        if (flagGuide) {
            PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                    PreferenceUtil.guideTag_watermark, false);
            GuideAnimator.stopGuideAnimation(guideLayout, this, true);
        }
    }

    /**
     * The hand guide plays only when its flag is set and no guide is animating. The last argument
     * is true for portrait.
     */
    public void showMoveGuide() {
        boolean flagGuide = PreferenceUtil.getDefaultPrefernceBoolean(
                appContext, PreferenceUtil.guideTag_move);

        if (flagGuide && !GuideAnimator.animating) {
            if (displayRotation % 180 == 90) {
                GuideAnimator.showHandGuide(guideLayout, this,
                        watermarkRenderer.mViewportW,
                        watermarkRenderer.mViewportH, false);
            } else {
                GuideAnimator.showHandGuide(guideLayout, this,
                        watermarkRenderer.mViewportW,
                        watermarkRenderer.mViewportH, true);
            }
        }
    }

    /**
     * Collapses whichever category list is open and deselects the more button.
     */
    @Override
    public void onPreviewStarted() {
        Log.d(TAG3, "setWaterMarkListViewGone");
        if ((mWaterMarkListView != null)
                && (mWaterMarkListView.getVisibility() == View.VISIBLE)) {
            mWaterMarkListView.collapse();
            mMoreWatermarkButton.setSelected(false);
        } else {

            if ((mWaterMarkListNine != null)
                    && (mWaterMarkListNine.getVisibility() == View.VISIBLE)) {
                AppLog.log("quabqi", "playCollapseAnimation setWaterMarkListViewGone");
                mWaterMarkListNine.playCollapseAnimation();
                mMoreWatermarkButton.setSelected(false);
            }

        }


    }


    /**
     * Masks the guide layout differently depending on whether there is a top space, and hides the
     * watermark switch under it.
     */
    public void updateGuideLayout() {
        if (watermarkRenderer.mTopSpaceHeight > 0) {
            GuideAnimator.showMask(guideLayout, this, true);
        } else {
            GuideAnimator.showMask(guideLayout, this, false);
        }
        hideWatermarkSwitch();
    }

    /**
     * Closes any open category list, brings the switcher and the strip to the front, and toggles
     * the strip.
     */
    public void toggleWaterMarkPanel() {
        DataReport.getInstance().report(ReportInfo.create(4, 7));
        if ((mWaterMarkListView != null)
                && (mWaterMarkListView.getVisibility() == View.VISIBLE)) {
            mWaterMarkListView.collapse();
            mMoreWatermarkButton.setSelected(false);
        }
        if ((mWaterMarkListNine != null)
                && (mWaterMarkListNine.getVisibility() == View.VISIBLE)) {
            mWaterMarkListNine.playCollapseAnimation();
            mMoreWatermarkButton.setSelected(false);
        }

        controlView.bringToFront();
        navigationView.bringToFront();

        navigationView
                .setVisibility(navigationView.getVisibility() == View.VISIBLE ? View.GONE
                        : View.VISIBLE);

        PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                PreferenceUtil.guide3Tag, false);

    }

    private void noop() {
    }

    /**
     * Marks the menu toggle as selected while the menu shows. unhighlightToggle clears it.
     */
    public void highlightToggle() {
        retakeButton.setSelected(true);
    }

    public void highlightToggleAgain() {
        retakeButton.setSelected(true);
    }

    public void unhighlightToggle() {
        retakeButton.setSelected(false);
    }

    /**
     * Hides the sticker and filter menu if it has been created.
     */
    @Override
    public void onPreviewStopped() {
        if (widgetHelper != null) {
            widgetHelper.hideMenu();
        }

    }


    @Override
    public Handler createHandler() {
        return messageHandler;
    }


    /**
     * Turns a list position into a preset category id, through the tag or the string itself. A
     * known id is selected and loaded with its default style and then reported. An empty id goes
     * to gotoGallery.
     */
    private class ItemSelectHandler implements WaterMarkScrollerView.ItemSelectListener {

        @Override
        public void OnClick(View item) {
            OnClick(item.getTag().toString());
        }

        @Override
        public void OnClick(String indexStr) {
            if (indexStr != null) {
                int index = Integer.parseInt(indexStr);
                String tid = LocalPreData.getCategoryId(index);
                Log.d(TAG3, "WMLibScrollerViewListener->OnClick(), tid = "
                        + tid);

                if (!TextUtils.isEmpty(tid)) {
                    if (watermarkSwitch != null)
                        watermarkSwitch.setSelection(tid);
                    mMoreWatermarkButton.setSelected(false);
                    WatermarkDataManager.getInstance().initWatermarkData(tid,
                            null);
                    watermarkRenderer.refreshIndicator(true);
                    try {
                        ReportInfo reportInfo = ReportInfo.create(4, 8);
                        try {
                            String currentSid = WatermarkDataManager.getInstance().getCurrentSid();
                            String categoryid = DataManager.getInstance().getTidBySid(currentSid);
                            reportInfo.setCategoryid(categoryid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DataReport.getInstance().report(reportInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    gotoGallery(null);
                }
            }
        }
    }


    /**
     * Filters the gestures that dispatchTouchEvent feeds it, so that a scrolling watermark keeps
     * its own swipes.
     */
    class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapUp(MotionEvent e) {
            FileLogger.debug(TAG3, "OnCameraGestureListener -> onSingleTapUp()");
            return super.onSingleTapUp(e);
        }


        /**
         * Ignored while the watermark pager scrolls. Otherwise the renderer's timer is cancelled.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            FileLogger.debug(TAG3, "OnCameraGestureListener -> onScroll()");
            if (WatermarkShow.sIsScrolling) {
                return false;
            }
            WatermarkShow.cancelTimer();

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * A touch marked by setTouchHandled turns the flip on and is consumed once. Any other tap
         * turns it off.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {

            FileLogger
                    .debug(TAG3,
                            "OnCameraGestureListener -> onSingleTapConfirmed()");
            if (isDirty == true) {
                FileLogger
                        .debug(TAG3,
                                "OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==true)");
                setGesturesFlip(true);
                isDirty = false;
            } else {
                FileLogger
                        .debug(TAG3,
                                "OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==false)");
                setGesturesFlip(false);
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            FileLogger.debug(TAG3, "OnCameraGestureListener -> onFling()");
            if (WatermarkShow.sIsScrolling) {
                return false;
            }

            WatermarkShow.cancelTimer();

            if ((navigationView != null) && (navigationView.getVisibility() == View.VISIBLE)
                    && (e1.getY() > watermarkRenderer.mViewportH - getResources().getDimension(R.dimen.imagefilter_height))) {
                return true;
            }
            if (WatermarkDataManager.getInstance().isLastWatermark()) {
                FileLogger.debug(TAG3, "OnCameraGestureListener -> onFling(isLast)");
                // On the last watermark, a fling toward the next one opens the category list:
                // leftward in portrait, upward in landscape.
                if ((cameraOrientation % 180 == 0 && velocityX < 0) ||
                        (cameraOrientation % 180 == 90 && velocityY < 0)) {


                    Log.d("jasonzchen", "-------" + e1.getY() + "--------" + e2.getY());
                    if ((navigationView != null) && (navigationView.getVisibility() == View.VISIBLE)
                            && (e1.getY() > watermarkRenderer.mViewportH - getResources().getDimension(R.dimen.imagefilter_height))) {
                        return true;
                    }

                    boolean show_swipe_guide = PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_watermark);

                    if (show_swipe_guide && guideLayout != null && appContext != null) {
                        showWatermarkButtonGuide();
                    }
                    AppLog.log("quabqi", "isLastWatermarkNow && velocityX < 0");
                    controlView.bringToFront();
                    // The list opens only when it is not already visible. Otherwise the fling
                    // falls through to the end.
                    if ((mWaterMarkListView != null) && (mWaterMarkListView.getVisibility() != View.VISIBLE)) {
                        mWaterMarkListView.bringToFront();
                        mWaterMarkListView.selectIndex(LocalPreData.findCategoryIndex(watermarkSwitch.getTag().toString()));
                        onResumeHook();
                        mWaterMarkListView.expand();
                        mMoreWatermarkButton.setSelected(true);
                        return true;
                    } else {
                        if ((mWaterMarkListNine != null) && (mWaterMarkListNine.getVisibility() != View.VISIBLE)) {
                            mWaterMarkListNine.bringToFront();
                            mWaterMarkListNine.setSelectedIndex(LocalPreData.findCategoryIndex(watermarkSwitch.getTag().toString()));
                            onResumeHook();
                            mWaterMarkListNine.playExpandAnimation();
                            mMoreWatermarkButton.setSelected(true);
                            return true;
                        }
                    }
                }
            } else {

                FileLogger.debug(TAG3, "OnCameraGestureListener -> onFling(notLast)");
                // When not on the last watermark, a fling that starts outside the visible strip
                // closes it.
                Rect navigationFrame = new Rect();
                if (navigationView != null) {
                    navigationView.getHitRect(navigationFrame);
                    if ((e1 != null)
                            && (!navigationFrame.contains((int) e1
                            .getRawX(), (int) e1.getRawY()))
                            && (navigationView.getVisibility() != View.GONE)) {
                        onResumeHook();
                    }
                }
            }

            // While taking photos, the touch flag is cleared, so the delayed single-watermark
            // refresh may run again.
            if (isPhotoMode()) {
                WatermarkShow.sIsTouching = false;
            }

            return true;

        }

    }


    // Rotates the source bitmap in the background and shows the result in the target view.
    class WatermarkBitmapTask extends AsyncTask<Object, Object, Bitmap> {
        Bitmap sourceBitmap;
        ImageView targetView;

        public WatermarkBitmapTask(Bitmap bitmap, ImageView view) {
            sourceBitmap = bitmap;
            targetView = view;
        }

        /**
         * params[0] must be a Float number of degrees. The source is recycled after the rotation
         * and replaced by the rotated copy. A null source gives null.
         */
        protected Bitmap decodeRotated(Object... params) {
            Bitmap result = null;
            if (sourceBitmap == null) {
                return result;
            }

            Bitmap src = sourceBitmap;
            float degree = (Float) params[0];
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            src = PhotoBitmapUtil.transformBitmap(src, 0, 0, src.getWidth(),
                    src.getHeight(), matrix);

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            sourceBitmap = src;

            return sourceBitmap;

        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return decodeRotated(params);
        }

        /**
         * Runs on the main thread. A non-null result becomes previewBitmap and is shown in the
         * target view, and a null one leaves both unchanged.
         */
        protected void applyBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                previewBitmap = bitmap;
                targetView.setImageBitmap(previewBitmap);
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            applyBitmap(result);
        }
    }
}
