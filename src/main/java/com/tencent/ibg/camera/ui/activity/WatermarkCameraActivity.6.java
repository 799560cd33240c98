package com.tencent.ibg.camera.ui.activity;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.android.camera.PhotoModule;
import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.tencent.bitmaputil.Logger;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.gallery.config.CameraModeConfig;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.WatermarkItem2;
import com.tencent.zebra.logic.data.ProxyData;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.ui.camera.GuideAnimator;
import com.tencent.zebra.ui.photoadjust.PhotoAdjustView;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class WatermarkCameraActivity extends BaseCameraActivity implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {

    private static final String TAG3 = "WatermarkCameraActivity";

    private IWXAPI wxApi;
    private RotateImageView mMoreWatermarkButton;
    private RotateImageView bottomRotateView;

    private Intent pendingIntent;
    private boolean isDownStrategy;
    private GalleryAppImpl galleryApp;
    private ProgressDialog progressDialog;
    private String pendingFilePath;

    //摄像头状态切换
    private int cameraStateType;

    /**
     * Static, so the value is shared by every instance of this activity and survives recreation
     * within the process.
     */
    public static int captureMode = 0;

    private Dialog currentDialog;
    private Bitmap previewBitmap = null;
    private boolean isLoadedFromThirdApp = false;
    private boolean isGuideShown = false;
    
    private ImageView previewImage = null;
    PhotoAdjustView photoAdjustView = null;

    private RelativeLayout topBar;
    private boolean adjustMode = false;

	private WatermarkShow watermarkRenderer = null;
	private int faceCosmeticLevel = 0;
    public int orientation = 0;

	private RelativeLayout guideLayout;

	private boolean isDirty = false;

    private volatile boolean captureBusy;
    volatile boolean isChangingToPreview = false;
	
	private GestureDetector gestureDetector;
	boolean gesturesFlipped = false;

	@Override
	protected void onStop() {
        FileLogger.debug(TAG3, "onStop begin");
        // The preview is stopped and the camera control released before super.onStop. Any open
        // dialog is dismissed afterwards.
        onPreviewStopped();
		long start = Logger.currentTime();
		
        if(cameraModule != null) {
            cameraModule.onStop();
        }

        if (this.getCameraControl() != null)
        {
            getCameraControl().release();
        }
        
        FileLogger.debug(TAG3, "onStop end");

		super.onStop();
        dismissDialog(currentDialog);
		Logger.logTiming("onStop", start);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLogger.debug(TAG3, "[onNewIntent] + Begin");

        if ((intent == null)) {
            return;
        }

        // setIntent must come before the getIntent call below, or the extras would be read from
        // the previous intent.
        setIntent(intent);
        
        String action = intent.getAction();
        FileLogger.debug(TAG3, "[onNewIntent] action:" + action);

        if (getCameraControl() != null)
        {
            getCameraControl().reset();
        }

        this.checkLaunchByIntent(intent, true);

        Bundle bundle = getIntent().getExtras();
        // A "return_by_share" extra marks a return from sharing. RESULT_OK shows the camera again,
        // and RESULT_CANCELED goes back to the preview.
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
        
        
        // The two flags act as one toggle. Views are rebuilt only when the launch switches between
        // third-party and normal mode, because each branch clears the other branch's flag.
        // Repeated intents of the same kind skip initViews.
        if (galleryApp.isLoadFromThirdApp()) { // Camera 要返回给第三方应用
            if (!isLoadedFromThirdApp) {
                initViews();
                if (captureMode == 1) {
                    this.changeToCameraState();
                }
                isLoadedFromThirdApp = true;
                isGuideShown = false;
            }
        } else {
            if (!isGuideShown) {
                initViews();
                if (captureMode == 1) {
                    this.changeToCameraState();
                }
                isLoadedFromThirdApp = false;
                isGuideShown = true;
            }
        }

        if (action != null && action.equalsIgnoreCase("android.intent.action.MAIN")) {
            ReportInfo report = ReportInfo.create(1, 1);
            report.setRefer(DataReport.getInstance().getLauchMode());
			DataReport.getInstance().report(report);
        }
        FileLogger.debug(TAG3, "[onNewIntent] + End");
    }

    @Override
    protected void onCameraResume() {
        super.onCameraResume();
        if (cameraModule != null) {
            cameraModule.installIntentFilter();
        }
    }

    @Override
    protected void onPreviewLayoutChanged(View v, int old, int newv) {
 
    }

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When captureMode is 1, back returns to the camera state and clears the watermark
            // image instead of leaving.
            if (captureMode == 1) {
                TimeCostRecorder.getInstance().markStart("cancel_pic_time");
                this.changeToCameraState();
                DataReport.getInstance().report(ReportInfo.create(3, 6));
                WatermarkDataManager.getInstance().clearImage();
                TimeCostRecorder.getInstance().markEnd("cancel_pic_time");
            } else {
                // Leaving a third-party launch clears the flag and marks ProxyData not legal
                // before finishing.
                if (galleryApp.isLoadFromThirdApp()) {
                    galleryApp.setLoadFromThirdApp(false);
                    ProxyData.getInstance().setDataLegal(false);
                }
                finish();
            }
            isHandled = true;
        } else {
            // Other keys go to the camera module first and reach the superclass only if it does
            // not handle them.
            isHandled = cameraModule.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Falls back to the superclass alone when no camera module exists.
        return cameraModule != null ? (cameraModule.onKeyUp(keyCode, event)
                || super.onKeyUp(keyCode, event)) : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean touchEventConsumed = true;
        // In adjust mode, touches go through the normal view hierarchy only, skipping the guide,
        // popups, gestures and camera handling below.
        if(photoAdjustView != null && adjustMode == true) {
            touchEventConsumed = super.dispatchTouchEvent(event);
        } else {
            // isDirty is cleared on every touch outside adjust mode; setTouchHandled sets it
            // again.
            isDirty = false;
            if(guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
                GuideAnimator.hideGuide(guideLayout, WatermarkCameraActivity.this);
                showWatermarkSwitch();
            }

            dismissPopups();

            mMoreWatermarkButton.setSelected(false);
            // A recognized gesture sets the flip status, which is also pushed to a PhotoModule.
            if (gestureDetector.onTouchEvent(event)) {
                this.setGesturesFlip(true);
            }

            // Returns true, without passing the event on, when controlView or cameraModule is
            // null.
            if(controlView != null && cameraModule != null) {
                if(isCameraEnabled()){
	                Log.d(TAG3, "CameraActivity dispatchTouchEvent in 42");
	                // A visible controlView gets the event first. The camera module sees it only
	                // when controlView is hidden or does not consume it.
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
    protected boolean shouldUpdateStorageHint() {
        return cameraModule != null ? cameraModule.updateStorageHintOnResume() : false;
    }

    @Override
    public void onCameraViewRefresh() {
        super.onCameraViewRefresh();
        if (cameraModule != null) {
            cameraModule.updateCameraAppView();
        }
    }

    @Override
    public boolean isCameraStateReady() {
        // Only cameraStateType 2 counts as ready.
        return cameraStateType == 2;
    }
    
    public void setGesturesFlip(boolean b) {
        Log.d(TAG3, "CameraActivity SetGesturesFlipStatus isflip = " + b);
        gesturesFlipped = b;
        if (cameraModule instanceof PhotoModule) {
            ((PhotoModule)cameraModule).setGesturesFlipStatus(b);
        }
    }
    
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
    protected void centerPicture() {
        cameraModule.onPictureCentered();
    }

    @Override
    protected void centerCamera() {
        cameraModule.onCameraCentered();
    }

    public View getRotateImageView() {
        return bottomRotateView;
    }
    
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

    private void dismissDialog(Dialog dialog) {
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void showDialog(Dialog dialog) {
        if (null != dialog) {
            // Dialogs are shown only once the camera is ready; otherwise the call does nothing.
            if (cameraReady) {
                dialog.show();
            }
        }
    }

    /**
     * Nulling the field makes further calls do nothing until a new dialog is set.
     */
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
        // Only acts when the camera was opened by another app; otherwise nothing is shared or
        // finished.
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
                        // Parent directories and the file are created first, so the copy has an
                        // existing target.
                        if (!targetFile.exists()) {
                            if (!targetFile.getParentFile().exists()) {
                                targetFile.getParentFile().mkdirs();
                            }
                            targetFile.createNewFile();
                        }
                        Util.copyFile(fp.getPath(), targetFile.getPath());
                        ProxyData.getInstance().setDataLegal(true);
                    } catch (IOException e) {
                        // If copying into the caller's output URI fails, the output URI is pointed
                        // at the source file instead, and the data is still marked legal.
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

    private void sendToWeChat(String resultPath, Bundle extras) {
        Bitmap resultBmp = QPUtil.getOrResizeBitmap(resultPath, false);
        WXImageObject localWXImageObject = new WXImageObject(resultBmp);
        WXMediaMessage localWXMediaMessage = new WXMediaMessage();
        localWXMediaMessage.mediaObject = localWXImageObject;
        // The thumbnail is a 120x120 scaled copy, encoded as PNG; toPngBytes recycles it after
        // encoding.
        Bitmap localBitmap = Bitmap.createScaledBitmap(resultBmp, 120, 120, true);
        resultBmp.recycle();
        localWXMediaMessage.thumbData = toPngBytes(localBitmap, true);
        GetMessageFromWX.Resp localResp = new GetMessageFromWX.Resp();
        GetMessageFromWX.Req request = new GetMessageFromWX.Req(extras);
        // The response reuses the request's transaction, taken from the incoming extras, so the
        // reply matches the request it answers.
        localResp.transaction = request.transaction;
        localResp.message = localWXMediaMessage;
        wxApi.sendResp(localResp);
        this.finish();
    }

    public static byte[] toPngBytes(final Bitmap bmp, boolean needRecycle)
    {
        final ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The bitmap is recycled only
        // after compress has read it.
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
    
    public void changeToCameraState() {
        
    	GuideAnimator.stopGuideAnimation(guideLayout, this, true);
    	
        // Puts the activity back into live camera mode: it resets face, location, sticker and
        // orientation state, then restarts the preview.
        uiVisible=true;
        
        setCurrentState(0);
        faceCosmeticLevel = 0;
        if(cameraModule != null) {
            // The face detector is enabled only for the "beauty" template.
            cameraModule.toggleFaceDetector("beauty".equals(WatermarkDataManager.getInstance().getTemplateId()));
            ((PhotoModule)cameraModule).recyclePendingMessage2();
        }
        WatermarkDataObserver.getInstance().onFaceUpdate2(false,null);
        // Clearing captureBusy allows a new capture to start.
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
        // Each return to the camera resets the shot orientation to 0, independent of the view
        // orientation applied above.
        watermarkRenderer.shotOrientation = 0;
        
        WatermarkDataManager.getInstance().resetImage();
        
        // With isDownStrategy set, a third-party camera is launched instead of restarting this
        // activity's own preview.
        if(isDownStrategy) {
            launchThirdPartyCamera();
        } else {
            if (GlobalConfig.needUpdateCameraRotation()) {
                // The rotation update is one-shot: the flag is cleared before the rotation is
                // applied. It is skipped entirely while captureMode is 1.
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
            // Running the full pause and resume cycle restarts the camera module so the preview
            // comes back after a shot; unlockFocus follows so the next capture can focus again.
            if(cameraModule != null){
                cameraModule.onPauseBeforeSuper();
                cameraModule.onPauseAfterSuper();
                cameraModule.onResumeBeforeSuper();
                cameraModule.onResumeAfterSuper();
                ((PhotoModule)cameraModule).unlockFocus();
            }
            AnimationSet localAnimationSet = new AnimationSet(false);
            // Both animations go from and to identity (0 degrees, scale 1), so starting the set
            // replaces any animation running on previewImage and leaves it untransformed.
            localAnimationSet.addAnimation(new RotateAnimation(0, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f));
            localAnimationSet.addAnimation(new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f));
            previewImage.startAnimation(localAnimationSet);

            resetToCaptureState();

        	isChangingToPreview=false;
            // 释放数据
            releaseData();
            
            if(navigationView != null) {
                navigationView.setVisibility(View.GONE);
            }
        }
    }

}
