/*
 * Shows a photo with the matrix and touch handling of DressBgImageView but draws only the bitmap,
 * without guides. loadImage decodes a file into bitmap2, capped at MAX_DECODE_SIZE per side, and
 * computes displayArea, the centered rectangle the decoded image would fill when fitted into the
 * given view size. bitmap2 is kept apart from the inherited bitmap that onDraw paints.
 */
package com.tencent.zebra.ui.photoadjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.tencent.zebra.ui.common.BitmapUtil;
import com.tencent.zebra.ui.common.EmptyChecks;
import com.tencent.zebra.util.log.FileLogger;

import java.io.File;

public class PhotoAdjustView extends DressBgImageView {

	/** 
	 * 解码图片的最大边长
	 */
	public static final int MAX_DECODE_SIZE = 800;

	private static final String TAG = "PhotoAdjustView";

	/**
	 * Stays null until loadImage decodes an image; view pixels, centered on the cropped axis.
	 */
	public RectF displayArea = null;

	private Bitmap bitmap2 = null;
	private Bitmap defaultBitmap = null;

	public PhotoAdjustView(Context context) {
		super(context);
	}

	public PhotoAdjustView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoAdjustView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Overrides the parent to leave out the guides and the frame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
		}

	}

	/**
	 * 加载图片
	 *
	 * @param url      图片
	 * @param viewW    容器宽度
	 * @param viewH    容器高度
	 */
	public void loadImage(String url, final int viewW, final int viewH) {
		if (!EmptyChecks.isEmpty(url) && !"".equals(url.trim())) {
			// -- 确保每个模板中取到的坐标图都是一样的宽高
			this.bitmap2 = BitmapUtil.decodeBitmap(new File(url), MAX_DECODE_SIZE, MAX_DECODE_SIZE,
					BitmapUtil.ResizeMode.Fit);

			if (this.bitmap2 != null && !this.bitmap2.isRecycled()) {
				int w = this.bitmap2.getWidth();
				int h = this.bitmap2.getHeight();
				// Example 800x600 in 1080x1500: scaleX 2.5, scaleY 1.35, the smaller 1.35 is used;
				// the width fills exactly, so displayArea is (0, 345, 1080, 1155).
				float scaleX = (float) viewH / (float) h;
				float scaleY = (float) viewW / (float) w;
				float scale = (scaleX > scaleY) ? scaleY : scaleX;
				if ((float) w * scale < viewW) {
					float tmpOffsetX = (float) viewW - (float) w * scale;
					displayArea = new RectF(tmpOffsetX / 2, 0, viewW - tmpOffsetX / 2, viewH);
				} else {
					float offsetY = (float) viewH - (float) h * scale;
					displayArea = new RectF(0, offsetY / 2, viewW, viewH - offsetY / 2);
				}
				
			} else {
				FileLogger.debug(TAG, "draw url is null or recycled:" + url);
			}
			

			invalidate();
		} else {
			FileLogger.debug(TAG, "draw defaulturl type but defaulturl url is null");
			// An empty or blank url frees the previously decoded image.
			if (this.bitmap2 != null && !this.bitmap2.isRecycled()) {
				this.bitmap2.recycle();
			}
			this.bitmap2 = null;
		}
	}
	
	public void recycleBitmaps() {
		// A reference is set to null only when it is recycled here; one that was already recycled
		// is kept.
		if (this.bitmap2 != null && !this.bitmap2.isRecycled()) {
			this.bitmap2.recycle();
			this.bitmap2 = null;
		}
		if (this.defaultBitmap != null && !this.defaultBitmap.isRecycled()) {
			this.defaultBitmap.recycle();
			this.defaultBitmap = null;
		}
	}

	/** Drops the transform of the previous image, so the next one starts untransformed. */
	public void resetState() {
		// Identity draws the bitmap at its pixel size from the top-left until fitToView or
		// applyMatrix runs; displayRect and mappedPoints keep their old values.
		drawMatrix.reset();
		invalidate();
	}
}
