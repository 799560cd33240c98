/*
 * Lays out DownloadInfo thumbnails as a vertical stack of horizontal rows, with four equally sized
 * square SingleItemViews per row. setItems stores the list and rebuilds every row from scratch.
 * createRow takes its items from the position held by rowIndex and then advances it, and release
 * clears the rows and resets that cursor. Thumbnail taps come back through onItemClick and reach
 * the batch activity.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.camera.ActivityBase;
import com.tencent.ibg.camera.common.Releasable;
import com.tencent.ibg.camera.model.DownloadInfo;
import com.tencent.ibg.camera.ui.activity.BatchItemActivity;
import com.tencent.ibg.utils.utils.DensityUtil;

import java.util.List;

public class ItemsContainerView extends LinearLayout implements Releasable {
    public static final int
            ITEMS_PER_ROW = 4,
            PADDING_LARGE = 20,
            MARGIN_SMALL = 10,
            PADDING_MEDIUM = 15 ;
    /**
     * Static, so it is computed at the first construction and reused by every later instance; 0
     * means not computed yet.
     */
    private static int itemPicWidth = 0;
    
    private DecoItemCollectionView parentView;
    private List<DownloadInfo> items = null;
    /**
     * Next row to build. That row's first item is at rowIndex * ITEMS_PER_ROW.
     */
    private int rowIndex = 0;
    
    private BatchItemActivity batchActivity = null;
    
    public ItemsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // For example, with a 1080 px screen, where dpToPx(40) = 120 and dpToPx(30) = 90, each
        // side is (1080 - 120 - 90) / 4 = 217 px.
        if(itemPicWidth == 0){
            // screen width minus the outer paddings, shared by the items of one row
            itemPicWidth=(ActivityBase.screenWidth-DensityUtil.dpToPx(PADDING_LARGE*2)-DensityUtil.dpToPx(PADDING_MEDIUM*2))/ITEMS_PER_ROW;
        }
        Log.d("ItemsContainerView", "ITEM_PIC_WIDTH="+itemPicWidth);
    }

    public ItemsContainerView setParentView(DecoItemCollectionView v){
        parentView = v;
        return this;
    }
    
    public ItemsContainerView setExpanded(boolean expand){
        return this;
    }
    
    /**
     * Reached from a SingleItemView tap, which happens only after its image has loaded. The item
     * goes to the activity's applyStamp when an activity is set.
     */
    public void onItemClick(DownloadInfo item){
        if(this.batchActivity != null){
            this.batchActivity.applyStamp(item);
        }else if(parentView != null){
        }
    }
    
    public ItemsContainerView setBatchActivity(BatchItemActivity activity){
        batchActivity = activity;
        return this;
    }
    
    
    /**
     * The list is kept by reference, not copied.
     */
    public ItemsContainerView setItems(List<DownloadInfo> lists) {
        if(lists == null || lists.size() == 0){
            return this;
        }
        
        items = lists;
        rebuildRows();
        return this;
    }

    private void rebuildRows() {
        // Clearing first resets rowIndex to 0, so the createRow calls below start again at the
        // first item.
        release();
        if (items == null || items.size() == 0) {
            return;
        }
        int itemsCnt = items.size();
        if (itemsCnt <= ITEMS_PER_ROW) {
            addRow();
            return;
        }
        // Ceiling division: 9 items give 9/4 + 1 = 3 rows, while 8 give exactly 2.
        int rowCnt = itemsCnt % ITEMS_PER_ROW == 0 ? itemsCnt
                / ITEMS_PER_ROW : itemsCnt
                / ITEMS_PER_ROW + 1;
        for (int i = 0; i < rowCnt; i++) {
            addRow();
        }
    }
    
    private void addRow(){
        ViewGroup row = createRow();
        if(row != null){
            // The cast holds because createRow gives the row LinearLayout params; a null row,
            // meaning no items are left, adds nothing.
            LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) row.getLayoutParams();
            parms.bottomMargin = DensityUtil.dpToPx(MARGIN_SMALL);
            addView(row);
        }
    }
    
    private ViewGroup createRow() {
        if (items == null) {
            return null;
        }

        final int startIndex = rowIndex * ITEMS_PER_ROW;
        // Items left from this row's start. For example, 10 items at rowIndex 2 give 10 - 8 = 2,
        // so the last row holds two views.
        int rowItemCnt = items.size() - startIndex;
        if(rowItemCnt <= 0){
            return null;
        }
        rowItemCnt = Math.min(rowItemCnt, ITEMS_PER_ROW);

        LinearLayout row = new LinearLayout(this.getContext(), null);
        row.setGravity(Gravity.NO_GRAVITY);
        row.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        for (int i = startIndex; i < rowItemCnt + startIndex; i++) {
            DownloadInfo item = items.get(i);
            // Items without an md5 are skipped and leave no gap, so a row can hold fewer than four
            // views.
            if(item == null || TextUtils.isEmpty(item.md5)){
                continue;
            }
            
            SingleItemView itemView = new SingleItemView(getContext(), null)
            .setContainer(this)
            .setSize(itemPicWidth, itemPicWidth)
            .bindItem(item);
            
            Log.d("ItemsContainerView", "CREATE view...path="+item.md5);

            LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) itemView
            .getLayoutParams();
            // The left gap follows the list index, not the view's place in the row. Rows start at
            // multiples of four, so a row's first index gets no gap even when an item is skipped.
            if (i % ITEMS_PER_ROW != 0) {
                parms.leftMargin = DensityUtil.dpToPx(MARGIN_SMALL);
            }
            row.addView(itemView);
        }

        // Advanced even when every item in the row was skipped, so such a row is returned empty.
        rowIndex++;
        return row;

    }

    @Override
    public void release() {
        Log.d("ItemsContainerView", "doRealse...");
        for(int i = 0; i < this.getChildCount(); i++){
            View view = getChildAt(i);
            if (view != null && view instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) view;
                for(int j = 0; j < row.getChildCount(); j++){
                    View item = row.getChildAt(j);
                    if (item != null && item instanceof SingleItemView) {
                        ((SingleItemView) item).release();
                    }
                }
            }
        }
        removeAllViews();
        rowIndex = 0;
    }

    public void setCheckable(boolean checkable) {
        if(parentView != null){
        }
    }
    

}
