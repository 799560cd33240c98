/*
 * Stands between an outside app and WatermarkCameraActivity. It records the caller's extras in the
 * shared ProxyData and starts the camera with the caller's action. It answers the caller once
 * ProxyData reports legal data on resume, or on destroy if no answer was sent yet. Legacy requests
 * get RESULT_OK with the output path and IDs; all others get RESULT_CANCELED.
 */
package com.tencent.zebra.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.activity.WatermarkCameraActivity;
import com.tencent.zebra.logic.data.ProxyData;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;

public class ProxyActivity extends Activity {
	private static final String TAG = "ProxyActivity";
	private static final int REQUEST_CODE = 1;
	/**
	 * Set by onResume before it answers, so onDestroy does not answer a second time.
	 */
	private volatile boolean resultSent = false;
    public Context activity;
    GalleryAppImpl app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	FileLogger.debug(TAG, "onCreate");
    	activity = this;
    	// The cast requires the application object to be a GalleryAppImpl.
    	app = (GalleryAppImpl) activity.getApplicationContext();
    	Intent intent = getIntent();
    	String action = intent.getAction();
    	if(app != null)
    	    app.setLoadFromThirdApp(true);
    	if(GlobalConfig.getContext() == null){
    	    GlobalConfig.setContext(this);
        }
        DataReport.getInstance().setLaunchMode("3");
    	if(intent != null) {
    		Bundle data = intent.getExtras();
    		// The extras fill the shared ProxyData that finishWithResult later reads; each request
    		// starts from a clean one, so nothing of an earlier request answers it.
    		ProxyData.reset();
    		ProxyData.getInstance().loadFromBundle(data);
    	}
		Intent intent2 = new Intent();
		if(!TextUtils.isEmpty(action)){
			intent2.setAction(action);
		}
		intent2.setClass(activity, WatermarkCameraActivity.class);
		// The camera's outcome comes back through ProxyData, which onResume checks once this
		// activity is in front again.
		startActivityForResult(intent2, REQUEST_CODE);
    }

    @Override
	protected void onResume() {
		super.onResume();
		FileLogger.debug(TAG, "onResume");
		if(ProxyData.getInstance().isDataLegalSet()) {
			FileLogger.debug(TAG, "onResume DataSetted need finish");
			resultSent = true;
			finishWithResult();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FileLogger.debug(TAG, "onStop");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		FileLogger.debug(TAG, "onRestart");
		// Only enabled, non-legacy requests reopen the camera here; this repeats onCreate's launch
		// steps without reloading ProxyData.
		if (ProxyData.getInstance().enabled && !ProxyData.getInstance().isLegacy()) {
			FileLogger.debug(TAG, "onRestart relaunch");

	    	Intent intent = getIntent();
	    	String action = intent.getAction();
	    	if(app != null)
	    	    app.setLoadFromThirdApp(true);
	    	if(GlobalConfig.getContext() == null){
	    	    GlobalConfig.setContext(this);
	        }
			Intent intent2 = new Intent();
			if(!TextUtils.isEmpty(action)){
				intent2.setAction(action);
			}
			intent2.setClass(activity, WatermarkCameraActivity.class);
			startActivityForResult(intent2, REQUEST_CODE);		
		}
	}

    @Override
	protected void onPause() {
		super.onPause();
		FileLogger.debug(TAG, "onPause");
	}
    
    /**
     * For a legacy request it returns RESULT_OK with uid, sid, version, topic, a one-element
     * output array holding the output URI's path (null if there is no URI) and the URI as data.
     * Any other request finishes with RESULT_CANCELED.
     */
    private void finishWithResult() {
		if(ProxyData.getInstance().isLegacy()) {
			FileLogger.debug(TAG, "finishThis 1");
			Intent i = new Intent();
			String[] output = { (ProxyData.getInstance().outputUri == null ? null
			: ProxyData.getInstance().outputUri.getPath()) };
			Bundle b = new Bundle();
			b.putString("uid", ProxyData.getInstance().uid);
			b.putString("sid", ProxyData.getInstance().sid);
			b.putString("version", ProxyData.getInstance().version);
			b.putString("topic", ProxyData.getInstance().topic);
			b.putStringArray("output", output);
			i.putExtras(b);
			i.setData(ProxyData.getInstance().outputUri);
			setResult(RESULT_OK, i);
			finish();
		}
		else {
			FileLogger.debug(TAG, "finishThis 2");
			setResult(RESULT_CANCELED);
			finish();
		}
    }

    @Override
	protected void onDestroy() {
    	FileLogger.debug(TAG, "onActivityResult block current thread");
    		FileLogger.debug(TAG, "onActivityResult got thread unlock");
    		// Answers here only when onResume has not, so the caller still gets a result when the
    		// activity ends without legal data.
    		if(!resultSent) {
    			finishWithResult();
    		}
		super.onDestroy();
		FileLogger.debug(TAG, "onDestroy");
	}
}
