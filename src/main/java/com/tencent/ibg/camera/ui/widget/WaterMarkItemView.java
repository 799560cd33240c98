/*
 * Draws one line of text that can be turned to 0, 90, 180 or 270 degrees. setTextSize and setText
 * measure the text with the shared Paint and cache its width, font-box height and descent.
 * onMeasure turns these plus padding into a size: it swaps length and thickness for 90 and 270,
 * raises the result to the minimum size, and adds 70 dp in the direction the text runs. onDraw
 * rotates and shifts the canvas to match, then right-aligns the text within the size onMeasure
 * stored. Changing the orientation only stores the angle, so the size does not follow until the
 * next measure.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.android.camera.ui.Rotatable;
import com.tencent.ibg.utils.utils.DensityUtil;

/**
 * Draws a single line of text that is rotated to follow the given orientation.
 */
public class WaterMarkItemView extends View implements Rotatable {
    private float textSizePx;        // text size in pixels
    /**
     * Default size in sp; it goes through toPixels like any size passed to setTextSize.
     */
    private static final float DEFAULT_TEXT_SIZE = 14f;
    private int textColor;
    private Typeface typeface;
    /**
     * Size from onMeasure before the extra 70 dp is added; onDraw positions the text against these
     * values, not against getWidth or getHeight.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Font box height (bottom minus top) and the negated bottom metric, both refreshed only by
     * setTextSize.
     */
    private float textHeight;
    private float textWidth;
    private float descent;
    private Context context;
    private Paint paint;
    private String text;
    /**
     * Rotation in degrees; only 0, 90, 180 and 270 get a rotated layout, and any other value draws
     * unrotated at the origin.
     */
    private int orientation;

    /**
     * Minimums are given for the unrotated view; onMeasure swaps them for 90 and 270.
     */
    private int minWidth = 0;
    private int minHeight = 0;

    public WaterMarkItemView(Context context) {
        this(context, null);
    }

    public WaterMarkItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterMarkItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        paint = new Paint();
        // Text must be set before setTextSize, which measures it, so the starting width is 0.
        text = "";
        textColor = this.context.getResources().getColor(android.R.color.white);

        setTextSize(DEFAULT_TEXT_SIZE);
        orientation = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text != null) {
            // The paint is rebuilt on every draw so that size, colour and typeface always match
            // the current fields.
            paint.reset();
            paint.setTextSize(textSizePx);
            paint.setColor(textColor);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
            float textX;
            float textY = 0;
            // Each rotated case maps the canvas back onto the view's bounds, so x then runs along
            // the text, and width and height trade places for 90 and 270. The baseline works out
            // to (height - textHeight) / 2 - fm.top, which centres the font box: for height 40,
            // top -16 and bottom 4, textY = 20 - 4 + 10 = 26, so the box spans 10 to 30.
            switch (orientation) {
                case 0:
                    // Right-aligns the text inside the unpadded measured width, so the extra 70 dp
                    // from onMeasure lies past the text's end.
                    textX = measuredWidth - textWidth - getPaddingRight();
                    textY = textHeight + descent + (measuredHeight - textHeight) / 2;
                    break;
                case 90:
                    canvas.rotate(90);
                    canvas.translate(0, -measuredWidth);
                    textX = measuredHeight - textWidth - getPaddingRight();
                    textY = textHeight + descent + (measuredWidth - textHeight) / 2;
                    break;
                case 180:
                    canvas.rotate(180);
                    canvas.translate(-measuredWidth, -measuredHeight);
                    textX = measuredWidth - textWidth - getPaddingRight();
                    textY = textHeight + descent + (measuredHeight - textHeight) / 2;
                    break;
                case 270:
                    canvas.rotate(270);
                    canvas.translate(-measuredHeight, 0);
                    textX = measuredHeight - textWidth - getPaddingRight();
                    textY = textHeight + descent + (measuredWidth - textHeight) / 2;
                    break;
                default:
                    textX = 0;
                    break;
            }
            canvas.drawText(text, textX, textY, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            // Without an exact size, the text's length or thickness plus padding is used,
            // depending on orientation: text 100 wide and 20 high at 90 degrees with no padding
            // gives 20 by 100.
            measuredWidth = (int) (orientation == 0 || orientation == 180
                    ? textWidth + getPaddingLeft() + getPaddingRight()
                        : textHeight + getPaddingTop() + getPaddingBottom());
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = (int) (orientation == 0 || orientation == 180
                    ? textHeight + getPaddingTop() + getPaddingBottom()
                        : textWidth + getPaddingLeft() + getPaddingRight());
        }

        if (orientation == 0 || orientation == 180) {
            if (measuredWidth < minWidth) measuredWidth = minWidth;
            if (measuredHeight < minHeight) measuredHeight = minHeight;
        } else {
            // Swap min width and height if vertical
            if (measuredWidth < minHeight) measuredWidth = minHeight;
            if (measuredHeight < minWidth) measuredHeight = minWidth;
        }

        // The extra 70 dp is added along the direction the text runs, after minimums are applied,
        // and is not stored in measuredWidth or measuredHeight.
        int padding = DensityUtil.dpToPx(70f);

        if (orientation == 0 || orientation == 180) {
            setMeasuredDimension(measuredWidth + padding, measuredHeight);
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight + padding);
        }
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        setTextOrientation(degree);
    }

    /**
     * Only stores the angle; it neither remeasures nor redraws.
     */
    public void setTextOrientation(int degree) {
        this.orientation = degree;
    }

    /**
     * Remeasures the width with a reset paint, so the typeface is not part of the measurement, and
     * keeps the height from setTextSize. It redraws but does not request a new layout.
     */
    public void setText(String text) {
        this.text = text;
        paint.reset();
        paint.setTextSize(textSizePx);
        textWidth = paint.measureText(this.text);
        invalidate();
    }

    public void setTypeface(Typeface tf) {
        this.typeface = tf;
    }

    /**
     * Converts the SP value to whole pixels. The reset before reading metrics keeps a previous
     * typeface out of textHeight, descent and textWidth.
     */
    public void setTextSize(float unscaledTextSizeSP) {
        textSizePx = toPixels(context, unscaledTextSizeSP);
        paint.reset();
        paint.setTextSize(textSizePx);
        Paint.FontMetrics fm = paint.getFontMetrics();
        textHeight = fm.bottom - fm.top;
        descent = -fm.bottom;
        textWidth = paint.measureText(text);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setMinimumSize(int w, int h) {
        minWidth = w;
        minHeight = h;
    }

    /**
     * applyDimension applies the display's font scale for SP, and the int cast truncates: 14 sp at
     * a scale of 2.75 becomes 38.5, then 38.
     */
    private float toPixels(Context ctx, float unscaledSp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, unscaledSp, ctx.getResources().getDisplayMetrics());
    }
}
