/*
 * Pager adapter with one page per category, each holding a ListView of DecoItems. instantiateItem
 * inflates a page, sets its view id to its position and remembers the container; refreshPage later
 * finds a page through that id. setPrimaryItem posts bindThemeList, which attaches a
 * DecoItemAdapter or shows the empty tip, and asks the activity to load an empty category once.
 * updateTheme replaces one category's list, rebinds that page if it exists, and clears its load
 * flag. destroyItem releases the row views of removed pages.
 */
package com.tencent.ibg.camera.ui.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.ibg.camera.common.Releasable;
import com.tencent.ibg.camera.model.DecoItem;
import com.tencent.ibg.camera.ui.activity.BatchItemActivity;
import com.tencent.ibg.camera.ui.widget.DecoItemCollectionView;
import com.tencent.ibg.camera.ui.widget.StylizedFontTextView;
import com.tencent.mojime.R;

import java.util.List;

public class DecoItemPagerAdapter extends PagerAdapter implements Releasable{

	private BatchItemActivity activity;
    private List<List<DecoItem>> themeLists = null;
    /**
     * The pager container, recorded in instantiateItem and destroyItem and searched by
     * refreshPage.
     */
    private View currentView;
    private Handler handler = new Handler();
    /**
     * One flag per category, set once loadCategory has been requested for that page; its length is
     * fixed when resetLoadedFlags runs.
     */
    private Boolean[] loadedFlags;

    public DecoItemPagerAdapter(List<List<DecoItem>> list, BatchItemActivity activity){
    	this.activity = activity;
        this.themeLists = list;
        resetLoadedFlags();
    }

    /**
     * The array length follows themeLists.size() at the time of the call, so this must run again
     * if the category count changes.
     */
    public void resetLoadedFlags() {
        loadedFlags = new Boolean[themeLists.size()];
        for (int i = 0; i < themeLists.size(); i++) {
            loadedFlags[i] = false;
        }
    }

    /**
     * The flag is cleared after the rebind, so a list that is still empty can trigger another load
     * when the page next becomes primary.
     */
    public void updateTheme(List<DecoItem> decoList, int categoryIndex, boolean force) {
        Log.d("DecoItemPagerAdapter", "updateThemeList, pos:" + categoryIndex +"; resetAdapter=" + force);
        this.themeLists.set(categoryIndex, decoList);
        refreshPage(categoryIndex, force);
        loadedFlags[categoryIndex] = false;
    }

    @Override
    public int getCount() {
        return themeLists.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        Log.d("DecoItemPagerAdapter", "destroyItem, pos:" + arg1 + "; container=" + arg0);
        View listLayout = (View)arg2;
        arg0.removeView(listLayout);
        ListView listView = (ListView) listLayout.findViewById(R.id.deco_item_listview);
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View view = listView.getChildAt(i);
                if (view != null && view instanceof DecoItemCollectionView) {
                    ((DecoItemCollectionView) view).release();
                }
            }
        }

        this.currentView = arg0;
    }

    /**
     * Looks the page up by the id set in instantiateItem; a page that was never instantiated is
     * skipped. The rebind passes false for expandEndType, so it never requests loading.
     */
    private void refreshPage(int pos, boolean force){
        View layout = null;
        if (currentView != null) {
            layout = currentView.findViewById(pos);
        }

        if (layout != null) {
            bindThemeList(layout, pos, false, force);
        }
    }

    /**
     * Does work only when the ListView has no adapter yet or force is set. For example, if page 2
     * is empty with expandEndType true and an unset flag, it calls loadCategory(2) once.
     */
    private void bindThemeList(View layout, int pos, boolean expandEndType, boolean force) {
        ListView listview = (ListView) layout.findViewById(R.id.deco_item_listview);

        if (listview != null) {
            ListAdapter adapter = listview.getAdapter();
            if (adapter == null || force) {
                if (listview != null && pos < themeLists.size()) {
                    List<DecoItem> themeList = themeLists.get(pos);
                    Log.d("DecoItemPagerAdapter","themeList.size():" + themeList.size() +"; resetAdapter=" +
                    force + ";adapter="+adapter +"; pos=" + pos);
                    // With force, even an empty list is bound, which clears the rows shown.
                    if (themeList.size() > 0 || force) {
                        if (adapter == null) {
                            listview.setAdapter(new DecoItemAdapter(themeList, activity));
                        } else {
                            ((DecoItemAdapter) adapter).setItems(themeList);
                        }
                    } else if (expandEndType && !loadedFlags[pos]) {
                        // Empty page: request its category data once
                        loadedFlags[pos] = true;
                        activity.loadCategory(pos);
                        Log.d("DecoItemPagerAdapter", "loadThemeDataByCategoty, pos:" + pos);
                    }

                    // A non-empty page shows its list. Only page 0 shows the no-item tip when
                    // empty, and other empty pages keep their current visibility.
                    StylizedFontTextView tips = (StylizedFontTextView)layout.findViewById(R.id.no_item_tips);
                    if (themeList.size() > 0) {
                        tips.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    } else if (pos == 0) {
                        tips.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        final View view = (View)object;

        if (view != null) {
            handler.post(new Runnable(){
                @Override
                public void run() {
                    bindThemeList(view, position, true, false);
                }
            });
        }
    }

    @Override
    public Object instantiateItem(ViewGroup arg0, int arg1){
        LayoutInflater inflater = LayoutInflater.from(activity);
        View listLayout = inflater.inflate(R.layout.deco_item_list_layout, null);
        listLayout.setVisibility(View.VISIBLE);
        // The position-based id is what refreshPage uses to find this page later.
        listLayout.setId(arg1);
        arg0.addView(listLayout);
        this.currentView = arg0;

        return listLayout;
    }

    @Override
    public void release() {
        Log.d("DecoItemPagerAdapter", "doRelease...");
    }
}
