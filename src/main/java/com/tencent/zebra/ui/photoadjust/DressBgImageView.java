/*
 * Draws its own bitmap through one drawMatrix and lets the user drag, pinch-zoom and rotate it,
 * with a frame and a thirds grid as guides. setImageBitmap builds reference points on the bitmap:
 * its center, its corners and points at the thirds of each edge. fitToView, which needs the view
 * measured, scales and centers the image, reports the margins to the listener as a StickerInfo,
 * and stores limitRect and baseMatrix for the bounds and scale-snap checks. Most transform changes
 * re-map imageRect and the points into displayRect and mappedPoints, which onDraw and the touch
 * code read. Custom touch handling runs only when customTouch is set; otherwise events go to a
 * GestureDetector.
 */
package com.tencent.zebra.ui.photoadjust;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.sticker.StickerInfo;
import com.tencent.zebra.util.Util;

public class DressBgImageView extends ImageView {

	private static final String TAG = "DressBgImageView";

	/**
	 * touchMode becomes DRAG on the first finger down and ZOOM once a second finger lands far
	 * enough away (zoom also rotates); lifting any finger sets NONE, and MOVE events act only in
	 * DRAG or ZOOM.
	 */
	public static enum GetureActionType {
		ACTION_NONE, // nothing
		ACTION_DRAG, // dragging
		ACTION_ZOOM  // zoom
	}

	/**
	 * 事件监听回调
	 *
	 */
	public interface TransformListener {
		// 触摸
		public void onTouchUpdate(DressBgImageView view);
		
		public void onDragStart(DressBgImageView view);

		public void onTouchEnd(DressBgImageView view);

		public void onLayoutInfo(DressBgImageView view, StickerInfo info);
	}

	/**
	 * init installs this, so every callback site can call listener without a null check until
	 * setListener replaces it.
	 */
	private static final TransformListener EMPTY_LISTENER = new TransformListener() {
		@Override
		public void onTouchUpdate(DressBgImageView view) {
		}

		@Override
		public void onTouchEnd(DressBgImageView view) {
		}

		@Override
		public void onDragStart(DressBgImageView view) {
			
		}

		@Override
		public void onLayoutInfo(DressBgImageView view, StickerInfo info) {
		}

	};

	protected Context context;

	private Handler handler;

	protected Bitmap bitmap;

	protected Paint bitmapPaint;

	/**
	 * Thirteen (x, y) pairs in bitmap pixels; mappedPoints holds the same pairs after drawMatrix,
	 * in view pixels.
	 */
	private float[] originalPoints;

	// 底图坐标
	private float[] mappedPoints;

	private Paint highlightPaint;

	/**
	 * Axis-aligned box of imageRect after drawMatrix, in view pixels; once the image is rotated it
	 * is larger than the image itself.
	 */
	private RectF displayRect;

	private RectF imageRect;

	private float scale;

	private int viewWidth;

	private int viewHeight;

	private int imageWidth;

	private int imageHeight;

	/**
	 * The only transform onDraw uses; savedMatrix is its snapshot at gesture start, and MOVE
	 * events rebuild from that snapshot.
	 */
	public Matrix drawMatrix;

	private Matrix savedMatrix;

	/**
	 * Copy of drawMatrix taken right after fitToView; its X scale is the target that scale
	 * snapping pulls back to.
	 */
	private Matrix baseMatrix;

	// 移动坐标
	private PointF startPoint;

	/**
	 * Fitted image area in view pixels with right and bottom pulled in by one; set by
	 * updateLayoutInfo and read by the edge snap checks.
	 */
	private RectF limitRect;

	/**
	 * Pivot for pinch scaling and rotation, set once when the second finger goes down.
	 */
	private PointF midPoint;

	private GestureDetector gestureDetector;

	private TransformListener listener;

	// 默认状态
	private GetureActionType touchMode = GetureActionType.ACTION_NONE;

	// 放大初始缩放值
	private float startSpacing = 1.0f;

	/** 放大宽度最小值 */
	private int minWidth;

	/** 放大宽度最大值 */
	private int maxWidth;

	// 等待拖动
	private boolean pendingDrag = false;

	/** 出边界标识 */
	private boolean outOfBounds;

	/** 角度吸附 */
	private boolean rotationSnapped;

	/** 缩放吸附 */
	private boolean scaleSnapped;

	/** 显示画辅助线 */
	private boolean drawGuides;

	// 图片旋转开始角度
	private float startAngle = 0.0f;

