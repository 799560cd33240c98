package com.tencent.zebra.logic.observer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.tencent.ibg.camera.ui.activity.BaseCameraActivity;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.watermark.WeatherConstants;
import com.tencent.watermark.DynamicData;
import com.tencent.watermark.WMRelativeLayout;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.DynamicFullScreenView;
import com.tencent.zebra.foundation.widget.DynamicImageView;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.listener.StatusListener;
import com.tencent.zebra.logic.watermark.WatermarkCache;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.LunarCalendar;
import com.tencent.zebra.util.MathUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.SunRiseSet;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.detector.DetectorManager;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that is also the StatusListener for watermark changes: onStart, onError
 * and onFinish receive the old and new watermark ids and adjust face detection, timers and sensors
 * to suit the new one.
 */
public class WatermarkDataObserver implements StatusListener {
	private static final String TAG = "WatermarkDataObserver";
	/**
	 * Set by init and cleared by destroy; the isPhotoMode, isVideoMode and handler lookups on it
	 * decide which sensors and timers may run.
	 */
	private BaseCameraActivity activity;
	/**
	 * Reset to null by destroy, so the next getInstance builds a fresh observer that needs init
	 * again.
	 */
	private static WatermarkDataObserver instance = null;

	/**
	 * Stays null until init; every request method tests it, so calls made before init or after a
	 * failed init are dropped rather than queued.
	 */
	private ObserverThread observerThread;

	/**
	 * Loaded lazily, either by initPreferences during MSG_INIT or by updateTemperature when it is
	 * given a context.
	 */
	private SharedPreferences preferences;
	private IntentFilter intentFilter;
	/**
	 * When non-null, every time field is computed from this fixed moment instead of now; it is
	 * written both by the handler thread and by setCaptureState on the caller's thread, hence
	 * volatile.
	 */
	private volatile Date currentTime;
	/**
	 * Also tells updateTimeData to skip the digit-by-digit clock, because the running tick timer
	 * already rewrites those keys every second.
	 */
	private volatile boolean timerRunning = false;
	private Timer tickTimer;
	private Timer altitudeTimer;
	/**
	 * Created on the first startSpeedMonitor call and reused afterwards; stopSpeedMonitor only
	 * stops it, it never discards it.
	 */
	private DetectorManager speedSensor;
	/**
	 * Type (or, failing that, id) of the watermark current at the last MSG_LOCATION_CHANGED,
	 * cleared by MSG_WATERMARK_SWITCH; while non-empty, collectDecibel2 and detectSpeedFilter
	 * treat the view as showing a saved place or time and adjust their status keys.
	 */
	private String lastWatermarkType = "";
	/**
	 * Read by collectDecibel2 to decide whether a decibel watermark enters special mode; cleared
	 * on MSG_LOCATION_CHANGED.
	 */
	public String lastShotWatermarkType = "";
	private volatile boolean altitudeTimerRunning = false;
	/**
	 * Used as an append-only list: each put uses the current size as its key, so indexes run 0, 1,
	 * 2, ... in insertion order.
	 */
	private SparseArray<String> keyCache;
	/**
	 * Message codes for ObserverThread's handler; most request methods remove any pending message
	 * with the same code before sending, so at most one of each code waits in the queue.
	 */
	private static final int MSG_INIT = 0;
	private static final int MSG_TIME_TICK = 1; // receive ACTION_TIMEZONE_CHANGED, ACTION_TIME_CHANGED and
												// ACTION_TIME_TICK
	private static final int MSG_MEMORIAL = 2;
	private static final int MSG_CAMERA_PREVIEW = 3;
	private static final int MSG_LOCATION_CHANGED = 4;
	private static final int MSG_WATERMARK_SWITCH = 5;
	private static final int MSG_LOCATION_REFRESH = 6;
	private static final int MSG_WEATHER = 7;
	private static final int MSG_LONG_DISTANCE_CITY = 8;
	private static final int MSG_LONG_DISTANCE_LOVE_CITY = 9;
	private static final int MSG_SPEED = 10;
	private static final int MSG_EIGHT_SQUARE = 11;
	private static final int MSG_DECIBEL = 12; //分贝
	private static final int MSG_CLEAR_CACHE = 13; //清空缓存
	private static final int MSG_WATERMARK_CHANGED = 14;
	private static final int MSG_PLACE_TIME = 15;
	private static final int MSG_FACE_SET = 16;
	private static final int MSG_FACE_CLEAR = 17;
	private static final int MSG_FACE_COUNT = 18;
	private static final int MSG_PREVIEW_IMAGE = 19;
	
	/**
	 * Prefixes joined with a watermark id by addTimeEnumpickerKeys, giving each watermark its own
	 * hour, week and month entries.
	 */
	public static final String MUTABLE_HOUR_KEY = "mutableHour";
	public static final String MUTABLE_WEEK_KEY = "mutableWeek";
	public static final String MUTABLE_MONTH_KEY = "mutableMonth";
	
