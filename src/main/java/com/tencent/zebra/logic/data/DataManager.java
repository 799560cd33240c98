/*
 * Keeps the app's watermark catalogue, location, weather and user settings in one lazily created
 * singleton. Watermark types and items live in SQLite tables and are mirrored into concurrent maps
 * keyed by tid and sid, which the UI getters filter and sort. init(Context, Handler) must run
 * first to supply the context, main handler and preferences. init() then loads preset data,
 * creates any absent tables, reads every table into memory, copies preset assets on a worker
 * thread and starts the location service. checkAndUpdate sends one combined request, diffs each
 * returned section against the maps, writes the difference in transactions and reloads the maps;
 * location and weather results arrive through two callback fields that post message codes to the
 * registered handlers.
 */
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
import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;
import WMDBClientInterface.stAD;
import WMDBClientInterface.stCategory;
import WMDBClientInterface.stFlashScreen;
import WMDBClientInterface.stOpDataItem;
import WMDBClientInterface.stVersions;
import WMDBClientInterface.stWMDBCombinReq;
import WMDBClientInterface.stWMDBCombinRsp;
import WMDBClientInterface.stWMResource;
import WMDBClientInterface.stWatermark;
import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import com.tencent.mojime.R;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.ImageElement;
import com.tencent.watermark.KeyConstants;
import com.tencent.watermark.TextElement;
import com.tencent.watermark.WaterMarkNode;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.filter.SelectionState;
import com.tencent.zebra.logic.model.Impression;
import com.tencent.zebra.logic.model.LoadCallback;
import com.tencent.zebra.util.detector.LocationTracker;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.FileUtil;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.JsonUtils;
import com.tencent.zebra.util.LocInfo;
import com.tencent.zebra.util.LunarCalendar;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.StringUtil;
import com.tencent.zebra.util.SunRiseSet;
import com.tencent.zebra.util.WatermarkInfo;
import com.tencent.zebra.util.WeatherInfo;
import com.tencent.zebra.util.Words;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.tencent.zebra.util.download.DownloadListener;
import com.tencent.zebra.util.download.HttpDownloadTask;
import com.tencent.zebra.util.download.HttpRequestTask;
import com.tencent.zebra.util.download.JceUtils;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.json.JsonMap;
import com.tencent.zebra.util.json.JsonUtil;
import com.tencent.zebra.util.lz4.Lz4Utils;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class DataManager {
    private static final String LOG_TAG = "DataManager";
    public static final String PREFS_NAME = "data_mgr_prefs";
    private static final String LAST_CHOSEN_LOCATION_COUNTRY_KEY = "last_chosen_location_country_name";
    public int countA;
    public int countB;
    public int countC;
    /**
     * Handler of the watermark shop, set by setGalleryHandler; sendMsgToWatermarkShop and
     * checkAllWmAndClear post to it and drop their message when it is null.
     */
    private Handler galleryHandler;
    /**
     * Main handler supplied by init(Context, Handler). Location, weather, refresh and catalogue
     * messages are posted here, and every send checks it for null, so nothing is posted before
     * init supplies it.
     */
    private Handler handler;
    private Handler handler2;
    /**
     * List handler set by setListHandler. Besides the main handler, it receives only the
     * location-success message (BASE_MESSAGE_ID + 5) and the location-failure message
     * (BASE_MESSAGE_ID + 13).
     */
    private Handler handler3;
    private Context context;
    /**
     * Latest location result with its nearby place list. It stays null until the first callback
     * result, unless getLocationInfo first creates a placeholder from the saved coordinates; in
     * that case onLocationLoaded skips its first-result branch.
     */
    private LocationInfoItem location;
    /**
     * Weather item read from the weather table at startup and replaced by each weather callback
     * result; getCurWeatherInfo compares its timestamp with the clock to decide on a refresh.
     */
    private WeatherInfoItem weatherInfo;
    private SosoMapLocation mapLocation;
    private DBHelper dbHelper;
    private SharedPreferences prefs;
    
    /**
     * Last altitude fetched by getCurrentAltitude2; getLastUpdatedAltitude2 returns it without
     * querying again, so it reads 0.0 until the first fetch.
     */
    private double altitude;
    /**
     * Place currently chosen for the watermark. The location callbacks, setLastChosenLocInfo and
     * refreshLocationHistory assign it; getCachedLocInfo and getLastChosenLocInfo fill it from
     * preferences when it is null.
     */
    private LocNameAndType currentLocation;
    
    /**
     * Two-slot array filled by getSunRiseSet: index 0 holds the sunrise time, index 1 the sunset
     * time. Each call overwrites the same array, so a reference a caller keeps changes on the next
     * call.
     */
    public String[] extraNames;
    /**
     * Face nodes set by setFaceNodes; backupFaceNodes copies them into faceNodesBackup and
     * restoreFaceNodes puts that backup back.
     */
    private QQFaceNode[] faceNodes;
    private QQFaceInfo faceInfo;
    
    /**
     * Report model created by refreshLocation just before a location request and ended with code 0
     * when onLocationLoaded receives a result.
     */
    private MMDataModel locationModel;
    /**
     * Report model created by refreshWeatherInfo just before a weather request and ended with code
     * 0 when onItemLoaded receives a result.
     */
    private MMDataModel reportModel;
    
    /**
     * Selected tag shared by getSelectedTag and setSelectedTag. While it is empty,
     * getRemoteOnlineWmItemsByTid also writes into it the sid of the first new item it meets, so
     * it may hold a watermark sid rather than a tag.
     */
    private volatile String currentLocale;
    /**
     * Set while checkAndUpdate has a request in flight; a second call during that time only posts
     * 10022 to the shop handler. The success listener clears it in its finally block and the
     * failure listener clears it as well.
     */
    private volatile boolean isBusy;
    private boolean isRefreshing;
    /**
     * Set true only when a weather result arrives whose weather phenomenon text differs from the
     * previous one. It is false for the first result and for an unchanged one, whatever the name
     * suggests.
     */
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
    
  
    /**
     * Preference flag recording whether the preset asset copy finished with every file copied;
     * init uses it to choose between checking the existing copy and copying again.
     */
    public static final String COPY_ASSET_SUCCESS_KEY = "prefs_tag_copy_asset_success";
    
    private String cachedLocationName;
    private String cachedPersonalInfo;
    private MemorialDayHistoryItem cachedMemorialDay;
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
     * Same value as MODE_TYPE_1; getLastChosenAnniversary compares against it to return the
     * baby-birthday default when no baby anniversary has been saved.
     */
    public static final int MODE_TYPE_ONE_ALT = 1;
    /**
     * Base for several message codes sent to handlers. For example BASE_MESSAGE_ID + 5 = 10005
     * marks a location result and BASE_MESSAGE_ID + 13 = 10013 a location failure.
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
     * Fallback returned by getShutButtonPressAltitude when no altitude has been stored for the
     * shutter press.
     */
    public static final double ALTITUDE_DEFAULT = -10000.0;
    public static final double ALTITUDE_INVALID = -20000.0;
    public static final String CHECK_ANNIVERSARY_KEY = "check_anniversary";
    
    public static final String SPLASH_START_TIME_KEY = "splash_start_time";
    public static final String SPLASH_END_TIME_KEY = "splash_end_time";
    public static final String SPLASH_LOCATION_KEY = "splash_location";
    /**
     * Evaluated once when the class loads, so the path is fixed for the life of the process.
     */
    public static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Folder under external storage where preset assets are copied and resource zips are unpacked.
     * isWmResLegal and checkSdCardDataLegal compare resource paths against this prefix.
     */
    public static final String STORY_CAM_DIR2 = EXTERNAL_STORAGE_DIR + File.separator + TENCENT
            + File.separator + STORY_CAM_DIR;

    
    
    /**
     * Location callback passed to the location singleton and to each LocInfo request.
     * onLocationLoaded decides which place becomes currentLocation and stores the new result;
     * onResult handles failures, including the no-network case that refreshLocation reports
     * directly.
     */
    LocationCallback locationCallback = new LocationCallback() {
        
        // Success path: it reports the result, seeds the saved choice on the first result and
        // records the country. It then chooses currentLocation from history or the first list
        // entry, stores the result and notifies. The history check must happen before location is
        // replaced, because it measures distance from the previous result.
        @Override
        public void onLocationLoaded(LocationInfoItem locationInfo) {
            FileLogger.debug(LOG_TAG, "[onGetLocationInfo] + Begin");
            if (locationInfo == null) {
                FileLogger.debug(LOG_TAG, "in mLocationReqCallback locInfoItemParam == null");
                return;
            }
            FileLogger.debug(LOG_TAG, "[onGetLocationInfo] LocationInfoItem = "
                    + locationInfo.toString());

            // Closes the report model opened by refreshLocation; the model stays null when no
            // request went through refreshLocation.
            if (locationModel != null) {
                MMReportManager.getInstance().endCollecting(locationModel, 0);
            }

            // Report errors are printed and ignored so they never stop the location update.
            try {
                ReportInfo reportItem = ReportInfo.create(10, 34);
                reportItem.setRet(0);
                DataReport.getInstance().report(reportItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs only for the first result, while location is still null. loadLastChosenLocation
            // also assigns currentLocation from preferences as a side effect.
            if (DataManager.this.location == null) {
                FileLogger.debug(LOG_TAG, "in mLocationReqCallback locInfoItem == null");
                // get last chosen location
                
                LocNameAndType lastChosenLocInfo = loadLastChosenLocation();

                // Name and type are both null only when the preference keys were never written.
                // saveLastChosenLocation stores empty strings instead of null, so after any save
                // this branch is skipped.
                if (lastChosenLocInfo.name == null && lastChosenLocInfo.type == null) {
                    // no previous location, use first one in the list
                    if (locationInfo.getLocList().size() == 0) {
                        // invalid result
                        // do nothing here
                    } else {
                        // use the first one in the list
                        LocNameAndType firstLocInfo = locationInfo.getLocList().get(0);
                        // Persists the first nearby place as the chosen one so later starts have a
                        // saved choice.
                        DataManager.this.setLastChosenLocInfo(firstLocInfo);
                        

                    }
                }
            }
            
            // The report country comes from the first place in the new list, with three specific
            // province names saved in place of the country name. An empty list leaves the saved
            // country unchanged.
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

            
           
            // Looks for a history place within NEARBY_DISTANCE_METERS of the previous position.
            // This runs only for a plain position request; during a keyword search isLocating is
            // true and withinRange stays false.
            int maxSize = DataManager.this.locHistory.size();
            boolean withinRange = false;

            if (!DataManager.this.isLocating.get()) {
                for (int i = 0; i < maxSize; i++) {
                    LocNameAndType currentLocInfo = DataManager.this.locHistory.get(i);
                    if (null == currentLocInfo)
                        continue;

                    // The distance is measured from the previous result held in location, because
                    // location is only replaced further down. With no previous result the saved
                    // coordinates are used, which are -1,-1 when nothing was saved.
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

                    // A match keeps currentLocation as it is rather than switching to that history
                    // entry. Example: a history place 800 m away sets withinRange and keeps the
                    // existing choice; at 1,600 m no entry matches.
                    if (distance <= NEARBY_DISTANCE_METERS) {
                        withinRange = true;
                        break;
                    }
                }

                // No nearby history place: the first entry of the new list becomes the current
                // place.
                if (!withinRange && locationInfo.getLocList().size() > 0) {
                    // not history, set to the first one...
                    DataManager.this.currentLocation = locationInfo.getLocList().get(0);
                }
            }

            // Also covers keyword searches, where the history loop did not run, so a search result
            // always selects its first entry when the list is non-empty.
            if (!withinRange) {
                Log.d(LOG_TAG, "[onGetLocationInfo] not in range");
                if (null != locationInfo.getLocList() && locationInfo.getLocList().size() > 0) {
                    DataManager.this.currentLocation = locationInfo.getLocList().get(0);
                }
            }
            Log.d(LOG_TAG, "[onGetLocationInfo] lastLocInfo : " + DataManager.this.currentLocation);

            // Stamped with the current time and only now stored as the latest location, after the
            // history check above has used the previous one.
            locationInfo.setStartTime(System.currentTimeMillis());
            DataManager.this.location = locationInfo;

            // if chosen location is far from device's location, use first
            if (null != DataManager.this.currentLocation) {
                // If the chosen place is 1,500 m or more from the new position, it is replaced by
                // the first nearby entry. Example: a choice 2 km away is replaced; one 1 km away
                // is kept.
                float dis = Util.calculateDistance(
                        DataManager.this.currentLocation.longitude,
                        DataManager.this.currentLocation.latitude,
                        DataManager.this.location.getLongitude(),
                        DataManager.this.location.getLatitude());

                if (dis >= NEARBY_DISTANCE_METERS) {
                    if (null != DataManager.this.location.getLocList() && DataManager.this.location.getLocList().size() > 0) {
                        DataManager.this.currentLocation = DataManager.this.location.getLocList().get(0);
                    }
                }
            }

            // With a fixed location configured in the singleton and no chosen place yet, the first
            // list entry is used so the watermark has a place.
            if (SosoMapLocation.getInstance().isFixedLoaction()
                    && null == DataManager.this.currentLocation) {
                // fixed location
                if (null != DataManager.this.location.getLocList() && DataManager.this.location.getLocList().size() > 0) {
                    DataManager.this.currentLocation = DataManager.this.location.getLocList().get(0);
                }

            }

            // Both the main handler and the list handler get BASE_MESSAGE_ID + 5. The observer is
            // then asked to refresh location-dependent watermark data.
            if (DataManager.this.handler != null) {
                DataManager.this.handler.sendEmptyMessage(BASE_MESSAGE_ID + 5);
            }
            if (DataManager.this.handler3 != null) {
                DataManager.this.handler3.sendEmptyMessage(BASE_MESSAGE_ID + 5);
            }

            WatermarkDataObserver.getInstance().requestLocationRefresh();
        }

        // Failure path, also called directly with (1, 1) when there is no network. It reports
        // errCode and tries to reuse a nearby history place, otherwise clearing currentLocation.
        // It then posts BASE_MESSAGE_ID + 13 with requestType as arg1.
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
            // History is searched only when no refresh time is recorded or the last refresh is at
            // most TWO_HOURS_MILLIS old. Example: a refresh three hours ago skips the search, and
            // currentLocation becomes null.
            if (!(lastRefreshTime != -1 && System.currentTimeMillis()
                    - lastRefreshTime > TWO_HOURS_MILLIS)) {
                int locCount = DataManager.this.locHistory.size();

                for (int i = 0; i < locCount; i++) {
                    LocNameAndType locItem = DataManager.this.locHistory.get(i);
                    if (null == locItem) {
                        continue;
                    }
                    // Same reference point as the success path: the stored location, or the saved
                    // coordinates when none has arrived yet.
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

                    // The first history entry within 1,500 m becomes the current place. History is
                    // newest first, so the most recently used nearby place wins.
                    if (distance <= NEARBY_DISTANCE_METERS) {
                        withinRange = true;
                        DataManager.this.currentLocation = locItem;
                        break;
                    }

                }
            }

            // No usable history place: the current place is cleared, so getCachedLocInfo reloads
            // the saved choice from preferences on its next call.
            if (!withinRange) {
                DataManager.this.currentLocation = null;
            }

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
     * Weather callback passed to the location singleton and to each WeatherInfo request.
     * onItemLoaded stores the new weather; onResult reports failures and posts BASE_MESSAGE_ID +
     * 12.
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

            // Closes the report model opened by refreshWeatherInfo.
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

            // The timestamp is set before the item is stored, so getCurWeatherInfo's two-hour age
            // check counts from this arrival.
            weatherInfoItemIn.setTimestamp(System.currentTimeMillis());
            // locationFetched is recomputed before weatherInfo is replaced, because the comparison
            // needs the previous item.
            if (null == DataManager.this.weatherInfo) {
                DataManager.this.locationFetched = false;

            } else if (!DataManager.this.weatherInfo.getWeatherPhenomena()
                    .equals(weatherInfoItemIn.getWeatherPhenomena())) {

                DataManager.this.locationFetched = true;
            } else {
                DataManager.this.locationFetched = false;
            }

            // After storing, the main handler gets BASE_MESSAGE_ID + 6 and the observer is asked
            // for weather-dependent data. Only then is the item written through
            // dbHelper.updateWeatherInfo.
            DataManager.this.weatherInfo = weatherInfoItemIn;

            if (DataManager.this.handler != null) {
                DataManager.this.handler.
                obtainMessage(BASE_MESSAGE_ID + 6).sendToTarget();
            }

            WatermarkDataObserver.getInstance().requestWeather();
            
            DataManager.this.dbHelper.updateWeatherInfo(weatherInfoItemIn);
        }

        // Reports the error code and posts BASE_MESSAGE_ID + 12, with requestType as arg1, to the
        // main handler only. The held weather item is left unchanged.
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

            if (DataManager.this.handler != null) {
                DataManager.this.handler.obtainMessage(BASE_MESSAGE_ID + 12,
                        requestType, 0).sendToTarget();
            }
        }

           
        
    };
    public static final String KEY_NAME_KEY = "keyname";
    private WatermarkWords watermarkWords;
    
    /**
     * Single instance created lazily by getInstance. destroy sets it back to null, so the next
     * getInstance returns a fresh manager that needs both init calls again.
     */
    private static DataManager INSTANCE;
    private static final Object DATA_LOCK = new Object();
    private static final Object SYNC_LOCK = new Object();
    /**
     * Preset watermark types from LocalPreData keyed by tid; init replaces this empty map with the
     * preset one, and initLocalPreData merges it into the database.
     */
    private HashMap<String, WatermarkTypeItem> indexMapA = new HashMap<>();
    /**
     * Preset watermark items from LocalPreData keyed by sid. Its keys double as asset folder
     * names: invokeCopyAssetAction copies the asset folder of each key.
     */
    private HashMap<String, WatermarkItem> locationMapA = new HashMap<>();
    /**
     * Hidden types from the last update response (any dataType other than 0 and 1 in
     * generateServerWmData); clearNameMaps empties it before each response is processed.
     */
    private HashMap<String, WatermarkTypeItem> hideTypeMap = new HashMap<>();
    /**
     * Hidden items from the last update response, stored with enable 0 and isLocalData 2.
     */
    private HashMap<String, WatermarkItem> hideItemMap = new HashMap<>();
    /**
     * Four ints per resource id, kept in memory only; saveWatermarkDist and setWatermarkDist both
     * just put into this map.
     */
    private HashMap<String, int[]> prefixIntsMap = new HashMap<>();
    /**
     * Two ints per scene key; getSceneDist creates {0, 0} on first access.
     */
    private HashMap<String, int[]> intArrayCache = new HashMap<>();
    private HashMap<String, HashMap<String, WatermarkItem>> itemsByTypeMap = new HashMap<>();
    /**
     * Scratch lists filled by compareWithExistWmItems and consumed by updateWmItemsByTransaction,
     * which clears all three afterwards. downloadedWmItems holds the items to delete, not
     * downloaded ones.
     */
    private ArrayList<WatermarkItem> itemsToAdd = new ArrayList<>();
    private ArrayList<WatermarkItem> itemsToUpdate = new ArrayList<>();
    private ArrayList<WatermarkItem> downloadedWmItems = new ArrayList<>();
    private ArrayList<WatermarkTypeItem> indexListA = new ArrayList<>();
    private ArrayList<WatermarkTypeItem> indexListB = new ArrayList<>();
    /**
     * Set true by checkAndUpdate when the online watermark section is returned; getRefreshFlag
     * exposes it.
     */
    private volatile Boolean isUpdating = false;
    private ConditionVariable conditionVariable = new ConditionVariable();
    private ConditionVariable conditionVariableB = new ConditionVariable();
    /**
     * Resource paths per resource id, each stored with a four-character tag: "img$" for images
     * (type 0) and "txt$" for text (type 1).
     */
    private HashMap<String, ArrayList<String>> resourePathMap = new HashMap<>();
    /**
     * Scratch set of "name_type" keys that addNearbyHistory uses to drop list entries repeating a
     * history place it just added.
     */
    private HashSet<String> processedTids = new HashSet<>();
    public static final String WATERMARK_ID_KEY = "wmId";

    /**
     * Watermark types by tid, as loaded from TABLE_MARK_TYPE. loadMarkTypesFromDb clears and
     * refills it, and every type query starts from it.
     */
    private ConcurrentHashMap<String, WatermarkTypeItem> concurrentIndexMap = new ConcurrentHashMap<>();
    /**
     * Every watermark item by sid, refilled together with the two maps below by
     * loadWatermarkItemsFromDb. compareWithExistWmItems uses its key set as the local side of the
     * diff.
     */
    private ConcurrentHashMap<String, WatermarkItem> concurrentLocationMap = new ConcurrentHashMap<>();
    /**
     * Cache from sid to tid; getTidBySid also adds entries it finds by scanning the nested map.
     */
    private ConcurrentHashMap<String, String> concurrentStringMap = new ConcurrentHashMap<>();
    /**
     * Items grouped by tid, then by sid. A tid gets an entry only when at least one item row
     * exists for it, so the per-tid getters return null for types without items.
     */
    private ConcurrentHashMap<String, HashMap<String, WatermarkItem>> concurrentNestedMap = new ConcurrentHashMap<>();
    /**
     * Scene (banner) items, with new scenes inserted at the front. addMemWaterMarkScenes inserts,
     * updateSceneText edits and deleteWatermarkData removes entries by sid.
     */
    private ArrayList<SceneItem> bannerList = new ArrayList<>();
    private Boolean flagC = false;
    /**
     * Custom values keyed by resource id and key joined with "$", for example "w1$title".
     */
    private HashMap<String, String> customValueMap = new HashMap<>();
    /**
     * Recommendation entries searched by getWatermarkRecomData and getSceneNames; an entry with
     * sid "*" serves as the fallback.
     */
    private ArrayList<RecommItem> recommItems = new ArrayList<>();
    /**
     * Operation data held in memory, limited to entries whose mask has bit 0 set; see
     * filterActiveOpData.
     */
    private ArrayList<OpData> opDataItems = new ArrayList<>();
    /**
     * Ad items mirrored from TABLE_AD_ITEM; getActiveAdItems filters them by the on/off flag.
     */
    private ArrayList<AdItem> adDataList = new ArrayList<>();
    /**
     * Watermark resource entries keyed by StringUtil.calStringInt of the watermark id;
     * processWmResData compares their versions with the server's.
     */
    private SparseArray<WmResItem> resourceArray = new SparseArray<>();
    /**
     * Online resources keyed by sid and key name joined with "_".
     */
    private Map<String, OnlineRes> onlineResMap = new HashMap<>();
    /**
     * Used places, newest first. The initial capacity of 5 is only a sizing hint;
     * addUserHistoryLocation caps the list at 100.
     */
    private List<LocNameAndType> locHistory = new ArrayList<>(5);
    /**
     * Used anniversaries, newest first, at most 20 entries in memory.
     */
    private List<MemorialDayHistoryItem> memorialDayHistory = new ArrayList<>(20);

    /**
     * Last location refresh time in milliseconds, -1 when none; getLastRefreshTime reloads it from
     * preferences on each call.
     */
    private long lastRefreshTime = -1L;
    /**
     * True while a keyword place search started by refreshLocation is pending. onLocationLoaded
     * skips its history check while it is set, and refreshLocationHistory clears it.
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
    /**
     * Copy taken by backupFaceNodes; while it is non-null, further backups are not taken.
     */
    private QQFaceNode[] faceNodesBackup = null;
    private static final String PERSONAL_JSON_INFO_KEY = "personal_json_info";
    private static final String LAST_SHUT_PRESS_ALTITUDE_KEY = "last_shut_button_press_altitude";
    public static final String DEBUG_MODE_KEY = "debug_mod";
    private static final String WATERMARK_WORDS_KEY = "watermark_words";
    /**
     * Prefix remembered by buildKeyPrefix. getKeyIndex reads its length, so buildKeyPrefix must be
     * called first.
     */
    private String keyPrefix = null;
    private static final long TWO_HOURS_MILLIS = 7200000L; // 2 * 60 * 60 * 1000
    /**
     * Radius in metres within which a history place counts as being at the current position in
     * both location callbacks. The same 1500 is written out literally in addNearbyHistory and
     * refreshLocationHistory.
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
    /**
     * Private so instances come only from getInstance.
     */
    private DataManager() {
    }

    /**
     * Returns the shared instance, creating it on first use; after destroy the next call builds a
     * new, uninitialised one.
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
    /**
     * Statics filled by init(Context, Handler) and read through getCachedName, getCachedId and
     * getCachedPath. They keep their values across destroy, which clears only instance state.
     */
    private static String APP_VERSION_NAME;
    private static int APP_VERSION_CODE;
    private static String DEVICE_IMEI;

    /**
     * First of the two init steps. It stores the context and main handler, opens the preferences,
     * and caches the app version code, version name and device id in static fields. init() and the
     * preference helpers need the context it sets.
     */
    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        initPrefs();

        APP_VERSION_CODE = QPUtil.getAppVersionCode(context);
        APP_VERSION_NAME = QPUtil.getAppVersionName(context);
        // The device id goes into the header of every checkAndUpdate request, next to the version
        // code text from getCachedId.
        DEVICE_IMEI = QPUtil.getImei(context);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Finds the memorial day nearest to today through CalendarManager, which returns a name and a
     * date or null. A null result yields an item with empty name and date instead of null.
     */
    public static MemorialDayHistoryItem generateRecentAnniversary() {
        FileLogger.debug(LOG_TAG, "generateRecentAnniversary");
        Calendar now = Calendar.getInstance(Locale.CHINA);
        now.setTime(new Date());
        int year = now.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added: a MONTH value of 4 becomes month 5.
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
     * Reads the saved anniversary for a mode: mode 0 uses the general keys, mode 1 the baby keys,
     * and any other mode reads nothing. With nothing saved, mode 1 returns a new item with the
     * fixed baby-birthday name and date. Other modes then return latestMemorialDay unchanged,
     * which may be null.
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
            case MODE_TYPE_1:

                anniName = prefs.getString(LAST_CHOSEN_BABY_ANNI_NAME_KEY, null);
                anniDate = prefs.getString(LAST_CHOSEN_BABY_ANNI_DATE_KEY, null);
                anniTime = prefs.getLong(LAST_CHOSEN_BABY_ANNI_TIME_KEY, 0);
            default:
                break;
        }

        if (null == anniName || null == anniDate) {
            if (mode == MODE_TYPE_ONE_ALT) {
                ret = new MemorialDayHistoryItem();
                ret.name = BABY_BIRTHDAY_NAME;
                ret.date = BABY_BIRTHDAY_DATE;
            } else {

                FileLogger.debug(LOG_TAG, "getLastChosenAniversary latestMemorialDay = "
                        + (latestMemorialDay != null ? latestMemorialDay.toString() : null));
            }
        } else {
            // Both name and date saved: a new item carries them with the saved time, which is 0
            // when only the time key is absent.
            ret = new MemorialDayHistoryItem();
            ret.name = anniName;
            ret.date = anniDate;
            ret.updateTime = anniTime;

            FileLogger.debug(LOG_TAG, "getLastChosenAniversary latestMemorialDay = "
                    + ret.toString());
        }

        return ret;
    }

    /**
     * Static so it works without an initialised instance. Mode 0 is MODE_PRIVATE, and commit
     * writes synchronously, so the flag is on disk when this returns.
     */
    public static void setRunningFlag(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(RUNNING_FLAG_KEY, flag);
        edit.commit();
    }

    /**
     * Reads the flag written by setRunningFlag; false when it was never written.
     */
    public static boolean isRunning(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(RUNNING_FLAG_KEY, false);
    }

    public static final String SCHOOL_KEY = "school";
    private static final String TAG = "DataManager";

    /**
     * Opened at the end of init(); callers can block on getInitLocker() until the catalogue, the
     * location service and the sun times are ready.
     */
    private ConditionVariable initLocker = new ConditionVariable();
    /**
     * Set true at the end of init() and read by isInitialized; it stays false if init() throws
     * before the end.
     */
    private Boolean isInited = false;


    /**
     * 初始化数据管理器
     */
    public void init() {
        // Second init step, after init(Context, Handler). It reads preset data, creates absent
        // tables, loads all tables into memory and records versions. It then checks or copies the
        // preset assets, recomputes per-type counts, reloads the catalogue, starts location and
        // computes the anniversary and sun times. The asset copy runs on a worker thread, so init
        // can finish first.
        FileLogger.info(TAG, "[init] + Begin");

        // 读取本地预置数据
        long initStart = System.currentTimeMillis();
        // The preset maps replace the two empty defaults; their keys later drive initLocalPreData
        // and the asset copy.
        LocalPreData localData = LocalPreData.getInstance();
        indexMapA = localData.getCategoryInfoMap();
        FileLogger.info(TAG, "[init] local preset indexMapA.size = " + indexMapA.size());
        locationMapA = localData.getMarkItemMap();
        FileLogger.info(TAG, "[init] local preset locationMapA.size = " + locationMapA.size());
        FileLogger.info(TAG, "[init] + 1 get preset data, cost:" + (System.currentTimeMillis() - initStart));

        // 初始化数据库引用
        dbHelper = DBHelper.getInstance();
        dbHelper.setContext(context);
        FileLogger.info(TAG, "[init] + 2 init DBHelper, cost:" + (System.currentTimeMillis() - initStart));

        // 本地数据库预置
        initStart = System.currentTimeMillis();
        // Each table is created only when absent; an existing table is left with its current
        // columns, since nothing here alters it.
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
        // Besides types and items, this fills weather, history, ads, resources, operation data and
        // online resources from their tables.
        loadDataFromDb();
        FileLogger.info(TAG, "[init] + 4 load data from db, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        VersionManager.getInstance().saveVersions();
        FileLogger.info(TAG, "[init] + 5 check Versions then upgrade, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        // When an earlier copy succeeded, the stored paths are checked against the files;
        // otherwise the copy is started again. Both steps read the same preference flag.
        if(isCopyAssetSuccess()) {
            checkSdCardDataLegal();
        }
        FileLogger.info(TAG, "[init] + 6 check SDCard data legal, cost:" + (System.currentTimeMillis() - initStart));

        // copy assets资源到sdcard
        initStart = System.currentTimeMillis();
        // The copy runs on its own thread. When it ends, setCopyAssetStatus stores the result,
        // reloads the catalogue and toggles message 20001.
        if(!isCopyAssetSuccess()) {
            invokeCopyAssetAction();
        }
        FileLogger.info(TAG, "[init] + 7 invoke Copy Asset Action, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        // Writes to the database, for each type, the count of items whose files are present and
        // which are enabled; the reload that follows picks the counts up in memory.
        loadSingleTypeMarkItems();
        FileLogger.info(TAG, "[init] + 8 check type legal count, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        // Reload after the count update and any path resets by checkSdCardDataLegal, both of which
        // only touched the database.
        loadMarkTypesFromDb();
        loadWatermarkItemsFromDb();
        FileLogger.info(TAG, "[init] + 9 reload data from db, cost:" + (System.currentTimeMillis() - initStart));

        // 初始化定位服务
        initStart = System.currentTimeMillis();
        initAndStartLocService();
        FileLogger.info(TAG, "[init] + 10 initAndStartLocService, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        // The nearest memorial day is kept for getLastChosenAnniversary and getSystemAnniversary.
        latestMemorialDay = generateRecentAnniversary();
        FileLogger.info(TAG, "[init] + 11 generateRecentAnniversary, cost:" + (System.currentTimeMillis() - initStart));

        initStart = System.currentTimeMillis();
        getSunRiseSet();
        FileLogger.info(TAG, "[init] + 11 init sunrise sunset data, cost:" + (System.currentTimeMillis() - initStart));

        // 打开锁状态
        initStart = System.currentTimeMillis();
        // Flag first, then the locker, so isInitialized() is already true when waiting threads are
        // released.
        synchronized (isInited) {
            isInited = true;
        }
        initLocker.open();
        FileLogger.info(TAG, "[init] + 13 open init locker, cost:" + (System.currentTimeMillis() - initStart));

        // Message 10039 tells the main handler that init() has finished.
        if (handler != null) {
            handler.obtainMessage(10039).sendToTarget();
        }

        FileLogger.info(TAG, "[init] + End");
    }



    /**
     * 清除操作
     */
    public void destroy() {
        // Saves the last coordinates, closes and releases the database, empties the caches, and
        // drops the context and the instance. Afterwards this object has no database or context;
        // getInstance returns a new instance that must be initialised again.
        FileLogger.debug(TAG, "destroy now.");
        Log.i(TAG, "DataManager destroy.");

        if (location != null) {
            saveLastLocation(location.getLongitude(), location.getLatitude());
        }
        if (dbHelper != null) {
            dbHelper.closeDatabase();
            dbHelper.release();
            dbHelper = null;
        }
        clearAllCaches();
        context = null;
        INSTANCE = null;
    }


    /**
     * 获取距离和时间
     */
    public int[] getWatermarkDist(String resId) {
        // Returns the stored four-int array for resId, creating {0, 0, 0, 0} on first access. The
        // array itself is returned, so a caller that changes it changes the stored values.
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
        // Zeroes the stored array in place and puts it back; a resId with no array is left alone
        // rather than created.
        int[] dist = prefixIntsMap.get(resId);
        if (dist != null) {
            Arrays.fill(dist, 0);
            saveWatermarkDist(resId, dist);
            FileLogger.debug(TAG, "resetWatermarkDistBySid(" + dist[0] + ", " + dist[1] + ", " + dist[2] + ", " + dist[3] + ")");
        }
    }

    public void setWatermarkDist(String resId, int[] dist) {
        prefixIntsMap.put(resId, dist);
    }

    /**
     * 保存距离和时间
     */
    public void saveWatermarkDist(String resId, int[] dist) {
        // Only updates the in-memory map, exactly like setWatermarkDist.
        FileLogger.debug("FreeMove", "save_pref_dist");
        prefixIntsMap.put(resId, dist);
    }

    public int[] getSceneDist(String key) {

        // Returns the stored pair for key, creating {0, 0} on first access; as with
        // getWatermarkDist, the stored array itself is returned.
        int[] result = intArrayCache.get(key);
        if (result == null) {
            setSceneDist(key, new int[]{0,0});
        }
        return intArrayCache.get(key);
    }

    public void setSceneDist(String key, int[] value) {
        intArrayCache.put(key, value);
    }


    public boolean isInitialized() {
        // Reads the flag set at the end of init(); false before that and after an init() that
        // threw.
        synchronized (isInited) {
            return isInited;
        }
    }

    public String getCountryName() {
        // Country of the newest history place; a single space when history is empty or that entry
        // has no country.
        String countryName = null;
        if (locHistory != null && locHistory.size() > 0) {
            countryName = locHistory.get(0).countryName;

        }
        return (countryName != null ? countryName : " ");
    }


    public ConditionVariable getInitLocker() {
        return initLocker;
    }

    public SharedPreferences getPrefs() {
        // Opens the preferences lazily, which needs the context from init(Context, Handler).
        if (prefs == null) {
            initPrefs();
        }
        return prefs;
    }

    public void addResourcePath(String resId, String path, int type) {
        // Adds a path for resId, tagged by type, and ignores an empty resId or path. Paths
        // accumulate, so a second image path for the same id is stored but getResourcePath keeps
        // returning the first. A type other than 0 or 1 is stored untagged, and getResourcePath
        // never returns it.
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
                    tmpPath = "img$";
                } else if (type == 1) {
                    tmpPath = "txt$";
                }
                paths.add(tmpPath + path);
            }
        }
    }


    public String getResourcePath(String resId, int type) {
        // Returns the first path of the requested type with its four-character tag cut off, for
        // example "img$/a/b.png" gives "/a/b.png"; null when nothing of that type is stored.
        ArrayList<String> paths = resourePathMap.get(resId);
        if (paths != null && paths.size() > 0) {
            for (String path : paths) {
                if (type == 0 && path.contains("img$")) {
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
        // Values are keyed by resId and key joined with "$": resId "w1" and key "title" use
        // "w1$title". An empty resId or key returns null.
        if (!TextUtils.isEmpty(resId) && !TextUtils.isEmpty(key)) {
            return customValueMap.get(resId + "$" + key);
        }
        return null;
    }


    public void putCustomValue(String resId, String key, String value) {
        // Unlike getCustomValue, empty or null arguments are not rejected; they are joined into
        // the key as they are, a null becoming the text "null".
        customValueMap.put(resId + "$" + key, value);
    }

    /**
     * Copies the preset watermarks' asset folders (named by sid) to the SD card on a worker
     * thread; setCopyAssetStatus then stores the result and reloads the catalogue.
     */
    private void invokeCopyAssetAction() {
        // The key list is copied before the thread starts, so the worker iterates a fixed list
        // while locationMapA can change.
        final ArrayList<String> presetDirs = new ArrayList<String>(locationMapA.keySet());
        new Thread(new Runnable() {
            @Override
            public void run() {
                setCopyAssetStatus(copyAssetsToSdcard(presetDirs));
            }
        }).start();
    }

    public boolean copyAssetsToSdcard(ArrayList<String> list) {
        // Copies every file of each listed asset folder into a same-named folder under
        // STORY_CAM_DIR2. For each copied xml file, the database row and the in-memory item get
        // the folder as resource path and the file as main file. A file that fails to copy makes
        // the result false, but the loop goes on; an unreadable folder list returns false at once.
        AssetManager assetManager = null;
        if (context != null) {
            assetManager = context.getAssets();
        }
        boolean assetSuccess = true;
        // 上一个目录的文件列表在读取失败时会被沿用
        String[] fileNames = null;
        for (String itemDir : list) {
            // Each folder is named by an item sid, so the destination for sid "s1" is
            // STORY_CAM_DIR2/s1.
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
            // Without a context there is no asset manager and fileNames stays null, so the method
            // returns false on the first folder.
            if (fileNames == null) {
                FileLogger.error(TAG, "[copyAssetToSdcard] assetManager list files is null");
                return false;
            }
            for (String fileName : fileNames) {
                try {
                    String dest = font_destPath + File.separator + fileName;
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
                    // Only xml files count as the main file. Example: a folder "s1" holding
                    // "a.png" and "main.xml" updates the row for s1 once, with main file
                    // "main.xml".
                    if (fileName.endsWith("xml")) {
                        updatedCount = dbHelper.updateWmItemResPath(itemDir, font_destPath, fileName);
                    }
                    FileLogger.debug(TAG, "[copyAssetToSdcard] update row count = " + updatedCount);
                    // A positive row count means the database row changed, so the same values are
                    // set on the cached item to keep memory in step until the next reload.
                    if (updatedCount > 0) {
                        WatermarkItem wmItem = getWmItemBySid(itemDir);
                        if (wmItem != null) {
                            wmItem.setResPath(font_destPath);
                            wmItem.setMainFile(fileName);
                        }
                        FileLogger.debug(TAG, "[copyAssetToSdcard] update item to = " + wmItem);
                    }
                } catch (IOException e) {
                    assetSuccess = false;
                    FileLogger.error(TAG, "[copyAssetToSdcard] Failed to copy asset file: " + fileName, e);
                }
            }
        }
        return assetSuccess;
    }

    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1 KB chunks until read returns -1; the streams stay open for the caller to
        // close.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }


    private boolean isCopyAssetSuccess() {
        // False until a copy has finished with every file copied.
        return getPrefs().getBoolean(COPY_ASSET_SUCCESS_KEY, false);
    }
    
    public void setCopyAssetStatus(boolean status) {
        // invokeCopyAssetAction calls this from its worker thread with the copy result. It stores
        // the result with commit, re-checks stored paths after a full success, reloads types and
        // items, and toggles message 20001. toggleMessage cancels a pending 20001 instead of
        // sending a second one.
        SharedPreferences.Editor editor = getPrefs().edit();
        if (editor != null) {
            editor.putBoolean(COPY_ASSET_SUCCESS_KEY, status);
            editor.commit();
        }
        if (status) {
            FileLogger.info(TAG, "[setCopyAssetStatus] copy success, invoke check sdcard legal.");
            checkSdCardDataLegal();
        }
       
        loadMarkTypesFromDb();
        loadWatermarkItemsFromDb();
		toggleMessage(20001);
    
    }

    public boolean hasWatermarkItem(String resId) {
        // Looks only in concurrentLocationMap, not in locationMapA.
        return concurrentLocationMap != null && isWmResLegal(concurrentLocationMap.get(resId));
    }

    /**
     *  check sdcard data
     *  检查resPath下的主文件是否存在, 不存在或不在StoryCam目录下时重置该sid的资源路径
     */
    private void checkSdCardDataLegal() {
        // An unavailable card skips the whole check, leaving every stored path as it is.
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
            // Only rows with both a path and a main file are checked. Resets touch only the
            // database, so the caller reloads the maps afterwards, as init and setCopyAssetStatus
            // do. An exception stops the scan and is logged, and the cursor is still closed.
            while (cursor != null && cursor.moveToNext()) {

                String filePath = cursor.getString(cursor.getColumnIndex("RESPATH"));
                String mainFile = cursor.getString(cursor.getColumnIndex("MAIN_FILE"));
                String sid = cursor.getString(cursor.getColumnIndex("SID"));
                FileLogger.info(TAG, "[checkSdCardDataLegal] sid = " + sid + ", resPath = " + filePath + ", mainFile = " + mainFile);

                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mainFile)) {
                    // A path outside STORY_CAM_DIR2 is reset whether or not its files exist; a
                    // path inside it is reset only when the main file is absent.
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
            FileLogger.error(TAG, "[checkSdCardDataLegal] got exception.", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    private Handler detailHandler;

    // [Sorting], order by index asc
    Comparator<WatermarkTypeItem> ascByIndexComparator = (lhs, rhs) -> {
        // Ascending localIndex: indexes 3 and 7 give -4, so 3 sorts first. Equal indexes return 0
        // and keep their relative order, since Collections.sort is stable.
        WatermarkTypeItem lhsItem = lhs;
        WatermarkTypeItem rhsItem = rhs;
        return lhsItem.getLocalIndex() != rhsItem.getLocalIndex() ? lhsItem.getLocalIndex() - rhsItem.getLocalIndex() : 0;
    };
    // [Sorting], order by svrIndex desc
    Comparator<WatermarkTypeItem> descByValueComparator = (lhs, rhs) -> {
        // Descending svrIndex: for 3 and 7 the result is 7 - 3 = 4, so the type with 7 sorts
        // first.
        WatermarkTypeItem lhsItem = lhs;
        WatermarkTypeItem rhsItem = rhs;
        return lhsItem.getSvrIndex() != rhsItem.getSvrIndex() ? rhsItem.getSvrIndex() - lhsItem.getSvrIndex() : 0;
    };

    // [Sorting], order by index asc
    Comparator<WatermarkItem> ascByMinuteComparator = (lhs, rhs) -> {
        // Sorts items, not types, by ascending localIndex whatever the name says; used by
        // getLocalWmItemsByTid.
        WatermarkItem lhsItem = lhs;
        WatermarkItem rhsItem = rhs;
        return lhsItem.getLocalIndex() != rhsItem.getLocalIndex() ? lhsItem.getLocalIndex() - rhsItem.getLocalIndex() : 0;
    };

    // [Sorting], order by priority desc
    Comparator<WatermarkItem> descByTimeComparator = (lhs, rhs) -> {
        // Sorts items by descending priority whatever the name says: priorities 5 and 9 give 9 - 5
        // = 4, so 9 comes first.
        WatermarkItem lhsitem = lhs;
        WatermarkItem rhsitem = rhs;
        return lhsitem.getPriority() != rhsitem.getPriority() ? rhsitem.getPriority() - lhsitem.getPriority() : 0;
    };

    public void initLocalPreData() {
        // Merges the preset catalogue into memory and the database. A tid or sid not yet known is
        // added whole; a known one only has its local index overwritten by the preset value,
        // keeping its server fields and resource paths. Memory is changed first, then the database
        // writes run in one transaction that commits only when every insert and update succeeds.
        // It needs dbHelper, so it can only run after init().
        FileLogger.debug("DataManager", "[initLocalPreData] + Begin");

        // (1)init wm types: insert and update
        Set<String> tidsAdd = new HashSet<>();
        Set<String> tidsUpdate = new HashSet<>();
        for (String tid : indexMapA.keySet()) {
            if (!concurrentIndexMap.containsKey(tid)) {
                // New types go in as the preset objects themselves, so both maps share them; the
                // same holds for new items below.
                concurrentIndexMap.put(tid, indexMapA.get(tid));
                FileLogger.debug("DataManager", "[initLocalPreData] add type tid = " + tid);
                tidsAdd.add(tid);
            } else {
                FileLogger.debug("DataManager", "[initLocalPreData] update type tid = " + tid);
                WatermarkTypeItem preType = indexMapA.get(tid);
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
        // One transaction covers all four batches; an exception in any of them is printed, and
        // nothing of the batch is committed.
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
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        FileLogger.debug("DataManager", "[initLocalPreData] + End");
    }

    private void initPrefs() {
        // Needs a non-null context. The mode is read through the instance but is the constant
        // Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
    }

    public void initAndStartLocService() {
        // Hands both callback fields to the location singleton so location and weather results
        // reach this manager, then posts 10033 to the main handler.
        FileLogger.debug("DataManager", "[initAndStartLocService] + Begin");
        // Init and start Location Service
        mapLocation = SosoMapLocation.getInstance();
        if (null != mapLocation) {
            mapLocation.init(context, locationCallback, weatherCallback);
        }
        if (null != handler) {
            handler.sendEmptyMessage(10033);
        }
        FileLogger.debug("DataManager", "[initAndStartLocService] + End");
    }

    private void clearAllCaches() {
        // Empties the catalogue, history, scene and resource-path maps and lists so nothing stays
        // in memory after destroy. Ads, operation data, resource entries and the dist maps are not
        // among them.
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

        recommItems.clear();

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
        presetTypeMap.clear();
        onlineTypeMap.clear();
        hideTypeMap.clear();
        presetItemMap.clear();
        onlineItemMap.clear();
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

    public synchronized WatermarkItem getWmItemBySid(String sid) {
        // Looks up an item by sid in the full item map; an empty sid returns null.
        WatermarkItem wmItem = null;
        if (concurrentLocationMap != null && !TextUtils.isEmpty(sid)) {
            wmItem = concurrentLocationMap.get(sid);
        }
        return wmItem;
    }

    public synchronized WatermarkTypeItem getWmTypeByTid(String tid) {
        // Looks up a type by tid in the type map; an empty tid returns null.
        WatermarkTypeItem wmType = null;
        if (concurrentIndexMap != null && !TextUtils.isEmpty(tid)) {
            wmType = concurrentIndexMap.get(tid);
        }
        return wmType;
    }

    public String getTidBySid(String sid) {
        // Checks the sid-to-tid cache first, then scans the items grouped by tid, writing a hit
        // from the scan back to the cache. Example: an item s1 under tid t2 that is not yet cached
        // is found by the scan, and the next call finds t2 in the cache. An empty or unknown sid
        // returns null.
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

    public Set<String> getSidsByTid(String tid) {
        // Returns the key set of that tid's own item map, not a copy, so it reflects later
        // changes, and removing a key from it removes the item from the group. An empty or unknown
        // tid gives null.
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

    public synchronized int getLocalTypeIndex(String tid) {
        // Position of tid in the sorted visible type list, compared ignoring case. An unknown tid
        // also yields 0, the same as the first position.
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
        // Same search as getLocalTypeIndex, returning the type itself, or null when no visible
        // type matches.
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
        // Matches the sid, ignoring case, whatever the name says. It walks the visible types in
        // order and, within each, only the items getLocalWmItemsByTid lets through; the first
        // match wins.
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
        // Only types whose current mark count is above 0 are kept. The list is new on each call
        // but holds the map's own objects.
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
        // Unlike getLocalWmTypes, types with no items are included.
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

    public ArrayList<WatermarkItem> getLocalWmItemsByTid(String tid) {
        // Items of tid whose resource files are present and whose enable flag is 1, sorted by
        // local index. Returns null when the tid has no group, unlike the empty list returned when
        // a group exists but no item qualifies. isWmResLegal may touch the file system for each
        // item.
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

    public ArrayList<WatermarkItem> getRemoteDownloadWmItemsByTid(String tid) {
        // Same filters as getLocalWmItemsByTid, but sorted by descending priority.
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

    public ArrayList<WatermarkItem> getRemoteOnlineWmItemsByTid(String tid, String wmName) {
        // Items of tid not yet downloaded. Enabled ones are listed. A disabled (hidden) one is
        // listed only when its sid equals wmName ignoring case, and it is then enabled for good in
        // memory and in the database. Every item, downloaded or not, is checked for the new flag.
        // Returns null when the maps are null or the tid has no group.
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
                                // A null wmName never matches, so hidden items stay hidden.
                                if (item.getSid().equalsIgnoreCase(wmName)) {
                                    FileLogger.info("DataManager", "[getRemoteOnlineWmItemsByTid] enable hide item sid = " + item.getSid());
                                    list.add(item);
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
        // Never null: with no chosen place, loadLastChosenLocation builds one from preferences. If
        // nothing was ever saved, that place has null name and type and coordinates 0,0.
        if (currentLocation == null) {
            currentLocation = loadLastChosenLocation();
        }
        return currentLocation;
    }

    public LocNameAndType getLastChosenLocInfo() {
        FileLogger.debug("DataManager", "getLastChosenLocInfo. return null.");
        // Same lazy load as getCachedLocInfo; the result is never null, so the toString in the
        // second log line does not fail on it.
        if (currentLocation == null) {
            currentLocation = loadLastChosenLocation();
        }
        FileLogger.debug("DataManager", "getLastChosenLocInfo. lastLocInfo = " + currentLocation.toString());
        return currentLocation;
    }

    // save the "currentLocName" to mLastLocInfo
    public void setLastChosenLocInfo(LocNameAndType locInfo) {
        // locInfo must be non-null, since it is logged with toString. Memory is updated first,
        // then preferences, which apply writes in the background where available.
        FileLogger.debug("DataManager", "setLastChosenLocInfo. lastLocInfo = " + locInfo.toString());
        this.currentLocation = locInfo;
        // 每一次调用时候保存
        saveLastChosenLocation(locInfo);
    }

    // 获取海拔高度
    public Double getCurrentAltitude2() {
        // Fetches the altitude from the location singleton and caches it in the altitude field for
        // getLastUpdatedAltitude2.
        altitude = SosoMapLocation.getInstance().getAltitude();
        Log.d("Altitude", "DataManager / getCurrentAltitude() = " + altitude);
        return altitude;
    }

    // 最近一次网络定位的海拔高度
    public Double getGpsAltitude() {
        // Reads the last network-provider location the system knows. When there is none, latitude,
        // longitude and altitude stay 0.0, so a 0 result cannot be told apart from sea level.
        // Needs a non-null context.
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
        // Returns the value cached by the last getCurrentAltitude2 call, or 0.0 before any call.
        Log.d("Altitude", "DataManager / getLastUpdatedAltitude() = " + altitude);
        return altitude;
    }

    // 是否打开GPS定位服务
    public boolean isGpsEnabled() {
        // False when there is no context. Otherwise it reports whether the GPS provider is
        // enabled, not whether a position is available.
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
        // Fills extraNames with sunrise and sunset. Coordinates of exactly 0,0 count as no
        // position: the times saved by the last calculation are reused, or 06:00 and 18:00 when
        // none were saved. With a position the times are calculated and saved for that fallback.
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


    public static final String REDMI_MODEL = "2013022";

    /**
     * Serialises refreshMemMarksWithIndex, which changes an index and reloads both maps.
     */
    private static final Object LOCK2 = new Object();

    public String[] names;

    /**
     * 获取保存的上次选择的位置信息，经纬度解析失败时为-1
     */
    private LocNameAndType loadLastChosenLocation() {

        // Builds a place from preferences and also makes it currentLocation. Absent coordinate
        // keys default to "0", giving 0,0. If latitude parses but longitude does not, latitude
        // keeps its value and longitude stays -1. Preferences must be open, since there is no null
        // check here.
        FileLogger.debug("DataManager", "getPrefsLastChosenLocInfoName.");

        LocNameAndType location = new LocNameAndType();

        location.name = prefs.getString(LAST_CHOSEN_LOCATION_NAME_KEY, null);
        location.type = prefs.getString("last_chosen_location_type", null);
        location.provinceName = prefs.getString(LAST_CHOSEN_LOCATION_PROVINCE_KEY, null);
        location.countryName = prefs.getString("last_chosen_location_country_name", null);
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
        location.longitude = longitude;
        location.latitude = latitude;

        FileLogger.debug("DataManager", "getPrefsLastChosenLocInfoName. lastLocInfo = " + location.toString());

        currentLocation = location;
        return location;
    }

    /**
     * 保存用户选择的最新位置
     *
     * @param lastLocInfo
     */
    @SuppressLint("NewApi")
    private void saveLastChosenLocation(LocNameAndType lastLocInfo) {

        // Null or empty text fields are stored as empty strings and coordinates as decimal
        // strings, matching what loadLastChosenLocation parses. Nothing is written when prefs is
        // null.
        FileLogger.debug("DataManager", "setPrefsLastChosenLocInfo. lastLocInfo = " + lastLocInfo.toString());

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
            // apply writes in the background where the platform supports it; commit writes
            // synchronously.
            if (Util.hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    @SuppressLint("NewApi")
    private void saveLastLocation(double longitude, double latitude) {

        // Stores the coordinates as strings under the last-location keys, which loadLastLocation
        // reads back; destroy calls this.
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

        // Returns {longitude, latitude}: -1,-1 when the keys were never written, 0,0 when prefs is
        // null. A stored string that is not a number throws NumberFormatException to the caller.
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
        // Latitude and longitude are stored as given; getHometownDistance parses them with
        // Double.valueOf, so they must be numeric strings.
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
        // Returns the saved city name, or a fixed placeholder prompt when none was saved or prefs
        // is null.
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
        // Distance from the saved hometown in whole kilometres, rounded down, or "-" when no
        // coordinates are saved. Example: 12,345.6 m is truncated to 12345 and divided down to 12.
        // With prefs null the hometown is taken as 0,0.
        double homeLatitude = 0.0;
        double homeLongitude = 0.0;
        if (prefs != null) {
            //还没设置
            String latitudeStr = prefs.getString("last_stored_hometown_latitude", "NA");
            String longitudeStr = prefs.getString("last_stored_hometown_longitude", "NA");
            if (latitudeStr.equals("NA") || longitudeStr.equals("NA")) {
                return "-";
            }
            homeLatitude = Double.valueOf(latitudeStr);
            homeLongitude = Double.valueOf(longitudeStr);
        }

        double disdouble = LocationTracker.calculateDistance(homeLatitude, homeLongitude, latitude, longitude);
        int dis = (int) disdouble;
        dis /= 1000;//换算成公里

        return String.valueOf(dis);
    }

    @SuppressLint("NewApi")
    public void saveLoverCity(String loverCity, String latitude, String longitude) {
        // Same storage scheme as saveHometown, under the lover-city keys.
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
        // Returns the saved city name, or a fixed placeholder prompt when none was saved or prefs
        // is null.
        String strLoverCity = "选择城市";
        if (prefs != null) {
            strLoverCity = prefs.getString("last_stored_lovercity", strLoverCity);
        }
        return strLoverCity;
    }

    public String getLoverCityDistance(double latitude, double longitude) {
        // Same calculation as getHometownDistance, against the saved lover-city coordinates: whole
        // kilometres rounded down, or "-" when unset.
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

        double disdouble = LocationTracker.calculateDistance(loverCityLatitude, loverCityLongitude, latitude, longitude);
        int dis = (int) disdouble;
        dis /= 1000;//换算成公里

        return String.valueOf(dis);
    }

    /**
     * After the hometown or lover city was chosen again: the observer recomputes both distances.
     */
    public void refreshHometownData() {
        WatermarkDataObserver.getInstance().requestLongDistanceCity();
        WatermarkDataObserver.getInstance().requestLongDistanceLoveCity();
    }

    /**
     * 格式化好的json字符串
     */
    public String getPersonalJsonInfo() {
        // The whole personal info as one JSON object string; "{}" when none was saved or prefs is
        // null.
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
        // Replaces the stored string as a whole; nothing is validated, and nothing is written when
        // prefs is null.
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
        // Read-modify-write of the personal JSON. Stored {"a":"1"} with key "b" and value "2"
        // becomes {"a":"1","b":"2"}, and an existing key is overwritten. If the stored text cannot
        // be parsed, the exception is caught and nothing is saved.
        try {
            String allInfoJsonStr = getPersonalJsonInfo();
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
                allInfoJsonStr = jsonObject.toString();
            }
            getInstance().setPersonalJsonInfo(allInfoJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public double getShutButtonPressAltitude() {
        // Stored as a string; with nothing stored, the default -10000.0 is parsed back. Needs
        // prefs to be open.
        String altitudeStr = prefs.getString("last_shut_button_press_altitude", String.valueOf(ALTITUDE_DEFAULT));
        double altitude = Double.parseDouble(altitudeStr);
        return altitude;
    }

    public void setShutButtonPressAltitude(double altitude) {
        // commit writes synchronously; needs prefs to be open.
        prefs.edit().putString("last_shut_button_press_altitude", String.valueOf(altitude)).commit();
    }

    public long getLastUpdateWatermarkTime() {
        // -1 means the watermark data has never been updated.
        return getLong("last_update_watermark_data_time", -1L);
    }

    public void setLastUpdateWatermarkTime(long l) {
        putLong2("last_update_watermark_data_time", l);
    }

    private void putString2(String key, String value) {
        // The put helpers commit synchronously and need prefs to be open. The get helpers below
        // return the default when prefs is null, except getInt.
        prefs.edit().putString(key, value).commit();
    }

    private String getString2(String key, String defValue) {
        String value = defValue;
        if (prefs != null) {
            value = prefs.getString(key, defValue);
        }
        return value;
    }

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

    private int getInt(String key, int defValue) {
        // No null check here, so prefs must be open.
        return prefs.getInt(key, defValue);
    }

    /**
     * 统计每个分类下可显示的水印数量并写入数据库
     */
    private void loadSingleTypeMarkItems() {
        // For each type in memory, counts the rows under its tid whose resource files are present
        // and whose enable flag is 1, then writes that count. Example: five rows, three with
        // files, one of those disabled, store 2. An error on one type is logged and the loop moves
        // on to the next.
        for (WatermarkTypeItem tempType : concurrentIndexMap.values()) {
            String tid = tempType.getTid();
            int count = 0;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbHelper.getDatabase();
                String sql = "select * from TABLE_WATERMARK where TID = ?";
                cursor = db.rawQuery(sql, new String[]{tid});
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

        // Null when there are no ads at all. Otherwise returns a new list, possibly empty, of the
        // ads whose on/off flag is 1; the items are the cached objects.
        ArrayList<AdItem> responseList = null;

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
        // Turns off the first ad with this position id and mode, in memory and in TABLE_AD_ITEM.
        // It then reloads all ads from the table, which replaces the objects callers may hold.
        // With no ads loaded nothing happens.
        if ((adDataList != null) && (adDataList.size() != 0)) {

            for (AdItem adDataTemp : adDataList) {
                if (adDataTemp.getPositionId() == pid && adDataTemp.getMode() == mode) {
                    adDataTemp.setOnOff(0);
                    dbHelper.disableAdItem(pid, mode);
                    break;
                }
            }
            loadAdItemsFromDb();
        }
    }

    /**
     * 从数据库中读取广告所需数据
     */
    private void loadAdItemsFromDb() {
        // The list is emptied before the query, so an empty table or a failed query leaves no ads.
        if (dbHelper == null) {
            FileLogger.error("DataManager", "[loadWMAdDataFromDB] dbHelper is null, return");
            return;
        }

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

            // An empty table leaves opDataItems untouched, because filterActiveOpData returns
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
        // Rows are added to the existing map without clearing it; a later row with the same sid
        // and key name replaces an earlier one.
        Cursor cursor = null;
        try {
            cursor = dbHelper.query5("online_res", "");
            while (cursor != null && cursor.moveToNext()) {
                OnlineRes or = new OnlineRes();
                or.loadFromCursor(cursor);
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
        // Keeps entries whose mask has bit 0 set: mask 5 (binary 101) is kept, mask 4 (binary 100)
        // is dropped. Only a non-empty input clears the list first.
        if ((dbList != null) && (dbList.size() != 0)) {
            opDataItems.clear();

            for (OpData opData : dbList) {
                int opOperation = opData.getMask() & 1;
                if (1 == opOperation) {
                    opDataItems.add(opData);
                }
            }
        }
    }

    /**
     * 从数据库中读取水印资源数据
     */

    private void loadWmResItemsFromDb() {

        // Adds each row to resourceArray without clearing it first; a row whose id gives the same
        // key replaces the earlier one.
        Cursor cursor = null;
        try {
            cursor = dbHelper.query5("TABLE_WM_RES_ITEM", "");
            while (cursor != null && cursor.moveToNext()) {
                WmResItem wr = new WmResItem();
                wr.loadFromCursor(cursor);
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
        // Clears and refills the type map from TABLE_MARK_TYPE. The map is empty between the clear
        // and the refill, so a reader on another thread can see no types or only some of them. An
        // empty table or a failed query leaves it empty.
        long startTime = System.currentTimeMillis();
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
        // Runs only when types are loaded; with no types, the item maps keep their previous
        // contents instead of being cleared. Item rows whose tid has no type row are never loaded.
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
                        concurrentLocationMap.put(sid, waterMark);
                        concurrentStringMap.put(sid, waterMark.getTid());
                        FileLogger.debug("DataManager", "[loadWaterMarkDataFromDB] waterMark = " + waterMark);
                    }
                    // A group is created only for a tid with at least one row.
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
        // Gives the item local index 10000 plus the number of items in its group that have a main
        // file, for example 10003 when three do. It then raises the type's count in the database,
        // saves the index and reloads both maps. The item's tid must already have a group in the
        // nested map.
        if (tempItem != null) {
            FileLogger.debug("DataManager", "[refreshMemMarksDataWithIndex] markItem = " + tempItem.toString());
            synchronized (LOCK2) {
                String tid = tempItem.getTid();
                HashMap<String, WatermarkItem> markItemsHm = concurrentNestedMap.get(tid);
                // mem
                FileLogger.debug("DataManager", "[refreshMemMarksDataWithIndex] old markItem.local_index = " + tempItem.getLocalIndex());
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
        // Counts the items of the group with a non-empty main file.
        int count = 0;
        for (WatermarkItem mark : markItemsHm.values()) {
            if (!TextUtils.isEmpty(mark.getMainFile())) {
                count++;
            }
        }
        return count;
    }

    private void loadDataFromDb() {
        // Types load before items because items are read per type tid; each later loader reads one
        // table.
        FileLogger.debug("DataManager", "[loadDataFromDB] ---> Begin");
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


    private void loadWeatherInfoFromDB() {
        // Only the first row is used; an empty table leaves weatherInfo as it was.
        Cursor weatherInfoCursor = null;
        try {
            weatherInfoCursor = dbHelper.query5("TABLE_WEATHER_INFO", "");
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
        // Every row is loaded, with no cap here; the 100-entry limit is applied only when a place
        // is added.
        String rawQueryStr = "select * from TABLE_USED_LOCATION order by UPDATE_TIME DESC";
        Cursor locCursor = null;
        locHistory.clear();
        int cursorCount = 0;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            locCursor = db.rawQuery(rawQueryStr, null);
            if ((locCursor != null) && locCursor.moveToFirst()) {
                cursorCount = locCursor.getCount();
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
        // The cap applies to memory only; rows beyond it stay in the table.
        String rawQueryStr = "select * from TABLE_MEMORIALDAY_HIS order by UPDATE_TIME DESC";
        Cursor anniCursor = null;
        memorialDayHistory.clear();
        int cursorCount = 0;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            anniCursor = db.rawQuery(rawQueryStr, null);
            if ((anniCursor != null) && anniCursor.moveToFirst()) {
                cursorCount = anniCursor.getCount();
                // Save 20 histories at most
                final int maxHistoryCount = 20;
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
        // Asks the server in one compressed request for everything newer than the stored versions;
        // a call while one is in flight only posts 10022 with arg1 -1 to the shop handler. The
        // request runs on a new thread. Its listener decodes the response, rebuilds the catalogue,
        // and processes flash screen, resources, ads and operation data; every failure posts 10001
        // with arg1 10016.
        FileLogger.info("DataManager", "[doCheckAndUpdate] + Begin, forceRefresh = "
                + isForceRefresh);
        final long startTime = System.currentTimeMillis();
        if (isBusy) {
            sendMsgToWatermarkShop(10022, -1);
        } else {
            // Set before the request is built so a second call arriving now is turned away; it is
            // cleared in the listener's finally block or on its failure path.
            isBusy = true;

            // The app version code as text, whatever the name says; it goes into the request
            // header with the device id.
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
            // The operation version is always sent as -1, whatever is stored.
            versions.setOpVersion(-1);
            stWMDBCombinReq reqParams = new stWMDBCombinReq();
            reqParams.versions = versions;

            int scrDpi = Util.getScreenDpi(context);
            // The flashId field carries the screen density from Util.getScreenDpi.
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
                        // An empty body counts as a failed sync: 10001 with arg1 10016 goes to the
                        // shop handler, and the finally block still clears isBusy.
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

                        // The body is decompressed before parsing, and a null or empty result is
                        // handled like an empty body.
                        byte[] reBytes = Lz4Utils.decompress(returnData, returnData.length, 100000);

                        if ((reBytes == null) || (reBytes.length == 0)) {
                            sendMsgToWatermarkShop(10001, 10016);
                            return;
                        } else {
                            jceRepackage.a(reBytes);
                        }

                        stRspHeader rspHeader =
                                (stRspHeader) jceRepackage.d("stRspHeader");
                        // A null header or a non-zero iRet ends processing before any local data
                        // is touched.
                        if (rspHeader == null || rspHeader.iRet != 0) {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] got header empty");
                            sendMsgToWatermarkShop(10001, 10016);
                            return;
                        }

                        stWMDBCombinRsp rspData =
                                (stWMDBCombinRsp) jceRepackage.d("stWMDBCombinRsp");

                        // The version block and the per-section return codes are both needed
                        // below, so a response without them is rejected as well.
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
                        // The name maps were just emptied, so a section the server did not return
                        // contributes nothing to the merge below. Only a return code of 1 means
                        // the section was sent; an unchanged online section posts 10001 with arg1
                        // 10021.
                        if (retWatermark == 1) {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] ---> get online OK");
                            // The refresh flag is raised only for the online section.
                            setRefreshFlag(true);
                            generateServerWmData(0, rspData.categories,
                                    rspData.watermarks, rspData.curVersions.watermarkVersion);
                        } else {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] online is the latest");
                            sendMsgToWatermarkShop(10001, 10021);
                        }

                        // Process pre-set watermark
                        int retWatermarkInt = rspData.retures.retWatermarkInt;
                        // Preset section, built into the preset maps with isLocalData 1.
                        if (retWatermarkInt == 1) {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] ---> get preset OK");
                            generateServerWmData(1, rspData.categories,
                                    rspData.watermarksInt, rspData.curVersions.watermarkVersionInt);
                        } else {
                            FileLogger.error("DataManager", "[doCheckAndUpdate] preset is latest");
                        }

                        // Process hide watermark
                        int retWatermarkAdv = rspData.retures.retWatermarkAdv;
                        // Hidden section, built into the hide maps with enable 0.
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
                        // onlineTypeMap, which override presetTypeMap. ConcurrentHashMap rejects null keys
                        // and values, so a null entry in any source map makes putAll throw; that
                        // lands in the outer catch, which posts 10001 with arg1 10016.
                        allItemsTypeCombin.putAll(presetTypeMap);
                        allItemsTypeCombin.putAll(onlineTypeMap);
                        allItemsTypeCombin.putAll(hideTypeMap);
                        FileLogger.error("DataManager", "[doCheckAndUpdate] server allTypesMap.size = "
                                + allItemsTypeCombin.size());

                        ConcurrentHashMap<String, WatermarkItem> allItemsCombin =
                                new ConcurrentHashMap<String, WatermarkItem>();
                        // Same precedence for items: hideItemMap overrides onlineItemMap, which
                        // overrides presetItemMap, and null entries throw as above.
                        allItemsCombin.putAll(presetItemMap);
                        // These maps hold only returned sections. A sync returning only the preset
                        // section leaves online items out of the server set, so
                        // compareWithExistWmItems deletes those that are neither downloaded nor
                        // preset.
                        allItemsCombin.putAll(onlineItemMap);
                        allItemsCombin.putAll(hideItemMap);
                        // The merge runs even when no section changed. With an empty server item
                        // set nothing is added, updated or deleted, but the maps are still
                        // reloaded and the handlers notified.
                        FileLogger.error("DataManager", "[doCheckAndUpdate] server allItemsMap.size = "
                                + allItemsCombin.size());
                        // Process all watermark types and items
                        processWmAllData(allItemsTypeCombin, allItemsCombin);

                        // Process flash item
                        if (rspData.retures.retFlashScreen == 1) {
                            // Flash screen data is processed only when its section was returned;
                            // processFlashData saves its version itself.
                            processFlashData(rspData.flashScreen,
                                    rspData.curVersions.flashSceenVersion);
                        }

                        // Process WmResItem
                        if (rspData.retures.retWMResource == 1) {
                            // processWmResData saves the resource version only when all of its
                            // downloads succeed.
                            processWmResData(rspData.wmResources, rspData.curVersions.wmResourceVersion);
                        }

                        // Process AD item
                        if (rspData.retures.retAD == 1) {
                            // The ad version is stored only after processAdData finishes, so a
                            // failure leaves the stored version unchanged.
                            try {
                                processAdData(rspData.ads);
                                VersionManager.getInstance().setAdVersion(rspData.curVersions.adVersion);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Process OpData item
                        if (rspData.retures.retOperation == 1) {
                            // Same rule for operation data: its version is stored only after
                            // saveOpDataItems finishes.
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
                    // handleError clears isBusy and posts 10001 with arg1 10016; the explicit
                    // reset follows it.
                    handleError(e);
                    isBusy = false;
                }

                @Override
                public void onCloseReaderFailed(Exception e) {
                }
            };

            // The URL uses the same service and function names as the request header.
            String url = JceUtils.buildUrl("WatermarkDB", "WMDBCombinCompress");
            FileLogger.info("DataManager", "[doCheckAndUpdate] url = " + url);

            // checkAndUpdate returns once the thread is started, so the time logged below covers
            // only building the request.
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
        // Same as checkAndUpdate(forceRefresh); the flag reaches VersionManager.getVersions.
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
        // Posts what with status as arg1 to the shop handler; the message is dropped and logged
        // when no handler is set.
        Handler handler = galleryHandler;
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
        // getRemoteOnlineWmItemsByTid also writes this value, so it can hold the sid of a new
        // watermark.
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
        // Clears isBusy and posts the generic failure 10001 with arg1 10016, then prints the stack
        // trace.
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
        // Replaces every row of TABLE_AD_ITEM. The delete runs inside the transaction, so when an
        // insert throws, endTransaction rolls the delete back too and the exception goes to the
        // caller.
        FileLogger.info("DataManager", "updateAdDataByTransaction, ads size = " + ads.size());
        SQLiteDatabase db = dbHelper.getDatabase();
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
        // Same replace-all scheme for TABLE_OPDATA, rethrowing to the caller on failure.
        FileLogger.info("DataManager", "updateOpDataByTransaction, ops size = " + opDatas);
        SQLiteDatabase db = dbHelper.getDatabase();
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
        // Same replace-all scheme for TABLE_WM_RES_ITEM, but an insert failure is only logged; the
        // caller is not told and still saves the new version.
        FileLogger.info("DataManager", "updateResourcesDataByTransaction");
        SQLiteDatabase db = dbHelper.getDatabase();
        db.beginTransaction();
        // Delete old resources first
        dbHelper.execSQL("DELETE FROM TABLE_WM_RES_ITEM");

        int size = resItems.size();
        try {
            // The sparse array is walked by position: keyAt(i) gives the key, and get(key) gives
            // the entry.
            for (int i = 0; i < size; i++) {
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

        // Replaces the first entry of the dictionary's own list for sid and key with value, in
        // place; the old first entry is dropped, not moved. Example: ["a","b"] with value "c"
        // becomes ["c","b"]. A value equal to the first entry changes nothing, and an empty list
        // throws IndexOutOfBoundsException.
        FileLogger.info("DataManager",
                "updateRecomData. sid, keyName, defaultValue = " + sid + ", " + key + ", " + value);

        ArrayList<String> pattenList = WaterMarkDictionary.getInstance().getListData(sid, key);
        if (pattenList != null) {
            String default_value = pattenList.get(0);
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
        // The first entry whose sid equals sid ends the scan, and an entry with sid "*" seen
        // before it is kept as the fallback. An exact entry is used when its scene id equals
        // sceneId or is "000". The "*" entry is used only when no exact entry exists and its scene
        // id is "000". Example: an exact entry with scene "012" asked for "034" gives nothing and
        // does not fall back.
        FileLogger.info("DataManager", "getWatermarkRecomData. sid, sceneid, keyName = " + sid
                + ", " + sceneId + ", " + key);
        ArrayList<String> recommArrayList = null;
        int foundIndex = -1;
        int tmpIndex = -1;
        // 查询sid
        for (int i = 0; i < recommItems.size(); i++) {
            if (recommItems.get(i).sid.equals("*")) {
                tmpIndex = i;
            } else if (recommItems.get(i).sid.equals(sid)) {
                foundIndex = i;
                break;
            }
        }
        // 查询sceneId
        if (foundIndex != -1) {
            // 直接找到
            RecommItem item = recommItems.get(foundIndex);
            if (item.sceneId.equals(sceneId) || item.sceneId.equals("000")) {
                recommArrayList = item.recommMap.get(key);
            }
        } else if (tmpIndex != -1) {
            // 非法sid，查询默认的sceneId
            RecommItem item = recommItems.get(tmpIndex);
            if (item.sceneId.equals("000")) {
                recommArrayList = item.recommMap.get(key);
            }
        }
        // By sceneId and key. if not found, check by sid and key.
        ArrayList<String> result = new ArrayList<String>();
        // When no recommendation list is found, or it is empty, the dictionary's list for sid and
        // key is used. The result is always a new list, so callers can change it without affecting
        // recommItems or the dictionary list.
        if ((recommArrayList == null) || (recommArrayList.size() == 0)) {
            if (WaterMarkDictionary.getInstance().getListData(sid, key) != null) {
                result.addAll(WaterMarkDictionary.getInstance().getListData(sid, key));
            }
        } else {
            result.addAll(recommArrayList);
        }
        return result;
    }


    public static final int MIN_INDEX = 0;
    public static final int MAX_INDEX = 4;

    private static final Object LOCK = new Object();

    public int screenWidth;
    public int screenHeight;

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

    // 资源下载是否失败
    private boolean downloadFailed = false;


    public Map<String, List<String>> parseTagList(List<String> keyList){

        // Groups entries of the form "[tag]text" by tag: "[spring]hi" and "[spring]yo" give spring
        // -> [hi, yo]. The first character is dropped whatever it is. Entries with no "]", nothing
        // between the brackets or nothing after "]" are skipped. Only the text up to a second "]"
        // is kept, so "[a]b]c" gives a -> [b]. Null input returns null.
        if (keyList == null) {
            return null;
        }

        int listSize = keyList.size();
        String tmp = null;
        Map<String, List<String>> tagListMap = new HashMap<String, List<String>>();

        for (int i = 0; i < listSize; i++) {

            String[] nameArray = keyList.get(i).split("]");
            if (2 <= nameArray.length) {
                // 获取tag的长度
                int tagLen = nameArray[0].length();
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

        // The title is whatever the dictionary stores as a string for sid and key name.
        String text = WaterMarkDictionary.getInstance().getStringData(sid,
                keyName);
        FileLogger.debug("DataManager", "getPickerTitle. sid, keyName, title = " + sid
                + ", " + keyName + ", " + text);

        return text;
    }

    /**
     * The element type (key 1 of its properties, e.g. "starrating") of the element named keyName
     * among the direct children of the watermark's root frame; null when the DOM of sid is not
     * cached or no child has that name.
     */
    public String getItemType(String sid, String keyName) {
        WaterMarkDomData dom = MemoryCacheManager.getInstance().getDomData(sid);
        if (dom == null || dom.rootElement == null) {
            return null;
        }
        for (WaterMarkNode node : dom.rootElement.getChildren()) {
            // Only image and text elements carry a key name; other children yield null and never
            // match.
            String name = node instanceof ImageElement ? ((ImageElement) node).keyname
                    : node instanceof TextElement ? ((TextElement) node).keyName : null;
            if (keyName != null && keyName.equals(name)) {
                return KeyConstants.getString(node.properties, 1);
            }
        }
        return null;
    }

    public ArrayList<String> getSceneNames(String key) {
        // Collects, for every entry whose sid equals key, the begin time, the end time and then
        // the share list, all into one flat list. Two matching entries give two such runs back to
        // back.
        ArrayList<String> nameItemList = new ArrayList<String>();

        for (RecommItem recommItem : recommItems) {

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
        // Returns a new list of the scene items whose sid equals wmResId, in bannerList order.
        FileLogger.debug("DataManager", "getWaterMarkSceneData. sid = " + wmResId);

        ArrayList<SceneItem> sceneListTmp = new ArrayList<SceneItem>();
        // 将bannerList另存一份，防止遍历时bannerList被add
        ArrayList<SceneItem> sceneList = new ArrayList<SceneItem>(bannerList);
        Log.d("DataManager", "getWaterMarkSceneData sid = " + wmResId);
        Log.d("DataManager", "getWaterMarkSceneData sceneListCopy size = "
                + sceneList.size());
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

        // Merges server scenes into bannerList; an empty bannerList is replaced by a copy of the
        // server list. Otherwise the server list is walked from last to first, and each scene not
        // already present is inserted at index 0. New scenes thus end up in server order ahead of
        // the old ones: server [A, B] over [X] gives [A, B, X].
        synchronized (LOCK) {
            // 将bannerList另存一份，防止遍历时bannerList被add
            ArrayList<SceneItem> sceneList = new ArrayList<SceneItem>(bannerList);

            boolean haveSameOne = false;
            SceneItem sceneItemTmp = null;

            //遍历服务器获取下来的场景数据
            int sceneItemListSize = sceneItemList.size();
            Log.d("Scene", "addMemWaterMarkScene(start) / sceneList = "
                    + bannerList.size() + "; sceneItemList = " + sceneItemListSize);

            for (int i = sceneItemListSize - 1; i >= 0; i--) {
                SceneItem item = sceneItemList.get(i);

                //如果本地的场景数据列表为空，则新建，用服务器的数据初始化
                if (bannerList == null || bannerList.size() == 0) {
                    bannerList = new ArrayList<SceneItem>(sceneItemList);
                    break;
                }

                // Duplicates are checked only against the snapshot taken before the merge, so a
                // scene repeated within the server list is inserted twice. A match needs sid,
                // scene id, picture path and scene name to be equal.
                int sceneListSize = sceneList.size();

                //遍历本地场景列表
                for (int j = 0; j < sceneListSize; j++) {
                    sceneItemTmp = sceneList.get(j);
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

        // Sets the text on every scene whose sid equals the tid argument and whose scene id
        // matches; an empty argument returns without change.
        FileLogger.debug("DataManager", "updateSceneText. sid, scene_id, scene_text = " + tid + ", " + scene_id + ", " + scene_text);

        if (TextUtils.isEmpty(tid) || TextUtils.isEmpty(scene_id) || TextUtils.isEmpty(scene_text)) {
            return;
        }

        int listSize = bannerList.size();
        synchronized (LOCK) {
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
        // Diffs server items against the in-memory items and writes the result. With no items in
        // memory, every server item is added and marked new. Otherwise, for memory {a, b} and
        // server {b, c}, c is added and marked new, b is updated, and a becomes a delete
        // candidate.
        clearWmItemLists();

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
                // An updated item is the server object. It takes the local resource path and main
                // file when those are set, and always the local index, so downloads and local
                // order survive an update.
                WatermarkItem wmTmp = concurrentLocationMap.get(key);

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
                    // A delete candidate is removed only when it is not a preset item (isLocalData
                    // 1), the server sent at least one item, and its files are absent; downloaded
                    // items stay.
                    if (wmItem.getIsLocalData() != 1) {

                        // 服务器列表非空时才删除
                        if (!serverItemSet.isEmpty()) {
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
        // The three lists are written in one transaction and then cleared.
        updateWmItemsByTransaction();
    }

    /**
     * 比较现有的Type列表
     *
     * @param wmOnlineTypeMap
     */
    private void compareWithExistWmTypes(
            ConcurrentHashMap<String, WatermarkTypeItem> wmOnlineTypeMap) {
        // Diffs server types against the types in memory. When either the type map or the grouped
        // item map is empty, every server type goes to the insert list. Otherwise new tids are
        // inserted, and known tids are updated with the server fields plus the local index and
        // mark count. Types the server stops sending are kept, since types have no delete step.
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
        // All inserts and updates share one transaction. On an exception nothing is committed; the
        // lists are cleared in the finally block either way, so a failed batch is not retried from
        // them.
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
        // Inserts, then updates, then deletes, in one transaction; the lists are cleared in the
        // finally block whatever the outcome.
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

        // Only clears the item's new flag, in memory and in the database, whatever the name says;
        // an unknown tid or sid does nothing.
        HashMap<String, WatermarkItem> map = concurrentNestedMap.get(tid);
        if (map != null) {
            WatermarkItem item = map.get(sid);
            if (item != null) {

                item.setNewItem(false);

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

        // Turns one response section into the maps for dataType: 0 online, 1 preset, anything else
        // hidden. The same category list is passed for every section, so each returned section
        // puts all categories into its own type map. Items start with no resource path or main
        // file; compareWithExistWmItems restores them for known items.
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

            item.setResPath(null);
            item.setMainFile(null);

            item.setCurVer(itemInfoList.version);
            item.setPriority(itemInfoList.priority);

            // isLocalData and enable per section: online 0 and 1, preset 1 and 1, hidden 2 and 0.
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

        // The section version is saved here, before processWmAllData writes the merge to the
        // database.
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

        // Merges types before items, then reloads both maps from the database so memory matches
        // what was written. The shop handler then gets 10001 with arg1 BASE_MESSAGE_ID + 17
        // (10017), the main handler gets 10001, and a refresh is requested.
        FileLogger.info("DataManager", "[processWmAllData] + Begin");

        compareWithExistWmTypes(wmOnlineTypeMap);
        compareWithExistWmItems(wmOnlineItemMap);

        // 从数据库重新加载水印分类和水印
        loadMarkTypesFromDb();

        loadWatermarkItemsFromDb();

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

        // Collects every server resource entry, and separately those that are new or newer than
        // the stored one: stored version 3 against server 4 needs a request, equal versions do
        // not. Only entries whose watermark already has local files are downloaded and unpacked;
        // the rest are just recorded. If no download failed, the stored entries, the table and the
        // resource version are replaced as a whole.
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
                    int key = StringUtil.calStringInt(item.getWmId());
                    allRes.put(key, item);

                    WmResItem it = resourceArray.get(StringUtil.calStringInt(item.getWmId()));
                    if (it == null || it.getVersion() < item.getVersion()) {
                        needRequest.put(key, item);
                    }
                }

                FileLogger.debug("DataManager", "processWmResData xml merge begin");
                // Reset before the loop; the listeners set it on any download failure.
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
                                if (!TextUtils.isEmpty(wmItem.getResPath()) && !TextUtils.isEmpty(wmItem.getMainFile())) {
                                    // 本地已有资源时才进行更新
                                    String url = iTem.getXmlResUrl();

                                    // The file name is the text after the last slash. A URL ending
                                    // in /pack.zip gives pack.zip; one ending in a slash gives an
                                    // empty name, which the path check below rejects.
                                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                                    FileLogger.debug("DataManager", "processWmResData url = " + url);
                                    final String wmId = iTem.getWmId();
                                    final String destDir = STORY_CAM_DIR2 + File.separator + wmId;
                                    final String cacheDir = STORY_CAM_DIR2 + File.separator + "watermarkcache";
                                    // Both paths must resolve inside their base folders; a
                                    // watermark id or file name whose ".." segments lead outside
                                    // is skipped.
                                    if (!isInsideDir(STORY_CAM_DIR2, destDir)
                                            || !isInsideDir(cacheDir, cacheDir + File.separator + fileName)) {
                                        FileLogger.debug("DataManager", "processWmResData invalid path, sid = " + wmId + ", fileName = " + fileName);
                                        continue;
                                    }
                                    DownloadListener listener = new DownloadListener() {
                                        @Override
                                        public void onProgress(int progress) {
                                        }

                                        @Override
                                        public void onComplete(File file) {
                                            // On success the zip is unpacked into the watermark
                                            // folder and deleted, and the watermark's DOM is
                                            // dropped from the memory cache.
                                            FileLogger.debug("DataManager", "processWmResData onSaveSuccess, file = " + file.getAbsolutePath());
                                            String wmcFile = Util.unZip(file.getAbsolutePath(), destDir);

                                            file.delete();
                                            FileLogger.debug("DataManager", "processWmResData, wmcFile = " + wmcFile);

                                            MemoryCacheManager.getInstance().getWatermarkCache().removeDom(wmId);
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
                                    // Each download runs on this thread, so downloadFailed is settled
                                    // before it is tested after the loop.
                                    downloadRunnable.run();
                                }
                            }
                        }
                    }
                }//for loop

                /**
                 * 成功后更新成新的SparseArray
                 */
                if (!downloadFailed) {
                    // Entries that were skipped or not downloaded are still stored with their new
                    // version here.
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
     * True only when path resolves strictly below baseDir. With base /a, /a/b passes but /a itself
     * and /ab fail, because a separator is appended to the base. An IOException while resolving
     * counts as outside.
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

        // A null screen saves the version and clears the splash location. An empty image URL saves
        // only the version and leaves the earlier splash settings. Otherwise the start and end
        // times are stored, with an unparseable time and any after it staying 0, and the image is
        // downloaded as splash_res. The splash location is set on success or cleared on failure,
        // and the version is saved in every case.
        FileLogger.debug("DataManager", "processFlashData");

        String furl = null;
        long startLong = 0l;
        long endLong = 0l;

        if (screen == null) {

            VersionManager.getInstance().setFlashScreenVersion(version);

            prefs.edit().putString("splash_location", "").commit();
            return;
        } else {
            furl = screen.furl;
        }

        if (TextUtils.isEmpty(furl)) {
            VersionManager.getInstance().setFlashScreenVersion(version);
            return;
        }

        String bgtime = screen.bgtime;
        String edtime = screen.edtime;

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
        VersionManager.getInstance().setFlashScreenVersion(version);
    }

    public static final String STORY_CAM_PATH = EXTERNAL_STORAGE_DIR + File.separator + "examplecorp"
            + File.separator + "StoryCam";
    
    public boolean dataChanged = false;
    // Centre and radius of the sun arc that the observer moves the sun and moon along.
    public int sunArcRadius;
    public int sunArcX;
    public int sunArcY;
    public Point facePoint;
    public boolean watermarkReady;
    // Path of the picture being saved (the gallery source); the save writes its EXIF there.
    public String pickedPhotoPath = "";
    public String originJpegPath;
    public boolean faceMakeupEnabled;
    public int count;
    private FaceInfoItem faceInfoItem;
    private MemorialDayHistoryItem latestMemorialDay;
    private boolean weatherNeeded;

    private void processAdData(List<stAD> paramArrayList) throws Exception {
        // Null or empty input clears the ads in memory and in the table. Otherwise each server ad
        // is converted and appended, and the table is rewritten with the list so far after each
        // one, so the last pass stores them all. Exceptions are printed and rethrown, so
        // checkAndUpdate keeps the old ad version.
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
        // A null list changes nothing. Each entry's begin and end times are parsed, and an
        // unparseable one is left unset. Memory keeps only entries whose mask has bit 0 set, while
        // the table gets every entry, active or not.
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
        // Builds report headers. Position is longitude,latitude,altitude from the location
        // singleton; POI is country,province,name of the cached place, where a null field prints
        // as null.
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

        // Without a result yet, a placeholder with an empty list and the saved coordinates is
        // created and kept as location. The returned object is a clone with nearby history places
        // put at the front of its list.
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
        // An empty type falls back to getLocationInfo. Otherwise the clone's list is split stably
        // into places of that type and the rest, with the matching ones first: types [poi, road,
        // poi] with firstType poi give poi, poi, road. Every place needs a non-null type.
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

    public void requestConfiguration(final String imei, final com.tencent.zebra.logic.filter.LoadCallback callback) {
        // Posts the device id as the UTF-8 request body and parses the reply with JsonUtil along
        // root, body, itemlist and item. The item's content is a comma list where an s prefix
        // marks a selected entry and a d prefix an excluded one: "s12,d7,x3" selects 12 and
        // excludes 7. The callback runs only when the item is reached; a parse error or failed
        // request calls nothing.
        ResponseListener listener = new ResponseListener() {

            @Override
            public void onGetResponseSucceed(String str, int requestedId) {
            }

            @Override
            public void onGetResponseSucceed(byte[] content, int requestedId) {
                // The body is decoded with the platform default charset.
                String xml = new String(content);
                Log.i("newdemotion", xml);
                SelectionState state = new SelectionState();
                if (xml != null) {
                    JsonMap jm = null;
                    JsonMap root = null;
                    try {
                        jm = JsonUtil.toJson(xml);
                        root = jm.getJsonMap("root");
                        root = root.getJsonMap("body");
                        root = root.getJsonMap("itemlist");
                        root = root.getJsonMap("item");
                    } catch (Exception e) {
                        Log.i("newdemotion", "parse xml error");
                        root = null;
                    }
                    if (root != null) {
                        Log.i("newdemotion", root.toString());
                        state.setId(root.getInt("id"));
                        state.setTag(root.getString("desc"));
                        String content1 = root.getString("content");
                        String arr[] = content1.split(",");
                        for (String str : arr) {
                            if (str.startsWith("s")) {
                                state.addSelectedItem(str.substring(1));
                            } else if (str.startsWith("d")) {
                                state.addExcludedItem(str.substring(1));
                            }
                        }
                        callback.onLoaded(state);
                    }
                    Log.i("newdemotion", String.valueOf(jm));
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
                            AddressUtil.CONFIGURATION_URL,
                            listener, imei.getBytes("UTF-8"))
                    ).start();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    public void checkAppUpdate(List<NameValuePair> headers, final LoadCallback callback) {
        // Requests the update info with the given headers. A Ret of 0 fills the result from the
        // Data object, each JSON field going into one setter; any other Ret gives a result holding
        // only that code. A null body reaches onLoaded as null, and a JSON error goes to onError
        // instead of onLoaded. Byte responses and failures are ignored.
        Log.d("Update APP", "Updating APP...");
        ResponseListener listener = new ResponseListener() {

            @Override
            public void onGetResponseSucceed(String str, int requestedId) {
                Impression mi = null;
                if (str != null) {
                    try {
                        JSONObject localJSONObject = new JSONObject(str);
                        mi = new Impression();
                        mi.setImpressionId(localJSONObject.getInt("Ret"));
                        if (mi.getImpressionId() == 0) {
                            String str2 = localJSONObject.getString("Data");
                            if (str2 != null) {
                                mi.setEnabled(true);
                                JSONObject localJSONObject2 = new JSONObject(str2);
                                mi.setMainImpression(localJSONObject2.getString("enable_startup_tips"));
                                mi.setFeatures(localJSONObject2.getString("versioncode"));
                                mi.setLooks(localJSONObject2.getString("versionname"));
                                // Each sequence of two backslashes followed by n in the whatisnew
                                // text becomes a real line break.
                                mi.setTwoCharacter(localJSONObject2.getString("whatisnew").replace("\\\\n", "\n"));
                                mi.setHappy(localJSONObject2.getString("url"));
                                mi.setCharacter(localJSONObject2.getString("force_update_ver"));
                                mi.setThreeCharacter(localJSONObject2.getString("btn1"));
                                mi.setFourCharacter(localJSONObject2.getString("btn2"));
                                mi.setDynamic(localJSONObject2.getString("title"));
                            } else {
                                mi.setEnabled(false);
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
        Log.d("Update APP", "Updating APP...url=" + AddressUtil.UPDATE_URL);
        new Thread(
                new HttpRequestTask(
                        AddressUtil.UPDATE_URL, headers, listener)
                ).start();
    }

    

    public boolean getLocationFetched() {
        // True only when the last weather result changed the weather phenomenon; see onItemLoaded.
        return locationFetched;
    }
    
   
    private void addNearbyHistory(LocationInfoItem locInfoItemClone) {
        // Puts up to five history places within 1,500 m of location at the front of the clone's
        // list in history order, newest first, then drops later entries with the same name and
        // type as one of them. Example: list [P, Q] with nearby history [Q2, R], where Q2 has Q's
        // name and type, gives [Q2, R, P]. Distances use the coordinates of location, not of the
        // clone.
        FileLogger.debug("DataManager", "addUserHistoryItem  locInfoItemClone= " + locInfoItemClone.toString());
        int ulLocSize = locHistory.size();
        Log.d("DataManager", "addUserHistoryItem userHistoryLocInfoList size : " + ulLocSize);
        FileLogger.debug("DataManager", "addUserHistoryItem userHistoryLocInfoList size : " + ulLocSize);
        
        if (ulLocSize == 0)
            return;
        
        // processedTids is reused for this call only: it is cleared, filled with the name_type
        // keys of added places, and read by the dedupe loop below.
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
        
        // Stamps the place with the current time and moves it to the head. An entry with the same
        // name is replaced; otherwise the place is inserted at index 0, after trimming index 99
        // when there are already 100. The loop breaks right after its removal, so iteration does
        // not continue over the changed list. Every history entry needs a non-null name.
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
        // On a new thread, rewrites TABLE_USED_LOCATION from the in-memory list: all rows are
        // deleted and each entry inserted in one transaction, so an error keeps the previous rows.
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

    /**
     * Merges face analysis values into one cached item; empty or null arguments keep the values
     * set by earlier calls. Nothing is persisted.
     */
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
            faceInfoItem.setPoemIndex(index);
        if(!TextUtils.isEmpty(type))
            faceInfoItem.setPoemType(type);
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
        // Returns the held weather at once, or null if none was loaded. When the item is older
        // than two hours, a refresh starts but this call still returns the old item; a successful
        // result replaces it through the weather callback. Example: an item stamped three hours
        // ago triggers a refresh and is returned as it is.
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
        // Without a network connection, the weather callback's failure path runs at once with (1,
        // 1) and posts BASE_MESSAGE_ID + 12. Otherwise a report model is opened and a WeatherInfo
        // is created with weatherCallback; an exception while doing so is only logged.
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
        // getCachedId returns the version code as text, getCachedName the version name and
        // getCachedPath the device id, all set by init(Context, Handler); before that they give
        // "0", null and null.
        return String.valueOf(APP_VERSION_CODE);
    }

    public String getCachedName() {
        return APP_VERSION_NAME;
    }

    public String getCachedPath() {
        return DEVICE_IMEI;
    }
    
    
    public void setIntPref(String key, int value) {
        // Synchronous write; getIntPref returns 1 for a key never written.
        prefs.edit().putInt(key, value).commit();
    }

    public int getIntPref(String key) {
        int index = prefs.getInt(key, 1);
        return index;
    }
    

    public MemorialDayHistoryItem getLastChosenAnniversary(int type) {
        // Uses this instance's preferences and the nearest memorial day computed by init().
        return getLastChosenAnniversary(prefs, latestMemorialDay, type);
    }
    
    public void setLastChosenAnniversary(MemorialDayHistoryItem item, int type) {
        // Type 1 writes the baby keys and any other type the general keys, while
        // getLastChosenAnniversary reads nothing for types other than 0 and 1. An updateTime of 0
        // stops after the preferences. A name already in history moves to the head with its time
        // reset to now and is saved. A new name is inserted at the head, trimming the twentieth
        // entry, saved, and also sets the check-anniversary flag.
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
        // The loop returns right after its removal, so iteration does not go on over the changed
        // list.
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
        // On a new thread, deletes the rows with the item's name and inserts the item, in one
        // transaction. Escaping example: a name it's day gives the condition NAME='it''s day'; a
        // null name becomes the text null.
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
        // Needs init() to have run: the item is logged with toString, which fails while it is
        // null.
        FileLogger.debug("DataManager", "getSystemAnniversary. latestMemorialDay = "
                        + latestMemorialDay.toString());
        return latestMemorialDay;
    }
    
    public List<MemorialDayHistoryItem> getLatestUsedAnniversaries() {
        // Returns the live history list, not a copy, so a caller's changes change the history.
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

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public String picPath = null;
    // 水印 sid 与其下载状态
    private Map<String, Integer> wmStatusMap = new ConcurrentHashMap<String, Integer>();

    private ConditionVariable loadCondition = new ConditionVariable();

    public void refreshLocation(String addr) {
    	// Starts a location request through LocInfo with locationCallback. A non-empty address is
    	// a keyword search: isLocating is set, so onLocationLoaded skips its history check and
    	// selects the first result. Without a network connection the failure path runs at once
    	// with (1, 1).
    	FileLogger.debug(LOG_TAG, "refreshLocation. keyword = " + addr);
    	if (!Util.hasNetworkConnection(context)) {
    		locationCallback.onResult(1, 1);
    		return;
    	}
    	try {
    		isRefreshing = false;
    		if (!TextUtils.isEmpty(addr)) {
    			isLocating.set(true);
    			locationModel = MMReportManager
    					.getInstance()
    					.createModel("net.poisearch", 1);
    		} else {
    			isLocating.set(false);
    			locationModel = MMReportManager
    					.getInstance()
    					.createModel("net.poiget", 1);
    		}
    		new LocInfo(context, locationCallback, addr);
    	} catch (Exception e) {
    		Log.i(LOG_TAG, "refresh Location fail!");
    		FileLogger.error(LOG_TAG, "refresh Location fail!", e);
    		e.printStackTrace();
    	}
    }

    public long getLastRefreshTime() {
        // Reads the time from preferences on every call; when prefs is null it returns the value
        // held in memory, -1 by default.
        if (prefs != null) {
            lastRefreshTime = prefs.getLong("lastRefreshTime", -1);
        }
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long time) {
        // Stores the time in memory and with commit; failures are printed and ignored.
        try {
            lastRefreshTime = time;
            prefs.edit().putLong("lastRefreshTime", time).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean deleteWatermarkData(WatermarkItem wmItem) {
        // Removes a downloaded watermark. If its files are present, the resource folder is deleted
        // on a background thread. In one transaction its stored path is reset and its type count
        // lowered, then both maps are reloaded. Its banner scenes are removed and its cached DOM
        // dropped. Returns false when any step throws.
        boolean result = true;
        // The path is read before the reset so the thread deletes the folder that was in use.
        final String currResPath = wmItem.getResPath();
        String tid = wmItem.getTid();
        
        if(isWmResLegal(wmItem)){
        	new Thread(new Runnable() {
        		@Override
        		public void run() {
        			boolean flag = FileUtil.deleteDirectory(currResPath);
        			FileLogger.info(LOG_TAG, "[deleteWatermarkData] delete path = "
        					+ currResPath + ", flag = " + flag);
        		}
        	}).start();
        }
        
        try {
            if (dbHelper != null) {
                dbHelper.getDatabase().beginTransaction();
                dbHelper.resetWmItemResPath(wmItem.getSid());
                // 当前水印类型，可使用水印个数减一
                dbHelper.adjustWmTypeLegalCount(tid, false);
            }
            // The reload runs before the commit, inside the open transaction.
            loadMarkTypesFromDb();
            loadWatermarkItemsFromDb();
            dbHelper.getDatabase().setTransactionSuccessful();

            // deal with banner data
            Iterator<SceneItem> iterator = bannerList.iterator();
            while (iterator.hasNext()) {
                SceneItem bannerItem = iterator.next();
                if (!TextUtils.isEmpty(wmItem.getSid())) {
                    if (wmItem.getSid().equals(bannerItem.getSid())) {
                        iterator.remove();
                    }
                }
            }

            // delete cache
            MemoryCacheManager.getInstance().getWatermarkCache()
                    .removeDom(wmItem.getSid());
        } catch (Exception e) {
            FileLogger.error(LOG_TAG, "Error in deleteWatermarkData.", e);
            result = false;
        } finally {
            dbHelper.getDatabase().endTransaction();
        }
        return result;
    }

    public WatermarkWords getWatermarkWords() {
        // Returns the object cached by setWatermarkWords. Until one is set, the stored JSON,
        // default {}, is parsed on every call without caching. A parse failure returns a new empty
        // object.
        WatermarkWords retWords = null;
        try {
            if (watermarkWords == null) {
                if (prefs == null) {
                    initPrefs();
                }
                String tmpStr = prefs.getString("watermark_words", "{}");
                retWords = JsonUtils.fromJson(tmpStr, WatermarkWords.class);
            } else {
                retWords = watermarkWords;
            }
        } catch (Exception e) {
            e.printStackTrace();
            retWords = new WatermarkWords();
        }
        return retWords;
    }

    @SuppressLint("NewApi")
    public void setWatermarkWords(WatermarkWords words) {
        // Caches the object, then stores it as JSON; if an exception is printed, the cache still
        // keeps the new object.
        try {
            watermarkWords = words;
            if (prefs == null) {
                initPrefs();
            }
            SharedPreferences.Editor editor = prefs.edit();
            String wordsString = JsonUtils.toJson(words);
            editor.putString("watermark_words", wordsString);
            if (Util.hasGingerbread()) {
            	editor.apply();
            } else {
            	editor.commit();
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getWordsBySid(String sid) {
        // Returns the word list of the first Words entry of the first stored watermark whose sid
        // matches and whose word entries are non-empty. Empty sid, no stored watermarks or no
        // match give an empty list, and so does any exception, so the result is never null.
        List<String> words = null;
        if (TextUtils.isEmpty(sid)) {
            return new ArrayList<String>();
        }
        try {
            WatermarkWords currWords = getWatermarkWords();
            if (currWords == null || currWords.getWatermarks() == null
                    || currWords.getWatermarks().size() == 0) {
                return new ArrayList<String>();
            } else {
                List<WatermarkInfo> currWordsList = currWords.getWatermarks();
                words = new ArrayList<String>();
                for (WatermarkInfo info : currWordsList) {
                    if (info == null || TextUtils.isEmpty(info.getSid())) {
                        continue;
                    }
                    List<Words> currentWords = info.getWords();
                    if (currentWords == null || currentWords.size() == 0) {
                        continue;
                    }
                    if (info.getSid().equals(sid)) {
                        if (info.getWords() == null
                                || info.getWords().size() == 0) {
                            return new ArrayList<String>();
                        }
                        words.addAll(((Words) info.getWords().get(0)).getWordlist());

                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            words = new ArrayList<String>();
        }
        return words;
    }

    @SuppressLint("NewApi")
    public void setCheckAnniversary(boolean isCheck) {
        // Writes the flag, in the background where supported; nothing is written when prefs is
        // null.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("check_anniversary", isCheck);
            if (Util.hasGingerbread()) {
            	editor.apply();
            } else {
            	editor.commit();
            }
        }
    }

    public boolean isDbReady() {
        // False before init() sets the database helper and after destroy clears it.
        if (dbHelper != null) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
	public List<String> getLunarTermWords(String sid, String sceneId, String tid) {
        List<String> lunarWordList = null;
        try {
            boolean flag = false;
            ArrayList<String> recomWords = getWatermarkRecomData(sid, sceneId,
                    tid);
            Map<String, List<String>> tmpMap = getInstance().parseTagList((List) recomWords);
            String lunarTagStr = (String) WaterMarkDictionary.getInstance()
                    .getLogicObject("lunarCalendar");
            String currLunarStr = lunarTagStr.substring(2, lunarTagStr.length());
            for (String tmpStr : LunarCalendar.lunarTerm) {
                if (tmpStr.equals(currLunarStr)) {
                    flag = true;
                    break;
                }
            }
            String key = "古语";
            if (flag) {
                key = currLunarStr;
            }
            lunarWordList = tmpMap.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lunarWordList;
    }

    public void requestRefresh() {
        // Removing before sending keeps at most one 10023 pending, so a burst of calls produces a
        // single refresh.
        if (handler != null) {
            handler.removeMessages(10023);
            handler.sendEmptyMessage(10023);
        }
    }

    public void toggleMessage(int msgValue){
        // A pending message is cancelled instead of being sent again, so two calls before the
        // handler runs deliver nothing.
        if (handler != null) {
            if (handler.hasMessages(msgValue))
                handler.removeMessages(msgValue);
            else
                handler.sendEmptyMessage(msgValue);
        }
    }

    public void updatePreviewImage2(Bitmap bitmap){
        // Drops any preview still waiting so only the newest bitmap is delivered.
        if (handler != null) {
            handler.removeMessages(10052);
            Message message = handler.obtainMessage(10052);
            message.obj = bitmap;
            FileLogger.debug(LOG_TAG, "updatePreviewImage() ZebraHndlMsgs.MSG_UPDATE_PREVIEW_IMAGE sent");
            message.sendToTarget();
        }
    }
    public boolean isWmVersionCanUsed(WatermarkItem wm){
    	// True when the item's required app version is at most the latest version from
    	// VersionManager: required 5 with latest 5 passes, 6 fails. A null item gives false.
    	boolean flag = false;
    	if(wm == null){
    		FileLogger.error(LOG_TAG, "[isWmVersionCanUsed] item is null, return false");
    		return flag;
    	}
    	
    	int appVersion = wm.getAppv();
    	int latestVersion = VersionManager.getInstance().getLatestVersion();
    	flag = appVersion > latestVersion ? false : true;
    	FileLogger.debug(LOG_TAG, "[isWmVersionCanUsed] can be used = " + flag);
    	return flag;
    }
    public boolean isWmEnableShow(WatermarkItem wm){
    	// Only an enable value of exactly 1 counts; 0, the hidden state, and any other value do
    	// not.
    	boolean flag = false;
    	if(wm == null){
    		FileLogger.error(LOG_TAG, "[isWmEnableShow] item is null, return false");
    		return flag;
    	}
    	int enable = wm.getEnable();
    	flag =  enable == 1 ? true : false;
    	return flag;
    }
    
    public boolean isWmResLegal(WatermarkItem wm){
    	// Needs both a resource path and a main file. A preset item (isLocalData 1) whose path
    	// lies outside STORY_CAM_DIR2 counts as present without a file-system check. Every other
    	// item needs its main file to exist under its path.
    	boolean exist = false;
    	if(wm == null){
    		FileLogger.error(LOG_TAG, "[isWmResLegal] item is null, return false");
    		return false;
    	}
    	String resPath = wm.getResPath();
        String mainFile = wm.getMainFile();
        if(TextUtils.isEmpty(resPath) || TextUtils.isEmpty(mainFile)){
        	exist = false;
        }else{
        	if(wm.getIsLocalData() == 1){
        		if(resPath.startsWith(STORY_CAM_DIR2)){
        			String path = resPath + File.separator + mainFile;
        			File dir = new File(path);
        			exist = dir.exists();
        		}else{
        			exist = true;
        		}
        		
        	}else{
        		String path = resPath + File.separator + mainFile;
        		File dir = new File(path);
        		exist = dir.exists();
        	}
        }
        
    	FileLogger.debug(LOG_TAG, "[isWmResLegal] existFlag = " + exist + ", sid = " + wm.getSid());
    	return exist;
    }
    /**
     *  检查缓存，以确定通知用户手动点击下载时使用什么通知方案
     */
    private void checkAllWmAndClear() {
    	// Tallies download states: -4 counts as success, -3 as failure, and -5 and -1 as not
    	// downloaded; others are ignored. The map is then cleared, and the shop handler gets 10046
    	// with {success, failed, notDownloaded} as obj.
    	int successCount = 0;
    	int failedCount = 0;
    	int notDownloadCount = 0;
    	if(wmStatusMap != null){
    		Set<String> keys = wmStatusMap.keySet();
    		for(String key : keys){
    			if(!TextUtils.isEmpty(key)){
        			int status = wmStatusMap.get(key);
        			FileLogger.debug(LOG_TAG, "checkAllWmAndClear sid = " + key + ", status = " + status);
        			switch (status) {
					case -4:
						successCount++;
						break;
					case -3:
						failedCount++;
						break;
					case -5:
					case -1:
						notDownloadCount++;
						break;
					default:
						break;
        			}
        		}
    		}
    		
    	}
    	FileLogger.debug(LOG_TAG, "checkAllWmAndClear" 
    			+ ", successCount = " + successCount
    			+ ", failedCount = " + failedCount
    			+ ", notDownloadCount = " + notDownloadCount);
    	clearWmStatus();
    	if (galleryHandler != null) {
    		Message msg = galleryHandler.obtainMessage(10046);
    		int[] list = new int[]{successCount, failedCount, notDownloadCount};
    		msg.obj = list;
    		msg.sendToTarget();
    	}
    }

    private void clearWmStatus() {
        synchronized (wmStatusMap) {
        	wmStatusMap.clear();
		}
    }
    protected OnlineRes getOnlineRes(String tid, String keyname) {
        // Key is tid and key name joined with an underscore, the same shape as the sid_keyName
        // keys of loadOnlineResFromDb.
        return onlineResMap.get(tid + "_" + keyname);
    }
    protected void addOnlineRes(String tid, String keyname,
            OnlineRes onlineRes) {
        // Puts the entry, then rewrites the whole online_res table from the map by deleting all
        // rows and inserting each entry. Holding the map's lock keeps two calls from interleaving
        // their rewrites; the writes are not in a transaction.
        synchronized (onlineResMap) {
            FileLogger.debug(LOG_TAG, "addOnlineRes, sid = " + tid
                    + ", keyname = " + keyname + ", res = " + onlineRes);
            onlineResMap.put(tid + "_" + keyname, onlineRes);
            dbHelper.delete2("online_res", "");
            for (String key : onlineResMap.keySet()) {
                OnlineRes res = onlineResMap.get(key);
                FileLogger.debug(LOG_TAG, "addOnlineRes, key = " + key + ", value = " + res);
                dbHelper.insert2("online_res", res.getContentValues());
            }
        }
    }
    public String buildKeyPrefix(String prefix, int keyIndex) {
        // Remembers prefix and appends the letter at 'A' plus keyIndex: ("key", 2) gives "keyC".
        keyPrefix = prefix;
        char keyChar = "A".charAt(0);
        char cc = (char) (keyChar + keyIndex);
        return keyPrefix + cc;
    }
    
    public int getKeyIndex(String keyname) {
        // Inverse of buildKeyPrefix: it reads the character right after the remembered prefix, so
        // "keyC" with prefix "key" gives 'C' - 'A' = 2. A name no longer than the prefix gives 0.
        int index = keyPrefix.length();
        char keyChar = 'A';
        return index < keyname.length() ? keyname.charAt(index) - keyChar : 0;
    }

    public QQFaceNode[] getFaceNodes() {
        // Returns the current array itself, not a copy, or null when none is set.
        if (faceNodes != null) {
            return faceNodes;
        }
        return null;
    }

    public void setFaceNodes(QQFaceNode[] nodes) {
        if (faceNodes != null) {
            synchronized (faceNodes) {
                faceNodes = null;
            }
        }
        faceNodes = nodes;
    }
    
    public void backupFaceNodes(){
    	// Runs only once: an existing backup is kept until clearFaceNodes. Each node is copied
    	// with its copy constructor, so edits to the current nodes leave the backup unchanged.
    	if(faceNodesBackup == null && faceNodes != null){
    		int len = faceNodes.length;
    		faceNodesBackup = new QQFaceNode[len];
    		for (int i = 0; i < len; i++) {
    			QQFaceNode node = new QQFaceNode(faceNodes[i]);
    			faceNodesBackup[i] = node;
			}
    	}
    }
    
    public void restoreFaceNodes(){
    	// Makes the backup array itself current without copying, so edits after a restore also
    	// change the backup.
    	if(faceNodesBackup != null){
    		faceNodes = faceNodesBackup;
    	}
    }
    public void clearFaceNodes() {
    	// Drops both arrays, so the next backupFaceNodes takes a new backup.
    	faceNodes = null;
        faceNodesBackup = null;
    }

    public QQFaceInfo getFaceInfo2() {
        return faceInfo;
    }

    public void setFaceInfo(QQFaceInfo faceInfo) {
        if (this.faceInfo != null) {
            synchronized (this.faceInfo) {
                this.faceInfo = null;
            }
        }
        this.faceInfo = faceInfo;
    }

    public void clearFaceInfo() {
        faceInfo = null;
    }

    public void setSpecifiedExifInfo(boolean isUseAppName) {
    	// Reads EXIF from picPath and puts ISO, aperture, model and exposure into the watermark
    	// dictionary; picPath must be set first. A model beginning with the fixed seven-digit
    	// prefix is replaced by a fixed brand text, and an absent model falls back to the app
    	// name.
    	if(picPath == null){
    		FileLogger.debug(LOG_TAG, "picPath should be initial first");
    		return;
    	}
        FileLogger.debug(LOG_TAG, "setSpecifiedExifInfo, picPath="+picPath);
        try {
            ExifInterface exifInterface = new ExifInterface(picPath);
            if (exifInterface != null) {
            	FileLogger.debug(LOG_TAG, "exif!=null,exif="+exifInterface.toString());
            	String iso = exifInterface.getAttribute("ISOSpeedRatings");
        		String fNumber = exifInterface.getAttribute("FNumber");
        		String speed = exifInterface.getAttribute("ExposureTime");
        		String model = exifInterface.getAttribute("Model");
        		if(!TextUtils.isEmpty(iso)){
        			WaterMarkDictionary.getInstance().updateLogicData("ISOSpeedRatings", iso);
        		}
        		if(!TextUtils.isEmpty(fNumber)){
        			WaterMarkDictionary.getInstance().updateLogicData("FNumber", fNumber);
        		}
        		if(!TextUtils.isEmpty(model)){
        			if(model.startsWith("2013022")){
        				model = "红米";
        			}
        			WaterMarkDictionary.getInstance().updateLogicData("phone", model);
        		}else{
        			WaterMarkDictionary.getInstance().updateLogicData("phone",
        					context.getResources().getString(R.string.app_name));
        		}
        		if (!TextUtils.isEmpty(speed)) {
        			// Exposure under one second is shown as 1/N with N = (int)(1000 / (t * 1000) +
        			// 0.5). Example: "0.008" gives 125 + 0.5, truncated to 125, so 1/125 plus a
        			// closing quote mark; "2" stays 2 with the mark, and an unparseable value is
        			// shown raw.
        			String wmSpeed = speed + "\"";
        			try {
        				float fSpeed = Float.valueOf(speed);
        				if(fSpeed < 1){
        					int tSpeed = (int) (1000f / (fSpeed * 1000f) + 0.5);
        					wmSpeed = "1/" + tSpeed + "\"";
        				}
        			} catch (Exception e) {
        			}
        			// 曝光时间以秒为单位，小于 1 秒时显示为分母值（1/tSpeed）
        			WaterMarkDictionary.getInstance().updateLogicData(
        					"ShutterSpeedValue", wmSpeed);
        		}
        	} else {
        		if (isUseAppName) {
        			WaterMarkDictionary.getInstance().updateLogicData("phone",
        					context.getResources().getString(R.string.app_name));
        		}
            }
        } catch (Exception e) {
            FileLogger.debug(LOG_TAG, "setSpecifiedExifInfo FAILURE!");
            e.printStackTrace();
        }
    }

    public ConditionVariable getLoadCondition() {
        return loadCondition;
    }

    /**
     * Downloads the normal and pressed icons of the first type passed, saved as tid_normal and
     * tid_pressed. It does so only when both URLs are non-empty and start with http; failures are
     * printed and ignored.
     */
    class DownloadIconTask extends AsyncTask<WatermarkTypeItem, Void, Void> {

        @Override
        protected Void doInBackground(WatermarkTypeItem... wmTypeItems) {
            String tid = wmTypeItems[0].getTid();
            String iconUrl = wmTypeItems[0].getIconUrl();
            if (!TextUtils.isEmpty(iconUrl) && iconUrl.startsWith("http")) {
                String iconSelectedUrl = wmTypeItems[0].getIconSelectedUrl();
                if (!TextUtils.isEmpty(iconSelectedUrl)
                        && iconSelectedUrl.startsWith("http")) {
                    try {
                        Util.doDownIcon(iconUrl, tid + "_normal", context);
                        Util.doDownIcon(iconSelectedUrl,
                                tid + "_pressed", context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }
}
