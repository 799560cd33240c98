/*
 * Turns two photo paths and their mask ids from the launching intent into a paged set of generated
 * GIF stickers, with one grid page and one navigation tab per theme; when the intent marks a
 * notification launch, only the more fragment is opened instead. onCreate runs initData, initView
 * and startGetGif in that order: the first fills mThemes, mStickerMap and the tab list that the
 * view and pager adapter read, and the last starts a StickerOutlineTask whose success starts the
 * EmotionManager build. Each finished GIF comes back through mGifCallback as a MSG_CREATE_GIF
 * message, and sendGifToBroadcast stores it, refreshes the theme's fragment and broadcasts the
 * theme's paths. mThemes, mStickerMap and mFragmentMap are shared by reference with
 * DemotionPagerAdapter, so positions in mThemes, the tab list and the pager must stay in step.
 * onDestroy stops mHandler and releases views, bitmaps and temporary files.
 */
package com.tencent.demotionsticker.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

import com.tencent.demotionsticker.BuildParams;
import com.tencent.demotionsticker.DemotionConfig;
import com.tencent.demotionsticker.DemotionTask;
import com.tencent.demotionsticker.DoubleEmotionBuilder;
import com.tencent.demotionsticker.EmotionManager;
import com.tencent.demotionsticker.IndexChangeListener;
import com.tencent.demotionsticker.InterDemotionConfig;
import com.tencent.demotionsticker.ItemChangeListener;
import com.tencent.demotionsticker.ItemConfig;
import com.tencent.demotionsticker.ItemUpdateListener;
import com.tencent.demotionsticker.StickerOutlineTask;
import com.tencent.demotionsticker.StickerFileUtil;
import com.tencent.demotionsticker.StickerTheme;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.model.ItemTabContent;
import com.tencent.ibg.camera.ui.activity.MajorActivity;
import com.tencent.ibg.camera.ui.widget.NavigationHorizontalScrollView;
import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.mojime.GifCache;
import com.tencent.watermark.WatermarkShow;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Per-theme data is keyed by the theme id written as a string, and per-item data by the item's
 * position inside its theme.
 */
public class DoubleDemotionFragmentActivity extends FragmentActivity {

    /**
     * Read in onCreate: a true value switches to the notification path, where no content view is
     * set and no GIF is built.
     */
    public static final String EXTRA_FROM_NOTIFICATION = "com.tencent.zebra.isFromNotification";
    /**
     * Only read on the notification path; it picks DemotionConfig when true and
     * InterDemotionConfig when false.
     */
    public static final String EXTRA_IS_SINGLE = "com.tencent.zebra.isSingle";

