package com.tencent.ibg.camera.ui.activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.android.camera.PhotoModule;
import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.LoadingProgressDialog;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.ibg.camera.ui.widget.FilterMenuController;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.mojime.R;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.ui.camera.GuideAnimator;
import com.tencent.zebra.ui.settings.SettingFeedbackActivity;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.BlackList;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

/**
 * Camera screen with watermark overlays. It handles the guides, the watermark list panels and
 * gestures, and listens for dialog cancels and camera switches.
 */
public class WatermarkCameraActivity extends BaseCameraActivity implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {
    private static final String TAG3 = "WatermarkCameraActivity";
    /**
     * Static, so every instance of this activity shares one rectangle, and each guide method
     * overwrites it with the area its guide points at.
     */
    static Rect previewRect;
    public WaterMarkListViewNineOld mWaterMarkListNine;
    int cameraOrientation;
    private RotateImageView retakeButton;
    private WaterMarkBtnSwitch watermarkSwitch;
    private RotateImageView mMoreWatermarkButton;
    private AlertDialog networkDialog;
    /**
     * volatile, so isBusy() sees the latest value even when called from a thread other than the
     * one that wrote it.
     */
    private volatile boolean captureBusy;
    private RelativeLayout guideLayout;
    private WaterMarkListView mWaterMarkListView;
    private ProgressDialog loadingDialog3;
    private Bitmap previewBitmap = null;
    private boolean isLoadedFromThirdApp = false;
    private boolean isGuideShown = false;
    private int displayRotation = -1;
    private WatermarkShow watermarkRenderer = null;
    private boolean isDirty = false;
    private FilterMenuController widgetHelper = null;

    private void gotoGallery(Bundle extra) {
        FileLogger.debug(TAG3, "[gotoGalleryActivity] + Begin");
        if (Util.LOG_DEBUG_MODE) {
            FileLogger.debug(TAG3, "[gotoGalleryActivity] previous FocusTid = " + WatermarkDataManager.getInstance().getSceneId());
            FileLogger.debug(TAG3, "[gotoGalleryActivity] previous FocusSid = " + WatermarkDataManager.getInstance().getResourceDir());
            FileLogger.debug(TAG3, "[gotoGalleryActivity] current FocusTid = " + WatermarkDataManager.getInstance().getTemplateId());
            FileLogger.debug(TAG3, "[gotoGalleryActivity] current FocusSid = " + WatermarkDataManager.getInstance().getCurrentSid());
        }

        FileLogger.debug(TAG3, "[gotoGalleryActivity] + Begin");
    }

