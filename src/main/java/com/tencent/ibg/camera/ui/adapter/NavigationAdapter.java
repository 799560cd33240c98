package com.tencent.ibg.camera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.camera.ActivityBase;
import com.tencent.ibg.camera.model.ItemTabContent;
import com.tencent.mojime.R;

import java.util.List;

/**
 * Supplies navigation tab icons from ItemTabContent entries, treating a null tab list as empty.
 * Rows are inflated once and cache their icon in a ViewHolder tag. When there are fewer than six
 * tabs, each new row's icon container is widened to an equal share of the screen width. Tabs
 * marked invisible keep their row, but the icon is set to GONE.
 */
public class NavigationAdapter extends BaseAdapter{

	private List<ItemTabContent> tabs;
	private Context context;

	public NavigationAdapter(Context context, List<ItemTabContent> tabs){
		this.context = context;
		this.tabs = tabs;
	}

    /**
     * Does not call notifyDataSetChanged itself.
     */
    public void setTabs(List<ItemTabContent> tabs) {
        this.tabs = tabs;
    }

	@Override
	public int getCount() {
		return tabs == null ? 0 : tabs.size();
	}

	@Override
	public Object getItem(int position) {
		return tabs == null ? null : tabs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The holder avoids repeated findViewById calls on recycled rows.
        ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.navigation_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.item_icon);
			convertView.setTag(holder);

			// With few tabs, spread them evenly over the screen width
			int count = getCount();
			// Applied only when a row is first inflated, and getCount is at least 1 here, so the
			// division is safe. For example, a 1080-pixel screen with 4 tabs gives each container
			// a width of 270.
			if (count < 6) {
				LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.item_icon_container);
				int width = ActivityBase.screenWidth / count;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout.getLayoutParams();
				params.width = width;
				layout.setLayoutParams(params);
			}
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
        // The icon is set on every call, because a recycled row may have shown a different tab.
        if (tabs.get(position).visible) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(tabs.get(position).iconResId);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

		return convertView;
	}

	private static class ViewHolder{
		public ImageView icon;
	}
}
