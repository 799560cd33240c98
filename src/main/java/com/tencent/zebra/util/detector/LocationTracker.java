/*
 * Turns successive GPS fixes into accumulated distance, an instantaneous speed in km/h and, once
 * enough consecutive moving samples exist, an eight-sector heading, and pushes speed and heading
 * to WatermarkDataObserver. startTracking registers locationListener with the LocationManager and
 * sets running, and stopTracking removes it. Each fix is measured against the previous one, kept
 * in lastLatitude, lastLongitude and the lastDate time string. Static helpers map a speed to a
 * grade, a level or a dial angle. Startup failures reach the caller's Handler as a message with
 * what = -1.
 */
package com.tencent.zebra.util.detector;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.MathUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each instance is bound to one Handler and one Context: the Handler receives startup errors and
 * also runs the repeating task posted by startSpeedRefresh.
 */
public class LocationTracker {

    //速度过高限制
    public static final int SPEED_HIGH_LIMIT = 400;
    //档位
    public static final int LEVEL_STOPPED = 0;
    /**
     * Levels 1 to 6 map one-to-one onto LEVEL_n_ANGLE in levelToAngle; level 7 appears only as a
     * literal in speedToLevel and levelToAngle.
     */
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;

    /**
     * Divisor in speedStepToAngle: every full 5 units of step adds 6 degrees to the dial angle.
     */
    public static final int DEFAULT_STEP = 5;
    //角度
    public static final int MAX_ANGLE = 234;
    /**
     * Angle that levelToAngle returns for level 0 and for any level outside 1 to 7.
     */
    public static final int ANGLE_MIN = 0;
    public static final int LEVEL_1_ANGLE = 30;
    public static final int LEVEL_2_ANGLE = 60;
    public static final int LEVEL_3_ANGLE = 90;
    public static final int LEVEL_4_ANGLE = 120;
    public static final int LEVEL_5_ANGLE = 150;
    public static final int LEVEL_6_ANGLE = 180;
    public static final int LEVEL_7_ANGLE = 210;

    private static final int NO_VALUE = -1;
    private static final String SPEED_KMH_FORMAT = "{0}Km/h";
    private static final String SPEED_MS_KMH_FORMAT = "{0}m/s {1}Km/h";
    private static final String DISTANCE_KM_FORMAT = "{0}m {1}Km";
    //定义最大的速度
    private static final int MAX_VALID_SPEED = 10000;
    //定义八个方位
    private static final int SECTOR_0 = 0;
    /**
     * Sector ids returned by bearingToSector: the even ids are cardinal directions with 30° bands,
     * and the odd ids are diagonals with 60° bands.
     */
    private static final int SECTOR_1 = 1;
    private static final int SECTOR_2 = 2;
    private static final int SECTOR_3 = 3;
    private static final int SECTOR_4 = 4;
    private static final int SECTOR_5 = 5;
    private static final int SECTOR_6 = 6;
    private static final int SECTOR_7 = 7;
    public static final String SPEED_LOW_LABEL = "< 5KM/h";
    public static final String SPEED_UNKNOWN_LABEL = "- KM/h";

    //最小的样例数量
    public static final double MIN_SAMPLE_COUNT = 3;
    //默认的速度
    public static final double SPEED_FALLBACK = 8;
    //瞬时速度筛选
    public static final double MIN_VALID_SPEED = 3;
    //速度档位
    public static final int SEGMENT_0 = 0;
    /**
     * speedToGrade returns only SEGMENT_0 to SEGMENT_4.
     */
    public static final int SEGMENT_1 = 1;
    public static final int SEGMENT_2 = 2;
    public static final int SEGMENT_3 = 3;
    public static final int SEGMENT_4 = 4;
    public static final int SEGMENT_5 = 5;
    public static final int SEGMENT_6 = 6;
    public static final int SEGMENT_7 = 7;
    public static final int SEGMENT_8 = 8;
    public static final int SEGMENT_9 = 9;
    public static final int SAMPLE_WINDOW = 5;
    //极限值档位
    public static final int GRADE_1_MAX = 20;
    /**
     * Inclusive upper bounds of grades 1 and 2 in speedToGrade; grade 3 runs up to
     * SPEED_HIGH_LIMIT.
     */
    public static final int GRADE_2_MAX = 120;

