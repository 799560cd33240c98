/*
 * A RelativeLayout that reports every size change to one optional listener, so callers can react,
 * for example, when the layout shrinks or grows.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ListenInputLayout extends RelativeLayout
{
  
  private SizeChangeListener listener = null;
  
  public ListenInputLayout(Context context)
  {
    super(context);
  }

  @SuppressWarnings("unused")
  public ListenInputLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @SuppressWarnings("unused")
  public ListenInputLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void setListener(SizeChangeListener listener)
  {
    this.listener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    // The listener is called after the superclass has handled the change. With no listener set,
    // the change is ignored.
    if (listener != null)
    {
      listener.onLayoutChanged(w, h, oldw, oldh);
    }
  }
  
  public interface SizeChangeListener {
    void onLayoutChanged(int w, int h, int oldw, int oldh);
  }
}
