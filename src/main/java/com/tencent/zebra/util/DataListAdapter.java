/*
 * Serves a mixed List<Object> to a ListView with two view types, so recycled views are only reused
 * for rows of the same kind. Dividers are disabled rows built as plain coloured Views, and history
 * items are plain TextViews. The list is kept as passed, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.mojime.R;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;

import java.util.List;

/**
 * The rows of the memorial-day history list: DividerItem rows (thin lines, not clickable) and
 * MemorialDayHistoryItem rows (name and date).
 */
public class DataListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Object> data;

    public DataListAdapter(Context context, List<Object> data, Context themedContext) {
        // The themed context, when given, creates the row views and reads the resources; the plain
        // context is used only without it.
        this.context = themedContext != null ? themedContext : context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a divider and type 1 is anything else. The ListView only passes back a
        // convertView of the same type, which lets getView cast a reused non-divider view to
        // TextView.
        return data.get(position) instanceof DividerItem ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row instead of treating all rows
        // as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(data.get(position) instanceof DividerItem);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = data.get(position);
        if (item instanceof DividerItem) {
            View divider = convertView != null ? convertView : new View(context);
            // Height and colour are set again on a reused view too, so every divider gets the
            // current values.
            divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.data_list_divider_height)));
            divider.setBackgroundColor(context.getResources().getColor(R.color.data_list_divider));
            return divider;
        }
        // Any row that is not a divider is cast here; another type throws ClassCastException.
        MemorialDayHistoryItem history = (MemorialDayHistoryItem) item;
        TextView text = convertView != null ? (TextView) convertView : new TextView(context);
        // Two spaces separate the name and the date.
        text.setText(history.name + "  " + history.date);
        return text;
    }
}
