/*
 * One city's weather as a JCE struct with tags 0 to 10: scalar readings first, then two maps,
 * forecasts keyed by day number and alarms keyed by id. writeTo and readFrom keep the same
 * ascending tag order. readFrom relies on two static sample maps, built once and shared by all
 * instances, to tell the reader the key and value types of each map. display prints every field by
 * name at the given level.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * The weather in a city: now, today's extremes, sun times, PM2.5, forecasts by day (0 is today) and alarms by id.
 */
public final class stWeather extends JceStruct
{
	/**
	 * Sample maps, with one entry each: a (short) 0 key with an empty ForecastInfo, and a String
	 * key with an empty AlarmInfo. Only their types matter, because they fix how the entries at
	 * tags 9 and 10 are decoded.
	 */
	static Map<Short, ForecastInfo> cache_mapForecastInfo;
	static Map<String, AlarmInfo> cache_mapAlarminfo;

	public int iCityCode = 0;
	public String strCityName = "";
	public int iWeather = 0;
	/**
	 * Temperatures here are int, while ForecastInfo keeps its extremes as short.
	 */
	public int iTempCurr = 0;
	public int iTempMax = 0;
	public int iTempMin = 0;
	public String strSunriseTime = "";
	public String strSunsetTime = "";
	public int iPM2p5 = 0;
	/**
	 * Look entries up with a Short key, for example get((short) 1); get(1) boxes the key to an
	 * Integer and finds nothing.
	 */
	public Map<Short, ForecastInfo> mapForecastInfo = null;
	public Map<String, AlarmInfo> mapAlarminfo = null;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.iCityCode, 0);
		_os.write(this.strCityName, 1);
		_os.write(this.iWeather, 2);
		_os.write(this.iTempCurr, 3);
		_os.write(this.iTempMax, 4);
		_os.write(this.iTempMin, 5);
		_os.write(this.strSunriseTime, 6);
		_os.write(this.strSunsetTime, 7);
		_os.write(this.iPM2p5, 8);
		_os.write(this.mapForecastInfo, 9);
		_os.write(this.mapAlarminfo, 10);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.iCityCode = _is.read(this.iCityCode, 0, false);
		this.strCityName = _is.readString(1, false);
		this.iWeather = _is.read(this.iWeather, 2, false);
		this.iTempCurr = _is.read(this.iTempCurr, 3, false);
		this.iTempMax = _is.read(this.iTempMax, 4, false);
		this.iTempMin = _is.read(this.iTempMin, 5, false);
		this.strSunriseTime = _is.readString(6, false);
		this.strSunsetTime = _is.readString(7, false);
		this.iPM2p5 = _is.read(this.iPM2p5, 8, false);
		// The sample map is built only on the first decode, then reused by every later readFrom of
		// any stWeather.
		if (cache_mapForecastInfo == null)
		{
			cache_mapForecastInfo = new HashMap<Short, ForecastInfo>();
			cache_mapForecastInfo.put((short) 0, new ForecastInfo());
		}
		this.mapForecastInfo = _is.read(cache_mapForecastInfo, 9, false);
		if (cache_mapAlarminfo == null)
		{
			cache_mapAlarminfo = new HashMap<String, AlarmInfo>();
			cache_mapAlarminfo.put("", new AlarmInfo());
		}
		this.mapAlarminfo = _is.read(cache_mapAlarminfo, 10, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.iCityCode, "iCityCode");
		_ds.display(this.strCityName, "strCityName");
		_ds.display(this.iWeather, "iWeather");
		_ds.display(this.iTempCurr, "iTempCurr");
		_ds.display(this.iTempMax, "iTempMax");
		_ds.display(this.iTempMin, "iTempMin");
		_ds.display(this.strSunriseTime, "strSunriseTime");
		_ds.display(this.strSunsetTime, "strSunsetTime");
		_ds.display(this.iPM2p5, "iPM2p5");
		_ds.display(this.mapForecastInfo, "mapForecastInfo");
		_ds.display(this.mapAlarminfo, "mapAlarminfo");
	}
}
