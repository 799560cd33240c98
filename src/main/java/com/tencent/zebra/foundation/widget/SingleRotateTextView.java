/*
 * Draws a string one character at a time. Each character sits in its own stroked square, turned by
 * its own angle, with styling taken from the LayoutConfig stored at the same index in charInfos.
 * The wrap size is whatever setSize last set, used for any measure mode other than EXACTLY. Before
 * a non-null text is drawn, setCharInfos must supply an entry for every character index, because
 * buildCharInfo reads the config directly.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.tencent.watermark.LayoutConfig;

public class SingleRotateTextView extends View {

    public static final String TAG = "SingleRotateTextView";
    private String text;

    private String prefixText;
    private String suffixText;
    private String unitText;
    /**
     * Wrap size set by setSize, in pixels.
     */
    protected float height;
    protected float width;

    private SparseArray<LayoutConfig> charInfos;
    private Context context;
    private Paint paint;

    public SingleRotateTextView(Context context) {
        this(context, null);
    }


    public SingleRotateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SingleRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.paint = new Paint();
    }

    @Override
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
            measureWidth = (int) width;
        }

        if( heightMode == MeasureSpec.EXACTLY){
            measureHeight = heightSize;
        }else{
            measureHeight = (int) height;
        }

        setMeasuredDimension(measureWidth, measureHeight);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.text != null) {
            for (int i = 0; i < text.length(); i++) {
                // Saving and restoring around each character keeps one character's rotation from
                // carrying into the next.
                canvas.save();
                CharacterInfo ci = buildCharInfo(charInfos.get(i), text.substring(i, i + 1));

                //绘制字符
                paint.reset();
                paint.setAntiAlias(true);
                paint.setTextSize(ci.textSize);
                paint.setColor(ci.color);
                // Stroke style applies to both the square and the text, so the glyphs are drawn as
                // outlines.
                paint.setStyle(Paint.Style.STROKE);
                // The rotation pivots on the square's centre, so the square turns in place.
                canvas.rotate(ci.rotation, ci.x + ci.size / 2.0F, ci.y + ci.size / 2.0F);
                canvas.drawRect(ci.x, ci.y, ci.x + ci.size, ci.y + ci.size, paint);
                // The text is inset horizontally by half the gap between square size and text
                // size, with its baseline one text size below the square's top.
                canvas.drawText(ci.text, ci.x + (ci.size - ci.textSize) / 2.0F, ci.y + ci.textSize, paint);

                canvas.restore();
            }
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSuffixText(String suffixText){
        this.suffixText = suffixText;
    }

    public void setPrefixText(String prefixText){
        this.prefixText = prefixText;
    }

    public void setUnitText(String unitText){
        this.unitText = unitText;
    }

    /**
     * Only invalidates; a new wrap size takes effect on the next layout pass.
     */
    public void setSize(int width, int height){
        this.width = width;
        this.height = height;
        invalidate();
    }


    public void setCharInfos(SparseArray<LayoutConfig> charInfos){
        this.charInfos = charInfos;
    }

    /**
     * Field mapping from the config: rotation comes from scale, color from gravity and text size
     * from rotation, while align and anchorName are copied as named.
     */
    private CharacterInfo buildCharInfo(LayoutConfig layoutConfig, String text){
        CharacterInfo ci = new CharacterInfo();
        ci.text = text;
        ci.rotation = layoutConfig.scale;
        ci.color = layoutConfig.gravity;
        ci.textSize = layoutConfig.rotation;
        ci.align = layoutConfig.align;
        ci.anchorName = layoutConfig.anchorName;
        return ci;
    }
}
