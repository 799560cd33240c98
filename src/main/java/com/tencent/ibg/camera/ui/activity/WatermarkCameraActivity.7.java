package com.tencent.ibg.camera.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.android.camera.PhotoModule;
import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.tencent.camera2.CameraFeatureManager;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.jpeg.JpegUtil;
import com.tencent.bitmaputil.Logger;
import com.tencent.mojime.R;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.camera.CameraManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.qqface.QQFaceNode;

public class WatermarkCameraActivity extends BaseCameraActivity implements
        DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {


    private static final String TAG3 = "WatermarkCameraActivity";


    private volatile boolean captureBusy;



    private Bitmap previewBitmap = null;

    private Bitmap backupPhotoImage = null;

    private Bitmap cachedBitmap = null;

    private float facePicScale = 1;

    private View coverView = null;


    private ImageView previewImage = null;
    private WatermarkShow watermarkRenderer = null;

    public int orientation = 0;

    public int currentWatermarkIndex = 0;

    private LinearLayout bottomLayout;

    private RotateImageView rotateImageView2;

    private RotateImageView cancelButton;

    private boolean isDownStrategy;

    boolean gesturesFlipped = false;

    private RelativeLayout bottomLayout2;

    private RotateImageView retakeButton;

    private RelativeLayout topBar;

    private RelativeLayout bottomBar;

    private GalleryAppImpl galleryApp;
    private ViewGroup flashContainer;

    private ViewGroup bottomContainer;

    volatile boolean isChangingToPreview = false;
    private RotateImageView backButton;

    private static int orientationSign = 0; // 上一张照片的横纵方向（-1 或 1），首次拍照前为 0
    private RotateImageView filterButton;

    private RotateImageView bottomRotateView;

    /**
     * Dismisses the network dialog as soon as connectivity returns and drops the reference, so a
     * later broadcast finds nothing to dismiss.
     */
    class NetworkReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {

            if(Util.hasNetworkConnection(appContext))
            {
                if (networkDialog != null && networkDialog.isShowing())
                {
                    networkDialog.dismiss();
                    networkDialog = null;
                }
            }
        }
    }

    /**
     * Re-entry guard: a second call while a switch to the preview is running returns at once. The
     * flag is cleared in the finally block on every exit path, including exceptions.
     */
    @Override
    public void onCameraReady() {
        long t = System.currentTimeMillis();
        if (isChangingToPreview) {
            return;
        } else {
            isChangingToPreview = true;
        }

        // Controls are hidden and the cover is shown before the photo is decoded, so the capture
        // controls do not stay visible while decoding runs.
        setCurrentState(1);

        onCameraClosed();

        showCoverView();

        FileLogger.debug(TAG3,"[changeToPreviewState] [1], time cost = " + DateUtils.calcTimeCost(t));
        long t2 = System.currentTimeMillis();

        // 进入预览后，关闭人脸识别标识
        if (cameraModule != null) {
            cameraModule.toggleFaceDetector(false);
            ((PhotoModule) cameraModule).setFaceNodes((QQFaceNode[]) null);
        }

        WatermarkDataObserver.getInstance().onCameraChangeToPreview2();

        FileLogger.debug(TAG3, "[changeToPreviewState] [2], time cost = " + DateUtils.calcTimeCost(t2));
        long t3 = System.currentTimeMillis();

        try {
            int addDegree = 0;
            // With the down strategy, addDegree stays 0 and the per-camera rotation from
            // GlobalConfig is never applied.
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

            // While captureBusy is set, the configured extra rotation is dropped and the bitmap
            // keeps only its EXIF rotation.
            if (captureBusy) {
                addDegree = 0;
            }

            // With no captured JPEG, decoding is skipped, but the watermarks and renderer
            // orientation below are still refreshed.
            if (WatermarkDataManager.getInstance().imageData != null && WatermarkDataManager.getInstance().imageData.length > 0) {
                FileLogger.debug(TAG3,"[changeToPreviewState] [4], time cost = " + DateUtils.calcTimeCost(t));
                long t5 = System.currentTimeMillis();
                // The EXIF rotation must be read before imageData is cleared a few lines below.
                // The captured bytes are used only once.
                int j = JpegUtil.getRotationDegree(WatermarkDataManager.getInstance().imageData);
                FileLogger.debug(TAG3,"[changeToPreviewState] [5], time cost = " + DateUtils.calcTimeCost(t5));
                long t6 = System.currentTimeMillis();
                Bitmap bitmap = PhotoBitmapUtil.decodeSampledBitmap(WatermarkDataManager.getInstance().imageData,WatermarkShow.getInstance().mCameraW,0, CameraFeatureManager.getInstance().getPictureSizeLimit());
                FileLogger.debug(TAG3,"[changeToPreviewState] [6], time cost = " + DateUtils.calcTimeCost(t6));

                t = System.currentTimeMillis();

                WatermarkDataManager.getInstance().imageData = null;
                Bitmap resizedBitmap = null;

                // The watermark index starts from the device orientation and may be changed by the
                // branches below.
                currentWatermarkIndex = orientation;
                if (bitmap != null) {
                    try {
                        // Device orientation plus EXIF rotation, kept below 360. For example, 270
                        // + 180 gives 90, and 270 + 90 gives 0.
                        int mO = (currentWatermarkIndex + j) % 360;

                        float cameraW = watermarkRenderer.mCameraW;
                        float cameraH = watermarkRenderer.mCameraH;
                        float bmpW = bitmap.getWidth();
                        float bmpH = bitmap.getHeight();

                        FileLogger.debug(TAG3,"[changeToPreviewState] mO = " + mO + ", camera w = " + cameraW + ", camera h = " + cameraH + ", bmp_w = " + bmpW + ", bmp_h = " + bmpH);

                        // 获取当前bitmap的方向（横向或者纵向）
                        int bitmapOrientation = (bmpW > bmpH) ? -1 : 1;
                        if (mO != 0 && mO != 180) {
                            // For a 90 or 270 rotation, width and height trade places. A 1600x1200
                            // bitmap with mO 90 counts as portrait (1), not landscape (-1).
                            bitmapOrientation = (bmpH > bmpW) ? -1 : 1;
                        }

                        // 首次则保存
                        if (orientationSign == 0) {
                            orientationSign = bitmapOrientation;
                        }
                        // 方向与上一张不一致时重置预览缓存
                        if (orientationSign != bitmapOrientation) {
                            // When the photo's orientation flips, the shared preview cache is
                            // reset, because its contents were sized for the other orientation.
                            orientationSign = bitmapOrientation;
                            CameraManager.getInstance().getPreviewCache().reset();
                        }

                        FileLogger.debug(TAG3,"[changeToPreviewState] [7], time cost = " + DateUtils.calcTimeCost(t));
                        t = System.currentTimeMillis();

                        if (mO != 0) {
                            int viewW,viewH;
                            // Inside this branch only mO == 180 takes the first arm and keeps the
                            // camera width and height. 90 and 270 swap them.
                            if(mO == 0 || mO == 180 )
                            {
                                viewW = (int)cameraW;
                                viewH = (int)cameraH;
                            }else
                            {
                                viewW = (int)cameraH;
                                viewH = (int)cameraW;
                            }

                            if (bmpW < bmpH) {
                                FileLogger.debug(TAG3,"changeToPreviewState(), m0 is none-zero, bmp_w < bmp_h");
                                // A portrait bitmap taken at device orientation 90 is treated as
                                // upright, so its watermark index falls back to 0.
                                if (currentWatermarkIndex==90) {
                                    currentWatermarkIndex = 0;
                                }
                                // The target is passed as (viewH, viewW), the reverse of the
                                // landscape branch below.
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
                                        // A landscape bitmap is turned by an extra 90 degrees on
                                        // top of addDegree. The down strategy applies only that
                                        // 90.
                                        m.setRotate(Float.valueOf(90));
                                    }else{
                                        m.setRotate(Float.valueOf(addDegree+90));
                                    }
                                    previewBitmap = PhotoBitmapUtil.transformBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m);
                                }
                                previewImage.setImageBitmap(previewBitmap);
                            }
                        } else {
                            if (bmpW > bmpH) {
                                FileLogger.debug(TAG3,"changeToPreviewState(), m0 is zero, bmp_w > bmp_h");
                                resizedBitmap = PhotoBitmapUtil.scaleAndCropTo(bitmap, (int) cameraH, (int) cameraW);

                                if (resizedBitmap == null) {
                                    previewBitmap = null;
                                }else{
                                    // Maps the extra rotation onto 0 or 90. For example, addDegree
                                    // 0 gives 90, addDegree 90 gives 0, and addDegree 180 gives
                                    // 90.
                                    currentWatermarkIndex = (addDegree + 90) % 180;
                                    int rotateDegree = addDegree;
                                    // Snaps the turn to a quarter: addDegree 0 or 90 gives 90, and
                                    // anything larger gives 270.
                                    if (rotateDegree <= 90) {
                                        rotateDegree = 90;
                                    } else {
                                        rotateDegree = 270;
                                    }
                                    FileLogger.debug(TAG3,"changeToPreviewState(), addDegree:"+addDegree+" mShotOrientation:"+currentWatermarkIndex+" rotateDegree:"+rotateDegree+" mIsDownStrategy:"+isDownStrategy);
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
                        // The runnable captures these final copies, so later changes to the locals
                        // do not affect it.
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

                                // The runnable runs after postFaceAnalysis hands it off, so the
                                // bitmap may have been recycled by then. That is checked here, at
                                // run time.
                                if (toBeSendBitmap != null && !toBeSendBitmap.isRecycled()) {
                                    if (cameraModule != null) {

                                        // The face bitmap is turned by the EXIF rotation plus the
                                        // configured extra rotation, not by the preview's own
                                        // transform.
                                        int degree = finalJ + addDegreeEx;

                                        // 将预览框长宽比换算为图片尺寸
                                        int w = toBeSendBitmap.getWidth();
                                        int h = toBeSendBitmap.getHeight();

                                        int max = Math.max(w, h);
                                        int min = Math.min(w, h);

                                        float wScale, hScale;

                                        // The long side is compared with mCosmeticH and the short
                                        // side with mCosmeticW. Taking the larger ratio makes the
                                        // result fit both. For example, 960x1280 against W 480, H
                                        // 640 gives a scale of 2 and a size of 480x640.
                                        wScale = max / watermarkRenderer.mCosmeticH;
                                        hScale = min / watermarkRenderer.mCosmeticW;

                                        float scale = Math.max(wScale, hScale);
                                        int scaleWidth = (int) (toBeSendBitmap.getWidth() / scale);
                                        int scaleHeight = (int) (toBeSendBitmap.getHeight() / scale);
                                        FileLogger.debug(TAG3,"MSG_FACE_ANALYSIS, scale = " + scale + ", tempToBeResizedBmp width = "
                                                + toBeSendBitmap.getWidth() + ", tempToBeResizedBmp height = " + toBeSendBitmap.getHeight() +
                                                ", scale width = " + scaleWidth + ", scale height = " + scaleHeight);

                                        // Ratio of the viewport width to the short side of the
                                        // scaled bitmap. For example, a viewport of 720 and a
                                        // short side of 480 give 1.5.
                                        facePicScale = (float) WatermarkShow.getInstance().mViewportW / (scaleWidth < scaleHeight ? scaleWidth : scaleHeight);
                                        FileLogger.debug(TAG3,"MSG_FACE_ANALYSIS, facePicScale = " + facePicScale);

                                        // When the scale is exactly 1, the extra scale-and-crop is
                                        // skipped.
                                        if (scale != 1) {
                                            toBeSendBitmap =
                                                    PhotoBitmapUtil.scaleAndCropTo(toBeSendBitmap, scaleWidth, scaleHeight);
                                        }

                                        cachedBitmap =
                                                PhotoBitmapUtil.rotateBitmapDegrees(toBeSendBitmap, degree);
                                        // uiVisible is consumed here, so face analysis starts at
                                        // most once each time the flag is set.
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
                        // The decoded original is recycled only after the preview and
                        // face-analysis bitmaps have been made from it.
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

            WatermarkDataManager.getInstance().refreshWatermarks();
            watermarkRenderer.setRedrawNeeded(false);
            // The renderer gets the raw device orientation, plus the index combined with the extra
            // rotation reduced mod 180. For example, index 90 with addDegree 0 gives 90, and index
            // 90 with addDegree 90 gives 0.
            watermarkRenderer.mShotOrientation = orientation;
            watermarkRenderer.mShotOrientate = (currentWatermarkIndex + addDegree) % 180;
            DataManager.getInstance().requestRefresh();
            FileLogger.debug(TAG3,"changeToPreviewState(), [10], time cost = " + DateUtils.calcTimeCost(t));
            t = System.currentTimeMillis();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            isChangingToPreview = false;

            // 展示GUIDE
            if (PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_imagefilter)) {
                showImageFilterGuide();
            }

            ((PhotoModule) cameraModule).getPictureCondition().open();
            ((PhotoModule) cameraModule).setJobCancelled(false);

            FileLogger.debug(TAG3,"changeToPreviewState(), [7], totalTakePhotoTime = " + (System.currentTimeMillis() - TimeCostRecorder.getInstance().getStartTime("total_photo_time")));
            TimeCostRecorder.getInstance().end("pic_show_time");

            TimeCostRecorder.getInstance().end("total_photo_time");
        }

    }

    /**
     * Releases the preview bitmaps.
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
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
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
            // Existing children are removed first, so repeated calls do not stack several album
            // buttons.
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
                    // The album button has no handler of its own. It reuses rotateImageView2's
                    // click.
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
        TimeCostRecorder.getInstance().end("switch_view_time");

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
        if (cancelButton != null) {
            cancelButton.setVisibility(View.INVISIBLE);
        }
        // 预览框消失
        previewImage.setImageDrawable(new ColorDrawable(this.getResources().getColor(android.R.color.white)));
        // 遮罩消失
        if (coverView != null) {
            coverView.setVisibility(View.INVISIBLE);
        }
        showCameraControls();
        bottomLayout2.setVisibility(View.GONE);
        // The back button is shown again only when the camera was opened from another app.
        if (backButton != null && galleryApp.isLoadFromThirdApp()) {
            backButton.setVisibility(View.VISIBLE);
        }
        retakeButton.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
        bottomRotateView.setVisibility(View.GONE);
        onPreviewStopped();
        unhighlightToggle();
    }
}
