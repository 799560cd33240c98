package com.tencent.ibg.camera.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.android.camera.PhotoModule;
import com.android.camera.Util;
import com.android.camera.ui.CameraSwitcher;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.widget.FilterMenuController;
import com.tencent.mojime.R;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.ProxyData;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.ui.avatar.AvatarMgrActivity;
import com.tencent.zebra.ui.hometown.HometownActivity;
import com.tencent.zebra.util.DialogUtils;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.data.database.SceneItem;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WatermarkCameraActivity extends BaseCameraActivity implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {
    private final static String TAG3;
    public static int captureMode;
    private static int orientationSign;
    static Rect previewRect;
    private GalleryAppImpl galleryApp;
    private String locFailedText;
    private String locFailedHint;
    private RelativeLayout guideLayout;
    private Dialog currentDialog;
    private ProgressDialog loadingDialog3;
    private Bitmap backupPhotoImage = null;
    private Bitmap previewImageMask = null;
    private boolean loadImageFromStorage = false;
    private ImageView previewImage = null;
    private WatermarkShow watermarkRenderer = null;
    /**
     * -1 matches neither state the rotate handler produces (0 or 90), so the first rotate message
     * is always applied.
     */
    private int currentOrientation = -1;

    /**
     * Closes the network dialog once connectivity is back. The reference is cleared so the next
     * check does not reuse a dismissed dialog.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (com.tencent.zebra.util
                    .Util.hasNetworkConnection(appContext)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                    networkDialog = null;
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity, so every case below runs on that
     * thread and may touch views directly. The closing cost log is skipped by the early returns in
     * the 10023 and 80005 cases.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FileLogger.debug(TAG3, "mHandler -> handleMessage() msg.what = " + msg.what);
            long startTime = System.currentTimeMillis();
            String sid = WatermarkDataManager.getInstance().getCurrentSid();
            switch (msg.what) {
                case 10005:
                case 10006:
                    refreshWatermarkData();
                    // The refresh time is recorded only after the data has been refreshed. The
                    // failure cases below set it to -1 instead.
                    DataManager.getInstance().setLastRefreshTime(System.currentTimeMillis());
                    DataManager.getInstance().requestRefresh();
                    break;

                case 10007: {
                    onResumeHook();
                    dismissGuide();
                    if (!(handleFontMessage(msg))) {
                        // Each dialog case dismisses the current dialog before creating the next,
                        // so at most one dialog is held in currentDialog. When handleFontMessage
                        // returns true, the message is taken as handled and no dialog is made.
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createTextEditorDialog(WatermarkCameraActivity.this, msg.obj);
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
                    // A code of 1 also shows a network toast. Every other code shows only the
                    // default text.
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

                case 10020:
                    if (BaseCameraActivity.coverView.getVisibility() != View.GONE) {
                        BaseCameraActivity.coverView.setVisibility(View.GONE);
                    }
                    break;

                case 10023: {
                    // A single refresh runs only when no watermark is being touched or scrolled
                    // and the camera is ready. Otherwise the method returns without the closing
                    // cost log. With no renderer, it falls through to break.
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
                        return;
                    }
                }
                break;

                case 10024: {
                    Intent intent = new Intent();
                    intent.putExtra("sid", WatermarkDataManager.getInstance().getCurrentSid());
                    intent.setClass(WatermarkCameraActivity.this, HometownActivity.class);
                    // Request code 1007 identifies the hometown result when it comes back.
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

                case 10035: {
                    onResumeHook();
                    ArrayList<SceneItem> sceneItems = DataManager.getInstance().getWaterMarkSceneData(sid);
                    // With no scene items, no dialog is shown. A grid chooser is used when the
                    // first item has an image URL, and a list chooser otherwise. Only the first
                    // item is checked.
                    if (sceneItems != null && sceneItems.size() > 0) {
                        boolean hasImage = !TextUtils.isEmpty(sceneItems.get(0).getImageUrl());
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

                case 10047: {
                    onResumeHook();
                    dismissDialog(currentDialog);
                    String nickName = "";
                    try {
                        String userInfo = DataManager.getInstance().getPersonalJsonInfo();
                        // An empty JSON object "{}" skips parsing. A parse failure leaves nickName
                        // empty.
                        if (!userInfo.equals("{}")) {
                            nickName = new JSONObject(userInfo).optString("nickName");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("defaultTxtValue", nickName);
                    bundle.putString("keyName", "NickNameString");
                    bundle.putString("refKeyName", "nickName");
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

                case 20001: {
                    FileLogger.info(TAG3, "[handleMessage] MSG_CAMERA_REFRESH_WM_SHOW_TYPE");
                    // The watermark data is re-initialised only when a template id is present. An
                    // empty or null id leaves it as is.
                    String tid = WatermarkDataManager.getInstance().getTemplateId();
                    if (!TextUtils.isEmpty(tid)) {
                        FileLogger.debug(TAG3, "[handleMessage] initWatermarkData, tid = " + tid);
                        WatermarkDataManager.getInstance().initWatermarkData(tid, null);
                    }
                }
                break;

                case 20005:
                    break;

                case 80000:
                    Toast.makeText(WatermarkCameraActivity.this,
                            getResources().getString(R.string.picture_cannot_used), Toast.LENGTH_LONG).show();
                    break;

                case 80001:
                    handleMenuAction();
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

                case 80005: {
                    // Only two states are kept: 0 or 90. Both 90 and 270 collapse to 90, and 0 and
                    // 180 stay 0. For example, a raw 265 rounds to 270, so newOrientation is 90.
                    // Rounding takes currentOrientation as the previous value, which can hold the
                    // old state near a boundary.
                    int newOrientation = 0;
                    // 确定当前的orientation
                    int roundedOrientation = Util.roundOrientation(msg.arg1, currentOrientation);
                    if (roundedOrientation == 270 || roundedOrientation == 90) {
                        newOrientation = 90;
                    }

                    // currentOrientation starts at -1, so the first rotate message never matches
                    // and always gets past this check unless the job is cancelled. The cast
                    // assumes cameraModule is a PhotoModule.
                    if (currentOrientation == newOrientation
                            || ((PhotoModule) cameraModule).isJobCancelled()) {
                        return;
                    }

                    FileLogger.debug(TAG3, "mHandler -> handleMessage(), MSG_ROTATE, old mCurrentOrientation = " +
                            currentOrientation);
                    // The new orientation is stored before the lock check. While locked, the state
                    // still follows the device, and only the UI and camera updates below are
                    // skipped.
                    currentOrientation = newOrientation;
                    FileLogger.debug(TAG3, "mHandler -> handleMessage(), MSG_ROTATE, new mCurrentOrientation = " +
                            currentOrientation);

                    if (isOrientationLocked) {
                        return;
                    }

                    watermarkRenderer.onOrientationChanged2(currentOrientation);
                    FileLogger.debug(TAG3, "mHandler -> handleMessage(), MSG_ROTATE, [1], time cost = " +
                            (System.currentTimeMillis() - startTime));

                    // startTime is reset before each stage, so each log gives the cost of one
                    // stage only, not the running total.
                    startTime = System.currentTimeMillis();
                    handleOrientationChanged(currentOrientation);
                    FileLogger.debug(TAG3, "mHandler -> handleMessage(), MSG_ROTATE, [2], time cost = " +
                            (System.currentTimeMillis() - startTime));

                    startTime = System.currentTimeMillis();
                    if (cameraModule != null) {
                        // The module is told 270 where this class uses 90. 0 passes through
                        // unchanged.
                        cameraModule.onOrientationChanged((currentOrientation == 90) ? 270 : currentOrientation);
                    }
                    FileLogger.debug(TAG3, "mHandler -> handleMessage(), MSG_ROTATE, [3], time cost = " +
                            (System.currentTimeMillis() - startTime));
                }
                break;

                case 80007: {
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_FAILED............");
                    dismissProgressDialog();
                    Toast.makeText(WatermarkCameraActivity.this,
                            appContext.getResources().getString(R.string.save_failed_check), Toast.LENGTH_LONG).show();
                    releaseData();
                }
                break;

                case 80008: {
                    FileLogger.debug(TAG3, "CameraActivity SAVING_SUCCEED............");
                    dismissProgressDialog();
                    if (msg.getData() != null) {
                    }
                }
                break;

                case 80009:
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_TO_CAMERA............");
                    dismissProgressDialog();
                    TimeCostRecorder.getInstance().markEnd("finish_switch_time");
                    break;

                case 80010: {
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_TO_CAMERA............");
                    dismissProgressDialog();
                    String path = msg.getData().getString("path");
                    // An empty path skips sharing, but the switch time is still marked as ended.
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

                case 80013: {
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP............");
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        final String path = bundle.getString("saving_path_for_third_app");
                        if (!TextUtils.isEmpty(path)) {
                            FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP " + path);
                            File sourceFile = new File(path);
                            // For a third-party capture request with an output URI, the saved file
                            // is copied there. Missing parent folders and the target file are
                            // created first.
                            if (ProxyData.getInstance().getOutputUri() != null) {
                                File targetOutputFile = new File(ProxyData.getInstance().getOutputUri().getPath());
                                try {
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
                            // After the result is set, resources are released and the activity
                            // finishes, returning control to the requesting app.
                            releaseData();
                            dismissProgressDialog();
                            finish();
                        }
                    } else {
                        Toast.makeText(WatermarkCameraActivity.this, "保存照片失败", Toast.LENGTH_LONG).show();
                        dismissProgressDialog();
                        changeToCameraState();
                    }
                }
                break;

                case 80014: {
                    FileLogger.debug(TAG3, "CameraActivity MSG_SAVING_FAILED_OOM............");
                    dismissProgressDialog();
                    Toast.makeText(WatermarkCameraActivity.this,
                            appContext.getResources().getString(R.string.save_failed_oom), Toast.LENGTH_LONG).show();
                    releaseData();
                }
                break;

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
     * volatile so writes from one thread are seen by reads on another without locking.
     */
    volatile boolean isChangingToPreview = false;

    /**
     * When true, rotate messages still update currentOrientation, but the renderer, the layout and
     * the camera module are not rotated.
     */
    private volatile boolean isOrientationLocked = false;

    // 设置背景图
    @SuppressLint("HandlerLeak")
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created this handler. The loading dialog is dismissed and
            // cleared at most once per load.
            previewImage.setImageBitmap(backupPhotoImage);

            if (loadingDialog3 != null) {
                loadingDialog3.dismiss();
                loadingDialog3 = null;
            }
        }
    };

    private FilterMenuController widgetHelper = null;

    static {
        // Loaded when the class is first initialised, before any instance exists. If the native
        // library is missing, class loading fails with an UnsatisfiedLinkError.
        System.loadLibrary("imagefilter");
        // TAG3 is static final, so it must be assigned exactly once, here.
        TAG3 = WatermarkCameraActivity.class.getSimpleName();
        captureMode = 0;
        orientationSign = 0;
        previewRect = new Rect();
    }

}
