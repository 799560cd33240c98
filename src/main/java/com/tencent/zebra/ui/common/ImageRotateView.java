/*
 * Draws a picture from a file path inside a nine-patch frame, rotated by a set angle. On the first
 * onDraw, renderBitmap paints the border across the whole view and draws the decoded image into
 * the area inset by the inner bounds, then rotates that buffer. The result is kept in cachedBitmap
 * and stretched to the view bounds on later draws. The setters only store values, so a change
 * shows only if it is made before the first draw or after the cache is released.
 */
package com.tencent.zebra.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

public class ImageRotateView extends ImageView {
    public ImageRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageRotateView(Context context) {
        super(context);
    }

    private String imagePath;

    @Override
    protected void onFinishInflate() {
    }

    public Bitmap loadBitmap(String path) {
        // Rejects null and paths shorter than six characters. When any inner bound is set, the
        // image is decoded as a thumbnail sized to the view; otherwise its dimensions are read
        // first, and it is decoded at full size or narrowed to the view width.
        if (path == null || path.length() < 6) {
            return null;
        }
        if (this.innerLeft != 0 || this.innerTop != 0 || this.innerRight != 0 || this.innerBottom != 0) {
            return BitmapUtils2.decodeThumbnail(path, getWidth(), getHeight());
        }
        BitmapUtil.ImageSize size = null;
        try {
            File file = new File(path);
            size = BitmapUtil.decodeImageSize(file);
            if (size == null) {
                return null;
            }
            int outWidth = size.width;
            int outHeight = size.height;
            // Scale down to the view width, keeping the aspect ratio
            if (outWidth > getWidth() && getWidth() > 0) {
                outWidth = getWidth();
                // Example: a 2000x1500 image in a 500-wide view gives a ratio of 4, so it decodes
                // at 500x375.
                outHeight = (int) (size.height / ((float) size.width / getWidth()));
            }
            return BitmapUtil.decodeScaledFile(file, outWidth, outHeight, BitmapUtil.ResizeMode.Fit);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap renderBitmap() {
        // The buffer matches the view size, so the view must already be laid out;
        // Bitmap.createBitmap throws for a zero width or height.
        Bitmap imageBuffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        if (imageBuffer == null) {
            return null;
        }
        Paint bitmapPaint = new Paint();
        Canvas imageCanvas = new Canvas(imageBuffer);
        Bitmap originalImage = loadBitmap(this.imagePath);
        // The drawable is cast, so borderResId must name a nine-patch resource before the first
        // draw.
        NinePatchDrawable ninePatch = (NinePatchDrawable) getResources().getDrawable(this.borderResId);
        Rect src = originalImage == null ? null : new Rect(0, 0, originalImage.getWidth(), originalImage.getHeight());
        Rect dest = new Rect(0, 0, getWidth(), getHeight());
        Rect innerDest = new Rect(this.innerLeft, this.innerTop, getWidth() - this.innerRight, getHeight() - this.innerBottom);
        if (ninePatch != null) {
            ninePatch.setBounds(dest);
            ninePatch.draw(imageCanvas);
        }
        if (originalImage != null) {
            imageCanvas.drawBitmap(originalImage, src, innerDest, bitmapPaint);
        }
        if (originalImage != null) {
            // The decoded image is needed only until it is drawn into the buffer, so it is
            // recycled here rather than kept.
            originalImage.recycle();
        }
        if (ninePatch != null) {
            ninePatch.setCallback(null);
        }
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(this.rotationDegrees);
        // For angles that are not multiples of 90, the rotated bitmap is the larger bounding box,
        // and onDraw squeezes it back into the view bounds.
        Bitmap rotatedImage = Bitmap.createBitmap(imageBuffer, 0, 0, imageBuffer.getWidth(), imageBuffer.getHeight(), rotateMatrix, true);
        imageBuffer.recycle();
        return rotatedImage;
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    public void onDraw(Canvas canvas) {
        Paint bitmapPaint = new Paint();
        // Renders once; later draws reuse the cached bitmap until releaseCachedBitmap or
        // recycleCachedBitmap clears it.
        if (this.cachedBitmap == null) {
            this.cachedBitmap = renderBitmap();
        }
        if (this.cachedBitmap == null) {
            return;
        }
        Rect src = new Rect(0, 0, this.cachedBitmap.getWidth(), this.cachedBitmap.getHeight());
        Rect dest = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(this.cachedBitmap, src, dest, bitmapPaint);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setBorderResId(int resId) {
        this.borderResId = resId;
    }

    public void setRotationDegrees(int degrees) {
        this.rotationDegrees = degrees;
    }

    /**
     * Arguments come in left, right, top, bottom order.
     */
    public void setInnerBounds(int left, int right, int top, int bottom) {
        this.innerLeft = left;
        this.innerRight = right;
        this.innerTop = top;
        this.innerBottom = bottom;
    }

    private Bitmap cachedBitmap = null;

    public void releaseCachedBitmap() {
        if (this.cachedBitmap != null) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
    }

    public void recycleCachedBitmap() {
        if (this.cachedBitmap != null) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
    }

    private int borderResId = 0;
    private int rotationDegrees = 0;
    private int innerLeft = 0;
    private int innerRight = 0;
    private int innerTop = 0;
    private int innerBottom = 0;
}
