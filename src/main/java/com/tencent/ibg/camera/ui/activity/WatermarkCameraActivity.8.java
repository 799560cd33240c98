package com.tencent.ibg.camera.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.android.camera.PhotoModule;
import com.android.camera.Util;
import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.mojime.R;
import com.tencent.utils.ExifUtil;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class WatermarkCameraActivity extends BaseCameraActivity implements
        DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {

    private static final String TAG = WatermarkCameraActivity.class.getSimpleName();
    public static final String PLATFORM_TYPE = "platform";
    /**
     * This field is static, so every instance of this activity shares the same value.
     */
    public static int captureMode;

    // 主界面容器类相关
    private RelativeLayout mainContainer;
    private GalleryAppImpl mApplication;

    
    private RotateImageView rotateImageView2;
    
    
    private Bitmap previewBitmap = null; // 原图
    private Bitmap backupPhotoImage = null; // 原图备份
    private Bitmap cachedBitmap = null;


    private volatile boolean isPlaceSelecting = false; // 是否正在选择地点
    private volatile boolean capturingCamera = false; // 是否正在调用系统照相机拍照
    private volatile boolean isLocalPicture; // 当前照片是否来自相册裁剪
    private ProgressDialog dialog; // 进度条dialog
    private String filename; // 系统照相机拍照之后保存图片的路径

    private String savepicturepath = null;

    private WatermarkShow mWatermarkShow = null;

    private volatile boolean mIsSaving = false; // 标记当前是否正在保存照片


    private WaterMarkBtnSwitch mWMSwitch;

    class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext )) {
                // Once connectivity returns, the network dialog is dismissed and dropped, so a
                // later loss of network creates a new one.
                if (netDialog != null && netDialog.isShowing()) {
                    netDialog.dismiss();
                    netDialog = null;
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG ,"[onActivityResult] requestCode = " + requestCode + ";resultCode = "+resultCode);

        switch (requestCode) {
        case 1002:
            // The image is captured from system camera and loaded for preview
            Log.e(TAG, "back from SystemCamera, result code:" + resultCode + "|filename:" + this.filename);
            // The whole captured file is read into memory in 1 KB chunks. imageData must be set
            // before onCameraReady() so the preview has the bytes to show.
            if (resultCode == RESULT_OK) {// -1
                String tmpfile_name = this.filename;
                byte[] buffer = null;
                BufferedInputStream fin = null;
                ByteArrayOutputStream output_stream = null;
                try {
                    fin = new BufferedInputStream(new FileInputStream(
                            tmpfile_name));
                    output_stream = new ByteArrayOutputStream(1024);
                    byte[] buffer_temp = new byte[1024];
                    int n;
                    while ((n = fin.read(buffer_temp)) != -1) {
                        output_stream.write(buffer_temp, 0, n);
                    }
                    output_stream.flush();
                    buffer = output_stream.toByteArray();
                    WatermarkDataManager.getInstance().imageData = buffer;
                    this.mainContainer.setVisibility(View.VISIBLE);
                    // capturingCamera is cleared only when the read succeeds. On an exception the
                    // flag stays set and onCameraReady() is not called.
                    this.capturingCamera = false;
                    onCameraReady();
                } catch (Exception e) {
                    Log.e(TAG, "Error caught while jump to preview.", e);
                } finally {
                    try {
                        if (fin != null) {
                            fin.close();
                        }
                        if (output_stream != null) {
                            output_stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Cancelling the system camera closes this activity rather than returning to a
                // live preview.
                finish();
            }
            break;

        case 1003: {
            FileLogger.debug(TAG ,"[onActivityResult] REQ_CAMERA_TO_GALLERY");
            long startTime = System.currentTimeMillis();
            if (data != null) {
                // The previous scene, resource dir and index are read only for the log line below.
                // Restoring the selection uses the current values.
                final String oldFocusTid = WatermarkDataManager.getInstance().getSceneId();
                final String oldFocusSid = WatermarkDataManager.getInstance().getResourceDir();
                final int oldFocusIndex = WatermarkDataManager.getInstance().getSelectedIndex();

                final String curFocusTid = WatermarkDataManager.getInstance().getTemplateId();
                final String curFocusSid = WatermarkDataManager.getInstance().getCurrentSid();
                final int curFocusIndex = WatermarkDataManager.getInstance().getCurrentIndex();

                FileLogger.debug(TAG ,"[onActivityResult] preFocusTid = " + oldFocusTid
                        + ", preFocusSid = " + oldFocusSid + ", preFocusIndex = " + oldFocusIndex );
                FileLogger.debug(TAG, "[onActivityResult] curFocusTid = " + curFocusTid
                        + ", curFocusSid = " + curFocusSid + ", curFocusIndex = " + curFocusIndex);

                final boolean isUpdateBottomList = data.getBooleanExtra("key_need_update_btn_switch", false);

                // After a cancel, the current selection is checked against local data. A deleted
                // scene falls back to the first local type, and a deleted style falls back to its
                // scene. Both fallbacks pass a null sid.
                if (resultCode == RESULT_CANCELED) {
                    FileLogger.debug(TAG, "[onActivityResult] RESULT_CANCELED" );
                    if (isUpdateBottomList) {
                        FileLogger.debug(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn" );
                        initWatermarkSwitchAndBtn();
                    }
                    else {
                        FileLogger.debug(TAG, "[onActivityResult] no need call initWatermarkSwitchAndBtn" );
                    }

                    // 如果选中的专辑和样式已删除
                    final boolean isSceneDeleted = null == DataManager.getInstance().getLocalTypeByTid(curFocusTid);
                    if (isSceneDeleted) {
                        final ArrayList<WatermarkTypeItem> typeList = DataManager.getInstance().getLocalWmTypes();
                        // If no local types remain, the watermark data is left untouched.
                        if (typeList != null && !typeList.isEmpty()) {
                            // 切换到第一个专辑ID
                            final WatermarkTypeItem firstScene = typeList.get(0);
                            if (firstScene != null) {
                                final String firstID = firstScene.getTid();
                                WatermarkDataManager.getInstance().initWatermarkData(firstID, null);
                            }
                        }
                    } else {
                        final boolean isStyleDeleted = null == DataManager.getInstance().getLocalItemByName(curFocusSid);
                        if (isStyleDeleted) {
                            WatermarkDataManager.getInstance().initWatermarkData(curFocusTid, null);
                        }
                        else {
                            WatermarkDataManager.getInstance().initWatermarkData(curFocusTid, curFocusSid);
                        }
                    }
                } 
                else if (resultCode == RESULT_OK) {
                    FileLogger.debug(TAG, "[onActivityResult] RESULT_OK" );
                    if (isUpdateBottomList) {
                        FileLogger.debug(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn" );
                        initWatermarkSwitchAndBtn();
                    }
                    else {
                        FileLogger.debug(TAG, "[onActivityResult] no need call initWatermarkSwitchAndBtn" );
                    }
                    String newTid = data.getStringExtra("key_input_tid");
                    String newSid = data.getStringExtra("key_input_sid");
                    FileLogger.debug(TAG, "[onActivityResult] gallery back, tid = " + newTid
                            + ", sid = " + newSid);
                    // An empty or missing tid leaves the current selection unchanged, even on
                    // RESULT_OK.
                    if (!TextUtils.isEmpty(newTid)) {
                        mWMSwitch.setSelection(newTid);
                        WatermarkDataManager.getInstance().initWatermarkData(newTid, newSid);
                    }
                }
            }
            FileLogger.debug(TAG, "[onActivityResult] time cost = " + DateUtils.calcTimeCost(startTime));

            break;
        }
        case 1004: { // 从本地相册调用
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = PhotoBitmapUtil.getPhotoPath(this, uri);// 从onActivityResult返回的uri转化成系统的路径
                        Log.d(TAG, "CameraMainActivity gotoPhotoCropActivity path=" + path);
                        if (path == null || Util.getBitmapSize(path) == null) {
                            Toast.makeText(
                                            this,
                                            getResources()
                                                    .getString(
                                                            R.string.not_find_picture),
                                            Toast.LENGTH_LONG
                                    ).show();
                        } else {
                            String tmpPhoto = com.android.camera.Util.getFileExtension(path);
                            // The extension check matches only all-lower or all-upper spellings. A
                            // name such as "photo.Jpg" is rejected with the same toast as a
                            // missing file.
                            if (!(tmpPhoto.equals("png")
                                    || tmpPhoto.equals("PNG")
                                    || tmpPhoto.equals("jpg")
                                    || tmpPhoto.equals("JPG")
                                    || tmpPhoto.equals("bmp")
                                    || tmpPhoto.equals("BMP")
                                    || tmpPhoto.equals("jpeg")
                                    || tmpPhoto.equals("JPEG")
                                    || tmpPhoto.equals("gif") || tmpPhoto
                                    .equals("GIF"))) {
                                Toast.makeText(
                                                this,
                                                getResources().getString(
                                                        R.string.not_find_picture),
                                                Toast.LENGTH_LONG
                                        )
                                        .show();
                            } else {
                                Util.BitmapSize bit = Util.getBitmapSize(path);
                                Log.e(TAG, "[onActivityResult] BitmapSize height = " + bit.height);
                                Log.e(TAG, "[onActivityResult] BitmapSize width = " + bit.width);
                                // The 800x600 decode only proves the file can be decoded, and the
                                // bitmap is recycled right away. The crop screen receives the
                                // path, not this bitmap.
                                Bitmap bitmap_chosenPic = BitmapUtils.decodeBitmap(path, 800, 600, null);
                                Log.e(TAG, "[onActivityResult] decodeBitmap = " + bitmap_chosenPic);
                                if (bitmap_chosenPic == null
                                        || bitmap_chosenPic.getHeight() <= 0
                                        || bitmap_chosenPic.getWidth() <= 0) {
                                    Log.e(TAG, "[onActivityResult] cannot load this picture,decode failed");
                                    messageHandler.sendEmptyMessage(80000);
                                } else {
                                    if (bitmap_chosenPic != null
                                            && !bitmap_chosenPic.isRecycled()) {
                                        Log.d(TAG, "[onActivityResult] recycle bitmap");
                                        bitmap_chosenPic.recycle();
                                    }
                                    // update real pic path
                                    SosoMapLocation.getInstance().picPath = path;
                                    DataManager.getInstance().picPath = path;
                                    // currentAccountKey holds the gallery source path. savePhoto()
                                    // writes EXIF to this file as well, then resets the key to an
                                    // empty string.
                                    DataManager.getInstance().currentAccountKey = path;
                                    // can load this picture, continue deal
                                    Intent intent = new Intent(this, PictureCropActivity.class);
                                    intent.putExtra("image_path", path);
                                    startActivityForResult(intent, 1005);

                                }
                            }
                        }

                    }// if(uri != null)
                }
            } else {
                // With no result data, the screen returns to state 3 if captureMode is 3,
                // otherwise to state 0.
                if (captureMode == 3) {
                    setCurrentState(3);
                } else {
                    setCurrentState(0);
                }

            }
            // The gallery entry button is re-enabled on every outcome of this request, including
            // failures and cancels.
            rotateImageView2.setClickable(true);
            break;
        }
        case 1005: { // 从Picture Crop 跳回
            Log.d(TAG, "[onActivityResult] REQ_CAMERA_TO_CROP ");
            if (data != null && resultCode == RESULT_OK) {
                Log.d(TAG, "[onActivityResult] RESULT_OK ");
                String savePicPath = data.getStringExtra("key_output_crop_photo_path");
                Log.d(TAG, "[onActivityResult] savepicpath = " + savePicPath);
                if (savePicPath == null) {
                    return;
                }
                File file = new File(savePicPath);
                if (file.exists()) {
                    try {
                        Bitmap bitmap_chosenPic = BitmapFactory.decodeFile(savePicPath);
                        if (bitmap_chosenPic != null) {
                            // save JPEG
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The cropped file is re-encoded as JPEG at quality 80, so imageData
                            // always holds JPEG bytes whatever format the crop produced.
                            bitmap_chosenPic.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                            byte[] data2 = baos.toByteArray();
                            WatermarkDataManager.getInstance().imageData = data2;

                            if (file != null && file.exists()) {
                                // The crop output is temporary. It is deleted once its bytes are
                                // held in imageData.
                                file.delete();
                            }

                            // These flags mark the photo as a local picture with a fixed location
                            // and specified EXIF data. They are set before the location change is
                            // requested and before onCameraReady(), so the preview uses them.
                            this.isLocalPicture = true;
                            // set flag to saving info
                            SosoMapLocation.getInstance().setFixedLoc();
                            DataManager.getInstance().setSpecifiedExifInfo(true);
                            // save info;
                            WatermarkDataObserver.getInstance().requestLocationChange();
                            onCameraReady();

                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error caught while jump to preview.", e);
                    }

                } else {
                    Log.e(TAG, "Error: save pic file is not exist");
                }
            } else {
                // A cancelled crop, or one with no result data, returns the screen to state 0.
                setCurrentState(0);
            }
            break;
        }

        case 1006:
            switch (resultCode) {
                case RESULT_OK:
                    WaterMarkDictionary.getInstance().updateLogicData("placeOrCity",
                            DataManager.getInstance().getLastChosenLocInfo().name);
                    DataManager.getInstance().requestRefresh();
                    break;
                default:
                    break;
            }
            // The place-selection flag is cleared whatever the result, so a cancelled pick does
            // not leave it set.
            this.isPlaceSelecting = false;

            break;
        case 1007:
            switch (resultCode) {
                case RESULT_OK:
                    DataManager.getInstance().requestRefresh();
                    break;

                default:
                    break;
            }
            break;


        default: // 将回调消息回传给PhotoModule
            // Requests not handled here go to the superclass and then to the camera module, which
            // may be null before the module is created.
            super.onActivityResult(requestCode, resultCode, data);
            if (cameraModule != null) {
                cameraModule.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    @Override
    public void onCameraUiVisibilityChanged(boolean nowVisible) {
    }

    /**
     * 处理保存照片的点击操作
     */
    private void savePhoto() {
        TimeCostRecorder.getInstance().markStart("mark_data_time");
        // 总的完成时间 开始
        TimeCostRecorder.getInstance().markStart("total_save_time");
        // 完成切换时间 开始
        TimeCostRecorder.getInstance().markStart("finish_switch_time");

        long startTime = System.currentTimeMillis();

        FileLogger.debug(TAG, "pressSaveButton(), mIsSaving = " + mIsSaving);
        // mIsSaving blocks a second save while one is in progress. It is set only after the
        // storage check passes and is cleared in the job's finally block.
        if (mIsSaving) {
            return;
        }
        // 如果没有SD卡或者SD卡空间已满, 返回
        if (false == StorageUtil.isSdcardCanTakePhoto(appContext)) {
            return;
        }
        mIsSaving = true;
        WatermarkDataObserver.getInstance().clearStatusFields();

        FileLogger.info(TAG, "pressSaveButton(), current watermark sid = " + WatermarkDataManager.getInstance().getCurrentSid());

        final ReportInfo info = ReportInfo.createWithCurrentWatermarkInfo(3, 5);
        // With stickers present, one report is sent per sticker layer, each with a fresh operation
        // ID. Without stickers, one report is sent with no stamp ID.
        final ArrayList<String> layerIDList = mWatermarkShow.getStickerIds();
        if (null == layerIDList || layerIDList.isEmpty()) {
            DataReport.getInstance().report(info);
        } else {
            for (String layerID : layerIDList) {
                info.setStampid(layerID);
                // 上报操作ID
                info.setOpuniqueid(UUID.randomUUID().toString());
                DataReport.getInstance().report(info);
            }
        }

        // A single progress dialog is created once and reused on later saves. It cannot be
        // cancelled by the user.
        if (null == dialog) {
            dialog = ProgressDialog.show(this,
                    null,
                    appContext.getResources().getString(
                            R.string.share_save_wait), true, false
            );
        } else if (!dialog.isShowing()) {
            dialog.show();
        }

        Runnable saveThread = new Runnable() {

            @Override
            public void run() {
                // This runs on the camera module's job thread and waits until the picture is
                // ready. Results reach the UI only through messageHandler.
                FileLogger.debug(TAG, "pressSaveButton(), wait photo ready, block current thread");
                ((PhotoModule) cameraModule).getPictureCondition().block();// 使thread阻塞
                FileLogger.debug(TAG, "pressSaveButton(), photo is ready, current thread going on");

                if (previewBitmap == null) {
                    FileLogger.debug(TAG, "pressSaveButton(), mPhotoImage is null");
                    messageHandler.sendEmptyMessage(80009);
                    mIsSaving = false;
                    TimeCostRecorder.getInstance().markEnd("total_save_time");
                } else {
                    try {
                        FileLogger.debug(TAG, "mOKButton onClick in mPhotoImage.w=" + previewBitmap.getWidth() + ";mPhotoImage.h=" + previewBitmap.getHeight());
                        // The backup is taken only on the first save. Later saves keep the first
                        // previewBitmap as the backup.
                        if (backupPhotoImage == null) {
                            backupPhotoImage = previewBitmap;
                        }

                        savepicturepath = saveMergedPhoto(true);

                        // EXIF failures are caught here, so the merged photo still counts as saved
                        // even if copying or writing EXIF fails.
                        try {
                            String originPath = ((PhotoModule) cameraModule).getOriginPath();

                            FileLogger.debug(TAG, "pressSaveButton(), origin pic with exif path = " + originPath);

                            // copyExif reads the original capture file. It must run before
                            // deleteSavedPhoto() removes that file.
                            ExifUtil.copyExif(
                                    originPath,
                                    savepicturepath,
                                    DataManager.getInstance().getLocationInfo(),
                                    DataManager.getInstance().getShutButtonPressAltitude()
                            );

                            // The beauty template writes face info to both the saved file and the
                            // currentAccountKey file. Other templates write general EXIF info to
                            // both.
                            if (WatermarkDataManager.getInstance().getTemplateId().equalsIgnoreCase("beauty") ){

                                ExifUtil.writeFaceInfoToExif(savepicturepath);
                                ExifUtil.writeFaceInfoToExif(DataManager.getInstance().currentAccountKey);
                            }
                            else {

                                ExifUtil.writeExifInfo(savepicturepath);
                                ExifUtil.writeExifInfo(DataManager.getInstance().currentAccountKey);
                            }

                        } catch (Exception e) {
                             e.printStackTrace();
                            FileLogger.error(TAG,
                                    "save photo got exception when copyExif",
                                    e);
                        }

                        TimeCostRecorder.getInstance().markEnd("store_data_time");

                        MemoryCacheManager.getInstance().forceGc();// 内存管理
                        // The original capture is deleted only after EXIF has been copied from it.
                        // Its path is then cleared in the camera module.
                        deleteSavedPhoto();
                        DataManager.getInstance().currentAccountKey = "";

                        mIsSaving = false;
                        FileLogger.debug(TAG, "mOKButton onClick in after cons Bitmap file savepicturepath=" + savepicturepath);
                        // An empty result path from saveMergedPhoto is reported as a failed save.
                        if (TextUtils.isEmpty(savepicturepath)) {
                            messageHandler.sendEmptyMessage(80007);
                            FileLogger.debug(TAG, "mOKButton onClick in SAVE_FAILED");
                        } else {
                            FileLogger.debug(TAG, "mOKButton onClick in SAVE_SUCCESS");
                            long endTime = System.currentTimeMillis();

                            FileLogger.debug(TAG, "observe time cost  [Save] End time: " + String.valueOf(endTime));
                            FileLogger.debug(TAG, "observe time cost  [Save] time: " + String.valueOf(endTime - startTime));

                            // 如果是第三方应用启动相机，则回传数据,效果设置完成
                            if (mApplication.isLoadFromThirdApp()) {
                                // Any pending result message is removed first, so only the latest
                                // result for this save is delivered. Both branches pass the path
                                // under the same bundle key.
                                messageHandler
                                        .removeMessages(80013);
                                Message msg = messageHandler.obtainMessage(80013);
                                Bundle dataBundle = new Bundle();
                                dataBundle.putString("saving_path_for_third_app", savepicturepath);
                                msg.setData(dataBundle);
                                msg.sendToTarget();
                            } else {
                                messageHandler.removeMessages(80008);
                                Message msg = messageHandler.obtainMessage(80008);
                                Bundle dataBundle = new Bundle();
                                dataBundle.putString("saving_path_for_third_app", savepicturepath);
                                msg.setData(dataBundle);
                                msg.sendToTarget();
                            }
                        }
                    }// end of try
                    catch (OutOfMemoryError e) {
                        // On out-of-memory or any other failure, the partly written file is
                        // deleted and the path is cleared. An InterruptedException is handled the
                        // same way but shows no error message.
                        messageHandler.sendEmptyMessage(80014);
                        deleteSavedFile(savepicturepath);
                        savepicturepath = null;
                    } catch (Exception e) {
                        if (!(e instanceof InterruptedException)) {
                            messageHandler.sendEmptyMessage(80015);
                        }
                        deleteSavedFile(savepicturepath);
                        savepicturepath = null;
                    } finally {
                        mIsSaving = false;
                        TimeCostRecorder.getInstance().markEnd("total_save_time");
                    }
                } // enf of if
            }// end of run
        };
        
        ((PhotoModule) cameraModule).postJob(saveThread);
    }
    

    /**
     * 删除保存过的图片
     */
    private void deleteSavedPhoto() {
        // The original path is cleared even when the file no longer exists, so it is never deleted
        // twice.
        if (null != cameraModule) {
            final String picPath = ((PhotoModule) cameraModule).getOriginPath();
            if (picPath != null) {
                File sourceFile = new File(picPath);
                if (sourceFile != null && sourceFile.exists()) {
                    // 保存结束，删除原图
                    sourceFile.delete();
                }
                ((PhotoModule) cameraModule).setOriginPath(null);
            }
        }
    }
}
