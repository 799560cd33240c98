/*
 * Draws a nine-patch frame around each detected face while face display is switched on, choosing
 * the landscape frame for orientation 90 or 270. setFaceNodes3 and setShowFaces store their values
 * and trigger a redraw. release drops both drawables, after which onDraw draws nothing.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mojime.R;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFaceNode;

public class FaceDetectorView extends View
{
  private static final String TAG = "FaceDetectorView";
  private QQFaceNode[] faceNodes;
  private boolean showFaces;
  private Paint paint;
  private Context context;
  private int orientation;
  private NinePatchDrawable portraitDrawable;
  private NinePatchDrawable landscapeDrawable;
  
  public FaceDetectorView(Context context)
  {
    this(context, null);
  }
  
  public FaceDetectorView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public FaceDetectorView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.context = context;
    
    paint = new Paint();
    paint.setStrokeWidth(3);
    paint.setStyle(Paint.Style.STROKE);
    // The casts require both resources to be nine-patch drawables.
    portraitDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.face_detector);
    landscapeDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.face_detector_land);
  }
  
  public void setShowFaces(boolean show)
  {
    showFaces = show;
    invalidate();
  }
  
  public void setFaceNodes3(QQFaceNode[] nodes)
  {
    FileLogger.debug(TAG, "setFaceNodes(), nodes size = " + (nodes == null ? 0 : nodes.length));
    // Only the reference is stored, so later changes to the caller's array show up on the next
    // draw.
    this.faceNodes = nodes;
    invalidate();
  }

  public void setOrientation(int orientation)
  {
    // No invalidate here, so a new orientation takes effect only on the next redraw.
    this.orientation = orientation;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    return false;
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (showFaces && faceNodes != null && faceNodes.length > 0)
    {
      for (QQFaceNode node : faceNodes)
      {
        if (node.gender == 0)
        {
          paint.setColor(Color.BLUE);
        }
        else
        {
          paint.setColor(Color.RED);
        }
        
        FileLogger.debug(TAG, "onDraw(), node = " + node);
        
        // Face coordinates are used directly as view pixels. For example, x=10, y=20, w=50, h=60
        // gives a rect of (10,20,60,80).
        int left = node.x;
        int top = node.y;
        int right = node.x + node.w;
        int bottom = top + node.h;
        
        Rect rectF = new Rect(left, top, right, bottom);
        // 0 and 180 use the portrait frame, 90 and 270 use the landscape frame, and any other
        // value falls back to portrait.
        switch(orientation)
        {
          case 0:
          case 180:
            if(portraitDrawable != null)
            {
              portraitDrawable.setBounds(rectF);
              portraitDrawable.draw(canvas);
            }
            break;
          case 90:
          case 270:
            if(landscapeDrawable != null)
            {
              landscapeDrawable.setBounds(rectF);
              landscapeDrawable.draw(canvas);
            }
            break;
          default:
            if(portraitDrawable != null)
            {
              portraitDrawable.setBounds(rectF);
              portraitDrawable.draw(canvas);
            }
            break;
        } 
        FileLogger.debug(TAG, "onDraw(), rectF = " + rectF);
      }
    }
  }
  
  public void release()
  {
    context = null;
    if(portraitDrawable != null)
    {
      // Clearing the callback detaches each drawable from this view. The null checks in onDraw
      // then skip drawing.
      portraitDrawable.setCallback(null);
      portraitDrawable = null;
    }
    if(landscapeDrawable != null)
    {
      landscapeDrawable.setCallback(null);
      landscapeDrawable = null;
    }
  }
}
