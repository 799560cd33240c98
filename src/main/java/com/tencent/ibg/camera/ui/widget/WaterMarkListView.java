/*
 * Shows one child view per adapter item, stacked top to bottom in vertical mode or right to left
 * in horizontal mode, lets the user scroll them by touch, and slides them in or out. setAdapter
 * and the data observer only set dataChanged. The next onLayout rebuilds the children, passes the
 * orientation to any Rotatable child, and sums their sizes into maxScrollOffset. Gesture callbacks
 * move scrollOffset or start the scroller; each onLayout copies the scroller's position into
 * scrollOffset, places the children, and posts another layout while the scroller runs. Taps and
 * long presses select a child, collapse the list and post listener callbacks 300 ms later; expand
 * and collapse animate child translations, and a finished collapse makes the view GONE.
 */
package com.tencent.ibg.camera.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import com.tencent.ibg.utils.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkListView extends ViewGroup {

    /**
     * These values are also passed as degrees to Rotatable children by applyOrientationToChildren.
     */
    public static final int ORIENTATION_VERTICAL = 0;      // 水印列表是竖向的
    public static final int ORIENTATION_HORIZONTAL = 90;   // 水印列表是水平方向的

    /**
     * Child index always equals adapter position, because children are rebuilt from position 0 in
     * order.
     */
    protected WaterMarkListAdapter adapter;
    /**
     * Set by setAdapter and the data observer; cleared by onLayout after it rebuilds and
     * remeasures the children.
     */
    protected boolean dataChanged;
    protected ScrollerCompat scroller;
    ObjectAnimator showAnimator;
    ObjectAnimator hideAnimator;

    public static final int SCROLL_MARGIN = 70;

    private static final int CALLBACK_DELAY_MS = 300; // delay before item callbacks run

    private GestureDetector gestureDetector;

    /**
     * Drags may push this below 0 or above maxScrollOffset; updateScroll eases it back once no
     * finger is down.
     */
    private int scrollOffset;   // y offset for vertical, or x offset for horizontal.  Updated by gestures
    private int maxScrollOffset;    // max y or max x offest.  computed in measureContent()

    private int orientation = ORIENTATION_VERTICAL;
    /**
     * When orientation differs from this, expand and collapse call onOrientationChanged instead of
     * animating.
     */
    private int homeOrientation = ORIENTATION_VERTICAL;
    private int initialOrientation = ORIENTATION_VERTICAL;

    /**
     * Child index shown as pressed, or -1 when none is.
     */
    private int pressedIndex = -1;
    /**
     * Shifts where the first item starts: it is added to the top in vertical mode, and in
     * horizontal mode it is subtracted from the right edge and added to the scroll range.
     */
    private int anchorOffset;
    /**
     * Set by expand when there are no children yet; onLayout runs the show animation once children
     * exist, then clears it.
     */
    private boolean pendingShow = false;
    /**
     * Posted by onLayout while the scroller is still moving. Each run triggers another layout,
     * which reads the next scroller position, so a fling advances frame by frame.
     */
    private Runnable relayoutRunnable = new Runnable() {
        @Override
        public void run()
        {
            requestLayout();
        }
    };
    /**
     * Cleared by the first onLayout that rebuilds the children after it is set.
     */
    protected boolean pendingAnimateIn = false;

    /**
     * Multiplies the 36 dp offset of the selected child; startSelectedValueAnimation drops it to 0
     * and restores 1 when its animator ends.
     */
    private float itemScale = 1f;

    private int selectedIndex = -1;
    /**
     * Kept so that a collapse animation can also offset the child that was selected before the
     * latest change.
     */
    private int previousSelectedIndex = -1;
    ObjectAnimator selectedValueAnimator;

    /**
     * Gap in pixels after each child, used both in layout and in the content length.
     */
    private int spacing;

    /**
     * True between ACTION_DOWN and ACTION_UP; while it is set, updateScroll does not pull an
     * out-of-range offset back.
     */
    private boolean touchDown = false;

    OnItemSelectedListener itemSelectedListener;
    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;

    public int getAnchorOffset() {
        return anchorOffset;
    }

    public void setAnchorOffset(int offset) {
        this.anchorOffset = offset;
    }

    /**
     * Called from every constructor and from each rebuild, so new data discards the scroll
     * position and stops any running fling.
     */
    private void initScroller() {
        scrollOffset = 0;
        maxScrollOffset = 0;

        scroller = ScrollerCompat.create(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public WaterMarkListView(Context context) {
        super(context);
        initScroller();
    }

    public WaterMarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public WaterMarkListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller();
        spacing = 0;
    }

    /**
     * Both callbacks only flag the change and request layout; the children are rebuilt later,
     * inside onLayout.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            dataChanged = true;
            WaterMarkListView.this.invalidate();
            WaterMarkListView.this.requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            WaterMarkListView.this.invalidate();
            WaterMarkListView.this.requestLayout();
        }
    };

    /**
     * Passes null as the convert view, so every rebuild creates fresh views; they are appended in
     * position order.
     */
    private void addAllViews() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View v_i = adapter.getView(i, null, this);
                addChildView(v_i, -1);
            }
        }
    }

    private void addChildView(View view, int index) {
        // The true flag adds the child without requesting another layout, which matters because
        // this runs inside onLayout. Each child gets this class's LayoutParams: match parent in
        // both directions, weight 1.
        addViewInLayout(view, index, new LayoutParams(), true);
    }

    /**
     * Records whether a finger is down. On release, an out-of-range offset with an idle scroller
     * gets a layout so updateScroll can start the snap back. Children see the event first, then
     * the gesture detector sees it too, and the event counts as handled if either used it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDown =  true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchDown = false;
            if ((scrollOffset < 0 || scrollOffset > maxScrollOffset) && scroller.isFinished()) {
                requestLayout();
            }
        }

        boolean parentDispatchResult = super.dispatchTouchEvent(event);
        boolean gestureResult = gestureDetector.onTouchEvent(event);
        boolean result = gestureResult || parentDispatchResult;
        return result;
    }

    public interface OnItemClickListener {
        public void onItemClick(WaterMarkListView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        public boolean onItemLongClick(WaterMarkListView parent, View view, int position, long id);
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(WaterMarkListView parent, View view, int position, long id);

        public void onNothingSelected(WaterMarkListView parent);
    }

    public WaterMarkListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only a selected child gets extra length; all others get 0.
     */
    private int getSelectionOffset(View view, int orientation) {
        if (view.isSelected()) {
            return getItemOffset(view, orientation);
        } else {
            return 0;
        }
    }

    /**
     * Both orientations give 36 dp times itemScale, truncated to an int.
     */
    private int getItemOffset(View view, int orientation) {
        if (orientation == ORIENTATION_HORIZONTAL) {
            return (int) (DensityUtil.dpToPx(36) * getItemScale());
        } else {
            return (int) (DensityUtil.dpToPx(36) * getItemScale());
        }
    }

    public float getItemScale() {
        return itemScale;
    }

    /**
     * Every hit test below takes the first child, in index order, that contains the touch.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Compares raw screen coordinates with the child's on-screen rectangle, so the result does
        // not depend on where this list sits in its window.
        private boolean isTouchInside(MotionEvent event, View view) {
            Rect hitArea = new Rect();
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            hitArea.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());

            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            return hitArea.contains(x, y);
        }

        // Stops any fling so the finger catches the list, and marks the child under the finger as
        // pressed. Returning true lets the detector go on to report scrolls, flings and taps.
        @Override
        public boolean onDown(MotionEvent event) {
            setPressedIndex(-1);

            scroller.abortAnimation();

            for (int i = 0, n = getChildCount(); i < n; i++) {
                View child = getChildAt(i);
                if (isTouchInside(event, child)) {
                    setPressedIndex(i);
                    break;
                }
            }
            return true;
        }

        // A fast fling across the list (over 2000 px/s rightward when vertical, downward when
        // horizontal) collapses it instead of scrolling. Otherwise the scroller flings along the
        // list's axis between 0 and maxScrollOffset, with 200 px of overscroll. The vertical
        // velocity is negated because scrollOffset grows as content moves up.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            setPressedIndex(-1);
            if (orientation == ORIENTATION_VERTICAL) {
                if (velocityX > 2000) {
                    scroller.abortAnimation();
                    collapse();
                } else {
                    scroller.fling(0, scrollOffset, 0, (int) -velocityY, 0, 0, 0, maxScrollOffset, 0, 200);
                }
            } else if (orientation == ORIENTATION_HORIZONTAL) {
                if (velocityY > 2000) {
                    scroller.abortAnimation();
                    collapse();
                } else {
                    scroller.fling(scrollOffset, 0, (int) velocityX, 0, 0, maxScrollOffset, 0, 0, 200, 0);
                }
            }
            // Starts the onLayout loop that reads the scroller each frame.
            requestLayout();
            return true;
        }

        // Selects and collapses at once. The listeners are posted 300 ms later, the same length as
        // the child animations, and are checked again when the runnable runs, so clearing a
        // listener in that window suppresses the call.
        @Override
        public void onLongPress(MotionEvent e) {
            setPressedIndex(-1);
            for (int i = 0, n = getChildCount(); i < n; i++) {
                final View child = getChildAt(i);
                if (isTouchInside(e, child)) {
                    final int index = i;

                    selectIndex(index);
                    collapse();

                    if (itemLongClickListener != null) {
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (itemLongClickListener != null) {
                                    itemLongClickListener.onItemLongClick(WaterMarkListView.this, child, index, adapter.getItemId(index));
                                }
                            }
                        }, CALLBACK_DELAY_MS);
                    }

                    if (itemSelectedListener != null) {
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (itemSelectedListener != null) {
                                    itemSelectedListener.onItemSelected(WaterMarkListView.this, child, index, adapter
                                            .getItemId(index));
                                }
                            }
                        }, CALLBACK_DELAY_MS);
                    }
                    break;
                }
            }
        }

        // distanceX and distanceY are the previous position minus the current one, so moving a
        // finger up raises scrollOffset and lifts the children. Horizontal mode flips the sign
        // because children are placed leftwards from width + scrollOffset: dragging right raises
        // the offset and moves them right. There is no clamping here; updateScroll handles
        // out-of-range offsets.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            setPressedIndex(-1);
            if (orientation == ORIENTATION_VERTICAL) {
                scrollOffset += (int) distanceY;
            } else if (orientation == ORIENTATION_HORIZONTAL) {
                scrollOffset -= (int) distanceX;
            }

            requestLayout();
            return true;
        }

        // A tap on a child behaves like a long press but posts the click listener instead; a tap
        // outside every child only collapses.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            setPressedIndex(-1);

            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (isTouchInside(event, child)) {
                    final int index = i;

                    selectIndex(index);
                    collapse();

                    if (itemClickListener != null) {
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(WaterMarkListView.this, child, index, adapter.getItemId(index));
                                }
                            }
                        }, CALLBACK_DELAY_MS);
                    }

                    if (itemSelectedListener != null) {
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (itemSelectedListener != null) {
                                    itemSelectedListener.onItemSelected(WaterMarkListView.this, child, index, adapter
                                            .getItemId(index));
                                }
                            }
                        }, CALLBACK_DELAY_MS);
                    }

                    return true;
                }
            }

            // Reached only when no child contains the tap.
            collapse();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };

    /**
     * Vertical mode stacks children downward from paddingTop + anchorOffset - scrollOffset. Each
     * child's left edge is width - (measured width + selection offset) * weight + E, where E is 70
     * dp in pixels. For width 300, an unselected 200 px child with weight 1 starts at 100 + E; a
     * selected one starts 36 dp further left, so it sticks out further. Horizontal mode mirrors
     * this: children run leftwards from the right edge, each with its top at height - (measured
     * height + selection offset) * weight + E.
     */
    private void layoutChildren() {
        if (orientation == ORIENTATION_VERTICAL) {
            int topY = 0 - scrollOffset + anchorOffset + getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int selectionOffset = getSelectionOffset(child, orientation);

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                int childWidth = child.getMeasuredWidth() + selectionOffset;
                int childWidthAfterWeightApplied = (int) (childWidth * lp.getWeight());

                int topX = getWidth() - childWidthAfterWeightApplied + DensityUtil.dpToPx(70);

                // In the example above, the right edge is max(300, 300 + E) + E = 300 + 2E.
                child.layout(topX, topY, Math.max(getWidth(), child.getMeasuredWidth() + topX + selectionOffset) + DensityUtil.dpToPx(70), topY
                        + child.getMeasuredHeight());
                // Advances by height plus spacing only; the selection offset changes the
                // horizontal position, not the stacking.
                topY += child.getMeasuredHeight() + spacing;
            }
        } else if (orientation == ORIENTATION_HORIZONTAL) {
            // anchorOffset moves the first child left from the right edge, and scrolling moves the
            // whole run rightward.
            int leftX = getWidth() + scrollOffset - anchorOffset;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int selectionOffset = getSelectionOffset(child, orientation);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                int childWidth = child.getMeasuredHeight() + selectionOffset;
                int childWidthAfterWeightApplied = (int) (childWidth * lp.getWeight());

                int riX = leftX - child.getMeasuredWidth();
                int riY = getHeight() - childWidthAfterWeightApplied + DensityUtil.dpToPx(70);
                child.layout(riX, riY, leftX, Math.max(getHeight(), child.getMeasuredHeight() + riY + selectionOffset) + DensityUtil.dpToPx(70));
                leftX -= child.getMeasuredWidth() + spacing;
            }
        }
    }

    /**
     * Must run during layout, since each child is measured with at most the list's current width
     * and height. Lengths add up from paddingTop and include the spacing after the last child:
     * three children 50 px tall with spacing 10, padding 0 and height 120 give 180 - 120 = 60.
     */
    private void measureContent() {
        maxScrollOffset = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            child.measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

            if (orientation == ORIENTATION_VERTICAL) {
                int headFootExtra = maxScrollOffset;
                maxScrollOffset = headFootExtra + child.getMeasuredHeight() + spacing;
            } else if (orientation == ORIENTATION_HORIZONTAL) {
                int headFootExtra = maxScrollOffset;
                maxScrollOffset = headFootExtra + child.getMeasuredWidth() + spacing;
            }
        }

        if (orientation == ORIENTATION_VERTICAL) {
            // scroll range is the content length minus the visible height, never below 0
            maxScrollOffset -= getHeight();
            if (maxScrollOffset < 0) {
                maxScrollOffset = 0;
            }
        } else if (orientation == ORIENTATION_HORIZONTAL) {
            // same as above, but the horizontal range also includes the anchorOffset
            maxScrollOffset += anchorOffset;
            maxScrollOffset -= getWidth();
            if (maxScrollOffset < 0) {
                maxScrollOffset = 0;
            }
        }
    }

    /**
     * Order matters. Children are rebuilt and measured before the scroll range is used,
     * updateScroll reads the scroller before layoutChildren places the children at the new offset,
     * and a relayout is posted while the scroller still moves. Without an adapter, nothing is laid
     * out.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            rebuildChildren();
            applyOrientationToChildren();
            measureContent();

            dataChanged = false;

            if (pendingAnimateIn) {
                pendingAnimateIn = false;
                if (hideAnimator == null || !hideAnimator.isStarted()) {
                    onAnimationSettled(true);
                }
            }
        }

        // Deferred expand: the children now exist, so the show animation has something to move.
        if (pendingShow) {
            animateChildren(true);
            pendingShow = false;
        }

        updateScroll();

        layoutChildren();
        if (!scroller.isFinished()) {
            post(relayoutRunnable);
        }
    }

    /**
     * Ignored while showAnimator or hideAnimator has started. When orientation is away from
     * homeOrientation, the change back is handed to onOrientationChanged instead of sliding the
     * children out.
     */
    public void collapse() {
        if ((showAnimator == null || !showAnimator.isStarted()) &&
            (hideAnimator == null || !hideAnimator.isStarted())) {
            if (orientation != homeOrientation) {
                onOrientationChanged(homeOrientation);
            } else {
                animateChildren(false);
            }
        }
    }

    /**
     * The base version does nothing, so without an override, expand and collapse take no action
     * whenever orientation differs from homeOrientation.
     */
    public void onOrientationChanged(int orientation) {
        // implemented by subclasses
    }

    /**
     * Visibility is set before animating. With no children yet, the slide-in waits for the next
     * layout through pendingShow; otherwise it starts at once.
     */
    public void expand() {
        if ((showAnimator == null || !showAnimator.isStarted()) && 
            (hideAnimator == null || !hideAnimator.isStarted())) {
            if (orientation != homeOrientation) {
                onOrientationChanged(homeOrientation);
            } else {
                setVisibility(View.VISIBLE);
                if (getChildCount() == 0) {
                    pendingShow = true;
                    requestLayout();
                } else {
                    animateChildren(true);
                }
            }
        }
    }

    /**
     * Sets itemScale to 0, restores it to 1 when the animator ends, and then clears the field.
     */
    private void startSelectedValueAnimation() {
        setItemScale(0f);
        selectedValueAnimator = ObjectAnimator.ofFloat(this, "selectedValue", new float[] {
            0f, 1f
        });
        selectedValueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setItemScale(1f);
                selectedValueAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        selectedValueAnimator.start();
    }

    /** Set the listener that will be called when an item in the list is clicked. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Set the listener that will be called when an item in the list is long pressed. */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /** Set the listener that will be called when an item is selected. */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * Indices at or above the child count are ignored, and -1 clears the press. The previous child
     * is unpressed before the new one is pressed, so at most one child shows as pressed.
     */
    public void setPressedIndex(int index) {
        if (index >= getChildCount()) {
            return;
        }
        if (pressedIndex != index) {
            if (pressedIndex != -1) {
                getChildAt(pressedIndex).setPressed(false);
            }
            pressedIndex = index;
            if (pressedIndex != -1) {
                getChildAt(pressedIndex).setPressed(true);
            }
        }
    }

    /**
     * Ignores indices outside the adapter's range and repeats of the current selection, so
     * previousSelectedIndex changes only on a real change. If the child does not exist yet, the
     * index is still stored, and applySelectedIndex marks it after the next rebuild. No layout is
     * requested, so the selected child's offset appears at the next layout pass.
     */
    public void selectIndex(int index) {
        if (index < 0 || index >= adapter.getCount() || index == selectedIndex) {
            return;
        }
        if (selectedIndex != -1) {
            View selectedView = getChildAt(selectedIndex);
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
        }

        previousSelectedIndex = selectedIndex;
        selectedIndex = index;
        if (getChildAt(selectedIndex) != null) {
            getChildAt(selectedIndex).setSelected(true);
        }
    }

    public void setItemScale(float itemScale) {
        this.itemScale = itemScale;
    }

    /**
     * Builds one translation animator per child and plays them together, starting from the last
     * child so that it moves first; each earlier child waits 20 ms more, so with four children the
     * first waits 60 ms. Vertical mode slides along x by width - measured width + E (E being 70 dp
     * in pixels), and horizontal mode along y by height - measured height + E: inward when
     * showing, outward when hiding. The selected child travels 36 dp further, and when hiding, the
     * previously selected child is shifted by that amount at both ends.
     */
    private void animateChildren(final boolean show) {
        final int childCount = getChildCount();
        List<Animator> animatorList = new ArrayList<Animator>(childCount);
        float[] fromY = new float[] {
            0, 0
        };

        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            ObjectAnimator animator;
            if (orientation == ORIENTATION_VERTICAL) {
                int itemOffset = getItemOffset(child, orientation);
                int topY = getWidth() - child.getMeasuredWidth() + DensityUtil.dpToPx(70);

                if (show) {
                    fromY[0] = topY;
                    fromY[1] = 0;

                    if (i == selectedIndex) {
                        fromY[0] += itemOffset;
                    }
                } else {
                    fromY[0] = 0;
                    fromY[1] = topY;
                    if (i == selectedIndex) {
                        fromY[1] += itemOffset;
                    } else if (i == previousSelectedIndex) {
                        fromY[0] += itemOffset;
                        fromY[1] += itemOffset;
                    }
                }

                // The start value is applied at once, so each child sits at its start position
                // while it waits out its delay.
                com.nineoldandroids.view.ViewHelper.setTranslationX(child, fromY[0]);

                animator = ObjectAnimator.ofFloat(child, "translationX", fromY);
            } else {
                int itemOffset = getItemOffset(child, orientation);
                int topX = getHeight() - child.getMeasuredHeight() + DensityUtil.dpToPx(70);

                if (show) {
                    fromY[0] = topX;
                    fromY[1] = 0;

                    if (i == selectedIndex) {
                        fromY[0] += itemOffset;
                    }
                } else {
                    fromY[0] = 0;
                    fromY[1] = topX;
                    if (i == selectedIndex) {
                        fromY[1] += itemOffset;
                    } else if (i == previousSelectedIndex) {
                        fromY[0] += itemOffset;
                        fromY[1] += itemOffset;
                    }
                }

                com.nineoldandroids.view.ViewHelper.setTranslationY(child, fromY[0]);

                animator = ObjectAnimator.ofFloat(child, "translationY", fromY);
            }
            animator.setDuration(300);
            animator.setStartDelay((childCount - i - 1) * 20);
            animator.setInterpolator(new OvershootInterpolator());
            animatorList.add(animator);
        }

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.removeAllListeners();
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a hide makes the view GONE at the end; a show leaves the visibility that
                // expand set.
                if (!show) {
                    setVisibility(View.GONE);
                }
            }
        });
        animatorSet.start();
    }

    AnimatorSet animatorSet;

    private void onAnimationSettled(boolean isShowing) {
    }

    /**
     * While the scroller runs, its current position becomes scrollOffset. Once it stops and no
     * finger is down, an offset outside 0 to maxScrollOffset starts a 1 s scroll to the nearest
     * bound. For example, -50 in vertical mode gives startScroll(0, -50, 0, 50, 1000), which ends
     * at 0, and the relayouts that onLayout posts carry it there.
     */
    private void updateScroll() {
        if (scroller.computeScrollOffset()) {
            if (orientation == ORIENTATION_VERTICAL) {
                scrollOffset = scroller.getCurrY();
            } else if (orientation == ORIENTATION_HORIZONTAL) {
                scrollOffset = scroller.getCurrX();
            }
        } else if (!touchDown) {
            // If we are out of bounds then keep dragging towards to boundary
            if (orientation == ORIENTATION_VERTICAL) {
                if (scrollOffset < 0) {
                    scroller.startScroll(0, scrollOffset, 0, -scrollOffset, 1000);
                } else if (scrollOffset > maxScrollOffset) {
                    scroller.startScroll(0, scrollOffset, 0, maxScrollOffset - scrollOffset, 1000);
                }
            } else if (orientation == ORIENTATION_HORIZONTAL) {
                if (scrollOffset < 0) {
                    scroller.startScroll(scrollOffset, 0, -scrollOffset, 0, 1000);
                } else if (scrollOffset > maxScrollOffset) {
                    scroller.startScroll(scrollOffset, 0, maxScrollOffset - scrollOffset, 0, 1000);
                }
            }
        }
    }

    /**
     * weight scales the length that layoutChildren uses to decide how far a child sticks out; the
     * no-argument form fills the parent both ways with weight 1.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        float weight = 1f;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams() {
            this(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        float getWeight() {
            return weight;
        }

        void setWeight(float weight) {
            this.weight = weight;
        }
    }

    /**
     * Marks the stored selection on the rebuilt child, or drops it to -1 if the new list has no
     * child at that index; previousSelectedIndex is left untouched.
     */
    private void applySelectedIndex(int index) {
        if (index >= 0 && index < getChildCount()) {
            selectedIndex = index;
            getChildAt(selectedIndex).setSelected(true);
        } else {
            selectedIndex = -1;
        }
    }

    /**
     * Runs inside onLayout: resets the scroller, drops the old children without a layout request,
     * adds fresh ones, then reapplies the selection.
     */
    private void rebuildChildren() {
        initScroller();

        removeAllViewsInLayout();

        addAllViews();

        applySelectedIndex(selectedIndex);
    }

    /**
     * Not animated; only children that implement Rotatable are told.
     */
    private void applyOrientationToChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof Rotatable) {
                Rotatable r = (Rotatable) v;
                r.setOrientation(orientation, false);
            }
        }
    }

    /**
     * Unregisters from the old adapter so it can no longer trigger rebuilds. The new adapter must
     * be non-null, since the observer is registered on it directly; the children are built at the
     * next layout.
     */
    public void setAdapter(WaterMarkListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataSetObserver);

        dataChanged = true;
        requestLayout();
    }

    /**
     * The new gap is used by the next layoutChildren; maxScrollOffset is recomputed only by
     * measureContent, which runs after a data change.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
        invalidate();
    }
}
