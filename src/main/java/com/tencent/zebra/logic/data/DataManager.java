package com.tencent.zebra.logic.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import com.tencent.zebra.logic.version.callback.ItemCallback;
import com.tencent.zebra.logic.version.callback.LocationCallback;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.CalendarManager;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.WatermarkWords;
import com.tencent.zebra.util.data.database.AdItem;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.OnlineRes;
import com.tencent.zebra.util.data.database.FaceInfoItem;
import com.tencent.zebra.util.data.database.OpData;
import com.tencent.zebra.util.data.database.RecommItem;
import com.tencent.zebra.util.data.database.SceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.data.database.WmResItem;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFaceInfo;
import com.tencent.zebra.util.qqface.QQFaceNode;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebra.util.report.mmreport.MMDataModel;
import com.tencent.zebra.util.report.mmreport.MMReportManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton that holds the current location, weather, watermark tables and
 * preferences, and forwards location and weather results to the registered handlers.
 */
public class DataManager {
    private static final String LOG_TAG = "DataManager";
    public static final String PREFS_NAME = "data_mgr_prefs";
    private static final String LAST_CHOSEN_LOCATION_COUNTRY_KEY = "last_chosen_location_country_name";
    public int countA;
    public int countB;
    public int countC;
    private Handler galleryHandler;
    private Handler handler;
    private Handler handler2;
    private Handler handler3;
    private Context context;
    private LocationInfoItem location;
    private WeatherInfoItem weatherInfo;
    private SosoMapLocation mapLocation;
    private DBHelper dbHelper;
    private SharedPreferences prefs;
    
    private double altitude;
    private LocNameAndType currentLocation;
    
    public String[] extraNames;
    private QQFaceNode[] faceNodes;
    private QQFaceInfo faceInfo;
    
    private MMDataModel locationModel;
    private MMDataModel reportModel;
    
    private volatile String currentLocale;
    private volatile boolean isBusy;
    private boolean isRefreshing;
    private boolean locationFetched;
    
    public static final String SPLASH_RES = "splash_res";
    public static final String TENCENT = "tencent";
    public static final String STORY_CAM_DIR = "StoryCam";
    public static final String WATERMARK_CACHE_DIR = "watermarkcache";
    public static final String EMPTY_IMAGE_NAME = "empty_image.png";
    @Deprecated
    private static final String AD_VERSION_KEY = "ad_ver";
    @Deprecated
    private static final String OP_DATA_VERSION_KEY = "op_data_ver";
    
    public static final String IMAGE_CACHE_DIR = "image_cache";
    private static final String LAST_LOCATION_LONGITUDE_KEY = "last_location_longitude";
    private static final String LAST_LOCATION_LATITUDE_KEY = "last_location_latitude";
    private static final String LAST_CHOSEN_LOCATION_TYPE_KEY = "last_chosen_location_type";
    private static final String LAST_CHOSEN_LOCATION_LONGITUDE_KEY = "last_chosen_location_longitude";
    private static final String LAST_CHOSEN_LOCATION_LATITUDE_KEY = "last_chosen_location_latitude";
    private static final String RUNNING_FLAG_KEY = "pref_running_flag";
    private static final String PREVIEW_JUMP_TIME_KEY = "jump_to_preview_photo_view_time";
    private static final String LAST_SHUT_PRESS_HOUR_KEY = "last_shut_button_press_time_hour";
    private static final String LAST_SHUT_PRESS_MIN_KEY = "last_shut_button_press_time_min";
    private static final String LAST_UPDATE_WATERMARK_TIME_KEY = "last_update_watermark_data_time";
    
  
    public static final String COPY_ASSET_SUCCESS_KEY = "prefs_tag_copy_asset_success";
    
