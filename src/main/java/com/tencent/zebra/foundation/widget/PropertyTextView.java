/*
 * Draws one text property of a watermark into character slots described by CharInfo entries. Each
 * entry gives a box, offset, alignment, rotation, color, size, the span of text it takes and an
 * optional image. The constructor taking CharInfos supplies the slots, the default measured size
 * and the paint. setTextLayout decides how text slots map onto display slots, while the stroke,
 * shadow, typeface and image setters only store values for onDraw. When no typeface is set and an
 * image file is named, onDraw draws that image instead of the text.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.tencent.watermark.CharInfo;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.log.FileLogger;

public class PropertyTextView extends View {

    private static final String TAG = "PropertyTextView";

    private Context context;

    /**
     * Slots are read by position with valueAt; bounds are used as left, top, width, height.
     */
    private SparseArray<CharInfo> charInfos;

    private String text;

    /**
     * Width and height reported by onMeasure when the parent doesn't force an exact size.
     */
    private int[] defaultSize;

    private float defaultTextSize;

    private Paint paint;

    private Typeface typeface;

    private String fileName;

    private String dirName;

    private Bitmap bitmap;

    private int strokeColor;

    private float strokeWidth;

    private float shadowRadius;

    private float shadowDx;
    private float shadowDy;
    private int shadowColor;

    private int startIndex;
    private int endIndex;

    private String gravityText;

    private int totalLength;

    /**
     * gravity is matched against "left" and "right", and any other value centers. totalLength is
     * the slot count that centered text is placed against.
     */
    public void setTextLayout(int startIndex, int endIndex, String gravity, int totalLength) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.gravityText = gravity;
        this.totalLength = totalLength;
    }

    private int startPosition;

    /**
     * This is the only constructor that creates the paint and the default size, so onDraw and
     * onMeasure depend on it being used.
     */
    public PropertyTextView(Context context, SparseArray<CharInfo> charInfos, int[] defaultSize, String text, int startPosition, float defaultTextSize) {
        this(context);
        this.context = context;
        this.charInfos = charInfos;
        this.defaultSize = defaultSize;
        this.text = text;
        this.startPosition = startPosition;
        this.defaultTextSize = defaultTextSize;

        paint = new Paint();
    }

    public PropertyTextView(Context context) {
        super(context);
        this.context = context;
    }

    public PropertyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PropertyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(
                (widthMode != MeasureSpec.EXACTLY) ? defaultSize[0] : widthSize,
                (heightMode != MeasureSpec.EXACTLY) ? defaultSize[1] : heightSize);

    }

    /**
     * Frees the decoded image and drops the reference; it does nothing when no image is loaded.
     */
    private void recycleBitmap() {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Image mode decodes the file afresh on every draw, recycling the previous decode first,
        // and skips the text path if decoding succeeds. If decoding returns null, drawing falls
        // through to the text.
        if (isDefaultTypeface() && !TextUtils.isEmpty(fileName)) {
            recycleBitmap();

            bitmap = BitmapUtils.decodeBitmap(context, dirName, fileName, 0, null);

            if (null != bitmap) {
                canvas.save();
                paint.setFilterBitmap(true);

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Rect rectSrc = new Rect(0, 0, width, height);

                double widthScope = Double.valueOf(getWidth() - getPaddingLeft() - getPaddingRight());
                double heightScope = Double.valueOf(getHeight() - getPaddingTop() - getPaddingBottom());
                // Scales by the larger of the two ratios, so the image fits the padded area and
                // keeps its aspect ratio. Example: a 200x100 image in a 100x100 area gives rate 2
                // and a 100x50 box.
                double rate = Math.max(bitmap.getWidth() / widthScope, bitmap.getHeight() / heightScope);
                double rectWidth = bitmap.getWidth() / rate;
                double rectHeight = bitmap.getHeight() / rate;

                int textDy = 0;
                if (null != charInfos && charInfos.size() > 0) {
                    CharInfo charInfo = charInfos.valueAt(0);
                    // Moves the image down to roughly where the first slot's text sits: the slot's
                    // top, plus half the gap between box height and text size, plus 6. Example:
                    // top 10, height 40 and text size 30 give 21.
                    textDy = charInfo.bounds[1] + (charInfo.bounds[3] - (int) charInfo.textSize) / 2 + 6;
                }

                int left = getPaddingLeft();
                int top = getPaddingTop() + textDy;
                int right = getPaddingLeft() + (int) rectWidth;
                int bottom = getPaddingTop() + textDy + (int) rectHeight;

                Rect rectDst = new Rect(left, top, right, bottom);

                canvas.drawBitmap(bitmap, rectSrc, rectDst, paint);
                canvas.restore();
                return;
            }
        }

        // Text mode releases any image left over from an earlier image-mode draw.
        recycleBitmap();

        if (null != charInfos && charInfos.size() > 0) {
            int contentStartPosition = (totalLength - text.length()) / 2;
            for (int i = 0; i < charInfos.size(); i++) {

                CharInfo charInfoSrc = charInfos.valueAt(i);// 源
                CharInfo charInfoDst = null;// 目的

                // Chooses the display slot for source slot i. "left" keeps the same slot, "right"
                // shifts by slot count minus text length, and the default shifts by half of
                // totalLength minus text length. An out-of-range slot ends the whole draw and
                // leaves later slots blank. Under right gravity this happens once i reaches
                // text.length(), or at once when the text is longer than the slot count.
                if ("left".equals(gravityText)) {
                    charInfoDst = charInfos.valueAt(i); // 左对齐
                } else if ("right".equals(gravityText)) {
                    if (charInfos.size() - text.length() + i >= charInfos.size() || charInfos.size() - text.length() + i < 0) {
                        return;
                    }
                    charInfoDst = charInfos.valueAt(charInfos.size() - text.length() + i); // 右对齐
                } else if((totalLength - text.length()) / 2 + i < charInfos.size() && (totalLength - text.length()) / 2 + i >= 0) {
                    charInfoDst = charInfos.valueAt((totalLength - text.length()) / 2 + i); // 居中对齐
                } else {
                    return;
                }

                // The source slot picks which characters to draw through location and
                // truncateLength, and the display slot decides where and how. A span past the end
                // of the text stops drawing.
                if ((charInfoSrc.location + charInfoSrc.truncateLength) > text.length()) {
                    return;
                }

                FileLogger.debug(TAG, "onDraw, mText = " + text
                        + ", length = " + text.length()
                        + ", location = " + charInfoDst.location
                        + ", truncate length = " + charInfoDst.truncateLength);

                String realDrawText = text.substring(charInfoSrc.location, charInfoSrc.location + charInfoSrc.truncateLength);
                FileLogger.debug(TAG, "onDraw, index = " + i + ", text = " + realDrawText);

                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setColor(charInfoDst.color);
                // A slot text size of -1 means the default size is used.
                paint.setTextSize((charInfoDst.textSize == -1) ? defaultTextSize : charInfoDst.textSize);

                if (!isDefaultTypeface()) {
                    paint.setTypeface(typeface);
                }
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float textHeight = fontMetrics.bottom - fontMetrics.top;
                float baselineOffset = -fontMetrics.bottom;
                float textLen = paint.measureText(realDrawText);

                float textLeft;
                if (charInfoDst.offset == null) {
                    textLeft = charInfoDst.bounds[0];
                } else {
                    textLeft = charInfoDst.bounds[0] + charInfoDst.offset[0];
                }

                // The baseline is placed one text size below the box top, plus the vertical
                // offset, rather than being taken from the font metrics.
                float textBottom;
                if (charInfoDst.offset == null) {
                    textBottom = charInfoDst.bounds[1] + paint.getTextSize();
                } else {
                    textBottom = charInfoDst.bounds[1] + charInfoDst.offset[1] + paint.getTextSize();
                }

                // The available width runs from the text start to the box's right edge. Example:
                // left 10, width 100, no offset and text 40 wide give a start of 40 for center
                // alignment and 70 for right alignment.
                float scopeWidth = (charInfoDst.bounds[0] + charInfoDst.bounds[2]) - textLeft;

                if ("center".equals(charInfoDst.align)) {
                    textLeft += (scopeWidth - textLen) / 2;
                } else if ("right".equals(charInfoDst.align)) {
                    textLeft += scopeWidth - textLen;
                }

                canvas.save();

                // Rotation pivots on the box's vertical middle. Horizontally it sits half of
                // truncateLength times the box width from the left edge, in integer math, so 2
                // characters in a 30-wide box pivot 30 to the right of the box.
                float cx = charInfoDst.bounds[0] + charInfoDst.truncateLength * charInfoDst.bounds[2] / 2;
                float cy = charInfoDst.bounds[1] + charInfoDst.bounds[3] / 2;
                canvas.rotate(charInfoDst.rotation, cx, cy);

                // 如果有边框，设置边框属性
                float tmpStrokeWidth = paint.getStrokeWidth();
                Paint.Style tmpStyle = paint.getStyle();
                int tmpColor = paint.getColor();
                // 如果有边框
                if (strokeWidth > 0) {
                    // This pass runs only for a positive stroke width, so without a stroke no
                    // shadow is drawn either; the fill pass below always draws on top.
                    paint.setColor(strokeColor);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(strokeWidth);

                    if (shadowRadius > 0) {
                        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                    }

                    canvas.drawText(realDrawText, textLeft, textBottom, paint);
                }

                // 画出文字图像后，恢复状态
                paint.clearShadowLayer();
                // The shadow is cleared and the paint restored, so the fill pass draws in the slot
                // color without outline or shadow.
                paint.setColor(tmpColor);
                paint.setStyle(tmpStyle);
                paint.setStrokeWidth(tmpStrokeWidth);

                canvas.drawText(realDrawText, textLeft, textBottom, paint);

                String fileName = charInfoDst.imageName;
                // A slot image is decoded on each draw and stretched into the slot box, under the
                // same rotation as the text.
                if (!TextUtils.isEmpty(fileName)) {
                    Bitmap bitmap = BitmapUtils.decodeBitmap(context, fileName, 0);
                    if (null != bitmap) {
                        int left = charInfoDst.bounds[0];
                        int top = charInfoDst.bounds[1];
                        int right = charInfoDst.bounds[0] + charInfoDst.bounds[2];
                        int bottom = charInfoDst.bounds[1] + charInfoDst.bounds[3];
                        Rect rect = new Rect(left, top, right, bottom);
                        canvas.drawBitmap(bitmap, null, rect, paint);
                    }
                }

                canvas.restore();
            }
        }

    }

    /**
     * Stored only, with effect from the next draw; a width of 0 turns off the outline pass and
     * with it the shadow.
     */
    public void setStroke(int color, float width) {
        this.strokeColor = color;
        this.strokeWidth = width;
    }

    /**
     * Stored only; the shadow is drawn only during the outline pass, so it also needs a positive
     * stroke width.
     */
    public void setShadow(float radius, float dx, float dy, int color) {
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowColor = color;
    }

    /**
     * A non-empty file name switches onDraw to image mode as long as no typeface is set.
     */
    public void setImageSource(String dirName, String fileName) {
        this.fileName = fileName;
        this.dirName = dirName;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * With no typeface, text is drawn in the paint's default font, and image mode is allowed.
     */
    private boolean isDefaultTypeface() {
        return (null == typeface) ? true : false;
    }
}