	/**
	 * These four bounds are read only by snapToBounds, which pulls the image center back inside
	 * them.
	 */
	private int boundLeft = 0;

	private int boundTop = 0;

	private int boundRight = 480;

	private int boundBottom = 600;

	/** 按宽适应后的上下偏移 */
	public float offsetY;

	/** 按高适应后的左右偏移 */
	public float offsetX;

	/**
	 * 自定义touch
	 */
	private boolean customTouch = false;

	/**
	 * x,y位移
	 */
	float dx = 0, dy = 0;

	/**
	 * 适合宽
	 */
	private boolean fitWidth;

	/**
	 * True when fitToView fitted the image to the view width, false when it fitted to the height.
	 */
	public boolean isFitWidth() {
		return fitWidth;
	}

	public DressBgImageView(Context context) {
		super(context);
		init(context);
	}

	public DressBgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DressBgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setListener(TransformListener listener) {
		this.listener = listener;
	}

	/**
	 * context is assigned before createGestureDetector, which reads the field; the Handler is
	 * bound to the constructing thread and runs animation frames there.
	 */
	private void init(Context context) {
		this.context = context;
		handler = new Handler();
		drawMatrix = new Matrix();
		savedMatrix = new Matrix();
		baseMatrix = new Matrix();
		startPoint = new PointF();
		midPoint = new PointF();
		gestureDetector = createGestureDetector();
		initPaints();
		setListener(EMPTY_LISTENER);

	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		// Bitmap filtering keeps the scaled and rotated image smooth; highlightPaint's color and
		// stroke are set again in drawGuides each frame.
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setSubpixelText(true);
		bitmapPaint.setDither(true);

		highlightPaint = new Paint();
		highlightPaint.setColor(0xFFFFFF00);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setFilterBitmap(true);
		highlightPaint.setSubpixelText(true);
		highlightPaint.setDither(true);
	}

	/**
	 * Rotates about the current mapped image center and re-maps the rect and points so guides and
	 * bounds checks follow; a no-op until an image is set.
	 */
	public void rotate(float angle) {
		if (displayRect == null || imageRect == null || mappedPoints == null || originalPoints == null) {
			return;
		}
		drawMatrix.postRotate(angle, mappedPoints[0], mappedPoints[1]);
		drawMatrix.mapRect(displayRect, imageRect);
		drawMatrix.mapPoints(mappedPoints, originalPoints);
		invalidate();
	}

	public void applyMatrix(Matrix matrix) {
		if (displayRect == null || imageRect == null || mappedPoints == null || originalPoints == null) {
			return;
		}
		// Replaces the whole transform rather than adding to it, then re-maps and redraws.
		drawMatrix.set(matrix);
		drawMatrix.mapRect(displayRect, imageRect);
		drawMatrix.mapPoints(mappedPoints, originalPoints);
		invalidate();
	}

	/**
	 * Copies the matrix only: displayRect and mappedPoints keep their old values and no redraw is
	 * requested; applyMatrix does both.
	 */
	public void setDrawMatrix(Matrix matrix) {
		drawMatrix.set(matrix);
	}

	/**
	 * 取得Matrix
	 */
	public Matrix getDrawMatrix() {
		return this.drawMatrix;
	}

	/**
	 * Bitmap width times the X-scale entry of drawMatrix, which includes the cosine of any
	 * rotation, so at 60 degrees and scale 2 this gives width times 1; needs a bitmap to be set.
	 */
	public float getDisplayWidth() {
		return bitmap.getWidth() * getScale();
	}

	public float getDisplayHeight() {
		return bitmap.getHeight() * getScale();
	}

	public float getScaledHeight(float scale) {
		return bitmap.getHeight() * scale;
	}

	/**
	 * Only swaps the reference, recycling the previous bitmap unless it is the same object; size,
	 * points and rects stay those of the earlier image and no redraw is requested.
	 */
	public void setBitmap(Bitmap bitmap) {
		// 回收核心图片,避免重叠
		if (this.bitmap != null && this.bitmap != bitmap) {
			if (!this.bitmap.isRecycled()) {
				this.bitmap.recycle();
			}
		}
		this.bitmap = bitmap;
	}

	public void setDrawGuides(boolean drawGuides) {
		this.drawGuides = drawGuides;
		invalidate();
	}