    private String cachedLocationName;
    private String cachedPersonalInfo;
    private MemorialDayHistoryItem cachedMemorialDay;
    private FaceInfoItem cachedFaceInfo;
    @Deprecated
    public static final String CUR_VER_ID_KEY = "cur_ver_id";
    @Deprecated
    public static final String CUR_WM_VER_KEY = "cur_wm_ver";
    @Deprecated
    public static final String CUR_WM_RES_VER_KEY = "cur_wm_res_ver";
    @Deprecated
    public static final String FLASH_VER_KEY = "flash_ver";
    @Deprecated
    public static final String RECOM_VER_KEY = "recom_ver";
    @Deprecated
    public static final String SCENE_VER_KEY = "scene_ver";
    @Deprecated
    public static final String SHARE_VER_KEY = "share_ver";
    @Deprecated
    public static final String PUSH_VER_KEY = "push_ver";
    public static final int MODE_TYPE_1 = 1;
    public static final int MODE_TYPE_2 = 2;
    public static final int MODE_TYPE_3 = 3;
    public static final int MODE_TYPE_4 = 4;
    public static final int MODE_TYPE_5 = 5;
    public static final int MODE_TYPE_0 = 0;
    /**
     * Shares the value 1 with MODE_TYPE_1, so either name selects the baby anniversary branch in
     * getLastChosenAnniversary.
     */
    public static final int MODE_TYPE_ONE_ALT = 1;
    /**
     * Handler messages are sent as offsets from this base: +5 location loaded, +13 location
     * failed, +6 weather loaded, +12 weather failed (10005, 10013, 10006 and 10012).
     */
    public static final int BASE_MESSAGE_ID = 10000;
    public static final String LAST_CHOSEN_LOCATION_NAME_KEY = "last_chosen_location_name";
    public static final String LAST_CHOSEN_LOCATION_PROVINCE_KEY = "last_chosen_location_province";
    public static final String LAST_ANNI_NAME_KEY = "last_chosen_anni_name";
    public static final String LAST_ANNI_DATE_KEY = "last_chosen_anni_date";
    public static final String LAST_ANNI_TIME_KEY = "last_chosen_anni_time";
    public static final String LAST_CHOSEN_BABY_ANNI_NAME_KEY = "last_chosen_baby_anni_name";
    public static final String LAST_CHOSEN_BABY_ANNI_DATE_KEY = "last_chosen_baby_anni_date";
    public static final String LAST_CHOSEN_BABY_ANNI_TIME_KEY = "last_chosen_baby_anni_time";
    public static final String BABY_BIRTHDAY_NAME = "宝贝生日";
    public static final String BABY_BIRTHDAY_DATE = "2013-5-1";
    public static final String MODE_KEY = "mode";
    /**
     * Altitude sentinels. Both sit far below any real elevation, so they cannot be mistaken for a
     * measured value.
     */
    public static final double ALTITUDE_DEFAULT = -10000.0;
    public static final double ALTITUDE_INVALID = -20000.0;
    public static final String CHECK_ANNIVERSARY_KEY = "check_anniversary";
    
    public static final String SPLASH_START_TIME_KEY = "splash_start_time";
    public static final String SPLASH_END_TIME_KEY = "splash_end_time";
    public static final String SPLASH_LOCATION_KEY = "splash_location";
    /**
     * Resolved once at class load. It does not follow later storage changes.
     */
    public static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Builds the path as <external storage>/tencent/StoryCam.
     */
    public static final String STORY_CAM_DIR2 = EXTERNAL_STORAGE_DIR + File.separator + TENCENT
            + File.separator + STORY_CAM_DIR;
    

