package com.android.camera;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.utils.utils.TimeFormats;
import com.tencent.mojime.R;
import com.tencent.utils.ExifUtil;
import com.tencent.utils.TipBitmapUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.TimeStatistics;
import com.tencent.zebra.logic.memory.MemoryManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.log.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.File;
import java.util.Date;

public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
		CameraSwitcher.CameraSwitchListener {

	public static final int ERROR_CODE_80006 = 80006;

	public static final int MSG_CAPTURE_DONE = 80012;

	public static final int ERROR_CODE_FIRST = 80013;

	public static final int RESULT_CAMERA_UNAVAILABLE = 0x66;

	public static final String KEY_NEED_UPDATE_BTN_SWITCH = "key_need_update_btn_switch";

    private boolean isResumed;

    private RotateImageView cameraSwitch;
    private volatile boolean isSaving = false;
    int cameraSwitchIndex = -1;

    private GalleryAppImpl galleryApp;

    public static int mode;
    public static int bottomBarHeight;

    private String lastPath;
    private RotateImageView cameraSwitchView = null;

    private String mSavingTip;
    private String mFinalTip;


    CameraModule cameraModule;


    private String cachedString;



    private long createTimeMillis;
    public static int cameraMode;

    public int orientation = 0;

    private static final String TAG = "CameraActivity";

	private RelativeLayout topBar;

	private String currentSceneTag = null;
	private String categoryId;

    private Context context;

    public static final int CAMERA_STATE_2 = 2;

    private String mErrorTip;

    private float facePicScale = 1.0f;

	private int lastOrientation = -1;

	private int displayOrientation = 0;

	private Paint clearPaint;

	private RotateImageView filterButton;

    private void initLaunchState() {

        // An already set global context is kept. This activity is stored only when none exists.
        if(GlobalConfig.getContext() == null){
            GlobalConfig.setContext(this);
        }

        galleryApp.setLoadFromThirdApp(false);
        DataReport.getInstance().setLaunchMode("1");
    }

    private Bitmap photoImage = null;
    private Bitmap previewBitmap = null;
    private Bitmap beautyBitmap = null;



    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The dialog is dismissed and released only once a connection is present again.
            // Broadcasts without a connection leave it showing.
            if (com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                    networkDialog = null;
                }

            }

        }

    }

    public boolean isPhotoModeActive() {
        // Photo mode also requires the activity to be resumed. Scene mode below is checked without
        // that condition.
        return isResumed && (cameraMode == 0);
    }

    public boolean isSceneModeActive() {
        return cameraMode == 1;
    }

    protected void reportShutter() {
        // While the altitude timer runs, the last updated altitude is recorded for this shot.
        // Otherwise the current altitude is used.
        if (WatermarkDataObserver.getInstance().isAltitudeTimerRunning()) {
            Log.d("Altitude",
                    "Altitude Timmer Running / saveAltitude() = " + DataManager.getInstance().getLastUpdatedAltitude2());
            DataManager.getInstance()
                    .setShutButtonPressAltitude(DataManager.getInstance().getLastUpdatedAltitude2().doubleValue());
        } else {
            Log.d("Altitude",
                    "Altitude Timmer Not Running / saveAltitude() = " + DataManager.getInstance().getCurrentAltitude2());
            DataManager.getInstance()
                    .setShutButtonPressAltitude(DataManager.getInstance().getCurrentAltitude2().doubleValue());
        }
    }

    /**
     * A null result intent is replaced by the launching intent, so the caller always receives one.
     * Codes 101 and 102 send the same report, and 102 also shows the unavailable toast.
     */
    public void finishWithResult(int res, Intent data) {

        if (data == null) {
            data = this.getIntent();
        }

        switch (res) {
        case 101:
            DataReport.getInstance().report(ReportInfo.create(10, 43));
            break;

        case 102:
            DataReport.getInstance().report(ReportInfo.create(10, 43));
            Toast.makeText(context, R.string.error_camera_unavailable, Toast.LENGTH_SHORT).show();
            Log.e("CameraMainActivity ",
                    "CameraMainActivity \ufffd\ufffd\u544a\ufffd\u54c4\ufffd\ufffd\ufffd\ufffd\u3125\u3051\u7490\ufffd");
            break;

        default:
            break;
        }

        setResult(res, data);
        finish();
    }

    private void hideSavingState() {
        Date now = new Date();
        showTopBarTip(TimeFormats.DEFAULT_FORMAT.format(now), false, false, View.GONE);
    }

    /**
     * After 2000 ms the welcome tip replaces this one. Its click listener, which forces a refresh,
     * is installed only at that point.
     */
    private void showTipForDelay(String lastTipPath) {
        showTopBarTip(lastTipPath, false, false, View.VISIBLE);
        if (cameraSwitchView != null) {
            cameraSwitchView.postDelayed(new Runnable() {
                public void run() {
                    showWelcomeTip();
                }
            }, 2000);
        }
    }

    private void showWelcomeTip() {
        showTopBarTip(lastPath, true, true, View.VISIBLE);
        if (cameraSwitchView != null) {
            cameraSwitchView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    refreshTipState(true);
                }
            });
        }
    }

    private void refreshWatermarkData() {
        showTopBarTip(mFinalTip, false, true, View.VISIBLE);
    }

    private void showTopBarTip(String tip, boolean showRefreshIcon, boolean hasClick, int vis) {
        if (cameraSwitchView != null) {
            int tipColor = Color.BLACK;
            float tipSize = getResources().getDimension(R.dimen.top_bar_tip_size);

            Bitmap iconImage = null;
            // mode <= 0 uses the dark style with white text. Other modes keep black text on the
            // button-style background.
            if (mode <= 0) {
                if (showRefreshIcon) {
                    iconImage = BitmapFactory.decodeResource(getResources(), R.drawable.refresh);
                } else {
                    iconImage = BitmapFactory.decodeResource(getResources(), R.drawable.refresh_tips_bg);
                }
                tipColor = Color.WHITE;
            } else {
                iconImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_refresh_tips);
            }
            Bitmap tipImage = TipBitmapUtil.createTipBitmap(tip, iconImage, true, (int) tipSize, tipColor);


            cameraSwitchView.setImageBitmap(tipImage);
            if (mode <= 0) {
                // In a portrait-held phone the view is rotated, so the tip's layout width and
                // height are swapped. A 200x60 tip drawable gets 60 wide and 200 high. This
                // applies only when mode <= 0.
                if (lastOrientation % 180 == 90) {
                    if (cameraSwitchView.getDrawable() != null) {
                        int w = cameraSwitchView.getDrawable().getIntrinsicWidth();
                        int h = cameraSwitchView.getDrawable().getIntrinsicHeight();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cameraSwitchView.getLayoutParams();
                        layoutParams.height = w;
                        layoutParams.width = h;
                        cameraSwitchView.setLayoutParams(layoutParams);
                    }
                }else{
                    if (cameraSwitchView.getDrawable() != null) {
                        int w = cameraSwitchView.getDrawable().getIntrinsicWidth();
                        int h = cameraSwitchView.getDrawable().getIntrinsicHeight();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cameraSwitchView.getLayoutParams();
                        layoutParams.height = h;
                        layoutParams.width = w;
                        cameraSwitchView.setLayoutParams(layoutParams);
                    }
                }
            }
            cameraSwitchView.requestLayout();

            cameraSwitchView.setVisibility(vis);
        }
    }

    private void refreshTipState(boolean loading) {

        if (loading) {
            refreshWatermarkData();
            DataManager.getInstance().getLocationFetched();
            DataManager.getInstance().refreshLocationHistory();
        } else {
            // -1 means no refresh has happened yet. Otherwise location data is refreshed only when
            // the last refresh is at least 30 minutes (1,800,000 ms) old. A loading refresh
            // ignores the age.
            long lastReFreshTime = DataManager.getInstance().getLastRefreshTime();
            if (lastReFreshTime == -1
                    || lastReFreshTime <= (System.currentTimeMillis() - 1000 * 60 * 30)) {
                refreshWatermarkData();
                DataManager.getInstance().getLocationFetched();
                DataManager.getInstance().refreshLocationHistory();
            }
        }


    }


    private void gotoSelectLocalPhotoActivity(int req) {
        Log.d("CameraMainActivity",
                "CameraMainActivity gotoSelectLocalPhotoActivity requestCode=" + req);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, getResources().getString(
                        R.string.choose_picture)), req);
    }

    /**
     * Null or empty paths are ignored. The result of the delete is not checked.
     */
    private void deleteFileIfExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if ((f != null) && f.exists()) {
                f.delete();
            }
        }
    }

    private void setBottomBarVisible(boolean v) {
        if (topBar != null) {
            topBar.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
        }
    }


    private void pressShareButton2(){
        WatermarkDataManager.getInstance().clearImage();
        // isSaving drops repeat presses while a save is in flight. It is volatile because the job
        // thread clears it and the UI thread reads it. Storage that cannot take a photo also ends
        // here, before the flag is set.
        if (isSaving || !StorageUtil.isSdcardCanTakePhoto(context)) {
            return;
        }
        isSaving = true;
        WatermarkDataObserver.getInstance().clearStatusFields();
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(this, null,
                    "\u74ba\u5ba0\u6d46\u6d93\ufffd\u951b\ufffd\u7487\u98ce\ufffd\ufffd\ufffd\ufffd\ufffd...", true, false);
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Waits for the captured photo, then merges the watermark and saves the result
        Runnable task = new Runnable() {

                @Override
                public void run() {
                    Logger.debug(TAG, "pressShareButton(), wait photo ready, block current thread");
                    ((PhotoModule) cameraModule).getPictureCondition().block();
                    Logger.debug(TAG,
                            "pressShareButton(), photo is ready, current thread going on");
                    try {
                        Logger.debug(TAG, "PreviewPhotoActivity mOKButton onClick in ");
                        if (photoImage == null) {
                            Logger.debug(TAG, "pressShareButton(), mPhotoImage is null");
                            messageHandler.sendEmptyMessage(80009);
                            isSaving = false;
                            return;
                        }
                        Logger.debug(TAG, "mOKButton onClick in mPhotoImage.w="
                                + photoImage.getWidth() + ";mPhotoImage.h="
                                + photoImage.getHeight());

                        // The load condition stays closed while the merged file is written. The
                        // finally block reopens it on every path, including errors, so threads
                        // waiting on it are never left blocked.
                        DataManager.getInstance().getLoadCondition().close();

                        // 将画后的图片存入磁盘
                        currentSceneTag = mergeWatermarkedPicture(false);


                        // An Exif failure is logged and swallowed, so a picture whose Exif copy
                        // failed still counts as saved.
                        try {
                            String originPath = ((PhotoModule) cameraModule).getOriginPath();
                            Logger.debug(TAG, "pressShareButton(), origin pic with exif path = "+originPath);
                            ExifUtil.copyExif(originPath, currentSceneTag, DataManager.getInstance().getLocationInfo(), DataManager.getInstance().getShutButtonPressAltitude());
                            if( WatermarkDataManager.getInstance().getTemplateId().equalsIgnoreCase("beauty")){
                                ExifUtil.writeFaceInfoToExif(currentSceneTag);
                                ExifUtil.writeFaceInfoToExif(DataManager.getInstance().currentAccountKey);
                            }else{
                                ExifUtil.writeExifInfo(currentSceneTag);
                                ExifUtil.writeExifInfo(DataManager.getInstance().currentAccountKey);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error(TAG, "save photo got exception when copyExif",e);

                        }


                        TimeStatistics.getInstance().markEnd("store_data_time");
                        MemoryManager.getInstance().forceGc();

                        deleteSavedTempPicture();

                        isSaving = false;

                        Logger.debug(TAG,
                                "mOKButton onClick in after cons Bitmap file savepicturepath="
                                        + currentSceneTag);

                        // An empty path means storeImage returned null because the media store
                        // update failed. It is reported with the same failure message as an
                        // exception.
                        if (TextUtils.isEmpty(currentSceneTag)) {
                            messageHandler.sendEmptyMessage(80007);
                            Logger.debug(TAG, "mOKButton onClick in SAVE_FAILED");
                        } else {
                            Logger.debug(TAG, "mOKButton onClick in SAVE_SUCCESS");
                        }
                    } catch (OutOfMemoryError e) {
                        messageHandler.sendEmptyMessage(80007);
                        deleteFileIfExists(currentSceneTag);
                        currentSceneTag = null;

                    } catch (Exception e) {
                        // An interrupted job does not post the failure message, but any partially
                        // written file is still deleted.
                        if (!(e instanceof InterruptedException)) {
                            messageHandler.sendEmptyMessage(80007);
                        }
                        deleteFileIfExists(currentSceneTag);
                        currentSceneTag = null;

                    } finally {
                        isSaving = false;
                        DataManager.getInstance().getLoadCondition().open();
                    }
                }
            };

        ((PhotoModule) cameraModule).postJob(task);

    }


    /**
     * Draws the watermark layer, lays it over previewBitmap and stores the result. Returns the
     * saved file path, or null if storing failed. Needs previewBitmap to be non-null.
     */
    private String mergeWatermarkedPicture(boolean showTop){
        int w = previewBitmap.getWidth();
        int h = previewBitmap.getHeight();
        // The watermark canvas is always portrait-shaped: a 4000x3000 preview gives a 3000x4000
        // canvas. For a landscape preview it is later turned by 90 degrees to match.
        Bitmap bitmap2 = Bitmap.createBitmap(Math.min(previewBitmap.getWidth(), previewBitmap.getHeight()), Math.max(previewBitmap.getWidth(), previewBitmap.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas cc = new Canvas();
        cc.setBitmap(bitmap2);
        String path;
        int shotOrientation = WatermarkShow.getInstance().mShotOrientate;
        // Rotation of the watermark layer: 0 none, 1 by -90 degrees, 2 by 90 degrees
        int degree = 0;
        // A portrait preview (h > w) already matches the canvas. A landscape one is turned by -90
        // when the shot orientation is 90, and by +90 otherwise.
        if(h > w){
            degree = 0;
        }else{
            if(WatermarkShow.getInstance().mShotOrientate==90) {
                degree = 1;
            }else{
                degree = 2;
            }
        }

        // Colons and spaces become underscores, giving a name shaped like yyyy_MM_dd_kk_mm_ss.
        // Names are therefore unique only to the second.
        path = DateFormat.format("yyyy:MM:dd kk:mm:ss", System.currentTimeMillis()).toString().replace(":", "_")
                .replace(" ", "_");
        Storage.generateFilepath(path);

        WatermarkShow.getInstance().drawWatermark(cc, clearPaint, shotOrientation);

        Bitmap localBitmap2 = bitmap2;
        if(degree == 1) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            localBitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
        }else if(degree == 2){
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            localBitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
        }

        TimeStatistics.getInstance().markEnd("mark_data_time");
        TimeStatistics.getInstance().markStart("cover_data_time");
        // RGB_565 drops alpha, so the final image is opaque. The watermark's transparency only
        // matters while it is drawn over the preview.
        Bitmap localBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas();
        localCanvas.setBitmap(localBitmap);
        localCanvas.drawBitmap(previewBitmap, 0, 0, null);
        localCanvas.drawBitmap(localBitmap2, 0, 0, null);
        TimeStatistics.getInstance().markEnd("cover_data_time");
        TimeStatistics.getInstance().markStart("store_data_time");

        // The rotated watermark is recycled as soon as it is composited, so fewer full-size
        // bitmaps are alive at once. When no rotation happened, localBitmap2 is bitmap2 itself.
        if ((localBitmap2 != null) && !localBitmap2.isRecycled()) {
            Logger.debug(TAG, "[mergeAndSaveWmpic] recycle WaterBase_Bitmap2");
            localBitmap2.recycle();
        }
        MemoryManager.getInstance().forceGc();

        Bitmap previewLocalBitmap = localBitmap;

        // For orientation 90 the composed image is turned by -90, so 4000x3000 is stored as
        // 3000x4000. The unrotated copy is recycled at once.
        if(orientation == 90){
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            previewLocalBitmap = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.getWidth(), localBitmap.getHeight(), matrix, true);
            if ((localBitmap != null) && !localBitmap.isRecycled()) {
                localBitmap.recycle();
            }
        }

        // The rotation is already baked into the pixels, so the stored orientation is 0.
        String savePicturePath = storeImage(previewLocalBitmap, null, path, null, previewLocalBitmap.getWidth(), previewLocalBitmap.getHeight(), 0);
        if ((previewLocalBitmap != null) && !previewLocalBitmap.isRecycled()) {
            previewLocalBitmap.recycle();
        }

        // Messages go only when the app was not launched by a third-party app. With showTop false,
        // the handler receives 80010 with the saved path under "path".
        if (!galleryApp.isLoadFromThirdApp()) {

            if(showTop){
                messageHandler.sendEmptyMessage(80009);
            }else{
                Bundle data = new Bundle();
                data.putString("path", savePicturePath);

                Message msg = new Message();
                msg.what = 80010;
                msg.setData(data);
                messageHandler.sendMessage(msg);
            }
        }

        MemoryManager.getInstance().forceGc();
        return savePicturePath;
    }

    /**
     * Returns null when the media store update fails. The new-picture broadcast is sent only on
     * success. This orientation parameter shadows the field of the same name.
     */
    private String storeImage(Bitmap bitmap, Uri photoUri, String name,Location location, int width, int height, int orientation) {

        if (photoUri == null) {
            Log.d(TAG,"[storeImage] storeImage url is null");
            photoUri = Storage.newImage(getContentResolver(), name, System.currentTimeMillis(), bitmap.getWidth(), bitmap.getHeight());
        }

        boolean readyStoreImage = Storage.updateImage(getContentResolver(), photoUri, name,location,orientation, null, bitmap, width, height);
        if (readyStoreImage) {
            Util.broadcastNewPicture(this, photoUri);
        }

        Log.d(TAG,"[storeImage] storeImage ok="+readyStoreImage);

        String savePicturePath = null;
        if (readyStoreImage && (photoUri != null)) {
            savePicturePath = Storage.generateFilepath(name);

            Log.d(TAG,"[storeImage] storeImage path=" + savePicturePath);
        }

        return savePicturePath;

    }


    private void reportCameraFacing() {
        try {
            // A hidden or invisible switch is reported as "1", the same value as the non-front
            // camera. Any exception, including the cast to PhotoModule, reports "-1".
            if ((cameraSwitch.getVisibility() == View.GONE) || (cameraSwitch.getVisibility() == View.INVISIBLE)) {
                DataReport.getInstance().setCamera("1");
            }
            else {
                if (cameraModule == null) {
                    DataReport.getInstance().setCamera("-1");
                }
                else {
                    if (((PhotoModule) cameraModule).isFrontCamera()) {
                        DataReport.getInstance().setCamera("0");
                    }
                    else {
                        DataReport.getInstance().setCamera("1");
                    }
                }
            }
        } catch (Exception e) {
            DataReport.getInstance().setCamera("-1");
            e.printStackTrace();
        }
    }


    /**
     * cameraMode is static, so the new mode is visible to every instance. The filter button is
     * shown only for mode 1.
     */
    private void applyRotation(int cameraMode2) {

        CameraActivity.this.cameraMode = cameraMode2;

        if (cameraMode == 1) {
            filterButton.setVisibility(View.VISIBLE);
        } else {
            filterButton.setVisibility(View.GONE);
        }
    }

    private RotateImageView mSettingButton;

    private void restoreRinger() {

        AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        restoreRingerMode(am);

    }

    private void silenceRingerIfNeeded() {

        if (GlobalConfig.getSilentCode() == 1) {
            AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            muteRinger(am);
        }

    }

    protected void restoreRingerMode(AudioManager am) {
        // -1 means no ringer mode was saved, and then the ringer is left untouched. The saved
        // value is not cleared, so calling this again reapplies the same mode.
        if (cameraSwitchIndex != -1){
            am.setRingerMode(cameraSwitchIndex);
        }
    }

    /**
     * The previous ringer mode is saved only when it is not already silent, so restoring can never
     * bring back silence that this code set.
     */
    protected void muteRinger(AudioManager am) {
        int kk = am.getRingerMode();
        if (kk != AudioManager.RINGER_MODE_SILENT) {
            cameraSwitchIndex = kk;
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    private RotateImageView leftButton;

    /**
     * Any exception while updating the buttons is printed and swallowed, so the button state can
     * be left partly updated.
     */
    private void updateBackButton() {
        try {
            if (!galleryApp.isLoadFromThirdApp()) {

                if (leftButton != null) {
                    leftButton.setVisibility(View.GONE);

                    mSettingButton.setBackgroundDrawable(null);
                    mSettingButton.setImageResource(R.drawable.setting_normal_without_bg);
                }

            } else {

                leftButton = (RotateImageView) findViewById(R.id.back_button);

                if(CameraActivity.mode > 0) {
                    leftButton.setBackgroundDrawable(null);
                }
                leftButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                });
                leftButton.setVisibility(View.VISIBLE);

                mSettingButton.setBackgroundResource(R.drawable.right_btn_bg);
                mSettingButton.setImageResource(R.drawable.setting_normal_without_bg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ProgressDialog loadingDialog;
}
