package com.tencent.zebra.logic.data;

import WMDBClientInterface.stCategory;
import WMDBClientInterface.stFlashScreen;
import WMDBClientInterface.stWMResource;
import WMDBClientInterface.stWatermark;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.StringUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.WmResItem;
import com.tencent.zebra.util.data.database.RecommItem;
import com.tencent.zebra.util.data.database.SceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.download.DownloadListener;
import com.tencent.zebra.util.download.HttpDownloadTask;
import com.tencent.zebra.util.log.FileLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataManager {

    public static final String PREFS_NAME = "data_mgr_prefs";

    public static final String ACCOUNT_PHONE_KEY = "account_phone";
    public static final String NICK_NAME_KEY = "nickName";

    public static final int MIN_INDEX = 0;
    public static final int MAX_INDEX = 4;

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

    public static final String COPY_ASSET_SUCCESS_KEY = "prefs_tag_copy_asset_success";

    /**
     * Message ids are offsets from this base, so 10000 + 17 gives 10017.
     */
    public static final int BASE_MESSAGE_ID = 10000;

    // 最后一次选择的位置名
    public static final String LAST_CHOSEN_LOCATION_NAME_KEY = "last_chosen_location_name";
    // 最后一次选择的位置省份
    public static final String LAST_CHOSEN_LOCATION_PROVINCE_KEY = "last_chosen_location_province";

    // 最后一次纪念日文本
    public static final String LAST_ANNI_NAME_KEY = "last_chosen_anni_name";
    // 最后一次纪念日 - 不需要前缀，总时长，时分秒
    public static final String LAST_ANNI_DATE_KEY = "last_chosen_anni_date";
    public static final String LAST_ANNI_TIME_KEY = "last_chosen_anni_time";

    public static final String LAST_CHOSEN_BABY_ANNI_DATE_KEY = "last_chosen_baby_anni_date";
    public static final String BABY_BIRTHDAY_DATE = "2013-5-1";

    // 水印资源根目录
    public static final String STORY_CAM_DIR2 = DataManager.ROOT_DIR + File.separator + "tencent" + File.separator + "StoryCam";

    private static final Object LOCK = new Object();

    public int screenWidth;
    public int screenHeight;

    private Handler handler;

    // 数据库相关
    private DBHelper dbHelper;

    // 关联的context成员变量
    private Context context;
    // 关联的SharedPreferences成员变量
    private SharedPreferences prefs;

    // 将新增水印item列表
    private ArrayList<WatermarkItem> itemsToAdd = new ArrayList<WatermarkItem>();
    // 将删除的水印item列表
    private ArrayList<WatermarkItem> downloadedWmItems = new ArrayList<WatermarkItem>();
    // 将更新水印item列表
    private ArrayList<WatermarkItem> itemsToUpdate = new ArrayList<WatermarkItem>();

    // 将新增水印type列表
    private ArrayList<WatermarkTypeItem> typesToAdd = new ArrayList<WatermarkTypeItem>();
    // 将更新水印type列表
    private ArrayList<WatermarkTypeItem> typesToUpdate = new ArrayList<WatermarkTypeItem>();

    /**
     * 服务器内置水印type,tid为key
     */
    private HashMap<String, WatermarkTypeItem> presetTypeMap =
            new HashMap<String, WatermarkTypeItem>();

    /**
     * 内置-水印tid<含数据>
     */
    private HashMap<String, WatermarkItem> presetItemMap =
            new HashMap<String, WatermarkItem>();

    /**
     * 服务器在线&搜索水印tidList,tid为key
     */
    private HashMap<String, WatermarkTypeItem> onlineTypeMap =
            new HashMap<String, WatermarkTypeItem>();

    /**
     * 服务器在线&搜索水印tid<含数据>
     */
    private HashMap<String, WatermarkItem> onlineItemMap =
            new HashMap<String, WatermarkItem>();

    /**
     * 服务器隐藏-水印,tid为key
     */
    private HashMap<String, WatermarkTypeItem> hideTypeMap = new HashMap<String, WatermarkTypeItem>();

    /**
     * 服务器隐藏-水印,sid为key
     */
    private HashMap<String, WatermarkItem> hideItemMap = new HashMap<String, WatermarkItem>();

    /**
     * 当前水印分类型tidList,tid为key
     */
    private ConcurrentHashMap<String, WatermarkTypeItem> concurrentIndexMap =
            new ConcurrentHashMap<String, WatermarkTypeItem>();

    /**
     * 当前水印<含数据>
     */
    private ConcurrentHashMap<String, WatermarkItem> concurrentLocationMap =
            new ConcurrentHashMap<String, WatermarkItem>();

    /**
     * 当前水印<含数据>
     */
    // Map<String tid, Map<Sid, WatermarkItem>>
    private ConcurrentHashMap<String, HashMap<String, WatermarkItem>> concurrentNestedMap =
            new ConcurrentHashMap<String, HashMap<String, WatermarkItem>>();

    /**
     * 水印编辑页面滑动场景列表
     */
    private ArrayList<SceneItem> bannerList = new ArrayList<SceneItem>();


    /**
     * 水印相关资源列表
     */
    private ArrayList<RecommItem> recommItems = new ArrayList<RecommItem>();


    /**
     * WaterMarkResource
     */
    private SparseArray<WmResItem> resourceArray =
            new SparseArray<WmResItem>();

    // 资源下载是否失败
    private boolean downloadFailed = false;


    public Map<String, List<String>> parseTagList(List<String> keyList){

        // A null list gives null, while an empty list gives an empty map.
        if (keyList == null) {
            return null;
        }

        int listSize = keyList.size();
        String tmp = null;
        Map<String, List<String>> tagListMap = new HashMap<String, List<String>>();

        for (int i = 0; i < listSize; i++) {

            // Entries have the form "[tag]key". For "[loc]city", the split gives "[loc" and
            // "city", so tag "loc" gets key "city". Text after a second "]" is dropped.
            String[] nameArray = keyList.get(i).split("]");
            // An entry with no "]", or with nothing after it such as "[loc]", gives fewer than two
            // parts and is skipped.
            if (2 <= nameArray.length) {
                // 获取tag的长度
                int tagLen = nameArray[0].length();
                // The first character is dropped without checking that it is "["; a bare "["
                // leaves no tag and is skipped.
                if (tagLen > 1) {
                    String tag = nameArray[0].substring(1, tagLen);
                    List<String> keys = tagListMap.get(tag);
                    if (keys == null) {
                        keys = new ArrayList<String>();
                    }
                    tmp = nameArray[1];
                    keys.add(tmp);
                    tagListMap.put(tag, keys);
                }
            }
        }

        return tagListMap;
    }


    public String getPickerTitle(String sid, String keyName) {

        String text = WaterMarkDictionary.getInstance().getStringData(sid,
                keyName);
        FileLogger.debug("DataManager", "getPickerTitle. sid, keyName, title = " + sid
                + ", " + keyName + ", " + text);

        return text;
    }

    public ArrayList<String> getSceneNames(String key) {
        ArrayList<String> nameItemList = new ArrayList<String>();

        for (RecommItem recommItem : recommItems) {

            // Each matching item contributes its begin time, then its end time, then its share
            // entries. Several matches are appended one after another.
            if (recommItem.sid.equals(key)) {
                nameItemList.add(recommItem.beginTime);
                nameItemList.add(recommItem.endTime);
                for (String shareItem : recommItem.shareList) {
                    nameItemList.add(shareItem);
                }
            }
        }
        return nameItemList;
    }

    /**
     * 获取水印场景数据
     *
     * @param wmResId
     *            水印资源标识
     * @return ArrayList<SceneItem>
     */
    public synchronized ArrayList<SceneItem> getWaterMarkSceneData(String wmResId) {
        FileLogger.debug("DataManager", "getWaterMarkSceneData. sid = " + wmResId);

        ArrayList<SceneItem> sceneListTmp = new ArrayList<SceneItem>();
        // 将bannerList另存一份，防止遍历时bannerList被add
        ArrayList<SceneItem> sceneList = new ArrayList<SceneItem>(bannerList);
        Log.d("DataManager", "getWaterMarkSceneData sid = " + wmResId);
        Log.d("DataManager", "getWaterMarkSceneData sceneListCopy size = "
                + sceneList.size());
        // Returns only the scenes whose sid equals wmResId, in list order. No match gives an empty
        // list.
        for (SceneItem item : sceneList) {
            if (item.getSid().equals(wmResId)) {
                sceneListTmp.add(item);
            }
        }
        Log.d("DataManager", "getWaterMarkSceneData sceneListTmp size = "
                + sceneListTmp.size());

        return sceneListTmp;
    }

    /**
     * 添加水印场景数据
     *
     * @param sceneItemList
     *            SceneItem
     */
    public synchronized void addMemWaterMarkScenes(ArrayList<SceneItem> sceneItemList) {

        synchronized (LOCK) {
            // 将bannerList另存一份，防止遍历时bannerList被add
            ArrayList<SceneItem> sceneList = new ArrayList<SceneItem>(bannerList);

            boolean haveSameOne = false;
            SceneItem sceneItemTmp = null;

            //遍历服务器获取下来的场景数据
            int sceneItemListSize = sceneItemList.size();
            Log.d("Scene", "addMemWaterMarkScene(start) / sceneList = "
                    + bannerList.size() + "; sceneItemList = " + sceneItemListSize);

            // Walks the server list from last to first and inserts each new scene at index 0, so
            // new scenes end up at the head in server order. Server [A, B] with local [X] gives
            // [B, X], then [A, B, X].
            for (int i = sceneItemListSize - 1; i >= 0; i--) {
                SceneItem item = sceneItemList.get(i);

                //如果本地的场景数据列表为空，则新建，用服务器的数据初始化
                if (bannerList == null || bannerList.size() == 0) {
                    bannerList = new ArrayList<SceneItem>(sceneItemList);
                    break;
                }

                int sceneListSize = sceneList.size();

                //遍历本地场景列表
                for (int j = 0; j < sceneListSize; j++) {
                    sceneItemTmp = bannerList.get(j);
                    if (sceneItemTmp == null || item == null) {
                        FileLogger.debug("DataManager", "addMemWaterMarkScene itemTmp:"
                                + sceneItemTmp + " item:"
                                + item);
                        continue;
                    }

                    // 判断服务器传下来的该场景是否是新的，如果本地已经存在了那么就不加
                    if (sceneItemTmp.getSid().equals(item.getSid())
                            && sceneItemTmp.getSceneId().equals(item.getSceneId())
                            && sceneItemTmp.getPicPath().equals(item.getPicPath())
                            && sceneItemTmp.getSceneName().equals(item.getSceneName())) {

                        FileLogger.debug("DataManager", "find the same one.");

                        haveSameOne = true;
                        break;
                    }

                }

                //如果是新加入的场景数据，插入到列表头
                if (!haveSameOne) {
                    FileLogger.debug("DataManager", "add item.");
                    bannerList.add(0, item);
                }

                FileLogger.debug("DataManager", "addMemWaterMarkScene sceneList.size = "
                        + bannerList.size());

                // 初始化
                haveSameOne = false;
            }

            FileLogger.debug("DataManager", "addMemWaterMarkScene(end) / sceneList = "
                    + bannerList.size() + "; sceneItemList = " + sceneItemListSize);
        }
    }



    /**
     * 修改水印场景文字
     *
     * @param tid
     * @param scene_id
     * @param scene_text
     */
    public synchronized void updateSceneText(String tid, String scene_id, String scene_text) {

        FileLogger.debug("DataManager", "updateSceneText. sid, scene_id, scene_text = " + tid + ", " + scene_id + ", " + scene_text);

        // Any empty argument makes this a no-op.
        if (TextUtils.isEmpty(tid) || TextUtils.isEmpty(scene_id) || TextUtils.isEmpty(scene_text)) {
            return;
        }

        int listSize = bannerList.size();
        synchronized (LOCK) {
            // Every entry matching both tid and scene id is updated, not only the first.
            for (int i = 0; i < listSize; i++) {
                SceneItem item = bannerList.get(i);

                if (item.getSid().equals(tid)
                        && item.getSceneId().equals(scene_id)) {

                    item.setSceneText(scene_text);
                }
            }
        }
    }


    /**
     * 比较现有的Item列表
     *
     * @param wmOnlineItemMap
     */
    private void compareWithExistWmItems(
            ConcurrentHashMap<String, WatermarkItem> wmOnlineItemMap) {
        clearWmItemLists();

        // With no watermarks in memory, every server item is inserted and marked new.
        if (concurrentLocationMap != null && concurrentLocationMap.isEmpty()) {
            // 数据库是空数据，全是新增数据
            Set<String> keySet = wmOnlineItemMap.keySet();

            WatermarkItem item = null;
            for (String key : keySet) {
                item = wmOnlineItemMap.get(key);
                item.setNewItem(true);

                itemsToAdd.add(item);
            }
        } else {
            // 执行数据库比较
            Set<String> memoryItemSet = concurrentLocationMap.keySet();
            Set<String> serverItemSet = wmOnlineItemMap.keySet();

            // 服务器传下来的水印是否为新水印，默认为是
            boolean isNewItem = true;

            FileLogger.debug("DataManager", "[compareWithExistWmItem] memoryItemSet.size = " + memoryItemSet.size());
            FileLogger.debug("DataManager", "[compareWithExistWmItem] serverItemSet.size = " + serverItemSet.size());

            Set<String> toAddSet = new HashSet<String>(serverItemSet);
            Set<String> toUpdSet = new HashSet<String>(memoryItemSet);
            Set<String> toDelSet = new HashSet<String>(memoryItemSet);

            // 找出需要删除的
            toDelSet.removeAll(serverItemSet);

            // 找出需要添加的
            toAddSet.removeAll(memoryItemSet);

            // 找出需要更新的
            toUpdSet.retainAll(serverItemSet);

            FileLogger.debug("DataManager", "[compareWithExistWmItem] toAddSet.size = " + toAddSet.size());
            FileLogger.debug("DataManager", "[compareWithExistWmItem] toUpdSet.size = " + toUpdSet.size());
            FileLogger.debug("DataManager", "[compareWithExistWmItem] toDelSet.size = " + toDelSet.size());

            // 添加列表
            for (String key : toAddSet) {
                WatermarkItem addItem = wmOnlineItemMap.get(key);
                addItem.setNewItem(isNewItem);

                itemsToAdd.add(addItem);
            }

            WatermarkItem wmItem = null;
            // 更新列表
            for (String key : toUpdSet) {
                // 更新信息
                wmItem = wmOnlineItemMap.get(key);
                WatermarkItem wmTmp = concurrentLocationMap.get(key);

                // The server copy arrives with null resPath and mainFile, so the local download
                // location and local index are carried over. Without this, an update would lose
                // the path to an already downloaded resource.
                if (!TextUtils.isEmpty(wmTmp.getResPath())) {
                    wmItem.setResPath(wmTmp.getResPath());
                }

                if (!TextUtils.isEmpty(wmTmp.getMainFile())) {
                    wmItem.setMainFile(wmTmp.getMainFile());
                }

                wmItem.setLocalIndex(wmTmp.getLocalIndex());
                itemsToUpdate.add(wmItem);
            }

            // 删除列表
            for (String key : toDelSet) {

                wmItem = concurrentLocationMap.get(key);

                if (wmItem != null) {
                    // Items with isLocalData 1 (preset) are never deleted here.
                    if (wmItem.getIsLocalData() != 1) {

                        // 服务器列表非空时才删除
                        if (!serverItemSet.isEmpty()) {
                            // An item is queued for deletion only when isWmResLegal returns false
                            // for it.
                            boolean success = isWmResLegal(wmItem);
                            if (!success) {
                                downloadedWmItems.add(wmItem);
                            }
                        }
                    }
                }
            }
        }

        FileLogger.info("DataManager", "[compareWithExistWmItem] add size = " + itemsToAdd.size() + ", delete size = " + downloadedWmItems.size()
                + ", update size = " + itemsToUpdate.size());
        updateWmItemsByTransaction();
    }

    /**
     * 比较现有的Type列表
     *
     * @param wmOnlineTypeMap
     */
    private void compareWithExistWmTypes(
            ConcurrentHashMap<String, WatermarkTypeItem> wmOnlineTypeMap) {
        clearWmTypeLists();

        // 判断是否需要直接进行数据库插入操作而不进行比较(数据库内无已有数据)
        boolean isIndexMapEmpty = concurrentIndexMap != null
                && concurrentIndexMap.isEmpty();
        boolean isLocationMapEmpty = (concurrentNestedMap != null && concurrentNestedMap
                .isEmpty());

        // 数据库无数据
        if (isIndexMapEmpty || isLocationMapEmpty) {
            // 数据库是空数据，全是新增数据
            Collection<WatermarkTypeItem> values = wmOnlineTypeMap.values();
            for (WatermarkTypeItem item : values) {
                typesToAdd.add(item);
            }

        } else {
            // 执行数据库比较
            if (concurrentIndexMap == null) {
                return;
            }

            Set<String> memoryTypeSet = concurrentIndexMap.keySet();
            Set<String> serverTypeSet = wmOnlineTypeMap.keySet();

            FileLogger.debug("DataManager", "[compareWithExistWmTypes] memoryTypeSet.size = " + memoryTypeSet.size());
            FileLogger.debug("DataManager", "[compareWithExistWmTypes] serverTypeSet.size = " + serverTypeSet.size());

            Set<String> toAddSet = new HashSet<String>(serverTypeSet);
            Set<String> toUpdSet = new HashSet<String>(memoryTypeSet);

            // 找出需要添加的
            toAddSet.removeAll(memoryTypeSet);

            // 找出需要更新的
            toUpdSet.retainAll(serverTypeSet);

            FileLogger.debug("DataManager", "[compareWithExistWmTypes] toAddSet.size = " + toAddSet.size());
            FileLogger.debug("DataManager", "[compareWithExistWmTypes] toUpdSet.size = " + toUpdSet.size());

            // 添加列表
            for (String key : toAddSet) {
                WatermarkTypeItem typeItem = wmOnlineTypeMap.get(key);
                typesToAdd.add(typeItem);
            }

            WatermarkTypeItem memTypeItem = null;
            // 更新列表
            for (String key : toUpdSet) {
                // 更新现有数据
                WatermarkTypeItem serTypeItem = wmOnlineTypeMap.get(key);

                memTypeItem = concurrentIndexMap.get(key);

                // The server copy keeps the local ordering index and current mark count, so these
                // values survive an update.
                if (memTypeItem != null) {
                    serTypeItem.setLocalIndex(memTypeItem.getLocalIndex());
                    serTypeItem.setCurMarkNum(memTypeItem.getCurMarkNum());
                }

                typesToUpdate.add(serTypeItem);
            }
        }

        FileLogger.info("DataManager", "[compareWithExistWmTypes] add size = " + typesToAdd.size() + ", update size = "
                + typesToUpdate.size());

        updateWmTypesByTransaction();
    }

    /**
     * 通过事务方式进行水印分类更新
     */
    private void updateWmTypesByTransaction() {

        // 启动数据库事务
        SQLiteDatabase db = dbHelper.getDatabase();
        // Inserts and updates run in one transaction. Any exception skips
        // setTransactionSuccessful, so endTransaction rolls back the whole batch. The exception is
        // only logged and not rethrown.
        db.beginTransaction();

        try {
            // 批量插入
            for (WatermarkTypeItem item : typesToAdd) {
                dbHelper.insertWmType(item);
            }

            // 批量更新
            for (WatermarkTypeItem item : typesToUpdate) {
                dbHelper.updateWmType(item);
            }

            // 事务成功
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("DataManager", "Error caught in updateWmTypesByTransaction", e);
        } finally {
            // The pending lists are cleared whether or not the transaction commits, so the next
            // comparison starts empty.
            db.endTransaction();
            // 删除内存列表
            clearWmTypeLists();
        }
    }

    /**
     * 通过事务方式进行水印更新
     */
    private void updateWmItemsByTransaction() {

        // 启动数据库事务
        SQLiteDatabase db = dbHelper.getDatabase();
        // Inserts, updates and deletes commit together or not at all. A failure is logged and
        // swallowed, and callers still reload from the database.
        db.beginTransaction();

        try {

            // 批量插入
            for (WatermarkItem t : itemsToAdd) {
                dbHelper.insertWmItem(t);
            }

            // 批量更新
            for (WatermarkItem t : itemsToUpdate) {
                dbHelper.updateWmItem(t);
            }

            // 批量删除
            for (WatermarkItem t : downloadedWmItems) {
                dbHelper.deleteWmItem(t);
            }

            // 事务成功
            db.setTransactionSuccessful();

        } catch (Exception e) {
            FileLogger.error("DataManager", "Error caught in updateWmItemsByTransaction", e);
        } finally {
            // The add, update and delete lists are emptied on every path.
            db.endTransaction();
            // 删除内存列表
            clearWmItemLists();
        }
    }

    /**
     * 取消水印的新标记并写入数据库
     *
     * @param sid
     *            sid
     * @param tid
     *            tid
     */
    public void hideWmItem(String sid, String tid) {

        // An unknown tid or sid is ignored without error.
        HashMap<String, WatermarkItem> map = concurrentNestedMap.get(tid);
        if (map != null) {
            WatermarkItem item = map.get(sid);
            if (item != null) {

                item.setNewItem(false);

                // Only the in-memory item that was found is changed and written back.
                dbHelper.updateWmItemNewType(item);
            }
        }
    }

    /**
     * 根据parse字段取出水印type和item数据列表
     *
     * @param dataType
     *            数据类型 0:在线水印，1:内置水印，其他:隐藏水印
     * @param typeList
     * @param itemList
     * @param version
     *            服务器版本号
     */
    private void generateServerWmData(int dataType,
                                      ArrayList<stCategory> typeList, ArrayList<stWatermark> itemList, int version) {

        FileLogger.info("DataManager", "[generateServerWmData] + Begin, dataMode = " + dataType);

        // 把遍历的types的tid存入对应的HashMap
        WatermarkTypeItem typeItem = null;
        for (stCategory type : typeList) {
            typeItem = new WatermarkTypeItem();
            typeItem.setTid(type.id);
            typeItem.setTName(type.name);
            typeItem.setSvrIndex(type.priority);

            typeItem.setIconUrl(type.iconUrl);
            typeItem.setIconSelectedUrl(type.iconSelectedUrl);

            // dataType 0 fills the online maps, 1 the preset maps, and any other value the hidden
            // maps. These maps are not cleared here, so entries from earlier calls remain.
            if (dataType == 0) {
                onlineTypeMap.put(typeItem.getTid(), typeItem);
            } else if (dataType == 1) {
                presetTypeMap.put(typeItem.getTid(), typeItem);
            } else {
                hideTypeMap.put(typeItem.getTid(), typeItem);
            }

            FileLogger.debug("DataManager", "[generateServerWmData] WatermarkTypeItem = " + typeItem);
        }

        FileLogger.debug("DataManager", "[generateServerWmData] mSeverWmOnlineTypeMap.size = " + onlineTypeMap.size());
        FileLogger.debug("DataManager", "[generateServerWmData] mSeverWmPresetTypeMap.size = " + presetTypeMap.size());
        FileLogger.debug("DataManager", "[generateServerWmData] mSeverWmHideTypeMap.size = " + hideTypeMap.size());

        // 重构对应的ItemList数据
        WatermarkItem item = null;
        for (stWatermark itemInfoList : itemList) {
            item = new WatermarkItem();
            item.setTid(itemInfoList.categoryId);
            item.setSid(itemInfoList.id);
            item.setName(itemInfoList.name);
            item.setThumbUrl(itemInfoList.thumbUrl);
            item.setUrl(itemInfoList.packageUrl4Android);
            item.setJsnUrl(itemInfoList.packageUrl4iPhone);
            item.setAppv(itemInfoList.miniSupportVersion);
            item.setMask(itemInfoList.mask);

            // Left null so the comparison can fill them from the local copy.
            item.setResPath(null);
            item.setMainFile(null);

            item.setCurVer(itemInfoList.version);
            item.setPriority(itemInfoList.priority);

            // isLocalData is 0 for online, 1 for preset and 2 for hidden. Hidden items are stored
            // disabled (enable 0).
            if (dataType == 0) {
                item.setIsLocalData(0);
                item.setEnable(1);
                onlineItemMap.put(item.getSid(), item);
            } else if (dataType == 1) {
                item.setIsLocalData(1);
                item.setEnable(1);
                presetItemMap.put(item.getSid(), item);
            } else {
                item.setIsLocalData(2);
                item.setEnable(0);
                hideItemMap.put(item.getSid(), item);
            }

            FileLogger.debug("DataManager", "[generateServerWmData] WatermarkItem = " + item);
        }

        // The version for this data type is saved after the maps are filled.
        VersionManager.getInstance().setWmVersionByType(dataType, version);

        FileLogger.debug("DataManager", "[generateServerWmData] mSeverWmOnlineItemMap.size = " + onlineItemMap.size());
        FileLogger.debug("DataManager", "[generateServerWmData] mSeverWmPresetItemMap.size = " + presetItemMap.size());
        FileLogger.debug("DataManager", "[generateServerWmData] mSeverWmHideItemMap.size = " + hideItemMap.size());

        FileLogger.info("DataManager", "[generateServerWmData] + End");
    }

    /**
     * 把从网络获取到的所有数据与现有数据进行comparing，包括Type和Item列表
     *
     * @param wmOnlineTypeMap
     *            wmOnlineTypeList
     * @param wmOnlineItemMap
     *            wmOnlineItemList
     */
    private void processWmAllData(
            ConcurrentHashMap<String, WatermarkTypeItem> wmOnlineTypeMap,
            ConcurrentHashMap<String, WatermarkItem> wmOnlineItemMap) {

        FileLogger.info("DataManager", "[processWmAllData] + Begin");

        // Types are written before items. The database is then reloaded into memory before
        // listeners are told to refresh, so they read the new data.
        compareWithExistWmTypes(wmOnlineTypeMap);
        compareWithExistWmItems(wmOnlineItemMap);

        // 从数据库重新加载水印分类和水印
        loadMarkTypesFromDb();

        loadWatermarkItemsFromDb();

        // The second argument is BASE_MESSAGE_ID + 17, which is 10017.
        sendMsgToWatermarkShop(10001, BASE_MESSAGE_ID + 17);

        if (handler != null) {
            handler.sendEmptyMessage(10001);
        }
        requestRefresh();
        FileLogger.info("DataManager", "[processWmAllData] + End");
    }


    /**
     * 处理水印资源xml数据
     *
     */
    private void processWmResData(ArrayList<stWMResource> wmResList, int version) {

        FileLogger.debug("DataManager", "processWmResData");

        //判空
        if (wmResList != null) {
            try {
                SparseArray<WmResItem> allRes = new SparseArray<WmResItem>();
                SparseArray<WmResItem> needRequest = new SparseArray<WmResItem>();
                for (stWMResource res : wmResList) {
                    WmResItem item = new WmResItem();
                    item.setWmId(res.wmId);
                    item.setEncrypt(res.isEncrypted);
                    item.setVersion(res.getVersion());
                    item.setXmlResUrl(res.getXmlResUrl());
                    // Resources are keyed by StringUtil.calStringInt of the wmId, both here and in
                    // the lookup below.
                    int key = StringUtil.calStringInt(item.getWmId());
                    allRes.put(key, item);

                    WmResItem it = resourceArray.get(StringUtil.calStringInt(item.getWmId()));
                    // A resource is requested only when none is known under its key, or when the
                    // server version is strictly higher. Equal versions are skipped.
                    if (it == null || it.getVersion() < item.getVersion()) {
                        needRequest.put(key, item);
                    }
                }

                FileLogger.debug("DataManager", "processWmResData xml merge begin");
                downloadFailed = false;
                for (int i = 0; i < needRequest.size(); i++) {
                    WmResItem iTem = needRequest.get(needRequest.keyAt(i));
                    FileLogger.debug("DataManager", "processWmResData xml merge, sid = " + iTem.getWmId());
                    String tid = getTidBySid(iTem.getWmId());
                    if (TextUtils.isEmpty(tid)) {
                        FileLogger.debug("DataManager", "processWmResData xml merge tid is null");
                    } else {
                        FileLogger.debug("DataManager", "processWmResData xml merge sid = " + iTem.getWmId() + ", tid = " + tid);

                        if (!concurrentNestedMap.containsKey(tid)) {
                            FileLogger.debug("DataManager", "processWmResData xml merge got dbWatermark havn't got this tid = " + tid);
                        } else {
                            final WatermarkItem wmItem = concurrentNestedMap.get(tid).get(iTem.getWmId());
                            if (wmItem == null) {
                                FileLogger.debug("DataManager", "processWmResData got memory cache null");
                            } else {
                                // XML resources are downloaded only for watermarks whose package
                                // is already on disk, meaning both resPath and mainFile are set.
                                if (!TextUtils.isEmpty(wmItem.getResPath()) && !TextUtils.isEmpty(wmItem.getMainFile())) {
                                    // 本地已有资源时才进行更新
                                    String url = iTem.getXmlResUrl();

                                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                                    FileLogger.debug("DataManager", "processWmResData url = " + url);
                                    final String wmId = iTem.getWmId();
                                    final String destDir = STORY_CAM_DIR2 + File.separator + wmId;
                                    final String cacheDir = STORY_CAM_DIR2 + File.separator + "watermarkcache";
                                    // Both the unzip target and the cached download file must stay
                                    // inside their directories. wmId and the file name come from
                                    // server data, so an entry that escapes is logged and skipped,
                                    // and no download starts for it.
                                    if (!isInsideDir(STORY_CAM_DIR2, destDir)
                                            || !isInsideDir(cacheDir, cacheDir + File.separator + fileName)) {
                                        FileLogger.debug("DataManager", "processWmResData invalid path, sid = " + wmId + ", fileName = " + fileName);
                                        continue;
                                    }
                                    // Runs on the download thread. A completed archive is unzipped
                                    // into the watermark directory, the zip is deleted, and the
                                    // cached watermark is invalidated so it is rebuilt from the
                                    // new files.
                                    DownloadListener listener = new DownloadListener() {
                                        @Override
                                        public void onProgress(int progress) {
                                        }

                                        @Override
                                        public void onComplete(File file) {
                                            FileLogger.debug("DataManager", "processWmResData onSaveSuccess, file = " + file.getAbsolutePath());
                                            String wmcFile = Util.unZip(file.getAbsolutePath(), destDir);

                                            file.delete();
                                            FileLogger.debug("DataManager", "processWmResData, wmcFile = " + wmcFile);

                                            MemoryCacheManager.getInstance().getWatermarkCache().invalidate(wmId);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            e.printStackTrace();

                                            // 标记为资源下载失败
                                            downloadFailed = true;
                                        }

                                        @Override
                                        public void onGetResponseFailed(Exception e, int response) {
                                            e.printStackTrace();

                                            // 标记为资源下载失败
                                            downloadFailed = true;
                                        }

                                        @Override
                                        public void onCloseReaderFailed(Exception e) {
                                        }
                                    };
                                    // 下载水印资源文件
                                    Runnable downloadRunnable = new HttpDownloadTask(url, cacheDir, fileName, listener, false);
                                    // Each download runs on its own thread and this loop does not
                                    // wait for it.
                                    new Thread(downloadRunnable).start();
                                }
                            }
                        }
                    }
                }//for loop

                /**
                 * 成功后更新成新的SparseArray
                 */
                if (!downloadFailed) {
                    resourceArray.clear();
                    resourceArray = allRes;

                    updateResourcesDataByTransaction(resourceArray);

                    VersionManager.getInstance().setWmResVersion(version);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns true only when path resolves strictly below baseDir. Canonical paths resolve "..",
     * so a wmId such as "../x" lands outside and is refused. The appended separator stops a
     * sibling like "StoryCam2" from matching the prefix "StoryCam". A path equal to baseDir
     * itself, or an IOException, gives false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * 处理闪屏数据
     *
     */
    private void processFlashData(stFlashScreen screen, int version) {

        FileLogger.debug("DataManager", "processFlashData");

        String furl = null;
        long startLong = 0l;
        long endLong = 0l;

        // A missing flash screen records the version and clears the stored splash location, so no
        // splash is shown.
        if (screen == null) {

            VersionManager.getInstance().setFlashScreenVersion(version);

            prefs.edit().putString("splash_location", "").commit();
            return;
        } else {
            furl = screen.furl;
        }

        // An empty URL records the version but leaves the previous splash location as it was.
        if (TextUtils.isEmpty(furl)) {
            VersionManager.getInstance().setFlashScreenVersion(version);
            return;
        }

        String bgtime = screen.bgtime;
        String edtime = screen.edtime;

        // Both times are parsed in one try. If the start time fails, the end time is not parsed
        // either, and 0 is stored for each unparsed value.
        try {
            startLong = DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT
                    .parse(bgtime).getTime();
            endLong = DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT
                    .parse(edtime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        prefs.edit()
                .putLong("splash_start_time",
                        startLong)
                .putLong("splash_end_time",
                        endLong).commit();

        boolean loadSuccess = false;
        try {
            loadSuccess = Util
                    .doDownIcon(
                            furl,
                            "splash_res",
                            context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The splash location is set only after a successful download; otherwise it is cleared.
        if (loadSuccess) {

            prefs.edit().putString(
                    "splash_location",
                    "splash_res")
                    .commit();
        } else {
            prefs.edit()
                    .putString("splash_location",
                            "").commit();
        }
        // The version is recorded even when the download failed, so the same data is not processed
        // again for this version.
        VersionManager.getInstance().setFlashScreenVersion(version);
    }


}
