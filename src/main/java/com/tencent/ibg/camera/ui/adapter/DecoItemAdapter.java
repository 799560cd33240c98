/*
 * Backs one page's ListView with DecoItem entries, showing each one in a DecoItemCollectionView
 * that is given the owning activity. A null list counts as empty, and setItems swaps the list and
 * refreshes the view.
 */
package com.tencent.ibg.camera.ui.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.ibg.camera.model.DecoItem;
import com.tencent.ibg.camera.ui.activity.BatchItemActivity;
import com.tencent.ibg.camera.ui.widget.DecoItemCollectionView;

import java.util.List;

public class DecoItemAdapter extends BaseAdapter {

    private List<DecoItem> items;
    private BatchItemActivity activity;

    public DecoItemAdapter(List<DecoItem> list, BatchItemActivity activity){
        this.items = list;
        this.activity = activity;
    }

    /**
     * Used by DecoItemPagerAdapter to reuse an existing adapter when a page's list is replaced.
     */
    public void setItems(List<DecoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.d("DecoItemListAdapter", "getCount =" + (items == null ? 0 : items.size()));
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("DecoItemListAdapter", "getView pos=" + position);
        DecoItemCollectionView itemView = null;

        if (convertView == null) {
            itemView = new DecoItemCollectionView(parent.getContext(), null);
        }else{
            itemView = (DecoItemCollectionView)convertView;
        }
        itemView.setBatchActivity(activity).bindCollection(items.get(position));

        return itemView;
    }
}
