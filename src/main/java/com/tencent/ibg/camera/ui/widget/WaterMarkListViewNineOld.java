/*
 * Shows one child view per adapter item as a strip that slides in from the right edge and scrolls
 * vertically (orientation 0) or slides up from the bottom and scrolls horizontally (orientation
 * 90). When dataChanged is set, onLayout rebuilds every child from the adapter, measures them to
 * get maxOffset, and then places them from scrollOffset, which gestures and the scroller change.
 * Touches reach the GestureDetector only while the strip is expanded and visible; scrolls and
 * flings move the strip, and taps or long presses select a child, collapse the strip and call the
 * listeners 300 ms later. Expand and collapse run staggered nineoldandroids translation animators.
 * An orientation change fades the view out, swaps the orientation, rebuilds and fades back in.
 * While any of these animations runs, expand and collapse requests are ignored and orientation
 * requests are retried later.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.android.camera.ui.Rotatable;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkListViewNineOld extends ViewGroup
{
  public static final int ITEM_PADDING = 70;
  /**
   * Orientation values; the layout, measure, gesture and animation branches compare the
   * orientation fields against the literals 0 and 90 directly.
   */
  public static final int LANDSCAPE = 90;
  public static final int PORTRAIT = 0;
  private static final int ANIMATION_DURATION = 300;
  /**
   * Supplies the child views; its getCount also bounds setSelectedIndex, so it must be set before
   * selection is changed.
   */
  protected WaterMarkListAdapter adapter;
  /**
   * Holds the latest expand or collapse set; while it is started, expand, collapse and orientation
   * requests are deferred or ignored.
   */
  AnimatorSet slideAnimatorSet;
  /**
   * Set by the observer, by setAdapter and by the end of a fade-out; the next onLayout rebuilds
   * all children and then clears it.
   */
  protected boolean dataChanged;
  OnItemClickListener itemClickListener;
  OnItemLongClickListener itemLongClickListener;
  OnItemSingleTapListener itemSingleTapListener;
  /**
   * The fade animators are assigned when a fade starts and set back to null in their end
   * callbacks, so a non-null started animator means a fade is in progress.
   */
  ObjectAnimator fadeOutAnimator;
  ObjectAnimator fadeInAnimator;
  /**
   * Drives flings and spring-back; updateScroller copies its position into scrollOffset on the
   * active axis.
   */
  protected ScrollerCompat scroller;
  ObjectAnimator selectionAnimator;
  /**
   * True between playExpandAnimation and a collapse; dispatchTouchEvent feeds the gesture detector
   * only while this is set.
   */
  private boolean expanded = false;
  /**
   * Both callbacks only mark the data as changed and request a layout, so the actual rebuild is
   * deferred to onLayout.
   */
  private DataSetObserver dataSetObserver = new DataSetObserver() {
    public void onChanged() {
      WaterMarkListViewNineOld.this.dataChanged = true;
      WaterMarkListViewNineOld.this.invalidate();
      WaterMarkListViewNineOld.this.requestLayout();
    }

    public void onInvalidated() {
      WaterMarkListViewNineOld.this.dataChanged = true;
      WaterMarkListViewNineOld.this.invalidate();
      WaterMarkListViewNineOld.this.requestLayout();
    }
  };

  private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
    // Compares the raw screen point with the child's bounds on screen, which include its current
    // translation; e.g. a 50x30 child at screen (100,200) contains x in 100..149 and y in
    // 200..229, since Rect excludes its right and bottom edges.
    private boolean isInsideView(MotionEvent paramAnonymousMotionEvent, View paramAnonymousView) {
      Rect localRect = new Rect();
      int[] arrayOfInt = new int[2];
      paramAnonymousView.getLocationOnScreen(arrayOfInt);
      int i = arrayOfInt[0];
      int j = i + paramAnonymousView.getWidth();
      int k = arrayOfInt[1];
      localRect.set(i, k, j, k + paramAnonymousView.getHeight());
      return localRect.contains((int)paramAnonymousMotionEvent.getRawX(), (int)paramAnonymousMotionEvent.getRawY());
    }

    // Clears any pressed child, stops a running fling and presses the first child under the
    // finger; the result tells dispatchTouchEvent whether the down was consumed.
    public boolean onDown(MotionEvent paramAnonymousMotionEvent) {
      WaterMarkListViewNineOld.this.setPressedIndex(-1);
      WaterMarkListViewNineOld.this.scroller.abortAnimation();
      int j = WaterMarkListViewNineOld.this.getChildCount();
      boolean k = false;
      for (int i = 0; i < j; i++) {
        View localView = WaterMarkListViewNineOld.this.getChildAt(i);
        if (isInsideView(paramAnonymousMotionEvent, localView)) {
          WaterMarkListViewNineOld.this.setPressedIndex(i);
          k = true;
          break;
        }
      }
      return k;
    }

    // In portrait, a rightward fling faster than 2000 px/s collapses the strip; otherwise it
    // flings vertically with the velocity negated, bounded to 0..maxOffset with 200 px overscroll.
    // Landscape uses a downward fling to collapse and the horizontal velocity unnegated, because
    // children run right to left there. The requestLayout starts the per-frame layout loop that
    // reads the scroller.
    public boolean onFling(MotionEvent paramAnonymousMotionEvent1, MotionEvent paramAnonymousMotionEvent2, float paramAnonymousFloat1, float paramAnonymousFloat2) {
      WaterMarkListViewNineOld.this.setPressedIndex(-1);
      if (WaterMarkListViewNineOld.this.orientation == 0) {
        if (paramAnonymousFloat1 > 2000.0F) {
          WaterMarkListViewNineOld.this.scroller.abortAnimation();
          AppLog.debug("sample_dev", "playCollapseAnimation onFling");
          WaterMarkListViewNineOld.this.playCollapseAnimation();
        } else {
          WaterMarkListViewNineOld.this.scroller.fling(0, WaterMarkListViewNineOld.this.scrollOffset, 0, (int)-paramAnonymousFloat2, 0, 0, 0, WaterMarkListViewNineOld.this.maxOffset, 0, 200);
        }
      } else if (WaterMarkListViewNineOld.this.orientation == 90) {
        if (paramAnonymousFloat2 > 2000.0F) {
          WaterMarkListViewNineOld.this.scroller.abortAnimation();
          WaterMarkListViewNineOld.this.playCollapseAnimation();
        } else {
          WaterMarkListViewNineOld.this.scroller.fling(WaterMarkListViewNineOld.this.scrollOffset, 0, (int)paramAnonymousFloat1, 0, 0, WaterMarkListViewNineOld.this.maxOffset, 0, 0, 200, 0);
        }
      }
      WaterMarkListViewNineOld.this.requestLayout();
      return true;
    }

    // Acts on the first child under the finger: selects it, collapses the strip and posts both the
    // long-click and single-tap listeners 300 ms later, which matches the slide duration. A press
    // that hits no child does nothing once the loop runs out.
    public void onLongPress(MotionEvent paramAnonymousMotionEvent) {
      WaterMarkListViewNineOld.this.setPressedIndex(-1);
      int i = WaterMarkListViewNineOld.this.getChildCount();
      for (int j = 0; ; j++) {
        if (j < i) {
          final View localView1 = WaterMarkListViewNineOld.this.getChildAt(j);
          if (!isInsideView(paramAnonymousMotionEvent, localView1)) {
            continue;
          }
          WaterMarkListViewNineOld.this.setSelectedIndex(j);
          AppLog.debug("sample_dev", "playCollapseAnimation onLongPress");
          WaterMarkListViewNineOld.this.playCollapseAnimation();
          if (WaterMarkListViewNineOld.this.itemLongClickListener != null) {
            final int k = j;
            // Re-checks the listener and looks up the item id when the runnable runs, because the
            // listener or adapter may change during the delay.
            WaterMarkListViewNineOld.this.postDelayed(new Runnable() {
              public void run() {
                if (WaterMarkListViewNineOld.this.itemLongClickListener != null) {
                  WaterMarkListViewNineOld.this.itemLongClickListener.onItemLongClick(WaterMarkListViewNineOld.this, localView1, k, WaterMarkListViewNineOld.this.adapter.getItemId(k));
                }
              }
            }
            , 300L);
          }
          if (WaterMarkListViewNineOld.this.itemSingleTapListener != null) {
            final int m = j;
            WaterMarkListViewNineOld.this.postDelayed(new Runnable() {
              public void run() {
                if (WaterMarkListViewNineOld.this.itemSingleTapListener != null)
                  WaterMarkListViewNineOld.this.itemSingleTapListener.onItemSingleTap(WaterMarkListViewNineOld.this, localView1, m, WaterMarkListViewNineOld.this.adapter.getItemId(m));
              }
            }
            , 300L);
          }
        }
        return;
      }
    }

    // distanceY is positive when the finger moves up, so portrait adds it; landscape subtracts
    // distanceX to match its right-to-left order. No clamping is done here; updateScroller pulls
    // an out-of-range offset back once the touch ends.
    public boolean onScroll(MotionEvent paramAnonymousMotionEvent1, MotionEvent paramAnonymousMotionEvent2, float paramAnonymousFloat1, float paramAnonymousFloat2) {
      WaterMarkListViewNineOld.this.setPressedIndex(-1);
      if (WaterMarkListViewNineOld.this.orientation == 0) {
        WaterMarkListViewNineOld localWaterMarkListViewNineOld2 = WaterMarkListViewNineOld.this;
        localWaterMarkListViewNineOld2.scrollOffset = localWaterMarkListViewNineOld2.scrollOffset + (int)paramAnonymousFloat2;
      }
      else if (WaterMarkListViewNineOld.this.orientation == 90) {
        WaterMarkListViewNineOld localWaterMarkListViewNineOld1 = WaterMarkListViewNineOld.this;
        localWaterMarkListViewNineOld1.scrollOffset = localWaterMarkListViewNineOld1.scrollOffset - (int)paramAnonymousFloat1;
      }
      WaterMarkListViewNineOld.this.requestLayout();
      return true;
    }

    // A tap on a child selects it, collapses and posts the click and single-tap listeners after
    // 300 ms; a tap that hits no child still collapses the strip.
    public boolean onSingleTapConfirmed(MotionEvent paramAnonymousMotionEvent) {
      WaterMarkListViewNineOld.this.setPressedIndex(-1);
      for (int i = 0; ; i++) {
        if (i < WaterMarkListViewNineOld.this.getChildCount()) {
          final View localView1 = WaterMarkListViewNineOld.this.getChildAt(i);
          if (isInsideView(paramAnonymousMotionEvent, localView1)) {
            WaterMarkListViewNineOld.this.setSelectedIndex(i);
            AppLog.debug("sample_dev", "playCollapseAnimation onSingleTapConfirmed");
            WaterMarkListViewNineOld.this.playCollapseAnimation();
            if (WaterMarkListViewNineOld.this.itemClickListener != null) {
              final int j = i;
              WaterMarkListViewNineOld.this.postDelayed(new Runnable() {
                public void run() {
                  if (WaterMarkListViewNineOld.this.itemClickListener != null) {
                    WaterMarkListViewNineOld.this.itemClickListener.onItemClick(WaterMarkListViewNineOld.this, localView1, j, WaterMarkListViewNineOld.this.adapter.getItemId(j));
                  }
                }
              }
              , 300L);
            }
            if (WaterMarkListViewNineOld.this.itemSingleTapListener != null) {
              final int k = i;
              WaterMarkListViewNineOld.this.postDelayed(new Runnable() {
                public void run() {
                  if (WaterMarkListViewNineOld.this.itemSingleTapListener != null) {
                    WaterMarkListViewNineOld.this.itemSingleTapListener.onItemSingleTap(WaterMarkListViewNineOld.this, localView1, k, WaterMarkListViewNineOld.this.adapter.getItemId(k));
                  }
                }
              }
              , 300L);
            }
            return true;
          }
        }
        else {
          WaterMarkListViewNineOld.this.playCollapseAnimation();
          return true;
        }
      }
    }

    // Returning true marks the tap-up as consumed, so dispatchTouchEvent reports it as handled.
    public boolean onSingleTapUp(MotionEvent paramAnonymousMotionEvent) {
      return true;
    }
  };

  private GestureDetector gestureDetector;
  private int itemSpacing;
  /**
   * Largest scrollOffset allowed without spring-back; computed by measureContent and never
   * negative.
   */
  private int maxOffset;
  private int orientation = 0;
  /**
   * Orientation to apply when the current fade-out ends; targetOrientation is the most recent
   * request.
   */
  private int pendingOrientation = 0;
  private int pressedIndex = -1;
  private boolean pendingExpand = false;

  /**
   * Posted from onLayout while the scroller is running, so layout re-runs every frame and steps
   * the fling or spring-back.
   */
  private Runnable layoutRunnable = new Runnable() {
    public void run() {
      WaterMarkListViewNineOld.this.requestLayout();
    }
  };

  /**
   * Set at the end of a fade-out so that the onLayout which rebuilds the children also starts the
   * fade-in.
   */
  protected boolean pendingFadeIn = false;
  /**
   * Multiplies the 36 dp offset of the selected child; animateSelection holds it at 0 until its
   * animator ends.
   */
  private float scale = 1.0F;
  private int scrollOffset;
  private int selectedIndex = -1;
  /**
   * Kept so that a collapse can animate the previously selected child from its shifted position.
   */
  private int previousSelectedIndex = -1;
  private int topOffset;
  private int targetOrientation = 0;
  /**
   * Tracked by dispatchTouchEvent; spring-back waits while a finger is down.
   */
  private boolean touching = false;

  public WaterMarkListViewNineOld(Context paramContext) {
    super(paramContext);
    init();
  }

  public WaterMarkListViewNineOld(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    init();
  }

  public WaterMarkListViewNineOld(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    init();
    // init does not touch itemSpacing, so this only restates the field default of 0.
    this.itemSpacing = 0;
  }

  /**
   * Inflates a fresh view for every item (no convert view) and appends it, so child index equals
   * adapter position.
   */
  private void addAdapterViews() {
    if (this.adapter != null) {
      for (int i = 0; i < this.adapter.getCount(); i++) {
        addChildView(this.adapter.getView(i, null, this), -1);
      }
    }
  }

  /**
   * addViewInLayout with preventRequestLayout avoids starting another layout pass, since this runs
   * from inside onLayout. The no-arg LayoutParams fills the parent with weight 1.
   */
  private void addChildView(View paramView, int paramInt) {
    addViewInLayout(paramView, paramInt, new LayoutParams(), true);
  }

  /**
   * Only a selected child gets the extra offset; every other child gets 0.
   */
  private int getSelectedOffset(View paramView, int paramInt) {
    if (paramView.isSelected()) {
      paramInt = computeChildOffset(paramView, paramInt);
    }
    else {
      paramInt = 0;
    }
    return paramInt;
  }

  /**
   * Both orientations yield 36 dp times scale, truncated to int; with scale 0 the offset is 0.
   */
  private int computeChildOffset(View paramView, int paramInt) {
    if (paramInt == 90) {
      paramInt = (int)(getScale() * DensityUtil.dpToPx(36.0F));
    }
    else {
      paramInt = (int)(getScale() * DensityUtil.dpToPx(36.0F));
    }
    return paramInt;
  }

  /**
   * Also called from resetAdapter, so every rebuild resets scrollOffset and maxOffset to 0 and
   * replaces the scroller and gesture detector.
   */
  private void init() {
    this.scrollOffset = 0;
    this.maxOffset = 0;
    this.scroller = ScrollerCompat.create(getContext());
    this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
  }

  /**
   * Stacks children along the scroll axis from scrollOffset and anchors each one to the far edge
   * of the cross axis, pushing the selected child further in by its offset.
   */
  private void layoutChildren() {
    int j;
    int i;
    View localView;
    int k;
    int m;
    int i1;
    int i2;

    if (this.orientation == 0) {
      j = 0 - this.scrollOffset + this.topOffset + getPaddingTop();
      for (i = 0; i < getChildCount(); i++) {
        localView = getChildAt(i);
        k = getSelectedOffset(localView, this.orientation);
        LayoutParams localLayoutParams2 = (LayoutParams)localView.getLayoutParams();
        // Example: width 1080, child width 400, selected offset 108 and dpToPx(70) = 210 give m =
        // 508 and left = 210 + 1080 - 508 = 782; unselected, the left edge is 890.
        m = (int)(localLayoutParams2.getWeight() * (k + localView.getMeasuredWidth()));
        i1 = DensityUtil.dpToPx(70.0F) + (getWidth() - m);
        // The right edge is at least the view width plus 70 dp, so part of each child always
        // extends past the right edge.
        i2 = Math.max(getWidth(), k + (i1 + localView.getMeasuredWidth())) + DensityUtil.dpToPx(70.0F);
        localView.layout(i1, j, i2, j + localView.getMeasuredHeight());
        j += this.itemSpacing + localView.getMeasuredHeight();
      }
    }
    else if (this.orientation == 90) {
      // In landscape the first child's right edge starts at the view's right edge, shifted by
      // scrollOffset and topOffset, and later children go leftward.
      j = getWidth() + this.scrollOffset - this.topOffset;
      for (i = 0; i < getChildCount(); i++) {
        localView = getChildAt(i);
        k = getSelectedOffset(localView, this.orientation);
        LayoutParams localLayoutParams1 = (LayoutParams)localView.getLayoutParams();
        m = (int)(localLayoutParams1.getWeight() * (k + localView.getMeasuredHeight()));
        i1 = j - localView.getMeasuredWidth();
        i2 = DensityUtil.dpToPx(70.0F) + (getHeight() - m);
        int i3 = Math.max(getHeight(), k + (i2 + localView.getMeasuredHeight())) + DensityUtil.dpToPx(70.0F);
        localView.layout(i1, i2, j, i3);
        j -= localView.getMeasuredWidth() + this.itemSpacing;
      }
    }
  }

  /**
   * Measures each child AT_MOST the view size and adds up their extents plus spacing and top
   * padding, then subtracts the visible length. Example: five 200 px children, spacing 10, no
   * padding and height 800 give 1050 - 800 = 250. Must run during layout so getWidth and getHeight
   * are set.
   */
  private void measureContent() {
    this.maxOffset = getPaddingTop();
    for (int i = 0; i < getChildCount(); i++) {
      View localView = getChildAt(i);
      localView.measure(MeasureSpec.makeMeasureSpec(getWidth(), 0x80000000),
              MeasureSpec.makeMeasureSpec(getHeight(), 0x80000000));
      if (this.orientation == 0) {
        this.maxOffset = (this.maxOffset + (localView.getMeasuredHeight() + this.itemSpacing));
      }
      else if (this.orientation == 90) {
        this.maxOffset = (this.maxOffset + (localView.getMeasuredWidth() + this.itemSpacing));
      }
    }
    if (this.orientation == 0)
    {
      this.maxOffset -= getHeight();
      if (this.maxOffset < 0)
        this.maxOffset = 0;
    }
    else if (this.orientation == 90) {
      // Landscape also counts topOffset, because layoutChildren shifts its first child by that
      // amount.
      this.maxOffset += this.topOffset;
      this.maxOffset -= getWidth();
      if (this.maxOffset < 0)
        this.maxOffset = 0;
    }
  }

  /**
   * Passes the current orientation to each child that implements Rotatable; called after a rebuild
   * so new children get it.
   */
  private void notifyRotatable() {
    for (int i = 0; i < getChildCount(); i++) {
      View localView = getChildAt(i);
      if ((localView instanceof Rotatable)) {
        ((Rotatable)localView).setOrientation(this.orientation, false);
      }
    }
  }

  /**
   * While the scroller runs, its position on the active axis becomes scrollOffset. Once it stops,
   * and no finger is down, an offset outside 0..maxOffset starts a 1000 ms scroll back to the
   * nearest bound. Example: -120 scrolls by +120 to 0; 400 with maxOffset 250 scrolls by -150.
   */
  private void updateScroller() {
    if (this.scroller.computeScrollOffset()) {
      if (this.orientation == 0) {
        this.scrollOffset = this.scroller.getCurrY();
      } else if (this.orientation == 90) {
        this.scrollOffset = this.scroller.getCurrX();
      }
    }
    else if (!this.touching) {
      // spring back when scrolled past either end
      if (this.orientation == 0) {
        if (this.scrollOffset < 0) {
          this.scroller.startScroll(0, this.scrollOffset, 0, -this.scrollOffset, 1000);
        } else if (this.scrollOffset > this.maxOffset) {
          this.scroller.startScroll(0, this.scrollOffset, 0, this.maxOffset - this.scrollOffset, 1000);
        }
      } else if (this.orientation == 90) {
        if (this.scrollOffset < 0) {
          this.scroller.startScroll(this.scrollOffset, 0, -this.scrollOffset, 0, 1000);
        } else if (this.scrollOffset > this.maxOffset) {
          this.scroller.startScroll(this.scrollOffset, 0, this.maxOffset - this.scrollOffset, 0, 1000);
        }
      }
    }
  }

  /**
   * Children get the event first through super; the gesture detector then sees it only while
   * expanded and VISIBLE, and the result is true if either one handled it.
   */
  public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
    boolean bool;
    if (paramMotionEvent.getAction() == 0) {
      this.touching = true;
    } else if (paramMotionEvent.getAction() == 1) {
      this.touching = false;
      // After the finger lifts, an out-of-range offset with an idle scroller needs a layout pass,
      // because updateScroller only starts spring-back from onLayout.
      if (((this.scrollOffset < 0) || (this.scrollOffset > this.maxOffset)) && (this.scroller.isFinished()))
        requestLayout();
    }
    bool = super.dispatchTouchEvent(paramMotionEvent);
    AppLog.debug("sample_dev", "WaterMarkListViewNineOld dispatchTouchEvent before handled=" + bool);
    if (this.expanded && (getVisibility() == 0)) {
      // The detector is called before the || check so it still sees every event when a child has
      // already handled it.
      if ((this.gestureDetector.onTouchEvent(paramMotionEvent)) || (bool)) {
        bool = true;
      }
      else {
        bool = false;
      }
    }
    AppLog.debug("sample_dev", "WaterMarkListViewNineOld dispatchTouchEvent after handled=" + bool);
    return bool;
  }

  public WaterMarkListAdapter getAdapter() {
    return this.adapter;
  }

  public int getTopOffset() {
    return this.topOffset;
  }

  /**
   * Does not request a layout; it takes effect on the next pass, and in landscape maxOffset picks
   * it up on the next rebuild.
   */
  public void setTopOffset(int paramInt) {
    this.topOffset = paramInt;
  }

  public float getScale() {
    return this.scale;
  }

  /**
   * Order matters: the rebuild must come before the fade-in and the pending expand, because
   * playSlideAnimation reads measured sizes of the new children. The scroll update comes before
   * the placement so children use the current offset. Without an adapter nothing is laid out.
   */
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    if (this.adapter != null) {
      if (this.dataChanged) {
        resetAdapter();
        notifyRotatable();
        measureContent();
        this.dataChanged = false;
        if (this.pendingFadeIn) {
          this.pendingFadeIn = false;
          if ((this.fadeInAnimator == null) || (!this.fadeInAnimator.isStarted()))
            playFadeAnimation(true);
        }
      }
      if (this.pendingExpand) {
        playSlideAnimation(true);
        this.pendingExpand = false;
      }
      updateScroller();
      layoutChildren();
      if (!this.scroller.isFinished())
        post(this.layoutRunnable);
    }
  }

  private void resetAdapter() {
    init();
    removeAllViewsInLayout();
    addAdapterViews();
    // Freshly inflated views are not selected, so the stored index is applied again; an index past
    // the new child count becomes -1.
    applySelection(this.selectedIndex);
  }

  /**
   * The new adapter must be non-null, because it is registered straight away; the old one is
   * unregistered so its changes no longer trigger rebuilds.
   */
  public void setAdapter(WaterMarkListAdapter paramWaterMarkListAdapter) {

    if (this.adapter != null) {
      this.adapter.unregisterDataSetObserver(this.dataSetObserver);
    }
    this.adapter = paramWaterMarkListAdapter;
    this.adapter.registerDataSetObserver(this.dataSetObserver);
    this.dataChanged = true;
    requestLayout();
  }

  /**
   * layoutChildren uses the new spacing on the next pass; maxOffset is recomputed only on the next
   * rebuild.
   */
  public void setItemSpacing(int paramInt) {
    this.itemSpacing = paramInt;
    requestLayout();
    invalidate();
  }

  public void setOnItemClickListener(OnItemClickListener paramOnItemClickListener) {
    this.itemClickListener = paramOnItemClickListener;
  }

  public void setOnItemLongClickListener(OnItemLongClickListener paramOnItemLongClickListener) {
    this.itemLongClickListener = paramOnItemLongClickListener;
  }

  public void setOnItemSingleTapListener(OnItemSingleTapListener paramOnItemSingleTapListener) {
    this.itemSingleTapListener = paramOnItemSingleTapListener;
  }

  /**
   * Reduces the angle modulo 180, so 180 becomes 0 and 270 becomes 90.
   */
  public void setOrientation2(int paramInt) {
    this.targetOrientation = (paramInt % 180);
    updateOrientation(paramInt);
  }

  // retries later while any animation is still running
  public void updateOrientation(int paramInt) {
    // Retries pass targetOrientation, so if several requests arrive while an animation runs, only
    // the latest one is applied. With nothing running and a different target, the fade-out's end
    // callback commits pendingOrientation.
    if ((this.slideAnimatorSet != null) && (this.slideAnimatorSet.isStarted())) {
      postDelayed(new Runnable()
      {
        public void run() {
          WaterMarkListViewNineOld.this.updateOrientation(WaterMarkListViewNineOld.this.targetOrientation);
        }
      }, 500L);
    }
    else if ((this.fadeInAnimator != null) && (this.fadeInAnimator.isStarted())) {
      postDelayed(new Runnable() {
        public void run() {
          WaterMarkListViewNineOld.this.updateOrientation(WaterMarkListViewNineOld.this.targetOrientation);
        }
      }, 500L);
    }
    else if ((this.fadeOutAnimator != null) && (this.fadeOutAnimator.isStarted())) {
      postDelayed(new Runnable() {
        public void run() {
          WaterMarkListViewNineOld.this.updateOrientation(WaterMarkListViewNineOld.this.targetOrientation);
        }
      }, 500L);
    }
    else if (this.orientation != this.targetOrientation) {
      this.pendingOrientation = (paramInt % 180);
      playFadeAnimation(false);
    }
  }

  /**
   * Only -1 or an index below the child count is accepted; the old pressed child is released
   * before the new one is pressed.
   */
  public void setPressedIndex(int paramInt) {
    if ((paramInt < getChildCount()) && (this.pressedIndex != paramInt)
    ) {
      if (this.pressedIndex != -1) {
        getChildAt(this.pressedIndex).setPressed(false);
      }
      this.pressedIndex = paramInt;
      if (this.pressedIndex != -1) {
        getChildAt(this.pressedIndex).setPressed(true);
      }
    }
  }

  public void setSelectedIndex(int paramInt) {
    // Bounded by the adapter count rather than the child count, so children may not exist yet;
    // that is why the getChildAt results are null-checked.
    if ((paramInt >= 0) && (paramInt < this.adapter.getCount()) && (paramInt != this.selectedIndex)) {
      if (this.selectedIndex != -1) {
        View localView2 = getChildAt(this.selectedIndex);
        if (localView2 != null) {
          localView2.setSelected(false);
        }
      }
      // The previous index is saved for the collapse animation in playSlideAnimation.
      this.previousSelectedIndex = this.selectedIndex;
      this.selectedIndex = paramInt;
      if (getChildAt(this.selectedIndex) != null) {
        getChildAt(this.selectedIndex).setSelected(true);
      }
    }
  }

  public void setScale(float paramFloat) {
    this.scale = paramFloat;
  }

  /**
   * Propagates visibility to every child, including the GONE set when a collapse ends.
   */
  public void setVisibility(int paramInt) {
    super.setVisibility(paramInt);
    for (int i = 0; i < getChildCount(); i++)
      getChildAt(i).setVisibility(paramInt);
  }

  /**
   * Ignored while any slide or fade is running. If an orientation change is pending, it runs that
   * instead and the strip stays expanded; otherwise it collapses only when expanded.
   */
  public void playCollapseAnimation() {
    if ((this.slideAnimatorSet == null || !this.slideAnimatorSet.isStarted())
            && (this.fadeOutAnimator == null || !this.fadeOutAnimator.isStarted())
            && (this.fadeInAnimator == null || !this.fadeInAnimator.isStarted())){
      if (this.orientation != this.targetOrientation) {
        setOrientation2(this.targetOrientation);
      } else {
        if (this.expanded) {
          AppLog.info("sample_dev", "playCollapseAnimation");
          this.expanded = false;
          playSlideAnimation(false);
        }
      }
    }
  }

  /**
   * Ignored while any animation runs; a pending orientation change takes priority, as in
   * playCollapseAnimation.
   */
  public void playExpandAnimation() {
    if ((this.slideAnimatorSet == null || !this.slideAnimatorSet.isStarted())
            && (this.fadeOutAnimator == null || !this.fadeOutAnimator.isStarted())
            && (this.fadeInAnimator == null || !this.fadeInAnimator.isStarted())){
      if (this.orientation != this.targetOrientation) {
        setOrientation2(this.targetOrientation);
      } else {
        this.expanded = true;
        setVisibility(0);

        AppLog.info("sample_dev", "playExpandAnimation");
        if (getChildCount() == 0) {
          // children are not created yet; expand after the next layout
          this.pendingExpand = true;
          requestLayout();
        } else {
          playSlideAnimation(true);
        }
      }
    }
  }

  /**
   * Slides each child along the cross axis by the full extent plus 70 dp, e.g. 1080 - 400 + 210 =
   * 890 px. Expanding goes from that distance to 0, and collapsing goes from 0 to it. The selected
   * child moves an extra offset, and on collapse the previously selected child starts and ends
   * shifted by that offset.
   */
  private void playSlideAnimation(final boolean expand) {
    final int childCount = getChildCount();
    List<Animator> localList = new ArrayList<Animator>(childCount);

    float[] arrayOfFloat = new float[2];
    for (int i = childCount - 1; i >= 0; i--) {
      final View localView = getChildAt(i);
      ObjectAnimator localObjectAnimator;
      if (this.orientation == 0) {
        int father = computeChildOffset(localView, this.orientation);
        int son = getWidth() - localView.getMeasuredWidth() + DensityUtil.dpToPx(70.0F);
        if (expand) {
          arrayOfFloat[0] = son;
          arrayOfFloat[1] = 0.0F;
          if (i == this.selectedIndex) {
            arrayOfFloat[0] += father;
          }
        }else {
          arrayOfFloat[0] = 0.0F;
          arrayOfFloat[1] = son;
          if (i == this.selectedIndex) {
            arrayOfFloat[1] += father;
          }else if ( i == this.previousSelectedIndex){
            arrayOfFloat[0] += father;
            arrayOfFloat[1] += father;
          }
        }
        // The start value is applied at once so a delayed child does not show at its resting
        // position before its animator begins.
        ViewHelper.setTranslationX(localView, arrayOfFloat[0]);
        localObjectAnimator = ObjectAnimator.ofFloat(localView, "translationX", arrayOfFloat);
      }else {
        int father = computeChildOffset(localView, this.orientation);
        int son = getHeight() - localView.getMeasuredHeight() + DensityUtil.dpToPx(70.0F);
        if (expand) {
          arrayOfFloat[0] = son;
          arrayOfFloat[1] = 0.0F;
          if (i == this.selectedIndex) {
            arrayOfFloat[0] += father;
          }
        }else {
          arrayOfFloat[0] = 0.0F;
          arrayOfFloat[1] = son;
          if (i == this.selectedIndex) {
            arrayOfFloat[1] += father;
          }else if ( i == this.previousSelectedIndex){
            arrayOfFloat[0] += father;
            arrayOfFloat[1] += father;
          }

        }
        ViewHelper.setTranslationY(localView, arrayOfFloat[0]);
        localObjectAnimator = ObjectAnimator.ofFloat(localView, "translationY", arrayOfFloat);
      }
      localObjectAnimator.setDuration(300L);
      // Children are visited from last to first, so the last child starts at once and each earlier
      // one 20 ms later; with five children, child 0 waits 80 ms.
      localObjectAnimator.setStartDelay((childCount - i - 1) * 20);
      localObjectAnimator.setInterpolator(new OvershootInterpolator());
      localList.add(localObjectAnimator);
    }
    this.slideAnimatorSet = new AnimatorSet();
    this.slideAnimatorSet.playTogether(localList);
    this.slideAnimatorSet.removeAllListeners();
    this.slideAnimatorSet.addListener(new AnimatorListenerAdapter() {
      // Hides the whole view only after a collapse, once all children have slid out.
      public void onAnimationEnd(Animator paramAnonymousAnimator) {
        if (!expand)
          WaterMarkListViewNineOld.this.setVisibility(8);
      }
    });
    this.slideAnimatorSet.start();
  }

  /**
   * The scale stays at 0 during the animator and returns to 1 in its end callback, so the selected
   * child gets no extra offset until then.
   */
  private void animateSelection() {
    setScale(0.0F);
    this.selectionAnimator = ObjectAnimator.ofFloat(this, "selectedValue", new float[]{0, 1});
    this.selectionAnimator.addListener(new Animator.AnimatorListener() {
      public void onAnimationCancel(Animator paramAnonymousAnimator) {
      }

      public void onAnimationEnd(Animator paramAnonymousAnimator) {
        WaterMarkListViewNineOld.this.setScale(1.0F);
        WaterMarkListViewNineOld.this.selectionAnimator = null;
      }

      public void onAnimationRepeat(Animator paramAnonymousAnimator) {
      }

      public void onAnimationStart(Animator paramAnonymousAnimator) {
      }
    });
    this.selectionAnimator.start();
  }

  /**
   * The fade-in requests a layout when it ends. The fade-out's end callback switches to
   * pendingOrientation and sets dataChanged and pendingFadeIn, so the next onLayout rebuilds the
   * children in the new orientation and fades them back in.
   */
  private void playFadeAnimation(boolean paramBoolean) {
    if (paramBoolean) {
      this.fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{0.0F, 1.0F});
      this.fadeInAnimator.addListener(new AnimatorListenerAdapter() {
        public void onAnimationEnd(Animator paramAnonymousAnimator) {
          WaterMarkListViewNineOld.this.requestLayout();
          WaterMarkListViewNineOld.this.fadeInAnimator = null;
        }
      });
      this.fadeInAnimator.start();
    } else {
      this.fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0F, 0.0F});
      this.fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
        public void onAnimationEnd(Animator paramAnonymousAnimator) {
          WaterMarkListViewNineOld.this.orientation = WaterMarkListViewNineOld.this.pendingOrientation;
          WaterMarkListViewNineOld.this.pendingFadeIn = true;
          WaterMarkListViewNineOld.this.dataChanged = true;
          WaterMarkListViewNineOld.this.requestLayout();
          WaterMarkListViewNineOld.this.fadeOutAnimator = null;
        }
      });
      this.fadeOutAnimator.start();
    }
  }

  /**
   * Accepts only an index of an existing child; anything else, including -1, clears the selection.
   */
  private void applySelection(int paramInt) {
    if ((paramInt >= 0) && (paramInt < getChildCount())) {
      this.selectedIndex = paramInt;
      getChildAt(this.selectedIndex).setSelected(true);
    } else {
      this.selectedIndex = -1;
    }
  }

  /**
   * Called 300 ms after a confirmed tap on a child; the position is the child index, which equals
   * the adapter position, and the id comes from the adapter.
   */
  public static abstract interface OnItemClickListener
  {
    public abstract void onItemClick(WaterMarkListViewNineOld paramWaterMarkListViewNineOld, View paramView, int paramInt, long paramLong);
  }

  /**
   * Called 300 ms after a long press on a child, with the same position and id values as the click
   * listener.
   */
  public static abstract interface OnItemLongClickListener
  {
    public abstract boolean onItemLongClick(WaterMarkListViewNineOld paramWaterMarkListViewNineOld, View paramView, int paramInt, long paramLong);
  }

  /**
   * onItemSingleTap is called after both confirmed taps and long presses, alongside the click or
   * long-click listener.
   */
  public static abstract interface OnItemSingleTapListener
  {
    public abstract void onPanelChanged(WaterMarkListViewNineOld paramWaterMarkListViewNineOld);
    public abstract void onItemSingleTap(WaterMarkListViewNineOld paramWaterMarkListViewNineOld, View paramView, int paramInt, long paramLong);
  }

  /**
   * weight scales the selected offset plus the child's extent in layoutChildren; e.g. weight 0.5
   * halves m, which moves the child's left edge toward the right edge.
   */
  public static class LayoutParams extends ViewGroup.LayoutParams
  {
    float weight = 1.0F;

    public LayoutParams() {
      this(-1, -1);
    }

    public LayoutParams(int paramInt1, int paramInt2) {
      super(paramInt1, paramInt2);
    }

    public LayoutParams(Context paramContext, AttributeSet paramAttributeSet) {
      super(paramContext, paramAttributeSet);
    }

    public LayoutParams(ViewGroup.LayoutParams paramLayoutParams) {
      super(paramLayoutParams);
    }

    float getWeight() {
      return this.weight;
    }

    void setWeight(float paramFloat) {
      this.weight = paramFloat;
    }
  }
}