    /**
     * Codes 1 and 2 report event (10, 42), 3 reports (10, 41), and each returns true. Code 0 or
     * any other value reports nothing and returns false.
     */
    public boolean reportCameraStatus() {
        int result = checkBlackList(this);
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
     * Returns 1 when the platform version is below 8, 3 when the device is on the blacklist, and 0
     * otherwise. The version test runs first, so BlackList is never built on those older versions.
     */
    public int checkBlackList(Context context) {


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
     * Opens feedback only when the stored authorization flag is true; otherwise the call does
     * nothing.
     */
    private void openFeedbackIfAuthorized() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WatermarkCameraActivity.this);
        boolean authorized = preferences.getBoolean("tencent_qq_authorized", false);
        if (authorized) {
            Intent intent = new Intent();
            intent.setClass(WatermarkCameraActivity.this, SettingFeedbackActivity.class);
            startActivity(intent);

            // overridePendingTransition exists only from API level 5.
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
     * Assumes the module is a PhotoModule; any other type throws ClassCastException. A null module
     * is a no-op.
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
     * Shown only while the first preset's sid is current and the guide_click preference is still
     * set. The caller must have set up watermarkRenderer, guideLayout and previewRect.
     */
    public void showWatermarkGuide(final int index) {
        String default_sid_string = LocalPreData.presetTids[0][1];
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
                // Layout offsets are in a 320-wide design scale. For a 720 px viewport the factor
                // is 2.25, so 263 units become 591 px after truncation.
                float factor = (watermarkRenderer.mViewportW / 320.0f);

                // displayRotation starts at -1 and Java's % keeps the sign, so -1 % 180 is -1;
                // until a rotation is stored, the else (upright) layout is used. Only 90 and 270
                // take this branch.
                if (displayRotation % 180 == 90) {
                    int y = (watermarkRenderer.mTopSpaceHeight
                            + domData.rootView.getHeight() - (int) (263.f * factor));

                    // Reads the second border entry, so rootLayout and borders must be non-null
                    // with at least two entries on this path.
                    int border = domData.rootLayout.borders[1];
                    int x = (domData.rootView.getWidth() - border);
                    GuideAnimator.showBottomLeftGuide(guideLayout, this, x, y);
                    // A vertical band from 60 to 100 design units across the full viewport height,
                    // below the top space. At factor 2 that is x 120 to 200.
                    previewRect.set((int) (60.f * factor),
                            watermarkRenderer.mTopSpaceHeight,
                            (int) (100.f * factor), watermarkRenderer.mViewportH
                                    + watermarkRenderer.mTopSpaceHeight);
                } else {
                    int x = (int) (133.f * factor);
                    // Without offsets, x stays at 133 design units.
                    if (domData.rootLayout != null
                            && domData.rootLayout.offsets != null
                            && domData.rootLayout.offsets.length > 0) {
                        x += domData.rootLayout.offsets[0];
                    }
                    int y = (int) (watermarkRenderer.mTopSpaceHeight
                            + domData.rootView.getHeight() - (int) (125.f * factor));
                    GuideAnimator.showBottomLeftGuide(guideLayout, this, x, y);
                    // A horizontal band from 325 to 374 design units below the top space. At
                    // factor 2.25 with 100 px of top space it is y 831 to 941.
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
     * Clearing guide_click keeps showWatermarkGuide from showing again. The animation is stopped
     * only if the layout is visible.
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

    @Override
    public void onResumeHook() {
        if ((navigationView != null)
                && (navigationView.getVisibility() == View.VISIBLE)) {
            navigationView.setVisibility(View.GONE);
        }
        unhighlightToggle();
    }

    /**
     * x and y come from dimension resources, converted to pixels and truncated. Only the
     * highlighted band depends on rotation.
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
     * Same geometry as the filter guide, using the watermark dimension resources.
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
     * The dialog is created once at half window alpha; later calls re-show it only if hidden.
     */
    protected void showProgress(int progress) {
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

        new Thread(new Runnable() {
            @Override
            public void run() {

            }
        }).start();
    }

    /**
     * One-shot: while the watermark guide flag is set, it clears the flag and stops the guide
     * animation; after that it does nothing.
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

    public void showMoveGuide() {
        boolean flagGuide = PreferenceUtil.getDefaultPrefernceBoolean(
                appContext, PreferenceUtil.guideTag_move);

        // Skipped while another guide animation runs. The last argument is true for upright
        // rotations.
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
     * The nine-grid list is collapsed only when the plain list view is not visible.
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


    public void updateGuideLayout() {
        // The mask is shown only when there is top space above the viewport.
        if (watermarkRenderer.mTopSpaceHeight > 0) {
            GuideAnimator.showMask(guideLayout, this, true);
        } else {
            GuideAnimator.showMask(guideLayout, this, false);
        }
        hideWatermarkSwitch();
    }

    /**
     * Both lists are collapsed here, unlike onPreviewStarted. navigationView is raised after
     * controlView so it ends on top, then its visibility flips.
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

    public void highlightToggle() {
        retakeButton.setSelected(true);
    }

    public void highlightToggleAgain() {
        retakeButton.setSelected(true);
    }

    public void unhighlightToggle() {
        retakeButton.setSelected(false);
    }

    @Override
    public void onPreviewStopped() {
        if (widgetHelper != null) {
            widgetHelper.hideMenu();
        }

    }


    @Override
    public Handler createHandler() {
        // Returns the shared messageHandler instead of building a new one.
        return messageHandler;
    }


    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Util.hasNetworkConnection(appContext)) {
                // The dialog is dismissed only once a connection exists, and the field is nulled
                // so a later broadcast won't touch it again.
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                    networkDialog = null;
                }
            }
        }
    }


    private class ItemSelectHandler implements WaterMarkScrollerView.ItemSelectListener {

        @Override
        public void OnClick(View item) {
            OnClick(item.getTag().toString());
        }

        @Override
        public void OnClick(String indexStr) {
            if (indexStr != null) {
                // The item's tag must hold a decimal index; a non-numeric string throws
                // NumberFormatException. A null string is ignored.
                int index = Integer.parseInt(indexStr);
                String tid = LocalPreData.getCategoryId(index);
                Log.d(TAG3, "WMLibScrollerViewListener->OnClick(), tid = "
                        + tid);

                // An index with no category id goes to gotoGallery instead of switching watermark.
                if (!TextUtils.isEmpty(tid)) {
                    if (watermarkSwitch != null)
                        watermarkSwitch.setSelection(tid);
                    mMoreWatermarkButton.setSelected(false);
                    // Watermark data is loaded before refreshIndicator so the indicator reflects
                    // the new category.
                    WatermarkDataManager.getInstance().initWatermarkData(tid,
                            null);
                    watermarkRenderer.refreshIndicator(true);
                    // If the category id can't be resolved, the event is still reported without
                    // it. A failure in reporting never escapes the click handler.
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


    class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapUp(MotionEvent e) {
            FileLogger.debug(TAG3, "OnCameraGestureListener -> onSingleTapUp()");
            return super.onSingleTapUp(e);
        }


        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            FileLogger.debug(TAG3, "OnCameraGestureListener -> onScroll()");
            // Scrolls are ignored while a watermark is already scrolling; otherwise the watermark
            // timer is cancelled before the default handling.
            if (WatermarkShow.sIsScrolling) {
                return false;
            }
            WatermarkShow.cancelTimer();

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {

            FileLogger
                    .debug(TAG3,
                            "OnCameraGestureListener -> onSingleTapConfirmed()");
            // isDirty is one-shot: the first tap after it is set flips with true and resets it,
            // and later taps flip with false.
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

            // A fling that starts inside the filter strip at the bottom of the viewport is
            // swallowed while navigation is shown. For example, with an 800 px viewport and a 120
            // px strip, any start below y = 680 does nothing.
            if ((navigationView != null) && (navigationView.getVisibility() == View.VISIBLE)
                    && (e1.getY() > watermarkRenderer.mViewportH - getResources().getDimension(R.dimen.imagefilter_height))) {
                return true;
            }
            if (WatermarkDataManager.getInstance().isLastWatermark()) {
                FileLogger.debug(TAG3, "OnCameraGestureListener -> onFling(isLast)");
                // Only a swipe toward the next item opens the list past the last watermark. That
                // is a negative X velocity at 0/180 degrees and a negative Y velocity at 90/270.
                // cameraOrientation is 0 until set.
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
                    // The plain list view takes priority; the nine-grid list is tried only when
                    // the list view is null or already visible. Either way the selection comes
                    // from watermarkSwitch's tag, which must be non-null here.
                    if ((mWaterMarkListView != null) && (mWaterMarkListView.getVisibility() != View.VISIBLE)) {
                        mWaterMarkListView.bringToFront();
                        mWaterMarkListView.selectIndex(LocalPreData.findCategoryIndex(watermarkSwitch.getTag().toString()));
                        // Hides navigation and clears the retake highlight before the list
                        // expands.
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
                Rect navigationFrame = new Rect();
                // For other watermarks, a fling starting outside the navigation frame hides
                // navigation whenever it isn't GONE, including when it is INVISIBLE.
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

            // Every fling not rejected by the scroll check returns true, so the default handler
            // never sees it.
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
         * params[0] must be a Float in degrees; a missing or non-Float argument throws on the
         * cast. A null source yields null without touching params.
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

            // Once rotated, the bitmap given to the constructor is recycled, so the caller must
            // not draw it afterward.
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
         * Runs on the UI thread through onPostExecute. A null result leaves previewBitmap and the
         * view unchanged.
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
