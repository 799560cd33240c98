/*
 * Fetches current weather and a five-day forecast for the device position and hands the parsed
 * result to an ItemCallback. The constructor reads longitude and latitude from the SosoMapLocation
 * singleton and immediately calls doJceRequest. That method packs a request header and a
 * stGetWeatherReq into a byte body and posts it through an HttpRequestTask on a new thread, with
 * this object as the listener. The reply arrives in onGetResponseSucceed, which copies the
 * stGetWeatherRsp into a WeatherInfoItem with forecast and alarm lists, or in onGetResponseFailed.
 * Results and failures reach the caller only through the callback, either as onItemLoaded or as an
 * onResult code pair.
 */
package com.tencent.zebra.util;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import LBSClientInterfaceV2.AlarmInfo;
import LBSClientInterfaceV2.ForecastInfo;
import LBSClientInterfaceV2.GPSTYPE;
import LBSClientInterfaceV2.stGPS;
import LBSClientInterfaceV2.stGetWeatherReq;
import LBSClientInterfaceV2.stGetWeatherRsp;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.qq.a.a.c;
import com.qq.a.a.f;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.version.callback.ItemCallback;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.data.preset.WeatherAlarmInfo;
import com.tencent.zebra.util.data.preset.WeatherForecastInfo;
import com.tencent.zebra.util.download.HttpRequestTask;
import com.tencent.zebra.util.download.JceUtils;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.log.FileLogger;

import java.net.SocketTimeoutException;
import java.util.Set;

public class WeatherInfo implements ResponseListener
{
	private static final String TAG = WeatherInfo.class.getSimpleName();
	private Context mContext;
	
	private double mLongitude;
	private double mLatitude;
	
	private ItemCallback mWeatherReqCallback = null;
	
	/**
	 * Maps the numeric weather code from the response to the phenomenon name stored in
	 * WeatherInfoItem; codes are matched against mCode only.
	 */
	private enum Weather
	{
		DEFAULT(-1, ""),
		SUNSHINE(0, "sunny"),
		CLOUDY(1, "cloudy"),
		OVERCAST(2, "overcast"),
		RAINY(3, "rain"),
		SNOW(4, "snow"),
		FOG(5, "fog"),
		RAINANDSNOW(6, "sleet"),
		THUNDERSHOWER(7, "thundershower"),
		SAND(8, "sand"),
		WIND(9, "wind");
		
		private int mCode;
		
		// The name the templates' weather cases match.
		private String mName;
		
		private Weather(int code, String name)
		{
			mCode = code;
			mName = name;
		}
		
		private int getCode()
		{
			return mCode;
		}
		
		static Weather getDefault()
		{
			return DEFAULT;
		}
		
		/**
		 * Scans all constants in turn, e.g. code 3 gives RAINY and so "rain", while a code no
		 * constant carries, such as 42, falls back to DEFAULT rather than failing.
		 */
		static Weather mapCodeToValue(int code)
		{
			Weather[] weatherArr = values();
			
			for(Weather weather : weatherArr)
			{
				if(code == weather.getCode())
				{
					return weather;
				}
			}
			
			return getDefault();
		}
		
		/**
		 * The context argument is not used; the call logs the code and name and returns mName.
		 */
		public String toString(Context context)
		{
			FileLogger.debug(TAG, "weather, code:" + mCode + "|name:" + mName);
			return mName;
		}
	}
	
	/**
	 * The request is sent from inside the constructor, so the callback must be ready for results
	 * before construction returns; the coordinates are captured once here and not refreshed later.
	 */
	public WeatherInfo(Context context, ItemCallback callback) throws Exception
	{
		Log.d(TAG, "[WeatherInfo] Constructor + Begin");
		mContext = context;
		mWeatherReqCallback = callback;
		
		mLongitude = SosoMapLocation.getInstance().getLongitude();
		mLatitude  = SosoMapLocation.getInstance().getLatitude();
		
		doJceRequest();
		
		Log.d(TAG, "[WeatherInfo] Constructor + End");
	}
	
