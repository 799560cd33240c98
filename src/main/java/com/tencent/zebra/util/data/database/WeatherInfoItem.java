/*
 * Holds one city's weather snapshot and converts it to and from a row of TABLE_WEATHER_INFO.
 * loadFromCursor reads the stored columns from the current Cursor row, and getContentValues writes
 * them back as ContentValues. cityCode, forecastInfo and lifeIndexInfo have no columns, so they
 * survive only in memory and must be set again after a load. Most string getters turn null into an
 * empty string. getWindPower and getWeatherText do not read stored fields: they take the
 * smallest-keyed entry of forecastInfo and choose its day or night value through
 * DateUtils.isDayOrNight().
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.data.preset.WeatherAlarmInfo;
import com.tencent.zebra.util.data.preset.WeatherForecastInfo;
import com.tencent.zebra.util.log.FileLogger;

/**
 * 天气的本地详细数据信息
 */
public class WeatherInfoItem implements DatabaseItem {

    /**
     * Log tag passed to FileLogger by getWindPower and getWeatherText.
     */
    private static final String TAG = "WeatherInfoItem";

    public static final String TABLE_NAME = "TABLE_WEATHER_INFO";

    public static final String COLUMN_CITY_NAME = "CITY_NAME";
    public static final String COLUMN_POST_CODE = "POST_CODE";
    public static final String COLUMN_SUN_RISE_TIME = "SUN_RISE_TIME";
    public static final String COLUMN_SUN_SET_TIME = "SUN_SET_TIME";
    public static final String COLUMN_WIND_DIRECTION = "WIND_DIRECTION";
    public static final String COLUMN_WIND_POWER = "WIND_POWER";
    public static final String COLUMN_AIR_HUMIDITY = "AIR_HUMIDITY";
    public static final String COLUMN_AIR_POLLUTION = "AIR_POLLUTION";
    public static final String COLUMN_HIGH_TEMPERATURE = "HIGH_TEMPERATURE";
    public static final String COLUMN_LOW_TEMPERATURE = "LOW_TEMPERATURE";
    public static final String COLUMN_REAL_TIME_TEMPERATURE = "REAL_TIME_TEMPERATURE";
    public static final String COLUMN_WEATHER_PHENOMENA = "WEATHER_PHENOMENA";
    public static final String COLUMN_PM2_5 = "PM2_5";
    public static final String COLUMN_TIME_STAMP = "TIME_STAMP";
    public static final String COLUMN_CATEGORY = "CATEGORY";
    public static final String COLUMN_UV = "UV";

    /**
     * The table has no primary key or unique column, so rows for the same city are not merged on
     * insert. Every column is TEXT except TIME_STAMP, so temperatures, humidity and PM2.5 are
     * stored and returned as strings, not numbers.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_CITY_NAME + " TEXT, "
            + COLUMN_POST_CODE + " TEXT, "
            + COLUMN_SUN_RISE_TIME + " TEXT, "
            + COLUMN_SUN_SET_TIME + " TEXT, "
                        + COLUMN_WIND_DIRECTION + " TEXT, "
                        + COLUMN_WIND_POWER + " TEXT, "
            + COLUMN_AIR_HUMIDITY + " TEXT, "
            + COLUMN_AIR_POLLUTION + " TEXT, "
            + COLUMN_HIGH_TEMPERATURE + " TEXT, "
            + COLUMN_LOW_TEMPERATURE + " TEXT, "
            + COLUMN_REAL_TIME_TEMPERATURE + " TEXT, "
            + COLUMN_WEATHER_PHENOMENA + " TEXT, "
            + COLUMN_PM2_5 + " TEXT, " + COLUMN_TIME_STAMP + " LONG, "
            + COLUMN_CATEGORY + " TEXT, " + COLUMN_UV + " TEXT)";

    /**
     * 定位城市code
     */
    private int cityCode;

    /**
     * 定位城市名称
     */
    private String cityName;

    /**
     * 定位城市邮编
     */
    private String postcode;

    /**
     * 日出时间
     */
    private String sunRiseTime;

    /**
     * 日落时间
     */
    private String sunSetTime;

    /**
     * 湿度
     */
    private String airHumidity;

    /**
     * 当前天气质量
     */
    private String airPollution;

    /**
     * 最高气温
     */
    private String highTemp;

    /**
     * 最低气温
     */
    private String lowTemp;

    /**
     * 当前气温
     */
    private String realTimeTemp;

    /**
     * 天气现象（阴转小雨等）
     */
    private String weatherPhenomena;

    /**
     * pm2.5指数
     */
    private String pm25;

    /**
     * 天气时间戳
     */
    private long timestamp;

    /**
     * 天气的类型
     */
    private String category;

    /**
     * 天气uv值
     */
    private String uv;