    private static String LOG_TAG = "LOCATION:";
    /**
     * Holds the consecutive real-time speeds at or above MIN_VALID_SPEED. Any slower fix clears
     * it, so its size is the length of the current run of moving fixes.
     */
    private List<Double> speedSamples;
    /**
     * Coordinates of the previous fix. Each onLocationChanged call measures distance and bearing
     * from these before overwriting them.
     */
    private double lastLatitude;
    private double lastLongitude;
    private double lastSpeed;
    /**
     * Guards startTracking against a second registration and gates the rescheduling in
     * startSpeedRefresh. stopTracking, onProviderDisabled and a failed startup clear it.
     */
    private volatile boolean running = false;
    private Handler callbackHandler = null;
    Context context = null;
    //定位次数
    private Integer fixCount = 0;
    private LocationManager locationManager = null;
    //开始时间，结束时间，上次时间
    String startDate = "";
    /**
     * Wall-clock times kept as "yyyy-MM-dd HH:mm:ss" strings and parsed back to take differences,
     * so intervals have one-second resolution; two fixes within the same second give 0.
     */
    String endDate = "";
    String lastDate = "";
    //启动时计算的时间间隔 单位是s
    long elaplsedTime = 0;
    //本次与上次定位的时间间隔 单位是s
    long lastStateTime = 0;
    double smoothingFactor = 0.36;
    //路程
    private double totalDistance = 0;




    /**
     * Fetches the location service at once, so the context must be usable when the tracker is
     * built.
     */
    public LocationTracker(Handler callbackHandler, Context context)throws Exception {

        this.callbackHandler = callbackHandler;
        this.context = context;

        initLocationManager();
    }

