/*
 * Turns a list of strings into WaterMarkItemView rows for a list widget. The list starts out null,
 * and getCount reports 0 until setItems supplies a non-null list, which replaces the held
 * reference and notifies the widget. getView reuses any recycled view and reapplies the text,
 * font, background, alpha, padding and minimum size on every bind.
 */
package com.tencent.ibg.camera.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.ibg.utils.utils.DensityUtil;
import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.mojime.R;

import java.util.List;

public class WaterMarkListAdapter extends BaseAdapter {

  private Context context;
  private List<String> items;

  public WaterMarkListAdapter(Context context) {
    super();
    this.context = context;
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the widget can be attached before setItems is called.
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    return items == null ? null : items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  @SuppressLint("NewApi")
  public View getView(int position, View convertView, ViewGroup parent) {

    // The cast assumes every recycled view is a WaterMarkItemView, which holds because this
    // adapter returns only those.
    WaterMarkItemView view = ((WaterMarkItemView) convertView);

    if (view == null) {
      view = new WaterMarkItemView(context);
    }

    // Styling is reapplied on each bind, including for reused views, so every row looks the same
    // whichever view it was recycled from.
    view.setText(items.get(position));
    view.setTextSize(context.getResources().getDimension(R.dimen.watermark_list_text_size));
    Typeface tf = FontUtils.getTypeface(FontUtils.FONT_COMMON);
    view.setTypeface(tf);
    view.setBackgroundResource(R.drawable.watermark_list_item_selector);

    // 如果是3.0以上版本，设置透明度
    if (Build.VERSION.SDK_INT >= 11) {
      view.setAlpha(0.8f);
    }

    // 设置边间距
    view.setPadding(DensityUtil.dpToPx(16), 0, DensityUtil.dpToPx(16), 0);
    // Each row is at least 152dp by 48dp, converted to pixels.
    view.setMinimumSize(DensityUtil.dpToPx(152), DensityUtil.dpToPx(48));

    return view;
  }

  /**
   * A null argument is ignored and the current list is kept. A non-null list is held by reference,
   * not copied.
   */
  public void setItems(List<String> newItems) {
    if (newItems != null) {
      this.items = newItems;
      notifyDataSetChanged();

    }
  }
}
