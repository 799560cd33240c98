package com.tencent.zebra.logic.data;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;
import WMDBClientInterface.stVersions;
import WMDBClientInterface.stWMDBCombinReq;
import WMDBClientInterface.stWMDBCombinRsp;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.AdItem;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.OpData;
import com.tencent.zebra.util.data.database.RecommItem;
import com.tencent.zebra.util.data.database.SceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.data.database.WmResItem;
import com.tencent.zebra.util.download.HttpRequestTask;
import com.tencent.zebra.util.download.JceUtils;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.lz4.Lz4Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the watermark, weather and history data and keeps it in sync with the server.
 */
public class DataManager {

    /**
     * This is for the storage to SharedPreferences.
     */
    public static final String PREFS_NAME = "data_mgr_prefs";
    public static final String TENCENT = "tencent";
    public static final String SPLASH_RES = "splash_res";
    public static final String IMAGE_CACHE_DIR = "image_cache";
    public static final String APP_ID = "2013022";
    public static final String DEFAULT_BRAND_NAME = "红米";

    private static String DEVICE_IMEI;
    private volatile String currentLocale;
    private Handler galleryHandler;
    private Context context;
    private WeatherInfoItem weatherInfo;

    // Weather location history
    private List<LocNameAndType> locHistory = new ArrayList<LocNameAndType>(5);
    // Memorial day history
    private List<MemorialDayHistoryItem> memorialDayHistory = new ArrayList<MemorialDayHistoryItem>(20);

    // Data to access the database
    private DBHelper dbHelper;

    public static final int BASE_MESSAGE_ID = 10000;

    private HashMap<String, int[]> intArrayCache = new HashMap<String, int[]>();

    /* Flag if the data are updating */
    private volatile Boolean isUpdating = false;

    /* Flag if a server update is running */
    private volatile boolean isBusy;

    private HashMap<String, WatermarkTypeItem> indexMapB = new HashMap<String, WatermarkTypeItem>();
    private HashMap<String, WatermarkItem> itemsByNameA = new HashMap<String, WatermarkItem>();

    private HashMap<String, WatermarkTypeItem> indexMapC = new HashMap<String, WatermarkTypeItem>();
    private HashMap<String, WatermarkItem> itemsByNameB = new HashMap<String, WatermarkItem>();

    private HashMap<String, WatermarkTypeItem> hideTypeMap = new HashMap<String, WatermarkTypeItem>();
    private HashMap<String, WatermarkItem> hideItemMap = new HashMap<String, WatermarkItem>();

    private ArrayList<RecommItem> itemListJ = new ArrayList<RecommItem>();

    public String[] extraNames;
    /**
     * This is for the account index storage
     */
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

    /**
     * These are keys to pass the key-value pair to the stored SharedPreferences
     */
    public static final String LAST_CHOSEN_LOCATION_PROVINCE_KEY = "last_chosen_location_province";
    public static final String LAST_ANNI_NAME_KEY = "last_chosen_anni_name";
    public static final String LAST_CHOSEN_BABY_ANNI_DATE_KEY = "last_chosen_baby_anni_date";

    private void loadWeatherInfoFromDB() {
        Cursor weatherInfoCursor = null;
        try {
            weatherInfoCursor = dbHelper.query5("TABLE_WEATHER_INFO", "");
            // weatherInfo is replaced only when a row exists. On an empty table or an error, the
            // previous value is kept.
            if ((weatherInfoCursor != null) && weatherInfoCursor.moveToFirst()) {
                weatherInfo = new WeatherInfoItem();
                weatherInfo.loadFromCursor(weatherInfoCursor);
            } else {
                FileLogger.error("DataManager",
                        "[loadWeatherInfoFromDB] WeatherInfoItem table is empty");
            }
        } catch (Exception e) {
            FileLogger.error("DataManager", "[loadWeatherInfoFromDB] error = ", e);
        } finally {
            if (weatherInfoCursor != null) {
                weatherInfoCursor.close();
            }
        }
    }

