/*
 * Shows the user's saved GIF works, newest first, in a one-page pager grid, and lets the user open
 * one in the share screen or, in edit mode, select files and delete them on a background thread.
 * When the intent's extras or action mark a launch from Weixin, QZone or another app, tapping a
 * GIF posts its path through the handler instead. The path is then sent as a local capture-result
 * broadcast, and this activity's own capture receiver turns it into a Weixin response, a result
 * intent for the caller, or QZone handling. An exit broadcast follows, which closes every
 * registered listener. onCreate must run initData, parseIntent and initViews in that order,
 * because the views read the loaded paths and the static source flags. The grid adapter is created
 * lazily and shares gifPaths and selectedPositions with the click, select-all and delete handlers.
 */
package com.tencent.zebra.ui.preivew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.demotionsticker.DemotionBitmapUtil;
import com.tencent.demotionsticker.StickerFileUtil;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.activity.MajorActivity;
import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mojime.R;
import com.tencent.zebra.ui.common.GridViewExt;
import com.tencent.zebra.ui.common.PhotoGridAdapter;
import com.tencent.zebra.ui.common.PicItemHolder;
import com.tencent.zebra.ui.share.SaveShareActivity;
import com.tencent.zebra.util.DialogUtils;
import com.tencent.zebra.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Implements OnClickListener so that onClick can dispatch on view id for the back, edit,
 * select-all, GIF-tab and delete controls.
 */
public class PreviewActivity extends Activity implements OnClickListener {
	public static final String TAG = "PreviewActivity";
	public static final String EXTRA_OPEN_PHOTO_FIRST = "open_photo_first";
	public static final int MODE_CAPTURE = 1;
	/**
	 * Request code used when opening SaveShareActivity; onActivityResult below does not act on any
	 * request code.
	 */
	public static final int REQUEST_SAVE_SHARE = 0x100;
	public static final String EXTRA_OUTPUT = "extra_output";
	/**
	 * Local broadcast handled by exitReceiver, which calls onExit and finishes the activity; it is
	 * sent by broadcastCaptureResult, shareToWeixin and by back navigation in an external launch.
	 */
	protected static final String ACTION_EXIT = "com.tencent.qqpicshow.exit";

	/**
	 * Of these action names, only ACTION_CAPTURE_RESULT is sent or received in this class.
	 */
	public static class IntentActions {
		public static final String ACTION_LBS_CHANGESTATE = "intent_lbs_changestate";
		public static final String ACTION_COMM_RES_UPDATE = "intent_comm_res_update";
		public static final String ACTION_DEMOJI_RES_UPDATE = "intent_demoji_res_update";
		public static final String ACTION_INTERDEMOJI_RES_UPDATE = "intent_interdemoji_res_update";
		public static final String ACTION_SCROLL_DIRECTION_CHANGE = "intent_scroll_direction_change";
		public static final String ACTION_CAPTURE_RESULT = "intent_capture_result";
		public static final String ACTION_FLAGFACE_RES_UPDATE = "intent_flagface_res_update";
	}

	/**
	 * Extra keys of the capture-result broadcast: the chosen file path and whether it should be
	 * shared as a sticker.
	 */
	public static final String EXTRA_CAPTURE_RESULT = "capture_result";
	public static final String EXTRA_IS_STICKER = "is_sticker";
	/**
	 * Side length in pixels of the square thumbnail attached to Weixin messages, used for both
	 * sticker and image shares.
	 */
	private static final int THUMB_SIZE = 96;

	/**
	 * These flags are static, so they are shared by every instance; parseIntent resets them
	 * whenever an intent is present, and several of them can be true at once.
	 */
	private static boolean fromWeixin = false;
	private static boolean fromQZone = false;
	private static boolean fromOtherApp = false;

	private Typeface typeface = FontUtils.getTypeface(FontUtils.DEFAULT_FONT);
	protected LoadingTipsHelper helper;

	private MyViewPager viewPager;
	private TextView titleText;
	private RelativeLayout bottomLayout;
	private RelativeLayout moreLayout;
	private ImageView tabCursor;
	private TextView gifTab;
	private TextView photoTab;

	private Button editButton;
	private Button selectAllButton;
	private TextView selectText;

	/** Paging */
	private ArrayList<View> pages = new ArrayList<View>();
	/**
	 * Updated by the page listener; the edit button toggles edit mode only while this is
	 * SCROLL_STATE_IDLE.
	 */
	private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;

	private ArrayList<String> gifPaths = new ArrayList<String>();

