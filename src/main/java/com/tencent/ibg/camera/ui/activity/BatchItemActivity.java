/*
 * Shows sticker stamps grouped into four category pages (History, Cartoon, Decoration, Face) in a
 * ViewPager with a matching tab bar, and applies a chosen stamp to WatermarkShow as a sticker.
 * onCreate builds empty pages and loads History on a worker thread; the handler then builds the
 * adapters and moves to page 1. loadCategory fills a page from the database or, when the database
 * has no themes for it, scans the assets, saves them as themes and items, and posts the page back.
 * pageData, indexed by category position, is shared by the UI thread and the loading threads.
 * applyStamp records the stamp in History, centers its large image as a sticker and closes the
 * screen.
 */
package com.tencent.ibg.camera.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ibg.camera.model.DecoItem;
import com.tencent.ibg.camera.model.DownloadInfo;
import com.tencent.ibg.camera.model.ItemTabContent;
import com.tencent.ibg.camera.ui.adapter.DecoItemPagerAdapter;
import com.tencent.ibg.camera.ui.adapter.NavigationAdapter;
import com.tencent.ibg.camera.ui.decotheme.DecothemeDbHelper;
import com.tencent.ibg.camera.ui.widget.NavigationHorizontalScrollView;
import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.ibg.utils.utils.ImageLoader;
import com.tencent.mojime.R;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchItemActivity extends Activity {

    private static final String TAG = BatchItemActivity.class.getSimpleName();

    private DecothemeDbHelper dataManager;

    /**
     * Thumbnails sit at THUMB_DIR/category/theme/file; applyStamp maps one to the same category
     * and theme folder under LARGE_DIR.
     */
    public static final String THUMB_DIR = "stamps/thum";
    public static final String LARGE_DIR = "stamps/large";

    public static final String CATEGORY_HISTORY = "History";
    public static final String CATEGORY_DECORATION = "Decoration";
    public static final String CATEGORY_CARTOON = "Cartoon";
    public static final String CATEGORY_FACE = "Face";

    private ImageView backButton;
    private ImageView homeButton;
    private NavigationHorizontalScrollView tabScrollView;
    private ViewPager viewPager;

    private DecoItemPagerAdapter pageAdapter;
    private ProgressDialog progressDialog;

    private int currentPage = 0;

    private SparseArray<String> categoryNames;
    /**
     * A category's id equals its tab and page position, so position 0 is History and position 1
     * Cartoon.
     */
    private Integer[] categoryIds = {0, 1, 2, 3};
    /**
     * Category name to theme key to the slot that theme takes in its page; keys are matched
     * against DecoItem.thumbnailPath, and History has no map.
     */
    private HashMap<String, HashMap<String, Integer>> categoryIndexMap;

    /**
     * One list per category position; an empty list marks a page not yet loaded, which
     * loadCategory checks before loading.
     */
    private List<List<DecoItem>> pageData;
    private List<ItemTabContent> tabContents;

    /**
     * Scratch list for one scan: filled by scanAssets, then read and cleared by
     * groupAssetsByCategory.
     */
    private ArrayList<String> assetPaths = new ArrayList<String>();
    /**
     * Asset paths keyed by theme folder name, filled by groupAssetsByCategory and cleared once
     * loadStampsForCategory has used them.
     */
    private HashMap<String, ArrayList<String>> stampsByCategory = new HashMap<String, ArrayList<String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deco_item_pager_layout);
        this.categoryNames = new SparseArray<String>();
        this.categoryIndexMap = new HashMap<String, HashMap<String, Integer>>();
        this.pageData = new ArrayList<List<DecoItem>>();
        this.tabContents = new ArrayList<ItemTabContent>();
        this.dataManager = DecothemeDbHelper.getInstance(this);
        // showLoading comes first so the dialog covers the whole startup load, and initPageData
        // must fill pageData before the History thread starts, since loadHistory replaces slot 0
        // only when pageData is non-empty.
        showLoading();
        initCategoryMaps();
        initViews();
        initTabContents();
        initPageData();
        // The History query runs off the UI thread; its result reaches the UI through
        // MSG_LOAD_DONE.
        new Thread() {
            @Override
            public void run() {
                loadHistory();
            }
        }.start();
    }

    /**
     * Created with the activity on the main thread, so both message cases run on the UI thread
     * even when sent from the loading threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOAD_DONE) {
                showTabsAndPages();
                // After 500 ms the pager moves to page 1, Cartoon, and only then does the loading
                // dialog close; onDestroy removes this runnable if it is still pending.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(1);
                        dismissLoading();
                    }
                }, 500);
            } else if (msg.what == MSG_PAGE_READY) {
                // arg1 carries the page position; a position past the end of pageData, as after
                // onDestroy has cleared it, is dropped.
                int pos = msg.arg1;
                Log.d(TAG, "pos=" + pos);
                if (pos >= pageData.size()) {
                    return;
                }
                List<DecoItem> data = pageData.get(pos);
                // pageAdapter is the one built in showTabsAndPages; updateTheme hands it the
                // page's new list.
                pageAdapter.updateTheme(data, pos, true);
                dismissLoading();
            }
        }
    };

    private static final int MSG_LOAD_DONE = 1;
    private static final int MSG_PAGE_READY = 2;


    /**
     * Built once as a non-cancelable spinner and reused; loadCategory reads its isShowing state to
     * tell whether a load is running.
     */
    private void showLoading(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.face_building));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissLoading(){
        if(progressDialog != null){
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void initCategoryMaps(){
        Log.d(TAG, "bottomMenuMap init!!!!!!!!!!!!!!!!!!!!!!!");

        categoryNames.put(categoryIds[0], CATEGORY_HISTORY);
        categoryNames.put(categoryIds[1], CATEGORY_CARTOON);
        categoryNames.put(categoryIds[2], CATEGORY_DECORATION);
        categoryNames.put(categoryIds[3], CATEGORY_FACE);

        // Values are fixed slots in the page. Example: Panda always lands in slot 1 of the Cartoon
        // page, whatever order the themes arrive in.
        HashMap<String, Integer> cartoonIndexMap = new HashMap<String, Integer>();
        cartoonIndexMap.put("Lengtoo", 0);
        cartoonIndexMap.put("Panda", 1);
        cartoonIndexMap.put("Charlie's Life", 2);
        categoryIndexMap.put(CATEGORY_CARTOON, cartoonIndexMap);

        HashMap<String, Integer> faceIndexMap = new HashMap<String, Integer>();
        faceIndexMap.put("Mustache", 0);
        faceIndexMap.put("Bows", 1);
        faceIndexMap.put("Headbands", 2);
        faceIndexMap.put("Eyewear", 3);
        categoryIndexMap.put(CATEGORY_FACE, faceIndexMap);

        HashMap<String, Integer> decoIndexMap = new HashMap<String, Integer>();
        decoIndexMap.put("Hearts", 0);
        decoIndexMap.put("Travel", 1);
        decoIndexMap.put("Sweets", 2);
        decoIndexMap.put("Moods", 3);
        categoryIndexMap.put(CATEGORY_DECORATION, decoIndexMap);

    }

    private void initTabContents(){
        ItemTabContent content;
        // One visible tab per category, with an empty name and an id equal to its position.
        for(int i = 0; i < categoryIds.length; i++){
            int id = categoryIds[i];
            content = new ItemTabContent();
            content.name = "";
            content.visible = true;
            content.id = id;
            this.tabContents.add(content);
        }
    }

    private void initPageData(){
        for(int i = 0; i < categoryIds.length; i++){
            ArrayList<DecoItem> items = new ArrayList<DecoItem>();
            this.pageData.add(items);
        }
    }

    private String getCategoryName(int pos){
        // Maps a position through categoryIds to its name; a position outside 0–3 throws
        // ArrayIndexOutOfBoundsException.
        return this.categoryNames == null ? null : this.categoryNames.get(categoryIds[pos]);
    }

    private void loadHistory() {
        // Runs on the worker thread from onCreate: each History theme gets its items from the
        // database before the list replaces page 0.
        ArrayList<DecoItem> data = this.dataManager.getThemesByCategory(CATEGORY_HISTORY);
        for (DecoItem item : data) {
            item.subCategories = this.dataManager.getItemsByTheme(item.id);
        }
        if (this.pageData.size() > 0) {
            this.pageData.set(0, data);
        }
        handler.obtainMessage(MSG_LOAD_DONE).sendToTarget();
    }

    public void loadCategory(int pos) {
        final int position = pos;
        final String category = getCategoryName(pos);
        // History is filled at startup and emptied by showClearHistoryDialog, so loading it here
        // is skipped.
        if (category.equals(CATEGORY_HISTORY)) {
            //do nothing
        } else {
            // Loads only a page that is still empty and only while no loading dialog is up, so a
            // call made during another load is dropped, not queued; a later call must retry.
            boolean hasLoaded = pageData.get(pos).size() > 0;
            if(!hasLoaded){
                if(progressDialog == null || !progressDialog.isShowing()) {
                    Log.d(TAG, "loadThemeDataByCategoty pos=" + pos + "; category=" + category);
                    showLoading();
                    // This database branch runs on the calling thread but still reports through
                    // MSG_PAGE_READY, so the page refresh and dialog dismissal always go through
                    // the handler.
                    ArrayList<DecoItem> data = this.dataManager.getThemesByCategory(category);
                    if(data.size() > 0) {
                        HashMap<String, Integer> indexMap = categoryIndexMap.get(category);

                        // The list is pre-filled with one null per theme so set(index) can place
                        // each theme in its slot; a theme whose slot is not below the list size is
                        // left out. Example: Face returns Mustache, Bows and Eyewear; the list has
                        // 3 slots, Eyewear's slot 3 is dropped and slot 2 stays null.
                        ArrayList<DecoItem> finalData = new ArrayList<DecoItem>();
                        for(int i = 0; i < data.size(); i++){
                            finalData.add(null);
                        }
                        for (DecoItem item : data) {
                            item.subCategories = this.dataManager.getItemsByTheme(item.id);
                            if(indexMap != null){
                                // The map returns an Integer that is unboxed to int, so every
                                // theme's thumbnailPath must be a key of the category's map; a
                                // missing key throws NullPointerException.
                                int index = indexMap.get(item.thumbnailPath);
                                if(index < finalData.size()){
                                    finalData.set(index, item);
                                }
                            }
                        }
                        this.pageData.set(pos, finalData);
                        Message msg = handler.obtainMessage(MSG_PAGE_READY);
                        msg.arg1 = pos;
                        msg.sendToTarget();
                    } else {
                        // With nothing in the database yet, the worker scans the category's asset
                        // folders, groups them by theme, saves them through dataManager and fills
                        // the page, so later loads of this category take the database branch.
                        new Thread() {
                            @Override
                            public void run() {
                                // Example: for Cartoon the scan starts at "stamps/thum/Cartoon".
                                String dir = THUMB_DIR + "/" + category;
                                scanAssets(dir);
                                groupAssetsByCategory();
                                loadStampsForCategory(category, position);
                                Message msg = handler.obtainMessage(MSG_PAGE_READY);
                                msg.arg1 = position;
                                msg.sendToTarget();
                            }
                        }.start();
                    }
                }
            }
        }
    }

    /**
     * Walks an asset folder depth-first. A name without ".png" is treated as a folder and
     * descended into, and a ".png" name is collected. A path whose listing is empty is collected
     * as it stands, so an empty folder also ends up in assetPaths. An exception prints its trace
     * and ends the scan of that branch.
     */
    private void scanAssets(String dir) {
        try {
            String[] temp = getAssets().list(dir);
            if(temp.length > 0) {
                for (String fileName : temp) {
                    if(fileName.length() == 0){
                        continue;
                    }
                    String twlPath = dir + "/" + fileName;
                    if(fileName.length() > 0 && !fileName.contains(".png")) {
                        scanAssets(twlPath);
                    } else {
                        assetPaths.add(twlPath);
                    }
                }
            } else {
                assetPaths.add(dir);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void groupAssetsByCategory(){
        for(String path : assetPaths) {
            if(path == null || path.length() == 0){
                continue;
            }
            // Only five-part paths are kept, element 3 being the theme folder. Example:
            // "stamps/thum/Cartoon/Panda/x.png" splits into stamps, thum, Cartoon, Panda, x.png
            // and goes under "Panda"; "stamps/thum/Cartoon" has three parts and is skipped.
            String[] elements = path.split(File.separator);
            if(elements.length == 5){
                String category = elements[3];
                if(category == null || category.length() == 0){
                    continue;
                }
                ArrayList<String> data;
                if(stampsByCategory.containsKey(category)) {
                    data = stampsByCategory.get(category);
                } else {
                    data = new ArrayList<String>();
                }
                data.add(path);
                stampsByCategory.put(category, data);
            }
        }
        // assetPaths is a field kept across calls, so clearing it lets the next category's scan
        // start empty.
        this.assetPaths.clear();
    }

    /**
     * Builds one theme per folder in stampsByCategory: the DecoItem takes the category as its name
     * and the folder as thumbnailPath, and the id that insertTheme returns links each file's row
     * to it. Each DownloadInfo stores the category in url, the folder in localPath, the asset path
     * in md5 and the theme id in endTime; applyStamp later reads the asset path back from md5.
     */
    private void loadStampsForCategory(String category, int pos) {
        ArrayList<DecoItem> finalData = new ArrayList<DecoItem>();
        // The slot count equals the number of theme folders found, and each theme is then placed
        // by its index-map slot under the same rule as in loadCategory.
        for(int i = 0; i < stampsByCategory.size(); i++){
            finalData.add(null);
        }
        HashMap<String, Integer> indexMap = categoryIndexMap.get(category);
        for(Map.Entry<String, ArrayList<String>> entry : stampsByCategory.entrySet()) {
            ArrayList<String> data = entry.getValue();
            String key = entry.getKey();
            DecoItem item = new DecoItem();
            item.name = category;
            item.thumbnailPath = key;
            long id = this.dataManager.insertTheme(item);

            ArrayList<DownloadInfo> itemList = new ArrayList<DownloadInfo>();
            for(String path : data) {
                DownloadInfo di = new DownloadInfo();
                di.url = category;
                di.localPath = key;
                di.md5 = path;
                di.endTime = id;
                itemList.add(di);
            }
            this.dataManager.insertItems(itemList);
            item.subCategories = itemList;

            if(indexMap != null){
                // Same unboxing rule: every folder name must be a key of the category's index map.
                int index = indexMap.get(key);
                if(index < finalData.size()){
                    finalData.set(index, item);
                }
            }
        }
        this.stampsByCategory.clear();
        // pageData is written here on the worker thread, before MSG_PAGE_READY is posted for the
        // UI to read it.
        if (pos < this.pageData.size()) {
            this.pageData.set(pos, finalData);
        }
    }

    /**
     * The tab bar stays hidden until MSG_LOAD_DONE shows it; tab taps and page swipes keep each
     * other in step through setCurrentItem and selectItem.
     */
    private void initViews() {
        TextView title = (TextView) findViewById(R.id.stamp_title);
        title.setTypeface(FontUtils.getTypeface(FontUtils.FONT_TYPE));

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        homeButton = (ImageView) findViewById(R.id.btn_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home does not leave at once: the intent for MajorActivity goes to the go-home
                // dialog from DialogUtils.
                Intent intent = new Intent(BatchItemActivity.this, MajorActivity.class);
                DialogUtils.createGoHomeDialog(BatchItemActivity.this, intent, null);
            }
        });
        tabScrollView = (NavigationHorizontalScrollView) this.findViewById(R.id.horizontal_scrollview);
        tabScrollView.setVisibility(View.GONE);
        tabScrollView.setSelectionListener(new NavigationHorizontalScrollView.ItemSelectionListener() {
            @Override
            public void onItemSelected(int position) {
                viewPager.setCurrentItem(position, true);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.deco_item_pager);
        // Keeps up to two pages on each side of the current one alive, instead of ViewPager's
        // default of one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabScrollView.selectItem(position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages and the delayed page-switch runnable, so none of them run against
        // the views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        dismissLoading();
        this.categoryNames.clear();
        this.tabContents.clear();
        this.pageData.clear();
        this.categoryIndexMap.clear();
    }

    /**
     * The positive button, labeled cancel, only closes the dialog; the negative one, labeled
     * delete, removes History themes and items from the database, then empties page 0 and
     * refreshes it.
     */
    public void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.clear_sticker_message);
        builder.setPositiveButton(R.string.cancel, null);
        builder.setCancelable(true);
        builder.setNegativeButton(
                R.string.delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        if(dataManager != null){
                            dataManager.deleteHistoryThemes();
                            dataManager.deleteHistoryItems();
                        }
                        // Clearing the list in place changes the same object pageData holds, so
                        // the page and pageData stay in agreement.
                        List<DecoItem> data = pageData.get(0);
                        data.clear();
                        pageAdapter.updateTheme(data, 0, true);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each adapter is built only when its list is non-empty; the pageAdapter made here is the one
     * that MSG_PAGE_READY and the clear-history dialog update.
     */
    private void showTabsAndPages(){
        tabScrollView.setVisibility(View.VISIBLE);
        if(tabContents != null && tabContents.size() > 0) {
            NavigationAdapter adapter = new NavigationAdapter(this, tabContents);
            tabScrollView.reset();
            tabScrollView.setAdapter(adapter);
        } else {
            Log.e(TAG, "no tab content!!!!!!!!!!!!!!!!!");
        }
        Log.d(TAG, "mPageData size="+pageData.size());
        if(pageData != null && pageData.size() > 0){
            pageAdapter = new DecoItemPagerAdapter(pageData, this);
            viewPager.setAdapter(pageAdapter);
        } else {
            Log.e(TAG, "no page content!!!!!!!!!!!!!!!!!");
        }
    }

    //save history to db
    private void recordHistory(String path) {
        ArrayList<DecoItem> themes = this.dataManager.getThemesByCategory(CATEGORY_HISTORY);
        long tid;
        if(themes.size() > 0) {
            tid = themes.get(0).id;
        } else {
            DecoItem item = new DecoItem();
            item.thumbnailPath = "";
            item.name = CATEGORY_HISTORY;
            item.visible = false;
            tid = dataManager.insertTheme(item);
        }
        if (tid != -1) {
            if (dataManager.hasItem(CATEGORY_HISTORY, tid, path)) {
                long newTime = System.currentTimeMillis();
                dataManager.updateItemTime(CATEGORY_HISTORY, tid, path, newTime);
            } else {
                int count = dataManager.getItemCountByCategory(CATEGORY_HISTORY);
                Log.d(TAG, "count="+count);
                int result = 0;
                if(count >= 20){
                    result = dataManager.deleteOldestItemsByCategory(CATEGORY_HISTORY);
                }
                Log.d(TAG, "result="+result);
                if(result >= 0) {
                    DownloadInfo item = new DownloadInfo();
                    item.endTime = tid;
                    item.url = CATEGORY_HISTORY;
                    item.md5 = path;
                    dataManager.insertItem(item);
                }
            }
        }
    }

    public void applyStamp(DownloadInfo item) {
        recordHistory(item.md5);
        String path = item.md5;
        // Derives the large image path from the thumbnail path: the file's base name loses its
        // last three characters and gets ".png", and elements 2 and 3 (category and theme) rebuild
        // the folder under LARGE_DIR. Example: "stamps/thum/Cartoon/Panda/star_sm.png" becomes
        // "stamps/large/Cartoon/Panda/star.png". A base name shorter than three characters throws
        // into the catch.
        String[] elements = path.split(File.separator);
        String fileName = elements[elements.length - 1];
        String[] middles = fileName.split("\\.");
        try {
            String largePath = middles[0].substring(0, middles[0].length() - 3) + ".png";
            largePath = LARGE_DIR + File.separator + elements[2] + File.separator + elements[3] + File.separator + largePath;
            Log.d(TAG, "path = " + path);
            Log.d(TAG, "largePath = " + largePath);
            Drawable stampDrawable = ImageLoader.getInstance(this).loadAssetDrawable(largePath);
            Bitmap bitmap = null;
            // A missing asset leaves bitmap null, so the getWidth call below throws into the catch
            // and no sticker is added.
            if(stampDrawable != null){
                bitmap = ((BitmapDrawable)stampDrawable).getBitmap();
            }
            WatermarkShow watermarkLabel = WatermarkShow.getInstance();
            float screenMiddle = watermarkLabel.mScreenMin;
            float scale;
            // The scale grows with mScreenMin once it passes 600, and stays 1 at or below 600.
            // Example: mScreenMin 1080 gives 1080 / 600 = 1.8.
            if (screenMiddle <= 600) {
                scale = 1;
            } else {
                scale = screenMiddle / 600;
            }

            float left, top;

            // Centers the scaled bitmap. Example: with mScreenMin 1080, mScreenMax 1920, a 200×200
            // bitmap and scale 1.8, left = (1080 − 360) / 2 = 360 and top = (1920 − 360) / 2 =
            // 780. Only left and top of the RectF carry the position; right and bottom are 0.
            left = (watermarkLabel.mScreenMin - bitmap.getWidth() * scale) / 2;
            top = (watermarkLabel.mScreenMax - bitmap.getHeight() * scale) / 2;
            // The same trimmed base name, "star" in the example above, is passed to addSticker.
            String fileNameTest = middles[0].substring(0, middles[0].length() - 3);
            WatermarkShow.getInstance().addSticker(bitmap, new RectF(left, top, 0, 0), scale, fileNameTest);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The screen closes whether or not the sticker was added.
            finish();
        }
    }
}
