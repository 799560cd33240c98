/*
 * Draws one bitmap sticker through a Matrix and lets the user drag it, pinch to zoom and rotate
 * it, or drag a corner handle to scale and rotate it about its center. setBitmap must run first,
 * because it creates the source points, rects, matrix and paints that every other method reads.
 * Each transform edits matrix and then maps srcPoints and srcRect into dstPoints and dstRect,
 * which drive hit tests, bounds checks and drawing. onTouchEvent has a body path built on
 * startMatrix snapshots and a handle path that rotates and scales about the center. Results go out
 * through StickerListener callbacks and messages sent on the Handler from setHandler.
 */
package com.tencent.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ibg.camera.ui.activity.WatermarkCameraActivity;
import com.tencent.mojime.R;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

public class NewItemImageView extends View{
	static final int NO_HIT = -1;          // touch mode don't hit anything
	static final int MODE_TRANSLATE = 0;   // touch mode for translating
	static final int MODE_SCALE = 1;       // touch mode for scaling
	static final int MODE_ROTATE = 2;      
	static final int TOUCH_DRAG = 3;       
	static final int TOUCH_UP = 4;  
	static final int NO_SELECTION = -1;  
	/**
	 * getHitIndex returns 2 for a handle hit, so this value marks the handle path in onTouchEvent;
	 * it shares the value 2 with MODE_ROTATE.
	 */
	static final int HIT_INSIDE = 2;         
	/**
	 * Equal to TOUCH_UP; getTouchMode treats a hitIndex of 0 to 3 as a scale and this value as a
	 * translate.
	 */
	static final int TOUCH_FINISH = 4;        
	private Context context;
	public static final String FRAME_UUID = "uuid_frame";
	private Bitmap bitmap;
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	private float scale = 1.0f;
	private Point scalePivot = new Point();
	/**
	 * Mode from the previous handle-path event; getTouchMode starts from it, so a move after a
	 * TOUCH_DRAG down can stay TOUCH_DRAG.
	 */
	public int touchMode = NO_HIT; 
	/**
	 * Recomputed on every event; 2 means the handle was hit and -1 means it was not, and
	 * scaleWithPinch uses twice this value as an index into dstPoints.
	 */
	public int hitIndex = -1;      
	private Paint bitmapPaint;
	private Paint maskPaint;
	private Paint borderPaint;
	private boolean selected = true;
	private Bitmap controlBarBitmap;
	private int controlWidth;
	private int controlHeight;
	private int bitmapWidth;
	private int bitmapHeight;
	/**
	 * Reset at each TOUCH_UP so the next MODE_ROTATE with lastRotation at 0 applies a zero-degree
	 * rotation instead of a jump.
	 */
	private boolean firstRotate = true;
	private String uuid;
	/**
	 * Snapshot taken at DOWN and POINTER_DOWN; each body-path move rebuilds matrix from it, so
	 * offsets do not compound across moves.
	 */
	private Matrix startMatrix;
	private Matrix matrix;  // per-instance transform
	/**
	 * dstRect grown by one control-bar size on every side, rebuilt at the start of every touch
	 * event.
	 */
	private Rect touchBounds = new Rect();
	/**
	 * Makes notifyEdited fire once per handle gesture, before the first change; TOUCH_UP sets it
	 * back to true.
	 */
	private boolean firstTouch = true;
	private Handler handler;
	private PointF downPoint;
	/**
	 * False only before the first event of a handle gesture; a body drag or zoom also sets it.
	 */
	private boolean moved;		
	private float  zoomLevel = 1.0f;
	private StickerListener listener;
	/**
	 * Once true, getHitIndex returns 2 for any point, which keeps later events of the gesture on
	 * the handle path until TOUCH_UP clears it.
	 */
	private boolean singleTouch;
	private boolean touchEnabled = true;
	/**
	 * Nine (x, y) pairs in 18 floats: indices 0 to 7 are the corners clockwise from top-left, 8
	 * and 9 the center, and 10 to 17 inner points near the top, right, bottom and left edges.
	 */
	private float[] srcPoints, dstPoints; 	
	private RectF srcRect, dstRect;

	private Point offsetPoint, lastOffsetPoint;
	/**
	 * Last handle-path touch position; moveBy measures the finger's movement from it.
	 */
	private Point touchPoint; 	
	private float rotation; 	
	private float lastRotation; 	
	/**
	 * Start time of a tap candidate, where 0 means none; a tap is an up within 200 ms that lands
	 * inside the mapped quad.
	 */
	private long pressTime = 0; 	
	/**
	 * Set on a quick up inside the quad only if the sticker was selected at that moment; the
	 * single-pointer UP block then turns it into a click or a deselect.
	 */
	private boolean clickPending;
	public int pendingWidth;
	public int pendingHeight;				
	private float displayScale = 1.0f;
	public interface StickerListener {		
		void onSelected(NewItemImageView tv, StickerInfo stickerInfo);
		void onClicked(NewItemImageView tv, StickerInfo stickerInfo);
		void onMoved(NewItemImageView tv, StickerInfo stickerInfo);
		void onEdited(NewItemImageView tv, StickerInfo stickerInfo);
		void onIdle(NewItemImageView tv);
	}

