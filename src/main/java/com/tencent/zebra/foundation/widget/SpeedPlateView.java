/*
 * Draws a dial image with a pointer image rotated over it. The constructor decodes both images
 * through BitmapUtils using the name speedDirection and the two file names. A failure is logged
 * and leaves the images null, and onDraw skips a null image. layoutSizes turns the current size
 * into the radius, the pointer thickness and the dial and pointer rectangles, and it runs again
 * whenever setSize changes the size. The pointer angle comes from setPointerRotation,
 * setPointerBitmap or setSpeed.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.mojime.R;
import com.tencent.zebra.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class SpeedPlateView extends View {

    private static final int DEFAULT_SIZE = 24;
    private static final String TAG = SpeedPlateView.class.getSimpleName();

    private static final String POINTER_FILE = "pointer.png";
    private static final String SPEED_PLATE_FILE = "speed_plate.png";



    //size settings
    protected float size;
    protected float radius;
    //plate settings
    private float centerX;
    private float centerY;
    /**
     * Thickness of the pointer strip; layoutSizes replaces it in the constructor.
     */
    protected float pointerWidth = DEFAULT_SIZE;
    //drawing settings
    private Paint paint;
    private Context context;
    private Bitmap plateBitmap;
    private Bitmap pointerBitmap;

    private RectF plateRect;
    private RectF pointerRect;

    public int pointerRotation = 0;

    public SpeedPlateView(Context context) {
        this(context, null);
    }

    public SpeedPlateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedPlateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        this.paint = new Paint();

        // Default diameter from resources, which measuring falls back to when the spec isn't
        // EXACTLY.
        this.size = this.context.getResources().getDimension(R.dimen.speed_plate_default_size);
        InputStream plateStream = null;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            this.plateBitmap = BitmapUtils.decodeBitmap(context, "speedDirection", SPEED_PLATE_FILE, 0, opts);
            this.pointerBitmap = BitmapUtils.decodeBitmap(context, "speedDirection", POINTER_FILE, 0, opts);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SpeedPlateView", String.valueOf(e.getMessage()));
        } finally {
            if (plateStream != null) {
                try {
                    plateStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        this.layoutSizes();
    }

    protected void layoutSizes(){
        this.radius = this.size / 2.0F;
        // Pointer thickness scales with the radius. Example: size 342 gives radius 171 and
        // thickness 38.
        this.pointerWidth = 38.0F * this.radius / 171.0F;
        this.centerX = this.centerY = this.radius;
        // The dial is inset 3 px on every side of the size-by-size square.
        this.plateRect = new RectF(3.0F, 3.0F, 2.0F * this.radius - 3.0F, 2.0F * this.radius - 3.0F);
        // The pointer strip spans the full width and is shifted 5 px down. This matches the
        // rotation pivot at centerY + 5 in onDraw, so the strip turns about its own middle.
        this.pointerRect = new RectF(0.0F, this.centerY - this.pointerWidth / 2.0F + 5.0F, this.centerX * 2.0F,
                this.centerY + this.pointerWidth / 2.0F + 5.0F);
    }

    /**
     * Sizes are recomputed, but no redraw or re-layout is requested here.
     */
    public void setSize(int newSize) {
        this.size = (float)newSize;
        this.layoutSizes();
    }

    protected void onDraw(Canvas canvas) {
        this.paint.reset();

        if (this.plateBitmap != null) {
            canvas.save();
            this.paint.reset();
            this.paint.setAntiAlias(true);
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);
            canvas.drawBitmap(this.plateBitmap, null, this.plateRect, this.paint);
            canvas.restore();
        }

        if (this.pointerBitmap != null) {
            canvas.save();
            this.paint.reset();
            this.paint.setAntiAlias(true);
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);
            // The pivot is the middle of the pointer strip, so pointerRotation is degrees
            // clockwise about that point.
            canvas.rotate((float) this.pointerRotation, this.centerX, this.centerY + 5.0F);
            canvas.drawBitmap(this.pointerBitmap, null, this.pointerRect, this.paint);
            canvas.restore();
        }
    }

    public void setSpeed(String speed) {
        int rotation;
        try {
            // A non-integer string such as "12.5", or null, falls back to 0. The angle is stored
            // without requesting a redraw.
            rotation = Integer.valueOf(speed).intValue();
        } catch (NumberFormatException e) {
            rotation = 0;
        }

        this.pointerRotation = rotation;
    }

    public void setPointerRotation(int pointerRotation) {
        this.pointerRotation = pointerRotation;
        this.invalidate();
    }

    /**
     * Takes ownership: the previous bitmap is recycled, so callers must not use it afterward. No
     * redraw is requested.
     */
    public void setPlateBitmap(Bitmap plateBitmap) {
        if (this.plateBitmap != null) {
            this.plateBitmap.recycle();
        }

        this.plateBitmap = plateBitmap;
    }

    /**
     * Like setPlateBitmap, recycles the old pointer bitmap, then sets the angle and redraws.
     */
    public void setPointerBitmap(Bitmap pointerBitmap, int rotation) {
        if (this.pointerBitmap != null) {
            this.pointerBitmap.recycle();
        }

        this.pointerBitmap = pointerBitmap;
        this.pointerRotation = rotation;
        this.invalidate();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measureWidth;
        int measureHeight;
        if(widthMode == MeasureSpec.EXACTLY){
            measureWidth = widthSize;
        }else{
            measureWidth = (int) this.size;
        }

        if( heightMode == MeasureSpec.EXACTLY){
            measureHeight = heightSize;
        }else{
            measureHeight = (int) this.size;
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }
}
