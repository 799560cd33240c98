package com.android.camera;
import android.app.ProgressDialog;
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

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.tencent.bitmaputil.Logger;
import com.tencent.camera2.CameraFeatureManager;
import com.tencent.exif.EXIFUtil;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.qqface.QQFaceNode;

public class CameraActivity extends ActivityBase
        implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {

    public static final int REQUEST_CODE_80013 = 80013;
    public static final int REQUEST_CODE_80014 = 80014;
    public static final int MSG_SHOW_PROGRESS_DIALOG = 101;
    public static final int MSG_FACE_ANALYSIS = 102;
    public static final int MSG_DISMISS_PROGRESS_DIALOG = 103;
    public static final int RESULT_CODE_OK = 0;
    public static final int RESULT_CODE_CANCELED = 1;
    public static final int STATE_PREVIEW = 1;
    public static final int STATE_REVIEW = 2;

    private static final String TAG;

    // 上次照片的横竖标记（-1 或 1），变化时清空水印缓存
    private static int defaultWaterMarkId;

    CameraModule cameraModule;
    private GalleryAppImpl galleryApp;
    private boolean isDownStrategy;
    private volatile boolean forceZeroRotate;
    private int cameraStatus;
    private Context context;

    protected RotateImageView leftButton;
    protected RotateImageView mSettingButton;
    protected RelativeLayout feedbackLayout;
    protected LinearLayout bottomBar;
    protected RelativeLayout cosmeticPart;
    protected ShutterButton shutterButton;
    protected RotateImageView doneButton;
    protected RotateImageView albumButton;
    protected RotateImageView cancelButton;
    protected RotateImageView filterButton;
    protected RelativeLayout topBar;
    protected ViewGroup albumContainer;
    protected ViewGroup bottomContainer;
    private ProgressDialog progressDialog;

    // 解码后图片的尺寸，格式为 宽*高
    private String pendingTag = "";

    // 经过缩放和旋转后显示在预览界面上的图片
    private Bitmap displayBitmap = null;
    private Bitmap previewBitmap = null;
    private Bitmap faceBitmap = null;
    private boolean isReviewing = false;
    private boolean isFirstPreview = true;
    private int previewMode = 0;
    private float facePicScale = 1.0f;
    private View bottomView = null;
    private ImageView previewImage = null;
    private RotateImageView cameraSwitchView = null;
    public int orientation = 0;
    public int displayRotation2 = 0;

    boolean previewVisible = false;

    volatile boolean isTakingPicture = false;
    protected boolean needFaceAnalysis = true;

    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is nulled after dismissal, so later broadcasts do nothing until a new one
            // is shown.
            if (com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context)
                    && networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
                networkDialog = null;
            }
        }
    }

    public void showProgressDialog() {
        // Posted to the UI thread so it can be called from the job thread. One dialog instance is
        // reused, and one already showing is dismissed and shown again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(CameraActivity.this);
                    progressDialog.setMessage("\u7f07\ufffd\u7039\u901b\u8151");
                }
                progressDialog.show();
            }
        });
    }

    public void dismissProgressDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Switches to review of the captured photo. It decodes the bytes held by WatermarkDataManager,
     * scales and rotates them for display, queues face analysis, and publishes shot orientation to
     * the watermark.
     */
    public void changeToPreviewState2() {
        long t = System.currentTimeMillis();

        // 防止重复进入
        if (!isTakingPicture) {
            isTakingPicture = true;
        } else {
            return;
        }
        applyRotation(1);

        setupCaptureView();
        showTopView();
        FileLogger.debug(TAG, "[changeToPreviewState] [1], time cost = " + DateUtils.calcTimeCost(t));

        t = System.currentTimeMillis();

        //关闭人脸检测
        if (cameraModule != null) {
            cameraModule.toggleFaceDetector(false);
            ((PhotoModule) cameraModule).showFaceNodes((QQFaceNode[]) null);
        }

        WatermarkDataObserver.getInstance().onCameraChangeToPreview2();
        FileLogger.debug(TAG, "[changeToPreviewState] [2], time cost = " + DateUtils.calcTimeCost(t));

        t = System.currentTimeMillis();

        try {
            int angle = 0;
            if (!isDownStrategy) {// 根据前后摄像头获取照片需要旋转的角度
                if (((PhotoModule) cameraModule).isFrontCamera()) {
                    angle = GlobalConfig.getCaptureFrontPhotoRotate();
                    FileLogger.debug(TAG, "[changeToPreviewState] FrontCamera ROTATE Degree = " + angle);
                } else {
                    angle = GlobalConfig.getCaptureBackPhotoRotate();
                    FileLogger.debug(TAG, "[changeToPreviewState] BackCamera ROTATE Degree = " + angle);
                }
            }
            FileLogger.debug(TAG, "[changeToPreviewState] [3], time cost = " + DateUtils.calcTimeCost(t));

            t = System.currentTimeMillis();
            // This flag overrides both the per-camera angle and the down strategy. It is volatile,
            // so a write from another thread is seen here.
            if (forceZeroRotate) {
                angle = 0;
            }


            // With no captured bytes, decoding is skipped and displayRotation2 keeps its previous
            // value for the orientation update below.
            if (WatermarkDataManager.getInstance().imageData != null && WatermarkDataManager.getInstance().imageData.length > 0) {

                FileLogger.debug(TAG, "[changeToPreviewState] [4], time cost = " + DateUtils.calcTimeCost(t));
                t = System.currentTimeMillis();

                // Rotation must be read from the JPEG bytes before they are dropped below.
                int rotation = EXIFUtil.getRotation(WatermarkDataManager.getInstance().imageData);
                FileLogger.debug(TAG, "[changeToPreviewState] [5], time cost = " + DateUtils.calcTimeCost(t));

                t = System.currentTimeMillis();
                int idx = 0;
                // 解码拍到的照片
                Bitmap tempToBeResizedBmp = PhotoBitmapUtil.decodeBitmap(WatermarkDataManager.getInstance().imageData,
                        WatermarkShow.getInstance().mCameraW, idx, CameraFeatureManager.getInstance().getDecodeConfig());

                pendingTag = tempToBeResizedBmp.getWidth() + "*" + tempToBeResizedBmp.getHeight();
                FileLogger.debug(TAG, "[changeToPreviewState] [6], time cost = " + DateUtils.calcTimeCost(t));

                t = System.currentTimeMillis();
                // Drops the captured bytes once decoded, so they can be collected before the
                // resized copies are allocated.
                WatermarkDataManager.getInstance().imageData = null;

                // Starts from the device orientation; the branches below may overwrite it.
                displayRotation2 = orientation;

                if (tempToBeResizedBmp != null) {
                    try {
                        // The combined turn is device orientation plus EXIF rotation, reduced to
                        // 0..359 only when both are non-negative. For example, 270 + 180 = 450
                        // gives 90.
                        int m0 = (displayRotation2 + rotation) % 360;
                        float cw = WatermarkShow.getInstance().mCameraW;
                        float ch = WatermarkShow.getInstance().mCameraH;
                        float bmp_w = tempToBeResizedBmp.getWidth();
                        float bmp_h = tempToBeResizedBmp.getHeight();
                        FileLogger.debug(TAG, "[changeToPreviewState] mO = " + m0 + ", camera w = " + cw + ", camera h = " + ch + ", bmp_w = " + bmp_w
                                + ", bmp_h = " + bmp_h);

                        // The tag is -1 for a landscape bitmap and 1 for portrait or square. When
                        // m0 is 90 or 270 the bitmap's axes are swapped on screen, so the test
                        // flips. For example, 4000x3000 gives -1 at m0 0 but 1 at m0 90.
                        int pre_tag = bmp_w > bmp_h ? -1 : 1;

                        if (m0 != 0 && m0 != 180) {
                            pre_tag = bmp_h > bmp_w ? -1 : 1;
                        }

                        // 照片横竖方向变化时清空水印缓存
                        if (defaultWaterMarkId == 0) {
                            defaultWaterMarkId = pre_tag;
                        }
                        if (defaultWaterMarkId != pre_tag) {
                            defaultWaterMarkId = pre_tag;
                            MemoryCacheManager.getInstance().getWatermarkCache().clear();

                        }

                        FileLogger.debug(TAG,
                                "[changeToPreviewState] [7], time cost = " + DateUtils.calcTimeCost(t));

                        t = System.currentTimeMillis();

                        Bitmap resetSizeBmp;
                        if (m0 != 0) {
                            // For 180 the target keeps the camera width and height; for 90 or 270
                            // they are swapped. For example, camera 1080x1920 at m0 90 gives new_w
                            // 1920, new_h 1080.
                            int new_w, new_h;
                            if (m0 == 0 || m0 == 180) {
                                new_w = (int) cw;
                                new_h = (int) ch;
                            } else {
                                new_h = (int) cw;
                                new_w = (int) ch;
                            }

                            // vertical
                            if (bmp_w < bmp_h) {
                                FileLogger.debug(TAG, "changeToPreviewState(), m0 is none-zero, bmp_w < bmp_h");
                                // A portrait bitmap shown at 90 is treated as already upright, so
                                // 90 drops to 0 and any other value is kept. The resize below
                                // swaps the targets back, so m0 90 resizes to cw by ch.
                                displayRotation2 = displayRotation2 == 90 ? 0 : displayRotation2;
                                resetSizeBmp = PhotoBitmapUtil.resizeBitmap(tempToBeResizedBmp, new_h, new_w);
                                if (resetSizeBmp != null && !isDownStrategy) {
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(angle);
                                    displayBitmap = PhotoBitmapUtil.createBitmap(resetSizeBmp, 0, 0, resetSizeBmp.getWidth(),
                                            resetSizeBmp.getHeight(), matrix);
                                } else {
                                    displayBitmap = resetSizeBmp;
                                }
                                previewImage.setImageBitmap(displayBitmap);
                                updatePreviewRotation();
                            } else { // horizontal
                                FileLogger.debug(TAG, "changeToPreviewState(), m0 is none-zero, bmp_w >= bmp_h");
                                resetSizeBmp = PhotoBitmapUtil.resizeBitmap(tempToBeResizedBmp, new_w, new_h);
                                if (resetSizeBmp != null) {
                                    Matrix mx = new Matrix();
                                    // A landscape bitmap always gets an extra quarter turn. Down
                                    // strategy uses 90 alone; otherwise the per-camera angle is
                                    // added, e.g. 270 + 90 = 360.
                                    mx.setRotate(isDownStrategy ? 90.0f : angle + 90);
                                    displayBitmap = PhotoBitmapUtil.createBitmap(resetSizeBmp, 0, 0, resetSizeBmp.getWidth(),
                                            resetSizeBmp.getHeight(), mx);
                                }
                                previewImage.setImageBitmap(displayBitmap);
                            }
                        } else {
                            if (bmp_w > bmp_h) {
                                FileLogger.debug(TAG, "changeToPreviewState(), m0 is zero, bmp_w > bmp_h");
                                resetSizeBmp = PhotoBitmapUtil.resizeBitmap(tempToBeResizedBmp, (int) ch, (int) cw);
                                if (resetSizeBmp == null) {
                                    displayBitmap = null;
                                } else {
                                    // Gives 90 for angle 0 or 180 and 0 for angle 90 or 270. For
                                    // example, (270 + 90) % 180 = 0.
                                    displayRotation2 = (angle + 90) % 180;

                                    // Angles up to 90 turn the bitmap by 90 and larger ones by
                                    // 270, so 180 and 270 both use 270.
                                    int rotateDegree2 = angle <= 90 ? 90 : 270;
                                    FileLogger.debug(TAG, "changeToPreviewState(), addDegree:" + angle
                                            + " mShotOrientation:" + displayRotation2 + " rotateDegree:" + rotateDegree2 + " mIsDownStrategy:" + isDownStrategy);
                                    Matrix mx = new Matrix();
                                    if (isDownStrategy) {
                                        mx.setRotate(90);
                                    } else {
                                        mx.setRotate(rotateDegree2);
                                    }
                                    displayBitmap = PhotoBitmapUtil.createBitmap(resetSizeBmp, 0, 0, resetSizeBmp.getWidth(),
                                            resetSizeBmp.getHeight(), mx);
                                    previewImage.setImageBitmap(displayBitmap);
                                    updatePreviewRotation();
                                }
                            } else {
                                FileLogger.debug(TAG, "changeToPreviewState(), m0 is zero, bmp_w <= bmp_h");
                                resetSizeBmp = PhotoBitmapUtil.resizeBitmap(tempToBeResizedBmp, (int) cw, (int) ch);

                                if (resetSizeBmp != null && !isDownStrategy) {
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(angle);
                                    displayBitmap = PhotoBitmapUtil.createBitmap(resetSizeBmp, 0, 0, resetSizeBmp.getWidth(),
                                            resetSizeBmp.getHeight(), matrix);
                                } else {
                                    displayBitmap = resetSizeBmp;
                                }
                                previewImage.setImageBitmap(displayBitmap);

                            }
                        }


                        FileLogger.debug(TAG, "changeToPreviewState(), resize before: w = " + tempToBeResizedBmp.getWidth() + ", h = " + tempToBeResizedBmp.getHeight() + ", after: w = " + resetSizeBmp.getWidth()
                                + ", h = " + resetSizeBmp.getHeight());
                        FileLogger.debug(TAG,
                                "changeToPreviewState(), [8], time cost = " + DateUtils.calcTimeCost(t));

                        t = System.currentTimeMillis();

                        // The job receives the resized bitmap and the angle as finals. It runs
                        // later on the module's job queue, after this method has gone on to
                        // recycle the decoded bitmap.
                        final Bitmap finalBitmap = resetSizeBmp;
                        final int rotateCopy = angle;
                        // 在后台缩放并旋转图片后做人脸分析
                        Runnable cmd = new Runnable() {

                            @Override
                            public void run() {
                                Bitmap bmp;
                                if (!TextUtils.isEmpty(Build.MODEL)) {
                                    bmp = finalBitmap;
                                } else {
                                    bmp = finalBitmap;
                                }
                                if (bmp != null && !bmp.isRecycled() && cameraModule != null) {

                                    // Not reduced modulo 360. For example, angle 270 plus EXIF 90
                                    // gives 360.
                                    int faceRotation = rotateCopy + rotation;
                                    int new_w = bmp.getWidth();
                                    int new_h = bmp.getHeight();

                                    int bmp_s = Math.max(new_w, new_h);
                                    int side_s = Math.min(new_w, new_h);

                                    // The larger of the two ratios is taken so that dividing by it
                                    // fits both the long and the short side inside the cosmetic
                                    // area. For example, 1920x1080 against a 960x720 area gives
                                    // max(2.0, 1.5) = 2.0, so the result is 960x540.
                                    float scale = Math.max((float) (bmp_s / WatermarkShow.getInstance().mCosmeticH),
                                            (float) (side_s / WatermarkShow.getInstance().mCosmeticW));

                                    new_w = (int) (bmp.getWidth() / scale);
                                    new_h = (int) (bmp.getHeight() / scale);
                                    FileLogger.debug(TAG, "MSG_FACE_ANALYSIS, scale = " + scale + ", tempToBeResizedBmp width = " + bmp.getWidth() + ", tempToBeResizedBmp height = "
                                            + bmp.getHeight() + ", scale width = " + new_w + ", scale height = " + new_h);
                                    // Computed from the scaled size before the resize, so it maps
                                    // face coordinates back to the viewport width. For example,
                                    // viewport 1080 over a short side of 540 gives 2.0.
                                    facePicScale = (float) WatermarkShow.getInstance().mViewportW / (new_w < new_h ? new_w : new_h);
                                    FileLogger.debug(TAG, "MSG_FACE_ANALYSIS, facePicScale = " + facePicScale);

                                    // The resize is skipped only when the scale is exactly 1.
                                    if (scale != 1.0f) {
                                        bmp = PhotoBitmapUtil.resizeBitmap(bmp, new_w, new_h);
                                    }
                                    faceBitmap = PhotoBitmapUtil.rotateBitmap(bmp, faceRotation);
                                    // After one analysis the flag is cleared, so later jobs skip
                                    // faceAnalysis until something sets it back to true.
                                    if (needFaceAnalysis) {
                                        cameraModule.faceAnalysis(faceBitmap, facePicScale);
                                        needFaceAnalysis = false;
                                    }
                                }

                            }

                        };
                        ((PhotoModule) cameraModule).postJob(cmd);

                        FileLogger.debug(TAG,
                                "changeToPreviewState(), [9], time cost = " + DateUtils.calcTimeCost(t));

                        t = System.currentTimeMillis();

                        tempToBeResizedBmp.recycle();
                        MemoryCacheManager.getInstance().forceGc();
                    } catch (OutOfMemoryError e) {
                        Logger.error(TAG, "changeToPreviewState(), oom exception ", e);
                    }
                }
            }

            WatermarkDataManager.getInstance().resetImage();

            // Unlocking and storing orientation must come before requestRefresh so the refresh
            // sees the new values.
            WatermarkShow.getInstance().setUnlock(false);
            WatermarkShow.getInstance().mShotOrientation = orientation;
            // With both terms multiples of 90 this yields 0 or 90. For example, displayRotation2
            // 90 plus angle 90 gives 0.
            WatermarkShow.getInstance().mShotOrientate = (displayRotation2 + angle) % 180;
            WatermarkShow.getInstance().setPreviewOrientation((displayRotation2 + angle) % 180);
            DataManager.getInstance().requestRefresh();

            FileLogger.debug(TAG, "changeToPreviewState(), [10], time cost = " + DateUtils.calcTimeCost(t));

            t = System.currentTimeMillis();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The duplicate-call return happens before the try, so only a call that got past that
            // guard reaches this block. Here the flag is cleared and the picture condition
            // reopened even if decoding threw, so the next shot is not blocked.
            isTakingPicture = false;

            if (PreferenceUtil.getDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_imagefilter)) {
                positionImageFilterGuide();
            }

            ((PhotoModule) cameraModule).getPictureCondition().open();
            ((PhotoModule) cameraModule).setJobCancelled(false);

            // Total time is measured from the "total_photo_time" mark, which is then closed along
            // with "pic_show_time".
            FileLogger.debug(TAG, "changeToPreviewState(), [7], totalTakePhotoTime = " + (System.currentTimeMillis() - TimeCostRecorder.getInstance().getMarkTime("total_photo_time")));
            TimeCostRecorder.getInstance().markEnd("pic_show_time");
            TimeCostRecorder.getInstance().markEnd("total_photo_time");
        }
    }

    private void releaseBitmaps() {
        Log.e("PreviewPhotoActivity", "releaseData in");
        // Detaches the bitmap from the view before recycling, so the view never draws a recycled
        // bitmap.
        if (previewImage != null) {
            previewImage.setImageBitmap(null);
        }

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        // Each field is nulled even when already recycled, so a second call is harmless.
        previewBitmap = null;

        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            displayBitmap.recycle();
        }

        displayBitmap = null;

        if (faceBitmap != null && !faceBitmap.isRecycled()) {
            faceBitmap.recycle();
        }
        faceBitmap = null;

        MemoryCacheManager.getInstance().forceGc();
    }

    public void showTopView() {
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }
    }


    public void setupCaptureView() {

        if (bottomView != null) {
            bottomView.setVisibility(View.INVISIBLE);
        }
        if (shutterButton != null) {
            shutterButton.setVisibility(View.INVISIBLE);
        }

        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        //点击拍照或选择照片后，隐藏相册按钮
        if (albumButton != null) {
            albumButton.setVisibility(View.INVISIBLE);
        }

        if (doneButton != null) {
            doneButton.setVisibility(View.VISIBLE);
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        //显示美颜面板
        if (cosmeticPart != null) {
            cosmeticPart.setVisibility(View.VISIBLE);
            // Beauty level is reset to none each time review opens.
            setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeNone);
            if (feedbackLayout != null && feedbackLayout.getVisibility() == View.VISIBLE) {
                feedbackLayout.setVisibility(View.GONE);
            }
        }
        if (mSettingButton != null) {
            mSettingButton.setVisibility(View.GONE);
        }

        if (!galleryApp.isLoadFromThirdApp() && filterButton != null) {
        }
        if (isDownStrategy) {
            // The container is emptied before adding the return button, so repeated calls never
            // stack buttons.
            albumContainer.removeAllViews();
            RotateImageView returnBtn = new RotateImageView(this);
            returnBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            returnBtn.setImageResource(com.tencent.mojime.R.drawable.top_album);
            albumContainer.addView(returnBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            returnBtn.setPadding(0, 0, 30, 0);
            returnBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Forwards to the album button, which is hidden at this point but still
                    // handles performClick.
                    albumButton.performClick();
                }
            });
            topBar.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            albumContainer.setVisibility(View.VISIBLE);
            cameraSwitchView.setVisibility(View.GONE);
            cosmeticPart.setVisibility(View.VISIBLE);
            if (mSettingButton != null) {
                mSettingButton.setVisibility(View.GONE);
            }
            filterButton.setVisibility(View.GONE);
        } else {
            hideBottomControls();
        }


        TimeCostRecorder.getInstance().markEnd("switch_view_time");
    }

    /**
     * 重置回拍照状态
     */
    private void resetToShotState() {

        if (shutterButton != null) {
            shutterButton.setVisibility(View.VISIBLE);
        }
        if (leftButton != null) {
            leftButton.setVisibility(View.VISIBLE);
        }
        if (albumButton != null) {
            albumButton.setVisibility(View.VISIBLE);
        }
        if (doneButton != null) {
            doneButton.setVisibility(View.INVISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.INVISIBLE);
        }
        // A white drawable replaces the photo instead of null, so the preview area stays filled.
        previewImage.setImageDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        if (bottomView != null) {
            bottomView.setVisibility(View.INVISIBLE);
        }
        albumContainer.setVisibility(View.VISIBLE);
        cosmeticPart.setVisibility(View.GONE);
        // The setting button is shown again only when loaded from a third-party app.
        if (mSettingButton != null && galleryApp.isLoadFromThirdApp()) {
            mSettingButton.setVisibility(View.VISIBLE);
        }
        filterButton.setVisibility(View.GONE);
        cameraSwitchView.setVisibility(View.VISIBLE);

    }

}
