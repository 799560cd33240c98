/*
 * Switches the watermark's GPS fields between a warning state and a default state, depending on
 * whether the GPS provider is enabled, and starts or stops a shared LocationTracker. start runs
 * detect, which creates the tracker on first use, picks restoreWarningView or restoreDefaultView,
 * and starts tracking if it is not already running. stop marks the default view and stops
 * tracking. The tracker, the direction detector and both view flags are static, so all instances
 * share them.
 */
package com.tencent.zebra.util.detector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.log.FileLogger;

public class DetectorManager {
	private Handler handler = null;
	Context context = null;
	private static DirectionDetector directionDetector;			// 方向检测器
	private static LocationTracker gpsDetector;					// GPS检测器
	private Boolean dialogShowing = false;
	/**
	 * defaultView and warningShown gate the two restore methods, so each writes the dictionary and
	 * requests a refresh only on a state change, not on every start.
	 */
	private static boolean defaultView = true;					// 默认界面
	private static boolean warningShown = false;					// gps开关界面
	private static final String speedLabel = "< 5km/h";
	public DetectorManager(Handler h, Context c) throws Exception {
		handler = h;
		context = c;
	}
	public void start() {
		detect();
	}
	public void stop() {
		// Resetting defaultView lets the next start with GPS off write the warning values again,
		// whatever warningShown holds.
		defaultView = true;
		pauseGpsDetector();
	}
	private void detect() {
		if (gpsDetector == null) {
			try {
				gpsDetector = new LocationTracker(handler, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 检测GPS开关
		if (!isGpsEnabled()) {
			restoreWarningView();
		} else {
			restoreDefaultView();
		}
		// Tracking is started or stopped here only when the tracker is not already tracking; if
		// construction failed above, gpsDetector stays null and this step is skipped.
		if (gpsDetector != null && !gpsDetector.isTracking()) { //没开启定位
			if (gpsDetector.isGpsEnabled()) {
				gpsDetector.startTracking();
			} else {
				gpsDetector.stopTracking();
			}
		}
	}
	private void restoreWarningView() {
		// Runs once per switch: afterwards defaultView is false, so repeated detect calls with GPS
		// still off do nothing until restoreDefaultView or stop resets it.
		if (defaultView) {
			WaterMarkDictionary.getInstance().updateLogicData(
					"eight_square", String.valueOf(9));
			WaterMarkDictionary.getInstance().updateLogicData("speed_icon",
					String.valueOf(0));
			WaterMarkDictionary.getInstance().updateLogicData("speedString",
					"- KM/h");
			WaterMarkDictionary.getInstance().updateLogicData("speedPlate",
					String.valueOf(0));
			WaterMarkDictionary.getInstance().updateLogicData("gps.status",
					"-");
			FileLogger.debug("DetectorManager",
					"refreshSingleWatermarkData in restoreWarningView");
			DataManager.getInstance().requestRefresh();
			defaultView = false;
			warningShown = true;
		}
	}
	private void restoreDefaultView() {
		if (warningShown) {
			WaterMarkDictionary.getInstance().updateLogicData(
					"eight_square", String.valueOf(8));
			WaterMarkDictionary.getInstance().updateLogicData("speed_icon",
					String.valueOf(0));
			WaterMarkDictionary.getInstance().updateLogicData("speedString",
					"- KM/h");
			WaterMarkDictionary.getInstance().updateLogicData("speedPlate",
					String.valueOf(0));
			WaterMarkDictionary.getInstance().updateLogicData("gps.status",
					"");
			FileLogger.debug("DetectorManager",
					"refreshSingleWatermarkData in resotreDefaultView");
			DataManager.getInstance().requestRefresh();
			defaultView = true;
			warningShown = false;
		}
	}
	private void pauseGpsDetector() {
		if (gpsDetector != null) {
			gpsDetector.stopTracking();
		}
	}
	private void showGpsRequiredDialog() {
		// The flag keeps a second dialog from opening while one is shown; both buttons clear it,
		// and the positive one also opens the system location settings.
		if (dialogShowing == false) {
			dialogShowing = true;
			new AlertDialog.Builder(context)
					.setTitle("信息")
					.setMessage("GPS必须开启才能定位")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									dialogShowing = false;
									// 调出定位设置界面
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									context.startActivity(intent);

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									dialogShowing = false;
								}
							}).show();
		}
	}
	/**
	 * Checks only the GPS provider, so network-based location being on still counts as disabled.
	 */
	public boolean isGpsEnabled() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	/**
	 * Both static helpers delegate to LocationTracker and keep no state here.
	 */
	public static int speedToInt(double speed) {
		return LocationTracker.speedToGrade(speed);
	}
	public static int speedToIntValue(double speed) {
		return LocationTracker.speedStepToAngle(speed);
	}
	private void startDirectionDetector() {
		if (directionDetector == null) {
			try {
				directionDetector = new DirectionDetector(handler, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		directionDetector.startListening();
	}
	private void stopDirectionDetector() {
		if (directionDetector != null) {
			directionDetector.stopListening();
		}
	}
}
