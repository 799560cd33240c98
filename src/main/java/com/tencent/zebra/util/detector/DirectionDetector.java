/*
 * Turns accelerometer and magnetometer readings into a Chinese compass label and posts it to a
 * Handler. startListening registers one shared listener for both sensors. Each event stores a copy
 * of the latest reading for its sensor and then recomputes the heading from the current pair, so a
 * message is posted on each event from either sensor. stopListening unregisters that listener from
 * both sensors.
 */
package com.tencent.zebra.util.detector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.math.BigDecimal;

public class DirectionDetector {

	private static final String TAG = "DirectionDetector"; 

	private Handler handler = null;
	Context context = null;

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;

	public DirectionDetector(Handler h, Context c) throws Exception {
		handler = h;
		context = c;
		initSensors();
	}

	private void initSensors() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	protected void startListening() {
		if (sensorManager == null) return;
		sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
	}
	protected void stopListening() {
		if (sensorManager != null) sensorManager.unregisterListener(sensorListener);
	}

	/**
	 * Hold the most recent reading of each sensor; until a sensor has reported, its array is all
	 * zeros.
	 */
	float[] accelerometerValues = new float[3];
	float[] magnetometerValues = new float[3];

	final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magnetometerValues = event.values.clone();
			}
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = event.values.clone();
			}
			computeDirection();
		}
	};

	private void computeDirection()
	{
		float[] values = new float[3];  
		float[] R = new float[9];  
		// The rotation matrix needs both the gravity and the magnetic vectors. values[0] from
		// getOrientation is the azimuth in radians, and the next line turns it into degrees
		// between -180 and 180.
		SensorManager.getRotationMatrix(R, null, accelerometerValues, magnetometerValues);  
		SensorManager.getOrientation(R, values);  

		float theta = (float) Math.toDegrees(values[0]);  
		Log.i(TAG, "nihaonihao " + theta);  

		String direction = "";
		// Positive angles run clockwise from north and negative ones counter-clockwise. Each of
		// the eight main labels gets a 10° band, and angles between bands carry their offset from
		// the nearer axis. For example, theta 20.36 gives 北偏东20.4°, and theta -120 gives 西偏南30.0°.
		if (theta >= -5 && theta < 5) {           // 正N : -5 ~ 5
			direction = "正北"; 
		} else if ( theta >= 5 && theta < 40 ) {  // 北偏东0°~40° : 5 ~ 40
			direction = "北偏东" + String.valueOf(round(theta,1)) + "°";
		} else if ( theta >= 40 && theta < 50 ) { // NE : 40~50
			direction = "东北"; 
		} else if ( theta >= 50 && theta < 85 ) { // 东偏北 : 50~85
			direction = "东偏北" + String.valueOf(round(90-theta,1)) + "°";
		} else if ( theta >= 85 && theta <= 95) { // 东 85~95
			direction = "正东"; 
		} else if ( theta >= 95 && theta <= 130) { // 东南100°~130° : 95~130
			direction = "东偏南" + String.valueOf(round(theta-90,1)) + "°";
		} else if ( theta >= 130 && theta < 140) { // 东南130°~140° : 130~140
			direction = "东南"; 
		} else if ( theta >= 140 && theta <= 175) { // 南偏东140°~175° : 140~175
			direction = "南偏东" + String.valueOf(round(180-theta,1)) + "°";
		} else if ((theta >= 175 && theta <= 185) || (theta >= -180 && theta < -175) ) { // 南 175~185 -180~ -175
			direction = "正南"; 
		} else if ( theta >= -175 && theta <= -140) { // 南偏西140°~175° : -175 ~ -140
			direction = "南偏西" + String.valueOf(round(theta+180,1)) + "°";
		} else if (theta >= -140 && theta < -130) { // 西南 -130 ~ -140
			direction = "西南";
		} else if (theta >= -130 && theta <= -95) {
			direction = "西偏南" + String.valueOf(round(Math.abs(theta)-90,1)) + "°";
		} else if (theta >= -95 && theta < -85) {
			direction = "正西"; 
		} else if (theta >= -85 && theta <= -50) {
			direction = "西偏北" + String.valueOf(round(theta+90,1)) + "°";
		} else if (theta >= -50 && theta < -40) {
			direction = "西北"; 
		} else if (theta >= -40 && theta <= -5) {
			direction = "北偏西" + String.valueOf(round(Math.abs(theta),1)) + "°";
		}

		Log.i(TAG, "nihaonihao " + direction);  
		// 10028: direction update message
		handler.removeMessages(10028);
		Message msg = handler.obtainMessage(10028, direction);
		handler.sendMessage(msg);
	}

	public static float round(float v, int scale) {
		// Going through Float.toString makes the decimal match the printed float, so 20.35f rounds
		// half up to 20.4 instead of being pulled down by its binary value.
		BigDecimal b = new BigDecimal(Float.toString(v));
		return b.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