	/**
	 * Default listener installed by initView, so the callbacks have a target before setListener is
	 * called.
	 */
	private final StickerListener noopListener = new StickerListener() {
		@Override
		public void onSelected(NewItemImageView tv, StickerInfo stickerInfo) {}
		@Override
		public void onClicked(NewItemImageView tv, StickerInfo stickerInfo) {}
		@Override
		public void onMoved(NewItemImageView tv, StickerInfo stickerInfo) {}
		@Override
		public void onEdited(NewItemImageView tv, StickerInfo stickerInfo) {}
		@Override
		public void onIdle(NewItemImageView tv){}
	};

	public NewItemImageView(Context context) {
		super(context);
		initView(context);
	}

	public NewItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public NewItemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private float initialScale = 1.0f;
	public void setInitialScale(float inialScale) {
		this.initialScale = inialScale;
	}
	public float getInitialScale() {
		return this.initialScale;
	}
	public void setHandler(Handler h) {
		handler = h;
	}
	public void setOverlayEnabled(boolean enabled) {}

	private void initView(Context context) {
		this.context = context;
		setListener(noopListener);
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	private String label;
	public void setLabel(String val) {
		label = val;
	}
	
	/**
	 * Copies m into the view's own matrix and re-maps the destination geometry; it needs the
	 * objects that setBitmap creates.
	 */
	public void applyMatrix(Matrix m) {
		matrix.set(m);
		matrix.mapPoints(dstPoints, srcPoints);
		matrix.mapRect(dstRect, srcRect);
		invalidate();  		
	}	
	
	/**
	 * Builds a new object on each call holding only the axis-aligned bounds of the mapped sticker,
	 * and stores it in the field as well.
	 */
	public StickerInfo getStickerInfo() {
		stickerInfo = new StickerInfo();
		stickerInfo.left = dstRect.left;
		stickerInfo.top = dstRect.top;
		stickerInfo.right = dstRect.right;
		stickerInfo.bottom = dstRect.bottom;
		return stickerInfo;
	}
	private StickerInfo stickerInfo;
	public void setListener(StickerListener sticker) {
		this.listener = sticker;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * A null argument is ignored, so all earlier state stays as it was.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (bitmap != null) { 
			this.bitmap = bitmap;
			controlBarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_control_bar_hover);
			bitmapWidth = this.bitmap.getWidth();
			bitmapHeight = this.bitmap.getHeight();
			// Size limits come from the longer bitmap side; for a 200x100 bitmap, minSize is 100
			// and maxSize is 800.
			minSize = Math.max(bitmapWidth, bitmapHeight) / 2.0f;
			maxSize = Math.max(bitmapWidth, bitmapHeight) * 4;
			controlWidth = controlBarBitmap.getWidth();
			controlHeight = controlBarBitmap.getHeight();
			
			float left = 0, top = 0, right = bitmapWidth, bottom = bitmapHeight;
			int cx = bitmapWidth/2, cy = bitmapHeight/2;
			// Integer division: for a width of 200, lcx is 33, so the inner points sit at 33 and
			// 165 and not exactly at one sixth.
			int lcx = bitmapWidth/6, lcy = bitmapHeight/6;
			srcPoints = new float[]{
					left,   top, 
					right,  top, 
					right,  bottom, 
					left,   bottom, 
					cx,     cy,
					cx,     lcy,
					lcx * 5,cy,
					cx,     lcy * 5,
					lcx,    cy
			};
			
			// Until the first transform, dstPoints matches the identity mapping and dstRect stays
			// empty, because nothing has mapped it yet.
			dstPoints = (float[]) srcPoints.clone();	
			srcRect = new RectF(left, top, right, bottom);		  
			dstRect = new RectF();				
			matrix = new Matrix();		
			offsetPoint = new Point(cx, cy);
			lastOffsetPoint = new Point(cx, cy);			
			touchPoint = new Point(0, 0);
			startMatrix = new Matrix();
			downPoint = new PointF();
			pinchMidpoint = new PointF();
			bitmapPaint = new Paint();	        
			bitmapPaint.setAntiAlias(true);		        	
			bitmapPaint.setFilterBitmap(true);	        
			bitmapPaint.setSubpixelText(true);	        
			bitmapPaint.setDither(true);           
			maskPaint = new Paint();       
			// Fully transparent, so the mask rectangle that drawMask paints shows no color.
			maskPaint.setColor(Color.TRANSPARENT);	        
			maskPaint.setAntiAlias(true);		        	
			maskPaint.setFilterBitmap(true);	        
			maskPaint.setSubpixelText(true);	        
			maskPaint.setDither(true);
			borderPaint = new Paint();
			borderPaint.setColor(Color.WHITE);
			borderPaint.setAntiAlias(true);		        	
			borderPaint.setFilterBitmap(true);	        
			borderPaint.setSubpixelText(true);	        
			borderPaint.setDither(true); 
		}
	}
	
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}
	
	/**
	 * After this call, onDraw returns early because bitmap is null.
	 */
	public void recycleBitmaps() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (controlBarBitmap != null && !controlBarBitmap.isRecycled()) {
			controlBarBitmap.recycle();
			controlBarBitmap = null;
		}
		System.gc();
	}
	
	public void setDisplayScale(float scale) {
		displayScale = scale;
	}
	public float getDisplayScale() {
		return displayScale;
	}
	
	public void deactivate() {
		selected = false;
	}
	public void activate() {
		selected = true;
	}	
	public boolean isActive() {
		return selected;
	}	
	public void toggleActive() {
		selected = !selected;
	}	
	public String getUuid() {
		return uuid;
	}
	public String getLabel() {
		return label;
	}	
	/**
	 * Returns the live matrix, so changes made by the caller affect the sticker directly.
	 */
	public Matrix getStickerMatrix() {
		return matrix;
	}	
	/**
	 * Replaces the reference only; dstPoints and dstRect keep their old values until the next
	 * transform maps them.
	 */
	public void setStickerMatrix(Matrix m) {
		matrix = m;
	}
	
	/**
	 * Post-multiplies a relative scale about scalePivot, so two calls with 2 give a total of 4x;
	 * the pivot is the one scaleWithPinch last set, starting at (0, 0).
	 */
	public void setScale(float s) {
		scale = s;
		applyTransform(MODE_SCALE);
	}	
	/**
	 * Rotates by rotation minus lastRotation about the mapped center; for example, lastRotation 10
	 * and degrees 30 rotate by 20.
	 */
	public void setRotateAngle(float degrees) {
		rotation = degrees;
		applyTransform(MODE_ROTATE);
	}
	/**
	 * Applies the same delta rotation as MODE_ROTATE but skips the first-rotation check, and
	 * leaves lastRotation unchanged.
	 */
	public void rotateTo(float a) {
		rotation = a;
		matrix.postRotate(rotation - lastRotation, dstPoints[8], dstPoints[9]);
		matrix.mapPoints(dstPoints, srcPoints);		
		matrix.mapRect(dstRect, srcRect); 				
	}	
	
	/**
	 * An axis of 0 returns the mapped center x; any other value returns y.
	 */
	public float getCenterCoord(int axis) {
		float[] m = new float[9];
		matrix.getValues(m);
		if (axis == 0) return dstPoints[8];
		else return dstPoints[9];
	}	
	/**
	 * MSCALE_X equals the scale factor only while the matrix has no rotation.
	 */
	public float getScaledWidth() {
		android.util.Log.i("dress_activity", "mainBmpWidth = "+bitmapWidth+" scalevalue = "+getMatrixScale());
		return bitmapWidth * getMatrixScale();
	}	
	public float getScaledHeight() {
		return bitmapHeight * getMatrixScale();
	}	
	/**
	 * Reads matrix values 0 and 3 (cosine and sine) and rounds to whole degrees.
	 */
	public float getRotationDegrees() {
		float[] m = new float[9];
		matrix.getValues(m);
		// atan2 keeps the quadrant, so the result lies in -180 to 180; m[0] = 0 and m[3] = 1 give
		// 90.
		return Math.round(Math.atan2(m[3], m[0]) * (180/Math.PI));
	}	
	/**
	 * Applies one incremental post-transform, or none for NO_HIT, and then re-maps points and
	 * bounds so they match matrix.
	 */
	private void applyTransform(int mode) {		
		switch (mode) {
		case NO_HIT:
			break;
		case MODE_TRANSLATE:
	    	matrix.postTranslate(offsetX, offsetY);
			break;
		case MODE_SCALE:
	    	matrix.postScale(scale, scale, scalePivot.x, scalePivot.y);
			break;
		case MODE_ROTATE:
		    // On the first rotate of a gesture the rotation is zero, so the sticker does not jump
		    // to the finger's absolute angle.
		    if (firstRotate && lastRotation == 0) {
	    		matrix.postRotate(0, dstPoints[8], dstPoints[9]);
	    		lastRotation = 0;
	    		firstRotate = false;
	    	} else {	    		
	    		matrix.postRotate(rotation - lastRotation, dstPoints[8], dstPoints[9]);
	    	}
			break;
		}
		matrix.mapPoints(dstPoints, srcPoints);		
		matrix.mapRect(dstRect, srcRect); 		
	}	
	
	/**
	 * Tests the axis-aligned bounds, so for a rotated sticker, points just outside the quad's
	 * edges still count.
	 */
	private boolean containsPoint(int x, int y) {
		return dstRect.contains(x, y);
	}	
	
	private void notifySelected() {
		StickerInfo stickerInfo = new StickerInfo();
		stickerInfo.uuid = uuid;
		listener.onSelected(this, stickerInfo);
	}	
	
	/**
	 * Uses the unmasked action, so pointer-down and pointer-up events keep the previous mode. On
	 * MOVE, a hitIndex of 2 gives MODE_SCALE.
	 */
	private int getTouchMode(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int mode = touchMode;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hitIndex = getHitIndex(x, y);           
			if (hitIndex != NO_SELECTION || containsPoint(x, y)) {
				mode = TOUCH_DRAG;
			}  	
			break;	
		case MotionEvent.ACTION_MOVE: 
			if (hitIndex > NO_SELECTION && hitIndex < TOUCH_FINISH) {
				mode = MODE_SCALE;       
			} else if (hitIndex == TOUCH_FINISH) {
				mode = MODE_TRANSLATE;  
			} else if (touchMode == TOUCH_DRAG) { 
				mode = TOUCH_DRAG;
			} else {
				mode = MODE_TRANSLATE;
			}
			break;	
		case MotionEvent.ACTION_UP:
			mode = TOUCH_UP;       
			break;
		}
		return mode;
	}	
	private void notifyClicked() {
		Log.i("sendImageClick", "send img click uuid = " + uuid);
		StickerInfo stickerInfo = new StickerInfo();
		stickerInfo.uuid = uuid;
		listener.onClicked(this, stickerInfo);
	}	
	
	/**
	 * Builds a control-sized square around the touch and tests whether the mapped top-right corner
	 * lies inside it. With a 60x60 bar, a corner at (300,100) and a touch at (320,90), the square
	 * (290,60,350,120) contains it, giving 2.
	 */
	private int getHitIndex(int x, int y) {
		Rect r = new Rect(
				x - (controlWidth/2), 
				y - (controlHeight/2), 
				x + (controlWidth/2), 
				y + (controlHeight/2));
		if (r.contains((int) dstPoints[2], (int) dstPoints[3]) || singleTouch) {
			return 2;
		}
		return NO_SELECTION;
	}	
	
	/**
	 * Needs two pointers; if reading pointer 1 throws, the exception is swallowed and 0 is
	 * returned.
	 */
	private float getPointerDistance(MotionEvent event) {
		float distance = 0;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			distance = FloatMath.sqrt(x * x + y * y);
		} catch (Exception ex) {
			;
		}
		return distance;
	}
	/**
	 * Leaves point unchanged when reading the second pointer fails.
	 */
	private void midpoint(PointF point, MotionEvent event) {
		try {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		} catch (Exception ex) {
			;
		}
	}
	/**
	 * Angle of the vector from pointer 1 to pointer 0; screen y grows downward, so dx 0 and dy 10
	 * give 90. It returns 0 when the read fails.
	 */
	private float getPointerAngle(MotionEvent event) {
		float angle = 0;
		try {
			double delta_x = (event.getX(0) - event.getX(1));   
			double delta_y = (event.getY(0) - event.getY(1));   
			double radians = Math.atan2(delta_y, delta_x);   
			angle = (float) Math.toDegrees(radians);   
		} catch (Exception ex) {
			;
		}
		return angle;
	}	
	
	private void translateBy(float dx, float dy){
		if (dstRect == null || srcRect == null || dstPoints == null || srcPoints == null)
			return;
		matrix.postTranslate(dx, dy);
		matrix.mapRect(dstRect, srcRect); 
		matrix.mapPoints(dstPoints, srcPoints);	
	}
	
	/**
	 * Distance and angle between two fingers, captured at POINTER_DOWN; each zoom move is measured
	 * against them.
	 */
	private float baseDistance = 1;    
	private float baseAngle = 0;       
	private PointF pinchMidpoint;
	public static enum GetureActionType
	{ ACTION_NONE, ACTION_DRAG, ACTION_ZOOM };
	private GetureActionType gestureAction = GetureActionType.ACTION_NONE;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// sFirstLaunch is written on each exit: true where the touch ends or is turned down, and
		// false where the sticker keeps the gesture.
		if (!touchEnabled) {
			WatermarkCameraActivity.sFirstLaunch = true;
			return false;
		}
		int left = (int)(dstRect.left - controlWidth);
		int top = (int) (dstRect.top - controlHeight);
		int right = (int) (dstRect.right + controlWidth);
		int bottom = (int) (dstRect.bottom + controlHeight);
		touchBounds.set(left, top, right, bottom);
		
		int deltaX, deltaY;
		hitIndex = getHitIndex((int) ev.getX(), (int) ev.getY());
		// The body path runs unless the handle is hit or a handle gesture is already under way.
		if (!singleTouch && hitIndex != HIT_INSIDE) {

			// Masking the action lets pointer-down and pointer-up events of a second finger match
			// their cases.
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				startMatrix.set(matrix);
				downPoint.set(ev.getX(), ev.getY());
				gestureAction = GetureActionType.ACTION_DRAG;
				if (selected) {
					// Only a sticker that is already selected starts a tap timer, so the first tap
					// on an unselected sticker cannot count as a click.
					pressTime = System.currentTimeMillis();
				} else {
					pressTime = 0;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				baseDistance = getPointerDistance(ev);
				baseAngle = getPointerAngle(ev);
				startMatrix.set(matrix);
				midpoint(pinchMidpoint, ev);
				gestureAction = GetureActionType.ACTION_ZOOM;
				break;
			case MotionEvent.ACTION_UP:
				// For example, a selected sticker released inside its quad after 120 ms gets
				// clickPending true; the UP block below then selects it again and calls
				// notifyClicked.
				if (pressTime != 0
						&& System.currentTimeMillis() - pressTime < 200
						&& isPointInQuad(new Point((int) dstPoints[0],
								(int) dstPoints[1]), new Point(
								(int) dstPoints[2], (int) dstPoints[3]),
								new Point((int) dstPoints[4],
										(int) dstPoints[5]), new Point(
										(int) dstPoints[6], (int) dstPoints[7]),
								new Point((int) ev.getX(), (int) ev.getY()))) {
					if (selected) {
						clickPending = true;
					} else {
						clickPending = false;
					}
					selected = false;
				} else {
					clickPending = false;
				}
				pressTime = 0;
				
				WatermarkCameraActivity.sFirstLaunch = true;
				// Sends a report only when the gesture ended as a one-finger drag.
				if (gestureAction == GetureActionType.ACTION_DRAG) {
					ReportInfo drag_emoticon = ReportInfo.create(4, 1002);
					DataReport.getInstance().report(drag_emoticon);
				}
				gestureAction = GetureActionType.ACTION_NONE;
				break;
			// Lifting one of two fingers ends the gesture, so moves by the remaining finger do
			// nothing until a new DOWN; a zoom also cancels the tap.
			case MotionEvent.ACTION_POINTER_UP:
				if (gestureAction == GetureActionType.ACTION_ZOOM) {
					pressTime = 0;
				}
				gestureAction = GetureActionType.ACTION_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (gestureAction == GetureActionType.ACTION_DRAG) {
					if (dstRect == null || srcRect == null || dstPoints == null
							|| srcPoints == null) {
						break;
					}
					// Rebuilds from the snapshot and translates by the total offset from
					// downPoint.
					matrix.set(startMatrix);
					float delX = ev.getX() - downPoint.x;
					float delY = ev.getY() - downPoint.y;
					translateBy(delX, delY);
					// Only rightward or downward offsets of at least 10 px pass; a move of (-30,
					// 0) leaves moved unchanged.
					if (delX >= 10 || delY >= 10) {
						moved = true;
						sendRefreshMessage();
						selected = true;
					}
					matrix.mapRect(dstRect, srcRect);
					matrix.mapPoints(dstPoints, srcPoints);
				} else if (gestureAction == GetureActionType.ACTION_ZOOM) {
					moved = true;
					sendRefreshMessage();
					selected = true;
					if (dstRect == null || srcRect == null || dstPoints == null
							|| srcPoints == null) {
						break;
					}
					float newDistance = getPointerDistance(ev);
					float newAngle = getPointerAngle(ev);
					// Both values are measured from the gesture start: a base distance of 100 and
					// a new one of 150 give zoom 1.5, and angles going from 10 to 40 rotate by 30
					// about the pinch midpoint.
					float rotation = newAngle - baseAngle;
					float zoom = newDistance / baseDistance;
					// Shrinking is allowed only while the bounds width is at least minSize, and
					// growing only while it is at most maxSize. The width checked is the one left
					// by the previous move; when blocked, matrix keeps that move's value.
					if (Math.abs(zoom) <= 1) {
						if (dstRect.width() >= minSize) {
							matrix.set(startMatrix);
							matrix.postRotate(rotation, pinchMidpoint.x,
									pinchMidpoint.y);
							matrix.postScale(zoom, zoom, pinchMidpoint.x,
									pinchMidpoint.y);
						}
					} else {
						if (dstRect.width() <= maxSize) {
							matrix.set(startMatrix);
							matrix.postRotate(rotation, pinchMidpoint.x,
									pinchMidpoint.y);
							matrix.postScale(zoom, zoom, pinchMidpoint.x,
									pinchMidpoint.y);
						}
					}
					matrix.mapRect(dstRect, srcRect);
					matrix.mapPoints(dstPoints, srcPoints);
				}
				break;
			}
			invalidate();
			// With one pointer, getPointerAngle returns 0, so lastRotation becomes 0.
			updateLastRotation(ev);
			if (ev.getPointerCount() <= 1
					&& gestureAction != GetureActionType.ACTION_ZOOM) {
				if (ev.getAction() == MotionEvent.ACTION_UP) {

					pressTime = 0;
					// A sticker whose four inner points all lie outside the bounds is deselected
					// and reported, and the event is not consumed.
					if (isOutsideBounds()) {
						notifySelected();
						clickPending = false;
						selected = false;
						
						WatermarkCameraActivity.sFirstLaunch = true;
						return false;
					} 
					// An up outside the quad after a pending click deselects; an up inside selects
					// and reports a click.
					if (clickPending == true
							&& !isPointInQuad(
									new Point((int) dstPoints[0],
											(int) dstPoints[1]), new Point(
											(int) dstPoints[2],
											(int) dstPoints[3]), new Point(
											(int) dstPoints[4],
											(int) dstPoints[5]), new Point(
											(int) dstPoints[6],
											(int) dstPoints[7]), new Point(
											(int) ev.getX(), (int) ev.getY()))) {
						selected = false;
						
						WatermarkCameraActivity.sFirstLaunch = true;
						return false;
					} else if (clickPending == true
							&& isPointInQuad(
									new Point((int) dstPoints[0],
											(int) dstPoints[1]), new Point(
											(int) dstPoints[2],
											(int) dstPoints[3]), new Point(
											(int) dstPoints[4],
											(int) dstPoints[5]), new Point(
											(int) dstPoints[6],
											(int) dstPoints[7]), new Point(
											(int) ev.getX(), (int) ev.getY()))) {
						selected = true;
						notifyClicked();						
						WatermarkCameraActivity.sFirstLaunch = true;
						return true;
					}
					
					WatermarkCameraActivity.sFirstLaunch = true;
					return true;
				} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					// A down outside the quad deselects, sends message 100 to the handler and is
					// not consumed; a down inside selects and keeps the gesture.
					if (!isPointInQuad(new Point((int) dstPoints[0],
							(int) dstPoints[1]), new Point((int) dstPoints[2],
							(int) dstPoints[3]), new Point((int) dstPoints[4],
							(int) dstPoints[5]), new Point((int) dstPoints[6],
							(int) dstPoints[7]), new Point((int) ev.getX(),
							(int) ev.getY()))) {
						selected = false;
						handler.sendEmptyMessage(100);
						invalidate();				
						
						WatermarkCameraActivity.sFirstLaunch = true;
						return false;				
					} else {
						selected = true;
						onGestureStart();
						sendRefreshMessage();
						invalidate();				
						
						WatermarkCameraActivity.sFirstLaunch = false;
						return true;
					}
				}
				
				WatermarkCameraActivity.sFirstLaunch = false;
				return true;
			} else {
				selected = true;
				
				WatermarkCameraActivity.sFirstLaunch = false;
				return true;
			}
		} else {			
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			
			// Runs only on the first handle-path event of a gesture: a selected sticker starts a
			// tap timer, and an unselected one sends a refresh.
			if (!moved) {
				
				if (selected) {
					if (!touchBounds.contains(x, y)
							|| getHitIndex(x, y) != NO_SELECTION || isPointInQuad(
									new Point((int) dstPoints[0], (int) dstPoints[1]),
									new Point((int) dstPoints[2], (int) dstPoints[3]),
									new Point((int) dstPoints[4], (int) dstPoints[5]),
									new Point((int) dstPoints[6], (int) dstPoints[7]), new Point(x, y))) {					
					}
				} else {
					if (dstRect.contains(x, y) && getHitIndex(x, y) == NO_SELECTION
							&& !isPointInQuad(new Point((int) dstPoints[0],
									(int) dstPoints[1]), new Point((int) dstPoints[2],
									(int) dstPoints[3]), new Point((int) dstPoints[4],
									(int) dstPoints[5]), new Point((int) dstPoints[6],
									(int) dstPoints[7]), new Point(x, y))) {					
					}
				}
				if (selected) {
					pressTime = System.currentTimeMillis();
				} else {
					onGestureStart();
					sendRefreshMessage();
					pressTime = 0;
				}			
			}
			// Sends a copy of the matrix from before this gesture's first change.
			if (firstTouch) {
				notifyEdited();
				firstTouch = false;
			}
			moved = true;		
			int activeMode = getTouchMode(ev);
			switch (activeMode) {
			// moveBy takes absolute coordinates and measures the change from touchPoint.
			case MODE_TRANSLATE:
				deltaX = x;
				deltaY = y;
	    		moveBy(deltaX, deltaY);
				if(ev.getPointerCount() == 1){
					singleTouch = true;
				} else {
					singleTouch = false;
				}
				break;			
			case MODE_SCALE:		
				// Rotates the sticker to follow the finger around the center, then scales it so
				// the finger's distance from the center sets its size.
				rotateStart(ev);
				scaleWithPinch(ev);
				if(ev.getPointerCount() == 1){
					singleTouch = true;
				} else {
					singleTouch = false;
				}	
				sendRefreshMessage();	
				break;
			case TOUCH_DRAG:
				if(ev.getPointerCount() == 1){
					singleTouch = true;
				} else {
					singleTouch = false;
				}
				sendRefreshMessage();
				break;
			}
			
			// Reports once, when a scale gesture ends.
			if(touchMode == MODE_SCALE && activeMode == TOUCH_UP){
				ReportInfo zoom_emoticon = ReportInfo.create(4,1003);
				DataReport.getInstance().report(zoom_emoticon);
			}
			
			// Stored after this event is handled, so the next moveBy measures from this point.
			touchPoint.x = x;
			touchPoint.y = y;
			touchMode = activeMode;	
			WatermarkCameraActivity.sFirstLaunch = false;
			
			// End of a handle gesture: clears the gesture flags, then either reports a sticker
			// pushed out of bounds or checks for a tap.
			if (activeMode == TOUCH_UP) {
				singleTouch = false;
				firstRotate = true;
				moved = false;          
				firstTouch = true;		
				if (isOutsideBounds()) {
					notifySelected();					
				} else {
					if (pressTime != 0) {
						if (System.currentTimeMillis() - pressTime < 200
								&& isPointInQuad(
										new Point((int) dstPoints[0], (int) dstPoints[1]),
										new Point((int) dstPoints[2], (int) dstPoints[3]),
										new Point((int) dstPoints[4], (int) dstPoints[5]),
										new Point((int) dstPoints[6], (int) dstPoints[7]), new Point(x, y))) {
							notifyClicked();
							selected = true;
						} 
						pressTime = 0;
					}				
				}
				WatermarkCameraActivity.sFirstLaunch = true;
			}
			invalidate();
			return true;
		}
	}
	private void onGestureStart() {
		
	}
	/**
	 * Stores the current two-finger angle, or 0 when only one pointer is down.
	 */
	private void updateLastRotation(MotionEvent ev){
		lastRotation = getPointerAngle(ev);
	}	
	
	/**
	 * Defaults to a 480x600 area until setBounds is called.
	 */
	private int boundLeft, boundTop = 0, boundRight = 480, boundBottom = 600;
	public void setBounds(int left, int top, int right, int bottom) {
		boundLeft = left;
		boundTop = top;
		boundRight = right;
		boundBottom = bottom;
	}	
	
	/**
	 * True only when none of the four inner points lies in the bounds; the corners are not
	 * checked, so a sticker whose inner points are all outside counts as outside even while its
	 * edges still overlap the area.
	 */
	private boolean isOutsideBounds() {
		Rect r = new Rect(boundLeft, boundTop, boundRight, boundBottom);
		return !r.contains((int) dstPoints[10], (int) dstPoints[11])
				&& !r.contains((int) dstPoints[12], (int) dstPoints[13])
				&& !r.contains((int) dstPoints[14], (int) dstPoints[15])
				&& !r.contains((int) dstPoints[16], (int) dstPoints[17]);
	}
	
	private float minSize;

	private float maxSize;
	/**
	 * Needs an earlier setBitmap, which creates controlBarBitmap and matrix. minSize and maxSize
	 * keep the values that setBitmap derived.
	 */
	public void resetWithBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		bitmapWidth = this.bitmap.getWidth();
		bitmapHeight = this.bitmap.getHeight();
		controlWidth = controlBarBitmap.getWidth();
		controlHeight = controlBarBitmap.getHeight();
		float left = 0, top = 0, right = bitmapWidth, bottom = bitmapHeight;
		int cx = bitmapWidth/2, cy = bitmapHeight/2;
		int lcx = bitmapWidth/6, lcy = bitmapHeight/6;
		srcPoints = new float[]{
				left,   top, 
				right,  top, 
				right,  bottom, 
				left,   bottom, 
				cx,     cy,
				cx,     lcy,
				lcx * 5,cy,
				cx,     lcy * 5,
				lcx,    cy
		};
		dstPoints = (float[])srcPoints.clone();	
		srcRect = new RectF(left, top, right, bottom);		  
		dstRect = new RectF();					
		offsetPoint = new Point(cx, cy);
		lastOffsetPoint = new Point(cx, cy);			
		touchPoint = new Point(0, 0);
		float[] values = new float[9];
		matrix.getValues(values);
		// Forces MSCALE_X and MSCALE_Y to 1 and keeps every other entry; for an unrotated matrix
		// this drops the scale and keeps the position.
		values[0] = 1;
		values[4] = 1;
		Matrix originMatrix = new Matrix();
		originMatrix.setValues(values);
		matrix.set(originMatrix);
		applyTransform(NO_HIT);
	}		
	public void setZoomLevel(float zoomLevel) {
		this.zoomLevel = zoomLevel;
	}	
	public float getZoomLevel() {
		return zoomLevel;
	}
	/**
	 * Recycles only the sticker bitmap; the control bar stays usable.
	 */
	public void recycleMainBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}
	
    public float getMatrixScale(){
    	float[] values = new float[9];
		matrix.getValues(values);
    	return values[Matrix.MSCALE_X];
    }
    
	/**
	 * Area test: the four triangles formed with t sum to the quad's area only when t is inside or
	 * on a convex quad. For a 10x10 square and t=(5,5), the sum is 4x25 = 100, which equals 50 +
	 * 50.
	 */
	private boolean isPointInQuad(Point a, Point b, Point c, Point d, Point t) {
		return NumberUtil.isEqual(triangleArea(a, b, t) + triangleArea(b, c, t)
				+ triangleArea(c, d, t) + triangleArea(d, a, t), triangleArea(a, b, c)
				+ triangleArea(c, d, a));
	}
	
	/**
	 * Shoelace formula with integer products; with integer points, areas are multiples of 0.5, so
	 * the tolerance in isEqual is not stretched.
	 */
	private static double triangleArea(Point p1, Point p2, Point p3) {
		return Math.abs((p1.x * p2.y + p2.x * p3.y + p3.x * p1.y - p2.x * p1.y
				- p3.x * p2.y - p1.x * p3.y)
				/ 2.0);
	}

	/**
	 * Requires a handler set through setHandler; the message has what 99 and a StickerInfo holding
	 * only the uuid.
	 */
	private void sendRefreshMessage(){
		Message message = handler.obtainMessage();
		message.what = 99;
		StickerInfo stickerInfo = new StickerInfo();
		stickerInfo.uuid = uuid;
		message.obj = stickerInfo;
		handler.sendMessage(message);
	}
	
	/**
	 * Sends a copy of the matrix, so later gestures do not change what the listener received.
	 */
	private void notifyEdited(){
		StickerInfo stickerInfo = new StickerInfo();
		stickerInfo.type = 0;
		stickerInfo.uuid = uuid;
		Matrix tmp = new Matrix();
		tmp.set(matrix);
		stickerInfo.matrix = tmp;
		listener.onEdited(this, stickerInfo);
	}	
	
	/**
	 * offsetX and offsetY end up equal to the finger's change since touchPoint: with touchPoint
	 * (100,100) and a call of (110,95), they are 10 and -5.
	 */
	public void moveBy(int x, int y) {
		offsetPoint.x = offsetPoint.x + (x - touchPoint.x);
		offsetPoint.y = offsetPoint.y + (y - touchPoint.y);
		offsetX = offsetPoint.x - lastOffsetPoint.x;
		offsetY = offsetPoint.y - lastOffsetPoint.y;
		lastOffsetPoint.x = offsetPoint.x;
		lastOffsetPoint.y = offsetPoint.y;
		applyTransform(MODE_TRANSLATE);
	}
	
	private void scaleWithPinch(MotionEvent ev) {	
		// A hitIndex of 2 selects dstPoints[4..5], the bottom-right corner; under the rotations,
		// uniform scales and translations applied here, its distance from the center equals the
		// handle corner's.
		int index = hitIndex * 2;
        if (index < 0 || index >= (dstPoints.length - 1))
        	return;		
		float x = dstPoints[index];
		float y = dstPoints[index + 1];	
		float bx = ev.getX();
		float by = ev.getY();
		float cx = 0;
		float cy = 0;		
		if (hitIndex >= 0 && hitIndex < 4) {
			cx = dstPoints[8];
			cy = dstPoints[9];			
		} else if (hitIndex >= 4) {
			cx = dstPoints[8];
			cy = dstPoints[9];			
		}	
		float radius = distance(x, y, cx, cy);
		float dx = distance(bx, by, cx, cy);
		// The finger's distance from the center over the corner's distance, applied as a relative
		// scale. For example, corner 100 and finger 120 give 1.2; since the corner then moves, the
		// next move compares against its new distance.
		scale = dx / radius;
		scalePivot.x = (int) cx;
		scalePivot.y = (int) cy;
		// a is the top edge length and b the right edge length; shrinking requires the longer one
		// above minSize, and growing requires it below maxSize.
		float x1 = dstPoints[2] - dstPoints[0];
		float y1 = dstPoints[3] - dstPoints[1];
		float a = (float) Math.sqrt(x1 * x1 + y1 * y1);
		float x2 = dstPoints[2] - dstPoints[4];
		float y2 = dstPoints[3] - dstPoints[5];
		float b = (float) Math.sqrt(x2 * x2 + y2 * y2);
		if (Math.abs(scale) <= 1) {
			if (Math.max(a, b) > minSize) {
				applyTransform(MODE_SCALE);
	    	}
		} else {			
			if (Math.max(a, b) < maxSize) {
				applyTransform(MODE_SCALE);
			}
		}
	}	
	
	/**
	 * Rotates by the change in the finger's angle around the center since the last call, then
	 * records the new angle.
	 */
	private void rotateStart(MotionEvent ev){
		int x = (int) ev.getX();
		int y = (int) ev.getY();		
    	rotation = getAngleBetween(new Point(x, y), 
    			new Point((int) dstPoints[8], (int) dstPoints[9]));
    	applyTransform(MODE_ROTATE);
    	lastRotation = rotation;
	}
	
	/**
	 * asin gives -90 to 90, and the quadrant branches turn it into an angle from straight up,
	 * clockwise positive. Right of p2 gives 90, below-right (5,5) gives 135, below gives -180, and
	 * equal points give NaN, which becomes 0.
	 */
	public float getAngleBetween(Point p1, Point p2) {
		float dx = p1.x - p2.x;
		float dy = p1.y - p2.y;
		double r = Math.sqrt(dx * dx + dy * dy);
		float a = (float) (Math.asin(dx / r) * 180 / Math.PI);
		if (!Float.isNaN(a)) {
			if (dx >= 0 && dy <= 0) {

			} else if (dx <= 0 && dy <= 0) {
			} else if (dx <= 0 && dy >= 0) {
				a = -180 - a;
			} else if (dx >= 0 && dy >= 0) {
				a = 180 - a;
			}
		} else {
			a = 0;
		}
		return a;
	}
	
	@Override
	public void onDraw(Canvas c) {				
		if (null == bitmap || bitmap.isRecycled())
			return;		
		c.drawBitmap(bitmap, matrix, bitmapPaint);
		// The border and handle are drawn only for a selected sticker whose uuid differs from
		// FRAME_UUID.
		if (selected && !uuid.equals(FRAME_UUID)) {
			drawMask(c);
			drawBorder(c);
			drawControl(c);
		} 			
	}

	private void drawMask(Canvas c) {
		c.drawRect(dstRect, maskPaint);
	}
	private void drawBorder(Canvas c) {		
		c.drawLine(dstPoints[0], dstPoints[1], dstPoints[2], dstPoints[3], borderPaint);
		c.drawLine(dstPoints[2], dstPoints[3], dstPoints[4], dstPoints[5], borderPaint);
		c.drawLine(dstPoints[4], dstPoints[5], dstPoints[6], dstPoints[7], borderPaint);
		c.drawLine(dstPoints[6], dstPoints[7], dstPoints[0], dstPoints[1], borderPaint);
	}
	/**
	 * Centered on the mapped top-right corner, the same point that getHitIndex tests.
	 */
	private void drawControl(Canvas c) {
		float x = dstPoints[2] - (controlWidth/2);
		float y = dstPoints[3] - (controlHeight/2);
		c.drawBitmap(controlBarBitmap, x, y, bitmapPaint);		
	}	

	private float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}	
	/**
	 * Returns the live array that each transform overwrites.
	 */
	public float[] getDstPoints() {
		return dstPoints;
	}

}
