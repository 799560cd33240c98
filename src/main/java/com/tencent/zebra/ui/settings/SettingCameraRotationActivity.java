/*
 * Settings screen for front and back camera rotation and captured-photo rotation. ToggleButtons
 * inside RadioGroups are wired so that they act as exclusive choices. On leaving, through the
 * action bar back item or the back key, the four rotations in GlobalConfig are turned into
 * quarter-turn steps, compared with the four fields, and any difference is logged.
 */
package com.tencent.zebra.ui.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.mojime.R;
import com.tencent.zebra.util.GlobalConfig;

public class SettingCameraRotationActivity extends Activity {
	private static final String TAG = "SettingCameraRotationActivity";
	
	/**
	 * These hold quarter-turn indexes on the same scale that isRotationChanged computes, and all
	 * of them start at 0.
	 */
	int frontCameraRotate = 0;
	int captureFrontPhotoRotate = 0;
	int backCameraRotate = 0;
	int captureBackPhotoRotate = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_camera_rotation);
		setupViews();
	}
	
	private void setupViews(){
		AppLog.debug(TAG, "Camera Rotation");
		((ActionBar) findViewById(R.id.id_action_bar)).setActionListener(new ActionBar.ActionListener() {

			@Override
			public void onActionItemClick(int position, int what, View v) {
				switch(what){
				case -1:
					if(isRotationChanged()) {
						AppLog.log("photo rotation changed");
					}
					finish();
					if(Build.VERSION.SDK_INT >= 5){
					     overridePendingTransition(R.anim.fade_in, R.anim.right_out_without_alpha);
					}
					break;
				}
			}			
		});
		
		RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// Sets each child's checked state by hand, so that only the ToggleButton whose id
				// equals checkedId stays checked.
				for(int i=0; i<arg0.getChildCount(); ++i) {
					ToggleButton view = (ToggleButton) arg0.getChildAt(i);
					view.setChecked(view.getId() == checkedId);
				}
			}
		};
		
		View.OnClickListener listener = new View.OnClickListener() {	
			@Override
			public void onClick(View n) {
				RadioGroup rg = (RadioGroup) n.getParent();
				// Checking an id that is already checked does nothing. The group is moved to 0
				// first, so that checking n's id counts as a change and groupListener runs again.
				rg.check(0);
				rg.check(n.getId());
				
				ToggleButton tb = (ToggleButton) n;
				AppLog.debug(TAG, "Camera Rotation: " + tb.getTextOn());
				// The rotation comes from the child's position: the third child, at index 2, gives
				// 180 degrees.
				int rotation = rg.indexOfChild(n) * 90;
				switch(rg.getId()) {
				default:
					AppLog.error(TAG, "Should not come here!");
				}
			}			
		};
		
		int[] groups = {};
		
		// Each listed group gets the exclusive-check listener, and each of its children gets the
		// click listener.
		for(int i: groups) {
			RadioGroup rg = (RadioGroup) findViewById(i);
			rg.setOnCheckedChangeListener(groupListener);
			for(int n = 0; n < rg.getChildCount(); ++n) {
				((ToggleButton) rg.getChildAt(n)).setOnClickListener(listener);
			}
		}

	}
	
	private boolean isRotationChanged() {
		int frontCamera, frontPhoto, backCamera, backPhoto;
		// Degrees become steps 0 to 3: 450 % 360 = 90, and 90 / 90 = 1. Java's % keeps the sign,
		// so -90 gives -1.
		frontCamera = (GlobalConfig.getFrontCameraRotate() % 360 ) / 90;
		frontPhoto = (GlobalConfig.getCaptureFrontPhotoRotate() % 360 ) / 90;
		backCamera = (GlobalConfig.getBackCameraRotate() % 360 ) / 90;
		backPhoto = (GlobalConfig.getCaptureBackPhotoRotate() % 360 ) / 90;
		return frontCamera != frontCameraRotate
				|| frontPhoto != captureFrontPhotoRotate
				|| backCamera != backCameraRotate
				|| backPhoto != captureBackPhotoRotate;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Runs the same check as the action bar back item, then passes the key on to default
        // handling, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isRotationChanged()) {
				AppLog.log("photo rotation changed");
			}
        }
        return super.onKeyDown(keyCode, msg);
    }
}
