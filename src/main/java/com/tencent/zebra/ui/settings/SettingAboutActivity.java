/*
 * Shows the about screen and adds a hidden counter to the action bar title. Like the other
 * settings screens, it finishes with RESULT_CANCELED when DataManager's database is not ready.
 */
package com.tencent.zebra.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.mojime.R;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.log.FileLogger;

public class SettingAboutActivity extends Activity {
	private static final String TAG = "SettingAboutActivity";
	
	/**
	 * Counts title taps for the whole life of the activity. It is reset only when the count
	 * reaches ten.
	 */
	private int clickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!DataManager.getInstance().isDbReady()) {
			FileLogger.debug(TAG, "singleton is illegal, finish this activity:"
					+ this.getClass().getName());
			this.setResult(RESULT_CANCELED);
			finish();
		}
		setContentView(R.layout.setting_about_ver);
		setupVersionView();
	}
	
	private void setupVersionView() {
		Log.d(TAG, "About");
		ActionBar titleBar = ((ActionBar) this.findViewById(R.id.title_bar));
        TextView titleView = titleBar.getTitleView();
        // getTitleView can return null, and then no tap listener is attached.
        if(null != titleView) {
        	titleView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// 连续点击标题10次后弹出提示
					try {
						++clickCount;
						// Taps number 10, 20, 30 and so on each show the toast, because the count
						// restarts from zero after each one.
						if(clickCount >= 10){
							clickCount = 0;
							Toast.makeText(SettingAboutActivity.this, "1", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}});
        }
		TextView aboutVerTitle = (TextView) findViewById(R.id.about_ver_title);
		String versionString = QPUtil.getAppVersionName(this);
	}

}
