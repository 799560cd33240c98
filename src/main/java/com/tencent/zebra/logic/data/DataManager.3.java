package com.tencent.zebra.logic.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.SunRiseSet;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.OnlineRes;
import com.tencent.zebra.util.data.database.RecommItem;
import com.tencent.zebra.util.data.database.SceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.log.FileLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the watermark types and items, the location info and the preferences.
 */
public class DataManager {
    public static final String PREFS_NAME = "data_mgr_prefs";
    public static final String ACCOUNT_QQ_KEY = "account_qq";
    public static final String ACCOUNT_WECHAT_KEY = "account_wechat";
    public static final String ACCOUNT_PHONE_KEY = "account_phone";
    public static final String NICK_NAME_KEY = "nickName";
    public static final String ACCOUNT_INDEX_KEY = "account_index";
    @Deprecated
    public static final String CUR_VER_ID_KEY = "cur_ver_id";
    @Deprecated
    public static final String CUR_WM_VER_KEY = "cur_wm_ver";
    @Deprecated
    public static final String SCENE_VER_KEY = "scene_ver";
    @Deprecated
    public static final String SHARE_VER_KEY = "share_ver";
    @Deprecated
    public static final String PUSH_VER_KEY = "push_ver";
    public static final int BASE_MESSAGE_ID = 10000;

    public static final String COPY_ASSET_SUCCESS_KEY = "prefs_tag_copy_asset_success";

    public static final String LAST_CHOSEN_LOCATION_NAME_KEY = "last_chosen_location_name";
    public static final String LAST_CHOSEN_LOCATION_PROVINCE_KEY = "last_chosen_location_province";

    public static final String LAST_ANNI_NAME_KEY = "last_chosen_anni_name";
    public static final String LAST_ANNI_DATE_KEY = "last_chosen_anni_date";
    public static final String LAST_ANNI_TIME_KEY = "last_chosen_anni_time";

    public static final String LAST_CHOSEN_BABY_ANNI_NAME_KEY = "last_chosen_baby_anni_name";
    public static final String LAST_CHOSEN_BABY_ANNI_DATE_KEY = "last_chosen_baby_anni_date";
    public static final String[] ACCOUNT_KEYS = {ACCOUNT_QQ_KEY, ACCOUNT_WECHAT_KEY, ACCOUNT_PHONE_KEY};
    /**
     * After getSunRiseSet runs, index 0 holds the sunrise time and index 1 the sunset time.
     */
    public String[] extraNames;
    private DBHelper dbHelper;
    private SharedPreferences prefs;
    private SosoMapLocation mapLocation;
    private Context context;
    private Handler handler;
    private Handler galleryHandler;
    private Handler detailHandler;
    private Handler handler3;
    private double altitude;

    private LocNameAndType currentLocation;

    /**
     * Holds the sid of a new item found by getRemoteOnlineWmItemsByTid. It is volatile because it
     * is read and written without a lock.
     */
    private volatile String currentLocale;

    // [Sorting], order by index asc
    Comparator<WatermarkTypeItem> ascByIndexComparator = (lhs, rhs) -> {
        WatermarkTypeItem lhsItem = lhs;
        WatermarkTypeItem rhsItem = rhs;
        // Ties return 0, and Collections.sort is stable, so equal indexes keep the map's iteration
        // order. Indexes 3 and 5 give -2, which puts 3 first.
        return lhsItem.getLocalIndex() != rhsItem.getLocalIndex() ? lhsItem.getLocalIndex() - rhsItem.getLocalIndex() : 0;
    };
    // [Sorting], order by svrIndex desc
    Comparator<WatermarkTypeItem> descByValueComparator = (lhs, rhs) -> {
        WatermarkTypeItem lhsItem = lhs;
        WatermarkTypeItem rhsItem = rhs;
        // The subtraction is reversed for descending order. svrIndex 7 against 2 gives 2 - 7 = -5,
        // so 7 sorts first.
        return lhsItem.getSvrIndex() != rhsItem.getSvrIndex() ? rhsItem.getSvrIndex() - lhsItem.getSvrIndex() : 0;
    };

