package com.android.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.gallery.config.CameraModeConfig;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mojime.R;
import com.tencent.perf.PerfLogger;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.WatermarkItem2;
import com.tencent.zebra.foundation.widget.page.CirclePageIndicator;
import com.tencent.zebra.logic.font.FontManager;
import com.tencent.zebra.logic.data.ProxyData;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.manager.WatermarkUpdater;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.ui.camera.GuideAnimator;
import com.tencent.zebra.ui.share.SaveShareActivity;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebra.util.report.mmreport.MMReportManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The Camera application.
 */
public class CameraActivity extends ActivityBase implements
        android.content.DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {
    private static final String TAG;
    public static final String KEY_INPUT_TID = "key_input_tid";
    public static final String KEY_INPUT_SID = "key_input_sid";
    public static final String KEY_PREF_WM_LAST_TID = "key_pref_wm_last_tid";
    public static final String KEY_PREF_WM_LAST_SID = "key_pref_wm_last_sid";

    public static final int MODE_0 = 0;
    /**
     * Static, so the mode is shared by every instance and survives the activity being recreated in
     * the same process.
     */
    public static int cameraMode;

    public static final String KEY_OUTPUT_CROP_PHOTO_PATH = "key_output_crop_photo_path";

    public static final String KEY_SAVING_PATH_FOR_THIRD_APP = "saving_path_for_third_app";

    private boolean isResumed;
    /**
     * 0x13880 is 80000 in decimal, the number in the name. The other ERROR_CODE constants follow
     * the same rule, for example 0x13888 is 80008.
     */
    public static final int EVENT_80000 = 0x13880;
    private GalleryAppImpl galleryApp;
    private ProgressDialog loadingDialog;

    private boolean firstWindowFocus = true;
    private AlertDialog networkDialog;

    private Context context;

    private FrameLayout contentContainer;

    private Dialog currentDialog;
    private boolean isDownStrategy;

    private long createTimeMillis;
    private GestureDetector gestureDetector;

    private IWXAPI wxApi;
    private Intent intent;

    public static final int ACTION_1 = 0x1;
    public static final int ACTION_2 = 0x2;
    private String lastPath;

    /**
     * Static, so this view is shared across instances and must be replaced when the activity
     * rebuilds its views.
     */
    public static WaterMarkScrollerView waterMarkScroller;
    private CirclePageIndicator pageIndicator;

    CameraModule cameraModule;

    public static final int ERROR_CODE_80008 = 0x13888;
    public static final int ERROR_CODE_80006 = 0x13886;

    private boolean loadedForThirdApp = false;
    private boolean loadedForCamera = false;

    private RelativeLayout topBar;
    private RelativeLayout guideLayout;

    private View bottomView = null;
    private ImageView previewImage = null;

    private View controlView;
    public View getControlView() {
        return controlView;
    }

    private View bottomBar2 = null;

    /**
     * Volatile because these flags are read outside the thread that writes them.
     */
    private volatile boolean photoCaptured;
    private volatile boolean isCapturing = false;

    private int cameraStatus;

    private volatile boolean captureLaunched = false;

    public static final int MODE_1 = 1;
    private int pendingAction = 0;

    public static final int MODE_2 = 2;

    public static final int REQUEST_CODE_102 = 102;

    public static final String KEY_NEED_UPDATE_BTN_SWITCH = "key_need_update_btn_switch";

    public static final int ERROR_CODE_80011 = 0x1388b;

    private int faceCosmeticLevel = 0;
    public int orientation = 0;
    boolean gesturesFlipped = false;
    private boolean touchBlocked = false;
    volatile boolean isTakingPicture = false;

    protected boolean cameraStateShown = true;

    /**
     * Every message, whatever its content, shows previewBitmap and closes loadingDialog2, so
     * previewBitmap must be set before a message is sent to this handler.
     */
    @SuppressLint("HandlerLeak")
    Handler bitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            previewImage.setImageBitmap(previewBitmap);
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
        };
    };


    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 它总是收到网络发生变化的广播，我们只关心网络是否连上，是否要提示用户
            if (com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context)) {
                // The dialog is closed only when a connection comes back. Losing the network never
                // opens it from here.
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                    networkDialog = null;
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        FileLogger.info(TAG,
                "[onWindowFocusChanged] from onCreate to this step, time cost = "
                        + (System.currentTimeMillis() - createTimeMillis));
        // Runs only on the first focus gain. It ends the launch timer started elsewhere and
        // registers with WeChat once.
        if (firstWindowFocus) {
            TimeCostRecorder.getInstance().markEnd("first_launch_time");

            registerWeChat();
            firstWindowFocus = false;
        }

    }


    /**
     * Acts only when there is no network. The dialog is built once and reused until one of its
     * buttons or the receiver clears it. With isDownStrategy set, a toast is shown instead of the
     * dialog.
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
                                        // Clearing the reference means the next call builds a new
                                        // dialog.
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
        Log.d(TAG, "CameraActivity onFullScreenChanged in full=" + fullScreen);

        // Controls are shown in full-screen mode and hidden otherwise. The module is told after
        // the base class has handled the change.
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

    @Override
    protected void onStop() {
        FileLogger.debug(TAG, "onStop begin");
        restoreRinger();

        long t = PerfLogger.start();

        if (cameraModule != null) {
            cameraModule.onStop();
        }
        // 还原背景图
        if (getBackgroundManager() != null) {
            getBackgroundManager().clear();
        }
        FileLogger.debug(TAG, "onStop end");
        super.onStop();
        // currentDialog is dismissed after super.onStop; the call does nothing if it is null or
        // not showing.
        dismissDialog(currentDialog);
        PerfLogger.end("onStop", t);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLogger.debug(TAG, "[onNewIntent] + Begin");
        // A null intent is ignored before setIntent, so getIntent keeps returning the previous
        // intent.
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

        // The two flags record which launch source the views were last built for. They are kept
        // mutually exclusive, so initViews runs again only when the launch switches between a
        // third-app request and a normal camera start.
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

        // Only launches with ACTION_MAIN are reported. Other actions are skipped, and so is a null
        // action.
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_MAIN)) {
            ReportInfo reportInfo = ReportInfo.create(1, 1);
            reportInfo.setRefer(DataReport.getInstance().getLauchMode());
            DataReport.getInstance().report(reportInfo);
        }

        FileLogger.debug(TAG, "[onNewIntent] + End");
    }

    @Override
    protected void registerIntentFilters() {
        super.registerIntentFilters();
        if (cameraModule != null) {
            cameraModule.installIntentFilter();
        }
    }

    @Override
    protected void onViewSized(View view, int width, int height) {

    }

    @Override
    public void onBackPressed() {

        if (CameraActivity.cameraMode == MODE_1) {
            TimeCostRecorder.getInstance().markStart("cancel_pic_time");
            restoreCameraState();
            ReportInfo reportInfo = ReportInfo.create(3, 6);
            DataReport.getInstance().report(reportInfo);
            TimeCostRecorder.getInstance().markEnd("cancel_pic_time");
        }

        // In MODE_1 the camera state is restored before the module gets a chance to consume the
        // back press.
        if (cameraModule.onBackPressed()) {
            return;
        }

        if (CameraModeConfig.directBack) {
            super.onBackPressed();
        } else {
            Log.d(TAG, "CameraActivity finish onBackPressed 1");
            finishWithResult(RESULT_CANCELED, null);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back is always consumed here (returns true). In MODE_1 it only restores the camera state
        // and does not leave the activity.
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
                // Setting first_run to true before finishing means the next launch runs as a first
                // run again.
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
                        AppLog.d("CameraActivity", "CameraActivity finish BACKFROMTAKEPHOTO KEYCODE_BACK 1");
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

                // The third-app state is cleared as soon as the exit prompt is shown, even if the
                // user then picks "no".
                if (galleryApp.isLoadFromThirdApp()) {
                    galleryApp.setLoadFromThirdApp(false);
                    ProxyData.getInstance().setDataLegal(false);
                }

            }

            ret = true;
        } else {
            // The module sees every other key first; the base class gets the key only if the
            // module does not handle it.
            ret = cameraModule.onKeyDown(keyCode, event)
                    || super.onKeyDown(keyCode, event)
                    ;
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Without a module, keys go straight to the base class.
        return cameraModule != null
                ? cameraModule.onKeyUp(keyCode, event)
                || super.onKeyUp(keyCode, event)
                : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is reported as consumed when controlView handles it or when controlView or
        // cameraModule is null. In none of these cases is super.dispatchTouchEvent called.
        boolean result = true;

        // contentContainer 可见时，直接交由它处理
        if (contentContainer != null
                && contentContainer.getVisibility() == View.VISIBLE) {
            result = contentContainer.dispatchTouchEvent(event);
        } else {
            // Any touch outside contentContainer clears the touch block.
            touchBlocked = false;

            if (guideLayout != null
                    && guideLayout.getVisibility() == View.VISIBLE) {
                // 只要有触屏，关闭引导
                GuideAnimator.hideGuide(guideLayout, this);
                showThumbnailButton();
                showWaterMarkSwitch();
            }

            // A recognised gesture sets the flip status to true. Nothing in this method sets it
            // back to false.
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
    protected boolean checkStorageHint() {
        return ((cameraModule != null) && cameraModule
                .updateStorageHintOnResume());
    }


    @Override
    public void refreshCameraView() {
        super.refreshCameraView();
        if (cameraModule != null) {
            cameraModule.updateCameraAppView();
        }
    }

    private boolean isInPreviewState() {
        // cameraStatus 0 and 1 count as preview and 2 counts as capture. Other values are neither.
        return cameraStatus == 0 || cameraStatus == 1;
    }

    /**
     * 是否在拍照状态中
     */
    @Override
    public boolean isInCaptureState() {
        return cameraStatus == 2;
    }

    public static final int ERROR_CODE_80012 = 0x1388c;
    public static final int ERROR_CODE_80013 = 0x1388d;
    public static final int ERROR_CODE_80014 = 0x1388e;
    public static final int ERROR_CODE_80015 = 0x1388f;
    public static final int ERROR_CODE_80002 = 0x13882;

    /**
     * A WatermarkItem2 in msg.obj takes priority over the "fontName" extra, and its tid is used as
     * the font name. A null font name leaves the font unchanged. Always returns false.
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

    public void setGesturesFlipStatus(boolean isFling) {
        Log.d(TAG, "CameraActivity SetGesturesFlipStatus isflip = " + isFling);
        gesturesFlipped = isFling;
        if (cameraModule instanceof PhotoModule) {
            ((PhotoModule) cameraModule).setGesturesFlipStatus(isFling);
        }
    }

    /**
     * This getter and the other capture timing getters below return -1 when cameraModule is not a
     * PhotoModule, and also when it is null.
     */
    public long getCaptureStartTime() {
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).captureStartTime : -1L;
    }

    public long getShutterCallbackTime() {
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).shutterCallbackTime : -1L;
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
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).postViewCallbackTime : -1L;
    }

    public long getRawCallbackTime() {
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).rawCallbackTime : -1L;
    }

    public long getJpegCallbackTime() {
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).jpegCallbackTime : -1L;
    }

    public long getJpegSavedTime() {
        return cameraModule instanceof PhotoModule ? ((PhotoModule) cameraModule).jpegSavedTime : -1L;
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Dialogs are shown only while the activity is resumed; otherwise the call does nothing.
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

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * For a third-app launch, the "weixin" platform sends the image back through the WX SDK. Any
     * other platform copies the file to the caller's output URI, or hands over the saved file's
     * own URI when no output URI is set. Either way the activity then finishes.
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
                        // The parent directories and an empty target file are created first, so
                        // the copy has a destination.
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

                        // When the copy fails, the caller receives the saved file's URI instead,
                        // and the data is still marked legal.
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
            // Request code 1001 identifies this result. Passing 0 and 0 turns off the transition
            // animation.
            startActivityForResult(shareIntent, 1001);
            overridePendingTransition(0, 0);

        }

    }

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
        // The transaction id is copied from the incoming request bundle, so the response matches
        // that request.
        resp.transaction = new GetMessageFromWX.Req(bundle).transaction;
        resp.message = msg;

        wxApi.sendResp(resp);

        finish();
    }

    /**
     * PNG is lossless, so the quality value of 100 is ignored. The bitmap is recycled only after
     * compress has finished writing it, and it must not be used afterwards when needRecycle is
     * true.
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
     * Returns from the captured-photo view to live shooting. It resets face, location, watermark
     * and orientation state before the preview restarts. Both PhotoModule casts require
     * cameraModule to be a PhotoModule.
     */
    public void restoreCameraState() {
        GuideAnimator
                .stopGuideAnimation(guideLayout, this, true);
        cameraStateShown = true;
        applyRotation(0);

        faceCosmeticLevel = 0;

        if (cameraModule != null) {
            // Face detection is turned on only while the current watermark template id is
            // "beauty".
            cameraModule.toggleFaceDetector("beauty"
                    .equals(WatermarkDataManager.getInstance()
                            .getTemplateId()));

            ((PhotoModule) cameraModule).recyclePendingMessage2();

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
        // The shot orientation always goes back to 0 here, whatever the current device
        // orientation.
        WatermarkShow.getInstance().mShotOrientate = 0;

        WatermarkDataManager.getInstance().resetImage();

        // With isDownStrategy set, the system camera is launched instead, and none of the in-app
        // preview reset below runs.
        if (isDownStrategy) {
            launchSystemCamera();
        } else {
            // The flag is cleared before the rotation is applied, so the rotation is applied at
            // most once each time the flag is set. When cameraModule is null or in MODE_1, the
            // flag is still cleared and no rotation is applied.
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
            // Pausing and resuming the module in lifecycle order (before-super, then after-super)
            // restarts the preview after a capture. The cast in the last call requires
            // cameraModule to be a PhotoModule.
            if (cameraModule != null) {
                cameraModule.onPauseBeforeSuper();
                cameraModule.onPauseAfterSuper();
                cameraModule.onResumeBeforeSuper();
                cameraModule.onResumeAfterSuper();
                ((PhotoModule) cameraModule).unlockFocus();
            }

            // A zero-degree rotation and a 1-to-1 scale leave the image unchanged, but starting
            // them replaces any animation still running on previewImage, so it returns to its
            // untransformed state.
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

    private ProgressDialog faceDetectDialog;

    /**
     * Can be called from any thread; the dialog work is posted to the UI thread. One dialog is
     * created and reused. If it is already showing, it is dismissed and shown again.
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

    /**
     * Posted to the UI thread like the show call. Does nothing if the dialog was never created or
     * is not showing.
     */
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

}
