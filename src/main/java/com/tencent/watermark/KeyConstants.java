/*
 * Integer keys for a SparseArray<Object> property bag, plus typed getters that read one entry and
 * fall back to a default when the array is null or the key has no entry. Each getter casts the
 * stored Object to the requested type, so a value of another type under a key throws
 * ClassCastException instead of falling back; values must be stored with the type they are later
 * read as.
 */
package com.tencent.watermark;

import android.util.SparseArray;

public final class KeyConstants {
    public static final int KEY_1 = 1;
	public static final int KEY_2 = 2;
	public static final int KEY_3 = 3;
	public static final int KEY_4 = 4;
	public static final int KEY_5 = 5;
	public static final int KEY_6 = 6;
	public static final int KEY_7 = 7;
	public static final int KEY_8 = 8;
	public static final int KEY_9 = 9;
	public static final int KEY_10 = 10;
	public static final int KEY_11 = 11;
	public static final int KEY_12 = 12;
	public static final int KEY_13 = 13;
	public static final int KEY_14 = 14;
	public static final int KEY_15 = 15;
	public static final int KEY_16 = 16;
	public static final int KEY_17 = 17;
	public static final int KEY_18 = 18;
	public static final int KEY_19 = 19;
	public static final int KEY_100 = 100;
	public static final int KEY_101 = 101;
	public static final int KEY_102 = 102;
	public static final int KEY_103 = 103;
	public static final int KEY_104 = 104;
	public static final int KEY_105 = 105;
	public static final int KEY_300 = 300;
	public static final int KEY_301 = 301;
	public static final int KEY_302 = 302;
	public static final int KEY_303 = 303;
	public static final int KEY_304 = 304;
	public static final int KEY_305 = 305;
	public static final int KEY_306 = 306;
	public static final int KEY_307 = 307;
	public static final int KEY_308 = 308;
	public static final int KEY_309 = 309;
	public static final int KEY_310 = 310;
	public static final int KEY_311 = 311;
	public static final int KEY_312 = 312;
	public static final int KEY_313 = 313;
	public static final int KEY_314 = 314;
	public static final int KEY_415 = 415;
	public static final int KEY_316 = 316;
	public static final int KEY_317 = 317;
	public static final int KEY_318 = 318;
	public static final int KEY_319 = 319;
	public static final int KEY_320 = 320;
	public static final int KEY_321 = 321;
	public static final int KEY_322 = 322;
	public static final int KEY_323 = 323;
	public static final int KEY_324 = 324;
	public static final int KEY_325 = 325;
    public static final int KEY_326 = 326;
    public static final int KEY_327 = 327;
    public static final int KEY_328 = 328;
    public static final int KEY_329 = 329;
    public static final int KEY_330 = 330;
    public static final int KEY_331 = 331;
    public static final int KEY_332 = 332;
    public static final int KEY_333 = 333;
    public static final int KEY_334 = 334;
    public static final int KEY_335 = 335;
    public static final int KEY_336 = 336;
    public static final int KEY_337 = 337;
    public static final int KEY_338 = 338;

	/**
	 * 通用函数封装
	 */

	public static int getInt(SparseArray<Object> properties, int key) {
		// Returns 0 both when the key is absent and when it holds 0, so the two cases can't be
		// told apart; getIntOrDefault with a sentinel fallback separates them.
		return ((properties != null && properties.get(key) != null) ? (Integer) properties.get(key) : 0);
	}

	/**
	 * Same lookup as getInt but with the caller's fallback: for a missing key and val -1 the
	 * result is -1, while a stored Integer 5 comes back unchanged.
	 */
	public static int getIntOrDefault(SparseArray<Object> properties, int key, int val) {
		return ((properties != null && properties.get(key) != null) ? (Integer)properties.get(key) : val );
	}

	public static String getString(SparseArray<Object> properties, int key) {
		// Yields null, not an empty string, for a missing entry.
		return ((properties != null && properties.get(key) != null) ? (String) properties.get(key) : null);
	}

	public static boolean getBoolean(SparseArray<Object> properties, int key) {
		// A missing entry reads as false; a stored Boolean is unboxed.
		return ((properties != null && properties.get(key) != null) ? (Boolean) properties.get(key) : false);
	}

	public static float getFloat(SparseArray<Object> properties, int key) {
		// The int literal 0 widens to 0.0f for a missing entry; a stored value must be a Float,
		// since a Double or Integer fails the cast.
		return ((properties != null && properties.get(key) != null) ? (Float) properties.get(key) : 0);
	}

	public static Object[] getObjectArray(SparseArray<Object> properties, int key) {
		// Returns a clone of the stored array, so reassigning its slots leaves the array in the
		// bag untouched; the elements themselves are shared, because array clone is shallow.
		return ((properties != null && properties.get(key) != null) ? ((Object[]) properties.get(key)).clone() : null);
	}
}
