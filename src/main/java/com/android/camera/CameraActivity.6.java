package com.android.camera;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera_sdk.CameraDeviceManager;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.bitmaputil.Logger;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.mojime.R;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.mmreport.MMReportManager;

public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {

    private static final String TAG;

    public static final int CAMERA_STATE_2 = 2;

    public static int cameraMode;
    public static int mode;

    public static final int CODE_102 = 102;

    private RelativeLayout topBar;
    private ShutterButton shutterButton;
    private View controlView;
    private RotateImageView cameraSwitch;
    private RotateImageView mSettingButton;
    private WaterMarkBtnSwitch waterMarkSwitch;
    private RotateImageView leftButton;
    private RotateImageView rotateButton;
    private ViewGroup bottomContainer;
    private ViewGroup albumContainer;
    private LinearLayout bottomBar;

    private boolean isDownStrategy = false;
    private CameraFlashModeSelectionView flashModeView;

    private Bitmap faceBitmap = null;      // 美颜的原始数据
    private boolean firstRun = false;

    // 标志位
    private boolean isResumed;
    private int cameraStatus;
    /**
     * Marked volatile so that a write from another thread is seen by updatePreviewRotation.
     */
    private volatile boolean skipPhotoRotation;
    private boolean skipTipRefresh = false;
    private boolean cameraSwitchEnabled = true;
    private boolean resumedFlag = true;
    private boolean layoutDirty = false;
    private boolean layoutApplied = false;
    private volatile boolean keepLocationOnPause = false;

    public static final int ERROR_CODE_80009 = 80009;
    public static final int ERROR_CODE_80004 = 80004;
    public static final int ERROR_CODE_80006 = 80006;
    public static final int ERROR_CODE_80008 = 80008;
    public static final int ERROR_CODE_80010 = 80010;
    public static final int ERROR_CODE_80011 = 80011;

    // 成员变量
    CameraModule cameraModule;
    private OrientationListener orientationListener;
    private IntentFilter intentFilter;
    private NetworkReceiver networkReceiver;
    private long createTimeMillis;
    private String lastPath;
    private int pendingAction = 0;
    private float facePicScale = 1.0f;

    private String currentSceneTag = null;

    private View bottomView = null;

    private LinearLayout centerPanel = null;

    private RotateImageView cameraSwitchView = null;
    private Context context;
    private View bottomBar2 = null;

    private static final int PREVIEW_MESSAGE_CODE = 1005;

    private int faceCosmeticLevel = 0;

    private FrameLayout previewFrame;

    /**
     * Expected to hold 0, 90, 180 or 270, the only values updateTopBarLayout handles.
     */
    public int orientation = 0;

    /**
     * 横竖屏影响的处理
     */
    private void applyOrientation(int newOrientate) {
        FileLogger.debug(TAG, "[onOrientationChanged] old = " + orientation + ", new = " + newOrientate);
        // orientation must be stored before the calls below, because the flash icon, the top bar
        // switch and the preview rotation all read it.
        orientation = newOrientate;
        flashModeView.updateCameraFlashIcon();

        FileLogger.debug(TAG, "[onOrientationChanged] topSpaceHeight = " + mode);
        // Only a mode of zero or less refreshes the top bar; a positive mode leaves its layout
        // untouched.
        if (mode <= 0) {
            // 刷新顶栏布局
            updateTopBarLayout();
        }

        // 拍照预览处理
        updatePreviewRotation();

    }

    public int displayRotation2 = 0;

    /**
     * 预览框的旋转
     */
    private void updatePreviewRotation() {
        long startTime = System.currentTimeMillis();
        // Nothing is rotated or passed to WatermarkShow unless bottomView exists and is visible.
        if ((null != bottomView) && bottomView.getVisibility() == View.VISIBLE) {
            FileLogger.debug(TAG, "checkPreviewImageRotation(), [1], time cost = " + (System.currentTimeMillis() - startTime));
            long tm1 = System.currentTimeMillis();
            // The turn direction depends on whether displayRotation2 matches the current
            // orientation. For example, with displayRotation2 = 90 the preview turns +90 when
            // orientation is 90 and -90 when it is 0.
            if (displayRotation2 == orientation) {
                int device = displayRotation2 == 90 ? 90 : -90;
                rotatePreviewBitmap(device);
                FileLogger.debug(TAG, "checkPreviewImageRotation(), [2], time cost = " + (System.currentTimeMillis() - tm1));
                tm1 = System.currentTimeMillis();
            } else {
                int device = displayRotation2 == 90 ? -90 : 90;
                rotatePreviewBitmap(device);
                FileLogger.debug(TAG, "checkPreviewImageRotation(), [3], time cost = " + (System.currentTimeMillis() - tm1));
                tm1 = System.currentTimeMillis();
            }

            int photoRotate2 = 0;
            // With isDownStrategy set, the configured capture rotation is never read and stays 0.
            if (!isDownStrategy) {
                // 旋转的角度
                if (((PhotoModule) cameraModule).isFrontCamera()) {
                    photoRotate2 = GlobalConfig.getCaptureFrontPhotoRotate();
                    FileLogger.debug(TAG, "PREVIEW FrontCamera ROTATE Degree = " + photoRotate2);
                } else {
                    photoRotate2 = GlobalConfig.getCaptureBackPhotoRotate();
                    FileLogger.debug(TAG, "PREVIEW BackCamera ROTATE Degree = " + photoRotate2);
                }
            }
            FileLogger.debug(TAG, "checkPreviewImageRotation(), [4], time cost = " + (System.currentTimeMillis() - tm1));
            tm1 = System.currentTimeMillis();

            // When this flag is set, the configured rotation is always overridden with 0, even if
            // one was read above.
            if (skipPhotoRotation) {
                // 旋转角度置为0
                photoRotate2 = 0;
            }

            WatermarkShow.getInstance().mShotOrientation = orientation;
            // The sum is folded into the range 0 to 179, so only whether the shot is turned a
            // quarter turn is kept. For example, 90 + 90 gives 0 and 90 + 0 gives 90.
            WatermarkShow.getInstance().mShotOrientate = (photoRotate2 + displayRotation2) % 180;
            WatermarkShow.getInstance().getViewPager().getAdapter().notifyDataSetChanged();

            FileLogger.debug(TAG, "checkPreviewImageRotation(), [5], time cost = " + (System.currentTimeMillis() - tm1));

        }
    }

    /**
     * Rearranges the top bar, album and bottom containers, center panel and switch icon between
     * the landscape (90/270) and portrait (0/180) layouts.
     */
    private void updateTopBarLayout() {
        // The dimension is read before the null check. When topBar is null the method returns
        // without changing any view.
        int height = (int) getResources().getDimension(R.dimen.camera_top_bar_min_height);
        if (null == topBar) {
            return;
        }
        // Only 0, 90, 180 and 270 are handled. Any other value leaves every view as it was.
        switch (orientation) {
            case 90:
            case 270: {
                RelativeLayout.LayoutParams topBarParam = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                topBarParam.width = height;

                int tmpHeight = bottomBar2.getHeight();
                // A height of 0 means bottomBar2 has not been laid out yet. An unconstrained
                // measure then supplies its natural height, so the subtraction below uses a real
                // value.
                if (tmpHeight == 0) {
                    bottomBar2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    tmpHeight = bottomBar2.getMeasuredHeight();
                }

                AppLog.debug("layout_test", "### bottomBar = " + tmpHeight);

                // 去除底部高度
                topBarParam.height = pendingAction - tmpHeight;

                topBar.setLayoutParams(topBarParam);

                AppLog.debug("MI", "freshTopBar_90 -- H = " + topBarParam.height + "; W = " + topBarParam.width);

                RelativeLayout.LayoutParams fmParam = (RelativeLayout.LayoutParams) flashModeView.getCurrentFlash()
                        .getLayoutParams();
                // This reassigns the same params object. It has no new values, but setting it
                // makes the view request a new layout pass.
                flashModeView.getCurrentFlash().setLayoutParams(fmParam);
                // 设置背景
                flashModeView.updateFlashBg(90);

                if (cameraSwitchView.getDrawable() != null) {
                    int switchWidth = cameraSwitchView.getDrawable().getIntrinsicWidth();
                    int switchHeight = cameraSwitchView.getDrawable().getIntrinsicHeight();

                    LinearLayout.LayoutParams cameraSwitchViewParam = (LinearLayout.LayoutParams) cameraSwitchView
                            .getLayoutParams();
                    // Width and height are swapped on purpose for the landscape layout. CENTER
                    // keeps the drawable unscaled inside the swapped box, and the portrait branch
                    // puts the intrinsic sizes back.
                    cameraSwitchViewParam.height = switchWidth;
                    cameraSwitchViewParam.width = switchHeight;

                    cameraSwitchView.setScaleType(ImageView.ScaleType.CENTER);
                    cameraSwitchView.setLayoutParams(cameraSwitchViewParam);
                }

                RelativeLayout.LayoutParams albumParams = (RelativeLayout.LayoutParams) albumContainer.getLayoutParams();

                // Each addRule with 0 clears that rule. All four parent alignments are set on
                // every pass, so the rule left from the other orientation never stays active next
                // to the new one.
                albumParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                albumParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                albumParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                albumParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                ((LinearLayout) albumContainer).setOrientation(LinearLayout.VERTICAL);
                albumContainer.setLayoutParams(albumParams);
                // Removing before adding is required because a view already attached to
                // albumContainer cannot be added again. Adding at index 0 keeps flashModeView as
                // the first child in either orientation.
                albumContainer.removeView(flashModeView);
                albumContainer.addView(flashModeView, 0);

                RelativeLayout.LayoutParams bcBParams = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();

                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                ((LinearLayout) bottomContainer).setOrientation(LinearLayout.VERTICAL);
                bottomContainer.setLayoutParams(bcBParams);

                RelativeLayout.LayoutParams removeWaterMarkParam = (RelativeLayout.LayoutParams) centerPanel
                        .getLayoutParams();
                // In landscape the center panel stacks vertically between left_part and
                // right_part. The portrait branch clears these rules and places it horizontally
                // between them.
                removeWaterMarkParam.addRule(RelativeLayout.BELOW, R.id.left_part);
                removeWaterMarkParam.addRule(RelativeLayout.LEFT_OF, 0);
                removeWaterMarkParam.addRule(RelativeLayout.RIGHT_OF, 0);
                removeWaterMarkParam.addRule(RelativeLayout.ABOVE, R.id.right_part);
                centerPanel.setLayoutParams(removeWaterMarkParam);

                // mSettingButton is dereferenced unchecked, so it must be non-null whenever
                // leftButton is.
                if(null != leftButton){
                    leftButton.setBackgroundResource(R.drawable.top_btn_bg);
                    mSettingButton.setBackgroundResource(R.drawable.bottom_btn_bg);
                }

                break;
            }
            case 0:
            case 180: {
                RelativeLayout.LayoutParams topBarParam = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                topBarParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                topBarParam.height = height;
                topBarParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                topBar.setLayoutParams(topBarParam);

                RelativeLayout.LayoutParams removeWaterMarkParam = (RelativeLayout.LayoutParams) centerPanel
                        .getLayoutParams();
                removeWaterMarkParam.addRule(RelativeLayout.BELOW, 0);
                removeWaterMarkParam.addRule(RelativeLayout.LEFT_OF, R.id.right_part);
                removeWaterMarkParam.addRule(RelativeLayout.RIGHT_OF, R.id.left_part);
                removeWaterMarkParam.addRule(RelativeLayout.ABOVE, 0);
                centerPanel.setLayoutParams(removeWaterMarkParam);

                if (cameraSwitchView.getDrawable() != null) {
                    int width = cameraSwitchView.getDrawable().getIntrinsicWidth();
                    int height2 = cameraSwitchView.getDrawable().getIntrinsicHeight();

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cameraSwitchView.getLayoutParams();
                    lp.height = height2;
                    lp.width = width;
                    cameraSwitchView.setLayoutParams(lp);
                }

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flashModeView.getLayoutParams();
                flashModeView.setLayoutParams(lp);
                flashModeView.updateFlashBg(0);

                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) albumContainer.getLayoutParams();

                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                ((LinearLayout) albumContainer).setOrientation(LinearLayout.HORIZONTAL);
                albumContainer.setLayoutParams(layoutParams1);
                albumContainer.removeView(flashModeView);
                albumContainer.addView(flashModeView, 0);

                RelativeLayout.LayoutParams bcBParams = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();

                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                bcBParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                ((LinearLayout) bottomContainer).setOrientation(LinearLayout.HORIZONTAL);
                bottomContainer.setLayoutParams(bcBParams);

                if(null != leftButton){
                    leftButton.setBackgroundResource(R.drawable.left_btn_bg);
                    mSettingButton.setBackgroundResource(R.drawable.right_btn_bg);
                }
                break;
            }
        }
    }

    private void resumeModule(CameraModule module, boolean back) {
        // Clearing the pending flag before resuming the module lets camera selections through
        // again. The before and after hooks run in that order.
        cameraSwitchPending = false;

        module.onResumeBeforeSuper();
        module.onResumeAfterSuper();
    }

    public ShutterButton getShutterButton() {
        return shutterButton;
    }

    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The activity's own context is checked, not the receiver's. The dialog is closed only
            // once a connection exists and it is showing. Clearing the reference makes later
            // broadcasts skip it.
            if (com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context)
                    && CameraActivity.this.networkDialog != null
                    && CameraActivity.this.networkDialog.isShowing()) {
                CameraActivity.this.networkDialog.dismiss();
                CameraActivity.this.networkDialog = null;
            }
        }
    }

    @Override
    public void onCameraSelected(int which) {

        // A selection is recorded only when no switch is pending and the camera differs from
        // cameraStatus. Picking the current camera, or a second pick before the flag is cleared,
        // does nothing.
        if (!cameraSwitchPending) {
            if (which != cameraStatus) {
                cameraSwitchPending = true;
            }
        }
    }

    public View getPreviewRootView() {
        return previewFrame.getRootView();
    }

    @Override
    public void onShowSwitcherPopup() {
        cameraModule.onShowSwitcherPopup();
    }

    private void hideBottomControls() {
        albumContainer.setVisibility(View.INVISIBLE);
        cameraSwitchView.setVisibility(View.INVISIBLE);
    }

    private void showThumbnailButton() {
        if (rotateButton != null)
            rotateButton.setVisibility(View.VISIBLE);
    }

    private void hideThumbnailButton() {
        if (rotateButton != null)
            rotateButton.setVisibility(View.INVISIBLE);
    }

    private void showWaterMarkSwitch() {
        if (waterMarkSwitch != null)
            waterMarkSwitch.setVisibility(View.VISIBLE);
    }

    private void hideWaterMarkSwitch() {
        if (waterMarkSwitch != null)
            waterMarkSwitch.setVisibility(View.INVISIBLE);
    }

    /**
     * controlView keeps its space while invisible; the shutter, settings and bottom bar are GONE
     * and give up theirs.
     */
    public void hideCameraControls() {
        if (controlView != null)
            controlView.setVisibility(View.INVISIBLE);
        if (shutterButton != null)
            shutterButton.setVisibility(View.GONE);
        if (mSettingButton != null)
            mSettingButton.setVisibility(View.GONE);
        if (bottomBar != null)
            bottomBar.setVisibility(View.GONE);
    }

    public void setFaceMakeupDegree(QQFace.FaceMakeupDegree faceMakeupDegree) {
        getResources().getColor(R.color.setting_cosmetic_choosen_color_blue);
        getResources().getColor(R.color.setting_cosmetic_default_color_white);
        switch (faceMakeupDegree) {
            default:
                return;
        }
    }

    private void setFaceCosmeticLevel(int faceCosmeticLevel) {
        // Setting the same level again is a no-op. A new level is stored even when no module or
        // face bitmap is present to apply it to.
        if (this.faceCosmeticLevel != faceCosmeticLevel) {
            this.faceCosmeticLevel = faceCosmeticLevel;
            if (cameraModule != null && faceBitmap != null) {
                FileLogger.debug(TAG, "onStopTrackingTouch, facePicScale = " + facePicScale);
                cameraModule.faceCosmetic(faceBitmap, facePicScale, faceCosmeticLevel);
            }
        }
    }

    public void showCameraControls() {
        if (controlView != null)
            controlView.setVisibility(View.VISIBLE);
        if (shutterButton != null)
            shutterButton.setVisibility(View.VISIBLE);
        if (mSettingButton != null)
            mSettingButton.setVisibility(View.VISIBLE);
    }

    public void hideSwitcherAndFlash() {
        if (cameraSwitch != null)
            cameraSwitch.setVisibility(View.INVISIBLE);
        if (flashModeView != null)
            flashModeView.setVisibility(View.INVISIBLE);
    }

    public void noOp() {
    }

    public void showSwitcherAndFlash() {

        // The switcher appears only with more than one camera and switching enabled. The flash
        // view is shown regardless.
        if (CameraDeviceManager.getInstance().getNumberOfCameras() > 1 && cameraSwitchEnabled) {
            if (cameraSwitch != null)
                cameraSwitch.setVisibility(View.VISIBLE);
        }

        if (flashModeView != null)
            flashModeView.setVisibility(View.VISIBLE);
    }

    public boolean isCaptureEnabled(){
        return captureEnabled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The module is told about the new configuration only after the activity has handled it.
        super.onConfigurationChanged(newConfig);
        if (null != cameraModule) {
            cameraModule.onConfigurationChanged(newConfig);
        }
    }

    //------------------------- 生命周期 ----------------------------------/
    @Override
    public void onPause() {
        super.onPause();
        FileLogger.debug(TAG, "onPause(), begin");
        long tm1 = System.currentTimeMillis();

        restoreRinger();
        FileLogger.debug(TAG, "onPause(), [1], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        // This pairs with registerReceiver in onResume. Each pause must follow a resume that
        // registered networkReceiver.
        unregisterReceiver(networkReceiver);
        FileLogger.debug(TAG, "onPause(), [2], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        isResumed = false;
        Logger.flush();
        // Marking a switch as pending while paused makes onCameraSelected ignore selections until
        // onResume clears the flag.
        cameraSwitchPending = true;

        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (null != cameraModule) {
            cameraModule.onPauseBeforeSuper();
            cameraModule.onPauseAfterSuper();
        }
        FileLogger.debug(TAG, "onPause(), [3], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        WatermarkDataObserver.getInstance().pauseTimers();
        FileLogger.debug(TAG, "onPause(), [4], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        // When keepLocationOnPause is set, location updates keep running through the pause.
        // onResume calls checkLocListener either way.
        if (!keepLocationOnPause) {
            SosoMapLocation.getInstance().stopLocListener();
        }
        FileLogger.debug(TAG, "onPause(), [5], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        MMReportManager.getInstance().upload();
        FileLogger.debug(TAG, "onPause(), [6], time cost = " + DateUtils.calcTimeCost(tm1));
        tm1 = System.currentTimeMillis();

        DataReport.getInstance().save();
        FileLogger.debug(TAG, "onPause(), [7], time cost = " + DateUtils.calcTimeCost(tm1));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {

        FileLogger.info(TAG, "[onResume] + Begin");

        markAppActivated();

        super.onResume();

        // 注册网络变化监听
        long tm1 = System.currentTimeMillis();
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
        }

        // The receiver is registered on every resume and unregistered in onPause, so registrations
        // never pile up.
        this.registerReceiver(networkReceiver, intentFilter);
        FileLogger.debug(TAG, "[onResume] time cost 1 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        // 是否静音
        silenceRingerIfNeeded();
        FileLogger.debug(TAG, "[onResume] time cost 2 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        isResumed = true;
        // Activity Resume时旋转Camera
        if (cameraMode != 1 && null != cameraModule) {
            int photoRotate2 = 0;
            if (((PhotoModule) cameraModule).isFrontCamera()) {
                photoRotate2 = GlobalConfig.getFrontCameraRotate();
                FileLogger.debug(TAG, "[onResume] FrontCamera ROTATE Degree = " + photoRotate2);
            } else {
                photoRotate2 = GlobalConfig.getBackCameraRotate();
                FileLogger.debug(TAG, "[onResume] BackCamera ROTATE Degree = " + photoRotate2);
            }
            cameraModule.rotateCamera(photoRotate2);
        }
        FileLogger.debug(TAG, "[onResume] time cost 3 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();


        // Exceptions from the module's resume hooks are caught and printed, so the rest of
        // onResume still runs.
        resumedFlag = true;
        try {
            // This clears the pending flag set in onPause, so camera selections are accepted
            // again.
            cameraSwitchPending = false;

            if (orientationListener != null) {
                orientationListener.enable();
            }
            if (null != cameraModule) {
                cameraModule.onResumeBeforeSuper();
                cameraModule.onResumeAfterSuper();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        FileLogger.debug(TAG, "[onResume] time cost 4 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        SosoMapLocation.getInstance().checkLocListener();
        FileLogger.debug(TAG, "[onResume] time cost 5 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        // In cameraMode 1 the album and switch views are hidden unless isDownStrategy is set.
        if (1 == cameraMode) {
            if (!isDownStrategy)
                hideBottomControls();
        }
        FileLogger.debug(TAG, "[onResume] time cost 6 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        // skipTipRefresh suppresses the tip refresh for one resume only; it is reset to false just
        // below.
        if (!skipTipRefresh) {
            refreshTipState(false);
        }
        FileLogger.debug(TAG, "[onResume] time cost 7 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        skipTipRefresh = false;

        RelativeLayout datePanelView = (RelativeLayout) findViewById(R.id.waterframebase);
        WatermarkShow.getInstance().updateLayout(datePanelView);

        FileLogger.debug(TAG, "[onResume] time cost 8 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        if (!firstRun) {
            showNetworkDialog();
        }
        FileLogger.debug(TAG, "[onResume] time cost 9 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        FileLogger.debug(TAG, "[onResume] time cost 10= " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        StorageUtil.isSdcardCanTakePhoto(context);
        FileLogger.debug(TAG, "[onResume] time cost 11 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();


        FileLogger.debug(TAG, "[onResume] time cost 12 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        if (isPhotoModeActive()) {
            WatermarkDataObserver.getInstance().requestWatermarkSwitch();
        }
        FileLogger.debug(TAG, "[onResume] time cost 13 = " + (System.currentTimeMillis() - tm1));
        tm1 = System.currentTimeMillis();

        if(null != messageHandler){
            messageHandler.sendEmptyMessageDelayed(10023, 300L);
        }

        // tm1 was reset just above, so this figure covers only the last step. The full span since
        // onCreate is logged next.
        FileLogger.info(TAG, "[onResume] + End, Time cost = " + (System.currentTimeMillis() - tm1));
        FileLogger.info(TAG, "[onResume] from start onCreate to finish onResume, cost = "
                + (System.currentTimeMillis() - createTimeMillis));
    }

}
