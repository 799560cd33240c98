/*
 * A serializable report record that keeps its values in a key-to-value map, with the key names
 * exposed through static getters. The constructor seeds the map with the fixed appid. Two
 * start-time values are kept as fields outside the map. Static helpers test "empty" and equality
 * only for Integer and String values, and toString lists the instance fields by reflection.
 * MMDataStore writes lists of these with Java serialization, so the map and its values must stay
 * within that store's permitted classes or loading fails.
 */
package com.tencent.zebra.util.report.mmreport;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MMDataModel implements Serializable {
	/**
	 * Saved files carry this id; changing it makes existing mm_data files fail to deserialize, and
	 * MMDataStore.load then returns null.
	 */
	private static final long serialVersionUID = 744233776105927388L;

	private static final String useripKey = "userip";
	private static final String provinceKey = "province";
	private static final String ispKey = "isp";
	private static final String appidKey = "appid";
	private static final String releaseversionKey = "releaseversion";
	private static final String commandidKey = "commandid";
	private static final String apnKey = "apn";
	private static final String resultcodeKey = "resultcode";
	private static final String stimeKey = "stime";
	private static final String deviceKey = "device";
	private static final String sdkversionKey = "sdkversion";
	private static final String touinKey = "touin";
	private static final String tmcostKey = "tmcost";
	private static final String reqsizeKey = "reqsize";
	private static final String rspsizeKey = "rspsize";
	private static final String frequencyKey = "frequency";
	private static final String serveripKey = "serverip";
	private static final String detailKey = "detail";
	private static final String seqKey = "seq";
	private static final String quaKey = "qua";
	private static final String buildKey = "build";
	private static final String deviceinfoKey = "deviceinfo";
	private static final String portKey = "port";
	private static final String upspeedKey = "upspeed";
	private static final String downspeedKey = "downspeed";
	/**
	 * Callers get the key names only through these getters, since the constants are private.
	 */
	public static String getUseripkey() {
		return useripKey;
	}
	public static String getProvincekey() {
		return provinceKey;
	}
	public static String getIspkey() {
		return ispKey;
	}
	public static String getAppidkey() {
		return appidKey;
	}
	public static String getReleaseversionkey() {
		return releaseversionKey;
	}
	public static String getCommandidkey() {
		return commandidKey;
	}
	public static String getApnkey() {
		return apnKey;
	}
	public static String getResultcodekey() {
		return resultcodeKey;
	}
	public static String getStimekey() {
		return stimeKey;
	}
	public static String getDevicekey() {
		return deviceKey;
	}
	public static String getSdkversionkey() {
		return sdkversionKey;
	}
	public static String getTouinkey() {
		return touinKey;
	}
	public static String getTmcostkey() {
		return tmcostKey;
	}
	public static String getReqsizekey() {
		return reqsizeKey;
	}
	public static String getRspsizekey() {
		return rspsizeKey;
	}
	public static String getFrequencykey() {
		return frequencyKey;
	}
	public static String getServeripkey() {
		return serveripKey;
	}
	public static String getDetailkey() {
		return detailKey;
	}
	public static String getSeqkey() {
		return seqKey;
	}
	public static String getQuakey() {
		return quaKey;
	}
	public static String getBuildkey() {
		return buildKey;
	}
	public static String getDeviceinfokey() {
		return deviceinfoKey;
	}
	
	public static String getPortkey() {
		return portKey;
	}
	public static String getUpspeedkey() {
		return upspeedKey;
	}
	public static String getDownspeedkey() {
		return downspeedKey;
	}
	/**
	 * Put into the map as an Integer under "appid" by every constructed model; a later addValue
	 * with that key overwrites it.
	 */
	private static final int APPID = 1000076;
	/**
	 * Must stay a HashMap holding only permitted value types (such as Integer, Long, String,
	 * Boolean) for MMDataStore.load to read it back; setDataMap accepts any Map.
	 */
	private Map<String, Object> dataMap;
	private long stime;
	private long stimeInMillis;
	public MMDataModel(){
		dataMap = new HashMap<String, Object>();
		dataMap.put(appidKey, APPID);
	}
	/**
	 * Overwrites any earlier value for the same key; HashMap also accepts a null key or value.
	 */
	public void addValue(String key, Object value) {
		dataMap.put(key, value);
	}
	public Object getValue(String key) {
		return dataMap.get(key);
	}
	public Map<String, Object> getDataMap() {
		return dataMap;
	}
	public void setDataMap(Map<String, Object> dataMap) {
		this.dataMap = dataMap;
	}
	
	/**
	 * Only an Integer 0 or a null or empty String counts as empty. Examples: 0 gives true, ""
	 * gives true, null gives false (not an instance of either type), and Long 0 gives false.
	 */
	public static boolean isEmpty(Object value){
		try{
			if (value instanceof Integer && ((Integer)value) == 0) {
				return true;
			}else if (value instanceof String && TextUtils.isEmpty((String) value)) {
				return true;
			}
		}catch(Exception e){
		}
		return false;
	}
	
	/**
	 * Compares only two Integers or two Strings by value; mixed or other types give false.
	 * Examples: Integer 5 with Integer 5 is true, Integer 5 with Long 5 is false, and two equal
	 * Doubles are false.
	 */
	public static boolean equals(Object object1, Object object2){
		if(object1 == null || object2 == null){
			return false;
		}
		boolean result = false;
		try{
			if (object1 instanceof Integer && object2 instanceof Integer) {
				result = ((Integer) object1).equals((Integer)object2);
			} else  if (object1 instanceof String && object2 instanceof String) {
				result = ((String) object1).equals((String)object2);
			}
		}catch(Exception e){
		}
		return result;
	}
	
	@Override
	public String toString(){
		// Output looks like "MMDataModel###dataMap={...};stime=0;stimeInMillis=0;". The primitive
		// longs always print, and dataMap prints only when it is non-null.
		StringBuffer sb = new StringBuffer();
		String className = getClass().getSimpleName();
		sb.append(className).append("###");
		try{
			// getClass() is the runtime class, so for a subclass only that subclass's own fields
			// are listed, not these.
			Field[] fields = getClass().getDeclaredFields();
			if(fields == null || fields.length == 0){
				return sb.toString();
			}
			for(Field field : fields){
				if(field == null){
					continue;
				}
				boolean accessible = field.isAccessible();
				try{
					//过滤final、static
					if(Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers())){
						continue;
					}
					field.setAccessible(true);
					Object obj = field.get(this);
					if(obj != null){
						sb.append(field.getName()).append("=").append(obj).append(";");
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Restores the field's original accessibility even when reading it failed.
					field.setAccessible(accessible);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return sb.toString();
	}
	public long getStime() {
		return stime;
	}
	public void setStime(long stime) {
		this.stime = stime;
	}
	public long getStimeInMillis() {
		return stimeInMillis;
	}
	public void setStimeInMillis(long stimeInMillis) {
		this.stimeInMillis = stimeInMillis;
	}
}