	/**
	 * Runs on the main thread and only forwards work: a matching action posts MSG_TIME_TICK so the
	 * time fields are recomputed on the observer thread. Actions other than the three tested here,
	 * including the date-change action the filter also lists, cause no message.
	 */
	private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FileLogger.debug(TAG, "mTimeChangedReceiver action: " + intent.getAction() + "|date:" + new Date());
			String action = intent.getAction();
			if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				if (observerThread != null) {
					observerThread.handler.sendEmptyMessage(MSG_TIME_TICK);

				}
			}
		}
	};

	/**
	 * Double-checked creation: the lock is taken only while no instance exists, and the second
	 * null test inside it keeps two racing callers from both constructing one.
	 */
	public static WatermarkDataObserver getInstance() {
		if (instance == null) {
			synchronized (WatermarkDataObserver.class) {
				if (instance == null) {
					instance = new WatermarkDataObserver();
				}
			}
		}
		return instance;
	}

	/**
	 * Set by collectDecibel2 when a decibel watermark follows another watermark type; the next
	 * updateDecibel call resets the decibel mode once and clears the flag.
	 */
	private boolean specialMode = false;

	/**
	 * The thread must be started before createHandler, because the handler is built on that
	 * thread's looper; the receiver is registered last so that the first time broadcast already
	 * finds a handler to post to.
	 */
	public void init(Activity activity) {
		FileLogger.debug(TAG, "init with context");
		// The cast means init accepts only a camera screen; any other Activity throws
		// ClassCastException.
		this.activity = (BaseCameraActivity) activity;
		// Time tick, time set, time zone and date changes are all delivered to
		// timeChangedReceiver.
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		keyCache = new SparseArray<String>();
		observerThread = new ObserverThread("observerThread");
		observerThread.start();
		observerThread.createHandler();
		registerReceiver();
	}

	/**
	 * Unlike most request methods, this one does not remove earlier MSG_INIT messages, so each
	 * call triggers a full initialization pass.
	 */
	public void requestInitialize() {
		if (observerThread != null) {
			observerThread.handler.sendEmptyMessage(MSG_INIT);
		}
	}

	/**
	 * Any exception from registration is printed and swallowed, leaving the observer working
	 * without automatic time updates.
	 */
	private void registerReceiver() {
		FileLogger.debug(TAG, "registReceiver");
		try {
			activity.registerReceiver(timeChangedReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions, for example from unregistering a receiver that was never registered, are printed
	 * and swallowed so destroy can continue.
	 */
	private void unregisterReceiver() {
		FileLogger.debug(TAG, "unregistReceiver");
		try {
			if (activity != null) {
				activity.unregisterReceiver(timeChangedReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The receiver goes first so no new tick is posted to a thread that is quitting;
	 * HandlerThread.quit discards messages still waiting. Timers and the speed sensor are then
	 * stopped, and the activity and shared instance are released, so later calls need getInstance
	 * and init again.
	 */
	public void destroy() {
		unregisterReceiver();
		if (observerThread != null) {
			observerThread.quit();
		}
		stopTimer();
		resetDecibelMode();
		stopAltitudeTimer();
		stopSpeedMonitor();
		activity = null;
		instance = null;
		FileLogger.debug(TAG, "destroy data observer");
	}

	/**
	 * Removing before sending collapses repeated requests into a single pending recomputation of
	 * the anniversary fields.
	 */
	public void requestMemorial() {
		if (observerThread != null) {
			observerThread.handler.removeMessages(MSG_MEMORIAL);
			observerThread.handler.sendEmptyMessage(MSG_MEMORIAL);
		}
	}
	
	/**
	 * The decibel state is cleared on the calling thread before MSG_CAMERA_PREVIEW is queued; the
	 * handler then pins the displayed time and stops both timers.
	 */
	public void onCameraChangeToPreview2() {
		onPreviewStart();
		if (observerThread != null) {
			FileLogger.debug(TAG, "onCameraChangeToPreview()");
			observerThread.handler.removeMessages(MSG_CAMERA_PREVIEW);
			observerThread.handler.sendEmptyMessage(MSG_CAMERA_PREVIEW);
		}
	}
	
	public void onPreviewStart() {
		clearDecibelState();
	}
	
	public void requestWatermarkSwitch() {
		if (observerThread != null) {
			observerThread.handler.removeMessages(MSG_WATERMARK_SWITCH);
			observerThread.handler.sendEmptyMessage(MSG_WATERMARK_SWITCH);
		}
	}
	
	/**
	 * The handler pins currentTime to the fixed date from SosoMapLocation and records the current
	 * watermark type in lastWatermarkType.
	 */
	public void requestLocationChange() {
		if (observerThread != null) {
			observerThread.handler.removeMessages(MSG_LOCATION_CHANGED);
			observerThread.handler.sendEmptyMessage(MSG_LOCATION_CHANGED);
		}
	}
	
	/**
	 * Empties the whole watermark DOM cache on the observer thread, in order with any messages
	 * queued before it.
	 */
	public void requestClearCache() {
		if (observerThread != null) {
			observerThread.handler.removeMessages(MSG_CLEAR_CACHE);
			observerThread.handler.sendEmptyMessage(MSG_CLEAR_CACHE);
		}
	}
	
	public void requestLocationRefresh() {
		if (observerThread != null) {
			observerThread.handler.removeMessages(MSG_LOCATION_REFRESH);
			observerThread.handler.sendEmptyMessage(MSG_LOCATION_REFRESH);
		}
	}
	
	public void requestWeather() {
		if (observerThread != null) {
			observerThread.handler.removeMessages(MSG_WEATHER);
			observerThread.handler.sendEmptyMessage(MSG_WEATHER);
		}
	}
	
	public void requestLongDistanceCity() {
		if (observerThread != null) {
			observerThread.handler.removeMessages(MSG_LONG_DISTANCE_CITY);
			observerThread.handler.sendEmptyMessage(MSG_LONG_DISTANCE_CITY);
		}
	}

	public void requestLongDistanceLoveCity() {
		if (observerThread != null) {
			observerThread.handler.removeMessages(MSG_LONG_DISTANCE_LOVE_CITY);
			observerThread.handler.sendEmptyMessage(MSG_LONG_DISTANCE_LOVE_CITY);
		}
	}
	
	/**
	 * Pending speed messages are removed first, so only the newest reading is shown; the value
	 * travels in arg1.
	 */
	public void updateSpeed(final int speed){
		if(observerThread != null){
			observerThread.handler.removeMessages(MSG_SPEED);
			final Message msg = observerThread.handler.obtainMessage(MSG_SPEED);
			msg.arg1 = speed;
			msg.sendToTarget();
		}
		
	}
	
	/**
	 * The value travels in arg1 and is stored unchanged under "eight_square" by showEightSquare.
	 */
	public void requestEightSquare(int value){
		if(observerThread != null){
			observerThread.handler.removeMessages(MSG_EIGHT_SQUARE);
			Message msg = observerThread.handler.obtainMessage(MSG_EIGHT_SQUARE);
			msg.arg1 = value;
			msg.sendToTarget();
		}
	}
	
	/**
	 * The double is boxed into msg.obj and unboxed again by the MSG_DECIBEL handler.
	 */
	public void requestDecibel (final double dbValue) {
		if (observerThread != null) {
			observerThread.handler.removeMessages(MSG_DECIBEL);
			Message msg = observerThread.handler.obtainMessage(MSG_DECIBEL);
			msg.obj = dbValue;
			msg.sendToTarget();
		}
	}
	
	/**
	 * toPreview true queues the detected faces for full analysis; false queues a reset of every
	 * face key. The MSG_FACE_SET handler also drops pending MSG_FACE_COUNT messages, so a later
	 * count cannot overwrite the detailed face results.
	 */
	public void onFaceUpdate2(boolean toPreview, final QQFaceNode[] faces) {
		FileLogger.debug(TAG, "onFaceUpdate(), toPreview = " + toPreview + ", nodes = " + (faces == null ? null : faces.length));
		if (observerThread != null) {
			if (toPreview) {
				observerThread.handler.removeMessages(MSG_FACE_SET);
				Message msg = observerThread.handler.obtainMessage(MSG_FACE_SET);
				msg.obj = faces;
				FileLogger.debug(TAG, "onFaceUpdate(), toPreview = " + toPreview + ", MSG_FACE_SET sent");
				msg.sendToTarget();
			} else {
				observerThread.handler.removeMessages(MSG_FACE_CLEAR);
				observerThread.handler.sendEmptyMessage(MSG_FACE_CLEAR);
			}
		}
	}

	/**
	 * The scene chosen for a face-expression watermark changed: the faces last seen are applied
	 * again, so the watermark shows the texts of the new scene.
	 */
	public void notifySceneChanged(String sid) {
		FileLogger.debug(TAG, "notifySceneChanged(), sid = " + sid);
		// Re-sends the faces DataManager last stored, so MSG_FACE_SET recomputes all face keys
		// with the newly chosen scene.
		onFaceUpdate2(true, DataManager.getInstance().getFaceNodes());
	}

	/**
	 * While capturing, the time shown is pinned to captureTime; otherwise it follows the clock.
	 */
	public void setCaptureState(boolean capturing, Date captureTime) {
		currentTime = capturing ? captureTime : null;
	}

	/**
	 * Only the newest preview bitmap waits in the queue; the handler passes it on to
	 * DataManager.updatePreviewImage2.
	 */
	public void onPreviewImageUpdate2(Bitmap b) {
		if (observerThread != null) {
			observerThread.handler.removeMessages(MSG_PREVIEW_IMAGE);
			Message msg = observerThread.handler.obtainMessage(MSG_PREVIEW_IMAGE);
			msg.obj = b;
			FileLogger.debug(TAG, "onPreviewImageUpdate() MSG_PREVIEW_IMAGE_UPDATE sent");
			msg.sendToTarget();
		}
	}

	/**
	 * The count travels in arg1; the handler ignores it in video mode and whenever it equals the
	 * last count handled.
	 */
	public void onFaceCountUpdate(final int count) {
		FileLogger.debug(TAG, "onFaceDetectorUpdateInCamera(), faceCount = " + count);
		if (observerThread != null) {
			observerThread.handler.removeMessages(MSG_FACE_COUNT);
			Message msg = observerThread.handler.obtainMessage(MSG_FACE_COUNT);
			msg.arg1 = count;
			msg.sendToTarget();
		}
	}

	/**
	 * Runs on the observer thread for MSG_INIT: resets both face counts to "0", then fills
	 * location, sun, profile and preference data before the caller updates the time fields.
	 */
	private void initializeData() {
		FileLogger.debug(TAG, "initializeData");
		
		if (!TextUtils.isEmpty(Build.MODEL)) {
			String phone = Build.MODEL;
			// Model names starting with this prefix are replaced by a fixed display name before
			// being stored under "phone".
			if (phone.startsWith("2013022")) {
				phone = "红米";
			}
			WaterMarkDictionary.getInstance().updateLogicData("phone", phone);
		}

		WaterMarkDictionary.getInstance().updateLogicData("faceCount", "0");
		WaterMarkDictionary.getInstance().updateLogicData("faceInfoCount", "0");
		updateLocationData();
		updateUserProfile();
		initPreferences();
	}

	/**
	 * Loads preferences only once; later calls, or a call made after destroy has cleared the
	 * activity, do nothing.
	 */
	private void initPreferences() {
		if (activity != null && preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		}
	}

	/**
	 * 更新日出/月出 和 日落/月落动画
	 */
	public void updateSunData() {
		// Works in minutes since midnight: at 07:30, nowTime is 450, and with a sunrise of 360 and
		// a sunset of 1110 the sun phase is chosen; outside the inclusive range the moon phase for
		// the same calendar day is used instead.
		Date date = currentTime;
		if (date == null) {
			date = new Date();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		long sunrise = DateUtils.getSunrizeMins();
		long sunset = DateUtils.getSunsetMins();
		long nowTime = hour * 60 + minute;
		if (nowTime >= sunrise && nowTime <= sunset) {
			WaterMarkDictionary.getInstance().updateLogicData("sunrise_IconDayAndNight",
					LunarCalendar.getSunPhase()); // sun
		} else {
			WaterMarkDictionary.getInstance().updateLogicData("sunrise_IconDayAndNight",
					LunarCalendar.getMoonPhase(c)); // moon
		}

		// 更新日月升落坐标位置
		if (DataManager.getInstance().dataChanged) {
			int[] moved = SunRiseSet.calculatePhasePosition(sunrise, sunset, nowTime, DataManager.getInstance().sunArcRadius,
					DataManager.getInstance().sunArcX, DataManager.getInstance().sunArcY);
			WaterMarkDictionary.getInstance().updateLogicData("sunrizeset_moved_x", String.valueOf(moved[0]));
			WaterMarkDictionary.getInstance().updateLogicData("sunrizeset_moved_y", String.valueOf(moved[1]));
		}
	}
	
	/**
	 * Same day-or-night choice and arc position as updateSunData, but the caller supplies the
	 * calendar, hour and minute instead of reading currentTime.
	 */
	private void updateSunPhase(Calendar c, int hour, int minute) {
		long sunrise = DateUtils.getSunrizeMins();
		long sunset = DateUtils.getSunsetMins();
		long nowTime = hour * 60 + minute;
		if (nowTime >= sunrise && nowTime <= sunset) {
			WaterMarkDictionary.getInstance().updateLogicData("sunrise_IconDayAndNight",
					LunarCalendar.getSunPhase()); // sun
		} else {
			WaterMarkDictionary.getInstance().updateLogicData("sunrise_IconDayAndNight",
					LunarCalendar.getMoonPhase(c)); // moon
		}

		// 更新日月升落坐标位置
		if (DataManager.getInstance().dataChanged) {
			int[] moved = SunRiseSet.calculatePhasePosition(sunrise, sunset, nowTime, DataManager.getInstance().sunArcRadius,
					DataManager.getInstance().sunArcX, DataManager.getInstance().sunArcY);
			WaterMarkDictionary.getInstance().updateLogicData("sunrizeset_moved_x", String.valueOf(moved[0]));
			WaterMarkDictionary.getInstance().updateLogicData("sunrizeset_moved_y", String.valueOf(moved[1]));
		}
	}

	/**
	 * 更新时间，包括多种格式的动态时间
	 */
	private void updateTimeData() {
		// Uses the pinned currentTime when present, otherwise the clock, so a captured photo keeps
		// the moment of capture.
		Date date = currentTime;
		if (date == null) {
			date = new Date();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String curDateString = DateUtils.DATE_YYMMDD_FORMAT.format(date);
		String curDateString2 = DateUtils.DATE_YY_DOT_MM_DOT_DD_FORMAT.format(date);
		AppLog.debug(TAG, "updateTimeData, currentTime:" + date + ", dateString:" + curDateString);
		String year = null, month = null, date_day = null, time_hour = null, time_min = null, time12 = null;
		// The formatted date must split on '-' into exactly three parts (year, month, day);
		// otherwise year, month and day stay null and are stored as null values.
		String[] dateStrings = curDateString == null ? null : curDateString.split("-");
		if ((dateStrings != null) && (dateStrings.length == 3)) {
			year = dateStrings[0];
			month = dateStrings[1];
			date_day = dateStrings[2];
		}
		int hour = c.get(Calendar.HOUR_OF_DAY);
		time_hour = DateUtils.toTwoChars(c.get(Calendar.HOUR_OF_DAY));
		time_min = DateUtils.toTwoChars(c.get(Calendar.MINUTE));
		time12 = DateUtils.DATE_12_HOUR_AND_MIN_FORMAT.format(date);

		String dateString = null;
		try {
			dateString = DateUtils.DATE_M_D_FORMAT.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String tempTime = null;
		tempTime = time_hour + ":" + time_min;

		AppLog.debug(TAG, "mIsTimerClockRunning:" + timerRunning);

		// When the tick timer is running it already writes the per-digit clock every second, so it
		// is rewritten here only when no timer is running.
		if (!timerRunning) {
			updateTickingClock(date);
		}

		WaterMarkDictionary.getInstance().updateLogicData("hour", time_hour);
		WaterMarkDictionary.getInstance().updateLogicData("month.day", dateString); //M/d

		WaterMarkDictionary.getInstance().updateLogicData("day", date_day); //日

		String weekNumber = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		String week1 = DateUtils.getWeek(c, false);
		// dateString is reused here: the "M/d" text stored above is replaced by the long weekday,
		// month, day, year form.
		dateString = DateUtils.getWeek(c, false) + ", " + DateUtils.getMonth(c, true) + " " + date_day + ", " + year;
		String dateString2 = DateUtils.getMonth(c, true) + " " + date_day + ", " + year;

		WaterMarkDictionary.getInstance().updateLogicData("time", tempTime); //时间
		WaterMarkDictionary.getInstance().updateLogicData("time12", time12); //时间12小时制
		WaterMarkDictionary.getInstance().updateLogicData("date", dateString2); //日期
		WaterMarkDictionary.getInstance().updateLogicData("year", year); //年
		WaterMarkDictionary.getInstance().updateLogicData("monthString", month); //月 String
		WaterMarkDictionary.getInstance().updateLogicData("month", month); //月 String
		WaterMarkDictionary.getInstance().updateLogicData("weekNumber", weekNumber); //周 Number
		WaterMarkDictionary.getInstance().updateLogicData("mutableWeekweekDayImage", weekNumber); //周 Number
		WaterMarkDictionary.getInstance().updateLogicData("mutableWeekweekDayNumber", weekNumber); //周 Number
		WaterMarkDictionary.getInstance().updateLogicData("week", week1); //周
		WaterMarkDictionary.getInstance().updateLogicData("week,MMM_dd,yyyy", dateString); //周，月 日

		WaterMarkDictionary.getInstance().updateLogicData("MMM_dd,yyyy", dateString2); // 月 日
		WaterMarkDictionary.getInstance().updateLogicData("pointDate", curDateString2); // 年.月.日

		// Uses the 24-hour field, so hours 0 to 11 are AM and 12 to 23 are PM.
		if (hour < 12) {
			WaterMarkDictionary.getInstance().updateLogicData("momentEN", "AM");
		} else {
			WaterMarkDictionary.getInstance().updateLogicData("momentEN", "PM");
		}
		// Moves c to each day of the current week and stores that day's date: with a week starting
		// on Sunday and a Wednesday the 10th, weekday0 to weekday6 become 7 to 13. This runs last
		// because it changes c.
		for (int i = 1; i <= 7; i++) {
			c.set(Calendar.DAY_OF_WEEK, i);
			WaterMarkDictionary.getInstance().updateLogicData("weekday" + (i - 1), "" + c.get(Calendar.DATE));
		}
	}

	/**
	 * Stops both timers so the clock and altitude keys stop changing on their own.
	 */
	public void updateDefaultCaptureData() {
		stopAltitudeTimer();
		stopTimer();
	}

	//tickClock
	private void updateTickingClock(Date date) {
		boolean isRealtime = false;
		if (date == null) {
			date = new Date();
			isRealtime = true;
		}
		// Each part is broken into single characters for digit keys: the time 13:05:42 gives
		// hour0=1, hour1=3, min0=0, min1=5, sec0=4, sec1=2, and a four-digit year fills year0 to
		// year3.
		String tickDate = DateUtils.DATE_YYMMDD_FORMAT.format(date);
		String tickTime = DateUtils.DATE_HHMMSS_FORMAT.format(date);
		WaterMarkDictionary.getInstance().updateLogicData("tickingDate", tickDate);
		WaterMarkDictionary.getInstance().updateLogicData("tickingTimetosec", tickTime);
		// separate date and time
		String[] tickDateIndex = new String[4];
		String[] tickMonthIndex = new String[2];
		String[] tickDayIndex = new String[2];
		String[] tickHourIndex = new String[2];
		String[] tickMinuteIndex = new String[2];
		String[] tickSecondIndex = new String[2];
		String[] tickDateString = tickDate == null ? null : tickDate.split("-");
		// If either string does not split into three parts, the matching arrays keep null entries,
		// which are then stored as null values.
		if (tickDateString != null && tickDateString.length == 3) {
			tickDateIndex[0] = tickDateString[0].substring(0, 1);
			tickDateIndex[1] = tickDateString[0].substring(1, 2);
			tickDateIndex[2] = tickDateString[0].substring(2, 3);
			tickDateIndex[3] = tickDateString[0].substring(3);
			tickMonthIndex[0] = tickDateString[1].substring(0, 1);
			tickMonthIndex[1] = tickDateString[1].substring(1);
			tickDayIndex[0] = tickDateString[2].substring(0, 1);
			tickDayIndex[1] = tickDateString[2].substring(1);
		}
		String[] tickTimeString = tickTime == null ? null : tickTime.split(":");
		if (tickTimeString != null && tickTimeString.length == 3) {
			tickHourIndex[0] = tickTimeString[0].substring(0, 1);
			tickHourIndex[1] = tickTimeString[0].substring(1, 2);
			tickMinuteIndex[0] = tickTimeString[1].substring(0, 1);
			tickMinuteIndex[1] = tickTimeString[1].substring(1, 2);
			tickSecondIndex[0] = tickTimeString[2].substring(0, 1);
			tickSecondIndex[1] = tickTimeString[2].substring(1, 2);
		}
		
		WaterMarkDictionary.getInstance().updateLogicData("year0", tickDateIndex[0]);
		WaterMarkDictionary.getInstance().updateLogicData("year1", tickDateIndex[1]);
		WaterMarkDictionary.getInstance().updateLogicData("year2", tickDateIndex[2]);
		WaterMarkDictionary.getInstance().updateLogicData("year3", tickDateIndex[3]);
		WaterMarkDictionary.getInstance().updateLogicData("month0", tickMonthIndex[0]);
		WaterMarkDictionary.getInstance().updateLogicData("month1", tickMonthIndex[1]);
		WaterMarkDictionary.getInstance().updateLogicData("day0", tickDayIndex[0]);
		WaterMarkDictionary.getInstance().updateLogicData("day1", tickDayIndex[1]);
		WaterMarkDictionary.getInstance().updateLogicData("hour0", tickHourIndex[0]);
		WaterMarkDictionary.getInstance().updateLogicData("hour1", tickHourIndex[1]);
		WaterMarkDictionary.getInstance().updateLogicData("min0", tickMinuteIndex[0]);
		WaterMarkDictionary.getInstance().updateLogicData("min1", tickMinuteIndex[1]);
		WaterMarkDictionary.getInstance().updateLogicData("second.sec0", tickSecondIndex[0]);
		WaterMarkDictionary.getInstance().updateLogicData("second.sec1", tickSecondIndex[1]);
		
		if (isRealtime) {
			DataManager.getInstance().requestRefresh();
		}
	}

	/**
	 * Place, country and coordinates are written only when DataManager has cached location info;
	 * sunrise, sunset and the sun or moon icon are refreshed in every case.
	 */
	private void updateLocationData() {
		FileLogger.debug(TAG, "updateLocationData");
		LocNameAndType locInfo = DataManager.getInstance().getCachedLocInfo();
		
		if (locInfo != null) {
			Log.d("WatermarkShow", "WatermarkShow getWatermarkViewAtIndex locationinfo.type="+locInfo.type +", "+locInfo.name+", "+locInfo.countryName);
			WaterMarkDictionary.getInstance().updateLogicData("poiType", locInfo.type);
			WaterMarkDictionary.getInstance().updateLogicData("placeOrCity", locInfo.name);
			WaterMarkDictionary.getInstance().updateLogicData("country", locInfo.countryName);
			double lati = SosoMapLocation.getInstance().getLatitude();
			String latitude = String.valueOf(lati);
			double longi = SosoMapLocation.getInstance().getLongitude();
			String longitude = String.valueOf(longi);
			WaterMarkDictionary.getInstance().updateLogicData("latitude", latitude);
			WaterMarkDictionary.getInstance().updateLogicData("longitude", longitude);

			// Sign of each coordinate: 1 for north or east, -1 for south or west, 0 exactly on the
			// line.
			int latPostion = lati > 0 ? 1 : lati < 0 ? -1 : 0;
			WaterMarkDictionary.getInstance().updateLogicData("latitudePosition", String.valueOf(latPostion));
			int lontPostion = longi > 0 ? 1 : longi < 0 ? -1 : 0;
			WaterMarkDictionary.getInstance().updateLogicData("longitudePosition", String.valueOf(lontPostion));


			String formatedAddressWord = "";
			// Splits the decimal text at the point and keeps at most two fractional digits:
			// 39.9042 becomes 39°90' and -33.8 becomes -33°8'.
			String[] formatedArray = latitude == null ? null : latitude.split("\\.");
			if (formatedArray != null && formatedArray.length > 0) {
				formatedAddressWord = formatedArray[0] + "\u00B0";
				if (formatedArray.length > 1) {
					if (formatedArray[1].length() > 2) {
						formatedArray[1] = formatedArray[1].substring(0, 2);
					}
					formatedAddressWord += formatedArray[1] + "'";
				}
				WaterMarkDictionary.getInstance().updateLogicData("formatedLatitude", formatedAddressWord);
			}
			formatedAddressWord = "";
			formatedArray = longitude == null ? null : longitude.split("\\.");
			if (formatedArray != null && formatedArray.length > 0) {
				formatedAddressWord = formatedArray[0] + "\u00B0";
				if (formatedArray.length > 1) {
					if (formatedArray[1].length() > 2) {
						formatedArray[1] = formatedArray[1].substring(0, 2);
					}
					formatedAddressWord += formatedArray[1] + "'";
				}
				WaterMarkDictionary.getInstance().updateLogicData("formatedLongitude", formatedAddressWord);
			}
			Log.d("WatermarkDataObserver", "latitude=" + latitude + "; longitude=" + longitude);
			// Treated as no fix only when both coordinates are exactly zero; one zero coordinate
			// alone still reports "1".
			if (lati == 0 && longi == 0) {
				WaterMarkDictionary.getInstance().updateLogicData("gpsLocationOnOff", "0");
			} else {
				WaterMarkDictionary.getInstance().updateLogicData("gpsLocationOnOff", "1");
			}
		}

		updateSunriseSunsetData();
	}

	/**
	 * Called from the handler thread and every two seconds from the altitude timer. A stored
	 * shutter-press altitude of -10000.0, the value setDefaultAltitude writes, means none was
	 * recorded, so the current altitude is shown instead; -20000.0 is stored as "-".
	 */
	private void updateAltitudeData() {
		FileLogger.debug(TAG, "updateAltitudeData");

		double altitude = DataManager.getInstance().getShutButtonPressAltitude();
		if (altitude == -10000.0) {
			altitude = DataManager.getInstance().getCurrentAltitude2();
			Log.d("Altitude", "WatermarkShow / getWatermarkViewAtIndex() / current Altitude = " + altitude);
		}
		WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeValue", String.valueOf(altitude));
		if (altitude == -20000.0) {
			WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeValue", "-");
		}
		updateAltitudeRuler(altitude); // ruler
		DataManager.getInstance().requestRefresh();

	}

	/**
	 * Fills the phone model and shows "--" for ISO, aperture and shutter speed until real capture
	 * values replace them.
	 */
	private void updateDefaultCaptureDataFields() {
		if (!TextUtils.isEmpty(Build.MODEL)) {
			String phone = Build.MODEL;
			if (phone.startsWith("2013022")) {
				phone = "红米";
			}
			WaterMarkDictionary.getInstance().updateLogicData("phone", phone);
		}
		WaterMarkDictionary.getInstance().updateLogicData("ISOSpeedRatings", "--");
		WaterMarkDictionary.getInstance().updateLogicData("FNumber", "--");
		WaterMarkDictionary.getInstance().updateLogicData("ShutterSpeedValue", "--");
	}

	/**
	 * Without weather info every field stays empty except pm2.5, which defaults to "-1".
	 * updateTemperature then rewrites the three temperature keys as whole numbers, or "0" when
	 * there is no info.
	 */
	private void updateWeatherData() {
		AppLog.debug(TAG, "updateWeatherData");
		int nowTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String weatherString = "";
		String weather = "";
		String temperatureString = "";
		String temperatureString_min = "";
		String temperatureString_max = "";
		String pm2_5 = "-1";
		String windPower = "";
		String ultraviolet = "";
		WeatherInfoItem weatherinfo = DataManager.getInstance().getCurWeatherInfo();
		if (weatherinfo != null) {
			weatherString = weatherinfo.getWeatherText();
			weather = weatherinfo.getWeatherPhenomena();
			temperatureString = weatherinfo.getRealTimeTemp();
			temperatureString_min = weatherinfo.getLowTemp();
			temperatureString_max = weatherinfo.getHighTemp();
			pm2_5 = weatherinfo.getPm25();
			windPower = weatherinfo.getWindPower();
			ultraviolet = weatherinfo.getUv();
		}
		WaterMarkDictionary.getInstance().updateLogicData("temperature", temperatureString);
		WaterMarkDictionary.getInstance().updateLogicData("temperatureLogic", temperatureString);
		WaterMarkDictionary.getInstance().updateLogicData("temperatureLow", temperatureString_min);
		WaterMarkDictionary.getInstance().updateLogicData("temperatureHigh", temperatureString_max);
		WaterMarkDictionary.getInstance().updateLogicData("weatherText", weatherString);
		WaterMarkDictionary.getInstance().updateLogicData("weather", weather);
		WaterMarkDictionary.getInstance().updateLogicData("pm2.5", pm2_5);
		WaterMarkDictionary.getInstance().updateLogicData("windPower", windPower);
		WaterMarkDictionary.getInstance().updateLogicData("ultraviolet", ultraviolet);
		updateTemperature(activity);
	}

	/**
	 * Sunrise and sunset texts are stored only when DataManager returns exactly two entries; the
	 * sun or moon position is recomputed either way.
	 */
	private void updateSunriseSunsetData() {
		String sunrise_sunset[] = DataManager.getInstance().getSunRiseSet();
		if (sunrise_sunset.length == 2) {
			WaterMarkDictionary.getInstance().updateLogicData("sunrise", sunrise_sunset[0]);
			WaterMarkDictionary.getInstance().updateLogicData("sunset", sunrise_sunset[1]);
			Log.d("SunRiset", "Rise-time = " + sunrise_sunset[0] + "; Set-time = " + sunrise_sunset[1]);
		}
		updateSunData();
	}

	/**
	 * The reference day falls back from the argument to SosoMapLocation's fixed date and then to
	 * now. Two records are used: anniversary slot 0 gives the day counter, slot 1 gives the baby's
	 * age.
	 */
	private void updateMemorialData(Date date) {
		if (date == null) {
			date = SosoMapLocation.getInstance().getFixedDate();
			if (date == null) {
				date = new Date();
			}
		}
		FileLogger.debug(TAG, "updateMemorialData date:" + date);

		MemorialDayHistoryItem memDay = DataManager.getInstance().getLastChosenAnniversary(0);
		if (memDay != null) {
			if ((memDay.name != null) && (memDay.date != null)) {
				String nameToShow = memDay.name;
				// Names longer than eight characters keep their first seven plus an ellipsis, so
				// the shown text is at most eight characters.
				if (nameToShow.length() > 8) {
					nameToShow = nameToShow.substring(0, 7) + "…";
				}
				FileLogger.debug(TAG, "updateMemorialData nameToShow =" + nameToShow);

				int days = 0;
				Log.d("WatermarkDataObserver", "WaterMarkDictionary initDefaultData nameAndValue[1]="
						+ memDay.date);
				if (date != null) {
					try {
						if (memDay.date != null) {
							// If the stored date fails to parse, days stays 0 and the "today"
							// branch below is taken.
							days = DateUtils.getDaysBetween(date, memDay.date);
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				Log.d("WatermarkDataObserver", "WaterMarkDictionary initDefaultData days=" + days);
				int title_num = days;
				// Past dates (negative days) count one day further for the digits: days -3 gives
				// title_num -4, so memorialDay0 to memorialDay4 read 4, 0, 0, 0, 0.
				if (title_num < 0) {
					title_num = title_num - 1;
				}
				int days_0, days_1, days_2, days_3, days_4;
				// Five decimal digits, highest first: days 1234 gives memorialDay4=0,
				// memorialDay3=1, memorialDay2=2, memorialDay1=3, memorialDay0=4; values of 100000
				// or more leave memorialDay4 above 9.
				days_0 = Math.abs(title_num) / 10000;
				days_1 = (Math.abs(title_num) / 1000) % 10;
				days_2 = (Math.abs(title_num) / 100) % 10;
				days_3 = (Math.abs(title_num) / 10) % 10;
				days_4 = Math.abs(title_num) % 10;
				WaterMarkDictionary.getInstance()
						.updateLogicData("memorialDay4", days_0 + "");
				WaterMarkDictionary.getInstance()
						.updateLogicData("memorialDay3", days_1 + "");
				WaterMarkDictionary.getInstance()
						.updateLogicData("memorialDay2", days_2 + "");
				WaterMarkDictionary.getInstance()
						.updateLogicData("memorialDay1", days_3 + "");
				WaterMarkDictionary.getInstance()
						.updateLogicData("memorialDay0", days_4 + "");
				
				// The digit count and the signed count use days itself, without the one-day shift
				// applied to the digit keys.
				int digits = Util.calNumDigits(Math.abs(days));
				WaterMarkDictionary.getInstance().updateLogicData("anniversary_day_digits", "" + digits);
				WaterMarkDictionary.getInstance().updateLogicData("anniversary_day_count", "" + days);
				// The sign picks which flags are set and which WeatherConstants.distanceUnits
				// entries surround the name: entries 0 and 1 for a positive count, entry 2 for
				// today, entries 3 and 4 for a negative count.
				if (days > 0) {
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayDi", "");
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayTian", "");
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayToday", "");
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayEvent",
							WeatherConstants.distanceUnits[0] + nameToShow + WeatherConstants.distanceUnits[1]);
				} else if (days == 0) {
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayDi", "");
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayTian", "1");
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayToday", "1");
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayEvent",
							WeatherConstants.distanceUnits[2] + nameToShow);
				} else if (days < 0) {
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayDi", "1");
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayTian", "");
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayToday", "");
					WaterMarkDictionary.getInstance().updateLogicData("memorialDayEvent",
							WeatherConstants.distanceUnits[3] + nameToShow + WeatherConstants.distanceUnits[4]);
				}
			}
		}
		memDay = DataManager.getInstance().getLastChosenAnniversary(1);

		if (memDay != null) {
			if ((memDay.name != null) && (memDay.date != null)) {
				try {
					// The birthday is compared to the reference day by calendar day: the same day
					// gives "birth", a later birthday gives "notBirth", and both set the three age
					// keys to 0.
					Date birthday = DateUtils.DATE_YYMMDD_FORMAT.parse(memDay.date);
					Log.d("WatermarkDataObserver", "baby birthday:" + birthday + "|curDate:" + date);
					if (DateUtils.isSameDay(birthday, date)) {
						WaterMarkDictionary.getInstance().
								updateLogicData("memorialDayIsBrithbabymemorialDay", "birth");
						WaterMarkDictionary.getInstance().
								updateLogicData("memorialDayYearbabymemorialDay", 0 + "");
						WaterMarkDictionary.getInstance().
								updateLogicData("memorialDayMonthbabymemorialDay", 0 + "");
						WaterMarkDictionary.getInstance().
								updateLogicData("memorialDayDaybabymemorialDay", 0 + "");
					} else {
						if (birthday.after(date)) {
							WaterMarkDictionary.getInstance().
									updateLogicData("memorialDayIsBrithbabymemorialDay", "notBirth");
							WaterMarkDictionary.getInstance().
									updateLogicData("memorialDayYearbabymemorialDay", 0 + "");
							WaterMarkDictionary.getInstance().
									updateLogicData("memorialDayMonthbabymemorialDay", 0 + "");
							WaterMarkDictionary.getInstance().
									updateLogicData("memorialDayDaybabymemorialDay", 0 + "");
						} else {
							WaterMarkDictionary.getInstance().
									updateLogicData("memorialDayIsBrithbabymemorialDay", "overBirth");

							// Only for a birthday already passed: DateUtils.getDateDiff supplies
							// years, months and days, in that order.
							final int[] mDate = DateUtils.getDateDiff(birthday, date);
							Log.d("WatermarkDataObserver", "baby birthday, year:"
									+ mDate[0] + "|month:" + mDate[1] + "|day:" + mDate[2]);
							WaterMarkDictionary.getInstance().
									updateLogicData("memorialDayYearbabymemorialDay", mDate[0] + "");
							WaterMarkDictionary.getInstance().
									updateLogicData("memorialDayMonthbabymemorialDay", mDate[1] + "");
							WaterMarkDictionary.getInstance().
									updateLogicData("memorialDayDaybabymemorialDay", mDate[2] + "");
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Puts every face key back to its placeholder, removes the dynamic face and full-screen views
	 * from every watermark whose parameter style starts with those prefixes, and clears
	 * DataManager.facePoint.
	 */
	private void resetFaceData() {
		WaterMarkDictionary.getInstance().updateLogicData("faceCount", "0");
		WaterMarkDictionary.getInstance().updateLogicData("faceInfoCount", "0");
		WaterMarkDictionary.getInstance().updateLogicData("faceLevelString", "-1");
		WaterMarkDictionary.getInstance().updateLogicData("faceLevelImage", "0");
		WaterMarkDictionary.getInstance().updateLogicData("faceLevelValue", "");
		WaterMarkDictionary.getInstance().updateLogicData("faceHappyString", "-1");
		WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue-1", "1");
		WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue0", "nil");
		WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue1", "nil");
		WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue2", "nil");
		WaterMarkDictionary.getInstance().updateLogicData("facePoemString", "-1");
		WaterMarkDictionary.getInstance().updateLogicData("facePoemImage", "0");
		WaterMarkDictionary.getInstance().updateLogicData("faceTwinString", "-1");
		WaterMarkDictionary.getInstance().updateLogicData("faceTwinImage", "0");
		WaterMarkDictionary.getInstance().updateLogicData("faceTwinValueOperating", "?");
		Set<String> ids = WatermarkDataManager.getInstance().getParamKeys();
		if (ids != null && ids.size() > 0) {
			for (String id : ids) {
				String style = WatermarkDataManager.getInstance().getStringParam(id);
				if (TextUtils.isEmpty(style)) {
					continue;
				}
				if (style.startsWith("dynamicFace")) {
					removeDynamicFaces(id);
				} else if (style.startsWith("dynamicFullScreen")) {
					removeDynamicFullScreen(id);
				}
			}
		}

		DataManager.getInstance().facePoint = null;
		WaterMarkDictionary.getInstance().updateLogicData("faceDynamicImage", "-1");
	}

	/**
	 * With faces present, the largest face by area w*h drives level, happiness and poem (on a tie
	 * the earlier face wins) and twin data uses all of them; a single face also gets its
	 * impression tags. A null or empty array only writes the "no face" codes.
	 */
	private void updateFaceInfoToPreview2(QQFaceNode[] faces) {
		FileLogger.debug(TAG, "updateFaceInfoToPreview(), faces length = " + (faces == null ? "null" : faces.length));
		if (faces != null && faces.length > 0) {
			WaterMarkDictionary.getInstance().updateLogicData("faceCount",  String.valueOf(faces.length));
			QQFaceNode[] nodes = faces.clone();
			updateTwinFaceData(nodes);
			int faceCount = nodes.length;
			int idx = 0;
			// pick the largest face
			for (int i = 0; i < faceCount; i++) {
				if (nodes[idx].w * nodes[idx].h < nodes[i].w * nodes[i].h) {
					idx = i;
				}
			}
			QQFaceNode face = nodes[idx];
			if (face != null) {
				int gender = face.gender;
				int beauty = face.beauty;
				int happy = face.expression;
				int poem = face.facePoem;
				updateFaceLevel(gender, beauty);
				updateFaceHappy2(happy);
				updateFacePoem(poem);
			}
			// faceInfoCount is "1" for one face and "2" for two or more.
			if (faceCount == 1) {
				WaterMarkDictionary.getInstance().updateLogicData("faceInfoCount", "1");
				updateSingleFaceTag(face);
			} else if (faceCount < 1) {
				WaterMarkDictionary.getInstance().updateLogicData("faceInfoCount", "0");
			} else {
				WaterMarkDictionary.getInstance().updateLogicData("faceInfoCount", "2");
			}
			WaterMarkDictionary.getInstance().updateLogicData("faceDynamicImage", (nodes == null || nodes.length == 0) ? "-3" : "1");
			// Any dynamic face views left from the previous result are removed from every
			// watermark whose style starts with "dynamicFace".
			Set<String> ids = WatermarkDataManager.getInstance().getParamKeys();
			if (ids != null && ids.size() > 0) {
				for (String id : ids) {
					String style = WatermarkDataManager.getInstance().getStringParam(id);
					if (TextUtils.isEmpty(style)) {
						continue;
					}
					if (style.startsWith("dynamicFace")) {
						removeDynamicFaces(id);
					}
				}
			}
		} else {
			WaterMarkDictionary.getInstance().updateLogicData("faceLevelString", "-1");
			WaterMarkDictionary.getInstance().updateLogicData("faceCount", "0");
			WaterMarkDictionary.getInstance().updateLogicData("faceHappyString", "-3");
			WaterMarkDictionary.getInstance().updateLogicData("facePoemString", "-3");
			WaterMarkDictionary.getInstance().updateLogicData("faceTwinString", "-1");
			WaterMarkDictionary.getInstance().updateLogicData("faceDynamicImage", "-3");
		}
	}

	/**
	 * Writes impression, character, looks and first feature only when
	 * WatermarkCache.fillImpression succeeds; impressionColor is the first character of the face's
	 * impressionId, when it has one.
	 */
	private void updateSingleFaceTag(final QQFaceNode node) {
		DynamicData data = new DynamicData();
		boolean res = WatermarkCache.getInstance().fillImpression(node, data);
		if (res) {
			FileLogger.debug(TAG, "updateSingleFaceTag face" + node.toString() + "dynamicData = " + data.toString());
			WaterMarkDictionary.getInstance().updateLogicData("mainImpression", data.impression);
			WaterMarkDictionary.getInstance().updateLogicData("character", data.character);
			WaterMarkDictionary.getInstance().updateLogicData("looks", data.looks);
			WaterMarkDictionary.getInstance().updateLogicData("features0", data.getFeature(0));

			String color = node.impressionId;
			if (!TextUtils.isEmpty(color)) {
				WaterMarkDictionary.getInstance().updateLogicData("impressionColor", String.valueOf(color.charAt(0)));
			}
		}
	}

	/**
	 * One face gives "-2" and three or more give "-4". Two faces count only when both honey values
	 * are equal; otherwise the method returns and leaves the earlier twin keys in place.
	 */
	private void updateTwinFaceData(final QQFaceNode[] faces) {
		int count = faces.length;
		switch (count) {
		case 1:
			WaterMarkDictionary.getInstance().updateLogicData("faceTwinString", "-2");
			break;
		case 2:
			int faceTwin = faces[0].honey;
			if (faceTwin != faces[1].honey) {
				return;
			}

			int sum = 0;
			// sum counts faces with gender 0 and chooses the prefix, base and type: two gender-0
			// faces with honey 80 give prefix 1100, base 200 and type 1, so the image is
			// 80/25+1100 = 1103, the text code is 200 plus a random 0 to 5, and the value shown is
			// "80%".
			sum = (faces[0].gender == 0 ? 1 : 0) + (faces[1].gender == 0 ? 1 : 0);
			int prefix = 1100, base = 0, type = 1;
			int index = (int) (Math.random() * 6);
			switch (sum) {
			case 0:
				type = 2;
				prefix = 2200;
				base = 100;
				break;
			case 1:
				type = 3;
				prefix = 1200;
				base = 300;
				break;
			case 2:
				prefix = 1100;
				base = 200;
				break;
			default:
				return;
			}

			DataManager.getInstance().saveFaceInfo(null, null, null, null, null, String.valueOf(type), String.valueOf(faceTwin));
			int imageValue = faceTwin / 25 + prefix;

			WaterMarkDictionary.getInstance().updateLogicData("faceTwinString", String.valueOf(base + index));
			WaterMarkDictionary.getInstance().updateLogicData("faceTwinImage", String.valueOf(imageValue));
			WaterMarkDictionary.getInstance().updateLogicData("faceTwinValueOperating", String.valueOf(faceTwin) + "%");
			break;
		default:
			WaterMarkDictionary.getInstance().updateLogicData("faceTwinString", "-4");
			break;
		}
	}

	/**
	 * Codes outside -1 to 24 store "-3". -1 passes that check but reaches the default branch,
	 * which returns without writing anything.
	 */
	private void updateFacePoem(int poem) {
		if (poem < -1 || poem > 24) {
			WaterMarkDictionary.getInstance().updateLogicData("facePoemString", "-3");
			return;
		}
		int index = 0, prefix = 1, base = 0;
		int delta = (int) (Math.random() * 5);
		// each group of five maps its values to offsets 40, 30, 20, 10, 0 in the case order below
		switch (poem) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4: {
			prefix = 1;
			base = 0;
			switch (poem) {
			case 0:
				index += 10;
			case 2:
				index += 10;
			case 3:
				index += 10;
			case 1:
				index += 10;
			case 4:
				break;
			}
		}
		break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9: {
			prefix = 4;
			base = 300;
			switch (poem) {
			case 9:
				index += 10;
			case 8:
				index += 10;
			case 7:
				index += 10;
			case 6:
				index += 10;
			case 5:
				break;
			}
		}
		break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14: {
			prefix = 5;
			base = 400;
			switch (poem) {
			case 10:
				index += 10;
			case 13:
				index += 10;
			case 12:
				index += 10;
			case 11:
				index += 10;
			case 14:
				break;
			}						
		}
		break;
		case 15:
		case 16:
		case 17:
		case 18:
		case 19: {
			prefix = 2;
			base = 100;
			switch (poem) {
			case 19:
				index += 10;
			case 18:
				index += 10;
			case 17:
				index += 10;
			case 16:
				index += 10;
			case 15:
				break;
			}
		}
		break;
		case 20:
		case 21:
		case 22:
		case 23:
		case 24: {
			prefix = 3;
			base = 200;
			switch (poem) {
			case 20:
				index += 10;
			case 24:
				index += 10;
			case 21:
				index += 10;
			case 22:
				index += 10;
			case 23:
				break;
			}
		}
		break;
		default:
			return;
		}
		// The random delta (0 to 4) and the group base are added to the offset: poem 7 falls
		// through cases 7 and 6 for an offset of 20, giving a code from 320 to 324 with image
		// prefix 4.
		index += delta;
		index += base;
		DataManager.getInstance().saveFaceInfo(null, null, null, String.valueOf(poem), String.valueOf(index), null, null);

		WaterMarkDictionary.getInstance().updateLogicData("facePoemString", String.valueOf(index));
		WaterMarkDictionary.getInstance().updateLogicData("facePoemImage", String.valueOf(prefix));
	}

	/**
	 * The face texts are removed from the DOM on the calling thread; matching views (a
	 * DynamicImageView or a view tagged "Dynamic") are collected here and removed on the main
	 * thread, where views must be changed, and a refresh is requested after the removal.
	 */
	public void removeDynamicFaces(String id) {
		final WMRelativeLayout layout;
		WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDom(id);
		if (data == null || data.rootElement == null) {
			return;
		}
		data.rootElement.removeFaceTexts();
		layout = data.rootLayout;
		if (data.rootLayout != null) {
			final ArrayList<View> dynamicList = new ArrayList<View>();
			for (int i = 0; i < layout.getChildCount(); i++) {
				final View child = layout.getChildAt(i);
				if (child instanceof DynamicImageView) {
					dynamicList.add(child);
				}

				Object tag = child.getTag();
				if (tag != null && tag instanceof String) {
					String name = (String) tag;
					if ("Dynamic".equals(name)) {
						dynamicList.add(child);
					}
				}
			}

			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (View view : dynamicList) {
						layout.removeView(view);
					}
					DataManager.getInstance().requestRefresh();
				}
			});
		}
	}
	
	/**
	 * Same pattern as removeDynamicFaces, for DynamicFullScreenView children and the face elements
	 * held by the DOM root.
	 */
	public void removeDynamicFullScreen(String id) {
		final WMRelativeLayout layout;
		WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDom(id);
		if (data == null || data.rootElement == null) {
			return;
		}
		data.rootElement.removeFaceElementsOfType();
		// A cached watermark that was never shown has no layout, so no views to remove.
		if (data.rootLayout == null) {
			return;
		}
		layout = data.rootLayout;
		final ArrayList<View> dynamicList = new ArrayList<View>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			if (child instanceof DynamicFullScreenView) {
				dynamicList.add(child);
			}
		}
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (View view : dynamicList) {
					layout.removeView(view);
				}
				DataManager.getInstance().requestRefresh();
			}
		});
	}

	/**
	 * Gender -1 or a beauty score outside 0 to 100 stores "-1". Gender 0 uses base 100, gender 1
	 * uses 200, any other uses 300. Scores below 40 drop the random 0 to 10 seed, except on base
	 * 300; the image steps up by one at 70 and by two at 90. Example: gender 1, beauty 75, seed 4
	 * gives level 204 and image 201.
	 */
	private void updateFaceLevel(int gender, int beauty) {
		if (gender == -1 || beauty < 0 || beauty > 100) {
			WaterMarkDictionary.getInstance().updateLogicData("faceLevelString", "-1");
			return;
		}

		int index = (int) (Math.random() * 11);
		FileLogger.debug(TAG, "[updateFaceInfo] gender=" + gender + ",beauty=" + beauty + ",seed=" + index);
		int bd = 100;
		int boy = 1, girl = 2, uncertain = 3;
		if (gender == 0) {
			bd = 100;
			gender = boy;
		} else if (gender == 1) {
			bd = 200;
			gender = girl;
		} else {
			bd = 300;
			gender = uncertain;
		}
		DataManager.getInstance().saveFaceInfo(String.valueOf(gender), String.valueOf(beauty), null, null, null, null, null);
		int image = bd;
		int level = bd + index;
		if (beauty < 40) {
			level = bd;
		} else if (beauty >= 90) {
			image += 2;
		} else if (beauty >= 70) {
			image++;
		}
		// the uncertain-gender base always includes the seed
		if (bd == 300) {
			level = bd + index;
		}

		WaterMarkDictionary.getInstance().updateLogicData("faceLevelString", String.valueOf(level));
		WaterMarkDictionary.getInstance().updateLogicData("faceLevelImage", String.valueOf(image));
		WaterMarkDictionary.getInstance().updateLogicData("faceLevelValue", String.valueOf(beauty));
	}

	private void updateFaceHappy2(int expression) {
		if (expression < 0 || expression > 100) {
			WaterMarkDictionary.getInstance().updateLogicData("faceHappyString", "-3");
			return;
		}

		DataManager.getInstance().saveFaceInfo(null, null, String.valueOf(expression), null, null, null, null);
		int seed = (int) (Math.random() * 6);

		FileLogger.debug(TAG, "[updateFaceInfo] expression=" + expression + ",seed=" + seed);
		// Fills three digit keys and a no-digit flag: 100 gives "1", "0", "0"; 57 gives
		// faceHappyValue1="5", faceHappyValue0="7", faceHappyValue2="nil"; 5 gives
		// faceHappyValue1="nil", faceHappyValue0="5"; 0 sets the no-digit flag to "1" with every
		// digit "nil".
		String digit0 = null, digit1 = null, digit2 = null, no_digit = "0";
		if (expression == 100) {
			no_digit = "0";
			digit0 = String.valueOf(1);
			digit1 = String.valueOf(0);
			digit2 = String.valueOf(0);
		} else {
			boolean noFirst = false;
			int y = expression / 10;
			if (y != 0) {
				no_digit = "0";
				noFirst = false;
				digit1 = String.valueOf(y);
			} else {
				no_digit = "1";
				noFirst = true;
				digit1 = "nil";
			}
			int x = expression % 10;
			if (noFirst && (x == 0)) {
				digit0 = "nil";
				digit2 = "nil";
			} else {
				digit2 = String.valueOf(x);
				no_digit = "0";
				digit0 = "nil";
			}
		}
		FileLogger.debug(TAG, "updateFaceHappy(), nodigit = " + no_digit + ", digit0 = " + digit2
				+ ", digit1 = " + digit1 + ", digit2 = " + digit0);
		WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue-1", no_digit);
		WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue0", digit2);
		WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue1", digit1);
		WaterMarkDictionary.getInstance().updateLogicData("faceHappyValue2", digit0);

		FileLogger.debug(TAG, "updateFaceHappy(), digit0=" + digit2 + ",digit1=" + digit1 + ",digit2=" + digit0 + ",num=" + expression);

		// The score is mapped to a text code in bands: below 40 always 100; 40 to 59 gives 100
		// plus a seed of 0 to 5, and each further band adds 10, up to 150 plus the seed for
		// exactly 100. Example: 57 with seed 3 gives 103.
		if (expression < 40) {
			expression = 100;
		} else if (expression < 60) {
			expression = 100 + seed;
		} else if (expression < 70) {
			expression = 110 + seed;
		} else if (expression < 80) {
			expression = 120 + seed;
		} else if (expression < 90) {
			expression = 130 + seed;
		} else if (expression < 100) {
			expression = 140 + seed;
		} else {
			expression = 150 + seed;
		}

		WaterMarkDictionary.getInstance().updateLogicData("faceHappyString", String.valueOf(expression));
	}

	/**
	 * Daemon timer, so it never keeps the process alive: it runs immediately and then every 1000
	 * ms on its own thread, calling updateTickingClock with null so the real time is shown.
	 */
	public void startTimer() {
		if (!timerRunning) {
			FileLogger.debug(TAG, "startTimer");
			synchronized(this) {
				tickTimer = new Timer(true);
				tickTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						FileLogger.debug(TAG, "update timer clock");
						updateTickingClock(null);
					}
				}, 0, 1000);
				timerRunning = true;
			}
		}
	}

	/**
	 * Cancels and drops the timer under the same lock that startTimer uses, then lets
	 * updateTimeData write the clock digits again.
	 */
	public void stopTimer() {
		FileLogger.debug(TAG, "stopTimer");
		if (timerRunning) {
			synchronized (this) {
				if (tickTimer != null) {
					tickTimer.cancel();
					tickTimer = null;
				}
				timerRunning = false;
			}
		}
	}
	
	/**
	 * The shutter-press altitude is reset first, so each tick falls back to the current altitude;
	 * updates follow immediately and then every 2000 ms on the timer's own thread.
	 */
	public void startAltitudeTimer() {
		FileLogger.debug(TAG,"startAltitudeTimer");
		if (!altitudeTimerRunning) {
			setDefaultAltitude();
			synchronized (this) {
				altitudeTimer = new Timer(true);
				altitudeTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						FileLogger.debug(TAG, "update altitude data by timer");
						updateAltitudeData();
					}
				}, 0, 2000);
				altitudeTimerRunning = true;
			}
		}
	}
	
	public void stopAltitudeTimer() {
		FileLogger.debug(TAG,"stopAltitudeTimer");
		if (altitudeTimerRunning) {
			synchronized (this) {
				if (altitudeTimer != null) {
					altitudeTimer.cancel();
					altitudeTimer = null;
				}
				altitudeTimerRunning = false;
			}
		}
	}

	/**
	 * The ticking clock runs only when the watermark's parameter style is "tickingTime" and the
	 * camera is in photo mode; any other case, including no style, stops it.
	 */
	private void checkTickingTimer(String id) {
		String style = WatermarkDataManager.getInstance().getStringParam(id);
		if (style == null) {
			stopTimer();
		} else {
			if ("tickingTime".equals(style) && activity.isPhotoMode()) {
				startTimer();
			} else {
				stopTimer();
			}
		}
	}
	
	/**
	 * Runs the altitude timer only for watermarks whose type is "gps." while in photo mode;
	 * otherwise it is stopped.
	 */
	private void checkAltitudeTimer(String id) {
		WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDom(id);
		if (data != null && data.mWatermarkType != null && data.mWatermarkType.equals("gps.") && activity.isPhotoMode()) {
			startAltitudeTimer();
		} else {
			stopAltitudeTimer();
		}
	}

	private void onWatermarkSelected(String id) {
	}
	
	/**
	 * Face detection is switched on only for the "beauty" watermark, and the activity's module
	 * state is cleared whenever it is switched on.
	 */
	@Override
	public void onStart(String oldSid, String newSid) {
		FileLogger.debug(TAG, "onWatermarkChanged, oldTid:" + oldSid + ", newTid = " + newSid);
		if (activity != null) {
			boolean enable = "beauty".equals(newSid);
			activity.setFaceDetectorEnabled(enable);
			if (enable) {
				activity.clearModuleState();
			}
		}
	}

	/**
	 * Runs the same checks as MSG_WATERMARK_CHANGED, but directly on the caller's thread, after
	 * dropping any pending MSG_WATERMARK_CHANGED so that message cannot repeat them later.
	 */
	@Override
	public void onError(String oldSid, String newSid) {
		FileLogger.debug(TAG, "[watermarkChangedOnDestroy] oldSid:" + oldSid + ", newSid = "
				+ newSid);
		long currTime = System.currentTimeMillis();
		if (observerThread != null && observerThread.handler != null) {
			observerThread.handler.removeMessages(MSG_WATERMARK_CHANGED);
			collectDecibel2(newSid);
			detectSpeedFilter(newSid);
			checkTickingTimer(newSid);
			checkAltitudeTimer(newSid);
			onWatermarkSelected(newSid);
		}

		// For the "moodLove" watermark a fixed message code is sent to the activity's handler.
		if ("moodLove".equals(newSid)) {
			activity.getActivityHandler().sendEmptyMessage(10050);
		}
		FileLogger.debug(TAG, "[onWatermarkChanged] time cost = "
				+ (System.currentTimeMillis() - currTime));
	}

	/**
	 * Hands the new id to the observer thread as MSG_WATERMARK_CHANGED, replacing any change still
	 * waiting.
	 */
	@Override
	public void onFinish(String oldSid, String newSid) {
		FileLogger.debug(TAG, "[onWatermarkChanged] oldSid:" + oldSid + ", newSid = " + newSid);
		long currTime = System.currentTimeMillis();
		if (observerThread != null && observerThread.handler != null) {
			observerThread.handler.removeMessages(MSG_WATERMARK_CHANGED);
			Message msg = observerThread.handler.obtainMessage(MSG_WATERMARK_CHANGED);
			msg.obj = newSid;
			msg.sendToTarget();
		}

		if ("moodLove".equals(newSid)) {
			activity.getActivityHandler().sendEmptyMessage(10050);
		}
		FileLogger.debug(TAG, "[onWatermarkChanged] time cost = "
				+ (System.currentTimeMillis() - currTime));
	}

	/**
	 * Speeds below 5 show "< 5KM/h"; 42 shows "42 KM/h". DetectorManager converts the same speed
	 * into the icon and plate numbers.
	 */
	public void updateSpeedDisplay(int speed) {
		String speedString = null;
		if (5 > speed) {
			speedString = "< 5KM/h";
		} else {
			speedString = String.valueOf(speed) + " KM/h";
		}
		WaterMarkDictionary.getInstance().updateLogicData("speedString", speedString);
		int speedIcon = DetectorManager.speedToInt(speed);
		WaterMarkDictionary.getInstance().updateLogicData("speed_icon", String.valueOf(speedIcon));
		int speedPlate = DetectorManager.speedToIntValue(speed);
		WaterMarkDictionary.getInstance().updateLogicData("speedPlate", String.valueOf(speedPlate));
	}

	public void showEightSquare(int value) {
		WaterMarkDictionary.getInstance().updateLogicData("eight_square", String.valueOf(value));
	}

	public void updateDecibel(double dbValue) {
		// Rounded to two places and then truncated: 63.78 stores db "63" and dbfive "12", since
		// 63.78 / 5 = 12.756.
		dbValue = MathUtil.round(dbValue, 2);
		WaterMarkDictionary.getInstance().updateLogicData("db", "" + (int) dbValue); //动态 分贝
		WaterMarkDictionary.getInstance().updateLogicData("dbfive", "" + (int) (dbValue / 5)); //动态 分贝
		if (specialMode) {
			resetDecibelMode();
			specialMode = false;
		}
	}
	
	/**
	 * Profile text comes from DataManager's personal JSON; "{}" skips parsing. account_index and
	 * page_index (0 when missing) select which key is read from ACCOUNT_KEYS and PAGE_KEYS. Empty
	 * texts leave existing entries untouched, while both index icons are always written.
	 */
	public void updateUserProfile() {
		String nickName = "";
		String accountString = "";
		String pageString = "";
		String avatar = "";
		String QQString = "";
		String WechatString = "";
		String TELString = "";
		String signatureString = "";
		String companyString = "";
		String departmentString = "";
		int accountIndex = 0;
		int pageIndex = 0;
		try {
			String initStr = DataManager.getInstance().getPersonalJsonInfo();
			FileLogger.debug(TAG, "InitParms: jsonStr=" + initStr);
			if (!initStr.equals("{}")) {
				JSONObject jsonObj = new JSONObject(initStr);
				nickName = jsonObj.optString("nickName");
				accountIndex = jsonObj.optInt("account_index");
				accountString = jsonObj.optString(DataManager.ACCOUNT_KEYS[accountIndex]);
				pageIndex = jsonObj.optInt("page_index");
				pageString = jsonObj.optString(DataManager.PAGE_KEYS[pageIndex]);
				avatar = jsonObj.optString("avatar");
				QQString = jsonObj.optString("account_qq");
				WechatString = jsonObj.optString("account_wechat");
				TELString = jsonObj.optString("account_phone");
				signatureString = jsonObj.optString("signature");
				companyString = jsonObj.optString("company");
				departmentString = jsonObj.optString("school");
			}
		} catch (JSONException e) {
			FileLogger.debug(TAG, "InitParm: Get JSON FAIL!");
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(nickName)) {
			WaterMarkDictionary.getInstance().updateLogicData("NickNameString", nickName); //userSetting
		}
		WaterMarkDictionary.getInstance().updateLogicData("AccountTypeIcon", String.valueOf(accountIndex)); //index
		if (!TextUtils.isEmpty(accountString)) {
			WaterMarkDictionary.getInstance().updateLogicData("AccountTypeString", accountString); //userSetting
		}
		WaterMarkDictionary.getInstance().updateLogicData("WeiboTypeIcon", String.valueOf(pageIndex)); //index
		if (!TextUtils.isEmpty(pageString)) {
			WaterMarkDictionary.getInstance().updateLogicData("WeiboTypeString", pageString); //userSetting
		}
		if (!TextUtils.isEmpty(QQString)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileQQ", QQString); //userSetting
		}
		if (!TextUtils.isEmpty(WechatString)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileWeixin", WechatString); //userSetting
		}
		if (!TextUtils.isEmpty(TELString)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileTelephone", TELString); //userSetting
		}
		if (!TextUtils.isEmpty(signatureString)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileSignature", signatureString); //userSetting
		}
		if (!TextUtils.isEmpty(companyString)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileCompany", companyString); //userSetting
		}
		if (!TextUtils.isEmpty(departmentString)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileSchool", departmentString); //userSetting
		}
		if (!TextUtils.isEmpty(avatar)) {
			WaterMarkDictionary.getInstance().updateLogicData("profileAvatar", avatar); //userSetting
			WaterMarkDictionary.getInstance().updateLogicData("profileAvatarCircle", avatar);
		}
	}
	
	/**
	 * A coordinate of exactly 0, or any exception while reading it, shows "-" as the distance.
	 * true updates the hometown keys, false the loved one's city keys.
	 */
	public void setHometownAndRefresh(boolean isHmoe) {
		double latitude = 0, longitude = 0;
		boolean pos = true;
		try {
			latitude = SosoMapLocation.getInstance().getLatitude();
			longitude = SosoMapLocation.getInstance().getLongitude();
			if (latitude != 0 && longitude != 0) {
				pos = true;
			} else {
				pos = false;
			}
		} catch (Exception e) {
			Log.i("wjy", "setHometownAndRefresh:get latitude&longitude FAIL!");
			e.printStackTrace();
			pos = false;
		}
		if (isHmoe) {
			String city = DataManager.getInstance().getHometown();
			String distance = pos ? DataManager.getInstance().getHometownDistance(latitude, longitude) : "-";
			WaterMarkDictionary.getInstance().updateLogicData("longDistanceCity", city);
			WaterMarkDictionary.getInstance().updateLogicData("longDistanceCityDistance", String.valueOf(distance));
		} else {
			String city_love = DataManager.getInstance().getLoverCity();
			String distance_love = pos ? DataManager.getInstance().getLoverCityDistance(latitude, longitude) : "-";
			WaterMarkDictionary.getInstance().updateLogicData("longDistanceLoveCity", city_love);
			WaterMarkDictionary.getInstance().updateLogicData("longDistanceLoveCityDistance", distance_love);
		}
	}

	private void clearDecibelState() {
	}
	
	public void resetDecibelMode () {
	}
	
	/**
	 * Every path sets "decibel.album.status" to an empty string. A refresh is requested when a
	 * saved-type view (lastWatermarkType set) switches to a "db" watermark. Special mode is set
	 * when the new watermark is "db" and a previous watermark type, or a last shot of another
	 * type, is known. No activity, a watermark that is not "db", or a missing DOM resets the
	 * decibel mode.
	 */
	public void collectDecibel2(String id) {
		FileLogger.debug(TAG, "collectDecibel(), spl, lastWatermarkType = " + lastWatermarkType 
				+ ", lastShotWatermarkType = " + lastShotWatermarkType);
		WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDom(id);
		if (!TextUtils.isEmpty(lastWatermarkType)) {
			if ("db".equals(lastWatermarkType)) {
				WaterMarkDictionary.getInstance().updateLogicData("decibel.album.status", "");
			} else {
				WaterMarkDictionary.getInstance().updateLogicData("decibel.album.status", "");
			}
			if (data != null && data.mWatermarkType != null && data.mWatermarkType.equals("db")) {
				DataManager.getInstance().requestRefresh();
			}
		} else {
			WaterMarkDictionary.getInstance().updateLogicData("decibel.album.status", "");
		}
		
		if (activity == null) {
			resetDecibelMode();
			return;
		}
		
		if (activity.isPhotoMode() || !TextUtils.isEmpty(lastWatermarkType) 
				|| (!TextUtils.isEmpty(lastShotWatermarkType) && !"db".equals(lastShotWatermarkType))) {
			if (data != null) {
				if ("db".equals(data.mWatermarkType)) {
					if (!TextUtils.isEmpty(lastWatermarkType) || !TextUtils.isEmpty(lastShotWatermarkType) && !"db".equals(lastShotWatermarkType)) {
						FileLogger.debug(TAG, "collectDecibel(), spl, lastWatermarkType = " + lastWatermarkType 
								+ ", lastShotWatermarkType = " + lastShotWatermarkType + ", set special mode to true");
						specialMode = true;
					}
					clearDecibelState();
				} else {
					resetDecibelMode();
				}
			} else {
				resetDecibelMode();
			}
		} else {
			resetDecibelMode();
		}
	}
	
	/**
	 * When a saved-type view is not a speed watermark, the gps status keys show "-" with zeroed
	 * speed keys. With no saved type and a speed watermark selected, a refresh is requested. The
	 * speed monitor runs only in photo mode with a "speedString" watermark, and is stopped in
	 * every other case.
	 */
	public void detectSpeedFilter(String id) {
		WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDom(id);
		if (!TextUtils.isEmpty(lastWatermarkType)) {
			WaterMarkDictionary.getInstance().updateLogicData("gps.status", "");
			if ("speedString".equals(lastWatermarkType)) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.album.status", "");
			} else {
				WaterMarkDictionary.getInstance().updateLogicData("gps.album.status", "-");
				WaterMarkDictionary.getInstance().updateLogicData("speed_icon", String.valueOf(0));
				WaterMarkDictionary.getInstance().updateLogicData("speedString", "- KM/h");
				WaterMarkDictionary.getInstance().updateLogicData("speedPlate", String.valueOf(0));
			}
		} else {
			WaterMarkDictionary.getInstance().updateLogicData("gps.album.status", "");
		}
		if (TextUtils.isEmpty(lastWatermarkType) && data != null && data.mWatermarkType != null && data.mWatermarkType.equals("speedString")) {
			FileLogger.debug(TAG, "refreshSingleWatermarkData in detectorFilter");
			DataManager.getInstance().requestRefresh();
		}
		
		if (activity == null)
		{
			Log.e(TAG, "water marker activity is null");
		}
		if (activity != null && activity.isPhotoMode() && data != null && data.mWatermarkType != null && data.mWatermarkType.equals("speedString")) {
 			startSpeedMonitor();
		} else {
			stopSpeedMonitor();
		}
		
	}
	
	/**
	 * The detector is built once from the activity's handler and the activity, then restarted on
	 * each later call.
	 */
	private void startSpeedMonitor() {
		if (speedSensor == null) {
			try {
			   speedSensor = new DetectorManager(activity.getActivityHandler(), activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		speedSensor.start();
	}
	
	public void stopSpeedMonitor() {
		if (speedSensor != null) {
			speedSensor.stop();
		}
	}
	
	/**
	 * Clears the gps, gps album and decibel album status keys, removing the markers that
	 * collectDecibel2 and detectSpeedFilter may set.
	 */
	public void clearStatusFields() {
		WaterMarkDictionary.getInstance().updateLogicData("gps.status", "");
		WaterMarkDictionary.getInstance().updateLogicData("gps.album.status", "");
		WaterMarkDictionary.getInstance().updateLogicData("decibel.album.status", "");
	}
	
	/**
	 * One background looper thread; every request message is handled here in arrival order, so
	 * handler work never overlaps itself, though the Timer threads can run at the same time.
	 */
	private class ObserverThread extends HandlerThread {

		Handler handler;
		/**
		 * Last face count handled by MSG_FACE_COUNT; it starts at -100 so the first real count
		 * always applies, and a repeated count is skipped.
		 */
		int lastFaceLevel = -100;

		public ObserverThread(String name) {
			super(name);
		}

		/** Waits for the thread's looper, so the request methods can send as soon as init returns. */
		void createHandler() {
			// getLooper blocks until the started thread has prepared its looper, so createHandler
			// must follow start, and callers can post as soon as init returns.
			handler = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					FileLogger.debug(TAG, "ObserverThread->handleMessage(), msg.what = " + msg.what);
					// The current watermark id is read again for every message, so each message
					// acts on whichever watermark is selected when it is handled.
					String mCurStickerID = WatermarkDataManager.getInstance().getCurrentSid();
					switch (msg.what) {
					case MSG_INIT:
						initializeData();
						updateTimeData(); //动态时间
						break;
					case MSG_TIME_TICK:
						updateTimeData(); //动态时间
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_MEMORIAL:
						updateMemorialData(currentTime);
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_CAMERA_PREVIEW:
						// Pins the displayed time to the moment the preview is entered, unless a
						// time is already pinned, then stops both timers so the shown values stay
						// put.
						if (currentTime == null) {
							currentTime = new Date();
						}
						collectDecibel2(mCurStickerID);
						detectSpeedFilter(mCurStickerID);
						stopTimer();
						stopAltitudeTimer();
						updateTimeData();
						updateAltitudeData();
						// Location and distance keys are refreshed only when SosoMapLocation
						// reports the watermark as place- or time-related.
						if (SosoMapLocation.getInstance().realPlaceOrTimeRelated(mCurStickerID)) {
							updateLocationData();
							setHometownAndRefresh(true);
							setHometownAndRefresh(false);
						}
						
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_LOCATION_CHANGED:
						{
							mCurStickerID = WatermarkDataManager.getInstance().getCurrentSid();
							if (SosoMapLocation.getInstance().realPlaceOrTimeRelated(mCurStickerID)) {
								SosoMapLocation.getInstance().setRealPlaceOrTime(mCurStickerID);
							}
							// A fixed date may be null, in which case the time fields go back to
							// following the clock.
							currentTime = SosoMapLocation.getInstance().getFixedDate();
							String curId = WatermarkDataManager.getInstance().getCurrentSid();
							WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDom(curId);
							if (data != null) {
								// The watermark type is preferred; the id is used when the DOM is
								// missing or has no type, so lastWatermarkType is always non-empty
								// after this point.
								lastWatermarkType = data.mWatermarkType;
							}
							if (TextUtils.isEmpty(lastWatermarkType)) {
								lastWatermarkType = curId;
							}
							lastShotWatermarkType = "";
							collectDecibel2(curId);
							detectSpeedFilter(curId);
							stopTimer();
							stopAltitudeTimer();
							updateTimeData();
							updateAltitudeData();
							DataManager.getInstance().requestRefresh();
						}
						
						break;
					case MSG_WATERMARK_SWITCH:
						// Leaving a saved place or time: lastWatermarkType is cleared and the time
						// is unpinned unless the location is fixed. Stored face info and nodes are
						// dropped, and the distance is reset for watermarks that snap to a
						// position.
						lastWatermarkType = "";
						if (!SosoMapLocation.getInstance().isFixedLoaction()) {
							currentTime = null;
						}
						DataManager.getInstance().watermarkReady = false;
						DataManager.getInstance().clearFaceInfo();
						DataManager.getInstance().clearFaceNodes();
						String curId = WatermarkDataManager.getInstance().getCurrentSid();
						WaterMarkDomData data = MemoryCacheManager.getInstance().getWatermarkCache().getDom(curId);
						if (data != null && data.needSnapPostion()) {
							DataManager.getInstance().resetWatermarkDist(curId);
						}
						collectDecibel2(curId);
						detectSpeedFilter(curId);
						checkTickingTimer(curId);
						checkAltitudeTimer(curId);
						onWatermarkSelected(curId);
						updateTimeData();
						updateAltitudeData();
						updateDefaultCaptureDataFields();
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_LOCATION_REFRESH:
						updateLocationData();
						setHometownAndRefresh(true);
						setHometownAndRefresh(false);
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_WEATHER:
						updateWeatherData();
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_LONG_DISTANCE_CITY:
						setHometownAndRefresh(true);
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_LONG_DISTANCE_LOVE_CITY:
						setHometownAndRefresh(false);
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_SPEED:
						updateSpeedDisplay(msg.arg1);
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_EIGHT_SQUARE:
						showEightSquare(msg.arg1);
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_DECIBEL:
						// msg.obj was boxed by requestDecibel, so this unboxing cast expects a
						// Double.
						double dbValue = (Double)msg.obj;
						updateDecibel(dbValue);
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_CLEAR_CACHE:
						MemoryCacheManager.getInstance().getWatermarkCache().clearAll();
						break;
					case MSG_WATERMARK_CHANGED:
						{
							final String sid = (String) msg.obj;
							collectDecibel2(sid);
							detectSpeedFilter(sid);
							checkTickingTimer(sid);
							checkAltitudeTimer(sid);
							onWatermarkSelected(sid);
						}	
						break;
					case MSG_PLACE_TIME:
						{
							final String id = (String) msg.obj;
							SosoMapLocation.getInstance().setRealPlaceOrTime(id);
							currentTime = SosoMapLocation.getInstance().getFixedDate();
							DataManager.getInstance().refreshLocation("");
							updateTimeData();
							updateAltitudeData();
							DataManager.getInstance().requestRefresh();
						}

						break;
					case MSG_FACE_SET:
						// Pending counts are discarded so an older count message cannot replace
						// the detailed face results written next.
						observerThread.handler.removeMessages(MSG_FACE_COUNT);
						updateFaceInfoToPreview2((QQFaceNode[])msg.obj);
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_FACE_CLEAR:
						resetFaceData();
						DataManager.getInstance().requestRefresh();
						break;
					case MSG_FACE_COUNT:
						// Ignored in video mode. Counts map to level and twin codes: 0 gives -1
						// and -1; 1 gives -2 and -2; 2 gives -2 and -3; three or more give -2 and
						// -4.
						if (activity != null && activity.isVideoMode()) {
							break;
						}
						int faceCount = msg.arg1;
						if (faceCount != lastFaceLevel) {
							lastFaceLevel = faceCount;
							int level = -1;
							int twin = -2;
							switch (faceCount) {
							case 0:
								twin = -1;
								break;
							case 1:
								level = -2;
								break;
							case 2:
								level = -2;
								twin = -3;
								break;
							default:
								level = -2;
								twin = -4;
								break;
							}
							WaterMarkDictionary.getInstance().updateLogicData("faceLevelString", String.valueOf(level));
							WaterMarkDictionary.getInstance().updateLogicData("faceHappyString", String.valueOf(level));
							WaterMarkDictionary.getInstance().updateLogicData("facePoemString", String.valueOf(level));
							WaterMarkDictionary.getInstance().updateLogicData("faceTwinString", String.valueOf(twin));
							WaterMarkDictionary.getInstance().updateLogicData("faceDynamicImage", String.valueOf(level));
							DataManager.getInstance().requestRefresh();
						}
						break;
					case MSG_PREVIEW_IMAGE:
						// The bitmap goes to DataManager from the observer thread, not the
						// caller's thread.
						DataManager.getInstance().updatePreviewImage2((Bitmap) msg.obj);
						break;
					}
				}
			};
		}
	}
	
	public boolean isAltitudeTimerRunning () {
		return altitudeTimerRunning;
	}
	
	/**
	 * Keeps the smallest value passed to updateMin, starting from 100, so values of 100 or more
	 * never change it.
	 */
	class MinTracker {

		private final int initialValue = 100;
		private int min = initialValue;

		public int getMin() {
			return min;
		}

		public void updateMin(int value) {
			if (value < min) {
				min = value;
			}
		}

	}
	
	/**
	 * Picks the ruler scale from the smallest upper bound the altitude fits under: 3 m gives "0"
	 * and 350 m gives "500". Anything at or below -1 gives "-10", except -20000.0, which is stored
	 * as its own text, "-20000.0".
	 */
	private void updateAltitudeRuler(double nowAltitude) {
		
			if (nowAltitude == -20000.0) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", String.valueOf(-20000.0));
			}
			else if (nowAltitude <= -1) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", "-10");
			}else if (nowAltitude <= 5) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", "0");
			}else if (nowAltitude <= 200) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", "200");
			}else if (nowAltitude <= 500) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", "500");
			}else if (nowAltitude <= 1000) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", "1000");
			}else if (nowAltitude <= 2000) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", "2000");
			}else if (nowAltitude <= 4000) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", "4000");
			}else if (nowAltitude <= 5000) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", "5000");
			}else if (nowAltitude <= 6000) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", "6000");
			}else if (nowAltitude <= 8000) {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", "8000");
			}else {
				WaterMarkDictionary.getInstance().updateLogicData("gps.altitudeRulerType", "8848");
			}
	}
	
	/**
	 * -10000.0 is the value updateAltitudeData reads as no recorded shutter-press altitude.
	 */
	protected void setDefaultAltitude() {
		DataManager.getInstance().setShutButtonPressAltitude(-10000.0);
	}
	
	/**
	 * For the hour, week and month of one watermark id, the watermark's own value is kept if set,
	 * otherwise it is copied from the shared "hour", week image and "month" keys. Each key is
	 * appended to keyCache on every call, even when already present; the lock on keyCache
	 * serializes callers.
	 */
	public void addTimeEnumpickerKeys(String id) {
		synchronized(keyCache) {
			String key = MUTABLE_HOUR_KEY + id;
			String hour = (String) WaterMarkDictionary.getInstance().getLogicObject(key);
			if (TextUtils.isEmpty(hour)) {
				hour = (String) WaterMarkDictionary.getInstance().getLogicObject("hour");
			}
			keyCache.put(keyCache.size(), key);
			FileLogger.debug(TAG, "addTimeEnumpickerKeyToCache, logicKey = " + key + ", hour = " + hour);
			WaterMarkDictionary.getInstance().updateLogicData(key, hour);
			
			key = MUTABLE_WEEK_KEY + id;
			String week = (String) WaterMarkDictionary.getInstance().getLogicObject(key);
			if (TextUtils.isEmpty(week)) {
				week = (String) WaterMarkDictionary.getInstance().getLogicObject("mutableWeekweekDayImage");
			}
			keyCache.put(keyCache.size(), key);
			FileLogger.debug(TAG, "addTimeEnumpickerKeyToCache, logicKey = " + key + ", week = " + week);
			WaterMarkDictionary.getInstance().updateLogicData(key, week);
			
			key = MUTABLE_MONTH_KEY + id;
			String month = (String) WaterMarkDictionary.getInstance().getLogicObject(key);
			if (TextUtils.isEmpty(month)) {
				month = (String) WaterMarkDictionary.getInstance().getLogicObject("month");
			}
			keyCache.put(keyCache.size(), key);
			// One leading zero is dropped from the month, so "03" is stored as "3" while "12"
			// stays as it is.
			if (month.startsWith("0")) {
				month = month.substring(1);
			}
			FileLogger.debug(TAG, "addTimeEnumpickerKeyToCache, logicKey = " + key + ", month = " + month);
			WaterMarkDictionary.getInstance().updateLogicData(key, month);
		}
	}
	/**
	 * Without a context nothing happens. With weather info, the current, low and high temperatures
	 * are parsed as whole numbers and stored as text; without it all three are stored as "0".
	 */
	public void updateTemperature(Context ctx) {
		if (ctx != null) {
			if (preferences == null) {
				preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
			}
			int temp_now = 0, temp_low = 0, temp_high = 0;
			WeatherInfoItem item = DataManager.getInstance().getCurWeatherInfo();
			if (item != null) {
				temp_now = Integer.parseInt(item.getRealTimeTemp());
				temp_low = Integer.parseInt(item.getLowTemp());
				temp_high = Integer.parseInt(item.getHighTemp());
			}
			WaterMarkDictionary.getInstance().updateLogicData("temperature", String.valueOf(temp_now));
			WaterMarkDictionary.getInstance().updateLogicData("temperatureLow", Integer.toString(temp_low));
			WaterMarkDictionary.getInstance().updateLogicData("temperatureHigh", Integer.toString(temp_high));
		}
	}
}
