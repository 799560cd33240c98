/*
 * Draws one bitmap scaled to fit inside a given width and height, keeping its aspect ratio and
 * centering it, plus an optional tips image pinned near the bottom. setBitmap works out
 * displayRect, layoutTips works out tipsRect and onDraw draws whichever of the two is ready. The
 * sizes come from the caller rather than from measuring the view. The view owns the bitmap it is
 * given and recycles it when replaced or released.
 */
package com.tencent.demotionsticker.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.ibg.utils.utils.DensityUtil;
import com.tencent.mojime.R;

public class FaceSelectView extends View
{
    private Bitmap bitmap;
    /**
     * Stays null until setBitmap gets a non-null bitmap, so getDisplayHeight returns 0 until then.
     */
    public RectF displayRect = null;
    protected Paint paint = new Paint();
    private Context context;
    private Bitmap tipsBitmap;
    private RectF tipsRect;

    public FaceSelectView(Context context)
    {
        super(context);
        this.context = context;
    }

    public FaceSelectView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public FaceSelectView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Recycled or missing bitmaps are skipped. Each image is drawn whole, from a source rectangle
     * covering the full bitmap.
     */
    protected void onDraw(Canvas canvas)
    {
        if ((this.bitmap != null) && (!this.bitmap.isRecycled()))
        {
            Rect rect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            canvas.drawBitmap(this.bitmap, rect, this.displayRect, this.paint);
        }

        if ((this.tipsBitmap != null) && (!this.tipsBitmap.isRecycled()) && (this.tipsRect != null))
        {
            Rect irect = new Rect(0, 0, this.tipsBitmap.getWidth(), this.tipsBitmap.getHeight());
            canvas.drawBitmap(this.tipsBitmap, irect, this.tipsRect, this.paint);
        }
    }

    /**
     * Decodes the tips image on every call. Its width spans the given width minus 20dp on each
     * side, its height keeps the image's ratio and its bottom sits 5dp above the given height.
     */
    public void layoutTips(int width, int height)
    {
        this.tipsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dmotion_tips);

        int d = DensityUtil.dpToPx(20.0F);

        int dBottom = DensityUtil.dpToPx(5.0F);
        // The multiply and divide are integer math, so the height is truncated. For example, a
        // 600x100 image with width 1080 and d 60 gives 100*960/600 = 160.
        int h = (int)(this.tipsBitmap.getHeight() * (width - d * 2) / this.tipsBitmap.getWidth());
        this.tipsRect = new RectF(d, height - dBottom - h, width - d, height - dBottom);
    }

    /**
     * Recycles the bitmap, so the caller must not use the bitmap it passed to setBitmap after
     * this.
     */
    public void releaseBitmap()
    {
        if ((this.bitmap != null) && (!this.bitmap.isRecycled()))
        {
            Log.i("faceselectview", "doRelease");

            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    /**
     * A null bitmap is ignored and the old one stays. Otherwise the old bitmap is recycled and the
     * new one is kept.
     */
    public void setBitmap(Bitmap bitmap, int width, int height)
    {
        if (bitmap != null)
        {
            releaseBitmap();
            this.paint.setAntiAlias(true);
            this.paint.setFilterBitmap(true);
            this.paint.setSubpixelText(true);
            this.paint.setDither(true);
            if ((this.bitmap != null) && (!this.bitmap.isRecycled()))
            {
                this.bitmap.recycle();
                this.bitmap = null;
            }
            this.bitmap = bitmap;
            int bitmapWidth = this.bitmap.getWidth();
            int bitmapHeight = this.bitmap.getHeight();
            float scale;
            float realWidth;
            float realHeight;
            // Fit the bitmap inside the view, keeping its aspect ratio and centering it
            if ((float) height / bitmapHeight > (float) width / bitmapWidth) {
                scale = (float) width / bitmapWidth;
            } else {
                scale = (float) height / bitmapHeight;
            }
            // For example, a 400x400 bitmap in 800x600 gets scale 1.5 and width 600, which is less
            // than 800. That leaves 200, so displayRect is (100, 0, 700, 600).
            if (bitmapWidth * scale < width)
            {
                realWidth = width - scale * bitmapWidth;
                this.displayRect = new RectF(realWidth / 2.0F, 0.0F, width - realWidth / 2.0F, height);
            }
            else
            {
                realHeight = height - scale * bitmapHeight;
                this.displayRect = new RectF(0.0F, realHeight / 2.0F, width, height - realHeight / 2.0F);
            }
            invalidate();
        }
    }

    public float getDisplayHeight()
    {
        // This is the scaled image's height in pixels, not the view's height.
        return this.displayRect != null ? this.displayRect.height() : 0.0F;
    }
}
