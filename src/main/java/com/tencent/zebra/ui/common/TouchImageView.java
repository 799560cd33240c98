/*
 * Shows an image under a Matrix that the user can pan with one finger and pinch to zoom. onMeasure
 * fits and centres the image by fit mode and derives the base zoom, content size and translation
 * limits. The touch listener feeds every event to a ScaleGestureDetector, whose ScaleListener
 * scales the matrix within minZoom and maxZoom, and it pans through constrainTranslation while
 * dragging. currentZoom divided by baseZoom is the zoom relative to the fitted layout, and every
 * re-measure resets it.
 */
package com.tencent.zebra.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    public static final int FIT_INSIDE = 1;
    public static final int FIT_FILL = 2;
    ScaleGestureDetector mScaleDetector;
    Context context;
    /**
     * View size, converted into the bitmap's density units when bitmapDensity is set.
     */
    protected float viewWidth;
    protected float viewHeight;
    /**
     * Image size at the base fit scale: viewWidth - 2 * offsetX equals imageWidth * scaleFactor.
     */
    protected float contentWidth;
    protected float contentHeight;
    /**
     * Half the gap between the view and the fitted image on each axis; negative when fill mode
     * crops that axis.
     */
    float offsetX, offsetY;
    int bitmapDensity;

    protected float imageWidth;
    protected float imageHeight;

    protected Matrix matrix = new Matrix();

    /**
     * Largest leftward and upward translation; the clamps keep MTRANS_X within [-maxTransX, 0] and
     * MTRANS_Y within [-maxTransY, 0].
     */
    protected float maxTransX, maxTransY;
    protected float baseZoom; // zoom level set by the fit mode when measured
    /**
     * Scale relative to the inside-fit scale: 1 under FIT_INSIDE and at least 1 under FIT_FILL
     * after measuring. minZoom and maxZoom bound this value, not currentZoom / baseZoom.
     */
    protected float currentZoom = 1;
    protected int fitMode = FIT_INSIDE;
    float[] matrixValues;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructing(context);
    }

    public TouchImageView(Context context) {
        super(context);
        sharedConstructing(context);
    }

    private void sharedConstructing(Context context) {
        super.setClickable(true);
        this.context = context;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(onTouchListener);
    }

    /**
     * C_DRAG after a press, C_ZOOM once a pinch begins and C_NONE after a finger lifts; only
     * C_DRAG lets ACTION_MOVE pan.
     */
    int touchState = 0;

    static final int C_NONE = 0;
    static final int C_DRAG = 1;
    static final int C_ZOOM = 2;
    static final int C_CLICK = 3;

    protected PointF last = new PointF();
    PointF start = new PointF();
    float minZoom = 1.f;
    float maxZoom = 3.f;

    private OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector runs before the switch, so onScaleBegin can set C_ZOOM before
            // ACTION_MOVE is handled, and a pinch does not also pan.
            mScaleDetector.onTouchEvent(event);
            matrix.getValues(matrixValues);
            float x = matrixValues[Matrix.MTRANS_X];
            float y = matrixValues[Matrix.MTRANS_Y];
            PointF curr = new PointF(event.getX(), event.getY());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    last.set(event.getX(), event.getY());
                    start.set(last);
                    touchState = C_DRAG;
                    break;
                case MotionEvent.ACTION_UP:
                    touchState = C_NONE;
                    // A release within 3 pixels of the press on both axes counts as a tap; for
                    // example, a press at (100,100) and a release at (102,101) clicks.
                    int xDiff = (int) Math.abs(curr.x - start.x);
                    int yDiff = (int) Math.abs(curr.y - start.y);
                    if (xDiff < 3 && yDiff < 3)
                        performClick();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one finger of a pinch stops panning until the next ACTION_DOWN, so
                    // the remaining finger does not jump the image.
                    touchState = C_NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == C_DRAG) {
                        constrainTranslation(curr, x, y);
                    }
                    break;
            }
            setImageMatrix(matrix);
            invalidate();
            return true;
        }
    };

    /**
     * Moves by the finger's travel since last, clamped so the translation stays within [-maxTrans,
     * 0]. On an axis where the zoomed content is smaller than the view, there is no movement.
     * Example: y = -100 and a drag of +150 would reach +50, so deltaY becomes 100 and y ends at 0.
     */
    protected void constrainTranslation(PointF curr, float x, float y) {
        float deltaX = curr.x - last.x;
        float deltaY = curr.y - last.y;

        float scaleWidth = Math.round(contentWidth * currentZoom / baseZoom);
        float scaleHeight = Math.round(contentHeight * currentZoom / baseZoom);
        if (scaleWidth < viewWidth) {
            deltaX = 0;
            if (y + deltaY > 0)
                deltaY = -y;
            else if (y + deltaY < -maxTransY)
                deltaY = -(maxTransY + y);
        } else if (scaleHeight < viewHeight) {
            deltaY = 0;
            if (x + deltaX > 0)
                deltaX = -x;
            else if (x + deltaX < -maxTransX)
                deltaX = -(maxTransX + x);
        } else {
            if (x + deltaX > 0)
                deltaX = -x;
            else if (x + deltaX < -maxTransX)
                deltaX = -(maxTransX + x);

            if (y + deltaY > 0)
                deltaY = -y;
            else if (y + deltaY < -maxTransY)
                deltaY = -(maxTransY + y);
        }
        matrix.postTranslate(deltaX, deltaY);
        // The next move measures from here, even when the clamp cut this movement short.
        last.set(curr.x, curr.y);
    }

    public OnTouchListener getTouchListener() {
        return onTouchListener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                imageWidth = bitmapDrawable.getBitmap().getWidth();
                imageHeight = bitmapDrawable.getBitmap().getHeight();

                // Only bitmap drawables supply a density, which onMeasure uses to convert the view
                // size.
                bitmapDensity = bitmapDrawable.getBitmap().getDensity();
            }
        }
    }

    public void setMaxZoom(float x) {
        maxZoom = x;
    }

    public void setMinZoom(float x) {
        minZoom = x;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchState = C_ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: currentZoom 2.8, maxZoom 3 and a factor of 1.2 give 3.36, which is clamped
            // to 3. The factor applied to the matrix becomes 3 / 2.8, about 1.07, so the matrix
            // and currentZoom stay in step.
            float scaleFactor = detector.getScaleFactor();
            float origScale = currentZoom;
            currentZoom *= scaleFactor;
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / origScale;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / origScale;
            }

            float currentZoomFactor = currentZoom / baseZoom;
            maxTransX = viewWidth * currentZoomFactor - viewWidth - (2 * offsetX * currentZoomFactor) - getHorizontalOffset();
            maxTransY = viewHeight * currentZoomFactor - viewHeight - (2 * offsetY * currentZoomFactor) - getVerticalOffset();
            // While the content still fits the view on some axis, scaling is about the view
            // centre; otherwise it follows the pinch focus.
            if (contentWidth * currentZoomFactor <= viewWidth || contentHeight * currentZoomFactor <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);

                // Zooming out can push the image past its limits, so one axis is pulled back into
                // [-maxTrans, 0]: the vertical one when the content is narrower than the view,
                // otherwise the horizontal one. Zooming in gets no correction.
                if (scaleFactor < 1) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if (scaleFactor < 1) {
                        if (Math.round(contentWidth * currentZoomFactor) < viewWidth) {
                            if (y < -maxTransY)
                                matrix.postTranslate(0, -(y + maxTransY));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -maxTransX)
                                matrix.postTranslate(-(x + maxTransX), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];

                // On zoom-out both axes are clamped, since shrinking about the focus can expose
                // space beyond either edge.
                if (scaleFactor < 1) {
                    if (x < -maxTransX)
                        matrix.postTranslate(-(x + maxTransX), 0);
                    else if (x > 0)
                        matrix.postTranslate(-x, 0);
                    if (y < -maxTransY)
                        matrix.postTranslate(0, -(y + maxTransY));
                    else if (y > 0)
                        matrix.postTranslate(0, -y);
                }
            }
            return true;
        }
    }

    /**
     * Lets parents such as pagers know whether the image can pan further. Example: content 2000
     * wide in a 1000-wide view, translated to -1000, gives x + viewWidth = 2000, so it cannot
     * scroll further right.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        matrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        x = Math.abs(x);
        float scaleWidth = Math.round(contentWidth * currentZoom / baseZoom);
        if (scaleWidth < viewWidth)
            return false;
        if (direction < 0 && x <= 0)
            return false;
        if (direction > 0 && x + viewWidth >= scaleWidth)
            return false;
        return true;
    }

    /**
     * Subclass hooks that shift the image: the shift is added to the centring translation and
     * subtracted from the limits in onScale.
     */
    protected float getHorizontalOffset() {
        return 0;
    }

    protected float getVerticalOffset() {
        return 0;
    }

    /**
     * Takes effect at the next measure; a value other than FIT_INSIDE or FIT_FILL behaves like
     * FIT_FILL.
     */
    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (bitmapDensity > 0) {
            // Example: a 1080-pixel view on a 480 dpi screen with a 240 dpi bitmap becomes 540
            // units.
            viewWidth = viewWidth / context.getResources().getDisplayMetrics().densityDpi * bitmapDensity;
            viewHeight = viewHeight / context.getResources().getDisplayMetrics().densityDpi * bitmapDensity;
        }
        // Bitmap dimensions, when known, take precedence over the drawable's intrinsic size; with
        // neither, nothing is laid out.
        if (imageWidth <= 0 || imageHeight <= 0) {
            Drawable drawable = getDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
                return;
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }
        float scaleX = viewWidth / imageWidth;
        float scaleY = viewHeight / imageHeight;
        float scaleFactor = Math.max(scaleX, scaleY);
        if (fitMode == FIT_INSIDE) {
            scaleFactor = Math.min(scaleX, scaleY);
        } else if (fitMode == FIT_FILL) {
            scaleFactor = Math.max(scaleX, scaleY);
        }
        matrix.setScale(scaleFactor, scaleFactor);
        setImageMatrix(matrix);
        // Example: a 500x250 image in a 1000x1000 view has scaleX 2 and scaleY 4. FIT_INSIDE
        // scales by 2, giving currentZoom 1 and offsets (0, 250). FIT_FILL scales by 4, giving
        // currentZoom 2 and offsetX -500, so contentWidth is 2000 and maxTransX is 1000.
        currentZoom = scaleFactor / Math.min(scaleX, scaleY);
        baseZoom = currentZoom;
        offsetY = viewHeight - imageHeight * scaleFactor;
        offsetX = viewWidth - imageWidth * scaleFactor;
        offsetY /= 2;
        offsetX /= 2;

        matrix.postTranslate(offsetX + getHorizontalOffset(), offsetY + getVerticalOffset());
        contentWidth = viewWidth - (2 * offsetX);
        contentHeight = viewHeight - (2 * offsetY);
        // Here currentZoom equals baseZoom, so these come to -2 * offset: at most zero on an axis
        // the image fits inside, and the cropped overflow under fill.
        maxTransX = viewWidth * (currentZoom / baseZoom) - viewWidth - (2 * offsetX * (currentZoom / baseZoom));
        maxTransY = viewHeight * (currentZoom / baseZoom) - viewHeight - (2 * offsetY * (currentZoom / baseZoom));
        setImageMatrix(matrix);
    }
}