    // [Sorting], order by index asc
    Comparator<WatermarkItem> ascByMinuteComparator = (lhs, rhs) -> {
        WatermarkItem lhsItem = lhs;
        WatermarkItem rhsItem = rhs;
        return lhsItem.getLocalIndex() != rhsItem.getLocalIndex() ? lhsItem.getLocalIndex() - rhsItem.getLocalIndex() : 0;
    };

    // [Sorting], order by priority desc
    Comparator<WatermarkItem> descByTimeComparator = (lhs, rhs) -> {
        WatermarkItem lhsitem = lhs;
        WatermarkItem rhsitem = rhs;
        return lhsitem.getPriority() != rhsitem.getPriority() ? rhsitem.getPriority() - lhsitem.getPriority() : 0;
    };

    private ArrayList<WatermarkItem> itemsToAdd = new ArrayList<>();
    private ArrayList<WatermarkItem> downloadedWmItems = new ArrayList<>();
    private ArrayList<WatermarkItem> itemsToUpdate = new ArrayList<>();

    private ArrayList<WatermarkTypeItem> indexListA = new ArrayList<>();

    private ArrayList<WatermarkTypeItem> indexListB = new ArrayList<>();
    private HashMap<String, WatermarkTypeItem> indexMapA = new HashMap<>();
    private HashMap<String, WatermarkItem> locationMapA = new HashMap<>();
    private HashMap<String, HashMap<String, WatermarkItem>> itemsByTypeMap = new HashMap<>();
    private HashMap<String, WatermarkTypeItem> indexMapB = new HashMap<>();
    private HashMap<String, WatermarkItem> itemsByNameA = new HashMap<>();
    private HashMap<String, WatermarkTypeItem> indexMapC = new HashMap<>();
    private HashMap<String, WatermarkItem> itemsByNameB = new HashMap<>();
    private HashMap<String, WatermarkTypeItem> hideTypeMap = new HashMap<>();
    private HashMap<String, WatermarkItem> hideItemMap = new HashMap<>();

    /**
     * These concurrent maps are the caches the getters read. indexMapA and locationMapA are only
     * the preset sources merged into them.
     */
    private ConcurrentHashMap<String, WatermarkTypeItem> concurrentIndexMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, WatermarkItem> concurrentLocationMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> concurrentStringMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, HashMap<String, WatermarkItem>> concurrentNestedMap = new ConcurrentHashMap<>();

    private ArrayList<SceneItem> bannerList = new ArrayList<>();

    private ArrayList<RecommItem> itemListJ = new ArrayList<>();

    private Map<String, OnlineRes> onlineResMap = new HashMap<>();

    /**
     * 5 is only the initial capacity; nothing here caps the list's size.
     */
    private List<LocNameAndType> locHistory = new ArrayList<>(5);

    /**
     * 20 is only the initial capacity; nothing here caps the list's size.
     */
    private List<MemorialDayHistoryItem> memorialDayHistory = new ArrayList<>(20);

    private HashMap<String, ArrayList<String>> resourePathMap = new HashMap<>();

    private HashSet<String> processedTids = new HashSet<>();

    private HashMap<String, String> customValueMap = new HashMap<>();

