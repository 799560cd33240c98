package com.tencent.ibg.camera.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.ibg.camera.model.FilterItem;
import com.tencent.mojime.R;

import java.util.List;

/**
 * Exposes a FilterItem list for an adapter view, treating a null list as empty for counting and
 * lookups. The constructor computes imageSize by rounding a dimension resource to the nearest
 * pixel. getView returns convertView unchanged.
 */
public class FilterAdapter extends BaseAdapter {

	private List<FilterItem> filters;
	private Context context;
	private int imageSize;

	public FilterAdapter(Context context, List<FilterItem> list) {
		this.context = context;
		this.filters = list;
        float dimension = this.context.getResources().getDimension(R.dimen.imagefilter_fontsize);
        // Adding 0.5 before the cast rounds: 23.6 becomes 24 and 23.4 becomes 23.
        this.imageSize = (int) (dimension + 0.5f);
	}

    /**
     * Does not call notifyDataSetChanged itself.
     */
    public void setFilters(List<FilterItem> filters) {
        this.filters = filters;
    }

	@Override
	public int getCount() {
		return filters == null ? 0 : filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters == null ? null : filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	private static class ViewHolder{
		public ImageView icon;
	}
}
