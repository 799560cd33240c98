package com.android.camera;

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
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.mojime.R;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.ProxyData;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.ui.avatar.AvatarMgrActivity;
import com.tencent.zebra.ui.hometown.HometownActivity;
import com.tencent.zebra.ui.share.SaveShareActivity;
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

public class CameraActivity extends ActivityBase
        implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener
{
    private static final String TAG = CameraActivity.class.getSimpleName();
    public static final int MODE_0 = 0;
    public static int mode = 0;
    public static int cameraMode = 0;

    public static int bottomBarHeight = 0;
    static Rect guideRect = new Rect();

    private Bitmap previewBitmap = null;
    private volatile boolean captureLaunched = false;
    private int pendingAction = 0;

    private ImageView previewImage = null;

    public static final int MSG_CODE_101 = 101;
    public static final int MSG_CAPTURE_DONE = 80012;
    public static final int EVENT_80000 = 80000;
    public static final int CODE_SECOND = 80002;

    public int orientation = 0;
    public static final int MSG_CODE_102 = 102;

    public int displayRotation2 = 0;
    CameraModule cameraModule;
    private boolean isResumed;

    private Context context;

    public static WaterMarkScrollerView waterMarkScroller;

    private String mSavingTip;

    private long createTimeMillis;

    private static int defaultWaterMarkId = 0;

    public static final int ERROR_CODE_80006 = 80006;

    private RelativeLayout guideLayout;

    private ViewStub guidePageStub;

    private FrameLayout contentContainer;
    private ProgressDialog loadingDialog2;

    private String pendingSceneId;
    private Dialog currentDialog;
    private String cachedString;

    /**
     * -1 is never produced by the rotate handler, so it marks that no orientation has been applied
     * yet.
     */
    private int currentOrientation = -1;

    public static final int ERROR_CODE_SECOND = 80014;

