package com.tencent.zebra.logic.data;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import com.tencent.zebra.ui.hometown.DistanceCalc;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.StringUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.AdItem;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.OnlineRes;
import com.tencent.zebra.util.data.database.OpData;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.database.WmResItem;
import com.tencent.zebra.util.log.FileLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

// This file is one fragment of the DataManager class. It holds the code that stores and reads the
// saved location, hometown and personal-info preferences, and that loads the cached tables from the database.
// Members used here but declared in other parts of the class:
//   public static DataManager getInstance()
//   boolean isWmResLegal(WatermarkItem item)
//   boolean isWmEnableShow(WatermarkItem item)
//   void loadWeatherInfoFromDB()
//   void loadUserHistoryLocInfoFromDB()
//   void loadAnniUserHistoryInfoFromDB()
public class DataManager {
    public static final String PREFS_NAME = "data_mgr_prefs";
    public static final String PAGE_INDEX_KEY = "page_index";

    @Deprecated
    public static final String CUR_VER_ID_KEY = "cur_ver_id";
    @Deprecated
    public static final String CUR_WM_VER_KEY = "cur_wm_ver";
    @Deprecated
    public static final String SCENE_VER_KEY = "scene_ver";
    @Deprecated
    public static final String SHARE_VER_KEY = "share_ver";

    public static final String COPY_ASSET_SUCCESS_KEY = "prefs_tag_copy_asset_success";

    /**
     * These key strings name values already saved on devices. Renaming one makes the stored value
     * unreachable.
     */
    public static final String LAST_CHOSEN_LOCATION_NAME_KEY = "last_chosen_location_name";
    public static final String LAST_CHOSEN_LOCATION_PROVINCE_KEY = "last_chosen_location_province";
    public static final String LAST_CHOSEN_BABY_ANNI_DATE_KEY = "last_chosen_baby_anni_date";
    public static final String CHECK_ANNIVERSARY_KEY = "check_anniversary";
    public static final String SPLASH_START_TIME_KEY = "splash_start_time";
    public static final String SPLASH_END_TIME_KEY = "splash_end_time";
    public static final String SPLASH_LOCATION_KEY = "splash_location";

    public static final int CODE_NEG_5 = -5;
    public static final int CODE_NEG_4 = -4;
    public static final int CODE_NEG_3 = -3;
    public static final int CODE_NEG_2 = -2;
    public static final int CODE_NEG_1 = -1;
    public static final int CODE_ZERO = 0;
    public static final int CODE_FOUR = 4;

    public static final String[] ACCOUNT_KEYS = {"account_qq", "account_wechat", "account_phone"};
    public static final String[] PAGE_KEYS = {"page_qzone", "page_tWeibo", "page_sWeibo", "page_taobao", "page_other"};

    public static final String REDMI_MODEL = "2013022";
    public static final String DEFAULT_BRAND_NAME = "红米";

    private static final Object LOCK2 = new Object();

    public String[] names;

    private DBHelper dbHelper;
    private SharedPreferences prefs;
    /**
     * Key layout: concurrentIndexMap maps tid to type, concurrentLocationMap maps sid to item,
     * concurrentStringMap maps sid to tid, and concurrentNestedMap maps tid to a map of sid to
     * item.
     */
    private ConcurrentHashMap<String, WatermarkTypeItem> concurrentIndexMap = new ConcurrentHashMap<String, WatermarkTypeItem>();
    private ConcurrentHashMap<String, WatermarkItem> concurrentLocationMap = new ConcurrentHashMap<String, WatermarkItem>();
    private ConcurrentHashMap<String, String> concurrentStringMap = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap<String, HashMap<String, WatermarkItem>> concurrentNestedMap = new ConcurrentHashMap<String, HashMap<String, WatermarkItem>>();
    private ArrayList<AdItem> adDataList = new ArrayList<AdItem>();
    private SparseArray<WmResItem> resourceArray = new SparseArray<WmResItem>();
    private ArrayList<OpData> itemListG = new ArrayList<OpData>();
    private Map<String, OnlineRes> onlineResMap = new HashMap<String, OnlineRes>();
    private LocNameAndType currentLocation;
    public static final double ALTITUDE_DEFAULT = -10000.0;
    public static final double ALTITUDE_INVALID = -20000.0;

