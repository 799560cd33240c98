/*
 * Sets up process-wide state at application start: registers the application with holders,
 * initializes SDKs, sets URL test mode from a flag file and logging from preferences, reuses saved
 * camera device config only when it matches the current app version, and starts data reporting.
 * Push services, crash-report setup and .nomedia creation run on a background thread so onCreate
 * does not wait for them. Each stage logs its elapsed milliseconds. Static fields hold global
 * values and a list of activities that can be finished together.
 */
package com.tencent.gallery.app.imp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.android.camera.Util;
import com.appsflyer.AppsFlyerLib;
import com.tencent.bitmaputil.Logger;
import com.tencent.camera2.CameraDeviceConfig;
import com.tencent.gallery.util.AppContextHolder;
import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.push.MyPushService;
import com.tencent.zebra.logic.servermanager.PushService;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.RqdUtils;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class GalleryAppImpl extends Application {
	/**
	 * Computed once when the class loads; only the existence of this file matters, see
	 * setUrlTestMode.
	 */
	public static final String URL_TAG = Environment.getExternalStorageDirectory() + "/WeChatCam/wechatcam_url_tag";
	public static final String APP_SOURCE_ID = "1";
	/**
	 * Filled by addActivity and walked by finishAllActivities.
	 */
	public static List<Activity> activities = new LinkedList<Activity>();
	private Context appContext;
	private static final String logTag = GalleryAppImpl.class.getSimpleName();
	public static String country;
	public static int supportLanguage = 3;
	public static int lastestVersion = -1;
	public static int notifyNewVer = -1;
	public static com.tencent.zebra.logic.filter.SelectionState newDemotionData = null;
	private boolean loadFromThirdApp; 
	
    public void onCreate() {
    	super.onCreate();
		ApplicationHolder.setApplication(this);
		AppsFlyerLib.c("YOUR_APPSFLYER_DEV_KEY");
        com.tencent.ibg.sdk.IbgSdk.getInstance().init(this);
        FileLogger.debug(logTag, "[onCreate] + Begin");
        long beginTime = System.currentTimeMillis();
        
        appContext = this;
        country = getResources().getConfiguration().locale.getCountry();
        setUrlTestMode();
        setupLogMode();
        FileLogger.debug(logTag, "[onCreate] + 0, setURLMode and setLogMode, time cost = " + (System.currentTimeMillis() - beginTime));
        
        long time = System.currentTimeMillis();
        SharedPreferences devicePref = getSharedPreferences("deviceConfig_Preference", 0);
        // Saved config is reused only if the saved flag is true and the stored app_version
        // (default "1.0") equals the current version; otherwise nothing is loaded here and only a
        // log line is written.
        if (!devicePref.getBoolean("deviceconfig_saved", false)
        		|| !devicePref.getString("app_version", "1.0").equals(CameraDeviceConfig.getAppVersion(appContext))) {
            Logger.info(logTag, "DeviceMatchParse************first");
        }else{
     	   CameraDeviceConfig.loadConfigFromPrefs(getApplicationContext());
     	   Logger.info(logTag, "DeviceMatchParse*************second");
        }
        // Runs in both branches, after any saved config has been loaded.
        CameraDeviceConfig.updateLowMemoryFlag();
        
        
        // Context holders are filled before reporting is initialized below.
        com.tencent.camera.CameraAppHolder.context = appContext;
        Util.initialize(appContext);
        AppContextHolder.init(appContext);
        FileLogger.debug(logTag, "[onCreate] + 1, init GalleryApp, time cost:" + (System.currentTimeMillis() - time));
        
        time = System.currentTimeMillis();
        DataReport.getInstance().init(appContext);
        com.tencent.beacon.event.a_2.a(appContext);
        FileLogger.debug(logTag, "[onCreate] + 2, init data report , time cost:" + (System.currentTimeMillis() - time));
        
        time = System.currentTimeMillis();
        
        // The thread runs detached, so the "+ 3" time logged after start covers only creating it,
        // not the push and file work.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					// The context is set only if none is set yet; an exception is printed and push
					// startup still goes ahead.
					if (GlobalConfig.getContext() == null) {
						GlobalConfig.setContext(appContext);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				//start push service
                MyPushService.actionStart(appContext);
                PushService.actionStart(appContext);
                MyPushService.clearNotification(appContext); 
                RqdUtils.getInstance().init(appContext);
				
                //创建 .nomedia 隐藏文件
                checkNoMediaFile();
			}
		}).start();
        FileLogger.debug(logTag, "[onCreate] + 3, start service and check no media file, time cost:" + (System.currentTimeMillis() - time));
        FileLogger.debug(logTag, "[onCreate] + End"  + " , time cost = " + (System.currentTimeMillis() - beginTime));
    }

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * The loop runs on a new thread, so the caller returns at once; the list keeps its entries
	 * afterwards.
	 */
	public static void finishAllActivities() {
		new Thread() {
			
			@Override
			public void run() {
				for (Activity activity : activities) {
					activity.finish();
				}
			}
		}.start();

	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		// Only below API level 14 does a low-memory call reach the cache manager; on newer levels
		// only the superclass handles it.
		if(Build.VERSION.SDK_INT<14){
			MemoryCacheManager.getInstance().onLowMemory2();
		}
	}

	public boolean isLoadFromThirdApp() {
		return loadFromThirdApp;
	}

	public void setLoadFromThirdApp(boolean loadFromThirdApp) {
		this.loadFromThirdApp = loadFromThirdApp;
	}
	
	/**
	 * Checked once per process start; creating or deleting the flag file takes effect on the next
	 * launch.
	 */
	private void setUrlTestMode() {
		File file = new File(URL_TAG);
		if (file.exists())
			com.tencent.zebra.util.Util.URL_TEST_MODE = true;
		else
			com.tencent.zebra.util.Util.URL_TEST_MODE = false;
	}
	
	private void loadAsyncTaskClass() {
		// Loads the AsyncTask class ahead of use
		try {
			// Class.forName loads and statically initializes AsyncTask on the calling thread; a
			// missing class is ignored.
			Class.forName(AsyncTask.class.getName());
		} catch (ClassNotFoundException ignored) {
		}
	}
	
	private void checkNoMediaFile() {
		FileLogger.debug(logTag, "[checkNoMediaFile] + Begin");
		// Nothing is done when the directory does not exist; it is not created here.
		File file = new File(DataManager.STORY_CAM_DIR2);  
		if (file.exists() && file.isDirectory()) {
			// .nomedia文件未创建
			File tmp =  new File(file.getAbsolutePath() + "/.nomedia");
			if (!tmp.exists()) {
				try {
					tmp.createNewFile();				
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		} 		
		FileLogger.debug(logTag, "[checkNoMediaFile] + End");		
	}
	
	private void setupLogMode() {
		SharedPreferences preference = getSharedPreferences("setting_infos", 0);
		// When the preference has never been set, LOG_DEBUG_MODE decides whether file logging is
		// on.
		boolean logMode = preference.getBoolean("debug_mod", com.tencent.zebra.util.Util.LOG_DEBUG_MODE);
		try {
			if (logMode) {
				FileLogger.enableAll();
			} else {
				FileLogger.disableAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