    /**
     * Also installs a new empty speedSamples list, which the listener relies on being non-null.
     */
    private void initLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        speedSamples = new ArrayList<Double>();

    }

    /**
     * Does nothing unless GPS is enabled, and then running stays false. Otherwise it records the
     * start time and registers the listener for updates at most every 1000 ms or every 2 m of
     * movement.
     */
    public void startTracking() {

        if (running) {// 防止多次启动
            return;
        }

        try {
            if (this.isGpsEnabled()) { // 是否允许，使用GPS
                running = true;
                startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date());
                Log.i(LOG_TAG, "STARTDATE:" + startDate);
                // Seeding lastDate with the start time means the first measured interval, taken at
                // the second fix, runs from startup to that fix.
                this.lastDate = startDate;
                Criteria mCriteria = new Criteria();
                mCriteria
                        .setAccuracy(Criteria.ACCURACY_FINE); // 高精度（高精度包括纬度、经度和高度信息，低精度只包括纬度和经度信息）
                mCriteria.setAltitudeRequired(true); // 是否获得高度信息
                mCriteria.setBearingRequired(true); // 是否获得方向信息
                mCriteria.setCostAllowed(false); // 是否允许产生费用
                mCriteria.setPowerRequirement(Criteria.POWER_HIGH); // 获取位置信息对于电池消耗开销

                Location location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Without an explicit Looper, the platform delivers the updates on the calling
                // thread's looper; an exception thrown here is caught below and reported to the
                // Handler.
                locationManager
                        .requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 1000, 2, locationListener);
                if (location != null) {

                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    double speed = location.getSpeed();
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    endDate = format.format(new Date());

                    // endDate and startDate are formatted within this same call, so elaplsedTime
                    // is usually 0 or 1 second here.
                    try {
                        elaplsedTime = (format.parse(endDate).getTime() - format
                                .parse(startDate).getTime()) / 1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Log.i(LOG_TAG, "时间:" + String.valueOf(elaplsedTime)
                            + "\r\n");

                } else if (locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                    Toast.makeText(context, "无法启动定位服务", 0);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any startup exception, such as a SecurityException when location permission is
            // missing, becomes a Handler message whose obj is the text; appending "" turns a null
            // message into the string "null".
            running = false;
            Message msg = callbackHandler.obtainMessage(
                    -1,
                    e.getLocalizedMessage() + "");
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Clearing running lets a later startTracking call register the listener again.
     */
    public void stopTracking() {
        locationManager.removeUpdates(locationListener);
        running = false;
    }

    public boolean isTracking() {
        return running;
    }

    /**
     * 是否允许定位
     */
    public boolean isGpsEnabled() {
        // Checks only the GPS provider; an enabled network provider does not count.
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private static double toRadians(double l) {
        return Math.PI * l / 180.0;
    }

    /**
     * calculate the approx distance between two points on earth from their
     * respective latitude and longitude
     * 获取两个经纬度之间的距离
     *
     * @param lat1  in degrees
     * @return distance in meters
     */
    public static double calculateDistance(double lat1, double lng1,
                                           double lat2, double lng2) {
        // Haversine distance on a sphere with the equatorial radius, in meters. Example: points
        // 0.001° of latitude apart on one meridian give Δφ ≈ 1.745e-5 rad, and 1.745e-5 × 6378137
        // ≈ 111.3 m.
        double earth_radius = 6378.137; // radius of earth in km

        lat1 = toRadians(lat1);
        lat2 = toRadians(lat2);
        lng1 = toRadians(lng1);
        lng2 = toRadians(lng2);

        //使用大地坐标计算
        return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng1 - lng2) / 2), 2))) * earth_radius * 1000;

    }

    /**
     * 把前进方向进行划分，分别是以
     * 0，1，2，3，4，5，6，7
     * 正北为0，正南为4，无法划分时为8
     */
    private int bearingToSector(double degree) {
        //以正北为0，2为正东，4为正南，6为正西
        int sector = 8;

        // The inclusive band ends overlap at 105, 165, 195, 255 and 345, and the first matching
        // branch wins, so 105° gives 2 and 345° gives 0. Every number, including negatives below
        // 15 and values of 360 or more, hits a branch, so 8 remains only for NaN.
        if (degree >= 345 || degree < 15) {//正北：345°~15°
            sector = SECTOR_0;
        } else if (degree >= 15 && degree < 75) {//北偏东：15°~75°
            sector = SECTOR_1;
        } else if (degree >= 75 && degree <= 105) {//正东：75°~105°
            sector = SECTOR_2;
        } else if (degree >= 105 && degree <= 165) {//南偏东：105°~165°
            sector = SECTOR_3;
        } else if (degree >= 165 && degree <= 195) {//正南：165°~195°
            sector = SECTOR_4;
        } else if (degree >= 195 && degree <= 255) {//南偏西：195°~255°
            sector = SECTOR_5;
        } else if (degree >= 255 && degree < 285) {//正西：255°~285°
            sector = SECTOR_6;
        } else if (degree >= 285 && degree <= 345) {//北偏西：285°~345°
            sector = SECTOR_7;
        }

        return sector;
    }

    /**
     * speed to grade
     * 根据速度划分当前档位
     *
     * @param speed
     */
    public static int speedToGrade(Double speed) {
        int grade = SEGMENT_0;

        // Grades: below 5 gives 0, 5 to 20 gives 1, above 20 up to 120 gives 2, above 120 up to
        // 400 gives 3, and above 400 gives 4. For example, 20 gives 1 and 20.5 gives 2. A null
        // argument throws on unboxing.
        if (GRADE_1_MAX >= speed && 5 <= speed) {
            grade = SEGMENT_1;
        } else if (GRADE_2_MAX >= speed && GRADE_1_MAX < speed) {
            grade = SEGMENT_2;
        } else if (SPEED_HIGH_LIMIT >= speed && GRADE_2_MAX < speed) {
            grade = SEGMENT_3;
        } else if (SPEED_HIGH_LIMIT < speed) {
            grade = SEGMENT_4;
        } else if (5 > speed) {
            grade = SEGMENT_0;
        }

        return grade;
    }

    /**
     * Truncates step/5 toward zero and multiplies by 6, capped at 234. Step 37 gives 7, so 42°;
     * step 200 gives 40, which is at least 234/6 = 39, so 234. Negative steps give negative
     * angles, for example -7 gives -6.
     */
    public static int speedStepToAngle(double step) {
        int speed = (int) (step / DEFAULT_STEP);

        if (speed >= (MAX_ANGLE / 6)) {
            return MAX_ANGLE;
        }

        return speed * 6;
    }

    /**
     * 根据速度转角度
     *
     * @param speed
     */
    public static int speedToAngle(double speed) {
        // Example: 50 km/h falls in level 3, which maps to 90°.
        int level = speedToLevel(speed);
        return levelToAngle(level);
    }

    /**
     * 速度转档位
     *
     * @param speed
     */
    private static int speedToLevel(double speed) {
        // Ranges in km/h: up to 5 gives level 0, (5,20] gives 1, (20,40] gives 2, (40,80] gives 3,
        // (80,120] gives 4, (120,200] gives 5, (200,400) gives 6, and above 400 gives 7.
        int level = LEVEL_STOPPED;
        if (speed <= 5) {
            level = LEVEL_STOPPED;
        } else if (speed > 5 && speed <= 20) {
            level = LEVEL_1;
        } else if (speed > 20 && speed <= 40) {
            level = LEVEL_2;
        } else if (speed > 40 && speed <= 80) {
            level = LEVEL_3;
        } else if (speed > 80 && speed <= 120) {
            level = LEVEL_4;
        } else if (speed > 120 && speed <= 200) {
            level = LEVEL_5;
        } else if (speed > 200 && speed < 400) {
            level = LEVEL_6;
        } else if (speed > 400) {
            level = 7;
        }
        return level;
    }

    /**
     * 档位转30，60，90，120，150，180，210角
     *
     * @param level
     */
    public static int levelToAngle(int level) {
        // Each level adds 30°, from 30 at level 1 to 210 at level 7.
        int angle = 0;
        switch (level) {
            case LEVEL_1:
                angle = LEVEL_1_ANGLE;
                break;
            case LEVEL_2:
                angle = LEVEL_2_ANGLE;
                break;
            case LEVEL_3:
                angle = LEVEL_3_ANGLE;
                break;
            case LEVEL_4:
                angle = LEVEL_4_ANGLE;
                break;
            case LEVEL_5:
                angle = LEVEL_5_ANGLE;
                break;
            case LEVEL_6:
                angle = LEVEL_6_ANGLE;
                break;
            case 7:
                angle = LEVEL_7_ANGLE;
                break;
            default:
                angle = ANGLE_MIN;
                break;
        }
        return angle;
    }

    /**
     * 经纬度及状态监听
     */
    LocationListener locationListener = new LocationListener() {
        // Counts the fix and, from the second fix on, adds the segment distance, derives a km/h
        // speed from the wall-clock gap, reports it and updates the heading. The new coordinates
        // are then saved for the next call.
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\nlatitude : ");
                sb.append(location.getLatitude());
                sb.append("\nlontitude : ");
                sb.append(location.getLongitude());
                sb.append("\nradius : ");


                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");

                sb.append("\nsdk version : ");


                sb.append("\nisCellChangeFlag : ");

                Log.i(LOG_TAG, sb.toString());

                //定位次数＋1
                fixCount++;
                //把经纬度转为double类型
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                double speed = location.getSpeed();

                Log.i(LOG_TAG, "nihaospeed 纬度:" + String.valueOf(latitude));
                Log.i(LOG_TAG, "nihaospeed 经度:" + String.valueOf(longitude));

                //不是第一次定位
                if (fixCount != 1) {

                    //上一个纬度和经度
                    double oldLat = lastLatitude;
                    // The previous fix is captured before lastLatitude and lastLongitude are
                    // overwritten at the end of this method.
                    double oldLon = lastLongitude;

                    // 本次，路程=路程+距离，这里Math.round保留两位小数
                    double distance = Math.round(calculateDistance(
                            oldLat, oldLon, latitude, longitude) * 100) / 100.0;
                    // The segment is rounded to centimeters before it is added, for example
                    // 12.3456 m × 100 = 1234.56, which rounds to 1235, giving 12.35 m.
                    totalDistance += distance;



                    //获取当前时间，这里获取到的精度为秒
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    endDate = format.format(new Date());
                    Log.i(LOG_TAG, "LASTDATE:" + lastDate);
                    Log.i(LOG_TAG, "ENDDATE:" + endDate);
                    try {
                        // Whole seconds since the previous fix, or since startup for the second
                        // fix.
                        lastStateTime = (format.parse(endDate).getTime() - format
                                .parse(lastDate).getTime()) / 1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Must come after the interval is computed, so the next fix is measured from
                    // this one.
                    lastDate = endDate;

                    // 换算为 km/h
                    double realTimeSpeed = distance / lastStateTime * 3600 / 1000;

                    // Meters per second × 3600 / 1000 gives km/h; for example 20 m over 2 s is 10
                    // m/s, which is 36 km/h. Readings above 10000 km/h, including Infinity from a
                    // zero-second gap with nonzero distance, return here before the coordinates
                    // are updated, so the next fix is measured from the older point.
                    if (realTimeSpeed > MAX_VALID_SPEED) return;


                    // The speed is reported before the sample filter below, so slow readings are
                    // reported too.
                    WatermarkDataObserver.getInstance().requestDecibel(MathUtil.round3(realTimeSpeed));

                    // A reading below 3 km/h breaks the run, so heading is only reported while
                    // movement is sustained.
                    if (MIN_VALID_SPEED <= realTimeSpeed) {
                        speedSamples.add(realTimeSpeed);
                    } else {
                        if (speedSamples != null) speedSamples.clear();
                    }

                    // 样本足够时上报前进方向
                    if (speedSamples.size() >= MIN_SAMPLE_COUNT) {
                        // The heading comes from the latest pair of fixes only, not from an
                        // average. It is published on the third and every later consecutive moving
                        // fix.
                        double bearing = calculateBearing(oldLat, oldLon, latitude, longitude);
                        int sector = bearingToSector(bearing);
                        WatermarkDataObserver.getInstance().requestEightSquare(sector);
                    }

                }
                //更新经纬度及速度
                lastLongitude = longitude;
                // Saved for every fix, including the first, which is what gives the second fix a
                // previous point.
                lastLatitude = latitude;
                lastSpeed = speed;
            }

        }

        @Override
        public void onProviderDisabled(String provider) {
            // Clearing running while the listener stays registered lets a later onProviderEnabled
            // start tracking again.
            running = false;
        }

        @Override
        public void onProviderEnabled(String provider) {
            // The running guard in startTracking makes this a no-op if running is still set.
            startTracking();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * Maps a bearing to Chinese direction text. Within 5° of a cardinal or diagonal direction it
     * returns the plain name; otherwise it gives the offset from the nearer cardinal, for example
     * 60° uses the east-based form with 90 − 60 = 30.
     */
    private String bearingToText(double bearing) {
        Log.i(LOG_TAG, "nihaonihao " + bearing);
        String description = "";
        if (bearing >= 355 || bearing < 5) {

            description = "正北";
        } else if (bearing >= 5 && bearing < 40) {

            description = "北偏东" + MathUtil.round(bearing, 1) + "°";
        } else if (bearing >= 40 && bearing < 50) {

            description = "东北";
        } else if (bearing >= 50 && bearing < 85) {

            description = "东偏北" + MathUtil.round((double) (90 - bearing), 1) + "°";
        } else if (bearing >= 85 && bearing <= 95) {

            description = "正东";
        } else if (bearing >= 95 && bearing <= 130) {

            description = "东偏南" + MathUtil.round((double) (bearing - 90), 1) + "°";
        } else if (bearing >= 130 && bearing < 140) {

            description = "东南";
        } else if (bearing >= 140 && bearing <= 175) {

            description = "南偏东" + MathUtil.round((double) (180 - bearing), 1) + "°";
        } else if (bearing >= 175 && bearing <= 185) {

            description = "正南";
        } else if (bearing >= 185 && bearing <= 220) {

            description = "南偏西" + MathUtil.round((double) (bearing - 180), 1) + "°";
        } else if (bearing >= 220 && bearing < 230) {

            description = "西南";
        } else if (bearing >= 230 && bearing <= 265) {

            description = "西偏南" + MathUtil.round((double) (270 - bearing), 1) + "°";
        } else if (bearing >= 265 && bearing < 275) {

            description = "正西";
        } else if (bearing >= 275 && bearing <= 310) {

            description = "西偏北" + MathUtil.round((double) (bearing - 270), 1) + "°";
        } else if (bearing >= 310 && bearing < 320) {

            description = "西北";
        } else if (bearing >= 320 && bearing <= 355) {

            description = "北偏西" + MathUtil.round((double) (360 - bearing), 1) + "°";
        }
        Log.i(LOG_TAG, "nihaonihao " + description);
        return description;
    }

    /**
     * 计算从第一个点到第二个点的方位角，范围0°~360°
     */
    private double calculateBearing(double lat1, double lng1, double lat2, double lng2) {
        // Initial great-circle bearing: atan2(sinΔλ·cosφ2, cosφ1·sinφ2 − sinφ1·cosφ2·cosΔλ) lies
        // in -180..180. Adding 360 and subtracting it again when above 360 folds the result to
        // 0..360. West, -90, becomes 270; east, 90, becomes 450 and then 90; due north returns
        // 360, which bearingToSector still maps to sector 0.
        double radLat1 = degreesToRadians(lat1);
        double radLat2 = degreesToRadians(lat2);
        double radLng1 = degreesToRadians(lng1);
        double deltaLng = degreesToRadians(lng2) - radLng1;
        double bearing = Math.toDegrees(Math.atan2(Math.sin(deltaLng) * Math.cos(radLat2),
                Math.cos(radLat1) * Math.sin(radLat2) - Math.sin(radLat1) * Math.cos(radLat2) * Math.cos(deltaLng))) + 360.0;
        return bearing > 360.0 ? bearing - 360.0 : bearing;
    }

    /**
     * Same conversion as toRadians, used only by calculateBearing.
     */
    private double degreesToRadians(double degree) {
        return Math.PI * degree / 180.0;
    }

    /**
     * Starting value of the stepped speed that startSpeedRefresh reports. It is never reset, so a
     * later refresh continues from the last value.
     */
    double currentSpeed = 2;

    /**
     * 定位中每秒递增模拟速度并上报
     */
    public void startSpeedRefresh() {
        // Once a second, on the Handler's thread, adds a fixed increment to currentSpeed, reports
        // it and posts itself again. The chain ends at the first tick after running becomes false.
        if (running) {// 仅在定位中刷新
            callbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentSpeed += 2.431231412522344667;
                    Log.i(LOG_TAG, "nihaospeed 即时速度 1:" + String.valueOf(currentSpeed));
                    Log.i(LOG_TAG, "nihaospeed 即时速度 2:" + String.valueOf(MathUtil.round3(currentSpeed)));

                    WatermarkDataObserver.getInstance().requestDecibel(MathUtil.round3(currentSpeed));
                    startSpeedRefresh();
                }
            }, 1000);
        }
    }

}
