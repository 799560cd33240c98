/*
 * A fragment that shows one page of the sticker grid and sends a tapped cell to the save and share
 * screen. onAttach builds the adapter from the map and theme id held at that moment, so setThemeId
 * and setItems need to run before the fragment attaches. After that, setItems and refresh only
 * tell the existing adapter to redraw. A tap packs every entry's gif path and item index in key
 * order, together with host-specific extras, into an intent for SaveShareActivity. onDestroy calls
 * release, which recycles the gif views and drops the adapter and activity.
 */
package com.tencent.demotionsticker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tencent.demotionsticker.DemotionConfig;
import com.tencent.demotionsticker.InterDemotionConfig;
import com.tencent.demotionsticker.ItemConfig;
import com.tencent.mojime.R;
import com.tencent.zebra.ui.share.SaveShareActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DemotionGridFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * These request codes let the host's onActivityResult tell save results apart from editor
	 * results.
	 */
	public static int SAVE_REQUEST_CODE = 10;
	public static int EDIT_REQUEST_CODE = 11;
	DemotionGridAdapter adapter;
	Map<Integer, DemotionGridAdapter.GridEntry> itemMap;
	Activity activity;
	private String themeId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.activity = activity;
			// The adapter keeps the map and theme id it is given here.
			adapter = new DemotionGridAdapter(activity, itemMap, themeId);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public void onDestroyView() {
		Log.i("Memory", "DestroyView ");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i("Memory", "Destroy ");
		// Runs release before super.onDestroy so the gif views are recycled while the fragment is
		// being torn down.
		release();
		super.onDestroy();
	}

	public void setItems(Map<Integer, DemotionGridAdapter.GridEntry> itemMap) {
		this.itemMap = itemMap;
		refresh();
	}
	
	public void setThemeId(String themeId){
		this.themeId = themeId;
	}

	public void refresh() {
		// Does nothing before onAttach or after release, when adapter is null. Double mode is
		// switched on for a DoubleDemotionFragmentActivity host and is never switched off here.
		if (adapter != null) {
			if (activity != null && activity instanceof DoubleDemotionFragmentActivity) {
				adapter.setDoubleMode(true);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public DemotionGridAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(R.layout.demotion_fragment, container, false);
		GridView emotionGridView = (GridView) viewLayout.findViewById(R.id.gridview);
		// A transparent selector stops the grid from highlighting the tapped cell.
		emotionGridView.setSelector(new ColorDrawable(0));
		emotionGridView.setOnItemClickListener(this);
		emotionGridView.setAdapter(adapter);

		return viewLayout;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Builds lists of the whole page so the share screen can move between stickers, with
		// select_postion marking the tapped one.
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<Integer> emotions = new ArrayList<Integer>();
		Set<Integer> set = itemMap.keySet();
		Integer[] keys = new Integer[set.size()];
		set.toArray(keys);
		// Sorting the keys makes list order match grid position; for example, keys {2, 0, 1} are
		// read as 0, 1, 2.
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			DemotionGridAdapter.GridEntry entry = itemMap.get(keys[i]);
			if (entry != null) {
				// An entry with no item still adds its path but no id, so the two lists can differ
				// in length.
				paths.add(entry.gifPath);
				if (entry.item != null) {
					emotions.add(entry.item.index);
				}
			}
		}
		// paths is empty when the map has no entries, and then nothing is opened.
		if (paths != null && paths.size() != 0) {
			Intent intent = new Intent();
			intent.setClass(activity, SaveShareActivity.class);
			intent.putStringArrayListExtra("gifs_list_path", paths);
			intent.putIntegerArrayListExtra("gifs_moji_id", emotions);
			intent.putExtra("select_postion", position);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// A single-sticker host adds the theme id, the item id from DemotionConfig at the same
			// position (left out when out of range), the face index, the start time and the
			// sticker type "1".
			if (activity != null && activity instanceof DemotionFragmentActivity) {
				DemotionFragmentActivity ae = (DemotionFragmentActivity) activity;
				intent.putExtra("INTENT_THEME_ID", String.valueOf(ae.getCurrentThemeId()));
				List<ItemConfig> items = DemotionConfig.getInstance().getStickersByTheme(ae.getCurrentThemeId());
				if (items != null && position >= 0 && position < items.size())
					intent.putExtra("INTENT_ITEM_ID", String.valueOf(items.get(position).index));
				intent.putExtra("INTENT_FACE_ID", String.valueOf(ae.getFaceIndex()));
				intent.putExtra("INTENT_HASHCODE", ae.getStartTime());
				intent.putExtra("INTENT_STICKERTYPE", "1");
			}
			
			// A double-sticker host uses InterDemotionConfig for the item id, sends no face id,
			// and sets the sticker type to "2".
			if (activity != null && activity instanceof DoubleDemotionFragmentActivity) {
				DoubleDemotionFragmentActivity ae = (DoubleDemotionFragmentActivity) activity;
				intent.putExtra("INTENT_THEME_ID", String.valueOf(ae.getCurrentThemeId()));
				List<ItemConfig> items = InterDemotionConfig.getInstance().getStickersByTheme(ae.getCurrentThemeId());
				if (items != null && position >= 0 && position < items.size())
					intent.putExtra("INTENT_ITEM_ID", String.valueOf(items.get(position).index));
				intent.putExtra("INTENT_HASHCODE", ae.getStartTime());
				intent.putExtra("INTENT_STICKERTYPE", "2");
			}
			
			activity.startActivityForResult(intent, SAVE_REQUEST_CODE);
			activity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * After this, refresh does nothing, because adapter is null.
	 */
	public void release() {
		if (adapter != null) {
			adapter.releaseGifViews();
			adapter = null;
		}
		activity = null;
	}
}
