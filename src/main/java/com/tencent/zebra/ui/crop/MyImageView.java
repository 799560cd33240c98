/*
 * Crop screen surface that draws a decoded photo through a matrix and dims everything outside a
 * 4:3 or 3:4 crop rectangle. The user pans with one finger and pinch-zooms with two. Touch
 * handling, rotate, toggleOrientation and resetMatrix all update the same shared state together:
 * the matrix, the current scale and the image center (offsetX, offsetY). Setup runs on the first
 * surfaceCreated and takes the view size from the hosting PictureCropActivity. When a finger
 * lifts, the image is pulled back to cover the crop rectangle. saveCroppedImage renders the
 * current view and cuts that rectangle out.
 */
package com.tencent.zebra.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.camera.Util;
import com.tencent.zebra.util.log.FileLogger;

public class MyImageView extends SurfaceView implements SurfaceHolder.Callback {
    private final static int LANDSCAPE = 0;
    private final static int PORTRAIT = 1;
    /**
     * Minimum change in finger spacing, in pixels, before a pinch step is applied.
     */
    private final static int MIN_ZOOM_DELTA = 10;

    private final int unset =-1;
    private Bitmap sourceBitmap;
    private Bitmap croppedBitmap;
    private Matrix imageMatrix;
    private Matrix baseMatrix;
    private Matrix tempMatrix;
    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;
    private int displayWidth;
    private int displayHeight;
    private int orientation;
 
    /**
     * Current zoom from source pixels to view pixels.
     */
    private float scale;
    private float prevScale;
    /**
     * Cover scale from the last initImage or resetMatrix. Releasing below it triggers a reset.
     */
    private float minScale;
    /**
     * View coordinates of the image center. Pinch zoom scales around this point and
     * constrainToBounds measures from it.
     */
    private float offsetX;
    private float offsetY;
    private float touchX=unset;
    private float touchY=unset;
    private float savedCenterX;
    private float savedCenterY;

    private Rect viewRect;
    private Rect cropRect;

    private boolean needsInit=true;
    private Context context;
    private Paint overlayPaint = new Paint();
    private boolean upright=true;
    /**
     * False from ACTION_DOWN until ACTION_UP, while a gesture is in progress.
     */
    private boolean idle=true;