    /** Comparator for ascending order by index. */
    Comparator<WatermarkTypeItem> ascByIndexComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((WatermarkTypeItem) o1, (WatermarkTypeItem) o2);
        }

        public int compareItems(WatermarkTypeItem m1, WatermarkTypeItem m2) {
            // Returns the plain int difference, so index values must stay close enough that their
            // difference fits in an int.
            return m1.getIndex() != m2.getIndex() ? m1.getIndex() - m2.getIndex() : 0;
        }

    };

    
    
    /**
     * Receives location lookups. Success picks currentLocation from the nearby history or the
     * fresh candidate list. Failure keeps a nearby history entry or clears the choice.
     */
    LocationCallback locationCallback = new LocationCallback() {
        
        @Override
        public void onLocationLoaded(LocationInfoItem locationInfo) {
            FileLogger.debug(LOG_TAG, "[onGetLocationInfo] + Begin");
            if (locationInfo == null) {
                FileLogger.debug(LOG_TAG, "in mLocationReqCallback locInfoItemParam == null");
                return;
            }
            FileLogger.debug(LOG_TAG, "[onGetLocationInfo] LocationInfoItem = "
                    + locationInfo.toString());

            if (locationModel != null) {
                MMReportManager.getInstance().endCollecting(locationModel, 0);
            }

            // Reporting errors are swallowed so they cannot stop the location update that follows.
            try {
                ReportInfo reportItem = ReportInfo.create(10, 34);
                reportItem.setRet(0);
                DataReport.getInstance().report(reportItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs only before the first fix is stored. If nothing was chosen before, the first
            // candidate becomes the persisted last choice.
            if (DataManager.this.location == null) {
                FileLogger.debug(LOG_TAG, "in mLocationReqCallback locInfoItem == null");
                // get last chosen location
                
                LocNameAndType lastChosenLocInfo = loadLastChosenLocation();

                // A stored entry counts as absent only when both name and type are missing. An
                // empty candidate list leaves nothing saved.
                if (lastChosenLocInfo.name == null && lastChosenLocInfo.type == null) {
                    // no previous location, use first one in the list
                    if (locationInfo.getLocList().size() == 0) {
                        // invalid result
                        // do nothing here
                    } else {
                        // use the first one in the list
                        LocNameAndType firstLocInfo = locationInfo.getLocList().get(0);
                        DataManager.this.setLastChosenLocInfo(firstLocInfo);
                        

                    }
                }
            }
            
            // These three province names are saved as the country in place of the candidate's
            // countryName.
            if(locationInfo.getLocList().size()!=0){
				LocNameAndType firstLocInfo = locationInfo.getLocList()
						.get(0);
				if (firstLocInfo.provinceName != null
						&& firstLocInfo.provinceName.equals("Hong Kong")) {
					DataReport.getInstance().saveCountry("Hong Kong");
				} else if (firstLocInfo.provinceName != null
						&& firstLocInfo.provinceName.equals("Taiwan")) {
					DataReport.getInstance().saveCountry("Taiwan");
				} else if (firstLocInfo.provinceName != null
						&& firstLocInfo.provinceName.equals("Macao")) {
					DataReport.getInstance().saveCountry("Macao");
				} else {
					DataReport.getInstance().saveCountry(
							firstLocInfo.countryName);
				}

			}

            
           
            int maxSize = DataManager.this.locHistory.size();
            boolean withinRange = false;

            // History matching is skipped while a locate is in progress. withinRange then stays
            // false, so the first candidate is taken below.
            if (!DataManager.this.isLocating.get()) {
                for (int i = 0; i < maxSize; i++) {
                    LocNameAndType currentLocInfo = DataManager.this.locHistory.get(i);
                    if (null == currentLocInfo)
                        continue;

                    // The reference point is the previous fix, or the last saved coordinates when
                    // no fix exists yet. loc[0] is longitude and loc[1] is latitude.
                    double longitude = 0;
                    double latitude = 0;
                    if (null != DataManager.this.location) {
                        longitude = DataManager.this.location.getLongitude();
                        latitude = DataManager.this.location.getLatitude();
                    } else {
                        double loc[] = loadLastLocation();
                        longitude = loc[0];
                        latitude = loc[1];
                    }

                    float distance = Util.calculateDistance(longitude, latitude,
                            currentLocInfo.longitude,
                            currentLocInfo.latitude);

                    // A history entry counts as nearby at 1500 m or less, so 1500.0 m matches and
                    // 1500.1 m does not.
                    if (distance <= NEARBY_DISTANCE_METERS) {
                        withinRange = true;
                        break;
                    }
                }

                if (!withinRange && locationInfo.getLocList().size() > 0) {
                    // not history, set to the first one...
                    DataManager.this.currentLocation = locationInfo.getLocList().get(0);
                }
            }

            // Any path without a nearby history match falls back to the first candidate. An empty
            // or null list leaves currentLocation as it was.
            if (!withinRange) {
                Log.d(LOG_TAG, "[onGetLocationInfo] not in range");
                if (null != locationInfo.getLocList() && locationInfo.getLocList().size() > 0) {
                    DataManager.this.currentLocation = locationInfo.getLocList().get(0);
                }
            }
            Log.d(LOG_TAG, "[onGetLocationInfo] lastLocInfo : " + DataManager.this.currentLocation);

            // The new fix must be stored before the drift check below, which measures against it
            // rather than the previous fix.
            locationInfo.setStartTime(System.currentTimeMillis());
            DataManager.this.location = locationInfo;

            // if chosen location is far from device's location, use first
            if (null != DataManager.this.currentLocation) {
                float dis = Util.calculateDistance(
                        DataManager.this.currentLocation.longitude,
                        DataManager.this.currentLocation.latitude,
                        DataManager.this.location.getLongitude(),
                        DataManager.this.location.getLatitude());

                // Uses >= while the history check uses <=, so a choice exactly 1500 m away is
                // replaced here. The list is read from the newly stored fix.
                if (dis >= NEARBY_DISTANCE_METERS) {
                    if (null != DataManager.this.location.getLocList() && DataManager.this.location.getLocList().size() > 0) {
                        DataManager.this.currentLocation = DataManager.this.location.getLocList().get(0);
                    }
                }
            }

            // With a fixed location and still no choice, the first candidate is used so that
            // currentLocation is set whenever candidates exist.
            if (SosoMapLocation.getInstance().isFixedLoaction()
                    && null == DataManager.this.currentLocation) {
                // fixed location
                if (null != DataManager.this.location.getLocList() && DataManager.this.location.getLocList().size() > 0) {
                    DataManager.this.currentLocation = DataManager.this.location.getLocList().get(0);
                }

            }

            // Both handlers get 10005. A null handler is skipped, not queued.
            if (DataManager.this.handler != null) {
                DataManager.this.handler.sendEmptyMessage(BASE_MESSAGE_ID + 5);
            }
            if (DataManager.this.handler3 != null) {
                DataManager.this.handler3.sendEmptyMessage(BASE_MESSAGE_ID + 5);
            }

            WatermarkDataObserver.getInstance().requestLocationRefresh();
        }

        // Failure path. It reports errCode and chooses currentLocation from history alone, because
        // no new candidates arrived.
        @Override
        public void onResult(int requestType, int errCode) {
            FileLogger.debug(LOG_TAG, "[onGetLocationInfoFail] " + "errorCode:" + requestType + " ozErrCode:" + errCode);
            try {
                ReportInfo reportItem = ReportInfo.create(10, 34);
                reportItem.setRet(errCode);
                DataReport.getInstance().report(reportItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean withinRange = false;

            long lastRefreshTime = DataManager.getInstance().getLastRefreshTime();
            // History is consulted only if no refresh was ever recorded (-1) or the last refresh
            // is at most two hours old. For example, a refresh 3 hours ago skips history and
            // clears the choice.
            if (!(lastRefreshTime != -1 && System.currentTimeMillis()
                    - lastRefreshTime > TWO_HOURS_MILLIS)) {
                int locCount = DataManager.this.locHistory.size();

                for (int i = 0; i < locCount; i++) {
                    LocNameAndType locItem = DataManager.this.locHistory.get(i);
                    if (null == locItem) {
                        continue;
                    }
                    double longitude = 0;
                    double latitude = 0;
                    if (null != DataManager.this.location) {
                        longitude = DataManager.this.location.getLongitude();
                        latitude = DataManager.this.location.getLatitude();
                    } else {
                        double loc[] = loadLastLocation();
                        longitude = loc[0];
                        latitude = loc[1];
                    }
                    float distance = Util.calculateDistance(longitude,
                            latitude,
                            locItem.longitude, locItem.latitude);

                    if (distance <= NEARBY_DISTANCE_METERS) {
                        withinRange = true;
                        // Unlike the success path, the matched history entry itself becomes the
                        // current choice.
                        DataManager.this.currentLocation = locItem;
                        break;
                    }

                }
            }

            // No nearby history leaves no choice at all. Observers must handle a null
            // currentLocation after 10013.
            if (!withinRange) {
                DataManager.this.currentLocation = null;
            }

            // arg1 carries requestType so the receiver can tell which request failed.
            if (DataManager.this.handler != null) {
                DataManager.this.handler.obtainMessage(BASE_MESSAGE_ID + 13, requestType,
                        0).sendToTarget();
            }
            if (DataManager.this.handler3 != null) {
                DataManager.this.handler3.obtainMessage(BASE_MESSAGE_ID + 13,
                        requestType, 0).sendToTarget();
            }

        }

    };

    

    /**
     * Receives weather lookups. Success stamps the item, stores it, notifies and persists it.
     * Failure only reports and notifies.
     */
    ItemCallback weatherCallback = new ItemCallback() {
        

        @Override
        public void onItemLoaded(WeatherInfoItem weatherInfoItemIn) {
            FileLogger.debug(LOG_TAG, "[onGetWeatherInfo] + Begin");

            if (weatherInfoItemIn == null) {
                FileLogger.debug(LOG_TAG, "[onGetWeatherInfo] weatherInfoItem is null");
                return;
            }

            FileLogger.debug(LOG_TAG, "[onGetWeatherInfo] weatherInfoItem = "
                    + weatherInfoItemIn.toString());

            if (reportModel != null) {
                MMReportManager.getInstance().endCollecting(reportModel, 0);
            }

            try {
                ReportInfo reportItem = ReportInfo.create(10, 33);
                reportItem.setRet(0);
                DataReport.getInstance().report(reportItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

            FileLogger.debug(LOG_TAG, "weatherInfoItemIn = " + weatherInfoItemIn.toString());

            // The timestamp is set before the item is stored and persisted, so both copies carry
            // the receive time.
            weatherInfoItemIn.setTimestamp(System.currentTimeMillis());
            if (null == weatherInfoItemIn) {
                DataManager.this.locationFetched = false;

            } else if (!weatherInfoItemIn.getWeatherPhenomena()
                    .equals(weatherInfoItemIn.getWeatherPhenomena())) {

                DataManager.this.locationFetched = true;
            } else {
                DataManager.this.locationFetched = false;
            }

            DataManager.this.weatherInfo = weatherInfoItemIn;

            // Only the primary handler is told about weather. handler3 receives location messages
            // only.
            if (DataManager.this.handler != null) {
                DataManager.this.handler.
                obtainMessage(BASE_MESSAGE_ID + 6).sendToTarget();
            }

            WatermarkDataObserver.getInstance().requestWeather();
            
            // The item is persisted after listeners are notified, so readers of weatherInfo may
            // see it before the database does.
            DataManager.this.dbHelper.updateWeatherInfo(weatherInfoItemIn);
        }

        @Override
        public void onResult(int requestType, int errCode) {
            FileLogger.debug(LOG_TAG, "[onGetWeatherInfoFail] "
                    + "errorCode = " + requestType
                    + ",ozErrCode = " + errCode);
            try {
                ReportInfo reportItem = ReportInfo.create(10, 33);
                reportItem.setRet(errCode);
                DataReport.getInstance().report(reportItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // arg1 carries requestType. The stored weatherInfo is left unchanged on failure.
            if (DataManager.this.handler != null) {
                DataManager.this.handler.obtainMessage(BASE_MESSAGE_ID + 12,
                        requestType, 0).sendToTarget();
            }
        }

           
        
    };


    /** Comparator for descending order by level. */
    Comparator<WatermarkTypeItem> descByValueComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((WatermarkTypeItem) o1, (WatermarkTypeItem) o2);
        }

        public int compareItems(WatermarkTypeItem m1, WatermarkTypeItem m2) {
            // m2 minus m1 gives descending order, so level 3 sorts before level 1.
            return m1.getLevel() != m2.getLevel() ? m2.getLevel() - m1.getLevel() : 0;
        }
    };
    
    /** Comparator for ascending order by order value. */
    Comparator<WatermarkItem> ascByMinuteComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((WatermarkItem) o1, (WatermarkItem) o2);
        }

        public int compareItems(WatermarkItem l1, WatermarkItem l2) {
            // Ascending by order value. For example, order 2 sorts before order 7.
            return l1.getOrder() != l2.getOrder() ? l1.getOrder() - l2.getOrder() : 0;
        }
    };

    /** Comparator for descending order by time. */
    Comparator<WatermarkItem> descByTimeComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((WatermarkItem) o1, (WatermarkItem) o2);
        }

        public int compareItems(WatermarkItem l1, WatermarkItem l2) {
            // l2 minus l1 puts the larger time first. The difference must fit in an int.
            return l1.getTime() != l2.getTime() ? l2.getTime() - l1.getTime() : 0;
        }
    };
    public static final String KEY_NAME_KEY = "keyname";
    private WatermarkWords watermarkWords;
    
    private static DataManager INSTANCE;
    private static final Object DATA_LOCK = new Object();
    private static final Object SYNC_LOCK = new Object();
    private HashMap<String, WatermarkTypeItem> indexMapA = new HashMap<>();
    private HashMap<String, WatermarkItem> locationMapA = new HashMap<>();
    private HashMap<String, WatermarkItem> itemsByNameA = new HashMap<>();
    private HashMap<String, WatermarkTypeItem> indexMapB = new HashMap<>();
    private HashMap<String, WatermarkTypeItem> indexMapC = new HashMap<>();
    private HashMap<String, WatermarkItem> itemsByNameB = new HashMap<>();
    private HashMap<String, WatermarkTypeItem> hideTypeMap = new HashMap<>();
    private HashMap<String, WatermarkItem> hideItemMap = new HashMap<>();
    private HashMap<String, int[]> prefixIntsMap = new HashMap<>();
    private HashMap<String, int[]> intArrayCache = new HashMap<>();
    private HashMap<String, HashMap<String, WatermarkItem>> itemsByTypeMap = new HashMap<>();
    private ArrayList<WatermarkItem> itemsToAdd = new ArrayList<>();
    private ArrayList<WatermarkItem> itemsToUpdate = new ArrayList<>();
    private ArrayList<WatermarkItem> downloadedWmItems = new ArrayList<>();
    private ArrayList<WatermarkTypeItem> indexListA = new ArrayList<>();
    private ArrayList<WatermarkTypeItem> indexListB = new ArrayList<>();
    private volatile Boolean isUpdating = false;
    private ConditionVariable conditionVariable = new ConditionVariable();
    private ConditionVariable conditionVariableB = new ConditionVariable();
    private HashMap<String, ArrayList<String>> resourePathMap = new HashMap<>();
    private HashSet<String> processedTids = new HashSet<>();
    public static final String WATERMARK_ID_KEY = "wmId";

    private ConcurrentHashMap<String, WatermarkTypeItem> concurrentIndexMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, WatermarkItem> concurrentLocationMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> concurrentStringMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, HashMap<String, WatermarkItem>> concurrentNestedMap = new ConcurrentHashMap<>();
    private ArrayList<SceneItem> bannerList = new ArrayList<>();
    private Boolean flagC = false;
    private HashMap<String, String> customValueMap = new HashMap<>();
    private ArrayList<RecommItem> recommItems = new ArrayList<>();
    private ArrayList<OpData> opDataItems = new ArrayList<>();
    private ArrayList<AdItem> adDataList = new ArrayList<>();
    private SparseArray<WmResItem> resourceArray = new SparseArray<>();
    private Map<String, OnlineRes> onlineResMap = new HashMap<>();
    /**
     * The 5 is only an initial capacity. Nothing here limits how many entries the list can hold.
     */
    private List<LocNameAndType> locHistory = new ArrayList<>(5);
    private List<MemorialDayHistoryItem> memorialDayHistory = new ArrayList<>(20);

    /**
     * -1 means no refresh has been recorded yet. The location failure path treats this as fresh
     * enough to use history.
     */
    private long lastRefreshTime = -1L;
    /**
     * Set while a locate is running. It makes the success callback skip history matching.
     */
    private AtomicBoolean isLocating = new AtomicBoolean(false);
    private Map<String, Integer> integerMapA = new ConcurrentHashMap<>();
    private Map<String, Integer> integerMapB = new ConcurrentHashMap<>();

    private boolean fetching = false;
    public static final String ACCOUNT_QQ_KEY = "account_qq";
    public static final String ACCOUNT_WECHAT_KEY = "account_wechat";
    public static final String ACCOUNT_PHONE_KEY = "account_phone";
    public static final String[] ACCOUNT_KEYS = {ACCOUNT_QQ_KEY,ACCOUNT_WECHAT_KEY,ACCOUNT_PHONE_KEY};
    public static final String PAGE_INDEX_KEY = "page_index";
    public static final String ACCOUNT_INDEX_KEY = "account_index";
    public static final String AVATAR_KEY = "avatar";
    public static final String PAGE_KEYS[] = {"page_qzone", "page_tWeibo", "page_sWeibo", "page_taobao", "page_other"};
    public static final String NICK_NAME_KEY = "nickName";
    public static final String KEY_SIGNATURE = "signature";
    public static final String KEY_SCHOOL = "school";
    public static final String COMPANY_KEY = "company";
    public static final String SCENE_ID_KEY = "sceneId";
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int CODE_NEG_5 = -5;
    public static final int CODE_NEG_4 = -4;
    public static final int CODE_NEG_3 = -3;
    public static final int CODE_NEG_2 = -2;
    public static final int CODE_NEG_1 = -1;
    public static final int CODE_ZERO = 0;
    public static final int CODE_FOUR = 4;
    public static final String APP_ID = "2013022";
    public static final String DEFAULT_BRAND_NAME = "红米";
    private QQFaceNode[] faceNodesBackup = null;
    private static final String PERSONAL_JSON_INFO_KEY = "personal_json_info";
    private static final String LAST_SHUT_PRESS_ALTITUDE_KEY = "last_shut_button_press_altitude";
    public static final String DEBUG_MODE_KEY = "debug_mod";
    private static final String WATERMARK_WORDS_KEY = "watermark_words";
    private String keyPrefix = null;
    private static final long TWO_HOURS_MILLIS = 7200000L; // 2 * 60 * 60 * 1000
    /**
     * Distance in meters. It is used both to match history entries and to detect drift of the
     * chosen location.
     */
    private static final float NEARBY_DISTANCE_METERS = 1500.0f;
    private static final int MAX_RECENT_LOCATIONS = 5;
    private static final int MAX_ITEMS = 100;
    private static final int LIST_CAPACITY = 20;
    public boolean isInGalleryActivity = false;
    private static final int DEFAULT_LEVEL = 1;
    public float previewScale = 528.0f;
    public int[] sizeArray = null;
    public boolean flagB = false;
    public String selectedText = null;
    public String extraText;
    private DataManager() {
    }

    /**
     * Lazily creates the shared instance. init must be called on it before anything that needs the
     * context, handler or preferences.
     */
    public static DataManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DataManager.class) {
                if (INSTANCE == null) {
                    synchronized (DataManager.class) {
                        INSTANCE = new DataManager();
                    }

                }

            }
        }
        return INSTANCE;
    }

    private static final String LAST_STORED_HOMETOWN_KEY = "last_stored_hometown";
    private static final String LAST_STORED_HOMETOWN_LATITUDE_KEY = "last_stored_hometown_latitude";
    private static final String LAST_STORED_HOMETOWN_LONGITUDE_KEY = "last_stored_hometown_longitude";

    private static final String LAST_STORED_LOVERCITY_KEY = "last_stored_lovercity";
    private static final String LAST_STORED_LOVERCITY_LATITUDE_KEY = "last_stored_lovercity_latitude";
    private static final String LAST_STORED_LOVERCITY_LONGITUDE_KEY = "last_stored_lovercity_longitude";
    private static String APP_VERSION_NAME;
    private static int APP_VERSION_CODE;
    private static String DEVICE_IMEI;

    /**
     * Stores the context and primary handler, loads preferences and caches the version and IMEI in
     * static fields. Calling it again overwrites all of these.
     */
    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        initPrefs();

        APP_VERSION_CODE = QPUtil.getAppVersionCode(context);
        APP_VERSION_NAME = QPUtil.getAppVersionName(context);
        DEVICE_IMEI = QPUtil.getImei(context);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Builds an item for the memorial day nearest to today in the China locale. If none is found,
     * name and date are empty strings rather than the item being null.
     */
    public static MemorialDayHistoryItem generateRecentAnniversary() {
        FileLogger.debug(LOG_TAG, "generateRecentAnniversary");
        Calendar now = Calendar.getInstance(Locale.CHINA);
        now.setTime(new Date());
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so May reads as 4 and is passed on as 5.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DATE);
        FileLogger.debug(LOG_TAG, "year:month:day : " + year + ":" + month + ":" + day);
        String neareatDayRet[] = CalendarManager.getNearestMemorialDay(year, month, day);
        MemorialDayHistoryItem memorialDayHistoryItem = new MemorialDayHistoryItem();
        if (null == neareatDayRet) {
            memorialDayHistoryItem.name = "";
            memorialDayHistoryItem.date = "";

        } else {
            memorialDayHistoryItem.name = neareatDayRet[0];
            memorialDayHistoryItem.date = neareatDayRet[1];
        }

        return memorialDayHistoryItem;
    }

    /**
     * Returns the anniversary last chosen for the mode. Mode 0 reads the general keys and mode 1
     * the baby keys. Any other mode reads nothing and returns latestMemorialDay unchanged.
     */
    public static MemorialDayHistoryItem getLastChosenAnniversary(SharedPreferences prefs,
            MemorialDayHistoryItem latestMemorialDay, int mode) {
        MemorialDayHistoryItem ret = latestMemorialDay;
        String anniName = null;
        String anniDate = null;
        long anniTime = 0;
        switch (mode) {
            case MODE_TYPE_0:
                anniName = prefs.getString(LAST_ANNI_NAME_KEY, null);
                anniDate = prefs.getString(LAST_ANNI_DATE_KEY, null);
                anniTime = prefs.getLong(LAST_ANNI_TIME_KEY, 0);
                break;
            // The fall-through into default only breaks, so mode 1 reads exactly its own three
            // keys.
            case MODE_TYPE_1:

                anniName = prefs.getString(LAST_CHOSEN_BABY_ANNI_NAME_KEY, null);
                anniDate = prefs.getString(LAST_CHOSEN_BABY_ANNI_DATE_KEY, null);
                anniTime = prefs.getLong(LAST_CHOSEN_BABY_ANNI_TIME_KEY, 0);
            default:
                break;
        }

        // A stored time alone is not enough. Both name and date must be present before a saved
        // choice is used.
        if (null == anniName || null == anniDate) {
            // In baby mode, a missing saved choice falls back to the fixed birthday name and date,
            // with time left at its default. Other modes return latestMemorialDay, which may be
            // null.
            if (mode == MODE_TYPE_ONE_ALT) {
                ret = new MemorialDayHistoryItem();
                ret.name = BABY_BIRTHDAY_NAME;
                ret.date = BABY_BIRTHDAY_DATE;
            } else {

                FileLogger.debug(LOG_TAG, "getLastChosenAniversary latestMemorialDay = "
                        + (latestMemorialDay != null ? latestMemorialDay.toString() : null));
            }
        } else {
            ret = new MemorialDayHistoryItem();
            ret.name = anniName;
            ret.date = anniDate;
            // The time defaults to 0 when only the name and date were saved.
            ret.time = anniTime;

            FileLogger.debug(LOG_TAG, "getLastChosenAniversary latestMemorialDay = "
                    + ret.toString());
        }

        return ret;
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns. Mode 0 is private
     * to the app.
     */
    public static void setRunningFlag(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(RUNNING_FLAG_KEY, flag);
        edit.commit();
    }

    /**
     * Returns false when the flag was never written.
     */
    public static boolean isRunning(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(RUNNING_FLAG_KEY, false);
    }
}
