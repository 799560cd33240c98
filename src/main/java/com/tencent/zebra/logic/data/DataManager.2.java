package com.tencent.zebra.logic.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.ConditionVariable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.data.database.AnniversaryItem;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.tencent.zebra.util.log.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds watermark types, items and per-resource caches in memory and creates the SQLite tables
 * they are loaded from; threads waiting in getInitLocker().block() stay blocked until init() has
 * finished.
 */
public class DataManager {
    public static final String COMPANY_KEY = "company";
    public static final String SCHOOL_KEY = "school";
    public static final String ACCOUNT_QQ_KEY = "account_qq";
    public static final String ACCOUNT_WECHAT_KEY = "account_wechat";
    public static final String KEY_SIGNATURE = "signature";
    private static final String TAG = "DataManager";
    public static final String PREFS_NAME = "data_mgr_prefs";

    @Deprecated
    public static final String CUR_VER_ID_KEY = "cur_ver_id";
    @Deprecated
    public static final String CUR_WM_VER_KEY = "cur_wm_ver";
    @Deprecated
    public static final String SCENE_VER_KEY = "scene_ver";
    @Deprecated
    public static final String SHARE_VER_KEY = "share_ver";
    public static final String LAST_CHOSEN_BABY_ANNI_DATE_KEY = "last_chosen_baby_anni_date";
    public static final String[] PAGE_KEYS = {"page_qzone", "page_tWeibo", "page_sWeibo", "page_taobao", "page_other"};

    private static DataManager INSTANCE = null;

    private DBHelper dbHelper;
    private SharedPreferences prefs;

    private ConditionVariable initLocker = new ConditionVariable();
    private Boolean isInited = false;

	
    public static final String COPY_ASSET_SUCCESS_KEY = "prefs_tag_copy_asset_success";
    /**
     * checkSdCardDataLegal keeps resource paths under this prefix and resets any others.
     */
    public static final String STORY_CAM_DIR2 = DataManager.EXTERNAL_STORAGE_DIR + File.separator + "tencent" + File.separator + "StoryCam";

    private Context context;

    private Handler handler;

    private LocationInfoItem location;
    private AnniversaryItem recentAnniversary;
    private HashMap<String, int[]> prefixIntsMap = new HashMap<>();
    private HashMap<String, int[]> intArrayCache = new HashMap<>();
    private HashMap<String, WatermarkTypeItem> markTypeMap = new HashMap<>();
    private HashMap<String, WatermarkItem> markItemMap = new HashMap<>();
    private ConcurrentHashMap<String, WatermarkItem> concurrentLocationMap = new ConcurrentHashMap<>();
    private List<LocNameAndType> locHistory = new ArrayList<>(5);
    private HashMap<String, ArrayList<String>> resourePathMap = new HashMap<>();
    private HashMap<String, String> customValueMap = new HashMap<>();


