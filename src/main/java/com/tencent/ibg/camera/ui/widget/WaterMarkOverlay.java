/*
 * A RelativeLayout overlay that, while a touch is held, draws a fixed-size highlight drawable
 * centred on the sticker under the finger. On ACTION_DOWN, findImageAt finds the first
 * WMRelativeLayout child, scans its PowerImageView children from the top of the stack down, and
 * stores the hit bounds in highlightRect. ACTION_UP and ACTION_CANCEL clear it. dispatchDraw
 * paints the highlight over the children unless the watermark view is scrolling or the current sid
 * is "screenMask". Every touch event is still passed on to the children.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.mojime.R;
import com.tencent.watermark.WMRelativeLayout;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.PowerImageView;

public class WaterMarkOverlay extends RelativeLayout {

  private Drawable highlightDrawable;
  private Rect highlightRect;
  /**
   * Side length in pixels of the square highlight, so it extends 100px each way from the sticker's
   * centre.
   */
  private final int highlightSize = 200;
  public Paint paint;

  public WaterMarkOverlay(Context context) {
    super(context);
    initPaint(context);
  }

  public WaterMarkOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint(context);
  }

  private void initPaint(Context context) {
    paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    paint.setStrokeWidth(3);
    highlightDrawable = context.getResources().getDrawable(R.drawable.rotate_highlighted);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Children are drawn first so that the highlight sits on top of them.
    super.dispatchDraw(canvas);
    //不在滑动中且highlightRect不为空
    if (!WatermarkShow.sIsScrolling && highlightRect != null){
      //不是屏幕遮罩
      if (!WatermarkDataManager.getInstance().getCurrentSid()
          .equals("screenMask")) {
        // Example: a hit rect of (60,100)-(160,160) has its centre at (110,130), so the drawable's
        // bounds become (10,30)-(210,230).
        int centerX = (int) highlightRect.centerX();
        int centerY = (int) highlightRect.centerY();
        //在选中区域中心画高亮图
        highlightDrawable.setBounds(new Rect(centerX - (highlightSize / 2), centerY - (highlightSize / 2),
            centerX + (highlightSize / 2), centerY + (highlightSize / 2)));
        highlightDrawable.draw(canvas);
      }
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // The returned view is ignored; only the highlightRect side effect matters. On a miss
        // highlightRect keeps its old value, which is null after any UP or CANCEL.
        findImageAt(x, y);
        //是否能找到工作图层
        if (highlightRect != null){
          invalidate();
        }
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (highlightRect != null){
          highlightRect = null;
          invalidate();
        }
        break;
    }
    // Always forwards the event, so the children still handle the touch whether or not a sticker
    // was hit.
    return super.dispatchTouchEvent(ev);
  }

  //根据(x,y)点在底板上找到对应的工作图层
  private View findImageAt(int x, int y) {
    RelativeLayout selectedLayout = null;

    //遍历所有的工作图层，找到类型为WMRelativeLayout的工作图层
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof WMRelativeLayout) {
        // Only the first WMRelativeLayout child is searched; any later ones are ignored.
        selectedLayout = (RelativeLayout) child;
        break;
      }
    }
    //水印图层
    View selectedImage = null;

    //工作图层是否为空
    if (selectedLayout == null) {
      return selectedImage;
    }

    //拿到工作图层在底板中的坐标位置
    int[] leftTop = { selectedLayout.getLeft(), selectedLayout.getTop() };

    // 倒着遍历全部贴纸信息
    for (int i = selectedLayout.getChildCount() - 1; i >= 0; i--) {
      selectedImage = selectedLayout.getChildAt(i);
      //水印图层类型是否为PowerImageView类型
      if (selectedImage instanceof PowerImageView) {

        int l = leftTop[0] + selectedImage.getLeft();
        int t = leftTop[1] + selectedImage.getTop();
        Rect bound = new Rect(l, t, l + selectedImage.getWidth(), t + selectedImage.getHeight());
        if (bound.contains(x, y)) {
          highlightRect = bound;
          return selectedImage;
        }
      }
    }
    return null;
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);

    // Applies the same visibility to each direct child as well as to the overlay itself.
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.setVisibility(visibility);
    }
  }
}
