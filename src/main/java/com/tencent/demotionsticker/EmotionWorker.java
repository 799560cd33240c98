/*
 * Runs sticker generation on a dedicated background looper thread and relays results to the UI
 * through a second handler. Public calls post MSG_* messages to the worker handler. That handler
 * drives the current DemotionTask (begin, prepareData, restart, handleResult) or builds head
 * images from photos with QQFace. The task reports back through workerListener, which wraps each
 * event in a message for messageHandler, and messageHandler calls the listeners taken from
 * BuildParams. Outlines and mask ids of generated images are stored in SharedPreferences, keyed by
 * output path, and loadFaceInfo reads them back.
 */
package com.tencent.demotionsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.demotionsticker.cache.HeadInfo;
import com.tencent.demotionsticker.cache.HeadManager;
import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.qqface.QQFace;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class EmotionWorker {
	private static final String TAG = "DEmotionWorker";

	//emotion
	public static final int MSG_BUILD = 0xABFF;
	public static final int MSG_SET_BUILDER = 0xAC00;
	public static final int MSG_DISPLAY_FACE = 0xAC01;
	public static final int MSG_FACE_PRELOADED = 0xAC02;
	public static final int MSG_PRELOAD_DONE = 0xAC03;
	public static final int MSG_FACE_DONE = 0xAC04;
	public static final int MSG_DOUBLE_FACE_DONE = 0xAC05;
	public static final int MSG_RESERVED = 0xAC06;
	public static final int MSG_FACE_RESULT = 0xAC07;
	public static final int MSG_SET_INDEX = 0xAC08;
	public static final int MSG_ADD_THEME = 0xAC09;
	
	/**
	 * Preference file that maps an image path to its encoded outlines. saveFaceData writes it;
	 * handleFaceMessage and loadFaceInfo read it.
	 */
	private static String PREF_OUTLINES = "HistoryOutlines";
	
	/**
	 * Preference file that maps the same paths to the mask id used.
	 */
	private static String PREF_MASK_ID = "HistorryMaskid";

	// 工作线程的handler
	private Handler handler = null;
	
	/**
	 * Non-null once startLooper2 has run, which stops a second thread from being started.
	 */
	private Thread workerThread = null;
	
	// 当前的任务对象
	private DemotionTask builder = null;
	
	/**
	 * Listeners copied from the BuildParams in startBuild and called on messageHandler's thread.
	 */
	private ItemChangeListener faceCallback;
	
	/**
	 * Replaced by each requestFaceCallback or requestDoubleFace call; a result goes to whichever
	 * callback is current when it is delivered.
	 */
	private BitmapFrameCallback resultCallback;
	
	private ItemUpdateListener preloadCallback;
	

	public EmotionWorker() {
		Log.i(TAG, "DEmotionWorker()");
		startLooper2();
	}
	

	/**
	 * 生成一套新的表情数据
	 * @param params
	 * @param themeId 
	 */
	public void startBuildForTheme(BuildParams params, int themeId) {
		// A task that exists and has not finished gets the theme appended through MSG_ADD_THEME.
		// Otherwise a new build starts in which building=true makes prepareData load only themeId.
		boolean building = this.builder != null && !this.builder.isFinished();
		if (building) {
			Log.d("FX" + TAG, "is building,now add :" + "themeId=" + themeId);
			this.sendMessage(MSG_ADD_THEME, themeId, -1, null);
		} else {
			Log.d("FX" + TAG, "build already finished,now start build:" + "themeId=" + themeId);
			params.themeId = themeId;
			params.building = true;
			startBuild(params);
		}
	}
	
	
	public void startBuild(BuildParams params) {
		DemotionTask builder = null;
		if (1 == params.type) {
			builder = new DoubleEmotionBuilder();
		} else if(params.type == 0) {
			builder = new SingleDemotionEmotion();
		}
		builder.setTaskParam(params);
		
		// The previous task is cancelled and queued build and face-result messages are removed
		// before the new task takes over, so the queue holds no leftover MSG_BUILD.
		this.finishBuild(false);
		
		this.builder = builder;
		this.builder.setCallback(this.workerListener);
		
		faceCallback = builder.getTaskParam().faceCallback;
		preloadCallback = builder.getTaskParam().preloadCallback;
		
		//生成脸部绘制
		this.postMessage(MSG_BUILD);
		
	}
	
	
	/**
	 * 设置显示图片
	 * @param themeId
	 * @param index
	 */
	public void setIndex(int themeId, int index) {
		// Ignored when there is no task. Otherwise the running task is cancelled, and
		// MSG_SET_INDEX calls restart(themeId, index) on the worker thread.
		if (this.builder != null) {
			this.finishBuild(false);
			this.sendMessage(MSG_SET_INDEX, themeId, index, null);
		}
	}

	public void finishBuild(boolean stop) {
		// Drops queued build and face-result messages, then ends the task: stop when stop is true
		// (release, cancelBuild), cancel otherwise (new build, index change).
		if (this.handler != null) {
			this.handler.removeMessages(MSG_BUILD);
			this.handler.removeMessages(MSG_FACE_RESULT);
		}
		
		if (this.builder == null) {
			return;// 任务未开始
		}
		
		if (this.builder != null) {
			if (stop) {
				this.builder.stop();
			} else {
				this.builder.cancel();
			}
		}
	}
	
	
	public boolean isBuildFinished() {
		return this.builder != null ? this.builder.isFinished() : false;
	}

	public boolean requestFace(String path, int themeId) {
		boolean success = false;
		if (this.workerThread != null) {
			// Drops any face result not yet delivered to resultCallback. The task's onProgress
			// then runs in an AsyncTask rather than on the worker thread.
			this.messageHandler.removeMessages(MSG_FACE_RESULT);
			// path is parsed as the theme id, and Integer.valueOf throws NumberFormatException for
			// non-numeric text; themeId becomes the face id.
			new ThemeTask(Integer.valueOf(path), themeId).execute();
			success = true;
		}
		return success;
	}

	public String getThemeName(int id) {
		return "";
	}

	
	public void setBuilder(DemotionTask builder) {
		// Swaps in the task without cancelling the old one; MSG_SET_BUILDER then runs prepareData
		// on the worker thread.
		this.builder = builder;
		// 在工作线程中准备数据
		this.postMessage(MSG_SET_BUILDER);
	}

	
	public void requestFaceCallback(String path, int themeId, BitmapFrameCallback callback, boolean singleFace) {
		resultCallback = callback;
		// arg2 tells handleFaceMessage which file to delete afterwards: 0 deletes the generated
		// output, -1 deletes the source photo.
		int maskId2 = singleFace ? -1 : 0;
		this.sendMessage(MSG_FACE_RESULT, themeId, maskId2, path);
	}

	public void requestDoubleFace(String path1, int maskId1, String path2, int maskId2, BitmapFrameCallback callback) {
		resultCallback = callback;
		List<String> paths = new ArrayList<String>();
		paths.add(path1);
		paths.add(path2);
		// Passing the paths as a List sends handleFaceMessage into its two-face branch, with the
		// mask ids in arg1 and arg2.
		this.sendMessage(MSG_FACE_RESULT, maskId1, maskId2, paths);
	}
	
	/**
	 * 发送消息至worker handler
	 * @param type
	 * @param arg1
	 * @param arg2
	 * @param obj
	 */
	private void sendMessage(int type, int arg1, int arg2, Object obj) {
		// Starting the looper first means handler is set, because startLooper2 waits until the
		// thread creates it.
		this.startLooper2();
		if (this.handler != null) {
			this.handler.obtainMessage(type, arg1, arg2, obj).sendToTarget();
		}
	}
	
	/**
	 * 发送消息至worker handler
	 * @param type
	 */
	private void postMessage(int type) {
		this.startLooper2();
		if (this.handler != null) {
			this.handler.obtainMessage(type).sendToTarget();
		}
	}
	
	private void startLooper2() {
		Log.i(TAG, "startLooper()");
		// The latch makes the caller wait until WorkerThread has assigned handler, so messages
		// sent right afterwards are not lost. An interrupt ends the wait early, and handler may
		// then still be null, which is why the senders check it.
		if (this.workerThread == null) {
			 // 信号量实现同步，辅助线程的handler初始化完成通知
			CountDownLatch latch = new CountDownLatch(1);
			this.workerThread = new WorkerThread(latch);
			this.workerThread.start();
			try {
				latch.await();
			} catch (InterruptedException e) {
				Log.w(TAG, e.getMessage());
			}
		}
	}

	public void stopLooper2() {
		Log.i(TAG, "stopLooper()");
		if (this.handler != null) {
			// Quitting the looper ends WorkerThread.run; messages sent after that are not handled.
			this.handler.getLooper().quit();
		}
	}
	
	/**
	 * Carries one task event's fields from the reporting thread to messageHandler.
	 */
	private static class MessageData {
		public int count;
		
		public int itemId;
		
		public int code;
		
		public int themeId;
		
		public String path;
	}
	
	/**
	 * Only posts messages, so listener calls happen on messageHandler's thread. onEmotionAdded and
	 * onEmotionChanged reach faceCallback; onEmotionRemoved and onThemeChanged reach
	 * preloadCallback.
	 */
	private EmotionEventListener workerListener = new EmotionEventListener() {
		
		@Override
		public void onEmotionAdded(int themeId, int itemId, String path, int count) {
			MessageData data = new MessageData();
			data.itemId = itemId;
			data.count = count;
			data.path = path;
			data.themeId = themeId;
			messageHandler.obtainMessage(MSG_FACE_DONE, data).sendToTarget();
		}
		
		@Override
		public void onEmotionChanged(int themeId, int itemId, int code, int count) {
			MessageData data = new MessageData();
			data.count = count;
			data.itemId = itemId;
			data.themeId = themeId;
			data.code = code;
			messageHandler.obtainMessage(MSG_DOUBLE_FACE_DONE, data).sendToTarget();
		}
		
		@Override
		public void onEmotionRemoved(int themeId, int itemId, int code, int count) {
			MessageData data = new MessageData();
			data.count = count;
			data.itemId = itemId;
			data.themeId = themeId;
			data.code = code;
			messageHandler.obtainMessage(MSG_PRELOAD_DONE, data).sendToTarget();
		}
		
		@Override
		public void onThemeChanged(String title, int themeId) {
			messageHandler.obtainMessage(MSG_FACE_PRELOADED, themeId, -1, title).sendToTarget();
		}
	};
	
	
	@SuppressLint("HandlerLeak") 
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_FACE_PRELOADED:
					Log.i(TAG, "get msg MSG_CODE_EMOTION_PRELOADED");
					String title = (String)msg.obj;
					if (preloadCallback != null) {
						preloadCallback.onKeyChanged(title, msg.arg1);
					}
					break;
				case MSG_PRELOAD_DONE:
					Object obj = msg.obj;
					if (preloadCallback != null) {
						if (obj != null && obj instanceof MessageData) {
							MessageData data = (MessageData)obj;
							preloadCallback.onItemUpdated(data.themeId, data.itemId, data.code, data.count);
						}
					}
					break;
				case MSG_FACE_DONE:
					Object object = msg.obj;
					if (faceCallback != null) {
						if (object != null && object instanceof MessageData) {
							MessageData data = (MessageData)object;
							faceCallback.onItemAdded(data.themeId, data.itemId, data.path, data.count);
						}
					}
					break;
				case MSG_DOUBLE_FACE_DONE:
					if (faceCallback != null) {
						Object arg = msg.obj;
						if (arg != null && arg instanceof MessageData) {
							MessageData data = (MessageData)arg;
							faceCallback.onItemChanged(data.themeId, data.itemId, data.code, data.count);
						}
					}
					break;
				case MSG_FACE_RESULT: {
						// A null object is dropped. buildFace returns null for an empty path or
						// output, so such a request never reaches the callback.
						if (resultCallback == null || msg.obj == null) {
							return;
						}
						if (msg.obj instanceof FaceResult) {
							FaceResult face = (FaceResult)msg.obj;
							Bitmap bitmap = face.image;
							float[] outlines = face.outlines;
							int themeId = face.themeId;
							resultCallback.onBitmapFrame(bitmap, outlines, themeId);
						} else if (msg.obj instanceof List) {
							Bitmap[] sources = new Bitmap[2];
							float[][] outlines = new float[2][];
							int[] themeId = new int[2]; 
							List<FaceResult> list = (List<FaceResult>)msg.obj;
							sources[0] = list.get(0).image;
							sources[1] = list.get(1).image;
							outlines[0] = list.get(0).outlines;
							outlines[1] = list.get(1).outlines;
							themeId[0] = list.get(0).themeId;
							themeId[1] = list.get(1).themeId;
							resultCallback.onBitmapFrames(sources, outlines, themeId);
						}
					}
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Calls the task's onProgress on an AsyncTask background thread, outside the worker looper, so
	 * it can run alongside a build.
	 */
	class ThemeTask extends AsyncTask<Integer, Integer, String> {
		
		private int themeId;
		
		private int index;

		protected String doInBackground(Integer... params) {
			if (builder != null) {
				builder.onProgress(themeId, index);
			}
			return null;
			
		}

		public ThemeTask(int themeId, int maskId) {
			this.themeId = themeId;
			this.index = maskId;
		}
	}

	/**
	 * 创建独立线程,在此线程中生成脸部图片
	 */
	private class WorkerThread extends Thread {
		CountDownLatch latch;
		
		@SuppressLint("HandlerLeak")
		public WorkerThread(CountDownLatch latch) {
			this.latch = latch;
		}

		/**
		 * Looper.prepare has to come before handler is created, and the latch is released only
		 * after handler is assigned, which is what startLooper2 waits for.
		 */
		public void run() {
			// 为新线程准备Looper
			Looper.prepare();
			this.setName(TAG);
			//降低线程优先级
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			handler = new Handler() { // 新开辟线程->inner Handler

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_BUILD:
						if ( builder != null) {
							builder.begin();
						}
						break;
					case MSG_SET_BUILDER:
						if (builder != null) {
							builder.prepareData();
							break;
						}
						// builder为空时继续执行下面的分支
					case MSG_DISPLAY_FACE:
						if (builder != null) {
							builder.onProgress(msg.arg2, msg.arg1);
						}
						// 继续处理脸部消息
					case MSG_FACE_RESULT:
						// handleFaceMessage ignores messages whose object is neither a String nor
						// a List, so the fall-through cases do nothing more.
						handleFaceMessage(msg);
						break;
					case MSG_SET_INDEX:
						if (builder != null) {
							builder.restart(msg.arg1, msg.arg2);
						}
						break;
					case MSG_ADD_THEME:
						// Sent only by startBuildForTheme while a task is running, with the theme
						// id in arg1.
						builder.handleResult(msg.arg1);
						break;
					default:
						break;
					}
				}
			};
			latch.countDown();
			Looper.loop();
		}
	}

	private void handleFaceMessage(Message msg) {
		// With one path, the photo is rendered onto mask arg1, the result is posted, its outlines
		// are saved under the output path, and a file is deleted as arg2 selects. With two paths,
		// a mask id of -1 marks an earlier output, which is reloaded with its stored outlines; any
		// other id renders a new head.
		int maskId1 = msg.arg1;
		int maskId2 = msg.arg2;
		Log.d(TAG, "getAndSaveFace maskId1=" + maskId1 + "; maskId2=" + maskId2);
		Object obj = msg.obj;
		if (obj instanceof String) {
			String imgPath = (String)obj;
			// For example, mask 7 gives faceDir/picshow<yyyyMMdd_HHmmss>_7_.png.
			String target = makeOutputPath(String.valueOf(maskId1));
			FaceResult face = buildFace(imgPath, maskId1, target);
			// The result is posted before the preference writes, so the UI does not wait on them.
			messageHandler.obtainMessage(MSG_FACE_RESULT, face).sendToTarget();
			if (face != null) {
				saveFaceData(target, face.outlines, maskId1);
			}
			// 删除中间文件
			if (maskId2 == 0) {
				StickerFileUtil.deleteMediaFile(target);
			} else if (maskId2 == -1) {
				StickerFileUtil.deleteMediaFile(imgPath);
			}
		} else if (obj instanceof List) {
			List<String> list = (List<String>)obj;
			// Prefixes 1 and 2 keep the two outputs apart even when both mask ids are equal and
			// the time stamps match.
			String target1 = makeOutputPath("1", maskId1 + "");
			String target2 = makeOutputPath("2", maskId2 + "");
			FaceResult face1 = null;
			FaceResult face2 = null;
			Context context = ApplicationHolder.getApplication();
			SharedPreferences preferences = context.getSharedPreferences(PREF_OUTLINES, android.content.Context.MODE_PRIVATE);
			if (maskId1 == -1) {
				face1 = new FaceResult();
				Bitmap bitmap1 = DemotionBitmapUtil.decodeFileScaled(new File(list.get(0)), 800, 800, false);
				face1.image = bitmap1;
				// A path with no stored entry yields "", which decodeOutlines turns into null
				// outlines.
				String outlinesInfo1 = preferences.getString(list.get(0), "");
				if (outlinesInfo1 != null) {
					float[] outlines1 = FaceInfo.decodeOutlines(outlinesInfo1);
					face1.outlines = outlines1;
				}
				face1.themeId = maskId1;
			} else {
				face1 = buildFace(list.get(0), maskId1, target1);
			}
			if (maskId2 == -1) {
				face2 = new FaceResult();
				Bitmap bitmap2 = DemotionBitmapUtil.decodeFileScaled(new File(list.get(1)), 800, 800, false);
				face2.image = bitmap2;
				String outlinesInfo2 = preferences.getString(list.get(1), "");
				if (outlinesInfo2 != null) {
					float[] outlines2 = FaceInfo.decodeOutlines(outlinesInfo2);
					face2.outlines = outlines2;
				}
				face2.themeId = maskId2;
			} else {
				face2 = buildFace(list.get(1), maskId2, target2);
				Log.i(TAG, (face2.image == null) + "" + face2.themeId);
			}
			List<FaceResult> faceList = new ArrayList<FaceResult>();
			faceList.add(face1);
			faceList.add(face2);
			messageHandler.obtainMessage(MSG_FACE_RESULT, faceList).sendToTarget();
			if (face1 != null) {
				saveFaceData(target1, face1.outlines, maskId1);
			}
			if (face2 != null) {
				saveFaceData(target2, face2.outlines, maskId2);
			}
		}
		
	}
	
	private void saveFaceData(String source, float[] outlines, int maskId) {
		// Both entries use the output path as key: the outlines as comma text from encodeOutlines,
		// and the mask id. Without outlines nothing is saved, so a failed render leaves no record.
		// commit writes synchronously on the calling thread.
		if (TextUtils.isEmpty(source) || outlines == null) {
			return;
		}
		Context context = ApplicationHolder.getApplication();
		SharedPreferences preferences1 = context.getSharedPreferences(PREF_OUTLINES, android.content.Context.MODE_PRIVATE);
		preferences1.edit().putString(source, FaceInfo.encodeOutlines(outlines)).commit();
		SharedPreferences preferences2 = context.getSharedPreferences(PREF_MASK_ID, android.content.Context.MODE_PRIVATE);
		preferences2.edit().putInt(source, maskId).commit();
	}

	public FaceInfo loadFaceInfo(String path) {
		// Returns a fresh FaceInfo even for an unknown path, with outlines "" and faceIndex 1, and
		// leaves path unset. The catch covers a stored value of another type and falls back to 1.
		FaceInfo info = new FaceInfo();
		Context context = ApplicationHolder.getApplication();
		SharedPreferences preferences1 = context.getSharedPreferences(PREF_OUTLINES, android.content.Context.MODE_PRIVATE);
		info.outlines = preferences1.getString(path, "");
		try {
			SharedPreferences preferences2 = context.getSharedPreferences(PREF_MASK_ID, android.content.Context.MODE_PRIVATE);
			info.faceIndex = preferences2.getInt(path, 1);
		} catch (Exception e) {
			Log.e(TAG, "err read" + PREF_MASK_ID);
			info.faceIndex = 1;
		}
		return info;
	}

	/**
	 * 生成脸部替换图片
	 * @param path
	 * @param maskId
	 * @param output
	 * @return
	 */
	private FaceResult buildFace(String path, int maskId, String output) {
		// Decodes the photo at up to 800x800, takes mask maskId's bitmap from HeadManager and
		// brings both to 600x800. When both exist and the mask has outlines, QQFace writes the
		// composed head to output, which is then reloaded. Otherwise the image is null, and
		// outlines are null unless QQFace ran.
		FaceResult face = null;
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(output)) {
			return face;
		}
		face = new FaceResult();
		Bitmap bitmap1 = DemotionBitmapUtil.decodeFileScaled(new File(path), 800, 800, false);
		HeadInfo head = HeadManager.getInstance().getHead(maskId);
		Bitmap bitmap2 = head != null ? head.getMaskBitmap() : null;
		bitmap1 = resizeBitmap(bitmap1);
		bitmap2 = resizeBitmap(bitmap2);
		Bitmap resultBitmap = null;
		// mask和照片都获取到
		float[] outlines = null;
		if (bitmap2 != null && bitmap1 != null) {
			outlines = getFaceOutlines(maskId);
			if (outlines != null) {
				outlines = QQFace.GenerateHeaderImage(bitmap1, bitmap2, outlines , output);
				//从本地加载生成的图片
				resultBitmap = DemotionBitmapUtil.decodeFileScaled(new File(output), 800, 800, false);
			}
		}
		face.image = resultBitmap;
		face.outlines = outlines;
		face.themeId = maskId;
		return face;
	}
	
	private Bitmap resizeBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// Any other size is stretched onto a new ARGB bitmap, ignoring aspect ratio, and the input
		// is recycled. If the allocation fails, null is returned.
		if (bitmap.getWidth() != 600 || bitmap.getHeight() != 800) {
			Bitmap newBitmap = DemotionBitmapUtil.createBitmapSafe(600, 800, Bitmap.Config.ARGB_8888);
			if (newBitmap != null) {
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawBitmap(bitmap, null, new Rect(0, 0, 600, 800), null);
			}
			bitmap.recycle();
			bitmap = newBitmap;
		}
		return bitmap;
	}
	
	public float[] getFaceOutlines(int maskId) {
		// Takes the midpoint between the eyes as left/top and the mouth point as right/bottom.
		// Example: eyes at (200,300) and (400,320) with the mouth at (300,500) give {300, 310,
		// 300, 500}.
		HeadInfo head = HeadManager.getInstance().getHead(maskId);
		if (head != null) {
			float left = (head.leftEyeX + head.rightEyeX) / 2.0F;
			float top = (head.leftEyeY + head.rightEyeY) / 2.0F;
			float right = head.mouthX;
			float bottom = head.mouthY;
			return new float[]{left, top, right, bottom};
		}
		return null;
	}
	
	
	private String makeOutputPath(String... index) {
		// 确保管理器实例已创建
		EmotionManager.getInstance();
		String faceDir = EmotionManager.getFaceDir();
		File directory = new File(faceDir);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
		String fileName = "";
		// One part gives picshow<time>_<id>_.png and two parts give picshow<time>_<a>_<b>.png; any
		// other count leaves the name empty. The time stamp has one-second resolution, so equal
		// ids in the same second produce the same name.
		if (index.length == 1) {
			fileName = "picshow" + format.format(new Date()) + "_" + index[0] + "_" + ".png";
		} else if (index.length == 2) {
			fileName = "picshow" + format.format(new Date()) + "_" + index[0] + "_" + index[1] + ".png";
		}
		return faceDir + "/" + fileName;
	}
	
	/**
	 * Result of one head render, sent to messageHandler; themeId holds the mask id.
	 */
	private static class FaceResult {
		public Bitmap image;
		
		public float[] outlines;
		
		public int themeId;
	}
}