    /**
     * 获取保存的上次选择的位置信息，经纬度解析失败时为-1
     */
    private LocNameAndType loadLastChosenLocation() {

        FileLogger.debug("DataManager", "getPrefsLastChosenLocInfoName.");

        currentLocation = new LocNameAndType();

        currentLocation.name = prefs.getString(LAST_CHOSEN_LOCATION_NAME_KEY, null);
        currentLocation.type = prefs.getString("last_chosen_location_type", null);
        currentLocation.provinceName = prefs.getString(LAST_CHOSEN_LOCATION_PROVINCE_KEY, null);
        currentLocation.countryName = prefs.getString("last_chosen_location_country_name", null);
        // A missing key reads as "0", so an unsaved location comes back as 0,0. The -1 defaults
        // survive only when parsing fails. If only the longitude fails, the latitude is already
        // parsed and is kept while the longitude stays -1.
        String tempLat = prefs.getString("last_chosen_location_latitude", "0");
        String tempLon = prefs.getString("last_chosen_location_longitude", "0");
        double longitude = -1;
        double latitude = -1;
        try {
            latitude = Double.parseDouble(tempLat);
            longitude = Double.parseDouble(tempLon);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        currentLocation.longitude = longitude;
        currentLocation.latitude = latitude;

        FileLogger.debug("DataManager", "getPrefsLastChosenLocInfoName. lastLocInfo = " + currentLocation.toString());

        return currentLocation;
    }

    /**
     * 保存用户选择的最新位置
     *
     * @param lastLocInfo
     */
    @SuppressLint("NewApi")
    private void saveLastChosenLocation(LocNameAndType lastLocInfo) {

        // lastLocInfo must be non-null, since toString() is called before any check.
        FileLogger.debug("DataManager", "setPrefsLastChosenLocInfo. lastLocInfo = " + lastLocInfo.toString());

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Null or empty text fields are stored as "", so after the first save the getters
            // above return "" rather than null.
            editor.putString(LAST_CHOSEN_LOCATION_NAME_KEY,
                    TextUtils.isEmpty(lastLocInfo.name) ? "" : lastLocInfo.name)
                    .putString("last_chosen_location_type",
                            TextUtils.isEmpty(lastLocInfo.type) ? "" : lastLocInfo.type)
                    .putString(LAST_CHOSEN_LOCATION_PROVINCE_KEY,
                            TextUtils.isEmpty(lastLocInfo.provinceName) ? "" : lastLocInfo.provinceName)
                    .putString("last_chosen_location_country_name",
                            TextUtils.isEmpty(lastLocInfo.countryName) ? "" : lastLocInfo.countryName)
                    .putString("last_chosen_location_latitude",
                            String.valueOf(lastLocInfo.latitude))
                    .putString("last_chosen_location_longitude",
                            String.valueOf(lastLocInfo.longitude));
            // apply() writes asynchronously and exists only from Gingerbread on. Older systems
            // fall back to the synchronous commit().
            if (Util.hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    @SuppressLint("NewApi")
    private void saveLastLocation(double longitude, double latitude) {

        FileLogger.debug("DataManager", "setPrefsLastLocInfo longtitude , latitude : " + longitude + " , " + latitude);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("last_location_latitude", String.valueOf(latitude))
                    .putString("last_location_longitude", String.valueOf(longitude));
            if (Util.hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**
     * 获取最近获取位置经纬度
     *
     * @return longitude,latitude
     */
    private double[] loadLastLocation() {

        // The array order is longitude first, then latitude. It is {0, 0} when prefs is null, and
        // missing keys give -1 for each.
        double longitude = 0, latitude = 0;
        if (prefs != null) {
            longitude = Double.parseDouble(prefs.getString("last_location_longitude", "-1"));
            latitude = Double.parseDouble(prefs.getString("last_location_latitude", "-1"));
        }
        FileLogger.debug("DataManager", "getPrefsLastLocInfo. LONGITUDE, LATITUDE = " + longitude + " , " + latitude);

        return new double[]{longitude, latitude};
    }

    /***
     * 保存用户设置的家乡信息
     */
    @SuppressLint("NewApi")
    public void saveHometown(String hometownCity, String latitude, String longitude) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit().putString("last_stored_hometown", hometownCity)
                    .putString("last_stored_hometown_latitude", latitude)
                    .putString("last_stored_hometown_longitude", longitude);
            if (Util.hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    public String getHometown() {
        // This placeholder is returned both when no hometown is saved and when prefs is null.
        String strHometown = "选择家乡";
        if (prefs != null) {
            strHometown = prefs.getString("last_stored_hometown", strHometown);
        } else {
            FileLogger.error("DataManager", "[getHometownCity] error, the prefs is null");
        }
        return strHometown;
    }

    /**
     * 获取离家距离
     */
    public String getHometownDistance(double latitude, double longitude) {
        double homeLatitude = 0.0;
        double homeLongitude = 0.0;
        if (prefs != null) {
            //还没设置
            String latitudeStr = prefs.getString("last_stored_hometown_latitude", "NA");
            String longitudeStr = prefs.getString("last_stored_hometown_longitude", "NA");
            // "NA" marks a hometown that was never set, and "-" is returned instead of a distance.
            // Values saved through saveHometown must parse as doubles, because they are read back
            // with Double.valueOf.
            if (latitudeStr.equals("NA") || longitudeStr.equals("NA")) {
                return "-";
            }
            homeLatitude = Double.valueOf(latitudeStr);
            homeLongitude = Double.valueOf(longitudeStr);
        }

        double disdouble = DistanceCalc.getDistance(homeLatitude, homeLongitude, latitude, longitude);
        // The fraction is dropped before dividing, and the integer division truncates again.
        // 12345.9 becomes 12345 and then 12, and anything under 1000 gives "0".
        int dis = (int) disdouble;
        dis /= 1000;//换算成公里

        return String.valueOf(dis);
    }

    @SuppressLint("NewApi")
    public void saveLoverCity(String loverCity, String latitude, String longitude) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit().putString("last_stored_lovercity", loverCity)
                    .putString("last_stored_lovercity_latitude", latitude)
                    .putString("last_stored_lovercity_longitude", longitude);
            if (Util.hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    public String getLoverCity() {
        // This placeholder is returned when no city is saved or prefs is null.
        String strLoverCity = "选择城市";
        if (prefs != null) {
            strLoverCity = prefs.getString("last_stored_lovercity", strLoverCity);
        }
        return strLoverCity;
    }

    public String getLoverCityDistance(double latitude, double longitude) {
        double loverCityLatitude = 0.0;
        double loverCityLongitude = 0.0;
        if (prefs != null) {
            //还没设置
            String latitudeStr = prefs.getString("last_stored_lovercity_latitude", "NA");
            String longitudeStr = prefs.getString("last_stored_lovercity_longitude", "NA");
            if (latitudeStr.equals("NA") || longitudeStr.equals("NA")) {
                return "-";
            }
            loverCityLatitude = Double.valueOf(latitudeStr);
            loverCityLongitude = Double.valueOf(longitudeStr);
        }

        double disdouble = DistanceCalc.getDistance(loverCityLatitude, loverCityLongitude, latitude, longitude);
        // Same truncation as the hometown distance: 999.9 yields "0".
        int dis = (int) disdouble;
        dis /= 1000;//换算成公里

        return String.valueOf(dis);
    }

    /**
     * 格式化好的json字符串
     */
    public String getPersonalJsonInfo() {
        String personalInfoStr = "{}";
        if (prefs != null) {
            personalInfoStr = prefs.getString("personal_json_info", "{}");
        }
        return personalInfoStr;
    }

    /**
     * 保存整个json字符串
     *
     * @param jsonStr
     */
    @SuppressLint("NewApi")
    public void setPersonalJsonInfo(String jsonStr) {
        if (prefs != null) {
            if (Util.hasGingerbread()) {
                prefs.edit().putString("personal_json_info", jsonStr).apply();
            } else {
                prefs.edit().putString("personal_json_info", jsonStr).commit();
            }
        }
    }

    /**
     * 保存新的键值
     */
    public void saveSpecifiedPersonalInfo(String key, String value) {
        try {
            String allInfoJsonStr = getPersonalJsonInfo();
            // A stored value of exactly "{}" skips parsing. Any other text must be valid JSON, or
            // the outer catch swallows the error and nothing is saved.
            JSONObject jsonObject = null;
            if (null != allInfoJsonStr) {
                if (allInfoJsonStr.equals("{}")) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = new JSONObject(allInfoJsonStr);
                }
            }

            if (null != jsonObject) {
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    FileLogger.debug("DataManager", "nihao saveSpecifiedPersonalInfo: Put JSON FAIL!");
                    e.printStackTrace();
                }
                // If put fails, the unchanged object is written back, so the stored JSON is
                // preserved.
                allInfoJsonStr = jsonObject.toString();
            }
            getInstance().setPersonalJsonInfo(allInfoJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public double getShutButtonPressAltitude() {
        // The altitude is stored as a string. It reads as ALTITUDE_DEFAULT (-10000.0) when nothing
        // has been saved.
        String altitudeStr = prefs.getString("last_shut_button_press_altitude", String.valueOf(ALTITUDE_DEFAULT));
        double altitude = Double.parseDouble(altitudeStr);
        return altitude;
    }

    public void setShutButtonPressAltitude(double altitude) {
        // commit() blocks until the write is done. prefs must be non-null here, unlike in the
        // getters.
        prefs.edit().putString("last_shut_button_press_altitude", String.valueOf(altitude)).commit();
    }

    public long getLastUpdateWatermarkTime() {
        // Returns -1 when no update time has been saved.
        return getLong("last_update_watermark_data_time", -1L);
    }

    public void setLastUpdateWatermarkTime(long l) {
        putLong2("last_update_watermark_data_time", l);
    }

    /**
     * prefs must be non-null here. The write is synchronous.
     */
    private void putString2(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    private String getString2(String key, String defValue) {
        String value = defValue;
        if (prefs != null) {
            value = prefs.getString(key, defValue);
        }
        return value;
    }

    /**
     * prefs must be non-null here. The write is synchronous.
     */
    private void putLong2(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    private long getLong(String key, long defValue) {
        long value = defValue;
        if (prefs != null) {
            value = prefs.getLong(key, defValue);
        }
        return value;
    }

    /**
     * Unlike getLong and getString2, this has no null check on prefs.
     */
    private int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * 统计每个分类下可显示的水印数量并写入数据库
     */
    private void loadSingleTypeMarkItems() {
        for (WatermarkTypeItem tempType : concurrentIndexMap.values()) {
            String tid = tempType.getTid();
            int count = 0;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbHelper.getDatabase();
                String sql = "select * from TABLE_WATERMARK where TID = ?";
                cursor = db.rawQuery(sql, new String[]{tid});
                // Only items passing both checks are counted. A count of 0 is still written for a
                // type with no showable items.
                while (cursor != null && cursor.moveToNext()) {
                    WatermarkItem watermark = new WatermarkItem();
                    watermark.loadFromCursor(cursor);
                    if (isWmResLegal(watermark)) {
                        if (isWmEnableShow(watermark)) {
                            ++count;
                        }
                    }
                }
                dbHelper.updateWmTypeLegalCount(tid, count);
            } catch (Exception e) {
                FileLogger.error("DataManager", "Error in getSingleTypeMarkItemsByTid.", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public ArrayList<AdItem> getActiveAdItems() {

        ArrayList<AdItem> responseList = null;

        // Returns null, not an empty list, when no ads are loaded. Only items with onOff == 1 are
        // included.
        if ((adDataList != null) && (adDataList.size() != 0)) {

            responseList = new ArrayList<AdItem>();

            for (AdItem adDataTemp : adDataList) {
                if (adDataTemp.getOnOff() == 1) {
                    responseList.add(adDataTemp);
                }
            }
        }

        return responseList;
    }

    public void closeAdItem(int pid, int mode) {
        if ((adDataList != null) && (adDataList.size() != 0)) {

            // Only the first item matching both pid and mode is switched off.
            for (AdItem adDataTemp : adDataList) {
                if (adDataTemp.getPositionId() == pid && adDataTemp.getMode() == mode) {
                    adDataTemp.setOnOff(0);
                    dbHelper.disableAdItem(pid, mode);
                    break;
                }
            }
            // The list is rebuilt from the database even when nothing matched, which replaces the
            // AdItem objects callers may still hold.
            loadAdItemsFromDb();
        }
    }

    /**
     * 从数据库中读取广告所需数据
     */
    private void loadAdItemsFromDb() {
        if (dbHelper == null) {
            FileLogger.error("DataManager", "[loadWMAdDataFromDB] dbHelper is null, return");
            return;
        }

        // The list is cleared before the query, so a failed or empty read leaves no ads in memory.
        if (adDataList != null) {
            adDataList.clear();
        }

        Cursor cursor = null;
        try {
            cursor = dbHelper.query5("TABLE_AD_ITEM", "");
            if (cursor != null && cursor.moveToFirst()) {
                int cursorCount = cursor.getCount();
                for (int i = 0; i < cursorCount; i++) {
                    cursor.moveToPosition(i);
                    AdItem adItem = new AdItem();
                    adItem.loadFromCursor(cursor);
                    adDataList.add(adItem);
                }
            } else {
                FileLogger.error("DataManager", "[loadWMAdDataFromDB] WMAdItem table is empty");
            }
        } catch (Exception e) {
            FileLogger.error("DataManager", "Error in loadWMAdDataFromDB.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 从数据库中读取打开方式所需数据
    private void loadOpDataFromDb() {
        //从DB中读取数据成功之后才开始分组
        Cursor cursor = null;
        try {
            cursor = dbHelper.query5("TABLE_OPDATA", "");
            ArrayList<OpData> dbList = new ArrayList<OpData>();
            while (cursor != null && cursor.moveToNext()) {
                OpData om = new OpData();
                om.loadFromCursor(cursor);

                dbList.add(om);
            }

            // An empty table leaves itemListG untouched, because filterActiveOpData returns
            // without clearing it.
            filterActiveOpData(dbList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    // 从数据库中读取在线资源所需数据
    private void loadOnlineResFromDb() {
        Cursor cursor = null;
        try {
            cursor = dbHelper.query5("online_res", "");
            while (cursor != null && cursor.moveToNext()) {
                OnlineRes or = new OnlineRes();
                or.loadFromCursor(cursor);
                // Entries are keyed as sid + "_" + keyName. The map is never cleared here, so
                // reloads overwrite matching keys and keep entries for all others.
                onlineResMap.put(or.sid + "_" + or.keyName, or);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 过滤出有效opData
     *
     * @param dbList
     */
    private void filterActiveOpData(List<OpData> dbList) {
        if ((dbList != null) && (dbList.size() != 0)) {
            itemListG.clear();

            for (OpData opData : dbList) {
                // Only the lowest bit of the mask decides activity: a mask of 3 is kept and a mask
                // of 2 is dropped.
                int opOperation = opData.getMask() & 1;
                if (1 == opOperation) {
                    itemListG.add(opData);
                }
            }
        }
    }

    /**
     * 从数据库中读取水印资源数据
     */

    private void loadWmResItemsFromDb() {

        Cursor cursor = null;
        try {
            cursor = dbHelper.query5("TABLE_WM_RES_ITEM", "");
            while (cursor != null && cursor.moveToNext()) {
                WmResItem wr = new WmResItem();
                wr.loadFromCursor(cursor);
                // Rows that map to the same key replace earlier ones. The array is not cleared, so
                // earlier entries for other keys remain.
                resourceArray.put(StringUtil.calStringInt(wr.getWmId()), wr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 从数据库中读取分类数据
     */
    private void loadMarkTypesFromDb() {
        long startTime = System.currentTimeMillis();
        // The map is cleared first, so if the query fails every caller sees no types until the
        // next load. Duplicate tids keep the last row read.
        concurrentIndexMap.clear();

        Cursor cursor = null;
        try {
            cursor = dbHelper.query5("TABLE_MARK_TYPE", "");
            if (cursor != null && cursor.moveToFirst()) {
                int cursorCount = cursor.getCount();
                FileLogger.info("DataManager", "[loadTypesDataFromDB] cursor count = " + cursorCount);
                for (int i = 0; i < cursorCount; i++) {
                    cursor.moveToPosition(i);
                    WatermarkTypeItem type = new WatermarkTypeItem();
                    type.loadFromCursor(cursor);
                    FileLogger.debug("DataManager", "[loadTypesDataFromDB] WatermarkTypeItem = " + type);
                    concurrentIndexMap.put(type.getTid(), type);
                }
                FileLogger.info("DataManager", "[loadTypesDataFromDB] dbWatermarkTypeMap.size = " + concurrentIndexMap.size());
            } else {
                FileLogger.error("DataManager", "[loadTypesDataFromDB] WatermarkTypeItem table is empty");
            }

        } catch (Exception e) {
            Log.e("DataManager", "[loadTypesDataFromDB] error = ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        FileLogger.error("DataManager", "[loadTypesDataFromDB] time cost = " + DateUtils.calcTimeCost(startTime));
    }

    /**
     * 从数据库中读取水印数据
     */
    private void loadWatermarkItemsFromDb() {
        long startTime = System.currentTimeMillis();
        // This depends on concurrentIndexMap, so loadMarkTypesFromDb must run first. When there
        // are no types, the three maps are not cleared and keep their previous contents.
        if (concurrentIndexMap.size() > 0) {
            concurrentLocationMap.clear();
            concurrentStringMap.clear();
            concurrentNestedMap.clear();

            for (WatermarkTypeItem tempType : concurrentIndexMap.values()) {

                String tid = tempType.getTid();
                FileLogger.info("DataManager", "[loadWaterMarkDataFromDB] ---> tid = " + tid);
                HashMap<String, WatermarkItem> markItemsUnderType = new HashMap<String, WatermarkItem>();

                Cursor cursor = null;
                try {
                    SQLiteDatabase db = dbHelper.getDatabase();
                    String sql = "select * from TABLE_WATERMARK where TID = ?";
                    cursor = db.rawQuery(sql, new String[]{tid});
                    while (cursor != null && cursor.moveToNext()) {
                        WatermarkItem waterMark = new WatermarkItem();
                        waterMark.loadFromCursor(cursor);
                        String sid = waterMark.getSid();
                        markItemsUnderType.put(sid, waterMark);
                        // The flat maps are keyed by sid alone. If the same sid appears under two
                        // types, the type iterated later wins, and ConcurrentHashMap gives no
                        // fixed iteration order.
                        concurrentLocationMap.put(sid, waterMark);
                        concurrentStringMap.put(sid, waterMark.getTid());
                        FileLogger.debug("DataManager", "[loadWaterMarkDataFromDB] waterMark = " + waterMark);
                    }
                    // A type with no rows gets no entry, so concurrentNestedMap.get(tid) returns
                    // null for it.
                    if (markItemsUnderType != null && markItemsUnderType.size() > 0) {
                        FileLogger.info("DataManager", "[loadWaterMarkDataFromDB] under type = " + tid + ", item count = " + markItemsUnderType.size());
                        concurrentNestedMap.put(tid, markItemsUnderType);
                    }
                } catch (Exception e) {
                    FileLogger.error("DataManager", "[loadWaterMarkDataFromDB] error = ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            FileLogger.info("DataManager", "[loadWaterMarkDataFromDB] all item count = " + concurrentLocationMap.size());
        } else {
            FileLogger.error("DataManager", "[loadWaterMarkDataFromDB] WatermarkItem table is empty");
        }
        FileLogger.error("DataManager", "[loadWaterMarkDataFromDB] time cost = " + DateUtils.calcTimeCost(startTime));
    }

    private void refreshMemMarksWithIndex(WatermarkItem tempItem) {
        if (tempItem != null) {
            FileLogger.debug("DataManager", "[refreshMemMarksDataWithIndex] markItem = " + tempItem.toString());
            synchronized (LOCK2) {
                String tid = tempItem.getTid();
                HashMap<String, WatermarkItem> markItemsHm = concurrentNestedMap.get(tid);
                // mem
                FileLogger.debug("DataManager", "[refreshMemMarksDataWithIndex] old markItem.local_index = " + tempItem.getLocalIndex());
                // The new index is 10000 plus the number of items in this type that have a main
                // file, so a type holding 3 such items gives 10003. The item's type must already
                // be in concurrentNestedMap, because countNamedMarks walks the map without a null
                // check.
                int startLocalIndex = 10000;
                tempItem.setLocalIndex(startLocalIndex + countNamedMarks(markItemsHm));
                FileLogger.debug("DataManager", "[refreshMemMarksDataWithIndex] new markItem.local_index = " + tempItem.getLocalIndex());

                // db
                dbHelper.adjustWmTypeLegalCount(tid, true);
                dbHelper.updateWmItemLocalIndex(tempItem.getSid(), tempItem.getLocalIndex());
                // reload
                loadMarkTypesFromDb();
                loadWatermarkItemsFromDb();
            }
        }
    }

    private int countNamedMarks(Map<String, WatermarkItem> markItemsHm) {
        int count = 0;
        for (WatermarkItem mark : markItemsHm.values()) {
            // Items with an empty or null main file are not counted.
            if (!TextUtils.isEmpty(mark.getMainFile())) {
                count++;
            }
        }
        return count;
    }

    private void loadDataFromDb() {
        FileLogger.debug("DataManager", "[loadDataFromDB] ---> Begin");
        // Types must load before watermark items, because loadWatermarkItemsFromDb iterates the
        // type map built here.
        loadMarkTypesFromDb();
        loadWatermarkItemsFromDb();
        loadWeatherInfoFromDB();
        loadUserHistoryLocInfoFromDB();
        loadAnniUserHistoryInfoFromDB();
        loadAdItemsFromDb();
        loadWmResItemsFromDb();
        loadOpDataFromDb();
        loadOnlineResFromDb();
        FileLogger.debug("DataManager", "[loadDataFromDB] ---> End");
    }


}
