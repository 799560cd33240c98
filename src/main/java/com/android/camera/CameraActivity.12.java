package com.android.camera;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.LoadingProgressDialog;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.mojime.R;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.ui.camera.GuideAnimator;
import com.tencent.zebra.ui.settings.SettingFeedbackActivity;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {
    public static Vibrator vibrator = null;
    public static final int RESULT_CODE_OK = 0;
    public static final int CODE_SECOND = 80002;
    public static int mode = 0;
    public static int bottomBarHeight = 0;

    private static final String TAG = "CameraActivity";
    public static final int REQUEST_CODE = 0x66;

    public static final String PLATFORM = "platform";
    public static final String WEIXIN = "weixin";

    private boolean flagP = true;
    private boolean flagR = false;
    private int lastOrientation = -1;
    public int orientation = 0;
    public int displayRotation2 = 0;

    CameraModule cameraModule;
    private Dialog splashDialog;
    private Bitmap previewBitmap2;
    private FrameLayout contentContainer;
    boolean flagAi = false;
    volatile boolean isTakingPicture = false;
    protected boolean flagAl = true;
    int cameraSwitchIndex = -1;
    volatile private boolean needsCleanup = false;
    private boolean isResumed;
    private volatile boolean busy;

    class NetworkReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // This only reacts when connectivity comes back; losing the network changes nothing
            // here.
            boolean flag = com.tencent.zebra.util.Util.hasNetworkConnection(mContext);
            if (flag) {
                if (null != networkDialog && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                    networkDialog = null;
                }
            }
        }
    }

    private AlertDialog networkDialog;

    private class WaterMarkItemClickListener implements WaterMarkScrollerView.ItemSelectListener {
        @Override
        public void OnClick(View v) {
            // The view tag must be non-null and must render as a decimal integer, or parseInt
            // below throws.
            this.OnClick(v.getTag().toString());
        }

        @Override
        public void OnClick(String position) {
            if (position != null) {
                String sid = null;
                int codd = Integer.parseInt(position);
                String tid = LocalPreData.getCategoryId(codd);
                FileLogger.debug(TAG, "WMLibScrollerViewListener->OnClick(), tid = " + tid);
                // A null or empty category id opens the gallery instead of selecting a watermark.
                if (!TextUtils.isEmpty(tid)) {
                    if (waterMarkSwitch != null) {
                        waterMarkSwitch.setSelection(tid);
                    }
                    // sid is always null here.
                    WatermarkDataManager.getInstance().initWatermarkData(tid, sid);
                    WatermarkShow.getInstance().refreshIndicator(true);
                    // Report failures are caught so they cannot undo the selection. The inner try
                    // still lets the report be sent without a category id.
                    try {
                        ReportInfo report = ReportInfo.create(4, 8);
                        try {
                            String sidTemp = WatermarkDataManager.getInstance().getCurrentSid();
                            report.setCategoryid(DataManager.getInstance().getTidBySid(sidTemp));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                        DataReport.getInstance().report(report);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    gotoGalleryActivity(null);
                }
            }
        }
    }

    public WaterMarkListViewNineOld waterMarkListOld;

    public static WaterMarkScrollerView waterMarkScroller;
    private WaterMarkListView waterMarkListView;
    private RelativeLayout containerLayout;
    private Context mContext;
    
    private WaterMarkBtnSwitch waterMarkSwitch;

    private RelativeLayout guideLayout;
    private ViewStub ll_guide_page_stub;
    private ImageView ll_guide_page_image;

    static Rect guideRect;

    int displayRotation;

    private Bitmap loadSplashBitmap() throws Exception {
        Bitmap bitmap = null;
        FileLogger.debug(TAG, "[changeSplashLogic] + Begin");
        SharedPreferences preferences = mContext.getSharedPreferences("data_mgr_prefs",
                Context.MODE_PRIVATE);
        final String flashPicName = preferences.getString("splash_location", null);
        // Returns null only when the key was never written. An expired, already-cleared splash is
        // stopped by the time check below instead.
        if (null == flashPicName) {
            FileLogger.warn(TAG, "[changeSplashLogic] flashPicName is null, do return");
            return bitmap;
        }

        FileLogger.debug(TAG, "[changeSplashLogic] flashPicName = " + flashPicName);
        long beginTime = preferences.getLong("splash_start_time", 0);
        long endTime = preferences.getLong("splash_end_time", 0);
        // A stored 0 for either bound means there is no window. The expired branch below writes 0
        // to both, so later launches stop here without touching the file.
        if (beginTime == 0 || endTime == 0) {
            FileLogger.warn(TAG, "[changeSplashLogic] beginTime or endTime is null.");
            return bitmap;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beginDate = new Date(beginTime);
        Date endDate = new Date(endTime);
        Date currentTime = new Date();
        // Both ends of the window are exclusive: the splash shows only when now is strictly after
        // the start and strictly before the end.
        boolean isValidate = (beginDate != null && endDate != null && currentTime.after(beginDate) && currentTime
                .before(endDate));
        if (isValidate) {
            // A missing file is swallowed and leaves the bitmap null, so the caller falls back to
            // the plain layout. An IOException from close() leaves this method, and SplashThread
            // catches it.
            FileInputStream in = null;
            try {
                FileLogger.debug(TAG, "[changeSplashLogic] show splash pic.");
                in = mContext.openFileInput(flashPicName);
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } else {
            FileLogger.debug(TAG, "[changeSplashLogic] splash pic out of date & delete.");
            preferences.edit().putLong("splash_start_time", 0).commit();
            preferences.edit().putLong("splash_end_time", 0).commit();
            if (null != flashPicName) {
                // The stale file is deleted on its own thread so file I/O does not delay the
                // splash. The name is captured as a final local.
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.deleteFile(flashPicName);
                    }
                });
                th.start();
            }
            preferences.edit().putString("splash_location", "").commit();
        }
        FileLogger.debug(TAG, "[changeSplashLogic] + End");
        return bitmap;
    }

    public boolean isActive(){
        return this.isResumed; 
    }
    
    public boolean isOverlayVisible(){
        return contentContainer != null && contentContainer.getVisibility()==View.VISIBLE;
    }

    /**
     * Pattern {10, time}: wait 10 ms, then vibrate for time ms; -1 means play once. The static
     * vibrator must be assigned before this is called.
     */
    public static void vibrate(int time) {
        long values[]={10,time};
        vibrator.vibrate(values,-1);
    }

    private ProgressDialog progressDialog2;
    private void showGuideView(){
        if(progressDialog2==null){
            progressDialog2 = new ProgressDialog(mContext);
            progressDialog2.setMessage("");
            progressDialog2.setCanceledOnTouchOutside(false);
        }
        // While the overlay is visible the dialog is not shown. needsCleanup records that showing
        // was deferred. Otherwise it shows only if the activity is resumed and the dialog is not
        // already up.
        if(isOverlayVisible()){
            needsCleanup = true;
        } else {
            if (!progressDialog2.isShowing()&&isActive()) {
                progressDialog2.show();
            }
        }
    }
    
    private void hideGuideView(){
        // The deferral flag is cleared even when no dialog exists. The dialog is dropped only if
        // it was showing; an unshown one is kept for reuse.
        needsCleanup = false;
        if(progressDialog2!=null&&progressDialog2.isShowing()){
            progressDialog2.dismiss();
            progressDialog2=null;
        }
    }

    private void openFeedback(){
        boolean qqloginok = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tencent_qq_authorized", false);
        if(qqloginok){
            Intent intent = new Intent();
            intent.setClass(this, SettingFeedbackActivity.class);
            startActivity(intent);
            // The transition must be set right after startActivity to apply to that launch.
            // Nothing happens when the QQ flag is false.
            if (Build.VERSION.SDK_INT >= 5) {
                overridePendingTransition(R.anim.right_in_without_alpha, R.anim.fade_out);
            }
        }
    }

    public void setFaceDetectorEnabled(boolean b){
        if(cameraModule!=null){
            cameraModule.toggleFaceDetector(b);
        }
    }

    public void triggerCapture(){
        // Assumes cameraModule is a PhotoModule; any other module type throws ClassCastException.
        if(cameraModule!=null){
            ((PhotoModule)cameraModule).sendPendingMessage();
        }
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * onLooperPrepared runs once on this thread after its looper exists, so the splash dialog is
     * built and shown from here.
     */
    private class SplashThread extends HandlerThread {

        public SplashThread() {
            super("SplashThread");
        }

        @Override
        protected void onLooperPrepared() {
            FileLogger.debug(TAG, "SplashThread->onLooperPrepared(), begin");

            splashDialog = new Dialog(mContext, R.style.SplashScreen);
            try {
                previewBitmap2 = loadSplashBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != previewBitmap2) {
                View view = splashDialog.findViewById(R.id.splash_screen);

                if (null != previewBitmap2) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.splash_image);
                    imageView.setImageBitmap(previewBitmap2);
                }
            } else {
                splashDialog.setContentView(R.layout.camera_main_2_3);
                RelativeLayout topLayout = (RelativeLayout) splashDialog.findViewById(R.id.top_bar_container);
                if (topLayout != null) {
                    // mode doubles as the top bar height in pixels. At 0 the bar is INVISIBLE, so
                    // it still keeps its place in the layout.
                    if (mode != 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topLayout
                                .getLayoutParams();
                        lp.height = mode;
                        topLayout.setLayoutParams(lp);
                        topLayout.setVisibility(View.VISIBLE);
                    } else {
                        topLayout.setVisibility(View.INVISIBLE);
                    }
                }

                View bottomLayout = splashDialog.findViewById(R.id.camera_bottom_bar);
                if (bottomLayout != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout
                            .getLayoutParams();
                    lp.height = bottomBarHeight;
                    bottomLayout.setLayoutParams(lp);
                }
            }
            splashDialog.setCancelable(false);
            splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Guarded so a repeated dismiss does not recycle twice. The field is nulled so
                    // the recycled bitmap is never drawn again.
                    if (null != previewBitmap2 && !previewBitmap2.isRecycled()) {
                        FileLogger.debug(TAG, "SplashThread->onLooperPrepared(), recycle splash bitmap");
                        previewBitmap2.recycle();
                        previewBitmap2 = null;
                    }
                    // Quitting ends the looper, so the thread lives only as long as the splash.
                    SplashThread.this.quit();
                }
            });
            splashDialog.getWindow().setWindowAnimations(R.style.animFadeIn);
            splashDialog.show();
            FileLogger.debug(TAG, "SplashThread->onLooperPrepared(), end");
        }
    }

    private void setTextBitmap(RotateImageView btn, String text, final int fontSize) {
        if (btn != null) {
            Bitmap textBitmap = BitmapUtils.makeTextBitmap(text, null, true, fontSize);
            btn.setImageBitmap(textBitmap);
            btn.requestLayout();
        }
    }

    private void setTextBitmapSized(RotateImageView btn, String text, final int width,
            final int height) {
        if (btn != null) {
            Bitmap textBitmap = BitmapUtils.makeTextBitmap(text, null, true, width, height);
            btn.setImageBitmap(textBitmap);
            btn.requestLayout();
        }
    }
    
    public void openGuideNextPage(int oriention) {
        // The guide appears only while the first preset sid is current and the guide_click flag is
        // still set.
        if (!LocalPreData.SID_TABLE[0][1].equals(WatermarkDataManager.getInstance().getCurrentSid())) {
            return;
        }

        if (!PreferenceUtil.getDefaultPrefernceBoolean(mContext, PreferenceUtil.guide_click)) {
            return;
        }

        String curentSid = WatermarkDataManager.getInstance().getSidAt(oriention);
        WaterMarkDomData domData = MemoryCacheManager.getInstance().getDomData(curentSid);
        if (domData != null) {
            // Scale from a 320-wide reference: a 640 px viewport gives 2.0, so 263 becomes 526 px.
            float flagAi = WatermarkShow.getInstance().mViewportW / 320f;

            // True for 90 and 270. The initial -1 gives -1 % 180 = -1, so the else branch runs
            // until an orientation is recorded.
            if (lastOrientation % 180 == 90) {
                int handX = domData.rootView.getHeight() + CameraActivity.mode
                        - (int) (263 * flagAi);
                int handY = (domData.rootView.getWidth() - domData.rootLayout.paddings[1]);

                // In this branch the coordinates are passed as (handY, handX), the reverse of the
                // else branch.
                GuideAnimator.showBottomLeftGuide(guideLayout, this, handY, handX);
                // guideRect is static and only set in place here, never allocated, so it must
                // already hold a Rect.
                guideRect.set((int) (60 * flagAi), CameraActivity.mode, (int) (100 * flagAi),
                        CameraActivity.mode + WatermarkShow.getInstance().mViewportH);
            } else {
                int handX = (int) (133 * flagAi);
                if (domData.rootLayout != null && domData.rootLayout.margins != null
                        && domData.rootLayout.margins.length > 0) {
                    // The first margin is added only when the margins array exists and is
                    // non-empty.
                    handX += domData.rootLayout.margins[0];
                }
                int handY = domData.rootView.getHeight() + CameraActivity.mode
                        - (int) (125 * flagAi);
                GuideAnimator.showBottomLeftGuide(guideLayout, this, handX, handY);
                // With factor 2.0 and mode 100 the band runs from y = 100 + 650 = 750 to y = 100 +
                // 748 = 848, across the full viewport width.
                guideRect.set(0, CameraActivity.mode + (int) (325 * flagAi),
                        WatermarkShow.getInstance().mViewportW, CameraActivity.mode
                                + (int) (374 * flagAi));
            }
        }

    }

    protected void clearPendingDialog(){
        // One-shot: the flag is cleared below, so later calls return at once.
        if (!PreferenceUtil.getDefaultPrefernceBoolean(mContext, PreferenceUtil.guide_click)) {
            return;
        }
        if (guideLayout != null) {
            if (guideLayout.getVisibility() == View.VISIBLE) {
                GuideAnimator.stopGuideAnimation(guideLayout, this, true);
            }
        }
        // The flag is cleared even when guideLayout is null or hidden.
        PreferenceUtil.setDefaultPrefernceBoolean(mContext, PreferenceUtil.guide_click, false);
    }
    
    public void dismissDialogs() {
        if (null != waterMarkScroller) {
            if (waterMarkScroller.getVisibility() == View.VISIBLE) {
                waterMarkScroller.setVisibility(View.GONE);
            }
        }
    }

    protected void showLoading(int millis) {
        if (loadingDialog2==null) {
            loadingDialog2 = new LoadingProgressDialog(CameraActivity.this,
                    R.style.dialog);
            Window window = loadingDialog2.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The 0.5 alpha is set only when the dialog is first created. Later calls just re-show
            // the same window.
            lp.alpha = 0.5f;
            window.setAttributes(lp);
            loadingDialog2.show();
        } else if(!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }

        // The worker thread does no work.
        new Thread(new Runnable() {

            @Override
            public void run() {
            }
        }).start();
    }

    private ProgressDialog loadingDialog2;

    private static enum State {
        STATE_TAKE_PHOTO, STATE_PREVIEW_PHOTO
    }

    private void showWatermarkGuide() {
        // One-shot: the flag is cleared before the animation stops, so this runs once per stored
        // preference.
        if(PreferenceUtil.getDefaultPrefernceBoolean(mContext, PreferenceUtil.guideTag_watermark))
        {
            PreferenceUtil.setDefaultPrefernceBoolean(mContext, PreferenceUtil.guideTag_watermark, false);
            GuideAnimator.stopGuideAnimation(guideLayout, this, true);
        }
        
    }

    public void onWatermarkUpdated() {
        // Skipped while a guide animation is running. The last argument is true for portrait and
        // false for 90/270.
        if(PreferenceUtil.getDefaultPrefernceBoolean(mContext, PreferenceUtil.guideTag_move) && !GuideAnimator.animating)
        {
            if (lastOrientation % 180 == 90) {
                GuideAnimator.showHandGuide(guideLayout, this,
                        WatermarkShow.getInstance().mViewportW,
                        WatermarkShow.getInstance().mViewportH, false);
            } else {
                GuideAnimator.showHandGuide(guideLayout, this,
                        WatermarkShow.getInstance().mViewportW,
                        WatermarkShow.getInstance().mViewportH, true);
            }
        }
    }

    public void collapseWaterMarkList() {
        if (null != waterMarkListView) {
            waterMarkListView.collapse();
        } else if (null != waterMarkListOld) {
            AppLog.debug("quabqi", "playCollapseAnimation setWaterMarkListViewGone");
            waterMarkListOld.collapse();
        }
    }
    
    public void updateGuideLayout()
    {
        // The mask is on only when the top bar has height; a negative mode turns it off, as 0
        // does.
        if(mode > 0)
            GuideAnimator.showMask(guideLayout, this, true);
        else
            GuideAnimator.showMask(guideLayout, this, false);
        hideThumbnailButton();
        hideWaterMarkSwitch();
    }
    
    public void positionImageFilterGuide() {
        int handX;
        int handY;
        float factor = WatermarkShow.getInstance().mViewportW / 320f;
        // The hand position comes from dimension resources and is the same in both branches. Only
        // guideRect depends on orientation.
        if (lastOrientation % 180 == 90) {
            handY = CameraActivity.mode
                    + (int) mContext.getResources().getDimension(R.dimen.guide_imagefilter_y);
            handX = (int) mContext.getResources().getDimension(R.dimen.guide_imagefilter_x);

            GuideAnimator.showRightBottomGuide(guideLayout, this, handX, handY);
            guideRect.set((int) (118 * factor), CameraActivity.mode,
                    (int) (267 * factor), CameraActivity.mode
                            + WatermarkShow.getInstance().mViewportH);
        } else {
            handX = (int) mContext.getResources().getDimension(R.dimen.guide_imagefilter_x);
            handY = CameraActivity.mode
                    + (int) mContext.getResources().getDimension(R.dimen.guide_imagefilter_y);
            GuideAnimator.showRightBottomGuide(guideLayout, this, handX, handY);
            guideRect.set(0, CameraActivity.mode + (int) (325 * factor),
                    WatermarkShow.getInstance().mViewportW, CameraActivity.mode
                            + (int) (374 * factor));
        }
    }

    public void positionWatermarkGuide() {
        // Same 320-wide scale as above: at factor 1.5, 118 and 267 become 177 and 400.
        float factor = WatermarkShow.getInstance().mViewportW / 320f;
        int handX;
        int handY;
        if (lastOrientation % 180 == 90) {
            handY = CameraActivity.mode
                    + (int) mContext.getResources().getDimension(R.dimen.guide_watermark_y);
            handX = (int) mContext.getResources().getDimension(R.dimen.guide_watermark_x);

            GuideAnimator.showRightBottomGuide(guideLayout, this, handX, handY);
            guideRect.set((int) (118 * factor), CameraActivity.mode,
                    (int) (267 * factor), CameraActivity.mode
                            + WatermarkShow.getInstance().mViewportH);
        } else {
            handX = (int) mContext.getResources().getDimension(R.dimen.guide_watermark_x);
            handY = CameraActivity.mode
                    + (int) mContext.getResources().getDimension(R.dimen.guide_watermark_y);
            GuideAnimator.showRightBottomGuide(guideLayout, this, handX, handY);
            guideRect.set(0, CameraActivity.mode + (int) (325 * factor),
                    WatermarkShow.getInstance().mViewportW, CameraActivity.mode
                            + (int) (374 * factor));
        }
    }

}
