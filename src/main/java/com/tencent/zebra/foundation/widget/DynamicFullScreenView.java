/*
 * Draws per-face watermark decorations (text labels, outlined text, tag backgrounds and images)
 * onto one transparent bitmap the size of the watermark viewport, then shows that bitmap as the
 * view's image. A caller passes detected faces to setFaceNodes2, which calls renderFaces and then
 * invalidates. renderFaces reads the face-array element layout cached for the watermark key, along
 * with per-key settings from WatermarkDataManager. It picks the largest faces, and for each
 * element and each chosen face it positions the content by anchor and offset, scaled by face
 * width. Generated texts are stored back into the shared element values, so later frames reuse
 * them.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tencent.watermark.DynamicData;
import com.tencent.watermark.ElementRegistry;
import com.tencent.watermark.ElementValue;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.transform.RectTransform;
import com.tencent.zebra.logic.font.FontManager;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.watermark.WatermarkCache;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.util.HashMap;

public class DynamicFullScreenView extends PowerImageView
{
  private static final String TAG = "DynamicFullScreenView";
  private Bitmap canvasBitmap = null;
  private String key = null;
  private Paint paint;
  private Bitmap faceImage = null;
  private Typeface typeface = null;
  private Bitmap tagBitmap = null;
  private ElementRegistry config;
  private UpdateType updateType;
  private Context context;
  /**
   * Shared across instances and computed once from the viewport width when the class loads; for
   * example, a width of 720 gives 720 * 7 / 24 = 210.
   */
  private static int topOffset = WatermarkShow.getInstance().mViewportW * 7 / 24;

  public DynamicFullScreenView(Context context, String key)
  {
    super(context);
    this.context = context;
    this.key = key;
    // Element layout comes from the cached watermark DOM for this key and is reused by every
    // renderFaces call.
    config = MemoryCacheManager.getInstance().getWatermarkCache().getDom(key).faceArrayElement;
    Bitmap.Config config = Bitmap.Config.ARGB_8888;
    // One reusable drawing surface; each render erases and redraws it instead of allocating a new
    // bitmap.
    canvasBitmap = Bitmap.createBitmap(WatermarkShow.getInstance().mViewportW,
            WatermarkShow.getInstance().mViewportH, config);
  }
  
  public void setFaceNodes2(QQFaceNode[] nodes, int origOrientation, boolean mirror, int orientation)
  {
    FileLogger.debug(TAG, "setFaceNodes(), nodes size = " + (nodes == null ? 0 : nodes.length));
    renderFaces(nodes, origOrientation, mirror, orientation);
    invalidate();
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // Returning false means this overlay never consumes touch events.
    return false;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
  }
  
  /**
   * 按人脸大小，降序排列
   *
   */
  private void sortNodesByArea(int compareOfPartNodeCount, QQFaceNode[] nodes) {
  	// Partial selection sort: only the first compareOfPartNodeCount slots end up largest-first by
  	// w*h, and the remaining slots stay in no particular order. For example, areas [4,9,1,6] with
  	// a count of 2 become [9,4,1,6] and then [9,6,1,4]. With equal areas the earlier node wins,
  	// because the comparison is strict.
  	for (int outLoop = 0; outLoop < compareOfPartNodeCount; outLoop++) {
  		int maxIndex = outLoop;
  		for (int inLoop = outLoop + 1; inLoop < nodes.length; inLoop++) {
  			if (nodes[maxIndex].w * nodes[maxIndex].h < nodes[inLoop].w * nodes[inLoop].h) {
  				maxIndex = inLoop;
  			}
  		}

  		QQFaceNode tmp = nodes[outLoop];
  		nodes[outLoop] = nodes[maxIndex];
  		nodes[maxIndex] = tmp;
  	}
  }
  
  public void renderFaces(QQFaceNode[] nodes, int origOrientation, boolean mirror, int orientation) {
    // A null face array returns before the bitmap is erased or set, so the previous frame stays
    // visible.
    if (nodes == null) {
    	return;
    }

    String[] elements = config.elements;
    HashMap<String, com.tencent.watermark.ElementValue> elementMap = config.elementMap;

    Integer compareOfPartNodeCount = WatermarkDataManager.getInstance().getIntParam(key);
    // A missing face limit, or one larger than the number of faces, means all detected faces are
    // drawn.
    if (compareOfPartNodeCount == null || compareOfPartNodeCount > nodes.length) {
    	compareOfPartNodeCount = nodes.length;
    }

    // If the type string matches none of the three names, updateType keeps whatever value an
    // earlier call left in it.
    String type = WatermarkDataManager.getInstance().getStringParam(key);
    if ("dynamicFullScreenHappy".equals(type)) {
    	updateType = UpdateType.happy;
    } else if ("dynamicFullScreenCharm".equals(type)) {
    	updateType = UpdateType.charm;
    } else if ("dynamicFullScreenTag".equals(type)){
    	updateType = UpdateType.faceTag;
    }
    
    // Sorting works on a copy of the array, so the caller's node order is left untouched.
    QQFaceNode[] tempNodes = new QQFaceNode[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
    	tempNodes[i] = nodes[i];
    }
    
    sortNodesByArea(compareOfPartNodeCount, tempNodes);
    
    int[] happyColor = {0xff0ad700,0xff00ccff,0xffff0000,0xffd27c00,0xffd7006a};
    int[] charmColor = {0xffe07a04, 0xff06a3c8, 0xff6c2200, 0xff5111d3, 0xffcf1f07, 0xff32b52e};
    
    if (tempNodes != null && tempNodes.length >= compareOfPartNodeCount) {
    Boolean isStaticData = WatermarkDataManager.getInstance().getBoolParam(key);
    // Reads the per-key flag and then clears it, so a true value forces the text cache to be
    // rebuilt on this render only.
    WatermarkDataManager.getInstance().putBoolParam(key, false);
    canvasBitmap.eraseColor(Color.TRANSPARENT);

		for (String element : elements) {
			if (element == null) continue;
			com.tencent.watermark.ElementValue eval = elementMap.get(element);
			if (eval == null) continue;
			
			paint = null;

			// The previous element's bitmaps are recycled before the next element loads its own,
			// so at most one face image is held at a time.
			if (faceImage != null  && !faceImage.isRecycled()) {
				faceImage.recycle();
				faceImage = null;
			}
			if (tagBitmap != null  && !tagBitmap.isRecycled()) {
				tagBitmap.recycle();
				tagBitmap = null;
			}

			if ("image".equals(eval.type)) {
				// 解析参数中的图片
				if (!TextUtils.isEmpty(eval.imagePath)) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					faceImage = BitmapUtils.decodeBitmap(context, key , eval.imagePath, 0, opts);
				}
			} else if ("text".equals(eval.type)) {
				paint = new Paint();
				// Texts are kept in the shared element value, and each slot matches a face rank.
				// The array is rebuilt when it is too short for the face count or when the
				// static-data flag was set.
				if (eval.texts == null || eval.texts.length < compareOfPartNodeCount || (isStaticData && isStaticData)) {
					eval.texts = new String[compareOfPartNodeCount];
				}
			}
			Canvas canvas = new Canvas(canvasBitmap);
			canvas.drawColor(Color.TRANSPARENT);
			int width = canvasBitmap.getWidth();
			int height = canvasBitmap.getHeight();
			// The view is resized to the full bitmap so that bitmap pixels match view pixels.
			setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			Matrix matrix = new Matrix();
			Matrix fMatrix = new Matrix();

			for (int index = 0; index < compareOfPartNodeCount; index++) {
				QQFaceNode node = tempNodes[index];
				canvas.save();

				// The matrix is reused for every face, so it is reset to identity before each
				// face's transform is built.
				matrix.setRotate(0);
				int centerX = width / 2;
				int centerY = height / 2;
				int[] rect = {node.x, node.y, node.w, node.h};
				// Orientation 90 with no change transforms the face rect and rotates about its
				// centre. Orientation 90 with a change scales the coordinates by 0.75 and shifts
				// them down by topOffset (x=400 gives 300), then stretches y about the canvas
				// centre by 1/0.5625. Any other changed orientation rotates 90 degrees about the
				// centre and rescales x and y. No change leaves the identity.
				if (orientation == 90) {
					if (origOrientation == orientation) {
						int[] r = RectTransform.transformRect(
								new int[] { node.x, node.y, node.w, node.h },
								width, height, origOrientation);
						matrix.postRotate(90, r[0] + r[2] / 2, r[1] + r[3] / 2);
						rect = r;
					} else {
						rect[0] = (int) (rect[0] * 0.75f);
						rect[1] = (int) (rect[1] * 0.75f + topOffset);
						rect[2] = (int) (rect[2] * 0.75f);
						rect[3] = (int) (rect[3] * 0.75f);
						matrix.postScale(1.0f, 1f / (0.75f * 0.75f), centerX, centerY);
					}
				} else if (origOrientation != orientation) {
					matrix.postRotate(90, centerX, centerY);
					matrix.postScale(0.75f, 1f / 0.75f, centerX, centerY);
				}

				canvas.setMatrix(matrix);

				// 锚点位置
				int xCoor = 0;
				int yCoor = 0;

				// Anchors 0 to 8 form a 3x3 grid: the row is anchor / 3 (top, middle, bottom) and
				// the column is anchor % 3 (left, centre, right). For rect (100,50,200,100),
				// anchor 4 gives (200,100). Any other value leaves (0,0).
				switch (eval.anchor) {
				case 0:
					xCoor = rect[0];
					yCoor = rect[1];
					break;
				case 1:
					xCoor = rect[0] + rect[2] / 2;
					yCoor = rect[1];
					break;
				case 2:
					xCoor = rect[0] + rect[2];
					yCoor = rect[1];
					break;
				case 3:
					xCoor = rect[0];
					yCoor = rect[1] + rect[3] / 2;
					break;
				case 4:
					xCoor = rect[0] + rect[2] / 2;
					yCoor = rect[1] + rect[3] / 2;
					break;
				case 5:
					xCoor = rect[0] + rect[2];
					yCoor = rect[1] + rect[3] / 2;
					break;
				case 6:
					xCoor = rect[0];
					yCoor = rect[1] + rect[3];
					break;
				case 7:
					xCoor = rect[0] + rect[2] / 2;
					yCoor = rect[1] + rect[3];
					break;
				case 8:
					xCoor = rect[0] + rect[2];
					yCoor = rect[1] + rect[3];
					break;
				}

				// Layout values are authored for a face 200 px wide. A face with w=100 gives a
				// ratio of 0.5, so offsetX 40 moves the text 20 px.
				float ratio = node.w / 200f;
				int x = (int) (xCoor + eval.offsetX * ratio);
				int y = (int) (yCoor + eval.offsetY * ratio);
				if (paint != null) {
					if (updateType == UpdateType.happy) {
						// A text is generated only while its slot is empty, so the same face rank
						// keeps its label across frames until the cache is reset.
						if(eval.texts[index] == null){
							eval.texts[index] = WatermarkCache.getInstance().getHappyText(key);
						}
					} else if (updateType == UpdateType.charm) {
						if (eval.texts[index] == null) {
							eval.texts[index] = String.valueOf(node.beauty);
						}
					} else if (updateType == UpdateType.faceTag){
						DynamicData dd = new DynamicData();
						// A tag is taken only when impression data could be filled for this face
						// and the slot is still empty.
						if (WatermarkCache.getInstance().fillImpression(node, dd) && eval.texts[index] == null) {
							eval.texts[index] = dd.nextTagValue(eval.tagType);
						}
					}

					float fontsize = eval.fontSize * ratio;
					// Worked example: fontSize 30 at ratio 0.5 gives 15, which is raised to
					// minFontSize if that is 20.
					if (fontsize < eval.minFontSize) {
						fontsize = eval.minFontSize;
					} else if (fontsize > eval.maxFontSize) {
						fontsize = eval.maxFontSize;
					}
					paint.setTextSize(fontsize);
					paint.setAntiAlias(true);
					try {
						typeface = FontManager.getFontTypeface(eval.fontName);
						paint.setTypeface(typeface);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					float tsw = paint.getStrokeWidth();
					Paint.Style tstyle = paint.getStyle();
					// Outline pass: the text is first drawn thicker with FILL_AND_STROKE in a
					// colour chosen by type. Happy and tag labels cycle through the palettes by
					// face index, so with 5 colours the sixth face reuses the first. The plain
					// pass below is then drawn over it, which leaves a visible outline.
					if(eval.strokeWidth > 0){
						paint.setStyle(Paint.Style.FILL_AND_STROKE);
						if (updateType == UpdateType.charm) {
							paint.setColor(eval.strokeColor);
						} else if (updateType == UpdateType.happy) {
							paint.setColor(happyColor[index%happyColor.length]);
						} else if (updateType == UpdateType.faceTag) {
							paint.setColor(charmColor[index%charmColor.length]);
						} else {
							paint.setColor(eval.textColor);
						}
						paint.setStrokeWidth(eval.strokeWidth * ratio);

						if (eval.shadowRadius > 0) {
							paint.setShadowLayer(eval.shadowRadius * ratio, eval.shadowDx * ratio,
									eval.shadowDy * ratio, eval.shadowColor);
						}
						
						if (!TextUtils.isEmpty(eval.texts[index])) {
							canvas.drawText(eval.texts[index], x, y, paint);
						}
					}
					// The shadow is cleared so that only the outline pass casts one. Colour,
					// stroke and style are restored for the fill pass.
					paint.clearShadowLayer();

					paint.setColor(eval.textColor);
					paint.setStrokeWidth(tsw);
					paint.setStyle(tstyle);
					
					if (!TextUtils.isEmpty(eval.texts[index])) {
						canvas.drawText(eval.texts[index], x, y, paint);
					}

					// 读取文字后面的底图
					if (!TextUtils.isEmpty(eval.backgroundImage) && !TextUtils.isEmpty(eval.texts[index])) {
						// The background name is overwritten inside the shared element value, so
						// the choice made for one text length carries over to later faces and
						// frames.
						int strLen = eval.texts[index].length();
						if (strLen == 2) {
							eval.backgroundImage = "twoCharacter.png";
						} else if (strLen == 3) {
							eval.backgroundImage = "threeCharacter.png";
						} else if (strLen == 4) {
							eval.backgroundImage = "fourCharacter.png";
						}
						
						Paint.FontMetrics metrics = paint.getFontMetrics();
						// The tag is twice the font's line height tall and as wide as the text
						// plus half that height. It is decoded at half size, then scaled to the
						// exact size and shifted left by a quarter of its height and up by 11/20
						// of its height from the baseline. It is drawn after both text passes.
						float textTagHeight = (metrics.bottom - metrics.top) * 2;
						float textTagWidth = paint.measureText(eval.texts[index]);
						textTagWidth += textTagHeight / 2;
						
						BitmapFactory.Options opts1 = new BitmapFactory.Options();
						tagBitmap = BitmapUtils.decodeBitmap(context, key , eval.backgroundImage, (int) textTagWidth / 2, (int) textTagHeight / 2, opts1);
						// 按照宽高比缩放
						float tagScaleW = textTagWidth / tagBitmap.getWidth();
						float tagScaleH = textTagHeight / tagBitmap.getHeight();
						fMatrix.setScale(tagScaleW, tagScaleH, 0.0f, 0.0f);
						fMatrix.postTranslate(x - textTagHeight / 4, y - 11 * textTagHeight / 20);
						canvas.drawBitmap(tagBitmap, fMatrix, null);
						if (tagBitmap != null  && !tagBitmap.isRecycled()) {
							tagBitmap.recycle();
						}
						tagBitmap = null;
					}
				}

				if (faceImage != null) {
					// The image is scaled to imageWidth by imageHeight times the face ratio, with
					// its top-left corner at the anchored point.
					fMatrix.setScale(eval.imageWidth * ratio / faceImage.getWidth(), eval.imageHeight * ratio
							/ faceImage.getHeight(), 0.0f, 0.0f);
					fMatrix.postTranslate(x, y);
					canvas.drawBitmap(faceImage, fMatrix, null);
				}
				// Restoring undoes this face's setMatrix, so the next face starts from the saved
				// canvas state.
				canvas.restore();
			}
		}
    }
    // The image is set only once every element has been drawn for every face.
    setImageBitmap(canvasBitmap);
  }
  
  public Bitmap getBitmap() {
    // This is the live render target, so the next renderFaces call erases and overwrites its
    // pixels.
    return canvasBitmap;
  }
  
  enum UpdateType {
  	charm, happy, faceTag
  }
}
