/*
 * Keeps a live position from the map location library and, on request, a fixed position and time
 * read from a photo's EXIF tags, with the getters choosing between them. init stores the callbacks
 * and starts MapThread; once its looper is ready it handles MSG_INIT, which builds the listener,
 * verifies with the library and queues MSG_START_LISTENER. Every register and unregister call runs
 * as a message on that one thread. LocationListener2 stores each good fix and passes the stored
 * callbacks to LocInfo and WeatherInfo, or sends an error to both callbacks. Fixed values win only
 * while mIsPosFix is set and the sid chosen by setRealPlaceOrTime is not one added as real place
 * or time.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.map.c.a.d;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.version.callback.ItemCallback;
import com.tencent.zebra.logic.version.callback.LocationCallback;
import com.tencent.zebra.util.log.FileLogger;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class SosoMapLocation {
    private static final String TAG = "SosoMapLocation";
    /**
     * Only MapThread's handler reads these codes: MSG_INIT is sent once when its looper is ready,
     * and the other two are sent by startLocListener and stopLocListener.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_START_LISTENER = 1;
    private static final int MSG_STOP_LISTENER = 2;

    private static SosoMapLocation instance;
    private static volatile boolean mIsTypeWeather = false;

    /**
     * Set by init and cleared by destroy; MSG_START_LISTENER and LocationListener2 both read it,
     * so they expect init to have run.
     */
    private Context mContext;

    /**
     * Both callbacks get onResult(5, errno) when a location result is not usable, and are passed
     * to LocInfo and WeatherInfo after a usable one.
     */
    private LocationCallback mLocationReqCallback;
    private ItemCallback mWeatherReqCallback;

    /**
     * init sets these four request values to 1, 1, 4 and 8, and initLocationListener passes them
     * unchanged to the library's base listener; before init they are 0.
     */
    private int mReqType;
    private int mReqGeoType;
    private int mReqLevel;      // 请求精度
    private int mReqDelay;

    private LocationListener2 mListener;

    /**
     * The handler thread that runs every call into the location library.
     */
    private MapThread mMapThread;

    /**
     * Written by MSG_INIT and read by MSG_START_LISTENER, both on MapThread, so the verify result
     * is known before any start message runs.
     */
    private boolean mIsVerifySuccess;   // 验证SosoMapApi是否成功

    /**
     * These hold the last good live fix written by LocationListener2 and stay 0.0 until the first
     * one arrives.
     */
    private double latitude; //纬度
    private double longitude; //经度
    public double accuracy; //精度
    private double altitude;    //高度


    // 固定的经纬度
    private Double mFixedLon = null;

    /**
     * Each fixed value stays null when its EXIF tags are missing, and then the matching getter
     * falls back to the live value even while mIsPosFix is set.
     */
    private Double mFixedLat = null;

    private Double mFixedAlt = null;

    public Date mFixedDate = null;

    /**
     * Static, unlike the fixed values, so it keeps its value across destroy() and the new instance
     * that getInstance builds afterwards.
     */
    private volatile static boolean mIsPosFix = false;

    /**
     * Only MapThread sets this: true after a register call, false after an unregister call.
     */
    private volatile Boolean mIsRegListener = false;

    /**
     * 使用实时的时间和经纬度
     */
    private volatile boolean mIsRealPlaceOrTime = false;

    /**
     * Filled by addRealPlaceOrTime, which does not check for duplicates; only membership is ever
     * tested.
     */
    private volatile ArrayList<String> realPlaceOrTimeSids = new ArrayList<String>();

    public String city = null;

    /**
     * LocationListener2 reads these two flags but does not set them itself.
     */
    public volatile boolean hasLocation = false;

    public volatile boolean hasWeather = false;

    /**
     * setFixedLoc needs this set first, and resetFixedLoc sets it back to null.
     */
    public String picPath = null;

    private SosoMapLocation() {
    }

    /**
     * Creates the singleton on first use; after destroy() sets instance to null, the next call
     * builds a new object that needs init again.
     */
    public static SosoMapLocation getInstance() {
        if (instance == null) {
            synchronized (SosoMapLocation.class) {
                if (instance == null) {
                    synchronized (SosoMapLocation.class) {
                        instance = new SosoMapLocation();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 销毁
     */
    public void destroy() {
        mContext = null;

        if (mMapThread != null) {
            // quit() stops the looper, so any message still queued, such as a pending
            // MSG_STOP_LISTENER, is dropped without running.
            mMapThread.quit();
        }

        instance = null;
    }

    /**
     * Each call starts a new MapThread and overwrites mMapThread, and the request values are set
     * before that thread can run initLocationListener.
     */
    public void init(Context context, LocationCallback locCb, ItemCallback weatherCb) {

        this.mContext = context;

        this.mLocationReqCallback = locCb;
        this.mWeatherReqCallback = weatherCb;

        mReqType = 1;

        mReqGeoType = 1;

        // 设置精度
        mReqLevel = 4;

        mReqDelay = 8;

        // 置空
        mListener = null;

        // 开启mapThread
        mMapThread = new MapThread("mapThread");
        // handler is only set inside onLooperPrepared, so a startLocListener or stopLocListener
        // call made before then finds it null and does nothing.
        mMapThread.start();
    }


    private class MapThread extends HandlerThread {
        Handler handler;

        public MapThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            // A Handler built with no Looper binds to the current thread's looper, and inside
            // onLooperPrepared that is MapThread's looper.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    FileLogger.debug(TAG, "MapThread->handleMessage(), msg.what = " + msg.what);
                    switch (msg.what) {
                        case MSG_INIT:
                            long time = System.currentTimeMillis();
                            FileLogger.debug(TAG, "[init] + Begin");

                            // 初始化
                            initLocationListener();

                            // The result decides whether MSG_START_LISTENER registers the listener
                            // or only logs.
                            mIsVerifySuccess = com.tencent.map.c.a.a_2.a().a("YOUR_LBS_APP_ID", "YOUR_LBS_APP_KEY");

                            // 开始定位
                            startLocListener();

                            FileLogger.debug(TAG, "[init] + End, time cost = " + (System.currentTimeMillis() - time));
                            break;

                        case MSG_START_LISTENER:
                            FileLogger.debug(TAG, "[startLocListener] + Begin");

                            // 开始定位
                            if (mIsVerifySuccess) {
                                FileLogger.debug(TAG, "[startLocListener] verify successed, do SOSOMapLBSApi.requestLocationUpdate");

                                // 防止异常
                                if (mListener == null) {
                                    // Covers a start message handled with no listener built, so
                                    // the register call never gets null from this code.
                                    initLocationListener();
                                }

                                com.tencent.map.c.a.a_2.a().a(mContext.getApplicationContext(), mListener);
                                mIsRegListener = true;

                            } else {
                                FileLogger.debug(TAG, "[startLocListener] verify failed, do requestLocationUpdate");
                            }

                            FileLogger.debug(TAG, "[startLocListener] + End");
                            break;

                        case MSG_STOP_LISTENER:
                            FileLogger.debug(TAG, "[stopLocListener] + Begin");

                            // Without a registered listener the unregister call is skipped, so
                            // repeated stop messages do nothing.
                            if (!mIsRegListener) {
                                FileLogger.debug(TAG, "[stopLocListener] the mIsRegListener have not been registered, no need destroy, do return");
                                break;
                            }

                            // 停止定位
                            FileLogger.debug(TAG, "[stopLocListener] do SOSOMapLBSApi.removeLocationUpdate");
                            com.tencent.map.c.a.a_2.a().b();
                            // Cleared right after the library call, so the next stop message is a
                            // no-op until a start message registers again.
                            mIsRegListener = false;

                            FileLogger.debug(TAG, "[stopLocListener] + End");
                            break;
                    }
                }
            };

            // 开始线程
            handler.sendEmptyMessage(MSG_INIT);
        }
    }

    public void addRealPlaceOrTime(String sid) {
        realPlaceOrTimeSids.add(sid);
    }

    /**
     * Picks the mode for one sid: after addRealPlaceOrTime("a"), setRealPlaceOrTime("a") makes the
     * getters ignore fixed values and getFixedDate return the current time, and
     * setRealPlaceOrTime("b") brings the fixed values back.
     */
    public void setRealPlaceOrTime(String sid) {
        if (realPlaceOrTimeSids.contains(sid)) {
            mIsRealPlaceOrTime = true;
        } else {
            mIsRealPlaceOrTime = false;
        }
    }

    public boolean realPlaceOrTimeRelated(String sid) {
        return realPlaceOrTimeSids.contains(sid);
    }


    public boolean hasAddedSid(String sid) {
        if (realPlaceOrTimeSids.contains(sid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是不是有固定的地理信息
     */
    public boolean isFixedLoaction() {
        // True only when a fix is set and the current sid is not in real place or time mode; it
        // does not check whether any fixed coordinate is non-null.
        if (!mIsRealPlaceOrTime && mIsPosFix) {
            return true;
        }

        return false;
    }

    public Date getFixedDate() {
        // Otherwise it returns mFixedDate, which is null before setFixedLoc and after
        // resetFixedLoc.
        if (mIsRealPlaceOrTime) {
            return new Date();
        }

        return mFixedDate;
    }

    /**
     * 设置固定的地理位置，用于带有位置信息的图片处理
     */
    public void setFixedLoc() {

        if (picPath == null) {
            // With no path set it only logs and leaves all fixed state as it was.
            FileLogger.debug(TAG, "picPath should be initial first");
        } else {
            FileLogger.debug(TAG, "setFixedLoc, picPath=" + picPath);

            try {
                // The constructor throws when the file cannot be read, and the catch below handles
                // it without changing any field.
                ExifInterface exif = new ExifInterface(picPath);

                if (exif != null) {

                    FileLogger.debug(TAG, "exif!=null,exif=" + exif.toString());

                    // 获取信息
                    String exifLongitude = exif
                            .getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String exifLongitudeRef = exif
                            .getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                    String exifLatitude = exif
                            .getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String exifLatitudeRef = exif
                            .getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                    String exifAltitude = exif
                            .getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                    String exifAltitudeRef = exif
                            .getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
                    String exifDate = exif.getAttribute(ExifInterface.TAG_DATETIME);

                    if (exifDate != null) {

                        try {
                            // A ParseException leaves mFixedDate with whatever value it had before
                            // this call.
                            mFixedDate = DateUtils.DATE_YYMMDD_HHMMSS_FORMAT.parse(exifDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } else {

                        File file = new File(picPath);
                        // File.lastModified() returns 0 for a missing file, which gives a Date at
                        // the epoch.
                        long time = file.lastModified();

                        mFixedDate = new Date(time);

                    }

                    // 解析exifLatitude
                    if (exifLatitude != null && exifLatitudeRef != null && exifLongitude != null && exifLongitudeRef != null) {

                        // 解析经纬度
                        // 纬度
                        mFixedLat = QPUtil.ConvertRationalLatLonToDouble(exifLatitude, exifLatitudeRef);

                        // 经度
                        mFixedLon = QPUtil.ConvertRationalLatLonToDouble(exifLongitude, exifLongitudeRef);

                    } else {
                        mFixedLat = null;
                        mFixedLon = null;
                    }

                    // 解析exifAltitude
                    if (exifAltitude != null && exifAltitudeRef != null) {
                        mFixedAlt = QPUtil.convertRationalAltToDouble(exifAltitude, exifAltitudeRef);
                    } else {
                        mFixedAlt = null;
                    }

                    //设置标志位为true
                    mIsPosFix = true;

                    // DataManager is told only after the fixed fields and the flag are in place.
                    DataManager.getInstance().refreshLocation("");

                    //更新海拔
                    DataManager.getInstance().setShutButtonPressAltitude(DataManager.getInstance().getCurrentAltitude2());
                }
            } catch (Exception e) {
                FileLogger.debug(TAG, "fix LocInfo FAIL!");
                e.printStackTrace();
            }
        }

    }

    /**
     * 重新固定经纬度
     */
    public void resetFixedLoc() {

        FileLogger.debug(TAG, "[resetFixedLoc] + Begin");

        // 重置固定的经纬度
        if (mIsPosFix) {

            if (mFixedDate != null) {

            }

            // 重置标志位
            mIsPosFix = false;
            picPath = null;
            mFixedLat = null;
            mFixedLon = null;
            mFixedAlt = null;
            mFixedDate = null;

            DataManager.getInstance().refreshLocation("");

            //更新海拔
            DataManager.getInstance().setShutButtonPressAltitude(-10000);
        }

        FileLogger.debug(TAG, "[resetFixedLoc] + End");
    }

    public double getLatitude() {
        // The fixed value is used only when all three checks pass; with mIsPosFix true but
        // mFixedLat null, the live latitude is returned.
        if (!mIsRealPlaceOrTime && mIsPosFix && mFixedLat != null) {
            FileLogger.debug(TAG, "[getLongitude] mFixedLat = " + mFixedLat);
            return mFixedLat;
        } else {
            FileLogger.debug(TAG, "[getLongitude] latitude = " + latitude);
            return latitude;
        }

    }

    public double getLongitude() {
        // Same rule as getLatitude, applied to the fixed longitude.
        if (!mIsRealPlaceOrTime && mIsPosFix && mFixedLon != null) {
            FileLogger.debug(TAG, "[getLongitude] mFixedLon = " + mFixedLon);
            return mFixedLon;
        } else {
            FileLogger.debug(TAG, "[getLongitude] longitude = " + longitude);
            return longitude;
        }

    }

    /**
     * 获取高度信息
     */
    public double getAltitude() {
        // Checks run in order: a usable fixed altitude first, then the live altitude only if
        // DataManager reports GPS on, else the constant -20000.0.
        if (!mIsRealPlaceOrTime && mIsPosFix && mFixedAlt != null) {
            FileLogger.debug(TAG, "[getAltitude] Exif: altitude = " + altitude);
            return mFixedAlt;
        } else if (DataManager.getInstance().isGpsEnabled()) {
            FileLogger.debug(TAG, "[getAltitude] GPS: altitude = " + altitude);
            return altitude;
        } else {
            FileLogger.debug(TAG, "[getAltitude] No GPS: altitude = -20000.0");
            return -20000.0;
        }
    }

    private void initLocationListener() {
        FileLogger.debug(TAG, "[initLocationListener] + Begin");
        // Called on MapThread, by MSG_INIT and by MSG_START_LISTENER when mListener is null.
        mListener = new LocationListener2(mReqType, mReqGeoType, mReqLevel, mReqDelay);
        FileLogger.debug(TAG, "[initLocationListener] + End");
    }

    /**
     * 检查定位监听器
     */
    public void checkLocListener() {

        // When not registered, MSG_START_LISTENER is posted from the else branch and again after
        // it, so two start messages are queued.
        if (mIsRegListener) {
            FileLogger.debug(TAG, "[checkLocListener] loc listener is already registered, do skip");
            return;
        } else {
            FileLogger.debug(TAG, "[checkLocListener] loc listener have not been registered, do startLocListener");
            startLocListener();
        }

        FileLogger.debug(TAG, "check loc listener start");
        startLocListener();
    }

    /**
     * 开始定位
     */
    private void startLocListener() {
        // Before init, or before MapThread's looper is ready, no message is sent and the call has
        // no effect.
        if (mMapThread != null) {
            if (mMapThread.handler != null) {
                mMapThread.handler.sendEmptyMessage(MSG_START_LISTENER);
            }
        }
    }

    /**
     * 停止定位
     */
    public void stopLocListener() {
        if (mMapThread != null) {
            if (mMapThread.handler != null) {
                mMapThread.handler.sendEmptyMessage(MSG_STOP_LISTENER);
            }
        }
    }

    /**
     * 定位监听器
     */
    private class LocationListener2 extends com.tencent.map.c.a.b {

        public LocationListener2(int type, int geoType, int level, int span) {
            super(type, geoType, level, span);
        }

        @Override
        public void a(d locRes) {
            // Called with each result; when locRes.x is true it copies c, b, d and e into
            // longitude, latitude, altitude and accuracy, and otherwise it maps locRes.y to an
            // error.
            FileLogger.debug(TAG, "[onLocationUpdate] + Begin");
            if (locRes == null) {
                FileLogger.error(TAG, "[onLocationUpdate] locRes == null");
            } else {

                FileLogger.debug(TAG, "[onLocationUpdate] locRes = " + locRes.toString());

                if (locRes.x) {
                    longitude = locRes.c;
                    latitude = locRes.b;
                    altitude = locRes.d;
                    accuracy = locRes.e;
                    FileLogger.debug(TAG, "[onLocationUpdate] Pos = (" + longitude + ", " + latitude + ", " + altitude + ")");

                    try {
                        // 首次定位成功
                        if (!hasLocation) {
                            FileLogger.debug(TAG, "[onLocationUpdate] generate LocInfo");
                            new LocInfo(mContext, mLocationReqCallback, null);
                        }

                        // 首次定位成功
                        if (!hasWeather) {
                            FileLogger.debug(TAG, "[onLocationUpdate] generate WeatherInfo");
                            new WeatherInfo(mContext, mWeatherReqCallback);
                        }

                    } catch (Exception e) {
                        FileLogger.error(TAG, "[onLocationUpdate] Loc Info Get Fail!!! ", e);
                    }
                } else {
                    int errorCode = locRes.y;
                    FileLogger.error(TAG, "[onLocationUpdate] SOSOMapLBSApiResult is not useful ,errorCode = " + errorCode);

                    int errno;
                    // An error code of 1 is passed on as 1, and any other code becomes 6; for
                    // example y = 2 sends onResult(5, 6) to both callbacks.
                    if (errorCode == 1) {
                        errno = 1;
                    } else {
                        errno = 6;
                    }


                    mLocationReqCallback.onResult(5, errno);
                    mWeatherReqCallback.onResult(5, errno);
                }

                FileLogger.debug(TAG, "[onLocationUpdate] + End");
            }
        }

        @Override
        public void a(int errCode) {
            // Every error code goes to the empty default branch, so this override ignores them
            // all.
            switch (errCode) {
                default:
                    break;
            }
        }
    }

    public static boolean isLocationEnabled(Context context) {
        boolean fIsLocationEnabled = false;
        try {
            LocationManager service = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
            // Either enabled provider is enough; any exception, such as one from a null service,
            // makes the method return false.
            if (service.isProviderEnabled("gps")) {
                fIsLocationEnabled = true;
            } else if (service.isProviderEnabled("network")) {
                fIsLocationEnabled = true;
            }
        } catch (Exception e) {
            return false;
        }
        return fIsLocationEnabled;
    }

}
