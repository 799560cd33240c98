package com.android.camera;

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

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.android.camera_sdk.CameraDeviceManager;
import com.tencent.bitmaputil.Logger;
import com.tencent.camera2.CameraFeatureManager;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListAdapter;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.DensityUtil;
import com.tencent.mojime.R;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.ui.camera.GuideAnimator;
import com.tencent.zebra.ui.settings.SettingsActivity;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.util.ArrayList;

public class CameraActivity extends ActivityBase implements
        DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {
    CameraModule cameraModule;

    public static final int MODE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int ACTION_0 = 0;
    public static final int CODE_FIRST = 102;
    public static final int RESULT_CODE_OK = 0;
    public static final int ERROR_CODE_FIRST = 80013;
    private static final String TAG = "CameraActivity";
    int displayRotation;

    public static int mode;
    public static int cameraMode;
    public static int bottomBarHeight = 0;

    public int displayRotation2 =MODE_0;

    private Context context;
    // waterMark scroller
    public static WaterMarkScrollerView waterMarkScroller;
    private RotateImageView cameraSwitch;
    private CameraFlashModeSelectionView flashModeView;
    private RotateImageView mSettingButton;
    private RotateImageView leftButton;
    private RelativeLayout feedbackLayout;
    private LinearLayout bottomBar;
    private RelativeLayout cosmeticPart;
    private RotateImageView cosmeticHeader;
    private RotateImageView cosmeticNone;
    private RotateImageView cosmeticWeak;
    private RotateImageView cosmeticMedium;
    private RotateImageView cosmeticStrong;

    private RotateImageView rotateButton;
    private ShutterButton shutterButton;  //快门拍摄按钮
    private RotateImageView doneButton;
    private RotateImageView albumButton;
    private RotateImageView cancelButton;
    private RotateImageView filterButton;
    private WaterMarkBtnSwitch waterMarkSwitch;
    private  WaterMarkItemClickListener waterMarkItemListener;
    private String mFinalTip;
    private String mErrorTip;
    private RelativeLayout guideLayout;
    private RelativeLayout containerLayout;
    private View controlView;
    private FrameLayout mainContent;
    private RelativeLayout waterFrameBase;

    private WaterMarkListView waterMarkListView;
    private WaterMarkListAdapter waterMarkAdapter;
    public WaterMarkListViewNineOld waterMarkListOld;
    private RelativeLayout topBar;
    private ViewGroup albumContainer;
    private ViewGroup bottomContainer;
    private Bitmap previewSourceBitmap = null;
    private Bitmap previewBitmap2;
    private Bitmap previewBitmap=null;
    private Bitmap faceBitmap=null;
    private  Bitmap beautyBitmap=null;
    private boolean firstRun = false;
    private boolean watermarkFlag = true;
    private boolean switchCameraEnabled = true;
    private boolean switchCameraReady=true;

    private int lastOrientation = -1;
    private View bottomView = null;
    private ImageView previewImage = null;
    private LinearLayout centerPanel = null;
    private RotateImageView cameraSwitchView = null;
    private View bottomBar2 = null;
    private int faceCosmeticLevel =MODE_0;
    private int glorifyTextSize=26;

    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is dismissed only when connectivity is back and it is showing. The field
            // is then nulled so later broadcasts skip it.
            if (com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context) && networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
                networkDialog = null;
            }

        }
    }
    public void initViews() {
        long startTime = Logger.startTiming();
        // switchCameraEnabled must be settled before setupSwitchCameraButton runs at the end of
        // this method.
        if (!CameraFeatureManager.getInstance().isSwitchCameraEnabled()) {
            switchCameraEnabled = false;
        }
        controlView =(View)findViewById(R.id.camera_shutter_switcher);
        shutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        if (shutterButton != null) {
            shutterButton.setVisibility(View.VISIBLE);
        }
        if(mSettingButton != null){
            mSettingButton.setVisibility(View.VISIBLE);
        }
        doneButton = (RotateImageView) findViewById(R.id.done_button);
        if (doneButton != null) {
            doneButton.setVisibility(View.INVISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pressSaveButton2();
                }
            });
        }
        mainContent = (FrameLayout) findViewById(R.id.main_content);
        if (mainContent != null) {
            RelativeLayout.LayoutParams paramsViewFinder = (RelativeLayout.LayoutParams) mainContent.getLayoutParams();
            paramsViewFinder.width = WatermarkShow.getInstance().mViewportW;
            // The viewfinder is pushed down by mode pixels and shifted by mLeftOffset to line up
            // with the viewport size from WatermarkShow.
            paramsViewFinder.topMargin = mode;
            paramsViewFinder.leftMargin = WatermarkShow.getInstance().mLeftOffset;
            mainContent.setLayoutParams(paramsViewFinder);
        }

        bottomView = findViewById(R.id.imageforpreview_bg);
        if (bottomView != null) {
            bottomView.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams paramsPreview = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            paramsPreview.width = WatermarkShow.getInstance().mViewportW;
            paramsPreview.height = WatermarkShow.getInstance().mViewportH;
            Log.d("MI","paramsPreview -- H = "+ paramsPreview.height+"; W = " + paramsPreview.width);
            // The preview background uses the same margins and viewport size as the main content
            // so the two overlap exactly.
            paramsPreview.topMargin = mode;
            paramsPreview.leftMargin = WatermarkShow.getInstance().mLeftOffset;
            bottomView.setLayoutParams(paramsPreview);

        }
        previewImage = (ImageView) findViewById(R.id.imageviewforpreview);
        if (previewImage != null) {
            previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams camParams = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
            camParams.width = WatermarkShow.getInstance().mViewportW;
            camParams.height = WatermarkShow.getInstance().mViewportH;

            previewImage.setLayoutParams(camParams);
        }

        bottomBar2 = findViewById(R.id.camera_bottom_bar);
        RelativeLayout.LayoutParams MyLayouParams = null;
        if (bottomBar2 != null) {
            MyLayouParams = (RelativeLayout.LayoutParams) bottomBar2.getLayoutParams();
            // bottomBarHeight is static and defaults to 0, so the bar collapses to zero height
            // unless it was set beforehand.
            MyLayouParams.height = bottomBarHeight;
            bottomBar2.setLayoutParams(MyLayouParams);
        }
        // Only one of waterMarkListView and waterMarkListOld is looked up. Everything below
        // branches on which one is non-null, and the newer list takes precedence.
        if (Build.VERSION.SDK_INT >= 14) {
            waterMarkListView = (WaterMarkListView) findViewById(
                    R.id.watermark_rotatableListView);
        } else {
            waterMarkListOld = (WaterMarkListViewNineOld) findViewById(
                    R.id.watermark_rotatableListViewNineOld);
        }

        if (waterMarkListView != null) {
            waterMarkListView.setSpacing(DensityUtil.dpToPx(8));
            waterMarkAdapter = new WaterMarkListAdapter(context);
            waterMarkListView.setAdapter(waterMarkAdapter);
            waterMarkItemListener = new WaterMarkItemClickListener();
            if(mode != MODE_0) {
                // mode is used as a pixel height throughout: the viewfinder top margin, the top
                // bar height and this padding. The anchor offset is reduced by the same amount so
                // the anchor stays 96dp below the list top. For example, with 96dp = 288px and
                // mode = 150, the offset is 138.
                waterMarkListView.setPadding( 0 , mode, 0 , 0);
                waterMarkListView.setAnchorOffset(DensityUtil.dpToPx(96) - mode);
            }else{
                waterMarkListView.setAnchorOffset(DensityUtil.dpToPx(96));
            }
            waterMarkListView.setOnItemSelectedListener(new WaterMarkListView.OnItemSelectedListener() {

                @Override
                public void onNothingSelected(WaterMarkListView parent) {
                }

                @Override
                public void onItemSelected(WaterMarkListView parent, View view, int position, long id) {
                    // The position is stored in the tag before delegating, because
                    // WaterMarkItemClickListener.OnClick only receives the view.
                    view.setTag(Integer.valueOf(position));
                    waterMarkItemListener.OnClick(view);
                }

            });

        } else if (waterMarkListOld != null) {
            waterMarkListOld.setItemSpacing(10);
            waterMarkAdapter = new WaterMarkListAdapter(context);//适配器
            waterMarkListOld.setAdapter(waterMarkAdapter);
            waterMarkItemListener = new WaterMarkItemClickListener();
            if(mode != MODE_0) {
                waterMarkListOld.setPadding(0 , mode, 0 , 0);
                waterMarkListOld.setTopOffset(DensityUtil.dpToPx(96) - mode);
            }else{
                waterMarkListOld.setTopOffset(DensityUtil.dpToPx(96));
            }
            waterMarkListOld.setOnItemSingleTapListener(new WaterMarkListViewNineOld.OnItemSingleTapListener() {

                @Override
                public void onPanelChanged(WaterMarkListViewNineOld wd) {
                }

                @Override
                public void onItemSingleTap(WaterMarkListViewNineOld wd, View v, int i, long l) {
                    // Same tag contract as the newer list: the tapped index travels to the shared
                    // click listener as an Integer tag.
                    v.setTag(Integer.valueOf(i));
                    waterMarkItemListener.OnClick(v);
                }
            });
        }

        waterMarkScroller = (WaterMarkScrollerView) findViewById(R.id.watermark_scrollView);
        waterFrameBase = (RelativeLayout) findViewById(R.id.waterframebase);

        if (waterMarkScroller != null) {
            // A third WaterMarkItemClickListener is created here and stored in the same field. The
            // list callbacks above read the field at tap time, so they use whichever instance was
            // assigned last.
            waterMarkItemListener = new WaterMarkItemClickListener();
            waterMarkScroller.setListener(waterMarkItemListener);
        }
        waterMarkSwitch = (WaterMarkBtnSwitch) findViewById(R.id.wm_sel_btn);
        if (waterMarkSwitch != null) {

            waterMarkSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long clickTime = System.currentTimeMillis();
                    DataReport.getInstance().report(ReportInfo.create(4, 7));
                    FileLogger.debug(TAG, "WMBtnSwitch->onClick(), [1], DataReport time cost = " + (System.currentTimeMillis() - clickTime));
                    clickTime = System.currentTimeMillis();
                    //检查一下本地数据是否存在

                    if (DataManager.getInstance().getLocalWmTypes() == null) {
                        // data is empty, do nothing
                        FileLogger.error(TAG, "WMBtnSwitch->onClick(), Local Types is Empty, do return");
                        return;
                    }
                    FileLogger.debug(TAG, "WMBtnSwitch->onClick(), [2], get local types data, time cost = " + (System.currentTimeMillis() - clickTime));
                    showWatermarkGuide();
                    clickTime = System.currentTimeMillis();
                    controlView.bringToFront();
                    FileLogger.debug(TAG, "WMBtnSwitch->onClick(), [3], mShutterSwitcher bringToFront time cost = " + (System.currentTimeMillis() - clickTime));
                    if (waterMarkListView != null) {
                        int visible = waterMarkListView.getVisibility();
                        // The switch button's tag must be set, because its string form is the
                        // category key used to preselect the list entry before the panel opens or
                        // closes.
                        waterMarkListView.selectIndex(LocalPreData.findCategoryIndex(view.getTag().toString()));
                        // This is a toggle. A visible list is collapsed. A hidden one is opened
                        // only after the filter scroller is hidden, so the two panels never show
                        // together, and it is brought to the front before the expand animation.
                        if (visible == View.VISIBLE) {
                            waterMarkListView.collapse();
                        } else {
                            waterMarkScroller.setVisibility(View.GONE);
                            waterMarkListView.setVisibility(View.VISIBLE);
                            waterMarkListView.bringToFront();
                            waterMarkListView.expand();
                        }
                    } else if (waterMarkListOld != null) {
                        int visible = waterMarkListOld.getVisibility();
                        waterMarkListOld.setSelectedIndex(LocalPreData.findCategoryIndex(view.getTag().toString()));
                        if (visible == View.VISIBLE) {
                            AppLog.log("wmdev", "playCollapseAnimation OnClick mWMBtnSwitch");
                            waterMarkListOld.playCollapseAnimation();
                        } else {
                            waterMarkScroller.setVisibility(View.GONE);
                            waterMarkListOld.setVisibility(View.VISIBLE);
                            waterMarkListOld.bringToFront();
                            waterMarkListOld.playExpandAnimation();
                        }
                    }
                }
            });
        }

        // waterMark scroller
        waterMarkScroller = (WaterMarkScrollerView) findViewById(R.id.watermark_scrollView);
        // MyLayouParams is only assigned when camera_bottom_bar was found above, so this step
        // needs that view in the layout. The scroller then sits exactly bottomBarHeight pixels up,
        // just above the bottom bar.
        RelativeLayout.LayoutParams wblp = (RelativeLayout.LayoutParams) waterMarkScroller.getLayoutParams();
        wblp.bottomMargin = MyLayouParams.height;
        waterMarkScroller.setLayoutParams(wblp);
        waterMarkScroller.setFocusId(MODE_0);
        // This listener is installed after the WaterMarkItemClickListener that was registered on
        // the same scroller earlier. Here a tap on a scroller item drives filter selection, not
        // watermark selection.
        waterMarkScroller.setListener(new WaterMarkScrollerView.ItemSelectListener() {
            @Override
            public void OnClick(String ID) {
            }

            @Override
            public void OnClick(View view) {
                // Each scroller item must carry its Integer index as the view tag. Any other tag
                // type fails the cast.
                int nIndex = ((Integer) view.getTag()).intValue();
                waterMarkScroller.setFocusId(nIndex);

                onFilterSelected(nIndex);
            }
        });
        filterButton = (RotateImageView) findViewById(R.id.icon);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter guide is stopped only while its preference flag is still set and
                // cameraMode is 1. The flag is then cleared so this happens once.
                if (PreferenceUtil.getDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_imagefilter) && CameraActivity.cameraMode == 1) {
                    GuideAnimator.stopGuideAnimation(guideLayout, CameraActivity.this, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_imagefilter, false);
                }
                DataReport.getInstance().report(ReportInfo.create(4, 7));
                // Any open watermark list is collapsed before the filter scroller toggles, keeping
                // at most one panel open.
                if (waterMarkListView != null) {
                    if (waterMarkListView.getVisibility() == View.VISIBLE) {
                        waterMarkListView.collapse();
                    }
                }
                if (waterMarkListOld != null) {
                    if (waterMarkListOld.getVisibility() == View.VISIBLE) {
                        waterMarkListOld.playCollapseAnimation();
                    }
                }
                controlView.bringToFront();
                waterMarkScroller.bringToFront();
                waterMarkScroller.setVisibility((waterMarkScroller.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                PreferenceUtil.setDefaultPrefernceBoolean(context, PreferenceUtil.guide3Tag, false);
            }
        });
        setupCosmeticViews();
        topBar = (RelativeLayout) findViewById(R.id.top_bar_container);
        if (topBar != null) {
            topBar.setVisibility(View.INVISIBLE);
            // The top bar is resized only when mode is nonzero. Its height equals the offset used
            // for the viewfinder margin.
            if (mode != MODE_0) {
                RelativeLayout.LayoutParams topContainerParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                topContainerParams.height = mode;
                topBar.setLayoutParams(topContainerParams);
            }
        }

        centerPanel = (LinearLayout) findViewById(R.id.tips_container);
        flashModeView = (CameraFlashModeSelectionView) findViewById(R.id.camera_flash_slection);
        cameraSwitchView = (RotateImageView) findViewById(R.id.hint_text);
        albumContainer = (ViewGroup) findViewById(R.id.right_part);
        bottomContainer = (ViewGroup) findViewById(R.id.left_part);
        guideLayout = (RelativeLayout) findViewById(R.id.guide_content);

        containerLayout = (RelativeLayout) findViewById(R.id.content);

        //打开相册功能
        albumButton = (RotateImageView) findViewById(R.id.album);
        if (albumButton != null) {
            albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Album access is allowed only when cameraState is neither 3 nor 4 and storage
                    // allows taking photos. cameraModule must be a PhotoModule for these casts.
                    if (((PhotoModule)cameraModule).cameraState != 4 && ((PhotoModule)cameraModule).cameraState != 3 && StorageUtil.isSdcardCanTakePhoto(context)) {
                        // The button is made unclickable before the transition starts, so repeated
                        // taps do not open the picker twice.
                        albumButton.setClickable(false);
                        applyRotation(2);
                        reportShutter();
                        gotoSelectLocalPhotoActivity(1004);
                    }
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimeCostRecorder.getInstance().markStart("cancel_pic_time");

                    restoreCameraState();
                    DataReport.getInstance().report(ReportInfo.create(3, 6));
                    TimeCostRecorder.getInstance().markEnd("cancel_pic_time");
                }
            });
        }
        setupSwitchCameraButton();
        setupSettingsButton();

        setupFeedbackView();
        // This relies on camera_flash_slection being present in the layout, since flashModeView is
        // used without a null check.
        flashModeView.updateFlashBg(0);
        Logger.logElapsed("CameraActivity init", startTime);

    }

    private void setupCosmeticViews()
    {
        glorifyTextSize=(int)getResources().getDimension(R.dimen.glorify_operation_text_size);
        cosmeticPart = (RelativeLayout) findViewById(R.id.cosmetic_part);
        cosmeticNone = (RotateImageView) findViewById(R.id.cosmetic_none);
        cosmeticWeak = (RotateImageView) findViewById(R.id.cosmetic_weak);
        cosmeticMedium = (RotateImageView) findViewById(R.id.cosmetic_medium);
        cosmeticStrong = (RotateImageView) findViewById(R.id.cosmetic_strong);
        cosmeticHeader = (RotateImageView) findViewById(R.id.cosmetic_header);
        bottomBar = (LinearLayout) findViewById(R.id.cosmetic_op_part);


        cosmeticHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCosmeticOptions();
            }
        });

        // The cosmetic header starts hidden. Each level button both applies its degree and closes
        // the options bar.
        cosmeticHeader.setVisibility(View.GONE);
        cosmeticNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeNone);
                toggleCosmeticOptions();
                DataManager.getInstance().cosmeticEnabled = false;
                // With cosmetics off, the preview falls back to the unprocessed source bitmap.
                previewImage.setImageBitmap(previewSourceBitmap);
                // Face nodes are restored only when a nonzero level was active, so choosing "none"
                // twice restores them once.
                if (faceCosmeticLevel != MODE_0) {
                    faceCosmeticLevel = MODE_0;
                    if (cameraModule != null) {
                        DataManager.getInstance().restoreFaceNodes();
                        faceBitmap.copy(Bitmap.Config.ARGB_8888,true);
                    }
                }
            }
        });
        cosmeticWeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeWeak);
                toggleCosmeticOptions();
                setFaceCosmeticLevel(1);
            }
        });
        cosmeticMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeMiddle);
                toggleCosmeticOptions();
                setFaceCosmeticLevel(2);
            }
        });
        cosmeticStrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFaceMakeupDegree(QQFace.FaceMakeupDegree.FaceMakeupDegreeStrong);
                toggleCosmeticOptions();
                setFaceCosmeticLevel(3);
            }
        });
    }

    /**
     * Visibility is toggled between VISIBLE and GONE. Any other state (INVISIBLE) is treated as
     * hidden and becomes VISIBLE.
     */
    private void toggleCosmeticOptions() {
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void setupSwitchCameraButton() {
        cameraSwitch = (RotateImageView) findViewById(R.id.switch_camera_button);
        //前后置镜头切换
         if (cameraSwitch != null) {
            if(mode != MODE_0){
                cameraSwitch.setImageResource(R.drawable.btn_evert_selector);
            }
             // The button starts hidden and appears only with more than one camera and the feature
             // enabled. Otherwise the flash view is told there is no switch button.
             cameraSwitch.setVisibility(View.GONE);
             if(CameraDeviceManager.getInstance().getNumberOfCameras() > 1 && switchCameraEnabled){
                 cameraSwitch.setVisibility(View.VISIBLE);
             }else{
                 CameraFlashModeSelectionView.mHasSwitchBtn = false;
             }
             // The initial camera facing is reported 500 ms after setup rather than immediately.
             messageHandler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     reportCameraFacing();
                 }
             },500);
            cameraSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchCamera();
                }
            });

        }

    }

    private void switchCamera() {
        // further taps are ignored until the delayed runnable allows switching again
        if(switchCameraReady) {
            // The flag is cleared before posting, so at most one switch runs per 500 ms window.
            // For example, taps at 0, 200 and 600 ms switch at 0 and 600 only.
            switchCameraReady = false;
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchCameraReady = true;
                    reportCameraFacing();
                }
            }, 500);
            // The switch is requested after the re-enable runnable is posted, so the 500 ms window
            // starts counting from this tap.
            cameraModule.onSwitchCamera();
        }
    }


    private void rotatePreviewBitmap(float displayRotation) {
        if(previewSourceBitmap!=null){
            Matrix m=new Matrix();
            m.setRotate(displayRotation);
            // The source is always rotated. If a processed preview also exists, it is rotated with
            // the same matrix and shown instead of the source.
            previewSourceBitmap= PhotoBitmapUtil.transformBitmap(previewSourceBitmap,0,0,previewSourceBitmap.getWidth(),previewSourceBitmap.getHeight(),m);
            if(previewBitmap==null){
                previewImage.setImageBitmap(previewSourceBitmap);
            }else {
                Bitmap previewBitmap1 = previewBitmap;
                previewBitmap = PhotoBitmapUtil.transformBitmap(previewBitmap1,0,0,previewBitmap1.getWidth(),previewBitmap1.getHeight(),m);
                // The old processed bitmap is recycled only after its rotated copy has been
                // produced from it.
                previewBitmap1.recycle();
                previewImage.setImageBitmap(previewBitmap);
            }
        }
    }

    private void setupSettingsButton() {
        updateBackButton();
        // Here the check is mode > 0, while other places test mode != 0. A negative mode keeps the
        // default setting button look.
        if (mode > MODE_0) {
            mSettingButton.setBackgroundDrawable(null);
            mSettingButton.setImageResource(R.drawable.btn_setting_shadow_selector);
        }
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogs();
                Intent intent = new Intent();
                intent.setClass(CameraActivity.this, SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.up_out);
            }
        });
    }

    private void setupFeedbackView() {
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback);
    }


    private void updateWaterMarkList() {
        if (waterMarkAdapter != null) {
            // Names are copied in list order, so adapter position i matches local type index i.
            // getLocalWmTypes must return a list here.
            ArrayList<WatermarkTypeItem> localData = DataManager.getInstance().getLocalWmTypes();
            ArrayList<String> typeData = new ArrayList<String>(localData.size());
            for (int i = 0; i < localData.size(); ++i) {
                typeData.add(localData.get(i).getTName());
            }
            waterMarkAdapter.setItems(typeData);
        }
    }

    public void updateOrientation(int displayRotation) {
        this.displayRotation=displayRotation;
        // The hint view follows rotation only when mode is not positive.
        if (cameraSwitchView != null && mode <= MODE_0) {
            cameraSwitchView.setOrientation(displayRotation, false);
        }
        if (filterButton != null) {
            filterButton.setOrientation(displayRotation, false);
        }
        if (cameraSwitch!=null){
            cameraSwitch.setOrientation(displayRotation,true);
        }
        if (mSettingButton!=null){
            mSettingButton.setOrientation(displayRotation,true);
        }
        if (leftButton!=null){
            leftButton.setOrientation(displayRotation,true);
        }
        // flashModeView must exist. Only its current flash child, which may be null, is checked.
        if (flashModeView.getCurrentFlash()!=null){
            flashModeView.getCurrentFlash().setOrientation(displayRotation,true);
        }
        if (rotateButton!=null){
            rotateButton.setOrientation(displayRotation,true);
        }
        if (albumButton!=null){
            albumButton.setOrientation(displayRotation,true);
        }
        if (doneButton!=null){
            doneButton.setOrientation(displayRotation,true);
        }

        if (cancelButton!=null){
            cancelButton.setOrientation(displayRotation,true);
        }

        if (waterMarkScroller != null) {
            // An open filter scroller is closed on every rotation before its orientation is
            // updated.
            if (waterMarkScroller.getVisibility() != View.GONE) {
                waterMarkScroller.setVisibility(View.GONE);
            }
            waterMarkScroller.setOrientation(displayRotation);
        }

        if (waterMarkListView != null) {
            waterMarkListView.onOrientationChanged(displayRotation);
        } else if (waterMarkListOld != null) {
            waterMarkListOld.setOrientation2(displayRotation);
        }

        if (waterMarkSwitch != null) {
            waterMarkSwitch.setOrientation(displayRotation);
        }


    }



}
