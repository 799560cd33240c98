/*
 * Draws one string turned by 0, 90, 180 or 270 degrees and measures itself around it, swapping
 * width and height for 90 and 270. setTextSize derives the line height and baseline offset from
 * font metrics, while setText measures the string width at the current size. A size change
 * therefore needs setText again to refresh the width. Any other rotation value draws nothing.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.watermark.PhotoBitmapUtil;

public class RotatableTextView extends View {
    private static final float DEFAULT_TEXT_SIZE = 14.0F;
    private Context context;
    private Paint paint;
    private String text;
    private float textWidth;
    private float textHeight;
    private float textSize;
    private float baseline;
    private int textColor;
    private int rotation;
    private Path path;
    private int measuredWidth;
    private int measuredHeight;

    public RotatableTextView(Context context) {
        this(context, null);
    }

    public RotatableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.paint = new Paint();
        this.path = new Path();
        this.textColor = this.context.getResources().getColor(17170443);
        this.setTextSize(PhotoBitmapUtil.spToPx(this.context, 14.0F));
        this.rotation = 0;
    }

    protected void onDraw(Canvas canvas) {
        if (this.text != null) {
            this.paint.reset();
            this.paint.setTextSize(this.textSize);
            this.paint.setAntiAlias(true);
            this.paint.setColor(this.textColor);
            // Text y is textHeight + baseline, which equals -fm.top, so the top of the glyph box
            // sits at y 0. Example: top -20 and bottom 5 give height 25, baseline -5 and y 20.
            switch(this.rotation) {
                case 0:
                    canvas.drawText(this.text, ((float)this.measuredWidth - this.textWidth) / 2.0F, this.textHeight + this.baseline, this.paint);
                    break;
                case 90:
                    // Rotating 90 degrees about the origin would put the text left of the view;
                    // translating by -measuredWidth in the rotated space brings it back. x now
                    // runs down the view, so the text is centred against measuredHeight.
                    canvas.rotate((float)this.rotation);
                    canvas.translate(0.0F, (float)(this.measuredWidth * -1));
                    canvas.drawText(this.text, ((float)this.measuredHeight - this.textWidth) / 2.0F, this.textHeight + this.baseline, this.paint);
                    break;
                case 180:
                    // The path runs right to left, so glyphs laid along it come out upside down.
                    // The negative baseline is used as the vertical offset from the path.
                    this.path.reset();
                    this.path.moveTo(this.textWidth + (float)this.getPaddingLeft(), 0.0F);
                    this.path.lineTo((float)this.getPaddingLeft(), 0.0F);
                    canvas.drawTextOnPath(this.text, this.path, 0.0F, this.baseline, this.paint);
                    break;
                case 270:
                    this.path.reset();
                    // A vertical path running upward at x = textHeight turns the glyphs 270
                    // degrees.
                    this.path.moveTo(this.textHeight, this.textWidth + (float)this.getPaddingLeft());
                    this.path.lineTo(this.textHeight, (float)this.getPaddingLeft());
                    canvas.drawTextOnPath(this.text, this.path, 0.0F, this.baseline, this.paint);
                    break;
            }
        }

        super.onDraw(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // For this mode the spec size is used as given; otherwise the view wraps the text plus
        // padding.
        if (widthMode == 1073741824) {
            this.measuredWidth = widthSize;
        } else {
            // At 90 or 270 the text width becomes the view height. Example: width 100, height 25,
            // no padding and rotation 90 measure 25 by 100.
            this.measuredWidth = (int)(this.rotation != 0 && this.rotation != 180?this.textHeight + (float)this.getPaddingTop() + (float)this.getPaddingBottom():this.textWidth + (float)this.getPaddingLeft() + (float)this.getPaddingRight());
        }

        if (heightMode == 1073741824) {
            this.measuredHeight = heightSize;
        } else {
            this.measuredHeight = (int)(this.rotation != 0 && this.rotation != 180?this.textWidth + (float)this.getPaddingLeft() + (float)this.getPaddingRight():this.textHeight + (float)this.getPaddingTop() + (float)this.getPaddingBottom());
        }

        this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }

    /**
     * Re-lays out because the measured box swaps axes between the upright and flat angles.
     */
    public void setTextRotation(int rotation) {
        this.rotation = rotation;
        this.invalidate();
        this.requestLayout();
    }

    public void setText(String text) {
        this.text = text;
        this.paint.reset();
        this.paint.setTextSize(this.textSize);
        this.textWidth = this.paint.measureText(this.text);
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Does not remeasure the string, so call setText afterward to make textWidth match the new
     * size.
     */
    public void setTextSize(float size) {
        this.textSize = size;
        this.paint.reset();
        this.paint.setTextSize(this.textSize);
        Paint.FontMetrics fm = this.paint.getFontMetrics();
        this.textHeight = fm.bottom - fm.top;
        this.baseline = -fm.bottom;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
