/*
 * Collects watermark, weather and face data into JSON, URL-encodes it and stores it as
 * "storycamera=" plus the encoded text in a photo's EXIF UserComment tag, and reads that tag back.
 * buildCommonInfoJson and buildFaceInfoJson read from the WaterMarkDictionary,
 * WatermarkDataManager and DataManager singletons and catch their own errors, so the writers can
 * nest their output. doWriteExifInfo is the one place in the writing path that opens a file, sets
 * the comment and saves. A separate path copies selected camera tags from one image to another and
 * adds GPS position and altitude, using two formatters that turn degrees and metres into EXIF
 * rational strings.
 */
package com.tencent.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.android.camera.Storage;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.data.database.FaceInfoItem;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ExifUtil {
    private static final String TAG = "ExifUtil";

    /**
     * Writes only the common JSON; the face variant below adds a "face" member to the same
     * structure.
     */
    public static void writeExifInfo(String exifFilePath) {
        Log.d("ExifUtil", "[writeExifInfo] + Begin");
        JSONObject commonJson = buildCommonInfoJson();
        String commonExifPara = null;
        try {
            // Every Java platform must support UTF-8, so this catch is not reached in practice; if
            // it were, the null would be concatenated as the text "null".
            commonExifPara = URLEncoder.encode(commonJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // URL encoding turns the JSON's quotes, braces and non-ASCII text into plain ASCII %xx
        // sequences inside the tag.
        doWriteExifInfo(exifFilePath, "storycamera=" + commonExifPara);
        Log.d("ExifUtil", "[writeExifInfo] + End");
    }

    public static void writeFaceInfoToExif(String exifFilePath) {
        Log.d("ExifUtil", "[writeFaceInfoToExif] + Begin");
        try {
            JSONObject exifJson = buildCommonInfoJson();
            // The resulting shape has the common members pos, wea, env and wminfo, plus face with
            // charm, happy, poem and couple.
            exifJson.put("face", buildFaceInfoJson());
            String faceExifPara = exifJson.toString();
            Log.d("ExifUtil", "[writeFaceInfoToExif] Add face Info = " + faceExifPara);
            String encodedPara;
            try
            {
                encodedPara = URLEncoder.encode(faceExifPara, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                encodedPara = null;
            }
            doWriteExifInfo(exifFilePath, "storycamera=" + encodedPara);
        }
        catch (Exception e)
        {
            // Any failure here is only printed; no tag is written and the caller is not told.
            e.printStackTrace();
        }
        Log.d("ExifUtil", "[writeFaceInfoToExif] + End");
    }

    /**
     * Builds {charm:{sex,score}, happy:{score}, poem:{type,index}, couple:{sex,score}}. Each
     * missing value, including all of them when there is no face info, becomes "", so the keys are
     * present even without a face.
     */
    public static JSONObject buildFaceInfoJson()
    {
        JSONObject faceJson = new JSONObject();
        try
        {
            FaceInfoItem faceInfo = DataManager.getInstance().getFaceInfo();
            String sex = null;
            String score = null;
            String star = null;
            String poemType = null;
            String poemIndex = null;
            String cpSex = null;
            String cpScore = null;
            if (faceInfo != null)
            {
                sex = faceInfo.getCharmSex();
                score = faceInfo.getCharmScore();

                // The happy score is held in star and written under happy.score.
                star = faceInfo.getHappyScore();

                poemType = faceInfo.getPoemType();
                poemIndex = faceInfo.getPoemIndex();

                cpSex = faceInfo.getCoupleSex();
                cpScore = faceInfo.getCoupleScore();
            }
            JSONObject charmJson = new JSONObject();
            if (sex == null) {
                sex = "";
            }
            charmJson.put("sex", sex);
            if (score == null) {
                score = "";
            }
            charmJson.put("score", score);

            JSONObject happyJson = new JSONObject();
            if (star == null) {
                star = "";
            }
            happyJson.put("score", star);

            JSONObject poemJson = new JSONObject();
            if (poemType == null) {
                poemType = "";
            }
            poemJson.put("type", poemType);
            if (poemIndex == null) {
                poemIndex = "";
            }
            poemJson.put("index", poemIndex);

            JSONObject coupleJson = new JSONObject();
            if (cpSex == null) {
                cpSex = "";
            }
            coupleJson.put("sex", cpSex);
            if (cpScore == null) {
                cpScore = "";
            }
            coupleJson.put("score", cpScore);
            faceJson.put("charm", charmJson);
            faceJson.put("happy", happyJson);
            faceJson.put("poem", poemJson);
            faceJson.put("couple", coupleJson);

            Log.d("ExifUtil", "[generateFaceExifJson] faceJson = " + faceJson.toString());
        }
        catch (Exception e)
        {
            // On a JSON error the object is returned as far as it was filled, possibly empty.
            e.printStackTrace();
        }
        return faceJson;
    }

    /**
     * Builds {pos:{name}, wea:{type,temp,pm25}, env:{db}, wminfo:{wmid}}, with every null value
     * replaced by "".
     */
    public static JSONObject buildCommonInfoJson()
    {
        JSONObject commonExifJson = new JSONObject();
        try
        {
            String weatherType = null;
            String temp = null;
            String pm25 = null;
            String noiseStr = null;
            String placeOrCity =
                    WaterMarkDictionary.getInstance().getSingleLogicData("placeOrCity");
            String wmid = WatermarkDataManager.getInstance().getCurrentSid();

            WeatherInfoItem weatherInfo = DataManager.getInstance().getCurWeatherInfo();
            if (weatherInfo != null)
            {
                weatherType =  weatherInfo.getWeatherPhenomena();
                temp = weatherInfo.getRealTimeTemp();
                pm25 = weatherInfo.getPm25();
            }
            // The noise reading is included only while the current watermark id is "decibelIcon";
            // otherwise env.db stays "".
            if ((wmid != null) && ("decibelIcon".equals(wmid))) {
                noiseStr = WaterMarkDictionary.getInstance().getSingleLogicData("db");
            }
            JSONObject jsonPos = new JSONObject();
            if (placeOrCity == null) {
                placeOrCity = "";
            }
            jsonPos.put("name", placeOrCity);

            JSONObject jsonWea = new JSONObject();
            if (weatherType == null) {
                weatherType = "";
            }
            jsonWea.put("type", weatherType);

            if (temp == null) {
                temp = "";
            }
            jsonWea.put("temp", temp);

            if (pm25 == null) {
                pm25 = "";
            }
            jsonWea.put("pm25", pm25);

            JSONObject jsonEnv = new JSONObject();
            if (noiseStr == null) {
                noiseStr = "";
            }
            jsonEnv.put("db", noiseStr);

            JSONObject wmInfo = new JSONObject();
            if (wmid == null) {
                wmid = "";
            }
            wmInfo.put("wmid", wmid);

            commonExifJson.put("pos", jsonPos);
            commonExifJson.put("wea", jsonWea);
            commonExifJson.put("env", jsonEnv);
            commonExifJson.put("wminfo", wmInfo);
            Log.d("ExifUtil", "[generateCommonExifJson] commonExifJson = " + commonExifJson.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return commonExifJson;
    }

    /**
     * Returns the written path, or null if path generation, opening or writing throws.
     */
    public static String saveTempExifFile(byte[] data, Context context)
    {
        String tempFilePath = null;
        try
        {
            tempFilePath = Storage.generateFilepath("tempExif");

            FileOutputStream outputStream = new FileOutputStream(tempFilePath);
            outputStream.write(data);
            outputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            tempFilePath = null;
        }
        return tempFilePath;
    }

    /**
     * When either argument is null or empty, only logs an error and leaves the file untouched.
     */
    public static void doWriteExifInfo(String exifFilePath, String info)
    {
        if ((!TextUtils.isEmpty(exifFilePath)) && (!TextUtils.isEmpty(info)))
        {
            Log.d("ExifUtil", "[doWriteExifInfo] path = " + exifFilePath);
            Log.d("ExifUtil", "[doWriteExifInfo] info = " + info);
            try
            {
                ExifInterface exifInterface = new ExifInterface(exifFilePath);
                // saveAttributes rewrites the file with the new tag; any failure is only printed.
                exifInterface.setAttribute("UserComment", info);
                exifInterface.saveAttributes();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.e("ExifUtil", "");
        }
    }

    /**
     * Returns "" for an empty path or a read error; ExifInterface gives null when the tag is
     * absent, so callers can still receive null.
     */
    public static String readExifUserComment(String path)
    {
        String comment = "";
        if (TextUtils.isEmpty(path)) {
            comment = "";
        } else {
            try
            {
                ExifInterface exifInterface = new ExifInterface(path);
                comment = exifInterface.getAttribute("UserComment");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                comment = "";
            }
        }
        return comment;
    }

    /**
     * Opens both files and hands them to copyExifAttributes, which saves the output file. It runs
     * only when PlatformUtil.version() is at least 5 and both paths are non-empty, and any
     * exception is dropped silently.
     */
    @SuppressLint({"InlinedApi"})
    public static void copyExif(String inImagePath, String outImagePath, LocationInfoItem location, double altitude)
    {
        if ((PlatformUtil.version() >= 5) && (!TextUtils.isEmpty(inImagePath)) && (!TextUtils.isEmpty(outImagePath))) {
            try
            {
                ExifInterface inExif = new ExifInterface(inImagePath);
                ExifInterface outExif = new ExifInterface(outImagePath);

                copyExifAttributes(inExif, outExif, location, altitude);
            }
            catch (Exception e) {}
        }
    }

    /** Formats a coordinate as the EXIF "degrees/1,minutes/1,seconds/1" rational triple. */
    public static String toGpsCoordinate(double value)
    {
        // The sign is dropped here; copyExifAttributes puts the hemisphere into the separate Ref
        // tag.
        if (value < 0.0D) {
            value = -value;
        }
        double fraction = value % 1.0D;
        // Each part is truncated, not rounded: 22.5432 gives 22, then 0.5432*60 = 32.592 gives 32,
        // then 0.592*60 = 35.52 gives 35, so the result is "22/1,32/1,35/1".
        String result = String.valueOf((int)value) + "/1";
        value = fraction * 60.0D;
        result = result + "," + String.valueOf((int)value) + "/1";
        value %= 1.0D;
        value *= 60.0D;
        return result + "," + String.valueOf((int)value) + "/1";
    }

    /**
     * Encodes a magnitude with at most one decimal place: 50.03 has first decimal 0 and gives
     * "50/1", while 123.45 gives (int)1234.5, so "1234/10"; further digits are truncated.
     */
    public static String toExifRational(double value)
    {
        value = Math.abs(value);
        double fraction = value % 1.0D * 10.0D;
        if ((int)fraction == 0) {
            return String.valueOf((int)value) + "/1";
        }
        return String.valueOf((int)(10.0D * value)) + "/10";
    }

    /**
     * Uses the same version gate, then copies camera tags, overwrites the size tags and adds
     * location, writing everything with one saveAttributes call at the end.
     */
    @SuppressLint({"InlinedApi"})
    public static void copyExifAttributes(ExifInterface source, ExifInterface target, LocationInfoItem location, double altitude)
    {
        if ((PlatformUtil.version() >= 5) && (source != null) && (target != null)) {
            try
            {
                String str = source.getAttribute("Make");
                // Absent source values are set as "" on the target rather than skipped, unlike
                // ISO, FNumber and ExposureTime further down.
                if (str == null) {
                    str = "";
                }
                target.setAttribute("Make", str);
                str = source.getAttribute("Model");
                if (str == null) {
                    str = "";
                }
                target.setAttribute("Model", str);

                str = source.getAttribute("Flash");
                if (str == null) {
                    str = "";
                }
                target.setAttribute("Flash", str);

                // Width and length are always written as 1200 and 1600, whatever the source
                // image's size.
                target.setAttribute("ImageWidth", "1200");
                target.setAttribute("ImageLength", "1600");

                str = source.getAttribute("DateTime");
                if (str == null) {
                    str = "";
                }
                target.setAttribute("DateTime", str);
                if (location != null)
                {
                    String latitudeStr = toGpsCoordinate(location.getLatitude());
                    Log.d("copyExif", "latitude = " + location.getLatitude() + "; TAG_GPS_LATITUDE = " + latitudeStr);
                    target.setAttribute("GPSLatitude", latitudeStr);
                    // The Ref tag carries the sign that the coordinate string dropped: a negative
                    // latitude is "S", and a negative longitude below is "W".
                    target.setAttribute("GPSLatitudeRef", location.getLatitude() >= 0.0D ? "N" : "S");

                    String longitudeStr = toGpsCoordinate(location.getLongitude());
                    Log.d("copyExif", "longitude = " + location.getLongitude() + "; TAG_GPS_LONGITUDE = " + longitudeStr);
                    target.setAttribute("GPSLongitude", longitudeStr);
                    target.setAttribute("GPSLongitudeRef", location.getLongitude() >= 0.0D ? "E" : "W");
                }
                // Altitude is skipped only when it equals exactly -10000 or -20000; any other
                // value, including 0, is written.
                if ((altitude != -10000.0D) && (altitude != -20000.0D))
                {
                    str = toExifRational(altitude);
                    target.setAttribute("GPSAltitude", str);
                    // Under EXIF, ref "0" means above sea level and "1" below; the rational itself
                    // holds the absolute value.
                    target.setAttribute("GPSAltitudeRef", altitude >= 0.0D ? "0" : "1");
                    Log.d("Exif", "altitude = " + altitude + "; TAG_GPS_ALTITUDE = " + str);
                }
                str = source.getAttribute("GPSTimeStamp");
                if (str == null) {
                    str = "";
                }
                target.setAttribute("GPSTimeStamp", str);
                str = source.getAttribute("GPSDateStamp");
                if (str == null) {
                    str = "";
                }
                target.setAttribute("GPSDateStamp", str);

                str = source.getAttribute("FocalLength");
                if (str == null) {
                    str = "";
                }
                target.setAttribute("FocalLength", str);

                str = source.getAttribute("WhiteBalance");
                if (str == null) {
                    str = "";
                }
                target.setAttribute("WhiteBalance", str);

                str = source.getAttribute("GPSProcessingMethod");
                if (str == null) {
                    str = "";
                }
                target.setAttribute("GPSProcessingMethod", str);
                // These three are set only when the source has them, so the target keeps its own
                // value otherwise.
                str = source.getAttribute("ISOSpeedRatings");
                if (str != null) {
                    target.setAttribute("ISOSpeedRatings", str);
                }
                str = source.getAttribute("FNumber");
                if (str != null) {
                    target.setAttribute("FNumber", str);
                }
                str = source.getAttribute("ExposureTime");
                if (str != null) {
                    target.setAttribute("ExposureTime", str);
                }
                // Nothing reaches the file until this call. An IOException here is printed; other
                // exceptions pass to the caller, and copyExif drops them.
                target.saveAttributes();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