	/**
	 * Does not call super, so ImageView's own drawable is never set; this view owns the bitmap and
	 * recycles the one it replaces, while null frees the old bitmap but keeps the old rects and
	 * points.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {

		if (bitmap == null) {
			// 回收核心图片
			if (this.bitmap != null) {
				if (!this.bitmap.isRecycled()) {
					this.bitmap.recycle();
				}
			}
			this.bitmap = bitmap;
		} else {
			// 回收核心图片,避免重叠
			if (this.bitmap != null && this.bitmap != bitmap) {
				if (!this.bitmap.isRecycled()) {
					this.bitmap.recycle();
				}
			}
			this.bitmap = bitmap;
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			// Pairs by index: 0-1 center, 2-3 top-left, 4-5 bottom-left, 6-7 top-right, 8-9
			// bottom-right, then 10 to 25 at thirds of the top, right, bottom and left edges; the
			// division is integer, so a width of 100 gives 50, 33 and 66.
			originalPoints = new float[] { imageWidth / 2, imageHeight / 2, 0, 0, 0, imageHeight, imageWidth, 0,
					imageWidth, imageHeight, imageWidth / 3, 0, imageWidth / 3 * 2, 0, imageWidth, imageHeight / 3,
					imageWidth, imageHeight / 3 * 2, imageWidth / 3 * 2, imageHeight, imageWidth / 3, imageHeight, 0,
					imageHeight / 3 * 2, 0, imageHeight / 3 };
			// mapPoints needs a destination as long as the source, so a clone of the same size is
			// used.
			mappedPoints = originalPoints.clone();
			imageRect = new RectF(0, 0, imageWidth, imageHeight);
			// Stays empty until the first mapping, normally in fitToView.
			displayRect = new RectF();
			invalidate();
		}

	}

	/**
	 * Skips super, so only the bitmap and the guides are painted; the recycled check matters
	 * because Canvas throws on a recycled bitmap.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
			if (drawGuides) {
				drawGuides(canvas);
			}
		}
	}

	/**
	 * baseMatrix holds only scale and translation from fitToView, so its X-scale entry is the
	 * fitted scale; it is 1 if fitToView has not mapped an image yet.
	 */
	private float getScaleFromMatrix() {
		float[] matrix = new float[9];
		baseMatrix.getValues(matrix);
		return matrix[Matrix.MSCALE_X];
	}

	/**
	 * Paint the guides when clicked
	 */
	private void drawGuides(Canvas canvas) {
		/** paint the dragging frame */
		if (scaleSnapped || outOfBounds || rotationSnapped) {
			// The frame turns yellow while any snap or bounds flag is set and is white otherwise;
			// the grid lines below are always white.
			highlightPaint.setColor(0xFFFFFF00);
			highlightPaint.setStrokeWidth(1);
		} else {
			highlightPaint.setColor(Color.WHITE);
			highlightPaint.setStrokeWidth(1);
		}

		// Corners 2-3, 4-5, 6-7 and 8-9 give the four edges of the image outline, which follows
		// rotation because the points are mapped.
		canvas.drawLine(mappedPoints[2], mappedPoints[3], mappedPoints[4], mappedPoints[5], highlightPaint);
		canvas.drawLine(mappedPoints[2], mappedPoints[3], mappedPoints[6], mappedPoints[7], highlightPaint);
		canvas.drawLine(mappedPoints[4], mappedPoints[5], mappedPoints[8], mappedPoints[9], highlightPaint);
		canvas.drawLine(mappedPoints[8], mappedPoints[9], mappedPoints[6], mappedPoints[7], highlightPaint);

		highlightPaint.setColor(Color.WHITE);
		highlightPaint.setStrokeWidth(1);

		// Thirds grid: horizontal lines at h/3 and 2h/3, then vertical lines at 2w/3 and w/3.
		canvas.drawLine(mappedPoints[24], mappedPoints[25], mappedPoints[14], mappedPoints[15], highlightPaint);
		canvas.drawLine(mappedPoints[22], mappedPoints[23], mappedPoints[16], mappedPoints[17], highlightPaint);
		canvas.drawLine(mappedPoints[12], mappedPoints[13], mappedPoints[18], mappedPoints[19], highlightPaint);
		canvas.drawLine(mappedPoints[10], mappedPoints[11], mappedPoints[20], mappedPoints[21], highlightPaint);

	}