    /**
     * Loads the used locations, newest first.
     */
    private void loadUserHistoryLocInfoFromDB() {
        String rawQueryStr = "select * from TABLE_USED_LOCATION order by UPDATE_TIME DESC";
        Cursor locCursor = null;
        // The list is cleared before the query, so it stays empty if the table is empty or the
        // query throws.
        locHistory.clear();
        int cursorCount = 0;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            locCursor = db.rawQuery(rawQueryStr, null);
            if ((locCursor != null) && locCursor.moveToFirst()) {
                cursorCount = locCursor.getCount();
                // Every row is loaded, with no cap like the memorial day history's. The initial
                // capacity of 5 is not a limit.
                for (int i = 0; i < cursorCount; i++) {
                    locCursor.moveToPosition(i);
                    LocNameAndType item = new LocNameAndType();
                    item.loadFromCursor(locCursor);
                    locHistory.add(item);
                }
            } else {
                FileLogger.error("DataManager",
                        "[loadUserHistoryLocInfoFromDB] LocNameAndType table is empty");
            }
        } catch (Exception e) {
            Log.e("DataManager", "Error in loadUserHistoryLocInfoFromDB.", e);
        } finally {
            if (locCursor != null) {
                locCursor.close();
            }
        }
    }

    /**
     * Loads the memorial day history, newest first.
     */
    private void loadAnniUserHistoryInfoFromDB() {
        String rawQueryStr = "select * from TABLE_MEMORIALDAY_HIS order by UPDATE_TIME DESC";
        Cursor anniCursor = null;
        // Cleared first, so it stays empty on an empty table or an error.
        memorialDayHistory.clear();
        int cursorCount = 0;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            anniCursor = db.rawQuery(rawQueryStr, null);
            if ((anniCursor != null) && anniCursor.moveToFirst()) {
                cursorCount = anniCursor.getCount();
                // Save 20 histories at most
                final int maxHistoryCount = 20;
                // Rows come newest first, so the cap keeps the most recent entries. Example: with
                // 35 rows, rows 0 to 19 are loaded and the 15 oldest are skipped.
                if (cursorCount > maxHistoryCount) {
                    cursorCount = maxHistoryCount;
                }
                for (int i = 0; i < cursorCount; i++) {
                    anniCursor.moveToPosition(i);
                    MemorialDayHistoryItem item = new MemorialDayHistoryItem();
                    item.loadFromCursor(anniCursor);
                    memorialDayHistory.add(item);
                }
            } else {
                FileLogger.error("DataManager",
                        "[loadAnniUserHistoryInfoFromDB] MemorialDayHistoryItem table is empty");
            }
        } catch (Exception e) {
            Log.e("DataManager", "Error in loadUserHistoryLocInfoFromDB.", e);
        } finally {
            if (anniCursor != null) {
                anniCursor.close();
            }
        }
    }

    /**
     * checkAndUpdate.
     *
     * @param isForceRefresh Is force refresh or not
     */
    public void checkAndUpdate(final boolean isForceRefresh) {
        FileLogger.info("DataManager", "[doCheckAndUpdate] + Begin, forceRefresh = "
                + isForceRefresh);
        final long startTime = System.currentTimeMillis();
        if (isBusy) {
            sendMsgToWatermarkShop(10022, -1);
        } else {
            // isBusy is cleared only by the response listener, never on this thread. It stays set
            // until the request thread reports success or failure. A call made meanwhile sends no
            // request and only posts message 10022 with arg1 -1.
            isBusy = true;

            String cachedId = getCachedId();
            stReqHeader reqHeader = JceUtils.buildHeader("WatermarkDB", "WMDBCombinCompress",
                    cachedId, DEVICE_IMEI);
            final stVersions versions = VersionManager.getInstance().getVersions(isForceRefresh);
            FileLogger.info("DataManager", "[doCheckAndUpdate] mDeviceImei = " + DEVICE_IMEI);
            FileLogger.info("DataManager",
                    "[doCheckAndUpdate] cur_wm_ver = " + versions.getWatermarkVersion());
            FileLogger.info("DataManager", "[doCheckAndUpdate] cur_wm_ver_int = "
                    + versions.getWatermarkVersionInt());
            FileLogger.info("DataManager", "[doCheckAndUpdate] cur_wm_ver_adv = "
                    + versions.getWatermarkVersionAdv());
            FileLogger.info("DataManager",
                    "[doCheckAndUpdate] cur_wm_res_ver = " + versions.getWmResourceVersion());
            FileLogger.info("DataManager",
                    "[doCheckAndUpdate] cur_flash_ver = " + versions.getFlashSceenVersion());
            FileLogger.info("DataManager",
                    "[doCheckAndUpdate] cur_push_ver = " + versions.getAndroidPushVersion());
            FileLogger.info("DataManager",
                    "[doCheckAndUpdate] cur_ad_ver = " + versions.getAdVersion());
            FileLogger.info("DataManager",
                    "[doCheckAndUpdate] cur_op_ver = " + versions.getOpVersion());
            // The request always carries -1 as the op version, not the value logged just above.
            versions.setOpVersion(-1);
            stWMDBCombinReq reqParams = new stWMDBCombinReq();
            reqParams.versions = versions;

            int scrDpi = Util.getScreenDpi(context);
            // flashId carries the screen dpi reported by Util.getScreenDpi.
            reqParams.flashId = scrDpi;

            com.qq.a.a.f reqPackage = new com.qq.a.a.f();
            reqPackage.f("WatermarkDB");
            reqPackage.g("WMDBCombinCompress");
            ((com.qq.a.a.c) reqPackage).a("UTF-8");
            reqPackage.a("stReqHeader", reqHeader);
            reqPackage.a("stWMDBCombinReq", reqParams);
            final byte[] requestData = reqPackage.f();

            ResponseListener responseListener = new ResponseListener() {

                @Override
                public void onGetResponseSucceed(String returnData, int statusCode) {}

                @Override
                public void onGetResponseSucceed(byte[] returnData, int statusCode) {
                    try {
                        // Every failure path in this callback posts message 10001 with arg1 10016,
                        // the same code that handleError sends for a failed request.
                        if ((returnData == null) || (returnData.length == 0)) {
                            sendMsgToWatermarkShop(10001, 10016);
                            return;
                        }

                        FileLogger.debug("DataManager",
                                "[doCheckAndUpdate] status code = " + statusCode + ", response = "
                                        + returnData);

                        com.qq.a.a.f jceRepackage = new com.qq.a.a.f();
                        ((com.qq.a.a.c) jceRepackage).a("UTF-8");
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate], response length = " + returnData.length);

                        // The body must be decompressed with Lz4Utils before any header can be
                        // read. A null or empty result is treated like an empty response.
                        byte[] reBytes = Lz4Utils.decompress(returnData, returnData.length, 100000);

                        if ((reBytes == null) || (reBytes.length == 0)) {
                            sendMsgToWatermarkShop(10001, 10016);
                            return;
                        } else {
                            jceRepackage.a(reBytes);
                        }

                        stRspHeader rspHeader =
                                (stRspHeader) jceRepackage.d("stRspHeader");
                        // A header with a nonzero iRet counts as failure even when a body follows.
                        // The watermark data is not read in that case.
                        if (rspHeader == null || rspHeader.iRet != 0) {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] got header empty");
                            sendMsgToWatermarkShop(10001, 10016);
                            return;
                        }

                        stWMDBCombinRsp rspData =
                                (stWMDBCombinRsp) jceRepackage.d("stWMDBCombinRsp");

                        // curVersions and retures are both dereferenced below, so a response
                        // missing either is rejected here.
                        if ((rspData == null) || (rspData.curVersions == null)
                                || (rspData.retures == null)) {
                            FileLogger
                                    .error("DataManager", "[doCheckAndUpdate] got response empty");
                            sendMsgToWatermarkShop(10001, 10016);
                            return;
                        }

                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.retures.retWatermark = "
                                        + rspData.retures.retWatermark);
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.retures.retFlashScreen = "
                                        + rspData.retures.retFlashScreen);
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.retures.retWMResource = "
                                        + rspData.retures.retWMResource);
                        FileLogger.info("DataManager", "[doCheckAndUpdate] rsp.retures.retAD = "
                                + rspData.retures.retAD);
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.retures.retOperation = " + rspData.retures.retOperation);
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.retures.retAndroidPush = " + rspData.retures.retAndroidPush);
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.retures.retWatermarkInt = " + rspData.retures.retWatermarkInt);
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.retures.retWatermarkAdv = " + rspData.retures.retWatermarkAdv);

                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.curVersions.watermarkVersion = "
                                        + rspData.curVersions.watermarkVersion);
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.curVersions.flashSceenVersion = "
                                        + rspData.curVersions.flashSceenVersion);
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.curVersions.wmResourceVersion = "
                                        + rspData.curVersions.wmResourceVersion);
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.curVersions.adVersion = "
                                        + rspData.curVersions.adVersion);
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.curVersions.opVersion = "
                                        + rspData.curVersions.opVersion);
                        FileLogger.info("DataManager",
                                "[doCheckAndUpdate] rsp.curVersions.androidPushVersion = "
                                        + rspData.curVersions.androidPushVersion);

                        // Reset the name maps
                        clearNameMaps();

                        // Process online watermark
                        int retWatermark = rspData.retures.retWatermark;
                        // Only the online set sets the refresh flag, and only its "latest" branch
                        // posts 10021. When the preset or hidden sets are already current, nothing
                        // is posted.
                        if (retWatermark == 1) {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] ---> get online OK");
                            setRefreshFlag(true);
                            generateServerWmData(0, rspData.categories,
                                    rspData.watermarks, rspData.curVersions.watermarkVersion);
                        } else {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] online is the latest");
                            sendMsgToWatermarkShop(10001, 10021);
                        }

                        // Process pre-set watermark
                        int retWatermarkInt = rspData.retures.retWatermarkInt;
                        if (retWatermarkInt == 1) {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] ---> get preset OK");
                            generateServerWmData(1, rspData.categories,
                                    rspData.watermarksInt, rspData.curVersions.watermarkVersionInt);
                        } else {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] preset is latest");
                        }

                        // Process hide watermark
                        int retWatermarkAdv = rspData.retures.retWatermarkAdv;
                        if (retWatermarkAdv == 1) {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] ---> get Hide OK");
                            generateServerWmData(2, rspData.categories,
                                    rspData.watermarksAdv, rspData.curVersions.watermarkVersionAdv);
                        } else {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] Hide is latest");
                        }

                        ConcurrentHashMap<String, WatermarkTypeItem> allItemsTypeCombin =
                                new ConcurrentHashMap<String, WatermarkTypeItem>();
                        // On duplicate keys the later putAll wins, so hideTypeMap entries override
                        // indexMapB, which override indexMapC. ConcurrentHashMap rejects null keys
                        // and values, so a null entry in any source map makes putAll throw; that
                        // lands in the outer catch, which posts 10001 with arg1 10016.
                        allItemsTypeCombin.putAll(indexMapC);
                        allItemsTypeCombin.putAll(indexMapB);
                        allItemsTypeCombin.putAll(hideTypeMap);
                        FileLogger.error("DataManager", "[doCheckAndUpdate] server allTypesMap.size = "
                                + allItemsTypeCombin.size());

                        ConcurrentHashMap<String, WatermarkItem> allItemsCombin =
                                new ConcurrentHashMap<String, WatermarkItem>();
                        // Same precedence for items: hideItemMap overrides itemsByNameA, which
                        // overrides itemsByNameB, and null entries throw as above.
                        allItemsCombin.putAll(itemsByNameB);
                        allItemsCombin.putAll(itemsByNameA);
                        allItemsCombin.putAll(hideItemMap);
                        FileLogger.error("DataManager", "[doCheckAndUpdate] server allItemsMap.size = "
                                + allItemsCombin.size());
                        // Process all watermark types and items
                        processWmAllData(allItemsTypeCombin, allItemsCombin);

                        // Process flash item
                        if (rspData.retures.retFlashScreen == 1) {
                            processFlashData(rspData.flashScreen,
                                    rspData.curVersions.flashSceenVersion);
                        }

                        // Process WmResItem
                        if (rspData.retures.retWMResource == 1) {
                            processWmResData(rspData.wmResources, rspData.curVersions.wmResourceVersion);
                        }

                        // Process AD item
                        if (rspData.retures.retAD == 1) {
                            // The AD version is saved only if processAdData returns normally. When
                            // it throws, the stored version is left as it was and the exception
                            // goes no further, so the rest of the response is still handled.
                            try {
                                processAdData(rspData.ads);
                                VersionManager.getInstance().setAdVersion(rspData.curVersions.adVersion);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Process OpData item
                        if (rspData.retures.retOperation == 1) {
                            // The same applies to op data: setOpVersion runs only after
                            // saveOpDataItems completes without throwing.
                            try {
                                saveOpDataItems(rspData.opData);
                                VersionManager.getInstance().setOpVersion(rspData.curVersions.opVersion);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        int retPush = rspData.retures.retAndroidPush;
                    } catch (Exception e) {
                        FileLogger.error("DataManager",
                                "[doCheckAndUpdate] onGetResponseSucceed got error.", e);
                        sendMsgToWatermarkShop(10001, 10016);
                    } finally {
                        // Allow the next update
                        isBusy = false;
                    }
                }

                @Override
                public void onGetResponseFailed(Exception e, int statusCode) {
                    handleError(e);
                    isBusy = false;
                }

                @Override
                public void onCloseReaderFailed(Exception e) {
                }
            };

            String url = JceUtils.buildUrl("WatermarkDB", "WMDBCombinCompress");
            FileLogger.info("DataManager", "[doCheckAndUpdate] url = " + url);

            // checkAndUpdate returns without waiting for the response. The time logged below
            // covers only building the request and starting the thread.
            new Thread(new HttpRequestTask(url, responseListener, requestData)).start();

            FileLogger.info("DataManager",
                    "[doCheckAndUpdate] time cost = " + (System.currentTimeMillis() - startTime));
            FileLogger.info("DataManager", "[doCheckAndUpdate] + End");
        }
    }

    /**
     * Call the server to synchronize items data.
     *
     * @param forceRefresh True to refresh
     */
    public void updateGalleryData(final boolean forceRefresh) {
        FileLogger.info("DataManager", "updateGalleryData.");
        checkAndUpdate(forceRefresh);
    }

    /**
     * Send message to WatermarkShop for updating UI.
     *
     * @param what message type
     * @param status value passed as arg1
     */
    private void sendMsgToWatermarkShop(final int what, int status) {
        Handler handler = galleryHandler;
        // With no gallery handler set, the message is dropped and only logged.
        if (handler != null) {
            Message msg = galleryHandler.obtainMessage(what);
            msg.arg1 = status;
            msg.sendToTarget();
        } else {
            FileLogger.error("DataManager",
                    "[sendMsgToWatermarkShop] the mGalleryHandler is null");
        }
    }

    /**
     * Get the boolean flag for current updating status.
     *
     * @return true for updating, otherwise false
     */
    public boolean getRefreshFlag() {
        // Within this class, isUpdating is set to true only when the online watermark set is
        // received in checkAndUpdate.
        return isUpdating;
    }

    /**
     * Set the updating status flag.
     *
     * @param flag True for updating
     */
    public void setRefreshFlag(final boolean flag) {
        isUpdating = flag;
    }

    /**
     * Get the current selected tag.
     *
     * @return the current selected tag
     */
    public String getSelectedTag() {
        // The selected tag is kept in currentLocale; this getter and setSelectedTag only read and
        // write that field.
        return currentLocale;
    }

    /**
     * Set the current selected tag string.
     *
     * @param curTag String to set
     */
    public void setSelectedTag(final String curTag) {
        currentLocale = curTag;
    }

    /**
     * Handle the error during the sync-ing.
     *
     * @param t Throwable instance
     */
    private void handleError(Throwable t) {
        // Clears isBusy and posts the same failure message, 10001 with arg1 10016, as the other
        // error paths.
        isBusy = false;
        sendMsgToWatermarkShop(10001, 10016);
        t.printStackTrace();
    }

    /**
     * Returns the given scene item unchanged.
     *
     * @param scene the scene item
     * @return the same scene item
     */
    public SceneItem resolveKey(final SceneItem scene) {
        SceneItem resolvedSceneItem = scene;
        return resolvedSceneItem;
    }

    /**
     * Update the AD data by transaction.
     *
     * @param ads AD items to store
     * @throws Exception if an insert fails
     */
    private void updateAdDataByTransaction2(List<AdItem> ads) throws Exception {
        FileLogger.info("DataManager", "updateAdDataByTransaction, ads size = " + ads.size());
        SQLiteDatabase db = dbHelper.getDatabase();
        // The DELETE and the inserts run between beginTransaction and endTransaction. If an insert
        // throws, setTransactionSuccessful is never reached and the transaction is rolled back.
        // The exception is then rethrown to the caller after logging.
        db.beginTransaction();
        // Delete old ADs first
        dbHelper.execSQL("DELETE FROM TABLE_AD_ITEM");

        try {
            for (AdItem ad : ads) {
                FileLogger.info("DataManager", "updateAdDataByTransaction(), ad = " + ad);
                dbHelper.insert2("TABLE_AD_ITEM", ad.getContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.error("DataManager", "Error caught in updateAdDataByTransaction", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Update the OpData data by transaction.
     *
     * @param opDatas operation items to store
     * @throws Exception if an insert fails
     */
    private void updateOpDataByTransaction(List<OpData> opDatas) throws Exception {
        FileLogger.info("DataManager", "updateOpDataByTransaction, ops size = " + opDatas);
        SQLiteDatabase db = dbHelper.getDatabase();
        // Same pattern as the AD table: a failed insert skips setTransactionSuccessful, and the
        // exception is rethrown.
        db.beginTransaction();
        // Delete old OpData first
        dbHelper.execSQL("DELETE FROM TABLE_OPDATA");

        try {
            for (OpData op : opDatas) {
                dbHelper.insert2("TABLE_OPDATA", op.getContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.error("DataManager", "Error caught in updateAdDataByTransaction", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replace the stored watermark resources by transaction.
     *
     * @param resItems resource items to store
     */
    private void updateResourcesDataByTransaction(SparseArray<WmResItem> resItems) {
        FileLogger.info("DataManager", "updateResourcesDataByTransaction");
        SQLiteDatabase db = dbHelper.getDatabase();
        db.beginTransaction();
        // Delete old resources first
        dbHelper.execSQL("DELETE FROM TABLE_WM_RES_ITEM");

        int size = resItems.size();
        // Unlike the AD and op updates, exceptions are only logged here. A failed insert still
        // rolls back the transaction, but the caller sees no error.
        try {
            for (int i = 0; i < size; i++) {
                // SparseArray keeps its keys sorted, so rows are inserted in ascending key order.
                WmResItem item = resItems.get(resItems.keyAt(i));
                dbHelper.insert2("TABLE_WM_RES_ITEM", item.getContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.error("DataManager", "Error caught in updateAdDataByTransaction", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves the given value to the front of the recommend words list.
     *
     * @param sid sid
     * @param key key name
     * @param value value to put first
     */
    public void updateRecomData(String sid, String key, String value) {

        FileLogger.info("DataManager",
                "updateRecomData. sid, keyName, defaultValue = " + sid + ", " + key + ", " + value);

        // The list returned by WaterMarkDictionary is changed in place. The current first entry is
        // replaced, not moved, so the old first word is dropped. If the value already appears
        // further down, it will then appear twice.
        ArrayList<String> pattenList = WaterMarkDictionary.getInstance().getListData(sid, key);
        if (pattenList != null) {
            String default_value = pattenList.get(0);
            // A null first entry, or one equal to value, leaves the list unchanged.
            if ((default_value != null) && !default_value.equals(value)) {
                pattenList.remove(0);
                pattenList.add(0, value);
            }
        }
    }

    /**
     * Returns the recommend words for a watermark.
     *
     * @param sid sid
     * @param sceneId sceneid
     * @param key key name
     * @return the recommend words, never null
     */
    public ArrayList<String> getWatermarkRecomData(String sid, String sceneId, String key) {
        FileLogger.info("DataManager", "getWatermarkRecomData. sid, sceneid, keyName = " + sid
                + ", " + sceneId + ", " + key);
        ArrayList<String> recommArrayList = null;
        int foundIndex = -1;
        int tmpIndex = -1;
        // 查询sid
        for (int i = 0; i < itemListJ.size(); i++) {
            if (itemListJ.get(i).sid.equals("*")) {
                tmpIndex = i;
            } else if (itemListJ.get(i).sid.equals(sid)) {
                foundIndex = i;
                break;
            }
        }
        // 查询sceneId
        if (foundIndex != -1) {
            // 直接找到
            RecommItem item = itemListJ.get(foundIndex);
            // A sceneId of "000" matches any scene for a matched sid. The "*" fallback is used
            // only when its own sceneId is "000".
            if (item.sceneId.equals(sceneId) || item.sceneId.equals("000")) {
                recommArrayList = item.recommMap.get(key);
            }
        } else if (tmpIndex != -1) {
            // 非法sid，查询默认的sceneId
            RecommItem item = itemListJ.get(tmpIndex);
            if (item.sceneId.equals("000")) {
                recommArrayList = item.recommMap.get(key);
            }
        }
        // By sceneId and key. if not found, check by sid and key.
        ArrayList<String> result = new ArrayList<String>();
        // When no recommendation list is found, or it is empty, the dictionary's list for sid and
        // key is used. The result is always a new list, so callers can change it without affecting
        // itemListJ or the dictionary list.
        if ((recommArrayList == null) || (recommArrayList.size() == 0)) {
            if (WaterMarkDictionary.getInstance().getListData(sid, key) != null) {
                result.addAll(WaterMarkDictionary.getInstance().getListData(sid, key));
            }
        } else {
            result.addAll(recommArrayList);
        }
        return result;
    }
}
