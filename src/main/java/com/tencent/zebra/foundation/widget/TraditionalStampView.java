/*
 * Draws a rectangular seal in one of two ways. When a typeface is set, onDraw pads the text to
 * four characters or keeps it as given, then places characters in a 2×2 grid of cells, each
 * originX by originY in size. It fills the right column top then bottom, then the left column top
 * then bottom. Without a typeface it draws the bitmap prepared by setStampSize. setStampImageName
 * and setPlaceHolderName must come before setStampSize, which decodes with them and also sets
 * originX and originY; until then both are 0.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.mojime.R;
import com.tencent.mojime.res.Styleable;
import com.tencent.zebra.util.BitmapUtils;

public class TraditionalStampView extends View {
  private static final String TAG = TraditionalStampView.class.getSimpleName();

  protected String placeHolderName;

  protected int textColor;

  protected int textSize;

  /* 古典印章藏头宽度 */
  protected int stampWidth;

  /* 古典印章藏头高度 */
  protected int stampHeight;

  /**
   * Both text offsets start from attributes, but onDraw recomputes them every time it draws text.
   */
  protected float textOffsetHeight;

  protected float textOffsetWidth;

  protected int stampFlag;

  protected Typeface textTypeface = null;

  protected String text;

  private String stampImageName;

  private Context context;

  private Paint paint;

  private Bitmap stampBitmap;

  private int originX = 0;
  private int originY = 0;

  private RectF stampRect;

  public TraditionalStampView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Log.d(TAG, "[ChinoiserieStampView] + Begin");
    this.context = context;
    this.paint = new Paint();
    int defaultStampWidth = (int) this.context.getResources()
        .getDimension(R.dimen.chinoiserieStamp_default_stamp_width);
    int defaultStampHeight = (int) this.context.getResources().getDimension(
        R.dimen.chinoiserieStamp_default_stamp_height);
    int defaultPaddingHeight = (int) this.context.getResources().getDimension(
        R.dimen.chinoiserieStamp_default_padding_height);
    int defaultPaddingWidth = (int) this.context.getResources().getDimension(
        R.dimen.chinoiserieStamp_default_padding_width);
    // Attributes are read by position in Styleable.TRADITIONAL_STAMP_VIEW: 6 and 7 give the stamp
    // size, and 5 and 4 give the text offsets. originX and originY are not set here and stay 0
    // until setStampSize runs.
    TypedArray array = this.context.obtainStyledAttributes(attrs, Styleable.TRADITIONAL_STAMP_VIEW, defStyle, 0);
    stampWidth = (int) array.getDimension(6, defaultStampWidth);
    stampHeight = (int) array.getDimension(7, defaultStampHeight);
    textOffsetHeight = array.getDimension(5,
        defaultPaddingHeight);
    textOffsetWidth = array.getDimension(4,
        defaultPaddingWidth);
    array.recycle();

    Log.d(TAG, "[ChinoiserieStampView] + End");
  }

  public TraditionalStampView(Context context) {
    this(context, null);
  }

  public TraditionalStampView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The name is only stored; setStampSize reads it, so set it before that call.
   */
  public void setStampImageName(String stampImageName) {
    this.stampImageName = stampImageName;
  }

  public void setText(String text) {
    this.text = text;
    Log.d(TAG, "[setText] mText = " + this.text);
    // postInvalidate rather than invalidate lets callers use this from a thread other than the UI
    // thread.
    this.postInvalidate();
  }

  /**
   * A non-null typeface switches onDraw to text mode and hides the bitmap. No redraw is requested
   * here.
   */
  public void setTextTypeface(Typeface mTextFontTypeface) {
    this.textTypeface = mTextFontTypeface;
  }

  public void setPlaceHolderName(String placeHolderName) {
    Log.d(TAG, "[setPlaceHolderImg] mPlaceHolderImgName = " + placeHolderName);
    this.placeHolderName = placeHolderName;
  }

  public void setTextSize(int textSize) {
    this.textSize = textSize;
    Log.d(TAG, "[setTextSize] mTextSize = " + this.textSize);
    this.postInvalidate();
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
    Log.d(TAG, "[setTextColor] mTextColor = " + this.textColor);
    this.postInvalidate();
  }

  /**
   * Width and height are halved into originX and originY, the size of one grid cell, so 120 by 100
   * gives cells of 60 by 50. The previous bitmap is recycled before a new one is decoded at
   * stampWidth.
   */
  public void setStampSize(int width, int height) {
    this.stampWidth = width;
    this.stampHeight = height;
    this.originX = this.stampWidth / 2;
    this.originY = this.stampHeight / 2;

    Log.d(TAG, "[setStampSize] mOriginalX = " + this.originX + ",mOriginalY = " + this.originY);

    if (this.stampBitmap != null) {
      this.stampBitmap.recycle();
    }
    this.stampBitmap = BitmapUtils.decodeBitmap(this.context, this.stampImageName, this.placeHolderName,
        this.stampWidth, null);

    // Scales and centre-crops to exactly stampWidth × stampHeight, so onDraw can draw at (0, 0)
    // without scaling. The intermediate decode is recycled once the thumbnail exists, unless it
    // already had the stamp size and the thumbnail is that same bitmap.
    Bitmap tmpBitmap = ThumbnailUtils.extractThumbnail(this.stampBitmap, this.stampWidth, this.stampHeight);
    if (this.stampBitmap != null && this.stampBitmap != tmpBitmap) {
      this.stampBitmap.recycle();
    }
    this.stampBitmap = tmpBitmap;
    this.postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Log.d(TAG, "[onDraw] + Begin");

    if (this.textTypeface != null) {
      Log.i(TAG, "[onDraw] mTextFontTypeface != null, do draw text");

      // 绘制总的文本
      canvas.save();
      this.paint.reset();
      this.paint.setTextSize(this.textSize);
      this.paint.setColor(this.textColor);
      this.paint.setAntiAlias(true);
      Log.i(TAG, "[onDraw] setTypeface");
      this.paint.setTypeface(this.textTypeface);

      String text = this.text;
      // Lengths 0 to 3 each end as four characters: a fixed default for empty text, or the input
      // plus a suffix of 3, 2 or 1 characters. Length 4 falls through to default and keeps the
      // text. Longer text is also kept, but the loop below draws only its first four characters.
      switch (this.text.length()) {
        case 0:
          text = "水印相机";
          break;
        case 1:
          text = this.text + "之手书";
          break;
        case 2:
          text = this.text + "之印";
          break;
        case 3:
          text = this.text + "印";
          break;
        case 4:
          text = this.text;
        default:
          break;
      }
      Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
      Log.d(TAG, "[onDraw] top:" + fontMetrics.top + "|bottom:" + fontMetrics.bottom + "|asc:"
          + fontMetrics.ascent + "|dsc:" + fontMetrics.descent + "|leading:" + fontMetrics.leading);

      float textLineHeight = fontMetrics.bottom - fontMetrics.top;
      float textCharHeight = fontMetrics.descent - fontMetrics.ascent;

      Log.d(TAG, "[onDraw] textLineHeight = " + textLineHeight);
      Log.d(TAG, "[onDraw] textCharHeight = " + textCharHeight);

      // This vertical margin centres one character's ascent-to-descent box in a cell. With originY
      // 60, ascent -28 and descent 7 it is (60 - 35) / 2 = 12.5.
      float textLineOffset = (this.originY - textCharHeight) / 2;

      // Only the first character's width is measured, and it is used to centre every character
      // horizontally.
      float textCharWidth = this.paint.measureText(String.valueOf(text.charAt(0)));

      Log.d(TAG, "[onDraw] textCharWidth = " + textCharWidth);

      // The baseline sits this far above a cell's bottom edge: margin plus descent, 12.5 + 7 =
      // 19.5. The top-row baseline is therefore 60 - 19.5 = 40.5, and the glyph spans 12.5 to
      // 47.5. Horizontally, originX 60 and a character width of 30 give an inset of 15.
      this.textOffsetHeight = textLineOffset + fontMetrics.descent;
      this.textOffsetWidth = (this.originX - textCharWidth) / 2;
      Log.d(TAG, "[onDraw] mTextOffsetHeight = " + this.textOffsetHeight);
      Log.d(TAG, "[onDraw] mTextOffsetWidth = " + this.textOffsetWidth);

      // Indices 0 and 1 go in the right column at x = originX + inset, and 2 and 3 in the left
      // column at x = inset. Even indices use the top-row baseline, and odd ones the bottom row at
      // 2·originY minus the offset.
      for (int strLen = 0; strLen < text.length(); strLen++) {
        switch (strLen) {
          case 0:
            Log.d(TAG, "[onDraw] text.charAt(0) = " + text.charAt(strLen));
            canvas.save();
            canvas.drawText(String.valueOf(text.charAt(strLen)), originX + this.textOffsetWidth, this.originY
                - this.textOffsetHeight, paint);
            canvas.restore();
            break;
          case 1:
            Log.d(TAG, "[onDraw] text.charAt(1) = " + text.charAt(strLen));
            canvas.save();
            canvas.drawText(String.valueOf(text.charAt(strLen)), originX + this.textOffsetWidth, this.originY
                * 2 - this.textOffsetHeight, paint);
            canvas.restore();
            break;
          case 2:
            Log.d(TAG, "[onDraw] text.charAt(2) = " + text.charAt(strLen));
            canvas.save();
            canvas.drawText(String.valueOf(text.charAt(strLen)), this.textOffsetWidth, this.originY
                - this.textOffsetHeight, paint);
            canvas.restore();
            break;
          case 3:
            Log.d(TAG, "[onDraw] text.charAt(3) = " + text.charAt(strLen));
            canvas.save();
            canvas.drawText(String.valueOf(text.charAt(strLen)), this.textOffsetWidth, this.originY * 2
                - this.textOffsetHeight, paint);
            canvas.restore();
            break;
          default:
            break;
        }
      }
      canvas.restore();
    } else {
      Log.i(TAG, "[onDraw] mTextFontTypeface == null, draw place holder img");
      canvas.save();
      // With no typeface and no decoded bitmap, only the point drawn below appears.
      if (this.stampBitmap != null) {
        Log.i(TAG, "[onDraw] draw mStampBgBitmap");
        // The bitmap is drawn unscaled at the top-left, because setStampSize already sized it to
        // the stamp.
        canvas.drawBitmap(this.stampBitmap, 0, 0, null);
      }
      canvas.restore();
    }

    // A green point marks (originX, originY), the corner shared by the four cells, in both modes.
    canvas.save();
    Paint paint = new Paint();
    paint.setColor(Color.GREEN);
    canvas.drawPoint(originX, originY, paint);
    canvas.restore();
    Log.d(TAG, "[onDraw] + End");
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Log.d(TAG, "[onMeasure] + Begin");
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int width;
    int height;

    // Any mode other than EXACTLY, AT_MOST included, falls back to the stamp size. Drawing still
    // uses originX and originY from setStampSize, not the measured size.
    if (widthSpecMode == MeasureSpec.EXACTLY) {
      width = widthSize;
    } else {
      width = this.stampWidth;
    }

    if (heightSpecMode == MeasureSpec.EXACTLY) {
      height = heightSize;
    } else {
      height = this.stampHeight;
    }
    setMeasuredDimension(width, height);
    Log.d(TAG, "[onMeasure] + End");
  }

  public enum TraditionalMode {
    CIRCLE(0), RECT(1);

    private int mIntValue;

    TraditionalMode(int intValue) {
      mIntValue = intValue;
    }

    /**
     * Unknown ints map to RECT, whereas StampView.Mode defaults to CIRCLE.
     */
    static TraditionalMode mapIntToValue(final int stateInt) {
      for (TraditionalMode value : TraditionalMode.values()) {
        if (stateInt == value.getIntValue()) {
          return value;
        }
      }
      return getDefault();
    }

    private int getIntValue() {
      return mIntValue;
    }

    static TraditionalMode getDefault() {
      return RECT;
    }
  }

}