	/**
	 * 适应屏幕大小
	 *
	 * @param width
	 * @param height
	 */
	public void fitToView(int width, int height) {

		// Uses the measured size, which is 0 before the first measure pass and would give a zero
		// scale.
		int layoutViewWidth = getMeasuredWidth();
		int layoutViewHeight = getMeasuredHeight();

		if (bitmap != null && !bitmap.isRecycled()) {

			viewWidth = layoutViewWidth;
			viewHeight = layoutViewHeight;

			float wscale = (float) layoutViewWidth / bitmap.getWidth();
			float hscale = (float) layoutViewHeight / bitmap.getHeight();

			// The smaller ratio picks the axis: view 1080x1500 with bitmap 800x600 gives wscale
			// 1.35 and hscale 2.5, so it fits by width with scale 1081/800 = 1.35125.
			if (Util.isFloatEqual(Math.min(wscale, hscale), wscale)) {
				// 按宽适配
				scale = (float) (layoutViewWidth + 1) / bitmap.getWidth();
				fitWidth = true;
			} else if (Util.isFloatEqual(Math.min(wscale, hscale), hscale)) {
				// 按高适配，图片按高缩放分满屏幕高
				scale = (float) (layoutViewHeight + 1) / bitmap.getHeight();
				fitWidth = false;
			}

			// setScale replaces any earlier drag, zoom or rotation.
			drawMatrix.setScale(scale, scale);

			// Both are in view pixels, like displayRect.width() that they are compared with.
			minWidth = (int) (bitmap.getWidth() * scale / 3);
			maxWidth = (int) (bitmap.getWidth() * scale * 4);

			// Must follow setScale, because it reads scale and adds the centering translation to
			// drawMatrix.
			updateLayoutInfo();

			// Mapping and the baseMatrix snapshot come after centering, so displayRect and the
			// snap target include the offset; skipped until setImageBitmap has built the rects and
			// points.
			if (displayRect != null && imageRect != null && mappedPoints != null && originalPoints != null) {
				drawMatrix.mapRect(displayRect, imageRect);
				drawMatrix.mapPoints(mappedPoints, originalPoints);
				baseMatrix.set(drawMatrix);
			}
			invalidate();
		}
	}

	/**
	 * 更新 裁剪信息
	 *
	 */
	private void updateLayoutInfo() {
		StickerInfo info = new StickerInfo();
		// Example 1080x1500 view, 800x600 bitmap, scale 1.35125: height 810, offsetY (1500 - 810)
		// / 2 = 345, width 1081, top margin 345, bottom 345.
		if (fitWidth) {
			// 按宽适应后,图片上下居中
			offsetY = (viewHeight - (int) (bitmap.getHeight() * scale)) / 2f;

			// 图片上下居中
			drawMatrix.postTranslate(0, (int) offsetY);

			info.height = (int) (bitmap.getHeight() * scale);
			info.width = (int) (bitmap.getWidth() * scale);
			info.leftMargin = 0;
			info.rightMargin = 0;
			info.topMargin = (int) offsetY;
			// The bottom margin takes any rounding remainder, so top, height and bottom add up to
			// viewHeight.
			info.bottomMargin = viewHeight - info.topMargin - info.height;

			listener.onLayoutInfo(this, info);

		} else {
			// 按高适应后,图片左右居中
			offsetX = (viewWidth - (int) (bitmap.getWidth() * scale)) / 2f;

			// 图片左右居中
			drawMatrix.postTranslate((int) offsetX, 0);

			info.height = (int) (bitmap.getHeight() * scale);
			info.width = (int) (bitmap.getWidth() * scale);
			info.leftMargin = (int) offsetX;
			// The right margin takes any rounding remainder, so left, width and right add up to
			// viewWidth.
			info.rightMargin = viewWidth - info.leftMargin - info.width;
			info.topMargin = 0;
			info.bottomMargin = 0;
		}
		listener.onLayoutInfo(this, info);
		// Inclusive pixel bounds of the fitted image: the example gives (0, 345, 1079, 1154).
		limitRect = new RectF(info.leftMargin, info.topMargin, viewWidth - info.rightMargin - 1,
				viewHeight - info.bottomMargin - 1);
	}

	// 两个触点连线与水平线的角度
	private float getRotationAngle(MotionEvent event) {
		// Angle in degrees, -180 to 180, of the line from pointer 1 to pointer 0; an exception
		// from the pointer lookup leaves 0.
		float ret = 0;
		try {
			double delta_x = event.getX(0) - event.getX(1);
			double delta_y = event.getY(0) - event.getY(1);
			double radians = Math.atan2(delta_y, delta_x);
			ret = (float) Math.toDegrees(radians);
		} catch (Exception egt) {
		}
		return ret;
	}

