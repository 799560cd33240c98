package com.tencent.ibg.camera.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.android.camera.PhotoModule;
import com.android.camera.Storage;
import com.android.camera.Util;
import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.utils.utils.TimeFormats;
import com.tencent.mojime.R;
import com.tencent.sticker.NewItemImageView;
import com.tencent.watermark.FrameElement;
import com.tencent.watermark.ImageElement;
import com.tencent.watermark.KeyClickInfo;
import com.tencent.watermark.TextElement;
import com.tencent.watermark.WaterMarkNode;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.ui.photoadjust.PhotoAdjustView;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.UriUtils;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WatermarkCameraActivity extends BaseCameraActivity implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {

	private static final String TAG3 = "WatermarkCameraActivity";

    private RelativeLayout topBar;
	public static int captureMode;
	private Bitmap backupPhotoImage = null;
	private Bitmap cachedBitmap2 = null;
	private boolean isCancelled = false;
	private boolean isLoadingData = false;
	private boolean isCameraReady = true;
	private View coverView = null;
	private ImageView previewImage = null;
	PhotoAdjustView photoAdjustView = null;
	private boolean adjustMode = false;
	private String categoryId;
	private String photoName;

	private boolean isDownStrategy;

	private WatermarkShow watermarkRenderer = null;
	private Paint clearPaint;
	private RotateImageView retakeButton;//重拍按钮
	private RotateImageView bottomRotateView;
	private RotateImageView filterButton;//滤镜

	private RotateImageView rotateImageView2;//旋转
	private RotateImageView cancelButton;//取消按钮
	private RotateImageView backButton;//返回按钮

	public int orientation = 0;
	private String defaultText;
	private GalleryAppImpl galleryApp;
	private LinearLayout bottomLayout;

	/**
	 * The dialog is dismissed only once a connection is back. It is set to null so later checks
	 * see no dialog.
	 */
	class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean hasNetworkConnection = com.tencent.zebra.util.Util
					.hasNetworkConnection(appContext);
			if (hasNetworkConnection && networkDialog!= null && networkDialog.isShowing()) {
				networkDialog.dismiss();
				networkDialog = null;
			}
		}

	}

	private String saveMergedPhoto(boolean isThumbNailAction) {
		int width = backupPhotoImage.getWidth();
		int height = backupPhotoImage.getHeight();

		// The watermark layer is always portrait-shaped: its width is the shorter side and its
		// height the longer side. A 4000x3000 photo gets a 3000x4000 layer. It is drawn upright
		// and later turned to match the photo.
		Bitmap cacheBitmap = Bitmap.createBitmap(
				Math.min(backupPhotoImage.getWidth(), backupPhotoImage.getHeight()),
				Math.max(backupPhotoImage.getWidth(), backupPhotoImage.getHeight()),
				Bitmap.Config.ARGB_8888
		);
		final Canvas canvas2 = new Canvas();
		canvas2.setBitmap(cacheBitmap);
		int rotation = 0;//0 竖屏， 1向左旋转90度(向右90)  2 向右旋转90度（向左）
		int shotOrientate = watermarkRenderer.mShotOrientate;
		// A portrait source (height > width) needs no turn. A landscape or square source is turned
		// -90 when mShotOrientate is 90, and +90 for any other value.
		if (height>width){//竖屏原图（jpg)
			rotation = 0;
		}else{//横屏原图
			if (watermarkRenderer.mShotOrientate == 90){
				rotation =1;
			}else{
				rotation = 2;
			}
		}
        // Colons and spaces become underscores, giving yyyy_MM_dd_kk_mm_ss. kk is the 1-24 hour.
        String displayName = DateFormat.format("yyyy:MM:dd kk:mm:ss", System.currentTimeMillis()).toString().replace(":", "_").replace(" ","_");
		Storage.a(displayName);
		Log.d(TAG3, "WaterBase_Canvas2 w=" + canvas2.getWidth());
		watermarkRenderer.drawWatermark(canvas2, clearPaint,shotOrientate);
		//水印图旋转
		if (rotation == 1) {
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			cacheBitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), matrix,true);
		}else if (rotation == 2){
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			cacheBitmap = Bitmap.createBitmap(cacheBitmap, 0, 0,cacheBitmap.getWidth(), cacheBitmap.getHeight(), matrix,true);
		}

		TimeCostRecorder.getInstance().markEnd("mark_data_time");

		TimeCostRecorder.getInstance().markStart("cover_data_time");
		Bitmap saveBitmap = null;
		Log.d(TAG3, "mergeAndSaveWmpic w=" + width + "; h=" + height + "; saveOritation=" + shotOrientate);
		// The output has no alpha (RGB_565). Draw order matters: photo first, then the watermark
		// layer, then the stickers, each covering the one before.
		saveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas();
		canvas.setBitmap(saveBitmap);
		canvas.drawBitmap(backupPhotoImage, 0, 0, null);
		canvas.drawBitmap(cacheBitmap, 0, 0, null);
		List<NewItemImageView> viewList = watermarkRenderer.getStickerViews();
		if (viewList != null && viewList.size() > 0) {
			NewItemImageView imageview = null;
			for (int i = 0; i < viewList.size(); i++) {
				imageview = viewList.get(i);
				Bitmap bitmap = imageview.getStickerBitmap();
				Matrix matrix = new Matrix(imageview.getStickerMatrix());

				// Only stickers whose scale is 1.0 are mapped from view coordinates to photo
				// pixels. Any other sticker is drawn with its own matrix unchanged.
				if (imageview.getStickerScale() == 1.0f){
					// With a 3000 px photo and a viewport 750 wide, scale = 4. A sticker at left
					// 20 and top 100, with a top space of 50, gets x = 20*3 = 60 and y = 3*100 -
					// 50*4 = 100.
					float scale = ((width * 1.0f) / watermarkRenderer.mViewportW);
					float x = imageview.getLeft() * (scale - 1);
					float y = (scale - 1) * imageview.getTop() -  watermarkRenderer.mTopSpaceHeight * scale;

						Log.d(TAG3,"w=" + width+"; width=" + watermarkRenderer.mViewportW+"; height=" + watermarkRenderer.mViewportH
							+ "; scale=" + scale+ "; imageview.getTop()=" + imageview.getTop()
							+"; mWatermarkShow.topSpaceHeight=" + watermarkRenderer.mTopSpaceHeight
					);

					matrix.postScale(scale, scale);
					if (rotation == 1){//手机旋转，因为blendbitmap的ROI不影响坐标系，但是会影响UI的，所以需要对缩放位置进行修正
						// In this rotation, y moves up by half of (preview height minus the photo
						// height at viewport width), measured in photo pixels.
						y = y-(previewImage.getHeight()-(watermarkRenderer.mViewportW*height)/width)*scale/2;
					}

					Log.d(TAG3, "mergeAndSaveWmpic offsetY=" + y + "; mPreviewImg h=" + previewImage.getHeight() + "; mPreviewImg w=" + previewImage.getWidth());

					matrix.postTranslate(x,y);
				}
				canvas.drawBitmap(bitmap, matrix, null);
			}
		}
		TimeCostRecorder.getInstance().markEnd("cover_data_time");
		TimeCostRecorder.getInstance().markStart("store_data_time");
		if(cacheBitmap != null && !cacheBitmap.isRecycled()){
			FileLogger.debug(TAG3, "[mergeAndSaveWmpic] recycle WaterBase_Bitmap2");
			cacheBitmap.recycle();
		}

		MemoryCacheManager.getInstance().forceGc();
		Log.d(TAG3, "mergeAndSaveWmpic mOrientationStatus=" + orientation);
		Bitmap bitmap;
		// Only orientation 90 turns the saved image (-90), and then the unturned copy is freed.
		// Every other value is stored as it is.
		if( orientation == 90 ){
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			bitmap = Bitmap.createBitmap(saveBitmap, 0, 0,saveBitmap.getWidth(), saveBitmap.getHeight(), matrix,true);
			if ( saveBitmap != null && !saveBitmap.isRecycled() ) {
				saveBitmap.recycle();
				saveBitmap = null;
			}
		}else{
			bitmap = saveBitmap;
		}
		// pathString is null when the store fails. It is still passed on below.
		String pathString = storeImage(bitmap, null, displayName, null, bitmap.getWidth(), bitmap.getHeight(), 0);
		if( bitmap != null && !bitmap.isRecycled() ){
			bitmap.recycle();
			bitmap = null;
		}

		// Messages go out only when the app was not launched by a third app. A thumbnail action
		// sends 80009 with no data. Otherwise 80010 carries the stored path under "path".
		if (!galleryApp.isLoadFromThirdApp()) {
			// 非第三方调用
			if (isThumbNailAction) {// 缩略图预览
				messageHandler.sendEmptyMessage(80009);
			} else {
				Bundle data = new Bundle();
				data.putString("path", pathString);

				Message msg = new Message();
				msg.what = 80010;
				msg.setData(data);
				messageHandler.sendMessage(msg);
			}
		}

		MemoryCacheManager.getInstance().forceGc();
		return pathString;
	}

	/**
	 * A null or empty path is ignored, as is the result of delete().
	 */
	private void deleteLocalFile(String path){
		if (!TextUtils.isEmpty(path)){
			File file = new File(path);
			if (file !=null && file.exists()){
				file.delete();
			}
		}
	}

	/**
	 * The chosen image returns through onActivityResult under the given requestCode.
	 */
	private void pickLocalPhoto(int requestCode){
		Log.d("CameraMainActivity", "CameraMainActivity gotoSelectLocalPhotoActivity requestCode="+requestCode);
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(intent, getResources().getString(R.string.choose_picture)),
				requestCode);
	}

	private String storeImage(Bitmap image, Uri uri, String displayName, Location loc,
                              int width, int height, int orientationi){
				if( uri == null ) {
					Log.d(TAG3, "[storeImage] storeImage url is null");
					uri = Storage.a(getContentResolver(), //保存jpg图片
							displayName, System.currentTimeMillis(),image.getWidth(), image.getHeight());
		}

				boolean isSuccess = Storage.a(getContentResolver(), uri, displayName, loc, orientationi,
						null, image,width, height);
				if (isSuccess){//更新数据库
					Util.a(this, uri);
				}
				Log.d(TAG3, "[storeImage] storeImage ok=" + isSuccess);

				String localpath = null;
				if( isSuccess && uri!=null ) {
					//解决保存图片失败，但依然显示缩略图的情况。
					localpath = Storage.a(displayName);
					Log.d(TAG3, "[storeImage] storeImage path="+localpath);
				}
				return localpath;
	}

	/**
	 * While the altitude timer runs, the last updated altitude is stored as the shutter-press
	 * value; otherwise the current altitude is used.
	 */
	protected void saveAltitude2() {
		if (WatermarkDataObserver.getInstance().isAltitudeTimerRunning()) {
			Log.d("Altitude", "Altitude Timmer Running / saveAltitude() = " + DataManager.getInstance().getLastUpdatedAltitude2());
			DataManager.getInstance().setShutButtonPressAltitude(DataManager.getInstance().getLastUpdatedAltitude2().doubleValue());
		} else {
			Log.d("Altitude", "Altitude Timmer Not Running / saveAltitude() = " + DataManager.getInstance().getCurrentAltitude2());
			DataManager.getInstance().setShutButtonPressAltitude(DataManager.getInstance().getCurrentAltitude2().doubleValue());
		}
	}

		private void showDateText() {
		Date date = new Date();
		String text = TimeFormats.dateFormat.format(date);
		showText(text, false, false, View.GONE);
	}

	private void showTextWithDefaults(String defaults){
		showText(defaults, false, false, View.VISIBLE);
	}

	private void showPendingText() {
		showText(defaultText, false, true, View.VISIBLE);
	}

	private void showText(String text, boolean firstRefresh, boolean show, int noDataState) {
	}

	/**
	 * ignorePeriod forces a refresh. Otherwise a refresh happens when lastRefresh is -1 or at
	 * least 30*60*1000 = 1,800,000 ms old; exactly 30 minutes counts, because the test uses <=.
	 */
	private void refreshAltitudeData(boolean ignorePeriod) {
		if (ignorePeriod) {
			showPendingText();
			DataManager.getInstance().refreshWeatherInfo();
			DataManager.getInstance().refreshLocationHistory();
		} else {
			long lastRefresh = DataManager.getInstance().getLastRefreshTime();
			// refresh when never refreshed or older than 30 minutes
			if( lastRefresh==-1 || lastRefresh <= (System.currentTimeMillis() - 30 * 60 * 1000) ) {
				showPendingText();
				DataManager.getInstance().refreshWeatherInfo();
				DataManager.getInstance().refreshLocationHistory();
			}
		}
	}

	/**
	 * INVISIBLE keeps the bar's layout space, so hiding it does not shift other views.
	 */
	private void setBottomBarVisible(boolean isTouch){
		if (topBar != null) {
            topBar.setVisibility(isTouch ? View.VISIBLE : View.INVISIBLE);
        }
	}

	/**
	 * captureMode is static, so every instance shares it. adjustMode is cleared first and set
	 * again only in mode 3. Modes 1 and "other" assume the views already exist.
	 */
	private void setCurrentState(int state){
		WatermarkCameraActivity.captureMode = state;
		Log.d(TAG3, "currentState=" + WatermarkCameraActivity.captureMode);
		adjustMode = false;
		if (WatermarkCameraActivity.captureMode == 1) {
			retakeButton.setVisibility(View.VISIBLE);//显示“重拍”
			rotateImageView2.setVisibility(View.GONE);//隐藏“矫正”按钮
			filterButton.setVisibility(View.VISIBLE);//显示“滤镜”按钮
		}else if(WatermarkCameraActivity.captureMode == 3){
			if (coverView != null)
				coverView.setVisibility(View.INVISIBLE);
			if (shutterButton != null)
				shutterButton.setVisibility(View.GONE);// 隐藏拍照按钮
            if (bottomLayout!=null) {
                bottomLayout.setVisibility(View.GONE);
            }

			if (rotateImageView2 !=null){
				rotateImageView2.setVisibility(View.GONE);
			}
			if (cancelButton != null)
				cancelButton.setVisibility(View.VISIBLE);// 显示取消按钮
			photoAdjustView.setVisibility(View.VISIBLE); // 显示裁剪
			rootFrame.setVisibility(View.INVISIBLE);
			adjustMode = true;
		}else{
			retakeButton.setVisibility(View.GONE);//隐藏“重拍”
			rotateImageView2.setVisibility(View.VISIBLE);//显示“矫正”按钮
			filterButton.setVisibility(View.GONE);//隐藏“滤镜”按钮
			bottomRotateView.setVisibility(View.GONE);
		}
	}

	/**
	 * A click sends a synthetic back-key down event, so it follows the same path as the hardware
	 * back key. Any exception here, such as a missing view, is only printed.
	 */
	private void initBackButton() {
		try {
			backButton = (RotateImageView) findViewById(R.id.back_button);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d(WatermarkCameraActivity.TAG3, "mBackBtn.setOnClickListener");
					WatermarkCameraActivity.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
			});
			backButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reported codes: "-1" when there is no module or on any exception, and "1" whenever
	 * rotateImageView is hidden. Otherwise the code is "0" or "1" from the module.
	 */
	private void reportCameraSource() {
		try {
			if (this.rotateImageView.getVisibility() != View.GONE
					&& this.rotateImageView.getVisibility() != View.INVISIBLE) {
				if (cameraModule == null) {
					DataReport.getInstance().setCamera("-1");
				} else {
					if (((PhotoModule) cameraModule).k()) {
						DataReport.getInstance().setCamera("0");
					} else {
						DataReport.getInstance().setCamera("1");
					}
				}
			} else {
				DataReport.getInstance().setCamera("1");
			}
		} catch (Exception e) {
			DataReport.getInstance().setCamera("-1");
			e.printStackTrace();
		}
	}

	private void resetLaunchMode() {
		if(GlobalConfig.getContext() == null) {
			GlobalConfig.setContext(this);
		}
		galleryApp.setLoadFromThirdApp(false);
		DataReport.getInstance().setLaunchMode("1");
	}

	/**
	 * The third-app flag is cleared only for the MAIN and still-image camera actions. Any other
	 * action leaves it as it was.
	 */
	private void checkLaunchByThirdApp(Intent intent) {
		FileLogger.debug(TAG3, "[checkLaunchByThirdApp] + Begin");

		String action = intent.getAction();
		if ("android.intent.action.MAIN".equals(action) ||
				"android.media.action.STILL_IMAGE_CAMERA".equals(action) ||
				"android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action)
				) {
			if (galleryApp != null) {
				galleryApp.setLoadFromThirdApp(false);
			}
			DataReport.getInstance().setLaunchMode("1");
		}
		FileLogger.debug(TAG3, "[checkLaunchByThirdApp] + End");
	}

	private void checkLaunchByIntent(Intent intent, boolean isOnline) {
		checkLaunchByThirdApp(intent);	// 不论是否存在参数，都需要设置调用来源
		Uri uri = intent.getData();
		if( uri != null ) {
			String schema = uri.getScheme();
			String host = uri.getHost();

			FileLogger.debug(TAG3, "[checkLaunchByIntent] schema = " + schema + ", host = " + host);

			try {
				for (String param : UriUtils.getQueryParameterNames(uri)) {
					String value = uri.getQueryParameter(param);

					FileLogger.debug(TAG3, "[checkLaunchByIntent] param = " + param + ", value = " + value);
				}

				int ret = Integer.parseInt(uri.getQueryParameter("ret"));
				// A watermark is chosen only when ret is 0 and both categoryId and wmId are
				// non-empty.
				if( ret == 0 ) {
					categoryId = uri.getQueryParameter("categoryId");
					photoName = uri.getQueryParameter("wmId");
					if( !TextUtils.isEmpty(photoName) && !TextUtils.isEmpty(categoryId) ) {
						checkWatermarkIntent(categoryId, photoName, isOnline);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Extras are read from getIntent(), not from the intent parameter.
		Bundle extras = getIntent().getExtras();
		if( extras != null && extras.containsKey("notification_request") ) {
			int requestCode = extras.getInt("notification_request", 0);
			int mode = extras.getInt("mode", -1);
			String sid = extras.getString("wmId");
			String tid = DataManager.getInstance().getTidBySid(sid);
			String sceneId = extras.getString("sceneId");
			String keyname = extras.getString("keyname");

			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, requestCode = " + requestCode);
			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, mode = " + mode);
			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, sid = " + sid);
			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, tid = " + tid);
			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, sceneId = " + sceneId);
			FileLogger.debug(TAG3, "[checkLaunchByIntent] from push, keyname = " + keyname);

			// requestCode 1 with mode 0 selects the watermark directly, and mode 1 selects it from
			// a scene. requestCode 2 loads the memorial-day watermark and clears the anniversary
			// check.
			switch (requestCode) {
				case 1:
					//推送
					//检查用户是否已经下载该水印
					switch (mode) {
						case 0:
							categoryId = tid;
							photoName = sid;
							if( !TextUtils.isEmpty(photoName) && !TextUtils.isEmpty(categoryId) ) {
								checkWatermarkIntent(categoryId, photoName, isOnline);
							}
							break;
						case 1://场景推送
								checkWatermarkSceneIntent(sid, keyname, sceneId);

							break;
						default:
							break;
					}

					break;
				case 2:
					WatermarkDataManager.getInstance().initWatermarkData("time", "memorialDay");
					DataManager.getInstance().setCheckAnniversary(false);
					break;
				default:
					break;
			}

			// Any notification_request extra sets launch mode "2". This overrides the "1" that
			// checkLaunchByThirdApp may have set, which is why that call runs first.
			DataReport.getInstance().setLaunchMode("2");
			ReportInfo reportInfo = ReportInfo.create(5, 70);
			DataReport.getInstance().report(reportInfo);
		}
	}

	/**
	 * Nothing happens unless the watermark is already downloaded and isOnline is true. The image
	 * is reset before new data is loaded.
	 */
	private void checkWatermarkIntent(String categoryId, String photoName, boolean isOnline) {
		boolean isWatermarkDownloaded = DataManager.getInstance().hasWatermarkItem(photoName);
		FileLogger.debug(TAG3, "[checkWatermarkIntent] isWatermarkDownloaded = " + isWatermarkDownloaded);
		if( isWatermarkDownloaded ) {
			if( isOnline ) {
				WatermarkDataManager.getInstance().resetImage();
				WatermarkDataManager.getInstance().initWatermarkData(categoryId, photoName);
			}
		}
	}

	/**
	 * This runs on its own thread because it blocks twice. It first waits until data init opens
	 * the lock, then until the cache condition opens. It returns early if tid, sid or keyname is
	 * empty.
	 */
	private void checkWatermarkSceneIntent(final String sid, final String keyname, final String sceneId) {
		boolean isWatermarkDownloaded = DataManager.getInstance().hasWatermarkItem(sid);
		FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] isWatermarkDownloaded = " + isWatermarkDownloaded);
		if( isWatermarkDownloaded ) {
			new Thread( new Runnable() {

				@Override
				public void run() {
					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] + Begin");
					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] block current thread wait for data init, thread = " + this);
					DataManager.getInstance().getInitLocker().block();
					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] current thread was unblocked after data inited, thread = " + this);
					String tid = DataManager.getInstance().getTidBySid(sid);
					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] got scene push, tid = " + tid + ", sid = " + sid + ", keyname = " + keyname + ", sceneId = " + sceneId);
					if (TextUtils.isEmpty(tid)||TextUtils.isEmpty(sid)||TextUtils.isEmpty(keyname)){
						return;
					}
					// The cache key is set before the data load starts.
					MemoryCacheManager.getInstance().setCacheKey(sid);//加载水印数据
					WatermarkDataManager.getInstance().initWatermarkData(tid, sid);

					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] block thread because view not init");
					MemoryCacheManager.getInstance().getCondition().block();
					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] thread opened because view inited");
					WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDomData(sid);

					FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] tid = " + tid + ", sid = " + sid + ", keyname = " + keyname + ", data = " + data + ", tryCount = " + 0);
					if (data != null) {
						FrameElement rootElement = data.rootElement;
						FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] WM dom rootElement = " + rootElement);
						if (rootElement != null) {
							KeyClickInfo tag = null;
							// Only direct children of the root are searched, and the first image
							// or text element whose key name matches wins. With no match, tag
							// stays null and is still passed to handleClick.
							Iterator<WaterMarkNode> ite = rootElement.getChildren().iterator();
							while (ite.hasNext()) {
								WaterMarkNode element = ite.next();
								FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] element = " + element);
								if (element instanceof ImageElement) {
									ImageElement imageElement = (ImageElement) element;
									FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] imageElement = " + imageElement);
									if (keyname.equals(imageElement.keyname)) {
										tag = imageElement.data;
										FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] tid = " + tid + ", sid = " + sid + ", keyname = " + keyname + ", found image match, tag = " + tag);
										break;
									}
								} else if (element instanceof TextElement) {
									TextElement textElement = (TextElement) element;
									if (keyname.equals(textElement.keyName)) {
										tag = textElement.textHolder;

										FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] tid = " + tid + ", sid = " + sid + ", keyname = " + keyname + ", found text match, tag = " + tag);
										break;
									}
								}
							}

							FileLogger.debug(TAG3, "[checkWatermarkSceneIntent] tag = " + tag);
							watermarkRenderer.handleClick(tag);
						}
					}
				}


			}).start();
		}
	}

}
