package com.tencent.ibg.utils.utils;

import java.text.SimpleDateFormat;

/**
 * The date shown in the camera's top bar tip.
 */
public class TimeFormats {
	public static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
}