	@Override
	public void onGetResponseSucceed(byte[] result, int cookie) 
	{
		// An empty or missing body is reported with the same (3, 4) pair used below for a bad
		// header, a missing weather block and any exception while parsing.
		if(result == null || result.length == 0)
		{
			try
			{
				if(null != mWeatherReqCallback)
					mWeatherReqCallback.onResult(3, 4);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				if(null != mWeatherReqCallback)
					mWeatherReqCallback.onResult(3, 4);
			}
			
			return;
		}
		
		try
		{
			f decoder = new f();
			((c)decoder).a("UTF-8");
			decoder.a(result);
			// Both objects are looked up under the same names that doJceRequest used when packing
			// the request body.
			stRspHeader rspHeader = (stRspHeader)decoder.d("stRspHeader");
			stGetWeatherRsp rspWeather = (stGetWeatherRsp)decoder.d("stGetWeatherRsp");

			// A non-zero iRet means the server rejected the request, so nothing else in the body
			// is read.
			if(rspHeader == null || rspHeader.iRet != 0)
			{
				if(null != mWeatherReqCallback)
					mWeatherReqCallback.onResult(3, 4);
				
				return;
			}

			FileLogger.debug(TAG, "stRspHeader Weather header = " + rspHeader.iRet + ", " + rspHeader.sErrmsg);
			if(rspWeather == null || rspWeather.stWeather == null)
			{
				if(null != mWeatherReqCallback)
					mWeatherReqCallback.onResult(3, 4);
				
				return;
			}

			WeatherInfoItem weatherInfo = new WeatherInfoItem();

			weatherInfo.setCityCode(rspWeather.stWeather.iCityCode);
			weatherInfo.setCityName(rspWeather.stWeather.strCityName);
			weatherInfo.setWeatherPhenomena(Weather.mapCodeToValue(rspWeather.stWeather.iWeather).toString(mContext));
			weatherInfo.setRealTimeTemp(String.valueOf(rspWeather.stWeather.iTempCurr));
			weatherInfo.setHighTemp(String.valueOf(rspWeather.stWeather.iTempMax));
			weatherInfo.setLowTemp(String.valueOf(rspWeather.stWeather.iTempMin));
			weatherInfo.setSunRiseTime(rspWeather.stWeather.strSunriseTime);
			weatherInfo.setSunSetTime(rspWeather.stWeather.strSunsetTime);

			weatherInfo.setPm25(String.valueOf(rspWeather.stWeather.iPM2p5));
			if(rspWeather.stWeather.mapForecastInfo != null)
			{
				// The map is keyed by Short, so the key must be cast; a plain 0 would autobox to
				// Integer and never match. The UV index comes from entry 0 only.
				ForecastInfo info = rspWeather.stWeather.mapForecastInfo.get((short)0);
				if(info != null)
					weatherInfo.setUv(Integer.toString(info._uv_idx));
			}

			// The category reuses the phenomenon name mapped above.
			weatherInfo.setCategory(weatherInfo.getWeatherPhenomena());
			if(rspWeather.stWeather.mapForecastInfo != null && rspWeather.stWeather.mapForecastInfo.size() > 0)
			{
				// Forecast entries keep their server Short key, widened to int, so gaps in the
				// server keys stay gaps here; null entries are skipped.
				SparseArray<WeatherForecastInfo> forecastList = new SparseArray<WeatherForecastInfo>();
				Set<Short> keySet = rspWeather.stWeather.mapForecastInfo.keySet();
				for(Short key : keySet)
				{
					WeatherForecastInfo tempForecastInfo = new WeatherForecastInfo();
					
					ForecastInfo info = rspWeather.stWeather.mapForecastInfo.get(key);
					if(info != null)
					{
						FileLogger.debug(TAG, "onGetResponseSucceed, key = " + key + ", date = " + info._date);

						tempForecastInfo.weatherDaytime = info._bwea;			//白天天气现象
						tempForecastInfo.weatherNight = info._ewea;				//夜间天气现象
						tempForecastInfo.windDirectionDaytime = info._bwd;			//白天风向
						tempForecastInfo.windDirectionNight = info._ewd;				//夜间风向
						tempForecastInfo.windPowerDaytime = info._bws;			//白天风力
						tempForecastInfo.windPowerNight = info._ews;				//夜间风力
						tempForecastInfo.maxTemperature = info._tmax;				//最高温度
						tempForecastInfo.minTemperature = info._tmin;				//最低温度

						tempForecastInfo.dressing = info._ct;
						tempForecastInfo.dressingDetail = info._ct_n;
						
						tempForecastInfo.catchCode = info._co;
						tempForecastInfo.catchColdDetail = info._co_n;
						
						tempForecastInfo.morningExe = info._cl;
						tempForecastInfo.morningExeDetail = info._cl_n;
						
						tempForecastInfo.airCond = info._ac;
						tempForecastInfo.airCondDetail = info._ac_n;
						
						tempForecastInfo.carWash = info._xc;
						tempForecastInfo.carWashDetail = info._xc_n;
						
						tempForecastInfo.umbrella = info._ys;
						tempForecastInfo.umbrellaDetail = info._ys_n;
						
						tempForecastInfo.polution = info._pl;
						tempForecastInfo.polutionDetail = info._pl_n;
						
						tempForecastInfo.beer = info._pj;
						tempForecastInfo.beerDetail = info._pj_n;
						
						tempForecastInfo.drying = info._ls;
						tempForecastInfo.dryingDetail = info._ls_n;
						
						tempForecastInfo.shopping = info._gj;
						tempForecastInfo.shoppingDetail = info._gj_n;
						
						tempForecastInfo.uv = info._uv;
						tempForecastInfo.uvDetail = info._uv_n;
						
						tempForecastInfo.heatstroke = info._zs;
						tempForecastInfo.heatstrokeDetail = info._zs_n;
						
						forecastList.put(key, tempForecastInfo);
					}
				}
				
				weatherInfo.setForecastInfo(forecastList);
			}
			
			if(rspWeather.stWeather.mapAlarminfo != null && rspWeather.stWeather.mapAlarminfo.size() > 0)
			{
				// Alarms are renumbered from 0 in the key set's iteration order, and null entries
				// use no index, e.g. keys a, b (null), c become 0 and 1.
				SparseArray<WeatherAlarmInfo> weatherAlarmList = null;
				int index = 0;
				
				weatherAlarmList = new SparseArray<WeatherAlarmInfo>();
				Set<String> keySet = rspWeather.stWeather.mapAlarminfo.keySet();
				for(String key : keySet)
				{
					AlarmInfo info = rspWeather.stWeather.mapAlarminfo.get(key);
					if(info != null)
					{
						FileLogger.debug(TAG, "onGetResponseSucceed, key = " + key + ", signalType = " + info.signalType);
						WeatherAlarmInfo tempWeatherAlarmInfo = new WeatherAlarmInfo();
						
						tempWeatherAlarmInfo.stationId = info.stationId;
						tempWeatherAlarmInfo.stationName = info.stationName;
						tempWeatherAlarmInfo.signalType = info.signalType;
						tempWeatherAlarmInfo.signalLevel = info.signalLevel;
						tempWeatherAlarmInfo.issueTime = info.issueTime;
						tempWeatherAlarmInfo.remissionTime = info.relieveTime;
						tempWeatherAlarmInfo.issueContent = info.issueContent;
						tempWeatherAlarmInfo.lat = info.lat;
						tempWeatherAlarmInfo.lon = info.lon;
						tempWeatherAlarmInfo.signalTypeInt = info.signalTypeInt;
						tempWeatherAlarmInfo.signalLevelInt = info.signalLevelInt;
						
						weatherAlarmList.put(index, tempWeatherAlarmInfo);
						index++;
					}
				}
				
				weatherInfo.setLifeIndexInfo(weatherAlarmList);
			}

			FileLogger.debug(TAG, "weather info:" + weatherInfo.toString());

			FileLogger.debug(TAG, "mWeatherReqCallback:" + mWeatherReqCallback);
			// hasWeather on the location singleton is set only when a callback received the item.
			if(null != mWeatherReqCallback)
			{
			    mWeatherReqCallback.onItemLoaded(weatherInfo);
			    SosoMapLocation.getInstance().hasWeather = true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			if(null != mWeatherReqCallback)
				mWeatherReqCallback.onResult(3, 4);
		}
	}

	/**
	 * String bodies are ignored; this listener handles only the byte array overload.
	 */
	@Override
	public void onGetResponseSucceed(String result, int cookie) 
	{
	}

	@Override
	public void onGetResponseFailed(Exception e, int cookie) 
	{
		FileLogger.error(TAG, "[onGetResponseFailed] get weather info failed with network error", e);
		if(null != mWeatherReqCallback)
		{
		    // A socket timeout is reported as (2, 2) and any other network failure as (1, 3), so
		    // callers can tell the two apart.
		    if(e instanceof SocketTimeoutException)
		    {
		        mWeatherReqCallback.onResult(2, 2);
		    }
		    else
		    {
		        mWeatherReqCallback.onResult(1, 3);
		    }
		}
	}

	@Override
	public void onCloseReaderFailed(Exception e) 
	{
		FileLogger.error(TAG, "[onCloseReaderFailed] get weather info with httpUtil close reader error", e);
	}
	
	private void doJceRequest()
	{
		Log.d(TAG, "[doJceRequest] + Begin");
		try
		{
			// Both coordinates at zero counts as no location fix, and no request is sent. The
			// callback gets (1, 6) when location is enabled or no context exists, and (1, 5) when
			// location is disabled.
			if(mLongitude == 0 && mLatitude == 0)
			{
				if(DataManager.getInstance().getContext() == null)
				{
					mWeatherReqCallback.onResult(1, 6);
					return;
				}
				
				if(SosoMapLocation.isLocationEnabled(DataManager.getInstance().getContext()))
				{
					mWeatherReqCallback.onResult(1, 6);
				}
				else
				{
					mWeatherReqCallback.onResult(1, 5);
				}
				return;
			}
			
			
			stReqHeader reqHeader = JceUtils.buildHeader("LBS", "GetWeather", DataManager.getInstance().getCachedId(), DataManager.getInstance().getCachedPath());
			
			stGPS gps = new stGPS();
			gps.fLon = mLongitude;
			gps.fLat = mLatitude;
			gps.iAlt = (int)SosoMapLocation.getInstance().getAltitude();
			// Coordinates are tagged with the GPS_MARS type, and the altitude is truncated to a
			// whole number.
			gps.eType = GPSTYPE.GPS_MARS.value();
			
			stGetWeatherReq reqWeather = new stGetWeatherReq();
			reqWeather.stGps = gps;
			// Asks for five forecast days; the parsed forecast list holds whatever keys the server
			// returns.
			reqWeather.iForecastDay = 5;

			// The strings passed here are the same "LBS" and "GetWeather" given to buildHeader and
			// buildUrl.
			f encoder = new f();
			encoder.f("LBS");
			encoder.g("GetWeather");
			((c)encoder).a("UTF-8");
			encoder.a("stReqHeader", reqHeader);
			encoder.a("stGetWeatherReq", reqWeather);
			
			byte[] reqByteBody = encoder.f();
			
			String url = JceUtils.buildUrl("LBS", "GetWeather");

			// Sending runs on a new thread, so this method returns before any response; results
			// arrive later through the listener methods.
			HttpRequestTask task = new HttpRequestTask(url, this, reqByteBody);
			new Thread(task).start();
		}
		catch(Exception ex)
		{
			// Any exception while building the request is reported as (1, 5), the same pair as
			// location disabled.
			ex.printStackTrace();
			if(mWeatherReqCallback != null)
			{
				mWeatherReqCallback.onResult(1, 5);
			}
		}
		
		Log.d(TAG, "[doJceRequest] + End");
	}
	
}
