package com.tencent.ibg.camera.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.android.camera.PhotoModule;
import com.android.camera.ShutterButton;
import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera_sdk.CameraDeviceManager;
import com.tencent.bitmaputil.Logger;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.camera2.CameraFeatureManager;
import com.tencent.ibg.camera.ui.widget.NavigationHorizontalScrollView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListAdapter;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.DensityUtil;
import com.tencent.mojime.R;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.ui.camera.GuideAnimator;
import com.tencent.zebra.ui.photoadjust.PhotoAdjustView;
import com.tencent.zebra.util.DialogUtils;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

/**
 * The camera screen with watermark overlays. It handles dialog cancellation and camera switch
 * events, and it lays out its views from the sizes held by watermarkRenderer.
 */
public class WatermarkCameraActivity extends BaseCameraActivity implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {
    public static final String WEIXIN = "weixin";
    public static final String PLATFORM_TYPE = "platform";
    private static final String TAG = WatermarkCameraActivity.class.getSimpleName();

    /**
     * captureMode is static, so its value is shared by every instance of this activity.
     */
    public static int captureMode;

    public WaterMarkListViewNineOld mWaterMarkListNine;

    int cameraOrientation;

    private WaterMarkListAdapter mWaterMarkAdapter;

    private RelativeLayout topBar;
    private ViewGroup flashContainer;
    private ViewGroup bottomContainer;

    private RotateImageView homeButton;
    private RotateImageView stickerDeleteButton;
    private RotateImageView backButton;

    private LinearLayout bottomLayout;
    private RelativeLayout bottomLayout2;

    private RotateImageView mCosmeticHeaderButton;
    private RotateImageView mCosmeticNoneButton;
    private RotateImageView mCosmeticWeakButton;
    private RotateImageView mCosmeticMediumButton;
    private RotateImageView mCosmeticStrongButton;

    private RotateImageView cancelButton;
    private RotateImageView bottomRotateView;
    private RotateImageView rotateImageView2;
    private WaterMarkBtnSwitch watermarkSwitch;
    private RotateImageView mMoreWatermarkButton;
    private ItemSelectHandler itemSelectHandler;

    private boolean isDownStrategy;
    /**
     * volatile makes a write from one thread visible to reads on other threads.
     */
    private volatile boolean captureBusy;

    private RelativeLayout guideLayout;
    private RelativeLayout captureLayout;
    private FrameLayout mMainContentPic;
    private RelativeLayout waterFrameBase;

    private WaterMarkListView mWaterMarkListView;

    private Bitmap previewBitmap = null;
    private Bitmap backupPhotoImage = null;

    private boolean isCameraReady = true;
    private boolean isGuideShown = false;

    private View coverView = null;
    private ImageView previewImage = null;

    PhotoAdjustView photoAdjustView = null;
    public Bitmap adjustedBitmap = null;
    private WatermarkShow watermarkRenderer = null;

    private int faceCosmeticLevel = 0;
    private int mTextSize = 26;

    public int orientation = 0;