	/**
	 * 设置边界
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setBounds(int left, int top, int right, int bottom) {
		this.boundLeft = 0;
		this.boundTop = 0;
		this.boundRight = getWidth();
		this.boundBottom = getHeight();
	}

	public void setCustomTouch(boolean custom) {
		customTouch = custom;
	}

	public boolean isCustomTouch() {
		return customTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false only before an image is set, so the parent can take the events; otherwise
		// it consumes them in both modes.
		boolean isHandle = true;
		if (displayRect == null || imageRect == null || mappedPoints == null || originalPoints == null) {
			isHandle = false;
		} else {
			if (customTouch) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						// MOVE rebuilds from this snapshot, so the offset is measured from the
						// down point and does not build up from event to event.
						savedMatrix.set(drawMatrix);
						// 记录拖动起始点的位置
						startPoint.set(event.getX(), event.getY());
						touchMode = GetureActionType.ACTION_DRAG;
						drawGuides = true;
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						// Closer than 10 pixels the mode stays DRAG, which also keeps doscale from
						// dividing by a tiny spacing.
						startSpacing = getDistance(event);
						startAngle = getRotationAngle(event);
						if (startSpacing > 10) {
							savedMatrix.set(drawMatrix);
							setMidpoint(midPoint, event);
							touchMode = GetureActionType.ACTION_ZOOM;
						}
						drawGuides = true;

						break;
					case MotionEvent.ACTION_UP:
						// Clearing the flags turns the frame white again on the next draw.
						outOfBounds = false;
						rotationSnapped = false;
						scaleSnapped = false;
						if (touchMode == GetureActionType.ACTION_DRAG) {
						} else if (touchMode == GetureActionType.ACTION_ZOOM) {
						}
						listener.onTouchEnd(this);
						touchMode = GetureActionType.ACTION_NONE;
						// onDragStart fires only if startDrag armed pendingDrag while customTouch
						// was off and customTouch is on when the finger lifts.
						if (customTouch && pendingDrag) {
							pendingDrag = false;
							listener.onDragStart(this);
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						// Lifting one of two fingers ends the gesture; later MOVE events do
						// nothing until a new ACTION_DOWN.
						listener.onTouchEnd(this);
						touchMode = GetureActionType.ACTION_NONE;
						drawGuides = false;
						break;
					case MotionEvent.ACTION_MOVE:
						drawGuides = true;
						if (touchMode == GetureActionType.ACTION_DRAG) {
							if (displayRect == null || imageRect == null || mappedPoints == null || originalPoints == null) {
								break;
							}
							// Moving 30 pixels right from the down point places the image 30
							// pixels right of the snapshot, however many MOVE events came between.
							drawMatrix.set(savedMatrix);
							translateBy(event.getX() - startPoint.x, event.getY() - startPoint.y);
							drawMatrix.mapRect(displayRect, imageRect);
							drawMatrix.mapPoints(mappedPoints, originalPoints);
							outOfBounds = isOutOfBounds();
							rotationSnapped = false;
							scaleSnapped = false;
							// The edge snap runs only when the rounded angle is an exact multiple
							// of 90, since only then does displayRect follow the image edges.
							if (outOfBounds && this.isRightAngle()) {
								snapToEdge();
								drawMatrix.mapRect(displayRect, imageRect);
								drawMatrix.mapPoints(mappedPoints, originalPoints);
							}
						} else if (touchMode == GetureActionType.ACTION_ZOOM) {
							if (displayRect == null || imageRect == null || mappedPoints == null || originalPoints == null) {
								break;
							}
							// Example: startSpacing 200 and newDist 150 give doscale 0.75 about
							// midPoint, applied only while displayRect is wider than minWidth;
							// otherwise the previous move's matrix stays. Shrinking rotates only
							// past 5 degrees, growing by any angle.
							float newDist = getDistance(event);
							float newRotate = getRotationAngle(event);

							float ra = newRotate - startAngle;
							float doscale = newDist / startSpacing;
							if (Math.abs(doscale) <= 1) {
								if (displayRect.width() > minWidth) {
									drawMatrix.set(savedMatrix);
									if (Math.abs(ra) > 5) {//角度＞5才旋转
										drawMatrix.postRotate(ra, midPoint.x, midPoint.y);
									}
									drawMatrix.postScale(doscale, doscale, midPoint.x, midPoint.y); // minus
								}
							} else {
								drawMatrix.set(savedMatrix);
								if (Math.abs(ra) > 0) {//角度＞0就旋转
									drawMatrix.postRotate(ra, midPoint.x, midPoint.y);
								}
								drawMatrix.postScale(doscale, doscale, midPoint.x, midPoint.y); // plus
							}
							
							// Checked before re-mapping; a scale within 0.05 of the fitted scale
							// is pulled back to it.
							rotationSnapped = isRotationSnapped();
							scaleSnapped = isScaleSnapped();
							outOfBounds = false;
							if (rotationSnapped) {
							}
							if (scaleSnapped) {
								normalizeScale();
							}

							// Re-mapped after all changes so guides and later bounds checks use
							// the final matrix.
							drawMatrix.mapRect(displayRect, imageRect);
							drawMatrix.mapPoints(mappedPoints, originalPoints);
						}
						break;

					default:
						break;
				}
				// Sent after every custom-touch event, including DOWN and UP.
				listener.onTouchUpdate(this);
				invalidate();
			} else {
				// Outside custom mode only the detector sees events, and its listener ignores
				// fling and long press.
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
			}
		}
		return isHandle;
	}

	/**
	 * Returns 0 before an image is set.
	 */
	public float getDisplayLeft() {
		return displayRect == null ? 0 : displayRect.left;
	}

