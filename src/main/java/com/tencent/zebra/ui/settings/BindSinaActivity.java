/*
 * Lets the user sign out of Sina Weibo through a single logout button. A tap reports an event,
 * removes all WebView cookies, clears the stored weibo_authorized flag in the default shared
 * preferences, and closes the screen. initPreferences opens prefs and prefsEditor, which
 * clearWeiboAuthorized later needs.
 */
package com.tencent.zebra.ui.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.mojime.R;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

public class BindSinaActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "BindSinaActivity";
	
	private ActionBar titleBar;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private TextView boundScreenName;
	private Button logoutButton;

	private static final String WEIBO_AUTHORIZED_KEY = "weibo_authorized"; 
	private static final String SCREEN_NAME_KEY = "screen_name"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When DataManager's database is not ready, the caller gets RESULT_CANCELED and the
		// activity is finished.
		if (!DataManager.getInstance().isDbReady()) {
			FileLogger.debug(TAG, "singleton is illegal, finish this activity:"
					+ this.getClass().getName());
			this.setResult(RESULT_CANCELED);
			finish();
		}
		
		setContentView(R.layout.bind_sina_layout);
		
		initViews();
		setupListeners();
		initPreferences();
	}
	
	private void initViews() {
		titleBar = (ActionBar) this.findViewById(R.id.title_bar);
		boundScreenName = (TextView) this.findViewById(R.id.bound_screenname);
		logoutButton = (Button) this.findViewById(R.id.logout_btn);
	}
	
	private void setupListeners() {
		logoutButton.setOnClickListener(this);
	}
	
	private void initPreferences() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		
		String screenName = prefs.getString(SCREEN_NAME_KEY, null);
		if (screenName != null) {
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.logout_btn:
			// The unbind is reported before any cookie or preference state is cleared.
			ReportInfo reportInfo = ReportInfo.create(5, 12);
    		DataReport.getInstance().report(reportInfo);
    		
			Log.d(TAG,"unbind sina, clearing cookies");
			FileLogger.debug(TAG,"unbind sina, clearing cookies");
    		// CookieSyncManager.createInstance must come before getInstance, which otherwise
    		// throws IllegalStateException. sync then flushes the cookie removal to storage.
    		CookieSyncManager.createInstance(getApplicationContext());
        	CookieManager cookieManager = CookieManager.getInstance();
        	// This removes every WebView cookie in the app, not only those of Weibo.
        	cookieManager.removeAllCookie();
	        CookieSyncManager.getInstance().sync();
	        
	        clearWeiboAuthorized();	        
	        this.finish();
		}
	}
	
	private void clearWeiboAuthorized() {
		// Writes only when the flag is true, so no commit happens when it is already false or
		// absent.
		if(true == prefs.getBoolean(WEIBO_AUTHORIZED_KEY, false)) {
			prefsEditor.putBoolean(WEIBO_AUTHORIZED_KEY, false);
			prefsEditor.commit();
		}
	}
}
