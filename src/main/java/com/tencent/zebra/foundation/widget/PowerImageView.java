/*
 * Shows a watermark image either as a plain bitmap or as a nine-patch built from that bitmap. The
 * source bitmap drawable is kept in imageDrawable so it can be rotated and rebuilt.
 * showBitmapDrawable and showNinePatch choose which drawable is displayed, and setImageDrawable
 * marks the incoming RecyclingBitmapDrawable as displayed and the outgoing one as no longer
 * displayed. onDraw applies the stored angle as a view rotation, skips drawing a recycled bitmap
 * and overlays a full-size rectangle when highlighted.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.watermark.WatermarkInfo;
import com.tencent.watermark.WatermarkManager;
import com.tencent.watermark.WatermarkOptions;
import com.tencent.zebra.ui.camera.GuidePaint;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;
import com.tencent.zebra.util.log.FileLogger;

import ua.anatolii.graphics.ninepatch.NinePatchChunk;

public class PowerImageView extends ImageView {
    private static final String TAG = PowerImageView.class.getSimpleName();
    public WatermarkInfo watermarkInfo;
    public WatermarkOptions watermarkOptions;

    private Matrix drawMatrix;

    private int viewWidth;
    private int viewHeight;
    private Context context;
    public String name = null;

    /**
     * Source bitmap drawable; while a nine-patch is shown, this is the bitmap the nine-patch was
     * built from, not the drawable the ImageView displays.
     */
    public RecyclingBitmapDrawable imageDrawable = null;
    /**
     * Set while a nine-patch is displayed and cleared by showBitmapDrawable; onDraw and
     * rotateImage branch on it.
     */
    public NinePatchDrawable ninePatchDrawable = null;

    public boolean highlight = false;

    public boolean enabled = false;

    PointF position = new PointF();

    private float angle = 0;

    public PowerImageView(Context context) {
        super(context);
        this.context = context;
    }

    public PowerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Tells a RecyclingBitmapDrawable whether it is on screen; null and other drawable types are
     * ignored.
     */
    private static void setFlag(Drawable val, boolean flag) {
        if (val != null) {
            if (val instanceof RecyclingBitmapDrawable) {
                ((RecyclingBitmapDrawable) val).setIsDisplayed(flag);
            }
        }
    }

    /**
     * Rotates the source bitmap by 90 degrees into a new bitmap and shows it. For a nine-patch,
     * the chunk is rebuilt from the rotated bitmap. An exception ends the call with no feedback.
     */
    public void rotateImage() {
        // 没有显示任何图片
        if (imageDrawable == null) {
            return;
        }

        // 是ninePath图，需要特殊处理下
        if (ninePatchDrawable != null) {
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);

                Bitmap src = imageDrawable.getBitmap();
                Bitmap after = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                imageDrawable = new RecyclingBitmapDrawable(context.getResources(), after);
                ninePatchDrawable = NinePatchChunk.create9PatchDrawable(getResources(), imageDrawable.getBitmap(), null);

                setScaleType(ScaleType.FIT_XY);
                showNinePatch(imageDrawable, ninePatchDrawable);
            } catch (Exception e) {
            }
        }
        // 普通图片
        else {
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);

                Bitmap src = imageDrawable.getBitmap();
                Bitmap after = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                imageDrawable = new RecyclingBitmapDrawable(context.getResources(), after);

                setScaleType(ScaleType.FIT_XY);
                showBitmapDrawable(imageDrawable);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        Log.d(TAG, "[onSizeChanged] viewW, viewH = " + viewWidth + " , " + viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Layout params can carry MATCH_PARENT or WRAP_CONTENT, so these fields may hold those
        // negative constants until onSizeChanged reports real pixels.
        this.viewWidth = params.width;
        this.viewHeight = params.height;
        Log.d(TAG, "[setLayoutParams] viewW, viewH = " + viewWidth + " , " + viewHeight);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        setScaleType(ScaleType.FIT_XY);
        Drawable oldDrawable = this.getDrawable();

        // Only a RecyclingBitmapDrawable replaces imageDrawable, so displaying a nine-patch keeps
        // the source bitmap reference.
        if (drawable instanceof RecyclingBitmapDrawable) {
            imageDrawable = (RecyclingBitmapDrawable) drawable;
        }

        super.setImageDrawable(drawable);
        // The flags are updated after the swap: the new drawable is marked displayed first, then
        // the old one is released.
        setFlag(drawable, true);
        setFlag(oldDrawable, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // View.setRotation exists only from API 11. Because it is applied here, a new angle from
        // setAngle takes effect on the next redraw.
        if (Util.hasHoneycomb()) {
            setRotation(angle);
        }

        // Drawing a recycled bitmap throws in Android, so a plain bitmap is drawn only while its
        // bitmap is alive. Nine-patches and views with no image go straight to ImageView.
        if ((ninePatchDrawable != null) || (imageDrawable == null)) {
            super.onDraw(canvas);
        } else {
            Bitmap bitmap = imageDrawable.getBitmap();

            if (bitmap != null && !bitmap.isRecycled()) {
                super.onDraw(canvas);
            }
        }

        if (highlight) {
            // An alpha of -1 in the shared scene status turns the highlight off; otherwise the
            // shared GuidePaint paint covers the whole view.
            if (WatermarkManager.getInstance().mSceneStatus.getAlpha() != -1) {
                float width = getWidth();
                float height = getHeight();
                GuidePaint sceneStatus = WatermarkManager.getInstance().mSceneStatus;
                canvas.drawRect(0, 0, width, height, GuidePaint.paint);
            }
        }
    }

    public void setAngle(float angle) {
        this.angle = angle;
        FileLogger.debug(TAG, "[PowerImageView] mAngle1=" + this.angle);
    }

    public void showBitmapDrawable(RecyclingBitmapDrawable drawable) {
        setScaleType(ScaleType.FIT_XY);
        this.setImageDrawable(drawable);
        this.imageDrawable = drawable;
        this.ninePatchDrawable = null;
    }

    /**
     * A null nine-patch falls back to showing the plain bitmap. Otherwise the nine-patch is
     * displayed, and both fields are set after setImageDrawable, keeping drawable as the source
     * for later rotation.
     */
    public void showNinePatch(RecyclingBitmapDrawable drawable, NinePatchDrawable ninePatchDrawable) {
        if (ninePatchDrawable == null) {
            showBitmapDrawable(drawable);
        } else {
            setScaleType(ScaleType.FIT_XY);
            this.setImageDrawable(ninePatchDrawable);

            this.imageDrawable = drawable;
            this.ninePatchDrawable = ninePatchDrawable;
        }
    }

}