	public float getDisplayTop() {
		return displayRect == null ? 0 : displayRect.top;
	}

	/**
	 * Returns the move that brings the nearer horizontal edge onto limitRect: left -30 and right
	 * 1072 against 0 and 1079 gives 7 + 1 = 8; left 5 with right 1100 gives -5.
	 */
	public float getSnapDx() {
		float dxl = displayRect.left - limitRect.left;
		float dxr = displayRect.right - limitRect.right;
		return Math.min(Math.abs(dxl), Math.abs(dxr)) == Math.abs(dxl) ? -Math.abs(dxl) : Math.abs(dxr) + 1;
	}

	/**
	 * Same rule as getSnapDx for the top and bottom edges.
	 */
	public float getSnapDy() {
		float dyt = displayRect.top - limitRect.top;
		float dyb = displayRect.bottom - limitRect.bottom;
		return Math.min(Math.abs(dyt), Math.abs(dyb)) == Math.abs(dyt) ? -Math.abs(dyt) : Math.abs(dyb) + 1;
	}

	/**
	 * 吸附边界
	 */
	private void snapToEdge() {
		// snap to edge
		float dx = getSnapDx();
		float dy = getSnapDy();

		// The axis with the smaller gap always snaps; the other snaps only within 10 pixels: dx -5
		// and dy -200 give a move of (-5, 0).
		if (Math.abs(dx) < Math.abs(dy)) {
			drawMatrix.postTranslate(dx, Math.abs(dy) <= 10 ? dy : 0);
		} else if (Math.abs(dx) > Math.abs(dy)) {
			drawMatrix.postTranslate(Math.abs(dx) <= 10 ? dx : 0, dy);
		} else {
			drawMatrix.postTranslate(dx, dy);
		}
		
	}

	/**
	 * 是否超出边界
	 */
	private boolean isOutOfBounds() {
		// True when any edge sits inside limitRect by more than 0 and at most 10 pixels: left 6
		// against 0 is true, 15 or -3 is false.
		if (displayRect == null || limitRect == null) {
			return false;
		}
		if ((displayRect.left > limitRect.left && (displayRect.left - limitRect.left) <= 10)
				|| (displayRect.right < limitRect.right && (displayRect.right - limitRect.right) >= -10)
				|| (displayRect.top > limitRect.top && (displayRect.top - limitRect.top) <= 10)
				|| (displayRect.bottom < limitRect.bottom && (displayRect.bottom - limitRect.bottom) >= -10)) {
			return true;
		}
		return false;
	}

	/**
	 * 正常化缩放比例
	 */
	private void normalizeScale() {
		// Scales by fitted over current X scale about the view origin, so 1.38 becomes 1.35 and
		// the image also moves toward the top-left.
		drawMatrix.postScale(getScaleFromMatrix() / getScale(), getScaleFromMatrix() / getScale());
	}

	/**
	 * 是否缩放吸附
	 */
	private boolean isScaleSnapped() {
		// Compares the X-scale entry of drawMatrix with the fitted scale from baseMatrix; within
		// 0.05 counts as snapped.
		float imageScale = getScale();
		if (Math.abs(getScaleFromMatrix() - imageScale) < 0.05f) {
			return true;
		}
		return false;
	}

