/*
 * Carries one build's inputs between manager, worker and builders: face images with their point
 * arrays, listeners, the frames to render, and the theme being built.
 */
package com.tencent.demotionsticker;

import android.graphics.Bitmap;

/**
 * 生成动图的参数
 */
public class BuildParams {
	
	public int type;			// 0-表示生成单脸动图;1-生成双人动图
	public int count;
	
	public Bitmap[] images;
	
	public float[][] points;
	
	public ItemUpdateListener preloadCallback;
	
	public ItemChangeListener faceCallback;
	
	public StickerFrames faceBuilder;
	
	public int themeId;
	
	public boolean building;
	
	public void reset() {
		faceBuilder = null;
		points = null;
		images = null;
		faceCallback = null;
		preloadCallback = null;
		building = false;
	}

}