    /**
     * 初始化数据管理器
     */
    public void init() {
        FileLogger.info(TAG, "[init] + Begin");

        // 读取本地预置数据
        long initStart = System.currentTimeMillis();
        LocalPreData localData = LocalPreData.getInstance();
        markTypeMap = localData.getCategoryInfoMap();
        FileLogger.info(TAG, "[init] local preset markTypeMap.size = " + markTypeMap.size());
        markItemMap = localData.getMarkItemMap();
        FileLogger.info(TAG, "[init] local preset markItemMap.size = " + markItemMap.size());
        FileLogger.info(TAG, "[init] + 1 get preset data, cost:" + (System.currentTimeMillis() - initStart));

        // 初始化数据库引用
        dbHelper = DBHelper.getInstance();
        dbHelper.setContext(context);
        FileLogger.info(TAG, "[init] + 2 init DBHelper, cost:" + (System.currentTimeMillis() - initStart));

        // 本地数据库预置
        initStart = System.currentTimeMillis();
        // Tables are created only when absent. An existing table keeps its columns, so a column
        // added to one of these statements does not reach databases created earlier.
        if (!dbHelper.tableExists("TABLE_MARK_TYPE")) {
            FileLogger.debug(TAG, "[init] create table WatermarkTypeItem");
            String sql = "CREATE TABLE TABLE_MARK_TYPE ( TID TEXT PRIMARY KEY, TNAME TEXT, COUNT INTEGER, ICON_URL TEXT, ICON_SELECTED_URL TEXT, ICON_PATH TEXT, LOCAL_INDEX INTEGER, SVR_INDEX INTEGER, CUR_MARK_NUM INTEGER)";
            dbHelper.execSQL(sql);
        }

        if (!dbHelper.tableExists("TABLE_WATERMARK")) {
            FileLogger.debug(TAG, "[init] create table WatermarkItem");
            String sql = "CREATE TABLE TABLE_WATERMARK ( SID TEXT PRIMARY KEY, NAME TEXT, SIZE INTEGER, THUMBURL TEXT, URL TEXT, APPV INTEGER, MASK INTEGER, TID TEXT, RESPATH TEXT, PICTHUMBPATH TEXT, EXTENSION BLOB, CREATETIME TEXT, NEW_ITEM INTEGER, JSNURL TEXT, LOCAL_INDEX INTEGER, PRIORITY INTEGER, MAIN_FILE TEXT, OLD_VER INTEGER, CUR_VER INTEGER, IS_LOCAL_DATA INTEGER, ENABLE INTEGER)";
            dbHelper.execSQL(sql);
        }

        if (!dbHelper.tableExists("TABLE_LOCATION_INFO")) {
            FileLogger.debug(TAG, "[init] create table LocationInfoItem");
            String sql = "CREATE TABLE TABLE_LOCATION_INFO ( LONGITUDE DOUBLE, LATITUDE DOUBLE, LOC_LIST BLOB, START_TIME LONG)";
            dbHelper.execSQL(sql);
        }
        if (!dbHelper.tableExists("TABLE_WEATHER_INFO")) {
            FileLogger.debug(TAG, "[init] create table WeatherInfoItem");
            String sql = "CREATE TABLE TABLE_WEATHER_INFO ( CITY_NAME TEXT, POST_CODE TEXT, SUN_RISE_TIME TEXT, SUN_SET_TIME TEXT, WIND_DIRECTION TEXT, WIND_POWER TEXT, AIR_HUMIDITY TEXT, AIR_POLLUTION TEXT, HIGH_TEMPERATURE TEXT, LOW_TEMPERATURE TEXT, REAL_TIME_TEMPERATURE TEXT, WEATHER_PHENOMENA TEXT, PM2_5 TEXT, TIME_STAMP LONG, CATEGORY TEXT, UV TEXT)";
            dbHelper.execSQL(sql);
        }

        if (!dbHelper.tableExists("TABLE_USED_LOCATION")) {
            FileLogger.debug(TAG, "[init] create table LocNameAndType");
            String sql = "CREATE TABLE TABLE_USED_LOCATION ( NAME TEXT, TYPE TEXT, LONGITUDE DOUBLE, LATITUDE DOUBLE,UPDATE_TIME LONG, POI_ID TEXT, COUNTRY_NAME TEXT )";
            dbHelper.execSQL(sql);
        }

        if (!dbHelper.tableExists("TABLE_MEMORIALDAY_HIS")) {
            FileLogger.debug(TAG, "[init] create table MemorialDayHistoryItem");
            String sql = "CREATE TABLE TABLE_MEMORIALDAY_HIS ( NAME TEXT , DATE TEXT , UPDATE_TIME LONG)";
            dbHelper.execSQL(sql);
        }

        if (!dbHelper.tableExists("TABLE_AD_ITEM")) {
            FileLogger.debug(TAG, "[init] create table WMAdItem");
            String sql = "CREATE TABLE TABLE_AD_ITEM ( APP_ID INTEGER, POSITION_ID INTEGER, MODE INTEGER, IS_UPDATED INTEGER, ON_OFF INTEGER, COVER_URL TEXT, CONTENT TEXT, TITLE TEXT, WMID TEXT, WM_URL TEXT, PACKAGE_URL TEXT, PACKAGE_VERSION INTEGER )";
            dbHelper.execSQL(sql);
        }

        if (!dbHelper.tableExists("TABLE_WM_RES_ITEM")) {
            FileLogger.debug(TAG, "[init] create table WMResoucesItem");
            String sql = "CREATE TABLE TABLE_WM_RES_ITEM ( WM_ID TEXT, IS_ENCRYPT INTEGER, VERSION INTEGER, XML_RES_URL TEXT)";
            dbHelper.execSQL(sql);
        }

        if (!dbHelper.tableExists("TABLE_OPDATA")) {
            FileLogger.debug(TAG, "[init] create table WMOpDataItem");
            String sql = "CREATE TABLE TABLE_OPDATA ( WM_ID TEXT, SCENE_ID TEXT, MASK INTEGER, BG_TIME INTEGER, END_TIME INTEGER)";
            dbHelper.execSQL(sql);
        }
        if (!dbHelper.tableExists("online_res")) {
            FileLogger.debug(TAG, "[init] create table OnlineRes");
            String s = "CREATE TABLE online_res ( sid TEXT, keyname TEXT, content TEXT, file TEXT  ) ";
            dbHelper.execSQL(s);
        }

        FileLogger.info(TAG, "[init] + 3 create table, cost:" + (System.currentTimeMillis() - initStart));

        // 从本地数据库同步下来
        initStart = System.currentTimeMillis();
        loadDataFromDb();
        FileLogger.info(TAG, "[init] + 4 load data from db, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        VersionManager.getInstance().saveVersions();
        FileLogger.info(TAG, "[init] + 5 check Versions then upgrade, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        // This check runs only after a previously recorded successful copy. Rows whose main file
        // is gone, or whose path lies outside STORY_CAM_DIR2, get their resource path reset in the
        // database.
        if(isCopyAssetSuccess()) {
            checkSdCardDataLegal();
        }
        FileLogger.info(TAG, "[init] + 6 check SDCard data legal, cost:" + (System.currentTimeMillis() - initStart));

        // copy assets资源到sdcard
        initStart = System.currentTimeMillis();
        if(!isCopyAssetSuccess()) {
            invokeCopyAssetAction();
        }
        FileLogger.info(TAG, "[init] + 7 invoke Copy Asset Action, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        loadSingleTypeMarkItems();
        FileLogger.info(TAG, "[init] + 8 check type legal count, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        // Reloaded after the path check and the asset copy so that the in-memory maps pick up rows
        // those steps changed.
        loadMarkTypesFromDb();
        loadWatermarkItemsFromDb();
        FileLogger.info(TAG, "[init] + 9 reload data from db, cost:" + (System.currentTimeMillis() - initStart));

        // 初始化定位服务
        initStart = System.currentTimeMillis();
        initAndStartLocService();
        FileLogger.info(TAG, "[init] + 10 initAndStartLocService, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        recentAnniversary = generateRecentAnniversary();
        FileLogger.info(TAG, "[init] + 11 generateRecentAnniversary, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        getSunRiseSet();
        FileLogger.info(TAG, "[init] + 11 init sunrise sunset data, cost:" + (System.currentTimeMillis() - initStart));

        // 打开锁状态
        initStart = System.currentTimeMillis();
        // The flag is set before the locker opens, so any thread released from block() sees
        // isInitialized() return true.
        synchronized (isInited) {
            isInited = true;
        }
        // Opening releases every thread waiting in block(), and later block() calls return
        // immediately.
        initLocker.open();
        FileLogger.info(TAG, "[init] + 13 open init locker, cost:" + (System.currentTimeMillis() - initStart));

        // Message 10039 is sent only after initialization is complete, and only when a handler has
        // been set.
        if (handler != null) {
            handler.obtainMessage(10039).sendToTarget();
        }

        FileLogger.info(TAG, "[init] + End");
    }

    public static final int BASE_MESSAGE_ID = 10000;

    public static final int CODE_NEG_5 = -5;
    public static final int CODE_ZERO = 0;
    public static final int CODE_FOUR = 4;



    /**
     * 清除操作
     */
    public void destroy() {
        FileLogger.debug(TAG, "destroy now.");
        Log.i(TAG, "DataManager destroy.");

        // The last location is saved while dbHelper is still open, before the database is closed
        // below.
        if (location != null) {
            saveLastLocation(location.getLongitude(), location.getLatitude());
        }
        if (dbHelper != null) {
            dbHelper.closeDatabase();
            dbHelper.release();
            dbHelper = null;
        }
        clearAllCaches();
        // With context cleared, copyAssetsToSdcard finds no AssetManager and returns false on its
        // first directory.
        context = null;
        INSTANCE = null;
    }


    /**
     * 获取距离和时间
     */
    public int[] getWatermarkDist(String resId) {
        // The returned array is the cached instance, so a caller that writes into it changes the
        // stored distances directly. A missing entry is created as four zeros.
        int[] dist = prefixIntsMap.get(resId);
        if (dist == null) {
            dist = new int[]{0, 0, 0, 0};
            saveWatermarkDist(resId, dist);
            FileLogger.debug(TAG, "getWatermarkDistBySid(" + dist[0] + ", " + dist[1] + ", " + dist[2] + ", " + dist[3] + ")");
        }
        return prefixIntsMap.get(resId);
    }

    /**
     * 重置距离和时间
     */
    public void resetWatermarkDist(String resId) {
        int[] dist = prefixIntsMap.get(resId);
        if (dist != null) {
            // The array is zeroed in place, so arrays already handed out by getWatermarkDist also
            // read zeros. Nothing happens when resId has no entry.
            Arrays.fill(dist, 0);
            saveWatermarkDist(resId, dist);
            FileLogger.debug(TAG, "resetWatermarkDistBySid(" + dist[0] + ", " + dist[1] + ", " + dist[2] + ", " + dist[3] + ")");
        }
    }

    public void setWatermarkDist(String resId, int[] dist) {
        // Stores the caller's array by reference, so later changes the caller makes to it show up
        // in the cache.
        prefixIntsMap.put(resId, dist);
    }

    /**
     * 保存距离和时间
     */
    public void saveWatermarkDist(String resId, int[] dist) {
        FileLogger.debug("FreeMove", "save_pref_dist");
        // Only puts the array into the in-memory map. Nothing is written to prefs or the database
        // here.
        prefixIntsMap.put(resId, dist);
    }

    public int[] getSceneDist(String key) {

        int[] result = intArrayCache.get(key);
        if (result == null) {
            // An unknown key gets a two-element zero array, which is stored so that later calls
            // return the same instance.
            setSceneDist(key, new int[]{0,0});
        }
        return intArrayCache.get(key);
    }

    public void setSceneDist(String key, int[] value) {
        intArrayCache.put(key, value);
    }


    public boolean isInitialized() {
        synchronized (isInited) {
            return isInited;
        }
    }

    public String getCountryName() {
        String countryName = null;
        if (locHistory != null && locHistory.size() > 0) {
            countryName = locHistory.get(0).countryName;

        }
        // Returns a single space, not null, when there is no history or the first entry has no
        // country name. Only the first entry of locHistory is consulted.
        return (countryName != null ? countryName : " ");
    }


    public ConditionVariable getInitLocker() {
        return initLocker;
    }

    public SharedPreferences getPrefs() {
        if (prefs == null) {
            initPrefs();
        }
        return prefs;
    }

    public void addResourcePath(String resId, String path, int type) {
        if (!TextUtils.isEmpty(resId) && !TextUtils.isEmpty(path)) {
            ArrayList<String> paths;
            String tmpPath = "";
            if (resourePathMap != null && resourePathMap.containsKey(resId)) {
                paths = resourePathMap.get(resId);
            } else {
                paths = new ArrayList<String>();
                resourePathMap.put(resId, paths);
            }
            if (paths != null) {
                // 0: 图片资源, 1: 文字资源
                if (type == 0) {
                    // Types other than 0 and 1 store the path with no marker, so getResourcePath
                    // never returns those entries. Repeated calls append duplicates.
                    tmpPath = "img$";
                } else if (type == 1) {
                    tmpPath = "txt$";
                }
                paths.add(tmpPath + path);
            }
        }
    }


    public String getResourcePath(String resId, int type) {
        ArrayList<String> paths = resourePathMap.get(resId);
        if (paths != null && paths.size() > 0) {
            for (String path : paths) {
                if (type == 0 && path.contains("img$")) {
                    // Both markers are four characters long, so substring(4) strips them, e.g.
                    // "img$/x/bg.png" gives "/x/bg.png". The first entry in insertion order that
                    // contains the marker is returned.
                    return path.substring(4);
                } else if (type == 1 && path.contains("txt$")) {
                    return path.substring(4);
                }
            }
            return null;
        } else {
            return null;
        }
    }


    public String getCustomValue(String resId, String key) {
        if (!TextUtils.isEmpty(resId) && !TextUtils.isEmpty(key)) {
            // Lookups with an empty resId or key return null even if putCustomValue stored a value
            // under them, since put does no such check. Keys are joined as resId$key, e.g. ("w1",
            // "name") becomes "w1$name".
            return customValueMap.get(resId + "$" + key);
        }
        return null;
    }


    public void putCustomValue(String resId, String key, String value) {
        customValueMap.put(resId + "$" + key, value);
    }

    private void invokeCopyAssetAction() {
    }

    /**
     * Copies each listed asset directory to STORY_CAM_DIR2/<dir> and points matching database rows
     * at the copy. Returns false if any file fails or if the first directory cannot be listed.
     */
    public boolean copyAssetsToSdcard(ArrayList<String> list) {
        AssetManager assetManager = null;
        if (context != null) {
            assetManager = context.getAssets();
        }
        boolean assetSuccess = true;
        // 上一个目录的文件列表在读取失败时会被沿用
        String[] fileNames = null;
        for (String itemDir : list) {
            String font_destPath = STORY_CAM_DIR2 + File.separator + itemDir;
            File f = new File(font_destPath);
            if (!f.exists()) {
                f.mkdirs();
                FileLogger.debug(TAG, "[copyAssetToSdcard] mkdirs = " + f);
            }

            //遍历固定文件分类下assets里的资源文件
            if (assetManager != null) {
                try {
                    fileNames = assetManager.list(itemDir);
                } catch (IOException e) {
                    FileLogger.error(TAG, "[copyAssetToSdcard] Failed to get asset file list.", e);
                }
            }
            // This is null only when no directory listing has succeeded yet, either because there
            // is no AssetManager or because the first listing failed. The method then returns
            // false at once and skips every later directory.
            if (fileNames == null) {
                FileLogger.error(TAG, "[copyAssetToSdcard] assetManager list files is null");
                return false;
            }
            for (String fileName : fileNames) {
                try {
                    String dest = font_destPath + File.separator + fileName;
                    // fileNames is non-null only after a successful list call, so assetManager
                    // cannot be null here.
                    InputStream myInput = assetManager.open(itemDir + File.separator + fileName);
                    OutputStream myout = new FileOutputStream(new File(dest));
                    // Transfer bytes from the inputfile to the outputfile
                    copyStream(myInput, myout);
                    // Close the streams
                    myInput.close();
                    myout.flush();
                    myout.close();
                    FileLogger.debug(TAG, "[copyAssetToSdcard] copy res success, path = " + dest);

                    //更新数据库
                    int updatedCount = 0;
                    // Only XML files update the database. The directory name is used as the sid,
                    // and the file becomes the item's main file under the new path.
                    if (fileName.endsWith("xml")) {
                        updatedCount = dbHelper.updateWmItemResPath(itemDir, font_destPath, fileName);
                    }
                    FileLogger.debug(TAG, "[copyAssetToSdcard] update row count = " + updatedCount);
                    // The cached item is updated only when a database row changed, which keeps
                    // memory and table in step.
                    if (updatedCount > 0) {
                        WatermarkItem wmItem = getWmItemBySid(itemDir);
                        if (wmItem != null) {
                            wmItem.setResPath(font_destPath);
                            wmItem.setMainFile(fileName);
                        }
                        FileLogger.debug(TAG, "[copyAssetToSdcard] update item to = " + wmItem);
                    }
                } catch (IOException e) {
                    // A failed file marks the whole copy as failed, but the loop continues with
                    // the remaining files.
                    assetSuccess = false;
                    FileLogger.error(TAG, "[copyAssetToSdcard] Failed to copy asset file: " + fileName, e);
                }
            }
        }
        return assetSuccess;
    }

    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1 KB chunks until end of stream. Closing the streams is left to the caller.
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }


    private boolean isCopyAssetSuccess() {
        return getPrefs().getBoolean(COPY_ASSET_SUCCESS_KEY, false);
    }
    
    public void setCopyAssetStatus(boolean status) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (editor != null) {
            editor.putBoolean(COPY_ASSET_SUCCESS_KEY, status);
            // commit() writes synchronously, so the flag is stored before the check and reload
            // below run.
            editor.commit();
        }
        if (status) {
            FileLogger.info(TAG, "[setCopyAssetStatus] copy success, invoke check sdcard legal.");
            checkSdCardDataLegal();
        }
       
        // The maps are reloaded whether or not the copy succeeded, and message 20001 is sent
        // afterwards.
        loadMarkTypesFromDb();
        loadWatermarkItemsFromDb();
		toggleMessage(20001);
    
    }

    public boolean hasWatermarkItem(String resId) {
        // Looks only in concurrentLocationMap, not in markItemMap.
        return concurrentLocationMap != null && isWmResLegal(concurrentLocationMap.get(resId));
    }

    /**
     *  check sdcard data
     *  检查resPath下的主文件是否存在, 不存在或不在StoryCam目录下时重置该sid的资源路径
     */
    private void checkSdCardDataLegal() {
        // Without an SD card, no rows are checked or reset.
        if (!StorageUtil.isSdCardAvailable()) {
            FileLogger.error(TAG, "[checkSDCardDataLegal] SDCard Is Unavailable, return");
            return;
        }

        Cursor cursor = null;
        try {
            if(dbHelper == null) {
                FileLogger.error(TAG, "[checkSdCardDataLegal] dbHelper is null");
                return;
            }
            cursor = dbHelper.query5("TABLE_WATERMARK", "");
            while (cursor != null && cursor.moveToNext()) {

                String filePath = cursor.getString(cursor.getColumnIndex("RESPATH"));
                String mainFile = cursor.getString(cursor.getColumnIndex("MAIN_FILE"));
                String sid = cursor.getString(cursor.getColumnIndex("SID"));
                FileLogger.info(TAG, "[checkSdCardDataLegal] sid = " + sid + ", resPath = " + filePath + ", mainFile = " + mainFile);

                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mainFile)) {
                    // Paths outside STORY_CAM_DIR2 are reset even when the file exists. Rows with
                    // an empty path or main file are left untouched.
                    if(filePath.startsWith(STORY_CAM_DIR2)) {
                        File mainFileTmp = new File(filePath + File.separator + mainFile);
                        if(mainFileTmp == null || !mainFileTmp.exists()){
                            FileLogger.error(TAG, "[checkSdCardDataLegal] file is not exists, reset sid:" + sid + ", resPath = " + filePath);
                            dbHelper.resetWmItemResPath(sid);
                        } else {
                            FileLogger.debug(TAG, "[checkSdCardDataLegal] file is exists");
                        }
                    } else {
                        FileLogger.debug(TAG, "[checkSdCardDataLegal] for upgrade, reset preset sid:" + sid + ", resPath = " + filePath);
                        dbHelper.resetWmItemResPath(sid);
                    }
                } else {
                    FileLogger.debug(TAG, "[checkSdCardDataLegal] resPath is empty, no need check sid = " + sid);
                }
            }

        } catch (Exception e) {
            // Any failure while reading rows is logged and ends the scan. Rows already reset stay
            // reset.
            FileLogger.error(TAG, "[checkSdCardDataLegal] got exception.", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

}
