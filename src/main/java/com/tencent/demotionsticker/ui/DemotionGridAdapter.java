/*
 * Fills a sticker grid with one animated cell for each map entry, where the map key is the grid
 * position. A cell shows a loading placeholder until its entry has a gif path and editing is on.
 * It then plays the gif, and it can show a switch or edit button and a text overlay built from the
 * item's word config. Taps on the overlay go through openEditor, which starts the word editor with
 * the gif path, the item index and the double mode. Every GifView handed out is remembered so that
 * releaseGifViews can recycle them when the owning fragment is torn down.
 */
package com.tencent.demotionsticker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.tencent.demotionsticker.EmotionManager;
import com.tencent.demotionsticker.ItemConfig;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.utils.utils.DensityUtil;
import com.tencent.mojime.EditWordsEmotionActivity;
import com.tencent.mojime.R;
import com.tencent.zebra.ui.common.GifView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DemotionGridAdapter extends BaseAdapter {

	/**
	 * One cell: the gif file path (empty means not ready yet), the sticker's config, and a flag
	 * that allows the edit button when not in double mode.
	 */
	public static class GridEntry {
		String gifPath = new String();
		ItemConfig item;
		boolean editable;
	}

	/**
	 * getCount uses the map's size and getView looks entries up by position, so the keys are
	 * expected to run from 0 to size-1.
	 */
	Map<Integer, GridEntry> items;
	Activity activity;
	/**
	 * Collects every GifView that getView has returned; being a set, a recycled holder's view is
	 * counted only once.
	 */
	Set<GifView> gifViews;
	private String themeId;

	private LayoutInflater inflater;
	public static boolean sInitialized = true;
	/**
	 * While this is false, getView shows every cell as the loading placeholder, even a cell whose
	 * gif path is set.
	 */
	private boolean editable = false;
	/**
	 * When set, every editable cell shows the switch button, and the flag is passed on to the
	 * editor.
	 */
	private boolean doubleMode = false;

	public boolean getEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setDoubleMode(boolean doubleMode) {
		this.doubleMode = doubleMode;
	}

	public DemotionGridAdapter() {
	}

	public DemotionGridAdapter(Activity activity, Map<Integer, GridEntry> items, String themeId) {
		sInitialized = true;
		this.items = items;
		this.activity = activity;
		this.themeId = themeId;

		inflater = LayoutInflater.from(this.activity);
		gifViews = new HashSet<GifView>();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; callers read entries straight from the map.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * textView stays null until the first overlay is built in this holder, and getView tests that
	 * null to choose between building the overlay and refreshing it.
	 */
	static class GridViewHolder {
		GifView gifIcon;
		RelativeLayout textLayout;
		ImageView loadingImg;
		TextView textView;
		ImageView switchImg;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final GridViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new GridViewHolder();
			convertView = inflater.inflate(R.layout.demotion_grid_item, null);
			viewHolder.gifIcon = (GifView) convertView.findViewById(R.id.icon_img);
			viewHolder.gifIcon.context = activity;
			viewHolder.textLayout = (RelativeLayout) convertView.findViewById(R.id.txt_layout);
			viewHolder.loadingImg = (ImageView) convertView.findViewById(R.id.processing_img);
			// Only CN and TW get their own placeholder image; other countries keep the layout's
			// default.
			if (GalleryAppImpl.country.equals("CN")) {
				viewHolder.loadingImg.setImageResource(R.drawable.bg_loading_cn);
			}
			if (GalleryAppImpl.country.equals("TW")) {
				viewHolder.loadingImg.setImageResource(R.drawable.bg_loading_tw);
			}
			viewHolder.switchImg = (ImageView) convertView.findViewById(R.id.interactive_switch_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GridViewHolder) convertView.getTag();
		}
		// Added on every call, whether the view is new or recycled; the set ignores repeats.
		gifViews.add(viewHolder.gifIcon);
		// With no entry at this position the view is returned unchanged, so a recycled view keeps
		// whatever it showed before.
		final GridEntry entry = items.get(position);
		if (entry != null) {
			final String gifPath = entry.gifPath;
			Log.d("DemotionGridAdapter", "getview gifPath=" + gifPath + "; isDouble=" + doubleMode);
			if (gifPath != null && !gifPath.isEmpty()) {
				if (editable) {
					// Double mode takes precedence over entry.editable when deciding which button
					// to show.
					if (doubleMode) {
						viewHolder.switchImg.setVisibility(View.VISIBLE);
						viewHolder.switchImg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Preloads emotion id themeId*10 + position + 1; for example,
								// themeId "3" at position 2 gives 33. themeId must parse as an
								// integer, or Integer.valueOf throws NumberFormatException.
								EmotionManager.getInstance().preloadEmotion(themeId,
										Integer.valueOf(themeId) * 10 + position + 1);
							}
						});
					} else if (entry.editable) {
						viewHolder.switchImg.setImageResource(R.drawable.icon_emotion_edit);
						viewHolder.switchImg.setVisibility(View.VISIBLE);
						viewHolder.switchImg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
					}
					viewHolder.loadingImg.setVisibility(View.GONE);
					viewHolder.gifIcon.loadGif(gifPath);
					viewHolder.gifIcon.setVisibility(View.VISIBLE);
					if (entry.item != null && entry.item.wordConfig != null && entry.item.wordConfig.enabled
							&& !TextUtils.isEmpty(gifPath)) {
						// Brings the overlay above the gif so that taps reach the text and the
						// edit icon.
						viewHolder.textLayout.bringToFront();
						viewHolder.textLayout.setVisibility(View.VISIBLE);
						// The overlay is built once per holder. On reuse the text and click
						// targets are refreshed, while size and rotation stay as first built.
						if (viewHolder.textView == null) {
							// The overlay rotates around the centre of the text box; for example,
							// a left of 10 and a width of 100 give pivotX 60.
							if (entry.item.wordConfig.angle != 0.0f) {
								viewHolder.textLayout.setRotation(entry.item.wordConfig.angle);
								viewHolder.textLayout.setPivotX(entry.item.wordConfig.getScaledLeft()
										+ entry.item.wordConfig.getScaledWidth() / 2);
								viewHolder.textLayout.setPivotY(entry.item.wordConfig.getScaledTop()
										+ entry.item.wordConfig.getScaledHeight() / 2);
							}

							// The gif reports width 0 before it has been laid out, so 150dp is
							// used instead.
							int wordsWidth = viewHolder.gifIcon.getWidth();
							if (wordsWidth <= 0) {
								wordsWidth = DensityUtil.dpToPx(150.0F);
							}
							int textWidth = entry.item.wordConfig.getScaledWidth();
							// 根据wordsWidth确定宽度，防止放置文字超过字符背景面积
							if (wordsWidth > 0 && textWidth > wordsWidth - entry.item.wordConfig.getScaledLeft()) {
								textWidth = wordsWidth - entry.item.wordConfig.getScaledLeft(); // 设置字符宽度
							}
							viewHolder.textView = new TextView(viewHolder.textLayout.getContext());
							viewHolder.textView.setText(entry.item.wordConfig.words);
							viewHolder.textView.setBackgroundResource(R.drawable.text_emotion_shape);
							viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									entry.item.wordConfig.getScaledLineHeight());
							viewHolder.textView.setSingleLine();
							viewHolder.textView.setGravity(Gravity.CENTER);
							if (!TextUtils.isEmpty(entry.item.wordConfig.color)) {
								viewHolder.textView.setTextColor(Color.parseColor(entry.item.wordConfig.color));
							}
							viewHolder.textView.setTypeface(Typeface.DEFAULT_BOLD);
							// The width is reduced by half the height to make room for the edit
							// icon. For example, a text width of 350 and a height of 60 give a
							// text view 320 wide and 60 high.
							LayoutParams vlp = new LayoutParams(textWidth - entry.item.wordConfig.getScaledHeight() / 2,
									entry.item.wordConfig.getScaledHeight());
							vlp.leftMargin = 0;
							// A negative top is replaced with 2px.
							vlp.topMargin = entry.item.wordConfig.getScaledTop() < 0 ? 2 : entry.item.wordConfig.getScaledTop();
							viewHolder.textLayout.addView(viewHolder.textView, vlp);
							// The fixed ids 1 and 2 let the icon align itself to the text through
							// RelativeLayout rules, and let the refresh branch find the icon with
							// findViewById(2).
							viewHolder.textView.setId(1);
							viewHolder.textView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									openEditor(entry, gifPath);
								}
							});
							ImageView temp = new ImageView(viewHolder.textLayout.getContext());
							temp.setImageResource(R.drawable.icon_emotion_edit);
							LayoutParams templp = new LayoutParams(entry.item.wordConfig.getScaledHeight(),
									entry.item.wordConfig.getScaledHeight());
							templp.addRule(RelativeLayout.ALIGN_RIGHT, viewHolder.textView.getId());
							templp.addRule(RelativeLayout.ALIGN_TOP, viewHolder.textView.getId());
							// The negative right margin pushes the square icon half its width past
							// the text's right edge.
							templp.setMargins(0, 0, -entry.item.wordConfig.getScaledHeight() / 2, 0);
							viewHolder.textLayout.addView(temp, templp);
							temp.setId(2);
							temp.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									openEditor(entry, gifPath);
								}
							});
						} else {
							// On reuse only the words and the listeners are updated. The listeners
							// must be bound again because the old ones captured the entry and path
							// of the position this holder showed before.
							viewHolder.textView.setText(entry.item.wordConfig.words);
							OnClickListener editListener = new OnClickListener() {

								@Override
								public void onClick(View v) {
									openEditor(entry, gifPath);
								}
							};
							viewHolder.textView.setOnClickListener(editListener);
							viewHolder.textLayout.findViewById(2).setOnClickListener(editListener);
						}
					} else {
						// Hides any overlay left over from this holder's earlier position.
						viewHolder.textLayout.setVisibility(View.GONE);
					}
				} else {
					// Editing is off, so the cell shows the placeholder even though a gif path
					// exists.
					viewHolder.gifIcon.setVisibility(View.GONE);
					viewHolder.switchImg.setVisibility(View.GONE);
					viewHolder.loadingImg.setVisibility(View.VISIBLE);
					viewHolder.textLayout.setVisibility(View.GONE);
				}
			} else {
				viewHolder.gifIcon.setVisibility(View.GONE);
				viewHolder.switchImg.setVisibility(View.GONE);
				viewHolder.loadingImg.setVisibility(View.VISIBLE);
				viewHolder.textLayout.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Does nothing when the entry or its item is null. The result comes back to the activity under
	 * EDIT_REQUEST_CODE, and overridePendingTransition(0, 0) turns off the transition animation.
	 */
	private void openEditor(final GridEntry entry, final String gifPath) {
		if (entry != null && entry.item != null) {
			Intent intent = new Intent();
			intent.setClass(activity, EditWordsEmotionActivity.class);
			intent.putExtra("EMOTION_EDIT_GIF_PATH", gifPath);
			intent.putExtra("EMOTION_EDIT_ID", entry.item.index);
			intent.putExtra("EMOTION_EDIT_ISDOUBLE", doubleMode);

			activity.startActivityForResult(intent, DemotionGridFragment.EDIT_REQUEST_CODE);
			activity.overridePendingTransition(0, 0);
		}
	}

	public void releaseGifViews() {
		Iterator<GifView> iterator = gifViews.iterator();
		while (iterator.hasNext()) {
			GifView temp = iterator.next();
			// Recycles each GifView collected by getView.
			temp.recycle();
		}
	}

}
