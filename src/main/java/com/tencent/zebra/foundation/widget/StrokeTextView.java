/*
 * TextView that can paint an outline by drawing its text twice, first stroked in the outline
 * colour and then filled in its own colour. It can also show a decoded bitmap as its background.
 * The stroke setters invalidate, so the next draw uses the new values.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.zebra.util.BitmapUtils;

/**
 * A watermark text: its text can carry an outline drawn under it, and while its font is missing a
 * placeholder image of the watermark stands in its place. It is only drawn into bitmaps, never
 * attached, so the colour switches of its draw request no further frames.
 */
public class StrokeTextView extends TextView {
    private float strokeWidth;
    private int strokeColor;

    public StrokeTextView(Context context) {
        super(context);
    }

    public void setViewSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /** The image name of the watermark in dirName shows as background; a null name removes it. */
    public void setFontPlaceholder(String dirName, String imageName) {
        // An empty name skips decoding; a name whose bitmap cannot be decoded also ends with no
        // background.
        Bitmap bitmap = TextUtils.isEmpty(imageName) ? null : BitmapUtils.decodeBitmap(getContext(), dirName, imageName, 0, null);
        setBackgroundDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setLineSpacingValue(float spacing) {
        // The spacing is added in pixels, with the multiplier left at 1.
        setLineSpacing(spacing, 1.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            int textColor = getCurrentTextColor();
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The outline pass swaps in the stroke colour, and the lines below put back the fill
            // style and the saved colour; without that, the second pass would draw in the stroke
            // colour with a stroking paint.
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
        // Always drawn last, so the filled text sits on top of the outline; when strokeWidth is 0
        // or less, this is the only pass.
        super.onDraw(canvas);
    }
}
