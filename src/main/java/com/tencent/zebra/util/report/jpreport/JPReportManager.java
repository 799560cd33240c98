/*
 * Measures one network request and reports it to a server. startCollecting creates a fresh JPData
 * with client information and the start time. finishCollecting then copies the request's results
 * from a Bundle, computes the delay and calls startReport. startReport picks the up or down
 * endpoint, packs the record as JSON into a single form parameter and sends it on a new thread,
 * and responseListener only logs the outcome. The data record and startTime are shared between
 * these calls, so each finishCollecting must follow its own startCollecting.
 */
package com.tencent.zebra.util.report.jpreport;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.download.HttpRequestTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JPReportManager {
	
	
	private static final String TAG = "JPReportManager";
	/**
	 * The record in progress; startCollecting replaces it, so a second start before a finish
	 * discards the first record.
	 */
	private JPData data = null;
	/**
	 * Created lazily by getInstance; the public constructor also allows separate instances, each
	 * with its own record.
	 */
	private static JPReportManager instance;
	private Context context;
	public static final int ACTION_UP = 0;		//上行
	public static final int ACTION_DOWN = 1;	//下行
	
	/**
	 * Wall-clock milliseconds at startCollecting; finishCollecting subtracts it from endTime.
	 */
	private long startTime;
	private long endTime;
	
	public static JPReportManager getInstance() {
		if (instance == null) {
			instance = new JPReportManager();
		}
		return instance;
	}
	
	public JPReportManager() {
		super();
		context = GlobalConfig.getContext();
	}
	
	public void startCollecting() {
		// A new record per call, so no values carry over from the previous report.
		data = new JPData();

		Log.i(TAG,"[collectingBegin] + Being");
		//初始化JPData数据。
		if (data != null) {
			//基本信息部分，每次都自动附上的。
			data.setTerminal(JPData.OS_ANDROID);	// Key = terminal , Value = Android
			data.setTerminalver(QPUtil.getAppVersionName(context));	// Key = terminalver, Value = 应用版本号
			data.setRefer(ACTION_UP);	// Key = refer , Value = 0(上行) or 1(下行)
			data.setNetwork(QPUtil.getNetworkType(context));	// Key = network , Value = 网络类型
			
			//用户ID，目前填空值。
			PreferenceManager.getDefaultSharedPreferences(context);
			
			// 开始上报的时间
			startTime = Calendar.getInstance().getTimeInMillis();
			// Stored as whole seconds, while startTime keeps milliseconds for the delay
			// computation.
			data.setTime((int)(startTime/1000));	// Key = time(s), Value = 请求开始
			Log.d(TAG,"[collectingBegin] mData = " + data.toString());
		}
		Log.i(TAG,"[collectingBegin] + End");
	}
	
	public void finishCollecting(int action, Bundle bundle) {
		Log.i(TAG,"[collectingEnd] + Being");
		
		// With a null bundle, url, size, errcode, extend and msg keep what startCollecting left
		// (null or 0). Bundle.getInt gives 0 for a missing key.
		if (bundle != null) {
			
			// 内层区域检测信息，可以在进入时上报。
			String url = bundle.getString("url");
			int size = bundle.getInt("size");
			int errcode = bundle.getInt("errcode");
			String extend = bundle.getString("extend");
			String msg = bundle.getString("msg");
			
			// 检查url，空值不记录！
			if (!TextUtils.isEmpty(url)) {
				data.setUrl(url);	// Key = url, Value = 请求url
			}
			data.setSize(size);   // Key = size(byte), Value = 请求包大小
			// 检查扩展参数，空值不记录！
			if (!TextUtils.isEmpty(extend)) {
				data.setExtend(extend);		// Key = extend, Value = 其他数据
			}
			data.setErrcode(errcode);		// Key = errcode, Value = 请求返回错误码
			// 检查错误信息，空值不记录！
			if (!TextUtils.isEmpty(msg)) {
				data.setMsg(msg);		// Key = msg, Value = 请求返回错误信息：如返回包头错误，包体为空等
			}
		}
		// 结束上报的时间
		endTime = Calendar.getInstance().getTimeInMillis();
		
		// Example: start 1000 ms, end 1350 ms gives a delay of 350.
		long delay = endTime - startTime;

		if (data != null) {
			data.setDelay((int)delay);		// Key = delay(ms), Value = 请求网络延时
			data.setFlow(0);		// Key = flow(byte), Value = 请求本身总字节长短
			data.setRetry(0);		// Key = retry, Value = 请求重试次数
			Log.d(TAG,"[collectingEnd] mData = " + data.toString());
		}
		Log.i(TAG,"[collectingEnd] + End");
		// The report goes out right away; action only chooses the endpoint, since refer was
		// already fixed to ACTION_UP.
		startReport(action);
	}
	
	/**
	 * Returns a one-element list whose single parameter "data" holds the whole record as a JSON
	 * string, or null when there is no record. A put that throws is printed, and the keys added
	 * before it are still sent.
	 */
	private List<NameValuePair> generateParams(JPData data) {
		List<NameValuePair> params = null;
		if (data == null) {
			return null;
		} else {
			params = new ArrayList<NameValuePair>();
			JSONObject json = new JSONObject();
			
			try {
				json.put("terminal", data.getTerminal());
				json.put("terminalver", data.getTerminalver());
				json.put("refer", data.getRefer());
				json.put("network", data.getNetwork());
				json.put("uin", data.getUin());
				json.put("time", data.getTime());
				json.put("url", data.getUrl());
				json.put("size", data.getSize());
				json.put("delay", data.getDelay());
				json.put("extend", data.getExtend());
				
				json.put("errcode", data.getErrcode());
				json.put("flow", data.getFlow());
				json.put("retry", data.getRetry());
				json.put("msg", data.getMsg());
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG,"[generateParams] json = " + json.toString());

			params.add(new BasicNameValuePair("data", json.toString()));
		}
		return params;
	}
	
	public void startReport(int action){
		Log.i(TAG, "[startReport] + Begin");
		Log.d(TAG, "[startReport] action = " + action);

		String uri = null;
		// ACTION_DOWN selects the down URL and ACTION_UP the up URL.
		if(action == ACTION_DOWN){
			uri = AddressUtil.JP_REPORT_DOWN_URL;
		}else if(action == ACTION_UP){
			uri = AddressUtil.JP_REPORT_UP_URL;
		}
		
		List<NameValuePair> params = generateParams(data);
		Log.d(TAG, "[startReport] params: " + params.toString());
		HttpRequestTask task = new HttpRequestTask(uri, params, responseListener);
		// Runs the request on its own thread so the caller is not blocked by the network.
		new Thread(task).start();
		Log.i(TAG, "[startReport] + End");
	}
	
	/**
	 * Only logs; byte responses and reader-close failures are ignored, and no report is retried.
	 */
	ResponseListener responseListener = new ResponseListener() {
		
		@Override
		public void onGetResponseSucceed(String responseStr, int statusCode) {
			Log.d(TAG,"[onGetResponseSucceed] statusCode = " + statusCode);
		}
		
		@Override
		public void onGetResponseSucceed(byte[] responseByte, int statusCode) {
			
		}
		
		@Override
		public void onGetResponseFailed(Exception e, int statusCode) {
			Log.d(TAG,"[onGetResponseFailed] statusCode = " + statusCode + ", Exception =" + e.toString());
		}
		
		@Override
		public void onCloseReaderFailed(Exception e) {
			
		}
	};
}