    public boolean isIdle(){
    	return idle;
    }
    /**
     * The bitmap is decoded here, but matrix setup waits for surfaceCreated because it needs the
     * view size.
     */
    public MyImageView(Context context, String imagePath) {
        super(context);
        this.context = context;
        this.sourceBitmap =  Util.decodeBitmap(imagePath, true);
        
        this.getHolder().addCallback(this);
        setupTouchListener();
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {    	
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first surface creation initializes. Later recreations keep the current pan and
        // zoom and just repaint.
        if(needsInit){
            initImage();
        	needsInit=false;
       }
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	
    }
    
    private void setupTouchListener() {
        setOnTouchListener(new OnTouchListener() {
           float lastFingerDistance=0;
           float lastX, lastY;
           boolean resyncPan=false;
           @Override
           public boolean onTouch(View view, MotionEvent event) {        	   
               switch (event.getAction()) {
               case MotionEvent.ACTION_POINTER_DOWN:
                   break;
               case MotionEvent.ACTION_DOWN:
                       touchX = event.getX();
                       touchY = event.getY();
                       lastX=touchX;
                       lastY=touchY;
                       // Clearing the spacing makes the first two-finger move take its spacing as
                       // the baseline instead of zooming.
                       lastFingerDistance=0;
                       resyncPan=false;
                       idle=false;
                       return true;
               case MotionEvent.ACTION_UP:
            	   //抬起的时候检测边界溢出，重新设定好位置
            	   if(minScale>scale)
            		   resetMatrix();
            	   // This runs after any reset, so the final position is still pulled inside the
            	   // crop bounds.
            	   constrainToBounds();
            	   idle=true;
                   return true;
               case MotionEvent.ACTION_MOVE:
                       if(event.getPointerCount()==2){
                           resyncPan=true;
                           float x = event.getX(0) - event.getX(1);
                           float y = event.getY(0) - event.getY(1);

                           float distance = (float)Math.sqrt(x * x + y * y);                                    
                           if(lastFingerDistance==0)
                               lastFingerDistance=distance;                
                           // Zoom is applied in steps once the spacing differs from the baseline
                           // by at least 10 px. For example, going from 200 px to 212 px scales by
                           // 1.06, and 212 becomes the new baseline.
                           if((distance-lastFingerDistance)>=MIN_ZOOM_DELTA || (distance-lastFingerDistance)<=-MIN_ZOOM_DELTA) {
                               float sc=distance/lastFingerDistance;
                               lastFingerDistance=distance;
                               // Scaling around the image center leaves offsetX and offsetY
                               // unchanged.
                               imageMatrix.postScale(sc, sc, offsetX, offsetY);                            
                               scale = sc*scale;
                               redraw();
                           }
                        }else if(event.getPointerCount()==1){
                           float x = event.getX();
                           float y = event.getY();
                           // After a pinch, the remaining finger restarts the pan baseline, so
                           // lifting one finger does not make the image jump.
                           if(resyncPan){
                               lastX=x;
                               lastY=y;
                               resyncPan=false;
                           }
                           float dx=x-lastX;
                           float dy=y-lastY;
                           imageMatrix.postTranslate(dx, dy);
                           offsetX+=dx;
                           offsetY+=dy;
                           lastX = x;
                           lastY = y;
                           redraw();
                       }
                       return true;
               default:
                       return false;
               }
               return false;
           }
       });
    }
    
	/**
	 * Moves the image so that its displayed box covers cropRect. The box is displayWidth*scale by
	 * displayHeight*scale, centered on offsetX/offsetY. For example, crop edges 10 and 710 with a
	 * displayed width of 1000 limit the center to 210..510, so a center at 600 moves by -90. On
	 * each axis the second check wins when both hold.
	 */
	private void constrainToBounds() {
		// cropRect is computed only if missing, so its shape is whatever the last ensureCropRect
		// produced.
		if (cropRect == null)
			computeCropRect();

		float deltaX = 0, deltaY = 0;

		float left = (float) (cropRect.left + displayWidth * scale / 2);
		float right = (float) (cropRect.right - displayWidth * scale / 2);
		float top = (float) (cropRect.top + displayHeight * scale / 2);
		float bottom = (float) (cropRect.bottom - displayHeight * scale / 2);

		if (offsetX > left) deltaX = (float) (left - offsetX);
		if (offsetX <= right) deltaX = (float) (right - offsetX);
		if (offsetY > top) deltaY = (float) (top - offsetY);
		if (offsetY <= bottom) deltaY = (float) (bottom - offsetY);
		Log.d("zebra","deltaX, deltaY = " + deltaX  + " : " + deltaY);
		imageMatrix.postTranslate(deltaX, deltaY);
		offsetX += deltaX;
		offsetY += deltaY;
		redraw();
	}

    private boolean isLargerThanCrop(){
        return (cropRect.width()>displayWidth*scale || cropRect.height()>displayHeight*scale);
    }
    
    public void initImage(){    
    	
        // The cast requires the context to be a PictureCropActivity, which supplies the view size.
        viewWidth=((PictureCropActivity) context).getViewWidth();
        viewHeight=((PictureCropActivity) context).getViewHeight();
        imageMatrix=new Matrix();
        imageMatrix.setScale(1, 1);
        if(sourceBitmap!=null){
	        imageWidth=sourceBitmap.getWidth();
	        imageHeight=sourceBitmap.getHeight();
	        displayWidth=imageWidth;
	        displayHeight=imageHeight;
	        
        	// A square image counts as portrait.
        	if(displayWidth>displayHeight)
        		orientation=LANDSCAPE;
	        else orientation =PORTRAIT;
	
	        //sync with main UI
	        ((PictureCropActivity)context).updateRatioIcon();
	        
	        ensureCropRect();
	        
	        // Cover scale. For example, a 1000x500 image and a 700x525 crop give 1.05.
	        scale=computeScale(imageWidth, imageHeight, cropRect.width(), cropRect.height());
	        imageMatrix.postScale(scale,scale);	 
	        minScale=scale;
	        // The view center uses integer division, and the translation then puts the scaled
	        // image's center there.
	        offsetX=viewWidth/2;
	        offsetY=viewHeight/2;
	        float diff1 = offsetX - (imageWidth*scale/2);
	        float diff2 = offsetY - (imageHeight*scale/2);
	        imageMatrix.postTranslate(diff1,diff2);
	        baseMatrix=new Matrix(imageMatrix);
	        savedCenterX=offsetX;
	        savedCenterY=offsetY;
        }
     }
    
    /**
     * Returns the smallest scale at which w x h covers targetW x targetH. Width decides when the
     * image is relatively taller than the target, otherwise height decides. For example, 1000x500
     * into 700x525 has 0.5 < 0.75, so the scale is 525/500=1.05 and the width becomes 1050.
     */
    private float computeScale(float w, float h, float targetW, float targetH){
    	float scale;
    	if(h/w>=targetH/targetW)
			scale=targetW/w;
		else scale=targetH/h;    	
    	return scale;
    }

    public void redraw(){
        SurfaceHolder holder=this.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        // lockCanvas returns null when the surface is not ready. In that case nothing is drawn or
        // posted.
        Canvas canvas= holder.lockCanvas(null);
        if(canvas!=null && sourceBitmap!=null) {
            // The clear makes areas the moved image no longer covers transparent instead of
            // leaving the previous frame.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(sourceBitmap, imageMatrix, null);
            drawOverlay(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }
    
    //裁剪框框的画法,边框颜色,样式等等
    private void drawOverlay(Canvas canvas){
    	overlayPaint.setColor(Color.BLACK);
    	overlayPaint.setStyle(Paint.Style.FILL);
    	// Black at alpha 160 of 255 dims the area outside the crop.
    	overlayPaint.setAlpha(160);

    	//set up paint for border lines
		Paint borderPaint =new Paint();    
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5);
		borderPaint.setAlpha(255);
    	
    	canvas.save();
    	// Recomputing here means each repaint uses the crop rectangle for the current orientation.
    	ensureCropRect();
        // XOR with the full clip leaves only the area outside cropRect. The border is drawn before
        // restore, so only the outer part of its 5 px stroke shows.
        canvas.clipRect(cropRect, Region.Op.XOR);      
        canvas.drawRect(viewRect,overlayPaint);            
        Path path = new Path();
        path.moveTo(cropRect.left, cropRect.top);
        path.lineTo(cropRect.right, cropRect.top);
        path.lineTo(cropRect.right, cropRect.bottom);
        path.lineTo(cropRect.left, cropRect.bottom);
        path.close();
        canvas.drawPath(path, borderPaint);
        canvas.restore();
    }
    
    /**
     * viewRect is built once from the first view size, while cropRect is rebuilt on every call.
     */
    private void ensureCropRect(){
    	if(viewRect==null)
    		viewRect=new Rect(0,0,viewWidth,viewHeight);
        computeCropRect();
    }
 
    /**
     * In landscape the box is the full width less 10 px per side, with a height of 3/4 of that;
     * for example, a 720-wide view gives 700x525. Otherwise it is a 3:4 box 20 px shorter than the
     * view, or 20 px narrower if that is too wide; for example, 720x1280 first gives 945 wide, so
     * it becomes 700x933.
     */
    private void computeCropRect(){
        if(orientation==LANDSCAPE){
        	//TODO:这个比例不要写死
            int height = (viewWidth - 20) * 3 / 4;
            
            cropRect=new Rect(10, viewHeight / 2 - height / 2, viewWidth - 10, height / 2 + viewHeight / 2);

        }else{
            int height = viewHeight - 20;
            int width = 3 * height / 4;
            if (width > viewWidth) {
                width = viewWidth - 20;
                height = 4 * width / 3;
            }
            cropRect=new Rect(viewWidth / 2 - width / 2, viewHeight / 2 - height / 2, width / 2 + viewWidth / 2, height / 2 + viewHeight / 2);
        }  
    }
 
    public String saveCroppedImage(){
        String crop_path_id=null;
        
        // The image is rendered with the current matrix and no overlay, so the saved pixels match
        // what shows inside the frame.
        Bitmap viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        
        if(sourceBitmap!=null){
            canvas.drawBitmap(sourceBitmap, imageMatrix, null);
        }
        FileLogger.debug("MyImageView", "Source bitmap width: "+viewWidth+"height: "+viewHeight);
        if(cropRect==null)
        	computeCropRect();
		FileLogger.debug("MyImageView", "Create bitmap from rect: ("+cropRect.left+","+cropRect.top+")-("+cropRect.right+","+cropRect.bottom+")");
	    // The cut is in view pixels, so the output size equals the crop rectangle size, not the
	    // source resolution.
	    croppedBitmap=Bitmap.createBitmap(viewBitmap, cropRect.left, cropRect.top, cropRect.right-cropRect.left, cropRect.bottom-cropRect.top);
	    
	    if(viewBitmap!=null){        	
	    	viewBitmap.recycle();
	    	viewBitmap=null;
        }
	    
	    try {
	    	// Returns Util.saveBitmap's result, or null if it throws. croppedBitmap is kept until
	    	// recycle is called.
	    	crop_path_id = Util.saveBitmap("crop_cache", croppedBitmap);
	    } catch (Exception e) {}

        return crop_path_id;
    }
    
    public void rotate(){    	
        // rotation holds the total turn as 0, 90, 180 or 270. upright flips on each turn, so
        // display width and height swap on odd turns.
        rotation+=90;
        rotation%=360;
        upright=!upright;
        if(upright){
        	displayHeight=imageHeight;
        	displayWidth=imageWidth;
        }else{
        	displayWidth=imageHeight;
        	displayHeight=imageWidth;
        }
        // resetMatrix replaces imageMatrix, so the rotation that lasts comes from the rotation
        // field, and the current pan and zoom are discarded.
        imageMatrix.postRotate(90, offsetX, offsetY);
        resetMatrix();
        
    	constrainToBounds();
    }
    
	int rotation = 0;
	/**
	 * Order matters here. When the surface can be drawn, redraw's overlay pass recomputes cropRect
	 * for the new orientation before constrainToBounds and resetMatrix read it.
	 */
	public void toggleOrientation() {
		orientation = (orientation == LANDSCAPE ? PORTRAIT : LANDSCAPE);
		redraw();
		constrainToBounds();
		resetMatrix();
	}
    /**
     * Rebuilds the matrix from scratch: it centers the unscaled image, applies the stored rotation
     * around that center, then scales around it to the cover scale. For example, a 700x525 crop
     * over a 1000x500 display gives max(0.7, 1.05)=1.05.
     */
    private void resetMatrix(){
        imageMatrix=new Matrix();
        imageMatrix.setScale(1, 1);
    	//Reset scale to 1        
        offsetX=viewWidth/2;
        offsetY=viewHeight/2;
        float diff1 = offsetX - imageWidth/2;
        float diff2 = offsetY - imageHeight/2;
        imageMatrix.postTranslate(diff1,diff2);        
        switch (rotation) {
		case 90:
			imageMatrix.postRotate(90, offsetX, offsetY);
			break;
		case 180:
			imageMatrix.postRotate(180, offsetX, offsetY);
			break;
		case 270:
			imageMatrix.postRotate(270, offsetX, offsetY);
			break;
		default:
			break;
		}
        if(cropRect==null)
        	computeCropRect();
        
        float scaleX=(float) cropRect.width()/displayWidth;
        float scaleY=(float) cropRect.height()/displayHeight;

        // The larger ratio is chosen so both sides of the crop rectangle stay covered.
        if(scaleX>=scaleY){
        	imageMatrix.postScale(scaleX,scaleX, offsetX, offsetY);//reset to the base margin
        	scale=scaleX;
        }else{
        	imageMatrix.postScale(scaleY, scaleY, offsetX, offsetY);//reset to the base margin
            scale=scaleY;
        }
        minScale=scale;
        redraw();
    }

    public boolean isLandscape()
    {
    	return orientation == LANDSCAPE;
    }
    
    /**
     * After this call, redraw paints nothing and saveCroppedImage produces an empty crop.
     */
    public void recycle(){
    	if (sourceBitmap != null) {
    		sourceBitmap.recycle();
    		sourceBitmap = null;
    	}
        if(croppedBitmap!=null){
        	croppedBitmap.recycle();
        	croppedBitmap=null;
        }
    }
}
