/*
 * Draws a short lunar-date string as a composed label. For a 4- or 5-character text, the last two
 * characters are drawn large and medium in the secondary typeface with an outline and an optional
 * shadow. The leading characters are stacked in small type over a scaled background image. setSize
 * derives every text size and position from the width and rescales the background, so it has to
 * run before the view can measure or draw sensibly. The setters for colors, typefaces, stroke,
 * shadow and text only store state that onDraw reads, and a text of any other length draws no
 * characters.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.zebra.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class LunarCalendarView extends View {

    /**
     * Index values accepted by setColorByIndex, getTypeface and setTypeface to pick the primary or
     * secondary slot.
     */
    public static final int INDEX_PRIMARY = 0;
    public static final int INDEX_SECONDARY = 1;

    private static final String TAG = "LunarCalendarView";

    private static final String BG_IMAGE_NAME = "red_month_bg.png";

    protected float viewWidth;
    protected float viewHeight;

    protected int cellWidth;

    protected Typeface typefacePrimary;
    protected Typeface typefaceSecondary;

    public float smallTextSize;
    public float largeTextSize;
    public float mediumTextSize;

    /**
     * primaryColor colors the large and medium characters, and secondaryColor colors the small
     * stacked ones.
     */
    protected int primaryColor = 0xFF0000;
    protected int secondaryColor = 0xFF0000;

    /**
     * Extra gap added before each small stacked character, on top of the small text size.
     */
    protected float lineSpacing = 1;

    private String text;

    private Context context;

    private Paint paint;

    private int strokeColor;

    private float strokeWidth;

    private float shadowRadius;

    private float shadowDx;
    private float shadowDy;
    private int shadowColor;

    /**
     * Fixed upward shift of the small stacked text, subtracted from its starting baseline;
     * initPaint sets it.
     */
    private float baselineOffset;

    /**
     * Background behind the small characters; if decoding failed it is null, and both its scaling
     * and its drawing are skipped.
     */
    private Bitmap monthBackground;

    /**
     * Top-left corner of the background bitmap, derived in setSize.
     */
    float monthBgX;
    float monthBgY;

    /**
     * Baseline origins of the large and medium characters, derived in setSize.
     */
    float firstCharX;
    float firstCharY;

    float secondCharX;
    float secondCharY;

    /**
     * Size of the background after scaleBackground; both stay 0 until setSize has run with a
     * decoded bitmap.
     */
    private int bgWidth;
    private int bgHeight;

    public LunarCalendarView(Context context) {
        this(context, null);
    }

    public LunarCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the paint first, then loads the background through BitmapUtils.decodeBitmap. A
     * failure is only logged and leaves monthBackground null, so the view still draws its
     * characters.
     */
    public LunarCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initPaint();

        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            monthBackground = BitmapUtils.decodeBitmap(context, "jieqi", "red_month_bg.png", 0, options);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (null != in) {
                try {
                    ((InputStream)null).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resizes the background so its width becomes smallTextSize + 12 truncated to an int, keeping
     * the aspect ratio. Example: smallTextSize 14 gives a target of 26, so a 52-pixel-wide bitmap
     * gets scale 0.5 and becomes 26 wide and half as tall. The scaled bitmap replaces the field,
     * and because the scale is measured against the current width, a later call for the same text
     * size still aims at the same target.
     */
    private void scaleBackground() {
        Matrix matrix = new Matrix();
        float dstScale = smallTextSize + 12f;
        dstScale = (int)dstScale;
        float scale = dstScale / monthBackground.getWidth();
        matrix.postScale(scale, scale);
        monthBackground = Bitmap.createBitmap(monthBackground, 0, 0, monthBackground.getWidth(), monthBackground.getHeight(), matrix, true);
        // Cache the scaled size for the small-text layout in onDraw.
        bgHeight = monthBackground.getHeight();
        bgWidth = monthBackground.getWidth();
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Stores fontStyle as the color for the given slot; an unknown index changes nothing but still
     * schedules a redraw.
     */
    public void setColorByIndex(int fontStyle, int index) {
        if(index == LunarCalendarView.INDEX_PRIMARY) {
            primaryColor = fontStyle;
        } else if (LunarCalendarView.INDEX_SECONDARY == index) {
            secondaryColor = fontStyle;
        }
        invalidate();
    }

    /**
     * Sets the size reported by onMeasure and derives every text size and position from the width
     * alone. Example with width 96: small 14, large about 61.7, medium about 37.3. The first
     * baseline is at y 61.7, the second character starts at x 45.9, y 121.1, and the background
     * corner lands at x 55.9, y 137.1.
     */
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        smallTextSize = 7 * viewWidth / 48f;
        largeTextSize = 9 * viewWidth / 14f;
        mediumTextSize = 7 * viewWidth / 18f;

        firstCharX = 0f;
        firstCharY = largeTextSize;

        // The second character is shifted right by half the large size and placed below the first
        // by the medium size plus a 22-pixel gap.
        secondCharX = firstCharY / 2f + 15;
        secondCharY = firstCharY + mediumTextSize + 22;

        monthBgX = secondCharX + 10;
        monthBgY = secondCharY + smallTextSize + 2;
        // Scaling depends on smallTextSize, so it happens here rather than at construction.
        if (null != monthBackground) {
            scaleBackground();
        }

        invalidate();
    }

    /**
     * This applies the shadow to the paint at once and stores the values. A radius of 0 removes
     * the shadow layer and clears the stored shadow.
     */
    public void setShadow(float radius, float dx, float dy, int color ) {
        // onDraw calls this again after each paint.reset, so the stored values are put back on the
        // paint for the outline pass.
        paint.setShadowLayer(radius, dx, dy, color);

        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Pads left and right by half the stroke width, truncated, so a width of 5 gives 2 pixels per
     * side. A width of 0 or less leaves any earlier padding unchanged.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if(this.strokeWidth > 0) {
            int padding = (int) (this.strokeWidth / 2);
            this.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * Uses the parent's size when it is EXACTLY. Otherwise it reports the size from setSize,
     * truncated to int, which is 0 before setSize runs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(
                (widthMode != MeasureSpec.EXACTLY) ? (int) viewWidth : widthSize,
                (heightMode != MeasureSpec.EXACTLY) ? (int) viewHeight : heightSize);
    }

    private void initPaint() {
        paint = new Paint();
        baselineOffset = 4f;
    }

    /**
     * Each large character is drawn twice on a freshly reset paint. The first pass uses
     * strokeColor as FILL_AND_STROKE at strokeWidth, plus the stored shadow if its radius is
     * positive. The second pass fills the glyph in primaryColor with the shadow removed, so only
     * the outline and shadow of the first pass stay visible around it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d(TAG, "LunarCalendarView mWidth = " + viewWidth + " mHeight = " + viewHeight);

        if (text == null) {
            return;
        }
        int length = text.length();

        // A 4-character text puts character 2 in the large slot and character 3 in the medium
        // slot, and stacks characters 0 and 1 as small text. The 5-character branch does the same
        // with characters 3 and 4 and stacks 0 to 2.
        if (length == 4) {
            canvas.save();
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(largeTextSize);

            paint.setTypeface(typefaceSecondary);

            paint.setColor(primaryColor);

            // backup paint property
            float tmpStrokeWidth = paint.getStrokeWidth();
            // These are read right after reset, so they hold the Paint defaults that the fill pass
            // restores.
            Paint.Style tmpStyle = paint.getStyle();
            int tmpColor = primaryColor;

            // text outer edge
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The reset cleared any shadow layer, so a positive stored radius is put back on the
            // paint for this pass only.
            if(shadowRadius>0){
                this.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            canvas.drawText(String.valueOf(text.charAt(2)), firstCharX, firstCharY, paint);
            // restore paint property
            paint.setColor(tmpColor);
            paint.setStyle(tmpStyle);
            paint.setStrokeWidth(tmpStrokeWidth);
            // Radius 0 removes the shadow, so the fill pass draws no second shadow.
            paint.setShadowLayer(0, 0, 0, 0);

            canvas.drawText(String.valueOf(text.charAt(2)), firstCharX, firstCharY, paint);
            canvas.restore();

            canvas.save();
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(mediumTextSize);

            paint.setTypeface(typefaceSecondary);

            paint.setColor(primaryColor);

            // backup paint property
            tmpStrokeWidth = paint.getStrokeWidth();
            tmpStyle = paint.getStyle();
            tmpColor = primaryColor;

            // text outer edge
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
            if(shadowRadius>0){
                this.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
            canvas.drawText(String.valueOf(text.charAt(3)), secondCharX, secondCharY, paint);
            // restore paint property
            paint.setColor(tmpColor);
            paint.setStyle(tmpStyle);
            paint.setStrokeWidth(tmpStrokeWidth);
            paint.setShadowLayer(0, 0, 0, 0);

            canvas.drawText(String.valueOf(text.charAt(3)), secondCharX, secondCharY, paint);
            canvas.restore();

            // Drawn after the large characters and before the small text, so the small text sits
            // on top of it.
            if (null != monthBackground) {
                canvas.save();
                paint.reset();
                paint.setAntiAlias(true);
                Log.d(TAG, "LunarCalendarView monthBg X= " + monthBgX + " Y= " + monthBgY);
                canvas.drawBitmap(monthBackground, monthBgX, monthBgY, paint);
                canvas.restore();
            }

            paint.reset();
            paint.setAntiAlias(true);
            paint.setTypeface(typefacePrimary);
            paint.setTextSize(smallTextSize);
            paint.setColor(secondaryColor);

            // x centers a column one small-text-size wide inside the background, and y starts near
            // the background's vertical middle. bgHeight / 2 is integer division.
            float x = (monthBgX + (bgWidth - smallTextSize) / 2f);
            float y = monthBgY + bgHeight/2 - lineSpacing -baselineOffset;
            for (int i = 0; i < 2; i++) {
                canvas.save();
                // lineSpacing is added on every pass, while the small text size is added only from
                // the second pass on. Example: monthBgY 137, bgHeight 52, small size 14,
                // lineSpacing 1 and baselineOffset 4 give a start of 158 and baselines at 159 and
                // 174.
                y += ((i == 0) ? 0 : 1) * smallTextSize + lineSpacing;
                Log.d(TAG, "LunarCalendarView " + String.valueOf(text.charAt(i)) + " X= " + x + " Y= " + y);
                canvas.drawText(String.valueOf(text.charAt(i)), x, y, paint);
                canvas.restore();
            }

        } else if (length == 5) {
            canvas.save();
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(largeTextSize);

            paint.setTypeface(typefaceSecondary);

            paint.setColor(primaryColor);

            // backup paint property
            float tmpStrokeWidth = paint.getStrokeWidth();
            Paint.Style tmpStyle = paint.getStyle();
            int tmpColor = primaryColor;

            // text outer edge
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
            if(shadowRadius>0){
                this.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            canvas.drawText(String.valueOf(text.charAt(3)), firstCharX, firstCharY, paint);
            // restore paint property
            paint.setColor(tmpColor);
            paint.setStyle(tmpStyle);
            paint.setStrokeWidth(tmpStrokeWidth);
            paint.setShadowLayer(0, 0, 0, 0);
            canvas.drawText(String.valueOf(text.charAt(3)), firstCharX, firstCharY, paint);
            canvas.restore();

            canvas.save();
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(mediumTextSize);
            paint.setTypeface(typefaceSecondary);

            paint.setColor(primaryColor);

            // backup paint property
            tmpStrokeWidth = paint.getStrokeWidth();
            tmpStyle = paint.getStyle();
            tmpColor = primaryColor;

            // text outer edge
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
            if(shadowRadius>0){
                this.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
            canvas.drawText(String.valueOf(text.charAt(4)), secondCharX, secondCharY, paint);
            // restore paint property
            paint.setColor(tmpColor);
            paint.setStyle(tmpStyle);
            paint.setStrokeWidth(tmpStrokeWidth);
            paint.setShadowLayer(0, 0, 0, 0);
            canvas.drawText(String.valueOf(text.charAt(4)), secondCharX, secondCharY, paint);
            canvas.restore();

            if (null != monthBackground) {
                canvas.save();
                paint.reset();
                paint.setAntiAlias(true);
                Log.d(TAG, "LunarCalendarView monthBg X= " + monthBgX + " Y= " + monthBgY);
                canvas.drawBitmap(monthBackground, monthBgX, monthBgY, paint);
                canvas.restore();
            }

            paint.reset();
            paint.setAntiAlias(true);
            paint.setTypeface(typefacePrimary);
            paint.setTextSize(smallTextSize);
            paint.setColor(secondaryColor);
            float x = (monthBgX + (bgWidth - smallTextSize) / 2f);
            // Same layout with three lines, starting from a third of the background height
            // (integer division) instead of half.
            float y = monthBgY + bgHeight / 3 - lineSpacing - baselineOffset;
            for (int i = 0; i < 3; i++) {
                canvas.save();
                y += ((i == 0) ? 0 : 1) * smallTextSize + lineSpacing;
                Log.d(TAG, "LunarCalendarView " + String.valueOf(text.charAt(i)) + " X= " + x + " Y= " + y);
                canvas.drawText(String.valueOf(text.charAt(i)), x, y, paint);
                canvas.restore();
            }
        } 
    }

    /**
     * An index other than the two constants falls back to the primary typeface.
     */
    public Typeface getTypeface(int typefaceIndex) {
        if (typefaceIndex == INDEX_PRIMARY) {
            return typefacePrimary;
        } else if (INDEX_SECONDARY == typefaceIndex) {
            return typefaceSecondary;
        }
        return typefacePrimary;
    }

    /**
     * The secondary typeface draws the large and medium characters, and the primary one draws the
     * small text. Unknown indices are ignored, and no redraw is requested, so the change shows on
     * the next draw.
     */
    public void setTypeface(Typeface typeface, int typefaceIndex) {
        if (typefaceIndex == INDEX_PRIMARY) {
            typefacePrimary = typeface;
        } else if (INDEX_SECONDARY == typefaceIndex) {
            typefaceSecondary = typeface;
        }
    }
}