    /**
     * What mHandler handles; MSG_CREATE_GIF carries themeId, itemId, vflag and path in its data
     * bundle, and MSG_NEW_THEMES carries a themeId int array.
     */
    public static final int MSG_CREATE_GIF = 100;
    public static final int MSG_SAVED_TO_MYWORK = 101;
    public static final int MSG_CREATE_FAILED = 102;
    public static final int MSG_SAVE_WAIT = 103;
    public static final int MSG_ALREADY_SAVED = 104;
    public static final int MSG_NEW_THEMES = 105;
    public static final int MSG_STOP = 106;
    public static final String ACTION_DOUBLE_DEMOTION = "com.tencent.mojime.double.demotion";
    private static final String LOG_TAG = "DoubleDemotionFragmentActivity";
    /**
     * Static, so it outlives this activity and is shared by every instance; initTabContents puts
     * the same ids again on each initData, replacing the earlier objects with new ones.
     */
    private static HashMap<Integer, ItemTabContent> sTabContents = new HashMap<>();
    /**
     * Incremented before each build and copied into mBuildParams.count, so the value keeps growing
     * across instances for the life of the process.
     */
    private static int sGifCounter = 0;
    private NavigationHorizontalScrollView mNavigationView;
    /**
     * Page index last reported by onPageSelected; it picks the slot of mSavedCounts that saveAll
     * and onActivityResult update.
     */
    private int mCurrentIndex;
    private ImageView mMoreButton;
    private ImageView mNewTipsImage;
    /**
     * Set to the first theme in startGetGif and to the clicked theme in onTabItemClick;
     * refreshFragments and saveAll read it.
     */
    private int mCurrentThemeId;
    /**
     * Set in onCreate and inserted into the names of saved copies, so copies made in different
     * sessions get different file names.
     */
    private long mStartTime;
    /**
     * Order here matches tab order and pager position; DemotionPagerAdapter appends to this same
     * list in addTheme.
     */
    private List<StickerTheme> mThemes;
    /**
     * Theme id string to a map from item position to grid entry; placeholders are made in initData
     * and addTheme, and finished GIFs replace them in sendGifToBroadcast.
     */
    private Map<String, Map<Integer, DemotionGridAdapter.GridEntry>> mStickerMap;
    /**
     * Holds only fragments the pager currently keeps: getItem adds one and destroyItem removes it.
     */
    private Map<String, DemotionGridFragment> mFragmentMap;
    /**
     * GIF count recorded at the last save of each tab, indexed like mThemes; saveAll compares it
     * with the files on disk and onNewThemes grows it by one slot per added theme.
     */
    private int[] mSavedCounts;
    private String mFirstPhotoPath;
    private String mSecondPhotoPath;
    /**
     * The refresh last scheduled by onTabItemClick, kept so the next click can cancel it before
     * posting its own.
     */
    private Runnable mRefreshRunnable;
    DemotionPagerAdapter mPagerAdapter;
    BuildParams mBuildParams;
    List<StickerTheme> mThemeList;
    StickerOutlineTask mBuilder;
    private ViewPager mViewPager;
    private ImageView mBackButton;
    private ImageView mHomeButton;
    private Button mSelectAllButton;
    private TextView mTitleText;
    private LinearLayout mGifContainer;
    private LinearLayout mGifShowLayout;
    private GifView mGifView;
    private Typeface mTypeface = FontUtils.getTypeface(FontUtils.FONT_PATH);
    /**
     * Created on the activity's thread, so every case below runs there. Once MSG_STOP sets
     * stopped, every later message is ignored; posted runnables are not messages handled here and
     * are unaffected.
     */
    Handler mHandler = new Handler() {
        // Starts at construction time, so an MSG_ALREADY_SAVED within the first second after
        // creation shows no toast.
        long lastToastTime = System.currentTimeMillis();
        boolean stopped = false;

        @Override
        public void handleMessage(Message msg) {
            if (!stopped) {
                switch (msg.what) {
                    case MSG_CREATE_GIF:
                        {
                            Bundle b = msg.getData();
                            int themeId = b.getInt("themeId");
                            int itemId = b.getInt("itemId");
                            int vf = b.getInt("vflag");
                            String str = b.getString("path");
                            DoubleDemotionFragmentActivity.this.sendGifToBroadcast(themeId, itemId, str, vf);
                            break;
                        }
                    case MSG_SAVED_TO_MYWORK:
                        {
                            String tmpString = DoubleDemotionFragmentActivity.this.getString(com.tencent.mojime.R.string.save_to_mywork);
                            Toast.makeText(DoubleDemotionFragmentActivity.this, tmpString, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    case MSG_CREATE_FAILED:
                        // The bundle sent with this code is ignored; only a fixed toast is shown.
                        Toast.makeText(DoubleDemotionFragmentActivity.this,
                                com.tencent.mojime.R.string.create_demotion_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_SAVE_WAIT:
                        {
                            String tmpString = DoubleDemotionFragmentActivity.this.getString(com.tencent.mojime.R.string.save_wait);
                            Toast.makeText(DoubleDemotionFragmentActivity.this, tmpString, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    case MSG_ALREADY_SAVED:
                        {
                            String tmpString = DoubleDemotionFragmentActivity.this.getString(com.tencent.mojime.R.string.have_saved_to_mywork);
                            // Throttles the toast to one per second: two presses 400 ms apart show
                            // it once, while presses 1500 ms apart show it twice. lastToastTime
                            // only moves when a toast is shown.
                            long toastShowedTime = System.currentTimeMillis() - lastToastTime;
                            Log.i(LOG_TAG, "toastShowedTime " + toastShowedTime);
                            if (toastShowedTime > 1000L) {
                                Toast.makeText(DoubleDemotionFragmentActivity.this, tmpString, 1000).show();
                                lastToastTime = System.currentTimeMillis();
                            }
                            break;
                        }
                    case MSG_NEW_THEMES:
                        {
                            int[] themes = msg.getData().getIntArray("themeId");
                            DoubleDemotionFragmentActivity.this.onNewThemes(themes);
                            break;
                        }
                    case MSG_STOP:
                        stopped = true;
                        break;
                    // Sent by showWaitingGif 3000 ms after the waiting overlay appears. The
                    // container fades from full to 0.2 alpha over 500 ms, and only when the fade
                    // ends is the overlay emptied, hidden and the navigation bar shown again.
                    case 999:
                        {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.2F);
                            alphaAnimation.setDuration(500L);
                            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {}

                                @Override
                                public void onAnimationRepeat(Animation animation) {}

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    DoubleDemotionFragmentActivity.this.mGifShowLayout.setBackgroundColor(Color.WHITE);
                                    DoubleDemotionFragmentActivity.this.removeGifView();
                                    DoubleDemotionFragmentActivity.this.mGifShowLayout.removeAllViews();
                                    DoubleDemotionFragmentActivity.this.mGifShowLayout.setVisibility(View.GONE);
                                    DoubleDemotionFragmentActivity.this.showNavBar();
                                }
                            });
                            DoubleDemotionFragmentActivity.this.mGifContainer.startAnimation(alphaAnimation);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    };
    private List<ItemTabContent> mGifViews = new ArrayList<>();
    private boolean mHasNewDemotion = false;
    private DemotionMoreFragment mMoreFragment = null;
    /**
     * Given to the build as preloadCallback; any onItemUpdated call closes the activity, whatever
     * its arguments.
     */
    private ItemUpdateListener mFinishCallback = new ItemUpdateListener() {
        @Override
        public void onKeyChanged(String itemPath, int tid) {}

        @Override
        public void onItemUpdated(int themeId, int itemId, int flag, int value) {
            DoubleDemotionFragmentActivity.this.finish();
        }
    };
    /**
     * Given to the build as faceCallback; both methods only repackage their arguments into a
     * message, so the UI work happens in mHandler.handleMessage.
     */
    private ItemChangeListener mGifCallback = new ItemChangeListener() {
        @Override
        public void onItemAdded(int themeId, int itemId, String filename, int ret) {
            if (DoubleDemotionFragmentActivity.this.mHandler != null) {
                Message msg = new Message();
                msg.what = MSG_CREATE_GIF;
                Bundle b = new Bundle();
                b.putInt("themeId", themeId);
                b.putInt("itemId", itemId);
                b.putInt("vflag", ret);
                b.putString("path", filename);
                msg.setData(b);
                DoubleDemotionFragmentActivity.this.mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onItemChanged(int themeId, int itemId, int flag, int value) {
            if (DoubleDemotionFragmentActivity.this.mHandler != null) {
                Message msg = new Message();
                msg.what = MSG_CREATE_FAILED;
                Bundle b = new Bundle();
                b.putInt("themeId", themeId);
                b.putInt("itemId", itemId);
                b.putInt("vflag", value);
                msg.setData(b);
                DoubleDemotionFragmentActivity.this.mHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Listener of the StickerOutlineTask made in startGetGif: code 0 starts the GIF build, and
     * every other code closes the activity.
     */
    private IndexChangeListener mPreparedListener = new IndexChangeListener() {
        @Override
        public void onIndexChanged(int code) {
            Log.i(LOG_TAG, "OnDemotionPrepared code = " + code);
            if (code == 0) {
                DoubleDemotionFragmentActivity.this.createGif();
            } else {
                DoubleDemotionFragmentActivity.this.finish();
            }
        }
    };
    /**
     * These defaults are replaced in onCreate, where a missing intent extra gives 1 for the data
     * type and -1 for each mask id.
     */
    private int mPicDataType = 1;
    private int mFirstMaskId = 1;
    private int mSecondMaskId = 1;
    InterDemotionConfig mConfig = InterDemotionConfig.getInstance();
    /**
     * Last tab position acted on by the navigation listener; -1 lets the next selection through
     * even if it repeats the previous position.
     */
    private int mOldPos = -1;

    /**
     * Registers a built-in tab whose icon comes from a drawable resource, keyed by theme id in the
     * shared static map.
     */
    void addTabContent(Integer id, int resId) {
        ItemTabContent content = new ItemTabContent();
        content.id = id;
        content.sourceType = ItemTabContent.ImageSourceType.fromResource;
        content.iconResId = resId;
        sTabContents.put(content.id, content);
    }

    /**
     * Maps the five built-in theme ids to their tab icons; initData looks themes up here before
     * making a file-based tab.
     */
    void initTabContents() {
        addTabContent(Integer.valueOf(2001), com.tencent.mojime.R.drawable.mojime2_icon);
        addTabContent(Integer.valueOf(2002), com.tencent.mojime.R.drawable.prince_princess);
        addTabContent(Integer.valueOf(2003), com.tencent.mojime.R.drawable.cool_panda);
        addTabContent(Integer.valueOf(2004), com.tencent.mojime.R.drawable.love_story);
        addTabContent(Integer.valueOf(2005), com.tencent.mojime.R.drawable.bff_yeah);
    }

    /**
     * Stores a finished GIF in the slot given by its item's config.mode, replacing the
     * placeholder made in initData. It then broadcasts the paths of the whole theme. The call
     * returns without doing anything if the theme has no entry map or the item id has no config.
     */
    private void sendGifToBroadcast(int themeId, int itemId, String path, int vflag) {
        // No entry map means the theme is not loaded in this activity, so the result is dropped.
        Map<Integer, DemotionGridAdapter.GridEntry> entries = mStickerMap.get(String.valueOf(themeId));
        if (entries != null) {
            ItemConfig config = InterDemotionConfig.getInstance().getSticker(itemId);
            if (config != null) {
                // A new entry replaces the placeholder at the same key; config.mode equals that
                // key because initData and addTheme set it to the item's position.
                DemotionGridAdapter.GridEntry entry = new DemotionGridAdapter.GridEntry();
                entry.gifPath = path;
                entry.item = config;
                entries.put(config.mode, entry);
                mStickerMap.put(String.valueOf(themeId), entries);
                DemotionGridFragment fragment = mFragmentMap.get(String.valueOf(themeId));
                if (fragment != null) {
                    fragment.refresh();
                }
                // Entries are walked in ascending key order, so with keys 0..n-1 the index of a
                // path in the list equals the item's position in the theme. Every entry, finished
                // or not, adds its gifPath.
                ArrayList<String> paths = new ArrayList<>();
                ArrayList<Integer> mojiIds = new ArrayList<>();
                Set<Integer> keys = entries.keySet();
                Integer[] sortedKeys = new Integer[keys.size()];
                keys.toArray(sortedKeys);
                Arrays.sort(sortedKeys);
                for (int i = 0; i < sortedKeys.length; i++) {
                    DemotionGridAdapter.GridEntry item = entries.get(sortedKeys[i]);
                    if (item != null) {
                        paths.add(item.gifPath);
                        if (item.item != null) {
                            // item.index is added only when the entry has a config, so mojiIds can
                            // be shorter than paths.
                            mojiIds.add(Integer.valueOf(item.item.index));
                        }
                    }
                }
                // Receivers get the whole ordered path list of the theme plus the position of the
                // item that just changed.
                Intent intent = new Intent();
                intent.putExtra("INTENT_THEME_ID", themeId);
                intent.putExtra("INTENT_ITEM_ID", itemId);
                intent.putStringArrayListExtra("gifs_list_path", paths);
                intent.putIntegerArrayListExtra("gifs_moji_id", mojiIds);
                Log.i("newGifre", "send " + paths);
                intent.putExtra("INTENT_GIF_POSITION", config.mode);
                intent.setAction(DemotionFragmentActivity.NEW_GIF_ACTION);
                sendBroadcast(intent);
            }
        }
    }

    public int getCurrentThemeId() {
        return mCurrentThemeId;
    }

    public void setCurrentThemeId(int themeId) {
        mCurrentThemeId = themeId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalleryAppImpl.addActivity(this);
        // When opened from a notification, only the more fragment is shown. No content view is set;
        // the themes of the config isSingle names are restored, so a pack got there merges into
        // them, and its MSG_NEW_THEMES marks the pack installed on the page.
        if (getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
            final DemotionMoreFragment fragment = new DemotionMoreFragment(this);
            fragment.setSingleDemotion(getIntent().getBooleanExtra(EXTRA_IS_SINGLE, false));
            fragment.setAllowClose(true);
            // The chosen config decides which theme set the more fragment installs into.
            DemotionConfig config = fragment.isSingleDemotion() ? DemotionConfig.getInstance() : InterDemotionConfig.getInstance();
            config.restoreLastThemes(this);
            config.setHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_NEW_THEMES) {
                        for (int id : msg.getData().getIntArray("themeId")) {
                            fragment.sendStatus(id, 2);
                        }
                    }
                }
            });
            fragment.show2();
            WatermarkShow.getInstance().show(5, 70);
        } else {
            // Fixes the session time used in saved file names before any GIF can be saved.
            mStartTime = System.currentTimeMillis();
            DemotionTask.resetInitFlag();
            setContentView(com.tencent.mojime.R.layout.doubledemotion_activity_pager);
            // Missing extras give data type 1 and mask id -1.
            mPicDataType = getIntent().getIntExtra("PicDataType", 1);
            mFirstPhotoPath = getIntent().getStringExtra("doubleMode_FirstPhotoPath");
            mFirstMaskId = getIntent().getIntExtra("doubleMode_FirstMaskId", -1);
            mSecondPhotoPath = getIntent().getStringExtra("doubleMode_SecondPhotoPath");
            mSecondMaskId = getIntent().getIntExtra("doubleMode_SecondMaskId", -1);
            Log.i(LOG_TAG, "doubleMode_FirstPhotoPath = " + mFirstPhotoPath);
            Log.i(LOG_TAG, "doubleMode_FirstMaskId = " + mFirstMaskId);
            Log.i(LOG_TAG, "doubleMode_SecondPhotoPath = " + mSecondPhotoPath);
            Log.i(LOG_TAG, "doubleMode_SecondMaskId = " + mSecondMaskId);
            // Both paths must be non-null and non-blank after trimming; otherwise nothing is built
            // and the activity closes after a toast.
            if (mFirstPhotoPath != null && !mFirstPhotoPath.trim().equals("")
                    && mSecondPhotoPath != null && !mSecondPhotoPath.trim().equals("")) {
                // initData compares the config's language with this country and reloads the themes
                // when they differ, so it must be set first.
                GalleryAppImpl.country = getResources().getConfiguration().locale.getCountry();
                GifCache.getInstance().clear();
                initData();
                initView();
                checkNewTag();
                startGetGif();
            } else {
                Toast.makeText(this, "\u56fe\u7247\u8def\u5f84\u4e0d\u5408\u6cd5", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    // Shows the "new" tip when a newly published theme has not been seen by the user yet.
    private void checkNewTag() {
        // Without published new-theme data there is nothing to flag, so the tip stays hidden.
        if (GalleryAppImpl.newDemotionData != null && GalleryAppImpl.newDemotionData.getSelectedSet() != null) {
            // The stored value is the list of ids saved when the more button was last pressed
            // while the tip showed.
            Set<String> seenIds = SelectionState.parseItems(SharePreferenceUtil.getPreference(this,
                    "com.tencent.mojime.notify.user").getString("double.demotion", null));
            // Example: published {a, b} and seen {a} gives true, because b is not found; published
            // {a} and seen {a, c} gives false. With no seen set, any published set counts as new.
            if (seenIds != null) {
                for (String themeId : GalleryAppImpl.newDemotionData.getSelectedSet()) {
                    boolean found = false;
                    for (String seenId : seenIds) {
                        if (seenId.equals(themeId)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        mHasNewDemotion = true;
                        return;
                    }
                }
                mHasNewDemotion = false;
                return;
            }
            mHasNewDemotion = true;
        } else {
            mHasNewDemotion = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tip view exists only after initView, so on the notification path this does nothing.
        if (mNewTipsImage != null) {
            if (mHasNewDemotion) {
                mNewTipsImage.setVisibility(View.VISIBLE);
            } else {
                mNewTipsImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A save result adds its count to the current tab's total, but only when mCurrentIndex is
        // inside the array.
        if (requestCode == DemotionGridFragment.SAVE_REQUEST_CODE) {
            Log.i("saveShare", "data is null" + (data == null));
            if (data != null) {
                int saveNum = data.getIntExtra("intent_saved_gif_number", -1);
                Log.i("saveShare", "saveNum " + saveNum);
                if (mCurrentIndex >= 0 && mCurrentIndex < mSavedCounts.length) {
                    mSavedCounts[mCurrentIndex] = saveNum + mSavedCounts[mCurrentIndex];
                }
            }
        } else if (requestCode == DemotionGridFragment.EDIT_REQUEST_CODE && data != null) {
            Message msg = new Message();
            msg.what = MSG_CREATE_GIF;
            Bundle b = new Bundle();
            b.putInt("themeId", data.getIntExtra("themeId", 0));
            b.putInt("itemId", data.getIntExtra("itemId", 0));
            b.putInt("vflag", data.getIntExtra("vflag", 0));
            b.putString("path", data.getStringExtra("path"));
            msg.setData(b);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EmotionManager.getInstance().cancelBuild();
        DemotionMoreFragment.cancelAllDownloads();
        if (mMoreFragment != null) {
            mMoreFragment.destroyWebView();
            mMoreFragment = null;
        }
        if (mHandler != null) {
            // Posted runnables bypass the stopped flag, so everything pending is removed first;
            // MSG_STOP then makes the handler ignore anything sent later. Nulling mHandler makes
            // mGifCallback drop later builder results.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_STOP));
            mHandler.removeMessages(MSG_CREATE_FAILED);
            mHandler.removeMessages(MSG_CREATE_GIF);
            mHandler.removeMessages(MSG_ALREADY_SAVED);
            mHandler.removeMessages(MSG_NEW_THEMES);
            mHandler.removeMessages(MSG_SAVED_TO_MYWORK);
            mHandler.removeMessages(999);
            mHandler = null;
        }
        // Output files are cleared before the collections and fragments are dropped;
        // clearTempFiles at the end also removes media store rows for what is left in that
        // directory.
        StickerFileUtil.clearOutputDir();
        if (mThemes != null) {
            mThemes.clear();
            mThemes = null;
        }
        if (mStickerMap != null) {
            mStickerMap.clear();
            mStickerMap = null;
        }
        if (mGifViews != null) {
            mGifViews.clear();
            mGifViews = null;
        }
        mNavigationView = null;
        if (mFragmentMap != null) {
            // Each fragment the pager still holds is released before the map is cleared.
            for (String key : mFragmentMap.keySet()) {
                DemotionGridFragment fragment = mFragmentMap.get(key);
                if (fragment != null) {
                    fragment.release();
                }
            }
            mFragmentMap.clear();
            mFragmentMap = null;
        }
        if (mBuildParams != null) {
            // The build's bitmaps are recycled here; each non-null, not yet recycled slot is
            // recycled and set to null, then the array itself is dropped.
            Bitmap[] bitmaps = mBuildParams.images;
            if (bitmaps.length > 0) {
                for (int i = 0; i < bitmaps.length; i++) {
                    if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                        bitmaps[i].recycle();
                        bitmaps[i] = null;
                    }
                }
            }
            mBuildParams.images = null;
            mBuildParams = null;
        }
        removeGifView();
        clearTempFiles();
    }

    /**
     * When the config returns no themes, mThemes stays empty, mSavedCounts stays unset and no tabs
     * are made.
     */
    private void initData() {
        Log.i(LOG_TAG, "initData() start ");
        mThemes = new ArrayList<>();
        mStickerMap = new HashMap<>();
        mFragmentMap = new HashMap<>();
        // Themes are reloaded only when the language they were loaded for differs from the current
        // country, and the new language is then recorded.
        if (!InterDemotionConfig.getInstance().language.equals(GalleryAppImpl.country)) {
            InterDemotionConfig.getInstance().restoreLastThemes(this);
            InterDemotionConfig.getInstance().language = GalleryAppImpl.country;
        }
        // mHandler is handed to the config here; MSG_NEW_THEMES messages reaching it end in
        // onNewThemes.
        InterDemotionConfig.getInstance().setHandler(mHandler);
        List<StickerTheme> themes = InterDemotionConfig.getInstance().getThemes();
        if (themes != null) {
            // One saved-count slot per theme, all starting at 0.
            mSavedCounts = new int[themes.size()];
            for (int i = 0; i < themes.size(); i++) {
                StickerTheme theme = themes.get(i);
                int themeId = theme.id;
                mThemes.add(theme);
                List<ItemConfig> items = InterDemotionConfig.getInstance().getStickersByTheme(themeId);
                // Placeholders keyed 0..n-1 give every item a grid cell before its GIF exists; the
                // map is shared with the pager adapter.
                Map<Integer, DemotionGridAdapter.GridEntry> entries = new HashMap<>();
                for (int j = 0; j < items.size(); j++) {
                    ItemConfig config = items.get(j);
                    // config.mode is the item's position in its theme and is the key of its grid
                    // entry. sendGifToBroadcast and the broadcast position rely on it.
                    config.mode = j;
                    DemotionGridAdapter.GridEntry entry = new DemotionGridAdapter.GridEntry();
                    entry.item = config;
                    entries.put(j, entry);
                }
                mStickerMap.put(String.valueOf(themeId), entries);
            }
        }
        initTabContents();
        // The adapter keeps these three collections by reference, so later puts here are visible
        // to the pages.
        mPagerAdapter = new DemotionPagerAdapter(this, mViewPager, mThemes, mStickerMap, mFragmentMap);
        int size = mThemes.size();
        SharedPreferences sp = getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
        Log.d(LOG_TAG, "themeList size=" + size);
        for (int i = 0; i < size; i++) {
            StickerTheme theme = mThemes.get(i);
            // Built-in ids use the static entries from initTabContents. Those objects are shared
            // across instances, so the name and isNew set below overwrite earlier values. Any
            // other theme gets a new entry that loads its icon from theme.thumb.
            ItemTabContent content = sTabContents.get(theme.id);
            if (content == null) {
                content = new ItemTabContent();
                content.id = theme.id;
                content.sourceType = ItemTabContent.ImageSourceType.fromFile;
                content.imagePath = theme.thumb;
            }
            content.name = theme.name;
            // The new flag comes from the setting_infos preferences under a key built from the tab
            // id, and defaults to false.
            content.isNew = sp.getBoolean("key_pref_double_demotion_new_id_" + content.id, false);
            mGifViews.add(content);
            // One pager tab per theme in the same order, so page i, tab i and mThemes entry i
            // describe the same theme.
            mPagerAdapter.addTab(DemotionGridFragment.class, null);
        }
        Log.i(LOG_TAG, "initData() end ");
    }

    /**
     * Appends a tab, a page and a saved-count slot for each id the config knows, then refreshes
     * the tab bar and, 200 ms later, reselects the current page and starts builds for the ids.
     */
    private void onNewThemes(int[] themeIds) {
        Log.i("Crash", "onNewTheme");
        Vector<Integer> addedIds = new Vector<>();
        for (int i = 0; i < themeIds.length; i++) {
            // Ids the config does not know are skipped here, though the delayed runnable still
            // starts a build for them.
            StickerTheme theme = InterDemotionConfig.getInstance().getTheme(themeIds[i]);
            if (theme != null) {
                // Grows the array by one slot and copies the old counts: [3, 0] becomes [3, 0, 0].
                int[] counts = new int[mSavedCounts.length + 1];
                for (int j = 0; j < mSavedCounts.length; j++) {
                    counts[j] = mSavedCounts[j];
                }
                mSavedCounts = counts;
                ItemTabContent content = new ItemTabContent();
                content.id = theme.id;
                content.sourceType = ItemTabContent.ImageSourceType.fromFile;
                content.imagePath = theme.thumb;
                content.name = theme.name;
                content.isNew = true;
                mGifViews.add(content);
                List<ItemConfig> items = InterDemotionConfig.getInstance().getStickersByTheme(themeIds[i]);
                // addTheme appends to the same mThemes list and adds the placeholder map and the
                // tab, keeping page and tab positions in step.
                mPagerAdapter.addTheme(theme, items);
                mNavigationView.setPendingIndex(mOldPos);
                addedIds.add(Integer.valueOf(theme.id));
            }
        }
        DemotionTabAdapter tabAdapter = (DemotionTabAdapter) mNavigationView.getAdapter();
        for (Integer id : addedIds) {
            int themeId = id;
            // Every newly added theme is reported to the more fragment with status 2, as the
            // notification path does.
            tabAdapter.markNew(themeId, false);
            if (mMoreFragment != null) {
                mMoreFragment.sendStatus(themeId, 2);
            }
        }
        // The tab adapter gets the grown list and redraws before the delayed selection runs.
        tabAdapter.setItems(mGifViews);
        tabAdapter.notifyDataSetChanged();
        // Posted on mHandler, so onDestroy's removeCallbacksAndMessages drops it if the activity
        // closes within 200 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "add new demotion");
                // Resetting mOldPos lets the next tab selection act even if it matches the last
                // position.
                DoubleDemotionFragmentActivity.this.mOldPos = -1;
                DoubleDemotionFragmentActivity.this.mViewPager.setCurrentItem(DoubleDemotionFragmentActivity.this.mCurrentIndex);
                DoubleDemotionFragmentActivity.this.onTabItemClick(DoubleDemotionFragmentActivity.this.mCurrentIndex);
                for (int i = 0; i < themeIds.length; i++) {
                    EmotionManager.getInstance().startBuildForTheme(DoubleDemotionFragmentActivity.this.mBuildParams, themeIds[i]);
                }
            }
        }, 200L);
    }

    /**
     * Looks up the views, wires the buttons, the tab bar and the pager, then attaches
     * mPagerAdapter and the tab adapter built from the tab list.
     */
    private void initView() {
        Log.i(LOG_TAG, "initView() start ");
        mBackButton = (ImageView) findViewById(com.tencent.mojime.R.id.btn_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A synthetic back key-down reaches onKeyDown, which cancels the build and
                // finishes.
                DoubleDemotionFragmentActivity.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        mHomeButton = (ImageView) findViewById(com.tencent.mojime.R.id.btn_home);
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent clears activities above MajorActivity; it is handed to a dialog
                // rather than started here.
                Intent intent = new Intent(DoubleDemotionFragmentActivity.this, MajorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DialogUtils.createGoHomeDialog(DoubleDemotionFragmentActivity.this, intent, null);
            }
        });
        mGifShowLayout = (LinearLayout) findViewById(com.tencent.mojime.R.id.gif_show);
        mGifShowLayout.setBackgroundColor(-198424);
        mSelectAllButton = (Button) findViewById(com.tencent.mojime.R.id.selectAll);
        mSelectAllButton.setTypeface(mTypeface);
        mSelectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_TAG, "saveAll btn click");
                DoubleDemotionFragmentActivity.this.saveAll();
            }
        });
        ((TextView) findViewById(com.tencent.mojime.R.id.title_textview)).setTypeface(mTypeface);
        mTitleText = (TextView) findViewById(com.tencent.mojime.R.id.left_textview);
        mNavigationView = (NavigationHorizontalScrollView) findViewById(com.tencent.mojime.R.id.horizontal_scrollview);
        mNavigationView.setVisibility(View.VISIBLE);
        // Starts with the first tab marked for selection, matching the first theme chosen in
        // startGetGif.
        mNavigationView.setPendingIndex(0);
        mViewPager = (ViewPager) findViewById(com.tencent.mojime.R.id.pager);
        // ViewPager raises limits below 1 to 1, so one page on each side is still kept.
        mViewPager.setOffscreenPageLimit(0);
        mNavigationView.setSelectionListener(new NavigationHorizontalScrollView.ItemSelectionListener() {
            @Override
            public void onItemSelected(int position) {
                Log.d(LOG_TAG,
                        "setCurrentItem pos=" + position + "; mOldPos=" + DoubleDemotionFragmentActivity.this.mOldPos);
                // Selecting the same position again does nothing; a new position moves the pager,
                // sets the builder's start index and switches the current theme.
                if (position != DoubleDemotionFragmentActivity.this.mOldPos) {
                    DoubleDemotionFragmentActivity.this.mOldPos = position;
                    DoubleDemotionFragmentActivity.this.mViewPager.setCurrentItem(position, true);
                    DoubleEmotionBuilder.startIndex = position;
                    DoubleDemotionFragmentActivity.this.onTabItemClick(position);
                }
            }
        });
        mMoreButton = (ImageView) findViewById(com.tencent.mojime.R.id.btn_more);
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportInfo info = ReportInfo.create(5, 1016);
                DataReport.getInstance().report(info);
                // When the tip is showing, pressing the button hides it and stores the currently
                // published ids as seen, so checkNewTag finds nothing new until more are
                // published.
                if (DoubleDemotionFragmentActivity.this.mHasNewDemotion && GalleryAppImpl.newDemotionData != null) {
                    DoubleDemotionFragmentActivity.this.mHasNewDemotion = false;
                    DoubleDemotionFragmentActivity.this.mNewTipsImage.setVisibility(View.GONE);
                    SharePreferenceUtil.getPreference(DoubleDemotionFragmentActivity.this,
                            "com.tencent.mojime.notify.user").edit()
                            .putString("double.demotion", GalleryAppImpl.newDemotionData.joinSelectedItems()).commit();
                }
                // The more fragment is created once and reused for later presses.
                if (DoubleDemotionFragmentActivity.this.mMoreFragment == null) {
                    DoubleDemotionFragmentActivity.this.mMoreFragment = new DemotionMoreFragment(DoubleDemotionFragmentActivity.this);
                    DoubleDemotionFragmentActivity.this.mMoreFragment.setSingleDemotion(false);
                }
                DoubleDemotionFragmentActivity.this.mMoreFragment.show2();
            }
        });
        mNewTipsImage = (ImageView) findViewById(com.tencent.mojime.R.id.img_tips_new);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                Log.d(LOG_TAG, "onPageSelected pos=" + position);
                // Keeps the tab bar and mCurrentIndex in step when the user swipes pages.
                DoubleDemotionFragmentActivity.this.mNavigationView.selectItem(position);
                DoubleDemotionFragmentActivity.this.mCurrentIndex = position;
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
        initNavigation();
        Log.i(LOG_TAG, "initView() end ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * With no tab contents, the navigation view keeps whatever adapter it had.
     */
    private void initNavigation() {
        if (mGifViews != null && mGifViews.size() > 0) {
            DemotionTabAdapter tabAdapter = new DemotionTabAdapter(this, mGifViews);
            mNavigationView.reset();
            mNavigationView.setAdapter(tabAdapter);
        }
    }

    /**
     * Runs when the outline task reports code 0. mThemeList was filled and found non-empty in
     * startGetGif before the task started, so index 0 exists.
     */
    private void createGif() {
        Log.i(LOG_TAG, "createGif() ");
        // The params come from EmotionManager and are kept in mBuildParams so onDestroy can
        // recycle their bitmaps and onNewThemes can reuse them.
        mBuildParams = EmotionManager.getInstance().getBuildParams();
        mBuildParams.type = 1;
        mBuildParams.count = ++sGifCounter;
        mBuildParams.faceCallback = mGifCallback;
        mBuildParams.themeId = mThemeList.get(0).id;
        mBuildParams.preloadCallback = mFinishCallback;
        EmotionManager.getInstance().startBuild(mBuildParams);
        // The waiting overlay is shown right after the build starts; message 999 fades it out 3
        // seconds later.
        showWaitingGif("");
    }

    /**
     * The task is only started when the config has at least one theme; otherwise no build begins
     * and the screen keeps its empty grids.
     */
    private void startGetGif() {
        Log.i(LOG_TAG, "startGetGif() ");
        mBuilder = new StickerOutlineTask(mFirstPhotoPath, mFirstMaskId, mSecondPhotoPath, mSecondMaskId, mPicDataType);
        mBuilder.setListener(mPreparedListener);
        mThemeList = mConfig.getThemes();
        if (mThemeList != null && mThemeList.size() != 0) {
            mCurrentThemeId = mThemeList.get(0).id;
            mBuilder.startLoad();
            // Marks the first theme's fragment as active if the pager has already created it.
            refreshFragments();
        }
    }

    /**
     * Runs on a new thread; the handler and the current theme's entries are captured at click
     * time, while the theme id and tab index are read again when the thread runs.
     */
    private void saveAll() {
        final Handler handler = mHandler;
        final Map<Integer, DemotionGridAdapter.GridEntry> themeEntries = mStickerMap.get(String.valueOf(mCurrentThemeId));
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    ReportInfo info = ReportInfo.create(20, 5);
                    info.setStickersetid(String.valueOf(DoubleDemotionFragmentActivity.this.mCurrentThemeId));
                    info.setStickertype("2");
                    info.setRet(0);
                    DataReport.getInstance().report(info);
                    ArrayList<String> gifPaths = new ArrayList<>();
                    // Counts the GIF files of the current theme and fills gifPaths.
                    int gifCount = StickerFileUtil.countGifFiles(DoubleDemotionFragmentActivity.this.mCurrentThemeId, false, gifPaths);
                    List<ItemConfig> items = InterDemotionConfig.getInstance().getStickersByTheme(DoubleDemotionFragmentActivity.this.mCurrentThemeId);
                    // Saving only starts once every item of the theme has been generated.
                    if (items != null && items.size() <= gifCount) {
                        // Example: a theme of 8 items with 8 files and a saved count of 0 copies
                        // all and records 8; pressing again gives 8 >= 8 and the already-saved
                        // toast. With 5 files the wait toast is shown instead.
                        if (DoubleDemotionFragmentActivity.this.mSavedCounts[DoubleDemotionFragmentActivity.this.mCurrentIndex] >= gifCount) {
                            handler.sendEmptyMessage(MSG_ALREADY_SAVED);
                        } else {
                            // The count is recorded before copying, so another save started
                            // meanwhile sees the theme as saved.
                            DoubleDemotionFragmentActivity.this.mSavedCounts[DoubleDemotionFragmentActivity.this.mCurrentIndex] = gifCount;
                            // A screen destroyed meanwhile skips the copy; its output files are being deleted.
                            if (DoubleDemotionFragmentActivity.this.mHandler != null) {
                                for (Integer key : themeEntries.keySet()) {
                                    DemotionGridAdapter.GridEntry entry = themeEntries.get(key);
                                    if (entry != null) {
                                        String srcPath = entry.gifPath;
                                        // String.replace changes every match: with a start time of
                                        // 55, /x/.sticker_output/3.gif becomes
                                        // /x/.gifwork/355.gif.
                                        String dstPath = srcPath.replace(".gif", DoubleDemotionFragmentActivity.this.mStartTime + ".gif")
                                                .replace(".sticker_output", ".gifwork");
                                        // Items with enabled word config are produced through
                                        // GifCache with the text applied instead of being copied
                                        // directly.
                                        if (entry.item.wordConfig != null && entry.item.wordConfig.enabled) {
                                            GifCache.getInstance().getGifPath(entry.item, srcPath, dstPath);
                                            continue;
                                        }
                                        StickerFileUtil.copyFile(srcPath, dstPath);
                                    }
                                }
                                handler.sendEmptyMessage(MSG_SAVED_TO_MYWORK);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_SAVE_WAIT);
                    }
                    return;
                }
            }
        }).start();
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * The text argument is not passed on; addGifView shows a fixed string.
     */
    private void showWaitingGif(String text) {
        addGifView(text);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(999, 3000L);
        }
    }

    /**
     * Can be called more than once: later calls find the container empty and mGifView null.
     */
    private void removeGifView() {
        try {
            if (mGifContainer != null) {
                mGifContainer.removeAllViews();
            }
        } catch (Exception e) {}
        if (mGifView != null) {
            mGifView.pause();
            mGifView.recycle();
        }
        mGifView = null;
    }

    /**
     * Replaces any earlier overlay: the old GIF view is recycled, then a new vertical container
     * with a rose label above a 160 dp GIF becomes the only child of mGifShowLayout.
     */
    private void addGifView(String text) {
        removeGifView();
        mGifView = new GifView(this);
        LinearLayout.LayoutParams gifParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(this, 160.0F));
        gifParams.gravity = Gravity.CENTER;
        TextView waitText = new TextView(this);
        waitText.setText(com.tencent.mojime.R.string.create_wait_gif);
        waitText.setTextColor(getResources().getColor(com.tencent.mojime.R.color.rose));
        waitText.setTextSize(18.0F);
        waitText.setPadding(0, 0, 0, 60);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        waitText.setLayoutParams(textParams);
        mGifView.setLayoutParams(gifParams);
        mGifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The animation is read from double.gif in the sticker input directory.
        String gifPath = StickerFileUtil.getInputDir() + "/double.gif";
        mGifView.loadGif(gifPath);
        mGifShowLayout.removeAllViews();
        mGifContainer = new LinearLayout(this);
        mGifContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;
        mGifContainer.setLayoutParams(containerParams);
        mGifView.start();
        mGifContainer.addView(waitText);
        mGifContainer.addView(mGifView);
        mGifShowLayout.addView(mGifContainer);
    }

    private void showNavBar() {
        // The bar may be absent from the layout, so a missing view is skipped.
        View navBar = findViewById(com.tencent.mojime.R.id.deco_item_navbar);
        if (navBar != null) {
            navBar.setVisibility(View.VISIBLE);
        }
    }

    // Marks only the fragment of the current theme as active.
    private void refreshFragments() {
        // The adapter's editable flag serves as the active mark. A fragment is refreshed only when
        // its flag changes, so repeated calls with the same theme do no work; fragments not in the
        // map are untouched.
        Set<String> keys = mFragmentMap.keySet();
        if (keys != null) {
            Iterator<String> iterator = keys.iterator();
            while (iterator != null && iterator.hasNext()) {
                String key = iterator.next();
                DemotionGridFragment fragment = mFragmentMap.get(key);
                boolean selected = fragment.getAdapter().getEditable();
                if (key.equals(String.valueOf(mCurrentThemeId))) {
                    if (!selected) {
                        fragment.getAdapter().setEditable(true);
                        fragment.refresh();
                    }
                    continue;
                }
                if (selected) {
                    fragment.getAdapter().setEditable(false);
                    fragment.refresh();
                }
            }
        }
    }

    /**
     * Updates the current theme, title and tab flag at once, but leaves the fragment refresh to a
     * runnable delayed by 200 ms.
     */
    private void onTabItemClick(int position) {
        Log.i(LOG_TAG, "click position = " + position);
        DemotionGridAdapter.sInitialized = false;
        // Positions outside mThemes leave the theme and title unchanged, but the refresh below is
        // still scheduled.
        if (mThemes != null && position >= 0 && position < mThemes.size()) {
            mCurrentThemeId = mThemes.get(position).id;
            mTitleText.setText(mThemes.get(position).name);
            ((DemotionTabAdapter) mNavigationView.getAdapter()).updateNewFlag(position, mNavigationView.getItemView(position), false, mCurrentThemeId, false);
        }
        DemotionGridAdapter.sInitialized = true;
        // Only the last click within 200 ms triggers a refresh: clicking three tabs quickly
        // refreshes once, for the third theme.
        if (mRefreshRunnable != null) {
            mHandler.removeCallbacks(mRefreshRunnable);
        }
        mRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                DoubleDemotionFragmentActivity.this.refreshFragments();
            }
        };
        mHandler.postDelayed(mRefreshRunnable, 200L);
    }

    // Deletes the temporary output files and their media store entries.
    private void clearTempFiles() {
        // Deletes each file in the output directory and keeps its name; the directory itself is
        // removed only if it was already empty when listed.
        String tempDir = StickerFileUtil.getOutputDir();
        ArrayList<String> names = new ArrayList<>();
        File dir = new File(tempDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    names.add(files[i].getName());
                    files[i].delete();
                }
            }
            if (files == null || files.length == 0) {
                dir.delete();
            }
        }
        String[] projection = {"_data", "_id"};
        // Loads every external image row ordered by id, then deletes each row whose path contains
        // one of the deleted file names; with no names, nothing is deleted.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_id");
        int count = cursor.getCount();
        int idColumn = cursor.getColumnIndex("_id");
        int dataColumn = cursor.getColumnIndex("_data");
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            long id = cursor.getInt(idColumn);
            String data = cursor.getString(dataColumn);
            for (String name : names) {
                if (data.contains(name)) {
                    getContentResolver()
                            .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id = ?", new String[]{"" + id});
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            EmotionManager.getInstance().cancelBuild();
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The id string must be numeric, since Integer.valueOf throws on anything else; an id matching
     * no theme selects nothing.
     */
    public void selectTheme(String themeId) {
        for (int i = 0; i < mThemes.size(); i++) {
            if (Integer.valueOf(themeId).intValue() == mThemes.get(i).id) {
                mNavigationView.selectItem(i);
            }
        }
    }

    /**
     * Makes one DemotionGridFragment per tab. Page i reads mThemes entry i, so tabs must be added
     * in the same order as themes; the three collections are the activity's own objects.
     */
    public static class DemotionPagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<TabInfo> mTabs = new ArrayList<>();
        private final Context mContext;
        List<StickerTheme> mThemes;
        Map<String, Map<Integer, DemotionGridAdapter.GridEntry>> mStickerMap;
        Map<String, DemotionGridFragment> mFragmentMap;

        public DemotionPagerAdapter(FragmentActivity activity, ViewPager pager, List<StickerTheme> themes,
                Map<String, Map<Integer, DemotionGridAdapter.GridEntry>> stickerMap,
                Map<String, DemotionGridFragment> fragmentMap) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mThemes = themes;
            mStickerMap = stickerMap;
            mFragmentMap = fragmentMap;
        }

        /**
         * Every added tab notifies the pager at once, so pages appear as tabs are added.
         */
        public void addTab(Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(clss, args);
            mTabs.add(info);
            notifyDataSetChanged();
        }

        /**
         * Appends to the shared theme list and builds placeholders exactly as initData does,
         * setting each config.mode to its position. With null items no map is stored, yet the tab
         * is still added and its page gets null entries.
         */
        public void addTheme(StickerTheme theme, List<ItemConfig> items) {
            mThemes.add(theme);
            if (items != null) {
                Map<Integer, DemotionGridAdapter.GridEntry> entries = new HashMap<>();
                for (int i = 0; i < items.size(); i++) {
                    ItemConfig config = items.get(i);
                    config.mode = i;
                    DemotionGridAdapter.GridEntry entry = new DemotionGridAdapter.GridEntry();
                    entry.item = config;
                    entries.put(i, entry);
                }
                mStickerMap.put(String.valueOf(theme.id), entries);
            }
            addTab(DemotionGridFragment.class, null);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate its pages on each
            // notifyDataSetChanged, so new fragments are built with current entries after tabs are
            // added.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            Fragment fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            String key = String.valueOf(mThemes.get(position).id);
            Map<Integer, DemotionGridAdapter.GridEntry> entries = mStickerMap.get(key);
            if (fragment != null && fragment instanceof DemotionGridFragment) {
                ((DemotionGridFragment) fragment).setItems(entries);
                ((DemotionGridFragment) fragment).setThemeId(key);
                mFragmentMap.put(key, (DemotionGridFragment) fragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The theme is found by position, so mThemes must still hold the entry at this index
            // when the pager removes the page.
            String key = String.valueOf(mThemes.get(position).id);
            mFragmentMap.remove(key);
            super.destroyItem(container, position, object);
        }

        /**
         * Fragment class and arguments of one page; every tab here uses DemotionGridFragment with
         * null arguments.
         */
        static final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(Class<?> clss, Bundle args) {
                this.clss = clss;
                this.args = args;
            }
        }
    }
}
