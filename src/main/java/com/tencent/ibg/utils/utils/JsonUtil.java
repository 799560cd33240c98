/*
 * Null-tolerant wrappers around org.json lookups. Each getter first checks hasValue or
 * isValidIndex. On a missing key, a JSON null, an out-of-range index or a JSONException it returns
 * a default instead of throwing, and it logs the exception through AppLog. The short forms default
 * to "" for strings, -1 for numbers and false for booleans, while the container getters return an
 * empty JSONObject or JSONArray, never null. The Date getters read a long timestamp and convert it
 * with DateUtil.
 */
package com.tencent.ibg.utils.utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static final String TAG = "JsonUtil-JSONException";
	
	private static final String NULL_STRING = "null";
	private static final String TRUE_STRING = "true";
	private static final String ONE_STRING = "1";
	private static final String EMPTY_STRING = "";

	/**
	 * Returns null rather than throwing when the text is not a valid JSON object.
	 */
	public static JSONObject parseJsonObject(String jsonString) {
		JSONObject result = null;
		try {
			result = new JSONObject(jsonString);
		} catch (JSONException e) {
			AppLog.log(TAG, e.getMessage());
		}
		return result;
	}

	public static String getString(JSONObject node, String key) {
		return getString(node, key, EMPTY_STRING);
	}
	
	public static String getString(JSONObject node, String key, String defaultValue) {
		String result = defaultValue;
		if (hasValue(node, key)) {
			try {
				result = node.getString(key);
			} catch (JSONException e) {
				AppLog.log(TAG, e.getMessage());
			}
		}

		return result;
	}

	public static int getInt(JSONObject node, String key) {
		return getInt(node, key, -1);
	}

	public static int getInt(JSONObject node, String key, int defaultValue) {
		int result = defaultValue;
		if (hasValue(node, key)) {
			try {
				result = node.getInt(key);
			} catch (JSONException e) {
				AppLog.log(TAG, e.getMessage());
			}
		}

		return result;
	}

	public static long getLong(JSONObject node, String key) {
		return getLong(node, key, -1L);
	}

	public static long getLong(JSONObject node, String key, long defaultValue) {
		long result = defaultValue;
		if (hasValue(node, key)) {
			try {
				result = node.getLong(key);
			} catch (JSONException e) {
				AppLog.log(TAG, e.getMessage());
			}
		}

		return result;
	}

	public static boolean isTrue(JSONObject node, String key) {
		return getBoolean(node, key);
	}

	public static boolean getBoolean(JSONObject node, String key) {
		return getBoolean(node, key, false);
	}
	
	public static boolean getBoolean(JSONObject node, String key, boolean defaultValue) {
		boolean result = defaultValue;
		if (hasValue(node, key)) {
			try {
				String value = node.getString(key);
				// Only "1", or "true" in any case, gives true. Any other present value, such as
				// "0" or "yes", gives false even when defaultValue is true, since the default
				// applies only to a missing or null key.
				result = ONE_STRING.equals(value) || TRUE_STRING.equalsIgnoreCase(value);
			} catch (JSONException e) {
				AppLog.log(TAG, e.getMessage());
			}
		}

		return result;
	}

	public static double getDouble(JSONObject node, String key) {
		return getDouble(node, key, -1.0d);
	}

	public static double getDouble(JSONObject node, String key, double defaultValue) {
		double result = defaultValue;
		if (hasValue(node, key)) {
			try {
				result = node.getDouble(key);
			} catch (JSONException e) {
				AppLog.log(TAG, e.getMessage());
			}
		}

		return result;
	}
	
	public static boolean isIntZero(JSONObject node, String key) {
    	// A missing key reads as -1, so it gives false.
    	return getInt(node, key) == 0;
    }
	
	public static long getLongOrZero(JSONObject node, String key) {
		return getLong2(node, key, 0);
	}

	public static long getLong2(JSONObject node, String key, long defaultValue) {
		return getLong(node, key, defaultValue);
	}
	
	public static Date getDate(JSONObject node, String key) {
		// A missing key reads as 0, so DateUtil.toDate receives 0.
		long timestamp = getLongOrZero(node, key);
		return DateUtil.toDate(timestamp);
	}
	
	public static Date getDate(JSONObject node, String key, Date defaultValue) {
		// The default is converted to a timestamp first, so a missing key yields
		// DateUtil.toDate(DateUtil.toTimestamp(defaultValue)).
		long timestamp = getLong2(node, key, DateUtil.toTimestamp(defaultValue));
		return DateUtil.toDate(timestamp);
	}

	/**
	 * A missing or null key gives an empty JSONObject. So does a value that is not an object, in
	 * which case the actual value is also logged.
	 */
	public static JSONObject getJSONObject(JSONObject node, String key) {
		JSONObject result = null;
		if (hasValue(node, key)) {
			try {
				result = node.getJSONObject(key);
			} catch (JSONException e) {
				result = new JSONObject();
				
				AppLog.log(TAG, e.getMessage());
				Object object = null;
				
				try {
					object = node.get(key);
				} catch (JSONException ex) {
				}
				
				// node.get can fail as well; a null object is then logged as "null".
				object = object == null ? NULL_STRING : object;
				AppLog.log(TAG, String.format("the exception node value is %s", object.toString()));
			}
		} else {
			result = new JSONObject();
		}

		return result;
	}

	/**
	 * Same contract as the object version: an empty array instead of null on any failure.
	 */
	public static JSONArray getJSONArray(JSONObject node, String key) {
		JSONArray result = null;
		if (hasValue(node, key)) {
			try {
				result = node.getJSONArray(key);
			} catch (JSONException e) {
				result = new JSONArray();
				
				AppLog.log(TAG, e.getMessage());
			}
		} else {
			result = new JSONArray();
		}

		return result;
	}
	
	private static boolean hasValue(JSONObject node, String key) {
		boolean result = true;

		// Short-circuit order matters here: when node is null, result is already false, so
		// node.isNull is never reached and no NullPointerException is thrown. A key holding JSON
		// null counts as absent.
		result = result && node != null && node.has(key);
		result = result && !node.isNull(key);

		return result;
	}
	
	public static String getString(JSONArray node, int index) {
		return getString(node, index, EMPTY_STRING);
	}
	
	public static String getString(JSONArray node, int index, String defaultValue) {
		String result = defaultValue;
		if (isValidIndex(node, index)) {
			try {
				result = node.getString(index);
			} catch (JSONException e) {
				AppLog.log(TAG, e.getMessage());
			}
		}

		return result;
	}
	
	public static int getInt(JSONArray node, int index) {
		return getInt(node, index, -1);
	}

	public static int getInt(JSONArray node, int index, int defaultValue) {
		int result = defaultValue;
		if (isValidIndex(node, index)) {
			try {
				result = node.getInt(index);
			} catch (JSONException e) {
				AppLog.log(TAG, e.getMessage());
			}
		}

		return result;
	}
	
	/**
	 * Mirrors the key-based version: a bad index or a non-object value gives an empty JSONObject.
	 */
	public static JSONObject getJSONObject(JSONArray node, int index) {
		JSONObject result = null;
		if (isValidIndex(node, index)) {
			try {
				result = node.getJSONObject(index);
			} catch (JSONException e) {
				result = new JSONObject();
				
				AppLog.log(TAG, e.getMessage());
				Object object = null;
				
				try {
					object = node.get(index);
				} catch (JSONException ex) {
				}
				
				object = object == null ? NULL_STRING : object;
				AppLog.log(TAG, String.format("the exception node value is %s", object.toString()));
			}
		} else {
			result = new JSONObject();
		}

		return result;
	}
	
	private static boolean isValidIndex(JSONArray node, int index) {
		boolean result = true;
		
		result = result && node != null;
		// Also short-circuits on a null node; indexes outside 0 to length - 1 fail.
		result = result && (index >= 0 && index < node.length());

		return result;
	}
}
