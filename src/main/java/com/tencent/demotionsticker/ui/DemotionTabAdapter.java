/*
 * Draws the row of theme tabs, taking each tab's icon from a resource or an image file and showing
 * a "new" badge from the tab's isNew flag. updateNewFlag and markNew store the badge state in the
 * "setting_infos" shared preferences. Each key is the single or double prefix followed by an item
 * id; updateNewFlag writes false and markNew writes true.
 */
package com.tencent.demotionsticker.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.ibg.camera.model.ItemTabContent;
import com.tencent.mojime.R;

import java.io.File;
import java.util.List;

public class DemotionTabAdapter extends BaseAdapter {
	/**
	 * Key prefixes; for example, item 5 in single mode uses "key_pref_single_demotion_new_id_5".
	 */
	public static final String NEW_SINGLE_PREFIX = "key_pref_single_demotion_new_id_";
	public static final String NEW_DOUBLE_PREFIX = "key_pref_double_demotion_new_id_";
	private Context context;
	private List<ItemTabContent> items;

	public DemotionTabAdapter(Context activity, List<ItemTabContent> items) {
		this.context = activity;
		this.items = items;
	}

	public void setItems(List<ItemTabContent> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Null when there is no list; an index out of range throws from List.get.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TabViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.demotion_tab_item, null);
			viewHolder = new TabViewHolder();
			viewHolder.newIcon = (ImageView) convertView.findViewById(R.id.item_new);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TabViewHolder) convertView.getTag();
		}

		ItemTabContent tabContent = items.get(position);
		viewHolder.icon.setVisibility(View.VISIBLE);
		if (tabContent.sourceType == ItemTabContent.ImageSourceType.fromResource) {
			viewHolder.icon.setImageResource(tabContent.iconResId);
		} else if (tabContent.sourceType == ItemTabContent.ImageSourceType.fromFile) {
			// If the file is missing, the recycled icon keeps its previous image. If decodeFile
			// cannot decode the file it returns null, which clears the icon. The file is decoded
			// again on every getView call.
			File f = new File(tabContent.imagePath);
			if (f.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
				viewHolder.icon.setImageBitmap(bmp);
			}
		}
		// INVISIBLE keeps the badge's space so the icon does not shift when the badge changes.
		viewHolder.newIcon.setVisibility(tabContent.isNew?View.VISIBLE:View.INVISIBLE);
		return convertView;
	}

	public void updateNewFlag(int position, View convertView, boolean newFlag,int item_id,boolean isSingle) { // isSingle true表示单动情，false表示双动情
		ItemTabContent tabContent = items.get(position);
		// Acts only when the flag changes. convertView must come from getView, because its tag is
		// read as a TabViewHolder.
		if (tabContent.isNew != newFlag) {
			TabViewHolder viewHolder = (TabViewHolder) convertView.getTag();
			tabContent.isNew = newFlag;
			viewHolder.newIcon.setVisibility(tabContent.isNew?View.VISIBLE:View.INVISIBLE);
			String prefKey = isSingle?NEW_SINGLE_PREFIX+item_id:NEW_DOUBLE_PREFIX+item_id;
			SharedPreferences appPreferences = context.getSharedPreferences("setting_infos", 0);
			// Stores false under the key; commit writes synchronously before returning.
			appPreferences.edit().putBoolean(prefKey, false).commit();
		}
	}
	/**
	 * Stores true under the key. For example, firstItemId 7 in double mode gives
	 * "key_pref_double_demotion_new_id_7". Mode 0 is MODE_PRIVATE.
	 */
	public void markNew(int firstItemId,boolean isSingle){
		String isSingleFlag = isSingle?NEW_SINGLE_PREFIX:NEW_DOUBLE_PREFIX;
		String prefKey =  isSingleFlag+firstItemId;
		SharedPreferences appPreferences = context.getSharedPreferences("setting_infos", 0);
		appPreferences.edit().putBoolean(prefKey, true).commit();
	}
	private static class TabViewHolder {
		public ImageView newIcon;
		public ImageView icon;
	}
}