	/**
	 * 吸附旋转 90度的倍数
	 */
	private void snapRotation() {

		float[] matrix = new float[9];
		drawMatrix.getValues(matrix);
		float rotation = Math.round(Math.atan2(matrix[Matrix.MSKEW_X], matrix[Matrix.MSCALE_X]) * 57.29577951308232);

		if (Math.abs(rotation % 90) <= 5) {
			drawMatrix.postRotate((rotation % 90), mappedPoints[0], mappedPoints[1]);
		} else if (Math.abs(rotation % 90) >= 85) {
			drawMatrix.postRotate((rotation % 90) - 90, mappedPoints[0], mappedPoints[1]);
		}
		return;
	}

	/**
	 * 是否90的倍数
	 */
	private boolean isRightAngle() {
		float[] skew_Scale_X_Y = new float[9];
		drawMatrix.getValues(skew_Scale_X_Y);
		// The angle comes from the matrix entries, converted to degrees and rounded, so 89.6 gives
		// 90 and is true while 89.4 gives 89 and is false.
		float rotation = Math.round(Math.atan2(skew_Scale_X_Y[Matrix.MSKEW_X], skew_Scale_X_Y[Matrix.MSCALE_X]) * 57.29577951308232);
		return Math.abs(rotation) % 90 == 0;
	}

	/**
	 * 是否旋转吸附 90度的倍数
	 */
	private boolean isRotationSnapped() {
		float[] matrix = new float[9];
		drawMatrix.getValues(matrix);
		// Java's % keeps the sign, so 93 gives 3 and -87 gives 87, both snapped; 47 is not.
		float rotation = Math.round(Math.atan2(matrix[Matrix.MSKEW_X], matrix[Matrix.MSCALE_X]) * 57.29577951308232);
		if (Math.abs(rotation % 90) <= 5 || Math.abs(rotation % 90) >= 85) {
			return true;
		}
		return false;
	}

	/**
	 * 将中心点拉回边界内
	 */
	@SuppressWarnings("unused")
	private void snapToBounds() {
		float currentX = mappedPoints[0];
		float currentY = mappedPoints[1];

		// 判断左右是否出界
		boolean isLeftRightOut = currentX < boundLeft || currentX > boundRight ;
		// 判断上下是否出界
		boolean isTopBottomOut = currentY < boundTop || currentY > boundBottom;

		// 如果只有左右出界-------------
		if (isLeftRightOut && !isTopBottomOut) {
			float deltaX = 0;
			if (currentX < boundLeft) {
				// 如果左边出界
				deltaX = boundLeft - currentX;
				animateTranslate(deltaX, 0, 200);
			} else if (currentX > boundRight) {
				// 如果右边出界
				deltaX = boundRight - currentX;
				animateTranslate(deltaX, 0, 200);
			}
		} else if (!isLeftRightOut && isTopBottomOut) {
			// 如果只有上下出界--------------
			float deltaY = 0;
			if (currentY < boundTop) {
				// 如果上边出界
				deltaY = boundTop - currentY;
				animateTranslate(0, deltaY, 200);
			} else if (currentY > boundBottom) {
				// 如果下边出界
				deltaY = boundBottom - currentY;
				animateTranslate(0, deltaY, 200);
			}

		} else if (isLeftRightOut && isTopBottomOut) {
			// 如果左右和上下都出界--------------
			float deltaX = 0;
			float deltaY = 0;
			if (currentX < boundLeft && currentY < boundTop) {
				// 如果左上角出界
				deltaX = boundLeft - currentX;
				deltaY = boundTop - currentY;
				animateTranslate(deltaX, deltaY, 200);
			} else if (currentX < boundLeft && currentY > boundBottom) {
				// 如果左下角出界
				deltaX = boundLeft - currentX;
				deltaY = boundBottom - currentY;
				animateTranslate(deltaX, deltaY, 200);
			} else if (currentX > boundRight && currentY < boundTop) {
				// 如果右上角出界
				deltaX = boundRight - currentX;
				deltaY = boundTop - currentY;
				animateTranslate(deltaX, deltaY, 200);
			} else if (currentX > boundRight && currentY > boundBottom) {
				// 如果右下角出界
				deltaX = boundRight - currentX;
				deltaY = boundBottom - currentY;
				animateTranslate(deltaX, deltaY, 200);
			}
		}
	}

