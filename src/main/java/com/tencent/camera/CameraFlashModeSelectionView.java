package com.tencent.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.camera.CameraPreference;
import com.android.camera.ComboPreferences;
import com.tencent.mojime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The flash button: each tap moves to the next flash mode the camera supports, saves it and
 * tells the module.
 */
public class CameraFlashModeSelectionView extends LinearLayout implements View.OnClickListener {
	/**
	 * Whether the screen shows a camera switch button beside the flash button.
	 */
	public static boolean mHasSwitchBtn = true;

	private final ImageView icon;

	private final List<String> modes = new ArrayList<String>();

	private String key;

	private String current;

	private ComboPreferences preferences;

	private CameraPreference.OnPreferenceChangedListener listener;

	public CameraFlashModeSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout frame = new RelativeLayout(context);
		icon = new ImageView(context);
		frame.addView(icon, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(frame);
		setOnClickListener(this);
	}

	/**
	 * Offers the modes in the given order that the camera also supports. A camera without flash,
	 * as most front cameras, hides the button.
	 */
	public void intial(String key, String[] supported, Camera.Parameters parameters,
			CameraPreference.OnPreferenceChangedListener listener, ComboPreferences preferences) {
		this.key = key;
		this.listener = listener;
		this.preferences = preferences;
		modes.clear();
		List<String> cameraModes = parameters != null ? parameters.getSupportedFlashModes() : null;
		if (cameraModes != null) {
			for (String mode : supported) {
				if (cameraModes.contains(mode)) {
					modes.add(mode);
				}
			}
		}
		if (modes.isEmpty()) {
			setVisibility(View.GONE);
			return;
		}
		current = preferences.getString(key, modes.get(0));
		if (!modes.contains(current)) {
			current = modes.get(0);
		}
		setVisibility(View.VISIBLE);
		updateCameraFlashIcon();
	}

	@Override
	public void onClick(View v) {
		if (modes.isEmpty()) {
			return;
		}
		current = modes.get((modes.indexOf(current) + 1) % modes.size());
		preferences.edit().putString(key, current).apply();
		updateCameraFlashIcon();
		if (listener != null) {
			listener.onPreferenceChanged();
		}
	}

	/**
	 * The icon of the current flash mode, inside its own frame.
	 */
	public View getCurrentFlash() {
		return icon;
	}

	/**
	 * The button's background for the screen turned by 0 or 90 degrees.
	 */
	public void updateFlashBg(int degrees) {
		setBackgroundResource(degrees == 90 ? R.drawable.flash_bg_vertical : R.drawable.flash_bg);
	}

	public void updateCameraFlashIcon() {
		if (Camera.Parameters.FLASH_MODE_ON.equals(current)) {
			icon.setImageResource(R.drawable.flash_on);
		} else if (Camera.Parameters.FLASH_MODE_OFF.equals(current)) {
			icon.setImageResource(R.drawable.flash_off);
		} else {
			icon.setImageResource(R.drawable.flash_auto);
		}
	}
}
