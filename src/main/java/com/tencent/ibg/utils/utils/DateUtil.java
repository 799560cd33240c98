package com.tencent.ibg.utils.utils;

import java.util.Date;

/**
 * Timestamps are Unix seconds.
 */
public class DateUtil {

	public static Date toDate(long timestamp) {
		return new Date(timestamp * 1000L);
	}

	/**
	 * A null date gives 0.
	 */
	public static long toTimestamp(Date date) {
		return date == null ? 0L : date.getTime() / 1000L;
	}
}
