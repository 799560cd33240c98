package com.tencent.zebra.logic.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mojime.R;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.util.FileUtil;
import com.tencent.zebra.util.JsonUtils;
import com.tencent.zebra.util.LocInfo;
import com.tencent.zebra.util.LunarCalendar;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.WatermarkInfo;
import com.tencent.zebra.util.WatermarkWords;
import com.tencent.zebra.util.Words;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.OnlineRes;
import com.tencent.zebra.util.data.database.SceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFaceInfo;
import com.tencent.zebra.util.qqface.QQFaceNode;
import com.tencent.zebra.util.report.mmreport.MMDataModel;
import com.tencent.zebra.util.report.mmreport.MMReportManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds shared watermark data, preferences, location refresh and face-detection state, and posts
 * UI events through the handler fields.
 */
public class DataManager {

    private static final String LOG_TAG = "DataManager";
    

    public static final String MODE_KEY = "mode";
    public static final int CODE_ZERO = 0;
    public static final int CODE_FOUR = 4;
    public static final int BASE_MESSAGE_ID = 10000;
    public static final String WATERMARK_ID_KEY = "wmId";
    public static final String KEY_NAME_KEY = "keyname";
    public static final String SCENE_ID_KEY = "sceneId";
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int MODE_TYPE_0 = TYPE_0;
    public static final int MODE_TYPE_ONE_ALT = TYPE_1;
    public static final double ALTITUDE_INVALID = -20000.0;
    public static final double ALTITUDE_DEFAULT = -10000.0;
    private Handler handler;
    private Handler galleryHandler;
    public static final String ACCOUNT_QQ_KEY = "account_qq";
    public static final String AVATAR_KEY = "avatar";
    public static final String PREFS_NAME = "data_mgr_prefs";
    @Deprecated
    public static final String CUR_VER_ID_KEY = "cur_ver_id";
    @Deprecated
    public static final String CUR_WM_VER_KEY = "cur_wm_ver";
    @Deprecated
    public static final String SCENE_VER_KEY = "scene_ver";
    @Deprecated
    public static final String SHARE_VER_KEY = "share_ver";
    
    public float previewScale = 528.0F;
    public int[] sizeArray = null;
    public String picPath = null;
    private Context context;
    private DBHelper dbHelper;
    private SharedPreferences prefs;
    private WatermarkWords watermarkWords;
    public static final String COPY_ASSET_SUCCESS_KEY = "prefs_tag_copy_asset_success";
    private boolean isRefreshing;
    public static final String LAST_CHOSEN_LOCATION_NAME_KEY = "last_chosen_location_name";
    public static final String LAST_CHOSEN_BABY_ANNI_DATE_KEY = "last_chosen_baby_anni_date";
    public static final String BABY_BIRTHDAY_NAME = "宝贝生日";
    public static final String BABY_BIRTHDAY_DATE = "2013-5-1";

/**
 * Path prefix that isWmResLegal uses to decide whether local data is checked on disk.
 */
public static final String STORY_CAM_DIR2 = EXTERNAL_STORAGE_DIR + File.separator + "tencent"
        + File.separator + "StoryCam";

    private ArrayList<SceneItem> bannerList = new ArrayList<SceneItem>();
    private long lastRefreshTime = -1L;
    private AtomicBoolean isLocating = new AtomicBoolean(false);
    private MMDataModel locationModel;
    // 水印 sid 与其下载状态
    private Map<String, Integer> wmStatusMap = new ConcurrentHashMap<String, Integer>();
    private String keyPrefix = null;
    private QQFaceInfo faceInfo;
    private QQFaceNode[] faceNodes;
    private QQFaceNode[] faceNodesBackup = null;

    private ConditionVariable loadCondition = new ConditionVariable();

