/*
 * Shows adapter items as one horizontal row of equal-width cells that scrolls sideways. A GridView
 * with one column per item sits in a LinearLayout inside this HorizontalScrollView. Cell width is
 * fixed at construction so that columnCount cells plus their gaps fill the screen width, and
 * setAdapter sizes the grid to fit every item.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.tencent.mojime.res.Styleable;

public class SmoothHorizontalScrollListView extends HorizontalScrollView {

    private int columnCount;

    private int screenWidth;

    private int itemWidth;

    private int itemSpacing;

    private Context context;

    private GridView gridView;

    private LinearLayout container;

    private int itemCount;


    public SmoothHorizontalScrollListView(Context context){

        this(context, null);
    }

    public SmoothHorizontalScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothHorizontalScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Index 0 is the gap between cells in pixels; index 1 is the number of cells visible
        // across the screen.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.SmoothHorizontalScrollListView, defStyle, 0);

        itemSpacing = ta.getDimensionPixelSize(0, 0);

        columnCount = ta.getInt(1,0);

        ta.recycle();

        DisplayMetrics  dm = new DisplayMetrics();

        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Example: a 1080 px screen, 4 columns and spacing 12 give (1080 - 36) / 4 = 261.
        itemWidth  = Math.round( (screenWidth - Math.round( (columnCount - 1) * itemSpacing * 1f ) ) * 1f/columnCount);

        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        gridView = new GridView(this.context);
        gridView.setHorizontalSpacing(itemSpacing);
        container.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        addView(container);
    }

    public void setAdapter(ListAdapter adapter){
        gridView.setAdapter(adapter);
        // The count is read once here, so later changes to the adapter don't resize the grid.
        itemCount = adapter.getCount();
        // Grid width is n cells plus n - 1 gaps. Example: 5 items of 261 with spacing 12 give 5 *
        // 273 - 12 = 1353.
        int gridWidth =  (itemCount ) * (itemWidth + itemSpacing) -itemSpacing;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        // One column per item keeps every item on a single row.
        gridView.setNumColumns(itemCount);
        requestLayout();
    }

    public ListAdapter getAdapter(){
        return gridView.getAdapter();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    /**
     * The index is into the grid's current child views, not an adapter position.
     */
    public View getGridItemView(int i){
        return gridView.getChildAt(i);
    }
}
