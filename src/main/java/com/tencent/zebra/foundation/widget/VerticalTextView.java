/*
 * Draws a short string as up to two vertical columns of characters, framed by top and bottom
 * bracket bitmaps, or, when no typeface is set, draws one scaled bitmap instead. The constructor
 * loads sizes, spacing and padding from styled attributes, falling back to dimension resources,
 * and setters then change text, colors, shadow, stroke, orientation and image source. onDraw picks
 * the mode through isImageMode and calls layoutChar for each character to fill the shared
 * charX/charY fields. It then places the bottom bracket relative to the last character placed, so
 * layoutBottomBracket must run after the character loop. Bitmaps are decoded and rescaled on every
 * draw.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.mojime.R;
import com.tencent.mojime.ResourceTable;
import com.tencent.zebra.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class VerticalTextView extends View {
    
    /**
     * Characters whose index is below this value go in the first column, and all later characters
     * go in the second column.
     */
    private static final int FIRST_COLUMN_LIMIT = 11;
    private static final String TOP_BRACKET_IMAGE = "top_bracket.png";
    private static final String BOTTOM_BRACKET_IMAGE = "bottom_bracket.png";
    private static final String DEFAULT_IMAGE_NAME = "shiju.png";
    private static final float DEFAULT_TEXT_SIZE = 14.0f;
    private static final int DEFAULT_COLUMN_LIMIT = 11;
    /**
     * Number of rows in the second column before its row index wraps around by modulo; also the
     * starting value of lineStartOffset.
     */
    private static final int SECOND_COLUMN_WRAP = 14;
    private Bitmap topBracket;
    private Bitmap bottomBracket;
    private float topBracketY;
    private float topBracketX;
    private float bracketWidth;
    private float paddingHorizontal;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    private int alignment;

    private float paddingLeft = 0;
    private float paddingRight = 0;
    private float paddingTop = 0;
    private float paddingBottom = 0;
    
    /**
     * Extra vertical offset added to every character's baseline, starting at 14 pixels.
     */
    private float lineStartOffset = SECOND_COLUMN_WRAP;
    private float bottomBracketX;
    private float bottomBracketY;
    
    public Typeface getTypeface() {
        return typeface;
    }
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
    /**
     * Line orientation enum.
     */
    public enum LineOrientation {
      leftToRight,
      rightToLeft
    }
    /**
     * Line orientation: from right to left
     */
    private LineOrientation orientation = LineOrientation.rightToLeft;
    
    /**
     * Column limit
     */
    private int columnLimit = FIRST_COLUMN_LIMIT;
    
    protected String fontName;
    protected float width;
    protected float height;
    private String text;
    private float textSize;
    protected float verticalSpace;
    protected float horizontalSpace;
    protected int textColor;
    protected float secondLineHeaderSpace;
    private float leftStartXOffset;
    private float rightStartXOffset;
    private float headerOffset;
    /**
     * One Paint shared by text and bitmap drawing; each draw step resets it before use.
     */
    private Paint paint;
    private float strokeWidth;
    private int strokeColor;
    /**
     * Position of the character most recently placed by layoutChar. onDraw reads it to draw that
     * character, and layoutBottomBracket reads its final value, so these values carry over between
     * calls and between draws.
     */
    float charX = 0;
    float charY = 0;
    
    private Context context;
    protected Typeface typeface;
    
    // set image
    private String imagePackage = null;
    private String imageName = DEFAULT_IMAGE_NAME;
    private Bitmap imageBitmap;
    private Bitmap scaledImage;
    
    /**
     * Left edge of the image in image mode, recomputed on each image draw as width minus
     * two-thirds of width.
     */
    private int imageX = 70;

    public void setFontName(String name) {
        fontName = name;
    }
    
    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
        
        float defaultWidth = context.getResources().getDimension(R.dimen.vertical_text_default_width);
        float defaultHeight = context.getResources().getDimension(R.dimen.vertical_text_default_height);
        float defaultTextSize = context.getResources().getDimension(R.dimen.vertical_text_default_text_size);
        float defaultVerticalSpace = context.getResources().getDimension(R.dimen.vertical_text_default_vertical_space);
        float defaultHorizontalSpace = context.getResources().getDimension(R.dimen.vertical_text_default_horizontal_space);
        float defaultSecondLineHeaderSpace = context.getResources().getDimension(R.dimen.vertical_text_default_second_line_header_space);
        float defaultLeftStartXOffset = context.getResources().getDimension(R.dimen.vertical_text_default_left_start_x_offset);
        float defaultRightStartXOffset = context.getResources().getDimension(R.dimen.vertical_text_default_right_start_x_offset);
        float defaultPaddingLeft = context.getResources().getDimension(R.dimen.vertical_text_default_padding_left);
        float defaultPaddingTop = context.getResources().getDimension(R.dimen.vertical_text_default_padding_top);
        float defaultPaddingRight = context.getResources().getDimension(R.dimen.vertical_text_default_padding_right);
        float defaultPaddingBottom = context.getResources().getDimension(R.dimen.vertical_text_default_padding_bottom);
        float defaultHeaderOffset = context.getResources().getDimension(R.dimen.vertical_text_default_header_offset);
        // Each attribute index falls back to the matching dimension resource read above when the
        // attribute is absent. textColor, stroke and shadow are not read here and keep their field
        // defaults until set.
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceTable.Styleable.VerticalTextView, defStyle, 0);
        width = ta.getDimension(3, defaultWidth);
        height = ta.getDimension(4, defaultHeight);

        textSize = ta.getDimension(1, defaultTextSize);

        verticalSpace = ta.getDimension(5, defaultVerticalSpace);
        horizontalSpace = ta.getDimension(6, defaultHorizontalSpace);
        secondLineHeaderSpace = ta.getDimension(12, defaultSecondLineHeaderSpace);
        leftStartXOffset = ta.getDimension(13, defaultLeftStartXOffset);
        rightStartXOffset = ta.getDimension(14, defaultRightStartXOffset);
        headerOffset = ta.getDimension(15, defaultHeaderOffset);
        
        paddingLeft = ta.getDimension(7, defaultPaddingLeft);
        paddingTop = ta.getDimension(8, defaultPaddingTop);
        paddingRight = ta.getDimension(9, defaultPaddingRight);
        paddingBottom = ta.getDimension(10, defaultPaddingBottom);
        
        // The TypedArray must be recycled after the last read, so no attribute can be read from ta
        // past this point.
        ta.recycle();
    }
    
    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Does not invalidate, so the new text appears on the next draw. A null text draws nothing in
     * text mode.
     */
    public void setText(String text) {
        this.text = text;
    }


    /**
     * These fields, unlike View padding, feed the character and bracket layout; none of these
     * setters invalidates.
     */
    public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
    
    /**
     * Also used to restore the fill color after each stroke pass in onDraw.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }
    
    /**
     * Used as the measured size only when the parent gives no EXACTLY spec, but onDraw's layout
     * always uses these values even if the view was measured differently.
     */
    public void setSize(int width,int height)
    {
    	this.width = width;
    	this.height = height;
    	invalidate();
    }
    /*
        Applies the shadow to the paint and keeps its values so that it can be applied again when drawing.
        color - the color of the shadow
     */
    public void setShadow(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
    }

    /** An outline of the given width (0 is none) is drawn under each character. */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
    
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
    
    /**
     * The value is split evenly into View left and right padding, truncated: 30 gives 15 on each
     * side and 3 gives 1. Zero or negative values leave View padding unchanged. View padding is
     * separate from the paddingLeft/paddingRight fields used by layoutChar.
     */
    public void setPaddingHorizontal(float paddingHorizontal) {
        this.paddingHorizontal = paddingHorizontal;
        if (this.paddingHorizontal > 0) {
            int padding = (int)(this.paddingHorizontal / 2);
            setPadding(padding, 0, padding, 0);
        }
    }
    
    /**
     * EXACTLY specs are honoured. For AT_MOST and UNSPECIFIED, the width and height fields are
     * truncated to int and used as they are, without clamping to the spec size.
     */
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);  
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);  
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);  
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);  
        int measuredWidth;
        if (widthMode == MeasureSpec.EXACTLY) {  
            measuredWidth = specSizeWidth;  
        } else {  
            measuredWidth = (int) width;
        }  
        int measuredHeight;
        if (heightMode == MeasureSpec.EXACTLY) {  
            measuredHeight = specSizeHeight;  
        } else {   
            measuredHeight = (int) height;
        }  
        setMeasuredDimension(measuredWidth, measuredHeight);
    } 
    
    private void initPaint() {
        paint = new Paint();
    }
    
    /**
     * Scales the bracket so its width roughly matches textSize, plus 0.2: textSize 40 and a
     * 20-pixel bracket give 40 / 20 + 0.2 = 2.2. topBracket must be non-null, and onDraw calls
     * this only after its null check.
     */
    public float getTopBracketScale(Context context){
        return (float) ((textSize / topBracket.getWidth()) + 0.2);
    }
    /**
     * Same rule as the top bracket, applied to the bottom bracket's own width.
     */
    public float getBottomBracketScale(Context context){
        return (float) ((textSize / bottomBracket.getWidth()) + 0.2);
    }
    private static final String TAG = "VerticalTextView";
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "VerticalTextView mWidth = " + width + " mHeight = " + height);
        // Clears any paint state from the previous draw, including the shadow layer, so each mode
        // sets up the paint from scratch.
        paint.reset();

        // A null typeface selects image mode, so text is drawn only after setTypeface has been
        // called.
        if(isImageMode()){
            
            InputStream is = null;
            try {
                BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
                imageBitmap = BitmapUtils.decodeBitmap(context, imagePackage, imageName,
               			 0, bitmapFatoryOptions);
                Matrix matrix = new Matrix();
                // The target width is two-thirds of the view width and the image is right-aligned:
                // width 300 gives scaledWidth 200 and imageX 100.
                int scaledWidth = (int) (width * 2.0f / 3.0f);
                imageX = (int) (width - scaledWidth);
                int currentWidth = imageBitmap.getWidth();
                float scale = 0.0f;
                if (currentWidth > scaledWidth)
                    scale = (scaledWidth + 0.0f) / currentWidth; 
                else
                    scale = (scaledWidth + 0.0f) / currentWidth;
                // The ratio scaledWidth / currentWidth is reduced by 0.08, so a 400-pixel bitmap
                // with scaledWidth 200 scales by 0.5 - 0.08 = 0.42.
                scale -= 0.08f;
                matrix.postScale(scale, scale);
    			scaledImage = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG,String.valueOf(e.getMessage()));
            }finally{
                if(is!=null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
            }
    		if(imageBitmap!=null){
    			canvas.save();
    			paint.reset();
    			paint.setAntiAlias(true);
    			paint.setFilterBitmap(true);
    			paint.setDither(true);
    			Log.d(TAG, "VerticalTextView replace img X= " + imageX + " Y= "+paddingTop);
    			// Drawn at paddingTop vertically, while imageX keeps the image against the right
    			// side.
    			canvas.drawBitmap(scaledImage, imageX ,paddingTop, paint);
    			canvas.restore();
    		}
        }else{
            // draw text
            if(text!=null){
                canvas.save();
                paint.reset();
                paint.setAntiAlias(true);
                paint.setTypeface(this.typeface);
                paint.setTextSize(textSize);
                paint.setColor(textColor);

                // set shadow and shadow color
                if(shadowRadius > 0){
                    // paint.reset() above cleared the shadow layer, so the stored values are
                    // applied again; a radius of zero or less means no shadow.
                    setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
                }
                
                int length = text.length();
                // Each character is placed from its index alone, so the loop order only decides
                // which position is left in charX/charY afterwards.
                for (int i = 0; i < length; i++) {
                    canvas.save();
                    layoutChar(i);
                    Log.d(TAG, "VerticalTextView " + text.charAt(i) + " X= " + charX + " Y= "+charY);               
                    // The outline is drawn first in STROKE style with strokeColor. The paint is
                    // then switched back to FILL and textColor, so the fill drawn next sits on top
                    // of it.
                    if (strokeWidth > 0) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(strokeWidth);
                        paint.setColor(strokeColor);
                        canvas.drawText(String.valueOf(text.charAt(i)), charX, charY, paint);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(textColor);
                    }
                    canvas.drawText(String.valueOf(text.charAt(i)), charX, charY, paint);
                    canvas.restore();
                }
                canvas.restore();
                InputStream tIs = null;
                InputStream bIs = null;
                try {
                    BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
                    
                    // Brackets are loaded from the same package as the image. Both are decoded
                    // fresh on each draw, so the scaling below never compounds across draws.
                    topBracket = BitmapUtils.decodeBitmap(context, imagePackage, TOP_BRACKET_IMAGE,
                         0, bitmapFatoryOptions);
                    bottomBracket = BitmapUtils.decodeBitmap(context, imagePackage, BOTTOM_BRACKET_IMAGE,
                     			 0, bitmapFatoryOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG,String.valueOf(e.getMessage()));
                }finally{
                    if(tIs!=null)
						try {
							tIs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                    if(bIs!=null)
						try {
							bIs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                }

                if(topBracket!=null){
                    canvas.save();
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);        
                    Matrix matrix = new Matrix();
                    float sScale = this.getTopBracketScale(context);
                    matrix.postScale(sScale, sScale);
                    // The field is replaced by the scaled copy before layoutTopBracket reads its
                    // width; calling the layout before this line would position the bracket using
                    // the unscaled width.
                    topBracket = Bitmap.createBitmap(topBracket, 0, 0, topBracket.getWidth(), topBracket.getHeight(), matrix, true);
                    Log.d(TAG, "VerticalTextView TopBracket X= " + topBracketX + " Y= "+topBracketY);               
                    layoutTopBracket();
                    canvas.drawBitmap(topBracket, topBracketX, topBracketY, paint);
                    canvas.restore();
                }
                
                if(bottomBracket!=null){
                    canvas.save();
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);        
                    Matrix matrix = new Matrix();
                    float sScale = this.getBottomBracketScale(context);
                    matrix.postScale(sScale, sScale);
                    bottomBracket = Bitmap.createBitmap(bottomBracket, 0, 0, bottomBracket.getWidth(), bottomBracket.getHeight(), matrix, true);
                    Log.d(TAG, "VerticalTextView bottomBracket X= " + bottomBracketX + " Y= "+bottomBracketY);               
                    // Positions the bracket from the last character's charX/charY, so this must
                    // follow the character loop. With empty text it uses whatever position a
                    // previous draw left.
                    layoutBottomBracket();
                    canvas.drawBitmap(bottomBracket, bottomBracketX, bottomBracketY, paint);
                    canvas.restore();
                }
            }
        }
    }
    
    /**
     * Image mode depends only on the typeface being unset, not on whether setImage was called.
     */
    private boolean isImageMode() {
    	return typeface==null;
	}

	/**
	 * Sets charX/charY for one character from its index alone. fontHeight is the paint's bottom
	 * minus top metric, so the typeface and text size must already be on the paint. Rows step by
	 * verticalSpace + fontHeight. For example, rightToLeft at index 13 lands in the second column,
	 * row (13 - 11) % 14 = 2, giving x = width - paddingRight - 2(horizontalSpace + fontHeight) -
	 * leftStartXOffset.
	 */
	private void layoutChar(int charIndex) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        float yLineIntent = 0f;
        switch (this.orientation) {
        case leftToRight:
            if (charIndex < FIRST_COLUMN_LIMIT) {
                // Left-to-right puts the first column at the left padding plus rightStartXOffset
                // and the second column one column step to its right.
                charX =  paddingLeft + fontHeight * 0 + rightStartXOffset;
                yLineIntent = (charIndex + 1 > FIRST_COLUMN_LIMIT) ? secondLineHeaderSpace : 0;
                charY =  yLineIntent + (fontHeight + (paddingTop + lineStartOffset + verticalSpace + (verticalSpace + fontHeight) * (charIndex % SECOND_COLUMN_WRAP))) + headerOffset;
            }
            else {
                charX = paddingLeft + (horizontalSpace + fontHeight) * 1 + rightStartXOffset;
                // In the second column charIndex + 1 always exceeds the limit, so
                // secondLineHeaderSpace always pushes these characters down.
                yLineIntent = (charIndex + 1 > FIRST_COLUMN_LIMIT) ? secondLineHeaderSpace : 0;
                charY =  yLineIntent + (fontHeight + (paddingTop + lineStartOffset + verticalSpace + (verticalSpace + fontHeight) * ((charIndex -FIRST_COLUMN_LIMIT) % SECOND_COLUMN_WRAP))) + headerOffset;
            }
            break;
        case rightToLeft:
            if (charIndex < FIRST_COLUMN_LIMIT) {
                charX = width - paddingRight - fontHeight * 1 - leftStartXOffset;
                // make space for second column
                yLineIntent = (charIndex + 1 > FIRST_COLUMN_LIMIT) ? secondLineHeaderSpace : 0;
                charY =  yLineIntent + (fontHeight + (paddingTop + lineStartOffset + verticalSpace + (verticalSpace + fontHeight) * (charIndex % FIRST_COLUMN_LIMIT))) + headerOffset;
            }
            else {
              // The second column sits two column steps in from the right edge, while the first
              // column sits only fontHeight in from it.
              charX = width - paddingRight - (horizontalSpace + fontHeight) * 2 - leftStartXOffset;
              yLineIntent = (charIndex + 1 > FIRST_COLUMN_LIMIT) ? secondLineHeaderSpace : 0;
              // Rows past 14 in the second column wrap back by modulo, so index 25 lands on row 0
              // again.
              charY =  yLineIntent + (fontHeight + (paddingTop + lineStartOffset + verticalSpace + (verticalSpace + fontHeight) * ((charIndex -FIRST_COLUMN_LIMIT) % SECOND_COLUMN_WRAP))) + headerOffset;
            }
            break;
        default:
            if (charIndex < FIRST_COLUMN_LIMIT) {
                  charX =  width - paddingRight - fontHeight * 1 - leftStartXOffset;
                  yLineIntent = (charIndex + 1 > FIRST_COLUMN_LIMIT) ? secondLineHeaderSpace : 0;
                  charY =  yLineIntent + (fontHeight + (paddingTop + lineStartOffset + verticalSpace + (verticalSpace + fontHeight) * ( charIndex % FIRST_COLUMN_LIMIT))) + headerOffset;
              }
              else {
                  charX = width - paddingRight - (horizontalSpace + fontHeight) * 2 - leftStartXOffset;
                  yLineIntent = (charIndex + 1 > FIRST_COLUMN_LIMIT) ? secondLineHeaderSpace : 0;
                  charY =  yLineIntent + (fontHeight + (paddingTop + lineStartOffset + verticalSpace + (verticalSpace + fontHeight) * ((charIndex -  FIRST_COLUMN_LIMIT) % SECOND_COLUMN_WRAP))) + headerOffset;
            }
            break;
        }
    }
    
    private void layoutBottomBracket() {
        // With textSize 40, the bracket sits 9.5 pixels left of the last character's x and about
        // 13.3 pixels below its baseline.
        bottomBracketX = charX - textSize / 80 * 19;
        bottomBracketY = charY + textSize / 3;
    }
    
    /**
     * Reads the width of the already scaled topBracket; the vertical position is always paddingTop
     * in every orientation.
     */
    private void layoutTopBracket(){
        bracketWidth = topBracket.getWidth();
        switch (this.orientation) {
        case leftToRight:
            // Left-to-right ends the bracket exactly at the first column's x, since the bracket's
            // width is subtracted from the same left offset.
            topBracketX =  paddingLeft - bracketWidth + rightStartXOffset;
            topBracketY = paddingTop;
            break;
        case rightToLeft:
            // Right-to-left keeps the bracket inside the right padding and offset, nudged 2 pixels
            // to the right.
            topBracketX = width - paddingRight - bracketWidth - leftStartXOffset + 2;
            topBracketY = paddingTop;
            break;
        default:
            topBracketX = width - paddingRight - bracketWidth - leftStartXOffset + 2;
            topBracketY = paddingTop;
            break;
    }
    }

    public int getColumnLimit() {
        return columnLimit;
    }
    public void setColumnLimit(int columnLimit) {
        this.columnLimit = columnLimit;
    }
    public LineOrientation getOrientation() {
        return orientation;
    }
    /**
     * Takes effect on the next draw; no invalidate is issued.
     */
    public void setOrientation(LineOrientation orientation) {
        this.orientation = orientation;
    }
    
    /**
     * Matches enum constant names exactly and case-sensitively. null resets to rightToLeft, and
     * any other string leaves the current orientation unchanged.
     */
    public void setOrientationByName(String orientation) {
        if(orientation == null)
        {
            this.orientation = LineOrientation.rightToLeft;
        }
        else if(LineOrientation.rightToLeft.toString().equals(orientation)) {
          this.orientation = LineOrientation.rightToLeft;
        }
        else if(LineOrientation.leftToRight.toString().equals(orientation)) {
          this.orientation = LineOrientation.leftToRight;
      } 
  }
    
    public String getImageName() {
		return imageName;
	}
	/**
	 * Sets the bitmap drawn in image mode and the package the bracket images are also loaded from.
	 * Neither change invalidates the view.
	 */
	public void setImage(String imagePackage,String imageName) {
		this.imagePackage = imagePackage;
		this.imageName = imageName;
	}
    
}
