/*
 * Lists the filters as text items through an inner adapter that reads FilterManager's sorted list
 * on every call, so counts and names follow that list. Taps reach the ItemSelectListener as the
 * tapped item view. Selection and rotation walk the items until none is returned.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.ibg.camera.ui.widget.NavigationHorizontalScrollView;
import com.valtetor.filter.BaseFilter;
import com.valtetor.filter.FilterManager;

import java.util.List;

/**
 * The filter strip: one item per filter in FilterManager's sorted order, each tagged with its
 * Integer index.
 */
public class WaterMarkScrollerView extends NavigationHorizontalScrollView {
	/**
	 * A category item was tapped: the view itself, or its index as text.
	 */
	public interface ItemSelectListener {
		void OnClick(View v);

		void OnClick(String index);
	}

	public WaterMarkScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(final ItemSelectListener listener) {
		setSelectionListener(new ItemSelectionListener() {
			@Override
			public void onItemSelected(int index) {
				// Only the View form of OnClick is called here; that view's tag holds its Integer
				// index.
				listener.OnClick(getItemView(index));
			}
		});
	}

	/**
	 * Marks the item at index as chosen; the listener is not told.
	 */
	public void setFocusId(int index) {
		// Walks from 0 until getItemView gives null, so only existing items are touched; an index
		// past the end leaves every item unselected.
		for (int i = 0; getItemView(i) != null; i++) {
			getItemView(i).setSelected(i == index);
		}
	}

	/**
	 * Builds the items again from the current filter list.
	 */
	public void freshChildViews() {
		if (getAdapter() == null) {
			// The first call makes the adapter; later calls keep it and only ask for a rebuild.
			setAdapter(new FilterAdapter());
		} else {
			getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Turns each item upright for the given device rotation in degrees.
	 */
	public void setOrientation(int orientation) {
		for (int i = 0; getItemView(i) != null; i++) {
			// Turned by the negative angle: at 90 each item turns a quarter back.
			getItemView(i).setRotation(-orientation);
		}
	}

	private class FilterAdapter extends BaseAdapter {
		private List<BaseFilter> filters() {
			List<BaseFilter> filters = FilterManager.getSortedFilters();
			// A null sorted list falls back to the manager's empty list, so getCount gives 0
			// instead of failing.
			return filters != null ? filters : FilterManager.emptyFilterList();
		}

		@Override
		public int getCount() {
			return filters().size();
		}

		@Override
		public Object getItem(int position) {
			return filters().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = convertView != null ? (TextView) convertView : new TextView(getContext());
			item.setText(filters().get(position).getName());
			item.setTag(Integer.valueOf(position));
			return item;
		}
	}
}