    /**
     * Merges the preset types in indexMapA and items in locationMapA into the concurrent caches,
     * then writes the same changes to the database. An unknown id puts the whole preset object
     * into the cache. A known id copies only the preset's local index onto the cached object and
     * leaves its other fields as they are.
     */
    public void initLocalPreData() {
        FileLogger.debug("DataManager", "[initLocalPreData] + Begin");

        // (1)init wm types: insert and update
        Set<String> tidsAdd = new HashSet<>();
        Set<String> tidsUpdate = new HashSet<>();
        for (String tid : indexMapA.keySet()) {
            if (!concurrentIndexMap.containsKey(tid)) {
                concurrentIndexMap.put(tid, indexMapA.get(tid));
                FileLogger.debug("DataManager", "[initLocalPreData] add type tid = " + tid);
                tidsAdd.add(tid);
            } else {
                FileLogger.debug("DataManager", "[initLocalPreData] update type tid = " + tid);
                WatermarkTypeItem preType = indexMapA.get(tid);
                // The cached type object is the one updated in place, so readers holding it see
                // the new index at once.
                concurrentIndexMap.get(tid).setLocalIndex(preType.getLocalIndex());
                tidsUpdate.add(tid);
            }
        }
        FileLogger.info("DataManager", "[initLocalPreData] add type size = " + tidsAdd.size());
        FileLogger.info("DataManager", "[initLocalPreData] update type size = " + tidsUpdate.size());

        // (2)init wm items: insert and update
        Set<String> sidsAdd = new HashSet<>();
        Set<String> sidsUpdate = new HashSet<>();
        for (String sid : locationMapA.keySet()) {
            if (!concurrentLocationMap.containsKey(sid)) {
                concurrentLocationMap.put(sid, locationMapA.get(sid));
                FileLogger.debug("DataManager", "[initLocalPreData] add item sid = " + sid);
                sidsAdd.add(sid);
            } else {
                FileLogger.debug("DataManager", "[initLocalPreData] update item sid = " + sid);
                WatermarkItem preItem = locationMapA.get(sid);
                concurrentLocationMap.get(sid).setLocalIndex(preItem.getLocalIndex());
                sidsUpdate.add(sid);
            }
        }
        FileLogger.info("DataManager", "[initLocalPreData] add item size = " + sidsAdd.size());
        FileLogger.info("DataManager", "[initLocalPreData] update item size = " + sidsUpdate.size());

        // (3)batch operation
        SQLiteDatabase db = dbHelper.getDatabase();
        db.beginTransaction();
        try {
            // (3.1)insert wm types to db
            for (String tid : tidsAdd) {
                dbHelper.insertWmType(indexMapA.get(tid));
            }
            // (3.2)update wm types to db
            for (String tid : tidsUpdate) {
                dbHelper.updateWmTypeLocalIndex(tid, indexMapA.get(tid).getLocalIndex());
            }
            // (3.3)insert wm items to db
            for (String sid : sidsAdd) {
                dbHelper.insertWmItem(locationMapA.get(sid));
            }
            // (3.4)update wm items to db
            for (String sid : sidsUpdate) {
                dbHelper.updateWmItemLocalIndex(sid, locationMapA.get(sid).getLocalIndex());
            }
            // This must stay the last statement in the try. Any exception thrown before it skips
            // the call, so endTransaction rolls back every insert and update in the batch. The
            // concurrent maps were already changed in steps 1 and 2 and keep those changes after a
            // rollback.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        FileLogger.debug("DataManager", "[initLocalPreData] + End");
    }

    private void initPrefs() {
        prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
    }

    public void initAndStartLocService() {
        FileLogger.debug("DataManager", "[initAndStartLocService] + Begin");
        // Init and start Location Service
        mapLocation = SosoMapLocation.getInstance();
        if (null != mapLocation) {
            mapLocation.init(context, locationCallback, weatherCallback);
        }
        if (null != handler) {
            // A message is sent only when a handler has been set. It is sent even when the
            // location instance is null and init was skipped.
            handler.sendEmptyMessage(10033);
        }
        FileLogger.debug("DataManager", "[initAndStartLocService] + End");
    }

    /**
     * Empties every in-memory list and map, including the concurrent caches. The database,
     * preferences, currentLocation, currentLocale, altitude and extraNames are left as they are.
     */
    private void clearAllCaches() {
        FileLogger.debug("DataManager", "[clearAllCaches] + Begin");
        bannerList.clear();
        clearWmTypeLists();
        clearWmItemLists();
        clearNameMaps();
        locationMapA.clear();
        indexMapA.clear();
        itemsByTypeMap.clear();

        concurrentIndexMap.clear();
        concurrentLocationMap.clear();
        concurrentNestedMap.clear();
        concurrentStringMap.clear();

        itemListJ.clear();

        locHistory.clear();
        memorialDayHistory.clear();
        resourePathMap.clear();
        processedTids.clear();
        customValueMap.clear();
        onlineResMap.clear();
        FileLogger.debug("DataManager", "[clearAllCaches] + End");
    }

    private void clearWmTypeLists() {
        indexListA.clear();
        indexListB.clear();
    }

    private void clearWmItemLists() {
        itemsToAdd.clear();
        downloadedWmItems.clear();
        itemsToUpdate.clear();
    }

    private void clearNameMaps() {
        indexMapC.clear();
        indexMapB.clear();
        hideTypeMap.clear();
        itemsByNameB.clear();
        itemsByNameA.clear();
        hideItemMap.clear();
    }

    public void setGalleryHandler(Handler galleryHandler) {
        this.galleryHandler = galleryHandler;
        FileLogger.debug("DataManager", "[setGalleryHandler] mGalleryHandler = " + this.galleryHandler);
    }

    public void setDetailHandler(Handler detailHandler) {
        this.detailHandler = detailHandler;
    }

    public void setListHandler(Handler listHandler) {
        this.handler3 = listHandler;
    }

    /**
     * An empty or null sid returns null without a lookup.
     */
    public synchronized WatermarkItem getWmItemBySid(String sid) {
        WatermarkItem wmItem = null;
        if (concurrentLocationMap != null && !TextUtils.isEmpty(sid)) {
            wmItem = concurrentLocationMap.get(sid);
        }
        return wmItem;
    }

    /**
     * An empty or null tid returns null without a lookup.
     */
    public synchronized WatermarkTypeItem getWmTypeByTid(String tid) {
        WatermarkTypeItem wmType = null;
        if (concurrentIndexMap != null && !TextUtils.isEmpty(tid)) {
            wmType = concurrentIndexMap.get(tid);
        }
        return wmType;
    }

    /**
     * Looks in concurrentStringMap first. On a miss it scans each type's item map and caches the
     * found tid for later calls. Returns null for an empty sid or when no map holds it. The scan
     * stops at the first map containing the sid, even if that entry is null.
     */
    public String getTidBySid(String sid) {
        String tid = null;
        if (TextUtils.isEmpty(sid)) {
            return tid;
        }
        FileLogger.debug("DataManager", "[getTidBySid] sid = " + sid);
        if (concurrentStringMap != null && concurrentStringMap.containsKey(sid)) {
            tid = concurrentStringMap.get(sid);
            FileLogger.debug("DataManager", "[getTidBySid] tid find from dbWatermarkRelationMap = " + tid);
        }
        if (TextUtils.isEmpty(tid)) {
            for (HashMap<String, WatermarkItem> subItemMap : concurrentNestedMap.values()) {
                if (subItemMap.containsKey(sid)) {
                    WatermarkItem item = subItemMap.get(sid);
                    if (item != null) {
                        tid = item.getTid();
                        if (concurrentStringMap != null) {
                            concurrentStringMap.put(sid, tid);
                        }
                    }
                    FileLogger.debug("DataManager", "[getTidBySid] tid find by foreach = " + tid);
                    break;
                }
            }
        }
        return tid;
    }

    /**
     * Returns the inner HashMap's live key-set view, not a copy. Removing from it removes items
     * from the cache. Returns null for an empty or unknown tid.
     */
    public Set<String> getSidsByTid(String tid) {
        Set<String> sidKeySet = null;
        if (TextUtils.isEmpty(tid))
            return sidKeySet;
        FileLogger.debug("DataManager", "[getSidsByTid] tid = " + tid);
        HashMap<String, WatermarkItem> subItemMap = concurrentNestedMap.get(tid);
        if (subItemMap != null) {
            sidKeySet = subItemMap.keySet();
        }
        return sidKeySet;
    }

    /**
     * Gives the position among getLocalWmTypes(), matching tid without regard to case. An unknown
     * tid also returns 0, the same as the first type, so callers cannot tell the two apart.
     */
    public synchronized int getLocalTypeIndex(String tid) {
        int index = 0;
        ArrayList<WatermarkTypeItem> types = getLocalWmTypes();
        if (types != null) {
            for (int i = 0; i < types.size(); i++) {
                WatermarkTypeItem item = types.get(i);
                if (item.getTid().equalsIgnoreCase(tid)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    // 获取某个分类
    public synchronized WatermarkTypeItem getLocalTypeByTid(String tid) {
        WatermarkTypeItem targetTypeItem = null;
        ArrayList<WatermarkTypeItem> types = getLocalWmTypes();
        if (types != null) {
            for (int i = 0; i < types.size(); i++) {
                WatermarkTypeItem item = types.get(i);
                if (item.getTid().equalsIgnoreCase(tid)) {
                    targetTypeItem = item;
                    break;
                }
            }
        }
        return targetTypeItem;
    }

    // 获取某个分类里面的某项
    // Get: which Type? Which item?
    public synchronized WatermarkItem getLocalItemByName(String sid) {
        WatermarkItem targetItem = null;
        ArrayList<WatermarkTypeItem> types = getLocalWmTypes();
        if (types != null) {
            for (int i = 0; i < types.size(); i++) {
                WatermarkTypeItem item = types.get(i);
                ArrayList<WatermarkItem> items = getLocalWmItemsByTid(item.getTid());
                if (items != null) {
                    for (int j = 0; j < items.size(); j++) {
                        WatermarkItem markItem = items.get(j);
                        if (markItem.getSid().equalsIgnoreCase(sid)) {
                            targetItem = markItem;
                            break;
                        }
                    }
                }
                if (targetItem != null) {
                    break;
                }
            }
        }
        return targetItem;
    }

    // Local types that have marks, sorted by local index
    public synchronized ArrayList<WatermarkTypeItem> getLocalWmTypes() {
        FileLogger.debug("DataManager", "[getLocalWmTypes] + Begin");
        ArrayList<WatermarkTypeItem> list = new ArrayList<>();
        if (concurrentIndexMap != null) {
            for (WatermarkTypeItem item : concurrentIndexMap.values()) {
                if (item.getCurMarkNum() > 0) {
                    list.add(item);
                }
            }
            Collections.sort(list, ascByIndexComparator);
        }
        FileLogger.debug("DataManager", "[getLocalWmTypes] list.size = " + list.size());
        FileLogger.debug("DataManager", "[getLocalWmTypes] + End");
        return list;
    }

    // All types, sorted by server index descending
    public synchronized ArrayList<WatermarkTypeItem> getRemoteWmTypes() {
        FileLogger.debug("DataManager", "[getRemoteWmTypes] + Begin");
        ArrayList<WatermarkTypeItem> list = new ArrayList<>();
        if (concurrentIndexMap != null) {
            for (WatermarkTypeItem item : concurrentIndexMap.values()) {
                list.add(item);
            }
            Collections.sort(list, descByValueComparator);
        }
        FileLogger.debug("DataManager", "[getRemoteWmTypes] list.size = " + list.size());
        FileLogger.debug("DataManager", "[getRemoteWmTypes] + End");
        return list;
    }

    /**
     * Returns null when the tid has no item map, and an empty list when none of its items pass
     * isWmResLegal and isWmEnableShow. Results are sorted by local index, ascending.
     */
    public ArrayList<WatermarkItem> getLocalWmItemsByTid(String tid) {
        FileLogger.debug("DataManager", "[getLocalWmItemsByTid] tid = " + tid);
        ArrayList<WatermarkItem> list = new ArrayList<>();
        if (concurrentNestedMap != null) {
            if (concurrentNestedMap.get(tid) == null) {
                FileLogger.error("DataManager", "[getLocalWmItemsByTid] cannot found at map");
                return null;
            }
            Collection<WatermarkItem> items = concurrentNestedMap.get(tid).values();
            if (items == null) {
                FileLogger.error("DataManager", "[getLocalWmItemsByTid] no data to return");
                return null;
            }
            Iterator<WatermarkItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                WatermarkItem item = iterator.next();
                FileLogger.debug("DataManager", "[getLocalWmItemsByTid] item = " + item);
                if (isWmResLegal(item) && isWmEnableShow(item)) {
                    list.add(item);
                    FileLogger.debug("DataManager", "[getLocalWmItemsByTid] add to list item sid = " + item.getSid());
                }
            }
            Collections.sort(list, ascByMinuteComparator);
        }
        FileLogger.debug("DataManager", "[getLocalWmItemsByTid] list.size = " + list.size());
        return list;
    }

    /**
     * Uses the same filter as getLocalWmItemsByTid but sorts by priority, descending. For example,
     * priorities 9, 2 and 5 come back as 9, 5, 2.
     */
    public ArrayList<WatermarkItem> getRemoteDownloadWmItemsByTid(String tid) {
        FileLogger.debug("DataManager", "[getRemoteDownloadWmItemsByTid] tid = " + tid);
        ArrayList<WatermarkItem> list = new ArrayList<>();
        if (concurrentNestedMap != null) {
            if (concurrentNestedMap.get(tid) == null) {
                FileLogger.error("DataManager", "[getRemoteDownloadWmItemsByTid] cannot found at map");
                return null;
            }
            Collection<WatermarkItem> items = concurrentNestedMap.get(tid).values();
            if (items == null) {
                FileLogger.error("DataManager", "[getRemoteDownloadWmItemsByTid] no data to return");
                return null;
            }
            Iterator<WatermarkItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                WatermarkItem item = iterator.next();
                FileLogger.debug("DataManager", "[getRemoteDownloadWmItemsByTid] item = " + item);
                if (isWmResLegal(item) && isWmEnableShow(item)) {
                    list.add(item);
                    FileLogger.debug("DataManager", "[getRemoteDownloadWmItemsByTid] add to list item sid = " + item.getSid());
                }
            }
            Collections.sort(list, descByTimeComparator);
        }
        FileLogger.debug("DataManager", "[getRemoteDownloadWmItemsByTid] list.size = " + list.size());
        return list;
    }

    /**
     * Lists items whose resources fail isWmResLegal. This method also has two side effects. A
     * hidden item whose sid equals wmName, ignoring case, is re-enabled and written to the
     * database. The first new item seen while currentLocale is empty stores its sid there. Returns
     * null when the tid is unknown or the cache is null.
     */
    public ArrayList<WatermarkItem> getRemoteOnlineWmItemsByTid(String tid, String wmName) {
        FileLogger.info("DataManager", "[getRemoteOnlineWmItemsByTid] tid = " + tid);
        ArrayList<WatermarkItem> list;
        if (concurrentNestedMap != null) {
            list = new ArrayList<>();
            if (concurrentNestedMap.get(tid) == null) {
                FileLogger.error("DataManager", "[getRemoteOnlineWmItemsByTid] tid cannot found at map.");
                list = null;
            } else {
                Collection<WatermarkItem> items = concurrentNestedMap.get(tid).values();
                if (items == null) {
                    FileLogger.error("DataManager", "[getRemoteOnlineWmItemsByTid] this tid has no sub items");
                    list = null;
                } else {
                    Iterator<WatermarkItem> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        WatermarkItem item = iterator.next();
                        FileLogger.debug("DataManager", "[getRemoteOnlineWmItemsByTid] item = " + item);
                        // 已下载的不在此列出
                        if (!isWmResLegal(item)) {
                            // 判断是否应该被显示，隐藏的项只有与 wmName 相同时才重新启用
                            if (isWmEnableShow(item)) {
                                list.add(item);
                                FileLogger.debug("DataManager", "[getRemoteOnlineWmItemsByTid] add to list item sid = " + item.getSid());
                            } else {
                                if (item.getSid().equalsIgnoreCase(wmName)) {
                                    FileLogger.info("DataManager", "[getRemoteOnlineWmItemsByTid] enable hide item sid = " + item.getSid());
                                    list.add(item);
                                    // The flag is set on the shared cached object and persisted,
                                    // so the item stays enabled after this call and across
                                    // restarts.
                                    item.setEnable(1);
                                    dbHelper.updateWmItemEnableFlag(item);
                                }
                            }
                        } else {
                            FileLogger.debug("DataManager", "[getRemoteOnlineWmItemsByTid] downloaded item sid = " + item.getSid());
                        }

                        // 发现了列表中有isNew == 1的，那就不用再找了
                        if (TextUtils.isEmpty(currentLocale) && item.isNewItem()) {
                            FileLogger.debug("DataManager", "[getRemoteOnlineWmItemsByTid] Got new watermark sid:" + item.getSid());
                            currentLocale = item.getSid();
                        }
                    }
                    // 按 priority 从大到小排序
                    Collections.sort(list, descByTimeComparator);
                    FileLogger.debug("DataManager", "[getRemoteOnlineWmItemsByTid] list.size = " + list.size());
                }
            }
        } else {
            FileLogger.error("DataManager", "[getRemoteOnlineWmItemsByTid] return null.");
            list = null;
        }
        return list;
    }

    /*
     * Cache the Location Info
     * */
    public LocNameAndType getCachedLocInfo() {
        if (currentLocation == null) {
            currentLocation = loadLastChosenLocation();
        }
        return currentLocation;
    }

    public LocNameAndType getLastChosenLocInfo() {
        FileLogger.debug("DataManager", "getLastChosenLocInfo. return null.");
        if (currentLocation == null) {
            currentLocation = loadLastChosenLocation();
        }
        FileLogger.debug("DataManager", "getLastChosenLocInfo. lastLocInfo = " + currentLocation.toString());
        return currentLocation;
    }

    // save the "currentLocName" to mLastLocInfo
    public void setLastChosenLocInfo(LocNameAndType locInfo) {
        FileLogger.debug("DataManager", "setLastChosenLocInfo. lastLocInfo = " + locInfo.toString());
        this.currentLocation = locInfo;
        // 每一次调用时候保存
        saveLastChosenLocation(locInfo);
    }

    // 获取海拔高度
    public Double getCurrentAltitude2() {
        // Also stores the value in altitude, which is what getLastUpdatedAltitude2 returns.
        altitude = SosoMapLocation.getInstance().getAltitude();
        Log.d("Altitude", "DataManager / getCurrentAltitude() = " + altitude);
        return altitude;
    }

    // 最近一次网络定位的海拔高度
    public Double getGpsAltitude() {
        LocationManager locMgr = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        Location location = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        double lati = 0.0;
        double longti = 0.0;
        double alti = 0.0;

        String strFail = "";
        if (location != null) {
            lati = location.getLatitude();
            longti = location.getLongitude();
            alti = (double) location.getAltitude();
        } else {
            strFail = "Still can't located.";
        }
        String strInfo = "GPSDisabled\r\n" +
                "Latitude:" + lati + "\r\n" +
                "Longitude:" + longti + "\r\n" +
                "Location:" + strFail;
        Log.d("Altitude", strInfo);
        return alti;
    }

    // 获取海拔高度
    public Double getLastUpdatedAltitude2() {
        Log.d("Altitude", "DataManager / getLastUpdatedAltitude() = " + altitude);
        return altitude;
    }

    // 是否打开GPS定位服务
    public boolean isGpsEnabled() {
        boolean isGpsEnabled = false;
        if (this.context != null) {
            LocationManager alm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                isGpsEnabled = true;
            } else {
                isGpsEnabled = false;
            }
        }
        return isGpsEnabled;
    }

    /*
     * 计算日出日落时间
     */
    public String[] getSunRiseSet() {
        if (extraNames == null) {
            extraNames = new String[2];
        }
        FileLogger.debug("DataManager", "getSunRiseSet.");
        double longitude = SosoMapLocation.getInstance().getLongitude();
        double latitude = SosoMapLocation.getInstance().getLatitude();
        if ((0.0 == longitude) && (0.0 == latitude)) {
            // No location, return last time.
            String lastSunriseTime = GlobalConfig.getLastSunriseTime();
            String lastSunsetTime = GlobalConfig.getLastSunsetTime();

            // if null return default time.
            if (!TextUtils.isEmpty(lastSunriseTime) && !TextUtils.isEmpty(lastSunsetTime)) {
                extraNames[0] = lastSunriseTime;
                extraNames[1] = lastSunsetTime;
            } else {
                // default time
                extraNames[0] = "06:00";
                extraNames[1] = "18:00";
            }
        } else {
            String[] tmpTimeStr = new SunRiseSet().calculateNowSunRiset(longitude, latitude);
            extraNames[0] = tmpTimeStr[0];
            extraNames[1] = tmpTimeStr[1];

            // save last time.
            GlobalConfig.setLastSunriseTime(extraNames[0]);
            GlobalConfig.setLastSunsetTime(extraNames[1]);
        }
        return extraNames;
    }

}
