/*
 * Runs the sticker-generation screen for one photo, whose path, face index and data type arrive as
 * intent extras. It loads sticker themes from the DemotionConfig singleton and builds one grid
 * page and one navigation tab per theme, keeping the theme list, tab list and pager positions
 * index-aligned. It then runs an outline task on the photo; if that succeeds, it starts a GIF
 * build whose per-item results reach the UI through the handler, are stored in savedGifs, refresh
 * the visible grid and are rebroadcast. The tab strip and ViewPager drive each other, and
 * selectTheme debounces which grid is editable. Save-all copies finished GIFs on a worker thread
 * and reports back through the same handler, which onDestroy silences before releasing everything.
 */
package com.tencent.demotionsticker.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.demotionsticker.DemotionConfig;
import com.tencent.demotionsticker.DemotionTask;
import com.tencent.demotionsticker.BuildParams;
import com.tencent.demotionsticker.EmotionManager;
import com.tencent.demotionsticker.IndexChangeListener;
import com.tencent.demotionsticker.ItemChangeListener;
import com.tencent.demotionsticker.ItemConfig;
import com.tencent.demotionsticker.ItemUpdateListener;
import com.tencent.demotionsticker.SingleDemotionEmotion;
import com.tencent.demotionsticker.StickerFileUtil;
import com.tencent.demotionsticker.StickerOutlineTask;
import com.tencent.demotionsticker.StickerTheme;
import com.tencent.demotionsticker.ui.DemotionGridAdapter.GridEntry;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.model.ItemTabContent;
import com.tencent.ibg.camera.ui.activity.MajorActivity;
import com.tencent.ibg.camera.ui.widget.NavigationHorizontalScrollView;
import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.mojime.GifCache;
import com.tencent.mojime.R;
import com.tencent.zebra.logic.filter.SelectionState;
import com.tencent.zebra.ui.common.GifView;
import com.tencent.zebra.util.DialogUtils;
import com.tencent.zebra.util.SharePreferenceUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DemotionFragmentActivity extends FragmentActivity {

	public static final String SINGLE_DEMOTION_PKG = "com.tencent.mojime.singe.demotion";
	/**
	 * Message codes handled by the handler below. MSG_REFRESH_GIF carries themeId, itemId, vflag
	 * and path in its Bundle, and MSG_ADD_THEMES carries an int array under "themeId"; the loading
	 * timeout uses the separate literal code 999.
	 */
	public static final int MSG_REFRESH_GIF = 100;
	public static final int MSG_SAVE_SUCCESS = 101;
	public static final int MSG_CREATE_FAILED = 102;
	public static final int MSG_SAVE_WAIT = 103;
	public static final int MSG_SAVED_TOAST = 104;
	public static final int MSG_ADD_THEMES = 105;
	public static final int MSG_QUIT = 106;
	
	/**
	 * Action set on the intent that sendGifBroadcast sends each time a GIF for an item arrives.
	 */
	public static String NEW_GIF_ACTION = "action_newgif_broadcast";
	public static String NEW_DEMOTION_ACTION = "com.tencent.mojime.newdemotion";

	private static final String TAG = "DemotionFragmentActivity";
    /**
     * Delay in milliseconds between showGifLoading and message 999, which fades out and removes
     * the loading overlay whether or not the build has finished.
     */
    private static final long GIF_TIMEOUT = 3000;
    /**
     * End alpha of the fade-out played on gifContainer when the loading timeout fires.
     */
    private static final float DISABLE_ALPHA = 0.2f;

	private ViewPager viewPager;
	private NavigationHorizontalScrollView tabScrollView;
	private TextView leftText;
	private List<StickerTheme> themes;
	/**
	 * Outer key is String.valueOf(theme id); inner key is an item's mode, its position in the
	 * theme's sticker list. The same map objects are handed to the pager adapter and from there to
	 * each grid fragment, so updates made here show up when a fragment refreshes.
	 */
	private Map<String, Map<Integer, GridEntry>> savedGifs;
	/**
	 * Filled by DemotionPagerAdapter.getItem and emptied by destroyItem, so it holds only
	 * fragments the pager currently keeps alive.
	 */
	private Map<String, DemotionGridFragment> fragmentsByTheme;
	DemotionPagerAdapter pagerAdapter;
	/**
	 * One counter per pager position, compared against the number of GIF files in saveAllGifs;
	 * addThemes grows it by one zero slot per added theme.
	 */
	private int[] savedCounts;
	private Button selectAllButton;
	private LinearLayout gifShowLayout;
	/**
	 * Static, so it outlives the activity until onDestroy clears it; it holds resource-icon tab
	 * content for the default ids, which initData2 prefers over a file thumbnail.
	 */
	private static HashMap<Integer, ItemTabContent> contentMap;
    private LinearLayout gifContainer;
	/**
	 * Page last reported by onPageSelected; it indexes savedCounts.
	 */
	private int currentPosition;
	
	private long startTime;
	private GifView gifView;
	/**
	 * Build parameters obtained from EmotionManager in createGif2; their bitmaps are recycled in
	 * onDestroy.
	 */
	BuildParams gifTask;
	StickerOutlineTask gifRequest;
	
	String photoPath;
	
	/**
	 * Kept in the same order as themes, so tab index, theme index and pager position agree.
	 */
	private LinkedList<ItemTabContent> tabItems = new LinkedList<ItemTabContent>();
	private ImageView newTipsView;
	private ImageView moreButton;
	private DemotionMoreFragment moreFragment = null;
	private ImageView backButton;
	private ImageView homeButton;
	private Runnable navRunnable;
	/**
	 * Theme whose grid is editable, is refreshed on new GIFs and is the target of save-all.
	 */
	private int currentThemeId;
	private Typeface typeface = FontUtils.getTypeface(FontUtils.DEFAULT_FONT);
	
	private boolean hasNewDemotion = false;

	
	/**
	 * Static, so the count written into each build's params keeps rising across activity instances
	 * in the same process.
	 */
	private static int gifCounter = 0;
	/**
	 * Cleared in onCreate and set again only by the build's preload callback or the 999 timeout;
	 * while false, onKeyDown ignores every key.
	 */
	private boolean isReady = true;
    /**
     * Created during activity construction, so it is bound to the main thread's looper; every UI
     * change triggered by builds, saves and theme additions goes through here.
     */
    Handler handler = new Handler() {
        
        // Starts at handler creation, so a MSG_SAVED_TOAST within the first second is dropped.
        long lastToastTime = System.currentTimeMillis();
        boolean paused = false;
        public void handleMessage(Message msg) {
            // Once MSG_QUIT sets this, every later message is swallowed, including ones sent after
            // onDestroy.
            if (paused)
                return;
            switch (msg.what) {
                case MSG_REFRESH_GIF:
                    Bundle data = msg.getData();
                    int themeId = data.getInt("themeId");
                    int itemId = data.getInt("itemId");
                    int vflag = data.getInt("vflag");
                    String path = data.getString("path");
                    Log.i(TAG, "gif refesh " + path);
                    sendGifBroadcast(themeId, itemId, path, vflag);
                    break;
                case MSG_SAVE_SUCCESS:
                    String text = getString(R.string.save_to_mywork);
                    Toast.makeText(DemotionFragmentActivity.this, text,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CREATE_FAILED:
                    data = msg.getData();
                    Toast.makeText(DemotionFragmentActivity.this,
                    		R.string.create_demotion_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SAVE_WAIT:
                    text = getString(R.string.save_wait);
                    Toast.makeText(DemotionFragmentActivity.this, text,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SAVED_TOAST:
                    text = getString(R.string.have_saved_to_mywork);
                    // Throttles the "already saved" toast: with the last toast at t, a message at
                    // t+800 ms shows nothing and keeps the timer, while one at t+1200 ms shows the
                    // toast and restarts the timer.
                    long toastShowedTime = System.currentTimeMillis()
                            - lastToastTime;
                    Log.i(TAG, "toastShowedTime " + toastShowedTime);
                    if (toastShowedTime > 1000) {
                        Toast.makeText(DemotionFragmentActivity.this, text, 1000).show();
                        lastToastTime = System.currentTimeMillis();
                    }
                    break;
                case MSG_ADD_THEMES:
                    data = msg.getData();
                    int[] ids = data.getIntArray("themeId");
                    addThemes(ids);
                    break;
                case MSG_QUIT:
                    paused = true;
                    break;
                // Loading timeout posted by showGifLoading. It re-enables keys, then fades the
                // container from full opacity to DISABLE_ALPHA over 500 ms.
                case 999:
                    isReady = true;
                    AlphaAnimation anim = new AlphaAnimation(1, DISABLE_ALPHA);
                    anim.setDuration(500);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Only after the fade ends is the overlay torn down: the background
                            // returns to white, the GIF view is paused and recycled, and the
                            // navigation bar is revealed.
                            gifShowLayout.setBackgroundColor(Color.WHITE);
                            clearGifView();
                            gifShowLayout.removeAllViews();
                            gifShowLayout.setVisibility(View.GONE);
                            showNavBar();
                        }
                    });
                    gifContainer.startAnimation(anim);
                    break;
                default:
                    break;
            }
        };
    };

	/**
	 * Installed as the build's preloadCallback. The first onItemUpdated re-enables keys and closes
	 * the activity.
	 */
	private ItemUpdateListener itemUpdateListener = new ItemUpdateListener() {

		@Override
		public void onKeyChanged(String key, int value) {
		}

		@Override
		public void onItemUpdated(int type, int id, int code, int count) {
            isReady = true;
            finish();
		}
	};

	/**
	 * Installed as the build's faceCallback. Each produced GIF is repackaged as MSG_REFRESH_GIF so
	 * that savedGifs and the fragments are changed only on the handler's thread; after onDestroy
	 * nulls the handler, results are dropped.
	 */
	private ItemChangeListener gifFrameListener = new ItemChangeListener() {

		@Override
		public void onItemAdded(int themeId, int itemId, String path, int vflag) {
		    if (handler != null) {
    			Message msg = new Message();
    			msg.what = MSG_REFRESH_GIF;
    			Bundle data = new Bundle();
    			data.putInt("themeId", themeId);
    			data.putInt("itemId", itemId);
    			data.putInt("vflag", vflag);
    			data.putString("path", path);
    			msg.setData(data);
    			handler.sendMessage(msg);
		    }
		}

		@Override
		public void onItemChanged(int themeId, int itemId, int code, int count) {
		}
	};

	/**
	 * Result of the outline task started in startGetGif2: code 0 moves on to the GIF build, and
	 * any other code closes the screen.
	 */
	private IndexChangeListener preparedListener = new IndexChangeListener() {
		
		@Override
		public void onIndexChanged(int code) {
            Log.i(TAG, "OnDemotionPrepared code = " + code);
            if (code == 0) {
                createGif2();
            } else {
                finish();
            }
		}
	};

	/**
	 * Overwritten from the "PicDataType" extra in onCreate, which also defaults to 1.
	 */
	private int picDataType = 1;

	/**
	 * Replaced in onCreate by the "SelectFaceFeatureIndex" extra, which defaults to -1 when
	 * absent.
	 */
	int faceIndex = 1;
	
	DemotionConfig themeManager = DemotionConfig.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Log.i("Crash", "oncreate");
        GalleryAppImpl.addActivity(this);
		// Keys stay blocked from here until the build reports or the loading timeout fires.
		isReady = false;
		startTime = System.currentTimeMillis();
		DemotionTask.resetInitFlag();
		setContentView(R.layout.demotion_activity_pager);
		// Stored so initData2 can detect a locale change and reload themes.
		GalleryAppImpl.country = getResources().getConfiguration().locale.getCountry();
		picDataType = getIntent().getIntExtra("PicDataType", 1);
		photoPath = getIntent().getStringExtra("PhotoPath");
		faceIndex = getIntent().getIntExtra("SelectFaceFeatureIndex", -1);

		// Only a non-blank photo path proceeds. initData2 must run before initView2, because
		// initView2 attaches the pager adapter and tab list that initData2 creates.
		if (photoPath != null && !photoPath.trim().equals("")) {
			// Empties the GIF cache so nothing from an earlier photo is shown.
			GifCache.getInstance().clear();
			initData2();
			initView2();
			checkNewDemotion();
		} else {
			// Invalid input ends the screen right away with a long toast.
			Toast.makeText(this, "图片路径不合法", Toast.LENGTH_LONG).show();
			finish();
		}
	}

    /**
     * Sets hasNewDemotion when there is a selected set and either nothing stored parses or some
     * selected entry is missing from the stored record. For example, selected {a, b} with stored
     * {a} gives true because b is missing; an empty selected set gives false.
     */
    private void checkNewDemotion() {
        if (GalleryAppImpl.newDemotionData != null
                && GalleryAppImpl.newDemotionData.getSelectedSet() != null) {
            String jsonStr = SharePreferenceUtil.getPreference(this,
                    "com.tencent.mojime.notify.user").getString(
                    "singe.demotion",
                    null);
            Set<String> items = SelectionState.parseItems(jsonStr);
            if (items != null) {
                for (String s : GalleryAppImpl.newDemotionData.getSelectedSet()) {
                    boolean isshowed = false;
                    for (String item : items) {
                        if (item.equals(s)) {
                            isshowed = true;
                            break;
                        }
                    }
                    if (!isshowed) {
                        hasNewDemotion = true;
                        return;
                    }
                }
                 hasNewDemotion = false;
                 return;
            } else {
                hasNewDemotion = true;
            }
        } else {
            hasNewDemotion = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Crash", "onResume");
        // Applied on every resume, so the badge reflects the flag, which the more button clears.
        if (hasNewDemotion) {
            newTipsView.setVisibility(View.VISIBLE);
        } else {
            newTipsView.setVisibility(View.GONE);
        }
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	Log.i(TAG, "ondestroy");
    	// Cancelling the build first stops further frame callbacks while state is being released.
    	EmotionManager.getInstance().cancelBuild();
    	DemotionMoreFragment.cancelAllDownloads();
    	if (moreFragment != null) {
    	    moreFragment.destroyWebView();
    	    moreFragment = null;
    	}
    	
    	if (handler != null) {
    	    // Posted runnables bypass the paused flag, so everything pending is removed first.
    	    // MSG_QUIT then goes to the front of the queue so the handler sets paused, and every
    	    // message sent later is ignored.
    	    handler.removeCallbacksAndMessages(null);
    	    handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_QUIT));
    	    handler.removeMessages(MSG_REFRESH_GIF);
    	    handler.removeMessages(MSG_SAVED_TOAST);
            handler.removeMessages(MSG_ADD_THEMES);
            handler.removeMessages(MSG_SAVE_SUCCESS);
            handler.removeMessages(999);
    	    handler = null;
    	}
    	
    	// Clears the generated GIF output directory.
    	StickerFileUtil.clearOutputDir();
    	
    	if(themes != null) {
    		themes.clear();
    		themes = null;
    	}
    	
    	if(savedGifs != null) {
    		savedGifs.clear();
    		savedGifs = null;
    	}
    	
    	if(tabItems != null) {
    		tabItems.clear();
    		tabItems = null;
    	}
    	tabScrollView = null;
    	
    	// Each fragment still registered is released before the map is cleared.
    	if(fragmentsByTheme != null) {
    		Set<String> keys = fragmentsByTheme.keySet();
    		for(String key : keys) {
    			DemotionGridFragment fragment = fragmentsByTheme.get(key);
    			if(fragment != null) {
    				fragment.release();
    			}
    		}
    		
    		fragmentsByTheme.clear();
    		fragmentsByTheme = null;
    	}
    	
    	// Each non-null bitmap that is not yet recycled is recycled and its slot cleared, then the
    	// params are dropped.
    	if(gifTask != null) {
    		Bitmap[] images = gifTask.images;
    		if(images != null) {
    			if(images.length > 0) {
    				for(int i = 0; i < images.length; ++i) {
    					if(images[i] != null) {
    						if(images[i].isRecycled() == false) {
    							images[i].recycle();
    							images[i] = null;
    						}
    					}
    				}
    			}
    		}
    		gifTask.images = null;
    		gifTask = null;
    	}
    	
    	// contentMap is static, so it is cleared here and initData2 rebuilds it on the next
    	// launch.
    	if(contentMap != null) {
    		contentMap.clear();
    		contentMap = null;
    	}
    	
    	pagerAdapter = null;
    	viewPager = null;
    	backButton = null;
    	homeButton = null;
    	selectAllButton = null;
    	leftText = null;
    	gifContainer = null;
    	gifShowLayout = null;
    	gifView = null;
    	moreButton = null;
    	pagerAdapter = null;
    	clearGifView();
    	Runtime.getRuntime().gc();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The save screen returns how many GIFs it saved, and that number is added to the current
	    // page's counter so save-all can tell nothing is new. A missing extra yields -1 and lowers
	    // the counter.
	    if (requestCode == DemotionGridFragment.SAVE_REQUEST_CODE) {
	        Log.i("saveShare", "data is null" + (data == null));
            if (data != null) {
                int num = data.getIntExtra("intent_saved_gif_number", -1);
                Log.i("saveShare", "saveNum " + num);
                // Guards the index, because currentPosition may not match any slot.
                if (currentPosition < 0 || currentPosition >= savedCounts.length) {
                    return;
                }
                savedCounts[currentPosition] += num;
            }
        } else if (requestCode == DemotionGridFragment.EDIT_REQUEST_CODE) {
            // An edited GIF goes through the same MSG_REFRESH_GIF path as a freshly built one;
            // ints missing from the result default to 0.
            if (data != null) {
                Message msg = new Message();
                msg.what = MSG_REFRESH_GIF;
                Bundle bundle = new Bundle();
                bundle.putInt("themeId", data.getIntExtra("themeId", 0));
                bundle.putInt("itemId", data.getIntExtra("itemId", 0));
                bundle.putInt("vflag", data.getIntExtra("vflag", 0));
                bundle.putString("path", data.getStringExtra("path"));
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
	}

    private void initData2() {

		Log.i(TAG, "initData()"+" start ");
		contentMap = new HashMap<Integer, ItemTabContent>();
        themes = new LinkedList<StickerTheme>();
        savedGifs = new HashMap<String, Map<Integer, GridEntry>>();
        fragmentsByTheme = new HashMap<String, DemotionGridFragment>();
		
        // Themes are reloaded when the stored language differs from the current country, and the
        // new country is then recorded.
        if (!DemotionConfig.getInstance().language.equals(GalleryAppImpl.country)) {
            DemotionConfig.getInstance().restoreLastThemes(this);
            DemotionConfig.getInstance().language = GalleryAppImpl.country;
        }
		DemotionConfig.getInstance().setHandler(handler);
		List<StickerTheme> themeList = DemotionConfig.getInstance().getThemes();

		if (themeList != null) {

			// One save counter per theme, in theme order.
			savedCounts = new int[themeList.size()];
			
			for (int i = 0; i < themeList.size(); i++) {
			    StickerTheme theme = themeList.get(i);
	             
                int themeId = theme.id;
                Log.d(TAG, "demo_them_id=" + themeId);
                themes.add(theme);
				List<ItemConfig> items = DemotionConfig.getInstance()
						.getStickersByTheme(themeId);
				if (items != null) {
					Map<Integer, GridEntry> data = new HashMap<Integer, GridEntry>();
					for (int j = 0; j < items.size(); j++) {
						final ItemConfig item = items.get(j);
						// The item's mode becomes its position j in the theme list. That value is
						// the inner key of savedGifs and the GIF position sent in the broadcast.
						item.mode = j;
						GridEntry entry = new GridEntry();
						entry.editable = false;
						entry.item = item;
						data.put(j, entry);
					}
					savedGifs.put(String.valueOf(themeId), data);
				}
			}
		}
		// Must run before the loop below, which looks up contentMap.
		addDefaultTabs();
		// viewPager is still null here; the adapter constructor does not keep the pager argument.
		pagerAdapter = new DemotionPagerAdapter(this, viewPager, themes,
				savedGifs, fragmentsByTheme);
		int count = themes.size();
		SharedPreferences preferences = getSharedPreferences("setting_infos", MODE_PRIVATE);
		for (int i = 0; i < count; i++) {
		    StickerTheme theme = themes.get(i);
			// Theme ids 1001 to 1005 reuse the resource-icon entry from addDefaultTabs; any other
			// id gets a tab built from the theme's thumbnail file.
			ItemTabContent tabContent = contentMap.get(theme.id);
			if (tabContent == null) {
				tabContent = new ItemTabContent();
				tabContent.id = theme.id;
				tabContent.sourceType = ItemTabContent.ImageSourceType.fromFile;
				tabContent.imagePath = theme.thumb;
			}
			tabContent.name = theme.name;
			// The new badge comes from a per-theme boolean in the "setting_infos" preferences,
			// defaulting to false.
			tabContent.isNew = preferences.getBoolean("key_pref_single_demotion_new_id_" + tabContent.id, false);
			tabItems.add(tabContent);
			// One fragment descriptor per theme keeps the pager count equal to the theme count.
			pagerAdapter.addFragment(DemotionGridFragment.class, null);
		}
		Log.i(TAG, "initData()"+" end count="+count);
	}

	private void sendGifBroadcast(int themeId, int itemId, String path, int vflag) {
		
		// Results for a theme or item the config does not know are ignored.
		Map<Integer, GridEntry> list = savedGifs.get(String.valueOf(themeId));
		if (list == null)
			return;
		ItemConfig config = DemotionConfig.getInstance().getSticker(itemId);
		if (config == null) {
			return;
		}
		GridEntry entry = new GridEntry();
		entry.gifPath = path;
		entry.editable = false;
		entry.item = config;
		// The entry replaces whatever sat at the item's mode slot, so a generated GIF takes the
		// placeholder's place in the grid.
		list.put(config.mode, entry);
		savedGifs.put(String.valueOf(themeId), list);
		DemotionGridFragment fragment = fragmentsByTheme.get(String
				.valueOf(themeId));
		// Only the grid of the current theme is redrawn; other themes pick up the entry when their
		// fragment is next created or refreshed.
		if (fragment != null && themeId == currentThemeId) {
			fragment.refresh();
		}
		ArrayList<String> list_path = new ArrayList<String>();
		ArrayList<Integer> list_idx = new ArrayList<Integer>();
		// Keys are sorted so paths go out in grid order; for example, keys {2, 0, 1} produce paths
		// for slots 0, 1 and 2 in that order.
		Set<Integer> keys = list.keySet();
		Integer[] keys_array = new Integer[keys.size()];
		keys.toArray(keys_array);
		Arrays.sort(keys_array);
		
		for (int i = 0; i < keys_array.length; i++) {
			GridEntry p_entry = list.get(keys_array[i]);
			if (p_entry == null) {
				continue;
			}

			// A slot whose GIF is not built yet adds a null path, keeping one path per slot.
			list_path.add(p_entry.gifPath);
			if (p_entry.item != null)
				list_idx.add(p_entry.item.index);
		}
		Intent intent = new Intent();
		intent.putExtra("INTENT_THEME_ID", themeId);
		intent.putExtra("INTENT_ITEM_ID", itemId);
		intent.putStringArrayListExtra("gifs_list_path", list_path);
		intent.putIntegerArrayListExtra("gifs_moji_id", list_idx);
		intent.putExtra("INTENT_GIF_POSITION", config.mode);
		intent.setAction(NEW_GIF_ACTION);
		sendBroadcast(intent);
	}

	public int getCurrentThemeId() {
		return currentThemeId;
	}

	public void setCurrentThemeId(int themeId) {
		currentThemeId = themeId;
	}

	public int getFaceIndex() {
		return faceIndex;
	}

	public void setFaceIndex(int index) {
		faceIndex = index;
	}

	private void initView2() {
		Log.i(TAG, "initView()"+" start ");
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A synthetic back key-down is sent through dispatchKeyEvent, so it reaches
				// onKeyDown and is ignored while isReady is false.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		
		homeButton = (ImageView) findViewById(R.id.btn_home);
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Clear-top plus single-top reuses an existing MajorActivity; the dialog decides
                // whether the intent is launched.
                Intent intent = new Intent(DemotionFragmentActivity.this,
                        MajorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DialogUtils.createGoHomeDialog(
                        DemotionFragmentActivity.this, intent, null);
			}
		});

		gifShowLayout = (LinearLayout) findViewById(R.id.gif_show);
		// This tinted background stays until the timeout animation switches it to white.
		gifShowLayout.setBackgroundColor(0xFFFCF8E8);
		
		selectAllButton = (Button) findViewById(R.id.selectAll);
		selectAllButton.setTypeface(typeface);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAllGifs();
			}
		});
		
		TextView titleText = (TextView) findViewById(R.id.title_textview);
		titleText.setTypeface(typeface);
		leftText = (TextView) findViewById(R.id.left_textview);
		tabScrollView = (NavigationHorizontalScrollView) findViewById(R.id.horizontal_scrollview);
		tabScrollView.setVisibility(View.VISIBLE);
		tabScrollView.setPendingIndex(0);

		viewPager = (ViewPager) findViewById(R.id.pager);
		// ViewPager raises a limit below 1 to its default of 1, so neighbouring pages are still
		// kept.
		viewPager.setOffscreenPageLimit(0);
		tabScrollView.setSelectionListener(new NavigationHorizontalScrollView.ItemSelectionListener() {

            @Override
            public void onItemSelected(int position) {
                Log.d(TAG, "setCurrentItem pos=" + position + "; mOldPos="
                        + oldPosition);
                // Reselecting the same tab is ignored; addThemes resets oldPosition to -1 to force
                // a reselect.
                if (position != oldPosition) {
                    oldPosition = position;
                    SingleDemotionEmotion.currentIndex = position;
                    viewPager.setCurrentItem(position, true);
                    selectTheme(position);
                }
                
            }
            
        });
		moreButton = (ImageView) findViewById(R.id.btn_more);
		
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    ReportInfo info = ReportInfo.create(5, 1015);
                DataReport.getInstance().report(info);
			    // The first tap after new items arrive stores the current selected set, so
			    // checkNewDemotion treats those items as seen next time.
			    if (hasNewDemotion && GalleryAppImpl.newDemotionData != null) {
			        hasNewDemotion = false;
			        newTipsView.setVisibility(View.GONE);
                    SharedPreferences preferences = SharePreferenceUtil.getPreference(DemotionFragmentActivity.this,
                            "com.tencent.mojime.notify.user");
                    preferences.edit().putString("singe.demotion", GalleryAppImpl.newDemotionData.joinSelectedItems()).commit();
			    }
			    // Created lazily and reused; onDestroy destroys its web view.
			    if (moreFragment == null) {
			        moreFragment = new DemotionMoreFragment(DemotionFragmentActivity.this);
			    }
			    moreFragment.show2();
			}
		});
		newTipsView = (ImageView) findViewById(R.id.img_tips_new);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageScrollStateChanged(int state) {
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			// A swipe selects the matching tab, and the tab listener then updates the pager and
			// theme only if the position really changed.
			public void onPageSelected(int position) {
				Log.e(TAG, "onPageSelected pos=" + position);
				tabScrollView.selectItem(position);
                currentPosition = position;
			}
		});
		// The adapter is attached once its listeners exist, then the tabs are built, and only
		// after that is generation started.
		viewPager.setAdapter(pagerAdapter);
		initTabs();
		startGetGif2();
		Log.i(TAG, "initView()"+" end ");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private int oldPosition = -1;

	private void initTabs() {
		// Tabs are built only when there is at least one theme.
		if (tabItems != null && tabItems.size() > 0) {
			DemotionTabAdapter adapter = new DemotionTabAdapter(this, tabItems);
			tabScrollView.reset();
			tabScrollView.setAdapter(adapter);
		}
	}

	/**
	 * Reached only from the outline listener on success. It builds for the first theme in
	 * themeList, which startGetGif2 has already set, and shows the loading overlay with its
	 * timeout.
	 */
	private void createGif2() {

		Log.i(TAG, "createGif() ");
			gifTask = EmotionManager.getInstance().getBuildParams();
			gifTask.type = 0;
			gifTask.count = ++gifCounter;
			gifTask.faceCallback = gifFrameListener;
			gifTask.themeId = themeList.get(0).id;
			Log.i(TAG, "create gif id " + gifTask.themeId);
			gifTask.preloadCallback = itemUpdateListener;
			EmotionManager.getInstance().startBuild(gifTask);
		showGifLoading("");
	}

	List<StickerTheme> themeList;
	
	/**
	 * The outline task works on the photo path, face index and data type from the intent. With at
	 * least one theme, the first becomes current, loadFromHistory starts preparation with its
	 * result reported to preparedListener, and the first theme's grid is made editable.
	 */
	private void startGetGif2() {

		Log.i(TAG, "startGetGif() ");
		gifRequest = new StickerOutlineTask(photoPath, faceIndex, picDataType);
		gifRequest.setListener(preparedListener);
		themeList = themeManager.getThemes();
		if (themeList != null && themeList.size() != 0) {
			currentThemeId = themeList.get(0).id;
			Log.i(TAG, "curThemeId " + currentThemeId);
			gifRequest.loadFromHistory();
			updateSelectState();
		}
	}
	
	private void saveAllGifs() {
		
		// File counting and copying run off the UI thread; results come back as handler messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (this) {
				    ArrayList<String> list = new ArrayList<String>();
					// Counts the GIF files for the current theme and fills list with their names
					// for the lookups below.
					int demotionSize = StickerFileUtil.countGifFiles(currentThemeId, true, list);
					Log.i(TAG, "demotionSize " + demotionSize);
					Log.i(TAG, "savedgifnum " + savedCounts[currentPosition]);
					List<ItemConfig> items = DemotionConfig.getInstance().getStickersByTheme(currentThemeId);
					// More stickers than files means generation is not finished; for example, 12
					// stickers with 9 files gives the "please wait" toast.
					if (items != null && items.size() > demotionSize) {
					    Log.i(TAG, "theme id " + currentThemeId);
					    Log.i(TAG, "demotion size " + demotionSize);
					    // The field is copied into a local because onDestroy can null it while
					    // this thread runs.
					    Handler h = handler;
					    if (h != null) h.sendEmptyMessage(MSG_SAVE_WAIT);
					} else {
    					// If this page has already saved at least as many GIFs as exist, only the
    					// throttled "already saved" toast (MSG_SAVED_TOAST) is shown.
    					if (savedCounts[currentPosition] >= demotionSize) {
    						Handler h = handler;
    						if (h != null) h.sendEmptyMessage(MSG_SAVED_TOAST);
    					} else {
                            Log.d(TAG, "start save all");
    					    // The counter is set before copying, so a second tap during or after
    					    // the copy shows the "already saved" toast.
    					    savedCounts[currentPosition] = demotionSize;
    						String outputDir = StickerFileUtil.getOutputDir();
    						String inputDir = StickerFileUtil.getGifWorkDir();

    						 for(int i = 0; i < items.size(); ++i) {
    						     ItemConfig item = items.get(i);
                                 if(item == null)
                                     continue;
                                 
                                 String resultName = StickerFileUtil.findGifFile(item.themeId, item.index, list);
                                 if(resultName != null && resultName.length() != 0) {
                                     // The activity's start time is inserted before ".gif"; for
                                     // example, "a.gif" with start time 1234 becomes "a1234.gif".
                                     // Files move from the output directory to the GIF work
                                     // directory.
                                     String savedName = resultName.replace(".gif", startTime + ".gif");
                                        // Items with an enabled word config are passed to
                                        // GifCache.getGifPath with the source and destination
                                        // paths instead of a plain file copy.
                                        if(item.wordConfig != null && item.wordConfig.enabled) {
                                            GifCache.getInstance().getGifPath(item, outputDir + File.separator + resultName, inputDir + File.separator + savedName);
                                        }
                                        else {
                                            StickerFileUtil.copyFile(outputDir + File.separator + resultName, inputDir + File.separator + savedName);
                                        }
                                        
                                 }
    						 }
    						Log.d(TAG, "finish save all");
    						Handler h = handler;
    						if (h != null) {
    						    h.sendEmptyMessage(MSG_SAVE_SUCCESS);
    						    // The save is reported only when the handler still exists.
    						    ReportInfo info = ReportInfo.create(20, 5);
                                info.setStickersetid(String.valueOf(currentThemeId));
                                info.setStickerhead(String.valueOf(faceIndex));
                                info.setRet(0);
                                info.setStickertype("1");
                                DataReport.getInstance().report(info);
    						}
    					}
					}
				}
			}

		}).start();
	}

	public long getStartTime() {
		
		return startTime;
	}

	public void setStartTime(long startTime) {
		
		this.startTime = startTime;
	}

	private void showGifLoading(String path) {
		
		showLoadingView(path);
		
		if (handler != null) {
			// The timeout is posted regardless of build progress, so the overlay closes after
			// GIF_TIMEOUT.
			handler.sendEmptyMessageDelayed(999, GIF_TIMEOUT);
		}
	}

	/**
	 * Safe to call repeatedly: the container and GIF view may already be null. The view is paused
	 * before it is recycled.
	 */
	private void clearGifView() {
		try {
			if(gifContainer != null)
				gifContainer.removeAllViews();
		}catch(Exception e) {
		}
        if (gifView != null) {
            gifView.pause();
            gifView.recycle();
        }
		gifView = null;
	}

	private void showLoadingView(String path) {
		
		// Each call discards the previous overlay and builds a fresh container, so the 999
		// animation always targets the latest one.
		clearGifView();
		gifView = new GifView(this);
		LinearLayout.LayoutParams gifLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(this, 160));
		gifLp.gravity = Gravity.CENTER;

		TextView loadView = new TextView(this);
		loadView.setText(R.string.create_wait_gif);
		loadView.setTextColor(getResources().getColor(R.color.rose));
		loadView.setTextSize(18);
		loadView.setPadding(0, 0, 0, 60);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER;
		loadView.setLayoutParams(lp2);

		gifView.setLayoutParams(gifLp);
		gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The animation comes from "single.gif" in the input directory and is shown at a fixed
		// height of 160 dp below the waiting text.
		String gifPath = StickerFileUtil.getInputDir() + "/single.gif";
		gifView.loadGif(gifPath);
		
		gifShowLayout.removeAllViews();
		gifContainer = new LinearLayout(this);
		gifContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		gifContainer.setLayoutParams(param);
		gifView.start();
		gifContainer.addView(loadView);
		gifContainer.addView(gifView);
		gifShowLayout.addView(gifContainer);
	}
	
	private void showNavBar() {
	    View navbar = findViewById(R.id.deco_item_navbar);
	    if (navbar != null) {
	        navbar.setVisibility(View.VISIBLE);
	    }
    }

	/**
	 * Exactly the live fragment of the current theme is editable, and a grid is refreshed only
	 * when its flag actually flips. For example, with current 1002 and fragments 1001 (editable)
	 * and 1002 (not editable), both flip and both refresh.
	 */
	private void updateSelectState() {
		Set<String> keys = fragmentsByTheme.keySet();
		
		if (keys != null) {
			Iterator<String> it = keys.iterator();
			while ((it != null) && it.hasNext()) {
				String key = it.next();
				DemotionGridFragment frag = fragmentsByTheme.get(key);
				if (frag != null) {
					boolean b = frag.getAdapter().getEditable();
					if(key.equals(String.valueOf(currentThemeId))) {
						if (!b) {
							frag.getAdapter().setEditable(true);
							frag.refresh();
						}
					} else {
						if (b) {
							frag.getAdapter().setEditable(false);
							frag.refresh();
						}
					}
				}
			}
		}
	}

	void addTabContent(Integer id, int resId) {
		
		ItemTabContent tabContent = new ItemTabContent();
		tabContent.id = id;
		tabContent.sourceType = ItemTabContent.ImageSourceType.fromResource;
		tabContent.iconResId = resId;
		contentMap.put(tabContent.id, tabContent);
	}

	/**
	 * Five fixed theme ids get icons from bundled drawables rather than downloaded thumbnails.
	 */
	void addDefaultTabs() {
		
		addTabContent(Integer.valueOf(1001), R.drawable.sticker01_press);
		addTabContent(Integer.valueOf(1002), R.drawable.sticker02_press);
		addTabContent(Integer.valueOf(1003), R.drawable.sticker03_press);
		addTabContent(Integer.valueOf(1004), R.drawable.sticker04_press);
		addTabContent(Integer.valueOf(1005), R.drawable.sticker05_press);
	}

	/**
	 * Pages only ever get appended. Each page is a grid fragment bound to the savedGifs map of the
	 * theme at the same position.
	 */
	public static class DemotionPagerAdapter extends FragmentStatePagerAdapter {

		private final Context context;
		private final ArrayList<FragmentInfo> fragmentInfos = new ArrayList<FragmentInfo>();
		LinkedList<StickerTheme> themes;
		Map<String, Map<Integer, GridEntry>> savedGifs;
		Map<String, DemotionGridFragment> fragments;
		public DemotionPagerAdapter(FragmentActivity activity,
				ViewPager pager, List<StickerTheme> themes,
				Map<String, Map<Integer, GridEntry>> savedGifs,
				Map<String, DemotionGridFragment> fragments) {

			super(activity.getSupportFragmentManager());
			context = activity;
			// The cast needs a LinkedList; initData2 passes one.
			this.themes = (LinkedList<StickerTheme>) themes;
			this.savedGifs = savedGifs;
			this.fragments = fragments;
		}
		
		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}

		public void addFragment(Class<?> clss, Bundle args) {

			FragmentInfo info = new FragmentInfo(clss, args);
			fragmentInfos.add(info);
			notifyDataSetChanged();
		}

		/**
		 * Mirrors the per-theme setup in initData2, numbering item modes from 0, then appends a
		 * page.
		 */
		public void addTheme(StickerTheme theme, List<ItemConfig> items) {

			themes.add(theme);
			if (items != null) {
				Map<Integer, GridEntry> data = new HashMap<Integer, GridEntry>();
				for (int j = 0; j < items.size(); j++) {
					final ItemConfig item = items.get(j);
					item.mode = j;
					GridEntry entry = new GridEntry();
					entry.editable = false;
					entry.item = item;
					data.put(j, entry);
				}
				savedGifs.put(String.valueOf(theme.id), data);
			}
			addFragment(DemotionGridFragment.class, null);
		}

		@Override
		public int getCount() {
			// The count comes from fragmentInfos rather than themes; the two stay equal because
			// every theme addition also adds one descriptor.
			return fragmentInfos.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Since pages are only appended, existing pages never change position and are not
			// recreated on notifyDataSetChanged.
			return POSITION_UNCHANGED;
		}

		@Override
		public Fragment getItem(int position) {
			// A fresh fragment is created for each call. It receives the same savedGifs map object
			// the activity updates and is registered under its theme id.
			final FragmentInfo info = fragmentInfos.get(position);
			String themeId = String.valueOf(themes.get(position).id);
			Fragment fragment = Fragment.instantiate(context,
					info.clazz.getName(), info.args);
			if (fragment != null && fragment instanceof DemotionGridFragment) {
				Map<Integer, GridEntry> map = savedGifs
						.get(themeId);
				((DemotionGridFragment) fragment).setItems(map);
				fragments.put(themeId, (DemotionGridFragment) fragment);
			}
			Log.e(TAG, "getItem id=" + themes.get(position).id + "; fragment="
					+ fragment + "; info.clss.getName=" + info.clazz.getName());
			return fragment;
		}

		static final class FragmentInfo {
			private final Class<?> clazz;
			private final Bundle args;

			FragmentInfo(Class<?> clazz, Bundle args) {

				this.clazz = clazz;
				this.args = args;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object item) {
			Log.d("Memory", "destroyItem pos=" + position);
			// Unregistering lets sendGifBroadcast and updateSelectState skip pages the pager has
			// dropped.
			String themeId = String.valueOf(themes.get(position).id);
			fragments.remove(themeId);
			super.destroyItem(container, position, item);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
	    // Returning false while generation is starting swallows every key, back included.
	    if(isReady == false) {
	        return false;
	    }
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.i("DemotionCameraActivity", "double keydown");
			// Back cancels any running build before closing.
			EmotionManager.getInstance().cancelBuild();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void selectTheme(int position) {
	    
		Log.i(TAG, "click position = "+position);
		// The static flag stays false while the tab's new flag is cleared, and is set back
		// afterwards.
		DemotionGridAdapter.sInitialized = false;
		if (themes != null && (position >= 0) && (position < themes.size())) {
			currentThemeId = themes.get(position).id;
			leftText.setText(themes.get(position).name);
			DemotionTabAdapter adapter = (DemotionTabAdapter) tabScrollView.getAdapter();
			adapter.updateNewFlag(position, tabScrollView.getItemView(position), false, currentThemeId, true);
		}
		DemotionGridAdapter.sInitialized = true;
		// Debounce: any pending update is cancelled and a new one posted 200 ms out. Taps at 0 ms
		// and 100 ms therefore give a single updateSelectState at 300 ms.
		if (navRunnable != null) {
		    handler.removeCallbacks(navRunnable);
		}
		navRunnable = new Runnable() {
            
            @Override
            public void run() {

                updateSelectState();
            }
        };
        handler.postDelayed(navRunnable, 200);
	}

	public void selectThemeById(String themeId) {
		
		for (int i = 0; i < themes.size(); i++) {
			// Integer.valueOf unboxes, so the comparison is by value; a non-numeric id throws
			// NumberFormatException.
			if (Integer.valueOf(themeId) == themes.get(i).id) {
				tabScrollView.selectItem(i);
			}
		}
	}
	
	private  void addThemes(final int[] ids) {
	    
	    Vector<Integer> newIds = new Vector<Integer>();
	    // Ids the config does not recognise are skipped. Each recognised theme gets one zero save
	    // slot, a tab marked new and a pager page, keeping all three aligned.
	    for (int i = 0; i < ids.length; i++) {
	        StickerTheme theme = DemotionConfig.getInstance().getTheme(ids[i]);
	        if (theme != null) {
	               int[] tmp = new int[savedCounts.length + 1];
	                 for (int j = 0; j < savedCounts.length; j++) {
	                    tmp[j] = savedCounts[j];
	                }
	                tmp[savedCounts.length] = 0;

	                savedCounts = tmp;
	         
	           ItemTabContent tabContent = new ItemTabContent();
	            tabContent.id = theme.id;
	            tabContent.sourceType = ItemTabContent.ImageSourceType.fromFile;
	            tabContent.imagePath = theme.thumb;
	            tabContent.name = theme.name;
	            tabContent.isNew = true;
	            tabItems.add(tabContent);
	           List<ItemConfig> items = DemotionConfig.getInstance()
                   .getStickersByTheme(ids[i]);
            pagerAdapter.addTheme(theme, items);
            tabScrollView.setPendingIndex(oldPosition);
	            newIds.add(theme.id);
	        }
	    }
        DemotionTabAdapter adapter = (DemotionTabAdapter) tabScrollView.getAdapter();
        // Only themes that were actually added are marked new and reported to the more fragment
        // with status 2.
        for (int id : newIds) {
            adapter.markNew(id, true);
            if (moreFragment != null) {
                moreFragment.sendStatus(id, 2);
            }
        }
        adapter.setItems(tabItems);
        adapter.notifyDataSetChanged();

	    // After 200 ms, the current page is reselected with oldPosition reset so selectTheme runs.
	    // A build then starts for every id passed in, reusing the current build params.
	    handler.postDelayed(new Runnable() {
	        
	        @Override
	        public void run() {

    	        Log.d(TAG, "add new demotion");
    	        oldPosition = -1;
                viewPager.setCurrentItem(currentPosition);
                selectTheme(currentPosition);
    	        
    	        for (int i = 0; i < ids.length; i++) {
    	            EmotionManager.getInstance().startBuildForTheme(gifTask, ids[i]);
    	        }
	        }
	    }, 200);
	}

	
}
