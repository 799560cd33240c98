/*
 * Draws a circular stamp: an optional ring, a line of text spread along an arc across the top, and
 * an optional bitmap fitted inside the inner circle. The constructor reads styled attributes and
 * calls updateLayout, which derives every radius and the bitmap rectangle from stampSize, stroke
 * width, paddings and text size. onDraw only reads those derived fields. onMeasure reports
 * stampSize unless the parent fixes a dimension, but drawing always uses the stampSize geometry.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.mojime.R;
import com.tencent.mojime.res.Styleable;

public class StampView extends View {
  private static final String TAG = StampView.class.getSimpleName();

  private Mode mode;

  protected int strokeColor;

  protected int textColor;

  protected float strokeWidth;

  protected float ringPadding;

  protected float textPadding;

  protected float strokeRadius;

  protected float textRadius;

  protected float arcRadius;

  protected float textSize;

  protected float innerRadius;

  protected float halfSize;

  protected float stampSize;

  protected String text;

  protected Typeface typeface;

  private Context context;

  private float centerX = 0;
  private float centerY = 0;

  private Paint paint;
  private Path path;
  private int resourceId;
  private Bitmap bitmap;
  private RectF bitmapRect;

  public Typeface getTypeface() {
    return typeface;
  }

  public void setTypeface(Typeface typeface) {
    this.typeface = typeface;
  }

  public StampView(Context context) {
    this(context, null);
  }

  public StampView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StampView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    this.path = new Path();
    this.paint = new Paint();
    float defaultTextSize = this.context.getResources().getDimension(R.dimen.stamp_default_text_size);
    float defaultStampSize = this.context.getResources().getDimension(R.dimen.stamp_default_stamp_size);
    // Attributes are read by position in Styleable.STAMP_VIEW, so these indices must follow that
    // array's order; stroke color is index 5 and stroke width index 6.
    TypedArray array = this.context.obtainStyledAttributes(attrs, Styleable.STAMP_VIEW, defStyle, 0);
    mode = Mode.mapIntToValue(array.getInteger(0, 0));
    text = array.getString(1);
    textSize = array.getDimension(2, defaultTextSize);
    textColor = array.getColor(3, 0x66FF0000);
    stampSize = array.getDimension(4, defaultStampSize);
    strokeWidth = array.getDimension(6, 0);
    strokeColor = array.getColor(5, 0x66FF0000);
    ringPadding = array.getDimension(7, 0);
    textPadding = array.getDimension(8, 0);
    resourceId = array.getResourceId(9, 0);
    array.recycle();

    // A zero id means no image attribute was given, so bitmap stays null and onDraw skips the
    // image pass.
    if (resourceId != 0) {
      bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
    }

    updateLayout();
  }

  /**
   * Geometry is derived only here, and the fields it reads are protected, so a subclass that
   * changes them must call this again before the next draw. Example: stampSize 200, strokeWidth 4,
   * ringPadding 6, textSize 20 and textPadding 5 give halfSize 100, innerRadius 65, strokeRadius
   * 98, arcRadius 70, and a bitmapRect from 35 to 165 on both axes.
   */
  protected void updateLayout() {
    halfSize = stampSize / 2.0f;

    innerRadius = halfSize - strokeWidth - ringPadding - textSize - textPadding;
    // A stroke is centred on its path, so insetting by half its width keeps the whole ring inside
    // the view's edge.
    strokeRadius = halfSize - strokeWidth / 2.0f;
    centerX = centerY = halfSize;

    textRadius = halfSize - strokeWidth - ringPadding - textSize - textPadding;
    arcRadius = textRadius + textPadding;
    bitmapRect = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY
        + innerRadius);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    paint.reset();
    paint.setTextSize(textSize);
    paint.setAntiAlias(true);
    float textTotalWidth = text != null ? paint.measureText(text) : 0;

    if (strokeWidth > 0) {
      canvas.save();
      paint.reset();
      paint.setAntiAlias(true);
      paint.setColor(strokeColor);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(strokeWidth);
      canvas.drawCircle(centerX, centerY, strokeRadius, paint);
      canvas.restore();
    }

    if (text != null) {
      canvas.save();
      paint.reset();
      paint.setAntiAlias(true);
      paint.setTextSize(textSize);
      paint.setColor(textColor);
      paint.setTypeface(typeface);
      int strLen = text.length();
      // Empty text gives 0/0 = NaN here, but the loop below then runs zero times, so nothing is
      // drawn.
      float perTextWidth = textTotalWidth / strLen;
      // The angle in degrees that one character width subtends at radius arcRadius is 2·atan(w /
      // 2r); with w 20 and r 70 that is about 16.3 degrees.
      float angle = (float) (Math.atan(perTextWidth / (arcRadius * 2.0f)) * 180.0 * 2.0 / Math.PI);
      int halfStrLenBorder = strLen / 2;
      int strLenMod = strLen % 2;
      for (int index = 0; index < strLen; index++) {
        canvas.save();
        // Rotations are symmetric about the top. Three characters (half 1, odd) get -a, 0 and +a,
        // while four (half 2, even) get -1.5a, -0.5a, 0.5a and 1.5a.
        float arcRotate = (index - halfStrLenBorder) * angle;
        arcRotate += strLenMod == 1 ? 0 : angle / 2.0f;
        canvas.rotate(arcRotate, centerX, centerY);

        String charText = String.valueOf(text.charAt(index));
        float charWidth = perTextWidth;
        // top holds the x position that centres the character on centerX. The baseline at y =
        // textSize keeps the glyph in the outer band before the rotation moves it around the
        // centre.
        float top = centerX - charWidth / 2.0f;
        canvas.drawText(charText, top, textSize, paint);
        canvas.restore();
      }
      canvas.restore();
    }

    if (bitmap != null) {
      canvas.save();
      paint.reset();
      paint.setAntiAlias(true);
      // A null source rect draws the whole bitmap, scaled into the square that bounds the inner
      // circle.
      canvas.drawBitmap(bitmap, null, bitmapRect, paint);
      canvas.restore();
    }
  }

  public void setText(String text) {
    this.text = text;
    invalidate();
  }

  /**
   * This recycles the current bitmap, including one given through setBitmap, and does not
   * invalidate, so the new image appears on the next draw.
   */
  public void setStampResource(int id) {
    resourceId = id;
    if (bitmap != null) {
      bitmap.recycle();
    }
    bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
  }

  /**
   * The view takes over b. A later setBitmap or setStampResource recycles it, so callers must not
   * keep using it afterwards.
   */
  public void setBitmap(Bitmap b) {
    if (bitmap != null) {
      bitmap.recycle();
    }
    bitmap = b;
    resourceId = -1;
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  public void setStrokeColor(int strokeColor) {
    this.strokeColor = strokeColor;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int width;
    int height;

    // Any mode other than EXACTLY, AT_MOST included, falls back to stampSize truncated to int and
    // ignores the parent's limit.
    if (widthSpecMode == MeasureSpec.EXACTLY) {
      width = widthSize;
    } else {
      width = (int) stampSize;
    }

    if (heightSpecMode == MeasureSpec.EXACTLY) {
      height = heightSize;
    } else {
      height = (int) stampSize;
    }

    setMeasuredDimension(width, height);
  }

  public enum Mode {
    CIRCLE(0), RECT(1);

    private int mIntValue;

    Mode(int intValue) {
      mIntValue = intValue;
    }

    /**
     * Unknown ints map to CIRCLE through getDefault.
     */
    static Mode mapIntToValue(final int stateInt) {
      for (Mode value : Mode.values()) {
        if (stateInt == value.getIntValue()) {
          return value;
        }
      }
      return getDefault();
    }

    private int getIntValue() {
      return mIntValue;
    }

    static Mode getDefault() {
      return CIRCLE;
    }
  }
}
