/*
 * Loads sticker themes and their items from a JSON data file into the shared mThemes and mStickers
 * lists, which the lookup methods then search. The file is read either from the app assets under
 * "rsc" or from the sticker input directory, depending on useLocalData. The nested ThemeFileLoader
 * parses the file's "theme", "item" and "delete" sections into ThemeData and turns them into
 * StickerTheme and ItemConfig objects; it also merges downloaded server files into local ones by
 * id, writing through a temporary file and a rename. restoreLastThemes reads a preference flag,
 * loads, and on an asset load copies the data files in the background and records whether that
 * worked. downloadTheme unzips an archive on its own thread, merges its data, appends the new
 * entries and posts their ids to a Handler.
 */
package com.tencent.demotionsticker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.zebra.util.json.JsonMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public abstract class theme {
    /**
     * Reads and writes theme JSON relative to rootDir, which is fixed at construction; each load
     * call passes its own file name.
     */
    static class ThemeFileLoader {
        /**
         * Prefix of the temporary files that saveServerData writes in rootDir before renaming them
         * onto the target file.
         */
        public static final String TEMP_PREFIX = "temp_to_delete_";
        private static final String TAG = "FileLoader";
        private String rootDir;
        private String fileName;

        public ThemeFileLoader(String rootDir, String fileName){
            this.rootDir = rootDir;
            this.fileName = fileName;
        }
        public String getRootDir() {
            return rootDir;
        }

        /**
         * A null context reads rootDir/fileName from the filesystem; otherwise the same relative
         * path is opened from the app assets. The lists are rebuilt only if parsing succeeded, and
         * conversion errors still yield true because convertToThemes always reports success.
         */
        public boolean loadThemes(Context context, String fileName, List<StickerTheme> themes, List<ItemConfig> items){
            boolean success = false;
            ThemeData data;
            data = new ThemeData();
            if (context == null) {
                success = readFromFile(rootDir + File.separator + fileName, data);
            }else {
                success = readFromAssets(context, fileName, data);
            }
            if (success){
                success = convertToThemes(data, themes, items);
            }
            return success;
        }


        /**
         * Opens rootDir/fileName inside the assets, so rootDir must be an asset folder such as
         * "rsc" here; an open failure is logged and returns false without parsing.
         */
        private boolean readFromAssets(Context context, String fileName, ThemeData data){
            boolean success = false;
            InputStream is = null;
            try {
                is = context.getResources().getAssets().open(rootDir + File.separator + fileName);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                return false;
            }
            success = parseJsonStream(is, data);
            return success;
        }

        /**
         * Parses the file at path into the caller's ThemeData, which parseJsonStream fills in
         * place; a missing or unreadable file returns false.
         */
        private boolean readFromFile(String path, ThemeData data){
            boolean success = false;
            File file = new File(path);
            InputStream is;
            try {
                is = new FileInputStream(file);
                if (data == null){
                    data = new ThemeData();
                }
                success = parseJsonStream(is, data);
            } catch (IOException e) {
                Log.e(TAG, path + " is path :" + e.toString());
                return false;
            }
            return success;
        }

        /**
         * A random UUID keeps the name unique, so the target file is replaced only after the whole
         * write has finished; the file itself is created only when it is opened for writing.
         */
        protected File createTempFile(){
            String tmpName = TEMP_PREFIX + UUID.randomUUID().toString() + ".tmp";
            return new File(rootDir + File.separator + tmpName);
        }

        /**
         * Rewrites each theme thumb as the sticker input directory plus the last path segment,
         * e.g. "a/b/12.png" becomes "<inputDir>/12.png", and reduces each item folder to its base
         * name, e.g. "x/y/abc.zip" becomes "abc".
         */
        public void fixThumbPaths(String path, List<StickerTheme> themes, List<ItemConfig> items){
            for (StickerTheme theme : themes){
                theme.thumb = StickerFileUtil.getInputDir() + File.separator + getFileNameFromPath(theme.thumb);
            }
            for (ItemConfig word : items){
                word.folder = getBaseName(word.folder);
            }
        }

        /**
         * Pairs server and local names by index. For each server file it parses, converts to
         * objects, normalizes the paths, serializes back to JSON, and then adds the entries whose
         * id is absent from the matching local file in rootDir before saving that file. Too few
         * names in either array returns false before any work, and a read or save failure returns
         * false at once, with earlier pairs already saved.
         */
        public boolean loadServerThemes(String path, String[] localfileNames, String[] serverfileNames,  List<StickerTheme> themes, List<ItemConfig> items){
            boolean success = false;
            if (serverfileNames.length < GalleryAppImpl.supportLanguage || localfileNames.length < GalleryAppImpl.supportLanguage){
                return success;
            }
            for (int i = 0; i < serverfileNames.length; i++){
                String serverName = serverfileNames[i];
                String localName = localfileNames[i];
                // Only the server file matching the current country fills the caller's lists; the
                // others are converted into throwaway lists but are still merged into their local
                // files.
                List<StickerTheme> themeList = themes;
                List<ItemConfig> stickerList = items;
                ThemeData serverData, oldData;

                // In CN only names containing "CN" feed the caller, in TW only names containing
                // "TW", and elsewhere only names containing neither.
                if (GalleryAppImpl.country.equals("CN")){
                    if (!serverName.contains("CN")){
                        themeList = new ArrayList<StickerTheme>();;
                        stickerList = new ArrayList<ItemConfig>();
                    }
                }else if (GalleryAppImpl.country.equals("TW")) {
                    if(!serverName.contains("TW")){
                        themeList = new ArrayList<StickerTheme>();;
                        stickerList = new ArrayList<ItemConfig>();
                    }
                }else{
                    if (serverName.contains("CN") || serverName.contains("TW")){
                        themeList = new ArrayList<StickerTheme>();;
                        stickerList = new ArrayList<ItemConfig>();
                    }
                }
                // 1. parse server data to json struct
                serverData = new ThemeData();
                // A missing or unparsable server file ends the whole run with false.
                if (!readFromFile(path + File.separator + serverName, serverData)){
                    return false;
                }

                // 2. parse server data to memory data
                convertToThemes(serverData, themeList, stickerList);
                fixThumbPaths(path, themeList, stickerList); // thumb path
                // Re-serializing makes the merged JSON carry the rewritten thumb and folder
                // values. It keeps only the keys that themeToJson and stickerToJson write, so item
                // keys such as thumb, category, subcategory and label are not carried over.
                JsonArray tmpthemes = new JsonArray();
                JsonArray tmpitems = new JsonArray();
                themesToJson(themeList, tmpthemes);
                stickersToJson(stickerList, tmpitems);
                serverData.themeJson = tmpthemes;
                serverData.itemJson = tmpitems;

                // 3. read old data
                oldData = new ThemeData();
                // The local file must already exist in rootDir; this method never creates it, and
                // a missing one ends the run with false.
                if (!readFromFile(rootDir + File.separator + localName, oldData)){
                    return false;
                }

                Log.d(TAG, "add new themes size=" + themes.size() + ";old size=" + oldData.themeJson.size());

                // 4. merge server data into old json data (entries whose id already exists are kept)
                if (oldData.themeJson == null){
                    oldData.themeJson = serverData.themeJson;
                } else {
                    mergeJsonArrays(oldData.themeJson, serverData.themeJson);
                }

                if (oldData.itemJson == null){
                    oldData.itemJson = serverData.itemJson;
                }else {
                    mergeJsonArrays(oldData.itemJson, serverData.itemJson);
                }

                // 5. save old json data to file
                if (!saveServerData(oldData, localfileNames[i])){
                    return false;
                }
            }
            success = true;
            return success;
        }



        /**
         * Joins the lines without separators and removes every space character, including spaces
         * inside string values, before parsing. Any failure is printed and yields null.
         */
        public  JsonMap readJsonFile(String url) {
            JsonMap obj = null;
            try {
                BufferedReader buffer = new BufferedReader(new FileReader(url));
                String str;
                StringBuffer sb = new StringBuffer();
                while ((str = buffer.readLine()) != null) {
                    sb.append(str);
                }
                str = sb.toString();
                str = str.replace(" ", "");
                obj = new JsonMap(str);
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }
        /**
         * Overwrites the file at url with the map's string form; returns false only on an
         * IOException.
         */
        public static boolean writeJsonFile(JsonMap jsonObj, String url) {
            boolean success = true;
            FileWriter fw;
            try {
                fw = new FileWriter(url);
                fw.write(jsonObj.toString());
                fw.flush();
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        /**
         * Builds a root object with "item", "theme" and, when present, "delete", writes it as
         * UTF-8 to a fresh temp file and renames that onto rootDir/fileName. The result is the
         * outcome of the rename, or false on any exception.
         */
        private boolean saveServerData(ThemeData oldData, String fileName){
            boolean success = false;
            Log.d(TAG, "saveServerData, thread id:" + Thread.currentThread().getId());
            JsonObject jsonroot = new JsonObject();

            FileOutputStream os = null;

            jsonroot.add("item", oldData.itemJson);
            jsonroot.add("theme", oldData.themeJson);
            if (oldData.deleteJson != null){
                jsonroot.add("delete", oldData.deleteJson);
            }

            try{
                File tmpFile = this.createTempFile();
                os = new FileOutputStream(tmpFile);
                os.write(jsonroot.toString().getBytes("UTF-8"));
                success = tmpFile.renameTo(new File(rootDir + File.separator + fileName));
            } catch(Exception e){
                e.printStackTrace();
                Log.e(TAG, "save2file:write file error:" + e.getMessage());
            }
            finally{
                if(os!=null){
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "save2file:close" + e.toString());
                    }
                }

            }
            return success;
        }


        /**
         * Reads the whole stream as text; empty text returns false and leaves data untouched. The
         * root must be a JSON object, and its sections are stored into data through
         * JsonPathReader; any parse or type error is logged and returns false.
         */
        public static boolean parseJsonStream(InputStream is, ThemeData data) {
            boolean success = false;
            String jsonStr = TextUtil.readStream(is);
            if (!TextUtils.isEmpty(jsonStr)) {
                if (data == null){
                    data = new ThemeData();
                }
                try {
                    JsonObject jsonRoot = new JsonParser().parse(jsonStr).getAsJsonObject();
                    JsonPathReader reader = new JsonPathReader(jsonRoot);
                    data.deleteJson = reader.getJsonObject("delete");
                    data.themeJson = reader.getJsonArray("theme");
                    data.itemJson = reader.getJsonArray("item");
                    success = true;
                } catch (Exception e) {
                    Log.e(TAG, "createStructfromJson" + e.toString());
                    e.printStackTrace();
                }
            }
            return success;
        }

        /**
         * Fills themes first, then items, synchronized on this loader instance. Exceptions are
         * only logged and the result is always true, so callers cannot detect a partial conversion
         * from the return value.
         */
        private synchronized  boolean convertToThemes(ThemeData data, List<StickerTheme> themes, List<ItemConfig> items) {
            try {
                parseThemes(data, themes);
                parseStickers(data, items);
            }catch (Exception e) {
                Log.e(TAG, "cvtfromjson2Emoji:" + e.toString());
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Writes the five theme fields into the given object under the keys that parseThemes
         * reads; a null theme writes nothing.
         */
        void themeToJson(StickerTheme theme, JsonObject jsonObject) {
            if (theme != null) {
                if (jsonObject == null){
                    jsonObject = new JsonObject();
                }

                jsonObject.add("id",   new JsonPrimitive(theme.id));
                jsonObject.add("name",    new JsonPrimitive(theme.name));
                jsonObject.add("thumb",    new JsonPrimitive(theme.thumb));
                jsonObject.add("label", new JsonPrimitive(theme.label));
                jsonObject.add("mt",         new JsonPrimitive(theme.mediaType));

            }

        }
        /**
         * Maps index to "id", themeId to "theme", indexInTheme to "index" and folder to "data",
         * which is the reverse of the mapping in parseStickers for these nine keys.
         */
        void stickerToJson(ItemConfig sticker, JsonObject jsonObject) {
            if (sticker != null) {
                if (jsonObject == null){
                    jsonObject = new JsonObject();
                }
                jsonObject.add("id",   new JsonPrimitive(sticker.index));
                jsonObject.add("name",      new JsonPrimitive(sticker.name));
                jsonObject.add("type",     new JsonPrimitive(sticker.type));
                jsonObject.add("theme",    new JsonPrimitive(sticker.themeId));
                jsonObject.add("index",     new JsonPrimitive(sticker.indexInTheme));
                jsonObject.add("mt",     new JsonPrimitive(sticker.mediaType));
                jsonObject.add("lock",    new JsonPrimitive(sticker.lock));
                jsonObject.add("data",  new JsonPrimitive(sticker.folder));
                jsonObject.add("size", new JsonPrimitive(sticker.count));
            }
        }
        /**
         * Appends one object per theme, in list order, to the given array.
         */
        void themesToJson(List<StickerTheme> themes, JsonArray jsonObject){
            if (themes != null) {
                if (jsonObject == null){
                    jsonObject = new JsonArray();
                }
                for (int i=0; i < themes.size(); i++){
                    JsonObject jsontheme = new JsonObject();
                    themeToJson(themes.get(i), jsontheme);
                    jsonObject.add(jsontheme);
                }
            }
        }

        void stickersToJson(List<ItemConfig> stickers, JsonArray jsonObject){
            if (stickers != null) {
                if (jsonObject == null){
                    jsonObject = new JsonArray();
                }
                for (int i=0; i < stickers.size(); i++){
                    JsonObject jsonsticker = new JsonObject();
                    stickerToJson(stickers.get(i), jsonsticker);
                    jsonObject.add(jsonsticker);
                }
            }
        }
        /**
         * Clears themes and appends one StickerTheme per array element. "id", "thumb", "label" and
         * "mt" are required and a missing one throws out of the loop, while "name" is optional and
         * otherwise stays null.
         */
        private void parseThemes(ThemeData data, List<StickerTheme> themes) throws Exception {
            StickerTheme[] themeList = new StickerTheme[data.themeJson.size()];
            themes.clear();
            for (int i = 0; i < themeList.length; i++) {
                JsonObject jsonTheme = data.themeJson.get(i).getAsJsonObject();

                StickerTheme theme = new StickerTheme();

                theme.id 			= jsonTheme.get("id").getAsInt();
                if (jsonTheme.has("name")){
                    theme.name	  = jsonTheme.get("name").getAsString();
                }
                theme.thumb	  = jsonTheme.get("thumb").getAsString();
                theme.label = jsonTheme.get("label").getAsString();
                theme.mediaType = jsonTheme.get("mt").getAsInt();

                themeList[i] = theme;
                themes.add(theme);
            }
        }

        /**
         * Clears the target list and builds one ItemConfig per "item" element. Only "id" is
         * required; every other key is copied only when present, so absent keys keep ItemConfig's
         * defaults. "id" becomes the global index, while "index" becomes indexInTheme.
         */
        private void parseStickers(ThemeData data, List<ItemConfig> mStickerTemp) throws Exception {
            ItemConfig[] stickerList = new ItemConfig[data.itemJson.size()];
            mStickerTemp.clear();
            for (int i = 0; i < stickerList.length; i++) {
                JsonObject jsonItem = data.itemJson.get(i).getAsJsonObject();
                ItemConfig sticker = new ItemConfig();

                sticker.index				= jsonItem.get("id").getAsInt();


                if (jsonItem.has("name")){
                    sticker.name 		= jsonItem.get("name").getAsString();
                }
                if (jsonItem.has("type"))
                    sticker.type 		= jsonItem.get("type").getAsInt();
                if (jsonItem.has("theme"))
                    sticker.themeId 	 	= jsonItem.get("theme").getAsInt();
                if (jsonItem.has("index"))
                    sticker.indexInTheme 	 	= jsonItem.get("index").getAsInt();
                if (jsonItem.has("thumb"))
                    sticker.thumb   	= jsonItem.get("thumb").getAsString();
                if (jsonItem.has("category"))
                    sticker.category   	= jsonItem.get("category").getAsInt();
                if (jsonItem.has("subcategory"))
                    sticker.subcategory   	= jsonItem.get("subcategory").getAsInt();
                if (jsonItem.has("label"))
                    sticker.label   	= jsonItem.get("label").getAsString();
                if (jsonItem.has("mt"))
                    sticker.mediaType    = jsonItem.get("mt").getAsInt();
                if (jsonItem.has("lock"))
                    sticker.lock 		= jsonItem.get("lock").getAsInt();
                if (jsonItem.has("data"))
                    sticker.folder  	= jsonItem.get("data").getAsString();
                if (jsonItem.has("size"))
                    sticker.count 	= jsonItem.get("size").getAsInt();
                stickerList[i] = sticker;
                Log.i("DemotionFragmentActivity","Demojimanage " + sticker.name + sticker.themeId);
                mStickerTemp.add(sticker);
            }

        }

        /**
         * Appends to oldArray each new element whose "id" matches none already there, so existing
         * entries win; e.g. old ids [1,2] and new ids [2,3] give [1,2,3] with the old 2 kept. Ids
         * appended earlier in the same call are also checked, so duplicates within newArray
         * collapse to the first one. Every element must be an object with an integer "id",
         * otherwise a Gson exception propagates.
         */
        void mergeJsonArrays(JsonArray oldArray,	JsonArray newArray) {
            for (int i = 0; i < newArray.size(); i++) {
                JsonObject newJsonTheme = newArray.get(i).getAsJsonObject();
                int newThemeId = newJsonTheme.get("id").getAsInt();
                boolean hasTheme = false;
                for (int j = 0; !hasTheme && j < oldArray.size(); j++) {
                    JsonObject oldJsonTheme = oldArray.get(j).getAsJsonObject();
                    int oldThemeId = oldJsonTheme.get("id").getAsInt();
                    if (oldThemeId == newThemeId) {
                        hasTheme = true;
                    }
                }
                if (!hasTheme) {
                    oldArray.add(newJsonTheme);
                }
            }
        }



    }

    public static final String DATA_FILE = "data.js";
    public static final String DATA_FILE_ZH_CN = "data_zh-CN.js";
    public static final String DATA_FILE_ZH_TW = "data_zh-TW.js";
    public static final String DOUBLE_PREFIX = "double_";
    public static final String TAG = "DEmojiManager";

    static final int INVALID_ID = -1;
    private ThemeFileLoader fileLoader;
    /**
     * Result of the most recent loadThemes call.
     */
    private boolean loaded = false;
    /**
     * When true, loads read the copied files in the sticker input directory instead of the assets;
     * restoreLastThemes sets it from preferences, and its installer thread may change it.
     */
    boolean useLocalData = false;
    public String language = "en";

    /**
     * Raw sections of one data file as parsed by parseJsonStream, kept as Gson trees so they can
     * be merged and written back.
     */
    public static class ThemeData {
        public JsonArray themeJson;
        public  JsonArray itemJson;
        public JsonObject deleteJson;
    }

    public static int TYPE_DEFAULT = 0;
    public static int TYPE_ALT = 1;
    protected int themeType = TYPE_DEFAULT;
    /**
     * Receives the completion message from downloadTheme; when it is null, no notification is
     * sent.
     */
    private Handler handler = null;

	protected theme() {
		this.themeType = TYPE_DEFAULT;
	}

    /**
     * Creates the loader only once, with the root chosen by useLocalData at that moment; a later
     * change of useLocalData takes effect only after fileLoader is replaced, as the installer
     * thread does. A null context passed to the loader means reading from files, and a non-null
     * one means reading from assets.
     */
    public boolean loadThemes(Context context){
        if (fileLoader == null) {
            fileLoader = new ThemeFileLoader(getRootDir(), getDataFileName());
        }
        this.mThemes.clear();
        this.mStickers.clear();
        loaded = fileLoader.loadThemes(useLocalData ? null : context, getDataFileName(), mThemes, mStickers);

        return loaded;
    }

    /**
     * Reads this subclass's flag from the "setting_infos" preferences. If local data is claimed
     * but the first server file is missing in the input directory, it falls back to the assets. If
     * only the second file is missing, it recopies the asset files and merges the first file into
     * each of the others. After a successful asset load it installs the files on a background
     * thread.
     */
    public boolean restoreLastThemes(final Context context) {
        long beginTime = SystemClock.elapsedRealtime();
        boolean success = false;
        final SharedPreferences prf = context.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
        this.useLocalData = prf.getBoolean(getPrefKey(), false);

        final String[] serverfileNames = getServerFileNames();

        // Fewer server names than GalleryAppImpl.supportLanguage returns false without loading;
        // the checks below also index [0] and [1].
        if (serverfileNames.length < GalleryAppImpl.supportLanguage) {
            return success;
        }

        if (this.useLocalData) {
            File metaFile1 = new File(StickerFileUtil.getInputDir() + File.separator + serverfileNames[0]);
            File metaFile2 = new File(StickerFileUtil.getInputDir() + File.separator + serverfileNames[1]);

            if (metaFile1 != null && !metaFile1.exists()) {

                useLocalData = false;
            }
            //恢复assert中的原始数据,合并本地数据
            else if (metaFile2 != null && !metaFile2.exists()) {
                StickerFileUtil.copyAssetFiles(context, serverfileNames);
                for (int i = 1; i < serverfileNames.length; i++) {
                    StickerFileUtil.mergeThemeJson(StickerFileUtil.getInputDir() + File.separator + serverfileNames[0], StickerFileUtil.getInputDir() + File.separator + serverfileNames[i]);
                }
            }
        }
        success = loadThemes(context);

        // Runs only after an asset load, so installation is retried on every call until it
        // succeeds; the committed flag makes the next call read the local files.
        if (success && !this.useLocalData) {
            new Thread() {
                @Override
                public void run() {
                    useLocalData = installThemes(context, serverfileNames);
                    prf.edit().putBoolean(getPrefKey(), useLocalData).commit();
                    if (useLocalData) {
                        fileLoader = new ThemeFileLoader(getRootDir(), getDataFileName());
                    }
                }
            }.start();
        }
        Log.i(TAG, "get last playing song list cost time : " + (SystemClock.elapsedRealtime() - beginTime));
        return success;
    }

    /**
     * Copies the image files of each loaded theme, keyed by its id as a string, and stops at the
     * first failure; it then copies the named data files from the assets. The result is true only
     * if every copy succeeded, and because it uses mThemes it must follow a successful load.
     */
    public boolean installThemes(Context context, String[] serverfileNames) {
        boolean result = true;
        for (int i = 0; result && i < mThemes.size(); i++) {
            result = StickerFileUtil.copyDemojPngs(context, String.valueOf(mThemes.get(i).id));
        }
        if (result) {
            result = StickerFileUtil.copyAssetFiles(context, serverfileNames);
        }
        return result;
    }



	public List<StickerTheme> getThemes(){ return mThemes; }
	/**
	 * Linear search by id; an unknown id or an empty list yields an empty string, never null.
	 */
	public String getThemeThumb(int themeId){
		if (mThemes != null && mThemes.size() != 0) {
			for (StickerTheme theme : mThemes){
				if (theme.id == themeId)
					return theme.thumb;
			}
		}
		return "";
	}

	/**
	 * Builds a new list with null entries skipped, so callers can change it without touching
	 * mThemes; returns null only when mThemes is null.
	 */
	public List<StickerTheme> getValidThemes() {
		Log.i("Crash", "onGetThemes");
		List<StickerTheme> themes = null;
		if(mThemes == null) {
			Log.d("", "mThemes is null.");
		}
		else {
			themes = new ArrayList<StickerTheme>();
			for (StickerTheme theme : mThemes) {
				if (theme != null) {
					themes.add(theme);
				}
			}
			Log.d("", "downloaded size:" + themes.size());
		}
		return themes;
	}

    /**
     * Matches on the global item id, ItemConfig.index, across all themes and returns the first
     * hit, or null.
     */
    public ItemConfig getSticker(int index){
        if (mStickers != null){
            for (ItemConfig sticker: mStickers){
                if (sticker.index == index){
                    return sticker;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new LinkedList of the items whose themeId equals the argument, in load order; it
     * is empty when none match.
     */
    public List<ItemConfig> getStickersByTheme(int themeId){
    	List<ItemConfig> stickers = null;
		if (mStickers == null) {
            return null;
        }
        else {
			stickers = new LinkedList<ItemConfig>();
			List<ItemConfig> stickersTmp = mStickers;
            int len = 0;
			if(stickersTmp != null) {
				len = stickersTmp.size();
			}
		    for(int i = 0; i < len; i++){
		         if (stickersTmp.get(i).themeId == themeId) {
					 stickers.add(stickersTmp.get(i));
				 }
            }
        }
        return stickers;
    }
    
    /**
     * Returns the first theme with this id, or null.
     */
    public StickerTheme getTheme(int themeId) {
        if (mThemes != null) {
            for(int i = 0; i < mThemes.size(); i++) {
                StickerTheme theme = mThemes.get(i);
                if (theme.id == themeId) {
                    return theme;
                }
            }
        }
        return null;
    }
    
    /**
     * Replaces, at the same position, the first item with the same themeId and index. It then
     * persists the given item through saveWordConfig whether or not a match was found and returns
     * that result; false comes back without saving only when mStickers is null.
     */
    public boolean updateSticker(ItemConfig sticker){
        if (mStickers != null){
            for (int i=0; i<mStickers.size(); i++){
                ItemConfig tmp = mStickers.get(i);
		        if (tmp.themeId == sticker.themeId && tmp.index == sticker.index){
		            mStickers.remove(i);
                    mStickers.add(i, sticker);
                    break;
                }
            }
            return sticker.saveWordConfig();
        }
        return false;
    }


    /**
     * Turns an empty result into null, so callers need only one check.
     */
    public List<ItemConfig> getStickersOrNull(int themeId){
        List<ItemConfig> stickers = this.getStickersByTheme(themeId);

        return (stickers == null || stickers.size() == 0) ? null : stickers;
    }

    /**
     * ThemeFileLoader captures this value when it is constructed, so the choice here is fixed for
     * that loader.
     */
    protected  String getRootDir(){
        return useLocalData ? StickerFileUtil.getInputDir() : "rsc";
    }
    /**
     * Strips the directory and the last extension: "a/b/12.png" gives "12", and "12" stays "12".
     * Null or empty input is returned unchanged.
     */
    public static String getBaseName(String str){
        if (str != null && str.length() > 0) {
            int lIndex = str.lastIndexOf("/");
            int rIndex = str.lastIndexOf('.');
            if (-1 == rIndex) {
                rIndex = str.length();
            }
            str = str.substring(lIndex+1, rIndex);
        }
        return str;
    }

    /**
     * Unlike getBaseName, requires both a slash and a dot and returns null otherwise; "x/12.png"
     * gives "12".
     */
    public String getNameWithoutExt(String src){
        String lineid = null;
        int n = src.lastIndexOf("/");
        int m = src.lastIndexOf(".");
        if (n != -1 && m != -1) {
            lineid = src.substring(n + 1, m);
        }
        return lineid;
    }
    /**
     * Returns the text after the last slash, e.g. "a/b/12.png" gives "12.png"; input without a
     * slash, null or empty input comes back unchanged.
     */
    public static String getFileNameFromPath(String str){
        if (str != null && str.length() > 0) {
            int lIndex = str.lastIndexOf("/");
            if (-1 != lIndex) {
                return str.substring(lIndex+1);
            }
        }
        return str;
    }

    /**
     * Preference key under which each subclass stores its useLocalData flag.
     */
    abstract String getPrefKey();

    /**
     * Local data file names, paired by index with getServerFileNames.
     */
    abstract protected String[] getLocalFileNames();

    abstract protected String[] getServerFileNames();

    abstract String getDataFileName();
    /**
     * Shared lists, cleared and refilled by loadThemes and appended to from the downloadTheme
     * thread.
     */
    protected List<StickerTheme> mThemes = new ArrayList<>();
    protected List<ItemConfig> mStickers = new ArrayList<>();

    /**
     * Parses the base name of themeTips as an int, e.g. "path/12.zip" gives 12; anything
     * unparsable is logged and gives -1.
     */
    private int parseThemeId(String rootpath, String themeTips){
        int ret = -1;
        String fileName = null;
        try {
            fileName = getBaseName(themeTips);
            ret = Integer.parseInt(fileName);
        }catch (Exception e){
            Log.e(TAG, "createThemeUID:" + e.toString());
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Extracts path/fileName into a fresh "stickertmp" plus UUID folder in the input directory and
     * returns that folder, or "" if extraction or listing fails. Inside it, each nested .zip or
     * .txt file is extracted into an input-directory folder named after it without its extension
     * and then deleted. Each .png is moved straight into the input directory, and the remaining
     * data files stay behind for loadServerThemes to read.
     */
    private String unzipTheme(String path, String fileName){
        Log.d(TAG, String.format("unzipTheme path=%s;fileName=%s", path, fileName));
        String absolutPath = null;

        String desfilepath = String.format("%s%s", "stickertmp", UUID.randomUUID().toString());
        desfilepath = StickerFileUtil.getInputDir() + File.separator + desfilepath;
        String filename = path + File.separator + fileName;
        File file = new File(filename);
        try {
            StickerFileUtil.unzipFile(file, desfilepath);
        } catch (IOException e) {
            Log.e(TAG, "unzipTheme:"+ e.toString());
            e.printStackTrace();
            return "";
        }
        List<String> sticker;
        try {
            sticker = listFileNames(desfilepath);
            Log.d(TAG, String.format("sticker is=%s;", sticker.toString()));
        } catch (Exception e) {
            Log.e(TAG, "unzipTheme::getListFiles" + e.toString());
            e.printStackTrace();
            return "";
        }

        // listFileNames returns bare names, so tmpFileName assumes that each file sits directly in
        // the temporary folder.
        for (String tmpName : sticker) {
            String tmpFileName = desfilepath + File.separator + tmpName;
            Log.i(TAG, "temp filename" + " " + tmpName + " " + tmpName.lastIndexOf("."));
            if (tmpFileName.endsWith(".zip") || tmpFileName.endsWith(".txt")) {
                File zip = new File(tmpFileName);
                try {
                    String deskFileName = StickerFileUtil.getInputDir() + File.separator + tmpName.substring(0, tmpName.lastIndexOf("."));
                    Log.i(TAG, "desk file " + deskFileName);
                    StickerFileUtil.unzipFile(zip, deskFileName);
                    zip.delete();
                } catch (IOException e) {
                    Log.e(TAG, tmpFileName + " unzipfile err:" + e.toString());
                    e.printStackTrace();
                }
            }
            if (tmpFileName.endsWith(".png")) {
                File temp = new File(tmpFileName);
                temp.renameTo(new File(StickerFileUtil.getInputDir() + File.separator + tmpName));
            }
        }

        absolutPath = desfilepath;

        return absolutPath;
    }

    /**
     * Recursively collects bare file names, without directories, under a File or a path string; a
     * single file yields its own name, and a path that does not exist yields an empty list.
     */
    public static ArrayList<String> listFileNames(Object obj){
        File dir = null;
        if (obj instanceof  File)
            dir = (File)obj;
        else
            dir = new File(obj.toString());
        ArrayList<String> list = new ArrayList<String>();
        if (dir.isFile()){
            String filename = dir.getName();
            list.add(filename);
        } else if (dir.isDirectory()){
            File[] files = dir.listFiles();
            for (int i=0; i<files.length; i++){
                list.addAll(listFileNames(files[i]));
            }
        }
        return list;
    }
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    /**
     * Deletes the children before the directory itself, since a non-empty directory cannot be
     * deleted; failures are only logged.
     */
    void deleteRecursive(File path) {
        if (path.isDirectory()) {
            for (File child : path.listFiles()){
                deleteRecursive(child);
            }
        }
        if (!path.delete()){
            Log.e(TAG, "deleter file err:path=" + path.getAbsolutePath());
        }
    }

    /**
     * Empties dir but keeps the directory itself.
     */
    void clearDirectoryContents(File dir) {
        if (dir.isDirectory()){
            for (File file: dir.listFiles()){
                deleteRecursive(file);
            }
        }
    }

    public void clearAllFiles(){
        clearDirectoryContents(new File(StickerFileUtil.getInputDir()));
        clearDirectoryContents(new File(StickerFileUtil.getHistoryDir()));
    }



    /**
     * On a new thread it unzips the archive, merges the server files through the loader and
     * deletes the temporary folder. It then appends the new themes and items to the shared lists
     * and sends the handler a message whose "themeId" int array lists the new theme ids. Any
     * exception is logged and no message is sent.
     */
    public void downloadTheme(final String path, final String fileName, final boolean onsite){
        Log.i("demojimanager", "path " + path + fileName);
        Thread installTread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String fullPath = unzipTheme(path, fileName);
                    Log.i("download", "full path" + fullPath);
                    if (fullPath.length() > 0){
                        List<StickerTheme> themes = new ArrayList<StickerTheme>();
                        ArrayList<ItemConfig> items = new ArrayList<ItemConfig>();
                        // If no load has happened yet, the loader is rooted at the input
                        // directory, where the local data files live.
                        if (fileLoader == null){
                            fileLoader = new ThemeFileLoader(StickerFileUtil.getInputDir(), getDataFileName());
                        }
                        String[] localfileNames = getLocalFileNames();
                        String[] serverfileNames = getServerFileNames();

                        fileLoader.loadServerThemes(fullPath, serverfileNames, localfileNames, themes, items);

                        // The temporary folder can go once its data files are merged, since
                        // unzipTheme has already moved the images and nested archives out.
                        deleteRecursive(new File(fullPath));

                        mThemes.addAll(themes);
                        mStickers.addAll(items);
                        if (handler != null){
                            Message msg = new Message();
                            if(onsite) {
                                msg.what = 105;
                            } else {
                                msg.what = 105;
                            }

                            Bundle bd = new Bundle();
                            int[] ids = new int[themes.size()];
                            for (int i=0; i<themes.size(); i++){
                                ids[i] = themes.get(i).id;
                            }
                            bd.putIntArray("themeId", ids);
                            msg.setData(bd);
                            handler.sendMessage(msg);

                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onNewEmojTheme::run" + e.toString());
                    e.printStackTrace();
                }
            }
        });
        installTread.start();
    }




}