    public void refreshLocation(String addr) {
    	FileLogger.debug(LOG_TAG, "refreshLocation. keyword = " + addr);
    	if (!Util.hasNetworkConnection(context)) {
    		// With no network, the callback gets (1, 1) and no lookup starts.
    		locationCallback.onResult(1, 1);
    		return;
    	}
    	try {
    		isRefreshing = false;
    		// A non-empty keyword means a POI search and sets isLocating. Otherwise it is a plain
    		// nearby fetch.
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
        if (prefs != null) {
            // Stored value wins over the field. Returns -1 when nothing has been stored.
            lastRefreshTime = prefs.getLong("lastRefreshTime", -1);
        }
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long time) {
        try {
            lastRefreshTime = time;
            prefs.edit().putLong("lastRefreshTime", time).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean deleteWatermarkData(WatermarkItem wmItem) {
        boolean result = true;
        final String currResPath = wmItem.getResPath();
        String tid = wmItem.getTid();
        
        // The folder is only deleted when its main file checks out, and on a background thread.
        // The returned result reflects only the database and cache steps, not the file deletion.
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
            // Types and items are reloaded inside the transaction, before it is marked successful,
            // so the in-memory lists match the updated rows.
            loadMarkTypesFromDb();
            loadWatermarkItemsFromDb();
            dbHelper.getDatabase().setTransactionSuccessful();

            // deal with banner data
            Iterator<SceneItem> iterator = bannerList.iterator();
            while (iterator.hasNext()) {
                SceneItem bannerItem = iterator.next();
                // An empty sid removes no banner entries.
                if (!TextUtils.isEmpty(wmItem.getSid())) {
                    if (wmItem.getSid().equals(bannerItem.getSid())) {
                        iterator.remove();
                    }
                }
            }

            // delete cache
            MemoryCacheManager.getInstance().getWatermarkCache()
                    .remove(wmItem.getSid());
        } catch (Exception e) {
            FileLogger.error(LOG_TAG, "Error in deleteWatermarkData.", e);
            result = false;
        } finally {
            dbHelper.getDatabase().endTransaction();
        }
        return result;
    }

    public WatermarkWords getWatermarkWords() {
        WatermarkWords retWords = null;
        try {
            // The stored JSON is parsed on every call while the field is null. It defaults to
            // "{}", and a parse error yields an empty WatermarkWords.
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
        List<String> words = null;
        // Empty sid yields an empty list, never null.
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
                    // Only the first Words entry of the matching sid is returned. Infos with no
                    // words are skipped before the sid match.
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
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("check_anniversary", isCheck);
            // apply() exists only from Gingerbread on, so older versions use commit(). With no
            // prefs this is a no-op.
            if (Util.hasGingerbread()) {
            	editor.apply();
            } else {
            	editor.commit();
            }
        }
    }

    public boolean isDbReady() {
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
            // Drops the first two characters of the lunar tag. Only the remainder is matched
            // against the term list.
            String currLunarStr = lunarTagStr.substring(2, lunarTagStr.length());
            for (String tmpStr : LunarCalendar.lunarTerm) {
                if (tmpStr.equals(currLunarStr)) {
                    flag = true;
                    break;
                }
            }
            // Falls back to the "古语" group when the remainder is not a listed term. Returns null
            // if the map has no such key or any step throws.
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
        if (handler != null) {
            // Removing first keeps at most one pending 10023 message, so repeated calls collapse
            // into one refresh.
            handler.removeMessages(10023);
            handler.sendEmptyMessage(10023);
        }
    }

    /**
     * If msgValue is already queued it is cancelled instead of sent again.
     */
    public void toggleMessage(int msgValue){
        if (handler != null) {
            if (handler.hasMessages(msgValue))
                handler.removeMessages(msgValue);
            else
                handler.sendEmptyMessage(msgValue);
        }
    }

    public void updatePreviewImage2(Bitmap bitmap){
        if (handler != null) {
            // Any older pending preview is dropped, so only the latest bitmap is delivered.
            handler.removeMessages(10052);
            Message message = handler.obtainMessage(10052);
            message.obj = bitmap;
            FileLogger.debug(LOG_TAG, "updatePreviewImage() ZebraHndlMsgs.MSG_UPDATE_PREVIEW_IMAGE sent");
            message.sendToTarget();
        }
    }
    public boolean isWmVersionCanUsed(WatermarkItem wm){
    	boolean flag = false;
    	if(wm == null){
    		FileLogger.error(LOG_TAG, "[isWmVersionCanUsed] item is null, return false");
    		return flag;
    	}
    	
    	int appVersion = wm.getAppv();
    	int latestVersion = VersionManager.getInstance().getLatestVersion();
    	// Usable when the item's appv is at most the latest known version.
    	flag = appVersion > latestVersion ? false : true;
    	FileLogger.debug(LOG_TAG, "[isWmVersionCanUsed] can be used = " + flag);
    	return flag;
    }
    public boolean isWmEnableShow(WatermarkItem wm){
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
        	// Local data stored outside STORY_CAM_DIR2 is assumed present without a disk check.
        	// All other items need resPath/mainFile to exist.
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
    	int successCount = 0;
    	int failedCount = 0;
    	int notDownloadCount = 0;
    	if(wmStatusMap != null){
    		Set<String> keys = wmStatusMap.keySet();
    		for(String key : keys){
    			if(!TextUtils.isEmpty(key)){
        			// The switch counts -4 as success, -3 as failed, and -5 or -1 as not
        			// downloaded. Other statuses are ignored.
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
    	// The map is cleared before the counts are posted. The array order is success, failed, not
    	// downloaded.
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
        return onlineResMap.get(tid + "_" + keyname);
    }
    private Map<String, OnlineRes> onlineResMap = new HashMap<String, OnlineRes>();
    protected void addOnlineRes(String tid, String keyname,
            OnlineRes onlineRes) {
        synchronized (onlineResMap) {
            FileLogger.debug(LOG_TAG, "addOnlineRes, sid = " + tid
                    + ", keyname = " + keyname + ", res = " + onlineRes);
            // Key is tid + "_" + keyname, matching getOnlineRes. Each add clears the online_res
            // table and rewrites every entry in the map, so the table always mirrors the whole
            // map.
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
        keyPrefix = prefix;
        char keyChar = "A".charAt(0);
        // Example: prefix "wm", keyIndex 2 gives 'A' + 2 = 'C', so "wmC". The prefix is remembered
        // for getKeyIndex.
        char cc = (char) (keyChar + keyIndex);
        return keyPrefix + cc;
    }
    
    public int getKeyIndex(String keyname) {
        // Needs buildKeyPrefix to have run first, since keyPrefix starts null. Example: prefix
        // "wm", keyname "wmC" reads index 2, giving 'C' - 'A' = 2. A keyname no longer than the
        // prefix gives 0.
        int index = keyPrefix.length();
        char keyChar = 'A';
        return index < keyname.length() ? keyname.charAt(index) - keyChar : 0;
    }

    public QQFaceNode[] getFaceNodes() {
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
    	// Only the first backup is kept until clearFaceNodes. Each node is copied through the
    	// QQFaceNode copy constructor.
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
    	if(faceNodesBackup != null){
    		// After this, faceNodes and the backup are the same array, so later node edits also
    		// change the backup.
    		faceNodes = faceNodesBackup;
    	}
    }
    public void clearFaceNodes() {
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
    	// picPath must be set before calling. Otherwise nothing is updated.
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
        		String flashMode = exifInterface.getAttribute("FNumber");
        		String speed = exifInterface.getAttribute("ExposureTime");
        		String model = exifInterface.getAttribute("Model");
        		if(!TextUtils.isEmpty(iso)){
        			WaterMarkDictionary.getInstance().updateLogicData("ISOSpeedRatings", iso);
        		}
        		if(!TextUtils.isEmpty(flashMode)){
        			WaterMarkDictionary.getInstance().updateLogicData("FNumber", flashMode);
        		}
        		if(!TextUtils.isEmpty(model)){
        			// Models starting with this prefix are shown under a fixed display name
        			// instead.
        			if(model.startsWith("2013022")){
        				model = "红米";
        			}
        			WaterMarkDictionary.getInstance().updateLogicData("phone", model);
        		}else{
        			WaterMarkDictionary.getInstance().updateLogicData("phone",
        					context.getResources().getString(R.string.app_name));
        		}
        		if (!TextUtils.isEmpty(speed)) {
        			String wmSpeed = speed + "\"";
        			try {
        				float fSpeed = Float.valueOf(speed);
        				if(fSpeed < 1){
        					// Example: ExposureTime "0.008" gives 1000 / 8 + 0.5 = 125.5,
        					// truncated to 125, shown as 1/125". A value of 1 or more, or one that
        					// fails to parse, is kept as the raw text plus a quote mark.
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

    class DownloadIconTask extends AsyncTask<WatermarkTypeItem, Void, Void> {

        @Override
        protected Void doInBackground(WatermarkTypeItem... wmTypeItems) {
            // Only the first item is used. Both URLs must start with "http", or nothing is
            // downloaded.
            String tid = wmTypeItems[0].getTid();
            String iconUrl = wmTypeItems[0].getIconUrl();
            if (!TextUtils.isEmpty(iconUrl) && iconUrl.startsWith("http")) {
                String iconSelectedUrl = wmTypeItems[0].getIconSelectedUrl();
                if (!TextUtils.isEmpty(iconSelectedUrl)
                        && iconSelectedUrl.startsWith("http")) {
                    try {
                        // Icons are saved as tid_normal and tid_pressed. If the first download
                        // throws, the second is skipped.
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
