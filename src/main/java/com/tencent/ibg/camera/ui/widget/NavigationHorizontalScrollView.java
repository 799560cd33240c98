/*
 * Shows a scrollable horizontal strip of views built from a BaseAdapter and tracks which one is
 * selected. Every adapter change rebuilds the strip and caches each view by position. A tap or
 * selectItem clears the previous selection, marks the new view, scrolls it to the middle of the
 * visible area and tells the listener. A selection asked for before layout is held in pendingIndex
 * and applied at the next onLayout, once item sizes are known.
 */
package com.tencent.ibg.camera.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class NavigationHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {


    private BaseAdapter adapter;
    /**
     * Maps adapter positions to views. Each view is passed back to getView as the reuse candidate
     * on rebuild, and indexOfValue uses the map to turn a clicked view back into its position.
     */
    private SparseArray<View> itemViews;
    private int selectedIndex = 0;
    /**
     * -1 means no selection is waiting. Any other value is applied at the next layout, and only if
     * it names a built item.
     */
    private int pendingIndex = -1;
    private ItemSelectionListener selectionListener;

    public NavigationHorizontalScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initItemViews();
    }

    public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItemViews();
    }

    public NavigationHorizontalScrollView(Context context) {
        super(context);
        initItemViews();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private void initItemViews() {
        itemViews = new SparseArray<View>();
    }

    @SuppressLint("NewApi")
    private void buildItems() {
        Log.d("DemotionFragmentActivity","buildItemView");

        if (adapter != null) {
            if (getChildCount() > 0) {
                LinearLayout layout = (LinearLayout) getChildAt(0);
                if (layout != null) {
                    layout.removeAllViews();
                }
                removeAllViews();
            }
            LinearLayout view = new LinearLayout(getContext());
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, itemViews.get(i), null);
                if(item != null && item.getBackground() != null){
                	// setBackground exists only from API 16, so older devices clear the background
                	// with setBackgroundDrawable.
                	if (Build.VERSION.SDK_INT >= 16) {
                		item.setBackground(null);
                	}else{
                		item.setBackgroundDrawable(null);
                	}
                }
                // The adapter must return a non-null view for every position, because the listener
                // is set here without a check.
                item.setOnClickListener(this);
                itemViews.put(i, item);
                view.addView(item);
            }
            addView(view);
        }

    }

    /**
     * With the new empty cache, getItemView returns null for every index until the adapter reports
     * a change. selectedIndex is kept.
     */
    public void reset() {
        removeAllViews();
        initItemViews();
    }

    public void setPendingIndex(int index) {
        this.pendingIndex = index;
    }

    public void setAdapter(BaseAdapter adapter) {

        // A null adapter is ignored. The observer rebuilds the strip on each change, and the
        // immediate notify builds it for the current data.
        if (adapter != null) {
            this.adapter = adapter;
            this.adapter.registerDataSetObserver(new DataSetObserver() {
                
                @Override
                public void onChanged() {
                    buildItems();
                    super.onChanged();
                }
            });
            this.adapter.notifyDataSetChanged();
        }
    }

    public BaseAdapter getAdapter()
    {
        return this.adapter;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Applied only after layout so that scrollToCenter reads real item offsets and widths. The
        // index is cleared first so the selection is applied once.
        if (pendingIndex >= 0 && pendingIndex < itemViews.size()) {
            int pos = pendingIndex;
            pendingIndex = -1;
            selectItem(pos);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        if (selectionListener != null) {
            // Nothing happens without a listener or when the selected item is tapped again.
            int index = itemViews.indexOfValue(v);
            if (selectedIndex != index) {
                // This must run before selectedIndex changes, because scrollToCenter reads the old
                // index.
                animateSelection(index);
                View lastView = getItemView(selectedIndex);
                if (Build.VERSION.SDK_INT >= 16) {
                	lastView.setBackground(null);
                }else{
                	lastView.setBackgroundDrawable(null);
                }
                lastView.setSelected(false);
                v.setSelected(true);
                selectedIndex = index;
                selectionListener.onItemSelected(selectedIndex);
            }
        }
    }

    @SuppressLint("NewApi")
    public void selectItem(int position) {

        View view = getItemView(position);
        if (view != null) {
            View lastView = getItemView(selectedIndex);
            if (lastView != null) {
            	if (Build.VERSION.SDK_INT >= 16) {
                    lastView.setBackground(null);
            	}else{
                    lastView.setBackgroundDrawable(null);
                }
                lastView.setSelected(false);
            }
            view.setSelected(true);
            animateSelection(position);
            selectedIndex = position;
            selectionListener.onItemSelected(selectedIndex);
        }
    }

    private void animateSelection(final int pos) {
        scrollToCenter(selectedIndex, pos);

        invalidate();
    }

    private void scrollToCenter(final int oldPos, final int newPos) {
        // If the old index has no view, the selection falls back to 0. If there is no view at 0
        // either, the strip is empty and nothing scrolls.
        if (getItemView(oldPos) == null) {
            selectedIndex = 0;
            if (getItemView(0) == null) {
                return;
            }
        }
        final View item = getItemView(newPos);
        if (item != null) {
            final float itemWidth = item.getWidth();
            final float left = item.getLeft();
            final int offset = computeHorizontalScrollOffset();
            // Example: visible width 1000, item width 200, item left 1500, scroll offset 400. Then
            // half = (1000 - 200) / 2 = 400 and delta = 1500 - 400 - 400 = 700, which leaves 400
            // px on each side of the item.
            final float half_this_width = (computeHorizontalScrollExtent() - itemWidth) / 2;
            final int delta = (int) (left - half_this_width) - offset;
            smoothScrollBy(delta, 0);
        }
    }


    public  View getItemView(int index) {
        // buildItems fills every position from 0 to count - 1, so the size check matches the valid
        // positions.
        if (index >= 0 && index < itemViews.size()) {
            return itemViews.get(index);
        }
        return null;
    }

    public static interface ItemSelectionListener {
        void onItemSelected(final int index);
    }

    public void setSelectionListener(ItemSelectionListener listener) {
        this.selectionListener = listener;
    }

}