	/**
	 * matrix[0] is MSCALE_X, which is scale times the cosine of the rotation, so it is not the
	 * true zoom once rotated.
	 */
	public float getScale() {
		float[] matrix = new float[9];
		drawMatrix.getValues(matrix);
		return matrix[0];
	}

	float lastDy;
	float lastDx;
	
	/**
	 * 平移动画
	 *
	 * @param deltaX
	 * @param deltaY
	 * @param duration
	 */
	protected void animateTranslate(float deltaX, float deltaY, float duration) {
		// Moves linearly over duration milliseconds: deltaX 100 over 200 gives 0.5 per ms, 40 by
		// 80 ms, then the last 60 when dt is clamped at 200.
		lastDy = 0;
		lastDx = 0;
		float stepY = deltaY / duration;
		float stepX = deltaX / duration;
		long startTime = System.currentTimeMillis();

		handler.post(new Runnable() {

			@Override
			public void run() {
				long endTime = System.currentTimeMillis();
				float dt = Math.min(duration, endTime - startTime);

				// Applies only the part not yet applied, so frame timing does not change the total
				// move.
				translateBy(stepX * dt - lastDx, stepY * dt - lastDy);
				invalidate();
				lastDy = stepY * dt;
				lastDx = stepX * dt;

				if (dt < duration) {
					handler.post(this);
				}
			}
		});

	}

	public void scaleTo(float scale, float focalX, float focalY) {
		// After the reset, getScale reads the snapshot's scale, so the factor makes the final X
		// scale equal the target; displayRect and mappedPoints are not re-mapped.
		drawMatrix.set(savedMatrix);
		float scaleFactor = scale / getScale();
		drawMatrix.postScale(scaleFactor, scaleFactor, focalX, focalY);
		invalidate();
	}

	/**
	 * 缩放动画
	 *
	 * @param scale
	 * @param px
	 * @param py
	 * @param duration
	 */
	protected void animateScale(float scale, final float px, final float py, float duration) {
		// Interpolates linearly from the current scale: 1.0 to 2.0 over 200 ms is 1.5 at 100 ms;
		// each frame goes through scaleTo, so savedMatrix must hold the starting transform.
		float deltaScale = scale - getScale();
		final float stepScale = deltaScale / duration;
		float oldScale = getScale();
		final float startScale = oldScale;
		long startTime = System.currentTimeMillis();
		final float duration0 = duration;

		handler.post(new Runnable() {

			@Override
			public void run() {
				long endTime = System.currentTimeMillis();
				float dt = Math.min(duration0, endTime - startTime);

				float tscale = startScale + (stepScale * dt);
				scaleTo(tscale, px, py);
				if (dt < duration0) {
					handler.post(this);
				}
			}
		});
	}

	/**
	 * 获取多点之间距离
	 */
	@SuppressLint("FloatMath")
	private float getDistance(MotionEvent event) {
		// Gives 0 if the pointer lookup throws, which fails the 10-pixel check for entering zoom.
		float distance = 0;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			distance = FloatMath.sqrt(x * x + y * y);
		} catch (Exception e) {

		}
		return distance;
	}

	/**
	 * 缩放中心
	 */
	private void setMidpoint(PointF point, MotionEvent event) {
		// If the pointer lookup throws, point keeps its previous value.
		try {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		} catch (Exception e) {
		}
	}

	/**
	 * 位移
	 */
	private void translateBy(float distanceX, float distanceY) {
		// Adds to the current matrix and re-maps; a no-op until an image is set.
		if (displayRect == null || imageRect == null || mappedPoints == null || originalPoints == null) {
			return;
		}
		drawMatrix.postTranslate(distanceX, distanceY);
		drawMatrix.mapRect(displayRect, imageRect);
		drawMatrix.mapPoints(mappedPoints, originalPoints);
	}

	/**
	 * Sets the snapshot, start point and DRAG mode that ACTION_DOWN would set and arms
	 * pendingDrag; in custom mode it clears drag state instead.
	 */
	public void startDrag(int x, int y) {
		if (!customTouch) {
			savedMatrix.set(drawMatrix);
			startPoint.set(x, y);
			touchMode = GetureActionType.ACTION_DRAG;
			drawGuides = true;
			pendingDrag = true;
			invalidate();
		} else {
			touchMode = GetureActionType.ACTION_NONE;
			drawGuides = false;
			pendingDrag = false;
			invalidate();
		}
	}

	/**
	 * Single taps use the default handling, long press does nothing and fling is not consumed.
	 */
	private GestureDetector createGestureDetector() {
		return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

		});
	}
}
