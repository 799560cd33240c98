/*
 * Turns an array of face nodes plus a resource path into one DynamicFullScreenView inside a parent
 * view group. layout2 builds and attaches that view only while firstView is null, passing its
 * state, flag and value on to setFaceNodes2. Once firstView is set, later calls do nothing, and
 * update only defers to the parent class.
 */
package com.tencent.watermark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.zebra.foundation.widget.DynamicFullScreenView;
import com.tencent.zebra.util.qqface.QQFaceNode;

public class DynamicFullScreenElement
  extends WaterMarkNode
{
  private static final String TAG = "DynamicFullScreenImageElement";
  private QQFaceNode[] faceNodes;
  private String resourcePath;

  public DynamicFullScreenElement(QQFaceNode[] faceNodes, String resourcePath)
  {
    this.faceNodes = faceNodes;
    this.resourcePath = resourcePath;
  }

  @Override
  public void layout2(ViewGroup parent, int state, boolean flag, int value, Context context)
  {
    if (this.firstView == null)
    {
      // Drop a previously attached full screen view before adding a new one
      for (int i = 0; i < parent.getChildCount(); i++)
      {
        View child = parent.getChildAt(i);
        if ((child instanceof DynamicFullScreenView))
        {
          parent.removeView(child);
          // Stopping at the first match removes at most one such child and avoids reading shifted
          // indexes after removeView.
          break;
        }
      }
      this.firstView = new DynamicFullScreenView(context, this.resourcePath);
      ((DynamicFullScreenView)this.firstView).setFaceNodes2(this.faceNodes, state, flag, value);
      parent.addView(this.firstView);
      return;
    }
  }

  @Override
  public void update()
  {
    super.update();
  }
}
