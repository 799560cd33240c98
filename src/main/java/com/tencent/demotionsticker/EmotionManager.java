/*
 * Process-wide entry point that owns one EmotionWorker and forwards build, preview and
 * face-loading requests to it. setBuildData fills a reused BuildParams, which callers fetch with
 * getBuildParams and pass back to startBuild or startBuildForTheme. Only types 0 and 1 are
 * forwarded; any other type is dropped without notice.
 */
package com.tencent.demotionsticker;

import android.graphics.Bitmap;

public class EmotionManager {

	private static EmotionManager instance;
	
	private EmotionWorker worker = null;
	
	private BuildParams buildParams;

	protected EmotionManager() {
		// Creating the worker starts its background looper thread and blocks until that thread's
		// handler exists.
		this.worker = new EmotionWorker();
	}
	
	public synchronized static EmotionManager getInstance() {
		if (instance == null) {
			instance = new EmotionManager();
		}
		return instance;
	}
	
	public void setBuildData(Bitmap[] images, float[][] outline) {
		if (buildParams == null) {
			buildParams = new BuildParams();
		}
		// reset drops the old frames, callbacks and building flag but keeps type, count and
		// themeId from the previous build.
		buildParams.reset();
		buildParams.images = images;
		buildParams.points = outline;
	}
	
	public BuildParams getBuildParams() {
		return this.buildParams;
	}
	
	public boolean isReady() {
		if (worker != null && worker.isBuildFinished()) {
			return true;
		}
		return false;
	}
	
	
	// 停止任务并退出工作线程
	public void release() {
		// Stops the running task, then quits the worker looper, which ends its thread.
		if (this.worker != null) {
			this.worker.finishBuild(true);
			worker.stopLooper2();
		}
	}
	
	public void cancelBuild() {
		if (this.worker != null) {
			this.worker.finishBuild(true);
		}
	}
	
	
	/**
	 * 设置动图类型
	 * @param effect
	 */
	public void setEffect(int effect) {
		if (this.worker != null) {
			DemotionTask newBuilder = null;
			// Any effect other than 0 installs a null builder.
			if (effect == 0) {
				newBuilder = new SingleDemotionEmotion();
			}
			this.worker.setBuilder(newBuilder);
		}
	}
	
	
	
	/**
	 * 配置显示图片
	 * @param themeId
	 * @param index
	 */
	public void setDisplayIndex(int themeId, int index) {
		if (this.worker != null) {
			this.worker.setIndex(themeId, index);
		}
	}
	
	/**
	 * 开始生成表情
	 * @param params
	 */
	public void startBuild(BuildParams params) {
		if (params == null || worker == null) {
			return;
		}
		
		if (1 == params.type || params.type == 0) {
			worker.startBuild(params);
		}
	}
	
	public void startBuildForTheme(BuildParams params, int themeId) {
		if (params == null || worker == null) {
			return;
		}
		if (1 == params.type || params.type == 0) {
			worker.startBuildForTheme(params, themeId);
		}
	}
	
	public boolean preloadEmotion(String path, int themeId) {
		// Returns false without a worker. path must parse as an integer: the worker uses it as the
		// theme id and themeId as the face id for onProgress.
		return this.worker != null ? this.worker.requestFace(path, themeId) : false;
	}

	public void loadFace(String path, int themeId, BitmapFrameCallback callback, boolean singleFace) {
		if (this.worker != null)  {
			this.worker.requestFaceCallback(path, themeId, callback, singleFace);
		}
	}
	
	public void loadDoubleFace(String path1, int maskId1, String path2, int maskId2, BitmapFrameCallback callback) {
		if (this.worker != null)  {
			this.worker.requestDoubleFace(path1, maskId1, path2, maskId2, callback);
		}
	}

	public static String getFaceDir() {
		// The worker writes its generated head images into this directory.
		return StickerFileUtil.getHistoryDir();
	}

	public FaceInfo getFaceInfo(String path) {
		return worker != null ? this.worker.loadFaceInfo(path) : null;
	}	
}