    /**
     * Dismisses the network dialog only when a connection exists and the dialog is showing.
     * Clearing the field makes later checks treat the dialog as gone.
     */
    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // close the network prompt once a connection is back
            if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext)
                    && networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
                networkDialog = null;
            }
        }
    }

    /**
     * Sizes and places the preview, the picture area and the bars from the sizes measured by
     * watermarkRenderer, then wires the listeners. watermarkRenderer must be non-null before this
     * runs, because its fields are read whenever the views exist.
     */
    public void initViews() {

        long startTime = Logger.now();

        // This can only clear controlsEnabled. When the feature manager allows controls, the
        // earlier value is kept.
        if (!CameraFeatureManager.getInstance().isControlsEnabled()) {
            controlsEnabled = false;
        }
        controlView = findViewById(R.id.camera_shutter_switcher);

        shutterButton = ((ShutterButton) findViewById(R.id.shutter_button));

        if (shutterButton != null) {
            shutterButton.setVisibility(View.VISIBLE);
        }

        cancelButton = (RotateImageView) findViewById(R.id.done_button);
        if (cancelButton != null) {
            cancelButton.setVisibility(View.INVISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savePhoto();
                }
            });
        }

        rootFrame = (FrameLayout) findViewById(R.id.main_content);

        if (rootFrame != null) {
            // The cast requires main_content's parent to be a RelativeLayout. Otherwise this
            // throws a ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootFrame.getLayoutParams();
            params.width = watermarkRenderer.mViewportW;
            params.topMargin = watermarkRenderer.mTopSpaceHeight;
            params.leftMargin = watermarkRenderer.mLeftOffset;
            rootFrame.setLayoutParams(params);
        }
        mMainContentPic = (FrameLayout) findViewById(R.id.main_content_pic);
        photoAdjustView = (PhotoAdjustView) findViewById(R.id.photo_adjust_view);

        if (mMainContentPic != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMainContentPic.getLayoutParams();
            params.width = watermarkRenderer.mViewportW;
            params.topMargin = watermarkRenderer.mTopSpaceHeight;
            params.leftMargin = watermarkRenderer.mLeftOffset;
            // 3:4 picture area
            params.height = (int) (params.width * 1.33333) + 1;
            mMainContentPic.setLayoutParams(params);
        }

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

        bottomView = findViewById(R.id.camera_bottom_bar);
        RelativeLayout.LayoutParams params4bv = null;
        if (bottomView != null) {
            params4bv = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            params4bv.height = watermarkRenderer.mBottomBarHeight;
            bottomView.setLayoutParams(params4bv);
        }

        // Only one of the two lists is looked up. The other field stays null, and the branches
        // below pick a list by testing for non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWaterMarkListView = (WaterMarkListView) findViewById(R.id.watermark_rotatableListView);
        } else {
            mWaterMarkListNine = (WaterMarkListViewNineOld) findViewById(R.id.watermark_rotatableListViewNineOld);
        }

        if (mWaterMarkListView != null) {
            mWaterMarkListView.setSpacing(DensityUtil.dip2px(8f));
            mWaterMarkAdapter = new WaterMarkListAdapter(appContext);

            mWaterMarkListView.setAdapter(mWaterMarkAdapter);

            itemSelectHandler = new ItemSelectHandler();

            // The padding pushes the list content below the top space, so the anchor offset
            // shrinks by the same amount and the anchor stays 96dp from the list's top edge. At
            // density 2 with a top space of 100px, the offset is 192 - 100 = 92, and 92 + 100 =
            // 192 again.
            if (watermarkRenderer.mTopSpaceHeight != 0) {
                mWaterMarkListView.setPadding(0, watermarkRenderer.mTopSpaceHeight, 0, 0);
                mWaterMarkListView.setAnchorOffset(DensityUtil.dip2px(96f) - watermarkRenderer.mTopSpaceHeight);
            } else {
                mWaterMarkListView.setAnchorOffset(DensityUtil.dip2px(96f));
            }

            mWaterMarkListView.setOnItemSelectedListener(new WaterMarkListView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(WaterMarkListView parent, View view, int position, long id) {

                    // The handler reads the selected position from the view's tag, so the tag has
                    // to be set before OnClick.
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
                mWaterMarkListNine.setTopOffset(DensityUtil.dip2px(96f) - watermarkRenderer.mTopSpaceHeight);
            } else {
                mWaterMarkListNine.setTopOffset(DensityUtil.dip2px(96f));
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

        waterFrameBase = (RelativeLayout) findViewById(R.id.waterframebase);

        watermarkSwitch = (WaterMarkBtnSwitch) findViewById(R.id.wm_sel_btn);
        watermarkSwitch.setVisibility(View.VISIBLE);
        if (watermarkSwitch != null) {
            watermarkSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long start = System.currentTimeMillis();
                    DataReport.getInstance().report(ReportInfo.create(4, 7));
                    FileLogger.debug(TAG, "WMBtnSwitch->onClick(), [1], DataReport time cost = " + (System.currentTimeMillis() - start));

                    start = System.currentTimeMillis();
                    // The click was already reported above, so a report is sent even when there
                    // are no local types and nothing else happens.
                    if (DataManager.getInstance().getLocalWmTypes() == null) {
                        FileLogger.error(TAG, "WMBtnSwitch->onClick(), Local Types is Empty, do return");
                        return;
                    }
                    FileLogger.debug(TAG, "WMBtnSwitch->onClick(), [2], get local types data, time cost = " + (System.currentTimeMillis() - start));

                    showWatermarkGuideIfNeeded();

                    long start3 = System.currentTimeMillis();
                    controlView.bringToFront();
                    FileLogger.debug(TAG, "WMBtnSwitch->onClick(), [3], mShutterSwitcher bringToFront time cost = " + (System.currentTimeMillis() - start3));

                    unhighlightToggle();
                    if (mWaterMarkListView != null) {
                        int visibility = mWaterMarkListView.getVisibility();
                        // The index comes from the clicked view's tag string, so the switch button
                        // must carry a non-null tag. It is selected before the expand or collapse
                        // decision, so both paths show the same category.
                        mWaterMarkListView.selectIndex(LocalPreData.findCategoryIndex(v.getTag().toString()));
                        // mMoreWatermarkButton is only assigned after this listener is attached,
                        // but it is set by the time a click runs. Its selected state follows
                        // whether the list is expanded.
                        if (visibility == View.VISIBLE) {
                            mWaterMarkListView.collapse();
                            mMoreWatermarkButton.setSelected(false);
                        } else {
                            // The navigation bar is hidden while the list is open.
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
                    if (watermarkRenderer != null) {
                        watermarkRenderer.setCurrentSticker("");
                        watermarkRenderer.refreshStickers();
                    }
                }
            });
        }
        mMoreWatermarkButton = (RotateImageView) findViewById(R.id.btn_more_watermark);

        navigationView = (NavigationHorizontalScrollView) findViewById(R.id.watermark_scrollView);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
        // The navigation bar sits directly above the bottom bar. This relies on bottomView having
        // been found earlier, because params4bv is set only in that case.
        navParams.bottomMargin = params4bv.height;
        navigationView.setLayoutParams(navParams);
        navigationView.setSelectionListener(new NavigationHorizontalScrollView.ItemSelectionListener() {

            @Override
            public void onItemSelected(int index) {
                showProgress(index);
            }
        });

        rotateImageView2 = (RotateImageView) findViewById(R.id.icon);
        rotateImageView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guide is stopped only while its preference is still true in captureMode 1.
                // Clearing the preference means this runs at most once.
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

        topBar = (RelativeLayout) findViewById(R.id.top_bar_container);
        if (topBar != null) {
            topBar.setVisibility(View.INVISIBLE);
            // This block restyles rotateImageView, which is assigned in initSwitchAndHomeButtons,
            // so that call must stay above this one.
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
        bottomRotateView = (RotateImageView) findViewById(R.id.album);
        if (bottomRotateView != null) {
            bottomRotateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album opens only when cameraState is neither 3 nor 4 and storage allows
                    // taking a photo.
                    if (((PhotoModule) cameraModule).cameraState != 4
                            && ((PhotoModule) cameraModule).cameraState != 3
                            && StorageUtil.isSdcardCanTakePhoto(appContext)) {
                        onPreviewStarted();
                        // Disabling the button blocks repeated taps while the picker is opening.
                        bottomRotateView.setClickable(false);
                        // captureMode 3 maps to state 3, and every other mode maps to state 2.
                        if (captureMode == 3) {
                            setCurrentState(3);
                        } else {
                            setCurrentState(2);
                        }
                        saveAltitude2();
                        pickLocalPhoto(1004);
                    }
                }

            });
        }
        Logger.logElapsed("CameraActivity init", startTime);
    }

    private void initCosmeticViews() {
        // getDimension returns pixels as a float, and the cast drops the fraction, so 26.7 becomes
        // 26.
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

        // With the header hidden, the panel is toggled only by the level buttons.
        mCosmeticHeaderButton.setVisibility(View.GONE);
        mCosmeticNoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeNone);
                toggleCosmeticPanel();
                DataManager.getInstance().faceMakeupEnabled = false;
                previewImage.setImageBitmap(previewBitmap);
                // Face nodes are restored only when a nonzero level was active, so tapping None
                // again does no extra work. Disabling makeup and resetting the preview happen on
                // every tap.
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
     * Switches the level panel between VISIBLE and GONE. Any state other than VISIBLE, including
     * INVISIBLE, becomes VISIBLE.
     */
    private void toggleCosmeticPanel() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initSwitchAndHomeButtons() {
        rotateImageView = (RotateImageView) findViewById(R.id.switch_camera_button);
        if (rotateImageView != null) {
            if (watermarkRenderer.mTopSpaceHeight != 0) {
                rotateImageView.setImageResource(R.drawable.btn_evert_selector);
            }

            // The switch button starts hidden and is shown only with more than one camera and with
            // controls enabled.
            rotateImageView.setVisibility(View.GONE);
            if (CameraDeviceManager.getInstance().getCameraCount() > 1 && controlsEnabled) {
                rotateImageView.setVisibility(View.VISIBLE);
            } else {
                // mHasSwitchBtn is static, so clearing it affects every flash mode view. Nothing
                // here sets it back to true.
                CameraFlashModeSelectionView.mHasSwitchBtn = false;
            }

            // The camera source is reported 500 ms after setup, not straight away.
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
     * Debounces camera switching. The first tap clears isCameraReady, and taps during the next 500
     * ms do nothing. The reset runnable also reports the new camera source.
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

            // The reset was posted before this call, so isCameraReady becomes true again after 500
            // ms even if the switch fails.
            cameraModule.onSwitchCamera();

        }
    }

    /**
     * Rotates previewBitmap, and backupPhotoImage when there is one, with the same matrix so the
     * two stay aligned. When a backup exists, it is the image that gets displayed.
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
                // The old backup is recycled once its rotated copy exists, so nothing may draw the
                // old instance after this point.
                temp.recycle();

                previewImage.setImageBitmap(backupPhotoImage);
            }
        }
    }
}
