package com.android.camera;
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
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.utils.ExifUtil;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.logic.save.SaveManager;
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

/**
 * Routes results from the activities it starts by request code, and runs the save job that merges
 * the watermark, copies EXIF data and reports the saved path.
 */
public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
		CameraSwitcher.CameraSwitchListener {
	
	private static final String TAG;
	private volatile boolean isCroppedPhoto;
	
	public static final int MODE_0 = 0;
	public static final int STATE_DEFAULT = 0;
	private volatile boolean isChoosingLocation = false;
	/**
	 * Cleared only after the system camera photo has been read into memory successfully.
	 */
	private volatile boolean isWaitingSystemCamera = false;
    public static final int MSG_CODE_102 = 102;
    public static final int MSG_CODE_103 = 103;
    private Bitmap photoImage = null;
    private Bitmap previewBitmap = null;
    private Bitmap beautyBitmap = null;
    
    public static final int MSG_CAPTURE_DONE = 80012;
    public static final int ERROR_CODE_FIRST = 80013;
    public static final int CODE_SECOND = 80002;
    public static final int ERROR_CODE_80006 = 80006;
	
	public static final String KEY_NEED_UPDATE_BTN_SWITCH = "key_need_update_btn_switch";
    private RotateImageView albumButton;
    private WaterMarkBtnSwitch waterMarkSwitch;

    private Context context;
    private GalleryAppImpl galleryApp;
    private ViewPager viewPager;
    
    CameraModule cameraModule;
    
    private int lastOrientation = -1;
    private String savedPicturePath = null;
    
	private int currentMode = 0;
	
	// 系统相机拍照的保存路径
	private String systemCameraPhotoPath;
	
	private RelativeLayout containerLayout;
	private View bottomView = null;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "[onActivityResult] requestCode = " + requestCode + ";resultCode = " + resultCode);
        switch(requestCode) {
            case 1001:
            	if (resultCode == RESULT_OK) {
            		handleRequestOk();
            	} else if (resultCode == RESULT_CANCELED) {
            		changeToPreviewState2();
            	}
            	break;
            case 1002: // 系统相机拍照返回
            	Log.e(TAG, "back from SystemCamera, result code:" + resultCode + "|filename:" + systemCameraPhotoPath);
            	// Only RESULT_OK reaches the break inside this block; any other result falls
            	// through to finish() and closes the activity. A read failure is only logged and
            	// leaves the activity open.
            	if (resultCode == RESULT_OK) {
            		BufferedInputStream in = null;
            		ByteArrayOutputStream out = null;
            		try {
            			in = new BufferedInputStream(new FileInputStream(systemCameraPhotoPath));
            			out = new ByteArrayOutputStream(1024);
            			byte[] buffer = new byte[1024];
            			// Copies the whole file into memory 1024 bytes at a time, so the preview
            			// works from imageData rather than from the file.
            			while (true) {
            				int read = in.read(buffer);
            				if (read == -1) {
            					break;
            				}
            				out.write(buffer, 0, read);
            			}
            			out.flush();
            			byte[] imageData = out.toByteArray();
            			WatermarkDataManager.getInstance().imageData = imageData;
            			containerLayout.setVisibility(View.VISIBLE);
            			isWaitingSystemCamera = false;
            			changeToPreviewState2();
            		} catch (Exception e) {
            			Log.e(TAG, "Error caught while jump to preview.", e);
            		} finally {
            			try {
            				if (in != null) {
            					in.close();
            				}
            				if (out != null) {
            					out.close();
            				}
            			} catch (IOException e) {
            				e.printStackTrace();
            			}
            		}
            		break;
            	}
            	finish();
            	break;
            case 1003: {
            	FileLogger.debug(TAG, "[onActivityResult] REQ_CAMERA_TO_GALLERY");
            	long startTime = System.currentTimeMillis();
            	// With null data nothing is restored and only the time cost is logged.
            	if(data != null){
            		String preTid = WatermarkDataManager.getInstance().getSceneId();
            		String preSid = WatermarkDataManager.getInstance().getResourceDir();
            		int preIndex = WatermarkDataManager.getInstance().getSelectedIndex(); 
            		
            		String curTid = WatermarkDataManager.getInstance().getTemplateId();
            		String curSid = WatermarkDataManager.getInstance().getCurrentSid();
            		int curIndex = WatermarkDataManager.getInstance().getCurrentIndex();
            		
            		FileLogger.debug(TAG, "[onActivityResult] preFocusTid = "+preTid+", preFocusSid = "+preSid+", preFocusIndex = "+preIndex);
            		FileLogger.debug(TAG, "[onActivityResult] curFocusTid = "+curTid+", curFocusSid = "+curSid+", curFocusIndex = "+curIndex);
            		
            		boolean needUpdateSwitchBtn = data.getBooleanExtra(KEY_NEED_UPDATE_BTN_SWITCH, false);
            		if (resultCode == RESULT_CANCELED) {
            			FileLogger.debug(TAG, "[onActivityResult] RESULT_CANCELED");
            			if(needUpdateSwitchBtn){
            				FileLogger.debug(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn");
							refreshWatermarkViews();
            			}else{
            				FileLogger.debug(TAG, "[onActivityResult] no need call initWatermarkSwitchAndBtn");
            			}
            			// Fallback order: keep the current template and sid if both are still
            			// stored locally, keep the template with no sid if only it is, and
            			// otherwise use the first local template type.
            			if(DataManager.getInstance().getLocalTypeByTid(curTid) != null){
            				if (DataManager.getInstance().getLocalItemByName(curSid) != null){
								WatermarkDataManager.getInstance()
										.initWatermarkData(curTid, curSid);
            				}else{
								WatermarkDataManager.getInstance()
										.initWatermarkData(curTid, null);
            				}
            			}else{
							ArrayList<WatermarkTypeItem> types = DataManager.getInstance()
									.getLocalWmTypes();
			                if(types != null && !types.isEmpty()){
				                WatermarkTypeItem wm = types.get(0);
				                if(wm != null) {
									String tidNew = wm.getTid();
									WatermarkDataManager.getInstance()
											.initWatermarkData(tidNew, null);
				                }
			                }
            			}
					} else if (resultCode == RESULT_OK) {
						FileLogger.debug(TAG, "[onActivityResult] RESULT_OK");
            			if(needUpdateSwitchBtn){
            				FileLogger.debug(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn");
            				refreshWatermarkViews();
            			}else{
            				FileLogger.debug(TAG, "[onActivityResult] no need call initWatermarkSwitchAndBtn");
            			}
            			
            			String tid = data.getStringExtra("key_input_tid"); 
						String sid = data.getStringExtra("key_input_sid");
						FileLogger.debug(TAG,
								"[onActivityResult] gallery back, tid = "
										+ tid + ", sid = " + sid);
            			// An empty tid leaves the switch selection and watermark data unchanged.
            			if (!TextUtils.isEmpty(tid)) {
                            waterMarkSwitch.setSelection(tid);
                            WatermarkDataManager.getInstance().initWatermarkData(tid, sid);
            			}
					}
            	}
				FileLogger.debug(TAG, "[onActivityResult] time cost = "
						+ DateUtils.calcTimeCost(startTime));
            	break;
            }
	        case 1004: // 从相册选图返回
		    if (data != null) {
		        if (resultCode == RESULT_OK) {
			        Uri uri = data.getData();
			        if (uri != null) {
				        	String path = PhotoBitmapUtil.getPhotoPath(this, uri);
				        	Log.d(TAG, "CameraMainActivity gotoPhotoCropActivity path="+path);
				        	// getBitmapSize is used here only to check that the file can be read;
				        	// its size is fetched again below.
				        	if (path != null && Util.getBitmapSize(path) != null) {
					        	String strFmt = Util.getFileExtension(path);
					        	// The match is exact, so only all-lowercase or all-uppercase
					        	// extensions pass, and a mixed-case name such as "Jpg" is
					        	// rejected.
					        	if(!(strFmt.equals("png") || strFmt.equals("PNG")
					        			|| strFmt.equals("jpg") || strFmt.equals("JPG")
					        			|| strFmt.equals("bmp") || strFmt.equals("BMP")
					        			|| strFmt.equals("jpeg") || strFmt.equals("JPEG")
					        			|| strFmt.equals("gif") || strFmt.equals("GIF"))
					        			) {
									Toast.makeText(
											this,
											CameraActivity.this
													.getResources()
													.getString(
															com.tencent.mojime.R.string.not_find_picture),
											Toast.LENGTH_LONG).show();
					        	} else {
						        	Util.BitmapSize bs = Util.getBitmapSize(path);
						        	Log.e(TAG, "[onActivityResult] BitmapSize height = " + bs.height);
						        	Log.e(TAG, "[onActivityResult] BitmapSize width = " + bs.width);
									// This decode, bounded to 800 by 600, only checks that the
									// picture loads, and the bitmap is recycled at once. The crop
									// activity is given the path, not the bitmap.
									Bitmap bm = BitmapUtils.decodeBitmap(path, 800, 600, null);
									Log.e(TAG, "[onActivityResult] decodeBitmap = " + bm);
									if (bm != null && bm.getHeight() > 0 && bm.getWidth() > 0) {
								        if(bm != null && !bm.isRecycled()) {
								        	Log.d(TAG, "[onActivityResult] recycle bitmap");
								        	bm.recycle();
								        }
								        SosoMapLocation.getInstance().picPath = path;
								        // currentAccountKey is later used by the save job as a
								        // second EXIF target, and the save job resets it to ""
								        // when it finishes.
								        DataManager.getInstance().picPath = path;
										DataManager.getInstance().currentAccountKey = path;
										Intent cropIntent = new Intent(this, PictureCropActivity.class);
										cropIntent.putExtra("image_path", path);
								        startActivityForResult(cropIntent, 1005);
									} else {
						        		Log.e(TAG, "[onActivityResult] cannot load this picture,decode failed");
					        			messageHandler.sendEmptyMessage(80000);
						        	}
					        	}
				        	} else {
								Toast.makeText(
										this,
										CameraActivity.this
												.getResources()
												.getString(
														com.tencent.mojime.R.string.not_find_picture),
										Toast.LENGTH_LONG).show(); 
				        	}
				        }
					   }
		        } else {
		        	// Reached only when data is null. A non-OK result that carries data changes
		        	// nothing here.
		        	applyRotation(0);
		        }
		        // Re-enabled on every 1004 result, including null data and rejected files.
		        albumButton.setClickable(true);
		    break;
	        case 1005:
			Log.d(TAG, "[onActivityResult] REQ_CAMERA_TO_CROP ");
			if (data != null && resultCode == RESULT_OK) {
				Log.d(TAG, "[onActivityResult] RESULT_OK ");
				String path = data.getStringExtra("key_output_crop_photo_path");// 裁剪完的图片路径
				Log.d(TAG, "[onActivityResult] savepicpath = " + path);
				if (path != null) {
					File f = new File(path);
					if (f.exists()) {
						Bitmap bm = null;
						try {
							bm = BitmapFactory.decodeFile(path);
							if (bm != null) {
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								// The crop output is re-encoded as JPEG at quality 80 into memory,
								// and then the file is deleted, so afterwards the image exists
								// only in imageData.
								bm.compress(Bitmap.CompressFormat.JPEG, 80,
										os);
								byte[] imageData = os.toByteArray();
								WatermarkDataManager.getInstance().imageData = imageData;
								if (f != null && f.exists()) {
									f.delete();
								}
								// The flags and the fixed location are set before the switch to
								// preview, so the preview sees the cropped photo's location and
								// EXIF mode.
								isCroppedPhoto = true;
								SosoMapLocation.getInstance().setFixedLoc();
								DataManager.getInstance()
										.setSpecifiedExifInfo(true);
								WatermarkDataObserver.getInstance()
										.requestLocationChange();
								changeToPreviewState2();
							}
						} catch (Exception e) {
							Log.e(TAG,
									"Error caught while jump to preview.", e);
						}
					} else {
						Log.e(TAG, "Error: save pic file is not exist");
					}
				}
			} else {
				// Reached when data is null or the result is not RESULT_OK.
				applyRotation(0);
			}
            	break;
	        case 1006://位置选择回调
				if (resultCode == RESULT_OK) {
				WaterMarkDictionary.getInstance().updateLogicData(
						"placeOrCity",
							DataManager.getInstance().getLastChosenLocInfo().name);
				DataManager.getInstance()
						.requestRefresh();
				}
			// Cleared whatever the result, so location choosing can start again.
			isChoosingLocation = false;
        	break;
	        case 1007:
			if (resultCode == RESULT_OK) {
				DataManager.getInstance()
						.requestRefresh();
			}break;
	        // Only unmatched request codes reach super and then the camera module.
	        default:
				super.onActivityResult(requestCode, resultCode, data);
		if (cameraModule != null) {
			cameraModule.onActivityResult(requestCode, resultCode, data);
		}
		break;
        }
    }
	
	public void onEmptyCallback(boolean isNeed){}
	
	class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog is dismissed only once a connection exists, and the reference is dropped
			// so a new one can be created later.
			if (com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context)) {
				if (networkDialog != null && networkDialog.isShowing()) {
					networkDialog.dismiss();
					networkDialog = null;
				}
			}
		}
	}
    
    /**
     * The timers start even when the save is refused, because of an ongoing save or unusable
     * storage.
     */
    private void pressSaveButton2() {
		WatermarkDataManager.getInstance().getCurrentSid();
    	TimeCostRecorder.getInstance()
				.markStart("mark_data_time");
    	TimeCostRecorder.getInstance().markStart("total_save_time");
		TimeCostRecorder.getInstance().markStart("finish_switch_time");
		final long startTime = System.currentTimeMillis();
		FileLogger.debug(TAG, "pressSaveButton(), mIsSaving = " + isSaving);
		if (isSaving == false && StorageUtil.isSdcardCanTakePhoto(context)) {
			isSaving = true;
			WatermarkDataObserver.getInstance().clearStatusFields();
			FileLogger.info(TAG,
					"pressSaveButton(), current watermark sid = "
							+ WatermarkDataManager.getInstance()
									.getCurrentSid());
			// 打点上报
			DataReport
					.getInstance()
					.report(ReportInfo.createWithCurrentWatermarkInfo(3, 5));
			// A single dialog is created once and shown again on later saves.
			if (loadingDialog == null) {
				loadingDialog = ProgressDialog.show(
										this,
										null,
										context.getResources()
												.getString(
														com.tencent.mojime.R.string.share_save_wait),
										true, false);
			} else if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			// 在这里保存图片
			Runnable saveImageJob = new Runnable() {

				@Override
				public void run() {
					// The job runs on the module's job thread and blocks there until the picture
					// condition opens, so the UI thread never waits on it.
					FileLogger
							.debug(TAG,
									"pressSaveButton(), wait photo ready, block current thread");
					((PhotoModule) cameraModule).getPictureCondition()
							.block();
					FileLogger
							.debug(TAG,
									"pressSaveButton(), photo is ready, current thread going on");
					try {
						if (photoImage == null) {
							FileLogger
									.debug(TAG,
											"pressSaveButton(), mPhotoImage is null");
							messageHandler
									.sendEmptyMessage(80009);
							isSaving = false;
						} else {
							FileLogger
									.debug(TAG,
											"mOKButton onClick in mPhotoImage.w="
													+ photoImage.getWidth()
													+ ";mPhotoImage.h="
													+ photoImage.getHeight());
							// With no separate preview bitmap, the full photo is used as the
							// preview.
							if (previewBitmap == null) {
								previewBitmap = photoImage;
							}
							// An empty path here means the merge failed, and message 80007 is sent
							// below.
							savedPicturePath = mergeWatermarkedPicture(true); // 照片存储路径
								try {
									String path = ((PhotoModule) cameraModule)
											.getOriginPath();
									FileLogger
											.debug(TAG,
													"pressSaveButton(), origin pic with exif path = "
															+ path);
	        						// The EXIF data of the original capture, plus location and
	        						// altitude at shutter press, goes to the saved file. EXIF
	        						// failures are only logged and never stop the save.
	        						ExifUtil.copyExif(
											path,
											savedPicturePath,
												DataManager
														.getInstance()
														.getLocationInfo(),
											DataManager
                                                .getInstance().getShutButtonPressAltitude());
                                    // The "beauty" template, matched ignoring case, writes face
                                    // info instead of the regular EXIF info, to both the saved
                                    // file and the picked-picture path.
                                    if (WatermarkDataManager.getInstance().getTemplateId().equalsIgnoreCase("beauty")) {
	        					        ExifUtil.writeFaceInfoToExif(savedPicturePath);
	        					        ExifUtil.writeFaceInfoToExif(DataManager.getInstance().currentAccountKey);
									} else {
	        					        ExifUtil.writeExifInfo(savedPicturePath);
	        					        ExifUtil.writeExifInfo(DataManager.getInstance().currentAccountKey);
	        				     	}
	        				     } catch (Exception e) {
	        					    e.printStackTrace();
	        					    FileLogger.error(TAG, "save photo got exception when copyExif", e);
	        				     }
								TimeCostRecorder
										.getInstance()
										.markEnd("store_data_time");
								SaveManager.getInstance()
										.onSaveFinished();
							// The temporary original is deleted and the key is reset before the
							// result message, whether or not the merge succeeded.
							deleteSavedTempPicture();
							DataManager.getInstance().currentAccountKey = "";
							isSaving = false;
							FileLogger
									.debug(TAG,
											"mOKButton onClick in after cons Bitmap file savepicturepath="
													+ savedPicturePath);
							if (TextUtils.isEmpty(savedPicturePath)) {
								messageHandler
										.sendEmptyMessage(80007);
								FileLogger
										.debug(TAG,
												"mOKButton onClick in SAVE_FAILED");
							} else {
								FileLogger
										.debug(TAG,
												"mOKButton onClick in SAVE_SUCCESS");
								final long endTime = System
										.currentTimeMillis();
								FileLogger
										.debug(TAG,
												"observe time cost  [Save] End time: "
														+ String.valueOf(endTime));
								FileLogger
										.debug(TAG,
												"observe time cost  [Save] time: "
														+ String.valueOf(endTime
																- startTime));
								// A third-party caller gets 80013 and the gallery gets 80008. Both
								// carry the path under the same key, and removeMessages drops a
								// pending duplicate first.
								if (galleryApp.isLoadFromThirdApp()) {
									messageHandler
											.removeMessages(80013);
									Message msg = messageHandler
											.obtainMessage(80013);
									Bundle data = new Bundle();
									data.putString(
											"saving_path_for_third_app", savedPicturePath);
									msg.setData(data);
									msg.sendToTarget();
								} else {																	
									messageHandler
											.removeMessages(80008);
									Message msg = messageHandler.obtainMessage(80008);
									Bundle data = new Bundle();
									data.putString(
											"saving_path_for_third_app",
											savedPicturePath);
									msg.setData(data);
									msg.sendToTarget();
								}
							}
						}
					} catch (OutOfMemoryError e) {
						// Out of memory removes any partly written output so no broken file
						// remains.
						messageHandler.sendEmptyMessage(80014);
						deleteFileIfExists(savedPicturePath);
						savedPicturePath = null;
					} catch (Exception e) {
						// An interrupt shows no error, but the output file is still deleted.
						if (!(e instanceof InterruptedException)) { // InterruptedException 不提示错误
							messageHandler.sendEmptyMessage(80015);
						}
						deleteFileIfExists(savedPicturePath);
						savedPicturePath = null;
					} finally {
						// Always runs, so isSaving is cleared on every path and another save can
						// start.
						isSaving = false;
						TimeCostRecorder.getInstance()
								.markEnd("total_save_time");
					}
				}
			};
			((PhotoModule) cameraModule).postJob(saveImageJob);
		}
	}
    

	private ProgressDialog loadingDialog;
    
    /**
     * Volatile because it is set on the UI thread and cleared on the save job's thread.
     */
    private volatile boolean isSaving = false;
    
	/**
	 * Clears the origin path after deleting the file, so a second call does nothing.
	 */
	private void deleteSavedTempPicture() {
		if (cameraModule != null) {
			String path = ((PhotoModule) cameraModule).getOriginPath();
			if (path != null) {
				File f = new File(path);
				if (f != null && f.exists()) {
					f.delete();
				}
				((PhotoModule) cameraModule).setOriginPath((String) null);
			}
		}
	}
	
}
