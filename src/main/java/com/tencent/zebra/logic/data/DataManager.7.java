package com.tencent.zebra.logic.data;

import WMDBClientInterface.stAD;
import WMDBClientInterface.stOpDataItem;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.zebra.logic.config.ConfigCallback;
import com.tencent.zebra.logic.config.ConfigInfo;
import com.tencent.zebra.logic.update.UpdateCallback;
import com.tencent.zebra.logic.update.UpdateInfo;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.WeatherInfo;
import com.tencent.zebra.util.data.database.AdItem;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.FaceInfoItem;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.OpData;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.download.HttpRequestTask;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.json.JsonMap;
import com.tencent.zebra.util.json.JsonUtil;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.mmreport.MMDataModel;
import com.tencent.zebra.util.report.mmreport.MMReportManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    public static final int MODE_TYPE_1 = 1;
    public static final int MODE_TYPE_2 = 2;
    public static final int MODE_TYPE_3 = 3;
    public static final int MODE_TYPE_4 = 4;
    public static final int MODE_TYPE_5 = 5;

    public static final String STORY_CAM_DIR = "StoryCam";
    public static final String WATERMARK_CACHE_DIR = "watermarkcache";
    public static final String EMPTY_IMAGE_NAME = "empty_image.png";
    public static final String IMAGE_CACHE_DIR = "image_cache";
    public static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String STORY_CAM_PATH = EXTERNAL_STORAGE_DIR + File.separator + "examplecorp"
            + File.separator + "StoryCam";
    
    public static final String BABY_BIRTHDAY_DATE = "2013-5-1";

    public static final String PREFS_NAME = "data_mgr_prefs";
    public static final String ACCOUNT_PHONE_KEY = "account_phone";
    public static final String PAGE_INDEX_KEY = "page_index";

    private static int APP_VERSION_CODE;
    private static String APP_VERSION_NAME;
    private static String DEVICE_IMEI;
    
    public boolean dataChanged = false;
    
    private HashMap<String, int[]> intArrayCache = new HashMap<String, int[]>();
    @Deprecated
    public static final String CUR_VER_ID_KEY = "cur_ver_id";
    @Deprecated
    public static final String CUR_WM_VER_KEY = "cur_wm_ver";
    @Deprecated
    public static final String SHARE_VER_KEY = "share_ver";

    public static final String LAST_CHOSEN_LOCATION_PROVINCE_KEY = "last_chosen_location_province";

    public static final String LAST_CHOSEN_BABY_ANNI_NAME_KEY = "last_chosen_baby_anni_name";
    public static final String LAST_CHOSEN_BABY_ANNI_DATE_KEY = "last_chosen_baby_anni_date";
    public int count;


    private SharedPreferences prefs;
    private FaceInfoItem faceInfoItem;
    private MemorialDayHistoryItem latestMemorialDay;
    private Context context;
    private DBHelper dbHelper;
    private LocationInfoItem location;
    private WeatherInfoItem weatherInfo;
    private ArrayList<AdItem> adDataList = new ArrayList<AdItem>();
    private List<LocNameAndType> locHistory = new ArrayList<LocNameAndType>(5);
    private List<MemorialDayHistoryItem> memorialDayHistory = new ArrayList<MemorialDayHistoryItem>(20);
    private HashSet<String> processedTids = new HashSet<String>();
    private LocNameAndType currentLocation;
    private boolean weatherNeeded;
    private boolean locationFetched;

    private MMDataModel reportModel;

    private AtomicBoolean isLocating = new AtomicBoolean(false);

    private void processAdData(List<stAD> paramArrayList) throws Exception {
        if ((paramArrayList == null) || (paramArrayList.size() == 0)) {
            this.adDataList.clear();
            updateAdDataByTransaction2(this.adDataList);
            return;
        }
        try {
            this.adDataList.clear();
            for (Iterator<stAD> localIterator = paramArrayList.iterator(); localIterator.hasNext(); ) {
                stAD localStAD = (stAD) localIterator.next();
                AdItem localAdItem = new AdItem();
                localAdItem.setAppId(localStAD.appid);
                localAdItem.setPositionId(localStAD.positionId);
                localAdItem.setMode(localStAD.mode);
                localAdItem.setIsUpdated(localStAD.isUpdated);
                localAdItem.setOnOff(localStAD.onOff);
                localAdItem.setCoverUrl(localStAD.coverUrl);
                localAdItem.setTitle(localStAD.title);
                localAdItem.setContent(localStAD.content);
                localAdItem.setWmId(localStAD.wmId);
                localAdItem.setWmUrl(localStAD.wmPackageUrl);
                localAdItem.setPackageUrl(localStAD.packageUrl);
                localAdItem.setPackageVersion(localStAD.packageVersion);
                this.adDataList.add(localAdItem);
                FileLogger.debug("DataManager", "processAdData, mode = " + localStAD.mode
                        + ", url = " + localStAD.packageUrl);
                updateAdDataByTransaction2(this.adDataList);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            throw localException;
        }

    }

    private void saveOpDataItems(ArrayList<stOpDataItem> list) throws Exception {
        if(list != null)
        {
            try
            {
                ArrayList<OpData> opDataList = new ArrayList<OpData>();
                for(stOpDataItem stopdataitem : list)
                {
                    OpData opData = new OpData();
                    opData.setWmId(stopdataitem.wmId);
                    opData.setSceneId(stopdataitem.sceneId);
                    opData.setMask(stopdataitem.mask);
                    try
                    {
                        Date date = DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT.parse(stopdataitem.bgtime);
                        Date date1 = DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT.parse(stopdataitem.edtime);
                        if(date != null)
                            opData.setBgTime(date.getTime());
                        if(date1 != null)
                            opData.setEndTime(date1.getTime());
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    opDataList.add(opData);
                }

                filterActiveOpData(opDataList);
                updateOpDataByTransaction(opDataList);
            }
            catch(Exception exception3)
            {
                exception3.printStackTrace();
                throw exception3;
            }
        }
    }

    private HashMap<String, String> getReportHeaders() {
        HashMap<String, String> headersMap = new HashMap<String, String>();

        headersMap.put("PhoneVersion", QPUtil.getPhoneVersion());
        
        headersMap.put("OSVersion", QPUtil.getOSVersion());
        
        headersMap.put("AppVersion", String.valueOf(QPUtil.getAppVersionCode(context)));
        
        headersMap.put("Position", 
                SosoMapLocation.getInstance().getLongitude() + "," +
                SosoMapLocation.getInstance().getLatitude() + "," +
                SosoMapLocation.getInstance().getAltitude());
        
        LocNameAndType l = getCachedLocInfo();
        if (l != null) {
            headersMap.put("POI", l.countryName + "," + l.provinceName + "," + l.name);
        }
        return headersMap;
    }
    
    public LocationInfoItem getLocationInfo() throws CloneNotSupportedException {
        LocationInfoItem lii;

        if (location == null) {
            // 创建出一个LocationInfoItem实例出来
            location = new LocationInfoItem();
            
            location.setLocList(new ArrayList<LocNameAndType>());

            // 更新经纬度信息
            double[] longAndLat = loadLastLocation();
            
            location.setLongitude(longAndLat[0]);
            location.setLatitude(longAndLat[1]);
        }
        
        try {
            lii = (LocationInfoItem) location.clone(location);
            Log.d("loc_test", "before add locInfoItem: " + location.getLocList().size());
            Log.d("loc_test", "before add : " + lii.getLocList().size());
            addNearbyHistory(lii);
            Log.d("loc_test", "after add : " + lii.getLocList().size());

        } catch (CloneNotSupportedException cnse) {
            // 产生异常情况下拷贝方案 
            Log.e("DataManager","CloneNotSupportedException...", cnse);
            
            lii = (LocationInfoItem) location.clone(location);
        }
        return lii;
    }
    
    public LocationInfoItem getLocationInfoFirstOfType(String firstType) throws CloneNotSupportedException {
        if(TextUtils.isEmpty(firstType))
            return getLocationInfo();
        
        LocationInfoItem lii;
        if (location == null) {

            // 创建出一个LocationInfoItem实例出来
            location = new LocationInfoItem();
            
            location.setLocList(new ArrayList<LocNameAndType>());
    
            // 更新经纬度信息
            double[] longAndLat = loadLastLocation();
            
            location.setLongitude(longAndLat[0]); 
            location.setLatitude(longAndLat[1]);
        }
        
        lii = (LocationInfoItem) location.clone(location);
        
        addNearbyHistory(lii);
        
        ArrayList<LocNameAndType> l = (ArrayList<LocNameAndType>) lii.getLocList();
        ArrayList<LocNameAndType> first = new ArrayList<LocNameAndType>();
        ArrayList<LocNameAndType> second = new ArrayList<LocNameAndType>();
        for (LocNameAndType noat : l) {
            if(noat.type.equals(firstType))
                first.add(noat);
            else 
                second.add(noat);
        }
        
        second.addAll(0, first);
        lii.setLocList(second);
        
        return lii;
    }

    public void requestConfiguration(final String imei, final ConfigCallback callback) {
        ResponseListener listener = new ResponseListener() {

            @Override
            public void onGetResponseSucceed(String str, int requestedId) {
            }

            @Override
            public void onGetResponseSucceed(byte[] content, int requestedId) {
                String xml = new String(content);
                Log.i("newdemotion", xml);
                ConfigInfo state = new ConfigInfo();
                if (xml != null) {
                    JsonMap jm = JsonUtil.toJson(xml);
                    JsonMap root = null;
                    try {
                        root = jm.getJsonMap("root");
                        root = root.getJsonMap("body");
                        root = root.getJsonMap("itemlist");
                        root = root.getJsonMap("item");
                    } catch (Exception e) {
                        Log.i("newdemotion", "parse xml error");
                    }
                    if (root != null) {
                        Log.i("newdemotion", root.toString());
                        state.setId(root.getInt("id"));
                        state.setDescription(root.getString("desc"));
                        String content1 = root.getString("content");
                        String arr[] = content1.split(",");
                        for (String str : arr) {
                            if (str.startsWith("s")) {
                                state.addSItem(str.substring(1));
                            } else if (str.startsWith("d")) {
                                state.addDItem(str.substring(1));
                            }
                        }
                        callback.onLoaded(state);
                    }
                    Log.i("newdemotion", jm.toString());
                }
            }

            @Override
            public void onGetResponseFailed(Exception exception, int requestedId) {
            }

            @Override
            public void onCloseReaderFailed(Exception exception) {
            }

        };
        try {
            new Thread(
                    new HttpRequestTask(
                            "http://203.0.113.10/fcgi-bin/configuration", 
                            listener, imei.getBytes("UTF-8"))
                    ).start();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    public void checkAppUpdate(List<NameValuePair> headers, final UpdateCallback callback) {
        Log.d("Update APP", "Updating APP...");
        ResponseListener listener = new ResponseListener() {

            @Override
            public void onGetResponseSucceed(String str, int requestedId) {
                UpdateInfo mi = null;
                if (str != null) {
                    try {
                        JSONObject localJSONObject = new JSONObject(str);
                        mi = new UpdateInfo();
                        mi.setRet(localJSONObject.getInt("Ret"));
                        if (mi.getRet() == 0) {
                            String str2 = localJSONObject.getString("Data");
                            if (str2 != null) {
                                mi.setHasData(true);
                                JSONObject localJSONObject2 = new JSONObject(str2);
                                mi.setEnableStartupTips(localJSONObject2.getString("enable_startup_tips"));
                                mi.setVersionCode(localJSONObject2.getString("versioncode"));
                                mi.setVersionName(localJSONObject2.getString("versionname"));
                                mi.setWhatIsNew(localJSONObject2.getString("whatisnew").replace("\\\\n", "\n"));
                                mi.setUrl(localJSONObject2.getString("url"));
                                mi.setForceUpdateVer(localJSONObject2.getString("force_update_ver"));
                                mi.setBtn1(localJSONObject2.getString("btn1"));
                                mi.setBtn2(localJSONObject2.getString("btn2"));
                                mi.setTitle(localJSONObject2.getString("title"));
                            } else {
                                mi.setHasData(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e);
                            return;
                        }
                    }
                }
                if (callback != null) {
                        callback.onLoaded(mi);
                }
            }

            @Override
            public void onGetResponseSucceed(byte[] content, int requestedId) {
            }

            @Override
            public void onGetResponseFailed(Exception exception, int requestedId) {
            }

            @Override
            public void onCloseReaderFailed(Exception exception) {
            }

        };
        Log.d("Update APP", "Updating APP...url=" + "http://203.0.113.10/onlineupdate/update.php");
        new Thread(
                new HttpRequestTask(
                        "http://203.0.113.10/onlineupdate/update.php", headers, listener)
                ).start();
    }

    

    public boolean getLocationFetched() {
        return locationFetched;
    }
    
   
    private void addNearbyHistory(LocationInfoItem locInfoItemClone) {
        FileLogger.debug("DataManager", "addUserHistoryItem  locInfoItemClone= " + locInfoItemClone.toString());
        int ulLocSize = locHistory.size();
        Log.d("DataManager", "addUserHistoryItem userHistoryLocInfoList size : " + ulLocSize);
        FileLogger.debug("DataManager", "addUserHistoryItem userHistoryLocInfoList size : " + ulLocSize);
        
        if (ulLocSize == 0)
            return;
        
        processedTids.clear();
        int i;
        int added = 0;
        for (i = 0; i < ulLocSize; ++i) {
            final LocNameAndType lnat = locHistory.get(i);
            Log.d("DataManager", "userHistoryLocInfoList item, i : " + lnat.name + " , " + i);
            FileLogger.debug("DataManager", "userHistoryLocInfoList item, i : " + lnat.name + " , " + i);
            if (Util.calculateDistance(
                    location.getLongitude(), location.getLatitude(),
                    lnat.longitude, lnat.latitude)
                    <=  1500.0F) {
                
                // add to head.
                locInfoItemClone.getLocList().add(added, lnat);
                processedTids.add(lnat.name + "_" + lnat.type);
                added++;
                if (added >= 5)
                    break;
                Log.d("DataManager", "addUserHistoryItem index : " + i + ", item name : " + lnat.name);
                FileLogger.debug("DataManager", "addUserHistoryItem index : " + i + ", item name : " + lnat.name);
            }
        }
        
        List<LocNameAndType> list = new ArrayList<LocNameAndType>();
        for (i = 0; i < locInfoItemClone.getLocList().size(); i++) {
            LocNameAndType nt = (LocNameAndType) locInfoItemClone.getLocList().get(i);
            if (i < added) {
                list.add(nt);
            } else {
                if(!processedTids.contains(nt.name + "_" + nt.type)) {
                    list.add(nt);
                }
            }
        }
        
        locInfoItemClone.setLocList(list);
    }

    public void addUserHistoryLocation(LocNameAndType item) {
        
        FileLogger.debug("DataManager", "addUserHistoryItem LocNameAndType = " + item.toString());
        
        item.setUpdateTime(System.currentTimeMillis());
        
        FileLogger.debug("DataManager", "item = " + item.toString());
        
        boolean hasSameName = false;
        
        for (LocNameAndType lnat: locHistory) {
            if (lnat.name.equals(item.name)) {
                FileLogger.debug("DataManager", "exist old one.");
                locHistory.remove(lnat);
                locHistory.add(0, item);
                hasSameName = true;
                break;
            }
        }
        
        // update in-memory data first
        if (!hasSameName) {
            int size = locHistory.size();
            FileLogger.debug("DataManager", "size = " + size);
            if (size >= 100) {
                FileLogger.debug("DataManager", "remove last one" + size);
                locHistory.remove(99);
            }

            FileLogger.debug("DataManager", "add to list head.");
            locHistory.add(0, item);
        }
        
        // then, deal with db task.
        saveUserHistoryToDb();
    }
    
    private void saveUserHistoryToDb() {
        FileLogger.debug("DataManager", "updateUserHistoryDBTransaction");
        final DataManager self = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                self.dbHelper.getDatabase().beginTransaction(); 
                try{
                    String sql = "DELETE FROM TABLE_USED_LOCATION";
                    FileLogger.debug("DataManager", "updateUserHistoryDBTransaction sql = " + sql);
                    self.dbHelper.execSQL(sql); 
                    for (LocNameAndType item: self.locHistory) {
                        self.dbHelper.insert2("TABLE_USED_LOCATION", item.getContentValues());
                    }
                    self.dbHelper.getDatabase().setTransactionSuccessful();
                }catch(Exception e){
                    Log.e("DataManager", "Error in updateUserHistoryDBTransaction.", e);
                    FileLogger.error("DataManager", "Error in updateUserHistoryDBTransaction.", e);
                }finally{
                    self.dbHelper.getDatabase().endTransaction(); 
                }
            }
        }).start();
    }

    public void saveFaceInfo(String charmSex, String charmScore, String happyScore, String index,
            String type, String coupleSex, String coupleScore) {
        FileLogger.debug("DataManager", "[setFaceInfo] + Begin");
        if(faceInfoItem == null) {
            faceInfoItem = new FaceInfoItem();
        }
        if(!TextUtils.isEmpty(charmSex))
            faceInfoItem.setCharmSex(charmSex);
        if(!TextUtils.isEmpty(charmScore))
            faceInfoItem.setCharmScore(charmScore);
        if(!TextUtils.isEmpty(happyScore))
            faceInfoItem.setHappyScore(happyScore);
        if(!TextUtils.isEmpty(index))
            faceInfoItem.setIndex(index);
        if(!TextUtils.isEmpty(type))
            faceInfoItem.setType(type);
        if(!TextUtils.isEmpty(coupleSex))
            faceInfoItem.setCoupleSex(coupleSex);
        if(!TextUtils.isEmpty(coupleScore))
            faceInfoItem.setCoupleScore(coupleScore);
        FileLogger.debug("DataManager", "[setFaceInfo] FaceInfoItem = " + faceInfoItem.toString());
        FileLogger.debug("DataManager", "[setFaceInfo] + End");
    }

    public FaceInfoItem getFaceInfo() {
        return faceInfoItem;
    }
    
    public WeatherInfoItem getCurWeatherInfo() {
        FileLogger.debug("DataManager", "getCurWeatherInfo");
         long curTime = System.currentTimeMillis();
         
         // 天气信息超过2小时则刷新
         if(weatherInfo != null && curTime-weatherInfo.getTimestamp() > 7200000L) {
             FileLogger.debug("DataManager", "getCurWeatherInfo mWeatherInfoItem = " + weatherInfo.toString());
             FileLogger.debug("DataManager", "getCurWeatherInfo refresh weather info more than 2 hours");
             refreshWeatherInfo();   
         }
         
        return weatherInfo;
    }

    public void refreshWeatherInfo() {
        FileLogger.debug("DataManager", "refreshWeatherInfo");
        
        if (!Util.hasNetworkConnection(context)) {
            weatherCallback.onResult(1, 1);
        } else {
            try {
                this.reportModel = MMReportManager.getInstance().createModel("net.poiget", 1);
                new WeatherInfo(context, weatherCallback);
            } catch (Exception e) {
                Log.e("DataManager", "Error in refreshWeatherInfo...", e);
                FileLogger.error("DataManager", "Error in refreshWeatherInfo...", e);
            }
        }
       
    }
    

    public String getCachedId() {
        return String.valueOf(APP_VERSION_CODE);
    }

    public String getCachedName() {
        return APP_VERSION_NAME;
    }

    public String getCachedPath() {
        return DEVICE_IMEI;
    }
    
    
    public void setIntPref(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public int getIntPref(String key) {
        int index = prefs.getInt(key, 1);
        return index;
    }
    

    public MemorialDayHistoryItem getLastChosenAnniversary(int type) {
        return getLastChosenAnniversary(prefs, latestMemorialDay, type);
    }
    
    public void setLastChosenAnniversary(MemorialDayHistoryItem item, int type) {
        prefs.edit()
        .putString(type==1?LAST_CHOSEN_BABY_ANNI_NAME_KEY:"last_chosen_anni_name", item.name)
        .putString(type==1?LAST_CHOSEN_BABY_ANNI_DATE_KEY:"last_chosen_anni_date", item.date)
        .putLong  (type == 1 ? "last_chosen_baby_anni_time" : "last_chosen_anni_time", item.updateTime)
        .commit();

        /* 接下来更新纪念日历史：
         * 最多20条，最近使用的在头部；
         * 有同名的，先删除原来的，再将带有时间的放置头部。
         */
        
        if(item.updateTime == 0) {
            return;
        }
        
        // 如果重复了，则先删除原来的，最后统一添加到head去.
        Log.d("anniversary", "### Before add. memorialDayUserHisList.size = " + memorialDayHistory.size());
        for (MemorialDayHistoryItem mdhi : memorialDayHistory) {
            if (mdhi.name.equals(item.name)) {
                Log.d("anniversary", "item.name = " + item.name);

                memorialDayHistory.remove(mdhi);
                item.updateTime = System.currentTimeMillis();
                Log.d("anniversary", "### Now add in for loop.");
                memorialDayHistory.add(0, item);
                Log.d("anniversary", "### After add in for loop. memorialDayUserHisList.size = "+ memorialDayHistory.size());
      
                updateAnniversaryHistoryDb(item);
                return;
            }
        }
        
        int size = memorialDayHistory.size();
        Log.d("anniversary", "### Found none in for loop. memorialDayUserHisList.size = " + memorialDayHistory.size());
        if (size >= 20) {
            memorialDayHistory.remove(19);
            Log.d("anniversary", "### Now remove last one. memorialDayUserHisList.size() = " + memorialDayHistory.size());
        }
        memorialDayHistory.add(0, item);
        Log.d("anniversary", "### Now add to first." );
        updateAnniversaryHistoryDb(item);
        setCheckAnniversary(true);
    }
    
    private void updateAnniversaryHistoryDb(final MemorialDayHistoryItem item) {
        FileLogger.debug("DataManager", "updateAnniUserHistoryDBTransaction.");
        new Thread(new Runnable() {
            @Override
            public void run() {
                dbHelper.getDatabase().beginTransaction();
                try {
                    // 单引号转义，避免名称中带引号时拼出错误的SQL
                    final String whereCaluse = "NAME='" + String.valueOf(item.name).replace("'", "''") + "'";
                    DBHelper.getInstance().delete2("TABLE_MEMORIALDAY_HIS", whereCaluse);
                    DBHelper.getInstance().insert2("TABLE_MEMORIALDAY_HIS", item.getContentValues());
                    dbHelper.getDatabase().setTransactionSuccessful();

                } catch (Exception e) {
                    Log.e("DataManager", "Error in updateUserHistoryDBTransaction.", e);
                    FileLogger.error("DataManager", "Error in updateUserHistoryDBTransaction.", e);
                } finally {
                    dbHelper.getDatabase().endTransaction();
                }
            }
        }).start();
    }

    public MemorialDayHistoryItem getSystemAnniversary() {
        FileLogger.debug("DataManager", "getSystemAnniversary. latestMemorialDay = "
                        + latestMemorialDay.toString());
        return latestMemorialDay;
    }
    
    public List<MemorialDayHistoryItem> getLatestUsedAnniversaries() {
        FileLogger.debug("DataManager", "getLatesUsedAnniversary.");
        return memorialDayHistory;
    }

    public void refreshLocationHistory() {
        // 如果正在定位(isLocating为true)，则将该变量置为false并返回
        if (isLocating.get()) {
            isLocating.set(false);
        } else {
            /* 判断能否引用最近已拍摄历史中的地址，判断条件为：
             * 1. 没有上次刷新时间，或距上次刷新不超过2小时；
             * 2. 最近拍摄地址与现有地址距离不超过1500米。
             * 否则重新定位。*/

            long lastRefreshTime = DataManager.getInstance().getLastRefreshTime();
            if (lastRefreshTime == -1 || System.currentTimeMillis() - lastRefreshTime <= 1000
                    * 60 * 60 * 2L) {
                for (int i = 0, s = locHistory.size(); i < s; i++) {
                    LocNameAndType nt = locHistory.get(i);
                    if (nt != null) {
                        
                        double longtitude = SosoMapLocation.getInstance().getLongitude();
                        double latitude = SosoMapLocation.getInstance().getLatitude();
                        
                        Log.d("DataManager", "longtitude, latitude : " + longtitude + " , " + latitude);
                        if (Util
                                .calculateDistance(longtitude,
                                        latitude,
                                        nt.longitude,
                                        nt.latitude) <= 1500.0F) {
                            currentLocation = nt;
                            requestRefresh();
                            return;
                        }
                    }
                }
            }
            refreshLocation(null);
        }
    }
    

    public void setWeatherNeeded(boolean needed) {
        this.weatherNeeded = needed;
    }
}