    /**
     * 天气预报信息，不写入数据库
     */
    private SparseArray<WeatherForecastInfo> forecastInfo;


    /**
     * 详细生活指数信息，不写入数据库
     */
    private SparseArray<WeatherAlarmInfo> lifeIndexInfo;

    /**
     * Includes cityCode even though it is never stored, so this text can differ from what a reload
     * from the database would show.
     */
    @Override
    public String toString() {
        return "cityCode:" + cityCode + "|cityName:" + cityName + "|postcode:"
                + postcode + "|sunRiseTime:" + sunRiseTime + "|sunSetTime:"
                + sunSetTime + "|airHumidity:" + airHumidity
                + "|airPollution:" + airPollution + "|highTemp:" + highTemp
                + "|lowTemp:" + lowTemp + "|realTimeTemp:" + realTimeTemp
                + "|weatherPhenomena:" + weatherPhenomena + "|pm2_5:" + pm25
                + "|timestamp:" + timestamp+"uv:"+uv;
    }

    /**
     * Overwrites every persisted field from the cursor's current row, which must already be
     * selected. cityCode, forecastInfo and lifeIndexInfo are not touched, so on a reused item they
     * keep their earlier values.
     */
    @Override
    public void loadFromCursor(Cursor cursor) {
        cityName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CITY_NAME));
        postcode = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_POST_CODE));
        sunRiseTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SUN_RISE_TIME));
        sunSetTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SUN_SET_TIME));
        airHumidity = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_AIR_HUMIDITY));
        airPollution = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_AIR_POLLUTION));
        highTemp = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HIGH_TEMPERATURE));
        lowTemp = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LOW_TEMPERATURE));
        realTimeTemp = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_REAL_TIME_TEMPERATURE));
        weatherPhenomena = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WEATHER_PHENOMENA));
        pm25 = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PM2_5));
        category = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CATEGORY));
        // These two lookups use getColumnIndex instead of getColumnIndexOrThrow. If TIME_STAMP or
        // UV is missing from the projection, the lookup returns -1 instead of failing at this
        // point.
        timestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME_STAMP));
        uv = cursor.getString(cursor.getColumnIndex(COLUMN_UV));
    }

    /**
     * Puts the fourteen persisted fields into a new ContentValues, null strings included, and the
     * timestamp as a Long. cityCode and the two SparseArray fields are not included, so they are
     * lost when the row is written and read back.
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put(COLUMN_CITY_NAME, this.cityName);
        cv.put(COLUMN_POST_CODE, this.postcode);
        cv.put(COLUMN_SUN_RISE_TIME, this.sunRiseTime);
        cv.put(COLUMN_SUN_SET_TIME, this.sunSetTime);
        cv.put(COLUMN_AIR_HUMIDITY, this.airHumidity);
        cv.put(COLUMN_AIR_POLLUTION, this.airPollution);
        cv.put(COLUMN_HIGH_TEMPERATURE, this.highTemp);
        cv.put(COLUMN_LOW_TEMPERATURE, this.lowTemp);
        cv.put(COLUMN_REAL_TIME_TEMPERATURE, this.realTimeTemp);
        cv.put(COLUMN_WEATHER_PHENOMENA, this.weatherPhenomena);
        cv.put(COLUMN_PM2_5, this.pm25);
        cv.put(COLUMN_TIME_STAMP, this.timestamp);
        cv.put(COLUMN_CATEGORY, this.category);
        cv.put(COLUMN_UV, this.uv);
        return cv;
    }

    /**
     * Like most string getters in this class, this returns an empty string when the field is null,
     * so callers can concatenate or compare the result without a null check.
     */
    public String getUv() {
        return uv == null ? "" : uv;
    }

    public void setUv(String uv) {
        this.uv = uv;
    }

    public String getCityName() {
        return cityName == null ? "" : cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPostcode() {
        return postcode == null ? "" : postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * Returns the field as it is. Null becomes an empty string only when setSunRiseTime is used,
     * so a null read in by loadFromCursor is returned as null.
     */
    public String getSunRiseTime() {
        return sunRiseTime;
    }

    public void setSunRiseTime(String sunRiseTime) {
        // Unlike the other setters, this one stores an empty string in place of null.
        this.sunRiseTime = sunRiseTime == null ? "" : sunRiseTime;
    }

    public String getSunSetTime() {
        return sunSetTime == null ? "" : sunSetTime;
    }

    public void setSunSetTime(String sunSetTime) {
        this.sunSetTime = sunSetTime;
    }

    public String getAirHumidity() {
        return airHumidity == null ? "" : airHumidity;
    }

    public void setAirHumidity(String airHumidity) {
        this.airHumidity = airHumidity;
    }

    public String getAirPollution() {
        return airPollution == null ? "" : airPollution;
    }

    public void setAirPollution(String airPollution) {
        this.airPollution = airPollution;
    }

    public String getHighTemp() {
        return highTemp == null ? "" : highTemp;
    }

    public void setHighTemp(String highTemp) {
        this.highTemp = highTemp;
    }

    public String getLowTemp() {
        return lowTemp == null ? "" : lowTemp;
    }

    public void setLowTemp(String lowTemp) {
        this.lowTemp = lowTemp;
    }

    /**
     * Both branches return the field itself, so this getter passes null through instead of
     * returning an empty string.
     */
    public String getRealTimeTemp() {
        return realTimeTemp == null ? null : realTimeTemp;
    }

    public void setRealTimeTemp(String realTimeTemp) {
        this.realTimeTemp = realTimeTemp;
    }

    public String getWeatherPhenomena() {
        return weatherPhenomena == null ? "" : weatherPhenomena;
    }

    public void setWeatherPhenomena(String weatherPhenomena) {
        this.weatherPhenomena = weatherPhenomena;
    }

    public String getPm25() {
        return pm25 == null ? "" : pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    /**
     * Stored and persisted as the raw long with no conversion; loadFromCursor reads it back with
     * getLong.
     */
    public void setTimestamp(long timeStamp) {
        this.timestamp = timeStamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category == null ? "" : category;
    }

    /**
     * Only in memory; it has no column, so it is not saved or restored and reads 0 on an item
     * freshly filled from the database.
     */
    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public SparseArray<WeatherForecastInfo> getForecastInfo() {
        return forecastInfo;
    }

    /**
     * Stores the reference it is given, so later changes the caller makes to that SparseArray are
     * visible through getWindPower and getWeatherText.
     */
    public void setForecastInfo(SparseArray<WeatherForecastInfo> info) {
        forecastInfo = info;
    }

    /**
     * Returns the wind power for the current half of the day from the first forecast entry. It
     * returns null when forecastInfo is null or empty, and also when the chosen field is null;
     * unlike the field getters, it never substitutes an empty string.
     */
    public String getWindPower() {
        String windPower = null;

        FileLogger.debug(TAG, "getWeatherWindPower(), mForecastInfo = " + forecastInfo);
        if (forecastInfo != null && forecastInfo.size() > 0) {
            FileLogger.debug(TAG, "getWeatherWindPower(), mForecastInfo = " + forecastInfo);
            // When DateUtils.isDayOrNight() returns true, the daytime value is used; when it
            // returns false, the night value is used.
            if (DateUtils.isDayOrNight()) {
                // 白天
                FileLogger.debug(TAG, "getWeatherWindPower(), mForecastInfo = " + forecastInfo.size());
                // SparseArray keeps its keys in ascending order, so keyAt(0) is the smallest key,
                // not the first one inserted. For example, with entries put under keys 3 and then
                // 1, keyAt(0) is 1 and that entry is read.
                windPower = forecastInfo.get(forecastInfo.keyAt(0)).windPowerDaytime;
            } else {
                // 黑夜
                FileLogger.debug(TAG, "getWeatherWindPower(), mForecastInfo = " + forecastInfo);
                windPower = forecastInfo.get(forecastInfo.keyAt(0)).windPowerNight;
            }
        } else {
            FileLogger.error(TAG, "[updateWeatherData] mForecastInfo is null");
        }

        return windPower;
    }

    /**
     * Picks the day or night weather description of the smallest-keyed forecast entry in the same
     * way as getWindPower. It returns null when forecastInfo is null, when it is empty, or when
     * the chosen field is null.
     */
    public String getWeatherText() {
        String weatherText = null;

        // A null array and an empty array go to separate branches, so the log shows which of the
        // two cases caused the null result.
        if (forecastInfo != null) {
            if (forecastInfo.size() > 0) {

                if (DateUtils.isDayOrNight()) {
                    // 白天
                    weatherText = forecastInfo.get(forecastInfo.keyAt(0)).weatherDaytime;
                } else {
                    // 黑夜
                    weatherText = forecastInfo.get(forecastInfo.keyAt(0)).weatherNight;
                }
            } else {
                FileLogger.error(TAG, "[updateWeatherData] mForecastInfo size <= 0");
            }

        } else {
            FileLogger.error(TAG, "[updateWeatherData] mForecastInfo is null");
        }

        return weatherText;
    }

    public SparseArray<WeatherAlarmInfo> getLifeIndexInfo() {
        return lifeIndexInfo;
    }

    /**
     * Stores the given reference without copying it. This class does not read the value apart from
     * returning it from getLifeIndexInfo.
     */
    public void setLifeIndexInfo(SparseArray<WeatherAlarmInfo> info) {
        lifeIndexInfo = info;
    }

}
