/*
 * Feeds a fixed list of AnimationPage views to a pager and makes sure only the selected page runs
 * its animation. The public pages list owns the views: instantiateItem and destroyItem add and
 * remove the same instance kept at each position, and that instance doubles as the item key, so
 * isViewFromObject compares by identity. onPageSelected remembers the last selected index,
 * starting at -1, and stops the old page before starting the new one. The pages list must be
 * filled before the pager asks for items.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ZebraPagerAdapter;
import android.support.v4.view.ZebraViewPager;
import android.view.View;

import java.util.ArrayList;

public class AnimationPageAdapter extends ZebraPagerAdapter {

	public ArrayList<AnimationPage> pages = new ArrayList<AnimationPage>();
	/**
	 * -1 means nothing has been selected yet, which lets onPageSelected skip the stop step on the
	 * first selection.
	 */
	private int selectedPosition = -1; // 当前选中page序号
	
  public AnimationPageAdapter(Context context) {

  }

  @Override
  public int getCount() {
    return pages.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // This holds because instantiateItem returns the page view itself as the key object.
    return view == object;
  }

  @Override
  public int getItemPosition(Object object) {
    return super.getItemPosition(object);
  }

  @Override
  public void startUpdate(View container) {
  }

  @Override
  public Object instantiateItem(View collection, int position) {
    // The view is taken from the list, not created, so each position always maps to the same view
    // for the adapter's lifetime.
    AnimationPage v = pages.get(position);
    ((ZebraViewPager) collection).addView(v);
    return v;
  }

  @Override
  public void destroyItem(View collection, int position, Object view) {
    // Looks the view up by position rather than using the passed object, which is the same
    // instance.
    AnimationPage v = pages.get(position);
    ((ZebraViewPager) collection).removeView(v);
  }

  @Override
  public void finishUpdate(View container) {
  }

  @Override
  public Parcelable saveState() {
    return null;
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {

  }


  @Override
  public void onPageSelected(int page) {

    // 选中的page和原来的不同，才认为page切换了
    if (selectedPosition != page) {
      // 如果原来page不为空，停止
      if (selectedPosition != -1) {
        AnimationPage p = pages.get(selectedPosition);
        p.stopAnimation();
      }
      // The index is stored before the new page starts, so a repeated call with the same page is a
      // no-op; e.g. selecting 0 then 2 stops page 0 and starts page 2, and selecting 2 again does
      // nothing.
      selectedPosition = page;
      // 如果新page不为空，播放
      if (selectedPosition != -1) {
        AnimationPage p = pages.get(selectedPosition);
        p.startAnimation();
      }

    }

  }


}
