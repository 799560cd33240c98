/*
 * Keeps one shared, process-wide record of the watermarks loaded for a template, together with the
 * current and selected index, the current sid, the captured image and three key-value parameter
 * maps. initWatermarkData drives a load: it fetches the template's items from DataManager,
 * replaces the list through resetData2 and records the template id. It then picks the current sid
 * (the one given, or the first item's) and asks WatermarkShow to refresh. Each template change is
 * reported to the status listener as onStart(old, new), each sid selection as onFinish(oldSid,
 * newSid), and each clear as onError(oldSid, null). The list must be loaded before selecting,
 * since indices and sid lookups refer to it.
 */
package com.tencent.watermark;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.listener.StatusListener;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.log.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WatermarkDataManager {

	private static final String TAG = "WatermarkDataManager";

	/**
	 * Created lazily by getInstance; release sets it back to null, so the next getInstance builds
	 * a fresh manager with empty lists and maps.
	 */
	private static WatermarkDataManager instance = null;
	private String sceneId;
	private String resourceDir;

	public byte[] imageData = null;

	public Uri imageUri = null;

	private String templateId = null; // currentTemplateId
	private String previousTemplateId = null;
	private String currentSid = null; // current displaying watermark
	private int currentIndex = 0;
	/**
	 * -1 means no selection; it is changed only through setSelectedIndex and is independent of
	 * currentIndex.
	 */
	private int selectedIndex = -1;
	private HashMap<String ,String> stringParams;
	private HashMap<String ,Integer> intParams;
	private HashMap<String ,Boolean> boolParams;

	public ArrayList<WatermarkItem> watermarks = null;
	/**
	 * The observer is taken once, when the manager is constructed, and receives every template and
	 * sid change made below.
	 */
	private StatusListener dataListener = WatermarkDataObserver.getInstance(); // observers

	private WatermarkDataManager(){
		watermarks = new ArrayList<WatermarkItem>() ;
		stringParams = new HashMap<String ,String>();
		intParams = new HashMap<String ,Integer>();
		boolParams = new HashMap<String ,Boolean>();
	}

	public Set<String> getParamKeys(){
		return stringParams.keySet();
	}

	/**
	 * Only the first call, or the first call after release, constructs the manager, and it does so
	 * while holding the class lock.
	 */
	public static WatermarkDataManager getInstance() {
		if (instance == null) {
			synchronized (WatermarkDataManager.class) {
				if (instance == null) {
					synchronized (WatermarkDataManager.class) {
						instance = new WatermarkDataManager();						
					}
				}
			}

		}

		return instance;

	}

	/**
	 * clearWatermarks runs first, so the listener still gets onError for the last sid; afterwards
	 * a reference kept from before has null watermarks and stringParams.
	 */
	public void release(){
		clearWatermarks();
		watermarks = null;
		stringParams=null;
		instance = null;
	}

	/**
	 * Resets currentIndex to 0 and the sid to null through resetCurrentSid, which also stores the
	 * old sid as resource dir and fires onError(oldSid, null).
	 */
	public void clearWatermarks(){
		watermarks.clear();
		currentIndex=0;
		resetCurrentSid(null);
	}

	public void clearImage(){
		imageData=null;
		imageUri=null;
	}

	/**
	 * Replaces the list with result in the same order; a null result leaves the list empty, and
	 * the clear callback has already fired in either case.
	 */
	public void resetData2(List<WatermarkItem> result) {
		clearWatermarks();
		if (result!=null){
			for(int i=0; i<result.size(); i++) {
				WatermarkItem wii = result.get(i);
				FileLogger.debug(TAG, "resetData() tid = " + wii.getTid() + ", sid = " + wii.getSid() + ", resPath ="
						+ wii.getResPath() + ", wmcFile = " + wii.getMainFile());
				watermarks.add(i,wii);
			}
			
			FileLogger.debug(TAG, "resetData() mWatermarksOfSingleType, watermark count = " + watermarks.size());
		}
	}


	public synchronized String getSceneId(){
		return sceneId;
	}
	public synchronized void setSceneId(String scnId){
		sceneId = scnId;
	}

	public synchronized String getResourceDir(){
		return resourceDir;
	}
	public synchronized void setResourceDir(String dir){
		resourceDir = dir;
	}

	public synchronized int getSelectedIndex(){
		return selectedIndex;
	}

	public synchronized void setSelectedIndex( int index ){
		selectedIndex=index;
	}

	public synchronized int getCurrentIndex(){
		return currentIndex;
	}


	/**
	 * currentIndex is stored even when out of range; e.g. with 3 items, index 5 leaves
	 * currentIndex at 5, returns -1 and does not change the sid.
	 */
	public synchronized int selectWatermark( int index ){
		currentIndex = index;
		if (currentIndex<0 || currentIndex>=watermarks.size()){
			return -1;
		}
		changeCurrentSid(watermarks.get(currentIndex).getSid());
		return currentIndex;
	}

	/**
	 * The sid being replaced becomes the resource dir before the listener is told of the switch
	 * through onFinish.
	 */
	private synchronized void changeCurrentSid(String newSid) {
		String oldSid = currentSid;
		setResourceDir(oldSid); //将上一张水印设置为资源源 
		currentSid = newSid;
		if (dataListener != null) {
			dataListener.onFinish(oldSid, currentSid);
		}
	}

	private synchronized void resetCurrentSid(String newSid) {
		String oldSid = currentSid;
		setResourceDir(oldSid); //将上一张水印设置为资源源
		currentSid = newSid;
		if (dataListener != null) {
			dataListener.onError(oldSid, currentSid);
		}
	}


	/**
	 * The old id is kept in previousTemplateId, and onStart is fired even when the new id equals
	 * the old one.
	 */
	public synchronized void setTemplateId(String id) {
		String old = templateId;
		previousTemplateId = old;
		templateId = id;
		if (dataListener != null) {
			dataListener.onStart(old, templateId);
		}
	}

	public String getTemplateId(){
		return templateId;
	}

	/** The template that was current before the last setTemplateId. */
	public String getPreviousFocusTid(){
		return previousTemplateId;
	}

	/** Reloads the current template's watermarks, staying on the current one. */
	public void refreshWatermarks(){
		// Passing currentSid as the sceneId argument makes the reload reselect the same watermark
		// if it is still in the template's list.
		initWatermarkData(templateId, currentSid);
	}

	public boolean isLastWatermark(){
		// With an empty list, size()-1 is -1, so this is false unless currentIndex is -1.
		return currentIndex==watermarks.size()-1;
	}

	public String getCurrentSid(){
		return currentSid;
	}

	public String getSidAt(int index){
        if(watermarks == null || watermarks.size() <=0 || index < 0 || index >= watermarks.size()){
            return null;
        }
		return watermarks.get(index).getSid();
	}

	public void updateCurrentWatermarkSid(String sid){
		FileLogger.debug(TAG, "[updateCurrentWatermarkSid] sid = " + sid);
		
		// Reselecting the sid that is already current returns without touching the index or the
		// listener.
		if (!TextUtils.isEmpty(currentSid) && currentSid.equals(sid)) {
		    FileLogger.verbose(TAG, "[updateCurrentWatermarkSid] The same with previous, do return");
            return;
        }
		
		if(watermarks!=null && watermarks.size()>0){
			if (!TextUtils.isEmpty(sid)) {
				FileLogger.debug(TAG, "[updateCurrentWatermarkSid] mWatermarksOfSingleType.size() ="
						+ watermarks.size());
		        // Linear search for the first item with this sid; if none matches, currentIndex
		        // and currentSid keep their old values.
		        for (int i = 0; i < watermarks.size(); i++) {
		            String tempSid = watermarks.get(i).getSid();
		            FileLogger.debug(TAG, " [updateCurrentWatermarkSid] i = " + i + ", tempSid = " + tempSid);
		            if (!TextUtils.isEmpty(tempSid) && tempSid.equals(sid)) {
		                currentIndex = i;
		                changeCurrentSid(sid);
		                FileLogger.verbose(TAG, " [updateCurrentWatermarkSid] find current i = " + i + ", Sid = " + tempSid);
		                break;
		            }
		        }
			} else if (watermarks.size() > 0) { // no sid given, use the first watermark
			    // An empty or null sid falls back to the first watermark.
			    currentIndex = 0;
			    changeCurrentSid(watermarks.get(currentIndex).getSid());
			}

		}
	}

	public void putIntParam(String key, Integer value){
		// Only positive values are stored; 0 or a negative value leaves any earlier value for the
		// key in place.
		if(value>0){
			intParams.put(key, value);
		}
	}

	public Integer getIntParam(String key){
		return intParams.get(key);
	}

	public void putBoolParam(String key, Boolean value){
		boolParams.put(key, value);
	}

	public Boolean getBoolParam(String key){
		return boolParams.get(key);
	}

	public String putStringParam(String key, String value){
		return stringParams.put(key, value);
	}

	public String getStringParam(String key){
		String param = stringParams.get(key);
		// A missing key, or one mapped to null or empty, yields "" rather than null.
		return TextUtils.isEmpty(param)?"":param;
	}

	public int getWatermarkCount(){
		return watermarks==null?0:watermarks.size();
	}

	public String getPathAt(int index){
		String path = null;
		int size = watermarks.size();
		FileLogger.debug(TAG, "index=" + index + ";mWatermarksOfSingleType.size()="+size);
		// Returns null when the list is empty or the index is past its end.
		if(size!=0 && index<size){
			path = watermarks.get(index).getResPath();
			FileLogger.debug(TAG, "index=" + index + ";path="+path);
		}

		return path;
	}

	public String getFileNameAt(int index) {
		String wmcFile = null;
		FileLogger.debug(TAG, "index=" + index + ";mWatermarksOfSingleType.size()="+ watermarks.size());
		if (watermarks.size() == 0) {
			return wmcFile;
		} else {
			wmcFile = watermarks.get(index).getMainFile();
			FileLogger.debug(TAG, "index=" + index + ";fileName=" + wmcFile);
			return wmcFile;
		}
	}

	/**
	 * The result reports only whether the list had items; e.g. with 3 items, index 7 still returns
	 * true although selectWatermark rejected it.
	 */
	public boolean trySelectWatermark(int index){
		boolean result = true;
		if(watermarks!=null && watermarks.size()!=0){
			selectWatermark(index);
		} else {
			result = false;
		}
		return result;
	}

	public void resetImage(){
		clearImage();
	}

	public void initWatermarkData(String templateId, String sceneId) {
		final long startTime = System.currentTimeMillis();
		FileLogger.debug(TAG, "[initWatermarkData] tid = " + templateId + ", sid = " + sceneId);
        WatermarkItem wii = null;
		if (!TextUtils.isEmpty(templateId)) {
			ArrayList<WatermarkItem> list = DataManager.getInstance().getLocalWmItemsByTid(templateId);
			// If the template id is empty or nothing is found, the previously loaded list stays as
			// it was.
			if (null != list && !list.isEmpty()) {
				wii = list.get(0);
				resetData2(list);
			}
		}

		// The template id is recorded even when no items were loaded for it.
		setTemplateId(templateId);
		if (TextUtils.isEmpty(sceneId)) {
			// Without a sceneId, the display page is reset to 0 and the first loaded item's sid
			// becomes current.
			WatermarkShow.getInstance().setCurrentPage(0);
			if(null != wii){
	            String firstItemSid = wii.getSid();
	            updateCurrentWatermarkSid(firstItemSid);
	            FileLogger.debug(TAG, "[initWatermarkData] update current sid to firstItemSid = " + firstItemSid);

			}
        } else {
        	FileLogger.debug(TAG, "[initWatermarkData] update current sid = " + sceneId);
        	updateCurrentWatermarkSid(sceneId);
        }
		
		WatermarkShow.getInstance().refreshData();
		
		FileLogger.debug(TAG, "[initWatermarkData] time cost = " + (System.currentTimeMillis() - startTime));
	}
}