    /**
     * Dismisses the network dialog once connectivity returns. The field is cleared so a later
     * broadcast does not act on the same dialog again.
     */
    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context)
                    && CameraActivity.this.networkDialog != null && CameraActivity.this.networkDialog.isShowing()) {
                CameraActivity.this.networkDialog.dismiss();
                CameraActivity.this.networkDialog = null;
            }
        }
    }

    static {
        // Runs once when the class is initialised, before any instance exists. If the native
        // library cannot be loaded, an UnsatisfiedLinkError makes the class unusable.
        System.loadLibrary("imagefilter");
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * case runs on that thread and may touch views directly.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int newOrientation = 0;
            FileLogger.debug(TAG, "mHandler -> handleMessage() msg.what = " + msg.what);

            long startTimeMillis = System.currentTimeMillis();
            String sid = WatermarkDataManager.getInstance().getCurrentSid();

            // Most dialog cases follow one pattern. Shared dialogs are closed first, and
            // handleDialogMessage gets the first chance at the message. Only if it declines is
            // currentDialog replaced.
            switch (msg.what) {
                case 10005:
                case 10006:
                    onWatermarkUpdated();
                    // A successful update stores the current time as the last refresh; the failure
                    // cases below store -1 instead.
                    DataManager.getInstance().setLastRefreshTime(System.currentTimeMillis());
                    DataManager.getInstance().requestRefresh();
                    break;
                case 10007:
                    dismissDialogs();
                    clearPendingDialog();
                    if (!handleDialogMessage(msg)) {
                        // The old dialog is dismissed before its only reference is overwritten, so
                        // it cannot stay on screen unreachable.
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createTextEditorDialog(CameraActivity.this, msg.obj);
                        showDialog(currentDialog);
                    }
                    break;
                case 10008:
                    CameraActivity.this.dismissDialogs();
                    if (!handleDialogMessage(msg)) {
                        dismissDialog(currentDialog);

                        currentDialog = DialogUtils.createFullScreenGridChooserDialog(context, msg);
                        showDialog(currentDialog);

                    }
                    break;
                case 10009:
                    CameraActivity.this.dismissDialogs();
                    dismissDialog(currentDialog);
                    currentDialog = DialogUtils.createAnniversaryDialog(context, WatermarkDataManager.getInstance().getCurrentSid());
                    showDialog(currentDialog);
                    break;
                case 10010:
                    CameraActivity.this.dismissDialogs();
                    dismissDialog(currentDialog);
                    currentDialog = DialogUtils.createFullScreenListChooserDialog(context, msg);
                    showDialog(currentDialog);
                    break;
                case 10012: {
                    int code = msg.arg1;

                    Log.v(TAG, "weather failed, code:" + code);

                    showTipForDelay(pendingSceneId);
                    DataManager.getInstance().setLastRefreshTime(-1L);
                    break;
                }
                case 10013: {
                    int code = msg.arg1;
                    Log.v(TAG, "loc failed, code:" + code);
                    // Only code 1 gets a network toast; other failure codes show only the delayed
                    // tip.
                    if (code == 1) {
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.toast_poi_fail_network), Toast.LENGTH_LONG).show();
                    }
                    showTipForDelay(cachedString);
                    DataManager.getInstance().setLastRefreshTime(-1L);
                    break;
                }
                case 10014:
                    if (guideLayout != null) {
                        if (guideLayout.getVisibility() == View.VISIBLE) {
                        }
                    }

                    PreferenceUtil.setDefaultPrefernceBoolean(context, PreferenceUtil.guide_nextpage, false);

                    openGuideNextPage(msg.arg1);
                    break;
                case 10019:
                    CameraActivity.this.dismissDialogs();
                    clearPendingDialog();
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
                case 10023: {
                    if (WatermarkShow.getInstance() != null) {
                        FileLogger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData, isPressed = "
                                + WatermarkShow.getInstance().sIsTouching);

                        if (!WatermarkShow.getInstance().sIsTouching) {
                            FileLogger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData, isScrolling = "
                                    + WatermarkShow.getInstance().mIsScrolling + ", mIsActivityInFront = " + isResumed);

                            // The refresh runs only while the user is neither touching nor
                            // scrolling the watermark and the activity is resumed. Otherwise the
                            // message is dropped without a retry.
                            if (!WatermarkShow.getInstance().mIsScrolling && isResumed) {
                                FileLogger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData");

                                WatermarkShow.getInstance().refreshSingleData();
                                break;
                            }
                        }
                        // Touching or scrolling: skip the refresh and the time-cost log
                        return;
                    }
                    // When WatermarkShow has no instance, nothing is refreshed, but the time-cost
                    // log still runs.
                    break;
                }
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
                    CameraActivity.this.dismissDialogs();
                    clearPendingDialog();
                    if (!handleDialogMessage(msg)) {
                        dismissDialog(currentDialog);

                        currentDialog = DialogUtils.createDialectTextChooserDialog(CameraActivity.this, msg.obj);
                        showDialog(currentDialog);
                    }
                    break;
                case 10029:
                    CameraActivity.this.dismissDialogs();
                    clearPendingDialog();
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
                    refreshWatermarkData();
                    break;
                case 10035: {
                    CameraActivity.this.dismissDialogs();

                    // With no scenes, no chooser opens, although the shared dialogs were already
                    // dismissed above.
                    ArrayList<SceneItem> SceneList = DataManager.getInstance().getWaterMarkSceneData(sid);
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
                    CameraActivity.this.dismissDialogs();
                    if (!handleDialogMessage(msg)) {
                        dismissDialog(currentDialog);
                        currentDialog = DialogUtils.createLyricsChooserDialog(CameraActivity.this, msg.obj);
                        showDialog(currentDialog);
                    }
                    break;
                }
                case 10047: {
                    CameraActivity.this.dismissDialogs();
                    dismissDialog(currentDialog);

                    String nickname = "";
                    try {
                        String jsonInfo = DataManager.getInstance().getPersonalJsonInfo();

                        // The nickname stays empty when the info is "{}" or fails to parse.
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
                case 20001: {
                    FileLogger.info(TAG, "[handleMessage] MSG_CAMERA_REFRESH_WM_SHOW_TYPE");

                    final String templateId = WatermarkDataManager.getInstance().getTemplateId();


                    // An empty template id leaves the current watermark data as it is.
                    if (!TextUtils.isEmpty(templateId)) {
                        FileLogger.debug(TAG, "[handleMessage] initWatermarkData, tid = " + templateId);
                        WatermarkDataManager.getInstance().initWatermarkData(templateId, null);
                    }


                    break;
                }
                case 20005:
                    updateCameraLocation();
                    break;
                case 80000:
                    Toast.makeText(CameraActivity.this, getResources().getString(R.string.picture_cannot_used),
                            Toast.LENGTH_LONG).show();
                    break;
                case 80001:
                    onCaptureRequested();
                    DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(2, 4));
                    break;
                case 80002:
                    break;
                case 80003:
                    setShutterEnabled(false);
                    break;
                case 80004:
                    setShutterEnabled(true);
                    break;
                // The rotated value becomes 90 for 90 or 270, and 0 for anything else. Because
                // currentOrientation starts at -1, the first rotate message always counts as a
                // change. The cast assumes cameraModule is a PhotoModule. No rotation happens
                // while a capture is in progress.
                case 80005: {
                    // Only portrait (0) and landscape (90) are distinguished
                    int rounded = Util.roundOrientation(msg.arg1, currentOrientation);
                    if (rounded == 270 || rounded == 90) {
                        newOrientation = 90;
                    }
                    if (currentOrientation != newOrientation && !((PhotoModule) cameraModule).isCapturing()) {
                        FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, old mCurrentOrientation = "
                                + currentOrientation);
                        // The new orientation is stored even when rotation is locked; only the
                        // view and module updates are skipped.
                        currentOrientation = newOrientation;
                        FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, new mCurrentOrientation = "
                                + currentOrientation);
                        if (!rotationLocked) {
                            WatermarkShow.getInstance().setOrientation(currentOrientation);
                            FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [1], time cost = "
                                    + (System.currentTimeMillis() - startTimeMillis));
                            long rotateStartMillis = System.currentTimeMillis();
                            rotateViews(currentOrientation);
                            FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [2], time cost = "
                                    + (System.currentTimeMillis() - rotateStartMillis));
                            // The timer is restarted here, so the final time-cost log covers only
                            // the steps after this point.
                            startTimeMillis = System.currentTimeMillis();
                            if (cameraModule != null) {
                                // The module receives 270 where this activity uses 90; 0 passes
                                // through unchanged.
                                cameraModule.onOrientationChanged(currentOrientation == 90 ? 270 : currentOrientation);
                            }
                            FileLogger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [3], time cost = "
                                    + (System.currentTimeMillis() - startTimeMillis));
                            break;
                        }
                    }
                    // An unchanged orientation, an in-progress capture or a locked rotation
                    // returns early and skips the time-cost log.
                    return;
                }
                case 80007:
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_FAILED............");
                    dismissSavingDialog();
                    Toast.makeText(CameraActivity.this, context.getResources().getString(R.string.save_failed_check),
                            Toast.LENGTH_LONG).show();
                    onSavingFinished();
                    break;
                case 80008: {
                    FileLogger.debug(TAG, "CameraActivity SAVING_SUCCEED............");
                    dismissSavingDialog();
                    Bundle data = msg.getData();
                    // A missing "saving_path_for_third_app" entry gives a null path, which is
                    // passed on to SaveShareActivity as is.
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
                case 80009:
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_TO_CAMERA............");
                    dismissSavingDialog();
                    TimeCostRecorder.getInstance().endRecord("finish_switch_time");
                    break;
                case 80010: {
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_TO_CAMERA............");
                    dismissSavingDialog();
                    String path = msg.getData().getString("path");
                    // An empty path skips onImageSaved, but the switch timing record is still
                    // ended.
                    if (!TextUtils.isEmpty(path)) {
                        onImageSaved(path);
                    }
                    TimeCostRecorder.getInstance().endRecord("finish_switch_time");
                    break;
                }
                case 80011:
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_4_SHARE_SUCCEEDED............");
                    dismissSavingDialog();
                    break;
                // Three outcomes here. With no data, the toast below is shown and the preview
                // resumes. With data but an empty path, the message is dropped silently. With a
                // path, the result is stored in ProxyData and the activity finishes.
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
                                    // An output path inside this app's data directory is refused
                                    // by throwing. The catch below then hands the caller the URI
                                    // of the saved file instead, and the result is still reported
                                    // as true.
                                    if (isInsideAppDataDir(outputFile)) {
                                        throw new IOException("Output path not writable: " + outputFile.getPath());
                                    }
                                    if (!outputFile.exists()) {
                                        if (!outputFile.getParentFile().exists()) {
                                            outputFile.getParentFile().mkdirs();
                                        }
                                        outputFile.createNewFile();
                                    }
                                    com.tencent.zebra.util.Util.copyFile(file.getPath(), outputFile.getPath());
                                    ProxyData.getInstance().setResult(true);
                                } catch (IOException e) {
                                    if (file != null) {
                                        ProxyData.getInstance().setOutputUri(Uri.fromFile(file));
                                        ProxyData.getInstance().setResult(true);
                                    } else {
                                        e.printStackTrace();
                                        ProxyData.getInstance().setResult(false);
                                    }
                                }
                            } else {
                                ProxyData.getInstance().setOutputUri(Uri.fromFile(file));
                                ProxyData.getInstance().setResult(true);
                            }
                            // ProxyData's result and URI must be set before finish(), because the
                            // activity ends right after.
                            onSavingFinished();
                            dismissSavingDialog();
                            finish();
                        }
                        break;
                    }
                    Toast.makeText(CameraActivity.this,
                            "\u6dc7\ufffd\u701b\ufffd\ufffd\ufffd\u0445\ufffd\ufffd\u6fb6\u8fab\u89e6", Toast.LENGTH_LONG).show();
                    dismissSavingDialog();
                    resumePreview();
                    break;
                }
                case 80014:
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_FAILED_OOM............");
                    dismissSavingDialog();
                    Toast.makeText(CameraActivity.this, context.getResources().getString(R.string.save_failed_oom),
                            Toast.LENGTH_LONG).show();
                    onSavingFinished();
                    break;
                case 80015:
                    FileLogger.debug(TAG, "CameraActivity MSG_SAVING_FAILED_INTERRUPT............");
                    dismissSavingDialog();
                    Toast.makeText(CameraActivity.this, context.getResources().getString(R.string.save_failed),
                            Toast.LENGTH_LONG).show();
                    onSavingFinished();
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
     * Compares canonical paths, so symlinks and ".." segments are resolved before the check. The
     * appended separator keeps a sibling such as "/data/data/app2" from matching a data dir of
     * "/data/data/app". Both the directory itself and anything below it count as inside.
     * getCanonicalPath may throw IOException, which reaches the caller.
     */
    private boolean isInsideAppDataDir(File file) throws IOException {
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }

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

}