	/**
	 * Indices into gifPaths, not paths; they are filled by item taps and selectAll, and cleared
	 * after deletion or when edit mode ends.
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	GridViewExt gridView;

	private String gifDir;
	private String stickerDir;

	private boolean editMode = false;
	/**
	 * Set by releaseImages when bitmaps are dropped in onStop, and consumed in onResume to rebind
	 * the adapter.
	 */
	private boolean needRefresh = false;

	private int startPage = 0;

	private Button deleteButton;
	private View backButton;
	private View tabLayout;
	private boolean openPhotoFirst = false;
	/**
	 * True while the delete thread runs; it blocks a second deletion and blocks selection taps,
	 * and is cleared on the UI thread when the thread finishes.
	 */
	private boolean deleting = false;
	/**
	 * Set whenever a capture result is broadcast from this activity.
	 */
	protected boolean sentResult;

	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview);
		GalleryAppImpl.addActivity(PreviewActivity.this);

		context = this;

		// After recreation the saved launch intent is restored, so parseIntent and
		// getTransactionId still see the original caller's extras.
		if (savedInstanceState != null)
			intent = (Intent) savedInstanceState.get("saved_intent");
		else
			intent = getIntent();

		if (helper == null) {
			helper = new LoadingTipsHelper(this);
		}

		// initData must come before initViews because updateEmptyView reads gifPaths; parseIntent
		// must come before it because the back-label setup reads the source flags.
		initData();
		parseIntent();
		initViews();

		registerExitReceiver();
	}

	protected Intent intent;

	/**
	 * Safe to call from the delete thread; the helper is touched only inside the posted runnable,
	 * and nothing is posted once the activity is finishing.
	 */
	public void showMessage(final String msg) {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					helper.show(msg);
				}
			});
		}
	}

	public void clearMessage() {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A failure to hide the tips view is logged and swallowed, so the delete
					// thread's final clear cannot crash the UI thread.
					try {
						helper.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void initData() {
		stickerDir = StickerFileUtil.getMojiMeDir();
		gifDir = StickerFileUtil.getGifWorkDir();
		loadGifFiles(gifPaths, gifDir, true);
	}

	/**
	 * Replaces the contents of files with the absolute paths of the .gif files in path, newest
	 * modification time first; a missing directory leaves the list empty, and any exception shows
	 * an SD-card toast.
	 */
	private void loadGifFiles(ArrayList<String> files, String path, final Boolean includeGifs) {
		try {
			files.clear();
			File dir = new File(path);
			if (!dir.exists()) {
				return;
			}
			File[] gifs = dir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// Matching is case-insensitive, so both "a.gif" and "A.GIF" are accepted; when
					// includeGifs is false every file is rejected.
					filename = filename.toLowerCase(Locale.getDefault());
					return (includeGifs && filename.endsWith(".gif"));
				}
			});
			// newest files first
			Comparator<File> comp = new Comparator<File>() {
				public int compare(File f1, File f2) {
					return compareLastModified(f1, f2);
				}

				public int compareLastModified(File f1, File f2) {
					return f1.lastModified() > f2.lastModified() ? -1 : 1;
				}
			};
			if (gifs != null && gifs.length > 0) {
				Arrays.sort(gifs, comp);
				for (int i = 0; i < gifs.length; i++) {
					String filename = gifs[i].getName();
					filename = filename.toLowerCase(Locale.getDefault());
					files.add(gifs[i].getAbsolutePath());
				}
			}
			// Select-all is enabled only when there are works. During onCreate the button is still
			// null, and setButtonEnabled then does nothing.
			setButtonEnabled(selectAllButton, gifPaths.size() > 0 ? true : false);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.sdcard_not_avaibale), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		if (intent != null) {
			outState.putParcelable("saved_intent", intent);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Each page object is the page's View itself, taken from the pages list, which is why
	 * isViewFromObject compares by identity.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return pages != null ? pages.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the cached view rather than destroying it, so the same view can be added
			// again by instantiateItem.
			container.removeView(pages.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));

			return pages.get(position);
		}
	};

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The from argument is fixed at 0, so selecting page 0 only recolours the tabs, while
			// selecting page 1 also slides the cursor.
			updateTabColors(0, arg0);

			// Lazily builds the grid adapter the first time page 0 is shown with at least one
			// work, if onResume has not already done so.
			if (arg0 == 0 && gifAdapter == null && gifPaths.size() > 0) {
				gifAdapter = new PhotoGridAdapter(PreviewActivity.this, gifPaths);
				initGifGrid();
			}

			updateSelectionInfo();
			updateEditButton();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			pageScrollState = arg0;
		}
	};

	private void initViews() {
		startPage = getStartPage();
		viewPager = (MyViewPager) findViewById(R.id.preview_view_pager);
		titleText = (TextView) findViewById(R.id.preview_text_title);
		editButton = (Button) findViewById(R.id.preview_btn_edit);
		selectAllButton = (Button) findViewById(R.id.preview_btn_selectall);
		selectText = (TextView) findViewById(R.id.preview_text_select);
		gifTab = (TextView) findViewById(R.id.preview_tab_gif);
		photoTab = (TextView) findViewById(R.id.preview_tab_photo);
		tabCursor = (ImageView) findViewById(R.id.preview_tab_cursor);
		backButton = findViewById(R.id.preview_btn_back);
		tabLayout = findViewById(R.id.preview_layout_tab);
		deleteButton = (Button) findViewById(R.id.preview_btn_delete);
		bottomLayout = (RelativeLayout) findViewById(R.id.preview_layout_bottom);

		((Button) findViewById(R.id.id_action_bar_home_item)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				setResult(RESULT_CANCELED);
				onBackPressed();
			}
		});

		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent because the pager adapter attaches it later in
		// instantiateItem.
		View gifLayoutView = inflater.inflate(R.layout.preview_viewpager_item, null);
		gridView = (GridViewExt) gifLayoutView.findViewById(R.id.preview_viewpager_item_gridview);
		moreLayout = (RelativeLayout) gifLayoutView.findViewById(R.id.preview_viewpager_item_layout_more);
		moreLayout.setVisibility(View.VISIBLE);
		pages.add(gifLayoutView);

		// Must run after the page is added, since updateEmptyView reads pages.get(0).
		updateEmptyView();

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// getStartPage always returns 0, so the pager opens on the GIF page and the cursor stays
		// at the left half.
		viewPager.setCurrentItem(startPage);
		updateTabCursor(startPage);

		if (fromWeixin || fromOtherApp || fromQZone) {
			TextView tvBackToOtherApp = (TextView) findViewById(R.id.tvBacktoWeixin);
			tvBackToOtherApp.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
			// Widens the back button by half to fit the return label, for example from 80 to 120
			// pixels; a Weixin launch keeps the label text from the layout.
			layoutParams.width = (layoutParams.width * 3) / 2;
			if (fromQZone) {
				tvBackToOtherApp.setText(R.string.preview_btn_return_qzone);
			} else if (fromOtherApp) {
				tvBackToOtherApp.setText(R.string.preview_btn_return);
			}
		}

		updateEditButton();
	}

	private int getStartPage() {
		return 0;
	}

	/**
	 * Extras are read first and the action can then add another source, so the flags are not
	 * exclusive: ACTION_GET_CONTENT with isFromWeixin set makes both fromWeixin and fromOtherApp
	 * true.
	 */
	private void parseIntent() {
		Intent intent = this.intent;
		if (intent != null) {
			fromWeixin = false;
			fromQZone = false;
			fromOtherApp = false;
			if (intent.getBooleanExtra("isFromWeixin", false)) {
				fromWeixin = true;
			}
			if (intent.getBooleanExtra("isFromQZone", false)) {
				fromQZone = true;
			}
			if (intent.getBooleanExtra("isFromOtherApp", false)) {
				fromOtherApp = true;
			}
			String action = intent.getAction();
			if (action != null) {
				if (action.equalsIgnoreCase(MediaStore.ACTION_IMAGE_CAPTURE)) {
					fromWeixin = true;
					if (intent.getExtras() != null) {
						// Keeps the caller's requested output location from the capture request's
						// "output" extra.
						outputUri = (Uri) intent.getExtras().get("output");
					}
				} else if (action.equalsIgnoreCase(Intent.ACTION_GET_CONTENT) || action.equalsIgnoreCase(Intent.ACTION_PICK)) {
					fromOtherApp = true;
				} else if (action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
					fromQZone = true;
				}
			}
			openPhotoFirst = intent.getBooleanExtra(EXTRA_OPEN_PHOTO_FIRST, false);
		}
	}

	private Uri outputUri;
	PhotoGridAdapter gifAdapter;

	/**
	 * Requires gifAdapter to be non-null; it binds the adapter to the grid, routes grid movement
	 * to it and sizes the cells from the screen width.
	 */
	private void initGifGrid() {
		gifAdapter.setGridView(gridView);
		gridView.setAdapter(gifAdapter);
		gridView.setMovingListener(gifAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// In an external launch a tap selects that GIF as the result immediately, whether
				// or not edit mode is on.
				if (fromWeixin || fromOtherApp | fromQZone) {
					sendCaptureResult(true, gifPaths.get(position));
					return;
				}

				if (editMode) {
					if (deleting) {
						return;
					}

					PhotoGridAdapter adapter = gifAdapter;
					ArrayList<Integer> currentArray = selectedPositions;
					// Boxing to Integer makes remove take the object overload, so the value is
					// removed rather than the element at that index; for position 3, remove(3) on
					// a primitive would drop the fourth entry.
					Integer pos = position;
					if (currentArray.contains(pos)) {
						currentArray.remove(pos);
					} else {
						currentArray.add(pos);
					}
					adapter.setSelectionMode(true);
					adapter.toggleSelection(pos);
					adapter.notifyDataSetChanged();
					updateSelectionInfo();
					setButtonEnabled(deleteButton, selectedPositions.size() > 0 ? true : false);
					updateSelectAllLabel(adapter, currentArray);
				} else {
					// Outside edit mode the full path list and the tapped index go to the share
					// screen, with no transition animation.
					Intent intent = new Intent();
					intent.setClass(PreviewActivity.this, SaveShareActivity.class);
					intent.putStringArrayListExtra("gifs_list_path", gifPaths);
					intent.putExtra("select_postion", position);
					intent.putExtra("sticker_from_mywork", true);
					startActivityForResult(intent, REQUEST_SAVE_SHARE);
					overridePendingTransition(0, 0);
				}
			}
		});
		// Three cells share the width left after 32dp and 24dp of spacing; on a 1080-pixel screen
		// at density 3 that is (1080 - 96 - 72) / 3 = 304 pixels per cell.
		int gap = (getScreenWidth() - Util.dip2px(this, 32) - Util.dip2px(this, 24)) / 3;
		gifAdapter.setItemSize(gap, gap);
		gifAdapter.setPadding2(Util.dip2px(this, 14));
	}

	/**
	 * Posts the result through the handler, so the broadcast is sent on the main looper after the
	 * click callback returns; arg1 carries the sticker flag as 1 or 0.
	 */
	private void sendCaptureResult(boolean is_gif, String path) {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.obj = path;
		msg.arg1 = is_gif ? 1 : 0;
		handler.sendMessage(msg);
	}

	/**
	 * Created on the main thread when the activity is constructed, so its messages run on the UI
	 * thread; only what 0 is handled, and every source flag leads to the same broadcast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					boolean is_sticker = msg.arg1 != 0;
					if (fromWeixin) {
						broadcastCaptureResult(is_sticker, (String) msg.obj);
					} else if (fromQZone) {
						broadcastCaptureResult(is_sticker, (String) msg.obj);
					} else {
						broadcastCaptureResult(is_sticker, (String) msg.obj);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Builds the adapter here when the activity returns with works and page 0 has not created
		// one yet.
		if (gifAdapter == null && startPage == 0 && gifPaths.size() > 0) {
			gifAdapter = new PhotoGridAdapter(this, gifPaths);
			initGifGrid();
		}

		// After onStop has released the bitmaps, the adapter is rebound to the current paths and
		// redrawn, and the empty view is shown if no works remain.
		if (needRefresh) {
			if (gifAdapter != null) {
				gifAdapter.setPaths(gifPaths);
				gifAdapter.notifyDataSetChanged();
				if (gifPaths.size() <= 0) {
					updateEmptyView();
				}
			}
			refreshAdapter();
		}

		if (fromWeixin) {
			editButton.setBackgroundResource(R.drawable.top_home_btn);
		} else {
			editButton.setBackgroundResource(R.drawable.edit_bg_pressed);
		}
		updateEditButton();

		// The capture receiver is registered only while resumed, matching the unregister in
		// onPause; onDestroy unregisters it again as well.
		IntentFilter filter = new IntentFilter();
		filter.addAction(PreviewActivity.IntentActions.ACTION_CAPTURE_RESULT);
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(captureReceiver, filter);

	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(captureReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the grid bitmaps whenever the activity is no longer visible; this also sets
		// needRefresh, so onResume redraws the grid.
		releaseImages();
	}

	@Override
	protected void onDestroy() {
		releaseImages();
		if (gifAdapter != null)
			gifAdapter.shutdown();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(captureReceiver);

		unregisterExitReceiver();

		super.onDestroy();
	}

	/**
	 * Receives the capture-result broadcast that this activity itself sends; empty paths are
	 * ignored, and because the flags are not exclusive more than one of the handlers below can run
	 * for the same path.
	 */
	private final BroadcastReceiver captureReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (action.equals(IntentActions.ACTION_CAPTURE_RESULT)) {
				final String filePath = intent.getStringExtra(EXTRA_CAPTURE_RESULT);
				if (!TextUtils.isEmpty(filePath)) {
					if (fromWeixin) {
						final boolean isSticker = intent.getBooleanExtra(EXTRA_IS_STICKER, false);
						shareToWeixin(isSticker, filePath);

					}
					if (fromQZone) {
						handleQZoneResult(filePath);
					}
					if (fromOtherApp) {
						returnResultToCaller(filePath);
					}
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			default:
				break;
		}
	}

	/**
	 * The cursor takes half the screen width, for example 540 of 1080 pixels. For page 1 it jumps
	 * right by the same amount through a 1-ms animation that keeps its end position.
	 */
	private void updateTabCursor(int position) {
		int w = getScreenWidth();
		ViewGroup.LayoutParams layoutParams = tabCursor.getLayoutParams();
		layoutParams.width = w / 2;
		tabCursor.setLayoutParams(layoutParams);
		if (position == 1) {
			TranslateAnimation animation = new TranslateAnimation(0, w / 2, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(1);
			tabCursor.startAnimation(animation);

			gifTab.setPressed(false);
			photoTab.setPressed(true);
		} else {
			gifTab.setPressed(true);
			photoTab.setPressed(false);
		}
	}

	/**
	 * The target tab gets the first colour and the other tab the second; when the page changes,
	 * the cursor slides by its own width over 300 ms.
	 */
	private void updateTabColors(int from, int to) {
		gifTab.setTextColor((to == 0) ? 0xffe73384 : 0xff3c3b34);
		photoTab.setTextColor((to == 0) ? 0xff3c3b34 : 0xffe73384);
		if (from != to) {
			TranslateAnimation animation;
			if (to == 0) {
				animation = new TranslateAnimation(tabCursor.getWidth(), 0, 0, 0);
			} else {
				animation = new TranslateAnimation(0, tabCursor.getWidth(), 0, 0);
			}
			animation.setFillAfter(true);
			animation.setDuration(300);
			tabCursor.startAnimation(animation);
		}
	}

	/**
	 * Only in a normal launch; on the GIF page the edit button is enabled only when there is at
	 * least one work, and in external launches the button is left as is.
	 */
	private void updateEditButton() {
		if (!fromOtherApp && !fromWeixin && !fromQZone) {
			boolean enable = true;
			if (viewPager.getCurrentItem() == 0) {
				enable = gifPaths.size() > 0;
			}
			setButtonEnabled(editButton, enable);
		}
	}

	/**
	 * Clears needRefresh so the next onResume does not rebind again unless another release
	 * happens.
	 */
	private void refreshAdapter() {
		needRefresh = false;
		if (gifAdapter != null) {
			gifAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loading is cancelled before placeholders are set and bitmaps are recycled, so pending loads
	 * do not put recycled images back into the grid.
	 */
	private void releaseImages() {
		if (gifAdapter != null) {
			gifAdapter.cancelLoading();
		}

		resetGridImages(gridView);
		if (gifAdapter != null) {
			gifAdapter.recycleBitmaps(gifPaths);
		}
		needRefresh = true;
	}

	/**
	 * Each visible cell gets the loading placeholder chosen by GalleryAppImpl.country ("CN", "TW"
	 * or any other value), and its holder is marked unselected.
	 */
	private void resetGridImages(GridViewExt grid) {
		if (grid != null) {
			for (int i = 0; i < grid.getChildCount(); i++) {
				ViewGroup viewGroup = (ViewGroup) grid.getChildAt(i);
				ImageView imageView = (ImageView) viewGroup.findViewById(R.id.jigsaw_pic);
				if (GalleryAppImpl.country.equals("CN")) {
					imageView.setImageResource(R.drawable.bg_loading_cn);
				} else if (GalleryAppImpl.country.equals("TW")) {
					imageView.setImageResource(R.drawable.bg_loading_tw);
				} else {
					imageView.setImageResource(R.drawable.bg_loading);
				}
				PicItemHolder item = (PicItemHolder) viewGroup.getTag();
				if (item != null) {
					item.setSelected(false);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.preview_btn_back:
				onBackPressed();
				break;
			// External launches offer a return to the main camera screen instead of edit mode; in
			// both cases the select-all label is reset.
			case R.id.preview_btn_edit:
				if (fromWeixin || fromOtherApp || fromQZone) {
					goToMajorActivity();
				} else {
					// Ignored while the pager is dragging or settling, so edit mode cannot flip in
					// the middle of a page change.
					if (pageScrollState == ViewPager.SCROLL_STATE_IDLE) {
						editMode = !editMode;
						setEditMode(editMode);
					}
				}
				if (selectAllButton != null) {
					selectAllButton.setText(getResources().getString(R.string.preview_btn_selectall));
				}
				break;
			case R.id.preview_btn_selectall:
				selectAll();
				break;
			case R.id.preview_tab_gif:
				if (viewPager.getCurrentItem() != 0) {
					updateTabColors(1, 0);
					// MODE_CAPTURE is 1, so the second argument is true and the pager scrolls
					// smoothly.
					viewPager.setCurrentItem(0, MODE_CAPTURE != 0);
				}
				break;
			case R.id.preview_btn_delete:
				deleteSelected();
				break;
		}

	}

	private void registerExitReceiver() {
		IntentFilter filter = new IntentFilter(ACTION_EXIT);
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(exitReceiver, filter);
	}

	private void unregisterExitReceiver() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(exitReceiver);
	}

	/**
	 * The action is checked again because the receiver is invoked with the full broadcast intent;
	 * only ACTION_EXIT finishes the activity.
	 */
	private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "sdcard action:::::" + action);
			if (ACTION_EXIT.equals(action)) {
				onExit();
			}
		}
	};

	/**
	 * Protected so that subclasses can change what an exit does; here it only finishes.
	 */
	protected void onExit() {
		Log.d(TAG, "onExit :" + getClass().getSimpleName() + "  finish()");
		finish();
	}

	/**
	 * Both broadcasts are queued on the main looper in order, so receivers see the capture result
	 * before the exit request that finishes the listening activities.
	 */
	public void broadcastCaptureResult(final boolean isSticker, final String filePath) {
		sentResult = true;
		Intent intent = new Intent(PreviewActivity.IntentActions.ACTION_CAPTURE_RESULT);
		intent.putExtra(PreviewActivity.EXTRA_CAPTURE_RESULT, filePath);
		intent.putExtra(PreviewActivity.EXTRA_IS_STICKER, isSticker);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		Log.d(TAG, "send broadcast");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(PreviewActivity.ACTION_EXIT));
	}

	@Override
	public void onBackPressed() {
		// In an external launch, back closes every activity listening for ACTION_EXIT instead of
		// popping only this one.
		if (fromWeixin | fromQZone | fromOtherApp) {
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(PreviewActivity.ACTION_EXIT));
		} else
			super.onBackPressed();
	}

	/**
	 * With no works the grid becomes INVISIBLE rather than GONE, so it keeps its layout space
	 * while the empty view shows.
	 */
	private void updateEmptyView() {
		int empty_visibility = (gifPaths.size() > 0) ? View.GONE : View.VISIBLE;
		int gridview_visibility = (gifPaths.size() > 0) ? View.VISIBLE : View.INVISIBLE;
		pages.get(0).findViewById(R.id.preview_viewpager_item_gridview).setVisibility(gridview_visibility);
		pages.get(0).findViewById(R.id.preview_viewpager_item_empty).setVisibility(empty_visibility);
	}

	/**
	 * Both arms of the conditional pick the same list; with nothing selected the user gets a toast
	 * and no thread starts.
	 */
	private void deleteSelected() {
		if (deleting) {
			return;
		}

		int currentItem = viewPager.getCurrentItem();
		ArrayList<Integer> selectedPaths = (currentItem == 0) ? selectedPositions : selectedPositions;

		if (selectedPaths.size() <= 0) {
			Toast.makeText(this, getResources().getString(R.string.preview_text_please_select_files), Toast.LENGTH_LONG).show();
			return;
		}

		deleteFiles();
	}

	/**
	 * Positions are turned into paths on the UI thread before the thread starts, because later
	 * removals would shift the indices; for example, positions 0 and 2 of [a, b, c] become [a, c].
	 */
	private void deleteFiles() {
		final int currentItem = viewPager.getCurrentItem();
		final ArrayList<Integer> selectedPositions = (currentItem == 0) ? PreviewActivity.this.selectedPositions : PreviewActivity.this.selectedPositions;

		deleting = true;
		final ArrayList<String> selectedPaths = new ArrayList<String>();
		for (int i = 0; i < selectedPositions.size(); i++) {
			selectedPaths.add(((currentItem == 0) ? gifPaths : gifPaths).get(selectedPositions.get(i)));
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Progress reads as done out of total, starting at 0 of n; for three files it then
				// shows 1 of 3, 2 of 3 and 3 of 3, with a 10-ms pause after each.
				String message = String.format(getString(R.string.preview_text_delete_file), 0, selectedPaths.size());
				showMessage(message);
				for (int i = 0; i < selectedPaths.size(); i++) {
					try {
						// A failed delete or an interrupted sleep is ignored, and the loop moves
						// on to the next file.
						new File(selectedPaths.get(i)).delete();
						message = String.format(getString(R.string.preview_text_delete_file), i + 1, selectedPaths.size());
						showMessage(message);
						Thread.sleep(10);
					} catch (Exception e) {
					}
				}
				clearMessage();

				for (int i = 0; i < selectedPaths.size(); i++) {
					if (currentItem == 0) {
						// Removes by path string, not by index, so the order of removal does not
						// matter.
						gifPaths.remove(selectedPaths.get(i));
					}
				}
				if (currentItem == 0) {
					selectedPositions.clear();
				}
				// Adapter, views and the deleting flag are updated only on the UI thread;
				// select-all stays enabled only if works remain.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (context != null)
							Toast.makeText(context, getResources().getString(R.string.preview_text_delete_file_finish), Toast.LENGTH_LONG).show();
						if (currentItem == 0) {
							gifAdapter.clearSelection();
							gifAdapter.setPaths(gifPaths);
							gifAdapter.notifyDataSetChanged();
							if (gifPaths.size() <= 0) {
								updateEmptyView();
							}
						}
						updateSelectionInfo();
						setButtonEnabled(deleteButton, false);
						setButtonEnabled(selectAllButton, ((currentItem == 0) ? gifPaths : gifPaths).size() > 0 ? true : false);
						if (selectAllButton != null) {
							selectAllButton.setText(getResources().getString(R.string.preview_btn_selectall));
						}
						deleting = false;
					}
				});
				// Frees the cached bitmaps of the deleted files after the UI update has been
				// posted.
				if (currentItem == 0) {
					gifAdapter.recycleBitmaps(selectedPaths);
				}
			}
		}).start();
	}

	/**
	 * Encodes the bitmap as PNG, where the quality value has no effect, and optionally recycles it
	 * once encoded, so callers must not use it afterwards.
	 */
	public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean autoRecycle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		if (autoRecycle) {
			bitmap.recycle();
		}
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * A sticker is sent as an emoji object that points at the file, with a thumbnail scaled to
	 * THUMB_SIZE. Any other file is decoded in full for an image object, and its thumbnail is a
	 * THUMB_SIZE square. The response reuses the launch request's transaction, then the exit
	 * broadcast is sent and this activity finishes directly.
	 */
	private void shareToWeixin(boolean isSticker, String path) {
		WXMediaMessage msg;
		String transaction;
		File file = new File(path);
		if (isSticker) {
			final WXEmojiObject emoji = new WXEmojiObject();
			emoji.emojiPath = file.getAbsolutePath();
			msg = new WXMediaMessage();
			msg.mediaObject = emoji;
			emoji.type();
			Bitmap thumb = DemotionBitmapUtil.decodeFileScaled(file, THUMB_SIZE, THUMB_SIZE, false);
			msg.thumbData = bitmapToPngBytes(thumb, true);
		} else {
			Bitmap thumb = DemotionBitmapUtil.decodeFile(file, 1);
			final WXImageObject imgObj = new WXImageObject(thumb);
			msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			Bitmap newthumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
			thumb.recycle();
			msg.thumbData = bitmapToPngBytes(newthumb, true);
		}
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		transaction = getTransactionId();
		resp.transaction = transaction;
		resp.message = msg;
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").sendResp(resp);
		setResult(RESULT_OK);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(PreviewActivity.ACTION_EXIT));
		onExit();
	}

	/**
	 * Reads the default display's current width in pixels, which is used for cursor width and grid
	 * cell size.
	 */
	private int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Works as a toggle: if not every item is selected, all are selected, and otherwise the
	 * selection is cleared; for example, 2 of 5 selected becomes 5 of 5, and 5 of 5 becomes none.
	 */
	private void selectAll() {
		PhotoGridAdapter adapter = null;
		ArrayList<Integer> selectPositionArray = null;

		if (viewPager.getCurrentItem() == 0) {
			adapter = gifAdapter;
			selectPositionArray = selectedPositions;
		}
		if (shouldSelectAll(adapter, selectPositionArray)) {
			selectPositionArray.clear();
			// Switching selection mode off and on again resets the adapter's per-item state, so
			// the toggles below start from all items unselected.
			adapter.setSelectionMode(false);
			adapter.setSelectionMode(true);
			for (int i = 0; i < adapter.getCount(); i++) {
				selectPositionArray.add(i);
				adapter.toggleSelection(i);
			}
			adapter.notifyDataSetChanged();
			updateSelectionInfo();
			setButtonEnabled(deleteButton, selectPositionArray.size() > 0 ? true : false);
		} else {
			selectPositionArray.clear();
			adapter.setSelectionMode(false);
			adapter.setSelectionMode(true);
			adapter.notifyDataSetChanged();
			setButtonEnabled(deleteButton, selectPositionArray.size() > 0 ? true : false);
		}
		updateSelectAllLabel(adapter, selectPositionArray);
	}

	/**
	 * Returns false only when every item is already selected; it also sets the button label, which
	 * updateSelectAllLabel later overwrites.
	 */
	private boolean shouldSelectAll(PhotoGridAdapter adapter, ArrayList<Integer> selectPositionArray) {
		boolean selectAll = true;
		int size_total = adapter.getCount();
		int size_selected = selectPositionArray.size();
		String tooltip = getResources().getString(R.string.preview_btn_unselectall);
		if (size_total == size_selected) {
			selectAll = false;
			tooltip = getResources().getString(R.string.preview_btn_selectall);
		}
		selectAllButton.setText(tooltip);
		return selectAll;
	}

	/**
	 * The label offers "unselect all" only when the selected count equals the adapter's item
	 * count, and "select all" in every other case.
	 */
	private void updateSelectAllLabel(PhotoGridAdapter adapter, ArrayList<Integer> selectPositionArray) {
		int size_total = adapter.getCount();
		int size_selected = selectPositionArray.size();
		String tooltip = getResources().getString(R.string.preview_btn_unselectall);
		if (size_total != size_selected) {
			tooltip = getResources().getString(R.string.preview_btn_selectall);
		}
		selectAllButton.setText(tooltip);
	}

	/**
	 * Entering edit mode hides navigation, shows the bottom bar and locks paging so selections
	 * stay on one page. Leaving it restores the back button and paging, clears both the adapter
	 * selection and selectedPositions, and re-evaluates the edit button.
	 */
	private void setEditMode(boolean isEditMode) {
		if (isEditMode) {
			moreLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			viewPager.setPagingEnabled(false);
			backButton.setVisibility(View.GONE);
			tabLayout.setVisibility(View.GONE);
			editButton.setBackgroundResource(R.drawable.cancel_bg_pressed);
			titleText.setText(R.string.preview_text_select);
			if (gifAdapter != null) {
				gifAdapter.setSelectionMode(true);
				gifAdapter.notifyDataSetChanged();
			}
			updateSelectionInfo();
			setButtonEnabled(deleteButton, false);
		} else {
			moreLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			viewPager.setPagingEnabled(true);
			backButton.setVisibility(View.VISIBLE);
			editButton.setBackgroundResource(R.drawable.edit_bg_pressed);
			titleText.setText(R.string.preview_text_title);
			if (gifAdapter != null) {
				gifAdapter.clearSelection();
				gifAdapter.setSelectionMode(false);
				gifAdapter.notifyDataSetChanged();
				selectedPositions.clear();
			}
			updateEditButton();
		}
	}

	/**
	 * Disabled buttons are drawn at half background alpha and full alpha when enabled; a null
	 * button is ignored.
	 */
	private void setButtonEnabled(Button button, boolean enabled) {
		if (button != null) {
			button.setEnabled(enabled);
			Util.setViewBgAlpha(button, (enabled) ? 1 : 0.5f);
		}
	}

	/**
	 * Only in edit mode; shows the selected count on the GIF page, and delete is enabled only when
	 * at least one item is selected.
	 */
	private void updateSelectionInfo() {
		if (editMode) {
			String selectString = viewPager.getCurrentItem() == 0 ? String.format(getString(R.string.preview_text_select_expression), selectedPositions.size()) : "";
			selectText.setText(selectString);
			boolean enableDelete = (viewPager.getCurrentItem() == 0) ? selectedPositions.size() > 0 : false;
			setButtonEnabled(deleteButton, enableDelete);
		}
	}

	/**
	 * Clears the stack above the main camera activity and passes on one source flag, checked in
	 * the order Weixin, QZone, other app; the dialog decides whether to start the activity.
	 */
	private void goToMajorActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MajorActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (fromWeixin) {
			intent.putExtra("IsFromWeixin", true);
		} else if (fromQZone) {
			intent.putExtra("IsFromQZone", true);
		} else if (fromOtherApp) {
			intent.putExtra("IsFromOtherApp", true);
		}
		DialogUtils.createGoHomeDialog(this, intent, null);
	}

	/**
	 * Returns the chosen file to the caller as a file URI with RESULT_OK, then finishes.
	 */
	private void returnResultToCaller(final String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent();
		intent.setData(Uri.fromFile(file));
		setResult(RESULT_OK, intent);
		finish();
	}

	private void handleQZoneResult(final String filePath) {

	}

	/**
	 * A missing or empty bundle of launch extras yields "wxexception" instead of a
	 * request transaction.
	 */
	private String getTransactionId() {
		// Reads the intent field, so after recreation it uses the restored launch intent; the
		// request is built from all launch extras, but only its transaction is kept.
		String transaction;
		Bundle data = intent.getExtras();
		if (data != null && !data.isEmpty()) {
			GetMessageFromWX.Req request = new GetMessageFromWX.Req(data);
			transaction = request.transaction;
		} else {
			transaction = "wxexception";
		}
		return transaction;
	}
}
