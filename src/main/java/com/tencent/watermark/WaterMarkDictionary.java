/*
 * Process-wide store of watermark text and settings, reached through getInstance. Logic data maps
 * plain keys to strings, a separate custom map is consulted first by getSingleLogicData, and list
 * and string data live under a composite group$key key. saveValue writes a single pair to
 * SharedPreferences and load copies every saved pair back into logic data, so values survive
 * restarts. destroy empties and drops every map and clears the singleton, after which getInstance
 * builds a fresh, empty dictionary.
 */
package com.tencent.watermark;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.log.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WaterMarkDictionary {

    private static final String TAG = "WaterMarkDictionary";

    /**
     * Main key-value table read by getSingleLogicData and getLogicObject; every access locks on
     * the map itself.
     */
    private HashMap<String, String> logicData;

    private HashMap<String, ArrayList<String>> listData;
    private HashMap<String, String> stringData;
    private static WaterMarkDictionary instance = null;

    private WaterMarkDictionary() {
        logicData = new HashMap<String, String>();
        customLogicData = new HashMap<String, String>();
        listData = new HashMap<String, ArrayList<String>>();
        stringData = new HashMap<String, String>();
    }

    /**
     * Both group and key must be non-empty; otherwise null is returned, the same as for an unknown
     * pair.
     */
    public ArrayList<String> getListData(String group, String key) {
        if ((TextUtils.isEmpty(group)) || (TextUtils.isEmpty(key))) {
            return null;
        }

        // Composite key: group "food" and key "title" look up "food$title".
        return listData.get(group + "$" + key);
    }

    /**
     * An empty group or key is ignored silently and nothing is stored.
     */
    public void putListData(String group, String key, ArrayList<String> list) {
        if ((TextUtils.isEmpty(group)) || (TextUtils.isEmpty(key))) {
            return;
        }

        // The list is stored by reference, so later changes to it by the caller show up in reads.
        listData.put(group + "$" + key, list);
    }

    public String getStringData(String group, String key) {
        if ((TextUtils.isEmpty(group)) || (TextUtils.isEmpty(key))) {
            return null;
        }

        return stringData.get(group + "$" + key);
    }

    public void putStringData(String group, String key, String value) {
        if ((TextUtils.isEmpty(group)) || (TextUtils.isEmpty(key))) {
            return;
        }

        stringData.put(group + "$" + key, value);
    }

    /**
     * Lazily creates the single instance; the re-check under the lock keeps two racing threads
     * from each constructing one.
     */
    public static WaterMarkDictionary getInstance() {
        if (instance == null) {
            synchronized (WaterMarkDictionary.class) {
                if (instance == null) {
                    synchronized (WaterMarkDictionary.class) {
                        WaterMarkDictionary created = new WaterMarkDictionary();
                        instance = created;

                        Log.d(TAG, "instanced = " + created.toString());
                    }

                }

            }

        }

        return instance;
    }

    /**
     * Must run at most once per instance: it reads instance for logging and locks on logicData and
     * customLogicData, then sets both to null. Afterwards, methods on this object that test the
     * map for null, such as updateLogicData or getLogicObject, do nothing or return their default.
     */
    public void destroy() {
        Log.d(TAG, " start destroy = " + instance.toString());
        synchronized (logicData) {
            this.logicData.clear();
            this.listData.clear();
            this.stringData.clear();
            listData = null;
            stringData = null;
            logicData = null;
            Log.d(TAG, "destroy = " + instance.toString());
            instance = null;
        }

        synchronized (customLogicData) {
            customLogicData.clear();
            customLogicData = null;
        }
    }

    /**
     * Does nothing once destroy has nulled the map; a null value is still stored as an entry, and
     * getSingleLogicData then reads it as null.
     */
    public void updateLogicData(String key, String value) {
        Log.d(TAG, "key = " + key);
        if (null != this.logicData) {
            Log.d(TAG, "address is = " + this.toString());
            synchronized (this.logicData) {
                FileLogger.debug(TAG, "updateLogicData, key = " + key + "| value = " + value);
                this.logicData.put(key, value);
            }
        }
    }


    //自定义文字信息
    private HashMap<String, String> customLogicData;

    /**
     * Fills the override table that getSingleLogicData reads before logicData; an empty-string
     * override counts as none and falls through to the logic value.
     */
    public void updateCustomLogicData(String key, String value) {
        Log.d(TAG, "key = " + key);
        if (null != customLogicData) {
            Log.d(TAG, "address is = " + this.toString());
            synchronized (customLogicData) {
                FileLogger.debug(TAG, "updateCustomLogicData, key = " + key + "| value = " + value);
                customLogicData.put(key, value);
            }
        }
    }


    public void removeLogicData(String key) {
        if ((this.logicData == null) || (key == null)) {
            return;
        }

        synchronized (this.logicData) {
            this.logicData.remove(key);
        }
    }


    /**
     * Returns "" when the map is gone or key is null, but null for a key with no entry; the caller
     * treats both as missing.
     */
    private String getSingleCustomLogicData(String key) {

        String str = "";
        if ((customLogicData == null) || (key == null)) {
            return str;
        }

        synchronized (customLogicData) {
            FileLogger.debug(TAG, "getSingleCustomLogicData, key = " + key + "| value = " + customLogicData.get(key));
            str = customLogicData.get(key);
        }

        return str;

    }

    /**
     * Custom text wins when non-empty: with custom "Hi" and logic "Hello" for one key the result
     * is "Hi"; with custom "" it is "Hello". Returns "" if logic data is gone or key is null, and
     * null if the key is in neither map.
     */
    public String getSingleLogicData(String key) {

        String str = getSingleCustomLogicData(key);//优先使用自定义文字

        if (str == null || str.length() <= 0) {
            str = "";
            if ((this.logicData == null) || (key == null)) {
                return str;
            }

            synchronized (this.logicData) {
                FileLogger.debug(TAG, "getSingleLogicData, key = " + key + "| value = " + this.logicData.get(key));
                str = this.logicData.get(key);
            }
        }
        return str;
    }

    /**
     * Reads logic data only, skipping the custom overrides, and returns null rather than "" when
     * nothing is found.
     */
    public Object getLogicObject(String key) {
        Object value = null;

        if ((this.logicData == null) || (key == null)) {
            return value;
        }

        synchronized (this.logicData) {
            value = this.logicData.get(key);
        }

        return value;
    }

    /**
     * Seeds fixed default codes and, when a "foodMoodString" customization exists, stores its
     * length as text, e.g. "12" for a 12-character string. Locks on the map, so it needs a
     * dictionary that has not been destroyed.
     */
    public void initDefaults() {
        synchronized (this.logicData) {
            this.logicData.put("foodComment", CODE_FIVE);
            this.logicData.put("bigCalendar_redHeart", CODE_TWO);
            String text = GlobalConfig.getCostomizeWatermarkWords("foodMoodString");
            if (text != null)
                this.logicData.put("foodMoodStringLength", String.valueOf(text.length()));

            return;
        }
    }

    private static final String PREFS_NAME = "watermark_dictionary";

    /**
     * Keeps a value the user chose (a scene, a picture) across runs; load() puts it back into the
     * logic data.
     */
    public void saveValue(String key, String value) {
        // Nothing is saved without a context or with a null key; commit writes synchronously on
        // the calling thread.
        Context context = GlobalConfig.getContext();
        if (context != null && key != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }
    }

    /**
     * Every saved entry goes through updateLogicData, so persisted values replace in-memory ones
     * with the same key; String.valueOf turns any non-string preference into its text form.
     */
    public void load() {
        Context context = GlobalConfig.getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            updateLogicData(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    private static final String CODE_TWO = "2";
    private static final String CODE_FIVE = "5";
    private static final String CODE_NINE = "9";
}
